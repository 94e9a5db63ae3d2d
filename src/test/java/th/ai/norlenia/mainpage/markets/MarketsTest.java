/*
 * Drives the markets tab of a logged-in MainActivity under Robolectric: tapMenu picks a cell of
 * the markets menu by its title string, page() returns the fragment it shows, and rows waits until
 * that page's list or grid is filled from the server. Screens started as activities, the sector
 * stocks and the most-active filter, are reached with AppHost.followTo or built by hand. Checks
 * read back what the app saved: the active list and the filter in its shared preferences, and
 * security types from its local stock table via securityType.
 */
package th.ai.norlenia.mainpage.markets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static th.ai.norlenia.AppHost.page;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;


import com.ai.market_anyware.ksec.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

import th.ai.norlenia.AppHost;
import th.ai.norlenia.MainActivity;
import th.ai.norlenia.ctrl.model.SecurityTypeListModel;
import th.ai.norlenia.ctrl.model.StockModel;
import th.ai.norlenia.mainpage.MarketsMenu;
import th.ai.norlenia.mainpage.favorite.MostActiveFilter;
import th.ai.norlenia.mainpage.favorite.StockInfo;

/** Markets tab: menu, global indices, sectors, most-active and top lists, security-type filter. */
@RunWith(RobolectricTestRunner.class)
public class MarketsTest {

    /**
     * Polls the condition with a 20000 limit and returns false on timeout; some callers ignore
     * that and let their next assertion fail instead.
     */
    static boolean until(java.util.function.BooleanSupplier condition) {
        return AppHost.runUntil(condition, 20000);
    }

    /** Taps the cell of the markets menu that has the given title. */
    static void tapMenu(MainActivity main, int title) {
        MarketsMenu menu = page(main, MarketsMenu.class);
        GridView grid = menu.getView().findViewById(R.id.marketsList);
        // Cells are matched by their resolved title string, so the order of the grid's cells does
        // not matter.
        String want = main.getString(title);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (want.equals(((th.ai.norlenia.ctrl.model.MenuModel) grid.getAdapter().getItem(i)).getTitle())) {
                // The view is passed as null; the test relies on the menu's listener needing only
                // the position.
                grid.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no menu cell " + want);
    }

    /** The list or grid of a page, inside its pull-to-refresh frame if it has one. */
    static AdapterView<?> grid(View page, int gridId) {
        View v = page.findViewById(gridId);
        // PullToRefreshAdapterViewBase is the common base of the pull-to-refresh list and grid
        // wrappers, so both are unwrapped here.
        return v instanceof com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase
                ? (AdapterView<?>) ((com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase<?>) v).getRefreshableView()
                : (AdapterView<?>) v;
    }

    /** Waits until the list or grid of the page has rows. */
    static ListAdapter rows(View page, int gridId) {
        // The view is looked up again on each poll. If the wait times out, the adapter is returned
        // anyway, and the caller's assertions report the empty result.
        until(() -> grid(page, gridId).getAdapter() != null && grid(page, gridId).getAdapter().getCount() > 0);
        return (ListAdapter) grid(page, gridId).getAdapter();
    }

    @Test
    public void globalMarketsShowTheIndices() {
        MainActivity main = AppHost.startLoggedIn();
        tapMenu(main, R.string.global_markets);
        GlobalList list = page(main, GlobalList.class);
        ListAdapter a = rows(list.getView(), R.id.stockList);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < a.getCount(); i++) names.add(((StockModel) a.getItem(i)).getName());
        // The global list must hold these index names.
        assertTrue(names.toString(), names.containsAll(java.util.Arrays.asList("SET", "SET50", "US30X", "JP225X")));
        // It must not hold a stock or a sector name, which would mean another list's rows were
        // mixed in.
        assertTrue(names.toString(), !names.contains("ALPHA") && !names.contains("BANK"));
    }

    @Test
    public void marketsMenuOpensTheChosenListAndRemembersIt() {
        MainActivity main = AppHost.startLoggedIn();
        tapMenu(main, R.string.top_loser);
        MostList list = page(main, MostList.class);
        rows(list.getView(), R.id.stockList);
        // The page's title shows which list is open.
        assertEquals(main.getString(R.string.top_loser), ((TextView) list.getView().findViewById(R.id.viewType)).getText().toString());
        // The chosen list is saved under marketsActive, so the markets tab can reopen it next
        // time.
        assertEquals(MarketsMenu.MARKETS_TOP_LOSER, prefs(main).getInt("marketsActive", -1));
    }

    @Test
    public void sectorRowOpensTheStocksOfThatSector() {
        MainActivity main = AppHost.startLoggedIn();
        tapMenu(main, R.string.sectors);
        SectorList list = page(main, SectorList.class);
        ListAdapter sectors = rows(list.getView(), R.id.stockList);
        int bank = -1;
        // BANK is found by name, because the order of the sectors from the server is not fixed.
        for (int i = 0; i < sectors.getCount(); i++) if ("BANK".equals(((StockModel) sectors.getItem(i)).getName())) bank = i;
        AdapterView<?> grid = grid(list.getView(), R.id.stockList);
        // Tapping a sector opens a dialog of choices instead of opening a screen directly.
        grid.performItemClick(null, bank, bank);
        AlertDialog menu = (AlertDialog) AppHost.shownDialog();
        // Choice 1 of that dialog opens the stocks of the sector, as the following StockBySector
        // check expects.
        menu.getListView().performItemClick(null, 1, 1);
        StockBySector bySector = AppHost.followTo(main, StockBySector.class, 10000);
        // The activity's decor view serves as the root view that rows expects.
        ListAdapter stocks = rows(bySector.getWindow().getDecorView(), R.id.stockList);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < stocks.getCount(); i++) names.add(((StockModel) stocks.getItem(i)).getName());
        // Sorting makes the check independent of the order the server sends.
        java.util.Collections.sort(names);
        assertEquals(java.util.Arrays.asList("BRAVO", "FJORD"), names);
    }

    /** A pull on the sectors after the session ended elsewhere: the session dialog shows and the pull ends. */
    @Test
    public void sectorsPullAfterTheSessionEndedStopsRefreshing() throws Exception {
        MainActivity main = AppHost.startLoggedIn();
        tapMenu(main, R.string.sectors);
        SectorList list = page(main, SectorList.class);
        rows(list.getView(), R.id.stockList);
        // The session is ended on the server with a direct POST that carries the app's saved
        // session cookie, so the app itself does not know.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("https://api.trading-api.example/Auth/logout").openConnection();
        c.setRequestMethod("POST");
        c.setRequestProperty("Cookie", "ASP.NET_SessionId=" + prefs(main).getString("cookie_val_ASP.NET_SessionId", ""));
        assertEquals(200, c.getResponseCode());
        com.handmark.pulltorefresh.library.PullToRefreshGridView pull = list.getView().findViewById(R.id.stockList);
        // what a pull released past the header does: the refreshing state, then the page's refresh listener
        pull.setRefreshing(false);
        list.process();
        // Both must happen: the session dialog appears, and the refreshing state is cleared
        // instead of spinning on.
        assertTrue(until(() -> AppHost.shownDialog() != null && !pull.isRefreshing()));
    }

    @Test
    public void switchDialogReplacesTheListWithTheChosenOne() {
        MainActivity main = AppHost.startLoggedIn();
        tapMenu(main, R.string.most_active_value);
        MostList most = page(main, MostList.class);
        rows(most.getView(), R.id.stockList);
        most.getView().findViewById(R.id.btnSwitchView).performClick();
        AlertDialog lists = (AlertDialog) AppHost.shownDialog();
        // The switch dialog offers six lists.
        assertEquals(6, lists.getListView().getAdapter().getCount());
        // Choice 1 is the sectors list, which replaces the current page.
        lists.getListView().performItemClick(null, 1, 1);
        SectorList sectors = page(main, SectorList.class);
        // The server returns five sectors.
        assertTrue(rows(sectors.getView(), R.id.stockList).getCount() == 5);
        assertEquals(MarketsMenu.MARKETS_SECTORS, prefs(main).getInt("marketsActive", -1));
        // The old list fragment is removed, not just hidden behind the new one.
        assertTrue(!most.isAdded());
    }

    @Test
    public void mostActiveByValueComesLargestFirstAndOpensTheStock() {
        MainActivity main = AppHost.startLoggedIn();
        tapMenu(main, R.string.most_active_value);
        MostList list = page(main, MostList.class);
        ListAdapter a = rows(list.getView(), R.id.stockList);
        assertTrue(a.getCount() > 2);
        for (int i = 1; i < a.getCount(); i++) {
            StockModel before = (StockModel) a.getItem(i - 1), row = (StockModel) a.getItem(i);
            // Each value must be no larger than the one before it, so the list is in descending
            // order of value.
            assertTrue(Double.parseDouble(before.getValue()) >= Double.parseDouble(row.getValue()));
            // Only type "S" shows up, matching the default filter, which the filter test below
            // sees saved as "S" before it adds "V".
            assertEquals("S", securityType(row.getName()));
        }
        grid(list.getView(), R.id.stockList).performItemClick(null, 0, 0);
        android.content.Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(StockInfo.class.getName(), next.getComponent().getClassName());
        // The started StockInfo gets the stockId of the tapped row.
        assertEquals(((StockModel) a.getItem(0)).getStockId(), next.getIntExtra("stockId", -1));
    }

    @Test
    public void filterAddsDerivativeWarrantsToTheMostActiveList() {
        MainActivity main = AppHost.startLoggedIn();
        tapMenu(main, R.string.most_active_volume);
        MostList list = page(main, MostList.class);
        rows(list.getView(), R.id.stockList);
        list.getView().findViewById(R.id.open_filter).performClick();
        MostActiveFilter filter = AppHost.followTo(main, MostActiveFilter.class, 10000);
        ListAdapter types = rows(filter.getWindow().getDecorView(), R.id.setting_list);
        int dw = -1;
        // The row for type "V" is found by symbol, because the order of the types is not fixed.
        for (int i = 0; i < types.getCount(); i++) if ("V".equals(((SecurityTypeListModel) types.getItem(i)).getSymbol())) dw = i;
        grid(filter.getWindow().getDecorView(), R.id.setting_list).performItemClick(null, dw, dw);
        filter.findViewById(R.id.saveBtn).performClick();
        // Saving finishes the filter screen.
        assertTrue(filter.isFinishing());
        // The selection is saved as a comma-joined list of symbols, the default "S" followed by
        // the added "V".
        assertEquals("S,V", prefs(main).getString("MostActiveSetting", ""));
        // Robolectric does not hand the filter's result back to the fragment, so onActivityResult
        // is called with request code 501 and result 200 to make the list reload.
        list.onActivityResult(501, 200, null);
        assertTrue(until(() -> {
            // The adapter can be null between loads, so it is checked before the rows are read.
            ListAdapter a = grid(list.getView(), R.id.stockList).getAdapter() == null ? null : (ListAdapter) grid(list.getView(), R.id.stockList).getAdapter();
            for (int i = 0; a != null && i < a.getCount(); i++) if ("V".equals(securityType(((StockModel) a.getItem(i)).getName()))) return true;
            return false;
        }));
    }

    @Test
    public void filterKeepsAtLeastOneSecurityType() {
        AppHost.startLoggedIn();
        // Built without an intent, as the filter needs only the saved setting and the type list.
        MostActiveFilter filter = Robolectric.buildActivity(MostActiveFilter.class).setup().get();
        ListAdapter types = rows(filter.getWindow().getDecorView(), R.id.setting_list);
        int common = -1;
        for (int i = 0; i < types.getCount(); i++) if ("S".equals(((SecurityTypeListModel) types.getItem(i)).getSymbol())) common = i;
        grid(filter.getWindow().getDecorView(), R.id.setting_list).performItemClick(null, common, common);
        // Tapping the last selected type, "S", leaves it selected, so the filter never ends up
        // with nothing selected.
        assertTrue(((SecurityTypeListModel) types.getItem(common)).isSelected());
    }

    static android.content.SharedPreferences prefs(android.content.Context c) {
        // The preferences file is named by the config_key string, which is the same file the app
        // uses for marketsActive and MostActiveSetting.
        return c.getSharedPreferences(c.getString(com.norlenia.kschat.R.string.config_key), android.content.Context.MODE_PRIVATE);
    }

    /** The security type that the stock table of the app holds for a symbol. */
    static String securityType(String name) {
        th.ai.norlenia.ctrl.AppDb db = new th.ai.norlenia.ctrl.AppDb(org.robolectric.RuntimeEnvironment.getApplication()).openToRead();
        // Looks up the stock by its exact NAME in the app's local table.
        android.database.Cursor c = db.select("NAME = ?", new String[]{name});
        // Null when no row matches; otherwise the SECURITYTYPE column of the first match.
        String type = c.moveToFirst() ? c.getString(c.getColumnIndex("SECURITYTYPE")) : null;
        // The cursor and the database are closed before returning, so repeated calls in the loops
        // above do not leave them open.
        c.close();
        db.close();
        return type;
    }
}
