/*
 * Ends every screen of the app, choosing the method by platform level. From Lollipop on, each app
 * task is finished and removed through ActivityManager; on earlier levels the given activity
 * finishes its affinity.
 */
package th.ai.norlenia.ctrl;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import java.util.List;

public class AppManager {

    public static void clearAllActivity(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            clearOnLollipop(context);
        else
            clearOnPreLollipop(context);
    }

    public static void clearOnLollipop(Context context) {

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.AppTask> tasks = am.getAppTasks();
        for (ActivityManager.AppTask task : tasks) {
            task.finishAndRemoveTask();
        }
    }

    public static void clearOnPreLollipop(Context context) {
        // Needs an Activity as the context; any other Context fails the cast.
        Activity activity = (Activity) context;
        activity.finishAffinity();
    }
}
