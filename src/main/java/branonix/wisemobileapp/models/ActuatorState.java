/*
 * Holds one actuator's status record. Gson fills it from the JSON keys in SerializedName, and Ada
 * stores it through the TableField columns. Each JSON key matches its column name. Values are kept
 * as plain strings and ints, with no checks or conversions.
 */
package branonix.wisemobileapp.models;

import com.google.gson.annotations.SerializedName;
import com.mobandme.ada.Entity;
import com.mobandme.ada.annotations.Table;
import com.mobandme.ada.annotations.TableField;

@Table(name = "Measurement")
public class ActuatorState extends Entity {
    @SerializedName("type")
    @TableField(name = "type", datatype = 7)
    protected String type;
    @SerializedName("actuatorsID")
    @TableField(name = "actuatorsID", datatype = 2)
    protected int actuatorsID;
    @SerializedName("state")
    @TableField(name = "state", datatype = 7)
    protected String state;
    @SerializedName("name")
    @TableField(name = "name", datatype = 7)
    protected String name;
    /**
     * pending is a plain int that setPending overwrites as given. name, by contrast, has a getter
     * but no setter in this class.
     */
    @SerializedName("pending")
    @TableField(name = "pending", datatype = 2)
    protected int pending;

    public int getActuatorsID() {
        return actuatorsID;
    }

    public String getState() {
        return state;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public int getPending() {
        return pending;
    }

    public void setPending(int pending) {
        this.pending = pending;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setActuatorsID(int actuatorsID) {
        this.actuatorsID = actuatorsID;
    }

    public void setType(String type) {
        this.type = type;
    }
}
