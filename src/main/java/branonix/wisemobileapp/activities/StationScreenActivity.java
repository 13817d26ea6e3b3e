/*
 * Shows one node's details by passing the launching intent's extras, as arguments, to a
 * NodeDetailFragment placed in the content frame. The node name from those extras goes in
 * locationName and the current farm's name in titleHeader. Back returns to MapActivity through a
 * LoadingTask.
 */
package branonix.wisemobileapp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

import branonix.wisemobileapp.Database.DatabaseAccess;
import branonix.wisemobileapp.R;
import branonix.wisemobileapp.fragments.NodeDetailFragment;
import branonix.wisemobileapp.utils.ChangeLauncher;
import branonix.wisemobileapp.utils.LoadingTask;

public class StationScreenActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        mDrawerList.setItemChecked(position, true);
        fillDropdown();
        NodeDetailFragment fragment = new NodeDetailFragment();
        Bundle bundle = getIntent().getExtras();
        // Without extras no fragment is added, only an error toast is shown, and locationName
        // keeps whatever text it had.
        if (bundle != null) {
            fragment.setArguments(bundle);
            getFragmentManager().beginTransaction().replace(R.id.content_frame_forreal, fragment).commit();
        } else
            Toast.makeText(StationScreenActivity.this, R.string.fetch_node_error, Toast.LENGTH_SHORT).show();
        if (bundle != null)
            locationName.setText(bundle.getString("node_name"));
        titleHeader.setText(DatabaseAccess.getCurrentFarm().getName());
    }


    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, MapActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        LoadingTask ltask = new LoadingTask(StationScreenActivity.this,getString(R.string.loading_toast));
        ltask.setLauncher(new ChangeLauncher());
        ltask.execute(intent);
    }
}
