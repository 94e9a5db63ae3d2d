package th.ai.norlenia.mainpage.portfolio;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.ai.market_anyware.ksec.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import th.ai.ksec.login2phrase.CustomerSignIn;
import th.ai.norlenia.AppHost;
import th.ai.norlenia.MainActivity;

/** The portfolio tab of a broker customer (J95, J96). */
@RunWith(RobolectricTestRunner.class)
public class PortfolioTest {

    @Test
    public void summaryShowsTheCustomersNetWorth() {
        MainActivity main = CustomerSignIn.as("100002", "Passw0rd");
        main.findViewById(R.id.btnTabSCBS).performClick();
        AppHost.runUntil(() -> false, 5000);
        TextView net = main.findViewById(R.id.sumNetWorthVal);
        assertEquals("x", net.getText().toString());
    }
}
