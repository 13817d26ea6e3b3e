/*
 * Shows a non-cancelable spinner dialog while an ActivityLauncher opens the first intent passed to
 * execute, then dismisses it. If no launcher was set, a ChangeLauncher is used. The dialog is
 * created in onPreExecute and dismissed in onPostExecute, so setLauncher must be called before
 * execute to take effect.
 */
package branonix.wisemobileapp.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import branonix.wisemobileapp.interfaces.ActivityLauncher;

public class LoadingTask extends AsyncTask<Intent, String, String> {
    private Context context;
    private ProgressDialog progressDialog;
    private String message;
    private ActivityLauncher launcher;


    public LoadingTask(Context context, String message) {
        this.context= context;
        this.message = message;
    }

    public void setLauncher(ActivityLauncher launcher){
        this.launcher = launcher;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new ProgressDialog(this.context);
        progressDialog.setTitle("");
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);

        progressDialog.show();
    }


    /**
     * Only intents[0] is read, so execute needs at least one intent. The chosen default launcher
     * is kept in the field for later calls.
     */
    @Override
    protected String doInBackground(Intent... intents) {
        if(launcher != null) {
            launcher.launch(intents[0], this.context);
        } else {
            launcher = new ChangeLauncher();
            launcher.launch(intents[0], this.context);
        }
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        progressDialog.dismiss();
    }
}
