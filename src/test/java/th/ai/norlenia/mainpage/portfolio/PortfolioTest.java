/*
 * Drives the portfolio tab under Robolectric. Each test first signs in, either as a broker
 * customer or as a demo login, then taps the tab and polls with AppHost.runUntil until the summary
 * has rendered before asserting on its views. The first test follows the portfolio button to the
 * detail activity and searches that activity's whole view tree with texts. The second test pushes
 * price updates straight into the MyAccount page and checks the revalued totals.
 */
package th.ai.norlenia.mainpage.portfolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import com.ai.market_anyware.ksec.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import th.ai.ksec.login2phrase.CustomerSignIn;
import th.ai.norlenia.AppHost;
import th.ai.norlenia.MainActivity;

/** The portfolio tab ("My Account") of a broker customer and its detail. */
@RunWith(RobolectricTestRunner.class)
public class PortfolioTest {

    @Test
    public void summaryShowsTheCustomersAccountsAndOpensTheirDetail() {
        MainActivity main = CustomerSignIn.as("100002", "Passw0rd");
        main.findViewById(R.id.btnTabSCBS).performClick();
        // The percentage label is filled asynchronously, so the wait ends only once the label
        // exists and its text ends in "%", for at most 10000 ms; asserting earlier would read an
        // empty label.
        AppHost.runUntil(() -> main.findViewById(R.id.folioPercent) != null
                && ((TextView) main.findViewById(R.id.folioPercent)).getText().toString().endsWith("%"), 10000);
        TextView share = main.findViewById(R.id.folioPercent);
        assertEquals("Cash", ((TextView) main.findViewById(R.id.folioTitle1)).getText().toString());
        assertEquals("100.00%", share.getText().toString());
        String netWorth = ((TextView) main.findViewById(R.id.sumNetWorthVal)).getText().toString();
        // Any positive amount with grouping commas and two decimals passes, e.g. "110,000.00",
        // because the figure depends on current prices; a leading zero or a missing decimal part
        // fails.
        assertTrue(netWorth, netWorth.matches("[1-9][0-9,]*\\.[0-9]{2}"));

        main.findViewById(R.id.portfolioButton).performClick();
        FolioDetailActivity detail = AppHost.followTo(main, FolioDetailActivity.class, 5000);
        ListView stocks = detail.findViewById(R.id.listView);
        // The detail list fills only after its data arrives; two rows are expected, one for each
        // of the customer's two holdings.
        AppHost.runUntil(() -> stocks.getAdapter() != null && stocks.getAdapter().getCount() == 2, 10000);
        assertEquals("Cash", ((TextView) detail.findViewById(R.id.accountTitle)).getText().toString());
        assertTrue(texts(detail.getWindow().getDecorView(), new ArrayList<>()).contains("JADE"));
    }

    @Test
    public void livePricesRevalueTheSummary() throws Exception {
        MainActivity main = CustomerSignIn.as("100002", "Passw0rd");
        main.findViewById(R.id.btnTabSCBS).performClick();
        AppHost.runUntil(() -> main.findViewById(R.id.folioPercent) != null
                && ((TextView) main.findViewById(R.id.folioPercent)).getText().toString().endsWith("%"), 10000);
        MyAccount account = CustomerSignIn.page(main, MyAccount.class);
        // 400 FJORD bought at 160.50 and 1,500 JADE at 21.40 (stubs/server/data/holdings.csv)
        account.setData(new JSONObject("{\"id\":\"FJORD\",\"pr\":200}"));
        account.setData(new JSONObject("{\"id\":\"JADE\",\"pr\":20}"));
        // Each setData call carries one symbol's price in "pr". Market value is 400 × 200 + 1,500
        // × 20 = 80,000 + 30,000 = 110,000. Cost is 400 × 160.50 + 1,500 × 21.40 = 64,200 + 32,100
        // = 96,300. The gain is therefore 13,700, and 13,700 / 96,300 ≈ 14.226%, shown as +14.23%.
        assertEquals("110,000.00", ((TextView) main.findViewById(R.id.sumNetWorthVal)).getText().toString());
        assertEquals("13,700.00 (+14.23%)", ((TextView) main.findViewById(R.id.sumUnrealizedVal)).getText().toString());
    }

    @Test
    public void demoUserWithoutBrokerSignInIsAskedToSignIn() {
        // AppHost.startLoggedIn does not go through CustomerSignIn.as, so the tab has no broker
        // session; the test waits until any dialog text appears and then checks its wording.
        MainActivity main = AppHost.startLoggedIn();
        main.findViewById(R.id.btnTabSCBS).performClick();
        AppHost.runUntil(() -> !CustomerSignIn.dialogText().isEmpty(), 5000);
        assertEquals("Please sign in with your broker account first.", CustomerSignIn.dialogText());
    }

    /**
     * Collects the text of every TextView under v into out, depth-first in child order, and
     * returns that same list so callers can test membership with contains; other leaf views add
     * nothing.
     */
    private static List<String> texts(View v, List<String> out) {
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) texts(((ViewGroup) v).getChildAt(k), out);
        }
        return out;
    }
}
