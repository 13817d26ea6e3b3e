/*
 * Maps notification records to a local table through the Ada framework's Entity base class, with
 * each annotated field bound to the named column. The constructors and setters fill the fields in
 * memory. getAllNotifications reads stored rows back through a shared notifications set reached
 * via ServerRequest.databaseBinder. That binder must already be set up before the read, because it
 * is dereferenced directly.
 */
package branonix.wisemobileapp.models;

import com.mobandme.ada.Entity;
import com.mobandme.ada.annotations.Table;
import com.mobandme.ada.annotations.TableField;
import com.mobandme.ada.exceptions.AdaFrameworkException;

import java.util.List;

import branonix.wisemobileapp.Database.ServerRequest;

@Table(name = "Notification")
public class Notification extends Entity {

    /**
     * The int fields stay 0, and the strings stay null, for any column not filled by the
     * six-argument constructor or a setter.
     */
    @TableField(name = "node_id", datatype = 2)
    protected int node_id;
    @TableField(name = "alert_id", datatype = 2)
    protected int alert_id;
    @TableField(name = "user_id", datatype = 2)
    protected int user_id;
    @TableField(name = "gcm_type", datatype = 7)
    protected String gcm_type;
    @TableField(name = "location_id", datatype = 2)
    protected int location_id;
    @TableField(name = "gcm_description", datatype = 7)
    protected String gcm_description;

    /**
     * Calls the Entity constructor and sets no field, leaving every column value at its Java
     * default.
     */
    public Notification(){
        super();
    }

    /**
     * Sets all six mapped fields from the arguments, in the same order as the column declarations
     * above.
     */
    public Notification(int node_id, int alert_id, int user_id, String gcm_type, int location_id, String gcm_description){
        this.node_id = node_id;
        this.alert_id = alert_id;
        this.user_id = user_id;
        this.gcm_type = gcm_type;
        this.location_id = location_id;
        this.gcm_description = gcm_description;
    }

    /**
     * Passes true, the selection "1", an empty argument array and nulls for the remaining
     * parameters to the set's search. It returns whatever list that search yields. Any failure
     * inside the framework surfaces as AdaFrameworkException to the caller.
     */
    public static List<Notification> getAllNotifications() throws AdaFrameworkException {
        return ServerRequest.databaseBinder.notificationsSet.search(true, "1", new String[0], null, null, null, null, null);
    }

    public int getNode_id() {
        return node_id;
    }

    public void setNode_id(int node_id) {
        this.node_id = node_id;
    }

    public int getAlert_id() {
        return alert_id;
    }

    public void setAlert_id(int alert_id) {
        this.alert_id = alert_id;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getGcm_type() {
        return gcm_type;
    }

    public void setGcm_type(String gcm_type) {
        this.gcm_type = gcm_type;
    }

    public int getLocation_id() {
        return location_id;
    }

    public void setLocation_id(int location_id) {
        this.location_id = location_id;
    }

    public String getGcm_description() {
        return gcm_description;
    }

    public void setGcm_description(String gcm_description) {
        this.gcm_description = gcm_description;
    }

}
