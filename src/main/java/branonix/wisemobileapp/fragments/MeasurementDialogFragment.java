/*
 * Shows an alert dialog in which the user picks a sensor, picks a comparison and types a value,
 * and passes each choice to the host activity through MeasurementDialogListener. The host must
 * implement that interface, which onAttach checks by casting. setSensorAdapter and setIdAdapter
 * must be called before the dialog is created, because onCreateDialog binds the sensor spinner to
 * that adapter and its selection listener looks ids up in that map. Spinner selections are
 * reported as they happen, while the typed value is sent only when the positive button is pressed
 * with non-empty text.
 */
package branonix.wisemobileapp.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.HashMap;

import branonix.wisemobileapp.R;

public class MeasurementDialogFragment extends DialogFragment {
    /* The activity that creates an instance of this dialog fragment must
     * implement this interface in order to receive event callbacks.
     * Each method passes the DialogFragment in case the host needs to query it. */
    public interface MeasurementDialogListener {
        public void onDialogPositiveClick(MeasurementDialogFragment dialog, String data);

        public void onDialogSelectedSensor(DialogFragment dialog, int sensorId);

        public void onDialogSelectedCondition(DialogFragment dialog, int sensorId);
    }

    // Use this instance of the interface to deliver action events
    private MeasurementDialogListener mListener;
    private EditText valueField;
    private Spinner sensorDP;
    private Spinner conditionDP;
    private ArrayAdapter<String> arrayAdapterSensors;
    private ArrayAdapter<String> arrayAdapterConditions;
    /**
     * Maps a sensor spinner position to a sensor id. For example, with {0→12, 1→15}, choosing the
     * second entry reports sensor 15 to the host.
     */
    private HashMap<Integer, Integer> sensorIdAdapter;
    /**
     * Set to the host activity in onAttach, which runs before onCreateDialog, so the adapters and
     * the keyboard calls can use it.
     */
    private Context context;
    private int spinnerCount = 0;
    private int spinnerInitialized = 0;


    public MeasurementDialogFragment() {
    }

    /**
     * Must be called before the dialog is shown, because onCreateDialog hands this adapter
     * straight to the sensor spinner.
     */
    public void setSensorAdapter(ArrayAdapter<String> adapter) {
        this.arrayAdapterSensors = adapter;
    }

    /**
     * Must also be set before the dialog is shown; the sensor spinner's listener reads this map on
     * every selection.
     */
    public void setIdAdapter(HashMap<Integer, Integer> idAdapter) {
        this.sensorIdAdapter = idAdapter;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the MeasurementDialogListener so we can send events to the host
            mListener = (MeasurementDialogListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement NoticeDialogListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The order here fixes the positions later sent to onDialogSelectedCondition: 0 is less
        // than, 1 is equals to and 2 is bigger than.
        String[] comparisons = {getString(R.string.less_than), getString(R.string.equals_to), getString(R.string.bigger_than)};
        arrayAdapterConditions = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, comparisons);
        arrayAdapterConditions.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Pass null as the parent view because its going in the dialog layout
        View view = getActivity().getLayoutInflater().inflate(R.layout.measurement_dialog, null);
        builder.setView(view)
                // Add action buttons
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Hides the keyboard opened for valueField before cancelling, so it does
                        // not stay on screen once the dialog is gone.
                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(valueField.getWindowToken(), 0);
                        MeasurementDialogFragment.this.getDialog().cancel();
                    }
                })
                .setPositiveButton(R.string.add_condition, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // Send the positive button event back to the host activity
                        String data = String.valueOf(valueField.getText());
                        // Builder buttons dismiss the dialog after onClick, so empty input shows
                        // the toast and closes the dialog without a callback. Text made only of
                        // spaces passes this check and reaches the host unchanged.
                        if (data != null && !data.equals(""))
                            mListener.onDialogPositiveClick(MeasurementDialogFragment.this, data);
                        else
                            Toast.makeText(context,getString(R.string.new_alert_measure_choose),Toast.LENGTH_SHORT).show();
                        // The keyboard is hidden on both outcomes, after the callback or the
                        // toast.
                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(valueField.getWindowToken(), 0);
                    }
                });
        sensorDP = (Spinner) view.findViewById(R.id.spinnerSensors);
        spinnerCount++;
        sensorDP.setAdapter(arrayAdapterSensors);
        // Android spinners also report their initial selection, so the host may receive position 0
        // of each spinner before the user touches it.
        sensorDP.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View selectedView,
                                       int position, long id) {
                // Every position the adapter can show must be a key in sensorIdAdapter. A missing
                // key gives null, and unboxing that null into the int parameter throws
                // NullPointerException.
                mListener.onDialogSelectedSensor(MeasurementDialogFragment.this, sensorIdAdapter.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        conditionDP = (Spinner) view.findViewById(R.id.spinnerCondition);
        conditionDP.setAdapter(arrayAdapterConditions);
        spinnerCount++;
        conditionDP.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View selectedView,
                                       int position, long id) {
                // The value passed is the comparison position, 0, 1 or 2, from the list built at
                // the top of onCreateDialog.
                mListener.onDialogSelectedCondition(MeasurementDialogFragment.this, position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Assigned last, but the button listeners read it only when clicked, and by then it is
        // set.
        valueField = (EditText) view.findViewById(R.id.valueText);
        return builder.create();
    }
}
