/* Stand-in for Google Play services maps (not served by any registry here): keeps what the app draws, draws nothing. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final List<Marker> markers = new ArrayList<>();
    private final List<Polygon> polygons = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private OnMarkerClickListener markerClickListener;
    private LatLngBounds cameraBounds;

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(options);
        polygons.add(polygon);
        return polygon;
    }

    public UiSettings getUiSettings() { return uiSettings; }
    public void setMyLocationEnabled(boolean enabled) { }
    public void setOnMarkerClickListener(OnMarkerClickListener listener) { markerClickListener = listener; }
    /**
     * Records the bounds only; nothing moves or animates.
     */
    public void animateCamera(CameraUpdate update) { cameraBounds = update.bounds; }

    /** What a tap on a marker would do on a real map. */
    public boolean clickMarker(Marker marker) {
        // The real GoogleMap has no such method, and here a false result triggers none of the
        // map's default centring or info window.
        return markerClickListener != null && markerClickListener.onMarkerClick(marker);
    }

    public List<Marker> getMarkers() { return markers; }
    public List<Polygon> getPolygons() { return polygons; }
    public LatLngBounds getCameraBounds() { return cameraBounds; }
}
