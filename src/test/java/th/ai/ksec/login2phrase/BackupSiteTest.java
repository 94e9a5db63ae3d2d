/*
 * Checks the sign-in path when the login site is switched to the backup. The app must start on the
 * backup activation screen and announce the switch. It then sends a temporary password by mail,
 * and the customer signs in with that password. The operator helper fetches a path over HTTP and
 * parses the whole body as one JSON object. The After hook switches the site back, so later tests
 * begin on the main site.
 */
package th.ai.ksec.login2phrase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.ai.market_anyware.ksec.R;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import th.ai.norlenia.AppHost;
import th.ai.norlenia.MainActivity;
import th.ai.norlenia.SwitchActivity;

/** The broker's backup (DR) site: temporary password and sign-in. */
@RunWith(RobolectricTestRunner.class)
public class BackupSiteTest {

    /** The broker's operator (and the customer's mailbox), reached over HTTP as the app reaches the server. */
    public static JSONObject operator(String path) throws Exception {
        // try-with-resources closes the stream even when parsing throws; the body is read in full,
        // then decoded as UTF-8.
        try (InputStream in = new URL("https://api.trading-api.example" + path).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @After
    public void backToTheMainSite() throws Exception {
        // JUnit runs this even when the test fails, so a failed run does not leave the site
        // switched.
        operator("/_stub/site?LoginURL=0");
    }

    @Test
    public void backupSiteSignsInWithATemporaryPassword() throws Exception {
        operator("/_stub/site?LoginURL=1");
        // commit() writes at once, so the start activity built next already sees the terms as
        // agreed.
        CustomerLoginTest.prefs().edit().putBoolean("isFirstTime", false).commit();
        Activity start = Robolectric.buildActivity(SwitchActivity.class).setup().get();
        MainActivateBackup activate = AppHost.followTo(start, MainActivateBackup.class, 30000);
        assertNotNull(activate);
        // The first alert on the backup screen must announce the maintenance switch before any
        // input.
        assertEquals("The main site is under maintenance. You are using the backup site.", CustomerLoginTest.alertMessage());
        AppHost.pressPositive();

        ((EditText) activate.findViewById(R.id.account_number)).setText("100002");
        ((EditText) activate.findViewById(R.id.idcard)).setText("1100100100002");
        activate.findViewById(R.id.activate).performClick();
        // Activation must answer with a masked mailbox; the alert is closed before following to
        // the login screen.
        assertEquals("A temporary password has been sent to ma***@mail.example.", CustomerLoginTest.alertMessage());
        AppHost.pressPositive();
        MainLoginActivityBackup login = AppHost.followTo(activate, MainLoginActivityBackup.class, 10000);
        assertNotNull(login);

        String mail = operator("/_stub/mail?custCode=100002").getString("text");
        // Removes every non-digit from the mail text and keeps the digits that remain as the
        // password.
        String temporary = mail.replaceAll("\\D", "");
        CustomerLoginTest.signIn(login, "100002", temporary);
        assertNotNull(AppHost.followTo(login, MainActivity.class, 60000));
    }
}
