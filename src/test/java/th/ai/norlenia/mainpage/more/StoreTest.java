/*
 * Exercises the store screens under Robolectric: the package list, the guest prompt, store-account
 * sign-up and sign-in, password recovery, and the two checkout paths with their return links. The
 * static helpers build activities directly and find the topmost alert message. They also chain
 * sign-up and sign-in into a member session, which the purchase tests reuse through
 * memberLoggedIn. Robolectric only records started intents, so the tests take the next one from a
 * shadow activity and build the target screen from it themselves. Waits on the server go through
 * AppHost.runUntil with long timeouts.
 */
package th.ai.norlenia.mainpage.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.ai.market_anyware.ksec.R;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import th.ai.norlenia.AppHost;
import th.ai.norlenia.MainActivity;
import th.ai.norlenia.ctrl.model.LoginDataModel;

/** The store: upgrade packages, PayPal, LINE Pay and the store account. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    /** Each test starts as a fresh process would (the app keeps its tab pages in statics). */
    @Before
    public void freshTabPages() {
        AppHost.freshProcess();
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, post-create and resume and makes it
        // visible, so its views can be read right away.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Opens the store and waits for its list: three package headers and their four durations. */
    static Store openStore(Intent intent) {
        Store store = open(Store.class, intent);
        GridView list = store.findViewById(R.id.packageList);
        // runUntil returns false on timeout, and the assertion turns that into a failure instead
        // of going on with a half-loaded list.
        assertTrue(AppHost.runUntil(() -> list.getAdapter() != null && list.getCount() == 7, 20000));
        return store;
    }

    static void tapRow(Store store, int position) {
        GridView list = store.findViewById(R.id.packageList);
        // A real row view from the adapter is passed, so the click listener sees what a tap would
        // give it; the position doubles as the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** The message of the alert dialog showing on top (the store's loading dialog may close over an earlier one). */
    static String message() {
        java.util.List<android.app.Dialog> shown = ShadowDialog.getShownDialogs();
        // Walks back from the newest shown dialog, skipping closed ones and those without a
        // standard message view, so the topmost visible alert wins; returns null when none
        // qualifies.
        for (int i = shown.size() - 1; i >= 0; i--) {
            TextView m = shown.get(i).isShowing() ? shown.get(i).findViewById(android.R.id.message) : null;
            if (m != null) return String.valueOf(m.getText());
        }
        return null;
    }

    static void waitMessage(String expected) {
        // On timeout the assertEquals calls message() again, so the failure shows the text that
        // was there instead of a bare false.
        if (!AppHost.runUntil(() -> expected.equals(message()), 20000)) assertEquals(expected, message());
    }

    static void type(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    /** Signs up a new store account and signs in with it, through the store's two forms. */
    static MainActivity memberLoggedIn(String email) {
        MainActivity main = AppHost.startLoggedIn();
        SignUp signUp = open(SignUp.class, new Intent(main, SignUp.class));
        type(signUp, R.id.realname, "Store Member");
        type(signUp, R.id.username, email);
        type(signUp, R.id.password, "secret1");
        type(signUp, R.id.mobileNo, "0812345678");
        signUp.findViewById(R.id.btnSend).performClick();
        // The success alert is awaited, and its positive button closes the form, which then
        // reports result code 500 to its caller.
        waitMessage(signUp.getString(R.string.registration_successful));
        AppHost.pressPositive();
        assertTrue(AppHost.runUntil(signUp::isFinishing, 5000));
        assertEquals(500, Shadows.shadowOf(signUp).getResultCode());

        // Sign-in uses the same address and password; success shows as the form finishing with
        // result 600, and the login is then stored in the preferences read by
        // aSignedUpAccountSignsInAsAMember.
        LoginForm login = open(LoginForm.class, new Intent(main, LoginForm.class));
        type(login, R.id.username, email);
        type(login, R.id.password, "secret1");
        login.findViewById(R.id.btnSend).performClick();
        assertTrue(AppHost.runUntil(login::isFinishing, 20000));
        assertEquals(600, Shadows.shadowOf(login).getResultCode());
        return main;
    }

    @Test
    public void packagesAreListedAndAHeaderOpensItsImagePage() {
        MainActivity main = AppHost.startLoggedIn();
        main.findViewById(R.id.btnTabMore).performClick();
        assertTrue(AppHost.runUntil(() -> main.findViewById(R.id.btnStore) != null, 20000));
        main.findViewById(R.id.btnStore).performClick();
        // The store is built from the intent the More tab's button asked for, not from a new one,
        // so any extras that button added are kept.
        Store store = openStore(Shadows.shadowOf(main).getNextStartedActivity());

        GridView list = store.findViewById(R.id.packageList);
        // getView is called directly, so the texts come from the adapter rather than from laid-out
        // children; row 0 is a header and row 2 a duration row.
        View header = list.getAdapter().getView(0, null, list);
        assertEquals("Realtime prices and bid/offer", ((TextView) header.findViewById(R.id.packageName)).getText().toString());
        View ninetyDays = list.getAdapter().getView(2, null, list);
        assertEquals("90 days", ((TextView) ninetyDays.findViewById(R.id.displayName)).getText().toString());
        assertEquals("$24.99", ((TextView) ninetyDays.findViewById(R.id.btnPurchase)).getText().toString());
        assertEquals("17%", ((TextView) ninetyDays.findViewById(R.id.percentOff)).getText().toString());

        tapRow(store, 0);
        Intent detail = Shadows.shadowOf(store).getNextStartedActivity();
        assertEquals(StoreDetail.class.getName(), detail.getComponent().getClassName());
        StoreDetail page = open(StoreDetail.class, detail);
        String html = Shadows.shadowOf((WebView) page.findViewById(R.id.wv)).getLastLoadData().data;
        // The detail page loads HTML data rather than a URL, so the image path is looked for in
        // the last loaded data.
        assertTrue(html, html.contains("/store/realtime.png"));
    }

    @Test
    public void aGuestIsAskedToSignInOrSignUpBeforeBuying() {
        MainActivity main = AppHost.startLoggedIn();
        Store store = openStore(new Intent(main, Store.class));
        // Row 1 is a duration row; without a store account the tap shows a choice dialog instead
        // of the payment panel, and item 1 of that dialog starts the sign-up form.
        tapRow(store, 1);
        AlertDialog ask = (AlertDialog) AppHost.shownDialog();
        assertEquals(store.getString(R.string.new_to_norlenia), Shadows.shadowOf(ask).getTitle().toString());

        Shadows.shadowOf(ask).clickOnItem(1);
        assertEquals(SignUp.class.getName(), Shadows.shadowOf(store).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSignedUpAccountSignsInAsAMember() {
        // nanoTime gives each run an address the server has not seen, so sign-up is not refused as
        // a duplicate of an earlier run.
        String email = "member" + System.nanoTime() + "@mail.example";
        MainActivity main = memberLoggedIn(email);
        // The sign-in is stored as Gson JSON under loginData, in the preferences named by
        // config_key.
        LoginDataModel login = new Gson().fromJson(main.getSharedPreferences(main.getString(R.string.config_key), 0)
                .getString("loginData", ""), LoginDataModel.class);
        assertEquals("MEMBER", login.getDisplay());
        assertEquals(email, login.getUsername());
    }

    @Test
    public void signInAndPasswordRecoveryRejectWrongInput() {
        MainActivity main = AppHost.startLoggedIn();
        LoginForm login = open(LoginForm.class, new Intent(main, LoginForm.class));
        type(login, R.id.username, "no-email");
        login.findViewById(R.id.btnSend).performClick();
        // The address format is checked on the device, so the message is read at once without
        // waiting.
        assertEquals(login.getString(R.string.invalid_email_format), message());

        type(login, R.id.username, "nobody@mail.example");
        type(login, R.id.password, "secret1");
        login.findViewById(R.id.btnSend).performClick();
        waitMessage("There is no account nobody@mail.example.");
        // A refused sign-in keeps the form open.
        assertFalse(login.isFinishing());

        ForgotPassword forgot = open(ForgotPassword.class, new Intent(main, ForgotPassword.class));
        type(forgot, R.id.username, "nobody@mail.example");
        forgot.findViewById(R.id.btnSend).performClick();
        waitMessage(forgot.getString(R.string.your_information_is_not_found));
    }

    @Test
    public void payPalCheckoutTakesNoPaymentAndTheStoreSaysSo() {
        MainActivity main = memberLoggedIn("paypal" + System.nanoTime() + "@mail.example");
        Store store = openStore(new Intent(main, Store.class));
        tapRow(store, 1);
        // For a member, picking a duration shows the payment panel instead of the sign-in prompt.
        assertEquals(View.VISIBLE, store.findViewById(R.id.payment_framelayout).getVisibility());
        store.findViewById(R.id.card_view_paypal).performClick();

        // The one-element array lets the lambda keep the intent it found for the checks after the
        // wait.
        Intent[] next = {null};
        // skips intents without a screen of the app's (a view intent for a package image)
        assertTrue(AppHost.runUntil(() -> (next[0] = Shadows.shadowOf(store).getNextStartedActivity()) != null
                && next[0].getComponent() != null, 20000));
        assertEquals(PaymentPage.class.getName(), next[0].getComponent().getClassName());
        PaymentPage page = open(PaymentPage.class, next[0]);
        String url = Shadows.shadowOf((WebView) page.findViewById(R.id.wv)).getLastLoadedUrl();
        // The checkout URL carries the package and duration of row 1.
        assertTrue(url, url.contains("/expressCheckOut/page?package=Realtime&duration=30"));

        // the checkout page never reaches a success page; the buyer goes back
        page.findViewById(R.id.menu_1).performClick();
        // menu_1 finishes the page at once; its result code is then handed back to the store by
        // hand, as the system would do on return.
        assertTrue(page.isFinishing());
        Shadows.shadowOf(store).receiveResult(next[0], Shadows.shadowOf(page).getResultCode(), null);
        assertEquals(store.getString(R.string.purchase_cancel), message());
    }

    @Test
    public void aPackageNotOnSaleTellsTheMemberWhy() {
        MainActivity main = memberLoggedIn("nosale" + System.nanoTime() + "@mail.example");
        Store store = openStore(new Intent(main, Store.class));
        // Row 6, the last of the seven, belongs to a package that is not on sale; the tap shows
        // why and keeps the payment panel hidden.
        tapRow(store, 6);
        assertEquals("ScanSilver is no longer sold. ScanGold has every scan criterion.", message());
        assertNotEquals(View.VISIBLE, store.findViewById(R.id.payment_framelayout).getVisibility());
    }

    @Test
    public void linePayNeedsTheLineAppAndItsReturnLinksComeBackToTheStore() {
        MainActivity main = memberLoggedIn("line" + System.nanoTime() + "@mail.example");
        Store store = openStore(new Intent(main, Store.class));
        tapRow(store, 1);
        store.findViewById(R.id.card_view_linepay).performClick();
        // The second payment card asks for confirmation first, and the test waits for that
        // message.
        waitMessage(store.getString(R.string.linepay_confirm));

        Intent cancel = new Intent(Intent.ACTION_VIEW, Uri.parse("mkalinepay://linepay/cancel"));
        // The custom-scheme link is resolved through the manifest to prove the store handles it;
        // the class is then set so Robolectric can build that screen.
        ResolveInfo target = main.getPackageManager().resolveActivity(cancel, 0);
        assertEquals(Store.class.getName(), target.activityInfo.name);
        cancel.setClassName(main, target.activityInfo.name);
        Store back = openStore(cancel);
        assertEquals(back.getString(R.string.purchase_cancel), message());

        // a confirmation of a payment the billing service never took completes nothing
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) d.dismiss();
        Intent confirm = new Intent(Intent.ACTION_VIEW, Uri.parse("mkalinepay://linepay/confirm?transactionId=T1"));
        confirm.setClassName(main, target.activityInfo.name);
        Store confirmed = openStore(confirm);
        // A condition that never holds just lets one second of background work run before the
        // check.
        AppHost.runUntil(() -> false, 1000);
        assertFalse(confirmed.getString(R.string.purchase_complete).equals(message()));
    }
}
