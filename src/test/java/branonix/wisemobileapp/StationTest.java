/*
 * Checks the station screen against the data the backend serves. The screen is reached by tapping
 * the first map marker. The tests then read its sensor grid, actuator and risk rows, draw one
 * sensor's graph and switch an actuator. openStation is the shared entry point and waits until the
 * screen has filled in. The actuator test reads the changed state back through server.data.
 */
package branonix.wisemobileapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.jjoe64.graphview.GraphView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import branonix.wisemobileapp.activities.MapActivity;
import branonix.wisemobileapp.activities.StationScreenActivity;

public class StationTest extends AppTest {

    /** Opens the station of the first node marker, as a tap on the map does. */
    private StationScreenActivity openStation() {
        MapActivity map = openMap();
        GoogleMap googleMap = googleMap(map);
        googleMap.clickMarker(googleMap.getMarkers().get(0));
        StationScreenActivity station = next(map, StationScreenActivity.class);
        GridLayout sensors = station.findViewById(R.id.node_detail_sensor_list_1);
        // The screen fills in asynchronously, so this waits until three sensor cells and one
        // actuator row exist; the tests then index them directly.
        waitUntil(() -> sensors.getChildCount() == 3 && ((LinearLayout) station.findViewById(R.id.node_detail_actuators_list)).getChildCount() == 1);
        return station;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void nodeStateShowsLatestReadingsActuatorsAndRisks() {
        StationScreenActivity station = openStation();
        GridLayout sensors = station.findViewById(R.id.node_detail_sensor_list_1);
        assertEquals("17.25 ºC", text(sensors.getChildAt(0), R.id.node_sensor_item_value));
        // Only the prefix is checked, so whatever follows 27.0, such as the unit, may vary.
        assertTrue(text(sensors.getChildAt(2), R.id.node_sensor_item_value).startsWith("27.0"));
        assertEquals("Rega", text(station.getWindow().getDecorView(), R.id.node_detail_data_actuator_name));
        // The actuator button names the action it would take, so an actuator that is off reads
        // turn_on; after the switch it reads turn_off.
        assertEquals(station.getString(R.string.turn_on), text(station.getWindow().getDecorView(), R.id.node_detail_data_actuator_state));
        assertEquals("Mildew", text(station.getWindow().getDecorView(), R.id.node_detail_risk_name));
    }

    @Test
    public void tappingASensorDrawsItsLastDayOfMeasurements() {
        StationScreenActivity station = openStation();
        View temperature = ((GridLayout) station.findViewById(R.id.node_detail_sensor_list_1)).getChildAt(0);
        // setOnClickListener makes a view clickable, so this waits until the activity has attached
        // the tap handler.
        waitUntil(temperature::isClickable);
        temperature.performClick();

        GraphView graph = (GraphView) ((LinearLayout) station.findViewById(R.id.node_detail_graph_view)).getChildAt(0);
        // The height becomes nonzero only after layout, and the assertions below need a laid-out
        // graph.
        waitUntil(() -> graph.getHeight() > 0);
        assertTrue(graph.isShown());
        // The three points are the served day of readings, and the last one, 17.25, matches the
        // latest temperature on the sensor cell.
        GraphView.GraphViewData[] points = graph.getSeries().get(0).getValues();
        assertEquals(3, points.length);
        assertEquals(17.25, points[2].valueY, 0);
    }

    @Test
    public void switchingAnActuatorShowsAndKeepsItsNewState() {
        StationScreenActivity station = openStation();
        ((EditText) station.findViewById(R.id.editText)).setText("99999999999");
        station.findViewById(R.id.node_detail_data_actuator_state).performClick();
        assertEquals(station.getString(R.string.set_valid_value), ShadowToast.getTextOfLatestToast());

        ((EditText) station.findViewById(R.id.editText)).setText("15");
        station.findViewById(R.id.node_detail_data_actuator_state).performClick();
        assertEquals("Turn on Rega?", text(station.getWindow().getDecorView(), R.id.node_detail_confirm_actuator_text));
        station.findViewById(R.id.node_detail_confirm_actuator_text_yes).performClick();

        // The switch goes through the backend asynchronously; once the button reads turn_off, the
        // served data for the first actuator must say On.
        waitUntil(() -> text(station.getWindow().getDecorView(), R.id.node_detail_data_actuator_state).equals(station.getString(R.string.turn_off)));
        assertEquals("On", server.data.getAsJsonArray("farms").get(0).getAsJsonObject().getAsJsonArray("sublocations").get(0)
                .getAsJsonObject().getAsJsonArray("nodes").get(0).getAsJsonObject().getAsJsonArray("actuators").get(0)
                .getAsJsonObject().get("state").getAsString());
    }
}
