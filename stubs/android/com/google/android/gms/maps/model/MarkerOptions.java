/* Stand-in for Google Play services maps (not served by any registry here): keeps what the app draws, draws nothing. */
package com.google.android.gms.maps.model;

public class MarkerOptions {
    String title;
    LatLng position;

    public MarkerOptions title(String title) { this.title = title; return this; }
    public MarkerOptions draggable(boolean draggable) { return this; }
    public MarkerOptions position(LatLng position) { this.position = position; return this; }
}
