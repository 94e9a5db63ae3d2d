/*
 * Drives the app's launch path under Robolectric, starting either from a freshly built
 * SplashScreenActivity or from AppHost's signed-in start. Each test then polls preferences,
 * dialogs or views through AppHost.runUntil until the expected state shows or the time runs out.
 * The helper prefs reads the same preferences file the app writes. The helper server fetches JSON
 * straight from the backend, so the tests can compare what the app stored with what the server
 * serves. The update test changes the server's release setting and resets it in a finally block,
 * so later tests do not see a newer version.
 */
package th.ai.norlenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import com.ai.market_anyware.ksec.R;

import th.ai.norlenia.ctrl.AppDb;
import th.ai.norlenia.ctrl.conf.BrokeConfig;

/** The start of the app from its launcher against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Opens the file named by config_key in mode 0, which is private, so each call sees the values
     * the app has committed.
     */
    private static SharedPreferences prefs() {
        Context app = RuntimeEnvironment.getApplication();
        return app.getSharedPreferences(app.getString(com.norlenia.kschat.R.string.config_key), 0);
    }

    private static JSONObject server(String path) throws Exception {
        // Reads the whole response body as UTF-8 and parses it as one JSON object; a body that is
        // not a JSON object throws.
        try (InputStream in = new URL("https://api.trading-api.example" + path).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** The message of the alert dialog on screen, or "" if none shows one. */
    private static String alertMessage() {
        // instanceof is false for null, so this also covers the case where no dialog is showing,
        // and it guards the cast on the next line.
        if (!(AppHost.shownDialog() instanceof AlertDialog)) return "";
        CharSequence m = Shadows.shadowOf((AlertDialog) AppHost.shownDialog()).getMessage();
        // A dialog without a message gives null here, and it is mapped to "" so callers can simply
        // test isEmpty.
        return m == null ? "" : m.toString();
    }

    @Test
    public void firstLaunchRegistersADemoUserAndStoresItsName() {
        // On a first launch no user is stored, so any name found later can only come from this
        // launch.
        assertEquals("", prefs().getString("username", ""));
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // Registration runs asynchronously, so the test polls for up to 30 s and fails if no name
        // appears.
        assertTrue(AppHost.runUntil(() -> !prefs().getString("username", "").isEmpty(), 30000));
        assertFalse(prefs().getString("password", "").isEmpty());
    }

    @Test
    public void laterLaunchLogsInStraightToTheMainScreen() {
        AppHost.startLoggedIn();
        // setup() runs create, start and resume, which starts the splash's login flow; get()
        // returns the instance that followTo watches.
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        assertNotNull(AppHost.followTo(splash, MainActivity.class, 30000));
    }

    @Test
    public void launcherLoginStoresTheServerCodedDialogTexts() throws Exception {
        AppHost.startLoggedIn();
        // The login stores the message table in the background, so the test waits only for the key
        // to exist.
        assertTrue(AppHost.runUntil(() -> prefs().contains("ksecResponseMessage"), 10000));
        // The stored string must equal the server body after org.json has parsed it and written it
        // back out, so the app has to store the body unchanged.
        assertEquals(server("/Extension/Broker/KS/getResponseCodeMessage.aspx").toString(),
                prefs().getString("ksecResponseMessage", ""));
    }

    @Test
    public void wrongStoredPasswordIsDroppedAndANewDemoUserRegistered() {
        AppHost.startLoggedIn();
        String oldUser = prefs().getString("username", "");
        // commit() writes synchronously, so the splash started next is sure to read the wrong
        // password.
        prefs().edit().putString("password", "not-the-password").commit();
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // Success needs a name that is non-empty and differs from the old one; an unchanged name
        // would mean the old account was kept.
        assertTrue(AppHost.runUntil(() -> {
            String user = prefs().getString("username", "");
            return !user.isEmpty() && !user.equals(oldUser);
        }, 30000));
        assertFalse(prefs().getString("password", "").equals("not-the-password"));
    }

    @Test
    public void stockListLandsInTheLocalDatabase() throws Exception {
        AppHost.startLoggedIn();
        // startLoggedIn has already filled the stock table, so this only opens it for reading and
        // closes it once the rows are read.
        AppDb db = new AppDb(RuntimeEnvironment.getApplication()).openToRead();
        JSONArray stocks = db.getAllStockList();
        db.close();
        JSONArray served = server("/stock/find").getJSONArray("items");
        // Only the count and the first row's Name are compared, so the first local row must match
        // the first entry of the server's "items".
        assertEquals(served.length(), stocks.length());
        assertEquals(served.getJSONObject(0).getString("Name"), stocks.getJSONObject(0).getString("Name"));
    }

    @Test
    public void olderAppVersionIsAskedToUpdate() throws Exception {
        // The request is made for its effect: afterwards the server reports release 99 to the app.
        // The finally block sets it back to 1.
        server("/_stub/release?version=99");
        try {
            Robolectric.buildActivity(SplashScreenActivity.class).setup();
            assertTrue(AppHost.runUntil(() -> !alertMessage().isEmpty(), 30000));
            // Only the end of the message is checked, so text placed before it, such as a version,
            // may vary.
            assertTrue(alertMessage().endsWith("new version available."));
        } finally {
            server("/_stub/release?version=1");
        }
    }

    @Test
    public void eachTabButtonShowsItsTabScreen() {
        MainActivity main = AppHost.startLoggedIn();
        // A condition that is never true makes runUntil simply run the app for the full time
        // given.
        AppHost.runUntil(() -> false, 1000); // the main screen opens tab 0 by itself 700 ms after start
        // btnTabIDs, frameTabIDs and fragmentList are indexed in step, so index i picks a tab
        // button, its frame and its fragment.
        for (int i = 0; i < BrokeConfig.btnTabIDs.size(); i++) {
            if (i == 1) continue; // the trade tab hands off to another app
            main.findViewById(BrokeConfig.btnTabIDs.get(i)).performClick();
            // Gives the fragment transaction started by the click 300 ms to take effect before the
            // frame is read.
            AppHost.runUntil(() -> false, 300);
            Fragment shown = main.getSupportFragmentManager().findFragmentById(BrokeConfig.frameTabIDs.get(i));
            assertNotNull("tab " + i, shown);
            // The classes are compared, not the instances, so a fragment the tab builds afresh
            // still passes.
            assertEquals(BrokeConfig.fragmentList[i].getClass(), shown.getClass());
            assertEquals(View.VISIBLE, main.findViewById(BrokeConfig.frameTabIDs.get(i)).getVisibility());
        }
    }

    @Test
    public void unreadBadgeShowsTheServersCount() throws Exception {
        MainActivity main = AppHost.startLoggedIn();
        // A default of -1 makes a missing badge count fail the check unread > 0.
        int unread = prefs().getInt("inbox_badge", -1);
        TextView badge = main.findViewById(R.id.badgeCount);
        assertTrue(unread > 0);
        assertEquals(String.valueOf(unread), badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());
    }
}
