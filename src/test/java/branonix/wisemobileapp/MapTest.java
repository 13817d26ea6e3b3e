/*
 * Checks the map screen built from user 1's feed: the markers and header, the timeout message, the
 * location chooser, and the local copy of the feed read back after the database is reopened.
 */
package branonix.wisemobileapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import branonix.wisemobileapp.Database.DatabaseAccess;
import branonix.wisemobileapp.activities.MapActivity;
import branonix.wisemobileapp.activities.StationScreenActivity;
import branonix.wisemobileapp.models.Farm;
import branonix.wisemobileapp.models.Node;
import branonix.wisemobileapp.models.Sensor;

public class MapTest extends AppTest {

    @Test
    public void feedDrawsTheUsersFarmAndNodesAndAMarkerOpensItsStation() {
        MapActivity map = openMap();
        GoogleMap googleMap = googleMap(map);
        List<String> titles = new ArrayList<>();
        for (Marker marker : googleMap.getMarkers()) titles.add(marker.getTitle());
        // There is one marker per node of the user's farm, titled by node name in feed order.
        assertEquals(List.of("Estacao Vinha", "Estacao Pomar"), titles);
        assertEquals("Quinta Norte", ((TextView) map.findViewById(R.id.base_header)).getText().toString());

        // The second marker belongs to node 1001, which reaches the station screen as its node_id
        // extra.
        googleMap.clickMarker(googleMap.getMarkers().get(1));
        StationScreenActivity station = next(map, StationScreenActivity.class);
        assertEquals(1001, station.getIntent().getIntExtra("node_id", 0));
    }

    @Test
    public void aTimedOutFeedShowsTheTimeoutAboveTheMap() {
        MapActivity map = openMap();
        // Passes a timeout straight to the screen's feed callback instead of making the backend
        // fail.
        map.userCallback.onFailure(new SocketTimeoutException(), null);
        // The screen's own error line, drawn after the map frame.
        View error = ((ViewGroup) map.findViewById(R.id.mapframe).getParent()).getChildAt(1);
        assertTrue(error.isShown());
        assertEquals(map.getString(R.string.connection_timeout), ((TextView) error).getText().toString());
    }

    @Test
    public void chooseLocationListsFarmsAndNodesAndOpensTheChosenNode() {
        MapActivity map = openMap();
        map.findViewById(R.id.header_dropdown).performClick();
        ShadowAlertDialog dialog = org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // The chooser lists three rows; row 1 opens the station Estacao Vinha, whose name becomes
        // the station screen's header.
        assertEquals(3, ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getCount());

        dialog.clickOnItem(1);
        StationScreenActivity station = next(map, StationScreenActivity.class);
        assertEquals("Estacao Vinha", ((TextView) station.findViewById(R.id.base_header)).getText().toString());
    }

    @Test
    public void storedFeedReadsBackAfterRestart() throws Exception {
        MapActivity map = openMap();
        // Reopens the local database, so the reads below come from stored rows rather than from
        // objects in memory.
        DatabaseAccess.startDB(map.getApplicationContext());

        // User 1 holds one farm whose first crop is Vinha Alta. Crop 100 has two nodes, node 1000
        // has three sensors, and sensor 3 has a stored depth of 30.
        List<Farm> farms = Farm.getAllFromUser(1);
        assertEquals(1, farms.size());
        assertEquals("Vinha Alta", farms.get(0).getSublocations().get(0).getName());
        List<Node> nodes = Node.getAllFromSublocal(100);
        assertEquals(2, nodes.size());
        assertEquals(3, Sensor.getAllFromNode(1000).size());
        assertNotNull(DatabaseAccess.getSensorById(3));
        assertEquals(30, DatabaseAccess.getSensorById(3).getDepth());
    }
}
