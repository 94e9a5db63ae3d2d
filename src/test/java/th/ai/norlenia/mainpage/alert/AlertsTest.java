/*
 * Tests the alert screens against the server. The helpers open the settings hub on a chosen page,
 * open the price or volume chart for a stock, and call the alert API directly through Api, so
 * tests can seed alerts and read back what the server holds. Tests without granted rights expect
 * the screens to hold the user back: rows stay covered, switches stay disabled, and save answers
 * with a dialog. Tests that call AppHost.grant first save through the screens, then check the
 * server's stored values and the screen reopened from them. ScannerTest supplies texts, tapItem
 * and shownMessage.
 */
package th.ai.norlenia.mainpage.alert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static th.ai.norlenia.AppHost.shown;
import static th.ai.norlenia.mainpage.scan.ScannerTest.shownMessage;
import static th.ai.norlenia.mainpage.scan.ScannerTest.tapItem;
import static th.ai.norlenia.mainpage.scan.ScannerTest.texts;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Switch;
import android.widget.TextView;


import com.ai.market_anyware.ksec.R;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import th.ai.norlenia.AppHost;
import th.ai.norlenia.MainActivity;
import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.model.StockModel;
import th.ai.norlenia.mainpage.ScanMenu;
import th.ai.norlenia.mainpage.favorite.StockSearch;
import th.ai.norlenia.mainpage.scan.SelectScanTemplate;
import th.ai.norlenia.mainpage.scan.ScannerTest;

/** Alerts: the settings hub, stock, price, volume, market and portfolio alerts. */
@RunWith(RobolectricTestRunner.class)
public class AlertsTest {

    /** ALPHA's price alert chart at 10.0, with no alert on yet. */
    static MainAlert priceAlert(MainActivity main) {
        // The stock goes in as Gson JSON of ALPHA, with a current price of 10.0 and no alert
        // switched on.
        Intent i = new Intent(main, MainAlert.class).putExtra("stock", alpha()).putExtra("currentPrice", 10.0).putExtra("isOn", false);
        MainAlert alert = Robolectric.buildActivity(MainAlert.class, i).setup().get();
        // Runs the app for 1 s so the chart and its WebView can finish loading before lines are
        // added.
        AppHost.runUntil(() -> false, 1000);
        return alert;
    }

    /** Taps the save button, once it shows, and checks that a new dialog answers it. */
    static void saveShowsANewDialog(Activity alert) {
        View save = alert.findViewById(R.id.save);
        // The save button only shows after a change, so the test waits for it before tapping.
        assertTrue(AppHost.runUntil(save::isShown, 5000));
        Dialog before = AppHost.shownDialog();
        save.performClick();
        assertNotNull(AppHost.shownDialog());
        // assertNotSame rules out a dialog that was already showing before the tap.
        assertNotSame(before, AppHost.shownDialog());
    }

    /** Saves the chart's lines: the user answers "Save your changes?" with yes, and the screen is back to its menu. */
    static void saveConfirmed(Activity alert) {
        saveShowsANewDialog(alert);
        // The dialog must ask the app's save-changes question before it is confirmed.
        assertTrue(shownMessage(alert.getString(R.string.ks_do_you_want_to_save_change)));
        AppHost.pressPositive();
        // A visible menuBack button marks that the screen has left its edit state, once the save
        // has returned.
        assertTrue(AppHost.runUntil(() -> alert.findViewById(R.id.menuBack).isShown(), 20000));
    }

    /** Calls the server through the app's Api and waits for the answer. */
    static JSONObject call(MainActivity main, String endpoint, Map<String, ?> params) {
        // A one-element array lets the anonymous callback store the answer, because it can only
        // capture locals that are effectively final.
        JSONObject[] out = {null};
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                out[0] = object;
            }
        };
        // "set" selects setAlertPrice, and any other name lists alerts. The parameters are copied
        // into a new HashMap, so callers may pass an immutable Map.of.
        if (endpoint.equals("set")) new Api(main).setAlertPrice(new HashMap<>(params), cb);
        else new Api(main).getAlertPriceList(new HashMap<>(params), cb);
        // If no answer arrives within 20 s, this returns null, and callers that read from it fail
        // with a NullPointerException.
        AppHost.runUntil(() -> out[0] != null, 20000);
        return out[0];
    }

    /** The user's alerts of one stock, as the server now holds them (null when none). */
    static JSONObject stockAlerts(MainActivity main, int stockId) throws Exception {
        Map<String, Object> p = new HashMap<>();
        p.put("ShowSetting", "{\"AllAlert\":1}");
        // AllAlert asks for every alert. StockAlert is keyed by the stock id as a string, and
        // optJSONObject gives null when the stock has no entry.
        return call(main, "list", p).getJSONObject("Data").getJSONObject("StockAlert").optJSONObject(String.valueOf(stockId));
    }

    static String alpha() {
        // Id and stockId are both 1, matching the stockAlerts(main, 1) lookups made after ALPHA's
        // alerts are saved.
        StockModel s = new StockModel();
        s.setId(1);
        s.setStockId(1);
        s.setName("ALPHA");
        s.setSecurityType("S");
        return new Gson().toJson(s);
    }

    static MainActivity loggedIn() {
        return AppHost.startLoggedIn();
    }

    static GridView grid(AlertsSettingActivity hub) {
        // The pull-to-refresh view wraps the GridView whose adapter and rows the tests read.
        return ((PullToRefreshGridView) hub.findViewById(R.id.gridView1)).getRefreshableView();
    }

    static AlertsSettingActivity hub(MainActivity main, int page) {
        Intent i = new Intent(main, AlertsSettingActivity.class).putExtra("defaultPage", page);
        AlertsSettingActivity hub = Robolectric.buildActivity(AlertsSettingActivity.class, i).setup().get();
        // Waits until the AlertsSetting fragment is shown, has a view, and its grid has an
        // adapter; the hub page is index 0 stock, 1 market, 2 advance.
        AppHost.runUntil(() -> shown(hub, AlertsSetting.class) != null && shown(hub, AlertsSetting.class).getView() != null
                && grid(hub).getAdapter() != null, 20000);
        return hub;
    }

    @Test
    public void hubListsStocksWithAlertsAndDeletesOne() throws Exception {
        MainActivity main = loggedIn();
        Map<String, Object> p = new HashMap<>();
        // Seeds a news alert for stock 1 and then stock 2; the same map is reused, and put
        // replaces the FlagsAlert value between calls.
        p.put("FlagsAlert", "{\"StockID\":1,\"News\":true}");
        call(main, "set", p);
        p.put("FlagsAlert", "{\"StockID\":2,\"News\":true}");
        call(main, "set", p);
        AlertsSettingActivity hub = hub(main, 0);
        AlertsSetting page = shown(hub, AlertsSetting.class);
        GridView list = grid(hub);
        // The two seeded stocks give two rows, and row 0 belongs to ALPHA.
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(texts(list.getAdapter().getView(0, null, list)).contains("ALPHA"));

        // A long press on row 0 asks to delete ALPHA's alerts; no view is needed because the
        // fragment is called directly.
        page.onItemLongClick(list, null, 0, 0);
        AppHost.pressPositive();
        // The delete has to reach both the list, which shrinks to one row, and the server, which
        // no longer holds stock 1.
        assertTrue(AppHost.runUntil(() -> list.getAdapter().getCount() == 1, 20000));
        assertEquals(null, stockAlerts(main, 1));

        // The row left is BRAVO's, and a tap on it opens BRAVO's alert switches.
        page.onItemClick(list, null, 0, 0);
        assertTrue(AppHost.nextScreen(hub).getStringExtra("stockModel").contains("BRAVO"));
    }

    @Test
    public void addingAStockOpensItsAlertSwitches() {
        MainActivity main = loggedIn();
        AlertsSettingActivity hub = hub(main, 0);
        hub.findViewById(R.id.menuAdd).performClick();
        // menuAdd opens a StockSearch fragment in the hub; the wait needs its view before the
        // keyword field can be filled.
        AppHost.runUntil(() -> shown(hub, StockSearch.class) != null && shown(hub, StockSearch.class).getView() != null, 5000);
        View search = shown(hub, StockSearch.class).getView();
        ((EditText) search.findViewById(R.id.keyword)).setText("ALPHA");
        GridView stocks = search.findViewById(R.id.stockDataList);
        // Typing the keyword starts the search, and results show up in the grid's adapter.
        AppHost.runUntil(() -> stocks.getAdapter() != null && stocks.getAdapter().getCount() > 0, 5000);
        tapItem(stocks, 0);
        // Picking a result has to lead from the hub to that stock's StockAlertSetting screen.
        StockAlertSetting switches = AppHost.followTo(hub, StockAlertSetting.class, 5000);
        assertNotNull(switches);
        assertEquals("ALPHA", ((TextView) switches.findViewById(R.id.stockName)).getText().toString());
    }

    /** Without the rights of the alert plans every per-stock switch stays covered; delete still works. */
    @Test
    public void stockSwitchesStayDisabledWithoutRights() throws Exception {
        MainActivity main = loggedIn();
        Map<String, Object> p = new HashMap<>();
        p.put("FlagsAlert", "{\"StockID\":1,\"News\":true}");
        call(main, "set", p);
        Intent i = new Intent(main, StockAlertSetting.class).putExtra("stockModel", alpha());
        StockAlertSetting s = Robolectric.buildActivity(StockAlertSetting.class, i).setup().get();
        // The load counts as finished once no progress dialog is showing.
        assertTrue(AppHost.runUntil(() -> ShadowDialog.getShownDialogs().stream()
                .noneMatch(d -> d instanceof android.app.ProgressDialog && d.isShowing()), 20000));
        // the server holds the news alert, but without its right the switch shows off
        assertFalse(((Switch) s.findViewById(R.id.news_alert_switch)).isChecked());
        // The wrappers lie over the rows, so a visible wrapper means the row is covered and cannot
        // be used.
        for (int id : new int[]{R.id.price_alert_wrapper, R.id.volume_alert_wrapper, R.id.news_setting_wrapper, R.id.doc_setting_wrapper}) {
            assertEquals(View.VISIBLE, s.findViewById(id).getVisibility());
        }
        s.findViewById(R.id.delete_btn).performClick();
        AppHost.pressPositive();
        // The delete finishes the screen; 4003 is the result code the screen hands back to its
        // caller.
        assertTrue(AppHost.runUntil(s::isFinishing, 20000));
        assertEquals(4003, Shadows.shadowOf(s).getResultCode());
        assertEquals(null, stockAlerts(main, 1));
    }

    @Test
    public void priceLineDrawnOnTheChartEndsAtUpgradeWithoutPriceAlertRight() throws Exception {
        MainActivity main = loggedIn();
        MainAlert alert = priceAlert(main);
        // Adds a line at 12.0 the way a line drawn on the chart would be added.
        alert.addedAlertPrice(12.0);
        saveShowsANewDialog(alert);
        JSONObject held = stockAlerts(main, 1);
        // The save ends at the upgrade dialog, so the server holds either no entry for ALPHA or an
        // empty PriceAlert.
        assertTrue(held == null || held.getJSONArray("PriceAlert").length() == 0);
    }

    /** Switching the chart to move mode hands the chart's state manager a plain option object. */
    @Test
    public void chartStateChangeSendsAValidScript() {
        MainActivity main = loggedIn();
        MainAlert alert = priceAlert(main);
        alert.findViewById(R.id.move_graph).performClick();
        AppHost.runUntil(() -> false, 200);
        String script = Shadows.shadowOf((WebView) alert.findViewById(com.norlenia.kschat.R.id.chart)).getLastLoadedUrl();
        // The state call must pass the current price 10.0 inside an object literal, written
        // straight into the script text.
        assertTrue(script, script.startsWith("javascript:$HSPROXY.stateManager.setState('alert-move',{current:10.0,"));
        assertTrue(script, script.endsWith("}});"));
        // The script text must not contain the name stateOpt.
        assertFalse(script, script.contains("stateOpt"));
    }

    @Test
    public void priceLineAtTheCurrentPriceIsRefused() {
        MainActivity main = loggedIn();
        MainAlert alert = priceAlert(main);
        alert.addedAlertPrice(10.0);
        // The refusal message joins the stock name, the prefix string and the price "10.0"; a line
        // at the current price is never accepted.
        assertTrue(AppHost.runUntil(() -> shownMessage("ALPHA" + alert.getString(R.string.alert_price_duplicate_current_price_prefix) + "10.0"), 5000));
    }

    @Test
    public void volumeLineEndsAtUpgradeWithoutVolumeAlertRight() {
        MainActivity main = loggedIn();
        Intent i = new Intent(main, VolumeAlert.class).putExtra("stock", alpha()).putExtra("currentVolume", 100000L).putExtra("isOn", false);
        VolumeAlert alert = Robolectric.buildActivity(VolumeAlert.class, i).setup().get();
        AppHost.runUntil(() -> false, 1000);
        // The volume chart takes its lines through addedAlertPrice as well; 250000 is above the
        // current 100000.
        alert.addedAlertPrice(250000);
        saveShowsANewDialog(alert);
    }

    /** Past the paid-right gate: two price lines and the news switch on JADE are saved, held by the server and the lines listed again when the chart reopens. */
    @Test
    public void priceLinesOnJadeAreSavedAndListedAgainWithPriceAlertRight() throws Exception {
        MainActivity main = loggedIn();
        AppHost.grant(main, "PriceAlert");
        StockModel jade = new StockModel();
        jade.setStockId(10);
        jade.setName("JADE");
        // JADE is stock 10, opened at a current price of 19.8.
        Intent i = new Intent(main, MainAlert.class).putExtra("stock", new Gson().toJson(jade)).putExtra("currentPrice", 19.8).putExtra("isOn", false);
        MainAlert alert = Robolectric.buildActivity(MainAlert.class, i).setup().get();
        AppHost.runUntil(() -> false, 1000);
        // One line above and one below the current price, so both sides are saved.
        alert.addedAlertPrice(27.25);
        alert.addedAlertPrice(18.5);
        ((Switch) alert.findViewById(R.id.news_alert_switch)).setChecked(true);
        saveConfirmed(alert);
        assertTrue(stockAlerts(main, 10).getJSONObject("FlagsAlert").getBoolean("News"));
        JSONArray held = stockAlerts(main, 10).getJSONArray("PriceAlert");
        assertEquals(2, held.length());
        // The prices are held in the order they were added; a delta of 0 demands an exact match.
        assertEquals(27.25, held.getJSONObject(0).getDouble("Price"), 0);
        assertEquals(18.5, held.getJSONObject(1).getDouble("Price"), 0);

        MainAlert again = Robolectric.buildActivity(MainAlert.class, i).setup().get();
        // texts joins each shown text with a newline, and prices are shown with two decimals, so
        // 18.5 appears as 18.50.
        assertTrue(AppHost.runUntil(() -> texts(again.findViewById(R.id.price_alert_item)).equals("27.25\n18.50\n"), 20000));
    }

    /** Past the paid-right gate: two volume lines are saved, held by the server and listed again when the chart reopens. */
    @Test
    public void volumeLinesAreSavedAndListedAgainWithVolumeAlertRight() throws Exception {
        MainActivity main = loggedIn();
        AppHost.grant(main, "VolumeAlert");
        Intent i = new Intent(main, VolumeAlert.class).putExtra("stock", alpha()).putExtra("currentVolume", 100000L).putExtra("isOn", false);
        VolumeAlert alert = Robolectric.buildActivity(VolumeAlert.class, i).setup().get();
        AppHost.runUntil(() -> false, 1000);
        alert.addedAlertPrice(250000);
        alert.addedAlertPrice(1500000);
        saveConfirmed(alert);
        JSONArray held = stockAlerts(main, 1).getJSONArray("VolumeAlert");
        assertEquals(2, held.length());
        // Volumes come back largest first, the reverse of the order they were added.
        assertEquals(1500000, held.getJSONObject(0).getLong("Volume"));
        assertEquals(250000, held.getJSONObject(1).getLong("Volume"));

        VolumeAlert again = Robolectric.buildActivity(VolumeAlert.class, i).setup().get();
        // Volumes are shown in scaled units with two decimals: 1500000 as 1.50 M and 250000 as
        // 250.00 K.
        assertTrue(AppHost.runUntil(() -> texts(again.findViewById(R.id.volume_alert_item)).equals("1.50 M\n250.00 K\n"), 20000));
    }

    /** The advance tab adds a scan template as an alert through the scanner's groups. */
    @Test
    public void advanceTabTurnsAScanTemplateIntoAnAlert() throws Exception {
        MainActivity main = loggedIn();
        // Page 2 is the advance tab, whose add button opens the scanner's group menu.
        AlertsSettingActivity hub = hub(main, 2);
        hub.findViewById(R.id.menuAdd).performClick();
        // Array holders let the polling lambdas hand back the grid they found.
        GridView[] groups = {null};
        AppHost.runUntil(() -> {
            ScanMenu menu = shown(hub, ScanMenu.class);
            groups[0] = menu == null || menu.getView() == null ? null : (GridView) menu.getView().findViewById(R.id.menu_list);
            return groups[0] != null && groups[0].getAdapter() != null;
        }, 20000);
        // The scanner offers three groups, and the first of them is opened.
        assertEquals(3, groups[0].getAdapter().getCount());
        tapItem(groups[0], 0);
        GridView[] templates = {null};
        AppHost.runUntil(() -> {
            SelectScanTemplate select = shown(hub, SelectScanTemplate.class);
            templates[0] = select == null || select.getView() == null ? null
                    : ((PullToRefreshGridView) select.getView().findViewById(R.id.list)).getRefreshableView();
            // The wait is for three laid-out child rows, not just the adapter, because getChildAt
            // is used below.
            return templates[0] != null && templates[0].getChildCount() == 3;
        }, 20000);
        View first = templates[0].getChildAt(0);
        templates[0].performItemClick(first, 0, 0);
        // The added mark shows on the row once the server has accepted the template as an alert.
        assertTrue(AppHost.runUntil(() -> first.findViewById(R.id.added).isShown(), 20000));
        JSONObject held = call(main, "list", Map.of("ShowSetting", "{\"AllAlert\":1}")).getJSONObject("Data");
        // The first template's id, 1, must now be held among the ScanTemplateAlert entries.
        assertEquals(1, held.getJSONArray("ScanTemplateAlert").getJSONObject(0).getInt("TemplateID"));

        Dialog before = AppHost.shownDialog();
        // Tapping the third template has to answer with a new dialog; its content is not checked.
        templates[0].performItemClick(templates[0].getChildAt(2), 2, 2);
        assertNotSame(before, AppHost.shownDialog());
    }

    @Test
    public void marketAlertSwitchesAreDisabledWithoutRightsAndSummaryOpens() {
        MainActivity main = loggedIn();
        AlertsSettingActivity hub = hub(main, 1);
        // Page 1 shows the market alert layout, miscLayout.
        assertEquals(View.VISIBLE, hub.findViewById(R.id.miscLayout).getVisibility());
        for (int id : new int[]{R.id.market_summary_switch, R.id.fund_flow_switch, R.id.fund_acc_switch, R.id.ipo_switch, R.id.trading_strategy_switch}) {
            assertFalse(hub.findViewById(id).isEnabled());
        }
        hub.findViewById(R.id.open_market_summary).performClick();
        Intent next = Shadows.shadowOf(hub).getNextStartedActivity();
        while (next != null && next.getComponent() == null) next = Shadows.shadowOf(hub).getNextStartedActivity();
        assertEquals(MarketSummarySetting.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void portfolioAlertSwitchesShowTheHeldFlagsDisabledWithoutRights() {
        MainActivity main = loggedIn();
        Activity port = Robolectric.buildActivity(PortFolioSettingList.class, new Intent(main, PortFolioSettingList.class)).setup().get();
        AppHost.runUntil(() -> !port.findViewById(R.id.news_alert_switch).isEnabled(), 20000);
        assertFalse(port.findViewById(R.id.news_alert_switch).isEnabled());
        assertFalse(port.findViewById(R.id.research_alert_switch).isEnabled());
    }

    /** The alert switches of a stock given by its id alone (the app looks it up), once its alerts have loaded. */
    static StockAlertSetting stockSwitches(MainActivity main, int stockId) {
        // The stock model holds only a stockId, and the screen has to fill in the name itself.
        Intent i = new Intent(main, StockAlertSetting.class).putExtra("stockModel", "{\"stockId\":" + stockId + "}");
        StockAlertSetting s = Robolectric.buildActivity(StockAlertSetting.class, i).setup().get();
        assertTrue(AppHost.runUntil(() -> ShadowDialog.getShownDialogs().stream()
                .noneMatch(d -> d instanceof android.app.ProgressDialog && d.isShowing()), 20000));
        return s;
    }

    /** Past the paid-right gate: an ordinary stock shows all seven rows; its switches are saved and read back. */
    @Test
    public void ordinaryStockSwitchesAreSavedWithTheAlertRights() throws Exception {
        MainActivity main = loggedIn();
        // All seven per-stock alert rights, so every row is usable.
        AppHost.grant(main, "PriceAlert", "VolumeAlert", "NewsAlert", "ResearchAlert", "CoActionAlert", "FinStatementAlert", "DocumentAlert");
        StockAlertSetting s = stockSwitches(main, 10);
        assertEquals("JADE", ((TextView) s.findViewById(R.id.stockName)).getText().toString());
        for (int id : new int[]{R.id.noti_price_setting, R.id.noti_volume_setting, R.id.noti_news_setting, R.id.noti_research_setting,
                R.id.noti_coperate_setting, R.id.noti_doc_setting, R.id.noti_financial_setting}) {
            assertTrue(s.findViewById(id).isShown());
        }
        // With the news right, the news row's wrapper is gone, whereas without rights it stays
        // visible.
        assertEquals(View.GONE, s.findViewById(R.id.news_setting_wrapper).getVisibility());
        // a first setting: news on, document off
        assertTrue(((Switch) s.findViewById(R.id.news_alert_switch)).isChecked());
        assertFalse(((Switch) s.findViewById(R.id.doc_alert_switch)).isChecked());
        // performClick flips each switch: news goes off and document goes on.
        s.findViewById(R.id.news_alert_switch).performClick();
        s.findViewById(R.id.doc_alert_switch).performClick();
        s.findViewById(R.id.save).performClick();
        AppHost.pressPositive();
        // The save button hides once the save has returned.
        assertTrue(AppHost.runUntil(() -> !s.findViewById(R.id.save).isShown(), 20000));
        JSONObject flags = stockAlerts(main, 10).getJSONObject("FlagsAlert");
        assertFalse(flags.getBoolean("News"));
        assertTrue(flags.getBoolean("Document"));
        StockAlertSetting again = stockSwitches(main, 10);
        assertFalse(((Switch) again.findViewById(R.id.news_alert_switch)).isChecked());
        assertTrue(((Switch) again.findViewById(R.id.doc_alert_switch)).isChecked());
        // Research was not touched and still reads back on.
        assertTrue(((Switch) again.findViewById(R.id.research_alert_switch)).isChecked());
    }

    /** Past the paid-right gate: the IPO and fund-flow switches and the market summary times are saved and read back. */
    @Test
    public void marketAlertsAreSavedWithTheirRights() throws Exception {
        MainActivity main = loggedIn();
        AppHost.grant(main, "MarketSummaryAlert", "InvesTypeTradAlert", "FirstTradingDayAlert");
        AlertsSettingActivity hub = hub(main, 1);
        hub.findViewById(R.id.ipo_switch).performClick();
        hub.findViewById(R.id.fund_flow_switch).performClick();
        hub.findViewById(R.id.open_market_summary).performClick();
        Intent open = Shadows.shadowOf(hub).getNextStartedActivity();
        while (open != null && open.getComponent() == null) open = Shadows.shadowOf(hub).getNextStartedActivity();
        MarketSummarySetting summary = Robolectric.buildActivity(MarketSummarySetting.class, open).setup().get();
        // Unticks the market close time; menuBack finishes the screen with its result.
        summary.findViewById(R.id.market_close_cb).performClick();
        summary.findViewById(R.id.menuBack).performClick();
        // The summary screen was built on its own, so its result is handed to the hub by hand, as
        // the system would deliver it.
        Shadows.shadowOf(hub).receiveResult(open, Shadows.shadowOf(summary).getResultCode(), Shadows.shadowOf(summary).getResultIntent());
        hub.findViewById(R.id.save).performClick();
        AppHost.pressPositive();
        assertTrue(AppHost.runUntil(() -> !hub.findViewById(R.id.save).isShown(), 20000));
        JSONObject misc = call(main, "list", Map.of("ShowSetting", "{\"AllAlert\":1}")).getJSONObject("Data").getJSONObject("MiscAlert");
        assertTrue(misc.getBoolean("IPO"));
        // After one click each, IPO is held on and fund flow off.
        assertFalse(misc.getBoolean("FundFlowSummary"));
        assertFalse(misc.getBoolean("MarketSummaryClose"));
        // The close time was turned off by the tick box, and the untouched morning time stays on.
        assertTrue(misc.getBoolean("MarketSummaryMorning"));
        AlertsSettingActivity again = hub(main, 1);
        assertTrue(((Switch) again.findViewById(R.id.ipo_switch)).isChecked());
        assertFalse(((Switch) again.findViewById(R.id.fund_flow_switch)).isChecked());
    }

    /** The portfolio alert switches, once their flags have loaded (the corporate switch has no right here). */
    static Activity portfolioAlerts(MainActivity main) {
        Activity port = Robolectric.buildActivity(PortFolioSettingList.class, new Intent(main, PortFolioSettingList.class)).setup().get();
        // A disabled corporate switch marks that the flags have loaded, since this test grants no
        // right for it.
        assertTrue(AppHost.runUntil(() -> !port.findViewById(R.id.coperate_alert_switch).isEnabled(), 20000));
        return port;
    }

    /** Past the paid-right gate: with the news and research alert rights the portfolio switches are saved and read back. */
    @Test
    public void portfolioAlertSwitchesAreSavedWithTheAlertRights() throws Exception {
        MainActivity main = loggedIn();
        AppHost.grant(main, "NewsAlert", "ResearchAlert");
        Activity port = portfolioAlerts(main);
        Switch news = port.findViewById(R.id.news_alert_switch);
        // never set: news and research start on
        assertTrue(news.isEnabled() && news.isChecked());
        // Turns news off, while research is left on.
        news.performClick();
        port.findViewById(R.id.save).performClick();
        // The portfolio screen saves without a confirm dialog; the save button hides when it is
        // done.
        assertTrue(AppHost.runUntil(() -> !port.findViewById(R.id.save).isShown(), 20000));
        JSONObject held = call(main, "list", Map.of("ShowSetting", "{\"PortfolioFlagsAlert\":1}")).getJSONObject("Data");
        // The portfolio flags are keyed under "1" in the answer.
        assertFalse(held.getJSONObject("PortfolioFlagsAlert").getJSONObject("1").getBoolean("News"));
        Activity again = portfolioAlerts(main);
        assertFalse(((Switch) again.findViewById(R.id.news_alert_switch)).isChecked());
        assertTrue(((Switch) again.findViewById(R.id.research_alert_switch)).isChecked());
    }
}
