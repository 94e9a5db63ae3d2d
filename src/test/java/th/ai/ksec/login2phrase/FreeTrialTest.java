/*
 * Covers the free-trial tab of the login screen: registering a trial account and signing in with
 * the password the app announces. It also covers resending a password for a known or an unknown
 * email, and refusing an empty email. The page helper waits until the fragment in the trial tab's
 * container has the wanted type and a view, which lets each step wait for the tab to switch pages.
 * unique() makes emails and mobile numbers differ between runs, so new registrations do not clash
 * with earlier ones.
 */
package th.ai.ksec.login2phrase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ai.market_anyware.ksec.R;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import th.ai.ksec.login.OpenAccount;
import th.ai.norlenia.AppHost;

/** The free-trial tab of the login screen: register, sign in, resend the password. */
@RunWith(RobolectricTestRunner.class)
public class FreeTrialTest {

    static String unique() {
        // Keeps the last eight digits of nanoTime, zero-padded. For example, 1234567890123 gives
        // 67890123, and 4567 gives 00004567.
        return String.format("%08d", System.nanoTime() % 100000000L);
    }

    static MainLoginActivity trialTab() {
        MainLoginActivity login = CustomerLoginTest.loginScreen();
        login.findViewById(R.id.free_trial).performClick();
        return login;
    }

    /** The page (fragment) shown in the free-trial tab, once it is of the given type. */
    static View page(MainLoginActivity login, Class<? extends Fragment> type) {
        Fragment[] f = {null};
        // The assignment inside the condition keeps the fragment from the latest poll in a
        // one-element array, because a lambda cannot assign a local.
        assertTrue(AppHost.runUntil(() -> type.isInstance(f[0] = login.getSupportFragmentManager()
                .findFragmentById(R.id.free_trial_wrapper)) && f[0].getView() != null, 10000));
        return f[0].getView();
    }

    static void type(View page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    @Test
    public void registeredTrialSignsInAndMeetsTheOpenAccountGate() {
        MainLoginActivity login = trialTab();
        // The sign-in page shows first in the trial tab; its register link switches the tab to the
        // form.
        page(login, FreeTrialSignIn.class).findViewById(R.id.register).performClick();
        View form = page(login, FreeTrialRegister.class);
        String email = "trial" + unique() + "@mail.example";
        type(form, R.id.name, "Nok");
        type(form, R.id.lastname, "Trial");
        type(form, R.id.email, email);
        // "09" plus the eight digits of unique() gives a ten-digit mobile number.
        type(form, R.id.mobile, "09" + unique());
        form.findViewById(R.id.registerBtn).performClick();
        // After the register tap, a confirmation panel must appear and repeat the entered email
        // before the final confirm.
        assertTrue(AppHost.runUntil(() -> form.findViewById(R.id.confirmLayout).getVisibility() == View.VISIBLE, 30000));
        assertEquals(email, ((TextView) form.findViewById(R.id.confirm_email)).getText().toString());
        form.findViewById(R.id.confirm).performClick();

        // The group captures the run of digits that follows "the password " in the alert text.
        Matcher m = Pattern.compile("the password (\\d+)").matcher(CustomerLoginTest.alertMessage());
        assertTrue(m.find());
        AppHost.pressPositive();
        View signIn = page(login, FreeTrialSignIn.class);
        // The sign-in page must come back with the registered email already filled in.
        assertEquals(email, ((EditText) signIn.findViewById(R.id.email)).getText().toString());
        type(signIn, R.id.password, m.group(1));
        signIn.findViewById(R.id.signIn).performClick();

        // The trial sign-in must end in the open-account alert, whose OK leads to the OpenAccount
        // screen.
        assertEquals("Your free trial has ended. Open an account to keep using the app.", CustomerLoginTest.alertMessage());
        AppHost.pressPositive();
        assertNotNull(AppHost.followTo(login, OpenAccount.class, 10000));
    }

    @Test
    public void resendSendsTheDetailsAndReturnsToSignIn() throws Exception {
        String email = "resend" + unique() + "@mail.example";
        // Registers a trial account directly over HTTP with a form-encoded POST, so the resend
        // below is for an email that exists.
        HttpURLConnection c = (HttpURLConnection) new URL("https://api.trading-api.example/BrokerRegister/KSAndVerifyV2.aspx").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("email=" + URLEncoder.encode(email, "UTF-8") + "&name=Dao&lastname=Trial&mobile=08" + unique()
                    + "&password=12345678").getBytes(StandardCharsets.UTF_8));
        }
        // Reading the response code completes the request; anything but 200 stops the test before
        // the UI part.
        assertEquals(200, c.getResponseCode());

        MainLoginActivity login = trialTab();
        page(login, FreeTrialSignIn.class).findViewById(R.id.resend_password).performClick();
        View resend = page(login, FreeTrialResend.class);
        type(resend, R.id.email, email);
        resend.findViewById(R.id.resend).performClick();
        assertEquals("Your password has been sent again.", CustomerLoginTest.alertMessage());
        AppHost.pressPositive();
        // page() fails the test if the sign-in page does not return within ten seconds.
        page(login, FreeTrialSignIn.class);
    }

    @Test
    public void resendForAnUnknownEmailLeadsToRegistration() {
        MainLoginActivity login = trialTab();
        page(login, FreeTrialSignIn.class).findViewById(R.id.resend_password).performClick();
        View resend = page(login, FreeTrialResend.class);
        type(resend, R.id.email, "nobody" + unique() + "@mail.example");
        resend.findViewById(R.id.resend).performClick();
        assertTrue(CustomerLoginTest.alertMessage().startsWith("There is no free-trial account"));
        AppHost.pressPositive();
        // An unknown email must switch the tab to the registration form once the alert is closed.
        page(login, FreeTrialRegister.class);
    }

    @Test
    public void signInWithoutAnEmailIsRefused() {
        MainLoginActivity login = trialTab();
        View signIn = page(login, FreeTrialSignIn.class);
        // The email is emptied explicitly, so a value already filled in cannot satisfy the check.
        type(signIn, R.id.email, "");
        type(signIn, R.id.password, "12345678");
        signIn.findViewById(R.id.signIn).performClick();
        assertEquals("Please enter your e-mail address.", CustomerLoginTest.alertMessage());
    }
}
