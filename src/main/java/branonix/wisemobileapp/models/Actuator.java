/*
 * Maps an actuator between the server's JSON, through the Gson names, and a local table, through
 * the Ada table fields. The owning node's id has no JSON name, so setNodeId fills it before
 * storing, and getAllFromNode reads rows back by it.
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
 * Actuator of a node; its state is read from the node state.
 */
@Table(name = "Actuator")
public class Actuator extends Entity {
    @SerializedName("id")
    @TableField(name = "actuator_id", datatype = 2)
    protected int actuatorId;

    @SerializedName("name")
    @TableField(name = "name", datatype = 7)
    protected String name;

    @TableField(name = "node_id", datatype = 2)
    protected int node_id;

    /**
     * Searches the shared actuatorsSet that ServerRequest holds, with the id bound to the single
     * placeholder.
     */
    public static List<Actuator> getAllFromNode(int id) throws AdaFrameworkException {
        return ServerRequest.databaseBinder.actuatorsSet.search(true, "node_id = ?", new String[]{String.valueOf(id)}, null, null, null, null, null);
    }

    public void setNodeId(int node_id) {
        this.node_id = node_id;
    }
}
