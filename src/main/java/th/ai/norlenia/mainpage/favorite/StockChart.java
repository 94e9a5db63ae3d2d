/*
 * Shows a landscape technical chart for one stock inside a WebView that loads a bundled HTML page,
 * and drives that page through JavaScript calls. init reads the login JSON and preferences and
 * settles the shared scan parameters; initRotate then binds the views and calls process, which
 * gets the stock either from a "stock" extra or from a stock-detail API call before loading the
 * page. When the page finishes loading, WebVC calls loadChartData, which requests chart data and
 * passes the request and response to the page's loadChart function. Toolbar clicks in onClick send
 * commands to the page, change the period saved under "ChartPeriod", or open the settings and
 * search screens, whose results re-run process in onActivityResult. The page calls back through
 * this activity, which is registered as "android", and turning to portrait or pressing rotate
 * leaves through openStockInfo.
 */
package th.ai.norlenia.mainpage.favorite;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ai.market_anyware.ksec.R;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.BaseActivity;
import th.ai.norlenia.ctrl.ChartParams;
import th.ai.norlenia.ctrl.ChartParamsCtrler;
import th.ai.norlenia.ctrl.Helper;
import th.ai.norlenia.ctrl.conf.AppConfig;
import th.ai.norlenia.ctrl.model.LoginDataModel;
import th.ai.norlenia.ctrl.model.StockModel;
import th.ai.norlenia.ctrl.util.MixPanelUtil;

public class StockChart extends BaseActivity {

    /**
     * View ids of the period buttons, in the same order as timeList and timeStr, so one index
     * gives the button id, the stored period name and the short label.
     */
    private int[] currTimeId = { R.id.time1m, R.id.time15m, R.id.time1h,
            R.id.time2h, R.id.timeD, R.id.timeW, R.id.timeM };

    /**
     * Read from the "able2rotate" extra; when false no orientation listener is built and the
     * rotate button shows a back icon instead.
     */
    private boolean able2Rotate = true;
    /**
     * When true, leaving the chart opens StockInfo before finishing; when false the activity only
     * finishes.
     */
    private boolean backToStockInfo = true;
    private StockModel stock;
    private WebView chart;
    private Animation anim;
    private FrameLayout frame01;
    private LinearLayout bar;
    private ScrollView subBarTime, subBarDraw;
    /**
     * Period sent to the server; initRotate replaces it with the "ChartPeriod" preference, whose
     * default "Day" is capitalised, so every lookup lowercases it first.
     */
    private String currTime = "day", currStockName = "SET";
    /**
     * MaxRecord sent with each chart request; starts at 800 and is replaced by a tfVal entry,
     * truncated to int, when a range is picked in the time dialog.
     */
    private int currRecord = 800;
    private TextView stockName, stockFullName;
    private ProgressBar progress;
    private int currStockId = 0;
    private int defaultZoom = 80;
    private ImageButton btnBack;
    private ImageButton btnRotate, btnSearch, btnTime, btnSetting;
    private ImageButton btnExpand, btnExtraSpace, btnDraw;
    private Button btnChart;
    private Button time1m, time15m, time1h, time2h, timeD, timeW, timeM;
    private ImageButton timeBack;
    private ImageButton draw01, draw02, draw03, draw04, draw05, draw06, draw07;
    /**
     * The period button currently shown in the highlight colour, kept so timeChartSelectColor can
     * turn it back to white.
     */
    private TextView oldTextPointer = null;
    private LoginDataModel login;

    /**
     * JSON text inserted unquoted into the loadChart script; process resets it to "{}" and
     * replaces it with the scan parameters only for a scan result that uses special parameters.
     */
    private String chartParamByStockClient = null;
    private ImageView imgGuide;
    private ChartParams chartParams;
    /**
     * Option text set by the page through changeSettingChart and inserted unquoted into loadChart;
     * a null value reaches the script as the literal null.
     */
    private String currentOption;

    /**
     * Right-space amounts cycled by btnExtraSpace: successive clicks send 100, 100, -1000, then
     * start again at 100.
     */
    private int[] val = new int[] { 100, 100, -1000 };
    /**
     * Next index into val; wrapped to 0 in onClick once it passes the last index.
     */
    private int buttonSpaceind = 0;

    /**
     * Time in milliseconds after which the closeDialog worker shows the upgrade dialog; each
     * startTrendLineDialogThread call moves it to 3000 ms from that moment.
     */
    private long trendLineAlertDelay = System.currentTimeMillis() + 3000;
    /**
     * The worker running closeDialog; a new one starts only when none exists or the last one has
     * ended.
     */
    private Thread mythread;

    /**
     * Built only when able2Rotate is true, which is why onResume and onPause check it for null
     * before enabling or disabling it.
     */
    private OrientationEventListener orientationListener;
    /**
     * Set in process from the "fromScanResult" extra and forwarded to StockInfo and the settings
     * screen.
     */
    private boolean fromScanResult = false;
    private boolean byScanSetting = true;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mkt_screen_favorite_stockchart);

        // init must run after setContentView, because initRotate looks up its views in this
        // layout.
        init();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (orientationListener != null)
            this.orientationListener.enable();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (orientationListener != null)
            this.orientationListener.disable();
    }

    @Override
    protected void init() {
        // Fills the inherited api, params and prefs fields used throughout this class; params
        // holds the launching intent's extras, so the activity must be started with extras for the
        // containsKey calls below.
        api = new Api(this);
        params = getIntent().getExtras();
        prefs = getSharedPreferences(getString(com.norlenia.kschat.R.string.config_key),
                Context.MODE_PRIVATE);

        Gson gson = new Gson();
        // The login JSON saved under "loginData" is decoded once here; isRealtime and
        // isAllowTrendLine read this object, so the key must hold valid login data.
        String jsonString = prefs.getString("loginData", "");
        login = gson.fromJson(jsonString, LoginDataModel.class);

        chartParams = new ChartParams(this, prefs);
        stock = new StockModel();

        // The scan-parameter controller lives in a static field on Helper, so it is created once
        // and shared with later screens.
        if (Helper.paramsCtrlForScan == null)
            Helper.paramsCtrlForScan = new ChartParamsCtrler(this, prefs);

        // With special scan parameters, mark them used and save their period as "ChartPeriod", so
        // initRotate opens on that period; otherwise clear the flag so process and onClick ignore
        // the scan parameters.
        if (Helper.paramsCtrlForScan != null
                && Helper.paramsCtrlForScan.hasSpecialParam) {
            Helper.paramsCtrlForScan.usedSpeciaParam = true;

            SharedPreferences.Editor cedit = prefs.edit();
            cedit.putString("ChartPeriod",
                    Helper.paramsCtrlForScan.chartPeriod);
            cedit.commit();

        } else {
            Helper.paramsCtrlForScan.usedSpeciaParam = false;
        }

        if (params.containsKey("able2rotate")) {
            able2Rotate = params.getBoolean("able2rotate");
        }
        if (params.containsKey("backToStockInfo")) {
            backToStockInfo = params.getBoolean("backToStockInfo");
        }

        // initRotate binds the views and starts the first load; the orientation listener is built
        // afterwards and is enabled only later, by onResume.
        initRotate();
        if (able2Rotate)
            initRotateListener();
    }

    private void initRotateListener() {
        orientationListener = new OrientationEventListener(this,
                SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                // OrientationEventListener reports 0 to 359 degrees or -1 for unknown; only
                // exactly 0 counts as portrait, so readings such as 5 or 355 do not leave the
                // chart.
                if (orientation == 0) {
                    doPortraitStuff();
                }
            }
        };
    }

    private void doPortraitStuff() {
        openStockInfo();
    }

    private void openStockInfo() {
        // Whether or not StockInfo is opened, finish() below closes this activity.
        if (backToStockInfo) {
            Intent intent = new Intent(StockChart.this, StockInfo.class);
            // StockInfo receives the same "stockId" extra this activity was started with, not an
            // id chosen later through search.
            intent.putExtra("stockId", params.getInt("stockId"));
            if (fromScanResult) {
                intent.putExtra("fromScanResult", true);
            }
            startActivityForResult(intent, 100);

        }
        finish();
    }

    private void initRotate() {
        chart = (WebView) findViewById(com.norlenia.kschat.R.id.chart);
        bar = (LinearLayout) findViewById(R.id.bar);
        subBarTime = (ScrollView) findViewById(R.id.subBarTime);
        subBarDraw = (ScrollView) findViewById(R.id.subBarDraw);
        imgGuide = (ImageView) findViewById(R.id.imgGuide);
        stockName = (TextView) findViewById(R.id.stockName);
        stockFullName = (TextView) findViewById(R.id.stockFullName);
        progress = (ProgressBar) findViewById(R.id.progress);
        frame01 = (FrameLayout) findViewById(R.id.frameTab01);

        btnRotate = (ImageButton) findViewById(R.id.btnRotate);
        btnSearch = (ImageButton) findViewById(R.id.btnSearch);
        btnTime = (ImageButton) findViewById(R.id.btnTime);
        btnSetting = (ImageButton) findViewById(R.id.btnSetting);
        btnExpand = (ImageButton) findViewById(R.id.btnExpand);
        btnExtraSpace = (ImageButton) findViewById(R.id.btnExtraSpace);
        btnDraw = (ImageButton) findViewById(R.id.btnDraw);
        btnChart = (Button) findViewById(R.id.btnChart);

        time1m = (Button) findViewById(R.id.time1m);
        time15m = (Button) findViewById(R.id.time15m);
        time1h = (Button) findViewById(R.id.time1h);
        time2h = (Button) findViewById(R.id.time2h);
        timeD = (Button) findViewById(R.id.timeD);
        timeW = (Button) findViewById(R.id.timeW);
        timeM = (Button) findViewById(R.id.timeM);
        timeBack = (ImageButton) findViewById(R.id.timeBack);
        btnBack = (ImageButton) findViewById(R.id.btnBack);

        draw01 = (ImageButton) findViewById(R.id.draw01);
        draw02 = (ImageButton) findViewById(R.id.draw02);
        draw03 = (ImageButton) findViewById(R.id.draw03);
        draw04 = (ImageButton) findViewById(R.id.draw04);
        draw05 = (ImageButton) findViewById(R.id.draw05);
        draw06 = (ImageButton) findViewById(R.id.draw06);
        draw07 = (ImageButton) findViewById(R.id.draw07);

        // Restores the saved period; the lowercase form is looked up in timeList, so "Day" and
        // "day" both find index 4.
        currTime = prefs.getString("ChartPeriod", "Day");

        int timeLabelId = timeList.indexOf(currTime.toLowerCase());
        // An unknown stored value gives -1; the preference is rewritten to "Day" and the label and
        // highlight fall back to the day index 4 ("D").
        if (timeLabelId == -1) {
            SharedPreferences.Editor cedit = prefs.edit();
            cedit.putString("ChartPeriod", "Day");
            cedit.commit();
            timeLabelId = timeList.indexOf("day");
        }
        btnChart.setText(timeStr[timeLabelId]);

        // Highlights the period button at the same index, for example index 3 highlights the 2h
        // button.
        timeChartSelectColor((TextView) findViewById(currTimeId[timeLabelId]));

        Helper.webConfig(chart.getSettings());

        chart.setWebViewClient(new WebVC());
        chart.setWebChromeClient(new WebCC());
        chart.setVerticalScrollBarEnabled(false);
        chart.setHorizontalScrollBarEnabled(false);
        chart.getSettings().setUseWideViewPort(false);

        // Exposes this activity to page scripts as window.android; on API 17 and later only the
        // @JavascriptInterface methods closeLoad2, getCurrentOptions and changeSettingChart can be
        // called from the page.
        chart.addJavascriptInterface(this, "android");

        // Lets the WebView contents be inspected from a desktop debugger, only on KitKat or later
        // and only in debuggable builds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        // Every button listed here is handled by this activity's onClick, which chooses the action
        // by view id.
        timeBack.setOnClickListener(this);
        btnRotate.setOnClickListener(this);
        btnSearch.setOnClickListener(this);
        btnTime.setOnClickListener(this);
        btnSetting.setOnClickListener(this);
        btnExpand.setOnClickListener(this);
        btnExtraSpace.setOnClickListener(this);
        btnDraw.setOnClickListener(this);
        btnChart.setOnClickListener(this);

        time1m.setOnClickListener(this);
        time15m.setOnClickListener(this);
        time1h.setOnClickListener(this);
        time2h.setOnClickListener(this);
        timeD.setOnClickListener(this);
        timeW.setOnClickListener(this);
        timeM.setOnClickListener(this);
        btnBack.setOnClickListener(this);

        draw01.setOnClickListener(this);
        draw02.setOnClickListener(this);
        draw03.setOnClickListener(this);
        draw04.setOnClickListener(this);
        draw05.setOnClickListener(this);
        draw06.setOnClickListener(this);
        draw07.setOnClickListener(this);

        // Without rotation the rotate button shows a back icon, but onClick still sends it to
        // openStockInfo.
        if (!able2Rotate) {
            btnRotate.setImageDrawable(getResources().getDrawable(
                    R.drawable.ic_action_back));
        }
        initIconColor();
        // process resolves the stock and loads the page; chart data waits until the page has
        // finished loading.
        process();
    }

    private void initIconColor() {
        int color = R.color.topbartext02;
        changeImageButtonColor(btnRotate, color);
        int searchColor = android.R.color.white;
        Helper.getColorDrawable(
                getResources().getDrawable(R.drawable.ic_action_search),
                getResources().getColor(searchColor));
    }

    @Override
    protected void process() {
        // Zero means no stock id was chosen, so process(int) falls back to the extras.
        process(0);
    }

    /**
     * Resolves which stock to chart and then loads the chart page; a positive stockId, passed
     * after a search, always forces an API lookup, while 0 decodes a "stock" JSON extra when
     * present and otherwise looks up the "stockId" extra.
     */
    protected void process(int stockId) {
        Helper.log(4, "BaseActivity sss",
                "fromScanResult" + params.containsKey("fromScanResult"));

        // Reset on every run so scan parameters from an earlier run do not carry over after the
        // settings or search screen returns.
        chartParamByStockClient = "{}";

        // Scan parameters apply only when the "fromScanResult" extra is true and init marked the
        // special parameters as used; otherwise currentOption is cleared so loadChart receives
        // null.
        if (params.containsKey("fromScanResult")) {
            if (params.getBoolean("fromScanResult") == true) {

                fromScanResult = true;
                if (Helper.paramsCtrlForScan.usedSpeciaParam) {

                    if (Helper.paramsCtrlForScan != null) {

                        chartParamByStockClient = Helper.paramsCtrlForScan
                                .getChartParamByStockClient();
                    }

                } else {
                    currentOption = null;
                }

            }
        }

        Helper.log(4, "BaseActivity lodss", " " + chartParamByStockClient);

        // Example: the first open with a "stock" extra and stockId 0 decodes the extra without a
        // network call; after a search returns stockId 42 the lookup branch runs with id 42.
        if (params.containsKey("stock") && stockId == 0) {
            Gson gson = new Gson();
            String jsonString = params.getString("stock");
            stock = gson.fromJson(jsonString, StockModel.class);
            stockName.setText(stock.getName());
            stockFullName.setText(stock.getFullName());
            initialChart();
        } else {
            // apiParams is the inherited request map; loadChartData later replaces it with a new
            // map, dropping this "id" entry.
            apiParams.put("id", (stockId > 0) ? stockId : params.get("stockId"));
            api.getStockDetail(apiParams, new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject jsonObject,
                        AjaxStatus status) {
                    // Only HTTP 200 continues; any other status shows the retry dialog and hides
                    // the progress bar.
                    if (status.getCode() == 200) {
                        try {
                            // Only a postCallback result of 0 updates the stock and loads the
                            // page; any other value leaves the screen unchanged here.
                            if (postCallback(jsonObject) == 0) {
                                Helper.log(1, "BaseActivity return data",
                                        jsonObject.toString());

                                // Each getString or getInt throws JSONException when its key is
                                // missing, which jumps to the catch; setters already run stay
                                // applied to stock and the page is not loaded.
                                JSONObject item = jsonObject
                                        .getJSONObject("item");
                                stock.setStockId(item.getInt("Id"));
                                stock.setName(item.getString("Name"));
                                stock.setFullName(item.getString("FullName"));
                                stock.setTime(item.getString("LastTime"));
                                stock.setLast(item.getString("Last"));
                                stock.setChange(item.getString("Change"));
                                stock.setPChange(item.getString("PChange"));
                                stock.setLastClosePrice(item
                                        .getString("LastClosePrice"));
                                stock.setVolume(item.getString("Volume"));
                                stock.setOpen(item.getString("Open"));
                                stock.setValue(item.getString("Value"));
                                stock.setHigh(item.getString("High"));
                                stock.setPe(item.getString("PE"));
                                stock.setLow(item.getString("Low"));
                                stock.setPbv(item.getString("PBV"));
                                stock.setYield(item.getString("Yield"));
                                stock.setEps(item.getString("Eps_Baht"));
                                stock.setMktCap(item.getString("MarketCap"));
                                stock.setDe(item.getString("DE"));
                                stock.setRoe(item.getString("Roe"));
                                stock.setRoa(item.getString("Roa"));
                                stock.setwLastSalePrice(item
                                        .getString("WLastSalePrice"));
                                stock.setmLastSalePrice(item
                                        .getString("MLastSalePrice"));
                                stock.setyLastSalePrice(item
                                        .getString("YLastSalePrice"));
                                stock.setWeekChange(item.getString("WeekChange"));
                                stock.setMonthChange(item
                                        .getString("MonthChange"));
                                stock.setYearChange(item.getString("YearChange"));
                                stockName.setText(stock.getName());
                                stockFullName.setText(stock.getFullName());
                                // Mixpanel
                                MixPanelUtil.getInstance()
                                        .sendViewTechnicalChart(
                                                StockChart.this,
                                                "Time Peroid (Default)",
                                                stock.getName());
                                // End Mixpanel
                                initialChart();
                            }
                        } catch (JSONException e) {
                            // A parse failure only hides the progress bar; unlike a failed status,
                            // it shows no retry dialog.
                            closeLoad();
                            e.printStackTrace();
                        }
                    } else {
                        retryDialog();
                        closeLoad();
                    }
                }
            });
        }
    }

    private void initialChart() {
        // accessType above 1 loads index_land.html, otherwise index_land_dev.html; each load ends
        // in WebVC.onPageFinished, so every call also fetches fresh chart data.
        if (AppConfig.accessType > 1)
            chart.loadUrl("file:///android_asset/chart-v2/index_land.html");
        else
            chart.loadUrl("file:///android_asset/chart-v2/index_land_dev.html");
    }

    private void loadChartData() {
        try {
            // The progress bar stays visible until closeLoad runs on an error or the page calls
            // closeLoad2.
            progress.setVisibility(View.VISIBLE);
            JSONObject chartParam = new JSONObject();
            // The settings text from chartParams is parsed so it nests under "ChartList" as a JSON
            // object rather than a quoted string; text that does not parse ends the method in the
            // outer catch.
            String confStr = chartParams.getChartParams();
            Helper.log(4, "BaseActivity confStr", confStr + " <");

            final JSONObject jso = new JSONObject(confStr);
            // The request looks like
            // {"Broker":"NorleNia","MaxRecord":800,"Stock":"SET","Period":"day","ChartList":{...}}.
            chartParam.put("Broker", "NorleNia");
            chartParam.put("MaxRecord", currRecord);
            chartParam.put("Stock", stock.getName());
            chartParam.put("Period", currTime);
            chartParam.put("ChartList", jso);
            Helper.log(4, "BaseActivity Log Scale",
                    "Log Scale : " + jso.toString());

            // Only key presence is tested: a settings object holding "LogScale" or "oneFinger"
            // turns the flag on whatever value the key holds.
            final boolean islogSclae = jso.has("LogScale");
            final boolean isSingleTouch = jso.has("oneFinger");

            apiParams = new HashMap<String, Object>();
            // The request is sent as a one-element JSON array in text form, with each escaped
            // quote sequence replaced by a plain quote.
            apiParams.put("param", "[" + chartParam.toString().replace("\\\"",
                    "\"") + "]");

            api.getChartData(apiParams, new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, final JSONObject jsonObject,
                        AjaxStatus status) {
                    if (status.getCode() == 200) {
                        try {
                            Helper.log(4, "BaseActivity sdf",
                                    jsonObject.toString());
                            if (postCallback(jsonObject) == 0) {
                                // The script runs 800 ms after the response, through the inherited
                                // handler.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Log.d("BaseActivitychart_param",
                                                chartParam.toString());
                                        JSONArray intent = new JSONArray();
                                        intent.put(chartParam);
                                        Helper.log(4, "BaseActivityjso", " "
                                                + currentOption + " ");
                                        Helper.log(4, "BaseActivitychart url",
                                                "loadChart(" + intent.toString()
                                                        + ","
                                                        + jsonObject.toString()
                                                        + "," + currentOption
                                                        + "," + defaultZoom
                                                        + "," + islogSclae
                                                        + ","
                                                        + chartParamByStockClient
                                                        + "," + isSingleTouch
                                                        + ",KS)");

                                        // Arguments in order: the request array, the raw response,
                                        // currentOption, zoom, log-scale flag, scan parameters,
                                        // one-finger flag and 'KS'; currentOption and
                                        // chartParamByStockClient go in unquoted, so they must be
                                        // valid script literals such as JSON text or null.
                                        String script = "loadChart("
                                                + intent.toString() + ","
                                                + jsonObject.toString() + ","
                                                + currentOption + ","
                                                + defaultZoom + "," + islogSclae
                                                + ","
                                                + chartParamByStockClient + ","
                                                + isSingleTouch + ",'KS');";
                                        // KitKat and later use evaluateJavascript; older versions
                                        // run the script through a javascript: URL, where each %
                                        // must become %25 so URL decoding leaves the script
                                        // unchanged.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                            chart.evaluateJavascript(script, null);
                                        } else {
                                            chart.loadUrl("javascript:"
                                                    + script.replace("%", "%25"));
                                        }
                                    }
                                }, 800);
                            }
                        } catch (JSONException e) {
                            closeLoad();
                            e.printStackTrace();
                        }
                    } else {
                        retryDialog();
                        closeLoad();
                    }
                }
            });

        } catch (JSONException e1) {
        }
    }

    /**
     * Hides the progress bar 500 ms later on the UI thread; called from the native error paths.
     */
    public void closeLoad() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                progress.setVisibility(View.GONE);
            }
        }, 500);
    }

    /**
     * Page-callable twin of closeLoad; bridge calls arrive on a WebView background thread, so the
     * view change is posted to the handler rather than made directly.
     */
    @JavascriptInterface
    public void closeLoad2() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                progress.setVisibility(View.GONE);
            }
        }, 500);
    }

    /**
     * Hides view1 with the slide-left animation and shows view2 50 ms later with slide_right2;
     * used to swap the main bar with the time or draw bar.
     */
    private void switchView(final View view1, final View view2) {
        switchAnim(view1, View.GONE);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                switchAnim(view2, View.VISIBLE);
            }
        }, 50);
    }

    /**
     * The second argument is the visibility to apply: GONE picks slide_left, any other value
     * slide_right2; the shared anim field is overwritten on each call.
     */
    private void switchAnim(View view, int gone) {
        if (gone == View.GONE) {
            anim = AnimationUtils.loadAnimation(this, R.anim.slide_left);
        } else {
            anim = AnimationUtils.loadAnimation(this, R.anim.slide_right2);
        }
        view.setAnimation(anim);
        view.setVisibility(gone);
    }

    /**
     * Short labels for btnChart, parallel to timeList and currTimeId; index 4, "D", is the
     * fallback for an unknown period.
     */
    private final String[] timeStr = { "1m", "15m", "1h", "2h", "D", "W", "M" };

    /**
     * Lowercase period names sent to the server and saved as "ChartPeriod"; an index here is also
     * the row used in tfVal and tfLabel.
     */
    private final List<String> timeList = Arrays.asList(new String[] { "1min",
            "15min", "hour", "2hour", "day", "week", "month" });

    /**
     * Page-callable: opens StockChartSetting for request code 100 with the text from
     * chartParams.getChartParams(), the same extras btnSetting sends except "stockName".
     */
    @JavascriptInterface
    public void getCurrentOptions(String jsoStr) {
        if (jsoStr.length() > 3) {
            try {
                new JSONObject(jsoStr);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        String confStr = chartParams.getChartParams();

        Intent intent = new Intent(StockChart.this, StockChartSetting.class);
        intent.putExtra("fromScanResult", fromScanResult);
        intent.putExtra("byScanSetting", byScanSetting);
        intent.putExtra("id", params.getInt("stockId"));
        intent.putExtra("currSettings", confStr);
        startActivityForResult(intent, 100);
    }

    @Override
    public void onClick(View v) {

        // While scan parameters are in use, every click first asks the page to run
        // getCurrentOption().
        if (Helper.paramsCtrlForScan.usedSpeciaParam) {
            chart.loadUrl("javascript:getCurrentOption();");
        }

        // One editor per click; only the period buttons write to it, each committing "ChartPeriod"
        // right away.
        SharedPreferences.Editor cedit = prefs.edit();

        switch (v.getId()) {
        case R.id.btnExpand:
            setActiveMenu(R.id.btnExpand);
            chart.loadUrl("javascript:$HSPROXY.fitAlert(true);");
            break;

        case R.id.btnExtraSpace:
            setActiveMenu(R.id.btnExtraSpace);
            // Wraps once the index passes the end: clicks send val[0], val[1], val[2], then the
            // fourth click resets to 0 and sends 100 again.
            if (buttonSpaceind > (val.length - 1)) {
                buttonSpaceind = 0;
            }

            chart.loadUrl("javascript:$HSPROXY.addRightSpace("
                    + val[buttonSpaceind++] + ");");
            break;
        case R.id.draw01:
            // Without trend-line access an upgrade dialog is scheduled for 3 s later, but the tool
            // below is still switched on now.
            if (!isAllowTrendLine()) {
                startTrendLineDialogThread();
            }

            flurry.eventSender("Drawing", "Trendline");
            MixPanelUtil.getInstance().sendDrawTool(this, "Trendline",
                    stock.getName());
            chart.loadUrl("javascript:setState('trendline');");
            // The drawing guide image is shown for 2 s.
            imgGuide.setVisibility(View.VISIBLE);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    imgGuide.setVisibility(View.GONE);
                }
            }, 2000);

            // Highlights the chosen tool, hides the main bar and gives the draw bar the main bar's
            // layout params; draw07 restores the saved ones.
            setActiveDraw(v.getId());
            bar.setVisibility(View.GONE);
            subBarDraw.setLayoutParams(bar.getLayoutParams());
            break;

        case R.id.draw02:
            if (!isAllowTrendLine()) {
                startTrendLineDialogThread();
            }

            flurry.eventSender("Drawing", "Trendline_H");
            MixPanelUtil.getInstance().sendDrawTool(this,
                    "Horizontal Trendline", stock.getName());
            chart.loadUrl("javascript:setState('trendline','h');");
            imgGuide.setVisibility(View.VISIBLE);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    imgGuide.setVisibility(View.GONE);
                }
            }, 2000);

            setActiveDraw(v.getId());
            bar.setVisibility(View.GONE);
            subBarDraw.setLayoutParams(bar.getLayoutParams());
            break;

        case R.id.draw03:
            if (!isAllowTrendLine()) {
                startTrendLineDialogThread();
            }

            flurry.eventSender("Drawing", "Trendline_2");
            MixPanelUtil.getInstance().sendDrawTool(this, "Channel",
                    stock.getName());
            chart.loadUrl("javascript:setState('trendline','2');");
            imgGuide.setVisibility(View.VISIBLE);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    imgGuide.setVisibility(View.GONE);
                }
            }, 2000);

            setActiveDraw(v.getId());
            bar.setVisibility(View.GONE);
            subBarDraw.setLayoutParams(bar.getLayoutParams());
            break;

        case R.id.draw04:
            if (!isAllowTrendLine()) {
                startTrendLineDialogThread();
            }

            // Example: for the levels 0, 38.2, 50, 61.8, 100, Arrays.toString gives "[0, 38.2, 50,
            // 61.8, 100]" and removing the brackets gives "0, 38.2, 50, 61.8, 100", which becomes
            // the second setState argument and the analytics value.
            String[] percentList = { "0", "38.2", "50", "61.8", "100" };
            String str4FlurryReport = Arrays.toString(chartParams.loadArray(
                    "fibo", percentList)).replace("[", "").replace("]", "");
            flurry.eventSender("Drawing", "setState('fibo','" + str4FlurryReport
                    + "')");
            MixPanelUtil.getInstance().sendDrawTool(this, "Fibonacci",
                    stock.getName());
            chart.loadUrl("javascript:setState('fibo','" + str4FlurryReport
                    + "');");
            imgGuide.setVisibility(View.VISIBLE);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    imgGuide.setVisibility(View.GONE);
                }
            }, 2000);

            setActiveDraw(v.getId());
            bar.setVisibility(View.GONE);
            subBarDraw.setLayoutParams(bar.getLayoutParams());
            break;

        case R.id.draw05:
            if (!isAllowTrendLine()) {
                startTrendLineDialogThread();
            }

            flurry.eventSender("Drawing", "measure");
            MixPanelUtil.getInstance().sendDrawTool(this, "Measure",
                    stock.getName());
            chart.loadUrl("javascript:setState('measure');");
            imgGuide.setVisibility(View.VISIBLE);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    imgGuide.setVisibility(View.GONE);
                }
            }, 2000);

            setActiveDraw(v.getId());
            bar.setVisibility(View.GONE);
            subBarDraw.setLayoutParams(bar.getLayoutParams());
            break;

        case R.id.draw06:
            if (!isAllowTrendLine()) {
                startTrendLineDialogThread();
            }
            // Undo flashes the button's highlight; 500 ms later setActiveDraw(-1) clears every
            // highlight, since no button id equals -1.
            chart.loadUrl("javascript:$HSPROXY.stateManager.undo();");

            /* rollback */
            setActiveDraw(v.getId());

            /* back to default */
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setActiveDraw(-1);
                }
            }, 500);

            bar.setVisibility(View.GONE);
            subBarDraw.setLayoutParams(bar.getLayoutParams());
            break;

        case R.id.draw07:
            if (!isAllowTrendLine()) {
                startTrendLineDialogThread();
            }
            // Id 0 matches no draw button, so all highlights are cleared before the main bar comes
            // back.
            setActiveDraw(0);

            flurry.eventSender("Drawing", "subLayParams");
            // Restores the draw bar's own layout params saved when btnDraw was pressed.
            subBarDraw.setLayoutParams(subLayParams);
            bar.setVisibility(View.VISIBLE);
            subBarDraw.setVisibility(View.GONE);
            break;
        case R.id.btnChart:
            // Toggles between the main bar and the period bar.
            setActiveMenu(R.id.btnChart);
            if (subBarTime.getVisibility() == View.VISIBLE) {
                switchView(subBarTime, bar);
            } else {
                switchView(bar, subBarTime);
            }
            break;

        case R.id.btnDraw:
            // Saves the draw bar's layout params before the draw tools replace them with the main
            // bar's, so draw07 can put them back.
            subLayParams = subBarDraw.getLayoutParams();
            setActiveMenu(R.id.btnDraw);
            if (subBarDraw.getVisibility() == View.VISIBLE) {
                switchView(subBarDraw, bar);
            } else {
                switchView(bar, subBarDraw);
            }
            break;

        case R.id.btnSetting:
            setActiveMenu(R.id.btnSetting);

            // The settings screen returns to request code 100; a result code of 600 makes
            // onActivityResult re-run process.
            String confStr = chartParams.getChartParams();

            Intent intent = new Intent(StockChart.this,
                    StockChartSetting.class);

            intent.putExtra("fromScanResult", fromScanResult);
            intent.putExtra("byScanSetting", byScanSetting);
            intent.putExtra("id", params.getInt("stockId"));
            intent.putExtra("stockName", stock.getName());
            intent.putExtra("currSettings", confStr);
            startActivityForResult(intent, 100);
            break;

        case R.id.btnTime:
            setActiveMenu(R.id.btnTime);
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    StockChart.this);

            builder.setTitle(getString(R.string.day_timeframe_setting));
            // The dialog lists the tfLabel row for the current period, and the chosen index picks
            // the same column in tfVal; for "day" (row 4), "6 Month" is which = 4, giving
            // dL[3]*180 = 180 records.
            builder.setItems(tfLabel[timeList.indexOf(currTime.toLowerCase())],
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(
                                DialogInterface menudialog,
                                int which) {
                            // Example: period "hour" (row 2) with "1 Month" (which = 3) gives
                            // dL[1]*30 = 150 records. The map named params below hides the params
                            // field inside this listener.
                            currRecord = (int) tfVal[timeList.indexOf(currTime
                                    .toLowerCase())][which];
                            // Flurry
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("Setting_Value",
                                    tfLabel[timeList.indexOf(currTime
                                            .toLowerCase())][which]);
                            params.put("Stock_Name", stock.getName());
                            flurry.eventSender("Day_Timeframe_Setting", params);
                            // Flurry

                            loadChartData();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
            break;
        case R.id.btnRotate:
            // Same exit path as turning the device to portrait.
            openStockInfo();
            break;
        case R.id.btnSearch:
            MixPanelUtil.getInstance().sendViewTechnicalChart(this,
                    "Stock Search", stock.getName());
            // The search screen returns to request code 101; a 200 result carries a "stockId" that
            // onActivityResult passes to process.
            Intent intent0 = new Intent(StockChart.this,
                    StockSearchActivity.class);
            intent0.putExtra("canAdd", false);
            intent0.putExtra("isLandscape", true);
            startActivityForResult(intent0, 101);

            break;

        case R.id.btnBack:
            // Leaving draw mode returns the page to state 'none', clears the tool highlights and
            // brings back the main bar.
            chart.loadUrl("javascript:setState('none');");
            setActiveDraw(-1);

            switchView(subBarDraw, bar);
            break;

        case R.id.timeBack:
            switchView(subBarTime, bar);
            break;
        case R.id.time1m:
            // Intraday periods (1m, 15m, 1h, 2h) need isRealtime; otherwise only the upgrade
            // dialog appears and the period stays as it was.
            if (isRealtime()) {
                // The period is saved and data reloaded only when it actually changes; the
                // analytics event, highlight and bar switch happen on every tap.
                if (!currTime.equals("1min")) {
                    currTime = "1min";
                    flurry.eventSender("Time_Frame", currTime);
                    btnChart.setText("1m");
                    cedit.putString("ChartPeriod", currTime);
                    cedit.commit();
                    loadChartData();
                }
                MixPanelUtil.getInstance().sendTimePeriod(this, "1Min",
                        stock.getName());
                timeChartSelectColor((TextView) v);
                switchView(subBarTime, bar);
            } else {
                initUpgradeDialog();
            }
            break;
        case R.id.time15m:
            if (isRealtime()) {
                if (!currTime.equals("15min")) {
                    currTime = "15min";
                    flurry.eventSender("Time_Frame", currTime);
                    btnChart.setText("15m");
                    cedit.putString("ChartPeriod", currTime);
                    cedit.commit();
                    loadChartData();
                }
                MixPanelUtil.getInstance().sendTimePeriod(this, "15Min",
                        stock.getName());
                timeChartSelectColor((TextView) v);
                switchView(subBarTime, bar);
            } else {
                initUpgradeDialog();
            }
            break;

        case R.id.time1h:
            if (isRealtime()) {
                if (!currTime.equals("hour")) {
                    currTime = "hour";
                    flurry.eventSender("Time_Frame", currTime);
                    btnChart.setText("1h");
                    cedit.putString("ChartPeriod", currTime);
                    cedit.commit();
                    loadChartData();
                }
                MixPanelUtil.getInstance().sendTimePeriod(this, "1H",
                        stock.getName());
                timeChartSelectColor((TextView) v);
                switchView(subBarTime, bar);
            } else {
                initUpgradeDialog();
            }
            break;
        case R.id.time2h:
            if (isRealtime()) {
                if (!currTime.equals("2hour")) {
                    currTime = "2hour";
                    flurry.eventSender("Time_Frame", currTime);
                    btnChart.setText("2h");
                    switchView(subBarTime, bar);
                    cedit.putString("ChartPeriod", currTime);
                    cedit.commit();
                    loadChartData();
                }
                MixPanelUtil.getInstance().sendTimePeriod(this, "2H",
                        stock.getName());
                timeChartSelectColor((TextView) v);
                switchView(subBarTime, bar);
            } else {
                initUpgradeDialog();
            }
            break;

        case R.id.timeD:
            // Day, week and month need no realtime access.
            if (!currTime.equals("day")) {
                currTime = "day";
                flurry.eventSender("Time_Frame", currTime);
                btnChart.setText("D");
                cedit.putString("ChartPeriod", currTime);
                cedit.commit();
                loadChartData();
            }
            MixPanelUtil.getInstance().sendTimePeriod(this, "Day",
                    stock.getName());
            timeChartSelectColor((TextView) v);
            switchView(subBarTime, bar);
            break;

        case R.id.timeW:
            if (!currTime.equals("week")) {
                currTime = "week";
                flurry.eventSender("Time_Frame", currTime);
                btnChart.setText("W");
                cedit.putString("ChartPeriod", currTime);
                cedit.commit();
                loadChartData();
            }
            MixPanelUtil.getInstance().sendTimePeriod(this, "Week",
                    stock.getName());
            timeChartSelectColor((TextView) v);
            switchView(subBarTime, bar);
            break;

        case R.id.timeM:
            if (!currTime.equals("month")) {
                currTime = "month";
                flurry.eventSender("Time_Frame", currTime);
                btnChart.setText("M");
                cedit.putString("ChartPeriod", currTime);
                cedit.commit();
                loadChartData();
            }
            MixPanelUtil.getInstance().sendTimePeriod(this, "Month",
                    stock.getName());
            timeChartSelectColor((TextView) v);
            switchView(subBarTime, bar);
            break;
        }

    }

    /**
     * Turns the previously highlighted button white and highlights v; on the first call there is
     * no previous button to reset.
     */
    private void timeChartSelectColor(TextView v) {

        if (oldTextPointer != null) {
            oldTextPointer.setTextColor(getResources().getColor(
                    android.R.color.white));
        }

        oldTextPointer = v;
        oldTextPointer.setTextColor(getResources().getColor(
                R.color.textHighlightTimeSelected));

    }

    /**
     * Multipliers used to build tfVal: row r, from 1 to 6, multiplies dL[r - 1].
     */
    private final double dL[] = { 54.0, 5.0, 3.0, 1.0, 0.1428, 0.0333 };

    /**
     * Record counts indexed by period row (timeList order) and label column (tfLabel); column 0 is
     * 180 in every row, and values are truncated to int when chosen, so row 5's "1 Year", 0.1428 *
     * 365 = 52.122, becomes 52, while row 6's last entry is a fixed 2000.
     */
    private final double tfVal[][] = {
            { 180, 300 },
            { 180, dL[0] * 3, dL[0] * 5, dL[0] * 10, dL[0] * 15, dL[0] * 20 },
            { 180, dL[1] * 10, dL[1] * 20, dL[1] * 30, dL[1] * 60, dL[1] * 90 },
            { 180, dL[2] * 20, dL[2] * 30, dL[2] * 60, dL[2] * 90,
                    dL[2] * 120, dL[2] * 150, dL[2] * 180 },
            { 180, dL[3] * 30, dL[3] * 60, dL[3] * 90, dL[3] * 180,
                    dL[3] * 365, dL[3] * 540, dL[3] * 720, dL[3] * 1080 },
            { 180, dL[4] * 180, dL[4] * 365, dL[4] * (365 * 2),
                    dL[4] * (365 * 3), dL[4] * (365 * 4), dL[4] * (365 * 5),
                    dL[4] * (365 * 6), dL[4] * (365 * 7), dL[4] * (365 * 8),
                    dL[4] * (365 * 9), dL[4] * (365 * 10) },
            { 180, dL[5] * 1 * 365, dL[5] * 2 * 365, dL[5] * 3 * 365,
                    dL[5] * 4 * 365, dL[5] * 5 * 365, dL[5] * 6 * 365,
                    dL[5] * 7 * 365, dL[5] * 8 * 365, dL[5] * 9 * 365,
                    dL[5] * 10 * 365, 2000, }

    };

    /**
     * Labels offered by the time dialog, one row per timeList entry; only columns that have a
     * label here can be chosen, and each maps to the same column in tfVal.
     */
    private final String tfLabel[][] = {

    { "Default", "All Day" },

    { "Default", "3 Days", "5 Days", "10 Days" },

    { "Default", "10 Days", "20 Days", "1 Month", "2 Month", "3 Month" },

    { "Default", "20 Days", "1 Month", "2 Month", "3 Month", "4 Month",
            "5 Month", "6 Month" },

    { "Default", "1 Month", "2 Month", "3 Month", "6 Month", "12 Month",
            "18 Month", "24 Month", "36 Month" },

    { "Default", "6 Month", "1 Year", "2 Year", "3 Year", "4 Year", "5 Year",
            "6 Year", "7 Year", "8 Year", "9 Year", "10 Year" },

    { "Default", "1 Year", "2 Year", "3 Year", "4 Year", "5 Year", "6 Year",
            "7 Year", "8 Year", "9 Year", "10 Year", "Max" } };

    /**
     * Page-callable: stores the page's option text for the next loadChart call; it only assigns
     * the field and touches no views.
     */
    @JavascriptInterface
    public void changeSettingChart(String settings) {
        currentOption = settings;
    }

    /**
     * menuFormat and menuIcon are parallel arrays; btnChart highlights its text and clears every
     * icon, the other listed ids tint only their own icon, and any other id changes nothing before
     * the reset below.
     */
    private void setActiveMenu(int id) {
        int menuFormat[] = { R.id.btnTime, R.id.btnSetting, R.id.btnExpand,
                R.id.btnExtraSpace, R.id.btnDraw };
        int menuIcon[] = { R.drawable.mkt_ic_action_chart_time,
                R.drawable.mkt_ic_action_chart_setting_2,
                R.drawable.ic_btn_expand, R.drawable.ic_btn_draw_10,
                R.drawable.mkt_ic_action_chart_draw };

        switch (id) {
        case R.id.btnChart:
            ((Button) findViewById(R.id.btnChart))
                    .setTextColor(getResources().getColor(
                            R.color.highlight_color03));

            for (int i = 0; i < menuFormat.length; i++) {

                ((ImageButton) findViewById(menuFormat[i]))
                        .setImageDrawable(Helper.clearColorDrawable(getResources().getDrawable(
                                        menuIcon[i])));

            }
            break;
        case R.id.btnTime:
            ((ImageButton) findViewById(menuFormat[0]))
                    .setImageDrawable(Helper.getColorDrawable(getResources()
                            .getDrawable(menuIcon[0]), getResources()
                            .getColor(R.color.highlight_color03)));
            break;
        case R.id.btnSetting:
            ((ImageButton) findViewById(menuFormat[1]))
                    .setImageDrawable(Helper.getColorDrawable(getResources()
                            .getDrawable(menuIcon[1]), getResources()
                            .getColor(R.color.highlight_color03)));

            break;
        case R.id.btnExpand:
            ((ImageButton) findViewById(menuFormat[2]))
                    .setImageDrawable(Helper.getColorDrawable(getResources()
                            .getDrawable(menuIcon[2]), getResources()
                            .getColor(R.color.highlight_color03)));

            break;
        case R.id.btnExtraSpace:
            ((ImageButton) findViewById(menuFormat[3]))
                    .setImageDrawable(Helper.getColorDrawable(getResources()
                            .getDrawable(menuIcon[3]), getResources()
                            .getColor(R.color.highlight_color03)));
            break;
        case R.id.btnDraw:
            ((ImageButton) findViewById(menuFormat[4]))
                    .setImageDrawable(Helper.getColorDrawable(getResources()
                            .getDrawable(menuIcon[4]), getResources()
                            .getColor(R.color.highlight_color03)));
            break;
        }

        // Each highlight lasts 500 ms, after which clearActiveMenu puts back the plain text colour
        // and icons.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                clearActiveMenu();
            }
        }, 500);
    }

    /**
     * Resets btnChart's text to white and every toolbar icon to its untinted drawable; its arrays
     * must match those in setActiveMenu.
     */
    private void clearActiveMenu() {

        int menuFormat[] = { R.id.btnTime, R.id.btnSetting, R.id.btnExpand,
                R.id.btnExtraSpace, R.id.btnDraw };
        int menuIcon[] = { R.drawable.mkt_ic_action_chart_time,
                R.drawable.mkt_ic_action_chart_setting_2,
                R.drawable.ic_btn_expand, R.drawable.ic_btn_draw_10,
                R.drawable.mkt_ic_action_chart_draw };

        ((Button) findViewById(R.id.btnChart)).setTextColor(getResources()
                .getColor(android.R.color.white));


        for (int i = 0; i < menuFormat.length; i++) {
            ((ImageButton) findViewById(menuFormat[i]))
                    .setImageDrawable(Helper.clearColorDrawable(getResources().getDrawable(
                                    menuIcon[i])));

        }
    }

    /**
     * Tints the draw button whose id equals id and untints the rest, so an id matching none of
     * them, such as -1 or 0, clears every highlight.
     */
    private void setActiveDraw(int id) {
        int drawFormat[] = { R.id.draw01, R.id.draw02, R.id.draw03,
                R.id.draw04, R.id.draw05, R.id.draw06, R.id.draw07 };

        int drawIcon[] = { R.drawable.mkt_ic_action_draw_1,
                R.drawable.mkt_ic_action_draw_2, R.drawable.mkt_ic_action_draw_3,
                R.drawable.mkt_ic_action_draw_4, R.drawable.mkt_ic_action_draw_5,
                R.drawable.ic_btn_reset, R.drawable.mkt_ic_action_draw_7 };

        for (int i = 0; i < drawFormat.length; i++) {
            if (id == drawFormat[i]) {
                ((ImageButton) findViewById(drawFormat[i]))
                        .setImageDrawable(Helper.getColorDrawable(
                                getResources().getDrawable(drawIcon[i]),
                                getResources().getColor(
                                        R.color.highlight_color03)));
            } else {
                ((ImageButton) findViewById(drawFormat[i]))
                        .setImageDrawable(Helper.clearColorDrawable(getResources()
                                        .getDrawable(drawIcon[i])));
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Runs for every result, whatever the request code: the page receives the current
        // Fibonacci levels before any other handling.
        String[] percentList = { "0", "38.2", "50", "61.8", "100" };

        String str4FlurryReport = Arrays.toString(chartParams.loadArray("fibo",
                percentList)).replace("[", "").replace("]", "");
        str4FlurryReport.replace(", ", ",");

        chart.loadUrl("javascript:$HSPROXY.stateManager.updateFiboOpt('"
                + str4FlurryReport + "');");

        // 100/600 from settings or Store re-runs process with the original extras; 101/200 from
        // search loads the chosen stock; result 400 with any request code calls reloadAppCallback.
        if (requestCode == 100 && resultCode == 600) {
            process();
        } else if (requestCode == 101 && resultCode == 200) {
            // The search result intent must carry extras with "stockId".
            process(data.getExtras().getInt("stockId"));
        } else if (resultCode == 400) {
            reloadAppCallback();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Each time the chart page finishes loading, chart data is fetched 800 ms later, so every
     * initialChart call leads to a new loadChartData.
     */
    class WebVC extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Helper.log(4, "BaseActivity ag", "onpage fin");
                    loadChartData();
                }
            }, 800);

            super.onPageFinished(view, url);
        }
    }

    /**
     * Copies page console messages, with their line numbers, to the verbose log.
     */
    class WebCC extends WebChromeClient {

        @Override
        public boolean onConsoleMessage(ConsoleMessage msg) {
            Log.v("ConsoleMessage",
                    "" + msg.message() + ", " + msg.lineNumber());
            return super.onConsoleMessage(msg);
        }
    }

    /**
     * Background worker that waits until trendLineAlertDelay and then posts initUpgradeDialog to
     * the UI thread; nothing notifies its monitor, so the wait acts as a timed sleep.
     */
    class closeDialog implements Runnable {
        public void run() {
            // The deadline can move forward while waiting: a tap at t sets t+3000, a second tap at
            // t+1000 sets t+4000, the first wait ends at t+3000, the loop waits 1000 ms more, and
            // one dialog appears at about t+4000.
            while (System.currentTimeMillis() < trendLineAlertDelay) {
                synchronized (this) {
                    try {
                        wait(trendLineAlertDelay - System.currentTimeMillis());
                    } catch (Exception e) {
                    }
                }
            }

            handler.post(new Runnable() {
                public void run() {
                    initUpgradeDialog();
                }
            });
        }
    }

    /**
     * True when any of the realtime, scan-gold or scan-silver values is anything other than
     * "isDenied", a looser test than isAllowTrendLine, which needs an exact "isAllow".
     */
    private boolean isRealtime() {
        return (!login.getRealtime().equals("isDenied"))
                || (!login.getScanGold().equals("isDenied")) || (!login
                    .getScanSilver().equals("isDenied"));
    }

    /**
     * True only when at least one of the three login values equals exactly "isAllow".
     */
    private boolean isAllowTrendLine() {
        return (login.getRealtime().equals("isAllow")
                || login.getScanGold().equals("isAllow") || login
                    .getScanSilver().equals("isAllow"));
    }

    /**
     * Moves the deadline to 3000 ms from now and starts a worker only when none is running; a
     * worker that is still running picks up the new deadline through its loop.
     */
    private void startTrendLineDialogThread() {
        trendLineAlertDelay = System.currentTimeMillis() + 3000;

        if (mythread != null && (!mythread.isAlive())) {
            mythread = new Thread(new closeDialog());
            mythread.start();
        } else if (mythread == null) {
            mythread = new Thread(new closeDialog());
            mythread.start();
        }
    }

    /**
     * Package-visible so the dialog listeners can call it: removes every drawn line, then returns
     * the page to state 'none'.
     */
    final void removeAllTrendLine() {
        chart.loadUrl("javascript:$HSPROXY.stateManager.removeAllLines();");
        chart.loadUrl("javascript:setState('none');");
    }

    /**
     * Draw bar layout params saved by btnDraw and restored by draw07.
     */
    private ViewGroup.LayoutParams subLayParams;

    @Override
    public void initUpgradeDialog() {
        this.showUpgradeDialogKS();
    }

}
