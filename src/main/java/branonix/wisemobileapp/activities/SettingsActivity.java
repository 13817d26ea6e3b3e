/*
 * Settings screen shown inside the BaseActivity drawer layout, with a checkbox that turns push
 * notifications on or off. A change asks for confirmation: Yes stores the choice through Utils and
 * then registers or unregisters the GCM registration id with the backend, while No puts the
 * checkbox back. Both backend calls post a JSON body holding only the regid received in the
 * launching intent, with the user token in the Authorization header.
 */
package branonix.wisemobileapp.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONException;
import org.json.JSONObject;

import branonix.wisemobileapp.Database.DatabaseAccess;
import branonix.wisemobileapp.Database.ServerRequest;
import branonix.wisemobileapp.R;
import branonix.wisemobileapp.utils.ChangeLauncher;
import branonix.wisemobileapp.utils.LoadingTask;
import branonix.wisemobileapp.utils.Utils;

public class SettingsActivity extends BaseActivity {

    /**
     * Set just before the code reverts the checkbox itself, so the listener call that the revert
     * causes is ignored instead of opening a second dialog; that call also clears the flag.
     */
    protected boolean autoCheckState;
    protected AlertDialog.Builder languageSelector;

    @Override
    public void sendRegistrationIdToBackend(){
        // The body holds only the registration id; a JSONException is logged and the request is
        // still sent.
        JSONObject data = new JSONObject();
        try {
            data.put("regID", regid);
        } catch (JSONException e) {
            Log.e("GCM", e.getMessage());
        }
        Log.d("GCM", data.toString());

        AsyncHttpClient clientHttp = new AsyncHttpClient();
        ByteArrayEntity entity = null;
        try {
            entity = new ByteArrayEntity(data.toString().getBytes("UTF-8"));

            clientHttp.addHeader("Authorization", Utils.getToken(this));

            // The response is only logged, and on failure only when content is not null, so the
            // stored preference does not depend on the server's answer.
            clientHttp.post(this, ServerRequest.REQUEST_GCM, entity, "application/json", new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);
                    if (content != null)
                        Log.e("GCM", content);

                }

                @Override
                public void onSuccess(String content) {
                    super.onSuccess(content);
                    Log.d("GCM", content);
                }
            });

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void unSubscribeGCM(int user_id){
        // Builds the same body as the registration request but posts it to the delete endpoint.
        JSONObject data = new JSONObject();
        try {
            data.put("regID", regid);
        } catch (JSONException e) {
            Log.e("GCM", e.getMessage());
        }
        Log.d("GCM", data.toString());

        AsyncHttpClient clientHttp = new AsyncHttpClient();
        ByteArrayEntity entity;
        try {
            entity = new ByteArrayEntity(data.toString().getBytes("UTF-8"));

            clientHttp.addHeader("Authorization", Utils.getToken(this));

            clientHttp.post(this, ServerRequest.REQUEST_DELETE_GCM, entity, "application/json", new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);
                    if (content != null)
                        Log.e("GCM", content);

                }

                @Override
                public void onSuccess(String content) {
                    super.onSuccess(content);
                    Log.d("GCM", content);
                }
            });

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must be called before a content view is installed, so it runs
        // before super.onCreate and before the settings layout is inflated.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        titleHeader.setText(R.string.settings_title);
        locationName.setText(DatabaseAccess.getCurrentFarm().getName());

        mDrawerList.setItemChecked(position, true);
        // The settings layout is inflated into the inherited frameLayout, so findViewById below
        // can reach the checkbox.
        getLayoutInflater().inflate(R.layout.settings_activity, frameLayout);
        fillDropdown();
        // The launching intent must carry extras with a "regid" entry, because both backend calls
        // send this value.
        regid = getIntent().getExtras().getString("regid");
        final CheckBox settingsSwitch = (CheckBox) findViewById(R.id.settings_switch);
        // The checkbox is set from the stored preference before the listener is attached, so this
        // first state change opens no dialog.
        settingsSwitch.setChecked(Utils.isNotificationOn(this));
        settingsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                if (autoCheckState)
                    autoCheckState = false;
                else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
                    if (isChecked)
                        builder.setMessage(R.string.confirm_notification_activate);
                    else
                        builder.setMessage(R.string.confirm_notification_deactivate);

                    builder.setPositiveButton(R.string.confirm_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // The new state is saved before the network call is made.
                            Utils.setNotification(SettingsActivity.this, isChecked);
                            if (isChecked)
                                sendRegistrationIdToBackend();
                            else
                                unSubscribeGCM(Utils.getUserId(SettingsActivity.this));

                        }
                    })
                            .setNegativeButton(R.string.confirm_no, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    autoCheckState = true;
                                    // Reverting the checkbox calls the listener again; the flag
                                    // set above makes that call skip the dialog.
                                    settingsSwitch.setChecked(!isChecked);
                                }
                            });

                    // The dialog cannot be cancelled, so the user must pick Yes or No and the
                    // checkbox never stays in an unconfirmed state.
                    builder.setCancelable(false);
                    builder.create();
                    builder.show();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back always returns to MapActivity, with the intent handed to a LoadingTask.
        Intent intent = new Intent(this, MapActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        LoadingTask ltask = new LoadingTask(SettingsActivity.this,getString(R.string.loading_toast));
        ltask.setLauncher(new ChangeLauncher());
        ltask.execute(intent);
    }

}
