/* Stand-in for Google Play services maps (not served by any registry here): keeps what the app draws, draws nothing. */
package com.google.android.gms.maps.model;

import java.util.List;

public class Polygon {
    private final PolygonOptions options;
    private float zIndex;

    public Polygon(PolygonOptions options) { this.options = options; }
    public List<LatLng> getPoints() { return options.points; }
    public void setZIndex(float zIndex) { this.zIndex = zIndex; }
}
