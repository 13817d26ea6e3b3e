package branonix.wisemobileapp.gcm;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.List;

import branonix.wisemobileapp.Database.InternalDB;
import branonix.wisemobileapp.Database.ServerRequest;
import branonix.wisemobileapp.R;
import branonix.wisemobileapp.activities.BaseActivity;
import branonix.wisemobileapp.models.Notification;
import branonix.wisemobileapp.utils.Utils;

/**
 * This {@code IntentService} does the actual handling of the GCM message.
 * {@code GcmBroadcastReceiver} (a {@code WakefulBroadcastReceiver}) holds a
 * partial wake lock for this service while the service does its work. When the
 * service is finished, it calls {@code completeWakefulIntent()} to release the
 * wake lock.
 */
public class GcmIntentService extends IntentService {
    /**
     * The notification is always posted with id 1, so each new alert replaces the previous one
     * with an updated summary.
     */
    public static final int NOTIFICATION_ID = 1;
    NotificationCompat.Builder builder;
    private String TAG="GCM";
    private NotificationManager mNotificationManager;

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        // Empty extras skip all handling, but the wake lock is still released below.
        if (!extras.isEmpty())  // has effect of unparcelling Bundle
        {
            /*
             * Filter messages based on message type. Only regular GCM messages
             * are handled; send errors, deleted messages and unknown types are ignored.
             */
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
                    .equals(messageType)) {
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
                    .equals(messageType)) {
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
                    .equals(messageType)) {
                // Post notification of received message.
                sendNotification(extras);
                // Logs the whole payload, including user and alert ids.
                Log.i(TAG, "Received: " + extras.toString());
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    // Put the message into a notification and post it.
    private void sendNotification(Bundle extras) {
        // Starts at 1 to count the incoming message itself before stored notifications are added.
        int notificationCount = 1;
        mNotificationManager = (NotificationManager)
                this.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posts only if notifications are enabled and the payload userID matches the signed-in
        // user. A missing or non-numeric userID matches no user.
        if (Utils.isNotificationOn(GcmIntentService.this) && String.valueOf(Utils.getUserId(GcmIntentService.this)).equals(extras.getString("userID"))) {
            // Sets up the summary notification
            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
            inboxStyle.addLine(extras.getString("GCMDescription"));
            NotificationCompat.Builder mBuilder = null;
            try {
                //Get notifications to set the title
                // A running app keeps its store, with its current user and farm.
                if (ServerRequest.databaseBinder == null)
                    ServerRequest.databaseBinder = new InternalDB(getApplicationContext());
                List<Notification> result = Notification.getAllNotifications();
                if (result != null && result.size() > 0) {
                    // Stored notifications plus the new one, for example 3 stored gives "4 new
                    // alerts".
                    notificationCount = result.size() + 1;
                    int count = 1;
                    // Walks newest first and adds at most four older lines, then "..." when more
                    // remain.
                    for (int i = result.size() - 1; i >= 0; i--) {
                        if (count >= 5) {
                            inboxStyle.addLine("...");
                            break;
                        }
                        Notification curNotification = result.get(i);
                        inboxStyle.addLine(curNotification.getGcm_description());
                        count++;
                    }
                }
                //Store a notification when it is created
                Notification notification = new Notification();
                // Each id is parsed from a string extra; a missing or bad value throws, is caught
                // below, and skips saving. The notification is still shown.
                notification.setAlert_id(Integer.parseInt(extras.getString("alertID")));
                notification.setNode_id(Integer.parseInt(extras.getString("nodeID")));
                notification.setUser_id(Integer.parseInt(extras.getString("userID")));
                notification.setLocation_id(Integer.parseInt(extras.getString("locationID")));
                notification.setGcm_type(extras.getString("GCMType"));
                notification.setGcm_description(extras.getString("GCMDescription"));
                ServerRequest.databaseBinder.notificationsSet.add(notification);
                ServerRequest.databaseBinder.notificationsSet.save();

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Lights blink 5000 ms on and 5000 ms off; setNumber shows the running total.
            mBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.ic_launcher_small)
                    .setContentText(extras.getString("GCMDescription"))
                    .setDefaults(NotificationCompat.DEFAULT_ALL)
                    .setLights(Color.parseColor("#3AAE6C"), 5000, 5000)
                    .setNumber(notificationCount);


            //If there is one notification, this is the title. If not, it is the summary style title
            if (notificationCount == 1) {
                mBuilder.setContentTitle("1 new alert")
                        .setTicker("1 new alert");
                inboxStyle.setBigContentTitle("1 new alert");
            } else {
                mBuilder.setContentTitle(notificationCount + " new alerts")
                        .setTicker(notificationCount + " new alerts");
                inboxStyle.setBigContentTitle(notificationCount + " new alerts");
            }
            mBuilder.setStyle(inboxStyle);

            Intent homeIntent = new Intent(this, BaseActivity.class);
            // BaseActivity reads these extras to open the alerts view for the given alert type.
            homeIntent.putExtra("type", BaseActivity.OPEN_ALL_ALERTS_TYPE);
            homeIntent.putExtra("alert_type", extras.getString("alertType"));
            // FLAG_CANCEL_CURRENT replaces the previous pending intent, so taps always carry the
            // latest alert type.
            final PendingIntent contentIntent = PendingIntent.getActivity(
                    this, 0, homeIntent,
                    PendingIntent.FLAG_CANCEL_CURRENT);
            mBuilder.setContentIntent(contentIntent);

            mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
        }
    }
}
