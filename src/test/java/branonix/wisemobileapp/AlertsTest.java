/*
 * Drives the alerts screens against the stub backend and checks both the views and the backend's
 * data. openAlerts reaches the list from the map's side menu and loads two pages. openDefinitions
 * switches to the create/edit tab, and openFirstDefinition opens the edit screen from there.
 * definitions reads what the backend holds for user 1, so tests that change definitions wait on it
 * rather than on the screen.
 */
package branonix.wisemobileapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import branonix.wisemobileapp.Database.ServerRequest;
import branonix.wisemobileapp.activities.AlertDetailActivity;
import branonix.wisemobileapp.activities.AlertsActivity;
import branonix.wisemobileapp.activities.EditAlertActivity;
import branonix.wisemobileapp.activities.NewAlertActivity;
import farmserver.FarmServer;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class AlertsTest extends AppTest {

    /** The alerts screen that openAlerts opened, to pause and resume it. */
    private ActivityController<AlertsActivity> alertsScreen;

    /** Opens the alerts screen from the side menu of the map. */
    private AlertsActivity openAlerts() {
        // Row 2 of the side menu starts the alerts screen; the controller is kept so a test can
        // pause and resume the screen.
        alertsScreen = nextController(openMenuItem(openMap(), 2), AlertsActivity.class);
        AlertsActivity alerts = alertsScreen.get();
        StickyListHeadersListView list = alerts.findViewById(R.id.list);
        // The first page is ready once it holds PAGE_SIZE rows, before the scroll below asks for
        // more.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == FarmServer.PAGE_SIZE);
        // Scrolling to the end of the first page loads the next one.
        list.setSelection(FarmServer.PAGE_SIZE - 1);
        // Six is the row count once the second page has arrived, the total the next test also
        // expects.
        waitUntil(() -> list.getAdapter().getCount() == 6);
        return alerts;
    }

    /**
     * Reads the backend's definitions for user 1 in stored order; it is rebuilt on each call, so a
     * wait loop sees new writes.
     */
    private List<JsonObject> definitions() {
        List<JsonObject> result = new ArrayList<>();
        for (JsonElement d : server.data.getAsJsonArray("definitions"))
            if (d.getAsJsonObject().get("userID").getAsInt() == 1) result.add(d.getAsJsonObject());
        return result;
    }

    /** Opens the create/edit tab and waits for its count of definitions. */
    private static StickyListHeadersListView openDefinitions(AlertsActivity alerts, int count) {
        alerts.findViewById(R.id.alerts_create_edit).performClick();
        StickyListHeadersListView definitions = alerts.findViewById(R.id.alert_list);
        // The tab loads asynchronously, so the row count, not the click, shows it is ready.
        waitUntil(() -> definitions.getAdapter() != null && definitions.getAdapter().getCount() == count);
        return definitions;
    }

    /** Opens the first definition of the create/edit tab. */
    private EditAlertActivity openFirstDefinition() {
        AlertsActivity alerts = openAlerts();
        StickyListHeadersListView definitions = openDefinitions(alerts, 3);
        // Builds the first row's view straight from the adapter and taps the edit button inside
        // it.
        View row = definitions.getAdapter().getView(0, null, definitions.getWrappedList());
        row.findViewById(R.id.elert_definition_edit_button).performClick();
        return next(alerts, EditAlertActivity.class);
    }

    @Test
    public void listsAllPagesOfTheUsersAlertsAndTheirDefinitions() {
        AlertsActivity alerts = openAlerts();
        StickyListHeadersListView list = alerts.findViewById(R.id.list);
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) ids.add(list.getAdapter().getItemId(i));
        assertEquals(6, ids.size());

        openDefinitions(alerts, 3);
    }

    @Test
    public void returningToTheListReloadsItAndTheLocalStoreFromTheFirstPage() {
        openAlerts();
        // Both pages were stored locally. After the first alert is deleted on the backend and the
        // screen is paused and resumed, five must remain, so the reload starts over from page one
        // instead of keeping old rows.
        assertEquals(6, ServerRequest.databaseBinder.alertSet.size());
        server.data.getAsJsonArray("alerts").remove(0);
        alertsScreen.pause().resume();
        waitUntil(() -> ServerRequest.databaseBinder.alertSet.size() == 5);
    }

    @Test
    public void aDefinitionOfAFarmNoLongerHeldGetsAnEmptyHeader() {
        // A copy of user 1's first definition with a new id and farm id 99, a farm the user does
        // not hold; this makes four definitions.
        JsonObject orphan = definitions().get(0).deepCopy();
        orphan.addProperty("id", 99);
        orphan.addProperty("locationID", 99);
        server.data.getAsJsonArray("definitions").add(orphan);
        AlertsActivity alerts = openAlerts();
        StickyListHeadersListView definitions = openDefinitions(alerts, 4);
        StickyListHeadersAdapter adapter = definitions.getAdapter();
        List<String> headers = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            View header = adapter.getHeaderView(i, null, definitions.getWrappedList());
            headers.add(adapter.getHeaderId(i) + " " + ((TextView) header.findViewById(R.id.alert_list_header_name)).getText());
        }
        // The three definitions of farm 10 share its header, and the orphan gets header id 0 with
        // an empty name.
        assertEquals(List.of("10 Quinta Norte", "10 Quinta Norte", "10 Quinta Norte", "0 "), headers);
    }

    @Test
    public void openingAnAlertShowsItAndMarksItRead() {
        AlertsActivity alerts = openAlerts();
        StickyListHeadersListView list = alerts.findViewById(R.id.list);
        ListView rows = list.getWrappedList();
        // Tapping row 0 opens alert 1 in the detail screen.
        rows.performItemClick(null, 0, 0);
        AlertDetailActivity detail = next(alerts, AlertDetailActivity.class);
        int alertId = detail.getIntent().getIntExtra("alertId", 0);
        assertEquals(1, alertId);
        assertEquals("Temperature above 15", ((TextView) detail.findViewById(R.id.alert_detail_description)).getText().toString());
        // The backend's copy of that alert turns read, with value 1, once the request lands.
        waitUntil(() -> server.data.getAsJsonArray("alerts").get(0).getAsJsonObject().get("read").getAsInt() == 1);
    }

    @Test
    public void newAlertNeedsAConditionThenCreatesTheDefinition() {
        NewAlertActivity newAlert = next(click(openAlerts(), R.id.new_alert_button), NewAlertActivity.class);
        // Two entries in the node spinner show that the farm's stations have loaded.
        waitUntil(() -> ((Spinner) newAlert.findViewById(R.id.spinnerNode)).getCount() == 2);
        // With no condition yet, tapping add only shows a toast and sends nothing.
        newAlert.findViewById(R.id.button_add).performClick();
        assertEquals(newAlert.getString(R.string.set_measurement_condition), ShadowToast.getTextOfLatestToast());

        newAlert.findViewById(R.id.button_add_unit).performClick();
        waitUntil(() -> ShadowAlertDialog.getLatestDialog() != null && ShadowAlertDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.valueText)).setText("30");
        // Runs the main looper's posted work after typing and before the dialog's confirm button
        // is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((ListView) newAlert.findViewById(R.id.mList)).getCount());
        newAlert.findViewById(R.id.button_add).performClick();

        waitUntil(() -> definitions().size() == 4);
        JsonObject created = definitions().get(3);
        // The new definition comes fourth, on node 1000, with the typed value stored as its values
        // string.
        assertEquals(1000, created.get("nodeID").getAsInt());
        assertEquals("30", created.get("values").getAsString());
    }

    @Test
    public void newAlertOnAFarmWithoutStationsAsksForAStation() {
        // The second farm, given to the first user with its crop emptied of stations.
        server.data.getAsJsonArray("users").get(0).getAsJsonObject().getAsJsonArray("farms").add(20);
        server.data.getAsJsonArray("farms").get(1).getAsJsonObject().getAsJsonArray("sublocations").get(0)
                .getAsJsonObject().add("nodes", new JsonArray());
        // Selecting the second farm, whose only crop now has no stations, leaves no node to pick,
        // so adding a condition asks for a station.
        NewAlertActivity newAlert = next(click(openAlerts(), R.id.new_alert_button), NewAlertActivity.class);
        ((Spinner) newAlert.findViewById(R.id.spinnerFarm)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        newAlert.findViewById(R.id.button_add_unit).performClick();
        assertEquals(newAlert.getString(R.string.new_alert_node_choose), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editingADefinitionSavesTheChange() {
        EditAlertActivity edit = openFirstDefinition();
        ((Spinner) edit.findViewById(R.id.spinnerSeverity)).setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        edit.findViewById(R.id.button_add).performClick();

        waitUntil(() -> definitions().get(0).get("severity").getAsInt() == 5);
        assertEquals(3, definitions().size());
        assertEquals("temperature", definitions().get(0).get("affectedParameters").getAsString());
    }

    @Test
    public void deletingADefinitionRemovesIt() {
        EditAlertActivity edit = openFirstDefinition();
        // Confirming the delete dialog removes one definition on the backend and returns to the
        // alerts list.
        edit.findViewById(R.id.delete_alert).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitUntil(() -> definitions().size() == 2);
        next(edit, AlertsActivity.class);
    }
}
