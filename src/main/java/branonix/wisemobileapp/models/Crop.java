/*
 * Holds one crop of a farm, both as read from the server's JSON and as a row of the local table.
 * The nodes list has no table field, so only JSON fills it and stored rows come back without it.
 * The farm id is set with setLocation_id, and getAllFromLocal finds a farm's crops by that id.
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
 * Crop (sublocation) of a farm; nodes comes only from JSON.
 */
@Table(name = "Crop")
public class Crop extends Entity {
    @SerializedName("id")
    @TableField(name = "subLocatableEntity_id", datatype = 2)
    protected int subLocatableEntityId;

    @SerializedName("name")
    @TableField(name = "name", datatype = 7)
    protected String name;

    @SerializedName("coordinates")
    @TableField(name = "coordinates", datatype = 7)
    protected String coordinates;

    /**
     * Has no table field, so a crop read back from the database carries no nodes until setNodes is
     * called.
     */
    @SerializedName("nodes")
    protected List<Node> nodes;

    /**
     * Id of the owning farm; it has no JSON name, so the code that stores the crop must set it
     * first.
     */
    @TableField(name = "location_id", datatype = 2)
    protected int location_id;

    /**
     * Looks up stored crops whose location_id equals the given farm id, through the shared
     * cropSet.
     */
    public static List<Crop> getAllFromLocal(int id) throws AdaFrameworkException {
        return ServerRequest.databaseBinder.cropSet.search(true, "location_id = ?", new String[]{String.valueOf(id)}, null, null, null, null, null);
    }

    public int getSubLocatableEntityId() {
        return subLocatableEntityId;
    }

    public String getName() {
        return name;
    }

    public String getCoordinates() {
        return coordinates;
    }

    public List<Node> getNodes() {
        return nodes;
    }

    public void setNodes(List<Node> nodes) {
        this.nodes = nodes;
    }

    public int getLocation_id() {
        return location_id;
    }

    public void setLocation_id(int location_id) {
        this.location_id = location_id;
    }
}
