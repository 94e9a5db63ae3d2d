/*
 * Keeps the unread-alert badge state: a single shared instance holds the badge text and
 * visibility. updateBadgeDisplay refreshes both from an unread count and pushes them to
 * MainActivity's top bar. The same call writes the count to the launcher icon through a badge
 * content provider, but only when both its read and write permissions are granted. The icon, then
 * the visibility, then the text are updated, and the top bar is updated last so it receives the
 * new values.
 */
package th.ai.norlenia.ctrl.util;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;

import androidx.core.content.ContextCompat;

import th.ai.norlenia.MainActivity;

public class BadgeUtil {

    /**
     * Created lazily by getInstance and reused afterwards.
     */
    private static BadgeUtil instance;
    private String TAG = "BadgeUtil";
    /**
     * Starts hidden, with empty text, until the first update.
     */
    private int badgeVisiblity = View.GONE;
    private String badgeDisplay = "";

    public static BadgeUtil getInstance(){

        if(instance == null){
            instance = new BadgeUtil();
        }
        return instance;
    }

    public String getBadgeDisplay(){
        return badgeDisplay;
    }

    public void setBadgeDisplay(String value){
        badgeDisplay = value;
    }

    public void updateBadgeDisplayFromAlert(Context context, int unReadAlert){
        int currentTab = MainActivity.currentTab;
        updateBadgeDisplay(context, unReadAlert);
    }

    public void updateBadgeDisplay(Context context, int unReadAlert){
        // UPDATE ICON APP.
        setBadge(context, unReadAlert);
        // Both fields must be set before the MainActivity call below reads them.
        updateShowBadge(unReadAlert);
        updateDisplayBadgeNumber(unReadAlert);

        // UPDATE TOP BAR
        MainActivity.updateBadge(badgeDisplay, badgeVisiblity);
    }

    /**
     * Unlike updateDisplayBadgeNumber, this does not clamp negatives: -3 gives "-3", 150 gives
     * "+99" and 42 gives "42".
     */
    public String getDisplayBadgeNumber(int number){
        if (hasSpecialConditionAboutDisplayNumber(number))
            return "N";
        
        if(number > 99){
            return "+99";
        }else{
            return String.valueOf(number);
        }
    }

    /**
     * Clamps the stored text: 150 becomes "+99", -3 becomes "0" and 7 becomes "7".
     */
    private void updateDisplayBadgeNumber(int number){
        // That check returns false, so the clamping below runs for every number.
        if (hasSpecialConditionAboutDisplayNumber(number))
            return;

        if(number > 99){
            badgeDisplay = "+99";
        }else if(number < 0){
            badgeDisplay = "0";
        }else{
            badgeDisplay = String.valueOf(number);
        }
    }

    private void updateShowBadge(int number){
        if (hasSpecialConditionAboutShow(number))
            return;

        // A count of zero or less hides the badge.
        if(number > 0){
            badgeVisiblity = View.VISIBLE;
        }else{
            badgeVisiblity = View.GONE;
        }
    }

    /**
     * Needs both provider permissions. Without them, or when the query returns no cursor, nothing
     * is written.
     */
    private static void executeBadge(Context context, ComponentName componentName, int badgeCount) {
        Uri mUri = Uri.parse("content://com.sec.badge/apps?notify=true");
        ContentResolver mContentResolver = context.getContentResolver();
        // update the badge count of every entry of this package, inserting one for the launcher class if missing
        boolean canAccess = false;
        if (ContextCompat.checkSelfPermission(context, "com.sec.android.provider.badge.permission.READ") == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(context, "com.sec.android.provider.badge.permission.WRITE") == PackageManager.PERMISSION_GRANTED) {
            canAccess = true;
        }
        if (canAccess) {
            Cursor cursor = mContentResolver.query(mUri, new String[]{"_id", "class"}, "package=?",
                    new String[]{componentName.getPackageName()}, null);
            if (cursor != null) {
                String launcherClassName = componentName.getClassName();
                boolean found = false;
                while (cursor.moveToNext()) {
                    int id = cursor.getInt(0);
                    ContentValues contentValues = getContentValues(componentName, badgeCount, false);
                    mContentResolver.update(mUri, contentValues, "_id=?", new String[]{String.valueOf(id)});
                    if (launcherClassName.equals(cursor.getString(cursor.getColumnIndex("class")))) {
                        found = true;
                    }
                }
                cursor.close();
                // A new row carrying the package and class is inserted only when no existing row
                // had the launcher class.
                if (!found) {
                    ContentValues contentValues = getContentValues(componentName, badgeCount, true);
                    mContentResolver.insert(mUri, contentValues);
                }
            }
        }
    }

    private static ContentValues getContentValues(ComponentName componentName, int badgeCount, boolean isInsert) {
        ContentValues contentValues = new ContentValues();
        // Only inserts need the package and class; updates match rows by _id and change just the
        // count.
        if (isInsert) {
            contentValues.put("package", componentName.getPackageName());
            contentValues.put("class", componentName.getClassName());
        }
        contentValues.put("badgecount", badgeCount);
        return contentValues;
    }

    private boolean hasSpecialConditionAboutDisplayNumber(int number){
        return false;
    }

    private boolean hasSpecialConditionAboutShow(int number){
        return false;
    }

    /**
     * Has no effect for a null context, or when MainActivity reports no launcher class name.
     */
    public static void setBadge(Context context, int unReadAlert) {
        if (context == null) {
            return;
        }
        String launcher = MainActivity.getLauncherClassName(context);
        if (launcher != null) executeBadge(context, new ComponentName(context.getPackageName(), launcher), unReadAlert);
    }

}
