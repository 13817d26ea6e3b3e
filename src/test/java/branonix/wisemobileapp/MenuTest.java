/*
 * Checks the side menu and the screens it opens, the forecast charts, the notification switch and
 * logout, all against the stub backend. openRegisteredMap waits until the backend holds this
 * device's registration id. That way the switch and logout tests start from one id and can wait
 * for it to disappear.
 */
package branonix.wisemobileapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import branonix.wisemobileapp.activities.AlertsActivity;
import branonix.wisemobileapp.activities.ContactsActivity;
import branonix.wisemobileapp.activities.ForecastActivity;
import branonix.wisemobileapp.activities.LoginActivity;
import branonix.wisemobileapp.activities.MapActivity;
import branonix.wisemobileapp.activities.SettingsActivity;
import branonix.wisemobileapp.models.Farm;
import branonix.wisemobileapp.utils.Utils;

public class MenuTest extends AppTest {

    /** The map, once this device's registration id has reached the backend. */
    MapActivity openRegisteredMap() {
        MapActivity map = openMap();
        waitUntil(() -> gcmIds().size() == 1);
        return map;
    }

    @Test
    public void menuRowsOpenTheirScreens() {
        // Row 0 only shows a toast. Rows 2 to 5 open alerts, forecast, settings and contacts, and
        // row 1 goes back to the map from the contacts screen.
        MapActivity map = openMap();
        openMenuItem(map, 0);
        assertEquals("Hello. Please select a valid option", ShadowToast.getTextOfLatestToast());
        next(openMenuItem(map, 2), AlertsActivity.class);
        next(openMenuItem(map, 3), ForecastActivity.class);
        next(openMenuItem(map, 4), SettingsActivity.class);
        ContactsActivity contacts = next(openMenuItem(map, 5), ContactsActivity.class);
        assertEquals(contacts.getString(R.string.contacts_text), ((TextView) contacts.findViewById(R.id.contacts_text)).getText().toString());
        next(openMenuItem(contacts, 1), MapActivity.class);
    }

    @Test
    public void forecastListsTheDaysAndDrawsAChartPerIdentifierWithData() {
        ForecastActivity forecast = next(openMenuItem(openMap(), 3), ForecastActivity.class);
        ListView days = forecast.findViewById(R.id.forecast_list);
        LinearLayout charts = forecast.findViewById(R.id.forecast_charts);
        // Two forecast days fill the list and three identifiers have data to chart; the first day
        // is labelled as today.
        waitUntil(() -> days.getAdapter().getCount() == 2 && charts.getChildCount() == 3);
        assertEquals(forecast.getString(R.string.today), ((TextView) days.getAdapter().getView(0, null, days).findViewById(R.id.forecast_date)).getText().toString());
        // Temperature, rain and humidity have data; radiation has none and gets no chart.
        assertEquals(forecast.getString(R.string.pluviosity), ((TextView) charts.getChildAt(1).findViewById(R.id.forecast_chart_type)).getText().toString());

        // The chart tab shows the charts with room for their lines; the list tab shows the days again.
        View chart = ((LinearLayout) charts.getChildAt(0).findViewById(R.id.chart_item)).getChildAt(0);
        click(forecast, R.id.forecast_button_charts);
        // The chart gets a height only once it is laid out after the tab switch, so the test waits
        // for that.
        waitUntil(() -> chart.getHeight() > 0);
        assertTrue(chart.isShown() && !days.isShown());
        click(forecast, R.id.forecast_button_list);
        assertTrue(days.isShown() && !chart.isShown());
    }

    @Test
    public void settingsSwitchAsksThenRemovesOrRegistersTheDevice() {
        SettingsActivity settings = next(openMenuItem(openRegisteredMap(), 4), SettingsActivity.class);
        CheckBox notifications = settings.findViewById(R.id.settings_switch);
        // The switch starts checked because registration left notifications on.
        assertTrue(notifications.isChecked());

        notifications.setChecked(false);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitUntil(notifications::isChecked);
        assertEquals(1, gcmIds().size());

        notifications.setChecked(false);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> gcmIds().size() == 0);
        assertFalse(Utils.isNotificationOn(settings));

        notifications.setChecked(true);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> gcmIds().size() == 1);
        assertTrue(Utils.isNotificationOn(settings));
    }

    @Test
    public void logoutRemovesTheDeviceAndClearsTheUser() throws Exception {
        MapActivity map = openRegisteredMap();
        // Row 6 logs out to the login screen. The id is removed from the backend, the saved user
        // and the notification flag are cleared, and user 1's stored farms are removed.
        next(openMenuItem(map, 6), LoginActivity.class);
        waitUntil(() -> gcmIds().size() == 0);
        assertFalse(Utils.retrieveSavedUser(map));
        assertFalse(Utils.isNotificationOn(map));
        assertEquals(0, Farm.getAllFromUser(1).size());
    }
}
