/*
 * Shows one alert built entirely from intent extras: title, a severity label and colour, and
 * optional reason, description and actions sections, each hidden when its extra is missing. On
 * creation it sends a PUT that marks the alert read; the reply is only logged and never changes
 * the screen. A link to the alert's definition forwards the definition extras to
 * EditAlertActivity, and Back returns to AlertsActivity. Both navigations go through a LoadingTask
 * with a ChangeLauncher instead of a direct startActivity.
 */
package branonix.wisemobileapp.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONException;
import org.json.JSONObject;

import branonix.wisemobileapp.Database.ServerRequest;
import branonix.wisemobileapp.R;
import branonix.wisemobileapp.adapters.AlertListViewAdapter;
import branonix.wisemobileapp.utils.ChangeLauncher;
import branonix.wisemobileapp.utils.LoadingTask;
import branonix.wisemobileapp.utils.Utils;

public class AlertDetailActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, since Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.alert_detail_activity);
        // Final so the click listener below can read the same extras when it runs later.
        final Bundle arguments = getIntent().getExtras();

        LinearLayout goToAlertDef = (LinearLayout) findViewById(R.id.alert_detail_go_def);
        goToAlertDef.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AlertDetailActivity.this, EditAlertActivity.class);
                Bundle bundle = new Bundle();
                // A missing int extra is copied as 0 and a missing string extra as null, so
                // EditAlertActivity receives the same defaults either way.
                bundle.putInt("farmId", arguments.getInt("farmId"));
                bundle.putInt("nodeId", arguments.getInt("nodeId"));
                bundle.putInt("severity", arguments.getInt("severity"));
                bundle.putInt("alertDefId", arguments.getInt("alertDefId"));
                bundle.putString("parameters", arguments.getString("parameters"));
                bundle.putString("comparators", arguments.getString("comparators"));
                bundle.putString("values", arguments.getString("values"));

                intent.putExtras(bundle);
                // The intent is handed to the LoadingTask, constructed with the loading text,
                // instead of being started here.
                LoadingTask ltask = new LoadingTask(AlertDetailActivity.this, getString(R.string.loading_toast));
                ltask.setLauncher(new ChangeLauncher());
                ltask.execute(intent);
            }
        });

        TextView title = (TextView) findViewById(R.id.alert_detail_title);
        TextView reason = (TextView) findViewById(R.id.alert_detail_reason);
        TextView description = (TextView) findViewById(R.id.alert_detail_description);
        TextView descriptionHeader = (TextView) findViewById(R.id.alert_detail_description_header);
        TextView actions = (TextView) findViewById(R.id.alert_detail_actions);
        TextView actionsHeader = (TextView) findViewById(R.id.alert_detail_actions_header);
        TextView severity = (TextView) findViewById(R.id.alert_detail_severity);

        title.setText(arguments.getString("title", "Alert Title"));
        // A missing severity reads as 0; a value matching none of the five constants leaves the
        // view's text and colour as the layout set them.
        switch (arguments.getInt("severity", 0)) {
            case AlertListViewAdapter.SEVERITY_HIGH:
                severity.setText(R.string.high);
                severity.setBackgroundColor(getResources().getColor(R.color.alert_high));
                break;
            case AlertListViewAdapter.SEVERITY_MED_HIGH:
                severity.setText(R.string.medium_high);
                severity.setBackgroundColor(getResources().getColor(R.color.alert_medium_high));
                break;
            case AlertListViewAdapter.SEVERITY_MED:
                severity.setText(R.string.medium);
                severity.setBackgroundColor(getResources().getColor(R.color.alert_medium));
                break;
            case AlertListViewAdapter.SEVERITY_MED_LOW:
                severity.setText(R.string.medium_low);
                severity.setBackgroundColor(getResources().getColor(R.color.alert_medium_low));
                break;
            case AlertListViewAdapter.SEVERITY_LOW:
                severity.setText(R.string.low);
                severity.setBackgroundColor(getResources().getColor(R.color.alert_low));
                break;
        }
        String reasonStr = arguments.getString("reason", "Alert Reason");
        // The reason and the link to the definition appear only for the CAUSE_ENVIRONMENT group, and
        // only when a real reason was sent; the fallback text counts as missing.
        if (arguments.getInt("causeGroup", 0) == AlertListViewAdapter.CAUSE_ENVIRONMENT && !reasonStr.equals("Alert Reason") && !reasonStr.equals("")) {
            goToAlertDef.setVisibility(View.VISIBLE);
            reason.setText(reasonStr);
            reason.setVisibility(View.VISIBLE);
        } else {
            reason.setVisibility(View.GONE);
            goToAlertDef.setVisibility(View.GONE);
        }
        // Hidden together with its header when the extra is absent, so the fallback "Alert
        // Description" is read, or when it is empty; a description whose text is exactly "Alert
        // Description" is hidden the same way.
        String descript = arguments.getString("description", "Alert Description");
        if (descript.equals("Alert Description") || descript.equals("")) {
            description.setVisibility(View.GONE);
            descriptionHeader.setVisibility(View.GONE);
        } else {
            description.setText(descript);
            description.setVisibility(View.VISIBLE);
            descriptionHeader.setVisibility(View.VISIBLE);
        }
        // Same rule as the description: the fallback "Actions" or an empty string hides both the
        // text and its header.
        String recomendations = arguments.getString("immediateActions", "Actions");
        if (recomendations.equals("Actions") || recomendations.equals("")) {
            actions.setVisibility(View.GONE);
            actionsHeader.setVisibility(View.GONE);
        } else {
            actions.setText(recomendations);
            actions.setVisibility(View.VISIBLE);
            actionsHeader.setVisibility(View.VISIBLE);
        }
        //mark alert as read via the server request
        markAlertAsRead(arguments.getInt("alertId"));
    }

    //callback on alert read requests
    private AsyncHttpResponseHandler readAlertCallback = new AsyncHttpResponseHandler() {
        @Override
        public void onFailure(int statusCode, Throwable error, String content) {
            if (content != null) {
                Log.e("updateLanguageCallback", content);
            }

        }

        @Override
        public void onSuccess(String content) {
            if (content != null) {
                Log.d("updateLanguageCallback", content);
            }

        }
    };

    //this marks an alert as read
    private void markAlertAsRead(int alertId) {
        try {
            JSONObject data = new JSONObject();
            // The body is {"read":1}, sent as UTF-8 bytes with content type application/json.
            data.put("read", 1);
            AsyncHttpClient clientHttp = new AsyncHttpClient();
            ByteArrayEntity entity = new ByteArrayEntity(data.toString().getBytes("UTF-8"));
            // The header value is whatever Utils.getToken returns for this context.
            clientHttp.addHeader("Authorization", Utils.getToken(this));
            // For alertId 42 the pattern's %s becomes "42", giving SERVER + "alerts/42".
            clientHttp.put(this, String.format(ServerRequest.REQUEST_READ_ALERT, String.valueOf(alertId)), entity, "application/json", readAlertCallback);
        } catch (JSONException e) {
            Toast.makeText(this, "Something went wrong!", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            Toast.makeText(this, "Something went wrong!", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, AlertsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        LoadingTask ltask = new LoadingTask(this, getString(R.string.loading_toast));
        ltask.setLauncher(new ChangeLauncher());
        ltask.execute(intent);
    }
}
