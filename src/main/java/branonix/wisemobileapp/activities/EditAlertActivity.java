/*
 * Lets the user edit one stored alert definition, then either save it to the server with a PUT or
 * delete it with a DELETE. onCreate reads the definition from the launching intent's extras and
 * fills the farm and node spinners from local data before disabling them. It preselects the
 * severity and builds one row in unitList per comma-separated condition, keeping a parallel
 * AlertDef array. Tapping a row opens the measurement list, then promptValues asks for a
 * comparison and a value and writes them into both the array entry and the row at the same index.
 * The confirm button joins the array back into comma-separated strings for the JSON body, and on
 * success both server callbacks return to AlertsActivity through onBackPressed.
 */
package branonix.wisemobileapp.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.mobandme.ada.exceptions.AdaFrameworkException;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONException;
import org.json.JSONObject;

import branonix.wisemobileapp.Database.DatabaseAccess;
import branonix.wisemobileapp.Database.ServerRequest;
import branonix.wisemobileapp.R;
import branonix.wisemobileapp.models.Crop;
import branonix.wisemobileapp.models.Farm;
import branonix.wisemobileapp.models.Node;
import branonix.wisemobileapp.models.Sensor;
import branonix.wisemobileapp.utils.ChangeLauncher;
import branonix.wisemobileapp.utils.LoadingTask;
import branonix.wisemobileapp.utils.Utils;

public class EditAlertActivity extends Activity {
  private TextView farmNameView;
  private TextView nodeNameView;
  private LinearLayout farmList;
  private LinearLayout nodeList;
  private LinearLayout unitList;

  private List<Farm> farmModelList;
  private Farm currentFarm;
  private Node currentNode;
  /**
   * One entry per condition row; entry i matches child i of unitList, and promptValues relies on
   * that when it edits both by the same position.
   */
  private AlertDef[] alertDefinitions;
  /**
   * Choices shown when a condition row is tapped; fillSensors refills it for selectedNode, and
   * promptValues reads the chosen label back by index, so it must not be refilled between the two
   * dialogs.
   */
  private ArrayAdapter<String> arrayAdapterMeasurements;
  /**
   * Server id of the definition being edited, formatted into both the update and the delete
   * request URLs.
   */
  private int alertDefId;

  private Farm selectedFarm;
  private Node selectedNode;
  private Spinner farmDP;
  private Spinner nodeDP;
  private Spinner severityDP;
  private ArrayAdapter<String> arrayAdapterFarms;
  private ArrayAdapter<String> arrayAdapterNodes;
  /**
   * Maps spinner position to farm id and is rebuilt by fillFarmSpinner; findElement searches it
   * the other way to turn an id into a position.
   */
  private HashMap<Integer, Integer> farmIdAdapter;
  /**
   * Same position-to-id mapping for the node spinner, with positions numbered across all crops of
   * selectedFarm in order.
   */
  private HashMap<Integer, Integer> nodeIdAdapter;
  /**
   * Holds the severity code sent to the server (1, 3 or 5), not the spinner position; the severity
   * listener converts between the two.
   */
  private int selectedSeverity;
  /**
   * Positions of the entries in R.array.severity_array; HIGH, MEDIUM and LOW below are the codes
   * sent as severity, so position 0 maps to 1, 1 to 3 and 2 to 5.
   */
  private final int HIGH_POS = 0;
  private final int MEDIUM_POS = 1;
  private final int LOW_POS = 2;
  private final int HIGH = 1;
  private final int MEDIUM = 3;
  private final int LOW = 5;

  @Override
  protected void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.edit_alert_activity);

    arrayAdapterMeasurements = new ArrayAdapter<String>(this,
        android.R.layout.select_dialog_singlechoice);

    // The launching intent must carry extras; a missing int key reads as 0 and a missing string as
    // null, and parameters, comparators and values are each split on commas further down.
    Bundle arguments = getIntent().getExtras();

    int farmId = arguments.getInt("farmId");
    int nodeId = arguments.getInt("nodeId");
    int sev = arguments.getInt("severity");
    alertDefId = arguments.getInt("alertDefId");
    String parameters = arguments.getString("parameters");
    String comparators = arguments.getString("comparators");
    String values = arguments.getString("values");

    // Both are looked up before the spinners are filled, because fillNodeSpinner reads
    // selectedFarm's crops.
    selectedFarm = DatabaseAccess.getFarmById(farmId);
    selectedNode = DatabaseAccess.getStationById(nodeId);
    selectedSeverity = sev;  //Farm Spinner

    farmDP = (Spinner) findViewById(R.id.spinnerFarm);
    farmIdAdapter = new HashMap<Integer, Integer>();
    arrayAdapterFarms = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
    arrayAdapterFarms.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    arrayAdapterNodes = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
    arrayAdapterNodes.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    nodeIdAdapter = new HashMap<Integer, Integer>();

    // Order matters: fillNodeSpinner needs selectedFarm, and the findElement calls below need the
    // maps these two calls fill.
    fillFarmSpinner();
    fillNodeSpinner();
    farmDP.setAdapter(arrayAdapterFarms);

    // Turns the stored farm id into its spinner position; if the id is not among the user's farms,
    // the spinner stays on its default first entry.
    int farmPosition = findElement(farmIdAdapter, farmId);
    if(farmPosition != -1) {
      farmDP.setSelection(farmPosition);
    }

    farmDP.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {
        // Re-reads the farm for the chosen position, rebuilds the node list for it, falls back to
        // the node at position 0, then reloads the measurement choices for that node.
        selectedFarm = DatabaseAccess.getFarmById(farmIdAdapter.get(i));
        fillNodeSpinner();
        selectedNode = DatabaseAccess.getStationById(nodeIdAdapter.get(0));
        clearData();
        fillSensors();
      }

      @Override
      public void onNothingSelected(AdapterView<?> adapterView) {
        // With nothing selected the first farm in the map is used.
        selectedFarm = DatabaseAccess.getFarmById(farmIdAdapter.get(0));
      }
    });

    //Node Spinner

    nodeDP = (Spinner) findViewById(R.id.spinnerNode);
    nodeDP.setAdapter(arrayAdapterNodes);

    // nodeIdAdapter was filled for the farm from the extras, so the stored node id is searched
    // among that farm's nodes only.
    int nodePosition = findElement(nodeIdAdapter, nodeId);
    if(nodePosition != -1) {
      nodeDP.setSelection(nodePosition);
    }

    nodeDP.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View view, MotionEvent motionEvent) {
        // Only shows a hint on finger-up when no farm is chosen; returning false lets the spinner
        // still handle the touch itself.
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
          if (selectedFarm == null) {
            Toast.makeText(EditAlertActivity.this, getString(R.string.unselected_farm_error), Toast.LENGTH_SHORT).show();
          }
        }
        return false;
      }
    });

    // Farm and node are shown but cannot be changed here; only severity and the condition rows are
    // editable.
    nodeDP.setEnabled(false);
    farmDP.setEnabled(false);

    nodeDP.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {
        // Picks the node by its flat position across crops and refreshes the measurement choices
        // for it.
        selectedNode = DatabaseAccess.getStationById(nodeIdAdapter.get(i));
        fillSensors();
        clearData();
      }

      @Override
      public void onNothingSelected(AdapterView<?> adapterView) {
        selectedNode = DatabaseAccess.getStationById(nodeIdAdapter.get(0));
      }
    });


    //Severity Spinner

    severityDP = (Spinner) findViewById(R.id.spinnerSeverity);
    ArrayAdapter<String> arrayAdapterSeverities = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
    arrayAdapterSeverities.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    // The order of these entries must match HIGH_POS, MEDIUM_POS and LOW_POS.
    arrayAdapterSeverities.addAll(getResources().getStringArray(R.array.severity_array));
    severityDP.setAdapter(arrayAdapterSeverities);

    int severityPosition = -1;

    // Maps the stored code to a position, e.g. sev 3 gives MEDIUM_POS 1; any other code, including
    // 0 from a missing extra, skips setSelection.
    switch(sev) {
      case HIGH:
        severityPosition = HIGH_POS;
        break;
      case MEDIUM:
        severityPosition = MEDIUM_POS;
        break;
      case LOW:
        severityPosition = LOW_POS;
        break;
    }

    if(severityPosition != -1) {
      severityDP.setSelection(severityPosition);
    }

    severityDP.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> adapterView, View view, int i, long id) {
        // Converts the position back to the code sent to the server, e.g. position 2 stores LOW,
        // which is 5.
        switch(i) {
          case HIGH_POS:
            selectedSeverity = HIGH;
            break;
          case MEDIUM_POS:
            selectedSeverity = MEDIUM;
            break;
          case LOW_POS:
            selectedSeverity = LOW;
            break;
        }
      }

      @Override
      public void onNothingSelected(AdapterView<?> adapterView) {

      }
    });

    unitList = (LinearLayout) findViewById(R.id.unit_list);
    // Both listeners are instance fields initialized when the activity object is constructed, so
    // they are already set here even though they are declared further down.
    Button deleteButton = (Button) findViewById(R.id.delete_alert);
    deleteButton.setOnClickListener(deleteAlertDefinitionListener);
    Button confirmButton = (Button) findViewById(R.id.button_add);
    confirmButton.setOnClickListener(updateAlertDefinitionListener);

    // Fills arrayAdapterMeasurements before any row can be tapped; selectedNode must be non-null
    // at this point.
    fillSensors();

    // Item i of the three split lists forms condition i, so comparators and values need at least
    // as many items as parameters. An empty parameters string still gives one condition, since
    // split returns the whole string when no comma is found.
    alertDefinitions = new AlertDef[parameters.split(",").length];

    for(int i = 0; i < parameters.split(",").length; i++) {
      // Copied into a final local so each row's click listener captures its own index; the loop
      // variable itself cannot be captured.
      final int position = i;
      alertDefinitions[i] = new AlertDef(parameters.split(",")[i],
          comparators.split(",")[i],
          values.split(",")[i]);

      LayoutInflater vi = (LayoutInflater) getApplicationContext().getSystemService(
        Context.LAYOUT_INFLATER_SERVICE);
      // Inflated with no parent and added to unitList at the end of this iteration, so condition i
      // becomes child i.
      final View viewToAdd = vi.inflate(R.layout.new_alert_unit, null);

      TextView textView = (TextView) viewToAdd.findViewById(R.id.new_alert_unit_measurement);
      String label = "";
      // Builds the row label from the stored identifier: wet leaf and wind direction stay blank,
      // the vwc and soil moisture identifiers get the sensor's depth and unit in brackets, level
      // gets its depth appended, and any other identifier is just translated.
      if(parameters.split(",")[i].equals(getString(R.string.wetleaf_identifier))
          || parameters.split(",")[i].equals(getString(R.string.winddirection_identifier))) {
        // wet leaf and wind direction get no label
      } else if(parameters.split(",")[i].equals(getString(R.string.vwc_identifier))
          || parameters.split(",")[i].equals(getString(R.string.soilmoisture_identifier))){
        // The depth comes from the locally stored sensor with this identifier, so that lookup must
        // find one for getSensorId to be reached.
        label = Utils.translateSensor(parameters.split(",")[i], EditAlertActivity.this) + " ("
            + Utils.getDepthRequest(
            DatabaseAccess.getSensorByIdentifier(parameters.split(",")[i]).getSensorId(), this)
            + " " + getString(R.string.depth_unit) + ") ";
      } else if(parameters.split(",")[i].equals(getString(R.string.level_identifier))) {
        label = Utils.translateSensor(parameters.split(",")[i], EditAlertActivity.this) + " " +
            Utils.getDepthRequest(
                DatabaseAccess.getSensorByIdentifier(parameters.split(",")[i]).getSensorId(), this)
                + " ";
      } else {
        label = Utils.translateSensor(parameters.split(",")[i], EditAlertActivity.this);
      }

      textView.setText(label);
      // Only the first row hides its new_unit_and_text view, so the joining text appears between
      // rows and not before the first.
      if (isFirst) {
        isFirst = false;
        View separator = viewToAdd.findViewById(R.id.new_unit_and_text);
        separator.setVisibility(View.GONE);
      }

      TextView unitSignal = (TextView) viewToAdd.findViewById(R.id.new_unit_signal);
      // Only the three known comparators are written; any other text leaves the layout's default
      // in place.
      if(comparators.split(",")[i].equals(">")) {
        unitSignal.setText(">");
      } else if(comparators.split(",")[i].equals("=")) {
        unitSignal.setText("=");
      } else if(comparators.split(",")[i].equals("<")) {
        unitSignal.setText("<");
      }

      TextView unitValue = (TextView) viewToAdd.findViewById(R.id.new_unit_value);
      unitValue.setText(values.split(",")[i]);

      viewToAdd.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // A row can only be edited once a node is set, since its measurement list comes from
          // that node's sensors.
          if (selectedNode == null) {
            Toast.makeText(EditAlertActivity.this, getString(R.string.unselected_node_error), Toast.LENGTH_SHORT).show();
          } else {

            AlertDialog.Builder builderSingle = new AlertDialog.Builder(EditAlertActivity.this);
            builderSingle.setTitle(getString(R.string.new_alert_measure_choose));

            builderSingle.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
              }
            });

            // which is an index into arrayAdapterMeasurements; it is passed on together with this
            // row's position.
            builderSingle.setAdapter(arrayAdapterMeasurements, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                promptValues(which, position);
              }
            });
            builderSingle.show();
          }
        }
      });
      unitList.addView(viewToAdd);
    }

  }

  /**
   * Read by the row loop in onCreate; field initializers run before onCreate, so it starts as true
   * for the first row.
   */
  private boolean isFirst = true;

  /**
   * Rebuilds the measurement choices for selectedNode from local sensors, labelled like the rows
   * in onCreate except that no space separates the depth from its unit. Wind direction and wet
   * leaf sensors are skipped and only logged, so they can never be chosen for a condition. A null
   * sensor list leaves the adapter empty; an AdaFrameworkException is printed and whatever was
   * added before it stays.
   */
  private void fillSensors() {
    try {
      LayoutInflater vi = (LayoutInflater) getApplicationContext().getSystemService(
          Context.LAYOUT_INFLATER_SERVICE);
      final View viewToAdd = vi.inflate(R.layout.new_alert_unit, null);
      TextView textView = (TextView) viewToAdd.findViewById(R.id.new_alert_unit_measurement);

      // Cleared first so choices from a previously selected node never remain in the list.
      arrayAdapterMeasurements.clear();
      List<Sensor> sensors = Sensor.getAllFromNode(selectedNode.getNodeId());
      if (sensors != null) {
        for (Sensor sensor : sensors) {
          if (sensor.getType().equals(getString(R.string.winddirection_identifier))
              || sensor.getType().equals(getString(R.string.wetleaf_identifier))) {
            Log.i("Sensor:", "pass winddir and wetleaf sensor");
          } else if (sensor.getType().equals(getString(R.string.vwc_identifier))
              || sensor.getType().equals(getString(R.string.soilmoisture_identifier))) {
            arrayAdapterMeasurements.add(Utils.translateSensor(sensor.getType(), EditAlertActivity.this) + " ("
                + Utils.getDepthRequest(sensor.getSensorId(), EditAlertActivity.this) + getString(R.string.depth_unit) + ")");
          } else if (sensor.getType().equals(getString(R.string.level_identifier))) {
            arrayAdapterMeasurements.add(Utils.translateSensor(sensor.getType(), EditAlertActivity.this) + " " +
                Utils.getDepthRequest(sensor.getSensorId(), EditAlertActivity.this));
          } else {
            arrayAdapterMeasurements.add(Utils.translateSensor(sensor.getType(), EditAlertActivity.this));
          }
        }

        if (!arrayAdapterMeasurements.isEmpty()) {
          textView.setText(arrayAdapterMeasurements.getItem(0));
        }
      }
    } catch (AdaFrameworkException e) {
      e.printStackTrace();
    }
  }

  private void fillFarmData() {
    try {
      currentFarm.setSublocations(Crop.getAllFromLocal(currentFarm.getLocatableEntityId()));
      if (currentFarm.getSublocations() != null) {
        for (Crop crop : currentFarm.getSublocations()) {
          crop.setNodes(crop.getNodes());
        }
      }
    } catch (AdaFrameworkException e) {
      e.printStackTrace();
    }
  }

  private void fillNodesFromFarm() {
    if (currentFarm.getSublocations() != null) {
      for (Crop crop : currentFarm.getSublocations()) {
        if (crop.getNodes() != null)
          for (final Node node : crop.getNodes()) {
            TextView viewToAdd = (TextView) ((LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.new_alert_choose_item_textview, null);
            viewToAdd.setText(node.getName());

            viewToAdd.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                nodeList.setVisibility(View.GONE);
                nodeNameView.setText(node.getName());
                currentNode = node;
                arrayAdapterMeasurements = new ArrayAdapter<String>(EditAlertActivity.this,
                    android.R.layout.select_dialog_singlechoice);
                try {
                  List<Sensor> sensors = Sensor.getAllFromNode(currentNode.getNodeId());

                  for (Sensor sensor : sensors) {
                    if (sensor.getType().equals(getString(R.string.winddirection_identifier))
                        || sensor.getType().equals(getString(R.string.wetleaf_identifier))) {
                      Log.i("Sensor:", "pass winddir and wetleaf sensor");
                    } else if (sensor.getType().equals(getString(R.string.vwc_identifier))
                        || sensor.getType().equals(getString(R.string.soilmoisture_identifier))) {
                      arrayAdapterMeasurements.add(Utils.translateSensor(sensor.getType(), EditAlertActivity.this) + " ("
                          + Utils.getDepthRequest(sensor.getSensorId(), EditAlertActivity.this) + getString(R.string.depth_unit) + ")");
                    } else if (sensor.getType().equals(getString(R.string.level_identifier))) {
                      arrayAdapterMeasurements.add(Utils.translateSensor(sensor.getType(), EditAlertActivity.this) + " " +
                          Utils.getDepthRequest(sensor.getSensorId(), EditAlertActivity.this));
                    } else {
                      arrayAdapterMeasurements.add(Utils.translateSensor(sensor.getType(), EditAlertActivity.this));
                    }
                  }
                } catch (AdaFrameworkException e) {
                  e.printStackTrace();
                }
              }
            });
            nodeList.addView(viewToAdd);
          }
      }
    }
  }

  private void fillFarms() {
    try {
      farmModelList = Farm.getAllFromUser(Utils.getUserId(EditAlertActivity.this));
      if (farmModelList != null) {
        for (Farm farm : farmModelList) {
          farm.setSublocations(Crop.getAllFromLocal(farm.getLocatableEntityId()));
          if (farm.getSublocations() != null) {
            for (Crop crop : farm.getSublocations()) {
              crop.setNodes(Node.getAllFromSublocal(crop.getSubLocatableEntityId()));
            }
          }
        }
      }
    } catch (AdaFrameworkException e) {
      e.printStackTrace();
    }

    if (farmModelList != null && farmModelList.size() > 0) {
      for (final Farm farm : farmModelList) {
        TextView viewToAdd = (TextView) ((LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
            R.layout.new_alert_choose_item_textview, null);
        viewToAdd.setText(farm.getName());

        viewToAdd.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            farmList.setVisibility(View.GONE);
            farmNameView.setText(farm.getName());
            currentFarm = farm;
            nodeList.removeAllViews();
            nodeNameView.setText(getResources().getString(R.string.new_alert_node_choose));
            currentNode = null;
            if (farm.getSublocations() != null) {
              for (Crop crop : farm.getSublocations()) {
                if (crop.getNodes() != null)
                  for (final Node node : crop.getNodes()) {
                    TextView viewToAdd = (TextView) ((LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                        R.layout.new_alert_choose_item_textview, null);
                    viewToAdd.setText(node.getName());

                    viewToAdd.setOnClickListener(new View.OnClickListener() {
                      @Override
                      public void onClick(View v) {
                        nodeList.setVisibility(View.GONE);
                        nodeNameView.setText(node.getName());
                        currentNode = node;
                        arrayAdapterMeasurements = new ArrayAdapter<String>(EditAlertActivity.this,
                            android.R.layout.select_dialog_singlechoice);
                        try {
                          List<Sensor> sensors = Sensor.getAllFromNode(currentNode.getNodeId());

                          for (Sensor sensor : sensors) {

                            if (sensor.getType().equals(getString(R.string.winddirection_identifier))
                                || sensor.getType().equals(getString(R.string.wetleaf_identifier))) {
                              Log.i("Sensor:", "pass winddir and wetleaf sensor");
                            } else if (sensor.getType().equals(getString(R.string.vwc_identifier))
                                || sensor.getType().equals(getString(R.string.soilmoisture_identifier))) {
                              arrayAdapterMeasurements.add(Utils.translateSensor(sensor.getType(), EditAlertActivity.this) + " ("
                                  + Utils.getDepthRequest(sensor.getSensorId(), EditAlertActivity.this) + getString(R.string.depth_unit) + ")");
                            } else if (sensor.getType().equals(getString(R.string.level_identifier))) {
                              arrayAdapterMeasurements.add(Utils.translateSensor(sensor.getType(), EditAlertActivity.this) + " " +
                                  Utils.getDepthRequest(sensor.getSensorId(), EditAlertActivity.this));
                            } else {
                              arrayAdapterMeasurements.add(Utils.translateSensor(sensor.getType(), EditAlertActivity.this));
                            }
                          }
                        } catch (AdaFrameworkException e) {
                          e.printStackTrace();
                        }
                      }
                    });
                    nodeList.addView(viewToAdd);
                  }
              }
            }
          }
        });
        farmList.addView(viewToAdd);
      }
    }
  }

  /**
   * Second and third steps of editing a row: a list picks the comparison, then a small dialog
   * takes the value. whichMeasurement indexes arrayAdapterMeasurements and position indexes both
   * alertDefinitions and the children of unitList.
   */
  protected void promptValues(final int whichMeasurement, final int position) {
    AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);

    builderSingle.setTitle(getString(R.string.comparison_mode));

    ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,
        android.R.layout.select_dialog_singlechoice);
    // The order of these adds fixes the comparison index: 0 is '>', 1 is '=' and 2 is '<',
    // matching the switch in the OK handler.
    arrayAdapter.add(getResources().getString(R.string.alert_unit_bigger_than));
    arrayAdapter.add(getResources().getString(R.string.equals_to));
    arrayAdapter.add(getResources().getString(R.string.alert_unit_lesser_than));

    builderSingle.setNegativeButton(getString(R.string.cancel),
      new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          dialog.dismiss();
        }
      });

    builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, final int whichComparison) {

        // The EditText and both buttons are looked up in R.layout.dialog, so those ids must exist
        // in that layout.
        final Dialog valueDialog = new Dialog(EditAlertActivity.this);
        valueDialog.setTitle(getString(R.string.set_value));
        valueDialog.setContentView(R.layout.dialog);
        final EditText edText = (EditText) valueDialog.findViewById(R.id.numberPicker1);
        final Button okButton = (Button) valueDialog.findViewById(R.id.button1);
        final Button cancelButton = (Button) valueDialog.findViewById(R.id.button2);

        okButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Empty input keeps the dialog open and shows a toast; any non-empty text is taken as
            // the value as typed.
            if(edText.getText() != null && edText.getText().length() > 0) {
              String newParameter = arrayAdapterMeasurements.getItem(whichMeasurement);
              String newValue = edText.getText().toString();
              String newComparison = "";
              // E.g. whichComparison 2, the third list entry, gives '<'.
              switch (whichComparison) {
                case 0:
                  newComparison = ">";
                  break;
                case 1:
                  newComparison = "=";
                  break;
                case 2:
                  newComparison = "<";
                  break;
              }

              AlertDef newAlertDef = new AlertDef(newParameter, newComparison, newValue);
              // The array entry gets the label converted by Utils.translateSensorBack, since its
              // parameter is later joined into the request body.
              alertDefinitions[position].parameter = Utils.translateSensorBack(newParameter, EditAlertActivity.this);
              alertDefinitions[position].value = newValue;
              alertDefinitions[position].comparison = newComparison;

              // Looks up the row at the same index as the array entry; this relies on unitList
              // holding only the condition rows, in creation order.
              View childView = unitList.getChildAt(position);
              TextView textView = (TextView) childView.findViewById(R.id.new_alert_unit_measurement);
              textView.setText(Utils.translateSensor(newAlertDef.parameter, EditAlertActivity.this));

              TextView unitSignal = (TextView) childView.findViewById(R.id.new_unit_signal);
              if(newAlertDef.comparison.equals(">")) {
                unitSignal.setText(">");
              } else if(newAlertDef.comparison.equals("=")) {
                unitSignal.setText("=");
              } else if(newAlertDef.comparison.equals("<")) {
                unitSignal.setText("<");
              }

              TextView unitValue = (TextView) childView.findViewById(R.id.new_unit_value);
              unitValue.setText(newAlertDef.value);

              // Dismissed only after both the array entry and the row have been updated.
              valueDialog.dismiss();
            } else {
              Toast.makeText(EditAlertActivity.this, getString(R.string.set_valid_value), Toast.LENGTH_SHORT).show();
            }
          }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            valueDialog.dismiss();
          }
        });

        valueDialog.show();
      }
    });
    builderSingle.show();
  }

  @Override
  public void onBackPressed() {
    // Returns to the alert list instead of finishing; CLEAR_TOP removes activities above an
    // existing AlertsActivity in the task. The intent is passed to a LoadingTask with a
    // ChangeLauncher, and both server callbacks reach this path on success.
    Intent intent = new Intent(this, AlertsActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    LoadingTask ltask = new LoadingTask(this, getString(R.string.loading_toast));
    ltask.setLauncher(new ChangeLauncher());
    ltask.execute(intent);
  }

  private void clearData() {
  }

  /**
   * Lists the current user's farms by name and records the farm id for each position: farms with
   * ids 12 and 7 become positions 0 and 1, giving the map {0=12, 1=7}. A null or empty list only
   * shows the no-data toast and leaves both the adapter and the map empty.
   */
  private void fillFarmSpinner() {
    List<Farm> farms = DatabaseAccess.getCurrentUser().getLocations();

    arrayAdapterFarms.clear();
    farmIdAdapter.clear();

    int i = 0;
    if(farms != null && !farms.isEmpty()) {
      for (Farm farm : farms) {
        arrayAdapterFarms.add(farm.getName());
        farmIdAdapter.put(i, farm.getLocatableEntityId());
        i++;
      }
    }
    else {
      showNoDataMessage();
    }
  }

  /**
   * Flattens the nodes of every crop of selectedFarm into one list, numbering positions across
   * crops: crop A with two nodes and crop B with one gives positions 0, 1 and 2. selectedFarm must
   * be non-null and each crop needs a non-null node list; a farm without crops only shows the
   * no-data toast.
   */
  private void fillNodeSpinner() {
    List<Crop> crops = selectedFarm.getSublocations();
    arrayAdapterNodes.clear();
    nodeIdAdapter.clear();

    int i = 0;
    if(crops != null && !crops.isEmpty()) {
      for (Crop crop : crops) {
        List<Node> nodes = crop.getNodes();
        for (Node node : nodes) {
          arrayAdapterNodes.add(node.getName());
          nodeIdAdapter.put(i, node.getNodeId());
          i++;
        }
      }
    }
    else {
      showNoDataMessage();
    }
  }

  private void showNoDataMessage() {
    Toast.makeText(this, getString(R.string.no_data), Toast.LENGTH_SHORT).show();
  }

  // Returns the spinner position mapped to the given id, or -1 if none
  private int findElement(HashMap<Integer, Integer> map, int id) {

    // Linear scan of the entries; the value is unboxed for the comparison with id, so ids match by
    // number. With {0=12, 1=7} and id 7 it returns 1; if an id appeared twice, the entry met first
    // in iteration order would win.
    Iterator it = map.entrySet().iterator();
    while (it.hasNext()) {
      Map.Entry pair = (Map.Entry) it.next();
      if((Integer) pair.getValue() == id) {
        return (int) pair.getKey();
      }
    }

    return -1;
  }

  /**
   * One condition held as three strings; promptValues overwrites the fields in place and the
   * confirm listener joins them.
   */
  private class AlertDef {
    public AlertDef(String parameter, String comparison, String value) {
      this.parameter = parameter;
      this.comparison = comparison;
      this.value = value;
    }

    public String parameter;
    public String comparison;
    public String value;
  }

  private View.OnClickListener deleteAlertDefinitionListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // Asks for confirmation first; only the positive button sends the delete, and the negative
      // button has no listener, so it just closes the dialog.
      new AlertDialog.Builder(EditAlertActivity.this)
          .setIcon(android.R.drawable.ic_dialog_alert)
          .setTitle(R.string.edit_alert_delete_title)
          .setMessage(R.string.edit_alert_delete_message)
          .setPositiveButton(R.string.edit_alert_delete_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteAlert();
            }
          })
          .setNegativeButton(R.string.edit_alert_delete_no, null)
          .show();
    }
  };

  private void deleteAlert() {
    // Sends an authenticated DELETE for alertDefId; the result arrives in
    // alertDefinitionDeleteCallback.
    AsyncHttpClient clientHttp = new AsyncHttpClient();
    clientHttp.addHeader("Authorization", Utils.getToken(EditAlertActivity.this));
    clientHttp.delete(EditAlertActivity.this, String.format(ServerRequest.REQUEST_DELETE_ALERT_DEFINITIONS, alertDefId),
        alertDefinitionDeleteCallback);
  }

  private AsyncHttpResponseHandler alertDefinitionDeleteCallback = new AsyncHttpResponseHandler() {
    @Override
    public void onFailure(int statusCode, Throwable error, String content) {
      // Any failure shows the same error toast; the message is logged only when a Throwable is
      // given.
      Toast.makeText(EditAlertActivity.this, getString(R.string.alert_def_edit_error), Toast.LENGTH_SHORT).show();
      if (error != null) {
        Log.e("ERROR", String.valueOf(error.getMessage()));
      }
    }

    @Override
    public void onSuccess(String content) {
      Log.d("SUCCESS", content);
      // On success the screen returns to the alert list through onBackPressed.
      Toast.makeText(EditAlertActivity.this, getString(R.string.alert_def_edit_success), Toast.LENGTH_SHORT).show();
      onBackPressed();
    }
  };

  private View.OnClickListener updateAlertDefinitionListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {


      try {
        // Joins the conditions into three parallel comma-separated strings, with spaces stripped
        // from parameters only. Conditions (a, '>', '30') and (b, '<', '4') give 'a,b', '>,<' and
        // '30,4'.
        String affectedParameters = "";
        String comparison = "";
        String values = "";

        // A local flag that shadows the field of the same name, so the row-building state is not
        // changed here.
        boolean isFirst = true;

        for (AlertDef alertDef : alertDefinitions) {

          if (isFirst == false) {
            affectedParameters += ",";
            comparison += ",";
            values += ",";
          } else {
            isFirst = false;
          }

          affectedParameters += alertDef.parameter.replaceAll(" ", "");
          comparison += alertDef.comparison;
          values += alertDef.value;
        }

        // Checks run in order: farm, then node, then at least one parameter character; a failed
        // check only shows a toast and sends nothing.
        if (selectedFarm == null) {
          Toast.makeText(EditAlertActivity.this, getString(R.string.set_valid_farm), Toast.LENGTH_SHORT).show();
        } else if (selectedNode == null) {
          Toast.makeText(EditAlertActivity.this, getString(R.string.set_valid_node), Toast.LENGTH_SHORT).show();
        } else if (affectedParameters.length() <= 0) {
          Toast.makeText(EditAlertActivity.this, getString(R.string.set_measurement_condition), Toast.LENGTH_SHORT).show();
        } else {
          // Body of the PUT; severity is the code held in selectedSeverity, not the spinner
          // position.
          JSONObject data = new JSONObject();
          data.put("locationID", selectedFarm.getLocatableEntityId());
          data.put("nodeID", selectedNode.getNodeId());
          data.put("affectedParameters", affectedParameters);
          data.put("comparison", comparison);
          data.put("values", values);
          data.put("severity", selectedSeverity);

          AsyncHttpClient clientHttp = new AsyncHttpClient();
          // The body is sent as UTF-8 bytes with content type application/json, and getBytes can
          // throw the UnsupportedEncodingException caught below.
          ByteArrayEntity entity = new ByteArrayEntity(data.toString().getBytes("UTF-8"));
          clientHttp.addHeader("Authorization", Utils.getToken(EditAlertActivity.this));
          // The URL is built by formatting alertDefId into the update template; the response
          // arrives in alertDefinitionUpdateCallback.
          clientHttp.put(EditAlertActivity.this, String.format(ServerRequest.REQUEST_UPDATE_ALERT_DEFINITIONS, alertDefId), entity, "application/json",
              alertDefinitionUpdateCallback);
        }

      } catch (JSONException e) {
        // Both exceptions come before the request is sent, so on either one nothing is sent and
        // the user sees no message.
        e.printStackTrace();
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
      }
    }
  };

  private AsyncHttpResponseHandler alertDefinitionUpdateCallback = new AsyncHttpResponseHandler() {
    @Override
    public void onFailure(int statusCode, Throwable error, String content) {
      // Failure shows the error toast and, when a Throwable is given, logs its message and the
      // response body.
      Toast.makeText(EditAlertActivity.this, getString(R.string.alert_def_edit_error), Toast.LENGTH_SHORT).show();
      if (error != null) {
        Log.e("ERROR", String.valueOf(error.getMessage()));
        Log.e("ERROR", String.valueOf(content));
      }
    }

    @Override
    public void onSuccess(String content) {
      Log.d("SUCCESS", content);
      // On success the screen returns to the alert list through onBackPressed, the same path as
      // the delete callback.
      Toast.makeText(EditAlertActivity.this, getString(R.string.alert_def_edit_success), Toast.LENGTH_SHORT).show();
      onBackPressed();
    }
  };

}
