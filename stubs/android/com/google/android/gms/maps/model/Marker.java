/* Stand-in for Google Play services maps (not served by any registry here): keeps what the app draws, draws nothing. */
package com.google.android.gms.maps.model;

public class Marker {
    private final MarkerOptions options;

    public Marker(MarkerOptions options) { this.options = options; }
    public String getTitle() { return options.title; }
    public LatLng getPosition() { return options.position; }
    public void hideInfoWindow() { }
}
