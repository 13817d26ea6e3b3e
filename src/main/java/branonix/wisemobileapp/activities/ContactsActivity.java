package branonix.wisemobileapp.activities;

import android.os.Bundle;
import android.view.Window;

import branonix.wisemobileapp.R;

/**
 * Shows how to contact the company, inside the shared drawer layout from BaseActivity.
 */
public class ContactsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        titleHeader.setText(R.string.contacts);

        mDrawerList.setItemChecked(position, true);
        getLayoutInflater().inflate(R.layout.contacts_activity, frameLayout);
        fillDropdown();
    }
}
