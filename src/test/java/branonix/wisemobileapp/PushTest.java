/*
 * Tests push delivery under Robolectric: deliver broadcasts a GCM-shaped message, runs by hand the
 * service the receiver starts, checks the wake lock and returns the posted notification. Each test
 * calls openMap first, then checks one of three things: the device id registered at login, a full
 * message being stored, notified and opened on tap, or a message without a user posting nothing.
 */
package branonix.wisemobileapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPowerManager;

import branonix.wisemobileapp.activities.AlertsActivity;
import branonix.wisemobileapp.activities.BaseActivity;
import branonix.wisemobileapp.gcm.GcmIntentService;

public class PushTest extends AppTest {

    /** Broadcasts the message as GCM does, runs the service it starts and returns what it shows. */
    private static Notification deliver(Intent message) {
        Context context = RuntimeEnvironment.getApplication();
        // The app's package is added as the category, as GCM does, and idling the main looper then
        // runs the receiver.
        context.sendOrderedBroadcast(message.addCategory(context.getPackageName()), null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent started = shadowOf((android.app.Application) context).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());

        // Robolectric does not run started services, so the captured intent is handed to a built
        // service whose handleIntent runs onHandleIntent on this thread.
        Robolectric.buildIntentService(GcmIntentService.class, started).create().handleIntent();
        assertEquals(false, ShadowPowerManager.getLatestWakeLock().isHeld());
        // Gives null when nothing was posted under NOTIFICATION_ID, which the last test expects.
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(GcmIntentService.NOTIFICATION_ID);
    }

    @Test
    public void loginRegistersThisDeviceWithTheBackend() {
        openMap();
        // Registration completes asynchronously, so the test waits until exactly one id has
        // reached the backend.
        waitUntil(() -> gcmIds().size() == 1);
        // The key is used as it stands, in the preferences file named after BaseActivity.
        String stored = RuntimeEnvironment.getApplication()
                .getSharedPreferences(BaseActivity.class.getSimpleName(), Context.MODE_PRIVATE)
                .getString("2adfadufhdapfuhapfouadhfuahdfpadsufhapdfadfad", "");
        assertEquals(stored, gcmIds().get(0).getAsString());
    }

    @Test
    public void receivedMessageIsStoredAndNotifiedAndItsTapOpensTheAlerts() throws Exception {
        openMap();
        Notification shown = deliver(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("userID", "1").putExtra("alertID", "1").putExtra("nodeID", "1000")
                .putExtra("locationID", "10").putExtra("GCMType", "1").putExtra("alertType", "1")
                .putExtra("GCMDescription", "Temperature above 15"));
        assertEquals(1, branonix.wisemobileapp.models.Notification.getAllNotifications().size());
        assertEquals("1 new alert", shadowOf(shown).getContentTitle().toString());

        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        BaseActivity base = Robolectric.buildActivity(BaseActivity.class, tap).setup().get();
        next(base, AlertsActivity.class);
    }

    @Test
    public void messageWithoutAUserIsDroppedAndReleasesItsWakeLock() {
        openMap();
        assertEquals(null, deliver(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("GCMDescription", "Temperature above 15")));
    }
}
