package branonix.wisemobileapp.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * User feed from the server: the user and the farms, crops and nodes that can be seen.
 */
public class Person {
    @SerializedName("id")
    protected int userId;

    @SerializedName("firstName")
    protected String firstName;

    @SerializedName("lastName")
    protected String lastName;

    @SerializedName("last_update")
    protected String last_update;

    @SerializedName("locations")
    protected List<Farm> locations;

    public int getUserId() {
        return userId;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getLast_update() {
        return last_update;
    }

    public List<Farm> getLocations() {
        return locations;
    }
}
