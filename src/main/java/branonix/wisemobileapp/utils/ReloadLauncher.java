/*
 * Starts the intent, then blocks the calling thread for five seconds. Under LoadingTask this runs
 * on the background thread, keeping the spinner visible that long.
 */
package branonix.wisemobileapp.utils;

import android.content.Context;
import android.content.Intent;

import branonix.wisemobileapp.interfaces.ActivityLauncher;

public class ReloadLauncher implements ActivityLauncher {
    @Override
    public void launch(Intent intent, Context context) {
        try {
            context.startActivity(intent);
            Thread.sleep(5000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
