/*
 * Builds one list row per ActuatorState, showing its name and a tappable label whose text, color
 * swatch and timer field depend on the actuator's state and pending flag. A tap calls the
 * ActuatorStateClickListener with the opposite of the current on/off state, the actuator id, its
 * name and a timer value, then hides the soft keyboard. Rows that are waiting on a pending change
 * get no click handler. getView never reuses convertView, so it inflates a new row on every call.
 */
package branonix.wisemobileapp.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import branonix.wisemobileapp.R;
import branonix.wisemobileapp.interfaces.ActuatorStateClickListener;
import branonix.wisemobileapp.models.ActuatorState;

public class ActuatorStateAdapter extends BaseAdapter{

    /**
     * The only data source. getCount returns its length, and getView indexes it by the list
     * position, so each row maps to the same array slot.
     */
    private final ActuatorState[] actuatorObjects;

    private Context context;
    /**
     * Receives the toggle requests. The adapter itself never edits actuatorObjects after a click,
     * so a row shows a new state only when it is built again from updated data.
     */
    private ActuatorStateClickListener clickListener;

    public ActuatorStateAdapter(Context context, ActuatorState[] actuatorObjects, ActuatorStateClickListener clickListener) {
        this.context = context;
        this.actuatorObjects = actuatorObjects;
        this.clickListener = clickListener;
    }

    @Override
    public int getCount() {
        return actuatorObjects.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @SuppressLint({"ViewHolder", "InflateParams"})
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null parent and ignoring convertView builds a fresh row on every call,
        // which is what the suppressed ViewHolder and InflateParams lint checks refer to.
        View entryView = vi.inflate(R.layout.actuator_list_view_item, null);

        TextView nameText = entryView.findViewById(R.id.node_detail_data_actuator_name);
        nameText.setText(actuatorObjects[position].getName());

        final TextView stateText = entryView.findViewById(R.id.node_detail_data_actuator_state);
        final EditText timer = entryView.findViewById(R.id.editText);
        View stateColor = entryView.findViewById(R.id.node_detail_data_actuator_state_color);

        // Four cases combine the state ("on" or "off", ignoring case) with pending (0 or 1).
        // Pending 1 shows the waiting label and hides both the timer and the swatch. The timer is
        // visible only when the actuator is off and not pending, so only a turn-on request can
        // carry a typed duration. Any other state or pending value matches no branch and leaves
        // the layout defaults in place.
        if (actuatorObjects[position].getState().equalsIgnoreCase("on") && actuatorObjects[position].getPending() == 0){
            stateText.setText(R.string.turn_off);
            stateText.setTextColor(Color.WHITE);
            timer.setVisibility(View.GONE);
            stateColor.setBackgroundColor(Color.GREEN);
        } else if (actuatorObjects[position].getState().equalsIgnoreCase("on") && actuatorObjects[position].getPending() == 1){
            stateText.setText(R.string.waiting);
            stateText.setTextColor(Color.WHITE);
            timer.setVisibility(View.GONE);
            stateColor.setVisibility(View.GONE);
        } else if (actuatorObjects[position].getState().equalsIgnoreCase("off") && actuatorObjects[position].getPending() == 0){
            stateText.setText(R.string.turn_on);
            stateText.setTextColor(Color.WHITE);
            timer.setVisibility(View.VISIBLE);
            stateColor.setBackgroundColor(Color.RED);
        } else if (actuatorObjects[position].getState().equalsIgnoreCase("off") && actuatorObjects[position].getPending() == 1){
            stateText.setText(R.string.waiting);
            stateText.setTextColor(Color.WHITE);
            timer.setVisibility(View.GONE);
            stateColor.setVisibility(View.GONE);
        }

        // Waiting rows are recognised by comparing the label's current text with the waiting
        // string, so they get no listener. A row that matched no branch keeps its layout text and
        // still gets one.
        if (!stateText.getText().toString().equals(context.getString(R.string.waiting))) {
            stateText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // An empty timer sends 0; a value parseInt cannot read asks for a valid one.
                    if (!(timer.getText().equals(null)) && !(timer.getText().toString().equals(""))) {
                        try {
                            // The first argument is true when the current state is not "on", so it
                            // always asks for the opposite state. Example: state "off" and timer
                            // text "15" calls onActuatorButtonClick(true, id, name, 15).
                            clickListener.onActuatorButtonClick(!(actuatorObjects[position].getState().equalsIgnoreCase("on")), actuatorObjects[position].getActuatorsID(), actuatorObjects[position].getName(), Integer.parseInt(timer.getText().toString()));
                        } catch (NumberFormatException e) {
                            Toast.makeText(context, context.getString(R.string.set_valid_value), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        clickListener.onActuatorButtonClick(!(actuatorObjects[position].getState().equalsIgnoreCase("on")), actuatorObjects[position].getActuatorsID(), actuatorObjects[position].getName(), 0);
                    }
                    // This runs after both branches, so the keyboard is hidden even when parsing
                    // failed and only the toast was shown.
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(timer.getWindowToken(), 0);
                }
            });
        }

        return entryView;
    }
}
