/*
 * Signs in a broker customer and opens My Benefit from the My Account list. It checks that a
 * benefit row names a holding and opens a detail screen that shows a payment date. Rows are found
 * by walking the window's view tree for views tagged with a MyBenefitModel, and texts by
 * collecting the visible TextViews, so the checks do not rely on layout ids.
 */
package th.ai.norlenia.mainpage.myBenefit;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import th.ai.ksec.login2phrase.CustomerSignIn;
import th.ai.norlenia.AppHost;
import th.ai.norlenia.MainActivity;

/** My Benefit calendar and detail of a broker customer. */
@RunWith(RobolectricTestRunner.class)
public class MyBenefitTest {

    @Test
    public void calendarListsTheDividendsOfTheHoldingsAndOpensTheirDetail() {
        MainActivity main = CustomerSignIn.as("100002", "Passw0rd");
        // Item 6 of My Account starts the calendar, which followTo waits up to fifteen seconds
        // for.
        CustomerSignIn.tapMyAccountItem(main, 6);
        MyBenefitActivity calendar = AppHost.followTo(main, MyBenefitActivity.class, 15000);
        View screen = calendar.getWindow().getDecorView();
        AppHost.runUntil(() -> !benefitRows(screen, new ArrayList<>()).isEmpty(), 15000);
        List<View> rows = benefitRows(screen, new ArrayList<>());
        assertTrue(texts(rows.get(0), new ArrayList<>()).contains("FJORD"));
        rows.get(0).performClick();
        MyBenefitDetailActivity detail = AppHost.followTo(calendar, MyBenefitDetailActivity.class, 15000);
        // The result of this wait is ignored; the assertion after it reports the failure.
        AppHost.runUntil(() -> texts(detail.getWindow().getDecorView(), new ArrayList<>()).contains("Payment date"), 15000);
        assertTrue(texts(detail.getWindow().getDecorView(), new ArrayList<>()).contains("Payment date"));
    }

    /** The rows of benefits shown, each carrying its model for the tap. */
    private static List<View> benefitRows(View v, List<View> out) {
        // Depth-first, so rows are collected in view-tree order into the list passed in.
        if (v.getTag() instanceof MyBenefitModel) out.add(v);
        if (v instanceof ViewGroup) {
            for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) benefitRows(((ViewGroup) v).getChildAt(k), out);
        }
        return out;
    }

    private static List<String> texts(View v, List<String> out) {
        // isShown leaves out TextViews that are hidden or sit inside a hidden parent.
        if (v instanceof TextView && v.isShown()) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) texts(((ViewGroup) v).getChildAt(k), out);
        }
        return out;
    }
}
