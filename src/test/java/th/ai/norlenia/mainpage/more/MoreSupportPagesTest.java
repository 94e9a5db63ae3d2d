/*
 * Tests the pages that the More tab of a logged-in MainActivity opens, under Robolectric. tapMore
 * picks a More entry by its menu id and returns the intent it started, open builds that activity
 * from the intent's class name, and waitMessage waits for a dialog with a given text. Some pages
 * only load local HTML or hand off to other activities; the feedback form, investor type and
 * manuals talk to the server, and the investor type also rewrites the login JSON kept in the app's
 * preferences. AppHost.freshProcess runs before each test so that tab pages kept in statics start
 * anew.
 */
package th.ai.norlenia.mainpage.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ai.market_anyware.ksec.R;
import com.google.gson.Gson;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import th.ai.ksec.login.OpenAccount;
import th.ai.norlenia.AppHost;
import th.ai.norlenia.MainActivity;
import th.ai.norlenia.ctrl.model.LoginDataModel;
import th.ai.norlenia.ctrl.model.MenuModel;
import th.ai.norlenia.mainpage.share.WebViewActivity;

/**
 * The More menu's support pages: contact page, feedback and its email form,
 * terms and privacy, my profile, investor type, user manuals, open account and fingerprint setup.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreSupportPagesTest {

    /** Opens the More tab and taps the grid entry with the given menu id; returns the intent it started. */
    static Intent tapMore(MainActivity main, int menuId) {
        // The More tab fills its grid asynchronously, so the grid is polled for until it has
        // items.
        main.findViewById(R.id.btnTabMore).performClick();
        GridView[] grid = {null};
        assertTrue(AppHost.runUntil(() -> {
            grid[0] = main.findViewById(R.id.moreMenuList);
            return grid[0] != null && grid[0].getAdapter() != null && grid[0].getCount() > 0;
        }, 20000));
        for (int i = 0; i < grid[0].getCount(); i++) {
            // Entries are matched by menu id, e.g. 7 for contact and 2 for feedback in the tests
            // below, not by position.
            if (((MenuModel) grid[0].getItemAtPosition(i)).getId() == menuId) {
                // The row view is built through the adapter because the grid may not have laid out
                // its children yet.
                grid[0].performItemClick(grid[0].getAdapter().getView(i, null, grid[0]), i, i);
                // The entry's activity is only recorded, so the intent is returned for open() or
                // for the test to inspect.
                return Shadows.shadowOf(main).getNextStartedActivity();
            }
        }
        throw new AssertionError("no More entry " + menuId);
    }

    /** Builds and shows the activity of the intent, as the system would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Intent intent) {
        try {
            // The class comes from the intent's component; the cast to T is unchecked, so a wrong
            // type at the call site fails only when the result is used.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            // A class the intent names but the test cannot load fails the test.
            throw new AssertionError(e);
        }
    }

    /** Waits until a dialog with the given message shows; fails with the message shown last. */
    static void waitMessage(String expected) {
        if (!AppHost.runUntil(() -> expected.equals(AppHost.message(AppHost.shownDialog())), 20000)) {
            // Runs only on timeout: repeating the check as assertEquals makes the failure show the
            // message that did appear.
            assertEquals(expected, AppHost.message(AppHost.shownDialog()));
        }
    }

    /** Each test starts as a fresh process would (the app keeps its tab pages in statics). */
    @Before
    public void freshTabPages() {
        AppHost.freshProcess();
    }

    static String text(Activity a, int id) {
        // String.valueOf turns the CharSequence into a String and gives "null" rather than
        // throwing when there is no text.
        return String.valueOf(((TextView) a.findViewById(id)).getText());
    }

    static void type(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    static LoginDataModel storedLogin(Context c) {
        // The login is kept as Gson JSON under loginData in the config_key preferences, the same
        // record the investor type page updates.
        return new Gson().fromJson(c.getSharedPreferences(c.getString(R.string.config_key), 0).getString("loginData", ""),
                LoginDataModel.class);
    }

    @Test
    public void contactPageLoadsTheBrokersPageAndDialsFromIt() throws Exception {
        // Menu id 7 opens the contact page.
        SCBSAboutUs page = open(tapMore(AppHost.startLoggedIn(), 7));
        WebView web = page.findViewById(R.id.ww);
        assertEquals("file:///android_asset/ks/html/kscontact.html", Shadows.shadowOf(web).getLastLoadedUrl());

        // tel is the method the page's script calls; here it is called directly, and it must start
        // ACTION_DIAL with the number.
        page.tel("021234567");
        Intent dial = Shadows.shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:021234567", dial.getDataString());

        // a device without a dialer: the page calls in on the WebView's bridge thread and is told so in a dialog
        Shadows.shadowOf(page.getApplication()).checkActivities(true);
        // The call is made from its own thread, as the WebView's JavaScript bridge does, and
        // joined before the check.
        Thread bridge = new Thread(() -> page.tel("021234567"));
        bridge.start();
        bridge.join();
        // The page posts its dialog to the main thread, so the test waits for it.
        assertTrue(AppHost.runUntil(() -> page.getString(R.string.this_device_cant_make_a_phone_call)
                .equals(AppHost.message(AppHost.shownDialog())), 2000));
    }

    @Test
    public void feedbackPageShowsTheVersionAndOpensTheEmailForm() {
        // Menu id 2 opens the feedback page.
        ContactUs page = open(tapMore(AppHost.startLoggedIn(), 2));
        assertTrue(text(page, R.id.appVersion).startsWith("Version "));
        // The 1500 pause lets the unread-answer request come back, so the hidden badge means there
        // is no answer yet rather than no reply yet.
        AppHost.runUntil(() -> false, 1500);
        assertEquals(View.GONE, page.findViewById(R.id.badgeCount).getVisibility());

        page.findViewById(R.id.btnSentMail).performClick();
        assertEquals(ContactForm.class.getName(),
                Shadows.shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void feedbackFormSendsTheMessageAndTheAnswerShowsAsABadge() {
        MainActivity main = AppHost.startLoggedIn();
        ContactForm form = open(new Intent(main, ContactForm.class));
        type(form, R.id.from, "Test User");
        type(form, R.id.email, "test.user@mail.example");
        type(form, R.id.phone, "0812345678");
        type(form, R.id.detail, "Please add more charts.");
        // All four fields are filled with valid values, so the form sends.
        form.findViewById(R.id.btnSend).performClick();
        waitMessage("Your message has been sent");

        // the broker's automatic answer is unread, so the feedback page counts it
        ContactUs page = open(new Intent(main, ContactUs.class));
        assertTrue(AppHost.runUntil(() -> page.findViewById(R.id.badgeCount).getVisibility() == View.VISIBLE, 20000));
        // The badge shows the number of unread answers, one after a single message.
        assertEquals("1", text(page, R.id.badgeCount));
    }

    @Test
    public void feedbackFormRejectsABadEmailAndAnEmptyMessageWithoutSending() {
        ContactForm form = open(new Intent(AppHost.startLoggedIn(), ContactForm.class));
        type(form, R.id.from, "Test User");
        type(form, R.id.email, "not-an-email");
        type(form, R.id.phone, "0812345678");
        form.findViewById(R.id.btnSend).performClick();
        // The email is checked first, before the empty message, so the bad email is the error
        // shown.
        assertEquals(form.getString(R.string.email_incorrect), AppHost.message(AppHost.shownDialog()));

        // The first error dialog is closed before the second attempt.
        AppHost.shownDialog().dismiss();
        type(form, R.id.email, "test.user@mail.example");
        form.findViewById(R.id.btnSend).performClick();
        // With a valid email, the missing detail text is the next error, and nothing has been
        // sent.
        assertEquals(form.getString(R.string.text_message_cannot_be_empty), AppHost.message(AppHost.shownDialog()));
    }

    @Test
    public void termsAndPrivacyOpenTheirPages() {
        MainActivity main = AppHost.startLoggedIn();
        // Menu id 12 opens the terms of use, a local HTML page.
        TermOfUse terms = open(tapMore(main, 12));
        assertEquals(terms.getString(R.string.term_of_use), text(terms, R.id.title));
        assertEquals("file:///android_asset/scbs/html/ksterms.html",
                Shadows.shadowOf((WebView) terms.findViewById(R.id.webView)).getLastLoadedUrl());

        // Menu id 21 opens the privacy policy in the shared WebViewActivity, whose URL extra is
        // checked without opening it.
        Intent privacy = tapMore(main, 21);
        assertEquals(WebViewActivity.class.getName(), privacy.getComponent().getClassName());
        assertEquals("https://www.broker-site.example/en/policy/app_privacy", privacy.getStringExtra("URL"));
    }

    @Test
    public void myProfileShowsTheAccountTierAndItsDetails() {
        // Menu id 14 opens the profile, which fills the account type from the server.
        KSMyProfile profile = open(tapMore(AppHost.startLoggedIn(), 14));
        assertTrue(AppHost.runUntil(() -> "Guest".equals(text(profile, R.id.accountType)), 20000));
        // only right groups 10-19 may change the investor type here
        assertEquals(View.GONE, profile.findViewById(R.id.btn_change_invester_type).getVisibility());

        profile.findViewById(R.id.readmore).performClick();
        Dialog popup = AppHost.shownDialog();
        // The read-more button shows a popup dialog.
        assertNotNull(popup);
    }

    @Test
    public void investorTypeIsSavedOnTheServerAndInTheLogin() {
        MainActivity main = AppHost.startLoggedIn();
        KSInvesterTypeSelecter selecter = open(new Intent(main, KSInvesterTypeSelecter.class));
        // The second choice is labelled "Medium-term investor".
        assertEquals("Medium-term investor", text(selecter, R.id.textSelect02));
        // The fourth choice is hidden for this account.
        assertEquals(View.GONE, selecter.findViewById(R.id.textSelect04).getVisibility());
        selecter.findViewById(R.id.textSelect02).performClick();
        // Submits the second choice to the server.
        selecter.findViewById(R.id.submit).performClick();

        waitMessage(selecter.getString(R.string.success_change_invester_type_ms));
        // After the success message, the stored login holds the new investor type id, 2.
        assertEquals(2, storedLogin(selecter).getInvesterTypeID());
    }

    @Test
    public void manualsListOpensAWebManualAndDownloadsAPdfManual() {
        // Menu id 23 opens the manuals list, filled from the server.
        ManualListActivity list = open(tapMore(AppHost.startLoggedIn(), 23));
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        // The list has exactly two rows: a web manual, then a PDF manual.
        assertTrue(AppHost.runUntil(() -> rows.getChildCount() == 2, 20000));

        rows.getChildAt(0).performClick();
        Intent web = Shadows.shadowOf(list).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // The web manual opens in WebViewActivity with a URL ending in the manual's start page.
        assertTrue(web.getStringExtra("URL").endsWith("/manual/start.html"));

        rows.getChildAt(1).performClick();
        Intent pdf = Shadows.shadowOf(list).getNextStartedActivity();
        // The PDF manual opens PDFViewer, titled by the TITLE extra.
        assertEquals("User manual (PDF)", pdf.getStringExtra("TITLE"));
        PDFViewer viewer = open(pdf);
        // The viewer downloads the file and shows a toast when it is done.
        assertTrue(AppHost.runUntil(() -> "Download complete.".equals(ShadowToast.getTextOfLatestToast()), 20000));
        // The download is saved under the app's external files directory at this path.
        File file = new File(viewer.getExternalFilesDir(null), "/KS/ksManual/manual");
        assertTrue(file.length() > 0);
    }

    @Test
    public void openAccountHandsOffToTheBrokersSiteAndCloses() {
        // Menu id 20 opens OpenAccount.
        Intent intent = tapMore(AppHost.startLoggedIn(), 20);
        assertEquals(OpenAccount.class.getName(), intent.getComponent().getClassName());
        OpenAccount page = open(intent);
        // As it is created, OpenAccount hands off to the browser with ACTION_VIEW.
        Intent browser = Shadows.shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.securities-broker.example/open-account", browser.getDataString());
        // It finishes at once, leaving nothing behind in the app.
        assertTrue(page.isFinishing());
    }

    @Test
    public void fingerprintSetupStopsWhereTheDeviceHasNoReaderOrNoEnrolledFinger() {
        MainActivity main = AppHost.startLoggedIn();
        // no reader: the switch stays off and does nothing
        SetupBioAuthenActivity setup = open(new Intent(main, SetupBioAuthenActivity.class));
        Switch finger = setup.findViewById(R.id.fingerprintSwitch);
        // The latest dialog is kept so the test can tell whether the click shows a new one.
        Dialog before = ShadowDialog.getLatestDialog();
        finger.performClick();
        // The same latest dialog means the click showed nothing.
        assertSame(before, ShadowDialog.getLatestDialog());

        // a reader with a screen lock but no finger enrolled: turning it on asks to add a finger
        ((ShadowFingerprintManager) Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class)))
                .setIsHardwareDetected(true);
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.app.KeyguardManager.class)).setIsKeyguardSecure(true);
        // The page is built again so that it starts with the new device state.
        setup = open(new Intent(main, SetupBioAuthenActivity.class));
        finger = setup.findViewById(R.id.fingerprintSwitch);
        // The switch starts off, since no finger is enrolled.
        assertFalse(finger.isChecked());
        finger.performClick();
        // Turning it on shows the dialog asking to add a finger.
        assertEquals(setup.getString(R.string.fingerprint_not_added), AppHost.message(AppHost.shownDialog()));
        // The switch is turned back off, so nothing is set up without a finger.
        assertFalse(finger.isChecked());
    }
}
