/*
 * Hosts the farm map. onCreate inflates its layout into BaseActivity's frameLayout, installs a
 * LocationsMapFragment and starts GCM registration. onResume refreshes the map, clears stored and
 * displayed notifications, and checks Play Services. userCallback handles a user-profile response:
 * it stores the Person, updates the saved user and menu name, refetches map data into the local
 * database, refreshes the dropdown, then focuses the current farm or fills the map. A timeout
 * keeps the user here with an error text shown, while any other failure logs out.
 */
package branonix.wisemobileapp.activities;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.NotificationManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.net.SocketTimeoutException;

import branonix.wisemobileapp.Database.DatabaseAccess;
import branonix.wisemobileapp.R;
import branonix.wisemobileapp.fragments.LocationsMapFragment;
import branonix.wisemobileapp.gcm.GcmIntentService;
import branonix.wisemobileapp.models.Person;
import branonix.wisemobileapp.utils.Utils;

public class MapActivity extends BaseActivity {

    /**
     * Declared as the base Fragment type and cast to LocationsMapFragment wherever the map is
     * refreshed.
     */
    private Fragment mapFragment;
    private TextView errorContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        getLayoutInflater().inflate(R.layout.activitymap, frameLayout);
        errorContainer = (TextView) findViewById(R.id.errorcontainer);

        titleHeader.setText(R.string.map);

        mapFragment = new LocationsMapFragment();
        FragmentManager fragmentManager = getFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.mapframe, mapFragment)
                .addToBackStack(null).commit();


        mDrawerList.setItemChecked(position, true);

        this.gcmRegistration();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((LocationsMapFragment) mapFragment).fillMap();

        // Clear notifications
        try {
            // Stored notifications are cleared and the one shown under
            // GcmIntentService.NOTIFICATION_ID is cancelled. An exception is only printed, so
            // onResume still reaches checkPlayServices.
            DatabaseAccess.clearNotifications();

            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(GcmIntentService.NOTIFICATION_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.checkPlayServices();
    }

    public void onBackPressed() {
        // LoginActivity reads RESULT_CLOSE_ALL in onActivityResult and finishes, so back from the
        // map also leaves the login screen.
        setResult(RESULT_CLOSE_ALL);
        finish();
    }

    public void updateFarmTitle() {
        locationName.setText(DatabaseAccess.getCurrentFarm().getName());
    }

    public AsyncHttpResponseHandler userCallback = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(String content) {
            try {
                Gson gson = new GsonBuilder().create();
                DatabaseAccess.setCurrentUser(gson.fromJson(content, Person.class));

                // Update saved user
                Utils.setSavedUser(MapActivity.this);

                // The display name is the first and last name joined by a single space.
                Utils.setUserName(MapActivity.this, (DatabaseAccess.getCurrentUser().getFirstName() + " " + DatabaseAccess.getCurrentUser().getLastName()));
                MapActivity.this.updateMenuUsername();

                Person knownUser = null;
                try {
                    knownUser = DatabaseAccess.getCurrentUser();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // The database is always cleared here, but map info is refetched only when the
                // user has a non-null locations list.
                DatabaseAccess.clearDB();

                if (DatabaseAccess.getCurrentUser().getLocations() != null) {
                    DatabaseAccess.fetchUserMapInfo(DatabaseAccess.getCurrentUser());
                }

                MapActivity.this.fillDropdown();

                // getLast_update() is dereferenced without a null check; if it throws, the outer
                // catch dismisses the loading dialog and shows the error.
                if (knownUser == null || !knownUser.getLast_update().equals(DatabaseAccess.getCurrentUser().getLast_update())) {
                    DatabaseAccess.clearDB();

                    if (DatabaseAccess.getCurrentUser().getLocations() != null) {
                        DatabaseAccess.fetchUserMapInfo(DatabaseAccess.getCurrentUser());

                    }
                }

                // Dismissed here on success and in the catch below, so the loading dialog closes
                // even when parsing or a database call throws.
                loading.dismiss();

                // Call to focus on a farm
                if (DatabaseAccess.getCurrentFarm() != null) {
                    ((LocationsMapFragment) mapFragment).farmFocus();
                } else {
                    ((LocationsMapFragment) mapFragment).fillMap();
                }

            } catch (Exception e) {
                e.printStackTrace();
                loading.dismiss();
                Toast.makeText(MapActivity.this, getString(R.string.server_error), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onFailure(Throwable error, String content) {
            if (error != null) {
                if (error instanceof SocketTimeoutException) {
                    errorContainer.setVisibility(View.VISIBLE);
                } else {
                    error.printStackTrace();
                }
            }

            // The map is still refreshed from the user and farm already held by DatabaseAccess,
            // but only when a current user exists.
            if (DatabaseAccess.getCurrentUser() != null) {
                if (DatabaseAccess.getCurrentFarm() != null) {
                    ((LocationsMapFragment) mapFragment).farmFocus();
                } else {
                    ((LocationsMapFragment) mapFragment).fillMap();
                }
            }

            // A timeout keeps the user on the map with the error shown; every other failure logs
            // the user out and shows the "expired" toast after the map has been refreshed.
            if (error instanceof SocketTimeoutException) {
                loading.dismiss();
                return;
            }
            logout();
            Toast.makeText(MapActivity.this, getString(R.string.expired), Toast.LENGTH_LONG).show();
        }
    };

}
