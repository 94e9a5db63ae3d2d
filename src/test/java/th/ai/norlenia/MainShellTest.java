package th.ai.norlenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.ai.market_anyware.ksec.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import th.ai.norlenia.mainpage.more.SSOSetting;

/** The main shell around the tabs: trade hand-off, app intro, event popup, crash page, logout (J24-J29). */
@RunWith(RobolectricTestRunner.class)
public class MainShellTest {

    /** Waits for the alert dialog the app shows next and returns it. */
    static AlertDialog dialog() {
        assertTrue("no dialog", AppHost.runUntil(() -> AppHost.shownDialog() instanceof AlertDialog
                && !(AppHost.shownDialog() instanceof ProgressDialog), 20000));
        return (AlertDialog) AppHost.shownDialog();
    }

    /** The activity intent the given one asked for last (earlier ones, such as permission requests, are passed over). */
    static Intent lastStarted(android.app.Activity a) {
        Intent last = null;
        for (Intent i; (i = Shadows.shadowOf(a).getNextStartedActivity()) != null; ) last = i;
        return last;
    }

    @Test
    public void tradeWithoutMappedUsernameLeadsToTheSsoSetting() {
        MainActivity main = AppHost.startLoggedIn();
        main.findViewById(R.id.btnTabBuySell).performClick();
        AlertDialog d = dialog();
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.runUntil(() -> false, 200);
        System.out.println("DBG tab=" + PrimalMainActivity.currentTab + " showing=" + d.isShowing() + " btn=" + d.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        Intent next = lastStarted(main);
        System.out.println("DBG " + next);
        assertNotNull(next);
        assertEquals(SSOSetting.class.getName(), next.getComponent().getClassName());
    }
}
