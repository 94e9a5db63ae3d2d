/*
 * Posts a download-complete notification that shows the given bitmap as an expanded picture with
 * the app name as title. Tapping it or its Open action views the given URI as an image.
 */
package com.norlenia.kschat.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.core.app.NotificationCompat;

import com.norlenia.kschat.R;
import com.norlenia.kschat.lib.oatricelibrary.utils.alone.AppDetailUtil;

public class NotificationUtil {
    private static NotificationUtil instance;
    /**
     * Every call posts under this same ID, so a new notification replaces the previous one instead
     * of stacking.
     */
    public static final int NOTIFICATION_ID = 1;

    public static NotificationUtil getInstance() {
        if (instance == null) {
            instance = new NotificationUtil();
        }
        return instance;
    }

    public void showNotification(Context context, Bitmap bitmap, Uri string) {
        NotificationManager mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Bitmap img = BitmapFactory.decodeResource(context.getResources(), R.drawable.ksec_ic_launcher);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);

        Intent resultIntent = new Intent();
        resultIntent.setAction(Intent.ACTION_VIEW);
        resultIntent.setDataAndType(string, "image/*");
        // A fixed request code with FLAG_UPDATE_CURRENT makes Android reuse a matching
        // PendingIntent and update its extras rather than create another.
        int requestID = 112;
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        PendingIntent pIntent = PendingIntent.getActivity(context, requestID, resultIntent, flags);

        // Auto-cancel removes the notification once the user taps it.
        mBuilder.setLargeIcon(img)
                .setSmallIcon(R.drawable.ksec_ic_launcher)
                .setContentTitle(AppDetailUtil.getInstance().getAppName(context))
                .setContentText("Download Success.")
                .setLights(0x00FF00, 1000, 100)
                .setTicker("Download Success.")
                .setColor(2516806)
                .setWhen(System.currentTimeMillis())
                .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap).setSummaryText("Download Success."))
                .addAction(android.R.drawable.ic_menu_send, "Open", pIntent)
                .setContentIntent(pIntent)
                .setAutoCancel(true);

        mNM.notify(NOTIFICATION_ID, mBuilder.build());
    }
}
