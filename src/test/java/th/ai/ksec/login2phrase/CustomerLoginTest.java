/*
 * Exercises the customer side of login: the first-run terms, sign-in with good and bad input,
 * forced password change, activation, session resume and the fingerprint prompt. Shared helpers
 * read the app's preference file and reach the login screen through the start activity with the
 * terms already agreed. They also fill in and submit the sign-in form, and wait for an alert to
 * return its message. BackupSiteTest reuses these helpers. AppHost.followTo follows navigation by
 * starting each activity the app asks for until one of the wanted type appears. A hook run before
 * and after every test clears the static fingerprint store, so no test inherits an enrolled user.
 */
package th.ai.ksec.login2phrase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.ai.market_anyware.ksec.R;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

import th.ai.ksec.login.Questionare;
import th.ai.norlenia.AppHost;
import th.ai.norlenia.MainActivity;
import th.ai.norlenia.SwitchActivity;
import th.ai.norlenia.data.BioProvider;
import th.ai.norlenia.mainpage.share.WebViewActivity;

/** Pre-login routing, the first-run terms and the customer sign-in. */
@RunWith(RobolectricTestRunner.class)
public class CustomerLoginTest {

    public static SharedPreferences prefs() {
        Context c = RuntimeEnvironment.getApplication();
        // The file name comes from a string resource, so the tests read and write the same file
        // the app uses.
        return c.getSharedPreferences(c.getString(com.norlenia.kschat.R.string.config_key), Context.MODE_PRIVATE);
    }

    /** Restarts the app the way a relogin does (SwitchActivity) after the terms were agreed to. */
    public static MainLoginActivity loginScreen() {
        // commit() writes synchronously, so SwitchActivity sees the flag when it is built on the
        // next line.
        prefs().edit().putBoolean("isFirstTime", false).commit();
        Activity start = Robolectric.buildActivity(SwitchActivity.class).setup().get();
        MainLoginActivity login = AppHost.followTo(start, MainLoginActivity.class, 30000);
        assertNotNull("login screen not reached", login);
        return login;
    }

    public static void signIn(MainLoginActivity login, String account, String password) {
        ((EditText) login.findViewById(R.id.account_number)).setText(account);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        // Only taps the button; each caller waits for the outcome it expects.
        login.findViewById(R.id.signIn).performClick();
    }

    /** Waits for an alert (not the loading dialog) and returns its message. */
    public static String alertMessage() {
        // ProgressDialog extends AlertDialog, so it is excluded explicitly, or a loading spinner
        // would be taken for the alert.
        assertTrue("no alert", AppHost.runUntil(() -> AppHost.shownDialog() instanceof AlertDialog
                && !(AppHost.shownDialog() instanceof ProgressDialog), 30000));
        // A null message becomes the text "null" through String.valueOf instead of throwing.
        return String.valueOf(Shadows.shadowOf((AlertDialog) AppHost.shownDialog()).getMessage());
    }

    @Test
    public void firstStartShowsTheTermsThenTheLoginScreen() {
        // No flag is written beforehand, so the start screen is expected to route to the terms.
        Activity start = Robolectric.buildActivity(SwitchActivity.class).setup().get();
        ScreenDisclaimer terms = AppHost.followTo(start, ScreenDisclaimer.class, 30000);
        assertNotNull(terms);
        WebView page = terms.findViewById(R.id.webView);
        assertEquals("file:///android_asset/scbs/html/ksterms.html", Shadows.shadowOf(page).getLastLoadedUrl());

        terms.agreeClick();
        assertNotNull(AppHost.followTo(terms, MainLoginActivity.class, 10000));
        // The default of true makes this fail unless agreeing actually wrote isFirstTime as false.
        assertFalse(prefs().getBoolean("isFirstTime", true));
    }

    @Test
    public void refusingTheTermsClosesTheAppAndAsksAgainNextTime() {
        Activity start = Robolectric.buildActivity(SwitchActivity.class).setup().get();
        ScreenDisclaimer terms = AppHost.followTo(start, ScreenDisclaimer.class, 30000);
        terms.disagreeClick();
        // The wait's result is ignored; the assertion below reports a screen that never finishes.
        AppHost.runUntil(terms::isFinishing, 5000);
        assertTrue(terms.isFinishing());
        // Refusing must start no other screen.
        assertNull(Shadows.shadowOf(terms).getNextStartedActivity());
        // The flag must stay unwritten or true, so the terms are asked again on the next start.
        assertTrue(prefs().getBoolean("isFirstTime", true));
    }

    @Test
    public void customerSignsInToTheMainScreen() {
        MainLoginActivity login = loginScreen();
        signIn(login, "100002", "Passw0rd");
        assertNotNull(AppHost.followTo(login, MainActivity.class, 60000));
        // A successful sign-in must record both the customer-login flag and the account code in
        // preferences.
        assertTrue(prefs().getBoolean("ksIsCusLogin", false));
        assertEquals("100002", prefs().getString("ksCustcode", ""));
    }

    @Test
    public void wrongPasswordOffersTheForgotPasswordPage() {
        MainLoginActivity login = loginScreen();
        signIn(login, "100002", "WrongPass1");
        assertTrue(alertMessage().startsWith("The account number or password is wrong"));
        AppHost.pressPositive();
        // peekNextStartedActivity waits without consuming the intent, so getNextStartedActivity
        // below still returns it.
        AppHost.runUntil(() -> Shadows.shadowOf(login).peekNextStartedActivity() != null, 5000);
        Intent page = Shadows.shadowOf(login).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // Only the URL prefix is checked, so any path or query after it is accepted.
        assertTrue(page.getStringExtra("URL").startsWith("https://sso-gateway.example/"));
    }

    @Test
    public void forgotPasswordOpensTheBrokersPage() {
        MainLoginActivity login = loginScreen();
        login.findViewById(R.id.forgotPassword).performClick();
        WebViewActivity page = AppHost.followTo(login, WebViewActivity.class, 10000);
        assertNotNull(page);
        assertEquals("Forgot Password", ((TextView) page.findViewById(R.id.titleText)).getText().toString());
        WebView web = page.findViewById(R.id.web_view);
        // Only the URL prefix is checked, as above.
        assertTrue(Shadows.shadowOf(web).getLastLoadedUrl().startsWith("https://sso-gateway.example/sso_gateway/"));
    }

    @Test
    public void emptyAccountNumberIsRefusedBeforeAnyRequest() {
        MainLoginActivity login = loginScreen();
        signIn(login, "", "Passw0rd");
        assertEquals("Please enter your account number.", alertMessage());
        // The refusal must start no screen at all.
        assertNull(Shadows.shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void forcedPasswordChangeLeadsToTheMainScreen() throws Exception {
        // The operator calls run first, so the account has a fresh temporary password and mail
        // before the app is started.
        BackupSiteTest.operator("/_stub/resetPassword?custCode=100003");
        // The regex keeps the word between " is " and the closing full stop. For example, a text
        // ending "... is Ab12." yields Ab12. A text that does not match comes back unchanged.
        String temporary = BackupSiteTest.operator("/_stub/mail?custCode=100003").getString("text").replaceAll(".* is (\\w+)\\.$", "$1");
        MainLoginActivity login = loginScreen();
        signIn(login, "100003", temporary);
        ForceChangePassword change = AppHost.followTo(login, ForceChangePassword.class, 60000);
        assertNotNull(change);
        // nanoTime % 10000 gives a suffix from 0 to 9999 that changes between runs. For example,
        // 123456789 gives Fresh6789.
        String fresh = "Fresh" + System.nanoTime() % 10000;
        ((EditText) change.findViewById(R.id.new_password)).setText(fresh);
        ((EditText) change.findViewById(R.id.confirm_new_password)).setText(fresh);
        change.findViewById(R.id.submit).performClick();
        assertEquals("Your password has been changed.", alertMessage());
        AppHost.pressPositive();
        assertNotNull(AppHost.followTo(change, MainActivity.class, 10000));
    }

    @Test
    public void activationThenNewPasswordSignsTheCustomerIn() {
        // Reaching the login screen first gives the activation screen a parent intent to be built
        // from.
        MainLoginActivity login = loginScreen();
        // as the "not activated" dialog opens it (HelperKSDialog type 6)
        MainActivate activate = Robolectric.buildActivity(MainActivate.class,
                new Intent(login, MainActivate.class).putExtra("switchView", false)).setup().get();
        ((EditText) activate.findViewById(R.id.account_number)).setText("100004");
        ((EditText) activate.findViewById(R.id.idcard)).setText("1100100100004");
        // Activation with a matching account number and ID card must lead to the new-password
        // screen.
        activate.findViewById(R.id.activate).performClick();
        SetupNewPassword setup = AppHost.followTo(activate, SetupNewPassword.class, 30000);
        assertNotNull(setup);
        ((EditText) setup.findViewById(R.id.password)).setText("Kanya2024");
        ((EditText) setup.findViewById(R.id.confirm_password)).setText("Kanya2024");
        setup.findViewById(R.id.submit).performClick();
        // right group 11 without an investor type: the questionnaire comes first
        assertNotNull(AppHost.followTo(setup, Questionare.class, 60000));
    }

    @Test
    public void activationWithTheWrongIdCardIsRefused() {
        MainLoginActivity login = loginScreen();
        MainActivate activate = Robolectric.buildActivity(MainActivate.class,
                new Intent(login, MainActivate.class).putExtra("switchView", false)).setup().get();
        ((EditText) activate.findViewById(R.id.account_number)).setText("100004");
        ((EditText) activate.findViewById(R.id.idcard)).setText("1100100100009");
        activate.findViewById(R.id.activate).performClick();
        // A mismatched ID card must be refused by an alert whose text starts with the mismatch
        // message.
        assertTrue(alertMessage().startsWith("The account number and ID card number do not match"));
        AppHost.pressPositive();
        // The condition never holds, so this always runs the looper for the full 300 ms, giving
        // the app time to start a screen if it would.
        AppHost.runUntil(() -> false, 300);
        assertNull(Shadows.shadowOf(activate).getNextStartedActivity());
    }

    @Test
    public void savedSessionResumesStraightToTheMainScreen() {
        MainLoginActivity login = loginScreen();
        signIn(login, "100002", "Passw0rd");
        assertNotNull(AppHost.followTo(login, MainActivity.class, 60000));

        // A second start, with no new sign-in, must go from the saved session straight to the main
        // screen.
        Activity again = Robolectric.buildActivity(SwitchActivity.class).setup().get();
        assertNotNull(AppHost.followTo(again, MainActivity.class, 30000));
    }

    /** BioProvider keeps its store for the life of the process; each test here is a new app. */
    @Before
    @After
    public void forgetTheFingerprintStore() throws Exception {
        // Reflection reaches the store field directly; because it is static, set ignores its first
        // argument and stores null.
        Field kept = BioProvider.class.getDeclaredField("biometric");
        kept.setAccessible(true);
        kept.set(null, null);
    }

    @Test
    public void enrolledFingerprintSignsInWithTheStoredPassword() {
        Context c = RuntimeEnvironment.getApplication();
        // Shadow.extract gives Robolectric's fingerprint shadow, where the test declares hardware
        // present and one enrolled finger.
        ShadowFingerprintManager reader = Shadow.extract(c.getSystemService(FingerprintManager.class));
        reader.setIsHardwareDetected(true);
        reader.setDefaultFingerprints(1);
        // The device lock is also marked secure, along with the enrolled fingerprint.
        Shadows.shadowOf(c.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        // The stored account code and the saved fingerprint entry both name 100002, so the login
        // screen has an enrolled user to offer.
        prefs().edit().putString("ksCustcode", "100002").commit();
        BioProvider.provideBiometric(c).saveFingerprint(true, "100002", "Passw0rd");

        MainLoginActivity login = loginScreen();
        // The prompt is a fragment tagged AuthDialog; the test waits for it before simulating a
        // successful touch.
        assertTrue(AppHost.runUntil(() -> login.getSupportFragmentManager().findFragmentByTag("AuthDialog") != null, 10000));
        reader.authenticationSucceeds();
        assertNotNull(AppHost.followTo(login, MainActivity.class, 60000));
    }

    /** The first login screen prompts for the fingerprint too when no password is stored. */
    @Test
    public void firstLoginScreenPromptsForTheFingerprintWithoutAStoredPassword() {
        // Unlike the test above, no hardware, lock or account code is set up; only the fingerprint
        // entry is saved.
        BioProvider.provideBiometric(RuntimeEnvironment.getApplication()).saveFingerprint(true, "100002", "Passw0rd");
        // This is the login activity of the other package, built directly rather than reached
        // through the start screen.
        th.ai.ksec.login.MainLoginActivity login = Robolectric.buildActivity(th.ai.ksec.login.MainLoginActivity.class).setup().get();
        assertTrue(AppHost.runUntil(() -> login.getSupportFragmentManager().findFragmentByTag("AuthDialog") != null, 5000));
    }

    /** A malformed email on the first sign-in problem screen is refused with no loading dialog left up. */
    @Test
    public void signInProblemRefusesAMalformedEmailWithoutLoading() {
        th.ai.ksec.login.SignInProblem problem = Robolectric.buildActivity(th.ai.ksec.login.SignInProblem.class).setup().get();
        ((EditText) problem.findViewById(R.id.email)).setText("someone@");
        problem.findViewById(R.id.verify_email).performClick();
        // The shown dialog's message must be the app's own email-incorrect string.
        assertEquals(problem.getString(R.string.email_incorrect), AppHost.message(AppHost.shownDialog()));
        // Every dialog shown so far is scanned, so a loading dialog left open under the alert
        // would fail the test.
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }

    @Test
    public void noFingerprintPromptWithoutAnEnrolledUser() {
        MainLoginActivity login = loginScreen();
        // The condition never holds, so the full 500 ms passes, giving a late prompt time to
        // appear.
        AppHost.runUntil(() -> false, 500);
        // With no fingerprint saved, the login screen must add no AuthDialog fragment.
        assertNull(login.getSupportFragmentManager().findFragmentByTag("AuthDialog"));
    }
}
