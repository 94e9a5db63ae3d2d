/*
 * Robolectric tests that open a stock's detail screen, switch to its fundamentals tab and tap
 * entries of the resulting menu grid to see which screen each one opens or whether it stays
 * locked. The helpers chain together: openFund builds the detail through StockInfoTest.open,
 * clicks the tab and takes the started activity from AppHost.startNext. tap then finds a menu id
 * in menuDataList and clicks the grid position where it sits. Other tests reach the same screens
 * through MainActivity's call-to-action entry, or by building the activity directly with a stockId
 * extra. Lists and web views are checked by polling with AppHost.runUntil up to a time limit, not
 * right after a click.
 */
package th.ai.norlenia.mainpage.favorite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ai.market_anyware.ksec.R;
import com.norlenia.kschat.utils.OnCallToActonListener.ActionType;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import th.ai.ksec.login2phrase.CustomerSignIn;
import th.ai.ksec.report.PDFView;
import th.ai.norlenia.AppHost;
import th.ai.norlenia.MainActivity;

/** The fundamentals menu of a stock and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class StockFundTest {

    /** Opens the stock's detail, then its "Fund" tab. */
    private static StockFund openFund(int stockId) {
        // StockInfoTest.open has already polled for the stock name, so the tab is clicked on a
        // detail screen that holds its stock.
        return openFund(StockInfoTest.open(stockId));
    }

    private static StockFund openFund(StockInfo info) {
        info.findViewById(R.id.btnTabStockFund).performClick();
        // The instanceof check fails the test at the point where the tab led somewhere else,
        // rather than later with a cast error.
        Activity fund = AppHost.startNext(info);
        assertTrue(fund instanceof StockFund);
        return (StockFund) fund;
    }

    /** Taps the menu entry with the given id; returns the screen it opens, or null. */
    private static Activity tap(StockFund fund, int menuId) {
        AdapterView<?> grid = fund.findViewById(R.id.fundList);
        for (int pos = 0; pos < grid.getCount(); pos++) {
            // Menu ids are not grid positions, so the id is matched in menuDataList and its index
            // is used as the grid position; this relies on the list and the grid adapter sharing
            // one order. For example, id 12 on the index menu, which has one entry, is position 0.
            if (fund.menuDataList.get(pos).getId() == menuId) {
                // With a null view, performItemClick still calls the grid's item-click listener
                // for the position.
                grid.performItemClick(null, pos, pos);
                // A null result means the tap started no activity, and the tests use this to show
                // that an entry is locked.
                return AppHost.startNext(fund);
            }
        }
        // Reached only when no menu entry has the id, which fails the test instead of tapping
        // something else.
        throw new AssertionError("no menu entry " + menuId);
    }

    private static int rows(Activity a, int listId) {
        ListView list = a.findViewById(listId);
        // A list without an adapter counts as zero rows, so polling before the data arrives
        // returns false rather than throwing.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    @Test
    public void fundMenuListsTheStockEntriesAndLocksResearch() {
        StockFund fund = openFund(1);
        assertEquals("ALPHA", StockInfoTest.text(fund, R.id.stockName));
        // Stock 1 gets twelve menu entries, while the index 1024 gets a single one in
        // setSummaryIsTheOnlyEntryOfTheIndex.
        assertEquals(12, fund.menuDataList.size());
        assertNull("research paper is locked", tap(fund, 0));
        assertTrue("upgrade dialog", AppHost.shownDialog() instanceof android.app.AlertDialog);
        // The upgrade dialog left by the locked tap is dismissed so the taps that follow start
        // with no dialog showing.
        AppHost.shownDialog().dismiss();
        assertNull("snapshot needs a right group", tap(fund, 1));
        assertNull("financial chart is locked", tap(fund, 5));
        assertNull("calendar is locked", tap(fund, 11));
    }

    @Test
    public void documentsListTheCompanyFilesByGroup() {
        Activity docs = tap(openFund(1), 2);
        assertTrue(docs instanceof StockDocumentList);
        // the user allows storage access when the screen asks
        ShadowActivity.PermissionsRequest ask = Shadows.shadowOf(docs).getLastRequestedPermission();
        // Granting in the shadow application and then calling onRequestPermissionsResult by hand
        // plays the user's approval; each 0 is PERMISSION_GRANTED, one per requested permission,
        // so two are assumed to be requested.
        Shadows.shadowOf(docs.getApplication()).grantPermissions(ask.requestedPermissions);
        docs.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{0, 0});
        assertTrue(AppHost.runUntil(() -> rows(docs, R.id.listView1) > 0, 20000));
        // The count is 2 headers plus 2 × 3 files = 8 rows.
        assertEquals(8, rows(docs, R.id.listView1)); // two headers with three files each
        ListView list = docs.findViewById(R.id.listView1);
        // Child views exist only after the list lays out, so this waits for at least two before
        // clicking position 1, the first file under the first header.
        AppHost.runUntil(() -> list.getChildCount() > 1, 5000);
        list.performItemClick(list.getChildAt(1), 1, 1); // the newest annual report
        Intent[] opened = {null};
        // Started intents queue in order, so each poll takes the next one and keeps only an
        // ACTION_VIEW intent, skipping any others ahead of it.
        assertTrue(AppHost.runUntil(() -> {
            Intent next = Shadows.shadowOf(docs).getNextStartedActivity(); // past the permission request
            if (next != null && Intent.ACTION_VIEW.equals(next.getAction())) opened[0] = next;
            return opened[0] != null;
        }, 20000));
        Intent view = opened[0];
        assertEquals("application/pdf", view.getType());
        // The newest annual report is named after the previous calendar year, computed here from
        // the current date.
        assertTrue(view.getData().toString().endsWith("/ALPHA-" + (java.time.LocalDate.now().getYear() - 1) + ".pdf"));
    }

    @Test
    public void financialRatioLoadsTheStockPageByYearThenQuarter() {
        Activity ratio = tap(openFund(1), 3);
        assertTrue(ratio instanceof StockFundChart);
        WebView web = ratio.findViewById(R.id.chart);
        String url = Shadows.shadowOf(web).getLastLoadedUrl();
        // The ratio page first loads the yearly view (type=Y), and the quarter button reloads the
        // same page with type=Q.
        assertTrue(url, url.contains("/resource/webview/KS") && url.contains("id=1") && url.endsWith("type=Y"));
        ratio.findViewById(R.id.btnQuarter).performClick();
        assertTrue(Shadows.shadowOf(web).getLastLoadedUrl().endsWith("type=Q"));
    }

    @Test
    public void setSummaryIsTheOnlyEntryOfTheIndex() {
        // Stock id 1024 is the SET index, as setIndexHasItsOwnPageSet shows from its name.
        StockFund fund = openFund(1024);
        assertEquals(1, fund.menuDataList.size());
        Activity summary = tap(fund, 12);
        assertTrue(summary instanceof StockSummary);
        WebView web = summary.findViewById(R.id.webView1);
        // String.valueOf turns a not-yet-loaded null URL into "null", so the prefix check returns
        // false instead of throwing while polling.
        assertTrue(AppHost.runUntil(() -> String.valueOf(Shadows.shadowOf(web).getLastLoadedUrl())
                .startsWith("https://info.summary.example/set-summary-app/index.html?no="), 20000));
        summary.findViewById(R.id.selectedSector).performClick();
        ((android.app.AlertDialog) AppHost.shownDialog()).getListView().performItemClick(null, 0, 0);
        // Picking the first sector in the dialog is passed to the page as a JavaScript call with
        // that sector's code, BANK.
        assertEquals("javascript:selectSectors('BANK')", Shadows.shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void chatOpensResearchPapersAndCalendarOfTheStock() {
        MainActivity main = AppHost.startLoggedIn();
        // The call-to-action gets the stock id as a string in its map, unlike the int extra that
        // the activity intents carry.
        main.OnCallToActon(ActionType.KSRESEARCH, Map.of("stockId", "1"));
        Activity research = AppHost.startNext(main);
        assertTrue(research instanceof KSResearchPaper);
        // Both the grid view and a non-empty newsListModel are required before the first topic is
        // read.
        assertTrue(AppHost.runUntil(() -> research.<AdapterView<?>>findViewById(R.id.newsListGrid) != null
                && ((KSResearchPaper) research).newsListModel.size() > 0, 20000));
        assertEquals("ALPHA: new refinery unit lifts output (KS research)",
                ((KSResearchPaper) research).newsListModel.get(0).getTopic());

        main.OnCallToActon(ActionType.CALENDAR, Map.of("stockId", "1"));
        Activity calendar = AppHost.startNext(main);
        assertTrue(calendar instanceof StockFundReport);
        assertTrue(AppHost.runUntil(() -> rows(calendar, R.id.inboxList) > 0, 20000));
        // Once rows are present, the not-found flag must be GONE.
        assertEquals(View.GONE, calendar.findViewById(R.id.flagNotFound).getVisibility());
    }

    @Test
    public void researchPapersOfAnUncoveredStockSayNotCovered() {
        MainActivity main = AppHost.startLoggedIn();
        // Stock 5 is one the research service does not cover, so the screen must show its
        // not-covered layout instead of a list.
        main.OnCallToActon(ActionType.KSRESEARCH, Map.of("stockId", "5"));
        KSResearchPaper research = (KSResearchPaper) AppHost.startNext(main);
        assertTrue(AppHost.runUntil(() -> research.findViewById(R.id.ks_not_cover_layout).getVisibility() == View.VISIBLE, 20000));
    }

    @Test
    public void documentsOfAnUnknownStockTellTheServerMessage() {
        MainActivity main = AppHost.startLoggedIn();
        Intent i = new Intent(main, StockDocumentList.class);
        i.putExtra("stockId", 999999);
        // Permissions are granted before the activity is built, so no permission request holds up
        // its load of the unknown id 999999.
        Shadows.shadowOf(main.getApplication()).grantPermissions(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity docs = Robolectric.buildActivity(StockDocumentList.class, i).setup().get();
        assertTrue(AppHost.runUntil(() -> AppHost.shownDialog() instanceof android.app.AlertDialog, 20000));
        // The dialog text is the server's message for the unknown id, and no rows are filled.
        assertEquals("Unknown stock", Shadows.shadowOf((android.app.AlertDialog) AppHost.shownDialog()).getMessage().toString());
        assertEquals(0, rows(docs, R.id.listView1));
    }

    @Test
    public void snapshotOfACustomerInARightGroupOpensTheBriefPdf() {
        MainActivity main = CustomerSignIn.as("100002", "Passw0rd"); // right group 12
        Intent i = new Intent(main, StockInfo.class);
        i.putExtra("stockId", 1);
        StockInfo info = Robolectric.buildActivity(StockInfo.class, i).setup().get();
        AppHost.runUntil(() -> StockInfoTest.text(info, R.id.stockName).length() > 0, 20000);
        // The same menu entry 1 that returned null for the default user in
        // fundMenuListsTheStockEntriesAndLocksResearch opens a screen for this right group.
        Activity snapshot = tap(openFund(info), 1);
        assertTrue(snapshot instanceof KSSnapshotByStockActivity);
        // The snapshot screen finishes itself once it has started PDFView; waitFor advances the
        // looper clock, so delayed posts on the way there run.
        assertTrue(StockInfoTest.waitFor(snapshot::isFinishing));
        Intent pdf = Shadows.shadowOf(snapshot).getNextStartedActivity();
        assertEquals(PDFView.class.getName(), pdf.getComponent().getClassName());
        assertEquals("Snapshot", pdf.getStringExtra("folderName"));
        // The file path joins the external files directory, KS/Snapshot and the fileName extra; a
        // non-zero length shows that the PDF was written before it was opened.
        java.io.File file = new java.io.File(snapshot.getExternalFilesDir(null), "KS/Snapshot/" + pdf.getStringExtra("fileName"));
        assertTrue(file.getPath(), file.length() > 0);
    }
}
