/*
 * Signs in as a customer and opens My Account item 2. It picks the first category and then the
 * first of that category's documents. The test then checks that the app starts a view intent on a
 * saved file whose bytes begin with the PDF signature.
 */
package th.ai.ksec.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.ai.market_anyware.ksec.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import th.ai.ksec.login2phrase.CustomerSignIn;
import th.ai.norlenia.AppHost;
import th.ai.norlenia.MainActivity;

/** Trade confirmations and statements of a broker customer. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {

    @Test
    public void confirmationIsDownloadedAndHandedToTheViewer() throws Exception {
        MainActivity main = CustomerSignIn.as("100002", "Passw0rd");
        CustomerSignIn.tapMyAccountItem(main, 2);
        // rows() returns null until the page exists and its list has rows, so it serves directly
        // as the wait condition.
        AppHost.runUntil(() -> rows(main, CategoryList.class) != null, 10000);
        rows(main, CategoryList.class).performItemClick(null, 0, 0);
        AppHost.runUntil(() -> rows(main, DocumentList.class) != null, 10000);
        ListView files = rows(main, DocumentList.class);
        // The first category of this customer must list exactly three documents.
        assertEquals(3, files.getCount());
        files.performItemClick(files.getChildAt(0), 0, 0);
        Intent[] viewer = {null};
        // Other activities the app starts are consumed and skipped until a view intent appears.
        AppHost.runUntil(() -> {
            Intent next = Shadows.shadowOf(main).getNextStartedActivity();
            if (next != null && Intent.ACTION_VIEW.equals(next.getAction())) viewer[0] = next;
            return viewer[0] != null;
        }, 10000);
        assertEquals(Intent.ACTION_VIEW, viewer[0].getAction());
        File pdf = new File(viewer[0].getData().getPath());
        // ISO-8859-1 maps each byte to one char, so the first four bytes compare directly with
        // "%PDF".
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1").startsWith("%PDF"));
    }

    /** The list of the given page once it has rows. */
    private static ListView rows(MainActivity main, Class<? extends Fragment> page) {
        Fragment f = CustomerSignIn.page(main, page);
        // A page added without a list, or a list with no adapter or no rows, yields null.
        ListView list = f == null ? null : f.getView().findViewById(R.id.listView);
        return list != null && list.getAdapter() != null && list.getCount() > 0 ? list : null;
    }
}
