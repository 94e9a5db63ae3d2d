/*
 * Robolectric tests of the full-screen chart activity and its settings screen. openChart starts
 * the logged-in host, grants any rights given, opens the chart for stock 1, and fires the
 * WebView's page-finished callback by hand; the activity then evaluates a loadChart(...) script
 * that the tests read back through the WebView shadow. The chart period, chart type and indicators
 * are stored in the settings file named by config_key, so the tests check that file after each
 * click. Further tests cover the switch from stock info on rotation and the static scan parameter
 * controller, which one test swaps in and then restores.
 */
package th.ai.norlenia.mainpage.favorite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.webkit.WebView;
import android.widget.CompoundButton;

import com.ai.market_anyware.ksec.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import th.ai.norlenia.AppHost;
import th.ai.norlenia.MainActivity;

/** The full-screen chart and its settings. */
@RunWith(RobolectricTestRunner.class)
public class StockChartTest {

    private static StockChart openChart(String... rights) {
        MainActivity main = AppHost.startLoggedIn();
        // Rights are granted before the chart activity is built, so they apply when it first
        // loads.
        if (rights.length > 0) AppHost.grant(main, rights);
        Intent i = new Intent(main, StockChart.class);
        i.putExtra("stockId", 1);
        StockChart chart = Robolectric.buildActivity(StockChart.class, i).setup().get();
        WebView web = chart.findViewById(com.norlenia.kschat.R.id.chart);
        // the WebView reports the chart page loaded, as it would once index_land.html is up
        AppHost.runUntil(() -> Shadows.shadowOf(web).getLastLoadedUrl() != null, 20000);
        Shadows.shadowOf(web).getWebViewClient().onPageFinished(web, Shadows.shadowOf(web).getLastLoadedUrl());
        return chart;
    }

    private static String script(StockChart chart) {
        // Returns the last script evaluated on the chart WebView, or the text "null" if there is
        // none, so startsWith and contains can run before any script without a null check.
        return String.valueOf(Shadows.shadowOf((WebView) chart.findViewById(com.norlenia.kschat.R.id.chart))
                .getLastEvaluatedJavascript());
    }

    @Test
    public void fullChartHandsThePriceHistoryToThePage() {
        StockChart chart = openChart();
        WebView web = chart.findViewById(com.norlenia.kschat.R.id.chart);
        assertTrue(StockInfoTest.waitFor(() -> script(chart).startsWith("loadChart(")));
        // The page must be the landscape chart asset, the script must carry ALPHA and a StockList,
        // and the header must show ALPHA too.
        assertEquals("file:///android_asset/chart-v2/index_land.html", Shadows.shadowOf(web).getLastLoadedUrl());
        assertTrue(script(chart).contains("\"Stock\":\"ALPHA\""));
        assertTrue(script(chart).contains("\"StockList\""));
        assertEquals("ALPHA", StockInfoTest.text(chart, R.id.stockName));
    }

    @Test
    public void intradayPeriodIsWithheldAndSearchSwitchesStock() {
        StockChart chart = openChart();
        StockInfoTest.waitFor(() -> script(chart).startsWith("loadChart("));
        // Without the Realtime right, the 1-minute button must not store "1min" as the period,
        // while the week button stores "week".
        chart.findViewById(R.id.time1m).performClick();
        assertFalse(chart.getSharedPreferences(chart.getString(com.norlenia.kschat.R.string.config_key), 0)
                .getString("ChartPeriod", "").equals("1min"));
        chart.findViewById(R.id.timeW).performClick();
        assertEquals("week", chart.getSharedPreferences(chart.getString(com.norlenia.kschat.R.string.config_key), 0)
                .getString("ChartPeriod", ""));
        chart.findViewById(R.id.btnSearch).performClick();
        Intent search = Shadows.shadowOf(chart).getNextStartedActivity();
        assertEquals(StockSearchActivity.class.getName(), search.getComponent().getClassName());
        // the search screen hands back the stock the user picked
        Shadows.shadowOf(chart).receiveResult(search, 200, new Intent().putExtra("stockId", 2));
        assertTrue(StockInfoTest.waitFor(() -> StockInfoTest.text(chart, R.id.stockName).equals("BRAVO")));
    }

    @Test
    public void realtimeLoadsTheHourPeriodAndAllowsTheTrendLine() throws Exception {
        StockChart chart = openChart("Realtime");
        StockInfoTest.waitFor(() -> script(chart).startsWith("loadChart("));
        // With Realtime, the hour button stores "hour" and a new loadChart call with Period hour
        // must follow.
        chart.findViewById(R.id.time1h).performClick();
        assertEquals("hour", chart.getSharedPreferences(chart.getString(com.norlenia.kschat.R.string.config_key), 0)
                .getString("ChartPeriod", ""));
        assertTrue(StockInfoTest.waitFor(() -> script(chart).startsWith("loadChart([{") && script(chart).contains("\"Period\":\"hour\"")));
        // the page gets the request, then the stand-in's reply: today's bars, one an hour
        org.json.JSONTokener reply = new org.json.JSONTokener(script(chart).substring("loadChart(".length()));
        // nextValue reads the first argument, the request array, and next() skips the comma, so
        // the following nextValue reads the reply.
        reply.nextValue();
        reply.next();
        StockInfoTest.assertHourlyBarsOfToday(((org.json.JSONObject) reply.nextValue()).getJSONArray("StockList")
                .getJSONObject(0).getJSONArray("XAxisLabels"));
        // the hour period's last timeframe, "3 Month", asks for 90 days of 5 bars
        chart.findViewById(R.id.btnTime).performClick();
        // Item 5 of the timeframe dialog is chosen; 90 days at 5 bars a day gives the MaxRecord of
        // 450 that is checked.
        Shadows.shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(5);
        assertTrue(StockInfoTest.waitFor(() -> script(chart).contains("\"MaxRecord\":450")));
        // Keeps the dialog that is latest now; any dialog the drawing tool opened would take its
        // place.
        android.app.Dialog guide = ShadowDialog.getLatestDialog();
        chart.findViewById(R.id.draw01).performClick();
        WebView web = chart.findViewById(com.norlenia.kschat.R.id.chart);
        // The trend line tool reaches the page as a javascript: URL loaded into the WebView, not
        // through evaluateJavascript.
        assertEquals("javascript:setState('trendline');", Shadows.shadowOf(web).getLastLoadedUrl());
        // no upgrade dialog follows the tool (the screen's drawing guide stays the last dialog)
        assertFalse(AppHost.runUntil(() -> ShadowDialog.getLatestDialog() != guide, 4000));
    }

    /** A scan's chart parameters on another period than the scan's: its trend goes as trend2. */
    @Test
    public void scanTrendParameterIsRenamedOnAnotherPeriod() throws Exception {
        StockChart chart = openChart();
        android.content.SharedPreferences prefs = chart.getSharedPreferences(chart.getString(com.norlenia.kschat.R.string.config_key), 0);
        // A scan controller built on the chart's settings replaces the static
        // Helper.paramsCtrlForScan, with a Trend parameter tied to the Day period.
        th.ai.norlenia.ctrl.ChartParamsCtrler scan = new th.ai.norlenia.ctrl.ChartParamsCtrler(chart, prefs);
        th.ai.norlenia.ctrl.ChartParamsCtrler kept = th.ai.norlenia.ctrl.Helper.paramsCtrlForScan;
        th.ai.norlenia.ctrl.Helper.paramsCtrlForScan = scan;
        try {
            scan.addSpecialParam(new org.json.JSONObject("{\"Trend\":true}"), "Day");
            // commit() writes the Week period at once, so the ChartParams built next reads a
            // period different from the scan's Day.
            prefs.edit().putString("ChartPeriod", "Week").commit();
            assertTrue(new th.ai.norlenia.ctrl.ChartParams(chart, prefs).getChartParams().endsWith(", trend2:true}"));
        } finally {
            // The static controller outlives the test, so the previous one is put back even if the
            // assertion fails.
            th.ai.norlenia.ctrl.Helper.paramsCtrlForScan = kept;
        }
    }

    @Test
    public void landscapeStockInfoOpensTheFullChart() {
        StockInfo info = StockInfoTest.open(1);
        // Calls onConfigurationChanged directly with a copy of the current configuration set to
        // landscape. Stock info must then finish and start StockChart.
        Configuration land = new Configuration(info.getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        info.onConfigurationChanged(land);
        ShadowActivity s = Shadows.shadowOf(info);
        assertTrue(info.isFinishing());
        assertEquals(StockChart.class.getName(), s.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void chartSettingsSaveTheChartTypeAndKeepLockedIndicatorsOff() {
        StockChart chart = openChart();
        StockInfoTest.waitFor(() -> script(chart).startsWith("loadChart("));
        chart.findViewById(R.id.btnSetting).performClick();
        Activity setting = AppHost.startNext(chart);
        assertTrue(setting instanceof StockChartSetting);
        // In the settings screen the line button sets the chart type; after going back, the stored
        // parameters must include OHLCArea:true.
        setting.findViewById(R.id.btnLine).performClick();
        CompoundButton pe = setting.findViewById(R.id.sw_pe);
        pe.setChecked(true);
        // The P/E switch goes back off at once after setChecked(true), which is how the test shows
        // it stays locked.
        assertFalse(pe.isChecked());
        setting.findViewById(R.id.btnBack).performClick();
        // Going back must set result code 600 for the chart.
        assertEquals(600, Shadows.shadowOf(setting).getResultCode());
        assertTrue(new th.ai.norlenia.ctrl.ChartParams(chart, chart.getSharedPreferences(
                chart.getString(com.norlenia.kschat.R.string.config_key), 0)).getChartParams().contains("OHLCArea:true"));
    }

    /** Two lower indicators at most: after the settings come back to the front, a new one replaces the oldest one still on. */
    @Test
    public void chartSettingsReplaceTheOldestIndicatorStillOnAfterComingBack() {
        StockChart chart = openChart();
        StockInfoTest.waitFor(() -> script(chart).startsWith("loadChart("));
        android.content.SharedPreferences prefs = chart.getSharedPreferences(chart.getString(com.norlenia.kschat.R.string.config_key), 0);
        // rsi and macd start on, the two-indicator limit from the doc comment.
        prefs.edit().putBoolean("rsi", true).putBoolean("macd", true).commit();
        chart.findViewById(R.id.btnSetting).performClick();
        // The settings screen is built from the recorded intent, then paused and resumed so that
        // it comes back to the front before the switches change.
        Activity setting = Robolectric.buildActivity(StockChartSetting.class, Shadows.shadowOf(chart).getNextStartedActivity())
                .setup().pause().resume().get();
        ((CompoundButton) setting.findViewById(R.id.sw_rsi)).setChecked(false);
        ((CompoundButton) setting.findViewById(R.id.sw_volume)).setChecked(true);
        // rsi goes off before volume goes on, so macd is the only indicator still on and must stay
        // checked beside volume.
        assertTrue(((CompoundButton) setting.findViewById(R.id.sw_macd)).isChecked());
        // The switches write to the settings file straight away, since nothing is saved before it
        // is read; volume is stored under "vol".
        assertTrue(prefs.getBoolean("macd", false) && prefs.getBoolean("vol", false) && !prefs.getBoolean("rsi", true));
    }
}
