package th.ai.norlenia.mainpage.profitLossReport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;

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

/** Profit and loss reports of a broker customer: summaries, details, e-mail, period settings, TFEX (J100-J105). */
@RunWith(RobolectricTestRunner.class)
public class ProfitLossTest {

    @Test
    public void accountSummaryLoadsItsPageAndOpensAStock() {
        MainActivity main = CustomerSignIn.as("100002", "Passw0rd");
        CustomerSignIn.tapMyAccountItem(main, 4);
        AccountSummary summary = AppHost.followTo(main, AccountSummary.class, 15000);
        assertNotNull(summary);
        String url = loaded(summary);
        System.out.println("URL " + url);
        assertTrue(url, url.startsWith(KSConfig.BASE_KS_AUTHEN_URL + "/Webview/WinLossSummary.aspx?accountType=0&startDate="));
        summary.openWinlossSummaryByStock("FJORD");
        StockSummary byStock = AppHost.followTo(summary, StockSummary.class, 5000);
        String stockUrl = loaded(byStock);
        System.out.println("URL " + stockUrl);
        assertTrue(stockUrl, stockUrl.contains("/Webview/WinLossSummaryByStock.aspx?") && stockUrl.endsWith("&shareCode=FJORD"));
    }

    @Test
    public void detailIsMailedToTheAddressTheUserConfirms() throws Exception {
        MainActivity main = CustomerSignIn.as("100002", "Passw0rd");
        CustomerSignIn.tapMyAccountItem(main, 4);
        AccountSummary summary = AppHost.followTo(main, AccountSummary.class, 15000);
        summary.findViewById(R.id.detailButton).performClick();
        AccountSummaryDetail detail = AppHost.followTo(summary, AccountSummaryDetail.class, 5000);
        String url = loaded(detail);
        System.out.println("URL " + url);
        assertTrue(url, url.contains("/Webview/WinLossDetail.aspx?"));
        detail.openEmailDialog("malee.work@mail.example");
        AppHost.runUntil(() -> AppHost.shownDialog() != null, 5000);
        AppHost.pressPositive();
        AppHost.runUntil(() -> mail("100002").contains("malee.work@mail.example"), 10000);
        assertTrue(mail("100002"), mail("100002").contains("profit and loss report"));
    }

    /** The URL the activity's report page loaded, once it has loaded one. */
    private static String loaded(Activity a) {
        WebView web = a.findViewById(R.id.scrollWebView);
        AppHost.runUntil(() -> Shadows.shadowOf(web).getLastLoadedUrl() != null, 10000);
        return Shadows.shadowOf(web).getLastLoadedUrl();
    }

    /** The last mail the server stand-in sent to the customer. */
    private static String mail(String custCode) {
        try (InputStream in = new URL(KSConfig.BASE_KS_AUTHEN_URL + "/_stub/mail?custCode=" + custCode).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }
}
