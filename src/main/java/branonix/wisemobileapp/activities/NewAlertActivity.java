/*
 * Builds a new alert definition from a farm, a node on that farm, a severity and up to three
 * sensor conditions, then posts it to the server as JSON. The farm and node spinners show names,
 * and position-to-id maps turn a selection into an object loaded through DatabaseAccess. Choosing
 * a farm refills the node list, and any change of farm or node discards the conditions built so
 * far. Each condition comes from a MeasurementDialogFragment: its callbacks set the pending sensor
 * and comparison, and its positive click appends them, with the typed value, to a visible list and
 * to parallel comma-separated strings. Submitting checks these fields, and on server success the
 * back path returns to AlertsActivity.
 */
package branonix.wisemobileapp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;

import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONException;
import org.json.JSONObject;

import branonix.wisemobileapp.Database.DatabaseAccess;
import branonix.wisemobileapp.Database.ServerRequest;
import branonix.wisemobileapp.R;
import branonix.wisemobileapp.fragments.MeasurementDialogFragment;
import branonix.wisemobileapp.models.Crop;
import branonix.wisemobileapp.models.Farm;
import branonix.wisemobileapp.models.Node;
import branonix.wisemobileapp.models.Sensor;
import branonix.wisemobileapp.utils.ChangeLauncher;
import branonix.wisemobileapp.utils.LoadingTask;
import branonix.wisemobileapp.utils.Utils;

public class NewAlertActivity extends FragmentActivity implements MeasurementDialogFragment.MeasurementDialogListener {

    private Spinner farmDP;
    private Spinner nodeDP;
    private Spinner severityDP;
    private ArrayAdapter<String> arrayAdapterFarms;
    private ArrayAdapter<String> arrayAdapterNodes;

    private Farm selectedFarm;
    private Node selectedNode;

    /**
     * Holds the server severity code (HIGH, MEDIUM or LOW), not the spinner position. It starts at
     * 0, which matches none of the three codes, so submit is refused until the severity spinner
     * reports a selection.
     */
    private int selectedSeverity;

    /**
     * Position ids reported by the dialog's condition picker; onDialogSelectedCondition turns them
     * into the symbols "<", "=" and ">".
     */
    private static final int LESS_THAN = 0;
    private static final int EQUALS_TO = 1;
    private static final int BIGGER_THAN = 2;

    /**
     * Row positions in the severity spinner, in the order of the severity_array resource.
     */
    private static final int HIGH_POS = 0;
    private static final int MEDIUM_POS = 1;
    private static final int LOW_POS = 2;

    /**
     * Severity codes sent in the request; the spinner positions 0, 1 and 2 map to 1, 3 and 5.
     */
    private static final int HIGH = 1;
    private static final int MEDIUM = 3;
    private static final int LOW = 5;

    /**
     * Type string and id of the sensor last picked in the dialog, read by onDialogPositiveClick
     * when a condition is confirmed.
     */
    private String selectedSensor;
    private String selectedCondition;
    private int selectedSensorId;
    private ArrayAdapter<String> measureList;
    /**
     * Maps a farm spinner position to its locatable entity id; filled in step with
     * arrayAdapterFarms so both share the same indices.
     */
    private HashMap<Integer,Integer> farmIdAdapter;
    /**
     * Maps a node spinner position to its node id, counted across all crops of the selected farm.
     */
    private HashMap<Integer,Integer> nodeIdAdapter;
    /**
     * Number of conditions added for the current node; the add button refuses a fourth, and
     * clearData resets it to 0.
     */
    private int num_cond = 0;
    /**
     * These four strings are parallel comma-separated lists, one entry per condition in the same
     * order, and are sent as they are in the request body.
     */
    private String sensorString = "";
    private String conditionString = "";
    private String valuesString = "";
    private String sensorDepthString = "";
    /**
     * Mark whether the next entry is the first in its list, so that no comma is written before the
     * first entry.
     */
    private boolean firstSensor = true;
    private boolean firstCondition = true;
    private boolean firstValue = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.new_alert_fragment);

        // Only displays the added conditions as text; the data actually sent lives in the
        // comma-separated strings.
        measureList = new ArrayAdapter<>(this, R.layout.measurement_list_item, R.id.textItem);
        ListView list = (ListView) findViewById(R.id.mList);
        list.setAdapter(measureList);

        //FARM DROWPDOWN
        farmDP = (Spinner) findViewById(R.id.spinnerFarm);
        // The map must exist before fillFarmSpinner runs, because that method clears and fills it.
        farmIdAdapter = new HashMap<>();
        arrayAdapterFarms = new ArrayAdapter<>(this,android.R.layout.simple_spinner_item);
        arrayAdapterFarms.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        fillFarmSpinner();
        farmDP.setAdapter(arrayAdapterFarms);
        farmDP.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Loading a new farm invalidates its nodes, so the node list is rebuilt and the
                // first node, if any, is preselected before old conditions are dropped.
                selectedFarm = DatabaseAccess.getFarmById(farmIdAdapter.get(position));
                fillNodeSpinner();
                // A farm with no nodes leaves no node selected.
                selectedNode = nodeIdAdapter.isEmpty() ? null : DatabaseAccess.getStationById(nodeIdAdapter.get(0));
                clearData();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                selectedFarm = DatabaseAccess.getFarmById(farmIdAdapter.get(0));
            }
        });

        //NODES DROPDOWN
        nodeDP = (Spinner) findViewById(R.id.spinnerNode);
        nodeIdAdapter = new HashMap<>();
        arrayAdapterNodes = new ArrayAdapter<>(this,android.R.layout.simple_spinner_item);
        arrayAdapterNodes.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        nodeDP.setAdapter(arrayAdapterNodes);
        // Returning false lets the spinner still handle the touch; on a finger release with no
        // farm chosen it only shows a warning.
        nodeDP.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if(selectedFarm == null) {
                        Toast.makeText(NewAlertActivity.this,getString(R.string.unselected_farm_error), Toast.LENGTH_SHORT).show();
                    }
                }
                return false;
            }
        });
        nodeDP.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Changing the node clears the conditions, because they were built from the
                // previous node's sensors.
                selectedNode = DatabaseAccess.getStationById(nodeIdAdapter.get(position));
                clearData();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                selectedNode = nodeIdAdapter.isEmpty() ? null : DatabaseAccess.getStationById(nodeIdAdapter.get(0));
            }
        });

        //SEVERITY DROPDOWN
        severityDP = (Spinner) findViewById(R.id.spinnerSeverity);
        ArrayAdapter<String> arrayAdapterSeverities = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item);
        arrayAdapterSeverities.addAll(getResources().getStringArray(R.array.severity_array));
        arrayAdapterSeverities.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        severityDP.setAdapter(arrayAdapterSeverities);
        severityDP.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions outside the three cases leave the previous severity unchanged.
                switch (position){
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
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        //ADD NEW MEASURE
        Button addMeasure = (Button) findViewById(R.id.button_add_unit);
        addMeasure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Caps each alert at three conditions; a node must be chosen first because the
                // dialog's sensor list comes from that node.
                if(num_cond == 3) {
                    Toast.makeText(NewAlertActivity.this,getString(R.string.max_num_conditions),Toast.LENGTH_SHORT).show();
                } else if(selectedNode != null){
                    showDialog();
                } else {
                    Toast.makeText(NewAlertActivity.this,getString(R.string.new_alert_node_choose), Toast.LENGTH_SHORT).show();
                }
            }
        });

        Button addButton = (Button) findViewById(R.id.button_add);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (selectedFarm == null) {
                        Toast.makeText(NewAlertActivity.this, getResources().getString(R.string.set_valid_farm), Toast.LENGTH_SHORT).show();
                    } else if (selectedNode == null) {
                        Toast.makeText(NewAlertActivity.this, getResources().getString(R.string.set_valid_node), Toast.LENGTH_SHORT).show();
                    } else if (sensorString == null || sensorString.equals("") || conditionString == null || conditionString.equals("") || valuesString == null || valuesString.equals("")) {
                        Toast.makeText(NewAlertActivity.this, getResources().getString(R.string.set_measurement_condition), Toast.LENGTH_SHORT).show();
                    } else if (selectedSeverity != HIGH && selectedSeverity != MEDIUM && selectedSeverity != LOW) {
                        Toast.makeText(NewAlertActivity.this, getResources().getString(R.string.set_severity), Toast.LENGTH_SHORT).show();
                    } else {
                        // The body carries the ids plus the raw comma-separated lists; for
                        // example, two conditions give "comparison" "<,>" and "values" "5,30",
                        // paired by position with "affectedParameters" and "depth".
                        JSONObject data = new JSONObject();
                        data.put("locationID", selectedFarm.getLocatableEntityId());
                        data.put("nodeID", selectedNode.getNodeId());
                        data.put("affectedParameters", sensorString);
                        data.put("comparison", conditionString);
                        data.put("values", valuesString);
                        data.put("severity", selectedSeverity);
                        data.put("depth",sensorDepthString);
                        Log.d("newAlertFragment", data.toString());

                        final AsyncHttpClient clientHttp = new AsyncHttpClient();
                        // The body is encoded as UTF-8 bytes with an explicit JSON content type,
                        // and the user's token from Utils.getToken goes in the Authorization
                        // header.
                        ByteArrayEntity entity = new ByteArrayEntity(data.toString().getBytes("UTF-8"));
                        clientHttp.addHeader("Authorization", Utils.getToken(NewAlertActivity.this));

                        clientHttp.post(NewAlertActivity.this, ServerRequest.REQUEST_CREATE_ALERT_DEFINITIONS, entity, "application/json", new AsyncHttpResponseHandler() {
                            @Override
                            public void onFailure(int statusCode, Throwable error, String content) {
                                // On failure the form stays filled in, so the user can submit
                                // again.
                                Toast.makeText(NewAlertActivity.this, getResources().getString(R.string.create_alert_error), Toast.LENGTH_SHORT).show();
                                if(error != null) {
                                    Log.e("error", String.valueOf(error.getMessage()));
                                    Log.e("error", String.valueOf(content));
                                }
                            }

                            @Override
                            public void onSuccess(String content) {
                                Log.d("success", content);
                                // On success it reuses the back navigation, which leads to the
                                // alerts list.
                                onBackPressed();
                            }
                        });
                    }
                } catch (JSONException e) {
                    // A JSON or encoding error is only printed; no request is sent and the user
                    // sees no message.
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Clear measurements data.
     */
    private void clearData(){
        // Returns the condition state to its empty starting point; the first* flags must be reset
        // together with the strings, or the next condition would begin with a comma.
        measureList.clear();
        firstSensor = true;
        firstCondition = true;
        firstValue = true;
        sensorString = "";
        conditionString = "";
        valuesString = "";
        sensorDepthString = "";
        num_cond = 0;
    }

    /**
     * Sets the farms spinner values.
     */
    private void fillFarmSpinner() {

        List<Farm> farmList;
        farmList = DatabaseAccess.getCurrentUser().getLocations();
        arrayAdapterFarms.clear();
        farmIdAdapter.clear();

        // i is the spinner row index, so farmIdAdapter keys match the order in which names are
        // added to the adapter.
        int i = 0;
        if (farmList != null && !farmList.isEmpty()) {

            for (Farm local : farmList) {
                arrayAdapterFarms.add(local.getName());
                farmIdAdapter.put(i, local.getLocatableEntityId());
                i++;
            }
        } else {
            // A null or empty farm list leaves both the spinner and the map empty and shows a
            // no-data toast.
            showNoDataMessage();
        }
    }

    /**
     * Sets the nodes spinner values.
     */
    private void fillNodeSpinner() {

        List<Crop> cropList;
        // Nodes of every crop on the farm are flattened into one list, and i keeps counting across
        // crops; for example, crops with 2 and 3 nodes give positions 0 to 4.
        cropList = selectedFarm.getSublocations();
        arrayAdapterNodes.clear();
        nodeIdAdapter.clear();

        int i = 0;
        if (cropList != null && !cropList.isEmpty()) {

            for (Crop crop : cropList) {
                List<Node> nodeList = crop.getNodes();
                for (Node node : nodeList) {
                    arrayAdapterNodes.add(node.getName());
                    nodeIdAdapter.put(i, node.getNodeId());
                    i++;
                }
            }
        } else {
            // With no crops, the node spinner and the map stay empty, so the listeners set
            // selectedNode to null.
            showNoDataMessage();
        }
    }

    private void fillSensorSpinner(MeasurementDialogFragment fragment) {


        // A fresh adapter and id map are built for each dialog, so the choices reflect the node
        // selected at that moment.
        ArrayAdapter<String> arrayAdapterSensors = new ArrayAdapter<>(this,android.R.layout.simple_spinner_item);
        arrayAdapterSensors.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        HashMap<Integer,Integer> sensorIdAdapter = new HashMap<>();
        List<Sensor> sensorList;
        sensorList = selectedNode.getSensors();
        arrayAdapterSensors.clear();
        sensorIdAdapter.clear();

        int i = 0;
        if (sensorList != null && !sensorList.isEmpty()) {

            // i only advances for sensors that are kept, so the id map stays aligned with the
            // visible rows even when some sensors are skipped.
            for (Sensor sensor : sensorList) {
                //Wet leaf and wind direction sensors are not offered for alerts.
                if(!sensor.getType().equals(getString(R.string.wetleaf_identifier)) && !sensor.getType().equals(getString(R.string.winddirection_identifier))){
                    String label;
                    if(sensor.getType().equals(getString(R.string.vwc_identifier)) || sensor.getType().equals(getString(R.string.soilmoisture_identifier))){
                        // VWC and soil-moisture sensors show their depth and the depth unit in
                        // parentheses; level sensors show the bare depth number; any other type
                        // shows only its translated name.
                        label = Utils.translateSensor(sensor.getType(),this) + " (" + Utils.getDepthRequest(sensor.getSensorId(),this) + " "+ getString(R.string.depth_unit) + ") ";

                    } else if(sensor.getType().equals(getString(R.string.level_identifier))){
                        label = Utils.translateSensor(sensor.getType(),this) + " "+Utils.getDepthRequest(sensor.getSensorId(),this) +" ";
                    }else{
                        label = Utils.translateSensor(sensor.getType(),this);

                    }
                    arrayAdapterSensors.add(label);

                    sensorIdAdapter.put(i, sensor.getSensorId());
                    i++;
                }
            }

            // The adapter and id map are handed over only when the node has sensors; otherwise the
            // fragment receives neither and a no-data toast is shown.
            fragment.setSensorAdapter(arrayAdapterSensors);
            fragment.setIdAdapter(sensorIdAdapter);
        } else {
            showNoDataMessage();
        }
    }

    /**
     * Show a toast message saying there is no data in the local Database.
     */
    private void showNoDataMessage() {
        Toast.makeText(this, getString(R.string.no_data), Toast.LENGTH_SHORT).show();
    }

    private void showDialog(){
        MeasurementDialogFragment newFragment = new MeasurementDialogFragment();
        // The sensor choices are attached before show is called, so the dialog has them when it
        // builds its view.
        fillSensorSpinner(newFragment);
        newFragment.show(getSupportFragmentManager(), "test");
    }

    @Override
    public void onDialogPositiveClick(MeasurementDialogFragment measurementDialogFragment, String text) {
        // A depth is looked up for every sensor, not only the depth-based types, so
        // sensorDepthString keeps one entry per condition, aligned with the other lists.
        int depth = Utils.getDepthRequest(selectedSensorId,this);
        if(selectedSensor.equals(getString(R.string.vwc_identifier)) || selectedSensor.equals(getString(R.string.soilmoisture_identifier))){
            measureList.add(Utils.translateSensor(selectedSensor,this) + " (" + depth + " cm ) " + selectedCondition + " " + text + " " + Utils.sensorUnit(selectedSensor,this));
        } else if(selectedSensor.equals(getString(R.string.level_identifier))){
            measureList.add(Utils.translateSensor(selectedSensor,this) + " " + depth + " " + selectedCondition + " " + text + " " + Utils.sensorUnit(selectedSensor,this));
        }else{
            measureList.add(Utils.translateSensor(selectedSensor,this) + " " + selectedCondition + " " + text + " " + Utils.sensorUnit(selectedSensor,this));
        }
        // Each branch appends either the first entry or a comma and the next entry; for example,
        // adding "<" and then ">" gives "<,>".
        if(firstCondition){
            conditionString += selectedCondition;
            firstCondition= false;
        } else {
            conditionString += ","+ selectedCondition;
        }
        if(firstSensor){
            sensorString += selectedSensor;
            sensorDepthString += String.valueOf(depth);
            firstSensor =false;
        } else {
            sensorString += ","+ selectedSensor;
            sensorDepthString += "," +String.valueOf(depth);
        }
        if(firstValue){
            valuesString += text;
            firstValue = false;
        }else{
            valuesString += ","+ text;
        }
        // Counted after a confirmed condition only, which feeds the three-condition cap on the add
        // button.
        num_cond++;
    }

    @Override
    public void onDialogSelectedSensor(DialogFragment dialog, int id) {
        selectedSensorId = id;
        // Stores the sensor's type string, which decides the label format and is the value sent in
        // affectedParameters.
        selectedSensor = DatabaseAccess.getSensorById(id).getType();
    }

    @Override
    public void onDialogSelectedCondition(DialogFragment dialog, int id) {

        // An id outside the three constants leaves the previous comparison symbol in place.
        switch (id){
            case EQUALS_TO:
                selectedCondition = "=";
                break;
            case LESS_THAN:
                selectedCondition = "<";
                break;
            case BIGGER_THAN:
                selectedCondition = ">";
                break;
        }

    }

    @Override
    public void onBackPressed() {
        // Back always goes to AlertsActivity; FLAG_ACTIVITY_CLEAR_TOP removes any activities above
        // an existing instance of it.
        Intent intent = new Intent(this, AlertsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The intent is not started here directly but handed to a LoadingTask built with the
        // loading message and a ChangeLauncher.
        LoadingTask ltask = new LoadingTask(NewAlertActivity.this,getString(R.string.loading_toast));
        ltask.setLauncher(new ChangeLauncher());
        ltask.execute(intent);
    }
}
