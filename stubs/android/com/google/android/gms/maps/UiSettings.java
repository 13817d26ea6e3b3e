/* Stand-in for Google Play services maps (not served by any registry here): keeps what the app draws, draws nothing. */
package com.google.android.gms.maps;

public class UiSettings {
    public void setZoomControlsEnabled(boolean enabled) { }
    public void setMyLocationButtonEnabled(boolean enabled) { }
    public void setCompassEnabled(boolean enabled) { }
}
