/*
 * Turns incoming Firebase Cloud Messaging data messages into system notifications.
 * onMessageReceived logs the message, then picks a target: the splash screen when the data map has
 * no "extra" key, otherwise the redirect activity, which gets two integers parsed from the "extra"
 * JSON. Both paths pass a title, a body, the intent and a seconds-based id to showNotification. On
 * Android O and later, showNotification first registers the "Default" channel and plays the alert
 * sound itself; on older versions it attaches the sound to the builder.
 */
package th.ai.norlenia.ctrl;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.shockwave.pdfium.R;

import java.util.Map;

import org.json.JSONObject;

import th.ai.norlenia.SplashScreenActivity;
import th.ai.norlenia.mainpage.inbox.redirectActivity;

public class FireBaseService extends FirebaseMessagingService {

    private static final String TAG = "KSEC-FCMService";
    private NotificationManager mNotificationManager;

    public FireBaseService() {
    }

    @Override
    public void onNewToken(@NonNull String token) {
        Log.d(TAG, "Refreshed token: " + token);
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        log(remoteMessage);

        Map<String, String> data = remoteMessage.getData();

        // Messages without an "extra" payload just open the splash screen
        if (!data.containsKey("extra")) {
            Intent redirect = new Intent(this, SplashScreenActivity.class);
            // The id is the epoch time in seconds cast to int, so two messages arriving within the
            // same second share an id, and the later notification replaces the earlier one.
            long timeStamp = (System.currentTimeMillis() / 1000);
            // The title falls back to the app name when it is absent or empty, so data
            // {"title":"","body":"Hi"} shows the app name over "Hi".
            String title = data.containsKey("title") && !data.get("title").isEmpty() ? data.get("title") : getString(R.string.app_name);
            showNotification(title, data.get("body"), redirect, (int) timeStamp);
            return;
        }

        try {
            // "extra" must be a JSON object with integer fields DataSourceIndex and RefMessageId.
            // For example, {"DataSourceIndex":3,"RefMessageId":42} gives ds=3 and id=42. If either
            // field is missing, getInt throws a JSONException, and the catch below drops the
            // message without showing a notification.
            JSONObject msgData = new JSONObject(data.get("extra"));
            Intent redirect = new Intent(this, redirectActivity.class);
            redirect.putExtra("ds", msgData.getInt("DataSourceIndex"));
            redirect.putExtra("id", msgData.getInt("RefMessageId"));

            long unixTime = (System.currentTimeMillis() / 1000);
            // Unlike the splash path, this title has no fallback to the app name.
            showNotification(data.get("title"), data.get("body"), redirect, (int) unixTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the sender, message id, type, recipient and the whole data map to the info log.
     */
    private void log(RemoteMessage remoteMessage) {
        Log.i(TAG, "onMessageReceived:From > " + remoteMessage.getFrom());
        Log.i(TAG, "onMessageReceived:Id >" + remoteMessage.getMessageId());
        Log.i(TAG, "onMessageReceived:Type > " + remoteMessage.getMessageType());
        Log.i(TAG, "onMessageReceived:To > " + remoteMessage.getTo());
        Log.i(TAG, "onMessageReceived:Data > " + remoteMessage.getData().toString());
    }

    private void showNotification(String title, String body, Intent intent, int id) {
        // On O and later, the channel must exist before notify, because the builder below posts to
        // the "Default" channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
        }

        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // The request code is the notification id, so each distinct id gets its own PendingIntent.
        // FLAG_UPDATE_CURRENT overwrites the extras when the same id is reused.
        PendingIntent pIntent = PendingIntent.getActivity(this, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "Default")
                .setSmallIcon(com.ai.market_anyware.ksec.R.drawable.mkt_icon_newssource_kip)
                .setContentTitle(title)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                .setLargeIcon(Helper.getLauncherIconBitmap(this))
                .setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                .setContentText(body);
        mBuilder.setContentIntent(pIntent);
        mBuilder.setAutoCancel(true);

        // Channels ignore the builder sound on O+, so the alert is played directly
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                // Builds an android.resource URI from the package name and the raw resource id.
                Uri notification = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.alert_message);
                Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
                r.play();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            mBuilder.setSound(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.alert_message));
        }

        // Posting with an id that is already showing replaces that notification.
        mNotificationManager.notify(id, mBuilder.build());
    }

    /**
     * Registers the channel that showNotification targets: id "Default", named "Alert", with
     * vibration enabled. The inner version check repeats the caller's guard.
     */
    private void createNotificationChannel() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        int importance;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel mChannel = new NotificationChannel("Default", "Alert", importance);
            mChannel.setDescription("Alert System");
            mChannel.enableVibration(true);
            notificationManager.createNotificationChannel(mChannel);
            Log.i(TAG, "createNotificationChannel: " + mChannel.toString());
        }
    }
}
