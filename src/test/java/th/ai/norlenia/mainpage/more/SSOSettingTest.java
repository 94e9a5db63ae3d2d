/*
 * Drives a signed-in broker customer from the Trade tab's prompt into the username-mapping screen
 * and maps the listed username. It then reopens that screen directly to check that the mapping
 * shows and can be removed. AppHost.runUntil follows every step that waits on the server.
 * CustomerSignIn.dialogText and press read and answer whichever dialog is showing, so each press
 * must come after the wait for the dialog it is meant to answer.
 */
package th.ai.norlenia.mainpage.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.Switch;

import com.ai.market_anyware.ksec.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import th.ai.ksec.login2phrase.CustomerSignIn;
import th.ai.norlenia.AppHost;
import th.ai.norlenia.MainActivity;

/** Mapping the customer's trading username, reached from the Trade tab while none is mapped. */
@RunWith(RobolectricTestRunner.class)
public class SSOSettingTest {

    @Test
    public void unmappedTradeTabLeadsToMappingTheUsernameAndItCanBeDropped() {
        MainActivity main = CustomerSignIn.as("100002", "Passw0rd");
        main.findViewById(R.id.btnTabBuySell).performClick();
        AppHost.runUntil(() -> CustomerSignIn.dialogText().startsWith("Please map"), 10000);
        // The prompt's negative button is the one that goes on to the mapping screen, which
        // followTo then waits up to five seconds for.
        CustomerSignIn.press(DialogInterface.BUTTON_NEGATIVE);
        SSOSetting sso = AppHost.followTo(main, SSOSetting.class, 5000);
        ListView names = sso.findViewById(R.id.sso_List);
        // getAdapter stays null until the names arrive, so item 0 is read only after this wait.
        AppHost.runUntil(() -> names.getAdapter() != null, 10000);
        assertEquals("ks1000021", names.getAdapter().getItem(0));
        Switch enable = sso.findViewById(R.id.ssoEnableSw);
        assertFalse(enable.isChecked());

        enable.setChecked(true);
        // Switching on asks for the agreement, which the positive button accepts; only then is row
        // 0 picked and the choice saved with the done button.
        CustomerSignIn.press(DialogInterface.BUTTON_POSITIVE);
        names.performItemClick(null, 0, 0);
        sso.findViewById(R.id.menuDone).performClick();
        AppHost.runUntil(() -> CustomerSignIn.dialogText().startsWith("Mapped"), 10000);
        assertEquals("Mapped ks1000021.", CustomerSignIn.dialogText());

        // opened again (as My Profile opens it), the mapping shows; turned off, it is dropped
        CustomerSignIn.press(DialogInterface.BUTTON_NEUTRAL);
        // Built with its own controller rather than through followTo, so the very same instance
        // can be paused and resumed below.
        org.robolectric.android.controller.ActivityController<SSOSetting> shown = Robolectric.buildActivity(SSOSetting.class, new Intent(main, SSOSetting.class)).setup();
        SSOSetting again = shown.get();
        Switch mapped = again.findViewById(R.id.ssoEnableSw);
        AppHost.runUntil(mapped::isChecked, 10000);
        // back from another app once the names are up: no loading dialog is left over the page
        AppHost.runUntil(() -> ((ListView) again.findViewById(R.id.sso_List)).getAdapter() != null, 10000);
        // A pause followed by a resume is what coming back from another app does; the check after
        // it fails if any ProgressDialog is still showing.
        shown.pause().resume();
        assertFalse(org.robolectric.shadows.ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof android.app.ProgressDialog && d.isShowing()));
        assertNotEquals(again.getString(R.string.scb_sso_agreement_en), CustomerSignIn.dialogText());   // no agreement asked again
        // Switching off and pressing done sends the removal; the confirmation is awaited by prefix
        // before it is compared in full.
        mapped.setChecked(false);
        again.findViewById(R.id.menuDone).performClick();
        AppHost.runUntil(() -> CustomerSignIn.dialogText().startsWith("Unmapped"), 10000);
        assertEquals("Unmapped.", CustomerSignIn.dialogText());
    }
}
