/*
 * A map fragment that, once its activity is created, calls the callback its owner set, but only if
 * the map already exists.
 */
package branonix.wisemobileapp.utils;

import android.os.Bundle;

import com.google.android.gms.maps.MapFragment;

/**
 * Map fragment that tells its owner once the map exists.
 */
public class MyMapFragment extends MapFragment {

    public interface MapFragmentInterface {
        void onGoogleMapCreation();
    }

    private MapFragmentInterface callback;

    public void setCallback(MapFragmentInterface callback) {
        this.callback = callback;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The callback must be set before onActivityCreated. If the callback is set late or the
        // map is still null, no call is made and nothing retries it.
        if (callback != null && getMap() != null) {
            callback.onGoogleMapCreation();
        }
    }
}
