/*
 * Lets the user set volume-alert thresholds for one stock, either by typing a value on a custom
 * keypad or by drawing, dragging and deleting lines on a chart hosted in a WebView. Starting data
 * comes from the intent extras and from an alert fetch. The chart page calls back into the
 * activity through a JavaScript bridge, and each change edits alertVolumeModelList, redraws the
 * matching chart line and pushes a step on an undo stack. Volumes are kept as a display value plus
 * a unit multiplier, and chart volumes are rounded to tiered steps before they are compared.
 * Saving sends removed entries together with current ones, and the activity hands the last list it
 * knows back to its caller when it finishes.
 */
package th.ai.norlenia.mainpage.alert;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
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
import th.ai.norlenia.ctrl.conf.AppConfig;
import th.ai.norlenia.ctrl.model.AlertKeepStateModel;
import th.ai.norlenia.ctrl.model.AlertPriceListModel;
import th.ai.norlenia.ctrl.model.LoginDataModel;
import th.ai.norlenia.ctrl.model.StockModel;
import th.ai.norlenia.ctrl.model.VirtualRightListModel;

/**
 * The activity is its own click, touch, long-click and switch listener. It is also the object
 * exposed to the chart page under the name "android".
 */
public class VolumeAlert extends BaseActivity implements CompoundButton.OnCheckedChangeListener, View.OnLongClickListener {

    /**
     * TURNOFF_NOTI is the result code this activity passes to setResult each time it finishes,
     * whether or not a result extra has been written.
     */
    public static int TURNOFF_NOTI = 9001, TURNON_NOTI = 9002;
    private Switch volume_switch;
    /**
     * Gives two fixed decimals and no grouping. For example 2.5 becomes "2.50" and 1234.567
     * becomes "1234.57".
     */
    private DecimalFormat format = new DecimalFormat("###0.00");
    private TextView priceSetting, delete_message, stockName;
    private EditText new_volume, new_percentage;
    /**
     * Each entry keeps its volume as a value in its own unit plus that unit's multiplier, and the
     * raw volume is price times multiplier. For example 2.5 with 1,000,000 means 2,500,000.
     */
    private ArrayList<AlertPriceListModel> alertVolumeModelList = new ArrayList<AlertPriceListModel>();
    /**
     * Holds entries already known to the server that were removed since the last save. They are
     * sent with IsDelete true and cleared after a successful save.
     */
    private ArrayList<AlertPriceListModel> delVolumeModelList = new ArrayList<AlertPriceListModel>();
    /**
     * Works as an undo stack. Type 0 is an add, type 1 is a move from the old volume to the new
     * one, and type 2 is a delete of the new volume. The refresh button pops the last entry.
     */
    private ArrayList<AlertKeepStateModel> alertKeepState = new ArrayList<>();
    private RelativeLayout noti_setting, addPriceLayout, move_chart_layout, delete_btn;
    private ImageButton moveChart, addPriceAlert, showSetting, drawGraph, hideSetting, refreshBtn, backBtn;
    private LinearLayout custom_keyboard_layout, periodBar;
    private Button doneBtn, saveBtn, periodBtn;
    private WebView chart;
    /**
     * volume and percent hold the raw keypad text, without the unit suffix or the percent sign.
     * currChartState is applied again each time the chart leaves 'alert-none'. currTime is always
     * one of period_keyword.
     */
    private String volume, multiplierString = "", defaultMultiplierString = "", percent = "0.00", currChartState = "alert-draw", currTime = "day";
    /**
     * currentVolume is the starting volume in the default unit. oldVolume together with
     * oldMultiplier identifies the entry being edited, and oldVolume is zero while a new entry is
     * being added.
     */
    private double currentVolume, oldVolume;
    private ArrayList<ImageButton> custom_keyboard_btn_action_list;
    private ArrayList<TextView> custom_keyboard_btn_list, period_btn_list;
    private LoginDataModel loginData;
    private StockModel stock;
    /**
     * The digit ids run in order from 0 to 9, so an id's index in this array is the digit that
     * button types.
     */
    private int[] custom_keyboard_num_btn_id = {R.id.num0, R.id.num1, R.id.num2, R.id.num3, R.id.num4, R.id.num5, R.id.num6, R.id.num7, R.id.num8, R.id.num9},
            custom_keyboard_action_btn_id = {R.id.backspace},
            custom_keyboard_action_btn2_id = {R.id.numdot, R.id.num_clear, R.id.clear_multiplier, R.id.thousand, R.id.million}, move_chart_btn_id = {R.id.move_top_up, R.id.move_top_down, R.id.move_bottom_up, R.id.move_bottom_down, R.id.move_left_left, R.id.move_left_right, R.id.move_right_left, R.id.move_right_right},
            period_btn_string_id = {R.string.p1min, R.string.p15min, R.string.p1h, R.string.p2h, R.string.p1d, R.string.p1w, R.string.p1m};
    /**
     * period_id, period_keyword and period_btn_string_id are parallel arrays, so the same index
     * names one period. Index 4, "day", is the default when no preference is stored.
     */
    private int period_id[] = {R.id.period1min, R.id.period15min, R.id.period1h, R.id.period2h, R.id.period1d, R.id.period1w, R.id.period1mon};
    /**
     * isLoad blocks a second chart fetch from later page-finished events. isDotPress makes the
     * next digit go to the end of the text after the dot key is pressed.
     */
    private boolean isLoad = false, isEdit = false, isEditChart = false, isShownSettingFirstTime = true, isDotPress = false, isCandle = false, isRefreshSwitch = false;
    private LinearLayout volAlert_item;
    private String[] period_keyword = {"1min", "15min", "hour", "2hour", "day", "week", "month"};
    /**
     * currRecord is sent to the chart as MaxRecord. oldMultiplier pairs with oldVolume. group_id
     * takes the GROUPID of the last matching local database row.
     */
    private int currRecord = 2000, oldMultiplier = 1, group_id;
    private JSONArray resultObj;
    /**
     * A percent change below this value asks for confirmation before the alert is accepted.
     */
    private double minimumPercent = -90.0;
    /**
     * The handler is created while the activity is constructed on the main thread, so posted
     * runnables run on the UI thread, where WebView and view calls have to happen.
     */
    private Handler handler = new Handler();
    /**
     * Caches chart responses by period keyword, so switching back to a period already loaded skips
     * the network call.
     */
    private HashMap<String, JSONObject> chartDataList;
    private AppDb db;
    /**
     * multiplier and multiplierString describe the unit the keypad currently uses. The default
     * pair is the unit picked from the starting volume, and it is restored for each new entry.
     */
    private int multiplier = 1, defaultMultiplier = 1, currentEditTextActive = R.id.current_volume;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mkt_screen_alert_volume);
        init();
    }

    /**
     * Order matters here. The multiplier must be chosen before initLayoutValue prints volume, and
     * views must be found before listeners are attached to them. The WebView is configured only
     * after the delayed alert fetch returns.
     */
    @Override
    protected void init() {

        api = new Api(this);
        params = getIntent().getExtras();
        prefs = this.getSharedPreferences(getString(com.norlenia.kschat.R.string.config_key), Context.MODE_PRIVATE);
        // The stored login JSON is read back here, and its rights list later decides whether
        // saving is allowed.
        loginData = new Gson().fromJson(prefs.getString("loginData", ""), LoginDataModel.class);
        stock = new Gson().fromJson(params.getString("stock"), StockModel.class);
        alertKeepState = new ArrayList<>();
        period_btn_list = new ArrayList<>();
        custom_keyboard_btn_list = new ArrayList<>();
        custom_keyboard_btn_action_list = new ArrayList<>();
        chartDataList = new HashMap<>();
        db = new AppDb(this);

        // The default index 4 selects "day".
        currTime = period_keyword[prefs.getInt("alert_time_frame_index", 4)];

        initMultiplier();
        initStockGroupId();
        initLayout();
        initEventListener();
        initLayoutValue();
        initIconColor();
        setPeriodColor();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadVolumeAlertData();
            }
        }, 200);

        // At this point the model list is still empty, so the check returns true and the settings
        // list panel opens.
        if (checkAllTurnOfAlert()) {
            showLayout(noti_setting);
        }
    }

    /**
     * Finds the views, and gives each keypad digit button its digit as content description, which
     * the numpad handlers parse later. The period, keypad and move buttons all route to onClick.
     */
    private void initLayout() {
        stockName = (TextView) findViewById(R.id.stockName);
        priceSetting = (TextView) findViewById(R.id.volume_setting);
        delete_message = (TextView) findViewById(R.id.delete_message);
        new_volume = (EditText) findViewById(R.id.current_volume);
        new_percentage = (EditText) findViewById(R.id.current_percentage);
        doneBtn = (Button) findViewById(R.id.top_done);
        periodBtn = (Button) findViewById(R.id.timeBtn);
        saveBtn = (Button) findViewById(R.id.save);
        backBtn = (ImageButton) findViewById(R.id.menuBack);
        showSetting = (ImageButton) findViewById(R.id.show_setting);
        hideSetting = (ImageButton) findViewById(R.id.hide_volume_alert_list);
        moveChart = (ImageButton) findViewById(R.id.move_graph);
        addPriceAlert = (ImageButton) findViewById(R.id.add_price_alert);
        drawGraph = (ImageButton) findViewById(R.id.draw_graph);
        refreshBtn = (ImageButton) findViewById(R.id.refresh);
        custom_keyboard_layout = (LinearLayout) findViewById(R.id.custom_keyboard_layout);
        periodBar = (LinearLayout) findViewById(R.id.periodBar);
        volAlert_item = (LinearLayout) findViewById(R.id.volume_alert_item);
        addPriceLayout = (RelativeLayout) findViewById(R.id.add_price_layout);
        noti_setting = (RelativeLayout) findViewById(R.id.noti_setting);
        move_chart_layout = (RelativeLayout) findViewById(R.id.move_chart);
        delete_btn = (RelativeLayout) findViewById(R.id.delete_btn);
        chart = (WebView) findViewById(com.norlenia.kschat.R.id.chart);
        volume_switch = (Switch) findViewById(R.id.volume_alert_switch);

        for (int i = 0; i < period_id.length; ++i) {
            TextView period_btn = (TextView) findViewById(period_id[i]);
            period_btn.setOnClickListener(this);
            period_btn_list.add(period_btn);
        }

        for (int i = 0; i < custom_keyboard_num_btn_id.length; ++i) {
            TextView custom_keyboard_btn_child = (TextView) findViewById(custom_keyboard_num_btn_id[i]);
            // The loop index equals the digit because of the order of custom_keyboard_num_btn_id.
            custom_keyboard_btn_child.setContentDescription("" + i);
            custom_keyboard_btn_child.setOnClickListener(this);
            custom_keyboard_btn_list.add(custom_keyboard_btn_child);
        }

        for (int i = 0; i < custom_keyboard_action_btn_id.length; ++i) {
            ImageButton custom_keyboard_btn_child = (ImageButton) findViewById(custom_keyboard_action_btn_id[i]);
            custom_keyboard_btn_child.setOnClickListener(this);
            custom_keyboard_btn_action_list.add(custom_keyboard_btn_child);
        }

        // The dot, clear and unit keys are only wired to onClick and are not kept in a list.
        for (int i = 0; i < custom_keyboard_action_btn2_id.length; ++i) {
            TextView custom_keyboard_btn_child = (TextView) findViewById(custom_keyboard_action_btn2_id[i]);
            custom_keyboard_btn_child.setOnClickListener(this);
        }

        for (int i = 0; i < move_chart_btn_id.length; ++i) {
            ImageButton move_chart_btn = (ImageButton) findViewById(move_chart_btn_id[i]);
            move_chart_btn.setOnClickListener(this);
        }
    }

    /**
     * The edit fields use a touch listener instead of a click listener, so the activity can choose
     * the active field and keep the system keyboard hidden.
     */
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
        addPriceLayout.setOnClickListener(this);
        priceSetting.setOnClickListener(this);
        new_volume.setOnTouchListener(this);
        new_percentage.setOnTouchListener(this);
        volume_switch.setOnCheckedChangeListener(this);

        attachKeyboardListeners();
    }

    /**
     * Configures and loads the local chart page. The bridge is registered as "android", the name
     * that the init and state scripts call back through. The page-finished event in WebVC then
     * starts loadChartData.
     */
    private void initWebViewConfig() {
        Helper.webConfig(chart.getSettings());
        chart.setWebViewClient(new WebVC());
        chart.setWebChromeClient(new WebCC());
        chart.setVerticalScrollBarEnabled(false);
        chart.setHorizontalScrollBarEnabled(false);
        chart.getSettings().setUseWideViewPort(false);
        chart.setBackgroundColor(Color.TRANSPARENT);
        // An accessType of 0 loads the dev variant of the page.
        if (AppConfig.accessType == 0) {
            chart.loadUrl("file:///android_asset/chart-v2/index_land_dev.html");
        } else {
            chart.loadUrl("file:///android_asset/chart-v2/index_land.html");
        }
        chart.addJavascriptInterface(this, "android");

        // Remote WebView debugging is switched on only for debuggable builds on API 19 or higher.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }

    /**
     * Fills the header and entry fields from the values set by initMultiplier. periodBtn reads the
     * same stored index that init used for currTime, so the label and the loaded period agree.
     */
    private void initLayoutValue() {
        delete_message.setText("Delete " + stock.getName() + " Volume Alert");
        periodBtn.setText(period_btn_string_id[prefs.getInt("alert_time_frame_index", 4)]);
        priceSetting.setText(volume + multiplierString);
        new_volume.setText(volume + multiplierString);
        new_percentage.setText("0.00%");
        stockName.setText("Volume Alert");
    }

    /**
     * Reads the stock's rows from the local database with LIKE on the stock id. With several rows
     * the last one wins, and with no rows group_id stays 0.
     */
    private void initStockGroupId() {
        db.openToRead();
        Cursor cursor = db.select("" +
                " (ID LIKE '" + stock.getStockId() + "') ");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            group_id = cursor.getInt(cursor.getColumnIndex("GROUPID"));
            cursor.moveToNext();
        }
        db.close();
        cursor.close();
    }

    /**
     * Picks the unit from the starting volume passed in the intent. For 2,500,000 it chooses " M",
     * so currentVolume is 2.5 and volume is "2.50". For 45,000 it chooses " K" with 45.0. Below
     * 1000 the multiplier stays 1 and the unit string stays empty.
     */
    private void initMultiplier() {
        if (params.getLong("currentVolume") >= 1000000) {
            multiplier = 1000000;
            multiplierString = " M";
            defaultMultiplier = 1000000;
            defaultMultiplierString = " M";
        } else if (params.getLong("currentVolume") >= 1000) {
            multiplier = 1000;
            multiplierString = " K";
            defaultMultiplier = 1000;
            defaultMultiplierString = " K";
        }
        Helper.log(Log.INFO, " Multiplier ", "" + multiplier + " , " + multiplierString + " || currentVolume " + params.getLong("currentVolume"));
        // Dividing by a double keeps the fraction. For example 1,234,567 / 1,000,000.0 gives
        // 1.234567, which is shown as "1.23".
        currentVolume = (params.getLong("currentVolume") / (multiplier * 1.0));
        volume = "" + format.format(currentVolume);
    }

    /**
     * Highlights the period button whose keyword equals currTime and resets the others. This
     * relies on the parallel arrays sharing index i.
     */
    private void setPeriodColor() {
        for (int i = 0; i < period_id.length; i++) {
            if (currTime.equals(period_keyword[i])) {
                period_btn_list.get(i).setTextColor(getResources().getColor(R.color.selected_alert_period_text_color));
            } else {
                period_btn_list.get(i).setTextColor(getResources().getColor(R.color.alert_period_text_color));
            }
        }
    }

    /**
     * Builds the request that both the chart API and the page's init receive. OHLCArea is true,
     * which means area style, when isCandle is false. The volume pane is always requested.
     */
    private JSONObject prepareForLoadingWebView() {
        JSONObject chartParam = new JSONObject();

        try {
            chartParam.put("Broker", "NorleNia");
            chartParam.put("MaxRecord", currRecord);
            chartParam.put("Stock", stock.getName());
            chartParam.put("Period", currTime);
            JSONObject chartList = new JSONObject()
                    .put("OHLCArea", !isCandle)
                    .put("Volume", true);
            chartParam.put("ChartList", chartList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return chartParam;
    }

    /**
     * Waits 500 ms, then runs the page's init script. When the page is ready it calls
     * android.closeLoad, and it routes its create, update and delete alert callbacks to the bridge
     * methods. current is in raw units, for example 2.5 × 1,000,000 = 2,500,000.
     */
    private void setWebViewData(final JSONObject chartParam, final JSONObject chartData) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                final String script = "javascript:" +
                        "$HSPROXY.init({" +
                        "hRatio:" +
                        "[[],[],[{top:0,height:.3},{top:.3,height:.7}]]," +
                        "scrollbar:{enabled:false}," +
                        "navigator:{enabled:false}," +
                        "api:{" +
                        "params:[" + chartParam.toString() + "]," +
                        "colorUrl:'https://api.chart-provider.example/chartv2/getChartColorPattern.aspx?Pattern=KS'" +
                        "}," +
                        "callback:function(){android.closeLoad();}," +
                        "state:'alert-draw'," +
                        "stateOpt:{" +
                        "nonNegative:true ," +
                        "enableNumericSymbol:true ," +
                        "allowClipPath:'clip-path-1'," +
                        "current:" + currentVolume * defaultMultiplier + "," +
                        "onCreate:function(a){android.addedAlertPrice(a);}," +
                        "onUpdate:function(a,b){android.updateAlertPrice(a,b);}," +
                        "onDelete:function(a,b){android.deleteAlertPrice(a,b);}" +
                        "}," +
                        "areaColor:'transparent'," +
                        "xAxis:{length:100}," +
                        "data:" + chartData.toString() + "," +
                        "plotOptions:{" +
                        "series:{" +
                        "enableMouseTracking:false" +
                        "}" +
                        "}" +
                        "},true);";
                chart.loadUrl(script);
            }
        }, 500);
    }

    /**
     * Reads Data.StockAlert keyed by the stock id, then that entry's VolumeAlert array. Both lists
     * are replaced first, so a fresh response drops any earlier edits. If any alert is on, the
     * master switch is turned on without firing its listener. When the stock is absent, the
     * loading dialog closes and an empty settings panel is shown. A JSON error leaves both lists
     * empty.
     */
    private void setVolumeAlertData(JSONObject object) {
        Helper.log(Log.INFO, "#############", object.toString());
        alertVolumeModelList = new ArrayList<>();
        delVolumeModelList = new ArrayList<>();
        try {
            JSONObject stockAlert = object.getJSONObject("Data");
            stockAlert = stockAlert.getJSONObject("StockAlert");

            if (stockAlert.has("" + stock.getStockId())) {

                JSONObject stockAlertObj = stockAlert.getJSONObject("" + stock.getStockId());
                JSONArray volumeAlert = stockAlertObj.getJSONArray("VolumeAlert");
                // resultObj keeps the server array, so backing out without saving returns that
                // array unchanged.
                resultObj = volumeAlert;

                for (int i = 0; i < volumeAlert.length(); ++i) {
                    if (volumeAlert.optJSONObject(i).optBoolean("IsOn")) {
                        turnOnVolumeSwitch();
                    }
                    AlertPriceListModel alert = initAlertVolumeModel(volumeAlert.getJSONObject(i));
                    alertVolumeModelList.add(alert);
                }
                initVolumeInChart();
                hideTopRightButton();
            } else {
                Helper.closeLoadingDialog();
                showLayout(noti_setting);
                buildVolumeListUI();
                hideTopRightButton();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Splits a raw volume into a value and a unit. For example 2,500,000 becomes price 2.5 with
     * multiplier 1,000,000, and 750 becomes 750 with 1. Entries from the server are not new, so
     * deleting one adds it to delVolumeModelList.
     */
    private AlertPriceListModel initAlertVolumeModel(JSONObject object) throws JSONException {
        AlertPriceListModel alert = new AlertPriceListModel();
        int multiplier = getMultiplier((long) object.getDouble("Volume"));
        alert.setPrice(object.getDouble("Volume") / multiplier);
        alert.setMultiplier(multiplier);
        alert.setOn(object.getBoolean("IsOn"));
        alert.setNew(false);
        return alert;
    }

    /**
     * Puts the chart in currChartState, draws a line for each alert, closes the loading dialog and
     * rebuilds the list. It is called both from setVolumeAlertData and from closeLoad. The
     * settings panel opens when the stored preference asks for it, or on the first call when no
     * alert is on; isShownSettingFirstTime limits that second case to once.
     */
    private void initVolumeInChart() {
        changeChartState();
        setVolumeToChart();
        Helper.closeLoadingDialog();
        buildVolumeListUI();
        if (prefs.getBoolean("alert_isShow_noti_setting", false) ||
                (checkAllTurnOfAlert() && isShownSettingFirstTime)) {
            showLayout(noti_setting);
            hideTopRightButton();
        }
        isShownSettingFirstTime = false;
    }

    /**
     * Passes the add, back and refresh icons to Helper.getColorDrawable with their colours.
     */
    private void initIconColor() {
        Drawable addHead = getResources().getDrawable(R.drawable.ic_action_add_head);
        Helper.getColorDrawable(addHead, getResources().getColor(R.color.nav_icon));
        Drawable back = getResources().getDrawable(R.drawable.ic_action_back);
        Helper.getColorDrawable(back, getResources().getColor(R.color.nav_icon));
        Drawable expandMore = getResources().getDrawable(R.drawable.mkt_icon_alert_refresh);
        Helper.getColorDrawable(expandMore, getResources().getColor(android.R.color.darker_gray));
    }

    /**
     * Sets the repeat flag on every entry in the list.
     */
    private void setRepeatState(boolean state) {
        for (int i = 0; i < alertVolumeModelList.size(); ++i) {
            alertVolumeModelList.get(i).setRepeat(state);
        }
    }

    /**
     * Returns true when no entry is on, so an empty list also gives true. The null branch falls
     * back to the intent's "isOn" extra, and to true when that extra is absent.
     */
    private boolean checkAllTurnOfAlert() {
        boolean result = true;
        if (alertVolumeModelList == null) {
            if (params.containsKey("isOn")) {
                result = params.getBoolean("isOn");
            }
            return result;
        }
        for (int i = 0; i < alertVolumeModelList.size(); ++i) {
            if (alertVolumeModelList.get(i).isOn()) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Draws each alert at its raw volume. The line is fully opaque when the alert is on and at 0.4
     * opacity when it is off.
     */
    private void setVolumeToChart() {
        for (int i = 0; i < alertVolumeModelList.size(); ++i) {
            AlertPriceListModel alertPriceModel = alertVolumeModelList.get(i);
            long volume = (long) (alertPriceModel.getPrice() * alertPriceModel.getMultiplier());
            addPriceToChart(volume);
            setPriceOpacityToChart(volume, alertPriceModel.isOn());
        }
    }

    /**
     * Fits the chart's axes to the alert lines after a keypad change.
     */
    private void toggleChart() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                String script = "javascript:$HSPROXY.fitAlertState(true);$HSPROXY.toggleFitAlert(true);";
                chart.loadUrl(script);
            }
        });
    }

    /**
     * Posting lets this run from any caller, and posts run in order, so a delete posted before an
     * add is applied first.
     */
    private void addPriceToChart(final long _volume) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Helper.log(Log.INFO, "@#@@@@@@ addd price in chart @@@@@@@@@@@", "volume : " + _volume);
                String script = "javascript:$HSPROXY.createAlert(" + _volume + ");";
                chart.loadUrl(script);
            }
        });
    }

    /**
     * Chart lines are identified by their volume, and an alert that is off is drawn at 0.4
     * opacity.
     */
    private void setPriceOpacityToChart(final double _price, final boolean isOn) {
        final double opacity = (isOn) ? 1 : 0.4;
        handler.post(new Runnable() {
            @Override
            public void run() {
                String script = "javascript:$HSPROXY.opacityAlert(" + _price + "," + opacity + ");";
                chart.loadUrl(script);
            }
        });
    }

    /**
     * The page identifies lines by value, so the value passed must be the exact one the line was
     * drawn at. addedAlertPrice passes the unrounded value to remove the line the user just drew.
     */
    private void deletePriceInChart(final double _volume) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Helper.log(Log.INFO, "@#@@@@@@ Delete price in chart @@@@@@@@@@@", "" + _volume);
                String script = "javascript:$HSPROXY.deleteAlert(" + _volume + ");";
                chart.loadUrl(script);
            }
        });
    }

    /**
     * Unlike the other chart helpers, this calls loadUrl directly, so it must be called on the
     * main thread.
     */
    private void updatePriceInChart(final double old_price, final double new_price) {
        Helper.log(Log.INFO, "@#@@@@@@ Update price in chart @@@@@@@@@@@", "old price : " + old_price + " , new price : " + new_price);
        String script = "javascript:$HSPROXY.updateAlert(" + old_price + "," + new_price + ");";
        chart.loadUrl(script);
    }

    /**
     * Applies currChartState again with the same options and callbacks as the init script.
     * showLayout(RelativeLayout) switches the chart to 'alert-none', and this method restores the
     * mode.
     */
    private void changeChartState() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Helper.log(Log.INFO, "change chart state", currChartState);
                String setStateScript =
                        "javascript:$HSPROXY.stateManager.setState" +
                                "('" + currChartState + "'," +
                                "{nonNegative:true ," +
                                "enableNumericSymbol:true ," +
                                "allowClipPath:'clip-path-1'," +
                                "current:" + (currentVolume * defaultMultiplier) + "," +
                                "onCreate:function(a){android.addedAlertPrice(a);}," +
                                "onUpdate:function(a,b){android.updateAlertPrice(a,b);}," +
                                "onDelete:function(a,b){android.deleteAlertPrice(a,b);}" +
                                "});";
                chart.loadUrl(setStateScript);
            }
        });
    }

    /**
     * Sets the 'alert-none' state with the same options. Because it is posted, a changeChartState
     * posted right after it wins. bottomBarEventHandler relies on this when it opens the move
     * panel.
     */
    private void disableChartState() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                String setStateScript =
                        "javascript:$HSPROXY.stateManager.setState" +
                                "('alert-none'," +
                                "{nonNegative:true ," +
                                "enableNumericSymbol:true ," +
                                "allowClipPath:'clip-path-1'," +
                                "current:" + (currentVolume * defaultMultiplier) + "," +
                                "onCreate:function(a){android.addedAlertPrice(a);}," +
                                "onUpdate:function(a,b){android.updateAlertPrice(a,b);}," +
                                "onDelete:function(a,b){android.deleteAlertPrice(a,b);}" +
                                "});";
                chart.loadUrl(setStateScript);
            }
        });
    }

    /**
     * Shifts one edge of the chart scale by value steps. It is not posted, so it is only called
     * from click handling on the main thread.
     */
    private void moveChart(String action, int value) {
        final String script = "javascript:$HSPROXY.scale('" + action + "'," + value + ");";
        chart.loadUrl(script);
    }

    /**
     * The listener is detached around setChecked so that onCheckedChanged does not run
     * toggleAllNoti and switch every alert on.
     */
    private void turnOnVolumeSwitch() {
        volume_switch.setOnCheckedChangeListener(null);
        volume_switch.setChecked(true);
        volume_switch.setOnCheckedChangeListener(this);
    }

    /**
     * The chart page calls this on a non-UI thread after the user draws a line, so the work is
     * posted. The drawn line is replaced by one at the rounded volume; for example a line drawn at
     * 1,234,567 is saved and redrawn at 1,230,000. If the rounded volume is a duplicate, the
     * dialog shows and no line is left.
     */
    @JavascriptInterface
    public void addedAlertPrice(final double volume) {
        final long _volume = volumeSpreadModulation(volume);
        handler.post(new Runnable() {
            @Override
            public void run() {
                showSaveBtn();
                turnOnVolumeSwitch();
                // Removes the line at the unrounded value the page created, before the rounded one
                // is drawn.
                deletePriceInChart(volume);
                // The limit dialog appears once the list already holds more than five entries.
                if (alertVolumeModelList.size() > 5) {
                    showAddLimitDialog();
                } else {
                    Helper.log(Log.INFO, "@@@@@@@@@@@@@@@@@@@@@ Create", "" + _volume + " : model size " + alertVolumeModelList.size());
                    if (checkDuplicatePrice(_volume)) {
                        showDuplicateDialog();
                        return;
                    }
                    appendModelPriceAlert(_volume);
                    addPriceToChart(_volume);
                    updateState(0, 0, _volume);
                }
            }
        });
    }

    /**
     * Called when the user drags a line from oldVolume to newVolume. Both values are rounded
     * before matching. On success the old entry is removed, and moved to the deletion list if it
     * was saved, then the new one is added and a type 1 step is pushed. On a duplicate the dragged
     * line is removed and the old line is drawn again.
     */
    @JavascriptInterface
    public void updateAlertPrice(final double oldVolume, final double newVolume) {
        final long _newVolume = volumeSpreadModulation(newVolume);
        final long _oldVolume = volumeSpreadModulation(oldVolume);
        handler.post(new Runnable() {
            @Override
            public void run() {
                Helper.log(Log.INFO, "@@@@@@@@@@@@@@@@ Update chart @@@@@@@@@@", "" + oldVolume + " , " + newVolume + " : model size " + alertVolumeModelList.size());
                showSaveBtn();
                deletePriceInChart(newVolume);
                if (!checkDuplicatePrice(_newVolume)) {
                    // The multiplier field is left at the unit of the new volume afterwards. That
                    // unit then stays the keypad unit until something resets it.
                    multiplier = getMultiplier(_oldVolume);
                    deleteModelVolumeAlert(_oldVolume);
                    multiplier = getMultiplier(_newVolume);
                    addPriceToChart(_newVolume);
                    appendModelPriceAlert(_newVolume);
                    updateState(1, _oldVolume, _newVolume);
                } else {
                    showDuplicateDialog();
                    addPriceToChart(_oldVolume);
                }
            }
        });
    }

    /**
     * Called when the page asks to delete a line. Both values are rounded, and the confirmation
     * dialog decides what happens.
     */
    @JavascriptInterface
    public void deleteAlertPrice(final long oldVolumeRaw, final long newVolumeRaw) {
        final long _oldVolume = volumeSpreadModulation(oldVolumeRaw);
        final long _newVolume = volumeSpreadModulation(newVolumeRaw);
        handler.post(new Runnable() {
            @Override
            public void run() {
                Helper.log(Log.INFO, "@@@@@@@@@@@@@@@@@@@@@ delete", "" + _oldVolume + " : " + _newVolume);
                showSaveBtn();
                showDeletePriceAlertDialog(_oldVolume, _newVolume);
            }

        });
    }

    /**
     * Confirming removes every entry matching either rounded value and records a type 2 step with
     * the old volume. Cancelling draws the old line again.
     */
    private void showDeletePriceAlertDialog(final long _oldVolume, final long _newVolume) {
        new AlertDialog.Builder(VolumeAlert.this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("Delete")
                .setMessage("Are you sure you want delete?")
                .setPositiveButton("Delete", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteModelVolumeAlert(_oldVolume);
                        deleteModelVolumeAlert(_newVolume);
                        updateState(2, 0, _oldVolume);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        addPriceToChart(_oldVolume);
                    }
                }).show();
    }

    /**
     * Asks before deleting all volume alerts of this stock on the server. The activity finishes
     * once the server accepts.
     */
    private void showDeleteStockAlert() {
        new AlertDialog.Builder(VolumeAlert.this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("Delete")
                .setMessage("Are you sure you want delete?")
                .setPositiveButton("Delete",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Helper.showLoadingDialog(VolumeAlert.this);
                                stopAlert("" + stock.getStockId());
                            }
                        }).setNegativeButton("Cancel", null).show();
    }

    /**
     * When the session check passes, resultObj becomes an empty array, so the caller receives no
     * alerts. The loading dialog is closed whatever the response.
     */
    private void stopAlert(String stockId) {
        initStopAlert(stockId);
        api.stopAlert(apiParams, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                Helper.closeLoadingDialog();
                Helper.log(Log.INFO, "@@@@@@@@@@@", "" + object);
                if (checkSession(status, object)) {
                    resultObj = new JSONArray();
                    sendResult();
                }
            }
        });
    }

    /**
     * Fills apiParams: StopSetting targets VolumeAlert, IsDelete is true, and VolumeAlert is an
     * empty JSON object, "{}".
     */
    private void initStopAlert(String stockId) {
        apiParams = new HashMap<>();
        JSONObject stopAlert = new JSONObject();
        apiParams.put("StopSetting", "{VolumeAlert:1}");
        apiParams.put("StockID", stockId);
        apiParams.put("IsDelete", true);
        apiParams.put("VolumeAlert", stopAlert.toString());
    }

    /**
     * The page calls this once its init finishes. It does nothing while the model list is empty.
     */
    @JavascriptInterface
    public void closeLoad() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (alertVolumeModelList != null && alertVolumeModelList.size() > 0) {
                    initVolumeInChart();
                }
            }
        });
    }

    /**
     * postCallback comes from BaseActivity, and only a result of 0 lets the chart be drawn.
     */
    private void checkCookies_LoadChart(final JSONObject chartParam, JSONObject chartData) {
        try {
            if (postCallback(chartData) == 0) {
                setWebViewData(chartParam, chartData);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * isLoad is set first so that WebVC does not start another fetch. Cached data for currTime is
     * drawn at once; otherwise the data is fetched and cached. The loading dialog closes in both
     * paths, even when the session check fails.
     */
    private void loadChartData() {
        final JSONObject chartParam = prepareForLoadingWebView();
        isLoad = true;
        apiParams = new HashMap<>();
        // The JSON is wrapped in brackets as a one-element array string, with escaped quotes
        // turned back into plain quotes.
        apiParams.put("param", "[" + chartParam.toString().replace("\\\"", "\"") + "]");
        Helper.showLoadingDialog(this);

        if (chartDataList.containsKey(currTime)) {
            setWebViewData(chartParam, chartDataList.get(currTime));
            Helper.closeLoadingDialog();
        } else {
            api.getChartData(apiParams, new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject object, AjaxStatus status) {
                    if (checkSession(status, object)) {
                        chartDataList.put(currTime, object);
                        checkCookies_LoadChart(chartParam, object);
                    }
                    Helper.closeLoadingDialog();
                }
            });
        }
    }

    /**
     * Sends the deletions and then the current entries. On Success the deletion list is cleared
     * and each entry is marked not new, so later removals are sent as deletes, and the back button
     * returns. On failure the server's Message is shown. The loading dialog closes either way.
     */
    private void saveAlertVolume() {
        JSONArray alertVolumeArray = prepareSetAlertVolumeData();
        apiParams = new HashMap<>();
        apiParams.put("VolumeAlert", alertVolumeArray.toString());
        Helper.showLoadingDialog(this);
        api.setAlertPrice(apiParams, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                Log.d("BaseActivity", "callback() called with: " + "url = [" + url + "], object = [" + object + "], status = [" + status + "]");
                if (checkSession(status, object)) {
                    try {
                        if (object.getBoolean("Success")) {
                            delVolumeModelList.clear();
                            for (AlertPriceListModel alert : alertVolumeModelList) alert.setNew(false);
                            showBackButton();
                        } else {
                            showMessageDialog(object.getString("Message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Helper.closeLoadingDialog();
            }
        });
    }

    /**
     * Shows a server or validation message with the app's dialog title and a single Ok button.
     */
    private void showMessageDialog(String s) {
        new AlertDialog.Builder(VolumeAlert.this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(Helper.getDialogTitleText(this))
                .setMessage(s)
                .setPositiveButton("Ok", null)
                .show();
    }

    /**
     * Deletions come first with IsDelete true, then current entries with false. Volumes are sent
     * raw, for example 2.5 × 1,000,000 becomes 2,500,000.
     */
    private JSONArray prepareSetAlertVolumeData() {
        JSONArray alertVolumeArray = new JSONArray();
        // delete
        for (int i = 0; i < delVolumeModelList.size(); ++i) {
            JSONObject alertVolumeObj = new JSONObject();
            AlertPriceListModel alert_vol = delVolumeModelList.get(i);

            try {
                alertVolumeObj.put("StockID", stock.getStockId());
                alertVolumeObj.put("Volume", (long) (alert_vol.getPrice() * alert_vol.getMultiplier()));
                alertVolumeObj.put("IsOn", alert_vol.isOn());
                alertVolumeObj.put("IsDelete", true);
                alertVolumeArray.put(alertVolumeObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // resultObj refers to the same array object, so the entries appended below also end up in
        // it. sendResult therefore returns the full list.
        resultObj = alertVolumeArray;

        // my data
        for (int i = 0; i < alertVolumeModelList.size(); ++i) {
            JSONObject alertVolumeObj = new JSONObject();
            AlertPriceListModel alert_vol = alertVolumeModelList.get(i);

            try {
                alertVolumeObj.put("StockID", stock.getStockId());
                alertVolumeObj.put("Volume", (long) (alert_vol.getPrice() * alert_vol.getMultiplier()));
                alertVolumeObj.put("IsOn", alert_vol.isOn());
                alertVolumeObj.put("IsDelete", false);
                alertVolumeArray.put(alertVolumeObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return alertVolumeArray;
    }

    /**
     * Runs once, from init. The WebView is configured only after the models are filled, so the
     * page load and its closeLoad callback come after the alert list is ready.
     */
    private void loadVolumeAlertData() {
        apiParams = prepareLoadVolumeData();
        api.getAlertPrice(apiParams, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                try {
                    if (postCallback(object) == 0) {
                        setVolumeAlertData(object);
                        initWebViewConfig();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds the request as StockID plus ShowSetting, which holds '{"VolumeAlert":true}'.
     */
    private HashMap<String, Object> prepareLoadVolumeData() {
        HashMap<String, Object> param = new HashMap<>();
        try {
            param.put("StockID", stock.getStockId());
            JSONObject obj = new JSONObject();
            obj.put("VolumeAlert", true);
            param.put("ShowSetting", obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return param;
    }

    /**
     * The LinearLayout overload only changes visibility.
     */
    private void showLayout(LinearLayout layout) {
        layout.setVisibility(View.VISIBLE);
    }

    /**
     * Showing any RelativeLayout panel, whether the settings list, the entry panel or the move
     * panel, first posts 'alert-none' to the chart.
     */
    private void showLayout(RelativeLayout layout) {
        disableChartState();
        layout.setVisibility(View.VISIBLE);
    }

    private void hideLayout(LinearLayout layout) {
        layout.setVisibility(View.GONE);
    }

    private void hideLayout(RelativeLayout layout) {
        layout.setVisibility(View.GONE);
    }

    /**
     * Stores the index so the next opening starts on the same period. It also updates the label
     * and colours, closes the period bar and loads the chart from cache or the network.
     */
    private void afterPeriodBtnClick(int index) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("alert_time_frame_index", index);
        editor.commit();
        currTime = period_keyword[index];
        periodBtn.setText(getResources().getString(period_btn_string_id[index]));
        setPeriodColor();
        hideLayout(periodBar);
        loadChartData();
    }

    /**
     * Rebuilds the rows from the sorted list. The content description of each row's views holds
     * its index into alertVolumeModelList, which onClick, toggleNoti and onLongClick parse.
     * Entries flagged isDelete get no row. Sorting first keeps the row order in line with those
     * indexes.
     */
    private void buildVolumeListUI() {
        volAlert_item.removeAllViews();
        sortVolList();
        for (int i = 0; i < alertVolumeModelList.size(); ++i) {
            View v = getLayoutInflater().inflate(R.layout.mkt_rows_alert_price_item, null, true);
            PriceHolder holder = initVolElement(v, new PriceHolder());
            AlertPriceListModel item = alertVolumeModelList.get(i);
            if (!item.isDelete()) {
                // Shows the value in its own unit, for example "2.50" followed by the entry's
                // multiplier text.
                holder.price.setText(format.format(item.getPrice()) + item.getMultiplierText());
                holder.price.setContentDescription("" + i);
                holder.turn_on.setContentDescription("" + i);
                holder.turn_off.setContentDescription("" + i);

                if (item.isOn()) {
                    holder.turn_on.setVisibility(View.VISIBLE);
                    holder.turn_off.setVisibility(View.GONE);
                } else {
                    holder.turn_on.setVisibility(View.GONE);
                    holder.turn_off.setVisibility(View.VISIBLE);
                }
                volAlert_item.addView(v);
            }
        }
        volAlert_item.invalidate();
        // notify needs the container's monitor, hence the synchronized block. It wakes any thread
        // waiting on volAlert_item.
        synchronized (volAlert_item) {
            volAlert_item.notify();
        }
    }

    /**
     * The price text opens the editor on click and asks to remove on long click. The two state
     * icons toggle the alert on click.
     */
    private PriceHolder initVolElement(View v, PriceHolder holder) {
        holder.price = (TextView) v.findViewById(R.id.price);
        holder.turn_on = (ImageView) v.findViewById(R.id.setting_on);
        holder.turn_off = (ImageView) v.findViewById(R.id.setting_off);
        holder.price.setOnClickListener(this);
        holder.turn_on.setOnClickListener(this);
        holder.turn_off.setOnClickListener(this);
        holder.price.setOnLongClickListener(this);
        return holder;
    }

    /**
     * Shows one top-right control depending on the visible panel: the add button over the settings
     * list, the volume reset over the entry panel, and undo otherwise. isShown also needs every
     * ancestor to be visible.
     */
    private void hideTopRightButton() {
        if (noti_setting.isShown()) {
            refreshBtn.setVisibility(View.GONE);
            addPriceAlert.setVisibility(View.VISIBLE);
            priceSetting.setVisibility(View.GONE);
        } else if (addPriceLayout.isShown()) {
            refreshBtn.setVisibility(View.GONE);
            addPriceAlert.setVisibility(View.GONE);
            priceSetting.setVisibility(View.VISIBLE);
        } else {
            refreshBtn.setVisibility(View.VISIBLE);
            addPriceAlert.setVisibility(View.GONE);
            priceSetting.setVisibility(View.GONE);
        }
    }

    /**
     * Puts {"result": resultObj} as the string extra "volAlertObj" on the launching intent, sets
     * TURNOFF_NOTI and finishes. resultObj is the server list, the last sent array, or empty after
     * a stop.
     */
    private void sendResult() {
        JSONObject data = new JSONObject();
        try {
            data.put("result", resultObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getIntent().putExtra("volAlertObj", data.toString());
        Helper.log(Log.INFO, "@@@@@@@ current result @@@@@@@", data.toString());
        setResult(TURNOFF_NOTI, getIntent());
        finish();
    }

    /**
     * This is the first link in onClick's dispatch chain, and each handler passes ids it doesn't
     * match to the next: move, period, bottom bar, top bar, then keypad. The top edge uses +1 for
     * up, while the bottom edge uses −1 for up.
     */
    private void moveChartEventHandler(View v) {
        switch (v.getId()) {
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
            default:
                periodBarEventHandler(v);
                break;
        }
    }

    /**
     * The period buttons map to indexes 0 to 6, in the same order as period_keyword. timeBtn shows
     * or hides the bar.
     */
    private void periodBarEventHandler(View v) {
        switch (v.getId()) {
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
            case R.id.timeBtn:
                if (!periodBar.isShown()) showLayout(periodBar);
                else hideLayout(periodBar);
                break;
            default:
                bottomBarEventHandler(v);
                break;
        }
    }

    /**
     * When switching to move or draw, showLayout posts 'alert-none' first and changeChartState
     * posts the new state, so the handler's order applies 'alert-move' last. Settings visibility
     * is stored in prefs so that initVolumeInChart reopens the panel next time.
     */
    private void bottomBarEventHandler(View v) {
        switch (v.getId()) {
            case R.id.move_graph:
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
            case R.id.hide_volume_alert_list:
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("alert_isShow_noti_setting", false);
                editor.commit();
                hideLayout(noti_setting);
                changeChartState();
                hideTopRightButton();
                break;
            case R.id.show_setting:
                if (alertVolumeModelList != null) {
                    editor = prefs.edit();
                    editor.putBoolean("alert_isShow_noti_setting", true);
                    editor.commit();
                    showLayout(noti_setting);
                    buildVolumeListUI();
                    hideTopRightButton();
                }
                break;
            default:
                topBarEventHandler(v);
                break;
        }
    }

    /**
     * Refresh undoes, back returns resultObj, save opens the save dialog, add checks the limit,
     * tapping the entry panel background closes it and done validates the input. volume_setting
     * resets the keypad to the starting volume in the default unit.
     */
    private void topBarEventHandler(View v) {
        switch (v.getId()) {
            case R.id.refresh:
                undoState();
                break;
            case R.id.menuBack:
                sendResult();
                break;
            case R.id.delete_btn:
                showDeleteStockAlert();
                break;
            case R.id.save:
                showSaveDialog();
                break;
            case R.id.add_price_alert:
                if (alertVolumeModelList.size() > 5) {
                    showAddLimitDialog();
                } else {
                    showAddAlertVolume();
                }
                break;
            case R.id.add_price_layout:
                closeAddAlertPrice();
                break;
            case R.id.top_done:
                checkMinimumPercent();
                break;
            case R.id.volume_setting:
                // Plain double text is used here, so a currentVolume of 2.5 gives "2.5", not
                // "2.50".
                volume = "" + currentVolume;
                multiplier = defaultMultiplier;
                multiplierString = defaultMultiplierString;
                setPriceAndPercent();
                break;
            default:
                calculatorEventHandler(v);
                break;
        }
    }

    /**
     * This is the last link. Any id not matched is read as a digit from its content description
     * and typed into the active field.
     */
    private void calculatorEventHandler(View v) {
        switch (v.getId()) {
            case R.id.numdot:
                pressDot();
                break;
            case R.id.num_clear:
                clearPriceAndPercent();
                break;
            case R.id.clear_multiplier:
                setMultiplier(1, "");
                break;
            case R.id.thousand:
                setMultiplier(1000, " K");
                break;
            case R.id.million:
                setMultiplier(1000000, " M");
                break;
            case R.id.backspace:
                // Backspace is passed as −1 to the active field's editor.
                if (currentEditTextActive == R.id.current_volume) {
                    calculateAndsetVolume(-1);
                } else {
                    calculateAndsetPercent(-1);
                }
                break;
            default:
                if (currentEditTextActive == R.id.current_volume) {
                    pressNumpadWithVolumeMode(v);
                } else {
                    pressNumpadWithPercentMode(v);
                }
                break;
        }
    }

    /**
     * The dispatch chain runs first for each click. After it, a price row opens the editor with
     * that entry's value and unit, and the state icons toggle the entry. The index comes from the
     * content description set in buildVolumeListUI.
     */
    @Override
    public void onClick(View v) {
        moveChartEventHandler(v);
        switch (v.getId()) {
            case R.id.price:
                isEdit = true;
                int index = Integer.parseInt(v.getContentDescription().toString());
                AlertPriceListModel cAlert = alertVolumeModelList.get(index);
                showAddAlertVolume(cAlert.getPrice(), cAlert.getMultiplier(), cAlert.getMultiplierText());
                break;
            case R.id.setting_on:
                showSaveBtn();
                // The setting_on icon means the entry is on now, so passing true turns it off.
                // setting_off passes false, which turns the entry on and also turns the master
                // switch on.
                toggleNoti(Integer.parseInt(v.getContentDescription().toString()), true);
                break;
            case R.id.setting_off:
                showSaveBtn();
                turnOnVolumeSwitch();
                toggleNoti(Integer.parseInt(v.getContentDescription().toString()), false);
                break;
        }
    }

    /**
     * Changing the unit keeps the typed digits and recomputes the percent, so "3" means 3,000 in K
     * and 3,000,000 in M.
     */
    private void setMultiplier(int multiplier, String text) {
        this.multiplier = multiplier;
        this.multiplierString = text;
        setPriceAndPercent();
    }

    /**
     * Sets volume to "0" and percent to "0", with the positive colour.
     */
    private void clearPriceAndPercent() {
        volume = "0";
        percent = "0";
        new_volume.setText(volume + multiplierString);
        new_percentage.setText(percent + "%");
        new_percentage.setTextColor(getResources().getColor(R.color.bg_heat_gt3));
    }

    /**
     * Pops the last step and reverses it: an add is removed, a move removes the new value and
     * restores the old one, and a delete is restored. The reversals push no steps, so an undo
     * can't itself be undone. When the stack empties, the refresh icon is set back to its grey
     * state.
     */
    private void undoState() {
        if (alertKeepState.size() > 0) {
            showSaveBtn();
            AlertKeepStateModel alertKeepModel = alertKeepState.get(alertKeepState.size() - 1);
            alertKeepState.remove(alertKeepState.size() - 1);
            if (alertKeepState.size() == 0) {
                Drawable back = getResources().getDrawable(R.drawable.mkt_icon_alert_refresh);
                Helper.getColorDrawable(back, getResources().getColor(android.R.color.darker_gray));
                refreshBtn.setImageDrawable(getResources().getDrawable(R.drawable.mkt_icon_alert_refresh));
            }
            switch (alertKeepModel.getType()) {
                case 0:
                    deleteModelVolumeAlert(alertKeepModel.getNew_volume());
                    break;
                case 1:
                    deleteModelVolumeAlert(alertKeepModel.getNew_volume());
                    addPriceToChart(alertKeepModel.getOld_volume());
                    appendModelPriceAlert(alertKeepModel.getOld_volume());
                    break;
                case 2:
                    addPriceToChart(alertKeepModel.getNew_volume());
                    appendModelPriceAlert(alertKeepModel.getNew_volume());
                    break;
            }
        }

    }

    /**
     * Checks in order: a volume of zero or less is refused, a change below −90% asks for
     * confirmation, and anything else is applied. percent is the text left by the last recompute.
     */
    private void checkMinimumPercent() {
        double _percent = Double.parseDouble(percent);
        double _volume = Double.parseDouble(volume);
        if (_volume <= 0) {
            showPriceBelowZeroDialog();
        } else if (_percent < minimumPercent) {
            showConfirmMinimumPercentDialog();
        } else {
            doneClick();
        }
    }

    /**
     * old_price is 0 when adding, because showAddAlertVolume() sets oldVolume to 0. For example,
     * editing 2.5 M to 3 M gives old 2,500,000 and new 3,000,000: the old line is removed, the
     * model is replaced, a type 1 step is pushed, the new line is drawn and the chart is fitted.
     */
    private void doneClick() {
        closeAddAlertPrice();
        long old_price = (long) (oldVolume * oldMultiplier),
                new_price = (long) (Double.parseDouble(volume) * multiplier);
        // An unchanged value does nothing beyond closing the panel.
        if (old_price != new_price) {
            turnOnVolumeSwitch();
            showSaveBtn();
            if (!checkDuplicatePrice()) {
                long _volume;
                if (isEdit) {
                    isEdit = false;
                    Helper.log(Log.INFO, "@@@@@@@@@@@@@@ Done Click @@@@@@@@@@@@@@", "old vol : " + old_price + " new vol : " + new_price);
                    deletePriceInChart(old_price);
                    updateModelPriceAlert();
                    updateState(1, old_price, new_price);
                } else {
                    _volume = (long) (Double.parseDouble(volume) * multiplier);
                    appendModelPriceAlert();
                    updateState(0, 0, _volume);
                }
                addPriceToChart((long) (Double.parseDouble(volume) * multiplier));
                toggleChart();
            } else {
                showDuplicateDialog();
            }
        }
    }

    /**
     * Save replaces the back and done buttons. The isShown check avoids redoing this when save is
     * already visible.
     */
    private void showSaveBtn() {
        if (!saveBtn.isShown()) {
            saveBtn.setVisibility(View.VISIBLE);
            backBtn.setVisibility(View.GONE);
            doneBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Saving needs a VolumeAlert right with a positive day count; otherwise BaseActivity's upgrade
     * dialog opens. "No" finishes without writing the result extra.
     */
    private void showSaveDialog() {
        if (!loginData.getVirtualRightList().containsKey("VolumeAlert") ||
                ((VirtualRightListModel) loginData.getVirtualRightList().get("VolumeAlert")).getDayExpire() <= 0) {
            initUpgradeDialog();
        } else {
            new AlertDialog.Builder(VolumeAlert.this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(Helper.getDialogTitleText(this))
                    .setMessage(R.string.ks_do_you_want_to_save_change)
                    .setPositiveButton(R.string.ks_yes_en,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    saveAlertVolume();
                                }
                            }).setNegativeButton(R.string.ks_no_en,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            setResult(TURNOFF_NOTI, getIntent());
                            finish();
                        }
                    }).show();
        }
    }

    /**
     * Close sends the result, and No brings the back button back.
     */
    private void showExitDialog() {
        new AlertDialog.Builder(VolumeAlert.this)
                .setIcon(android.R.drawable.ic_dialog_alert).setTitle("Close")
                .setMessage("Do you want to close?")
                .setPositiveButton("Close",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                sendResult();
                            }
                        }).setNegativeButton("No",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showBackButton();
                    }
                }).show();
    }


    private void showConfirmMinimumPercentDialog() {
        new AlertDialog.Builder(VolumeAlert.this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(Helper.getDialogTitleText(this))
                .setMessage("Your alert price is less than -90%. Do you want to add?")
                .setPositiveButton("Add",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                doneClick();
                            }
                        }).setNegativeButton("No",
                null).show();
    }

    private void showPriceBelowZeroDialog() {
        new AlertDialog.Builder(VolumeAlert.this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(Helper.getDialogTitleText(this))
                .setMessage("Your alert volume can't set to zero")
                .setPositiveButton("Close",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                closeAddAlertPrice();
                            }
                        }).show();
    }

    private void showDuplicateDialog() {
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(Helper.getDialogTitleText(this))
                .setMessage("Duplicate volume")
                .setPositiveButton("Ok", null)
                .show();
    }

    /**
     * A new entry starts from the starting volume in the default unit. An oldVolume of 0 marks add
     * mode for doneClick.
     */
    private void showAddAlertVolume() {
        isEdit = false;
        oldVolume = 0;
        volume = "" + currentVolume;
        multiplier = defaultMultiplier;
        multiplierString = defaultMultiplierString;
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

    /**
     * Shown when the list already holds more than five entries.
     */
    private void showAddLimitDialog() {
        new AlertDialog.Builder(VolumeAlert.this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(Helper.getDialogTitleText(this))
                .setMessage(R.string.limit_alert_msg)
                .setPositiveButton(R.string.ks_ok_en, null)
                .show();
    }

    /**
     * In edit mode oldVolume and oldMultiplier are kept so that doneClick can find and replace the
     * entry. The caller sets isEdit.
     */
    private void showAddAlertVolume(double price, int price_format, String price_displays) {
        oldVolume = price;
        oldMultiplier = price_format;
        volume = "" + oldVolume;
        multiplier = oldMultiplier;
        multiplierString = price_displays;
        setPriceAndPercent();
        hideLayout(noti_setting);
        showLayout(addPriceLayout);
        showLayout(custom_keyboard_layout);
        hideTopRightButton();
        showTopDoneButton();
    }

    /**
     * Also shows the save button. showLayout(noti_setting) posts 'alert-none' to the chart.
     */
    private void closeAddAlertPrice() {
        showLayout(noti_setting);
        hideLayout(addPriceLayout);
        hideLayout(custom_keyboard_layout);
        hideTopRightButton();
        showSaveBtn();
    }

    /**
     * isOn is the entry's state before the tap, and the entry is set to the opposite. The icons in
     * the row at the same index are swapped, using children 1 and 2 of the row layout, and the
     * line's opacity is updated.
     */
    private void toggleNoti(int index, boolean isOn) {
        AlertPriceListModel alert_model = alertVolumeModelList.get(index);
        long volume = (long) (alert_model.getPrice() * alert_model.getMultiplier());
        alert_model.setOn(!isOn);
        RelativeLayout view = (RelativeLayout) volAlert_item.getChildAt(index);
        ImageView turn_on = (ImageView) view.getChildAt(1),
                turn_off = (ImageView) view.getChildAt(2);
        turn_on.setVisibility((isOn) ? View.GONE : View.VISIBLE);
        turn_off.setVisibility((isOn) ? View.VISIBLE : View.GONE);
        setPriceOpacityToChart(volume, !isOn);
    }

    /**
     * Sorts by raw volume in descending order, for example 3 M, then 500 K, then 900.
     */
    private void sortVolList() {
        if (alertVolumeModelList == null) return;
        Collections.sort(alertVolumeModelList, new Comparator<AlertPriceListModel>() {
            @Override
            public int compare(AlertPriceListModel L, AlertPriceListModel R) {
                return -Double.valueOf(L.getPrice() * L.getMultiplier())
                        .compareTo(R.getPrice() * R.getMultiplier());
            }
        });
    }

    /**
     * Records a step on the undo stack and refreshes the undo icon. old_price only carries meaning
     * for type 1.
     */
    private void updateState(int event_type, long old_price, long new_price) {
        Helper.log(Log.INFO, "update state", "type : " + event_type + " old_price : " + old_price + " new_price : " + new_price);
        Drawable back = getResources().getDrawable(R.drawable.mkt_icon_alert_refresh);
        Helper.getColorDrawable(back, getResources().getColor(R.color.nav_icon));
        refreshBtn.setImageDrawable(getResources().getDrawable(R.drawable.mkt_icon_alert_refresh));
        AlertKeepStateModel alertKeepModel = new AlertKeepStateModel();
        alertKeepModel.setType(event_type);
        alertKeepModel.setOld_volume(old_price);
        alertKeepModel.setNew_volume(new_price);
        alertKeepState.add(alertKeepModel);
    }

    /**
     * Adds the keypad value as a new entry that is on, with the fixed alert id 999. Because it is
     * marked new, removing it before a save sends nothing. Duplicates are refused.
     */
    private void appendModelPriceAlert() {
        if (!checkDuplicatePrice()) {
            AlertPriceListModel alert = new AlertPriceListModel();
            alert.setAlertId(999);
            alert.setOn(true);
            alert.setPrice(Double.parseDouble(volume));
            alert.setNew(true);
            alert.setMultiplier(multiplier);
            alertVolumeModelList.add(alert);
            buildVolumeListUI();
        } else {
            showDuplicateDialog();
        }
    }

    /**
     * Reuses the keypad path by setting volume and multiplier from a raw volume for the duration
     * of the call and restoring both afterwards. For example 1,230,000 gives multiplier 1,000,000
     * and volume "1.23".
     */
    private void appendModelPriceAlert(long _volume) {
        int oldMultiplier = multiplier;
        String oldVolume = volume;
        multiplier = getMultiplier(_volume);
        volume = "" + (_volume * 1.0 / multiplier);
        Helper.log(Log.INFO, "@@@@@@@@@ append @@@@@@@@@@", volume);
        appendModelPriceAlert();
        multiplier = oldMultiplier;
        volume = oldVolume;
    }

    /**
     * Removes the entry at the old raw value, then adds the keypad value.
     */
    private void updateModelPriceAlert() {
        deleteModelVolumeAlert((long) (oldVolume * oldMultiplier));
        appendModelPriceAlert();
    }

    /**
     * Matches by rounded volume, so an entry of 1.23 M and a price of 1,230,000 both become
     * 1,230,000. Every match is removed, and saved ones are queued for deletion. i-- after a
     * removal makes sure the next element is still checked.
     */
    private void deleteModelVolumeAlert(long price) {
        deletePriceInChart(price);
        for (int i = 0; i < alertVolumeModelList.size(); ++i) {
            Helper.log(Log.INFO, "@@@@@@@@@@@@@@@@@@@@@@ delete", (long) (alertVolumeModelList.get(i).getPrice() * (alertVolumeModelList.get(i).getMultiplier())) + " :: " + price);
            if (volumeSpreadModulation((alertVolumeModelList.get(i).getPrice()) * (alertVolumeModelList.get(i).getMultiplier()))
                    == volumeSpreadModulation(price)) {
                if (!alertVolumeModelList.get(i).isNew())
                    delVolumeModelList.add(alertVolumeModelList.get(i));
                alertVolumeModelList.remove(i--);
            }
        }
    }

    /**
     * Compares truncated raw volumes exactly, with no rounding, and ignores entries flagged
     * isDelete. For example a typed 2.5 in K becomes 2,500.
     */
    private boolean checkDuplicatePrice() {
        boolean duplicate = false;
        long _price = (long) (Double.parseDouble(volume) * multiplier);
        for (int i = 0; i < alertVolumeModelList.size(); ++i) {
            AlertPriceListModel alert = alertVolumeModelList.get(i);
            long _cAlert = (long) (alert.getPrice() * alert.getMultiplier());
            if (_cAlert == _price && !alert.isDelete()) {
                duplicate = true;
            }
        }
        return duplicate;
    }

    /**
     * Does the same check for a given raw volume.
     */
    private boolean checkDuplicatePrice(long _volume) {
        boolean duplicate = false;
        for (int i = 0; i < alertVolumeModelList.size(); ++i) {
            AlertPriceListModel alert = alertVolumeModelList.get(i);
            long _cAlert = (long) (alert.getPrice() * alert.getMultiplier());
            if (_cAlert == _volume && !alert.isDelete()) {
                duplicate = true;
            }
        }
        return duplicate;
    }

    /**
     * Right after the dot key, the digit is appended to the end and the flag is cleared. Otherwise
     * the digit is inserted at the caret.
     */
    private void pressNumpadWithVolumeMode(View v) {
        if (isDotPress) {
            appendAndSetVolume(v.getContentDescription().toString());
            isDotPress = false;
        } else {
            int number = Integer.parseInt(v.getContentDescription().toString());
            calculateAndsetVolume(number);
        }
    }

    private void pressNumpadWithPercentMode(View v) {
        if (isDotPress) {
            appendAndSetPercent(v.getContentDescription().toString());
            isDotPress = false;
        } else {
            int number = Integer.parseInt(v.getContentDescription().toString());
            calculateAndsetPercent(number);
        }
    }

    /**
     * Called when the keyboard hides, and does nothing here.
     */
    protected void onHideKeyboard() {
    }

    /**
     * The layout listener calls this each time the system keyboard appears.
     */
    protected void onShowKeyboard(int keyboardHeight) {
        // keep the system keyboard hidden; the custom keypad is used instead
        View view = findViewById(currentEditTextActive);
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Treats a height gap between the root view and rootLayout beyond the content view's top as
     * the system keyboard. For example a root of 2000, a layout of 1200 and a content top of 80
     * give a keyboard of 720. The result is broadcast locally as KeyboardWillShow or
     * KeyboardWillHide.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        public void onGlobalLayout() {
            int heightDiff = rootLayout.getRootView().getHeight() - rootLayout.getHeight();

            int contentViewTop = getWindow().findViewById(android.R.id.content).getTop();

            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(VolumeAlert.this);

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

    /**
     * Prevents attaching the listener twice.
     */
    private boolean keyboardListenersAttached = false;
    private ViewGroup rootLayout;

    /**
     * Attaches the listener only once, on the view R.id.rootLayout.
     */
    protected void attachKeyboardListeners() {
        if (keyboardListenersAttached) {
            return;
        }

        rootLayout = (ViewGroup) findViewById(R.id.rootLayout);
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);

        keyboardListenersAttached = true;
    }

    /**
     * Removes the listener so the view tree stops calling into a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (keyboardListenersAttached) {
            rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(keyboardLayoutListener);
        }
    }


    /**
     * Marks the touched field as active and dims the other one. It lets the EditText handle the
     * touch so the caret moves, hides the soft keyboard and consumes the event.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        currentEditTextActive = view.getId();
        switchActivePriceAndPercent();
        view.onTouchEvent(motionEvent);
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        return true;
    }

    /**
     * The active field gets alpha 1.0 and the inactive one 0.5.
     */
    private void switchActivePriceAndPercent() {
        if (currentEditTextActive == R.id.current_volume) {
            new_volume.setAlpha(1.0f);
            new_percentage.setAlpha(0.5f);
        } else {
            new_volume.setAlpha(0.5f);
            new_percentage.setAlpha(1.0f);
        }
    }

    /**
     * Computes the percent change from the starting volume, with the input in the keypad unit. For
     * example, with a start of 2.5 M, the keypad in K and an input of 3000: (3,000,000 −
     * 2,500,000) / 2,500,000 × 100 = 20. An input of 0 returns 0, not −100.
     */
    private double calculatePercent(double currentVolume) {
        if (currentVolume != 0) {
            return 100 * (((currentVolume * multiplier) - (this.currentVolume * defaultMultiplier)) / (this.currentVolume * defaultMultiplier));
        }
        return 0;
    }

    /**
     * The result is in the keypad unit (multiplier). With the current volume at 2.5 M and the
     * keypad in M, 20 gives 3.0.
     */
    private double calculatePrice(double percent) {
        Double.parseDouble(volume);
        return ((percent * this.currentVolume / 100) + this.currentVolume) * defaultMultiplier / multiplier;
    }

    /**
     * Edits the volume text at the caret. For backspace, −1, positions are clamped because the
     * field also shows the unit suffix, and an empty result becomes "0". A typed digit replaces a
     * lone "0" or is inserted at the caret, and the result goes to setPriceAndPercent with the new
     * caret.
     */
    private void calculateAndsetVolume(int number) {
        int position = new_volume.getSelectionStart();// selection start
        int position2 = new_volume.getSelectionEnd();// selection end
        int cursor = 0;
        double _volume = Double.parseDouble(volume);
        String join = "";
        int lengths = volume.length();
        if (number == -1) {
            if (volume.length() < 2) {
                volume = "0";
            } else {
                position = Math.min(position, lengths);
                position2 = Math.min(position2, lengths);
                if (position > 0 && position == position2)
                    join = volume.substring(0, position - 1);
                else join = volume.substring(0, position);

                if (position2 < volume.length())
                    join += volume.substring(position2, lengths);

                volume = join;
                if (volume.length() < 1) volume = "0";
                cursor = position - 1;
            }
        } else if (number >= 0) {
            // A digit is refused with a toast once the value exceeds 9,999,999. Insert positions
            // are not clamped, so a caret inside the unit suffix makes substring throw; that is
            // caught and the value stays unchanged.
            if (_volume > 9999999.00) {
                Toast.makeText(this, "Too much value", Toast.LENGTH_SHORT).show();
            } else {
                try {
                    if (volume.equals("0")) {
                        volume = "" + number;
                    } else if (((volume.split("\\.").length > 1) && (volume.split("\\.")[0].length() < position))) {
                        if (volume.split("\\.")[1].length() < 2) {
                            join = volume.substring(0, position) + number;
                            if (position2 < lengths)
                                join += volume.substring(position2, lengths);
                            volume = join;
                        }
                    } else {
                        join = volume.substring(0, position) + number;
                        if (position2 < lengths)
                            join += volume.substring(position2, lengths);
                        volume = join;
                    }
                    cursor = position + 1;
                } catch (StringIndexOutOfBoundsException ex) {
                    ex.printStackTrace();
                }
            }
        }
        setPriceAndPercent(cursor);
    }

    /**
     * Uses the same editing rules for percent, without clamping on backspace, and refuses digits
     * once the value is above 9,999.
     */
    private void calculateAndsetPercent(int number) {
        int position = new_percentage.getSelectionStart();
        int position2 = new_percentage.getSelectionEnd();
        int cursor = 0;
        String join = "";
        int lengths = percent.length();
        if (number == -1) {
            if (percent.length() < 2) {
                percent = "0";
            } else {
                if (position > 0 && position == position2)
                    join = percent.substring(0, position - 1);
                else join = percent.substring(0, position);

                if (position2 < percent.length())
                    join += percent.substring(position2, lengths);

                percent = join;
                if (percent.length() < 1) percent = "0";
                cursor = position - 1;
            }
        } else if (number >= 0) {
            if (Double.parseDouble(percent) > 9999.00) {
                Toast.makeText(this, "Too much value", Toast.LENGTH_SHORT).show();
            } else {
                try {
                    if (percent.equals("0")) {
                        percent = "" + number;
                    } else if (((percent.split("\\.").length > 1) && (percent.split("\\.")[0].length() < position))) {
                        if (percent.split("\\.")[1].length() < 2) {
                            join = percent.substring(0, position) + number;
                            if (position2 < lengths)
                                join += percent.substring(position2, lengths);
                            percent = join;
                        }
                    } else {
                        join = percent.substring(0, position) + number;
                        if (position2 < lengths)
                            join += percent.substring(position2, lengths);
                        percent = join;
                        Log.d("BaseActivity", "calculateAndsetPercent() called with: " + "percent = [" + percent + "]");
                    }
                    cursor = position + 1;
                } catch (StringIndexOutOfBoundsException ex) {
                    ex.printStackTrace();
                }
            }
        }
        setPercentAndPrice(cursor);
    }

    /**
     * Inserts a dot at the caret when none exists yet. isDotPress is set before the check, so even
     * when a dot already exists the next digit is appended at the end.
     */
    private void pressDot() {
        isDotPress = true;
        int position;
        int position2;
        if (currentEditTextActive == R.id.current_volume) {
            position = new_volume.getSelectionStart();// selection start
            position2 = new_volume.getSelectionEnd();// selection end
            if (volume.contains(".")) return;
            else {
                int lengths = volume.length();
                position = Math.min(position, lengths);
                position2 = Math.min(position2, lengths);
                String join = volume.substring(0, position) + ".";
                if (position2 < lengths) join += volume.substring(position2, lengths);
                volume = join;
                new_volume.setText(volume + multiplierString);
                new_volume.setSelection(position + 1);
            }
        } else {
            position = new_percentage.getSelectionStart();// selection start
            position2 = new_percentage.getSelectionEnd();// selection end
            if (percent.contains(".")) return;
            else {
                int lengths = percent.length();
                position = Math.min(position, lengths);
                position2 = Math.min(position2, lengths);
                String join = percent.substring(0, position) + ".";
                if (position2 < lengths) join += percent.substring(position2, lengths);
                percent = join;
                new_percentage.setText(percent + "%");
                new_percentage.setSelection(position + 1);
            }
        }
    }

    /**
     * Appends the digit to the end, then recomputes the percent.
     */
    private void appendAndSetVolume(String v) {
        volume += v;
        setPriceAndPercent();
    }

    private void appendAndSetPercent(String v) {
        percent += v;
        setPercentAndPrice();
    }

    /**
     * Puts the caret at the end of the number.
     */
    private void setPriceAndPercent() {
        setPriceAndPercent(volume.length());
    }

    /**
     * Unparsable text is reset to "0.00". The percent is recomputed and formatted, and its colour
     * follows the sign. The caret is clamped to the number part so it never lands in the suffix.
     */
    private void setPriceAndPercent(int cursor) {
        double _volume = 0, _percent = 0;
        try {
            _volume = Double.parseDouble(volume);
        } catch (NumberFormatException e) {
            _volume = 0;
            volume = "0.00";
        }
        _percent = calculatePercent(_volume);
        int color = (_percent >= 0) ? R.color.bg_heat_gt3 : R.color.bg_heat_lt3;
        percent = format.format(_percent);
        new_volume.setText(volume + multiplierString);
        if (cursor > volume.length()) cursor = volume.length();
        if (cursor < 0) cursor = 0;
        new_volume.setSelection(cursor);
        new_percentage.setText(percent + "%");
        new_percentage.setTextColor(getResources().getColor(color));
    }

    private void setPercentAndPrice() {
        setPercentAndPrice(percent.length());
    }

    /**
     * Works the other way round: the percent is parsed, the volume is computed with calculatePrice
     * and then formatted to two decimals.
     */
    private void setPercentAndPrice(int cursor) {
        double _volume = 0, _percent = 0;
        try {
            _percent = Double.parseDouble(percent);
        } catch (NumberFormatException e) {
            _percent = 0;
            percent = "0.00";
        }
        _volume = calculatePrice(_percent);
        int color = (_percent >= 0) ? R.color.bg_heat_gt3 : R.color.bg_heat_lt3;
        volume = format.format(_volume);
        new_volume.setText(volume + multiplierString);
        new_percentage.setText(percent + "%");
        if (cursor > percent.length()) cursor = percent.length();
        if (cursor < 0) cursor = 0;
        new_percentage.setSelection(cursor);
        new_percentage.setTextColor(getResources().getColor(color));
    }

    /**
     * toggleNoti sets the opposite of its argument, so passing !isOn leaves every entry equal to
     * isOn.
     */
    private void toggleAllNoti(boolean isOn) {
        for (int i = 0; i < alertVolumeModelList.size(); ++i) {
            toggleNoti(i, !isOn);
        }
    }

    /**
     * Any change shows the save button unless isRefreshSwitch is set. The master switch sets every
     * entry to its checked state.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (!isRefreshSwitch) showSaveBtn();
        switch (buttonView.getId()) {
            case R.id.volume_alert_switch:
                toggleAllNoti(isChecked);
                break;
            case R.id.repeat_alert_switch:
                setRepeatState(isChecked);
                break;
        }
    }

    /**
     * The index is read again from the content description when the user confirms. Returning true
     * consumes the long press, so no click follows. The dialog shows the price without its unit.
     */
    @Override
    public boolean onLongClick(final View v) {
        AlertPriceListModel alert = alertVolumeModelList.get(Integer.parseInt(v.getContentDescription().toString()));
        double price = alert.getPrice();
        new AlertDialog.Builder(VolumeAlert.this)
                .setIcon(android.R.drawable.ic_dialog_alert).setTitle("Remove")
                .setMessage("Are you sure you want remove " + price + " from list?")
                .setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AlertPriceListModel alert = alertVolumeModelList.get(Integer.parseInt(v.getContentDescription().toString()));
                                long _volume = (long) (alert.getPrice() * alert.getMultiplier());
                                deleteModelVolumeAlert(_volume);
                                updateState(2, 0, _volume);
                                buildVolumeListUI();
                                showSaveBtn();
                            }
                        }).setNegativeButton("No", null).show();
        return true;
    }

    /**
     * Forwards the page's console messages to logcat together with their line numbers.
     */
    class WebCC extends WebChromeClient {
        @Override
        public boolean onConsoleMessage(ConsoleMessage cm) {
            Log.v("ConsoleMessage", cm.message() + ", " + cm.lineNumber());
            return super.onConsoleMessage(cm);
        }
    }

    /**
     * The first page-finished event starts the chart fetch. The error handler only logs the
     * description.
     */
    class WebVC extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            if (!isLoad) {
                loadChartData();
            }
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            Helper.log(Log.INFO, "error recieve", description);
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    /**
     * Holds the three views of one list row.
     */
    private class PriceHolder {
        TextView price;
        ImageView turn_on, turn_off;
    }

    /**
     * Rounds to the nearest multiple of the tier step from getVolumeSpread, rounding halves up,
     * and turns zero or less into 0. For example 1,234,567 has step 10,000 and remainder 4,567 <
     * 5,000, giving 1,230,000. A value of 1,236,000 gives 1,240,000, and 4,567 with step 10 gives
     * 4,570.
     */
    private long volumeSpreadModulation(double _volume) {
        double spread = getVolumeSpread((long) _volume);
        double m = _volume % spread;
        return (long) ((_volume > 0) ?
                ((spread / 2) <= m) ?
                        _volume - m + spread : _volume - m : 0);
    }

    /**
     * Picks the display unit: 2,500,000 gives 1,000,000, 5,000 gives 1,000 and 999 gives 1.
     */
    private int getMultiplier(long _volume) {
        return (_volume >= 1000000) ? 1000000 : (_volume >= 1000) ? 1000 : 1;
    }

    /**
     * Tiers use strict "greater than", so exactly 1,000,000 gets step 10. Values of 2 or less get
     * step 1, so 1.6 rounds to 2.
     */
    private double getVolumeSpread(long _volume) {
        double spread;
        if (_volume > 1000000) {
            spread = 10000;
        } else if (_volume > 1000) {
            spread = 10;
        } else if (_volume > 400) {
            spread = 1;
        } else if (_volume > 200) {
            spread = 0.5;
        } else if (_volume > 100) {
            spread = 0.25;
        } else if (_volume > 25) {
            spread = 0.1;
        } else if (_volume > 10) {
            spread = 0.05;
        } else if (_volume > 5) {
            spread = 0.02;
        } else if (_volume > 2) {
            spread = 0.01;
        } else {
            spread = 1;
        }
        return spread;
    }
}
