package th.ai.norlenia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import th.ai.norlenia.ctrl.conf.BrokeConfig;

/**
 * The host's part of running the app in Robolectric: runs the main looper while the app waits on the
 * server stand-in, and starts the activities the app asks for (Robolectric only records them).
 */
public final class AppHost {

    private AppHost() {
    }

    /**
     * Starts the app from its launcher as a first-time user: it registers a demo user and logs in;
     * the user agrees to the terms; returns the main screen once the app opens it.
     */
    public static MainActivity startLoggedIn() {
        freshProcess();
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // The user answers each dialog on the way with its positive button (a retry after a network
        // error, then Agree to the terms). One may already show when setup() returns: the server's first
        // answers can come back during setup.
        Dialog answered = null;
        while (true) {
            Dialog last = answered;
            if (!runUntil(() -> shownBy(splash) instanceof AlertDialog && shownBy(splash) != last, 30000)) {
                // the app's last steps (lines without a tag left out)
                java.util.List<org.robolectric.shadows.ShadowLog.LogItem> log = new java.util.ArrayList<>();
                for (org.robolectric.shadows.ShadowLog.LogItem item : org.robolectric.shadows.ShadowLog.getLogs()) if (item.tag != null) log.add(item);
                for (org.robolectric.shadows.ShadowLog.LogItem item : log.subList(Math.max(0, log.size() - 40), log.size())) {
                    System.out.println("STALL " + item.tag + ": " + item.msg + (item.throwable == null ? "" : " " + item.throwable));
                }
                throw new AssertionError("no terms dialog");
            }
            AlertDialog asked = (AlertDialog) shownBy(splash);
            boolean terms = "TERMS AND CONDITIONS".equals(String.valueOf(Shadows.shadowOf(asked).getTitle()));
            asked.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            answered = asked;
            if (terms) break;
        }
        MainActivity main = followTo(splash, MainActivity.class, 60000);
        if (main == null) throw new AssertionError("main screen not reached; at " + lastReached + ", dialog shown: " + describe(shownDialog()));
        // the launcher login also stores the server's dialog texts, which the KS dialogs read
        runUntil(() -> main.getSharedPreferences(main.getString(com.norlenia.kschat.R.string.config_key), 0)
                .contains("ksecResponseMessage"), 20000);
        return main;
    }

    /**
     * Robolectric keeps static fields between tests, but each test is a new app process: the tab
     * fragments the app keeps in statics are made anew, as a new process would.
     */
    public static void freshProcess() {
        androidRetrofit();
        try {
            for (int i = 0; i < BrokeConfig.fragmentList.length; i++) {
                BrokeConfig.fragmentList[i] = BrokeConfig.fragmentList[i].getClass().getDeclaredConstructor().newInstance();
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        java.util.Arrays.fill(PrimalMainActivity.fragmentTabs, null);
        // nor has it open price streams: those an earlier test's screens left open are closed
        th.ai.norlenia.ctrl.Socket.closeAllSocket();
        new th.ai.norlenia.ctrl.BidOfferSocket(null, null).closeAllSocket();
    }

    /**
     * Retrofit picks its platform once, from java.vm.name: on Android ("Dalvik") it delivers callbacks on
     * the main thread, elsewhere on OkHttp's threads. The app runs on Android, so Retrofit is made to pick
     * its Android platform; the property is put back at once, so nothing else takes the JVM for Dalvik.
     */
    private static void androidRetrofit() {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            new retrofit2.Retrofit.Builder();
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    /**
     * Gives the signed-in user paid rights in the stored login, in the form the app stores it (test code only;
     * the server stand-in grants none): the plans Realtime, ScanGold and ScanSilver become "isAllow", and every
     * name but Realtime is a virtual right with 30 days left.
     */
    public static void grant(android.content.Context c, String... rights) {
        android.content.SharedPreferences prefs = c.getSharedPreferences(c.getString(com.norlenia.kschat.R.string.config_key), 0);
        try {
            org.json.JSONObject login = new org.json.JSONObject(prefs.getString("loginData", "{}"));
            org.json.JSONObject virtual = login.optJSONObject("virtualRightList");
            if (virtual == null) login.put("virtualRightList", virtual = new org.json.JSONObject());
            for (String r : rights) {
                if (java.util.List.of("Realtime", "ScanGold", "ScanSilver").contains(r)) login.put(r, "isAllow");
                // the scan form also reads the scan plans from the virtual rights, with their days left
                if (!r.equals("Realtime")) virtual.put(r, new org.json.JSONObject().put("name", r).put("dayExpire", 30).put("expire", "2099-12-31").put("relateFrom", "Package"));
            }
            prefs.edit().putString("loginData", login.toString()).commit();
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper (and its clock) until the condition holds or the time is up; returns the condition. */
    public static boolean runUntil(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            // The looper's clock moves on with real time, so work the app posts with a delay runs too.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            if (condition.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** Builds and shows the activity the given one asked for last, or returns null if it asked for none. */
    @SuppressWarnings("unchecked")
    public static Activity startNext(Activity from) {
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        if (next == null || next.getComponent() == null) return null;
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            return Robolectric.buildActivity(type, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The screen the given activity asks for next (permission requests passed over), once it asks. */
    public static Intent nextScreen(Activity from) {
        Intent[] next = new Intent[1];
        if (!runUntil(() -> {
            Intent i = Shadows.shadowOf(from).getNextStartedActivity();
            if (i != null && (i.getComponent() != null || Intent.ACTION_VIEW.equals(i.getAction()))) next[0] = i;
            return next[0] != null;
        }, 30000)) throw new AssertionError("no screen was started");
        return next[0];
    }

    /** The activity followTo stopped at last. */
    private static Activity lastReached;

    /** Follows the activities the app starts until one of the given type is shown. */
    public static <T extends Activity> T followTo(Activity from, Class<T> type, long timeoutMillis) {
        Activity[] current = {from};
        runUntil(() -> {
            Activity next = startNext(current[0]);
            if (next != null) current[0] = next;
            return type.isInstance(current[0]);
        }, timeoutMillis);
        lastReached = current[0];
        return type.isInstance(current[0]) ? type.cast(current[0]) : null;
    }

    private static String describe(Dialog d) {
        if (!(d instanceof AlertDialog)) return String.valueOf(d);
        return Shadows.shadowOf((AlertDialog) d).getTitle() + " / " + Shadows.shadowOf((AlertDialog) d).getMessage();
    }

    /** The fragment of the given type that the activity added last, or null. */
    public static <T extends Fragment> T shown(FragmentActivity host, Class<T> type) {
        T found = null;
        for (Fragment f : host.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) found = type.cast(f);
        return found;
    }

    /** The fragment of the given type (or a child of one) that the activity shows last, once its view is there. */
    public static <T extends Fragment> T page(FragmentActivity host, Class<T> type) {
        Object[] found = {null};
        runUntil(() -> {
            java.util.List<Fragment> all = new java.util.ArrayList<>(host.getSupportFragmentManager().getFragments());
            for (Fragment f : host.getSupportFragmentManager().getFragments()) all.addAll(f.getChildFragmentManager().getFragments());
            for (int i = all.size() - 1; i >= 0; i--) {
                if (type.isInstance(all.get(i)) && all.get(i).getView() != null) {
                    found[0] = all.get(i);
                    return true;
                }
            }
            return false;
        }, 20000);
        if (found[0] == null) throw new AssertionError(type.getSimpleName() + " not shown");
        return type.cast(found[0]);
    }

    /** The dialog the given activity shows last: a screen of an earlier test in this JVM may still show its own. */
    private static Dialog shownBy(Activity a) {
        Dialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            android.content.Context c = d.getContext();
            while (c instanceof android.content.ContextWrapper && !(c instanceof Activity)) c = ((android.content.ContextWrapper) c).getBaseContext();
            if (c == a && d.isShowing()) found = d;
        }
        return found;
    }

    /** The dialog shown last, if it is still showing. */
    public static Dialog shownDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** The message of an alert dialog, or null. */
    public static String message(Dialog d) {
        TextView m = d == null ? null : d.findViewById(android.R.id.message);
        return m == null ? null : String.valueOf(m.getText());
    }

    /** Presses the positive button of the alert dialog shown last, as the user would. */
    public static void pressPositive() {
        ((AlertDialog) shownDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
