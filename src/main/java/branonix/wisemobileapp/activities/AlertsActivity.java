/*
 * Hosts AlertsFragment inside the layout inherited from BaseActivity, sets the header to the
 * alerts title with "all" as the location text, checks the drawer entry at position and refreshes
 * the dropdown. Back goes to MapActivity through a LoadingTask rather than finishing.
 */
package branonix.wisemobileapp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import branonix.wisemobileapp.R;
import branonix.wisemobileapp.fragments.AlertsFragment;
import branonix.wisemobileapp.utils.ChangeLauncher;
import branonix.wisemobileapp.utils.LoadingTask;

public class AlertsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Placed before super.onCreate so it precedes any content view the base class sets.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        titleHeader.setText(R.string.alerts);
        locationName.setText(R.string.all);
        mDrawerList.setItemChecked(position, true);
        //update dropdown values
        fillDropdown();
        // replace swaps out anything already in content_frame_forreal, so a repeated onCreate
        // leaves one AlertsFragment there.
        getFragmentManager().beginTransaction().replace(R.id.content_frame_forreal, new AlertsFragment()).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_alerts, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The settings item is reported as handled with no further action; every other item goes
        // to the superclass.
        return item.getItemId() == R.id.action_settings || super.onOptionsItemSelected(item);
    }

    /**
     * Overloads for a string resource id or a literal string, both writing to the same location
     * text set in onCreate.
     */
    public void updateNodeText(int txt) {
        locationName.setText(txt);
    }

    public void updateNodeText(String txt) {
        locationName.setText(txt);
    }

    @Override
    public void onBackPressed() {
        // With FLAG_ACTIVITY_CLEAR_TOP, an existing MapActivity in the task comes to the front and
        // the activities above it are removed.
        Intent intent = new Intent(this, MapActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        LoadingTask ltask = new LoadingTask(this, getString(R.string.loading_toast));
        ltask.setLauncher(new ChangeLauncher());
        ltask.execute(intent);
    }
}
