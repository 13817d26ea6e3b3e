/*
 * Default ActivityLauncher that starts the intent from the given context with plain startActivity,
 * requesting no result.
 */
package branonix.wisemobileapp.utils;

import android.content.Context;
import android.content.Intent;

import branonix.wisemobileapp.interfaces.ActivityLauncher;

public class ChangeLauncher implements ActivityLauncher {
    @Override
    public void launch(Intent intent, Context context) {
        context.startActivity(intent);
    }
}
