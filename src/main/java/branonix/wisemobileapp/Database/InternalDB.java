/*
 * Binds the app's local storage to a database named branonix.db at schema version 8, with one
 * ObjectSet for each stored model type. Every set is created against this context and loaded from
 * storage in the constructor, so lookups that iterate the sets see stored rows right after
 * startup. Beside the sets it keeps three plain fields for the current farm, user and station;
 * these are held in memory only and never saved.
 */
package branonix.wisemobileapp.Database;

import android.content.Context;

import com.mobandme.ada.ObjectContext;
import com.mobandme.ada.ObjectSet;

import branonix.wisemobileapp.models.Actuator;
import branonix.wisemobileapp.models.Alert;
import branonix.wisemobileapp.models.Crop;
import branonix.wisemobileapp.models.Farm;
import branonix.wisemobileapp.models.Node;
import branonix.wisemobileapp.models.Notification;
import branonix.wisemobileapp.models.Person;
import branonix.wisemobileapp.models.Sensor;

public class InternalDB extends ObjectContext {

    private static final String DATABASE_NAME = "branonix.db";
    /**
     * Passed to the ObjectContext constructor as the schema version of branonix.db.
     */
    private static final int DATABASE_VERSION = 8; //Database Version

    /**
     * Public so DatabaseAccess can add to, save and iterate the sets directly through
     * ServerRequest.databaseBinder.
     */
    public ObjectSet<Alert> alertSet;
    public ObjectSet<Farm> farmSet;
    public ObjectSet<Node> nodesSet;
    public ObjectSet<Sensor> sensorsSet;
    public ObjectSet<Actuator> actuatorsSet;
    public ObjectSet<Crop> cropSet;
    public ObjectSet<Notification> notificationsSet;

    //current farm
    private Farm currentFarm;
    //current user
    private Person currentUser;
    //current station
    private Node currentStation;

    public InternalDB(Context pContext) throws Exception {
        super(pContext, DATABASE_NAME, DATABASE_VERSION);
        // Create the collection.
        alertSet = new ObjectSet<>(Alert.class, this);
        farmSet = new ObjectSet<>(Farm.class, this);
        nodesSet = new ObjectSet<>(Node.class, this);
        sensorsSet = new ObjectSet<>(Sensor.class, this);
        actuatorsSet = new ObjectSet<>(Actuator.class, this);
        cropSet = new ObjectSet<>(Crop.class, this);
        notificationsSet = new ObjectSet<>(Notification.class, this);

        // Without fill the sets would start empty and every lookup would return null until new
        // data was added.
        alertSet.fill();
        farmSet.fill();
        nodesSet.fill();
        sensorsSet.fill();
        actuatorsSet.fill();
        cropSet.fill();
        notificationsSet.fill();
    }

    public Farm getCurrentFarm() {
        return currentFarm;
    }

    public void setCurrentFarm(Farm currentFarm) {
        this.currentFarm = currentFarm;
    }

    public Person getCurrentUser() {
        return currentUser;
    }

    public void setCurrentUser(Person user) {
        this.currentUser = user;
    }

    public Node getCurrentStation() {
        return currentStation;
    }

    public void setCurrentStation(Node station) {
        this.currentStation = station;
    }
}
