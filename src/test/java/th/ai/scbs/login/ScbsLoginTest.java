/*
 * Robolectric tests that drive the older sign-in screens end to end: demo login, demo account
 * creation, a saved single sign-on whose realtime access has expired, and linking a broker
 * account. Each test builds an activity, types into its EditText fields by id and clicks buttons.
 * It then uses AppHost to wait for the next activity or an alert and checks the alert text. Some
 * tests seed the app's shared preferences under config_key before the first screen starts, and
 * several call the HTTP endpoints directly to set up or confirm server state. Each test derives a
 * fresh email from System.nanoTime so repeated runs do not collide on the server.
 */
package th.ai.scbs.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.ai.market_anyware.ksec.R;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import th.ai.ksec.login2phrase.BackupSiteTest;
import th.ai.norlenia.AppHost;
import th.ai.norlenia.MainActivity;
import th.ai.norlenia.SplashScreenActivity;

/** The older flavour's sign-in screens, reached when the launcher's login fails. */
@RunWith(RobolectricTestRunner.class)
public class ScbsLoginTest {

    /**
     * Waits up to 30 s for an AlertDialog that is not a ProgressDialog, which extends AlertDialog,
     * so a loading spinner never counts as the alert. It fails with "no alert" on timeout and
     * otherwise returns the message read through the Robolectric shadow; String.valueOf turns a
     * null message into "null" instead of throwing.
     */
    static String alertMessage() {
        assertTrue("no alert", AppHost.runUntil(() -> AppHost.shownDialog() instanceof AlertDialog
                && !(AppHost.shownDialog() instanceof ProgressDialog), 30000));
        return String.valueOf(Shadows.shadowOf((AlertDialog) AppHost.shownDialog()).getMessage());
    }

    /**
     * Throws ClassCastException if the id names a view that is not an EditText, and
     * NullPointerException if no view under root has that id.
     */
    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** The demo login screen as the launcher opens it after a failed login. */
    static LoginDemoActivity demoLogin() {
        // setup() runs the activity through create, start and resume with an explicit intent. The
        // wait below is not asserted, so a button that never appears only fails later at the first
        // findViewById or click.
        LoginDemoActivity a = Robolectric.buildActivity(LoginDemoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginDemoActivity.class)).setup().get();
        AppHost.runUntil(() -> a.findViewById(R.id.btn_signin) != null, 5000);
        return a;
    }

    @Test
    public void newDemoAccountSignsInThroughTheLauncher() {
        LoginDemoActivity login = demoLogin();
        login.findViewById(R.id.btn_createnew).performClick();
        CreateDemoActivity create = AppHost.followTo(login, CreateDemoActivity.class, 10000);
        assertNotNull(create);
        AppHost.runUntil(() -> create.findViewById(R.id.btn_create) != null, 5000);
        String email = "demo" + System.nanoTime() % 100000000L + "@mail.example";
        type(create.getWindow().getDecorView(), R.id.tb_name, "Demo");
        type(create.getWindow().getDecorView(), R.id.tb_email, email);
        type(create.getWindow().getDecorView(), R.id.tb_password, "demo1234");
        // The confirmation differs from the password in its last two digits, so the first click
        // must give the mismatch alert; it is retyped to match before the second click.
        type(create.getWindow().getDecorView(), R.id.tb_password_confirm, "demo1243");
        create.findViewById(R.id.btn_create).performClick();
        assertEquals("Password are not match", alertMessage());
        AppHost.pressPositive();
        type(create.getWindow().getDecorView(), R.id.tb_password_confirm, "demo1234");
        create.findViewById(R.id.btn_create).performClick();
        assertEquals("Please check email to active your account", alertMessage());
        AppHost.pressPositive();

        // Dismissing the activation alert sends the create screen back to the demo login, where
        // the new account signs in.
        LoginDemoActivity again = AppHost.followTo(create, LoginDemoActivity.class, 10000);
        assertNotNull(again);
        AppHost.runUntil(() -> again.findViewById(R.id.btn_signin) != null, 5000);
        type(again.getWindow().getDecorView(), R.id.tb_username, email);
        type(again.getWindow().getDecorView(), R.id.tb_password, "demo1234");
        again.findViewById(R.id.btn_signin).performClick();
        SplashScreenActivity splash = AppHost.followTo(again, SplashScreenActivity.class, 10000);
        assertNotNull(splash);
        // The first sign-in shows the terms dialog; pressing positive accepts them, and the splash
        // then has up to 60 s to open MainActivity.
        assertTrue(AppHost.runUntil(() -> AppHost.shownDialog() != null, 30000));   // the terms, first time
        AppHost.pressPositive();
        assertNotNull(AppHost.followTo(splash, MainActivity.class, 60000));
    }

    @Test
    public void demoSignInWithoutAPasswordIsRefused() {
        LoginDemoActivity login = demoLogin();
        type(login.getWindow().getDecorView(), R.id.tb_username, "someone@mail.example");
        login.findViewById(R.id.btn_signin).performClick();
        assertEquals("Please input password", alertMessage());
        // Nothing was queued for launch, which shows the missing password was refused on the
        // device before any sign-in started.
        assertEquals(null, Shadows.shadowOf(login).getNextStartedActivity());
    }

    /** Posts a form to the server stand-in as another client would and returns its JSON answer. */
    static JSONObject post(String path, String form) throws Exception {
        // setDoOutput makes HttpURLConnection send a POST. The form is written as raw UTF-8 with
        // no Content-Type set. getInputStream throws IOException on an error status, so a failed
        // call aborts the test.
        HttpURLConnection c = (HttpURLConnection) new URL("https://api.trading-api.example" + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void savedSignInWithExpiredRealtimeEndsAtTheExpiryPage() throws Exception {
        // an earlier sign-in on this device left the user name and its password token
        String name = "sso" + System.nanoTime() % 100000000L + "@mail.example";
        // Registers a demo account and then signs in to obtain its PWSE token. Storing that token
        // with the user name and password reproduces the preferences an earlier sign-in leaves.
        post("/BrokerRegister/SCBSDemo.aspx", "username=" + name + "&firstname=Sso&password=sso12345");
        String pwse = post("/Authen/login.aspx", "username=" + name + "&password=sso12345").getJSONObject("data").getString("PWSE");
        RuntimeEnvironment.getApplication().getSharedPreferences(RuntimeEnvironment.getApplication()
                .getString(R.string.config_key), 0).edit().putString("username", name).putString("password", "sso12345")
                .putString("password_demo", pwse).commit();

        // With saved credentials MainLogin goes on to VerifySSO by itself. VerifySSO shows the
        // expire_message alert, and its positive button leads to ExpirePage.
        MainLogin login = Robolectric.buildActivity(MainLogin.class).setup().get();
        VerifySSO verify = AppHost.followTo(login, VerifySSO.class, 30000);
        assertNotNull(verify);
        assertEquals(verify.getString(R.string.expire_message), alertMessage());
        AppHost.pressPositive();
        ExpirePage expire = AppHost.followTo(verify, ExpirePage.class, 10000);
        assertNotNull(expire);
    }

    @Test
    public void linkingABrokerAccountCreatesASignInAndAPasscode() throws Exception {
        // Marks the app as not on its first run before MainLogin starts; the test then waits up to
        // 30 s for the create-account button.
        RuntimeEnvironment.getApplication().getSharedPreferences(RuntimeEnvironment.getApplication()
                .getString(R.string.config_key), 0).edit().putBoolean("is_first", false).commit();
        MainLogin login = Robolectric.buildActivity(MainLogin.class).setup().get();
        assertTrue(AppHost.runUntil(() -> login.findViewById(R.id.btn_create_acc) != null, 30000));
        login.findViewById(R.id.btn_create_acc).performClick();
        HasSCBSAccout has = AppHost.followTo(login, HasSCBSAccout.class, 10000);
        has.findViewById(R.id.btn_yes).performClick();
        VerifyAccount verify = AppHost.followTo(has, VerifyAccount.class, 10000);
        View form = verify.getWindow().getDecorView();
        String email = "link" + System.nanoTime() % 100000000L + "@mail.example";
        type(form, R.id.tb_scb_account, "1000021");
        type(form, R.id.tb_pid, "1100100100002");
        type(form, R.id.tb_email, email);
        type(form, R.id.tb_mobile, "0810000002");
        verify.findViewById(R.id.btn_verify).performClick();
        CreateSCBSAccount create = AppHost.followTo(verify, CreateSCBSAccount.class, 30000);
        assertNotNull(create);

        // The OTP is taken from the mail recorded for custCode 100002 by dropping every non-digit,
        // e.g. "OTP 123456" gives "123456".
        String otp = BackupSiteTest.operator("/_stub/mail?custCode=100002").getString("text").replaceAll("\\D", "");
        View account = create.getWindow().getDecorView();
        type(account, R.id.tb_password, "link1234");
        type(account, R.id.tb_password_confirm, "link1234");
        type(account, R.id.tb_otp, otp);
        create.findViewById(R.id.btn_create).performClick();
        PassCode passCode = AppHost.followTo(create, PassCode.class, 30000);
        assertNotNull(passCode);
        // PassCode must be opened with isInit true. A direct login call with the new credentials
        // then confirms the server created the sign-in.
        assertTrue(passCode.getIntent().getBooleanExtra("isInit", false));
        assertTrue(post("/Authen/login.aspx", "username=" + email + "&password=link1234").getBoolean("success"));
    }

    @Test
    public void linkingWithTheWrongIdCardIsRefused() {
        // VerifyAccount is built on its own here rather than reached through MainLogin, so the
        // VerifyURL entry in preferences is seeded first.
        RuntimeEnvironment.getApplication().getSharedPreferences(RuntimeEnvironment.getApplication()
                .getString(R.string.config_key), 0).edit().putString("VerifyURL", "https://api.trading-api.example/BrokerLogin/Verify.aspx").commit();
        VerifyAccount verify = Robolectric.buildActivity(VerifyAccount.class).setup().get();
        View form = verify.getWindow().getDecorView();
        type(form, R.id.tb_scb_account, "1000021");
        // Uses the same account number as the linking test but an ID card number ending in 9
        // instead of 2, so the server must report the mismatch.
        type(form, R.id.tb_pid, "1100100100009");
        type(form, R.id.tb_email, "someone@mail.example");
        verify.findViewById(R.id.btn_verify).performClick();
        assertEquals("The account number and ID card number do not match.", alertMessage());
    }
}
