/*
 * Launches the intent for a result with request code 2013; the context must be a LoginActivity, or
 * the cast throws ClassCastException.
 */
package branonix.wisemobileapp.utils;

import android.content.Context;
import android.content.Intent;

import branonix.wisemobileapp.activities.LoginActivity;
import branonix.wisemobileapp.interfaces.ActivityLauncher;

public class LoginLauncher implements ActivityLauncher {
    @Override
    public void launch(Intent intent, Context context) {
        ((LoginActivity) context).startActivityForResult(intent, 2013);
    }
}
