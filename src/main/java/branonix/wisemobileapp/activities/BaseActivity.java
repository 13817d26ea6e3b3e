/*
 * Base Android activity that the app's screens extend, giving them a shared header, a side drawer
 * menu, a location dropdown and Google Cloud Messaging registration. Drawer taps and the dropdown
 * both build an Intent and hand it to a LoadingTask with a launcher; the current screen then
 * usually finishes unless it is the MapActivity. Static fields (position, locationSelected,
 * isLaunch) are shared by every subclass instance, so a choice made on one screen carries over to
 * the next. On the GCM side, a registration ID is read from or stored in shared preferences
 * together with the app version code, then posted to the backend; logout posts it to a delete
 * endpoint instead.
 */
package branonix.wisemobileapp.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.mobandme.ada.exceptions.AdaFrameworkException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;

import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONException;
import org.json.JSONObject;

import branonix.wisemobileapp.Database.DatabaseAccess;
import branonix.wisemobileapp.Database.ServerRequest;
import branonix.wisemobileapp.R;
import branonix.wisemobileapp.adapters.MenuAdapter;
import branonix.wisemobileapp.models.Crop;
import branonix.wisemobileapp.models.Farm;
import branonix.wisemobileapp.models.Node;
import branonix.wisemobileapp.utils.ChangeLauncher;
import branonix.wisemobileapp.utils.LoadingTask;
import branonix.wisemobileapp.utils.ReloadLauncher;
import branonix.wisemobileapp.utils.Utils;

/**
 * Contains the basic elements of the app. Client implement this class.
 * Has methods for Google Cloud Messaging.
 */
public class BaseActivity extends Activity {

    /**
     * Side drawer container; opened by openMenu and closed at the start of every openActivity
     * call.
     */
    private DrawerLayout mDrawerLayout;
    /**
     * Menu list inside the drawer; its row positions are the position codes handled in
     * openActivity.
     */
    protected ListView mDrawerList;
    private LinearLayout dropdownLayout;
    /**
     * Content area that subclasses fill with their own layout.
     */
    protected FrameLayout frameLayout;
    /**
     * Inline loading view toggled by showLoading and hideLoading.
     */
    protected LinearLayout loadingView;
    /**
     * Dropdown dialog currently shown; kept so the item click handler can cancel it after a
     * choice.
     */
    protected AlertDialog alert;

    /**
     * Value of the "type" intent extra that makes onCreate open the alerts screen.
     */
    public static final String OPEN_ALL_ALERTS_TYPE = "1";
    public final static int RESULT_CLOSE_ALL = 2013;
    protected TextView locationName;
    /**
     * Dropdown rows in display order: farm names, plus node names prefixed with spaces.
     */
    protected ArrayAdapter<String> arrayAdapterLocations;
    /**
     * Maps a dropdown row position to a farm id or a node id, depending on whether that row's text
     * starts with a space.
     */
    protected HashMap<Integer, Integer> nameIdAdapter;
    /**
     * Request code passed to the Play Services error dialog in checkPlayServices.
     */
    protected static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    //GCM
    protected GoogleCloudMessaging gcm;
    /**
     * Application context set in gcmRegistration and used by the background registration task.
     */
    protected Context context;
    protected String SENDER_ID = "YOUR_GCM_SENDER_ID";
    protected static final String TAG = "GCM";
    /**
     * Volatile because registerInBackground writes it on a worker thread while UI-thread code such
     * as openActivity and the backend posts read it.
     */
    protected volatile String regid;
    /**
     * Last menu position passed to openActivity, shared across all screens.
     */
    protected static int position;
    /**
     * Dropdown row shown as checked when the dialog opens; static, so it survives switching
     * screens.
     */
    protected static int locationSelected = 0;
    protected static final String PROPERTY_APP_VERSION = "appVersion";
    /**
     * Preference key under which the registration ID is stored.
     */
    protected static final String PROPERTY_REG_ID = "2adfadufhdapfuhapfouadhfuahdfpadsufhapdfadfad";
    /**
     * Strings from the side_menu array; updateMenuUsername reads indices 1 to 6, so the array
     * needs at least seven entries.
     */
    protected String[] listArray;
    /**
     * Static, so it is true only until the first onCreate in the process, which then opens the map
     * screen.
     */
    private static boolean isLaunch = true;
    protected boolean is_from_login = false;
    protected TextView titleHeader;
    /**
     * Progress dialog created by showLoadingMessage; kept so callers can dismiss it later.
     */
    protected ProgressDialog loading;

    /**
     * Gets the version code of the installed app.
     * @param context
     * @return intApp version
     */
    private static int getAppVersion(Context context) {
        // Looks up the app's own package, so the NameNotFoundException branch is rethrown
        // unchecked instead of being returned as a value.
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);

        // The shared header layout is inflated into its frame before the lookups below, which
        // depend on views it contains, such as the header title.
        FrameLayout headerLayout = (FrameLayout) findViewById(R.id.header_frame);
        getLayoutInflater().inflate(R.layout.header_layout, headerLayout);
        frameLayout = (FrameLayout) findViewById(R.id.content_frame_forreal);
        nameIdAdapter = new HashMap<>();

        loadingView = (LinearLayout) findViewById(R.id.loading_view);
        titleHeader = (TextView) findViewById(R.id.header_title);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);
        dropdownLayout = (LinearLayout) findViewById(R.id.header_dropdown);

        // listArray has to be loaded before updateMenuUsername runs, since that method reads
        // entries 1 to 6 from it.
        listArray =  getResources().getStringArray(R.array.side_menu);
        locationName = (TextView) findViewById(R.id.base_header);

        // Created empty here; fillDropdown adds the rows, and the dialog below displays whatever
        // the adapter holds at tap time.
        arrayAdapterLocations = new ArrayAdapter<>(this, android.R.layout.select_dialog_singlechoice);
        updateMenuUsername();

        // Set the list's click listener
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                openActivity(position);
            }
        });

        LinearLayout menuButton = (LinearLayout) findViewById(R.id.navigationbar_layout);

        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMenu();
            }
        });

        dropdownLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dropdown is blocked while offline; only a toast is shown and no dialog is
                // built.
                if(!Utils.isNetworkAvailable(BaseActivity.this)){
                    Toast.makeText(BaseActivity.this, getString(R.string.offline_alert), Toast.LENGTH_SHORT).show();
                }else {
                    AlertDialog.Builder builderSingle = new AlertDialog.Builder(BaseActivity.this);
                    builderSingle.setTitle(getResources().getString(R.string.choose_location));
                    builderSingle.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    // The checked row is the static locationSelected, so the last selection made
                    // on any screen is shown.
                    builderSingle.setSingleChoiceItems(arrayAdapterLocations, locationSelected, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, final int which) {
                            // The dialog is cancelled first so it is not left open while the next
                            // screen loads.
                            alert.cancel();

                            final LoadingTask ltask = new LoadingTask(BaseActivity.this, (String) getText(R.string.loading_toast));
                            Intent intent;

                            // Rows whose text starts with a space are nodes added by fillDropdown
                            // with a leading indent; every other row is a farm.
                            String strName = arrayAdapterLocations.getItem(which);
                            //Is a sublocation we need to change the view
                            if (strName.startsWith(" ")){

                                locationSelected = which;
                                // The node is found through nameIdAdapter, then its crop via
                                // sublocation_id, then the farm via the crop's location_id, which
                                // becomes the current farm.
                                Node selectedNode = DatabaseAccess.getStationById(nameIdAdapter.get(which));

                                //Creating Activity to open
                                Crop nodeCrop = DatabaseAccess.getCropById(selectedNode.getSublocation_id());
                                Farm nodeFarm = DatabaseAccess.getFarmById(nodeCrop.getLocation_id());
                                DatabaseAccess.setCurrentFarm(nodeFarm);

                                // A fetch failure only shows a toast; the station screen is still
                                // opened with the data already held.
                                try {
                                    DatabaseAccess.fetchNodeInfo(selectedNode);
                                } catch (AdaFrameworkException e) {
                                    Toast.makeText(BaseActivity.this, getString(R.string.fetch_node_error), Toast.LENGTH_SHORT).show();
                                }

                                // The bundle carries the node id plus farm and crop names, so the
                                // station screen can show its labels without more lookups.
                                intent = new Intent(BaseActivity.this, StationScreenActivity.class);

                                Bundle bundle = new Bundle();
                                bundle.putInt("node_id", selectedNode.getNodeId());
                                bundle.putInt("node_loc_id", nodeFarm.getLocatableEntityId());
                                bundle.putString("node_loc_name", nodeFarm.getName());
                                bundle.putString("node_sub_loc_name", nodeCrop.getName());
                                bundle.putString("node_name", selectedNode.getName());
                                intent.putExtras(bundle);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                                DatabaseAccess.setCurrentStation(selectedNode);

                                // Sets the node as current station, then starts the station
                                // screen; the current screen finishes unless it is the map, which
                                // stays below it.
                                ltask.setLauncher(new ChangeLauncher());
                                ltask.execute(intent);

                                if (!(BaseActivity.this instanceof MapActivity)) {
                                    finish();
                                }

                            //Only a location is selected
                            }else{
                                locationSelected = which;
                                // For a farm row, the mapped id is a farm id; it becomes the
                                // current farm and the header label is updated at once.
                                DatabaseAccess.setCurrentFarm(DatabaseAccess.getFarmById(nameIdAdapter.get(which)));
                                locationName.setText(DatabaseAccess.getCurrentFarm().getName());
                                intent = new Intent(getApplicationContext(),MapActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                                // From another screen the map is opened with ChangeLauncher; when
                                // already on the map, ReloadLauncher is used with the same intent.
                                if (!(BaseActivity.this instanceof MapActivity)) {
                                    ltask.setLauncher(new ChangeLauncher());
                                }else{
                                    ltask.setLauncher(new ReloadLauncher());
                                }
                                ltask.execute(intent);
                            }
                        }
                    });

                    alert = builderSingle.create();
                    alert.show();
                }
            }
        });
        // On the first launch in the process the map screen opens through openActivity(1); when
        // this screen is the map, nothing is started.
        if(isLaunch) {
            isLaunch = false;
            openActivity(1);
        }
        // A tap on an alert notification arrives here with the type extra and opens the alerts.
        if (OPEN_ALL_ALERTS_TYPE.equals(getIntent().getStringExtra("type"))) {
            // Opens the alerts screen through the same path as the drawer's alerts row.
            openActivity(2);
        }
    }

    /**
     * Fills the dropdown list in the header. Model entities include Locations, Sublocations and Nodes.
     */
    protected void fillDropdown(){
        // Builds the dropdown from the current user's farms. Each farm adds one row, followed by
        // one indented row for every node of every crop on that farm. Row index i is the key in
        // nameIdAdapter.
        List<Farm> farmList = DatabaseAccess.getCurrentUser().getLocations();
        int i = 0;

        // Example: farm A with one crop holding nodes n1 and n2, then farm B, gives rows 0 A, 1
        // n1, 2 n2 and 3 B, with keys 0 and 3 holding farm ids and keys 1 and 2 holding node ids.
        for (Farm local : farmList) {
            arrayAdapterLocations.add(local.getName());
            nameIdAdapter.put(i, local.getLocatableEntityId());
            i++;
            // Farms with a null or empty sublocation list add only their own row.
            if (local.getSublocations() != null && !local.getSublocations().isEmpty()) {
                List<Crop> cropList = local.getSublocations();
                for (Crop crop : cropList) {
                    List<Node> nodeList = crop.getNodes();
                    for (Node node : nodeList) {
                        // The five-space prefix is what the dropdown click handler checks with
                        // startsWith(" ") to treat a row as a node.
                        arrayAdapterLocations.add("     " + node.getName());
                        nameIdAdapter.put(i, node.getNodeId());
                        i++;
                    }
                }
            }
        }
    }

    /**
     * Open the menu layout.
     */
    public void openMenu() {
        // Opens the drawer that holds the menu list.
        mDrawerLayout.openDrawer(mDrawerList);
    }

    /**
     * Open an activity according to its related position in the menu.
     * @param position Integer associated to the intent on "side_menu" array, in arrays.xml resource file.
     */
    protected void openActivity(int position) {
        // The drawer is closed first, so it is not left open when the same screen stays in place.
        mDrawerLayout.closeDrawer(mDrawerList);
        // Stored in the static field so other screens can see which menu entry was chosen last.
        BaseActivity.position = position;
        final LoadingTask ltask;
        ltask = new LoadingTask(BaseActivity.this, getString(R.string.loading_toast));
        ltask.setLauncher(new ChangeLauncher());
        Intent intent;

        // Positions follow the drawer rows: 0 is the username row, then 1 map, 2 alerts, 3
        // forecast, 4 settings, 5 contacts and 6 logout.
        switch (position) {
            // The username header row is not a destination, so only a toast is shown.
            case 0:
                //username
                Toast.makeText(this, "Hello. Please select a valid option", Toast.LENGTH_SHORT).show();
                break;
            case 1:
                // Tapping Map while already on the map does nothing. From any other screen, the
                // map is started with CLEAR_TOP and the current screen finishes.
                if (!(this instanceof MapActivity)) {
                    intent = new Intent(this, MapActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    ltask.execute(intent);

                    // finish runs right after execute is called, so the new screen comes from
                    // LoadingTask and not from this activity staying open.
                    finish();
                }
                break;
            case 2:
                if (!(this instanceof AlertsActivity)) {
                    intent = new Intent(this, AlertsActivity.class);
                    ltask.execute(intent);

                    // The map screen is not finished, so it stays on the back stack beneath
                    // alerts, forecast, settings and contacts.
                    if (!(this instanceof MapActivity)) {
                        finish();
                    }
                }
                break;
            case 3:
                if (!(this instanceof ForecastActivity)) {
                    intent = new Intent(BaseActivity.this, ForecastActivity.class);
                    ltask.execute(intent);

                    if (!(this instanceof MapActivity)) {
                        finish();
                    }
                }
                break;
            case 4:
                if (!(this instanceof SettingsActivity)) {
                    intent = new Intent(BaseActivity.this, SettingsActivity.class);
                    // Settings receives the current GCM registration ID as the "regid" extra.
                    intent.putExtra("regid", regid);
                    ltask.execute(intent);

                    if (!(this instanceof MapActivity)) {
                        finish();
                    }
                }
                break;
            case 5:
                // Unlike the other entries, contacts has no same-screen check, so a new contacts
                // screen starts even when this screen is contacts.
                intent = new Intent(BaseActivity.this, ContactsActivity.class);
                ltask.execute(intent);

                if (!(this instanceof MapActivity)) {
                    finish();
                }
                break;
            // Logout is run in place instead of through a separate screen.
            case 6:
                logout();
                break;
        }
    }

    /**
     * Logout the user, starts {@link branonix.wisemobileapp.activities.LoginActivity}.
     */
    protected void logout(){
        // Unsubscribing comes first, before the saved user data is reset by the next calls.
        unSubscribeGCM(Utils.getUserId(this));
        Utils.setUser(this, "", "", 0);
        Utils.setUserName(this, "");
        Utils.clearSavedUser(this);
        // If clearing the database fails, a toast is shown and logout continues to the login
        // screen anyway.
        try {
            DatabaseAccess.clearDB();
        } catch (AdaFrameworkException e) {
            Toast.makeText(BaseActivity.this, getString(R.string.logout_error), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }

        // Notifications are turned off once the saved user is reset.
        Utils.setNotification(this, false);

        // CLEAR_TOP together with NEW_TASK starts the login screen from the application context.
        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        LoadingTask ltask = new LoadingTask(BaseActivity.this, (String) getText(R.string.loading_toast));
        ltask.setLauncher(new ChangeLauncher());
        ltask.execute(intent);
    }

    /**
     * Unsubscribes the user from Google Cloud Messaging.
     *
     * @param user_id User ID (INT).
     */
    public void unSubscribeGCM(final int user_id){
        // Builds a JSON body holding only the current registration ID under "regID"; a
        // JSONException is logged and an empty object is sent.
        JSONObject data = new JSONObject();
        try {
            data.put("regID", regid);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
        Log.d(TAG, data.toString());

        // Posts the body with the stored token as the Authorization header. The response arrives
        // asynchronously and is only logged, so logout does not wait for it.
        AsyncHttpClient clientHttp = new AsyncHttpClient();
        try {
            // UTF-8 is always supported on the Java platform, so the catch below is not expected
            // to run.
            ByteArrayEntity entity = new ByteArrayEntity(data.toString().getBytes("UTF-8"));
            clientHttp.addHeader("Authorization",Utils.getToken(this));
            clientHttp.post(this, ServerRequest.REQUEST_DELETE_GCM, entity, "application/json",
                    new AsyncHttpResponseHandler() {

                        @Override
                        public void onFailure(Throwable error, String content) {
                            super.onFailure(error, content);
                            if (content != null)
                                Log.e(TAG, content);
                        }

                        @Override
                        public void onSuccess(String content) {
                            super.onSuccess(content);
                            Log.d(TAG, content);
                        }
                    });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates the logged username on the menu.
     */
    public void updateMenuUsername(){
        // Row 0 shows the user's public name in place of the first side_menu entry; rows 1 to 6
        // come from listArray.
        String[] menuOptions = new String[] {Utils.getUserPublicName(this), listArray[1], listArray[2], listArray[3], listArray[4], listArray[5], listArray[6]};
        // Icon ids match the rows by index; 0 for the username row means that row has no drawable.
        mDrawerList.setAdapter(new MenuAdapter(this, menuOptions, new int[]{0, R.drawable.icon_menu_maps, R.drawable.icon_menu_alerts, R.drawable.icon_menu_forecast,
                R.drawable.icon_menu_settings, R.drawable.icon_menu_contacts, R.drawable.icon_menu_logout}));
    }

    public void showLoadingMessage(){
        // Non-cancelable, indeterminate dialog stored in the loading field; the caller has to
        // dismiss it.
        loading = new ProgressDialog(this);
        loading.setTitle("");
        loading.setMessage(getText(R.string.loading_toast));
        loading.setCancelable(false);
        loading.setIndeterminate(true);
        loading.show();
    }

    public void showLoading(){
        // Shows the inline loading view in the layout, as opposed to the modal dialog above.
        loadingView.setVisibility(View.VISIBLE);
    }

    public void hideLoading(){
        loadingView.setVisibility(View.GONE);
    }


    /**************************** GCM  **********************************************/

    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */
    protected boolean checkPlayServices() {
        // Returns true only when Play Services reports SUCCESS.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            // For recoverable errors, a dialog lets the user fix Play Services; otherwise this
            // activity finishes. Both cases return false.
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i(TAG, "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    /**
     * Performs the GCM Registration.
     */
    protected void gcmRegistration() {
        // Check device for Play Services APK. If check succeeds, proceed with
        //  GCM registration.
        if (checkPlayServices()) {
            // The application context is stored so the background task can use it after this call
            // returns.
            context = getApplicationContext();

            gcm = GoogleCloudMessaging.getInstance(this);
            // Empty when nothing is stored or the stored app version differs, which triggers a new
            // registration.
            regid = getRegistrationId(context);

            // The "is_login" extra marks a screen reached right after login; with an existing ID,
            // notifications are then switched on.
            Bundle extras = getIntent().getExtras();

            if(extras !=null){
                is_from_login = extras.getBoolean("is_login", false);
            }

            // Registration runs on a worker thread, so the backend post that follows can run
            // before a new ID is set; registerInBackground posts again once it has one.
            if (regid.isEmpty()) {
                registerInBackground();
            }else if(is_from_login){
                Utils.setNotification(this, true);
            }

            //should go always
            sendRegistrationIdToBackend();
        } else {
            Log.i(TAG, "No valid Google Play Services APK found.");
        }
    }

    /**
     * Gets the current registration ID for application on GCM service, if there is one.
     * <p>
     * If result is empty, the app needs to register.
     *
     * @return registration ID, or empty string if there is no existing
     *         registration ID.
     */
    private String getRegistrationId(Context context) {
        // Reads the stored ID, falling back to an empty string when none is saved.
        final SharedPreferences prefs = getGCMPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.isEmpty()) {
            Log.i(TAG, "Registration not found.");
            return "";
        }
        // Check if app was updated; if so, it must clear the registration ID
        // since the existing regID is not guaranteed to work with the new
        // app version.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        // The default Integer.MIN_VALUE means a missing stored version does not match the current
        // version. For example, stored 3 and current 4 returns "".
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            Log.i(TAG, "App version changed.");
            return "";
        }
        return registrationId;
    }

    /**
     * Registers the application with GCM servers asynchronously.
     * <p>
     * Also, persist the registration ID in the app's shared preferences.
     */
    private void registerInBackground() {
        // The network calls run in doInBackground off the UI thread; onPostExecute logs either the
        // new ID or the error text.
        new AsyncTask<Object, Object, Object>() {
            @Override
            protected void onPostExecute(Object result) {
                Log.d(TAG, result.toString());
            }

            @Override
            protected Object doInBackground(Object... params) {
                String msg = "";
                try {
                    // gcm is normally set by gcmRegistration, but it is created here when still
                    // null.
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(context);
                    }
                    // The new ID is posted to the backend before it is saved, and both steps are
                    // skipped if register throws an IOException.
                    regid = gcm.register(SENDER_ID);
                    msg = "Device registered, registration ID=" + regid;

                    // Send the registration ID to the server.
                    sendRegistrationIdToBackend();

                    // Persist the regID - no need to register again.
                    storeRegistrationId(context, regid);
                } catch (IOException ex) {
                    msg = "Error :" + ex.getMessage();
                }
                return msg;
            }
        }.execute(null, null, null);
    }

    /**
     *
     * Gets the GCM preference file instance.
     */
    private SharedPreferences getGCMPreferences(Context context) {
        // The file name is the BaseActivity simple name, so every subclass shares one preferences
        // file.
        return getSharedPreferences(BaseActivity.class.getSimpleName(),
                Context.MODE_PRIVATE);
    }

    /**
     * Stores the registration ID and the app versionCode in the application's shared preferences.
     */
    private void storeRegistrationId(Context context, String regId) {
        // The app version is saved next to the ID so getRegistrationId can reject it after an
        // update.
        final SharedPreferences prefs = getGCMPreferences(context);
        int appVersion = getAppVersion(context);
        Log.i(TAG, "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        // commit writes synchronously, which is fine here because this runs on the background
        // registration thread.
        editor.commit();
    }

    /**
     * Post the registration ID to the Web Service.
     */
    public void sendRegistrationIdToBackend(){

        // Same JSON body as unSubscribeGCM; the ID may still be empty if background registration
        // has not finished.
        JSONObject data = new JSONObject();
        try {
            data.put("regID", regid);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
        Log.d(TAG, data.toString());

        AsyncHttpClient clientHttp = new AsyncHttpClient();
        try {
            ByteArrayEntity entity = new ByteArrayEntity(data.toString().getBytes("UTF-8"));
            clientHttp.addHeader("Authorization",Utils.getToken(this));
            // The request goes to the registration endpoint with the token header; success and
            // failure are only logged.
            clientHttp.post(this, ServerRequest.REQUEST_GCM, entity, "application/json",
                    new AsyncHttpResponseHandler() {

                        @Override
                        public void onFailure(Throwable error, String content) {
                            super.onFailure(error, content);
                            if (content != null)
                                Log.e(TAG, content);
                        }

                        @Override
                        public void onSuccess(String content) {
                            super.onSuccess(content);
                            Log.d(TAG, content);
                        }
                    });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
}
