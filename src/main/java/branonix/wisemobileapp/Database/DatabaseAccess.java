/*
 * A static facade over the one InternalDB kept in ServerRequest.databaseBinder, so startDB must
 * run before any other method here or each call dereferences a null field. It empties the stored
 * sets, stores the farm, crop and node tree of a Person together with each node's sensors and
 * actuators, and finds single objects by id with linear scans of the in-memory sets. The current
 * farm, user and station selections are passed straight through to the InternalDB instance.
 */
package branonix.wisemobileapp.Database;

import android.content.Context;

import com.mobandme.ada.exceptions.AdaFrameworkException;

import java.util.Iterator;

import branonix.wisemobileapp.models.Actuator;
import branonix.wisemobileapp.models.Alert;
import branonix.wisemobileapp.models.Crop;
import branonix.wisemobileapp.models.Farm;
import branonix.wisemobileapp.models.Node;
import branonix.wisemobileapp.models.Person;
import branonix.wisemobileapp.models.Sensor;

public class DatabaseAccess {

    /**
     * The InternalDB constructor runs before the assignment, so if it throws, the previous binder
     * stays in place; if it succeeds, the previous instance and its in-memory selections are
     * replaced.
     */
    public static void startDB(Context context) throws Exception {
        ServerRequest.databaseBinder = new InternalDB(context);
    }

    //used to delete all the saved data in local database
    public static void clearDB() throws AdaFrameworkException {
        // Each set is emptied and then saved so the removal reaches storage; if one save throws,
        // the sets after it are left as they were.
        ServerRequest.databaseBinder.actuatorsSet.removeAll();
        ServerRequest.databaseBinder.actuatorsSet.save();
        ServerRequest.databaseBinder.alertSet.removeAll();
        ServerRequest.databaseBinder.alertSet.save();
        ServerRequest.databaseBinder.farmSet.removeAll();
        ServerRequest.databaseBinder.farmSet.save();
        ServerRequest.databaseBinder.nodesSet.removeAll();
        ServerRequest.databaseBinder.nodesSet.save();
        ServerRequest.databaseBinder.sensorsSet.removeAll();
        ServerRequest.databaseBinder.sensorsSet.save();
        ServerRequest.databaseBinder.cropSet.removeAll();
        ServerRequest.databaseBinder.cropSet.save();
        ServerRequest.databaseBinder.notificationsSet.removeAll();
        ServerRequest.databaseBinder.notificationsSet.save();
    }

    /**
     * Touches only the notifications set; alerts and the map data stay stored.
     */
    public static void clearNotifications() throws AdaFrameworkException {
        ServerRequest.databaseBinder.notificationsSet.removeAll();
        ServerRequest.databaseBinder.notificationsSet.save();
    }

    public static void clearAlerts() throws AdaFrameworkException {
        ServerRequest.databaseBinder.alertSet.removeAll();
        ServerRequest.databaseBinder.alertSet.save();
    }

    /**
     * Only adds to the in-memory set; callers pair it with saveAlerts, which saves the whole alert
     * set.
     */
    public static void addAlert(Alert alert) {
        ServerRequest.databaseBinder.alertSet.add(alert);
    }

    public static void saveAlerts() throws AdaFrameworkException {
        ServerRequest.databaseBinder.alertSet.save();
    }

    //used to save the user's farms, crops and nodes in the local database
    public static void fetchUserMapInfo(Person person) throws AdaFrameworkException {
        // Each child gets its parent's id before it is added, so the stored rows link up by id:
        // farm id to crop location_id, crop id to node sublocation_id, node id to sensor and
        // actuator node id; a null crop or node list is skipped.
        for (Farm local : person.getLocations()) {
            local.setUser_id(person.getUserId());
            ServerRequest.databaseBinder.farmSet.add(local);
            if (local.getSublocations() != null) {
                for (Crop sublocal : local.getSublocations()) {
                    sublocal.setLocation_id(local.getLocatableEntityId());
                    ServerRequest.databaseBinder.cropSet.add(sublocal);
                    if (sublocal.getNodes() != null) {
                        for (Node node : sublocal.getNodes()) {
                            node.setSublocation_id(sublocal.getSubLocatableEntityId());
                            ServerRequest.databaseBinder.nodesSet.add(node);
                            // Sensors and actuators are saved here, once per node, while farms,
                            // crops and nodes are saved only once, after the whole walk.
                            fetchNodeInfo(node);
                        }
                    }
                }
            }
        }
        ServerRequest.databaseBinder.farmSet.save();
        ServerRequest.databaseBinder.cropSet.save();
        ServerRequest.databaseBinder.nodesSet.save();
    }

    //get the first sensor object whose id is equal to the one specified
    public static Sensor getSensorById(int id) {
        // Scans in set order and returns the first match, so if two sensors share id 5 the earlier
        // one wins; returns null when none matches.
        for (Sensor toReturn : ServerRequest.databaseBinder.sensorsSet) {
            if (toReturn.getSensorId() == id) {
                return toReturn;
            }
        }
        return null;
    }

    //get the first sensor object whose identifier is equal to the one specified
    public static Sensor getSensorByIdentifier(String strId) {
        // Matches on the sensor's type string with a case-sensitive equals, not on the numeric id;
        // first match wins, null if none.
        for (Sensor toReturn : ServerRequest.databaseBinder.sensorsSet) {
            if (toReturn.getType().equals(strId)) {
                return toReturn;
            }
        }
        return null;
    }

    //get node object whose id is equal to the one specified
    public static Node getStationById(int id) {
        for (Node toReturn : ServerRequest.databaseBinder.nodesSet) {
            if (toReturn.getNodeId() == id) {
                return toReturn;
            }
        }
        return null;
    }

    //get the first crop object whose id is equal to the one specified
    public static Crop getCropById(int id) {
        // Compares against the sublocatable entity id, the same value fetchUserMapInfo copies into
        // each node's sublocation_id.
        for (Crop toReturn : ServerRequest.databaseBinder.cropSet) {
            if (toReturn.getSubLocatableEntityId() == id) {
                return toReturn;
            }
        }
        return null;
    }

    //get the first farm object that has an id equal to the one specified
    public static Farm getFarmById(int id) {
        // Compares against the locatable entity id, the value fetchUserMapInfo copies into each
        // crop's location_id.
        for (Farm toReturn : ServerRequest.databaseBinder.farmSet) {
            if (toReturn.getLocatableEntityId() == id) {
                return toReturn;
            }
        }
        return null;
    }

    //gets all the actuators and sensors associated with the specified node and saves them
    public static void fetchNodeInfo(Node node) throws AdaFrameworkException {

        // Each list is saved only when it is non-null, so a node with no sensors writes nothing to
        // the sensor set.
        if (node.getSensors() != null) {
            for (Sensor sensor : node.getSensors()) {
                sensor.setNodeId(node.getNodeId());
                ServerRequest.databaseBinder.sensorsSet.add(sensor);
            }
            ServerRequest.databaseBinder.sensorsSet.save();
        }
        if (node.getActuators() != null) {
            for (Actuator actuator : node.getActuators()) {
                actuator.setNodeId(node.getNodeId());
                ServerRequest.databaseBinder.actuatorsSet.add(actuator);
            }
            ServerRequest.databaseBinder.actuatorsSet.save();
        }
    }

    /**
     * These selections live only in fields of the current InternalDB and are not stored in any
     * set, so a fresh startDB resets all three to null.
     */
    public static Farm getCurrentFarm() {
        return ServerRequest.databaseBinder.getCurrentFarm();
    }

    public static void setCurrentFarm(Farm currentFarm) {
        ServerRequest.databaseBinder.setCurrentFarm(currentFarm);
    }

    public static Person getCurrentUser() {
        return ServerRequest.databaseBinder.getCurrentUser();
    }

    public static void setCurrentUser(Person person) {
        ServerRequest.databaseBinder.setCurrentUser(person);
    }

    public static Node getCurrentStation() {
        return ServerRequest.databaseBinder.getCurrentStation();
    }

    public static void setCurrentStation(Node station) {
        ServerRequest.databaseBinder.setCurrentStation(station);
    }
}
