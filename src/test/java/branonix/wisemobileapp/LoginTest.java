/*
 * Checks the login screen against the stub backend with a good pair, a wrong password and an empty
 * field.
 */
package branonix.wisemobileapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import branonix.wisemobileapp.activities.LoginActivity;
import branonix.wisemobileapp.activities.MapActivity;
import branonix.wisemobileapp.utils.Utils;

public class LoginTest extends AppTest {

    @Test
    public void goodPairOpensMapAndIsRememberedOnNextStart() {
        MapActivity map = openMap();
        // User 1 is saved after a good login.
        assertEquals(1, Utils.getUserId(map));

        // A new login screen goes straight to the map, because the saved user is read when the
        // screen starts.
        next(Robolectric.buildActivity(LoginActivity.class).setup().get(), MapActivity.class);
    }

    @Test
    public void wrongPairShowsServerErrorAndHidesLoading() {
        // The toast text comes from the backend's reply; the loading view is hidden again and no
        // screen is started.
        LoginActivity login = logIn("farmer", "red");
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Wrong username or password", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, login.findViewById(R.id.login_loading_view).getVisibility());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void emptyFieldAsksForDataAndSendsNothing() {
        // An empty password is caught before any request is sent, so the toast is already there
        // without a wait.
        LoginActivity login = logIn("farmer", "");
        assertEquals(login.getString(R.string.enter_data), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, login.findViewById(R.id.login_loading_view).getVisibility());
    }
}
