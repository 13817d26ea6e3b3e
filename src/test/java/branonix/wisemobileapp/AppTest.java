package branonix.wisemobileapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.URI;
import java.util.function.BooleanSupplier;

import branonix.wisemobileapp.activities.LoginActivity;
import branonix.wisemobileapp.activities.MapActivity;
import branonix.wisemobileapp.utils.MyMapFragment;
import com.google.android.gms.maps.GoogleMap;
import farmserver.FarmServer;

/**
 * Runs the app against the backend replacement from stubs/, started for each test on the port the
 * "wisemobile.server" setting names.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected FarmServer server;

    @Before
    public void startServer() throws IOException {
        String address = System.getProperty("wisemobile.server");
        if (address == null) {
            try (ServerSocket socket = new ServerSocket(0)) {
                address = "http://localhost:" + socket.getLocalPort() + "/";
            }
            System.setProperty("wisemobile.server", address);
        }
        server = new FarmServer(URI.create(address).getPort());
    }

    @After
    public void stopServer() {
        server.stop();
        ShadowResponseHandler.reset();
    }

    /** Runs the main looper until the condition holds, while the requests run on their threads. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Starts the next activity the given one started, as Android would. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        return nextController(from, type).get();
    }

    /** As next, with the controller that pauses and resumes it. */
    public static <T extends Activity> ActivityController<T> nextController(Activity from, Class<T> type) {
        Intent[] intent = new Intent[1];
        waitUntil(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertTrue(intent[0].getComponent().getClassName(), intent[0].getComponent().getClassName().equals(type.getName()));
        return Robolectric.buildActivity(type, intent[0]).setup();
    }

    /** Types the pair into the login screen and taps the login button. */
    public static LoginActivity logIn(String username, String password) {
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity activity = login.get();
        ((EditText) activity.findViewById(R.id.login_username_field)).setText(username);
        ((EditText) activity.findViewById(R.id.login_password_field)).setText(password);
        activity.findViewById(R.id.login_bt).performClick();
        return activity;
    }

    /** Logs in as the first user of the data file and waits for the map with the user feed. */
    public MapActivity openMap() {
        MapActivity map = next(logIn("farmer", "green"), MapActivity.class);
        waitUntil(() -> branonix.wisemobileapp.Database.DatabaseAccess.getCurrentFarm() != null);
        return map;
    }

    /** The registration ids the backend holds for the first user. */
    public com.google.gson.JsonArray gcmIds() {
        return server.data.getAsJsonArray("users").get(0).getAsJsonObject().getAsJsonArray("gcm");
    }

    /** Taps the row of the side menu at the position. */
    public static Activity openMenuItem(Activity activity, int position) {
        ((android.widget.ListView) activity.findViewById(R.id.left_drawer)).performItemClick(null, position, position);
        return activity;
    }

    /** Taps the view with the id. */
    public static Activity click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return activity;
    }

    /** The map the app drew on, from the map fragment it added. */
    public static GoogleMap googleMap(Activity activity) {
        for (Fragment fragment : activity.getFragmentManager().getFragments())
            if (fragment instanceof MyMapFragment) return ((MyMapFragment) fragment).getMap();
        throw new AssertionError("no map");
    }
}
