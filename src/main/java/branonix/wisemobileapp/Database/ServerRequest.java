package branonix.wisemobileapp.Database;

/**
 * Addresses of the backend calls, as String.format patterns, and the local store shared by the
 * app. The base address comes from the "wisemobile.server" setting.
 */
public class ServerRequest {

    public static InternalDB databaseBinder;

    public static final String SERVER = System.getProperty("wisemobile.server", "http://localhost:8080/");

    //POST {username, password}
    public static final String REQUEST_LOGIN = SERVER + "login";
    //GET
    public static final String REQUEST_USER_FEED = SERVER + "user/feed";
    //GET node id, language
    public static final String REQUEST_NODE_STATE = SERVER + "nodes/%s/state?lang=%s";
    //GET sensor id, date (yyyyMMddHHmm)
    public static final String REQUEST_NODE_MEASUREMENT = SERVER + "sensors/%s/measurements?since=%s";
    //PUT actuator id
    public static final String REQUEST_NODE_CHANGE_STATE = SERVER + "actuators/%s/state";
    //GET language
    public static final String REQUEST_USER_ALERTS = SERVER + "alerts?lang=%s";
    //GET page, language
    public static final String REQUEST_USER_ALERTS_MORE = SERVER + "alerts?page=%s&lang=%s";
    //PUT alert id
    public static final String REQUEST_READ_ALERT = SERVER + "alerts/%s";
    //GET
    public static final String REQUEST_GET_ALERT_DEFINITIONS = SERVER + "definitions";
    //POST
    public static final String REQUEST_CREATE_ALERT_DEFINITIONS = SERVER + "definitions";
    //PUT definition id
    public static final String REQUEST_UPDATE_ALERT_DEFINITIONS = SERVER + "definitions/%s";
    //DELETE definition id
    public static final String REQUEST_DELETE_ALERT_DEFINITIONS = SERVER + "definitions/%s";
    //GET farm id
    public static final String REQUEST_FARM_FORECAST = SERVER + "farms/%s/forecast";
    //GET farm id, identifier
    public static final String REQUEST_FARM_FORECAST_CHARTS = SERVER + "farms/%s/forecast/%s";
    //POST {regID}
    public static final String REQUEST_GCM = SERVER + "gcm";
    //POST {regID}
    public static final String REQUEST_DELETE_GCM = SERVER + "gcm/delete";
}
