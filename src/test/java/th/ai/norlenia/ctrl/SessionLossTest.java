/*
 * Signs a customer in through the login screens and ends that session on the server, using the
 * session cookie the app stored. It then taps a tab so the app makes a request that meets the
 * ended session. The test expects the session-ended alert, a return to PreLoginActivity once the
 * alert is confirmed, and a cleared cookie_key in preferences.
 */
package th.ai.norlenia.ctrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;

import com.ai.market_anyware.ksec.R;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import th.ai.ksec.login2phrase.CustomerLoginTest;
import th.ai.ksec.login2phrase.MainLoginActivity;
import th.ai.ksec.login2phrase.PreLoginActivity;
import th.ai.norlenia.AppHost;
import th.ai.norlenia.MainActivity;

/** A session that ended on the server: the session dialog, logout and the way back to the login screens. */
@RunWith(RobolectricTestRunner.class)
public class SessionLossTest {

    @Test
    public void endedSessionLeadsBackToTheLoginScreens() throws Exception {
        MainLoginActivity login = CustomerLoginTest.loginScreen();
        CustomerLoginTest.signIn(login, "100002", "Passw0rd");
        MainActivity main = AppHost.followTo(login, MainActivity.class, 60000);
        // This is the same preferences file in which the app keeps its cookies.
        SharedPreferences prefs = main.getSharedPreferences(main.getString(R.string.config_key), Context.MODE_PRIVATE);
        // the session ends elsewhere (signed out from another device)
        HttpURLConnection c = (HttpURLConnection) new URL("https://api.trading-api.example/Auth/logout").openConnection();
        c.setRequestMethod("POST");
        // Sends the app's own session id, so the server ends exactly the session the app holds; if
        // no id is stored, the value is empty.
        c.setRequestProperty("Cookie", "ASP.NET_SessionId=" + prefs.getString("cookie_val_ASP.NET_SessionId", ""));
        // getResponseCode sends the request; a 200 confirms the logout went through before the app
        // is touched.
        assertEquals(200, c.getResponseCode());

        // A tap on the More tab makes the app call the server with the session that has ended.
        main.findViewById(R.id.btnTabMore).performClick();
        // ProgressDialog extends AlertDialog, so the loading spinner is excluded; otherwise the
        // wait could end on the spinner instead of the alert.
        assertTrue(AppHost.runUntil(() -> AppHost.shownDialog() instanceof AlertDialog
                && !(AppHost.shownDialog() instanceof ProgressDialog), 30000));
        assertEquals("Your session has ended. Please sign in again.",
                String.valueOf(Shadows.shadowOf((AlertDialog) AppHost.shownDialog()).getMessage()));
        // Confirming the alert starts the app's logout and return to the login screens.
        AppHost.pressPositive();
        assertNotNull(AppHost.followTo(main, PreLoginActivity.class, 30000));
        // After the logout, the stored cookie key must be empty.
        assertEquals("", prefs.getString("cookie_key", ""));
    }
}
