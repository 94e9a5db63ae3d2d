/*
 * Lets the user view a stock's chart in a WebView and edit its price alerts, plus its news,
 * document and flag alert switches, then save those edits to the server. Startup fetches the
 * stock's alerts and only then loads the chart page. When the page finishes loading, chart data is
 * fetched and a script draws the chart; the page then calls the @JavascriptInterface methods when
 * the user adds, drags or deletes an alert line. Edits from the chart, the in-screen number pad or
 * the list rows all change alertPriceModelList, move removed server entries to delPriceModelList
 * and push an undo record onto alertKeepState. Saving sends deletions and current entries in one
 * request, and leaving hands resultObj back to the caller under "priceAlertObj".
 */
package th.ai.norlenia.mainpage.alert;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ai.market_anyware.ksec.R;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.AppDb;
import th.ai.norlenia.ctrl.BaseActivity;
import th.ai.norlenia.ctrl.Helper;
import th.ai.norlenia.ctrl.model.AlertKeepStateModel;
import th.ai.norlenia.ctrl.model.AlertPriceListModel;
import th.ai.norlenia.ctrl.model.LoginDataModel;
import th.ai.norlenia.ctrl.model.StockModel;
import th.ai.norlenia.ctrl.model.VirtualRightListModel;

public class MainAlert extends BaseActivity implements CompoundButton.OnCheckedChangeListener, View.OnLongClickListener {
    /**
     * Result code that sendResult passes to setResult on every exit through it, whatever state the
     * alerts are in.
     */
    public static int TURNOFF_NOTI = 9001;
    public static int TURNON_NOTI = 9002;

    private StockModel stock;
    private WebView chart;
    private Button periodBtn, doneBtn, saveBtn;
    private Handler handler = new Handler();
    /**
     * Deadline for the tick-rounding worker. Each keypad edit moves it to two seconds ahead, so
     * rounding runs only after two seconds with no input.
     */
    private long threadDelay = System.currentTimeMillis() + 2000;
    /**
     * Price passed in by the caller. Percentages are measured against it, and an alert equal to it
     * is refused.
     */
    private double currentPrice ;
    /**
     * Two-decimal pattern with no grouping, used for every price and percent shown or kept as
     * text. For example, 12.4 becomes "12.40".
     */
    private DecimalFormat format = new DecimalFormat("###0.00");
    private TextView delete_message, priceSetting, stockName;
    private RelativeLayout delete_btn;
    private EditText new_price, new_percentage;
    private RelativeLayout addPriceLayout, noti_setting,move_chart_layout;
    private LinearLayout periodBar, priceAlert_item, custom_keyboard_layout;
    private ImageButton backBtn, moveChart, showSetting, hideSetting, expandGraph, addPriceAlert, drawGraph, refreshBtn, normalGraph,candleGraph;
    /**
     * Alerts currently on the list, in descending price order after each rebuild. Row content
     * descriptions hold indexes into this list, so its order must match the rows in
     * priceAlert_item.
     */
    private ArrayList<AlertPriceListModel> alertPriceModelList = new ArrayList<AlertPriceListModel>();
    /**
     * Server-known alerts removed since the last save. prepareSetAlertPriceData sends them with
     * IsDelete true. Entries created locally are never added here.
     */
    private ArrayList<AlertPriceListModel> delPriceModelList = new ArrayList<AlertPriceListModel>();
    /**
     * Undo stack popped by undoState. Type 0 records an add, type 1 a move from old to new price,
     * and type 2 a removal.
     */
    private ArrayList<AlertKeepStateModel> alertKeepState = new ArrayList<AlertKeepStateModel>();
    private ArrayList<TextView> custom_keyboard_btn_list, period_btn_list;
    private ArrayList<ImageButton> custom_keyboard_btn_action_list;
    /**
     * Chart responses cached by period keyword, so switching back to a period that was already
     * loaded skips the network call.
     */
    private HashMap<String, JSONObject> chartDataList;
    private Switch price_switch, news_switch, flag_switch, doc_switch, repeat_switch;
    /**
     * The digit button ids are in digit order. initLayout stores each index as the button's
     * content description, and the keypad handlers parse it back into the digit.
     */
    private int custom_keyboard_num_btn_id[] = {R.id.num0, R.id.num1, R.id.num2, R.id.num3, R.id.num4, R.id.num5, R.id.num6, R.id.num7, R.id.num8, R.id.num9}
            , custom_keyboard_action_btn_id[] = {R.id.backspace, R.id.increase, R.id.decrease}
            , custom_keyboard_action_btn2_id[] = {R.id.numdot, R.id.num_clear, R.id.num_done}
            , move_chart_btn_id[] = {R.id.move_top_up, R.id.move_top_down, R.id.move_bottom_up, R.id.move_bottom_down, R.id.move_left_left, R.id.move_left_right, R.id.move_right_left, R.id.move_right_right}
            , period_btn_string_id[] = {R.string.p1min, R.string.p15min, R.string.p1h, R.string.p2h, R.string.p1d, R.string.p1w, R.string.p1m}, period_id[] = {R.id.period1min, R.id.period15min, R.id.period1h, R.id.period2h, R.id.period1d, R.id.period1w, R.id.period1mon};

    /**
     * Text being edited on the keypad. It is the source of truth, and both EditTexts are rewritten
     * from it after each change.
     */
    private String price
            , percent = "0.00"
            , currTime = "day", currChartState = "alert-draw";

    /**
     * Price of the row opened for editing, so that doneClick can replace that entry.
     */
    private double oldPrice;
    private String[] period_keyword = {"1min", "15min", "hour", "2hour", "day", "week", "month"};

    private Thread spreadModulationThread;

    /**
     * Array that sendResult returns to the caller. It holds the server's PriceList after loading,
     * the save payload once prepareSetAlertPriceData runs, or an empty array after the stock's
     * alerts are stopped.
     */
    private JSONArray resultObj;

    private AppDb db;

    /**
     * isRefreshSwitch starts true and is set true whenever switches are changed from code, so
     * onCheckedChanged does not show the save button for changes the user did not make. isLoad
     * stops onPageFinished from fetching chart data more than once.
     */
    private boolean isLoad = false, isEdit = false, isEditChart = false,isShownSettingFirstTime = true, isNews = false, isDoc = false, isFlag = false, isDotPress = false,isCandle = false,isRefreshSwitch = true;

    /**
     * currRecord is sent as MaxRecord in the chart request. currentEditTextActive tells the keypad
     * handlers whether digits go to the price field or the percent field.
     */
    private int group_id, currRecord = 2000, currentEditTextActive = R.id.current_price;
    private ViewGroup rootLayout;

    /**
     * Time of the last add or move callback from the chart. It is used to drop move callbacks that
     * arrive within 500 ms of the previous one.
     */
    long last_seconds = 0;
    /**
     * doneClick asks for confirmation first when the percent is below this value.
     */
    private double minimumPercent = -90;
    private LoginDataModel loginData;

    /**
     * Treats the soft keyboard as shown when the root view is taller than the layout by more than
     * the content view's top offset. For example, a root of 1920, a layout of 1100 and a top of 80
     * give a keyboard of 740. Either way it broadcasts a local "KeyboardWillShow" or
     * "KeyboardWillHide" intent.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            int heightDiff = rootLayout.getRootView().getHeight() - rootLayout.getHeight();
            int contentViewTop = getWindow().findViewById(android.R.id.content).getTop();
            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(MainAlert.this);

            if (heightDiff <= contentViewTop) {
                onHideKeyboard();

                Intent intent = new Intent("KeyboardWillHide");
                broadcastManager.sendBroadcast(intent);
            } else {
                int keyboardHeight = heightDiff - contentViewTop;
                onShowKeyboard(keyboardHeight);

                Intent intent = new Intent("KeyboardWillShow");
                intent.putExtra("KeyboardHeight", keyboardHeight);
                broadcastManager.sendBroadcast(intent);
            }
        }
    };
    private boolean keyboardListenersAttached = false;

    /**
     * Hides the system keyboard as soon as it appears, because input comes from the in-screen
     * number pad. The window token is taken from whichever field was touched last.
     */
    protected void onShowKeyboard(int keyboardHeight) {
        View focus = findViewById(currentEditTextActive);

        InputMethodManager im = (InputMethodManager) focus.getContext().getSystemService(this.INPUT_METHOD_SERVICE);
        if (im != null) {
            im.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    protected void onHideKeyboard() {
          }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mkt_screen_alert_main);
        init();
    }

    @Override
    protected void init() {
        // Runs from onCreate after the layout is set, so every findViewById lookup finds its view.
        // The intent extras must include "stock" as JSON and "currentPrice" as a double.
        api = new Api(this);
        params = getIntent().getExtras();
        prefs = getSharedPreferences(getString(com.norlenia.kschat.R.string.config_key), this.MODE_PRIVATE);

        Gson gson = new Gson();
        // loginData is parsed from a JSON string in preferences. showSaveDialog reads its virtual
        // rights.
        loginData = gson.fromJson(prefs.getString("loginData",""),LoginDataModel.class);
        stock = gson.fromJson(params.getString("stock"), StockModel.class);
        // An unstarted thread, so the first isAlive check in startModulationThread returns false
        // and a real worker is started.
        spreadModulationThread = new Thread();
        alertKeepState = new ArrayList<AlertKeepStateModel>();
        period_btn_list = new ArrayList<TextView>();
        custom_keyboard_btn_list = new ArrayList<TextView>();
        custom_keyboard_btn_action_list = new ArrayList<ImageButton>();
        chartDataList = new HashMap<String, JSONObject>();

        db = new AppDb(this);

        currentPrice = params.getDouble("currentPrice");
        price = String.valueOf(currentPrice);

        // Restores the last chosen period and chart type, defaulting to index 4 and to the
        // non-candle setting.
        currTime = period_keyword[prefs.getInt("alert_time_frame_index", 4)];
        isCandle = prefs.getBoolean("alert_isCandle",false);

        // group_id must be set before any tick calculation. Views must be looked up before
        // listeners and initial values are applied.
        initStockGroupId();
        initLayout();
        initEventListener();

        initLayoutValue();
        initIconColor();
        setPeriodColor();
        hideNormalGraphButton();

        // Alert data is fetched after 200 ms. Its callback sets up the WebView, so the chart page
        // loads only after the alert list exists.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadPriceAlertData();
            }
        }, 200);
        // The list is still empty here, so checkAllTurnOfAlert returns true and the settings panel
        // opens at start.
        if(checkAllTurnOfAlert()){
            showLayout(noti_setting);
        }

    }

    private void initLayout() {
        //TextView
        stockName = (TextView) findViewById(R.id.stockName);
        priceSetting = (TextView) findViewById(R.id.price_setting);
        delete_message = (TextView) findViewById(R.id.delete_message);

        //EditText
        new_price = (EditText) findViewById(R.id.current_price);
        new_percentage = (EditText) findViewById(R.id.current_percentage);


        //Button
        backBtn = (ImageButton) findViewById(R.id.menuBack);
        doneBtn = (Button) findViewById(R.id.top_done);
        periodBtn = (Button) findViewById(R.id.timeBtn);
        saveBtn = (Button) findViewById(R.id.save);
        showSetting = (ImageButton) findViewById(R.id.show_setting);
        hideSetting = (ImageButton) findViewById(R.id.hide_price_alert_list);
        moveChart = (ImageButton) findViewById(R.id.move_graph);
        addPriceAlert = (ImageButton) findViewById(R.id.add_price_alert);
        expandGraph = (ImageButton) findViewById(R.id.expand_graph);
        drawGraph = (ImageButton) findViewById(R.id.draw_graph);
        refreshBtn = (ImageButton) findViewById(R.id.refresh);
        normalGraph = (ImageButton) findViewById(R.id.normal_graph);
        candleGraph = (ImageButton) findViewById(R.id.candle_graph);

        //RelativeLayout
        addPriceLayout = (RelativeLayout) findViewById(R.id.add_price_layout);

        //Layouts
        custom_keyboard_layout = (LinearLayout) findViewById(R.id.custom_keyboard_layout);
        periodBar = (LinearLayout) findViewById(R.id.periodBar);
        priceAlert_item = (LinearLayout) findViewById(R.id.price_alert_item);
        noti_setting = (RelativeLayout) findViewById(R.id.noti_setting);
        move_chart_layout = (RelativeLayout) findViewById(R.id.move_chart);
        delete_btn = (RelativeLayout) findViewById(R.id.delete_btn);

        //WebView
        chart = (WebView) findViewById(com.norlenia.kschat.R.id.chart);

        //Switch
        price_switch = (Switch) findViewById(R.id.price_alert_switch);
        news_switch = (Switch) findViewById(R.id.news_alert_switch);
        flag_switch = (Switch) findViewById(R.id.flag_alert_switch);
        doc_switch = (Switch) findViewById(R.id.doc_alert_switch);
        repeat_switch = (Switch) findViewById(R.id.repeat_alert_switch);

        // Period buttons are stored in period_id order, and setPeriodColor relies on that order to
        // match period_keyword.
        for (int i = 0; i < period_id.length; i++) {
            TextView button = (TextView) findViewById(period_id[i]);
            button.setOnClickListener(this);
            period_btn_list.add(button);
        }

        //initial all of custom keyboard button
        for (int i = 0; i < custom_keyboard_num_btn_id.length; i++) {
            TextView button = (TextView) findViewById(custom_keyboard_num_btn_id[i]);
            button.setContentDescription("" + i);
            button.setOnClickListener(this);
            custom_keyboard_btn_list.add(button);
        }

        for (int i = 0; i < custom_keyboard_action_btn_id.length; i++) {
            ImageButton button = (ImageButton) findViewById(custom_keyboard_action_btn_id[i]);
            button.setOnClickListener(this);
            custom_keyboard_btn_action_list.add(button);
        }

        for (int i = 0; i < custom_keyboard_action_btn2_id.length; i++) {
            TextView button = (TextView) findViewById(custom_keyboard_action_btn2_id[i]);
            button.setOnClickListener(this);
        }

        for (int i = 0; i < move_chart_btn_id.length; i++) {
            ImageButton button = (ImageButton) findViewById(move_chart_btn_id[i]);
            button.setOnClickListener(this);
        }
    }

    private void initEventListener() {
        delete_btn.setOnClickListener(this);
        refreshBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        doneBtn.setOnClickListener(this);
        saveBtn.setOnClickListener(this);
        moveChart.setOnClickListener(this);
        showSetting.setOnClickListener(this);
        hideSetting.setOnClickListener(this);
        addPriceAlert.setOnClickListener(this);
        drawGraph.setOnClickListener(this);
        periodBtn.setOnClickListener(this);
        normalGraph.setOnClickListener(this);
        candleGraph.setOnClickListener(this);
        expandGraph.setOnClickListener(this);
        addPriceLayout.setOnClickListener(this);
        priceSetting.setOnClickListener(this);
        // Touch listeners take over editing on both fields so the system keyboard never stays up.
        new_price.setOnTouchListener(this);
        new_percentage.setOnTouchListener(this);

        price_switch.setOnCheckedChangeListener(this);
        news_switch.setOnCheckedChangeListener(this);
        flag_switch.setOnCheckedChangeListener(this);
        doc_switch.setOnCheckedChangeListener(this);
        repeat_switch.setOnCheckedChangeListener(this);

        attachKeyboardListeners();
    }

    private void initWebViewConfig() {
        Helper.webConfig(chart.getSettings());
        chart.setWebViewClient(new WebVC());
        chart.setWebChromeClient(new WebCC());
        chart.setVerticalScrollBarEnabled(false);
        chart.setHorizontalScrollBarEnabled(false);
        chart.getSettings().setUseWideViewPort(false);
        chart.setBackgroundColor(Color.TRANSPARENT);
        chart.loadUrl("file:///android_asset/chart-v2/index_land.html");

        chart.addJavascriptInterface(this, "android");
    }

    private void initLayoutValue() {
        delete_message.setText("Delete " + stock.getName() + " Price Alert");
        periodBtn.setText(period_btn_string_id[prefs.getInt("alert_time_frame_index", 4)]);
        priceSetting.setText(price);
        new_price.setText(price);
        new_percentage.setText("0.00%");
        stockName.setText("Price Alert");
    }

    /**
     * Reads the stock's group from the local database. If several rows match, the last one wins.
     * If none match, group_id stays 0, which GetSpreadFromPrice treats like group 1.
     */
    private void initStockGroupId() {
        db.openToRead();
        Cursor cursor = db.select(" (ID LIKE '" + stock.getStockId() + "') ");
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            group_id = cursor.getInt(cursor.getColumnIndex("GROUPID"));
            cursor.moveToNext();
        }

        db.close();
        cursor.close();
    }

    private void setPeriodColor() {
        for (int i = 0; i < this.period_id.length; i++) {
            if (currTime.equals(period_keyword[i])) {
                period_btn_list.get(i).setTextColor(getResources().getColor(R.color.selected_alert_period_text_color));
            } else {
                period_btn_list.get(i).setTextColor(getResources().getColor(R.color.alert_period_text_color));
            }
        }
    }

    /**
     * Builds the single request object for the chart API. OHLCArea is always the inverse of
     * isCandle.
     */
    private JSONObject prepareForLoadingWebView() {
        JSONObject chartParam = new JSONObject();
        try {
            chartParam.put("Broker", "NorleNia");
            chartParam.put("MaxRecord", currRecord);
            chartParam.put("Stock", stock.getName());

            chartParam.put("Period", currTime);

            JSONObject chartParam2 = new JSONObject();
            chartParam2.put("OHLCArea", !isCandle);
            chartParam.put("ChartList", chartParam2);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return chartParam;
    }

    /**
     * Builds the stateOpt entry of the chart's init object as JavaScript source. It ends with a
     * comma so it can sit inside a larger object literal. Its three handlers route the chart's
     * create, update and delete events to addedAlertPrice, updateAlertPrice and deleteAlertPrice.
     */
    private String buildChartStateOption() {
        String option = "stateOpt:" +
                "{current:" + currentPrice + "," +
                "bgCurrent:'rgb(255, 187, 0)'," +
                "colorCurrent:'rgb(255,255,255)'," +
                "onCreate:function(a){android.addedAlertPrice(a);}," +
                "onUpdate:function(a,b){android.updateAlertPrice(a,b);}," +
                "onDelete:function(a,b){android.deleteAlertPrice(a,b);}},";

        return option;
    }

    /**
     * After 500 ms, posts one script that initialises the chart with the request params, the
     * fetched data, the current state and the alert handlers. The script's callback calls
     * closeLoad when drawing finishes.
     */
    private void setWebViewData(final JSONObject chartParam, JSONObject chartData) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                final String script;
                script = "javascript:$HSPROXY.init(" +
                        "{scrollbar:{enabled:false}," +
                        "navigator:{enabled:false}," +
                        "api:{params:[" + chartParam.toString() + "]," +
                        "colorUrl:'https://api.chart-service.example/chartv2/getChartColorPattern.aspx?Pattern=KS'}," +
                        "callback:function(){android.closeLoad();},state:'"+currChartState+"'," + buildChartStateOption() +
                        "areaColor:'transparent'," +
                        "xAxis:{length:100}," +
                        "data:" + chartData.toString() + "},true);";
                chart.loadUrl(script);
            }
        }, 500);
    }

    /**
     * Expects Data to be keyed by the stock id as a string, with each value holding PriceList,
     * Document, News and Flag. Both lists are replaced, so unsaved edits and pending deletions are
     * dropped.
     */
    private void setPriceAlertData(JSONObject data) {
        Helper.log(Log.INFO, "#############", data.toString());
        alertPriceModelList = new ArrayList<AlertPriceListModel>();
        delPriceModelList = new ArrayList<AlertPriceListModel>();
        try {
            JSONObject priceListData = data.getJSONObject("Data");
            if (priceListData.has("" + stock.getStockId())) {
                JSONObject stockData = priceListData.getJSONObject("" + stock.getStockId());
                JSONArray priceList = stockData.getJSONArray("PriceList");
                this.resultObj = priceList;

                isDoc = stockData.getBoolean("Document");
                isNews = stockData.getBoolean("News");
                isFlag = stockData.getBoolean("Flag");
                for (int i = 0; i < priceList.length(); i++) {
                    // The price switch is turned on with its listener removed, so doing it here
                    // does not run toggleAllNoti over the list.
                    if(priceList.optJSONObject(i).optBoolean("IsOn")){
                        price_switch.setOnCheckedChangeListener(null);
                        price_switch.setChecked(true);
                        price_switch.setOnCheckedChangeListener(this);
                    }
                    AlertPriceListModel model = new AlertPriceListModel(priceList.getJSONObject(i));
                    model.setNew(false);
                    alertPriceModelList.add(model);
                }
                // This runs before the chart page has loaded. closeLoad runs initPriceInChart
                // again once the chart has drawn, and that is when the lines actually appear.
                initPriceInChart();
                hideTopRightButton();
            }else {
                Helper.closeLoadingDialog();
                showLayout(noti_setting);
                buildPriceListUI();
                hideTopRightButton();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the chart state, draws every alert line, sets the flag switches, closes the loading
     * dialog and rebuilds the rows.
     */
    private void initPriceInChart(){
        changeChartState();
        setAlertSwitchValue();
        setPriceToChart();

        Helper.closeLoadingDialog();
        buildPriceListUI();

        // && binds tighter than ||, so the panel opens when the saved preference asks for it, or
        // when every alert is off and this is the first call. The flag is cleared afterwards, so
        // the second case happens only once.
        if (prefs.getBoolean("alert_isShow_noti_setting", false) || checkAllTurnOfAlert() && isShownSettingFirstTime) {
            showLayout(noti_setting);
            hideTopRightButton();
        }
        isShownSettingFirstTime = false;
    }

    private void initIconColor() {
        Helper.getColorDrawable(getResources().getDrawable(R.drawable.ic_action_add_head), getResources().getColor(R.color.nav_icon));
        Helper.getColorDrawable(getResources().getDrawable(R.drawable.ic_action_back), getResources().getColor(R.color.nav_icon));
        Helper.getColorDrawable(getResources().getDrawable(R.drawable.mkt_icon_alert_refresh), getResources().getColor(android.R.color.darker_gray));
    }

    /**
     * Sets the repeat flag on every entry. The change reaches the server only when the list is
     * saved.
     */
    private void setRepeatState(boolean isRepeat) {
        for (int i = 0; i < alertPriceModelList.size(); i++) {
            alertPriceModelList.get(i).setRepeat(isRepeat);
        }
    }

    /**
     * Returns true when no entry on the list is on, including when the list is empty.
     */
    private boolean checkAllTurnOfAlert(){
        boolean isOff = true;
        if(alertPriceModelList== null){
            if(params.containsKey("isOn"))
                isOff = params.getBoolean("isOn");
        }else{
            for (int i = 0; i < alertPriceModelList.size(); i++) {
                if (alertPriceModelList.get(i).isOn()) {
                    isOff = false;
                }
            }
        }
        return isOff;
    }

    /**
     * Each line is drawn and then given opacity 1 when its alert is on, or 0.4 when it is off.
     */
    private void setPriceToChart() {

        for (int i = 0; i < alertPriceModelList.size(); i++) {
            AlertPriceListModel model = alertPriceModelList.get(i);
            addPriceToChart(model.getPrice());
            setPriceOpacityToChart(model.getPrice(), model.isOn());
        }
    }

    /**
     * Setting these switches fires onCheckedChanged, which copies the values back into the same
     * flags. isRefreshSwitch keeps the save button hidden meanwhile.
     */
    private void setAlertSwitchValue() {
        isRefreshSwitch =true;

        doc_switch.setChecked(isDoc);
        news_switch.setChecked(isNews);
        flag_switch.setChecked(isFlag);

        isRefreshSwitch =false;
    }

    /**
     * Asks the chart to fit its scale so that all alert lines are visible.
     */
    private void toggleChart() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                chart.loadUrl("javascript:$HSPROXY.fitAlertState(true);$HSPROXY.toggleFitAlert(true);");
            }
        });
    }

    /**
     * Chart calls are posted to the handler, which was created on the UI thread, so they run there
     * in the order they were issued.
     */
    private void addPriceToChart(final double price) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                String script;
                script = "javascript:$HSPROXY.createAlert(" + price + ");";
                chart.loadUrl(script);
            }
        });
    }

    private void setPriceOpacityToChart(final double price, boolean isOn) {
        final double register = isOn ? 1 : 0.4;
        handler.post(new Runnable() {
            @Override
            public void run() {
                String script;
                script = "javascript:$HSPROXY.opacityAlert(" + price + "," + register + ");";
                chart.loadUrl(script);
            }
        });
    }

    private void deletePriceInChart(final double price) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                String script;
                script = "javascript:$HSPROXY.deleteAlert(" + price + ");";
                chart.loadUrl(script);
            }
        });

    }

    /**
     * Unlike the other chart helpers, this runs its script at once instead of posting it.
     */
    private void updatePriceInChart(double old_price, double new_price) {
        String script = "javascript:$HSPROXY.updateAlert(" + old_price + "," + new_price + ");";
        chart.loadUrl(script);
    }

    private void changeChartState() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Helper.log(4, "change chart state", currChartState);
                // The regex removes the leading "stateOpt:" and the trailing comma, leaving the
                // bare object literal that setState takes.
                String script = "javascript:$HSPROXY.stateManager.setState('" + currChartState + "'," + buildChartStateOption().replaceAll("^stateOpt:|,$", "") + ");";
                      chart.loadUrl(script);
            }
        });
    }

    /**
     * Every RelativeLayout panel that opens sets "alert-none", so touches on the chart cannot
     * create alerts behind the panel.
     */
    private void disableChartState() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                String script = "javascript:$HSPROXY.stateManager.setState('alert-none'," + buildChartStateOption().replaceAll("^stateOpt:|,$", "") + ");";
                chart.loadUrl(script);
            }
        });
    }

    /**
     * Moves one chart edge by one step. Callers pass the edge name and +1 or -1.
     */
    private void moveChart(String direction, int pixels) {
        String script = "javascript:$HSPROXY.scale('" + direction + "'," + pixels + ");";
        chart.loadUrl(script);
    }

    @JavascriptInterface
    public void addedAlertPrice(final double price) {
        final double spread_price = priceSpreadModultion(price);
        // Stamped so that a move callback arriving within 500 ms of this add is ignored.
        last_seconds = Calendar.getInstance().getTimeInMillis();

        Log.d("BaseActivity", "addedAlertPrice() called with: price = [" + price + "]");
        handler.post(new Runnable() {
            @Override
            public void run() {
                showSaveBtn();
                deletePriceInChart(price);
                if(alertPriceModelList== null){
                    alertPriceModelList = new ArrayList<AlertPriceListModel>();
                }
                // Blocks the add once the list already holds six or more entries.
                if (alertPriceModelList.size() > 5) {
                    showAddLimitDialog();
                } else {
                    if(spread_price == currentPrice){
                        showDuplicateCurrentPriceDialog();
                    }else if(checkDuplicatePrice(spread_price)){
                        showDuplicateDialog();
                    }else{
                        Helper.log(4, "@@@@@@@@@@@@@@@@@@@@@ Create", price + " : model size " + alertPriceModelList.size());
                        appendModelPriceAlert(spread_price);
                        addPriceToChart(spread_price);
                        updateState(0, 0, spread_price);
                    }
                }
            }
        });
    }

    @JavascriptInterface
    public void updateAlertPrice(final double old_price, final double new_price) {
        long seconds_move = Calendar.getInstance().getTimeInMillis();
        Log.d("BaseActivity", "updateAlertPrice() called with: seconds = [" + seconds_move + "], last_seconds = [" + last_seconds + "]");
        if ((seconds_move - last_seconds) < 500) {
            last_seconds = seconds_move;
            return;
        } else {
            last_seconds = seconds_move;
        }
        Log.d("BaseActivity", "updateAlertPrice() called with: oldPrice = [" + old_price + "], newPrice = [" + new_price + "]");
        final double spread_newPrice = priceSpreadModultion(new_price);
        handler.post(new Runnable() {
            @Override
            public void run() {
                showSaveBtn();
                // Removes the chart's line at the raw drop point. On success, the snapped price
                // replaces the old one in the list and on the chart. On a duplicate, the old line
                // is redrawn.
                deletePriceInChart(new_price);
                if (!checkDuplicatePrice(spread_newPrice)) {
                    deleteModelPriceAlert(old_price);
                    addPriceToChart(spread_newPrice);
                    appendModelPriceAlert(spread_newPrice);
                    updateState(1, old_price, spread_newPrice);
                } else {
                    showDuplicateDialog();
                    addPriceToChart(old_price);
                }
            }
        });
    }

    @JavascriptInterface
    public void deleteAlertPrice(final double old_price, final double new_price) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Helper.log(Log.INFO, "@@@@@@@@@@@@@@@@@@@@@ delete", old_price + " : " + new_price);
                showSaveBtn();
                showDeletePriceAlertDialog(old_price, new_price);
            }
        });
    }

    @JavascriptInterface
    public void closeLoad() {

        handler.post(new Runnable() {
            @Override
            public void run() {
                if(alertPriceModelList!= null && alertPriceModelList.size()>0) {
                    initPriceInChart();
                } else {
                    Helper.closeLoadingDialog();
                }
            }
        });
    }

    /**
     * postCallback comes from the base activity. The chart is fed only when it returns 0 for the
     * response.
     */
    private void checkCookies_LoadChart(final JSONObject param1, JSONObject param2) {
        try {
            if (postCallback(param2) == 0) {
                setWebViewData(param1, param2);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets isLoad so a later page finish does not fetch again, then feeds the chart from the cache
     * or from the API. The loading dialog is closed by closeLoad once the chart has drawn, and
     * also in the API callback.
     */
    private void loadChartData() {
        final JSONObject chartParam = prepareForLoadingWebView();
        isLoad = true;
        apiParams = new HashMap<>();
        // The request parameter is a one-element JSON array. Any escaped quotes in the serialised
        // object are unescaped first.
        apiParams.put("param", "[" + chartParam.toString().replace("\\\"", "\"") + "]");

        Helper.showLoadingDialog(this);

        if (chartDataList.containsKey(currTime)) {
            setWebViewData(chartParam, chartDataList.get(currTime));
        } else {
            api.getChartData(apiParams, new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject object, AjaxStatus status) {
                    if (checkSession(status, object)) {

                        // The response is cached even if postCallback then rejects it.
                        chartDataList.put(currTime, object);
                        checkCookies_LoadChart(chartParam, object);

                    }
                    Helper.closeLoadingDialog();
                }
            });
        }
    }

    /**
     * Sends deletions and current entries together as "PriceAlert", with the news, document and
     * flag switches as "FlagsAlert". On success or on a failed session check the screen returns to
     * the back button. A server refusal shows its "Message" instead.
     */
    private void saveAlertPrice() {
        JSONArray alertPriceData = prepareSetAlertPriceData();
        JSONObject alertFlagData = prepareSetAlertFlagData();

        apiParams = new HashMap<>();
        apiParams.put("PriceAlert", alertPriceData.toString());
        apiParams.put("FlagsAlert", alertFlagData.toString());

        Helper.showLoadingDialog(this);
        Log.d("BaseActivity", "saveAlertPrice() called with: ");
        api.setAlertPrice(apiParams, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                Log.d("BaseActivity", "callback() called with: url = [" + url + "], object = [" + object + "], status = [" + status + "]");
                if (checkSession(status, object)) {
                    try {
                        if (object.getBoolean("Success")) {
                            // After a successful save, pending deletions are cleared and every
                            // entry counts as server-known. Removing one later therefore sends it
                            // with IsDelete true.
                            delPriceModelList.clear();
                            for (AlertPriceListModel alert : alertPriceModelList) alert.setNew(false);
                            showBackButton();
                        } else {
                            showMessageDialog(object.getString("Message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    showBackButton();
                }
                Helper.closeLoadingDialog();
            }
        });
    }

    private void showMessageDialog(String message) {
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(Helper.getDialogTitleText(this))
                .setMessage(message)
                .setPositiveButton(getString(R.string.close), null).show();
    }

    /**
     * Deletions come first with IsDelete true, then every current entry with IsDelete false. Each
     * object carries StockId, Price, IsOn and IsRepeat.
     */
    private JSONArray prepareSetAlertPriceData() {
        JSONArray alertPriceDataList = new JSONArray();
        JSONObject alertPriceData;

        for (int i = 0; i < delPriceModelList.size(); i++) {
            alertPriceData = new JSONObject();
            AlertPriceListModel model = delPriceModelList.get(i);
            try {
                alertPriceData.put("StockId", stock.getStockId());
                alertPriceData.put("Price", model.getPrice());
                alertPriceData.put("IsOn", model.isOn());
                alertPriceData.put("IsRepeat", model.isRepeat());
                alertPriceData.put("IsDelete", true);

                alertPriceDataList.put(alertPriceData);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // resultObj points at this same array, so the current entries appended below are part of
        // it too. sendResult later returns the full payload.
        resultObj = alertPriceDataList;

        for (int i = 0; i < alertPriceModelList.size(); i++) {
            alertPriceData = new JSONObject();
            AlertPriceListModel model = alertPriceModelList.get(i);
            try {

                alertPriceData.put("StockId", stock.getStockId());
                alertPriceData.put("Price", model.getPrice());
                alertPriceData.put("IsOn", model.isOn());
                alertPriceData.put("IsRepeat", model.isRepeat());
                alertPriceData.put("IsDelete", false);

                alertPriceDataList.put(alertPriceData);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return alertPriceDataList;
    }

    private JSONObject prepareSetAlertFlagData() {
        JSONObject alertFlagData = new JSONObject();
        try {
            alertFlagData.put("StockId", stock.getStockId());
            alertFlagData.put("News", isNews);
            alertFlagData.put("Document", isDoc);
            alertFlagData.put("Flag", isFlag);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return alertFlagData;
    }

    /**
     * Fetches the stock's alerts. On a valid session it fills the list and only then sets up the
     * WebView, which starts the chart load.
     */
    private void loadPriceAlertData() {
        apiParams = new HashMap<>();
        apiParams.put("stockId", stock.getStockId());
        api.getAlertPrice(apiParams, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                if (checkSession(status, object)) {
                    setPriceAlertData(object);
                    initWebViewConfig();
                }
            }
        });
    }

    private void showLayout(LinearLayout layouts) {
        layouts.setVisibility(View.VISIBLE);
    }

    /**
     * Opening a RelativeLayout panel first posts the switch to "alert-none". A changeChartState
     * posted afterwards still wins, which is what the move button relies on.
     */
    private void showLayout(RelativeLayout layouts) {
        disableChartState();
        layouts.setVisibility(View.VISIBLE);
    }

    private void hideLayout(LinearLayout layouts) {
        layouts.setVisibility(View.GONE);
    }

    private void hideLayout(RelativeLayout layouts) {
        layouts.setVisibility(View.GONE);
    }

    /**
     * Saves the chosen index, switches the period, recolours the buttons, closes the bar and
     * reloads the chart. The reload uses the cache when that period was loaded before.
     */
    private void afterPeriodBtnClick(int selectedPeriod) {
        SharedPreferences.Editor editor = prefs.edit();

        editor.putInt("alert_time_frame_index", selectedPeriod);
        editor.commit();

        currTime = period_keyword[selectedPeriod];
        periodBtn.setText(getResources().getString(period_btn_string_id[selectedPeriod]));
        setPeriodColor();
        hideLayout(periodBar);
        loadChartData();
    }

    /**
     * Rows are inflated now but attached through posted runnables, so they appear after the
     * current message finishes. Each row's views carry the list index as content description, and
     * entries marked deleted get no row.
     */
    private void buildPriceListUI() {
        priceAlert_item.removeAllViews();
        priceAlert_item.invalidate();

        // Sorting before building keeps row order and list indexes the same, which toggleNoti
        // relies on.
        sortPriceList();

        for (int i = 0; i < alertPriceModelList.size(); i++) {

            View rows = getLayoutInflater().inflate(R.layout.mkt_rows_alert_price_item, null, true);
            PriceHolder holder = new PriceHolder();
            holder = initPriceElement(rows, holder);

            AlertPriceListModel model = alertPriceModelList.get(i);
            if (!model.isDelete()) {
                holder.price.setText(format.format(model.getPrice()));

                holder.price.setContentDescription(i + "");
                holder.turn_on.setContentDescription(i + "");
                holder.turn_off.setContentDescription(i + "");

                if (model.isOn()) {
                    holder.turn_on.setVisibility(View.VISIBLE);
                    holder.turn_off.setVisibility(View.GONE);
                } else {
                    holder.turn_off.setVisibility(View.VISIBLE);
                    holder.turn_on.setVisibility(View.GONE);
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        priceAlert_item.addView(rows);
                    }
                });
            }
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                priceAlert_item.invalidate();
                synchronized (priceAlert_item) {
                    priceAlert_item.notify();
                }
            }
        });
    }

    /**
     * Clicking the price text opens the editor, and a long click asks for removal. The on and off
     * icons toggle the alert.
     */
    private PriceHolder initPriceElement(View row, PriceHolder holder) {
        holder.price = (TextView) row.findViewById(R.id.price);
        holder.turn_on = (ImageView) row.findViewById(R.id.setting_on);
        holder.turn_off = (ImageView) row.findViewById(R.id.setting_off);

        holder.price.setOnClickListener(this);
        holder.turn_on.setOnClickListener(this);
        holder.turn_off.setOnClickListener(this);
        holder.price.setOnLongClickListener(this);

        return holder;
    }

    /**
     * The top-right controls follow the visible panel: the add button with the settings panel, the
     * current-price label with the editor, and the undo button with the plain chart.
     */
    private void hideTopRightButton() {
        // noti setting
        if (noti_setting.isShown()) {
            refreshBtn.setVisibility(View.GONE);
            addPriceAlert.setVisibility(View.VISIBLE);
            priceSetting.setVisibility(View.GONE);
        }
        // add price layout
        else if (addPriceLayout.isShown()) {
            refreshBtn.setVisibility(View.GONE);
            addPriceAlert.setVisibility(View.GONE);
            priceSetting.setVisibility(View.VISIBLE);
        }
        // chart
        else {
            refreshBtn.setVisibility(View.VISIBLE);
            addPriceAlert.setVisibility(View.GONE);
            priceSetting.setVisibility(View.GONE);
        }
    }

    /**
     * When isCandle is true only candleGraph is shown; otherwise only normalGraph is shown.
     */
    private void hideNormalGraphButton(){
        if(isCandle){
            normalGraph.setVisibility(View.GONE);
            candleGraph.setVisibility(View.VISIBLE);
        }else{
            normalGraph.setVisibility(View.VISIBLE);
            candleGraph.setVisibility(View.GONE);
        }
    }

    /**
     * Wraps resultObj as {"result": [...]} in the "priceAlertObj" extra of the starting intent,
     * sets TURNOFF_NOTI as the result and finishes.
     */
    private void sendResult() {
        JSONObject data = new JSONObject();
        try {
            data.put("result", resultObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d("BaseActivity", "sendResult() called : " + data);

        getIntent().putExtra("priceAlertObj", data.toString());
        setResult(TURNOFF_NOTI, getIntent());
        finish();
    }

    /**
     * Every clickable view routes here. The ids for the period bar, keypad, list rows and move pad
     * were registered in initLayout and initPriceElement.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menuBack:
                sendResult();
                break;
            case R.id.top_done:
                checkMinimumPercent();
                break;
            case R.id.timeBtn:
                if (!periodBar.isShown()) {
                    showLayout(periodBar);
                } else {
                    hideLayout(periodBar);
                }
                break;
            case R.id.period1min:
                afterPeriodBtnClick(0);
                break;
            case R.id.period15min:
                afterPeriodBtnClick(1);
                break;
            case R.id.period1h:
                afterPeriodBtnClick(2);
                break;
            case R.id.period2h:
                afterPeriodBtnClick(3);
                break;
            case R.id.period1d:
                afterPeriodBtnClick(4);
                break;
            case R.id.period1w:
                afterPeriodBtnClick(5);
                break;
            case R.id.period1mon:
                afterPeriodBtnClick(6);
                break;
            case R.id.show_setting:
                if (alertPriceModelList!= null) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("alert_isShow_noti_setting", true);
                    editor.commit();
                    showLayout(noti_setting);
                    buildPriceListUI();
                    hideTopRightButton();
                }
                break;
            case R.id.hide_price_alert_list:
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("alert_isShow_noti_setting", false);
                editor.commit();

                hideLayout(noti_setting);
                changeChartState();

                hideTopRightButton();
                break;
            case R.id.refresh:
                undoState();
                break;
            case R.id.move_graph:
                // The panel's posted "alert-none" runs before the posted "alert-move", so the
                // chart ends in move mode.
                showLayout(move_chart_layout);
                currChartState = "alert-move";
                changeChartState();
                moveChart.setVisibility(View.GONE);
                drawGraph.setVisibility(View.VISIBLE);
                break;
            case R.id.draw_graph:
                hideLayout(move_chart_layout);
                currChartState = "alert-draw";
                changeChartState();
                moveChart.setVisibility(View.VISIBLE);
                drawGraph.setVisibility(View.GONE);
                break;
            case R.id.add_price_alert:
                // Same limit as chart-created alerts: blocked once six or more entries exist.
                if (alertPriceModelList.size() > 5) {
                    showAddLimitDialog();
                } else {
                    showAddAlertPrice();
                }
                break;
            case R.id.add_price_layout:
                closeAddAlertPrice();
                break;
            case R.id.expand_graph:
                scaleChart();
                break;
            case R.id.num0:
            case R.id.num1:
            case R.id.num2:
            case R.id.num3:
            case R.id.num4:
            case R.id.num5:
            case R.id.num6:
            case R.id.num7:
            case R.id.num8:
            case R.id.num9:
                // Digits go to whichever field was touched last. Backspace passes -1 to the same
                // helpers.
                if (currentEditTextActive == R.id.current_price)
                    pressNumpadWithPriceMode(v);
                else
                    pressNumpadWithPercentMode(v);
                break;
            case R.id.backspace:
                if (currentEditTextActive == R.id.current_price) {
                    calculateAndsetPrice(-1);
                } else {
                    calculateAndsetPercent(-1);
                }
                break;
            case R.id.increase:
                if (currentEditTextActive == R.id.current_price) {
                    calSpreadAndSetPrice(true);
                } else {
                    calSpreadAndSetPercent(true);
                }
                break;
            case R.id.decrease:
                if (currentEditTextActive == R.id.current_price) {
                    calSpreadAndSetPrice(false);
                } else {
                    calSpreadAndSetPercent(false);
                }
                break;
            case R.id.numdot:
                pressDot();
                break;
            case R.id.setting_on:
                showSaveBtn();
                Helper.lazyLog("1234");
                // The content description holds the row's list index. true means the alert was on
                // before this tap.
                toggleNoti(Integer.parseInt(v.getContentDescription().toString()), true);
                break;
            case R.id.setting_off:
                showSaveBtn();
                Helper.lazyLog("5678");
                toggleNoti(Integer.parseInt(v.getContentDescription().toString()), false);
                break;
            case R.id.num_clear:
                clearPriceAndPercent();
                break;
            case R.id.normal_graph:
                switchGraph(true);
                break;
            case R.id.candle_graph:
                switchGraph(false);
                break;
            case R.id.save:
                showSaveDialog();
                break;
            case R.id.price:
                // isEdit makes doneClick replace this entry instead of adding a new one.
                isEdit = true;
                int position = Integer.parseInt(v.getContentDescription().toString());
                showAddAlertPrice(alertPriceModelList.get(position).getPrice());
                break;
            case R.id.num_done:
                checkMinimumPercent();
                break;
            case R.id.delete_btn:
                showDeleteStockAlert();
                break;
            case R.id.price_setting:
                // Tapping the current-price label resets the editor to the stock's current price
                // and 0%.
                price = String.valueOf(currentPrice);
                setPriceAndPercent();
                break;
            case R.id.move_top_up:
                moveChart("top", 1);
                break;
            case R.id.move_top_down:
                moveChart("top", -1);
                break;
            case R.id.move_bottom_up:
                moveChart("bottom", -1);
                break;
            case R.id.move_bottom_down:
                moveChart("bottom", 1);
                break;
            case R.id.move_left_left:
                moveChart("left", 1);
                break;
            case R.id.move_left_right:
                moveChart("left", -1);
                break;
            case R.id.move_right_left:
                moveChart("right", -1);
                break;
            case R.id.move_right_right:
                moveChart("right", 1);
                break;
        }
    }

    /**
     * Leaves price at "0", so checkMinimumPercent refuses to add it until a value is typed.
     */
    private void clearPriceAndPercent(){
        price = "0";
        percent = "0";

        new_price.setText("0");
        new_percentage.setText(percent + "%");
        new_percentage.setTextColor(getResources().getColor(R.color.bg_heat_gt3));
    }

    private void scaleChart() {
        chart.loadUrl("javascript:$HSPROXY.toggleFitAlert(true);");
    }

    /**
     * Pops the last edit and reverses it. Undoing does not push a new record, and the undo icon
     * turns grey when the stack empties.
     */
    private void undoState() {
        if (alertKeepState.size() > 0) {
            showSaveBtn();
            AlertKeepStateModel model = alertKeepState.get(alertKeepState.size() - 1);
            alertKeepState.remove(alertKeepState.size() - 1);
            if (alertKeepState.size() == 0) {
                Helper.getColorDrawable(getResources().getDrawable(R.drawable.mkt_icon_alert_refresh), getResources().getColor(android.R.color.darker_gray));
                refreshBtn.setImageDrawable(getResources().getDrawable(R.drawable.mkt_icon_alert_refresh));
            }

            // Type 0 removes the added price, type 1 removes the new price and restores the old
            // one, and type 2 re-adds the removed price.
            switch (model.getType()) {
                case 0:
                    deleteModelPriceAlert(model.getNew_price());
                    break;
                case 1:
                    deleteModelPriceAlert(model.getNew_price());
                    addPriceToChart(model.getOld_price());
                    appendModelPriceAlert(model.getOld_price());
                    break;
                case 2:
                    addPriceToChart(model.getNew_price());
                    appendModelPriceAlert(model.getNew_price());
                    break;
            }
        }
    }

    /**
     * Checks the price first: zero or below is refused, and below -90% needs confirmation. Example
     * with current price 10: entering 0.5 gives -95%, so the confirmation dialog appears.
     */
    private void checkMinimumPercent() {
        double target_percent = Double.parseDouble(percent);
        double price_value = Double.parseDouble(price);
        if (price_value <= 0) {
            showPriceBelowZeroDialog();
        } else if (target_percent < minimumPercent) {
            showConfirmMinimumPercentDialog();
        } else {
            doneClick();
        }
    }

    /**
     * The argument is stored directly as isCandle. The normal_graph button stores true, which
     * hides that button and shows candle_graph, and the chart reloads with OHLCArea false.
     */
    private void switchGraph(boolean isNormal) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("alert_isCandle", isNormal);
        editor.commit();

        this.isCandle = isNormal;

        hideNormalGraphButton();

        loadChartData();
    }

    /**
     * Closes the editor, then refuses a price equal to the current price or to one already listed.
     * Otherwise it adds or replaces the entry, records the undo step, draws the line and refits
     * the chart.
     */
    private void doneClick() {
        closeAddAlertPrice();
        showSaveBtn();
        if(currentPrice ==  Double.parseDouble(price) ){
            showDuplicateCurrentPriceDialog();
        }else {
            if (!checkDuplicatePrice()) {
                if (isEdit) {
                    isEdit = false;
                    updateModelPriceAlert();
                    updateState(1, oldPrice, Double.parseDouble(price));
                } else {
                    appendModelPriceAlert();
                    updateState(0, 0, Double.parseDouble(price));
                }
                addPriceToChart(Double.parseDouble(price));
                toggleChart();
            } else {
                showDuplicateDialog();
            }
        }
    }

    /**
     * After any edit the save button replaces back and done, so the top bar offers saving instead
     * of going back.
     */
    private void showSaveBtn() {
        if (!saveBtn.isShown()) {
            saveBtn.setVisibility(View.VISIBLE);
            backBtn.setVisibility(View.GONE);
            doneBtn.setVisibility(View.GONE);
        }
    }

    private void showSaveDialog() {

        // Saving needs a "PriceAlert" entry in the login's virtual rights with more than zero days
        // to expiry. Without it an upgrade dialog appears, and its positive choice finishes with
        // result 700.
        if (loginData.getVirtualRightList().containsKey("PriceAlert") && ((VirtualRightListModel) loginData.getVirtualRightList().get("PriceAlert")).getDayExpire() > 0) {
            new AlertDialog.Builder(this)
                    .setTitle(Helper.getDialogTitleText(this))
                    .setMessage(R.string.ks_do_you_want_to_save_change)
                    .setPositiveButton(R.string.ks_yes_en, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            saveAlertPrice();

                        }
                    }).setNegativeButton(R.string.ks_no_en, new DialogInterface.OnClickListener() {
                // Declining finishes at once, without sending the changes and without calling
                // sendResult.
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            }).show();
        } else {
            initUpgradeDialog(new th.ai.ksec.login2phrase.DialogInterface() {
                @Override
                public void positiveClickCallback() {
                    setResult(700);
                    finish();
                }

                @Override
                public void negativeClickCallback() {
                    showBackButton();
                }

                @Override
                public void btnClickCallback(int position) {

                }
            });
        }
    }

    private void showExitDialog() {

        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("Close")
                .setMessage("Do you want to close?")
                .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendResult();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showBackButton();
                    }
                }).show();
    }

    private void showConfirmMinimumPercentDialog() {
        new AlertDialog.Builder(this).setTitle(Helper.getDialogTitleText(this)).setMessage("Your alert price is less than -90%. Do you want to add?")
                .setPositiveButton("Add", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        doneClick();
                    }
                }).setNegativeButton("No", null).show();
    }

    private void showPriceBelowZeroDialog() {
        new AlertDialog.Builder(this).setTitle(Helper.getDialogTitleText(this)).setMessage("Your alert price can't set to zero")
                .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        closeAddAlertPrice();
                    }
                }).show();
    }

    private void showDuplicateDialog() {
        new AlertDialog.Builder(this).setTitle(Helper.getDialogTitleText(this)).setMessage("Duplicate price")
                .setPositiveButton(getString(R.string.close), null).show();
    }

    private void showDuplicateCurrentPriceDialog() {
        String message = stock.getName() + getString(R.string.alert_price_duplicate_current_price_prefix) + currentPrice + getString(R.string.alert_price_duplicate_current_price_suffix);
        new AlertDialog.Builder(this)
                .setTitle(Helper.getDialogTitleText(this)).setMessage(message)
                .setPositiveButton(getString(R.string.close), null).show();
    }

    /**
     * Opens the editor at the current price, which is 0%, as a new entry.
     */
    private void showAddAlertPrice() {
        isEdit = false;
        price = String.valueOf(currentPrice);
        setPriceAndPercent();
        hideLayout(noti_setting);
        showLayout(addPriceLayout);
        showLayout(custom_keyboard_layout);
        hideTopRightButton();
        showTopDoneButton();
    }

    private void showTopDoneButton() {
        doneBtn.setVisibility(View.VISIBLE);
        saveBtn.setVisibility(View.GONE);
        backBtn.setVisibility(View.GONE);
    }

    private void showBackButton() {
        doneBtn.setVisibility(View.GONE);
        saveBtn.setVisibility(View.GONE);
        backBtn.setVisibility(View.VISIBLE);
    }

    private void showAddLimitDialog() {
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(Helper.getDialogTitleText(this))
                .setMessage(R.string.limit_alert_msg)
                .setPositiveButton(R.string.ks_ok_en, null).show();
    }

    /**
     * Opens the editor on an existing entry and keeps its price in oldPrice for the later
     * replacement.
     */
    private void showAddAlertPrice(double old_price) {
        oldPrice = old_price;
        price = String.valueOf(old_price);
        setPriceAndPercent();
        hideLayout(noti_setting);
        showLayout(addPriceLayout);
        showLayout(custom_keyboard_layout);
        hideTopRightButton();
        showTopDoneButton();
    }

    /**
     * Returns to the settings panel. The save button is shown even when nothing changed.
     */
    private void closeAddAlertPrice() {
        showLayout(noti_setting);
        hideLayout(addPriceLayout);
        hideLayout(custom_keyboard_layout);

        hideTopRightButton();
        showSaveBtn();
    }

    /**
     * isOn is the state before the tap: the entry is set to !isOn, and its icons and chart opacity
     * follow. Turning one alert on also turns the price switch on without firing its listener. Row
     * children 1 and 2 are taken as the on and off icons.
     */
    private void toggleNoti(int position, boolean isOn) {
        if(!isOn){
            price_switch.setOnCheckedChangeListener(null);
            price_switch.setChecked(true);
            price_switch.setOnCheckedChangeListener(this);

        }

        alertPriceModelList.get(position).setOn(!isOn);
        RelativeLayout alert_bar = (RelativeLayout) priceAlert_item.getChildAt(position);
        ImageView turnOn = (ImageView) alert_bar.getChildAt(1);
        ImageView turnOff = (ImageView) alert_bar.getChildAt(2);

        turnOn.setVisibility(isOn ? View.GONE : View.VISIBLE);
        turnOff.setVisibility(isOn ? View.VISIBLE : View.GONE);

        setPriceOpacityToChart(alertPriceModelList.get(position).getPrice(), !isOn);
    }

    /**
     * Sorts highest price first; negating the comparison reverses ascending order.
     */
    private void sortPriceList() {
        if (alertPriceModelList == null) {
            return;
        }
        Collections.sort(alertPriceModelList, new Comparator<AlertPriceListModel>() {
            @Override
            public int compare(AlertPriceListModel lhs, AlertPriceListModel rhs) {
                return -Double.valueOf(lhs.getPrice()).compareTo(Double.valueOf(rhs.getPrice()));
            }
        });
    }

    /**
     * Pushes an undo record and colours the undo icon to show there is something to undo. For a
     * removal, the removed price is stored as new_price, which undoState re-adds.
     */
    private void updateState(int type, double old_price, double new_price) {
        Helper.log(4, "update state", "type : " + type + " old_price : " + old_price + " new_price : " + new_price);
        Helper.getColorDrawable(getResources().getDrawable(R.drawable.mkt_icon_alert_refresh), getResources().getColor(R.color.nav_icon));
        refreshBtn.setImageDrawable(getResources().getDrawable(R.drawable.mkt_icon_alert_refresh));
        AlertKeepStateModel model = new AlertKeepStateModel();
        model.setType(type);
        model.setOld_price(old_price);
        model.setNew_price(new_price);
        alertKeepState.add(model);
    }

    /**
     * Adds the price field as a new, switched-on entry and rebuilds the rows. If the price switch
     * was off, turning it on here fires onCheckedChanged, which turns every existing entry on as
     * well.
     */
    private void appendModelPriceAlert() {
        if (!checkDuplicatePrice()) {
            price_switch.setChecked(true);
            JSONObject model = new JSONObject();
            try {
                model.put("AlertID", 999);
                model.put("IsOn", true);
                model.put("Price", Double.parseDouble(price));
                AlertPriceListModel listModel = new AlertPriceListModel(model);
                listModel.setNew(true);
                alertPriceModelList.add(listModel);

                buildPriceListUI();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            showDuplicateDialog();
        }
    }

    /**
     * Temporarily swaps the price field so the no-argument version can be reused, then restores
     * the editor's value.
     */
    private void appendModelPriceAlert(double new_price) {
        String oldPrice = price;
        price = String.valueOf(new_price);
        appendModelPriceAlert();
        price = oldPrice;
    }

    private void updateModelPriceAlert() {
        deleteModelPriceAlert(oldPrice);
        appendModelPriceAlert();
    }

    /**
     * Removes the entry priced exactly old_price from the chart and the list. A server-known entry
     * goes to delPriceModelList so the save deletes it; a new one simply disappears.
     */
    private void deleteModelPriceAlert(double old_price) {
        deletePriceInChart(old_price);
        for (int i = 0; i < alertPriceModelList.size(); i++) {
            if (alertPriceModelList.get(i).getPrice() == old_price) {
                if (!alertPriceModelList.get(i).isNew()) {
                    delPriceModelList.add(alertPriceModelList.get(i));
                }
                alertPriceModelList.remove(i);
            }
        }
    }

    /**
     * Returns the last entry with exactly that price, or null when none matches.
     */
    private AlertPriceListModel getPriceListModelFromPrice(double price) {
        AlertPriceListModel priceModel = null;
        for (int i = 0; i < alertPriceModelList.size(); i++) {
            if (alertPriceModelList.get(i).getPrice() == price) {
                priceModel = alertPriceModelList.get(i);
            }
        }
        return priceModel;
    }

    /**
     * Compares with exact double equality against the parsed editor text, so "12.40" and 12.4
     * match. Entries flagged deleted are ignored.
     */
    private boolean checkDuplicatePrice() {
        if (alertPriceModelList== null) {
            return false;
        }

        boolean isDuplicate = false;
        AlertPriceListModel model;

        for (int i = 0; i < alertPriceModelList.size(); i++) {
            model = alertPriceModelList.get(i);
            if (model.getPrice() == Double.parseDouble(price)) {
                if (!model.isDelete()) {
                    isDuplicate = true;
                }
            }
        }

        return isDuplicate;
    }

    /**
     * Same test as the no-argument version, but for a given price such as a snapped chart price.
     */
    private boolean checkDuplicatePrice(double new_price) {
        boolean isDuplicate = false;
        AlertPriceListModel model;

        for (int i = 0; i < alertPriceModelList.size(); i++) {
            model = alertPriceModelList.get(i);
            if (model.getPrice() == new_price) {
                if (!model.isDelete()) {
                    isDuplicate = true;
                }
            }
        }

        return isDuplicate;
    }

    /**
     * Confirming removes both prices and records a removal of old_price for undo. Cancelling
     * redraws the old line the chart had already dropped.
     */
    private void showDeletePriceAlertDialog(final double old_price, final double new_price) {
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("Delete")
                .setMessage("Are you sure you want delete?")
                .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteModelPriceAlert(old_price);
                        deleteModelPriceAlert(new_price);
                        updateState(2, 0, old_price);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        addPriceToChart(old_price);
                    }
                }).show();
    }

    private void showDeleteStockAlert() {
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("Delete")
                .setMessage("Are you sure you want delete?")
                .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Helper.showLoadingDialog(MainAlert.this);
                        stopAlert(stock.getStockId() + "");
                    }
                })
                .setNegativeButton("Cancel", null).show();
    }

    /**
     * Stops price alerts for the whole stock. On success the caller receives an empty result
     * array.
     */
    private void stopAlert(String stockId) {
        initStopAlert(stockId);

        apiParams = new HashMap<>();
        apiParams.put("StopSetting", "{PriceAlert:1}");
        apiParams.put("StockID", stockId);
        apiParams.put("IsDelete", true);
        api.stopAlert(apiParams, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                Helper.closeLoadingDialog();
                if (checkSession(status, object)) {
                    resultObj = new JSONArray();
                    sendResult();
                }
            }
        });
    }

    /**
     * Fills apiParams with a PriceAlert entry holding the stock id and IsRemoveStock true.
     */
    private void initStopAlert(String stockId) {

        apiParams = new HashMap<>();

        JSONObject dataObject = new JSONObject();
        JSONObject stockIdObject = new JSONObject();
        try {
            dataObject.put("StockID", stockId);
            dataObject.put("IsRemoveStock", true);

            stockIdObject.put("StockID", stockId);

            apiParams.put("PriceAlert", dataObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * After a dot press, the digit is appended to the end of the text and the flag is cleared.
     * Otherwise the digit is inserted at the cursor.
     */
    private void pressNumpadWithPriceMode(View v) {
        if (isDotPress) {
            String key = v.getContentDescription().toString();
            appendAndSetPrice(key);
            isDotPress = false;
        } else {
            calculateAndsetPrice(Integer.parseInt(v.getContentDescription().toString()));
        }
    }

    private void pressNumpadWithPercentMode(View v) {
        if (isDotPress) {
            String key = v.getContentDescription().toString();
            appendAndSetPercent(key);
            isDotPress = false;
        } else {
            calculateAndsetPercent(Integer.parseInt(v.getContentDescription().toString()));
        }
    }

    /**
     * Registered only once; onDestroy removes it.
     */
    protected void attachKeyboardListeners() {
        if (keyboardListenersAttached) {
            return;
        }

        rootLayout = (ViewGroup) findViewById(R.id.rootLayout);
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);

        keyboardListenersAttached = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (keyboardListenersAttached) {
            rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(keyboardLayoutListener);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        currentEditTextActive = v.getId();
        switchActivePriceAndPercent();
        v.onTouchEvent(event);

        // Now hide keyboard
        InputMethodManager im = (InputMethodManager) v.getContext().getSystemService(this.INPUT_METHOD_SERVICE);
        if (im != null) {
            im.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }

        return true;
    }

    private void switchActivePriceAndPercent() {
        if (currentEditTextActive == R.id.current_price) {
            new_price.setAlpha(1);
            new_percentage.setAlpha((float) 0.5);
        } else {
            new_price.setAlpha((float) 0.5);
            new_percentage.setAlpha(1);
        }
    }

    /**
     * For group 0 or 1 the step grows with price, for example 0.05 at 7.00 and 0.25 at 40.00. Any
     * other group uses 1.
     */
    private double GetSpreadFromPrice(double price) {
        // tick size by price range; other groups use a fixed tick of 1
        double spread = 1;
        if (this.group_id <= 1) {
            if (price < 2) {
                spread = 0.01;
            } else if (price >= 2 && price < 5) {
                spread = 0.02;
            } else if (price >= 5 && price < 10) {
                spread = 0.05;
            } else if (price >= 10 && price < 25) {
                spread = 0.1;
            } else if (price >= 25 && price < 100) {
                spread = 0.25;
            } else if (price >= 100 && price < 200) {
                spread = 0.5;
            } else if (price >= 200 && price < 400) {
                spread = 1;
            } else if (price >= 400) {
                spread = 2;
            }
        }
        return spread;
    }

    /**
     * Percent change from the current price: a current price of 10 and a price of 12 give 20.
     */
    private double calculatePercent(double price) {
        return ((price - currentPrice) / currentPrice) * 100;
    }

    /**
     * Inverse of calculatePercent: a current price of 10 and 20 percent give 12.
     */
    private double calculatePrice(double percent) {
        double price_percent = (percent * currentPrice) / 100;
        double setPrice = Double.parseDouble(price);
        return currentPrice + price_percent;
    }

    /**
     * Edits price at the cursor: -1 deletes the character before the cursor, or the selection, and
     * other values insert that digit. Example: "12.5" with the cursor at 4 and digit 3 gives
     * "12.53". A further digit is ignored because two decimals already follow the dot. Every edit
     * restarts the two-second wait before tick rounding.
     */
    private void calculateAndsetPrice(int num) {
        startModulationThread();
        int startPos = new_price.getSelectionStart();
        int endPos = new_price.getSelectionEnd();
        double new_price_value = Double.parseDouble(price);
        int setCursor = 0;
        int textLength = price.length();

        if (num == -1) {
            if (price.length() < 2) {
                price = "0";
            } else {
                String edited;
                if (startPos > 0 && startPos == endPos) {
                    edited = price.substring(0, startPos - 1);
                } else {
                    edited = price.substring(0, startPos);
                }

                if (endPos < price.length()) {
                    edited += price.substring(endPos, textLength);
                }
                price = edited;

                if (price.length() < 1) {
                    price = "0";
                }
                setCursor = startPos - 1;
            }
        } else if (num >= 0) {
            // The size guard checks the value before the new digit is added.
            if (new_price_value > 999999) {
                Toast.makeText(this, "Too much value", Toast.LENGTH_SHORT).show();
            } else {
                try {
                    // A lone "0" is replaced rather than extended, so "0" followed by 7 gives "7".
                    if (price.equals("0")) {
                        price = "" + num;
                    } else if ((price.split("\\.").length > 1 && price.split("\\.")[0].length() < startPos)) {
                        if (price.split("\\.")[1].length() < 2) {
                            String edited = price.substring(0, startPos) + num;
                            if (endPos < textLength) {
                                edited += price.substring(endPos, textLength);
                            }
                            price = edited;
                        }
                    } else {
                        String edited = price.substring(0, startPos) + num;
                        if (endPos < textLength) {
                            edited += price.substring(endPos, textLength);
                        }
                        price = edited;
                    }
                    setCursor = startPos + 1;
                } catch (StringIndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
        }

        setPriceAndPercent(setCursor);
    }

    /**
     * Applies the same editing rules as calculateAndsetPrice to the percent text, then recomputes
     * the price. The cap is 9999 percent.
     */
    private void calculateAndsetPercent(int num) {
        startModulationThread();
        int startPos = new_percentage.getSelectionStart();
        int endPos = new_percentage.getSelectionEnd();
        int setCursor = 0;
        int textLength = percent.length();

        if (num == -1) {
            if (percent.length() < 2) {
                percent = "0";
            } else {
                String edited;
                if (startPos > 0 && startPos == endPos) {
                    edited = percent.substring(0, startPos - 1);
                } else {
                    edited = percent.substring(0, startPos);
                }

                if (endPos < percent.length()) {
                    edited += percent.substring(endPos, textLength);
                }
                percent = edited;

                if (percent.length() < 1) {
                    percent = "0";
                }
                setCursor = startPos - 1;
            }
        } else if (num >= 0) {
            double new_percent_value = Double.parseDouble(percent);
            if (new_percent_value > 9999) {
                Toast.makeText(this, "Too much value", Toast.LENGTH_SHORT).show();
            } else {
                try {
                    if (percent.equals("0")) {
                        percent = "" + num;
                    } else if ((percent.split("\\.").length > 1 && percent.split("\\.")[0].length() < startPos)) {
                        if (percent.split("\\.")[1].length() < 2) {
                            String edited = percent.substring(0, startPos) + num;
                            if (endPos < textLength) {
                                edited += percent.substring(endPos, textLength);
                            }
                            percent = edited;
                        }
                    } else {
                        String edited = percent.substring(0, startPos) + num;
                        if (endPos < textLength) {
                            edited += percent.substring(endPos, textLength);
                        }
                        percent = edited;
                        Log.d("BaseActivity", "calculateAndsetPercent() called with: percent = [" + percent + "]");
                    }
                    setCursor = startPos + 1;
                } catch (StringIndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
        }
        setPercentAndPrice(setCursor);
    }

    /**
     * Pushes the rounding deadline two seconds ahead and starts a worker only if none is running.
     * A running worker sees the new deadline and keeps waiting.
     */
    private void startModulationThread() {
        threadDelay = System.currentTimeMillis() + 2000;
        if (spreadModulationThread.isAlive() == false) {
            spreadModulationThread = new Thread(new spreadModulationRunable());
            spreadModulationThread.start();
        }
    }

    /**
     * Waits in a loop until the deadline stops moving, then posts the tick rounding to the UI
     * thread.
     */
    class spreadModulationRunable implements Runnable {
        @Override
        public void run() {
            while (System.currentTimeMillis() < threadDelay) {
                synchronized (this) {
                    try {
                        wait(threadDelay - System.currentTimeMillis());
                    } catch (Exception e) {
                    }
                }
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    priceSpreadModulation();
                }
            });
        }
    }

    /**
     * Rounds the editor price to the nearest tick, with halves rounding up, then refreshes both
     * fields. Example for group 1: 12.37 has tick 0.1 and remainder about 0.07, which is at least
     * 0.05, so it becomes 12.40. Values of 0 or less are left unchanged.
     */
    private void priceSpreadModulation() {
        double new_price_value = Double.parseDouble(price);
        double spread = GetSpreadFromPrice(new_price_value);
        double mod = new_price_value % spread;

        if (new_price_value > 0) {
            if ((spread / 2) <= mod) {
                new_price_value = new_price_value - mod + spread;
            } else {
                new_price_value -= mod;
            }
            price = format.format(new_price_value);
            setPriceAndPercent();
        }
    }

    /**
     * Snaps a price from the chart to the nearest tick. The remainder is first rounded to two
     * decimals so floating error cannot decide ties, and the result is rounded to cents. Example
     * for group 1: 3.03 has tick 0.02 and remainder 0.01, equal to half a tick, so it becomes
     * 3.04.
     */
    private double priceSpreadModultion(double new_price_value) {

        double spread = GetSpreadFromPrice(new_price_value);
        double mod = Double.parseDouble(format.format(new_price_value % spread));
        if (new_price_value > 0) {
            if ((spread / 2) <= mod) {
                new_price_value = new_price_value - mod + spread;
            } else {
                new_price_value -= mod;
            }
        }
        return (double)Math.round(new_price_value*100)/100;
    }

    /**
     * Steps the price by one tick. Going down, the tick is chosen for the price just below, so
     * 5.00 drops by 0.02 to 4.98 rather than by 0.05. A result below zero is replaced by the
     * current price.
     */
    private void calSpreadAndSetPrice(boolean isInc) {

        double new_price_value = Double.parseDouble(price);

        double spread;
        spread = GetSpreadFromPrice(isInc ? new_price_value : new_price_value - 0.01);

        new_price_value += isInc ? spread : -spread;

        if (new_price_value < 0) {
            new_price_value = currentPrice;
        }

        price = format.format(new_price_value);

        setPriceAndPercent();
    }

    /**
     * Steps the percent by 0.05 and recomputes the price. The restarted timer later snaps that
     * price to a tick, which also adjusts the percent.
     */
    private void calSpreadAndSetPercent(boolean isInc) {
        startModulationThread();
        double new_percent_value = Double.parseDouble(percent);

        new_percent_value += isInc ? 0.05 : -0.05;

        percent = format.format(new_percent_value);

        setPercentAndPrice();
    }

    /**
     * Inserts a dot at the cursor unless the text already has one. The flag is set before that
     * check, so the next digit is appended to the end either way.
     */
    private void pressDot() {
        isDotPress = true;
        if (currentEditTextActive == R.id.current_price) {
            int startPos = new_price.getSelectionStart();
            int endPos = new_price.getSelectionEnd();

            if (price.contains(".")) {
                return;
            }
            int textLength = price.length();

            String edited = price.substring(0, startPos) + ".";
            if (endPos < textLength) {
                edited += price.substring(endPos, textLength);
            }
            price = edited;

            new_price.setText(price);
            new_price.setSelection(startPos + 1);
        } else {
            // The percent field shows a trailing "%", so its selection can lie past the end of
            // percent and is clamped.
            int startPos = Math.min(new_percentage.getSelectionStart(), percent.length());
            int endPos = Math.min(new_percentage.getSelectionEnd(), percent.length());

            if (percent.contains(".")) {
                return;
            }
            int textLength = percent.length();

            String edited = percent.substring(0, startPos) + ".";
            if (endPos < textLength) {
                edited += percent.substring(endPos, textLength);
            }
            percent = edited;

            new_percentage.setText(percent + "%");
            new_percentage.setSelection(startPos + 1);
        }
    }

    private void appendAndSetPrice(String key) {
        price += key;
        setPriceAndPercent();
    }

    private void appendAndSetPercent(String key) {
        percent += key;
        setPercentAndPrice();
    }

    private void setPriceAndPercent() {
        setPriceAndPercent(price.length());
    }

    /**
     * Parses price, falling back to 0 and "0.00" when it does not parse, for example a lone ".".
     * It then writes both fields, colours the percent by sign and keeps the cursor within bounds.
     */
    private void setPriceAndPercent(int setCursor) {

        double new_price_value = 0;
        try {
            new_price_value = Double.parseDouble(price);
        } catch (NumberFormatException e) {
            new_price_value = 0;
            price = "0.00";
        }

        double new_percent = calculatePercent(new_price_value);
        int color = new_percent >= 0 ? R.color.bg_heat_gt3 : R.color.bg_heat_lt3;
        percent = format.format(new_percent);

        new_price.setText(price);
        if (setCursor > price.length()) {
            setCursor = price.length();
        }
        if (setCursor < 0) {
            setCursor = 0;
        }
        new_price.setSelection(setCursor);
        new_percentage.setText(percent + "%");
        new_percentage.setTextColor(getResources().getColor(color));
    }

    private void setPercentAndPrice() {
        setPercentAndPrice(percent.length());
    }

    /**
     * Recomputes the price from the percent, rounded to two decimals, then writes both fields. The
     * cursor is placed in the percent field.
     */
    private void setPercentAndPrice(int setCursor) {

        double new_percent_value = 0;
        try {
            new_percent_value = Double.parseDouble(percent);
        } catch (NumberFormatException e) {
            new_percent_value = 0;
            percent = "0.00";
        }

        double calculated_price = calculatePrice(new_percent_value);
        int color = new_percent_value >= 0 ? R.color.bg_heat_gt3 : R.color.bg_heat_lt3;

        price = format.format(calculated_price);

        new_price.setText(price);
        new_percentage.setText(percent + "%");
        if (setCursor > percent.length()) {
            setCursor = percent.length();
        }
        if (setCursor < 0) {
            setCursor = 0;
        }
        new_percentage.setSelection(setCursor);
        new_percentage.setTextColor(getResources().getColor(color));
    }

    /**
     * Sets every entry to isOn through toggleNoti, which takes the opposite value as the prior
     * state.
     */
    private void toggleAllNoti(boolean isOn) {
        for (int i = 0; i < alertPriceModelList.size(); i++) {
            toggleNoti(i, !isOn);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if(!isRefreshSwitch){
            showSaveBtn();
        }

        switch (buttonView.getId()) {
            case R.id.price_alert_switch:
                toggleAllNoti(isChecked);
                break;
            case R.id.repeat_alert_switch:
                setRepeatState(isChecked);
                break;
            case R.id.news_alert_switch:
                isNews = isChecked;
                break;
            case R.id.flag_alert_switch:
                isFlag = isChecked;
                break;
            case R.id.doc_alert_switch:
                isDoc = isChecked;
                break;
        }
    }

    /**
     * A finished page load starts the first chart-data load. Later loads come from period or
     * chart-type changes.
     */
    class WebVC extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            if (!isLoad)
                loadChartData();
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Helper.log(4, "error recieve", description);
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    /**
     * Forwards the page's console output to logcat.
     */
    class WebCC extends WebChromeClient {
        @Override
        public boolean onConsoleMessage(ConsoleMessage cm) {
            Log.v("ConsoleMessage", cm.message() + ", " + cm.lineNumber());
            return super.onConsoleMessage(cm);
        }
    }

    /**
     * Holds the views of one alert row.
     */
    private class PriceHolder {
        TextView price;
        ImageView turn_on, turn_off;
    }

    /**
     * Reads the price again when the removal is confirmed, because the list may have changed while
     * the dialog was open. Returning true consumes the long press, so no click follows.
     */
    @Override
    public boolean onLongClick(View v) {

        final double price = alertPriceModelList.get(Integer.parseInt(v.getContentDescription().toString())).getPrice();
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("Remove")
                .setMessage("Are you sure you want remove " + price + " from list?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        double price = alertPriceModelList.get(Integer.parseInt(v.getContentDescription().toString())).getPrice();
                        deleteModelPriceAlert(price);
                        // Recorded as a removal so that undo re-adds it.
                        updateState(2, 0, price);
                        buildPriceListUI();
                        showSaveBtn();
                    }
                })
                .setNegativeButton("No", null).show();
        return true;
    }

    @Override
    public void onBackPressed() {
        // sendResult already finishes the activity, and super.onBackPressed follows it.
        sendResult();
        super.onBackPressed();
    }
}
