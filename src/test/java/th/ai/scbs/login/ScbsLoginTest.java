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

import th.ai.norlenia.AppHost;
import th.ai.norlenia.MainActivity;
import th.ai.norlenia.SplashScreenActivity;

/** The older flavour's sign-in screens, reached when the launcher's login fails (J20, J21, J22). */
@RunWith(RobolectricTestRunner.class)
public class ScbsLoginTest {

    static String alertMessage() {
        assertTrue("no alert", AppHost.runUntil(() -> AppHost.shownDialog() instanceof AlertDialog
                && !(AppHost.shownDialog() instanceof ProgressDialog), 30000));
        return String.valueOf(Shadows.shadowOf((AlertDialog) AppHost.shownDialog()).getMessage());
    }

    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** The demo login screen as the launcher opens it after a failed login. */
    static LoginDemoActivity demoLogin() {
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
        type(create.getWindow().getDecorView(), R.id.tb_password_confirm, "demo1234");
        create.findViewById(R.id.btn_create).performClick();
        assertEquals("Please check email to active your account", alertMessage());
        AppHost.pressPositive();

        LoginDemoActivity again = AppHost.followTo(create, LoginDemoActivity.class, 10000);
        assertNotNull(again);
        AppHost.runUntil(() -> again.findViewById(R.id.btn_signin) != null, 5000);
        type(again.getWindow().getDecorView(), R.id.tb_username, email);
        type(again.getWindow().getDecorView(), R.id.tb_password, "demo1234");
        again.findViewById(R.id.btn_signin).performClick();
        SplashScreenActivity splash = AppHost.followTo(again, SplashScreenActivity.class, 10000);
        assertNotNull(splash);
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
        assertEquals(null, Shadows.shadowOf(login).getNextStartedActivity());
    }

    /** Posts a form to the server stand-in as another client would and returns its JSON answer. */
    static JSONObject post(String path, String form) throws Exception {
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
        post("/BrokerRegister/SCBSDemo.aspx", "username=" + name + "&firstname=Sso&password=sso12345");
        String pwse = post("/Authen/login.aspx", "username=" + name + "&password=sso12345").getJSONObject("data").getString("PWSE");
        RuntimeEnvironment.getApplication().getSharedPreferences(RuntimeEnvironment.getApplication()
                .getString(R.string.config_key), 0).edit().putString("username", name).putString("password", "sso12345")
                .putString("password_demo", pwse).commit();

        MainLogin login = Robolectric.buildActivity(MainLogin.class).setup().get();
        VerifySSO verify = AppHost.followTo(login, VerifySSO.class, 30000);
        assertNotNull(verify);
        assertEquals(verify.getString(R.string.expire_message), alertMessage());
        AppHost.pressPositive();
        ExpirePage expire = AppHost.followTo(verify, ExpirePage.class, 10000);
        assertNotNull(expire);
    }
}
