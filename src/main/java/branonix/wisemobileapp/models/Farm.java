/*
 * Holds one farm with its name, coordinates and crops, and loads farms from the local Ada store
 * through the shared ServerRequest.databaseBinder. getAllFromUser finds a user's farms and fills
 * each one's crop list, while findById returns a single farm or null. Both throw
 * NullPointerException if databaseBinder has not been set, and both pass on AdaFrameworkException
 * from the search.
 */
package branonix.wisemobileapp.models;

import com.google.gson.annotations.SerializedName;
import com.mobandme.ada.Entity;
import com.mobandme.ada.annotations.Table;
import com.mobandme.ada.annotations.TableField;
import com.mobandme.ada.exceptions.AdaFrameworkException;

import java.util.List;

import branonix.wisemobileapp.Database.ServerRequest;

@Table(name = "Farm")
public class Farm extends Entity {
    @SerializedName("id")
    @TableField(name = "locatableEntity_id", datatype = 2)
    protected int locatableEntityId;

    @SerializedName("name")
    @TableField(name = "name", datatype = 7)
    protected String name;

    @SerializedName("coordinates")
    @TableField(name = "coordinates", datatype = 7)
    protected String coordinates;

    /**
     * Has no TableField, so the crop list is not a column of the farm row. It comes from JSON or
     * is filled by getAllFromUser.
     */
    @SerializedName("sublocations")
    protected List<Crop> sublocations;

    /**
     * Has no SerializedName, so Gson matches it by the field name user_id. getAllFromUser filters
     * on this column.
     */
    @TableField(name = "user_id", datatype = 2)
    protected int user_id;

    public static List<Farm> getAllFromUser(int id) throws AdaFrameworkException {
        // The id is bound as a string to the ? placeholder. For example, id 7 selects the rows
        // where user_id = 7.
        List<Farm> result = ServerRequest.databaseBinder.farmSet.search(true, "user_id = ?", new String[]{String.valueOf(id)}, null, null, null, null, null);
        if (result != null) {
            for (Farm farm : result) {
                // Runs one Crop lookup per farm, keyed by that farm's locatableEntity_id, so n
                // farms mean n extra queries.
                farm.setSublocations(Crop.getAllFromLocal(farm.getLocatableEntityId()));
            }
        }
        return result;
    }


    public static Farm findById(int id) throws AdaFrameworkException {
        List<Farm> result = ServerRequest.databaseBinder.farmSet.search(true, "locatableEntity_id = ?", new String[]{String.valueOf(id)}, null, null, null, null, null);
        // A null or empty result gives null, so callers must check for it. If several rows match,
        // the first one returned is used.
        if (result != null && result.size() > 0) {
            return result.get(0);
        } else {
            return null;
        }
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public List<Crop> getSublocations() {
        return sublocations;
    }

    public void setSublocations(List<Crop> sublocations) {
        this.sublocations = sublocations;
    }

    public int getLocatableEntityId() {
        return locatableEntityId;
    }

    public void setLocatableEntityId(int locatableEntityId) {
        this.locatableEntityId = locatableEntityId;
    }

    public String getCoordinates() {
        return coordinates;
    }

    public void setCoordinates(String coordinates) {
        this.coordinates = coordinates;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
