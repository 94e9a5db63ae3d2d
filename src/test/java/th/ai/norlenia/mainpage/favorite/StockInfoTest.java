/*
 * Robolectric tests for the stock detail screen, its header, its seven pager pages and its charts,
 * with helpers that StockFundTest and StockNewsTest reuse. open builds StockInfo with a stockId
 * extra and polls until the name text is set. page moves the SelectiveViewPager and waits for the
 * matching fragment's view, and waitFor steps the main looper clock in 100 ms slices so delayed
 * posts fire. Tests first use a plain logged-in user, whose later pages show upgrade panels, then
 * add the "Realtime" grant, under which the same pages carry live data. Reflection reads fields of
 * the native chart to check the data bound to it.
 */
package th.ai.norlenia.mainpage.favorite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ai.market_anyware.ksec.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

import th.ai.ksec.login.OpenAccount;
import th.ai.norlenia.AppHost;
import th.ai.norlenia.MainActivity;
import th.ai.norlenia.ctrl.SelectiveViewPager;

/** Stock detail and its pages. */
@RunWith(RobolectricTestRunner.class)
public class StockInfoTest {

    static StockInfo open(int stockId) {
        // Each call starts a fresh logged-in MainActivity, so tests that need a grant pass their
        // own MainActivity to the other overload.
        return open(AppHost.startLoggedIn(), stockId);
    }

    static StockInfo open(MainActivity main, int stockId) {
        Intent i = new Intent(main, StockInfo.class);
        i.putExtra("stockId", stockId);
        // setup() drives the activity through its lifecycle until it is resumed and visible.
        StockInfo info = Robolectric.buildActivity(StockInfo.class, i).setup().get();
        // The runUntil result is ignored, so the activity is returned even if the name never
        // arrived, and the caller's assertions then fail.
        AppHost.runUntil(() -> text(info, R.id.stockName).length() > 0, 20000);
        return info;
    }

    /** Runs the looper, letting its clock follow real time so delayed posts run, until the condition holds. */
    static boolean waitFor(java.util.function.BooleanSupplier condition) {
        return AppHost.runUntil(() -> {
            // Each poll moves the paused main looper 100 ms ahead and runs what becomes due, so a
            // post delayed by one second runs after about ten polls.
            Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return condition.getAsBoolean();
        }, 20000);
    }

    static String text(android.app.Activity a, int id) {
        // The view must be a TextView; any other kind fails here with a ClassCastException.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Swipes the pager to the page and waits until its view is there. */
    private static View page(StockInfo info, int index) {
        SelectiveViewPager pager = info.findViewById(R.id.detailWrapper);
        pager.setCurrentItem(index);
        // The pager may create a page's fragment and view only after the swipe, so both are
        // polled; if they never appear, the next line throws.
        AppHost.runUntil(() -> fragment(info, index) != null && fragment(info, index).getView() != null, 5000);
        return fragment(info, index).getView();
    }

    private static Fragment fragment(StockInfo info, int index) {
        // The array order is the pager order: 0 company, 1 statistics, 2 EMA signal, 3
        // recommendation, 4 bid/offer, 5 forecast, 6 price performance. It is rebuilt on each call
        // so it reads the fields as set now, and an index above 6 throws.
        return new Fragment[]{info.pageCompany, info.pageDetail, info.pageRecomendEma, info.pageRecomend,
                info.pageBidOffer, info.pageForeCast, info.pagePricePerformance}[index];
    }

    @Test
    public void detailShowsQuoteHeaderLivePricesAndNormalPages() {
        StockInfo info = open(1);
        assertEquals("ALPHA", text(info, R.id.stockName));
        assertEquals("Alpha Energy Public Company Limited", text(info, R.id.stockFullName));
        assertTrue(text(info, R.id.stockPChange).endsWith("%)"));
        // A stock has seven pages, against two for the SET index.
        assertEquals(7, info.getStockInfoPageAdapterAmount());
        // live ticks of the price stream reach the statistics page: value in millions
        View detail = page(info, 1);
        // Only a tick from the price stream fills the value, shown in millions with the " M"
        // suffix.
        assertTrue(waitFor(() -> text(detail, R.id.stockVal).endsWith(" M")));
        // a tap on the header turns it to the week change
        info.findViewById(R.id.viewWrapper).performClick();
        assertEquals(info.getString(R.string.week_change), text(info, R.id.stockViewType));
    }

    @Test
    public void setIndexHasItsOwnPageSet() {
        StockInfo info = open(1024);
        assertEquals("SET", text(info, R.id.stockName));
        assertEquals(2, info.getStockInfoPageAdapterAmount());
        // The fundamentals tab is visible for the index too, which
        // setSummaryIsTheOnlyEntryOfTheIndex then opens.
        assertEquals(View.VISIBLE, info.findViewById(R.id.btnTabStockFund).getVisibility());
    }

    @Test
    public void chartsGetTheirDataAndIntradayPeriodIsWithheld() {
        StockInfo info = open(1);
        WebView forecast = info.findViewById(R.id.chart1);
        assertTrue(AppHost.runUntil(() -> String.valueOf(Shadows.shadowOf(forecast).getLastLoadedUrl())
                .contains("/resource/webview/ks/chart-forecast.html?id=1"), 20000));
        // mkachart's native chart binds the stock's price history that ChartDataService fetched
        View nativeChart = info.findViewById(com.norlenia.kschat.R.id.chart);
        Object priceLine = ReflectionHelpers.getField(nativeChart, "topPanelLineChart");
        // The price line's data field stays null until the fetched history is bound to the chart.
        assertTrue("price line", AppHost.runUntil(() -> ReflectionHelpers.getField(priceLine, "data") != null, 20000));
        assertTrue(ReflectionHelpers.<String>getField(nativeChart, "chartDataString").contains("ALPHA"));
        info.findViewById(R.id.btnSetting).performClick();
        android.app.AlertDialog picker = (android.app.AlertDialog) AppHost.shownDialog();
        ((NumberPicker) picker.findViewById(R.id.np2)).setValue(1); // 1H
        AppHost.pressPositive();
        // The condition never holds, so this just runs the loop for 300 ms to let the preference
        // write and the new dialog settle.
        AppHost.runUntil(() -> false, 300);
        assertEquals(3, info.getSharedPreferences(info.getString(com.norlenia.kschat.R.string.config_key),
                Context.MODE_PRIVATE).getInt("numpick_1", -1));
        assertTrue("upgrade dialog", AppHost.shownDialog() instanceof android.app.AlertDialog && AppHost.shownDialog() != picker);
    }

    @Test
    public void companyAndStatisticsPagesShowTheStock() {
        StockInfo info = open(1);
        View company = page(info, 0);
        AppHost.runUntil(() -> text(company, R.id.companyDescription).contains("listed"), 20000);
        assertTrue(text(company, R.id.companyDescription).startsWith("Alpha Energy Public Company Limited is listed"));
        View detail = page(info, 1);
        // The statistics page shows the last close of the static BaseStockInfo.stock that the
        // screen loaded.
        assertEquals(BaseStockInfo.stock.getLastClosePrice(), text(detail, R.id.stockPClose));
        // The market cap is given in billions, marked by the trailing "B".
        assertTrue(text(detail, R.id.stockMktCap).endsWith("B"));
    }

    @Test
    public void recommendationPagesShowUpgradePanelToOpenAccount() {
        StockInfo info = open(1);
        View ema = page(info, 2);
        assertEquals("Signal", text(ema, R.id.textDetailHeader));
        View rec = page(info, 3);
        assertEquals(info.getString(R.string.ksrecommendation), text(rec, R.id.textDetailHeader));
        rec.findViewById(R.id.ksBtnUpgrade).performClick();
        Intent next = Shadows.shadowOf(info).getNextStartedActivity();
        assertEquals(OpenAccount.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void bidOfferForecastAndPerformanceAreReservedWithoutRealtime() {
        StockInfo info = open(1);
        // Pages 4, 5 and 6 are bid/offer, forecast and price performance. Each one must end with
        // its reserved text and upgrade button visible; the wait runs first so the assertion
        // reports which page failed.
        for (int p : new int[]{4, 5, 6}) {
            View v = page(info, p);
            AppHost.runUntil(() -> v.findViewById(R.id.textDetail).getVisibility() == View.VISIBLE, 10000);
            assertEquals("page " + p, View.VISIBLE, v.findViewById(R.id.textDetail).getVisibility());
            assertEquals("page " + p, View.VISIBLE, v.findViewById(R.id.ksBtnUpgrade).getVisibility());
        }
    }

    @Test
    public void realtimeBidOfferMovesLiveAndOpensItsHistory() throws Exception {
        MainActivity main = AppHost.startLoggedIn();
        // a user whose plan includes realtime prices (the server stand-in grants none)
        AppHost.grant(main, "Realtime");
        StockInfo info = open(main, 1);
        // Socket.socketList is static and process-wide, so the stream is found by a socket whose
        // string form holds /stream/ALPHA.
        java.util.function.BooleanSupplier pricesListed = () -> th.ai.norlenia.ctrl.Socket.socketList.stream()
                .anyMatch(s -> String.valueOf(s).contains("/stream/ALPHA"));
        assertTrue(waitFor(pricesListed));
        View book = page(info, 4);
        assertTrue(waitFor(() -> text(book, R.id.bid01).length() > 0));
        // five levels a side, the best offer above the best bid
        assertTrue(Double.parseDouble(text(book, R.id.offer01).replace(",", ""))
                > Double.parseDouble(text(book, R.id.bid01).replace(",", "")));
        assertTrue(text(book, R.id.bidVol05).length() > 0 && text(book, R.id.offerVol05).length() > 0);
        String volume = text(book, R.id.bidVol01);
        // Only a live book update can change the first bid volume from the value captured above.
        assertTrue("live volume", waitFor(() -> !text(book, R.id.bidVol01).equals(volume)));
        // the book's stream opened beside the price stream, which stays listed to be closed with the page
        assertTrue(pricesListed.getAsBoolean());
        // a tap on the grid offers the history; its page is the stock's bid/offer chart
        View grid = book.findViewById(com.norlenia.kschat.R.id.wrapper);
        // A down and an up at the same point 10 ms apart form the tap that the grid's touch
        // handling expects; it shows bidOfferLayout.
        grid.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        grid.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals(View.VISIBLE, book.findViewById(R.id.bidOfferLayout).getVisibility());
        book.findViewById(R.id.btnViewHistory).performClick();
        Intent next = Shadows.shadowOf(info).getNextStartedActivity();
        assertEquals(BidOfferHistory.class.getName(), next.getComponent().getClassName());
        // The history screen is built from the started intent, so it gets the same extras,
        // including the stock id that appears in the chart URL.
        BidOfferHistory history = Robolectric.buildActivity(BidOfferHistory.class, next).setup().get();
        String url = Shadows.shadowOf((WebView) history.findViewById(R.id.chart)).getLastLoadedUrl();
        assertTrue(url, url.contains("/resource/webview/KS/chart-bidoffer.html?&id=1&time="));
    }

    @Test
    public void realtimeChartLoadsTheHourPeriod() throws Exception {
        MainActivity main = AppHost.startLoggedIn();
        AppHost.grant(main, "Realtime");
        StockInfo info = open(main, 1);
        View nativeChart = info.findViewById(com.norlenia.kschat.R.id.chart);
        assertTrue(AppHost.runUntil(() -> ReflectionHelpers.getField(nativeChart, "chartDataString") != null, 20000));
        info.findViewById(R.id.btnSetting).performClick();
        android.app.AlertDialog picker = (android.app.AlertDialog) AppHost.shownDialog();
        ((NumberPicker) picker.findViewById(R.id.np2)).setValue(1); // 1H
        AppHost.pressPositive();
        // Polling waits for the chart JSON to be rebuilt with the hour period after the picker
        // closes.
        assertTrue(AppHost.runUntil(() -> String.valueOf(ReflectionHelpers.<Object>getField(nativeChart, "chartDataString"))
                .contains("\"Period\":\"hour\""), 20000));
        assertEquals(1, info.getSharedPreferences(info.getString(com.norlenia.kschat.R.string.config_key),
                Context.MODE_PRIVATE).getInt("numpick_1", -1));
        assertTrue("no upgrade dialog", AppHost.shownDialog() == null);
        // The labels are read from StockList[0].XAxisLabels of the chart's JSON.
        assertHourlyBarsOfToday(new org.json.JSONObject(ReflectionHelpers.<String>getField(nativeChart, "chartDataString"))
                .getJSONArray("StockList").getJSONObject(0).getJSONArray("XAxisLabels"));
    }

    /** The time labels of a chart's bars ("dd/MM/yyyy HH:mm") are today's, one an hour. */
    static void assertHourlyBarsOfToday(org.json.JSONArray labels) throws org.json.JSONException {
        for (int k = 0; k < labels.length(); k++) {
            // The first 11 characters of "dd/MM/yyyy HH:mm" are the date and the space, so each
            // label must share the first label's day and end on a whole hour.
            assertTrue(labels.getString(k), labels.getString(k).startsWith(labels.getString(0).substring(0, 11))
                    && labels.getString(k).endsWith(":00"));
        }
    }

    @Test
    public void realtimeShowsEmaSignalAndTargetPrice() {
        MainActivity main = AppHost.startLoggedIn();
        AppHost.grant(main, "Realtime");
        StockInfo info = open(main, 1);
        android.view.ViewGroup signal = page(info, 2).findViewById(R.id.recommendWrapper);
        // The signal page holds four rows once loaded, with EMA5 first and the trend as the fourth
        // row.
        assertTrue(waitFor(() -> signal.getChildCount() == 4));
        // the stand-in's averages of ALPHA's closes: 34.55 over 5 days, above 33.09 over 25 days
        assertEquals("EMA5", text(signal.getChildAt(0), R.id.txtKey));
        // The trailing space makes the check match the full value 34.55 and not a longer number
        // such as 34.551.
        assertTrue(text(signal.getChildAt(0), R.id.txtValue).startsWith("34.55 "));
        assertEquals("Uptrend", text(signal.getChildAt(3), R.id.txtValue));
        android.view.ViewGroup rows = page(info, 3).findViewById(R.id.recommendWrapper);
        assertTrue(waitFor(() -> rows.getChildCount() == 5));
        // target price: EPS 3.10 times 13, to the 0.25 tick
        assertEquals(info.getString(R.string.fair_price), text(rows.getChildAt(2), R.id.txtKey));
        // 3.10 × 13 = 40.30, and the expected 40.25 is the 0.25 step just below it.
        assertEquals("40.25", text(rows.getChildAt(2), R.id.txtValue));
    }

    @Test
    public void realtimeShowsForecastAndPricePerformance() {
        MainActivity main = AppHost.startLoggedIn();
        AppHost.grant(main, "Realtime");
        StockInfo info = open(main, 1);
        page(info, 4); // the user swipes on page by page
        View forecast = page(info, 5);
        android.view.ViewGroup rows = forecast.findViewById(R.id.report_detail);
        assertTrue(waitFor(() -> rows.getChildCount() == 4));
        // The forecast header names the previous year by its last two digits followed by "A".
        assertEquals(String.valueOf(java.time.LocalDate.now().getYear() - 1).substring(2) + "A", text(forecast, R.id.head_a));
        // ALPHA's EPS of 3.10, forecast 8% a year up
        assertEquals("EPS", text(rows.getChildAt(0), R.id.val_field));
        assertEquals("3.10", text(rows.getChildAt(0), R.id.val_12a));
        assertEquals("3.60", text(rows.getChildAt(0), R.id.val_14f));
        View performance = page(info, 6);
        // The performance key compares the stock with its sector, shown as "ALPHA vs ENERG".
        assertTrue(waitFor(() -> text(performance, R.id.keySector).equals("ALPHA vs ENERG")));
        // Returns must have an optional minus and exactly two decimals.
        assertTrue(text(performance, R.id.valAbsolute1m).matches("-?\\d+\\.\\d\\d"));
    }
}
