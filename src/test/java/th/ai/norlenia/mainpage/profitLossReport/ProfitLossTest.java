/*
 * Exercises the profit-and-loss report screens. Each test signs in, opens a report from the My
 * Account grid through open, then reads the URL that the screen's WebView loaded, via
 * Robolectric's shadow, to check the report page and its query. Mailing goes through mailFrom,
 * which compares the mail endpoint's answer before and after the dialog is confirmed. find and tap
 * locate rows by their text and click the nearest clickable ancestor, while pick first waits for
 * the stock-picker fragment before searching inside it.
 */
package th.ai.norlenia.mainpage.profitLossReport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.test.platform.app.InstrumentationRegistry;

import com.ai.market_anyware.ksec.R;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import th.ai.ksec.login2phrase.CustomerSignIn;
import th.ai.norlenia.AppHost;
import th.ai.norlenia.MainActivity;
import th.ai.norlenia.ctrl.conf.KSConfig;

/** Profit and loss reports of a broker customer: summaries, details, e-mail, period settings, TFEX. */
@RunWith(RobolectricTestRunner.class)
public class ProfitLossTest {

    /**
     * Every expected report URL and the mail endpoint are built on this base, so the assertions
     * follow whatever the configuration points to.
     */
    private static final String KSA = KSConfig.BASE_KS_AUTHEN_URL;

    @Test
    public void accountSummaryLoadsItsPageAndOpensAStock() {
        AccountSummary summary = open(4, AccountSummary.class);
        // Only the prefix up to startDate= is fixed here; the values after it are not asserted.
        assertTrue(loaded(summary).startsWith(KSA + "/Webview/WinLossSummary.aspx?accountType=0&startDate="));
        // The page's entry point is called directly instead of clicking inside the WebView, whose
        // HTML content Robolectric does not render.
        summary.openWinlossSummaryByStock("FJORD");
        StockSummary byStock = AppHost.followTo(summary, StockSummary.class, 5000);
        String url = loaded(byStock);
        // The URL is passed as the failure message so a failing run shows what was actually
        // loaded; both ends are checked because the middle of the query is not fixed by the test.
        assertTrue(url, url.startsWith(KSA + "/Webview/WinLossSummaryByStock.aspx?accountType=0&") && url.endsWith("&shareCode=FJORD"));
    }

    @Test
    public void detailIsMailedToTheAddressTheUserConfirms() {
        AccountSummary summary = open(4, AccountSummary.class);
        summary.findViewById(R.id.detailButton).performClick();
        AccountSummaryDetail detail = AppHost.followTo(summary, AccountSummaryDetail.class, 5000);
        assertTrue(loaded(detail).startsWith(KSA + "/Webview/WinLossDetail.aspx?accountType="));
        mailFrom(detail, "malee.work@mail.example");
        assertTrue(mail(), mail().contains("The profit and loss report from "));
    }

    @Test
    public void emptyAddressIsRefusedAndNothingIsMailed() {
        AccountSummary summary = open(4, AccountSummary.class);
        summary.findViewById(R.id.detailButton).performClick();
        AccountSummaryDetail detail = AppHost.followTo(summary, AccountSummaryDetail.class, 5000);
        loaded(detail);
        String before = mail();
        // openEmailDialog pre-fills an address, which the test then clears in the dialog's
        // EditText so that an empty address is submitted.
        detail.openEmailDialog("malee@mail.example");
        AppHost.runUntil(() -> AppHost.shownDialog() != null, 5000);
        ((TextView) find(AppHost.shownDialog().getWindow().getDecorView(), android.widget.EditText.class)).setText("");
        CustomerSignIn.press(DialogInterface.BUTTON_POSITIVE);
        // The condition never holds, so this just runs the app for 1500 ms, giving any send a
        // chance to happen before the test asserts that none did.
        AppHost.runUntil(() -> false, 1500);
        assertEquals("Empty Email", CustomerSignIn.dialogText());
        // mail() returns the latest sent mail, so an unchanged answer means nothing was sent.
        assertEquals(before, mail());
    }

    @Test
    public void chosenAccountTypeIsWhatTheReportShows() {
        AccountSummary summary = open(4, AccountSummary.class);
        loaded(summary);
        // The settings screen is reached through the options menu item, clicked via the activity's
        // shadow.
        Shadows.shadowOf(summary).clickMenuItem(R.id.setting);
        Setting setting = AppHost.followTo(summary, Setting.class, 5000);
        tap(find(setting.findViewById(R.id.listView), "Credit Balance"));
        Shadows.shadowOf(setting).clickMenuItem(R.id.done);
        assertTrue(setting.isFinishing());
        // Robolectric does not bring the summary back to the foreground by itself once Setting
        // finishes, so the test resumes it explicitly; that resume is what reloads the page with
        // the chosen account type.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(summary);
        String url = loaded(summary);
        // Choosing "Credit Balance" is expected to yield accountType=2 in the reloaded URL, and
        // the title must show the chosen label.
        assertTrue(url, url.startsWith(KSA + "/Webview/WinLossSummary.aspx?accountType=2&"));
        assertEquals("Credit Balance", ((TextView) summary.findViewById(R.id.titleTextview)).getText().toString());
    }

    @Test
    public void chosenStartMonthStaysWhenItsPickerIsOpenedAgain() {
        AccountSummary summary = open(4, AccountSummary.class);
        loaded(summary);
        Shadows.shadowOf(summary).clickMenuItem(R.id.setting);
        Setting setting = AppHost.followTo(summary, Setting.class, 5000);
        NumberPicker month = setting.findViewById(R.id.monthPicker);
        TextView from = setting.findViewById(R.id.dateFromDisplay);
        View done = ((View) setting.findViewById(R.id.cancel).getParent()).findViewById(R.id.done);   // the picker's, not the menu's
        setting.findViewById(R.id.dateFromButton).performClick();
        month.setValue(month.getMaxValue());   // December of the start year
        done.performClick();
        // The date label after the first done is the reference; reopening the picker and
        // confirming without touching it must leave the label unchanged, which fails if the picker
        // reopens at a different month.
        String chosen = from.getText().toString();
        setting.findViewById(R.id.dateFromButton).performClick();
        done.performClick();
        assertEquals(chosen, from.getText().toString());
    }

    @Test
    public void byStockReportAsksForOneOfTheHeldStocks() {
        StockSummary byStock = open(5, StockSummary.class);
        // Before a stock is chosen, the by-stock report loads with an empty shareCode.
        assertTrue(loaded(byStock).endsWith("&shareCode="));
        byStock.openSearchStockForWinlossSummary();
        tap(pick(byStock, "JADE"));
        String url = loaded(byStock);
        assertTrue(url, url.startsWith(KSA + "/Webview/WinLossSummaryByStock.aspx?") && url.endsWith("&shareCode=JADE"));
    }

    @Test
    public void byStockDetailIsMailed() {
        StockSummary byStock = open(5, StockSummary.class);
        loaded(byStock);
        byStock.openSearchStockForWinlossSummary();
        tap(pick(byStock, "FJORD"));
        byStock.openDetailPage();
        StockSummaryDetail detail = AppHost.followTo(byStock, StockSummaryDetail.class, 5000);
        String url = loaded(detail);
        assertTrue(url, url.startsWith(KSA + "/Webview/WinLossDetailByStock.aspx?") && url.contains("&shareCode=FJORD"));
        mailFrom(detail, "malee@mail.example");
        assertTrue(mail(), mail().contains("The profit and loss by stock report from "));
    }

    @Test
    public void derivativesPerformanceAndItsDetailAreMailed() {
        TFEXPerformance tfex = open(7, TFEXPerformance.class);
        loaded(tfex);
        tfex.openSearchStockForWinlossSummary();
        tap(pick(tfex, "FJORD"));
        // loaded is called again for each use; each call returns the last loaded URL, which after
        // the pick must end with the chosen stock.
        assertTrue(loaded(tfex), loaded(tfex).startsWith(KSA + "/Webview/TFEXPerformance.aspx?") && loaded(tfex).endsWith("=FJORD"));
        tfex.openDetailPage();
        TFEXPerformanceDetail detail = AppHost.followTo(tfex, TFEXPerformanceDetail.class, 5000);
        assertTrue(loaded(detail).startsWith(KSA + "/Webview/TFEXPerformanceDetails.aspx?"));
        mailFrom(detail, "malee@mail.example");
        assertTrue(mail(), mail().contains("The derivatives performance report from "));
    }

    /** Signs in as a customer and opens the report of the given My Account grid item. */
    private static <T extends Activity> T open(int menuId, Class<T> report) {
        // Every test uses the same customer code, which is also the one mail() queries, so the
        // mailbox checked is this customer's.
        MainActivity main = CustomerSignIn.as("100002", "Passw0rd");
        CustomerSignIn.tapMyAccountItem(main, menuId);
        // Reaching a report can take several requests, hence the 15000 ms limit; a null from
        // followTo is turned into a failure that names the report.
        T screen = AppHost.followTo(main, report, 15000);
        if (screen == null) throw new AssertionError(report.getSimpleName() + " not opened");
        return screen;
    }

    /** The URL the screen's report page loaded, once it has loaded one. */
    private static String loaded(Activity a) {
        WebView web = a.findViewById(R.id.scrollWebView);
        // Waits until any URL has been loaded, for at most 10000 ms. If one was already loaded, it
        // returns the latest at once, so a reload must already have been issued before the call.
        AppHost.runUntil(() -> Shadows.shadowOf(web).getLastLoadedUrl() != null, 10000);
        return Shadows.shadowOf(web).getLastLoadedUrl();
    }

    /** The row of the stock picker the screen shows for the given stock. */
    private static View pick(FragmentActivity a, String stock) {
        // The picker fragment is looked up by its tag, and the wait also requires the row with the
        // stock's text, since the list can fill after the fragment appears.
        AppHost.runUntil(() -> a.getSupportFragmentManager().findFragmentByTag("Hi") != null
                && find(a.getSupportFragmentManager().findFragmentByTag("Hi").getView(), stock) != null, 10000);
        return find(a.getSupportFragmentManager().findFragmentByTag("Hi").getView(), stock);
    }

    /** Taps the row that shows the view, as the user would. */
    private static void tap(View v) {
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        // The click listener usually sits on a row container rather than on the TextView that find
        // returns, so the loop climbs parents to the first view that has a listener.
        v.performClick();
    }

    /** The page hands the customer's address to the screen; the user confirms it in the dialog. */
    private static void mailFrom(AccountSummaryDetail detail, String address) {
        // The answer from before sending is kept so that the wait below ends only when a different
        // mail has arrived.
        String before = mail();
        // initDefaultEmail supplies the address the way the page would; openEmailDialog then shows
        // the confirmation dialog, whose positive button sends the mail.
        detail.initDefaultEmail(address);
        detail.openEmailDialog(address);
        AppHost.runUntil(() -> AppHost.shownDialog() != null, 5000);
        CustomerSignIn.press(DialogInterface.BUTTON_POSITIVE);
        AppHost.runUntil(() -> !mail().equals(before), 10000);
        assertTrue(mail(), mail().contains(" has been sent to " + address + "."));
    }

    /** The last mail the server stand-in sent to the customer, or "". */
    private static String mail() {
        try (InputStream in = new URL(KSA + "/_stub/mail?custCode=100002").openStream()) {
            String answer = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // Only an answer containing "success":true counts; any other answer, or any exception
            // from connecting or reading, yields "", so callers can compare strings without
            // handling errors.
            return answer.contains("\"success\":true") ? answer : "";
        } catch (Exception e) {
            return "";
        }
    }

    /** The first view under v showing the text, or of the type. */
    private static View find(View v, Object what) {
        if (v == null) return null;
        // A String matches a TextView with exactly that text, and a Class matches any instance of
        // it. The walk is depth-first in child order and returns the first hit, or null when there
        // is none, including when v itself is null.
        if (what instanceof String && v instanceof TextView && what.equals(((TextView) v).getText().toString())) return v;
        if (what instanceof Class && ((Class<?>) what).isInstance(v)) return v;
        if (v instanceof ViewGroup) {
            for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) {
                View found = find(((ViewGroup) v).getChildAt(k), what);
                if (found != null) return found;
            }
        }
        return null;
    }
}
