/*
 * Holds one sensor node of a crop, parsed from the server's JSON and kept in the local table.
 * Sensors and actuators have no table fields, so they arrive only with the JSON. The crop id has
 * no JSON name and is set with setSublocation_id. getAllFromSublocal and findById query the shared
 * nodesSet by crop id or by node id.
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
 * Sensor node (station) of a crop; sensors and actuators come only from JSON.
 */
@Table(name = "Node")
public class Node extends Entity {
    @SerializedName("id")
    @TableField(name = "node_id", datatype = 2)
    protected int nodeId;

    @SerializedName("name")
    @TableField(name = "name", datatype = 7)
    protected String name;

    @SerializedName("coordinates")
    @TableField(name = "coordinates", datatype = 7)
    protected String coordinates;

    /**
     * Not stored with the node, so a node read back from the database has no sensors here;
     * Sensor.getAllFromNode gives them by node id.
     */
    @SerializedName("sensors")
    protected List<Sensor> sensors;

    /**
     * Not stored either; Actuator.getAllFromNode reads them back by node id.
     */
    @SerializedName("actuators")
    protected List<Actuator> actuators;

    /**
     * Id of the owning crop; the code that stores a node sets it, since the JSON does not carry
     * it.
     */
    @TableField(name = "sublocation_id", datatype = 2)
    protected int sublocation_id;

    public static List<Node> getAllFromSublocal(int id) throws AdaFrameworkException {
        return ServerRequest.databaseBinder.nodesSet.search(true, "sublocation_id = ?", new String[]{String.valueOf(id)}, null, null, null, null, null);
    }

    /**
     * Returns the first row with this node id, or null when none is stored; if several rows share
     * the id, the rest are ignored.
     */
    public static Node findById(int id) throws AdaFrameworkException {
        List<Node> result = ServerRequest.databaseBinder.nodesSet.search(true, "node_id = ?", new String[]{String.valueOf(id)}, null, null, null, null, null);
        return result.isEmpty() ? null : result.get(0);
    }

    public int getNodeId() {
        return nodeId;
    }

    public String getName() {
        return name;
    }

    public String getCoordinates() {
        return coordinates;
    }

    public void setCoordinates(String coordinates) {
        this.coordinates = coordinates;
    }

    public List<Sensor> getSensors() {
        return sensors;
    }

    public void setSensors(List<Sensor> sensors) {
        this.sensors = sensors;
    }

    public List<Actuator> getActuators() {
        return actuators;
    }

    public void setActuators(List<Actuator> actuators) {
        this.actuators = actuators;
    }

    public int getSublocation_id() {
        return sublocation_id;
    }

    public void setSublocation_id(int sublocation_id) {
        this.sublocation_id = sublocation_id;
    }
}
