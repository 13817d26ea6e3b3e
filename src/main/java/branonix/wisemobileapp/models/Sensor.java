/*
 * Holds one sensor of a node, from the server's JSON and from the local table. The node id has no
 * JSON name, so it is set with setNodeId, and getAllFromNode reads a node's sensors back by that
 * id.
 */
package branonix.wisemobileapp.models;

import com.google.gson.annotations.SerializedName;
import com.mobandme.ada.Entity;
import com.mobandme.ada.annotations.Table;
import com.mobandme.ada.annotations.TableField;
import com.mobandme.ada.exceptions.AdaFrameworkException;

import java.util.List;

import branonix.wisemobileapp.Database.ServerRequest;

/**
 * Sensor of a node; a depth of -1 is not known yet and is read from the node state.
 */
@Table(name = "Sensor")
public class Sensor extends Entity {
    @SerializedName("id")
    @TableField(name = "sensor_id", datatype = 2)
    protected int sensorId;

    @SerializedName("type")
    @TableField(name = "type", datatype = 7)
    protected String type;

    /**
     * Starts at -1, so a sensor whose JSON has no depth keeps that marker until setDepth gives it
     * a value.
     */
    @SerializedName("depth")
    @TableField(name = "depth", datatype = 2)
    protected int depth = -1;

    /**
     * Not in the JSON; it must be set before storing, or the node query will not find the row.
     */
    @TableField(name = "node_id", datatype = 2)
    protected int node_id;

    public static List<Sensor> getAllFromNode(int id) throws AdaFrameworkException {
        return ServerRequest.databaseBinder.sensorsSet.search(true, "node_id = ?", new String[]{String.valueOf(id)}, null, null, null, null, null);
    }

    public int getSensorId() {
        return sensorId;
    }

    public String getType() {
        return type;
    }

    public int getDepth() {
        return depth;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    public int getNodeId() {
        return node_id;
    }

    public void setNodeId(int node_id) {
        this.node_id = node_id;
    }
}
