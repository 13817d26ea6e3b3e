/*
 * Callback carrying an actuator's boolean state, id, type and list position.
 */
package branonix.wisemobileapp.interfaces;

public interface ActuatorStateClickListener {
    void onActuatorButtonClick(boolean state, int actuatorsId, String type, int position);
}
