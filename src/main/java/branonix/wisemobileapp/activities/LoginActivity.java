/*
 * Signs a user in and then opens the map. On start it initialises Fabric crash reporting and sets
 * up the form. If Utils.retrieveSavedUser reports a stored user, it opens the local database and
 * launches MapActivity right away. Otherwise the login button checks connectivity and non-empty
 * fields, then posts the credentials as JSON to REQUEST_LOGIN. userLoginCallback stores the
 * returned API key and user id through Utils.setUser before the map is opened, and hides the
 * loading overlay when login does not proceed.
 */
package branonix.wisemobileapp.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import io.fabric.sdk.android.Fabric;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONException;
import org.json.JSONObject;

import branonix.wisemobileapp.Database.DatabaseAccess;
import branonix.wisemobileapp.Database.ServerRequest;
import branonix.wisemobileapp.R;
import branonix.wisemobileapp.utils.LoadingTask;
import branonix.wisemobileapp.utils.LoginLauncher;
import branonix.wisemobileapp.utils.Utils;

public class LoginActivity extends Activity {


    private LinearLayout loadingView;
    /**
     * Set when the login button is clicked and read in onSuccess, so it always holds the username
     * from the most recent request.
     */
    protected String username;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Fabric fabric = new Fabric.Builder(this)
                .kits(new Crashlytics())
                .debuggable(true)           // Enables Crashlytics debugger
                .build();
        Fabric.with(fabric);
        Fabric.with(this, new Crashlytics());


        setContentView(R.layout.activity_login);

        this.loadingView = (LinearLayout) findViewById(R.id.login_loading_view);


        final EditText passwordET = (EditText) findViewById(R.id.login_password_field);
        passwordET.setTypeface(Typeface.DEFAULT);
        // The transformation masks typed characters. The typeface is set explicitly, before the
        // transformation, for the same field.
        passwordET.setTransformationMethod(new PasswordTransformationMethod());

        final EditText usernameET = (EditText) findViewById(R.id.login_username_field);


        TextView helpSignIn = (TextView) findViewById(R.id.login_help_sign_in);

        // Opens the password reset page in an external app through ACTION_VIEW.
        helpSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "https://www.farm-portal.example/user/password/reset/";
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(browserIntent);
            }
        });


        TextView login = (TextView) findViewById(R.id.login_bt);


        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: connectivity first, then that neither field is empty. The
                // test is equality with the empty string, so a field holding only spaces counts as
                // filled.
                if (!Utils.isNetworkAvailable(LoginActivity.this)) {
                    Toast.makeText(LoginActivity.this, getResources().getString(R.string.connect_to_internet), Toast.LENGTH_SHORT).show();
                } else {
                    if (usernameET.getText().toString().equals("") || passwordET.getText().toString().equals("")) {
                        Toast.makeText(LoginActivity.this, getResources().getString(R.string.enter_data), Toast.LENGTH_SHORT).show();
                    } else {
                        try {
                            JSONObject data = new JSONObject();

                            // Remember the username for the login callback
                            username = usernameET.getText().toString();

                            data.put("username", usernameET.getText().toString());
                            data.put("password", passwordET.getText().toString());

                            AsyncHttpClient clientHttp = new AsyncHttpClient();
                            showLoading();

                            // The JSON text is encoded as UTF-8 and sent with content type
                            // application/json. If encoding fails, the catch below prints the
                            // stack trace.
                            ByteArrayEntity entity = new ByteArrayEntity(data.toString().getBytes("UTF-8"));
                            clientHttp.post(LoginActivity.this, ServerRequest.REQUEST_LOGIN, entity, "application/json",
                                    userLoginCallback);


                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (UnsupportedEncodingException e1) {
                            e1.printStackTrace();
                        }
                    }

                }
            }
        });

        // A stored user skips the form. The database is opened and MapActivity is launched exactly
        // as after a successful login, including the is_login flag.
        if (Utils.retrieveSavedUser(this)) {
            this.connectDB();

            Intent intent = new Intent(this, MapActivity.class);

            Bundle loginFlag = new Bundle();
            loginFlag.putBoolean("is_login", true);

            intent.putExtras(loginFlag);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            LoadingTask ltask = new LoadingTask(this, (String) getText(R.string.loading_toast));
            ltask.setLauncher(new LoginLauncher());
            ltask.execute(intent);
        }

    }

    private AsyncHttpResponseHandler userLoginCallback = new AsyncHttpResponseHandler() {

        @Override
        public void onFailure(int statusCode, Throwable error, String content) {
            // Tracks whether the server's own message was shown, so the generic toast is only a
            // fallback.
            boolean messageDisplayed = false;

            if (content != null) {
                Log.e("userLoginCallback", content);

                try {
                    JSONObject errorMessage = new JSONObject(content);

                    // getString throws JSONException when the key is absent. A body without
                    // "Error" therefore reaches the catch and falls through to the generic toast.
                    if (errorMessage.getString("Error") != null) {
                        messageDisplayed = true;

                        Toast.makeText(LoginActivity.this, errorMessage.getString("Error"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

            if (!messageDisplayed) {
                Toast.makeText(LoginActivity.this, getResources().getString(R.string.unable_connect_to_server), Toast.LENGTH_SHORT).show();
            }

            hideLoading();
        }

        @Override
        public void onSuccess(String content) {
            try {
                JSONObject response = new JSONObject(content);

                // Both keys are required. A missing API_key or userID throws JSONException and
                // leads to the generic error toast with the overlay hidden.
                String token = response.getString("API_key");
                int userId = response.getInt("userID");

                // If setUser returns false, the generic error is shown and the loading view hidden.
                if (Utils.setUser(LoginActivity.this, username, token, userId)) {
                    // Connect to local database
                    LoginActivity.this.connectDB();

                    Intent intent = new Intent(LoginActivity.this, MapActivity.class);

                    Bundle loginFlag = new Bundle();
                    loginFlag.putBoolean("is_login", true);

                    intent.putExtras(loginFlag);

                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    LoadingTask ltask = new LoadingTask(LoginActivity.this, (String) getText(R.string.loading_toast));
                    ltask.setLauncher(new LoginLauncher());
                    ltask.execute(intent);
                } else {
                    Toast.makeText(LoginActivity.this,
                            getResources().getString(R.string.unable_connect_to_server), Toast.LENGTH_SHORT).show();
                    hideLoading();
                }

            } catch (JSONException e) {
                Toast.makeText(LoginActivity.this,
                        getResources().getString(R.string.unable_connect_to_server), Toast.LENGTH_SHORT).show();

                e.printStackTrace();

                hideLoading();
            }
        }

    };

    /**
     * Result codes other than RESULT_CLOSE_ALL are ignored, and the superclass is called after the
     * check either way.
     */
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        switch (resultCode) {
            // RESULT_CLOSE_ALL is the result code MapActivity sets when back is pressed there, so
            // leaving the map also closes this login screen.
            case BaseActivity.RESULT_CLOSE_ALL:
                this.finish();
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Opens the local database. Any exception produces only a toast, and both callers still go on
     * to launch the map.
     */
    private void connectDB() {
        try {
            DatabaseAccess.startDB(getApplicationContext());
        } catch (Exception e1) {
            Toast.makeText(this, getString(R.string.server_error), Toast.LENGTH_SHORT).show();

            e1.printStackTrace();
        }
    }

    /**
     * Shown when a login request starts, covering the form while the request is in flight.
     */
    public void showLoading() {
        this.loadingView.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        this.loadingView.setVisibility(View.GONE);
    }
}
