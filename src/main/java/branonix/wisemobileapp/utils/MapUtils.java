/*
 * Draws farm and crop outlines as filled polygons on a GoogleMap from JSON arrays of objects whose
 * "lat" and "lng" strings are parsed into coordinates. drawFarm returns the bounds enclosing every
 * farm vertex. drawCrop returns its last vertex as a reference point. Crop polygons get z-index
 * 10, so they draw above farm polygons left at the default z-index of 0.
 */
package branonix.wisemobileapp.utils;

import android.graphics.Color;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapUtils {

    /**
     * Throws JSONException if an element is not an object or lacks lat or lng; a non-numeric
     * string throws NumberFormatException instead.
     */
    public static LatLngBounds drawFarm(GoogleMap googleMap, JSONArray fieldCoordinates) throws JSONException {
        PolygonOptions rectOptions = new PolygonOptions();

        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (int i = 0; i < fieldCoordinates.length(); i++) {

            JSONObject tmpCoord = fieldCoordinates.getJSONObject(i);

            Double lattitude = Double.parseDouble(tmpCoord.getString("lat"));
            Double longitude = Double.parseDouble(tmpCoord.getString("lng"));

            LatLng latLng = new LatLng(lattitude, longitude);

            rectOptions.add(latLng);
            // Every vertex also widens the bounds, so the returned box encloses the whole outline.
            builder.include(latLng);
        }

        googleMap.addPolygon(rectOptions.fillColor(Color.parseColor("#BBD8E9")).strokeColor(Color.parseColor("#BBD8E9")).strokeWidth(8));

        // build() throws IllegalStateException for an empty array, since no point was included.
        return builder.build();
    }

    public static LatLng drawCrop(GoogleMap googleMap, JSONArray zoneCoordinates) throws JSONException {
        PolygonOptions rectOptions = new PolygonOptions();
        // Stays null for an empty array; otherwise each pass overwrites it, so with three vertices
        // it ends as the third.
        LatLng pointToRefer = null;
        for (int i = 0; i < zoneCoordinates.length(); i++) {

            JSONObject tmpCoord = zoneCoordinates.getJSONObject(i);

            Double lattitude = Double.parseDouble(tmpCoord.getString("lat"));
            Double longitude = Double.parseDouble(tmpCoord.getString("lng"));
            pointToRefer = new LatLng(lattitude, longitude);
            rectOptions.add(new LatLng(lattitude, longitude));

        }

        Polygon polygon = googleMap.addPolygon(
                rectOptions.fillColor(Color.parseColor("#FFD800")).strokeColor(Color.parseColor("#FFD800")).strokeWidth(8));
        // Raises the crop above the farm polygon so the farm fill never hides it.
        polygon.setZIndex(10);

        return pointToRefer;
    }

}
