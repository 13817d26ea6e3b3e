/*
 * Contract for one callback that receives an Intent and a Context.
 */
package branonix.wisemobileapp.interfaces;

import android.content.Context;
import android.content.Intent;

public interface ActivityLauncher {

    public void launch(Intent intent,Context context);
}
