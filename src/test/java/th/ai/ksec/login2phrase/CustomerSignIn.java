package th.ai.ksec.login2phrase;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ai.market_anyware.ksec.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.time.Duration;

import th.ai.norlenia.AppHost;
import th.ai.norlenia.MainActivity;
import th.ai.norlenia.ctrl.conf.BrokeConfig;
import th.ai.norlenia.ctrl.model.MenuModel;

/**
 * Test helper: a broker customer signs in the way the app lets one. From the main screen of the
 * first start (a demo user), the user logs out on the More tab, agrees to the disclaimer that the
 * pre-login screen shows and signs in on the customer tab with an account of the server stand-in
 * (stubs/server/data/customers.csv).
 */
public final class CustomerSignIn {

    private CustomerSignIn() {
    }

    /** Reaches the customer sign-in screen from a first start of the app. */
    public static MainLoginActivity loginScreen() {
        // a device has an ANDROID_ID, which the sign-in encrypts and sends; Robolectric's has none
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        MainActivity demo = AppHost.startLoggedIn();
        demo.findViewById(R.id.btnTabMore).performClick();
        AppHost.runUntil(() -> demo.findViewById(R.id.moreMenuList) != null
                && ((GridView) demo.findViewById(R.id.moreMenuList)).getAdapter() != null, 5000);
        GridView menu = demo.findViewById(R.id.moreMenuList);
        for (int k = 0; k < menu.getAdapter().getCount(); k++) {
            if (((MenuModel) menu.getAdapter().getItem(k)).getId() == 6) menu.performItemClick(null, k, k);
        }
        AppHost.pressPositive();
        ScreenDisclaimer disclaimer = AppHost.followTo(demo, ScreenDisclaimer.class, 30000);
        if (disclaimer == null) throw new AssertionError("disclaimer not reached");
        releaseTabs();
        disclaimer.agreeClick();
        MainLoginActivity login = AppHost.followTo(disclaimer, MainLoginActivity.class, 30000);
        if (login == null) throw new AssertionError("customer sign-in not reached");
        AppHost.runUntil(() -> false, 1000);
        return login;
    }

    /**
     * The tabs' fragments are shared (BrokeConfig.fragmentList). On a device a finished main screen
     * is destroyed and lets them go; the host here does not destroy finished activities, so they
     * are let go here before a new main screen takes them.
     */
    private static void releaseTabs() {
        for (Fragment f : BrokeConfig.fragmentList) {
            if (f.isAdded()) f.getParentFragmentManager().beginTransaction().remove(f).commitNowAllowingStateLoss();
        }
    }

    /** Types the customer code and password and taps sign-in; returns the screen the app goes on to. */
    public static Activity signIn(MainLoginActivity login, String custCode, String password, Class<? extends Activity> next) {
        ((EditText) login.findViewById(R.id.account_number)).setText(custCode);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.signIn).performClick();
        return AppHost.followTo(login, next, 60000);
    }

    /** Signs in as the given customer; returns the main screen it opens. */
    public static MainActivity as(String custCode, String password) {
        MainActivity main = (MainActivity) signIn(loginScreen(), custCode, password, MainActivity.class);
        if (main == null) throw new AssertionError("customer " + custCode + " did not reach the main screen");
        // the main screen opens its first tab 700 ms after it starts; the user taps after that
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return main;
    }

    /** Opens the My Account tab and taps the grid item with the given menu id, as the user would. */
    public static void tapMyAccountItem(MainActivity main, int menuId) {
        main.findViewById(R.id.btnTabSCBS).performClick();
        AppHost.runUntil(() -> main.findViewById(R.id.firstExpGridView) != null
                && ((GridView) main.findViewById(R.id.firstExpGridView)).getAdapter() != null, 5000);
        GridView grid = main.findViewById(R.id.firstExpGridView);
        for (int k = 0; k < grid.getAdapter().getCount(); k++) {
            if (((MenuModel) grid.getAdapter().getItem(k)).getId() == menuId) grid.performItemClick(null, k, k);
        }
    }

    /** The page of the given type that the main screen shows (a tab or a page added over it), or null. */
    public static <T extends Fragment> T page(MainActivity main, Class<T> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null) return type.cast(f);
        }
        return null;
    }

    /** The message of the dialog shown last, or "" (an alert of either kind). */
    public static String dialogText() {
        Dialog d = AppHost.shownDialog();
        TextView text = d == null ? null : d.findViewById(android.R.id.message);
        return text == null ? "" : text.getText().toString();
    }

    /** Presses a button (DialogInterface.BUTTON_...) of the alert shown last, of either kind. */
    public static void press(int which) {
        Dialog d = AppHost.shownDialog();
        if (d instanceof androidx.appcompat.app.AlertDialog) {
            ((androidx.appcompat.app.AlertDialog) d).getButton(which).performClick();
        } else {
            ((android.app.AlertDialog) d).getButton(which).performClick();
        }
    }
}
