/*
 * Static helpers for an Android client. They turn reading timestamps into age buckets, as display
 * text or as numeric codes, and build a compact timestamp shifted back by some hours. They also
 * check for an active network and keep session data in one private SharedPreferences file: token,
 * user id, username, public name, notification flag and a Gson-serialized Person. getToken
 * supplies the Authorization header in getDepthRequest, so requests carry a real token only after
 * setUser has stored one. retrieveSavedUser rebuilds the current user in DatabaseAccess from the
 * JSON that setSavedUser wrote, and clearSavedUser deletes it. The remaining methods map sensor
 * and day identifiers to localized names or units through string resources, and map names back.
 */
package branonix.wisemobileapp.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.net.SocketTimeoutException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import branonix.wisemobileapp.Database.DatabaseAccess;
import branonix.wisemobileapp.Database.ServerRequest;
import branonix.wisemobileapp.R;
import branonix.wisemobileapp.models.Person;
import branonix.wisemobileapp.models.Sensor;

/**
 * Every member is static and the key strings below are the only fields, so the class holds no
 * per-instance state.
 */
public class Utils {
    //shared preference key
    private static String userDataKey = "branonix.wisemobileapp.userdata.username";
    /**
     * Holds an int and is read by getUserId, which returns 0 when nothing was stored.
     */
    private static String userIdDataKey = "branonix.wisemobileapp.userdata.userid";
    /**
     * Name of the single SharedPreferences file that every accessor here opens in MODE_PRIVATE;
     * the other key strings name entries inside it.
     */
    private static String sharedPrefKey = "branonix.wisemobileapp";
    /**
     * Read by getToken and sent as the Authorization header in getDepthRequest.
     */
    private static String tokenDataKey = "branonix.wisemobileapp.userdata.token";
    /**
     * Kept separate from userDataKey so the name used for data storage can differ from the
     * logged-in username.
     */
    private static String userNameKey="branonix.wisemobileapp.userdata.usernamekey";
    /**
     * Stores a boolean that isNotificationOn reads with a default of true.
     */
    private static String notificationsKey="branonix.wisemobileapp.gcm";



    //get readingFromDate
    //returns today if <= 1 day, last week if <= 1 week, last month if <= 30 days, else
    //older
    public static String getAgeFromReading(Context context, String dateToFormat){
        // The pattern is parsed in the default time zone, and parse reads only a leading match, so
        // text after the minutes is ignored.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        try {
            Date date = sdf.parse(dateToFormat);
            long time = date.getTime();

            Date currentDate = new Date();
            long currTime = currentDate.getTime();

            // Age in seconds, which is negative for a future timestamp, so such a reading falls
            // into the first bucket. For a reading two days old: 172800 is greater than 86400 but
            // not greater than 604800, so the result is last_week.
            long difference = (currTime - time)/1000;

            // The limits are 86400 seconds (1 day), 604800 (7 days) and 2592000 (30 days), and
            // each limit is inclusive.
            if (difference <= 86400){
                return context.getString(R.string.last_th);
            } else if (difference <= 604800) {
                return context.getString(R.string.last_week);
            } else if (difference <= 2592000) {
                return context.getString(R.string.last_month);
            }
            // else return older
        } catch (ParseException e) {

            e.printStackTrace();
        }
        // Reached both when the age exceeds 30 days and when the string cannot be parsed, so a
        // malformed date shows as older.
        return context.getString(R.string.older);
    }

    //same as getAgeFromReading but returns integers (0 = older)
    public static long getAgeFromReadingId(String dateToFormat){
        // Uses the same parsing and thresholds as getAgeFromReading so the two methods classify a
        // reading into the same bucket.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        try {
            Date date = sdf.parse(dateToFormat);
            long time = date.getTime();

            Date currentDate = new Date();
            long currTime = currentDate.getTime();

            long difference = (currTime - time)/1000;

            // Codes are 1 for up to a day, 2 for up to a week and 3 for up to 30 days. A reading
            // 10 days old gives 864000 seconds, which returns 3.
            if (difference <= 86400){
                return 1;
            } else if (difference <= 604800) {
                return 2;
            } else if (difference <= 2592000) {
                return 3;
            }
            // else return older
        } catch (ParseException e) {

            e.printStackTrace();
        }
        // 0 covers both readings older than 30 days and unparseable input.
        return 0;
    }


    //get fromDate for synchronizing nodes_info
    public static String getNodeReadingDate(int hoursDifference){

        // Starts from the current time, so minutes and seconds carry over into the result.
        Calendar cal = Calendar.getInstance(); // creates calendar
        // Calendar is lenient by default, so a negative hour rolls back into the previous day. At
        // 03:20 with hoursDifference 5, HOUR_OF_DAY becomes -2, which resolves to 22:20 on the day
        // before.
        cal.set(Calendar.HOUR_OF_DAY, cal.get(Calendar.HOUR_OF_DAY) - hoursDifference );
        Date date = cal.getTime();
        // The output is 12 digits, year to minute with no separators, in the default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm", Locale.getDefault());
        return sdf.format(date);
    }

    //Checks if there is an active network connection
    public static boolean isNetworkAvailable(Context context){
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A non-null active NetworkInfo counts as available; whether it is actually connected is
        // not checked.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo == null){
            return false;
        } else {
            return true;
        }
    }

    //set token, username and user id preferences
    public static boolean setUser(Context context, String username, String token, int userId){
        SharedPreferences prefs = context.getSharedPreferences(sharedPrefKey, Context.MODE_PRIVATE);
        // Each put uses its own editor and apply, so the three writes are queued asynchronously
        // and the method returns true without waiting for them or checking them.
        prefs.edit().putString(tokenDataKey, token).apply();
        prefs.edit().putString(userDataKey, username).apply();
        prefs.edit().putInt(userIdDataKey, userId).apply();
        return true;
    }

    //save user starting a session
    public static void setSavedUser(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(sharedPrefKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        Gson gson = new Gson();
        // Serializes whatever DatabaseAccess currently holds as the current user. It must
        // therefore be called after that user is set, or a stale or empty value is saved.
        String json = gson.toJson(DatabaseAccess.getCurrentUser());
        prefsEditor.putString("User", json);
        // commit writes synchronously, so the JSON is persisted before the method returns, unlike
        // the apply calls used elsewhere.
        prefsEditor.commit();
    }

    //get saved user from preferences (if die, saved when logged in)
    public static boolean retrieveSavedUser(Context context){
        SharedPreferences prefs = context.getSharedPreferences(sharedPrefKey, Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = prefs.getString("User", "");
        // The empty default means nothing is saved; this includes after clearSavedUser, because
        // putting null removes the key.
        if (!json.equals("")) {
            Person person = gson.fromJson(json, Person.class);
            try{
                // The database is started before the user is installed in it. Any failure here
                // shows a server error toast and falls through to return false.
                DatabaseAccess.startDB(context);
                DatabaseAccess.setCurrentUser(person);
                return true;

            } catch (Exception e){
                Toast.makeText(context, R.string.server_error, Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
        return false;
    }

    //Request depth value of a sensor
    public static int getDepthRequest(int sensorId, final Context context){
        // Depth -1 marks a depth not yet known locally; any other value is returned directly.
        final Sensor sensor = DatabaseAccess.getSensorById(sensorId);
        //IF depth value == -1, search from server
        if (sensor.getDepth() == -1) {
            AsyncHttpClient clientHttp = new AsyncHttpClient();
            clientHttp.addHeader("Authorization", Utils.getToken(context));
            // The request is asynchronous. The URL is formatted from the sensor's node id and the
            // device language code, and the token comes from preferences.
            clientHttp.get(String.format(ServerRequest.REQUEST_NODE_STATE, sensor.getNodeId(), Locale.getDefault().getLanguage())
                    , new RequestParams(),
                    new AsyncHttpResponseHandler() {

                        @Override
                        public void onFailure(int statusCode, Throwable error, String content) {

                            // Failures are only logged, so an unknown depth stays -1.
                            if (error != null) {
                                if (error instanceof SocketTimeoutException) {
                                    Log.e("Error", context.getResources().getString(R.string.connection_timeout));
                                } else {
                                    Log.e("Error", String.valueOf(content));
                                    error.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onSuccess(String res) {
                            try {
                                JSONObject object = new JSONObject(res);
                                try {
                                    // The reply lists states for every sensor of the node. Each
                                    // listed sensor whose depth is still -1 receives the server
                                    // value, not only the one requested; sensors with a known
                                    // depth keep it.
                                    JSONArray curSStateJSONA = object.getJSONArray("currentStateSensors");
                                    for (int i = 0; i < curSStateJSONA.length(); i++) {
                                        JSONObject curStateObj = curSStateJSONA.getJSONObject(i);
                                        Sensor cursensor = DatabaseAccess.getSensorById(curStateObj.getInt("sensorID"));
                                        if (cursensor.getDepth() == -1) {
                                            cursensor.setDepth(curStateObj.getInt("depth"));
                                        }
                                    }
                                } catch (Exception ex) {
                                    // The inner catch covers missing fields and lookup failures
                                    // inside the loop, while the outer catch covers only an
                                    // unparseable response body.
                                    Log.e("Error", ex.getMessage());
                                    ex.printStackTrace();
                                }
                            } catch (JSONException e) {
                                Log.e("Error", e.getMessage());
                                e.printStackTrace();
                            }
                        }
                    });
            // Returns before the response arrives, so a call for an unknown depth yields -1.
            return sensor.getDepth();
        } else {
            return sensor.getDepth();
        }
    }

    //clear stored person chosen
    public static void clearSavedUser(Context context){
        SharedPreferences prefs = context.getSharedPreferences(sharedPrefKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        // Putting null removes the entry, so a later retrieveSavedUser finds the empty default and
        // returns false.
        prefsEditor.putString("User", null);
        prefsEditor.commit();
    }
    //This is used to store the user name that's used to get the data
    //For example, a user reading another user's data needs his own name kept
    //for data storage
    public static boolean setUserName(Context context, String userName){
        // Applied asynchronously; the true return does not reflect whether the write succeeded.
        SharedPreferences prefs = context.getSharedPreferences(sharedPrefKey, Context.MODE_PRIVATE);
        prefs.edit().putString(userNameKey, userName).apply();
        return true;
    }
    public static String getUserPublicName(Context context){
        SharedPreferences prefs = context.getSharedPreferences(sharedPrefKey, Context.MODE_PRIVATE);
        // Empty string when setUserName has never run.
        return prefs.getString(userNameKey, "");
    }

    //important user info
    public static int getUserId(Context context){
        SharedPreferences prefs = context.getSharedPreferences(sharedPrefKey, Context.MODE_PRIVATE);
        // 0 stands for no stored user id.
        return prefs.getInt(userIdDataKey, 0);
    }

    //user token used for authenticated server requests
    public static String getToken(Context context){
        SharedPreferences prefs = context.getSharedPreferences(sharedPrefKey, Context.MODE_PRIVATE);
        // Empty when setUser has not run, in which case getDepthRequest sends an empty
        // Authorization header.
        return prefs.getString(tokenDataKey, "");
    }

    //these 2 methods read / store the notifications preference (on by default)
    public static boolean isNotificationOn(Context context){
        SharedPreferences prefs = context.getSharedPreferences(sharedPrefKey, Context.MODE_PRIVATE);
        // Defaults to true, so notifications count as on until setNotification stores false.
        return prefs.getBoolean(notificationsKey, true);
    }
    public static boolean setNotification(Context context, boolean state){
        SharedPreferences prefs = context.getSharedPreferences(sharedPrefKey, Context.MODE_PRIVATE);
        // Asynchronous apply, and the method always returns true.
        prefs.edit().putBoolean(notificationsKey, state).apply();
        return true;
    }


    //gets sensor unit
    public static String sensorUnit(String selectedSensor, Context context){
        //convert sensor identifiers to their units
        if (selectedSensor.equals(context.getString(R.string.temperature_identifier))){
            // Comparisons are case sensitive, and an identifier that matches no branch is returned
            // unchanged as its own unit.
            selectedSensor = context.getString(R.string.temperature_unit);

        }else if (selectedSensor.equals(context.getString(R.string.humidity_identifier))){
            selectedSensor = context.getString(R.string.humidity_unit);

        }else if (selectedSensor.equals(context.getString(R.string.pluviosity_identifier))){
            selectedSensor = context.getString(R.string.pluviosity_unit);

        }else if (selectedSensor.equals(context.getString(R.string.windspeed_identifier))){
            selectedSensor = context.getString(R.string.windspeed_unit);

        } else if (selectedSensor.equals(context.getString(R.string.winddirection_identifier))){
            selectedSensor = context.getString(R.string.winddirection_unit);

        } else if (selectedSensor.equals(context.getString(R.string.radiation_identifier))){
            selectedSensor = context.getString(R.string.radiation_unit);

        } else if (selectedSensor.equals(context.getString(R.string.soilmoisture_identifier))){
            selectedSensor = context.getString(R.string.soilmoisture_unit);

        } else if (selectedSensor.equals(context.getString(R.string.vwc_identifier))){
            selectedSensor = context.getString(R.string.vwc_unit);

        } else if (selectedSensor.equals(context.getString(R.string.windgust_identifier))){
            selectedSensor = context.getString(R.string.windgust_unit);

        } else if (selectedSensor.equals(context.getString(R.string.soiltemperature_identifier))){
            selectedSensor = context.getString(R.string.soiltemperature_unit);

        } else if (selectedSensor.equals(context.getString(R.string.electroconductivity_identifier))){
            selectedSensor = context.getString(R.string.electroconductivity_unit);

        } else if (selectedSensor.equals(context.getString(R.string.flow_identifier))){
            selectedSensor = context.getString(R.string.flow_unit);

        } else if (selectedSensor.equals(context.getString(R.string.dendrometer_identifier))){
            selectedSensor = context.getString(R.string.dendrometer_unit);

        } else if (selectedSensor.equals(context.getString(R.string.level_identifier))){
            selectedSensor = context.getString(R.string.level_unit);

        } else if (selectedSensor.equals(context.getString(R.string.wetleaf_identifier))){
            // Wet leaf matches but has no unit, so it yields an empty string rather than the
            // identifier.
            selectedSensor = "";

        }
        return selectedSensor;
    }


    //day identifier to display name
    public static String translateDate(String date, Context context){

        // Matching ignores case, and a value matching no day identifier is returned as given.
        if (date.equalsIgnoreCase(context.getString(R.string.today_identifier))){
            date = context.getString(R.string.today);
        } else if (date.equalsIgnoreCase(context.getString(R.string.tomorrow_identifier))){
            date = context.getString(R.string.tomorrow);

        } else if (date.equalsIgnoreCase(context.getString(R.string.monday_identifier))){
            date = context.getString(R.string.monday);
        } else if (date.equalsIgnoreCase(context.getString(R.string.tuesday_identifier))){
            date = context.getString(R.string.tuesday);

        } else if (date.equalsIgnoreCase(context.getString(R.string.wednesday_identifier))){
            date = context.getString(R.string.wednesday);
        } else if (date.equalsIgnoreCase(context.getString(R.string.thursday_identifier))){
            date = context.getString(R.string.thursday);

        } else if (date.equalsIgnoreCase(context.getString(R.string.friday_identifier))){
            date = context.getString(R.string.friday);
        } else if (date.equalsIgnoreCase(context.getString(R.string.saturday_identifier))){
            date = context.getString(R.string.saturday);
        } else if (date.equalsIgnoreCase(context.getString(R.string.sunday_identifier))){
            date = context.getString(R.string.sunday);
        }

        return date;
    }

    /**
     * Branches are tested top to bottom. Temperature, humidity, pluviosity, the literal rain and
     * radiation ignore case; the rest need an exact match. Unmatched input is returned unchanged.
     */
    public static String translateSensor(String selectedSensor, Context context){

        //convert sensor identifiers to large names
        if (selectedSensor.equalsIgnoreCase(context.getString(R.string.temperature_identifier))){
            selectedSensor = context.getString(R.string.temperature);

        }else if (selectedSensor.equalsIgnoreCase(context.getString(R.string.humidity_identifier))){
            selectedSensor = context.getString(R.string.humidity);

        }else if (selectedSensor.equalsIgnoreCase(context.getString(R.string.pluviosity_identifier))){
            selectedSensor = context.getString(R.string.pluviosity);

        }else if (selectedSensor.equalsIgnoreCase("rain")){
            // The literal rain maps to the same display name as the pluviosity identifier, so
            // translateSensorBack turns it into the pluviosity identifier rather than back into
            // rain.
            selectedSensor = context.getString(R.string.pluviosity);

        } else if (selectedSensor.equals(context.getString(R.string.windspeed_identifier))){
            selectedSensor = context.getString(R.string.windspeed);

        } else if (selectedSensor.equals(context.getString(R.string.winddirection_identifier))){
            selectedSensor = context.getString(R.string.winddirection);

        } else if (selectedSensor.equalsIgnoreCase(context.getString(R.string.radiation_identifier))){
            selectedSensor = context.getString(R.string.radiation);

        } else if (selectedSensor.equals(context.getString(R.string.soilmoisture_identifier))){
            selectedSensor = context.getString(R.string.soilmoisture);

        } else if (selectedSensor.equals(context.getString(R.string.wetleaf_identifier))){
            selectedSensor = context.getString(R.string.wetleaf);

        } else if (selectedSensor.equals(context.getString(R.string.vwc_identifier))){
            selectedSensor = context.getString(R.string.vwc);

        } else if (selectedSensor.equals(context.getString(R.string.windgust_identifier))){
            selectedSensor = context.getString(R.string.windgust);

        } else if (selectedSensor.equals(context.getString(R.string.soiltemperature_identifier))){
            selectedSensor = context.getString(R.string.soiltemperature);

        } else if (selectedSensor.equals(context.getString(R.string.electroconductivity_identifier))){
            selectedSensor = context.getString(R.string.electroconductivity);

        } else if (selectedSensor.equals(context.getString(R.string.flow_identifier))){
            selectedSensor = context.getString(R.string.flow);

        } else if (selectedSensor.equals(context.getString(R.string.dendrometer_identifier))){
            selectedSensor = context.getString(R.string.dendrometer);

        } else if (selectedSensor.equals(context.getString(R.string.level_identifier))){
            selectedSensor = context.getString(R.string.level);

        }
        return selectedSensor;
    }

    //From large name to identifier
    public static String translateSensorBack(String selectedSensor, Context context){

        // Every comparison is exact and case sensitive, except the two startsWith tests below.
        if (selectedSensor.equals(context.getString(R.string.temperature))){
            selectedSensor = context.getString(R.string.temperature_identifier);
        }else if (selectedSensor.equals(context.getString(R.string.humidity))){
            selectedSensor = context.getString(R.string.humidity_identifier);
        }else if (selectedSensor.equals(context.getString(R.string.pluviosity))){
            selectedSensor = context.getString(R.string.pluviosity_identifier);
        } else if (selectedSensor.equals(context.getString(R.string.windspeed))){
            selectedSensor = context.getString(R.string.windspeed_identifier);

        } else if (selectedSensor.equals(context.getString(R.string.winddirection))){
            selectedSensor = context.getString(R.string.winddirection_identifier);

        } else if (selectedSensor.equals(context.getString(R.string.radiation))){
            selectedSensor = context.getString(R.string.radiation_identifier);

        }else if (selectedSensor.startsWith(context.getString(R.string.soilmoisture))){
            // Any label that begins with the soil moisture name maps to its identifier, including
            // one with text appended. Because this test comes before the wet leaf and vwc tests,
            // it wins for a label that also starts that way.
            selectedSensor = context.getString(R.string.soilmoisture_identifier);

        }else if (selectedSensor.equals(context.getString(R.string.wetleaf))){
            selectedSensor = context.getString(R.string.wetleaf_identifier);

        }else if (selectedSensor.startsWith(context.getString(R.string.vwc))){
            // Like soil moisture, this is a prefix match, so extra text after the vwc name still
            // maps back to the vwc identifier.
            selectedSensor = context.getString(R.string.vwc_identifier);

        }else if (selectedSensor.equals(context.getString(R.string.windgust))){
            selectedSensor = context.getString(R.string.windgust_identifier);

        }else if (selectedSensor.equals(context.getString(R.string.soiltemperature))){
            selectedSensor = context.getString(R.string.soiltemperature_identifier);

        }else if (selectedSensor.equals(context.getString(R.string.electroconductivity))){
            selectedSensor = context.getString(R.string.electroconductivity_identifier);

        }else if (selectedSensor.equals(context.getString(R.string.flow))){
            selectedSensor = context.getString(R.string.flow_identifier);

        }else if (selectedSensor.equals(context.getString(R.string.dendrometer))){
            selectedSensor = context.getString(R.string.dendrometer_identifier);

        }else if (selectedSensor.equals(context.getString(R.string.level))){
            selectedSensor = context.getString(R.string.level_identifier);
        }
        // A name that matches no branch comes back unchanged, so an untranslated identifier passes
        // through as is.
        return selectedSensor;
    }


}
