package th.ai.ksec.login2phrase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.WebView;
import android.widget.EditText;

import com.ai.market_anyware.ksec.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import th.ai.ksec.login.Questionare;
import th.ai.norlenia.AppHost;
import th.ai.norlenia.MainActivity;
import th.ai.norlenia.SwitchActivity;
import th.ai.norlenia.mainpage.share.WebViewActivity;

/** Pre-login routing, the first-run terms and the customer sign-in (J06, J07, J08). */
@RunWith(RobolectricTestRunner.class)
public class CustomerLoginTest {

    static SharedPreferences prefs() {
        Context c = RuntimeEnvironment.getApplication();
        return c.getSharedPreferences(c.getString(com.norlenia.kschat.R.string.config_key), Context.MODE_PRIVATE);
    }

    /** Restarts the app the way a relogin does (SwitchActivity) after the terms were agreed to. */
    static MainLoginActivity loginScreen() {
        prefs().edit().putBoolean("isFirstTime", false).commit();
        Activity start = Robolectric.buildActivity(SwitchActivity.class).setup().get();
        MainLoginActivity login = AppHost.followTo(start, MainLoginActivity.class, 30000);
        assertNotNull("login screen not reached", login);
        return login;
    }

    static void signIn(MainLoginActivity login, String account, String password) {
        ((EditText) login.findViewById(R.id.account_number)).setText(account);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.signIn).performClick();
    }

    /** Waits for an alert (not the loading dialog) and returns its message. */
    static String alertMessage() {
        assertTrue("no alert", AppHost.runUntil(() -> AppHost.shownDialog() instanceof AlertDialog
                && !(AppHost.shownDialog() instanceof ProgressDialog), 30000));
        return String.valueOf(Shadows.shadowOf((AlertDialog) AppHost.shownDialog()).getMessage());
    }

    @Test
    public void firstStartShowsTheTermsThenTheLoginScreen() {
        Activity start = Robolectric.buildActivity(SwitchActivity.class).setup().get();
        ScreenDisclaimer terms = AppHost.followTo(start, ScreenDisclaimer.class, 30000);
        assertNotNull(terms);
        WebView page = terms.findViewById(R.id.webView);
        assertEquals("file:///android_asset/scbs/html/ksterms.html", Shadows.shadowOf(page).getLastLoadedUrl());

        terms.agreeClick();
        assertNotNull(AppHost.followTo(terms, MainLoginActivity.class, 10000));
        assertFalse(prefs().getBoolean("isFirstTime", true));
    }

    @Test
    public void customerSignsInToTheMainScreen() {
        MainLoginActivity login = loginScreen();
        signIn(login, "100002", "Passw0rd");
        assertNotNull(AppHost.followTo(login, MainActivity.class, 60000));
        assertTrue(prefs().getBoolean("ksIsCusLogin", false));
        assertEquals("100002", prefs().getString("ksCustcode", ""));
    }

    @Test
    public void wrongPasswordOffersTheForgotPasswordPage() {
        MainLoginActivity login = loginScreen();
        signIn(login, "100002", "WrongPass1");
        assertTrue(alertMessage().startsWith("The account number or password is wrong"));
        AppHost.pressPositive();
        Intent page = Shadows.shadowOf(login).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("URL").startsWith("https://sso-gateway.example/"));
    }

    @Test
    public void emptyAccountNumberIsRefusedBeforeAnyRequest() {
        MainLoginActivity login = loginScreen();
        signIn(login, "", "Passw0rd");
        assertEquals("Please enter your account number.", alertMessage());
        assertNull(Shadows.shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void forcedPasswordChangeLeadsToTheMainScreen() {
        MainLoginActivity login = loginScreen();
        signIn(login, "100003", "Temp1234");
        ForceChangePassword change = AppHost.followTo(login, ForceChangePassword.class, 60000);
        assertNotNull(change);
        ((EditText) change.findViewById(R.id.new_password)).setText("Fresh2024");
        ((EditText) change.findViewById(R.id.confirm_new_password)).setText("Fresh2024");
        change.findViewById(R.id.submit).performClick();
        assertEquals("Your password has been changed.", alertMessage());
        AppHost.pressPositive();
        assertNotNull(AppHost.followTo(change, MainActivity.class, 10000));
    }

    @Test
    public void activationThenNewPasswordSignsTheCustomerIn() {
        MainLoginActivity login = loginScreen();
        signIn(login, "100004", "Whatever1");
        assertEquals("This account has not been activated yet. Activate it now?", alertMessage());
        AppHost.pressPositive();
        MainActivate activate = AppHost.followTo(login, MainActivate.class, 10000);
        assertNotNull(activate);
        ((EditText) activate.findViewById(R.id.account_number)).setText("100004");
        ((EditText) activate.findViewById(R.id.idcard)).setText("1100100100004");
        activate.findViewById(R.id.activate).performClick();
        SetupNewPassword setup = AppHost.followTo(activate, SetupNewPassword.class, 30000);
        assertNotNull(setup);
        ((EditText) setup.findViewById(R.id.password)).setText("Kanya2024");
        ((EditText) setup.findViewById(R.id.confirm_password)).setText("Kanya2024");
        setup.findViewById(R.id.submit).performClick();
        // right group 11 without an investor type: the questionnaire comes first
        assertNotNull(AppHost.followTo(setup, Questionare.class, 60000));
    }
}
