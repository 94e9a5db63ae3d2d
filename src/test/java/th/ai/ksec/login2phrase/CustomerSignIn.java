package th.ai.ksec.login2phrase;

import android.app.Activity;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.ai.market_anyware.ksec.R;

import org.robolectric.RuntimeEnvironment;

import th.ai.norlenia.AppHost;
import th.ai.norlenia.MainActivity;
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
        AppHost.runUntil(() -> demo.findViewById(R.id.moreMenuList) != null, 5000);
        GridView menu = demo.findViewById(R.id.moreMenuList);
        for (int k = 0; k < menu.getAdapter().getCount(); k++) {
            if (((MenuModel) menu.getAdapter().getItem(k)).getId() == 6) menu.performItemClick(null, k, k);
        }
        AppHost.pressPositive();
        ScreenDisclaimer disclaimer = AppHost.followTo(demo, ScreenDisclaimer.class, 30000);
        if (disclaimer == null) throw new AssertionError("disclaimer not reached");
        disclaimer.agreeClick();
        MainLoginActivity login = AppHost.followTo(disclaimer, MainLoginActivity.class, 30000);
        if (login == null) throw new AssertionError("customer sign-in not reached");
        AppHost.runUntil(() -> false, 1000);
        return login;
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
        return main;
    }

    /** Opens the My Account tab and taps the grid item with the given menu id, as the user would. */
    public static void tapMyAccountItem(MainActivity main, int menuId) {
        main.findViewById(R.id.btnTabSCBS).performClick();
        AppHost.runUntil(() -> main.findViewById(R.id.firstExpGridView) != null, 5000);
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
}
