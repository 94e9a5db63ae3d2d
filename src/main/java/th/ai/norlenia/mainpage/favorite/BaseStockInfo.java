/*
 * Shows the detail screen for one stock in portrait and hands landscape over to the StockChart
 * activity. On create it reads the stock id and the saved login, binds the views and asks the
 * server for the stock detail. That reply replaces the static StockModel, fills the header and the
 * pager pages, and loads the charts: a native price chart plus two WebViews that are fed series
 * data through injected JavaScript. It also opens a live socket whose ticks come back through
 * setData and redraw the header. Paging between detail pages stores the current page in
 * preferences and re-runs the request only when the page's chart type changes. The static stock
 * and SECTOR_NAME, the reused apiParams map, and the chart picker state are shared by the network
 * callbacks, the WebView callbacks and the click handlers.
 */
package th.ai.norlenia.mainpage.favorite;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ai.market_anyware.ksec.R;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.norlenia.mkachart.model.MKAChartParamsModel;
import com.norlenia.mkachart.view.AVAChartView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.AppDb;
import th.ai.norlenia.ctrl.BaseActivity;
import th.ai.norlenia.ctrl.BaseFragment;
import th.ai.norlenia.ctrl.Helper;
import th.ai.norlenia.ctrl.ScanSortUtil;
import th.ai.norlenia.ctrl.SelectiveViewPager;
import th.ai.norlenia.ctrl.Socket;
import th.ai.norlenia.ctrl.conf.BrokeConfig;
import th.ai.norlenia.ctrl.model.ChartParamsModel;
import th.ai.norlenia.ctrl.model.LoginDataModel;
import th.ai.norlenia.ctrl.model.StockModel;
import th.ai.norlenia.ctrl.util.MixPanelUtil;
import th.ai.norlenia.mainpage.alert.MainAlert;
import th.ai.norlenia.mainpage.alert.StockAlertSetting;

/**
 * Detail activity with protected hooks for the page set (getStockInfoPageAdapterItem,
 * getStockInfoPageAdapterAmount), the orientation handling (initScreenDisplay, openStockChart) and
 * icon tinting (initIconColor), so a subclass can change which pages appear without touching the
 * chart and socket flow.
 */
public class BaseStockInfo extends BaseActivity {
    /**
     * Bound in init, but their click listeners are attached only in initStockModel, so these
     * buttons do nothing until the first successful detail reply.
     */
    protected ImageButton showMore, menuAdd, btnBack;
    protected ImageButton btnRotate;
    private Button btnTabStockInfo, btnTabStockFund, btnTabStockNews;
    private LinearLayout viewWrapper;
    private TextView stockName, stockFullName, stockLastUpdate, stockViewType;
    private TextView stockLast, stockPChange;
    /**
     * Native price chart. It is drawn from loadChart1 with the indicator and period chosen in the
     * chart settings popup.
     */
    private AVAChartView chart1;
    /**
     * WebView bound to layout id R.id.chart1. It shows the forecast page loaded by getChartDrawer,
     * and changeChart shows it only when a forecast page exists.
     */
    private WebView chart2;
    /**
     * WebView bound to layout id R.id.chart2. It receives the comparison-chart init script (stock
     * vs "SET" vs sector) and is shown on the price performance page.
     */
    private WebView chart3;
    protected LoginDataModel login;
    protected int stockId;
    protected PageCompany pageCompany;
    protected PageDetail pageDetail;
    protected PageRecomend pageRecomend;
    protected PageRecomend pageRecomendEma;
    protected PageBidOffer pageBidOffer;
    protected PagePricePerformance pagePricePerformance;
    protected PageForecast pageForeCast;
    boolean havePageForeCast = false;
    /**
     * Sector name from the price performance reply, kept static so it outlives this instance. A
     * non-empty value adds a third series to the comparison chart. An empty value makes
     * getChartDrawer keep only the first two entries of StockList.
     */
    public static String SECTOR_NAME = "";

    //=========== for Update stock de tail ==========
    public static StockModel stock;
    /**
     * One params object reused by every chart request. loadChart3AfterGetFile serialises it after
     * each change of stock name, so the order of set-then-serialise calls decides the request
     * content.
     */
    private ChartParamsModel chartParams;
    private LinearLayout progressLay;


    private static final String TAG = "StockDetail";

    /**
     * Header display modes, cycled by tapping viewWrapper: DAY(0) → WEEK(1) → MONTH(2) → YEAR(3) →
     * back to DAY. mainLayDrawer switches on this value.
     */
    private static final int VIEW_DAY = 0;
    private static final int VIEW_WEEK = 1;
    private static final int VIEW_MONTH = 2;
    private static final int VIEW_YEAR = 3;
    private int currentView = VIEW_DAY;

    private RelativeLayout topBar;
    private RelativeLayout subBar;
    private RelativeLayout btnSetting;
    private RelativeLayout alert;
    private ImageView btnSettingImg;
    private ImageView alertImg;
    /**
     * Index 0 holds the indicator names for this market and index 1 holds the period codes. Both
     * are rebuilt by initChartMenuItems on every process call.
     */
    private ArrayList<String[]> chartMenuItems = new ArrayList();

    private ImageView img_nav1;
    private ImageView img_nav2;
    private ImageView img_nav3;
    private ImageView img_nav4;
    private ImageView img_nav5;
    private ImageView img_nav6;
    private ImageView img_nav7;
    private ImageView img_nav8;
    private Animation sleft;
    private Animation sright;
    private Animation.AnimationListener mAnimationListener;
    private boolean isAdvanceAlertEnable;
    private Socket socket;

    protected List<Fragment> pageList = new ArrayList<Fragment>();

    private SelectiveViewPager detailWrapper;
    /**
     * Slot 0 indexes chartMenuItems.get(0) (indicator) and slot 1 indexes chartMenuItems.get(1)
     * (period). Both are persisted as numpick_0 and numpick_1.
     */
    private int[] numpickSelected = new int[2];
    /**
     * Shared by both WebViews' clients, so only the very first onPageFinished across chart2 and
     * chart3 is skipped. That is normally the empty page from loadData in init.
     */
    private boolean isFirst = true;
    /**
     * Set once the pager has auto-jumped to page 1, so later detail replies do not move the user
     * again.
     */
    private boolean isScroll = false;
    private boolean sub_bar_flag = false;
    /**
     * Counts native-chart loads started from loadChart. The check there lets one load through
     * while the value is below 1.
     */
    private int chartOnDone = 0;
    /**
     * Counts comparison-chart loads started from startLoadChart. At most two are started per
     * instance.
     */
    private int chart2OnDone = 0;
    /**
     * Chart family of the current page: 0 = price chart, 1 = forecast, 2 = comparison. When this
     * changes, reloadUIAfterScroll calls process again.
     */
    private int chartType = 0;
    private boolean fromScanResult = false;
    /**
     * Page index at the last changeChart, used to choose the slide direction when arriving at the
     * forecast page.
     */
    private int lastIndex = 0;
    /**
     * True after onCreate or reLoadIntent. The next detail reply then does a full loadChart
     * instead of only swapping visible charts with changeChart.
     */
    private boolean isJustCreate = false;
    /**
     * Set when a WebView finishes loading while stock is null. The next detail reply then runs
     * loadChart again and clears it.
     */
    private boolean loadWhenGotDataStock = false;
    /**
     * Delay in milliseconds before injecting the comparison script and before hiding the progress
     * layout.
     */
    private int postDelayTiming=2000;
    private int orientation;
    /**
     * Grouped two-decimal format for the header price and changes, e.g. 1234.5 → "1,234.50".
     */
    DecimalFormat decimalFormat = new DecimalFormat("#,##0.00");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mkt_screen_favorite_stockinfo);
        // Stored so initScreenDisplay and any subclass can branch on landscape without asking
        // Resources again.
        orientation = getResources().getConfiguration().orientation;
        // Makes the first detail reply after creation load the charts rather than call
        // changeChart.
        isJustCreate = true;
        init();
    }


    @Override
    protected void onResume() {
        // Runs before super.onResume. In landscape it starts StockChart and finishes this
        // activity, so the portrait UI is only set up (icon tints) when staying.
        initScreenDisplay();
        super.onResume();
    }

    protected void initScreenDisplay() {

        orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            openStockChart();
        } else {
            initIconColor();
        }
    }


    /**
     * Forwards the incoming stockId extra (0 if absent) and the scan-result flag. The serialised
     * stock is added only when the static model has an id above 0, meaning a detail reply has
     * filled it. finish() drops this screen so going back does not return to the portrait view.
     */
    protected void openStockChart() {
        Intent intent = new Intent(this, StockChart.class);
        intent.putExtra("stockId", getIntent().getIntExtra("stockId", 0));
        if (fromScanResult) {
            intent.putExtra("fromScanResult", true);
        }
        if (BaseStockInfo.stock != null && BaseStockInfo.stock.getId() > 0) {
            intent.putExtra("stock", new Gson().toJson(BaseStockInfo.stock));
        }
        startActivityForResult(intent, 200);
        finish();
    }

    @Override
    protected void init() {
        api = new Api(this);
        socket = new Socket(handler, this);
        // The extras bundle is read with containsKey below, so the launching intent is expected to
        // carry extras.
        params = getIntent().getExtras();
        prefs = getSharedPreferences(getString(com.norlenia.kschat.R.string.config_key),
                Context.MODE_PRIVATE);
        // The login data is stored as JSON under "loginData". Its permission flags later gate the
        // comparison chart and the short chart periods.
        login = new Gson().fromJson(prefs.getString("loginData", ""), LoginDataModel.class);
        // Resource flag deciding whether the alert button opens the alert list screen or the
        // single-price alert screen.
        isAdvanceAlertEnable = getResources().getBoolean(R.bool.feature_advance_alert_active);
        chartParams = new ChartParamsModel();
        // Fresh model that only knows its id until getStockDetailCallback fills it. The id is
        // needed because several lookups below are keyed on stockId.
        stock = new StockModel();

        // Lets openStockChart pass the same flag on when the screen hands over to landscape.
        if (params.containsKey("fromScanResult") && params.getBoolean("fromScanResult"))
            fromScanResult = true;

        if (params.containsKey("stockId")) {
            stockId = params.getInt("stockId", 0);
            stock.setStockId(stockId);
        }

        // Resets the stored current page to 0 on every init, because changeChart and the pager
        // read it back from preferences.
        SharedPreferences.Editor e = prefs.edit();
        e.putInt("stockInfo_currPage", 0);
        e.commit();

        chart1 = (AVAChartView) findViewById(com.norlenia.kschat.R.id.chart);
        chart2 = (WebView) findViewById(R.id.chart1);
        chart3 = (WebView) findViewById(R.id.chart2);
        btnBack = (ImageButton) findViewById(R.id.btnBack);
        menuAdd = (ImageButton) findViewById(R.id.menuAdd);
        showMore = (ImageButton) findViewById(R.id.showMore);
        btnRotate= (ImageButton) findViewById(R.id.btnRotate);

        btnTabStockInfo = (Button) findViewById(R.id.btnTabStockInfo);
        btnTabStockNews = (Button) findViewById(R.id.btnTabStockNews);
        btnTabStockFund = (Button) findViewById(R.id.btnTabStockFund);

        stockName = (TextView) findViewById(R.id.stockName);
        stockFullName = (TextView) findViewById(R.id.stockFullName);
        stockLastUpdate = (TextView) findViewById(R.id.stockLastUpdate);
        stockLast = (TextView) findViewById(R.id.stockLast);
        stockViewType = (TextView) findViewById(R.id.stockViewType);
        stockPChange = (TextView) findViewById(R.id.stockPChange);
        viewWrapper = (LinearLayout) findViewById(R.id.viewWrapper);
        progressLay = (LinearLayout) findViewById(R.id.progressLay);
        topBar = (RelativeLayout) findViewById(R.id.topBar);
        subBar = (RelativeLayout) findViewById(R.id.subBar);
        btnSettingImg = (ImageView) findViewById(R.id.btnSettingImg);
        alertImg = (ImageView) findViewById(R.id.btnAlertImg);
        btnSetting = (RelativeLayout) findViewById(R.id.btnSetting);
        alert = (RelativeLayout) findViewById(R.id.btnAlert);
        detailWrapper = (SelectiveViewPager) findViewById(R.id.detailWrapper);
        // Two separate pagerAdapter instances are created. The first supplies the pages and count,
        // the second is used only for its onPageSelected, which updates the dots and chart state.
        detailWrapper.setAdapter(new pagerAdapter(getSupportFragmentManager()));
        detailWrapper.setOnPageChangeListener(
                new pagerAdapter(getSupportFragmentManager()));

        // init native web browser
        Helper.webConfig(chart2.getSettings());
        Helper.webConfig(chart3.getSettings());
        setWebViewCookies(chart2);
        setWebViewCookies(chart3);

        // Needs stockId already set, because getStockInfoPageAdapterAmount looks the stock up in
        // the local database to decide how many dots to show.
        initNavigationBtn();
        // Sizes pageList with null placeholders to the page count, so index lookups in changeChart
        // and reloadUIAfterScroll stay in range before fragments exist.
        initPageList();
        //init chart1
        chart1.setBackgroundColor(Color.TRANSPARENT);
        chart1.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        chart1.setPersistentDrawingCache(WebView.PERSISTENT_NO_CACHE);
        chart1.setVerticalScrollBarEnabled(false);
        chart1.setHorizontalScrollBarEnabled(false);

        //init chart2
        chart2.setWebChromeClient(new CusWebClient());
        chart2.setWebViewClient(new CusWebViewClient());
        chart2.setBackgroundColor(Color.TRANSPARENT);
        chart2.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        chart2.setPersistentDrawingCache(WebView.PERSISTENT_NO_CACHE);
        chart2.setVerticalScrollBarEnabled(false);
        chart2.setHorizontalScrollBarEnabled(false);

        // Exposes this activity's @JavascriptInterface methods to page scripts as window.android.
        // The injected init scripts call android.closeLoad() once drawing is done.
        chart2.addJavascriptInterface(this, "android");
        // Loads an empty page so the first onPageFinished happens now and is consumed by isFirst.
        // Real chart loads then come from loadChart.
        chart2.loadData("", "text/html", "UTF-8");
        chart3.setWebChromeClient(new CusWebClient());
        chart3.setWebViewClient(new CusWebViewClient());
        chart3.setBackgroundColor(Color.TRANSPARENT);
        chart3.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        chart3.setPersistentDrawingCache(WebView.PERSISTENT_NO_CACHE);
        chart3.setVerticalScrollBarEnabled(false);
        chart3.setHorizontalScrollBarEnabled(false);

        chart3.addJavascriptInterface(this, "android");
        chart3.loadData("", "text/html", "UTF-8");

        int sdk = Build.VERSION.SDK_INT;

        // Starts the detail request. The rest of the screen is filled in from its reply.
        process();
    }

    @Override
    public void onStop() {
        // Sockets are reopened 500 ms after each detail reply, so stopping closes every live feed
        // this screen opened.
        if (socket != null) {
            socket.closeAllSocket();
        }
        super.onStop();
    }

    /**
     * Called from initStockModel after each successful detail reply. Re-registering the same
     * listener is harmless, and it keeps the buttons inert until stock data exists.
     */
    private void initClickListener() {
        btnBack.setOnClickListener(this);
        menuAdd.setOnClickListener(this);
        showMore.setOnClickListener(this);
        btnSetting.setOnClickListener(this);
        btnRotate.setOnClickListener(this);
        alert.setOnClickListener(this);
        btnTabStockInfo.setOnClickListener(this);
        btnTabStockNews.setOnClickListener(this);
        btnTabStockFund.setOnClickListener(this);
        viewWrapper.setOnClickListener(this);


    }

    private void initPageList() {
        // One null placeholder per page. The switchView* methods later insert or replace the real
        // fragments.
        for (int i = 0; i < getStockInfoPageAdapterAmount(); i++) {
            pageList.add(null);
        }
    }

    /**
     * Portrait-only tinting from initScreenDisplay. The rotate button gets the highlight colour
     * and the rest get the nav icon colour.
     */
    protected void initIconColor() {
        changeImageButtonColor(btnRotate, R.color.highlight_color02);
        changeImageButtonColor(menuAdd, R.color.nav_icon);
        changeImageButtonColor(showMore, R.color.nav_icon);
        changeImageButtonColor(alertImg, R.color.nav_icon);
        changeImageButtonColor(btnSettingImg, R.color.nav_icon);
        changeImageButtonColor(btnBack, R.color.nav_icon);
    }

    private void initNavigationBtn() {

        img_nav1 = (ImageView) findViewById(R.id.img_nav1);
        img_nav2 = (ImageView) findViewById(R.id.img_nav2);
        img_nav3 = (ImageView) findViewById(R.id.img_nav3);
        img_nav4 = (ImageView) findViewById(R.id.img_nav4);
        img_nav5 = (ImageView) findViewById(R.id.img_nav5);
        img_nav6 = (ImageView) findViewById(R.id.img_nav6);
        img_nav7 = (ImageView) findViewById(R.id.img_nav7);
        img_nav8 = (ImageView) findViewById(R.id.img_nav8);

        // Hides every dot past the page count. For example, a count of 3 hides nav4–nav8. A count
        // of 8, or any value outside 1–7, hides none.
        switch (getStockInfoPageAdapterAmount()) {
            case 1:
                img_nav2.setVisibility(View.GONE);
                img_nav3.setVisibility(View.GONE);
                img_nav4.setVisibility(View.GONE);
                img_nav5.setVisibility(View.GONE);
                img_nav6.setVisibility(View.GONE);
                img_nav7.setVisibility(View.GONE);
                img_nav8.setVisibility(View.GONE);
                break;
            case 2:
                img_nav3.setVisibility(View.GONE);
                img_nav4.setVisibility(View.GONE);
                img_nav5.setVisibility(View.GONE);
                img_nav6.setVisibility(View.GONE);
                img_nav7.setVisibility(View.GONE);
                img_nav8.setVisibility(View.GONE);
                break;
            case 3:
                img_nav4.setVisibility(View.GONE);
                img_nav5.setVisibility(View.GONE);
                img_nav6.setVisibility(View.GONE);
                img_nav7.setVisibility(View.GONE);
                img_nav8.setVisibility(View.GONE);
                break;
            case 4:
                img_nav5.setVisibility(View.GONE);
                img_nav6.setVisibility(View.GONE);
                img_nav7.setVisibility(View.GONE);
                img_nav8.setVisibility(View.GONE);
                break;
            case 5:
                img_nav6.setVisibility(View.GONE);
                img_nav7.setVisibility(View.GONE);
                img_nav8.setVisibility(View.GONE);
                break;
            case 6:
                img_nav7.setVisibility(View.GONE);
                img_nav8.setVisibility(View.GONE);
                break;
            case 7:
                img_nav8.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    protected void process() {
        initChartMenuItems();

        // apiParams can be a map that a chart request put in place earlier, so it may also still
        // hold a "param" entry.
        apiParams.put("id", stockId);
        api.getStockDetail(apiParams, new getStockDetailCallback());
    }

    /**
     * Picks the indicator list by market kind and clamps the saved indicator index to it. For a
     * global stock (2 items), a saved index of 3 falls back to 0 (RSI). For a SET stock (4 items),
     * a saved 4 falls back to 1 (Value).
     */
    private void initChartMenuItems() {
        chartMenuItems.clear();
        if (Helper.isSET(stockId)) {
            chartMenuItems.add(new String[]{"Volume", "Value", "RSI", "MACD"});
            if (prefs.getInt("numpick_0", 0) >= chartMenuItems.get(0).length)
                numpickSelected[0] = 1;
            else
                numpickSelected[0] = prefs.getInt("numpick_0", 0);
        } else if (Helper.isGlobal(stockId)) {
            chartMenuItems.add(new String[]{"RSI", "MACD"});
            if (prefs.getInt("numpick_0", 0) >= chartMenuItems.get(0).length) {
                numpickSelected[0] = 0;
            } else {
                numpickSelected[0] = prefs.getInt("numpick_0", 0);
            }
        } else {
            // Other markets get the longest list, including NVDR. The fallback for an out-of-range
            // saved index is 1 (Value).
            chartMenuItems.add(new String[]{"Volume", "Value", "RSI", "MACD", "NVDR"});
            if (prefs.getInt("numpick_0", 0) >= chartMenuItems.get(0).length) {
                numpickSelected[0] = 1;
            } else {
                numpickSelected[0] = prefs.getInt("numpick_0", 0);
            }
        }
        // The period codes are the same for every market. loadChart1n2 translates them into the
        // server's period names.
        chartMenuItems.add(new String[]{"1M", "1H", "2H", "D", "W", "M"});

        // The period index defaults to 3 ("D") and is not clamped here. The settings popup only
        // offers indexes 0–5 for this six-item list.
        numpickSelected[1] = prefs.getInt("numpick_1", 3);
    }

    /**
     * Builds a new StockModel from the reply's "item" object and replaces the static stock. Any
     * missing key makes getString or getInt throw JSONException. That aborts the whole reply in
     * getStockDetailCallback before setLayout or any chart loading.
     */
    private void initStockModel(JSONObject obj) throws JSONException {

        DecimalFormat decimalFormat = new DecimalFormat("###0.00");
        JSONObject data = obj.getJSONObject("item");

        // add flurry event
        flurry.eventSender("Info_View", data.getString("Name"));

        Helper.log(Log.INFO,"tagg",data.toString());
        stock = new StockModel();
        stock.setStockId(data.getInt("Id"));
        stock.setName(data.getString("Name"));
        stock.setFullName(data.getString("FullName"));
        stock.setTime(data.getString("LastTime"));
        stock.setLast(data.getString("Last"));

        stock.setChange(data.getString("Change"));
        stock.setPChange(data.getString("PChange"));
        stock.setLastClosePrice(data.getString("LastClosePrice"));
        stock.setVolume(data.getString("Volume"));
        stock.setOpen(data.getString("Open"));
        stock.setValue(data.getString("Value"));
        stock.setHigh(data.getString("High"));
        stock.setPe(data.getString("PE"));
        stock.setLow(data.getString("Low"));
        stock.setPbv(data.getString("PBV"));
        stock.setYield(data.getString("Yield"));
        stock.setEps(data.getString("Eps_Baht"));
        // MarketCap may be JSON null or the literal string "null". In either case the model keeps
        // its previous default instead of taking that text.
        if (!data.isNull("MarketCap") && !data.getString("MarketCap").equals("null")){
            stock.setMktCap(data.getString("MarketCap"));
        }
        stock.setDe(data.getString("DE"));
        stock.setRoe(data.getString("Roe"));
        stock.setRoa(data.getString("Roa"));
        stock.setwLastSalePrice(data.getString("WLastSalePrice"));
        stock.setmLastSalePrice(data.getString("MLastSalePrice"));
        stock.setyLastSalePrice(data.getString("YLastSalePrice"));
        stock.setWeekChange(data.getString("WeekChange"));
        stock.setMonthChange(data.getString("MonthChange"));
        stock.setYearChange(data.getString("YearChange"));
        stock.setSecurityType(data.getString("SecurityType"));
        // The group id comes from the local database, not from the reply, so it depends on the
        // local stock table holding this id.
        stock.setStockGroupId(getStockGroup(data.getInt("Id")));
        // Listeners are attached only now, after the model is filled, so click handlers can read
        // stock fields.
        initClickListener();
    }

    /**
     * Looks the id up in the local stock table and returns GROUPID of the first matching row, or 0
     * when none match. The database is opened and closed on every call.
     * getStockInfoPageAdapterAmount and the detail reply call this several times.
     */
    protected int getStockGroup(int id) {
        AppDb dbApp = new AppDb(this);
        dbApp.openToRead();
        String where = " (ID LIKE '" + id + "') ";
        Cursor c = dbApp.select(where);
        int groupId = 0;

        if (c.getCount() > 0) {
            c.moveToFirst();
            groupId = c.getInt(c.getColumnIndex("GROUPID"));
        }

        c.close();
        dbApp.close();
        return groupId;
    }

    /**
     * Same lookup as getStockGroup, but returns SECURITYTYPE of the first matching row, or "" when
     * none match. Callers compare the result with "FU" to choose the futures page set.
     */
    protected String getSecurityType(int id) {
        AppDb dbApp = new AppDb(this);
        dbApp.openToRead();
        String where = " (ID LIKE '" + id + "') ";
        Cursor c = dbApp.select(where);
        String groupId = "";

        if (c.getCount() > 0) {
            c.moveToFirst();
            groupId = c.getString(c.getColumnIndex("SECURITYTYPE"));
        }

        c.close();
        dbApp.close();
        return groupId;
    }

    /**
     * Fills the header from the static stock and hands the stock to every page fragment that
     * already exists.
     */
    private void setLayout() {
        // Uses the last close when the last price is "-", and strips thousands separators. For
        // example, "1,234.5" → 1234.5 → shown as "1,234.50".
        double price= Double.parseDouble(
                (stock.getLast().equals("-")? stock.getLastClosePrice():stock.getLast())
                        .replace(",",""));
        stockName.setText(stock.getName());
        stockFullName.setText(stock.getFullName());
        stockLastUpdate.setText(stock.getTime());
        stockLast.setText(decimalFormat.format(price));
        // Price and change share one colour chosen from the percentage change. PChange must parse
        // as a number here, or the NumberFormatException escapes to the detail callback.
        stockLast.setTextColor(getResources().getColor(
                Helper.getDetailTextColorByPChange(Double.parseDouble(stock.getPChange()))));
        stockPChange.setText(stock.getChange() + "(" + stock.getPChange() + "%)");
        stockPChange.setTextColor(getResources().getColor(
                Helper.getDetailTextColorByPChange(Double.parseDouble(stock.getPChange()))));
        if (pageCompany != null) {
            pageCompany.setAndDisplay(stock);
        }
        if (pageDetail != null) {
            pageDetail.setAndDisplay(stock);
        }
        if (pageRecomend != null) {
            pageRecomend.setAndDisplay(stock);
        }
        if (pageBidOffer != null) {
            pageBidOffer.setAndDisplay(stock);
        }
        if (pagePricePerformance != null) pagePricePerformance.setAndDisplay(stock);
        // Without a forecast page, the forecast WebView is hidden for good on this screen.
        if (pageForeCast != null) {
            pageForeCast.setAndDisplay(stock);
        }else{
            chart2.setVisibility(View.GONE);
        }

        // The fund tab is hidden for SET or global ids and for any security type other than "S".
        if (Helper.isSET(stockId) || Helper.isGlobal(stockId) || !stock.getSecurityType().equals("S")) {
            btnTabStockFund.setVisibility(View.GONE);
        }
        // This one id gets the fund tab back even when the rule above hid it.
        if (stockId == 1024) {
            btnTabStockFund.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts the native chart once, guarded by chartOnDone, then reloads the local chart page into
     * both WebViews. Their onPageFinished calls startLoadChart, which drives the comparison chart.
     */
    private void loadChart() {
        if (chartOnDone < 1) {
            chartOnDone++;
            loadChart1n2(chartMenuItems.get(0)[numpickSelected[0]],
                    chartMenuItems.get(1)[numpickSelected[1]]);
        }
        chart2.loadUrl("file:///android_asset/chart-v2/index.html");
        chart3.loadUrl("file:///android_asset/chart-v2/index.html");

    }

    /**
     * Needs a filled stock with an id above 0. It fetches price performance only to learn the
     * sector name, then builds the comparison chart. On a non-zero postCallback result nothing is
     * drawn.
     */
    private void loadChart3(final String indicator, final String period) {


        if (BaseStockInfo.stock != null && BaseStockInfo.stock.getStockId() > 0) {
            apiParams.put("id", BaseStockInfo.stock.getStockId());
            api.getPricePerformance(apiParams, new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject obj, AjaxStatus status) {
                    try {
                        if (postCallback(obj) == 0) {
                            final JSONObject data = obj.getJSONObject("item");
                            SECTOR_NAME = data.getString("SectorName");
                            loadChart3AfterGetFile(indicator, period);
                        }
                    } catch (JSONException e) {
                        Helper.log(Log.INFO, TAG, e.getMessage());
                    }

                }
            });
        }
    }

    /**
     * The comparison chart needs at least one of three login permissions. Without any of them,
     * both web charts are hidden and no request is made.
     */
    private void loadChart3AfterGetFile(String indicator, String period) {

        //config chart
        Map<String, Object> chartList = new HashMap<String, Object>();
        chartList.put("OHLC", true);
        if (!login.getScanGold().equals("isAllow") && !login.getScanSilver().equals("isAllow") && !login.getRealtime().equals("isAllow")) {
            chart2.setVisibility(View.GONE);
            chart3.setVisibility(View.GONE);
        } else {
            // The series list is reused for every entry below, so the stock, SET and sector
            // entries differ only in stock name.
            chartParams.setChartList(chartList);

            //set Main param
            chartParams.setPeriod("day");
            chartParams.setMaxRecord(250);
            //chart 2 set param for dll

            chartParams.setStock(stock.getName());
            chartParams.setBroker("KS");
            String param = new Gson().toJson(chartParams) + ",";
            //chart 3 set param for dll
            chartParams.setStock("SET");
            param += new Gson().toJson(chartParams) + ",";
            if (!SECTOR_NAME.equals("")) {
                chartParams.setStock(SECTOR_NAME);
                param += new Gson().toJson(chartParams) + ",";
            }

            // The comma-joined objects are wrapped in brackets to form the "param" array sent to
            // the chart-data service.
            param = "[" + param + "]";

            // Replaces the shared apiParams field with a new map. The next process() puts its "id"
            // into this map alongside "param".
            apiParams = new HashMap<String, Object>();
            apiParams.put("param", param);
            Helper.log(Log.INFO, "APM3", "ap3 : " + apiParams.toString());
            getChartDrawer(true, apiParams, period);
        }
    }

    /**
     * Builds one request that getChartDrawer uses for the forecast page in chart2, then draws the
     * native chart with the same indicator and period.
     */
    private void loadChart1n2(final String indicator, final String period) {

        Log.d(TAG, "loadChart1n2() called with: indicator = [" + indicator + "], period = [" + period + "]");
        //config chart
        Map<String, Object> chartList = new HashMap<String, Object>();
        chartList.put("OHLC", true);

        //add extra config parameter
        List macdValue = new ArrayList();
        Map macdVal = new HashMap();
        macdVal.put("v12", 12);
        macdVal.put("v26", 26);
        macdVal.put("vref", 9);
        macdValue.add(macdVal);

        // Translates picker codes to server period names: "1M"→"1min", "1H"→"hour", "2H"→"2hour",
        // "D"→"day", "W"→"week", "M"→"month". Any other value passes through unchanged.
        String chartPeriod = period;
        if (period.equals("1M")) {
            chartPeriod = "1min";
        } else if (period.equals("1H")) {
            chartPeriod = "hour";
        } else if (period.equals("2H")) {
            chartPeriod = "2hour";
        } else if (period.equals("D")) {
            chartPeriod = "day";
        } else if (period.equals("W")) {
            chartPeriod = "week";
        } else if (period.equals("M")) {
            chartPeriod = "month";
        }

        chartList.put("OHLCArea", true);

        // Exactly one indicator series is added. RSI uses a 14-period window, and NVDR adds both
        // its bars and its line.
        if (indicator.equals("Volume")) {
            chartList.put("Volume", true);
        } else if (indicator.equals("Value")) {
            chartList.put("Value", true);
        } else if (indicator.equals("RSI")) {
            chartList.put("Rsi", new int[]{14});
        } else if (indicator.equals("MACD")) {
            chartList.put("MACD", macdValue);
        } else if (indicator.equals("NVDR")) {

            chartList.put("NVDR", true);
            chartList.put("NVDRLine", true);
        }

        chartParams.setChartList(chartList);
        chartParams.setPeriod(chartPeriod);
        chartParams.setStock(stock.getName());
        chartParams.setBroker("KS");

        //set Main param
        chartParams.setMaxRecord(250);

        //chart1
        apiParams = new HashMap<String, Object>();
        // The server expects a JSON array, so the single params object is wrapped in brackets.
        apiParams.put("param", "[" + new Gson().toJson(chartParams) + "]");
        getChartDrawer(false, apiParams, chartPeriod);

        //chart1 set param for dll
        loadChart1(indicator, chartPeriod);
    }

    /**
     * Builds a single MKAChartParamsModel capped at 200 records and hands it to the native chart,
     * with touch tracking and y-axis labels turned on. The period mapping repeats loadChart1n2's,
     * so either a picker code or a translated name works.
     */
    private void loadChart1(String indicator, String period) {
        Log.d(TAG, "loadChart1() called with: indicator = [" + indicator + "], period = [" + period + "]");
        List<MKAChartParamsModel> mkaChartParamsModelList = new ArrayList();
        MKAChartParamsModel modelChartParamsModel = new MKAChartParamsModel();

        if (period.equals("1M")) {
            period = "1min";
        } else if (period.equals("1H")) {
            period = "hour";
        } else if (period.equals("2H")) {
            period = "2hour";
        } else if (period.equals("D")) {
            period = "day";
        } else if (period.equals("W")) {
            period = "week";
        } else if (period.equals("M")) {
            period = "month";
        }
        modelChartParamsModel.setPeriod(period);
        modelChartParamsModel.setMaxRecord(200);
        modelChartParamsModel.setStock(stock.getName());
        modelChartParamsModel.setBroker("KS");
        modelChartParamsModel.setChartList(getChartList(indicator));

        mkaChartParamsModelList.add(modelChartParamsModel);

        chart1.setEnableTrackingChart(true);
        chart1.setEnabledYAxisDisplayValue(true);
        chart1.loadChart(mkaChartParamsModelList);
    }


    /**
     * The area series is always present. An indicator name outside the five known ones adds
     * nothing else.
     */
    public Map<String, Object> getChartList(String indicator) {
        Map<String, Object> chartList = new HashMap<String, Object>();
        chartList.put("OHLCArea", true);

        if (indicator.equals("Volume")) {
            chartList.put("Volume", true);
        } else if (indicator.equals("Value")) {
            chartList.put("Value", true);
        } else if (indicator.equals("RSI")) {
            // The native chart takes the key "RSI" with a 14-period window. The web request in
            // loadChart1n2 uses the key "Rsi".
            chartList.put("RSI", new int[]{14});
        } else if (indicator.equals("MACD")) {
            chartList.put("MACD", buildMACDObject());
        } else if (indicator.equals("NVDR")) {
            chartList.put("NVDR", true);
            chartList.put("NVDRLine", true);
        }
        return chartList;
    }

    /**
     * MACD settings as a one-element array holding a map of fast 12, slow 26 and signal 9.
     */
    private Object[] buildMACDObject() {
        Map<String, Object> mapObj = new HashMap<String, Object>();
        mapObj.put("v12", 12);
        mapObj.put("v26", 26);
        mapObj.put("vref", 9);

        return new Object[]{mapObj};
    }

    /**
     * Fetches chart data for the given params and routes it by isPageList. false loads the
     * forecast page into chart2. true injects the comparison chart into chart3. The period
     * argument is passed through by both callers.
     */
    private void getChartDrawer(final Boolean isPageList, final Map<String, Object> apiParams, final String period) {

        // Remote WebView debugging is switched on only on KitKat and later, and only when the app
        // is built debuggable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        api.getChartData(apiParams, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject obj, AjaxStatus status) {
                // Replies with any HTTP status other than 200 are dropped without any UI change.
                if (status.getCode() == 200) {
                    try {
                        if (postCallback(obj) == 0) {
                            Helper.log(Log.INFO, "tstPam", apiParams.get("param").toString());
                            Helper.log(Log.INFO, "tst", obj.toString());
                            if (!isPageList) {
                                // The forecast page takes the stock id and the chart height in dp.
                                // For example, 600 px at density 2.0 gives h=300.0.
                                String host = Api.BASE_URL_CTRL + "/resource/webview/" + "KS".toLowerCase()
                                        + "/chart-forecast.html?id=" + stockId + "&h="
                                        + chart2.getHeight() / Resources.getSystem().getDisplayMetrics().density;
                                String scriptUrl = "javascript:$HSPROXY.init({" +
                                        "areaColor:\"transparent\"," +
                                        "scrollbar:{enabled:false}," +
                                        "navigator:{enabled:false}, " +
                                        "api:{params:" + apiParams.get("param") +
                                        ",colorUrl:'https://api.chart-host.example/chartv2/getChartColorPattern.aspx?Pattern=KS'}," +
                                        "data:" + ScanSortUtil.sortToSendableFormat(obj).toString() + ", " +
                                        "callback:function(){android.closeLoad();}}, true);";
                                chart2.loadUrl(host);
                                Helper.log(Log.INFO, "C1Scp", scriptUrl);
                                Helper.log(Log.INFO, "tst", "mmmmmmmmmmm");
                            } else {
                                // With no sector name, the comparison keeps just the first two
                                // StockList series (stock and SET).
                                if (SECTOR_NAME == null || SECTOR_NAME.equals("")) {
                                    obj = transformFutureChartData(obj);
                                }
                                // Init script for the comparison chart: a floating legend, series
                                // compared in percent, and the fetched data inlined. Its callback
                                // calls android.closeLoad() when the chart is drawn.
                                final String scriptUrl = "javascript:$HSPROXY.init({" +
                                        "legend:{" +
                                        "enabled:true," +
                                        "floating:true," +
                                        "backgroundColor:'rgba(0,0,0,0.5)'," +
                                        "align:'right'," +
                                        "verticalAlign:'top'" +
                                        "}," +
                                        "plotOptions:{series:{compare:'percent'}},scrollbar:{enabled:false}," +
                                        "navigator:{enabled:false}," +
                                        "api:{params:" + apiParams.get("param") +
                                        "," + "colorUrl:'https://api.chart-host.example/chartv2/getChartColorPattern.aspx?Pattern=KS'}," +
                                        "data:" + obj.toString() + "," +
                                        "callback:function(){android.closeLoad();}}," +
                                        "true);";
                                Helper.log(Log.INFO, "MSS", "javascript:$HSPROXY.init({" +
                                        "legend:{" +
                                        "enabled:true," +
                                        "floating:true," +
                                        "backgroundColor:'rgba(255,255,255,0.5)'," +
                                        "align:'right'," +
                                        "verticalAlign:'top'" +
                                        "}," +
                                        "plotOptions:{series:{compare:'percent'}},scrollbar:{enabled:false}," +
                                        "navigator:{enabled:false}," +
                                        "api:{params:" + apiParams.get("param") +
                                        "," + "colorUrl:'https://api.chart-host.example/chartv2/getChartColorPattern.aspx?Pattern=KS'}");
                                // The script is injected after postDelayTiming ms, giving the
                                // local chart page time to load. chart3 is then hidden, and
                                // changeChart shows it when the comparison page is selected.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        chart3.loadUrl(scriptUrl);
                                        chart3.setVisibility(View.GONE);
                                    }
                                }, postDelayTiming);
                            }

                        }
                        // postCallback is called a second time here only for logging its result.
                        Log.d("tst", String.valueOf(postCallback(obj)));


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    /**
     * Replaces StockList with its first two entries. If fewer than two exist, the JSONException is
     * caught before obj.put, so obj is returned unchanged.
     */
    private JSONObject transformFutureChartData(JSONObject obj) throws JSONException {
        try {
            JSONArray array = new JSONArray();
            array.put(obj.getJSONArray("StockList").get(0));
            array.put(obj.getJSONArray("StockList").get(1));
            obj.put("StockList", array);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * Shows the chart that fits the page stored in stockInfo_currPage. The stored index must lie
     * within pageList. lastIndex is updated at the end so the next call knows the direction.
     */
    private void changeChart() {

        int index = prefs.getInt("stockInfo_currPage", 0);

        if (pageForeCast != null) {

            // On the comparison page, the native chart is hidden at once while the forecast chart
            // slides out and the comparison chart slides in.
            if (pageList.get(index) instanceof PagePricePerformance) {
                chart1.setVisibility(View.GONE);
                animForSwipeRight(chart2, View.GONE);
                animForSwipeRight(chart3, View.VISIBLE);
            } else if (pageList.get(index) instanceof PageForecast) {
                // Arriving at the forecast page from a lower index slides right, e.g. from 1 to 2.
                // Coming back from a higher index slides left.
                if (lastIndex < index) {
                    animForSwipeRight(chart1, View.GONE);
                    animForSwipeRight(chart2, View.VISIBLE);
                    chart3.setVisibility(View.GONE);
                } else {
                    chart1.setVisibility(View.GONE);
                    animForSwipeLeft(chart2, View.VISIBLE);
                    animForSwipeLeft(chart3, View.GONE);
                }

            } else {
                animForSwipeLeft(chart1, View.VISIBLE);
                animForSwipeLeft(chart2, View.GONE);
                chart3.setVisibility(View.GONE);
            }
        } else {
            chart2.setVisibility(View.GONE);
            if (pageList.get(index) instanceof PagePricePerformance) {
                animForSwipeRight(chart1, View.GONE);
                animForSwipeRight(chart3, View.VISIBLE);
            } else {
                animForSwipeLeft(chart1, View.VISIBLE);
                animForSwipeLeft(chart3, View.GONE);
            }

        }
        lastIndex = index;
    }


    /**
     * view2 is the target visibility. GONE uses slide_left, any other value uses slide_left2. The
     * animation is attached before the visibility changes so it plays on that change.
     */
    private void animForSwipeLeft(View view, int view2) {

        if (view2 == View.GONE) {
            sleft = AnimationUtils.loadAnimation(this, R.anim.slide_left);
        } else {
            sleft = AnimationUtils.loadAnimation(this, R.anim.slide_left2);
        }
        view.setAnimation(sleft);
        view.setVisibility(view2);
    }

    /**
     * Mirror of animForSwipeLeft using slide_right for GONE and slide_right2 otherwise.
     */
    private void animForSwipeRight(View view, int view2) {

        if (view2 == View.GONE) {
            sright = AnimationUtils.loadAnimation(this, R.anim.slide_right);
        } else {
            sright = AnimationUtils.loadAnimation(this, R.anim.slide_right2);
        }
        view.setAnimation(sright);
        view.setVisibility(view2);
        Log.i("TAG", "Show Filter Bar");
    }

    /**
     * Public entry for reloading. Setting isJustCreate makes the coming detail reply run a full
     * loadChart instead of changeChart.
     */
    public void reLoadIntent() {
        Helper.log(Log.INFO, "tag", "REloadintent");
        isJustCreate = true;
        process();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 100 returning 500 passes result 200 up and closes this screen. Request 100
        // returning 600 locks portrait. Result 400 from any request runs the inherited
        // reloadAppCallback.
        if (requestCode == 100 && resultCode == 500) {
            setResult(200);
            finish();
        } else if (requestCode == 100 && resultCode == 600) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            Helper.log(Log.INFO, "ON", "ActivityResult");
        } else if (resultCode == 400) {
            reloadAppCallback();
        }
    }

    /**
     * Sends the "click stock detail" analytics event with the tab and symbol. It differs from
     * flurrySCBSSender only in its last argument, 2 instead of 1.
     */
    private void flurryKSECSender(String where, String StockName) {
        Map<String, String> data = new HashMap<String, String>();
        data.put("tab", where);
        data.put("symbol", StockName);

        flurry.eventSender("click stock detail", data, 2);
    }

    private void flurrySCBSSender(String where, String StockName) {
        Map<String, String> data = new HashMap<String, String>();
        data.put("tab", where);
        data.put("symbol", StockName);

        flurry.eventSender("click stock detail", data, 1);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnBack:
                finish();
                break;
            // Forces landscape, then after 10 s gives orientation back to the sensor. Landscape is
            // handled in initScreenDisplay, which opens StockChart.
            case R.id.btnRotate:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                    }
                },10000);
                break;
            case R.id.menuAdd:
                Intent intent = new Intent(BaseStockInfo.this, FavouriteList.class);
                // Passes the displayed name from the header TextView, so it is the name set by the
                // last setLayout.
                intent.putExtra("stock_id", stockId);
                intent.putExtra("stock_name", stockName.getText());
                startActivityForResult(intent, 100);
                break;
            case R.id.showMore:
                // sub_bar_flag tracks whether the sub bar is open, so the same button slides it
                // down or up.
                if (sub_bar_flag == false) {
                    sub_bar_flag = true;
                    subBar.setVisibility(View.VISIBLE);
                    Animation lef = AnimationUtils.loadAnimation(this, R.anim.slide_down);
                    subBar.setAnimation(lef);
                } else {
                    sub_bar_flag = false;
                    subBar.setVisibility(View.GONE);
                    Animation lef = AnimationUtils.loadAnimation(this, R.anim.slide_up);
                    subBar.setAnimation(lef);
                }
                break;
            // The info tab stays on this screen and only records the analytics events.
            case R.id.btnTabStockInfo:
                flurryKSECSender("info", stock.getName());
                flurrySCBSSender("info", stock.getName());
                MixPanelUtil.getInstance().sendViewStockInfo(this, "Info", stock.getName());
                break;
            case R.id.btnTabStockNews:
                flurryKSECSender("news", stock.getName());
                flurrySCBSSender("news", stock.getName());
                MixPanelUtil.getInstance().sendViewStockInfo(this, "News", stock.getName());
                // News and fund open their own activity with no transition and finish this one.
                // The stock details they need go along as extras.
                Intent intent2 = new Intent(BaseStockInfo.this, StockNews.class);
                intent2.putExtra("stockId", stockId);
                intent2.putExtra("SecurityType", stock.getSecurityType());
                intent2.putExtra("stockName", stock.getName());
                intent2.putExtra("stockFullName", stock.getFullName());
                startActivityForResult(intent2, 100);
                overridePendingTransition(0, 0);
                finish();
                break;
            case R.id.btnTabStockFund:
                flurryKSECSender("fund", stock.getName());
                flurrySCBSSender("fund", stock.getName());
                MixPanelUtil.getInstance().sendViewStockInfo(this, "Fund", stock.getName());
                Intent intent3 = new Intent(BaseStockInfo.this, StockFund.class);
                intent3.putExtra("stockId", stockId);
                intent3.putExtra("SecurityType", stock.getSecurityType());
                intent3.putExtra("stockName", stock.getName());
                intent3.putExtra("stockFullName", stock.getFullName());
                startActivityForResult(intent3, 100);
                overridePendingTransition(0, 0);
                finish();
                break;
            // The setting and alert actions also close the sub bar they were opened from.
            case R.id.btnSetting:
                indicatorPopup();
                sub_bar_flag = false;
                subBar.setVisibility(View.GONE);
                break;
            case R.id.btnAlert:
                // With advanced alerts enabled, the alert list opens directly. Otherwise the
                // current price is fetched first and MainAlert is opened from that reply.
                if (isAdvanceAlertEnable) {
                    redirectToListAlert();
                } else {
                    getCurrentStockPrice("" + stock.getStockId());
                }
                sub_bar_flag = false;
                subBar.setVisibility(View.GONE);
                break;
            case R.id.viewWrapper:
                DecimalFormat decimalFormat2 = new DecimalFormat("#,##0.00");
                // Cycles DAY → WEEK → MONTH → YEAR → DAY and redraws the header in the new mode.
                currentView++;
                if (currentView > VIEW_YEAR) currentView = VIEW_DAY;
                mainLayDrawer();
                break;
            default:
                break;
        }
    }

    /**
     * Redraws the header price and the change for the current mode. DAY uses the server's change.
     * WEEK, MONTH and YEAR compute the change against the stored last sale price for that period
     * and write it back into the model.
     */
    private void mainLayDrawer() {

        // Same price choice as setLayout: the last price, or the last close when the last price is
        // "-", with commas stripped.
        double price= Double.parseDouble(
                (stock.getLast().equals("-")? stock.getLastClosePrice():stock.getLast())
                        .replace(",",""));
        stockLast.setText(decimalFormat.format(price));
        switch (currentView) {
            case VIEW_DAY:
                double change = 0;
                double pchange = 0;
                // If PChange does not parse, the percentage stays 0 and the neutral colour is
                // used.
                try {
                    pchange = Double.parseDouble(stock.getPChange());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                String sign2 = "";
                // A "+" is added only for a positive change whose text has no "-". Any "+" already
                // in the text is stripped first, so "+1.50" with 2.5% shows "+1.50(+2.50%)".
                if (pchange > 0) {
                    if (!stock.getChange().contains("-"))
                        sign2 = "+";
                }

                stockViewType.setText(getString(R.string.day_change));
                stockPChange.setText(sign2 + stock.getChange().replace("+", "") + "("
                        + sign2 + decimalFormat.format(pchange) + "%)");
                stockLast.setTextColor(getResources().getColor(Helper.getDetailTextColorByPChange(pchange)));
                stockPChange.setTextColor(getResources().getColor(Helper.getDetailTextColorByPChange(pchange)));
                break;
            case VIEW_WEEK:
                double change2 = 0;
                double pchange2 = 0;
                try {
                    // Change against the weekly reference price. For example, price 110 with
                    // reference 100 gives change 10.00 and 10.00%. A parse failure keeps 0% and
                    // the previous WeekChange text.
                    change2 = price - Double.parseDouble(stock.getwLastSalePrice().replace(",", ""));
                    pchange2 = (change2 * 100) / Double.parseDouble(stock.getwLastSalePrice().replace(",", ""));
                    stock.setWeekChange(decimalFormat.format(change2));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                String sign = "";
                if (pchange2 > 0) {
                    if (!stock.getWeekChange().contains("-"))
                        sign = "+";
                }

                stockViewType.setText(getString(R.string.week_change));
                stockPChange.setText(sign + stock.getWeekChange().replace("+", "")
                        + "("
                        + sign + decimalFormat.format(pchange2) + "%)");
                stockLast.setTextColor(getResources().getColor(Helper.getDetailTextColorByPChange(pchange2)));
                stockPChange.setTextColor(getResources().getColor(Helper.getDetailTextColorByPChange(pchange2)));
                break;
            case VIEW_MONTH:
                double change3 = 0;
                double pchange3 = 0;
                try {
                    // Same calculation against the monthly reference price, stored back as
                    // MonthChange.
                    change3 = price - Double.parseDouble(stock.getmLastSalePrice().replace(",", ""));
                    pchange3 = (change3 * 100) / Double.parseDouble(stock.getmLastSalePrice().replace(",", ""));
                    stock.setMonthChange(decimalFormat.format(change3));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                String sign3 = "";
                if (pchange3 > 0) {
                    if (!stock.getMonthChange().contains("-"))
                        sign3 = "+";
                }

                stockViewType.setText(getString(R.string.month_change));
                stockPChange.setText(sign3 + stock.getMonthChange().replace("+", "") + "("
                        + sign3 + decimalFormat.format(pchange3) + "%)");
                stockLast.setTextColor(getResources().getColor(Helper.getDetailTextColorByPChange(pchange3)));
                stockPChange.setTextColor(getResources().getColor(Helper.getDetailTextColorByPChange(pchange3)));
                break;
            case VIEW_YEAR:
                double change4 = 0;
                double pchange4 = 0;
                try {
                    // Same calculation against the yearly reference price, stored back as
                    // YearChange.
                    change4 = price - Double.parseDouble(stock.getyLastSalePrice().replace(",", ""));
                    pchange4 = (change4 * 100) / Double.parseDouble(stock.getyLastSalePrice().replace(",", ""));
                    stock.setYearChange(decimalFormat.format(change4));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                String sign4 = "";
                if (pchange4 > 0) {
                    if (!stock.getYearChange().contains("-"))
                        sign4 = "+";
                }

                stockViewType.setText(getString(R.string.year_change));
                stockPChange.setText(sign4 + stock.getYearChange().replace("+", "") + "("
                        + sign4 + decimalFormat.format(pchange4) + "%)");
                stockLast.setTextColor(getResources().getColor(
                        Helper.getDetailTextColorByPChange(pchange4)));
                stockPChange.setTextColor(getResources().getColor(
                        Helper.getDetailTextColorByPChange(pchange4)));
                break;
        }


    }

    @Override
    public void setSocketState(boolean isOpen) {

    }

    @Override
    public synchronized void setData(JSONObject data) {
        Log.d("mmm", "" + data.toString());
        try {
            Log.d("COMPARE", stock.getName() + " | " + data.optString("id",""));
            if (!stock.getName().equals(data.optString("id",""))){
                return;
            }
            DecimalFormat dcf = new DecimalFormat("#,##0.00");

            // "va" is divided by 1000 and labelled " M". For example, "2500000" → "2,500.00 M".
            String value = dcf.format(Double.parseDouble(data.getString("va")) / 1000) + " M";
            String last = dcf.format(data.getDouble("pr"));
            String volume = dcf.format(data.getDouble("vo"));
            stock.setLast(last);
            stock.setVolume(volume);
            stock.setValue(value);
            // Change and percent come from price "pr" and previous close "cl". For example, pr
            // 10.5 and cl 10 give change "0.50" and pchange 5.0, stored as "5.000000".
            // String.format uses the default locale.
            stock.setChange(String.format("%.2f", data.getDouble("pr") - data.getDouble("cl")));
            double pchage = ((data.getDouble("pr") - data.getDouble("cl")) * 100) / data.getDouble("cl");
            Log.d("PCHG", pchage + "");
            stock.setPChange(String.format("%f", pchage));
            stock.setTime(data.getString("dt"));
            stockLastUpdate.setText(stock.getTime());
            Log.d("UPDATE", "Pr: " + stock.getLast() + ", Change: " + stock.getChange() + ", PChange: " + stock.getPChange());
            mainLayDrawer();
            if (pageDetail != null) {
                pageDetail.setAndDisplay(stock);
            }
        } catch (Exception e) {
            socket.closeAllSocket();
            e.printStackTrace();
        }

    }

    /**
     * Rounds to two decimals away from zero. For example, 1.231 → 1.24 and -1.231 → -1.24.
     */
    private double roundDouble(double num) {
        if (num > 0) {
            return Math.ceil(num * 100) / 100;
        } else {
            return Math.floor(num * 100) / 100;
        }
    }

    /**
     * Shared by both chart WebViews. After the first finish is skipped, every finish either starts
     * chart loading or marks it for when stock data arrives.
     */
    class CusWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            if (isFirst) {
                isFirst = false;
            } else if (stock != null) {
                startLoadChart(view);
            } else {
                loadWhenGotDataStock = true;
            }
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Log.i("ReceivedError", description);
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    /**
     * Called after a chart WebView finishes its page. Only the WebView with layout id R.id.chart2
     * (the chart3 field) triggers the comparison chart, at most twice. The progress layout is
     * hidden only when both counters exceed 1.
     */
    public void startLoadChart(WebView v) {
        Log.d("StockDetail", "startLoadChart() called with: view = [" + v + "] " + chartOnDone + ", "+ v.getId());
        if (chartOnDone < 1) {
            switch (v.getId()) {
                case R.id.chart1:
                    break;
                case R.id.chart2:

                    break;
            }
        }
        // Uses the current picker selections, though the comparison request only needs the stock
        // and sector names.
        if (chart2OnDone < 2 && v.getId() == R.id.chart2) {
            chart2OnDone++;
            loadChart3(chartMenuItems.get(0)[numpickSelected[0]],
                    chartMenuItems.get(1)[numpickSelected[1]]);
        }

        if (chartOnDone > 1 && chart2OnDone > 1) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressLay.setVisibility(View.GONE);
                }
            }, postDelayTiming);
        }
    }

    // called from the chart page's JavaScript once drawing has finished
    @JavascriptInterface
    public void closeLoad() {
        // Page scripts call this on a WebView background thread. The view change is therefore
        // posted to the UI thread through handler.
        Helper.closeLoadingDialog();
        if (progressLay == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                progressLay.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Passes console messages through unchanged.
     */
    private class CusWebClient extends WebChromeClient {
        @Override
        public boolean onConsoleMessage(ConsoleMessage cm) {
            return super.onConsoleMessage(cm);
        }
    }

    /**
     * Shows two pickers (indicator and period) preset to the saved choices. OK saves the choices,
     * shows the progress layout and redraws the native and forecast charts. Cancel changes
     * nothing.
     */
    private void indicatorPopup() {
        RelativeLayout rLayout = (RelativeLayout) getLayoutInflater().inflate(
                R.layout.mkt_object_chart_setting, null);
        final NumberPicker np = (NumberPicker) rLayout.findViewById(R.id.np);
        final NumberPicker np2 = (NumberPicker) rLayout.findViewById(R.id.np2);
        // The pickers' ranges match the current lists, so the saved indexes cannot leave them
        // through this dialog.
        np.setMaxValue(chartMenuItems.get(0).length - 1);
        np.setMinValue(0);
        np.setWrapSelectorWheel(false);
        np.setDisplayedValues(chartMenuItems.get(0));
        np.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        np.setValue(numpickSelected[0]);

        np2.setMaxValue(chartMenuItems.get(1).length - 1);
        np2.setMinValue(0);
        np2.setWrapSelectorWheel(false);
        np2.setDisplayedValues(chartMenuItems.get(1));
        np2.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        np2.setValue(numpickSelected[1]);

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setTitle("Chart Period").setView(rLayout)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferences.Editor e = prefs.edit();
                        numpickSelected[0] = np.getValue();
                        numpickSelected[1] = np2.getValue();
                        // Users without realtime access cannot pick the intraday periods (indexes
                        // 0–2). For example, choosing "1H" (1) is raised to "D" (3) and the
                        // upgrade dialog is shown.
                        if (login.getRealtime().equals("isDenied")) {
                            if (numpickSelected[1] < 3) {
                                numpickSelected[1] = 3;
                                initUpgradeDialog();
                            }
                        }
                        e.putInt("numpick_0", numpickSelected[0]);
                        e.putInt("numpick_1", numpickSelected[1]);
                        e.commit();
                        progressLay.setVisibility(View.VISIBLE);
                        getChartContent(numpickSelected);
                    }
                })
                .setNegativeButton("cancel", null);

        alertBuilder.create().show();
    }

    /**
     * Looks up the names for the chosen indexes and redraws the native and forecast charts. The
     * comparison chart is not refreshed here.
     */
    private void getChartContent(int[] numPick) {
        loadChart1n2(chartMenuItems.get(0)[numPick[0]],
                chartMenuItems.get(1)[numPick[1]]);
    }

    /**
     * Reply handler for the stock detail request. It fills the model and header, may jump the
     * pager, loads or swaps the charts, reopens the live socket and closes the loading dialog.
     * Only HTTP 200 with a postCallback result of 0 is processed.
     */
    class getStockDetailCallback extends AjaxCallback<JSONObject> {
        @Override
        public void callback(String url, JSONObject obj, AjaxStatus status) {
            if (status.getCode() == 200) {
                try {
                    if (postCallback(obj) == 0) {
                        Helper.log(1, "StockDetail return data", obj.toString());
                        initStockModel(obj);
                        setLayout();


                        // For stocks outside SET and outside sector groups, the pager opens on
                        // page 1 the first time, except for futures ("FU").
                        if (!Helper.isSET(stockId) && !Helper.isSector(getStockGroup(stockId))) {
                            if (!isScroll && !getSecurityType(stockId).equals("FU")) {
                                isScroll = true;
                                detailWrapper.setCurrentItem(1);
                            }
                        }

                        // A fresh screen loads all charts. Later replies, for example after a page
                        // change, only swap which chart is visible.
                        if (isJustCreate) {
                            isJustCreate = false;
                            loadChart();
                        } else {
                            changeChart();
                        }
                        // Covers the case where a WebView finished loading before stock data
                        // existed.
                        if (loadWhenGotDataStock) {
                            loadWhenGotDataStock = false;
                            loadChart();
                        }
                        // call websocket
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The socket opens 500 ms after the reply and is keyed by the
                                // stock name that setData filters on. Sockets from earlier
                                // replies are closed first.
                                socket.closeAllSocket();
                                socket.socketList.add(socket.setSocket(stock.getName()));
                            }
                        }, 500);

                        Helper.closeLoadingDialog();
                    }
                } catch (JSONException e) {
                    Helper.log(Log.INFO, "StockDetail[JSONException]", e.getMessage());
                }
            }
        }
    }

    /**
     * Serves pages from the overridable hooks. As a page-change listener it forwards only the
     * selected position.
     */
    private class pagerAdapter extends FragmentStatePagerAdapter
            implements ViewPager.OnPageChangeListener {

        public pagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            return getStockInfoPageAdapterItem(i);
        }

        @Override
        public int getCount() {
            return getStockInfoPageAdapterAmount();
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {

            setActiveButtomBar(position);
        }
    }

    /**
     * SET ids get the SET page set, futures ("FU") get the futures pages, and everything else gets
     * the general pages. Positions without a page return null.
     */
    protected Fragment getStockInfoPageAdapterItem(int i) {
        if (Helper.isSET(stockId)) {
            return switchViewSETMarket(i);
        } else {
            //Check Stock of Security type...
            if (getSecurityType(stockId).equals("FU"))
                return switchViewFutureMarket(i);
            else
                return switchViewMarket(i);
        }
    }

    /**
     * The checks run in order. SET wins first, then global, then sector groups (3 pages), then
     * futures. For example, a futures id uses DETAIL_PAGE_COUNT[0], the same as SET.
     */
    protected int getStockInfoPageAdapterAmount() {
        if (Helper.isSET(stockId)) {
            return BrokeConfig.DETAIL_PAGE_COUNT[0];
        } else if (Helper.isGlobal(stockId)) {
            return BrokeConfig.DETAIL_PAGE_COUNT[2];
        } else if (Helper.isSector(getStockGroup(stockId))) {
            return 3;
        }else if (getSecurityType(stockId).equals("FU")) {
            return BrokeConfig.DETAIL_PAGE_COUNT[0];
        }else {
            return BrokeConfig.DETAIL_PAGE_COUNT[1];
        }
    }

    /**
     * Highlights the dot for the position, saves it as stockInfo_currPage and refreshes the chart
     * state. Positions outside 0–7 only commit an unchanged editor.
     */
    private void setActiveButtomBar(int position) {
        SharedPreferences.Editor e = prefs.edit();
        switch (position) {
            case 0:
                setButtomBarCurrent(img_nav1);
                e.putInt("stockInfo_currPage", 0);
                reloadUIAfterScroll(0);

                break;

            case 1:
                setButtomBarCurrent(img_nav2);
                e.putInt("stockInfo_currPage", 1);
                reloadUIAfterScroll(1);

                break;

            case 2:
                setButtomBarCurrent(img_nav3);
                e.putInt("stockInfo_currPage", 2);
                reloadUIAfterScroll(2);
                break;

            case 3:
                setButtomBarCurrent(img_nav4);
                e.putInt("stockInfo_currPage", 3);
                reloadUIAfterScroll(3);
                break;

            case 4:
                setButtomBarCurrent(img_nav5);
                e.putInt("stockInfo_currPage", 4);
                reloadUIAfterScroll(4);
                break;

            case 5:
                setButtomBarCurrent(img_nav6);
                e.putInt("stockInfo_currPage", 5);
                reloadUIAfterScroll(5);
                break;

            case 6:
                setButtomBarCurrent(img_nav7);
                e.putInt("stockInfo_currPage", 6);
                reloadUIAfterScroll(6);
                break;
            case 7:
                setButtomBarCurrent(img_nav8);
                e.putInt("stockInfo_currPage", 7);
                reloadUIAfterScroll(7);
                break;


        }
        e.commit();
    }

    /**
     * Futures pages: 0 = company, 1 = price performance. Each call builds a new fragment with the
     * current stock as JSON under "stock". It is inserted at the position when the previous one is
     * not in pageList, otherwise it replaces that slot.
     */
    protected Fragment switchViewFutureMarket(int i) {
        BaseFragment frg = null;
        switch (i) {
            case 0:
                if (pageCompany == null || !pageList.contains(pageCompany)) {
                    pageCompany = new PageCompany();
                    Bundle bd = new Bundle();
                    bd.putString("stock", new Gson().toJson(stock));
                    pageCompany.setArguments(bd);
                    // Inserting shifts the null placeholders to the right, so pageList grows
                    // beyond the page count after the first creation.
                    pageList.add(0, pageCompany);
                } else {
                    pageCompany = new PageCompany();
                    Bundle bd = new Bundle();
                    bd.putString("stock", new Gson().toJson(stock));
                    pageCompany.setArguments(bd);
                    pageList.set(0, pageCompany);
                }

                frg = pageCompany;
                break;

            case 1:
                if (pagePricePerformance == null || !pageList.contains(pagePricePerformance)) {
                    pagePricePerformance = new PagePricePerformance();
                    Bundle bd = new Bundle();
                    bd.putString("stock", new Gson().toJson(stock));
                    pagePricePerformance.setArguments(bd);
                    pageList.add(1, pagePricePerformance);
                } else {
                    pagePricePerformance = new PagePricePerformance();
                    Bundle bd = new Bundle();
                    bd.putString("stock", new Gson().toJson(stock));
                    pagePricePerformance.setArguments(bd);
                    pageList.set(1, pagePricePerformance);

                }
                frg = pagePricePerformance;
                break;

        }
        return frg;
    }

    /**
     * SET pages: 0 = detail, 1 = recommendation. They use the same insert-or-replace rule as the
     * futures pages.
     */
    protected Fragment switchViewSETMarket(int i) {
        BaseFragment frg = null;
        switch (i) {
            case 0:
                if (pageDetail == null || !pageList.contains(pageDetail)) {
                    pageDetail = new PageDetail();
                    Bundle bd = new Bundle();
                    bd.putString("stock", new Gson().toJson(stock));
                    pageDetail.setArguments(bd);
                    pageList.add(0, pageDetail);
                } else {
                    pageDetail = new PageDetail();
                    Bundle bd = new Bundle();
                    bd.putString("stock", new Gson().toJson(stock));
                    pageDetail.setArguments(bd);
                    pageList.set(0, pageDetail);
                }

                frg = pageDetail;
                break;

            case 1:
                if (pageRecomend == null || !pageList.contains(pageRecomend)) {
                    pageRecomend = new PageRecomend();
                    Bundle bd = new Bundle();
                    bd.putString("stock", new Gson().toJson(stock));
                    pageRecomend.setArguments(bd);
                    pageList.add(1, pageRecomend);
                } else {
                    pageRecomend = new PageRecomend();
                    Bundle bd = new Bundle();
                    bd.putString("stock", new Gson().toJson(stock));
                    pageRecomend.setArguments(bd);
                    pageList.set(1, pageRecomend);
                }
                frg = pageRecomend;
                break;
        }
        return frg;
    }

    /**
     * General pages: 0 = company, 1 = detail, 2 = recommendation, 3 = bid/offer, 4 = price
     * performance. Each uses the insert-or-replace rule with a freshly serialised stock.
     */
    protected Fragment switchViewMarket(int i) {
        BaseFragment frg = null;

        switch (i) {
            case 0:
                if (pageCompany == null || !pageList.contains(pageCompany)) {
                    pageCompany = new PageCompany();
                    Bundle bd = new Bundle();
                    bd.putString("stock", new Gson().toJson(stock));
                    pageCompany.setArguments(bd);
                    pageList.add(0, pageCompany);
                } else {
                    pageCompany = new PageCompany();
                    Bundle bd = new Bundle();
                    bd.putString("stock", new Gson().toJson(stock));
                    pageCompany.setArguments(bd);
                    pageList.set(0, pageCompany);
                }

                frg = pageCompany;
                break;

            case 1:
                if (pageDetail == null || !pageList.contains(pageDetail)) {
                    pageDetail = new PageDetail();
                    Bundle bd = new Bundle();
                    bd.putString("stock", new Gson().toJson(stock));
                    pageDetail.setArguments(bd);
                    pageList.add(1, pageDetail);
                } else {
                    pageDetail = new PageDetail();
                    Bundle bd = new Bundle();
                    bd.putString("stock", new Gson().toJson(stock));
                    pageDetail.setArguments(bd);
                    pageList.set(1, pageDetail);
                }

                frg = pageDetail;
                break;

            case 2:
                if (pageRecomend == null || !pageList.contains(pageRecomend)) {
                    pageRecomend = new PageRecomend();
                    Bundle bd = new Bundle();
                    bd.putString("stock", new Gson().toJson(stock));
                    pageRecomend.setArguments(bd);
                    pageList.add(2, pageRecomend);
                } else {
                    pageRecomend = new PageRecomend();
                    Bundle bd = new Bundle();
                    bd.putString("stock", new Gson().toJson(stock));
                    pageRecomend.setArguments(bd);
                    pageList.set(2, pageRecomend);
                }
                frg = pageRecomend;
                break;

            case 3:
                if (pageBidOffer == null || !pageList.contains(pageBidOffer)) {
                    pageBidOffer = new PageBidOffer();
                    Bundle bd = new Bundle();
                    bd.putString("stock", new Gson().toJson(stock));
                    pageBidOffer.setArguments(bd);
                    pageList.add(3, pageBidOffer);
                } else {
                    pageBidOffer = new PageBidOffer();
                    Bundle bd = new Bundle();
                    bd.putString("stock", new Gson().toJson(stock));
                    pageBidOffer.setArguments(bd);
                    pageList.set(3, pageBidOffer);
                }
                frg = pageBidOffer;
                break;
            case 4:
                if (pagePricePerformance == null || !pageList.contains(pagePricePerformance)) {
                    pagePricePerformance = new PagePricePerformance();
                    Bundle bd = new Bundle();
                    bd.putString("stock", new Gson().toJson(stock));
                    pagePricePerformance.setArguments(bd);
                    pageList.add(4, pagePricePerformance);
                } else {
                    pagePricePerformance = new PagePricePerformance();
                    Bundle bd = new Bundle();
                    bd.putString("stock", new Gson().toJson(stock));
                    pagePricePerformance.setArguments(bd);
                    pageList.set(4, pagePricePerformance);
                }
                frg = pagePricePerformance;
                break;
        }
        return frg;
    }

    /**
     * Sends a page-specific analytics event named after the fragment type at index i. Null
     * placeholders and forecast pages send nothing.
     */
    private void setFlurryEvent(int i) {

        if (!pageList.isEmpty() && flurry != null && stock != null) {
            if (pageList.get(i) instanceof PageCompany) {
                flurry.eventSender("Stock_Info", stock.getName());
            } else if (pageList.get(i) instanceof PageDetail) {
                flurry.eventSender("Stock_Detail", stock.getName());
            } else if (pageList.get(i) instanceof PagePricePerformance) {
                flurry.eventSender("Stock_Compare", stock.getName());
            } else if (pageList.get(i) instanceof PageBidOffer) {
                flurry.eventSender("Stock_Bid_Offer", stock.getName());
            } else if (pageList.get(i) instanceof PageRecomend) {
                flurry.eventSender("Stock_Signal", stock.getName());
            }
        }


    }

    /**
     * Decides the chart family for the selected page and shows the chart settings button only for
     * the price chart. It re-runs process only when the family changes. For example, moving from
     * the detail page to price performance sets type 2, refetches the detail, and changeChart
     * slides chart3 in.
     */
    private void reloadUIAfterScroll(int i) {
        setFlurryEvent(i);
        if (pageList.isEmpty()) return;
        int chartTypeTemp = -1;
         if (pageList.get(i) instanceof PagePricePerformance) { //Compare
            chartTypeTemp = 2;
            btnSetting.setVisibility(View.GONE);
        } else if (pageList.get(i) instanceof PageForecast) {  //Forecast
            chartTypeTemp = 1;
            btnSetting.setVisibility(View.GONE);
        } else {
            chartTypeTemp = 0;
            btnSetting.setVisibility(View.VISIBLE);
        }

        if (chartTypeTemp != chartType) {
            chartType = chartTypeTemp;
            process();
        }
    }

    /**
     * Resets all eight dots to the normal image, then marks the given one as current.
     */
    private void setButtomBarCurrent(ImageView imgView) {
        img_nav1.setImageResource(R.drawable.nav_btn_1);
        img_nav2.setImageResource(R.drawable.nav_btn_1);
        img_nav3.setImageResource(R.drawable.nav_btn_1);
        img_nav4.setImageResource(R.drawable.nav_btn_1);
        img_nav5.setImageResource(R.drawable.nav_btn_1);
        img_nav6.setImageResource(R.drawable.nav_btn_1);
        img_nav7.setImageResource(R.drawable.nav_btn_1);
        img_nav8.setImageResource(R.drawable.nav_btn_1);
        imgView.setImageResource(R.drawable.nav_btn_2);
    }

    /**
     * The parameter shadows the stockId field. "-" is turned into "0", so a missing price becomes
     * 0.0, and "1,250.00" becomes 1250.0. The price and serialised stock go to MainAlert under
     * request code 100.
     */
    private void getCurrentStockPrice(String stockId) {
        apiParams.put("id", stockId);
        api.getCurrentStockPrice(apiParams, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject obj, AjaxStatus status) {
                // checkSession gates the reply. A JSON error only prints the stack trace and the
                // alert screen is not opened.
                if (checkSession(status, obj)) {
                    try {
                        obj = obj.getJSONObject("item");
                        double currentPrice = Double.parseDouble(obj.getString("Last").replace(",", "").replace("-", "0"));
                        Intent i = new Intent(BaseStockInfo.this, MainAlert.class);
                        i.putExtra("stock", new Gson().toJson(stock, StockModel.class));
                        i.putExtra("currentPrice", currentPrice);
                        startActivityForResult(i, 100);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Opens the alert list for this stock with the serialised model under request code 403.
     */
    private void redirectToListAlert() {
        Intent intent = new Intent(BaseStockInfo.this, StockAlertSetting.class);
        intent.putExtra("stockModel", new Gson().toJson(stock));
        intent.putExtra("fromStockInfo", true);
        startActivityForResult(intent, 403);
    }
}
