/*
 * Runs the main shell in Robolectric against an HTTPS server reached by fixed URLs. It covers the
 * trade tab with and without a mapped trading username, the intro pager, the event popup, the
 * uncaught-error page and logout. Three tests change state the server keeps (the username mapping
 * and the event flag) and reset it in a finally block, so later tests start from the same state.
 * Waits run the main looper with timeouts through AppHost.runUntil. prefs and server read stored
 * login data and server replies directly, so tests can check what the screens leave behind.
 */
package th.ai.norlenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.ai.market_anyware.ksec.R;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowPackageManager;

import th.ai.ksec.login2phrase.CustomerSignIn;
import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.ExceptionHandler;
import th.ai.norlenia.ctrl.conf.BrokeConfig;
import th.ai.norlenia.ctrl.conf.KSConfig;
import th.ai.norlenia.ctrl.model.LoginDataModel;
import th.ai.norlenia.ctrl.model.MenuModel;
import th.ai.norlenia.mainpage.ExceptionOccurPage;
import th.ai.norlenia.mainpage.appIntro.AppIntro;

import th.ai.norlenia.mainpage.more.SSOSetting;

/** The main shell around the tabs: trade hand-off, app intro, event popup, crash page, logout. */
@RunWith(RobolectricTestRunner.class)
public class MainShellTest {

    /** Waits for the alert dialog the app shows next and returns it. */
    static AlertDialog dialog() {
        // ProgressDialog extends AlertDialog, so it is excluded; otherwise a loading spinner could
        // be returned instead of the dialog with buttons. The wait gives up after 20 seconds.
        assertTrue("no dialog", AppHost.runUntil(() -> AppHost.shownDialog() instanceof AlertDialog
                && !(AppHost.shownDialog() instanceof ProgressDialog), 20000));
        return (AlertDialog) AppHost.shownDialog();
    }

    @Test
    public void tradeForAnUnmappedCustomerLeadsToTheSsoSetting() {
        MainActivity main = CustomerSignIn.as("100002", "Passw0rd");
        // Clearing the mapping first makes the prompt appear whatever an earlier run left on the
        // server.
        mapTradingUser(main, null);
        main.findViewById(R.id.btnTabBuySell).performClick();
        AlertDialog d = dialog();
        assertEquals("Please map your trading username first.", Shadows.shadowOf(d).getMessage().toString());
        // Here the negative button leads to the SSO setting; in the non-customer test the same
        // button returns to tab 2 instead.
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.runUntil(() -> false, 200);
        Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(SSOSetting.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void tradeForANonCustomerGoesBackToTheFeed() {
        MainActivity main = AppHost.startLoggedIn();
        main.findViewById(R.id.btnTabBuySell).performClick();
        AlertDialog d = dialog();
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.runUntil(() -> false, 200);
        // currentTab is a static field read straight after the tap, and 2 is the tab index
        // expected for the feed.
        assertEquals(2, PrimalMainActivity.currentTab);
    }

    static SharedPreferences prefs() {
        Context app = RuntimeEnvironment.getApplication();
        // Reads the file named by the chat library's config_key string, where the app keeps its
        // cookies and loginData; it uses the application context, so no activity is needed.
        return app.getSharedPreferences(app.getString(com.norlenia.kschat.R.string.config_key), 0);
    }

    /** Calls the server stand-in directly, with the given session cookie (or none). */
    public static JSONObject server(String path, String cookie) throws Exception {
        // Opens a plain connection outside the app's request code, so it carries no app cookies; a
        // null cookie sends none. A non-JSON body, or an error status that makes getInputStream
        // throw, fails the call.
        HttpURLConnection c = (HttpURLConnection) new URL("https://api.trading-api.example" + path).openConnection();
        if (cookie != null) c.setRequestProperty("Cookie", cookie);
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Maps a trading username (or, given null, unmaps it) through the app's own requests, as the SSO setting screen does. */
    static void mapTradingUser(Activity a, String name) {
        // The callback runs later on the main looper; a one-element array carries its result out,
        // because the anonymous class can capture only effectively final locals.
        boolean[] done = {false};
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject o, AjaxStatus status) {
                // done becomes true only when the reply parses and its Success flag is true, so a
                // failed request fails the assert after 10 seconds.
                done[0] = o != null && o.optBoolean("Success");
            }
        };
        Map<String, Object> p = new HashMap<>();
        // The map is filled even for null, but only the mapping request uses it; null sends the
        // unmap request instead.
        p.put("settrade_username", name);
        if (name == null) new Api(a).unMapSettradeUsername(cb);
        else new Api(a).mapSettradeUsername(p, cb);
        assertTrue(AppHost.runUntil(() -> done[0], 10000));
    }

    /** Taps the trade tab button and returns the activity the app asks the system for. */
    static Intent tapTrade(MainActivity main) {
        while (Shadows.shadowOf(main).getNextStartedActivity() != null) ; // earlier requests
        main.findViewById(R.id.btnTabBuySell).performClick();
        Intent[] next = {null};
        // The assignment inside the condition keeps the first intent seen, after older ones were
        // drained above; the wait allows 20 seconds.
        assertTrue(AppHost.runUntil(() -> (next[0] = Shadows.shadowOf(main).getNextStartedActivity()) != null, 20000));
        return next[0];
    }

    @Test
    public void tradeHandsTheMappedUsernameToTheTradingApp() {
        MainActivity main = CustomerSignIn.as("100002", "Passw0rd");
        mapTradingUser(main, "ks1000021");
        String pkg = KSConfig.BASE_KS_CYBERTRADE_PACKAGE;
        ComponentName launcher = new ComponentName(pkg, pkg + ".Launcher");
        ShadowPackageManager pm = Shadows.shadowOf(main.getPackageManager());
        pm.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // Registers a launcher activity with MAIN and LAUNCHER filters for the trading app's
        // package, so the app finds it installed and starts it by component; without this the
        // store-page path is taken.
        pm.addIntentFilterForActivity(launcher, filter);

        try {
            Intent next = tapTrade(main);
            assertEquals(launcher, next.getComponent());
            assertEquals("ks1000021", next.getStringExtra("username"));
            // The broker extra is a fixed code, while username is the name mapped above.
            assertEquals("KS", next.getStringExtra("broker"));
        } finally {
            mapTradingUser(main, null); // the customer's mapping is the server's: leave it as found
        }
    }

    @Test
    public void tradeWithoutTheTradingAppOpensItsStorePage() {
        MainActivity main = CustomerSignIn.as("100002", "Passw0rd");
        mapTradingUser(main, "ks1000021");
        try {
            Intent next = tapTrade(main);
            assertEquals(Intent.ACTION_VIEW, next.getAction());
            assertEquals("market://details?id=" + KSConfig.BASE_KS_CYBERTRADE_PACKAGE, next.getDataString());
        } finally {
            mapTradingUser(main, null);
        }
    }

    @Test
    public void appIntroPagesThroughOnceAndClosesWithDone() {
        MainActivity main = AppHost.startLoggedIn();
        AppIntro intro = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof AppIntro) intro = (AppIntro) f;
        assertNotNull(intro);
        View root = intro.getView();
        ViewPager pager = root.findViewById(R.id.selectiveViewPager);
        // The pager holds one page per intro image, and done stays invisible until the last page.
        assertEquals(BrokeConfig.AppIntroImageList.length, pager.getAdapter().getCount());
        assertEquals(View.INVISIBLE, root.findViewById(R.id.doneButton).getVisibility());
        // Starting at page 0, length - 1 taps on next reach the last index; with 4 images, 3 taps
        // end on item 3, where done becomes visible.
        for (int i = 1; i < BrokeConfig.AppIntroImageList.length; i++) root.findViewById(R.id.nextButton).performClick();
        assertEquals(BrokeConfig.AppIntroImageList.length - 1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, root.findViewById(R.id.doneButton).getVisibility());
        root.findViewById(R.id.doneButton).performClick();
        AppHost.runUntil(() -> false, 300);
        assertFalse(intro.isAdded());

        // A new splash run with the same stored state must not add AppIntro again, which shows
        // that the intro is remembered as seen.
        MainActivity again = AppHost.followTo(Robolectric.buildActivity(SplashScreenActivity.class).setup().get(), MainActivity.class, 30000);
        AppHost.runUntil(() -> false, 300);
        for (Fragment f : again.getSupportFragmentManager().getFragments()) assertFalse(f instanceof AppIntro);
    }

    @Test
    public void publishedEventShowsAfterSignInUntilClosed() throws Exception {
        AppHost.startLoggedIn();
        // Turns the event on at the server for the next sign-in; the finally turns it off so later
        // splash runs show no popup.
        server("/_stub/event?show=true", null);
        try {
            MainActivity main = AppHost.followTo(Robolectric.buildActivity(SplashScreenActivity.class).setup().get(), MainActivity.class, 30000);
            AlertDialog d = dialog();
            // The popup's content is a WebView, and its last loaded URL must be the event page
            // under the controller base.
            WebView page = (WebView) Shadows.shadowOf(d).getView();
            assertTrue(Shadows.shadowOf(page).getLastLoadedUrl().startsWith(Api.BASE_URL_CTRL + "/event/show.aspx"));
            d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // After the positive button closes the popup, another splash run stores fresh
            // loginData, whose IsShow must then be false.
            AppHost.runUntil(() -> false, 1500);
            AppHost.followTo(Robolectric.buildActivity(SplashScreenActivity.class).setup().get(), MainActivity.class, 30000);
            LoginDataModel login = new Gson().fromJson(prefs().getString("loginData", ""), LoginDataModel.class);
            assertEquals(false, login.getEvent().get("IsShow"));
        } finally {
            server("/_stub/event?show=false", null);
        }
    }

    @Test
    public void uncaughtErrorShowsTheCrashPageWhoseButtonRestarts() {
        MainActivity main = AppHost.startLoggedIn();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(handler instanceof ExceptionHandler);
        SecurityManager before = System.getSecurityManager();
        // checkPermission allows everything, so the manager can be swapped back later; only exit
        // is turned into a SecurityException.
        System.setSecurityManager(new SecurityManager() { // the handler ends the process; the test keeps the JVM
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            handler.uncaughtException(Thread.currentThread(), new IllegalStateException("a fault"));
            // Reaching fail means the handler returned without exiting; the caught
            // SecurityException is the expected path, and finally restores the earlier manager
            // either way.
            fail("the handler did not end the process");
        } catch (SecurityException expected) {
        } finally {
            System.setSecurityManager(before);
        }
        // The handler queued ExceptionOccurPage before trying to exit, so the shadow still holds
        // that intent.
        Intent crash = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(ExceptionOccurPage.class.getName(), crash.getComponent().getClassName());
        ExceptionOccurPage page = Robolectric.buildActivity(ExceptionOccurPage.class, crash).setup().get();
        page.findViewById(R.id.btnRelaunch).performClick();
        // Relaunch must start SwitchActivity and finish the crash page.
        assertEquals(SwitchActivity.class.getName(), Shadows.shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertTrue(page.isFinishing());
    }

    @Test
    public void logoutEndsTheServerSessionAndReturnsToThePreLoginRoute() throws Exception {
        MainActivity main = AppHost.startLoggedIn();
        // Rebuilds the session cookie header as name=value from the stored cookie_val_ entry for
        // that name.
        String cookie = "ASP.NET_SessionId" + "=" + prefs().getString("cookie_val_" + "ASP.NET_SessionId", "");
        // Proves the session is live before logout, so the false result later is caused by logout.
        assertTrue(server("/inbox/ReadUnReadNumber.aspx", cookie).getBoolean("success"));
        main.findViewById(R.id.btnTabMore).performClick();
        GridView[] grid = {null};
        assertTrue(AppHost.runUntil(() -> (grid[0] = main.findViewById(R.id.moreMenuList)) != null
                && grid[0].getAdapter() != null && grid[0].getCount() > 0, 20000));
        for (int i = 0; i < grid[0].getCount(); i++) {
            // Every item whose id is 6 is clicked; the test expects that click to open the logout
            // dialog used below.
            if (((MenuModel) grid[0].getItemAtPosition(i)).getId() == 6) grid[0].performItemClick(null, i, i);
        }
        dialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick(); // log out, no more push messages
        Intent[] next = {null};
        // Skips queued intents that have no component (compared as an empty name) or start other
        // classes, until SwitchActivity appears or 20 seconds pass.
        assertTrue(AppHost.runUntil(() -> (next[0] = Shadows.shadowOf(main).getNextStartedActivity()) != null
                && SwitchActivity.class.getName().equals(next[0].getComponent() == null ? "" : next[0].getComponent().getClassName()), 20000));
        // optBoolean yields false when success is absent, so the check passes whether the server
        // answers false or omits the field.
        assertFalse(server("/inbox/ReadUnReadNumber.aspx", cookie).optBoolean("success"));
        // Logout must also clear the stored cookie_key.
        assertEquals("", prefs().getString("cookie_key", ""));
    }
}
