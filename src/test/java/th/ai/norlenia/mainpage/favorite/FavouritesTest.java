/*
 * Robolectric tests that drive the logged-in app through its screens and check both what the
 * screens show and what the server holds. Each test starts the host activity, moves between
 * screens by clicking tabs and cells, and waits for asynchronous loads with until(). Server-side
 * checks go through call(), which wraps the app's callback-based Api in a blocking wait. The
 * helpers read the main field, so start() or the member sign-in must run before any of them. The
 * favourites menu keeps its list names and edit mode in static fields, which is why
 * openFavouriteMenu compares the name list by reference and why edit mode is reset after each
 * test.
 */
package th.ai.norlenia.mainpage.favorite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static th.ai.norlenia.AppHost.page;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.Switch;
import android.widget.TextView;


import com.ai.market_anyware.ksec.R;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import th.ai.norlenia.AppHost;
import th.ai.norlenia.MainActivity;
import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.model.MenuModel;
import th.ai.norlenia.ctrl.model.StockModel;
import th.ai.norlenia.mainpage.FavouriteMenu;
import th.ai.norlenia.mainpage.MarketsMenu;
import th.ai.norlenia.mainpage.NewsMenuKS;

/** Stock search, the six favourite lists, their live prices, spoken prices and list alerts. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    /**
     * Host activity of the current test. start() sets it, or the member sign-in in the portfolio
     * test does; every helper that builds an Api or opens a page reads it.
     */
    private MainActivity main;

    MainActivity start() {
        main = AppHost.startLoggedIn();
        return main;
    }

    /** The favourites menu keeps its edit mode in a static field; a new process starts out of it. */
    @After
    public void leaveEditMode() {
        FavouriteMenu.isEditingFavoriteMode = false;
    }

    /**
     * Waits up to 20000 ms through AppHost.runUntil and returns its result. Callers that do not
     * assert the result carry on after a timeout, and a later assertion then reports the problem.
     */
    static boolean until(BooleanSupplier condition) {
        return AppHost.runUntil(condition, 20000);
    }

    /**
     * A pull-to-refresh wrapper is not an AdapterView itself, so its refreshable view is used. A
     * plain view with the id is cast directly, which throws ClassCastException if it is no
     * AdapterView.
     */
    static AdapterView<?> grid(View page, int id) {
        View v = page.findViewById(id);
        return v instanceof PullToRefreshAdapterViewBase ? (AdapterView<?>) ((PullToRefreshAdapterViewBase<?>) v).getRefreshableView() : (AdapterView<?>) v;
    }

    /**
     * Waits until an adapter with at least one row is set, then returns it. After a timeout it
     * still returns whatever adapter is current, which may be null or empty.
     */
    static ListAdapter rows(View page, int id) {
        // The view is looked up again on every poll because its adapter may be replaced as data
        // arrives.
        until(() -> grid(page, id).getAdapter() != null && grid(page, id).getAdapter().getCount() > 0);
        return (ListAdapter) grid(page, id).getAdapter();
    }

    static List<String> names(ListAdapter a) {
        List<String> out = new ArrayList<>();
        // Every item is cast to StockModel, so an adapter holding any other type throws
        // ClassCastException.
        for (int i = 0; i < a.getCount(); i++) out.add(((StockModel) a.getItem(i)).getName());
        return out;
    }

    static SharedPreferences prefs(Context c) {
        // Opens the app's private settings file, named by the config_key string of the kschat
        // module. The tests read favoriteNo and favoriteID from it.
        return c.getSharedPreferences(c.getString(com.norlenia.kschat.R.string.config_key), Context.MODE_PRIVATE);
    }

    /** The favourites menu as the app opens it: the Feed tab, then its Favorite sub-tab. */
    FavouriteMenu openFavouriteMenu() {
        // Keeps the current list object so the wait below can detect, by identity rather than by
        // contents, when the menu swaps in the loaded names.
        List<String> before = FavouriteMenu.favoriteNameList;
        main.findViewById(R.id.btnTabNews).performClick();
        NewsMenuKS news = page(main, NewsMenuKS.class);
        news.getView().findViewById(R.id.btnTabFavorite).performClick();
        FavouriteMenu menu = page(main, FavouriteMenu.class);
        // the names of this user's lists have come (the menu keeps them in a shared list)
        until(() -> FavouriteMenu.favoriteNameList != before);
        // Also waits until the menu grid has cells, so that tapCell can find them.
        rows(menu.getView(), R.id.scbsfavouriteList);
        return menu;
    }

    /** Taps the cell of the favourites menu that has the given id. */
    static void tapCell(FavouriteMenu menu, int id) {
        // Looks the cell up by its MenuModel id rather than by position, so the tests do not
        // depend on the grid's cell order. The first match wins, and a missing id fails the test.
        GridView g = menu.getView().findViewById(R.id.scbsfavouriteList);
        for (int i = 0; i < g.getAdapter().getCount(); i++) {
            if (((MenuModel) g.getAdapter().getItem(i)).getId() == id) {
                // Passes a null view and uses the position as both the position and the row id.
                g.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no cell " + id);
    }

    /** Calls the app's API and waits for the answer. */
    static JSONObject call(java.util.function.Consumer<AjaxCallback<JSONObject>> request) {
        // A one-element array lets the anonymous callback store the reply, since the captured
        // local itself must stay effectively final.
        JSONObject[] out = {null};
        request.accept(new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject o, AjaxStatus status) {
                out[0] = o;
            }
        });
        // A null reply keeps the wait going until the timeout, after which null is returned and
        // callers dereference it directly.
        until(() -> out[0] != null);
        return out[0];
    }

    /** The stocks that the server holds in favourite list n of the user. */
    List<String> serverFavourite(int n) throws Exception {
        // Reads list n from the server with the same request the app uses, so the assertions do
        // not depend on the screen. The Name field of each entry in items is collected in the
        // server's order.
        Map<String, Object> p = new HashMap<>();
        p.put("favorite", n);
        JSONArray items = call(cb -> new Api(main).getStockByFavorite(p, cb)).getJSONArray("items");
        List<String> out = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) out.add(items.getJSONObject(i).getString("Name"));
        return out;
    }

    /**
     * Adds stock stockId to list n on the server and blocks until the reply comes. The reply is
     * not checked, so a failed add shows up only in later assertions.
     */
    void addToFavourite(int n, int stockId) {
        Map<String, Object> p = new HashMap<>();
        p.put("favorite", n);
        p.put("stockid", stockId);
        call(cb -> new Api(main).addWatchFavorite(p, cb));
    }

    /** Opens favourite list n from the favourites menu. */
    FavoriteView openFavourite(int n) {
        // The list number is used as the id of the menu cell to tap.
        tapCell(openFavouriteMenu(), n);
        return page(main, FavoriteView.class);
    }

    /**
     * Opens search from the Markets tab and types the text. Results load asynchronously, so
     * callers wait with rows() or until() before reading them.
     */
    StockSearch search(String text) {
        main.findViewById(R.id.btnTabMarkets).performClick();
        MarketsMenu markets = page(main, MarketsMenu.class);
        markets.getView().findViewById(R.id.menuSearch).performClick();
        StockSearch search = page(main, StockSearch.class);
        ((EditText) search.getView().findViewById(R.id.keyword)).setText(text);
        return search;
    }

    @Test
    public void searchFindsTheStockAndOpensIt() {
        start();
        // Typing "bra" must put BRAVO first, and tapping that row must start StockInfo with
        // stockId 2.
        StockSearch search = search("bra");
        ListAdapter found = rows(search.getView(), R.id.stockDataList);
        assertEquals("BRAVO", ((StockModel) found.getItem(0)).getName());
        grid(search.getView(), R.id.stockDataList).performItemClick(null, 0, 0);
        // Robolectric records the intent instead of starting the activity, and this reads the
        // recorded intent.
        Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(StockInfo.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("stockId", -1));
    }

    @Test
    public void searchForAnUnknownNameListsNothing() {
        start();
        StockSearch search = search("zzzq");
        // Waits only for an adapter, not for rows, because the expected result is an adapter with
        // zero rows; rows() would wait the full 20 seconds here.
        until(() -> grid(search.getView(), R.id.stockDataList).getAdapter() != null);
        assertEquals(0, grid(search.getView(), R.id.stockDataList).getAdapter().getCount());
    }

    @Test
    public void addFromSearchPutsTheStockInTheChosenListWithItsAlerts() throws Exception {
        start();
        // The flow: search CORAL, press the add button on its row, switch on list 2 and news
        // alerts, and save. Afterwards the server must hold CORAL in list 2 and news alerts on
        // with price alerts off for stock 3.
        StockSearch search = search("CORAL");
        rows(search.getView(), R.id.stockDataList);
        AdapterView<?> list = grid(search.getView(), R.id.stockDataList);
        // The add button sits on the row's view, not on the adapter item, so the first child view
        // of the list is used.
        list.getChildAt(0).findViewById(R.id.btnAddToFav).performClick();
        FavouriteList add = AppHost.followTo(main, FavouriteList.class, 10000);
        // Waits until the second list's label has text, that is, until the list names have loaded,
        // before the switches are set.
        until(() -> ((TextView) add.findViewById(R.id.fav02)).getText().length() > 0);
        ((Switch) add.findViewById(R.id.fav02_switch)).setChecked(true);
        ((Switch) add.findViewById(R.id.newsAlert_switch)).setChecked(true);
        add.findViewById(R.id.btnSave).performClick();
        // The screen closes itself after saving, and the toast is checked only once it has.
        assertTrue(until(add::isFinishing));
        assertEquals(main.getString(R.string.stock_added), ShadowToast.getTextOfLatestToast());
        assertTrue(serverFavourite(2).contains("CORAL"));
        Map<String, Object> p = new HashMap<>();
        // The alerts are fetched for id 3, the same stock id the second FavouriteList below is
        // opened with for CORAL.
        p.put("id", 3);
        JSONObject alerts = call(cb -> new Api(main).getAlertList(p, cb));
        assertTrue(alerts.getBoolean("isNews"));
        assertFalse(alerts.getBoolean("isPrice"));
        // opened again for the same stock, the screen shows the alerts saved for it
        FavouriteList again = org.robolectric.Robolectric.buildActivity(FavouriteList.class,
                new Intent(main, FavouriteList.class).putExtra("stock_id", "3").putExtra("stock_name", "CORAL")).setup().get();
        // A new screen with the same extras (the stock id passed as a string) loads the saved
        // alerts, so its news switch turns on once they arrive.
        assertTrue(until(() -> ((Switch) again.findViewById(R.id.newsAlert_switch)).isChecked()));
    }

    @Test
    public void addWithNoListChosenAsksForOne() {
        start();
        Intent intent = new Intent(main, FavouriteList.class).putExtra("stock_id", "1").putExtra("stock_name", "ALPHA");
        FavouriteList add = org.robolectric.Robolectric.buildActivity(FavouriteList.class, intent).setup().get();
        // Waits for list 1's switch to come on from loading before turning it off, so that the
        // load cannot set it again afterwards. With no list chosen, saving shows a dialog and the
        // screen stays open.
        until(() -> ((Switch) add.findViewById(R.id.fav01_switch)).isChecked());
        ((Switch) add.findViewById(R.id.fav01_switch)).setChecked(false);
        add.findViewById(R.id.btnSave).performClick();
        AlertDialog d = (AlertDialog) AppHost.shownDialog();
        assertNotNull(d);
        assertEquals("Please select Favorite", ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        assertFalse(add.isFinishing());
    }

    @Test
    public void favouritesMenuShowsTheSixListsAndTheMarketShortcuts() {
        start();
        FavouriteMenu menu = openFavouriteMenu();
        GridView g = menu.getView().findViewById(R.id.scbsfavouriteList);
        List<Integer> ids = new ArrayList<>();
        // The grid mixes the list cells with the market shortcut cells; ids 1 to 12 must all be
        // present, and the shared name list must hold exactly six names.
        for (int i = 0; i < g.getAdapter().getCount(); i++) ids.add(((MenuModel) g.getAdapter().getItem(i)).getId());
        // The collected ids serve as the failure message, so a missing id shows what the grid
        // held.
        for (int id = 1; id <= 12; id++) assertTrue(ids.toString(), ids.contains(id));
        assertEquals(6, FavouriteMenu.favoriteNameList.size());
    }

    @Test
    public void renameAFavouriteList() throws Exception {
        start();
        FavouriteMenu menu = openFavouriteMenu();
        // In edit mode, tapping list 1 opens a rename dialog. Confirming sends the new name, a
        // second dialog reports completion, and the server's first list must then be named Banks.
        menu.performEditClick();
        tapCell(menu, 1);
        AlertDialog d = (AlertDialog) AppHost.shownDialog();
        // The dialog's text field is found by a depth-first search of its window's views.
        EditText name = findEdit(d.getWindow().getDecorView());
        name.setText("Banks");
        AppHost.pressPositive();
        // Waits for a dialog that is neither null nor the rename dialog; that dialog is the result
        // message.
        assertTrue(until(() -> AppHost.shownDialog() != d && AppHost.shownDialog() != null));
        assertEquals(main.getString(R.string.update_completed),
                ((TextView) AppHost.shownDialog().findViewById(android.R.id.message)).getText().toString());
        JSONArray lists = call(cb -> new Api(main).getFavoriteList(cb)).getJSONArray("items");
        assertEquals("Banks", lists.getJSONObject(0).getString("FavoriteName"));
    }

    @Test
    public void theAlertListCannotBeRenamedNorAListLeftWithoutName() {
        start();
        FavouriteMenu menu = openFavouriteMenu();
        menu.performEditClick();
        // Cell 6 is the alert list: in edit mode, tapping it shows a refusal instead of a rename
        // dialog. An empty name for list 2 is refused with a second message.
        tapCell(menu, 6);
        assertEquals("The Alert Favorite list cannot be renamed.", AppHost.message(AppHost.shownDialog()));
        AppHost.shownDialog().dismiss();
        tapCell(menu, 2);
        AlertDialog d = (AlertDialog) AppHost.shownDialog();
        findEdit(d.getWindow().getDecorView()).setText("");
        AppHost.pressPositive();
        until(() -> AppHost.shownDialog() != d);
        assertEquals("Favorite name require", ((TextView) AppHost.shownDialog().findViewById(android.R.id.message)).getText().toString());
    }

    /**
     * Depth-first search that returns the first EditText in child order, or null if the tree has
     * none. The callers do not check for null.
     */
    static EditText findEdit(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                EditText e = findEdit(((android.view.ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }

    @Test
    public void favouriteListShowsItsStocksAndOpensOne() {
        start();
        // Stock 5 is put into list 3 on the server first, so EMBER is in the list whatever else it
        // already holds.
        addToFavourite(3, 5);
        FavoriteView view = openFavourite(3);
        ListAdapter a = rows(view.getView(), R.id.favoriteList);
        assertTrue(names(a).contains("EMBER"));
        // The row is found by name because the list may hold other stocks in an order the test
        // does not assume.
        int row = names(a).indexOf("EMBER");
        grid(view.getView(), R.id.favoriteList).performItemClick(null, row, row);
        Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(StockInfo.class.getName(), next.getComponent().getClassName());
        assertEquals(5, next.getIntExtra("stockId", -1));
    }

    @Test
    public void removeTakesTheStockOutOfTheList() throws Exception {
        start();
        addToFavourite(4, 7);
        FavoriteView view = openFavourite(4);
        ListAdapter a = rows(view.getView(), R.id.favoriteList);
        int row = names(a).indexOf("GLINT");
        // Calls the long-press handler directly with the row index instead of making a long-press
        // gesture. Item 3 of its menu is remove, and the positive button confirms it.
        view.showLongClickDialog(row);
        ((AlertDialog) AppHost.shownDialog()).getListView().performItemClick(null, 3, 3);
        AppHost.pressPositive();
        // The adapter is read again on each poll, since the view may set a new one after it
        // reloads.
        assertTrue(until(() -> grid(view.getView(), R.id.favoriteList).getAdapter() != null
                && !names((ListAdapter) grid(view.getView(), R.id.favoriteList).getAdapter()).contains("GLINT")));
        assertFalse(serverFavourite(4).contains("GLINT"));
    }

    @Test
    public void realVoiceReadsTheChosenStockAloud() {
        start();
        addToFavourite(5, 6);
        FavoriteView view = openFavourite(5);
        ListAdapter a = rows(view.getView(), R.id.favoriteList);
        int row = names(a).indexOf("FJORD");
        // Item 0 of the long-press menu speaks the row. The spoken texts must include the name and
        // the last price with two decimals; for example, a last price of "1,234.5" becomes
        // "1234.5", is parsed to 1234.5 and is formatted as "1234.50".
        view.showLongClickDialog(row);
        ((AlertDialog) AppHost.shownDialog()).getListView().performItemClick(null, 0, 0);
        // The speaker is the last TextToSpeech instance the app created, read through
        // Robolectric's shadow, which records the spoken text.
        ShadowTextToSpeech tts = Shadows.shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // The thousands separators are removed so that Double.parseDouble accepts the displayed
        // price.
        String price = ((StockModel) a.getItem(row)).getLast().replace(",", "");
        assertTrue(tts.getSpokenTextList().toString(), tts.getSpokenTextList().contains("FJORD"));
        assertTrue(tts.getSpokenTextList().toString(),
                tts.getSpokenTextList().contains(new java.text.DecimalFormat("0.00").format(Double.parseDouble(price))));
    }

    @Test
    public void favouriteListPricesMoveWithTheStream() throws Exception {
        start();
        // a user whose plan includes realtime prices (the server stand-in grants none)
        AppHost.grant(main, "Realtime");
        // With the Realtime right, the volume of ALPHA in list 1 must change by itself within 15
        // seconds, and the new value must end in ".00".
        addToFavourite(1, 1);
        FavoriteView view = openFavourite(1);
        ListAdapter a = rows(view.getView(), R.id.favoriteList);
        int row = names(a).indexOf("ALPHA");
        // The volume from the first load is the baseline that the poll compares against.
        String before = ((StockModel) a.getItem(row)).getVolume();
        assertTrue(AppHost.runUntil(() -> {
            // The adapter and the row index are read again on each poll, because an update may
            // replace the adapter or move the row.
            ListAdapter now = (ListAdapter) grid(view.getView(), R.id.favoriteList).getAdapter();
            int k = names(now).indexOf("ALPHA");
            return !((StockModel) now.getItem(k)).getVolume().equals(before);
        }, 15000));
        ListAdapter now = (ListAdapter) grid(view.getView(), R.id.favoriteList).getAdapter();
        assertTrue(((StockModel) now.getItem(names(now).indexOf("ALPHA"))).getVolume().endsWith(".00"));
    }

    @Test
    public void alertListFlagsAreReservedWithoutTheAlertRights() {
        start();
        // Without alert rights, list 6 still shows its settings button. The settings screen
        // disables the news switch and the four switches below, leaves documents off, and shows
        // the subscribers-only dialog.
        FavoriteView view = openFavourite(6);
        View setting = view.getView().findViewById(R.id.alerts_setting);
        assertEquals(View.VISIBLE, setting.getVisibility());
        setting.performClick();
        th.ai.norlenia.mainpage.alert.FavouriteSettingList flags =
                AppHost.followTo(main, th.ai.norlenia.mainpage.alert.FavouriteSettingList.class, 10000);
        assertNotNull(flags);
        // The news switch turning disabled marks that the rights check has run; the assertions
        // after it rely on that.
        assertTrue(until(() -> !flags.findViewById(R.id.news_alert_switch).isEnabled()));
        assertFalse(((Switch) flags.findViewById(R.id.doc_alert_switch)).isChecked());
        boolean reserved = false;
        // Every dialog shown so far is checked, since the subscribers message need not be the
        // latest one; only dialogs still showing count.
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            reserved |= d.isShowing() && "This feature is for subscribers. Open an account to use it.".equals(AppHost.message(d));
        }
        assertTrue(reserved);
        for (int id : new int[]{R.id.research_alert_switch, R.id.coperate_alert_switch, R.id.financial_alert_switch, R.id.ks_strategy_alert_switch}) {
            assertFalse(flags.findViewById(id).isEnabled());
        }
    }

    /** The alert flags of the list the favourite view opens, once they have loaded (the research switch has no right here). */
    th.ai.norlenia.mainpage.alert.FavouriteSettingList listFlags(FavoriteView view) {
        // Each call opens a new settings screen, so the second call shows the stored flags as they
        // are loaded again.
        view.getView().findViewById(R.id.alerts_setting).performClick();
        th.ai.norlenia.mainpage.alert.FavouriteSettingList flags =
                AppHost.followTo(main, th.ai.norlenia.mainpage.alert.FavouriteSettingList.class, 10000);
        assertTrue(until(() -> !flags.findViewById(R.id.research_alert_switch).isEnabled()));
        return flags;
    }

    /** Past the paid-right gate: with the news and document alert rights the list's switches are saved and read back. */
    @Test
    public void alertListFlagsAreSavedWithTheAlertRights() throws Exception {
        start();
        // Only the news and document rights are granted, so only those two switches are expected
        // to be enabled.
        AppHost.grant(main, "NewsAlert", "DocumentAlert");
        FavoriteView view = openFavourite(6);
        th.ai.norlenia.mainpage.alert.FavouriteSettingList flags = listFlags(view);
        Switch news = flags.findViewById(R.id.news_alert_switch);
        Switch doc = flags.findViewById(R.id.doc_alert_switch);
        // never set: news on, document off
        assertTrue(news.isEnabled() && news.isChecked());
        assertTrue(doc.isEnabled() && !doc.isChecked());
        // performClick toggles each switch: news goes off and documents go on.
        news.performClick();
        doc.performClick();
        flags.findViewById(R.id.save).performClick();
        // Waits until the save button is no longer shown, which the test takes as the end of
        // saving.
        assertTrue(until(() -> !flags.findViewById(R.id.save).isShown()));
        Map<String, Object> p = new HashMap<>();
        // Asks the server only for the per-list flags section, whose entries are keyed by list id.
        p.put("ShowSetting", "{\"FavoritesFlagsAlert\":1}");
        JSONObject held = call(cb -> new Api(main).getAlertPriceList(p, cb)).getJSONObject("Data")
                .getJSONObject("FavoritesFlagsAlert").getJSONObject(String.valueOf(prefs(main).getInt("favoriteID", 1)));
        assertFalse(held.getBoolean("News"));
        assertTrue(held.getBoolean("Document"));
        th.ai.norlenia.mainpage.alert.FavouriteSettingList again = listFlags(view);
        assertFalse(((Switch) again.findViewById(R.id.news_alert_switch)).isChecked());
        assertTrue(((Switch) again.findViewById(R.id.doc_alert_switch)).isChecked());
    }

    @Test
    public void quickAddFromTheStockNewsPage() throws Exception {
        // the device plays the app's sound: a short clip for any source
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(ds -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(300, 0));
        // Robolectric's create listener sets this whenever the app creates a MediaPlayer; a
        // creation counts as the sound being played.
        boolean[] played = {false};
        org.robolectric.shadows.ShadowMediaPlayer.setCreateListener((player, shadow) -> played[0] = true);
        start();
        // Opens the menu first so that the list names are loaded before the stock page is built.
        openFavouriteMenu();
        Intent intent = new Intent(main, StockNews.class).putExtra("stockId", 4).putExtra("SecurityType", "S")
                .putExtra("stockName", "DUNE").putExtra("stockFullName", "Dune Property Public Company Limited");
        StockNews news = org.robolectric.Robolectric.buildActivity(StockNews.class, intent).setup().get();
        news.findViewById(R.id.menuAdd).performClick();
        AlertDialog lists = (AlertDialog) AppHost.shownDialog();
        // The list picker must show six lists. Position 2 is the third list, so DUNE must land in
        // list 3 on the server.
        assertEquals(6, lists.getListView().getAdapter().getCount());
        lists.getListView().performItemClick(null, 2, 2);
        assertTrue(until(() -> AppHost.shownDialog() != null && AppHost.shownDialog() != lists));
        assertEquals(main.getString(R.string.stock_added),
                ((TextView) AppHost.shownDialog().findViewById(android.R.id.message)).getText().toString());
        assertTrue(serverFavourite(3).contains("DUNE"));
        assertTrue(until(() -> played[0]));
        // Runs the loop for another 300 ms with a condition that never holds, so the 300 ms clip
        // set up above can finish before the test ends.
        AppHost.runUntil(() -> false, 300);
    }

    @Test
    public void memberPortfolioShowsTheHoldingsOfTheAccount() {
        // Signs in as a member account instead of calling start(). Its first menu cell is the cash
        // account, matched by its string id, and opening it must list exactly FJORD and JADE,
        // sorted first because the row order is not assumed.
        main = th.ai.ksec.login2phrase.CustomerSignIn.as("100002", "Passw0rd");
        FavouriteMenu menu = openFavouriteMenu();
        assertTrue(until(() -> {
            GridView g = menu.getView().findViewById(R.id.scbsfavouriteList);
            return g.getAdapter() != null && "1000021 Cash".equals(((MenuModel) g.getAdapter().getItem(0)).getStrId());
        }));
        ((GridView) menu.getView().findViewById(R.id.scbsfavouriteList)).performItemClick(null, 0, 0);
        PortView port = page(main, PortView.class);
        List<String> held = names(rows(port.getView(), R.id.favoriteList));
        java.util.Collections.sort(held);
        assertEquals(java.util.Arrays.asList("FJORD", "JADE"), held);
    }

    @Test
    public void swipePastTheLastListWrapsToTheFirst() {
        start();
        // Stock 10 goes into list 1 first, so after wrapping from list 6 the rows must include
        // JADE.
        addToFavourite(1, 10);
        FavoriteView view = openFavourite(6);
        until(() -> grid(view.getView(), R.id.favoriteList).getAdapter() != null);
        // The gesture runs from x 300 to x 50 in 50 ms, a leftward swipe, and onFling is called
        // directly with an x velocity of -2000.
        android.view.MotionEvent from = android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 300, 100, 0);
        android.view.MotionEvent to = android.view.MotionEvent.obtain(0, 50, android.view.MotionEvent.ACTION_UP, 50, 110, 0);
        view.onFling(from, to, -2000, 0);
        // favoriteNo must already be 1 straight after the fling, before any wait for the rows.
        assertEquals(1, prefs(main).getInt("favoriteNo", -1));
        assertTrue(until(() -> grid(view.getView(), R.id.favoriteList).getAdapter() != null
                && names((ListAdapter) grid(view.getView(), R.id.favoriteList).getAdapter()).contains("JADE")));
        assertEquals(FavouriteMenu.favoriteNameList.get(0), ((TextView) view.getView().findViewById(R.id.favoriteName)).getText().toString());
    }
}
