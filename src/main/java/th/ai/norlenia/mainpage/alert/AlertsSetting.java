/*
 * Shows and edits a user's alert settings in three tabs: per-stock alerts, market-wide switches
 * and advance scan-template alerts. init finds the views, attaches listeners and calls process.
 * process fetches every setting in one server call; its callback rebuilds the stock lists by
 * joining each server stock key to a local database row, fills the market model and switches,
 * builds the advance list and binds the adapter for the active tab. Row edits go to the server
 * directly (stop, delete, toggle) or through activities started for result with codes 401, 402 and
 * 403. Market switch changes are only kept locally until the user confirms the save dialog.
 */
package th.ai.norlenia.mainpage.alert;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.ai.market_anyware.ksec.R;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import th.ai.ksec.login.OpenAccount;
import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.AppDb;
import th.ai.norlenia.ctrl.BaseActivityListener;
import th.ai.norlenia.ctrl.BaseFragment;
import th.ai.norlenia.ctrl.Helper;
import th.ai.norlenia.ctrl.Socket;
import th.ai.norlenia.ctrl.adapter.AdvanceAlertAdapter;
import th.ai.norlenia.ctrl.adapter.AlertListAdapter;
import th.ai.norlenia.ctrl.conf.AppConfig;
import th.ai.norlenia.ctrl.model.AdvanceAlertModel;
import th.ai.norlenia.ctrl.model.AlertListModel;
import th.ai.norlenia.ctrl.model.LoginDataModel;
import th.ai.norlenia.ctrl.model.MiscAlertModel;
import th.ai.norlenia.ctrl.model.StockModel;
import th.ai.norlenia.ctrl.model.VirtualRightListModel;
import th.ai.norlenia.mainpage.ScanMenu;
import th.ai.norlenia.mainpage.favorite.StockSearch;

public class AlertsSetting extends BaseFragment implements CompoundButton
        .OnCheckedChangeListener {
    /**
     * Absolute deadline in epoch milliseconds for auto-closing the first-visit message.
     * closeDialog waits until this time passes. init resets it to now plus two seconds just before
     * starting that thread, because the static initializer's value dates from class load.
     */
    private static long CLOSE_DELAY = System.currentTimeMillis() + 2000;
    private LinearLayout titleTab;
    private TextView titleTxt;
    /**
     * These switches mirror fields of miscAlertModel. Code that sets them detaches their listeners
     * first, so a programmatic setChecked does not count as a user edit.
     */
    private Switch marketSumSw, fundFlowSw, IPOSw, fundFlowAcc, tradingSw, snapshotSw;
    private Button saveBtn;
    private GridView alert_list;
    private AlertListAdapter adapter;
    private AdvanceAlertAdapter advanceAdapter;
    private RelativeLayout miscLayout;
    private LoginDataModel login;
    private ArrayList<AlertListModel> model_list;
    private ArrayList<StockModel> stock_model_list;
    private ArrayList<AdvanceAlertModel> advance_list;
    /**
     * Row position the user last acted on, set from a click position or from a view's content
     * description. Asynchronous callbacks and onActivityResult read it later, so it must not
     * change between starting a request and its result arriving. It indexes both model_list and
     * stock_model_list.
     */
    private int current_index;
    /**
     * Tab to show after each load: 1 selects the market tab, 2 the advance tab, and 0 or any other
     * value leaves the stock tab. It comes from the "defaultPage" argument.
     */
    private int defaultPage;
    private Button stockTab, marketTab, advanceTab;
    private ImageButton add, back, openMarketSummary;
    private RelativeLayout add_new;
    private RelativeLayout noti_market_summary, noti_invester_type, noti_first_trading_state, noti_ks_strategy, noti_foreign_flow;
    private PullToRefreshGridView pullGridView;
    private MiscAlertModel miscAlertModel;
    /**
     * isClickAddNewStock and isClickAddAdvanceAlert are set when an add page opens, so onResume
     * reloads once on return. isAdvanceActive chooses which list the grid and the add buttons use.
     * isEdit marks unsaved market-switch changes.
     */
    private boolean isClickAddNewStock = false, isClickAddAdvanceAlert = false, isAdvanceActive = false,
            isOldAlert = false, isEdit = false;
    private AlertDialog alert_dialog;
    private Thread mythread;
    private AppDb db;
    /**
     * Read from a boolean resource. When true, a stock row opens StockAlertSetting (request 403);
     * when false it fetches the current price and opens MainAlert (request 401).
     */
    private boolean isAdvanceAlertEnable;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.mkt_screen_alert_setting, container, false);

        // init runs every time the view is created, so each re-creation reloads all settings from
        // the server.
        init();

        return view;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        Helper.log(Log.INFO, "@@@@@ onViewStateRestored @@@@@", "resume");
    }

    @Override
    public void onResume() {
        super.onResume();
        Helper.log(Log.INFO, "@@@@@ onResume @@@@@", "resume");

        // Each flag is cleared before reloading, so a later resume that follows no add page does
        // not fetch again.
        if (isClickAddNewStock) {
            isClickAddNewStock = false;
            process();
        } else if (isClickAddAdvanceAlert) {
            isClickAddAdvanceAlert = false;
            process();
        }
    }

    @Override
    protected void init() {
        api = new Api(getActivity());
        params = getArguments();
        socket = new Socket(handler, this);
        isAdvanceAlertEnable = getResources().getBoolean(R.bool.feature_advance_alert_active);

        prefs = getActivity().getSharedPreferences(getString(com.norlenia.kschat.R.string.config_key), Context.MODE_PRIVATE);
        // Restores the logged-in user from JSON saved under "loginData".
        // disableAlertByVirtualRight later reads its virtual-right list.
        login = new Gson().fromJson(prefs.getString("loginData", ""), LoginDataModel.class);
        db = new AppDb(getActivity());

        model_list = new ArrayList<AlertListModel>();
        stock_model_list = new ArrayList<StockModel>();

        // Without arguments the stock tab stays as the default.
        defaultPage = params != null ? params.getInt("defaultPage", 0) : 0;

        // The host activity must implement BaseActivityListener because addPage is called on it to
        // push the search and scan pages. Otherwise this fails early with a message naming the
        // activity.
        try {
            activityCallback = (BaseActivityListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString()
                    + " must implement BaseActivityListener");
        }

        // Views must be found before listeners are attached and before process runs, because its
        // asynchronous callback writes to these views.
        initLayout();
        initLayoutListener();
        switchView();
        process();
        initIconColor();
        // Only while AppConfig.alertsDialog is 0 the general alert message is shown and a thread
        // dismisses it about two seconds later and then shows the stock-tab message. Setting the
        // flag to 1 makes later visits show the stock-tab message at once.
        if (AppConfig.alertsDialog == 0) {
            AppConfig.alertsDialog = 1;
            showAlertMessage(getString(R.string.alert_message));
            CLOSE_DELAY = System.currentTimeMillis() + 2000;
            mythread = new Thread(new closeDialog());
            mythread.start();
        } else {
            showKSStockAlertDialogMessage(login);
        }

        // A pull-to-refresh reloads everything. The process callback calls onRefreshComplete to
        // stop the spinner.
        pullGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
            @Override
            public void onRefresh(PullToRefreshBase<GridView> refreshView) {
                process();
            }
        });
    }

    /**
     * Shows the tab bar instead of the plain title.
     */
    private void switchView() {
        titleTab.setVisibility(View.VISIBLE);
        titleTxt.setVisibility(View.GONE);
        isOldAlert = false;
    }

    private void initLayout() {
        pullGridView = (PullToRefreshGridView) view.findViewById(R.id.gridView1);
        alert_list = pullGridView.getRefreshableView();
        stockTab = (Button) view.findViewById(R.id.stockTab);
        marketTab = (Button) view.findViewById(R.id.marketTab);
        advanceTab = (Button) view.findViewById(R.id.advanceTab);
        saveBtn = (Button) view.findViewById(R.id.save);
        add = (ImageButton) view.findViewById(R.id.menuAdd);
        back = (ImageButton) view.findViewById(R.id.menuBack);
        openMarketSummary = (ImageButton) view.findViewById(R.id.open_market_summary);
        add_new = (RelativeLayout) view.findViewById(R.id.clickToAdd);
        miscLayout = (RelativeLayout) view.findViewById(R.id.miscLayout);

        //MiscLayout
        noti_market_summary = (RelativeLayout) view.findViewById(R.id.noti_market_summary_setting);
        noti_invester_type = (RelativeLayout) view.findViewById(R.id.noti_fund_flow_setting);
        noti_first_trading_state = (RelativeLayout) view.findViewById(R.id.noti_ipo_setting);
        noti_ks_strategy = (RelativeLayout) view.findViewById(R.id.noti_trading_strategy_setting);
        noti_foreign_flow = (RelativeLayout) view.findViewById(R.id.noti_fund_acc_setting);

        titleTab = (LinearLayout) view.findViewById(R.id.titleTab);
        titleTxt = (TextView) view.findViewById(R.id.titleText);
        marketSumSw = (Switch) view.findViewById(R.id.market_summary_switch);
        fundFlowSw = (Switch) view.findViewById(R.id.fund_flow_switch);
        fundFlowAcc = (Switch) view.findViewById(R.id.fund_acc_switch);
        IPOSw = (Switch) view.findViewById(R.id.ipo_switch);
        tradingSw = (Switch) view.findViewById(R.id.trading_strategy_switch);
        snapshotSw = (Switch) view.findViewById(R.id.snapshot_switch);
    }

    /**
     * The fragment is the listener for grid items and all buttons. onClick dispatches on the view
     * id, and onItemClick and onItemLongClick switch on isAdvanceActive.
     */
    private void initLayoutListener() {
        alert_list.setOnItemClickListener(this);
        alert_list.setOnItemLongClickListener(this);
        stockTab.setOnClickListener(this);
        marketTab.setOnClickListener(this);
        advanceTab.setOnClickListener(this);
        add_new.setOnClickListener(this);
        add.setOnClickListener(this);
        back.setOnClickListener(this);
        saveBtn.setOnClickListener(this);
        openMarketSummary.setOnClickListener(this);
    }

    /**
     * Detaching lets code call setChecked without running onCheckedChanged, which would show the
     * save button and send an analytics event.
     */
    private void removeCheckedChangeLister() {
        marketSumSw.setOnCheckedChangeListener(null);
        fundFlowSw.setOnCheckedChangeListener(null);
        fundFlowAcc.setOnCheckedChangeListener(null);
        IPOSw.setOnCheckedChangeListener(null);
        tradingSw.setOnCheckedChangeListener(null);
        snapshotSw.setOnCheckedChangeListener(null);
    }

    /**
     * Reattaches after code has set the switches, so only user taps from now on count as edits.
     */
    private void initCheckedChangeListener() {
        marketSumSw.setOnCheckedChangeListener(this);
        fundFlowSw.setOnCheckedChangeListener(this);
        fundFlowAcc.setOnCheckedChangeListener(this);
        IPOSw.setOnCheckedChangeListener(this);
        tradingSw.setOnCheckedChangeListener(this);
        snapshotSw.setOnCheckedChangeListener(this);
    }

    /**
     * Tints the open-summary icon with the alert_nav_icon colour and sets it on the
     * openMarketSummary button.
     */
    private void initIconColor() {
        Drawable add = Helper.getColorDrawable(getResources().getDrawable(R.drawable.ic_action_add_head),
                getResources().getColor(R.color.nav_icon));
        Drawable back = Helper.getColorDrawable(getResources().getDrawable(R.drawable.ic_action_back),
                getResources().getColor(R.color.nav_icon));
        Drawable open = Helper.getColorDrawable(getResources().getDrawable(R.drawable.mkt_ic_action_open),
                getResources().getColor(R.color.alert_nav_icon));

        openMarketSummary.setImageDrawable(open);
    }

    /**
     * Replaces apiParams with a single ShowSetting entry whose value is the JSON text
     * {"AllAlert":1}, asking for every alert type in one response.
     */
    private void prepareGetAlertListParams() {
        apiParams = new HashMap<>();
        JSONObject obj = new JSONObject();
        try {
            obj.put("AllAlert", 1);
            apiParams.put("ShowSetting", obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void process() {
        prepareGetAlertListParams();
        api.getAlertPriceList(apiParams, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                // The spinner is stopped first, whether or not the session check passes.
                pullGridView.onRefreshComplete();
                JSONObject StockAlertObj, MiscAlertObj;
                JSONArray ScanTemplateAlert;

                // If checkSession fails, no list or view is changed.
                if (checkSession(status, json)) {
                    try {
                        Helper.log(Log.INFO, "@@@@@@@@ process @@@@@@@@", "PROCESS, " + json.toString());
                        // The response must contain Data.StockAlert (an object keyed by stock ID),
                        // Data.MiscAlert and Data.ScanTemplateAlert (an array). Any missing key
                        // throws JSONException, and the catch shows the add prompt.
                        StockAlertObj = json.getJSONObject("Data").getJSONObject("StockAlert");
                        MiscAlertObj = json.getJSONObject("Data").getJSONObject("MiscAlert");
                        ScanTemplateAlert = json.getJSONObject("Data").getJSONArray("ScanTemplateAlert");

                        // The empty prompt follows the data of the list tab that is active. For
                        // stocks it counts server keys, including keys that the local database
                        // lookup later skips.
                        if (isAdvanceActive) {
                            if (ScanTemplateAlert.length() > 0) hideClicktoAdd();
                            else showClicktoAdd();

                        } else {
                            if (StockAlertObj.length() > 0) hideClicktoAdd();
                            else showClicktoAdd();
                        }

                        // Both stock lists are refilled from scratch. They are cleared together
                        // and filled together so that one index points to the same stock in each.
                        model_list.clear();
                        stock_model_list.clear();

                        //List Stock
                        Iterator<?> keys = StockAlertObj.keys();
                        // The database stays open for the whole key loop and is closed once after
                        // it.
                        db.openToRead();
                        while (keys.hasNext()) {  // Stock Alert loop
                            String key = (String) keys.next();
                            // sqlEscapeString quotes the key. With no wildcard, LIKE matches the
                            // ID text. A key with no local row is skipped for both lists: for
                            // example keys "101" and "999" where only 101 is stored give one row
                            // in each list.
                            Cursor stock = db.select(" (ID LIKE " + DatabaseUtils.sqlEscapeString(key) + ") ");
                            if (stock.getCount() > 0) {
                                stock.moveToFirst();
                                JSONObject stockObj = StockAlertObj.getJSONObject(key);
                                //Alerts
                                AlertListModel model = setAlertListModelData(stockObj, stock);
                                StockModel stockModel = setStockModelData(stock);

                                model_list.add(model);
                                stock_model_list.add(stockModel);
                            }

                            // The cursor is closed for every key, whether or not it matched.
                            stock.close();
                        }
                        db.close();

                        //Misc
                        initMiscListModel(MiscAlertObj);

                        //Advance
                        initAdvanceAlertModel(ScanTemplateAlert);

                        // setMiscLayoutValue detaches the switch listeners, and
                        // disableAlertByVirtualRight reattaches them at its end. Rights are
                        // therefore applied with the listeners off, and this order must be kept.
                        setMiscLayoutValue();
                        disableAlertByVirtualRight();

                        Helper.log(Log.INFO, "@@@@@ advance_list @@@@@", advance_list.toString());

                        // Both stock lists are sorted with their own natural order before the
                        // adapters are built.
                        Collections.sort(model_list);
                        Collections.sort(stock_model_list);
                        // New adapters are made on every load. The one for the active list tab is
                        // bound, and the other is kept for a later tab switch.
                        adapter = new AlertListAdapter(getActivity(), R.layout.mkt_rows_alert_setting, model_list, AlertsSetting.this);
                        advanceAdapter = new AdvanceAlertAdapter(getActivity(), R.layout.mkt_rows_advance_alert_setting, advance_list, AlertsSetting.this);

                        if (!isAdvanceActive) alert_list.setAdapter(adapter);
                        else alert_list.setAdapter(advanceAdapter);

                        // Runs after every successful load, so with defaultPage 1 or 2 a
                        // pull-to-refresh switches back to that tab.
                        switchDefaultPage();

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A parse failure may leave the lists cleared or partly filled. The add
                        // prompt is shown in place of the grid.
                        showClicktoAdd();
                    }
                }
            }
        });
    }

    /**
     * For each of five rights, a missing entry or a DayExpire of zero or less dims the row to 0.6
     * alpha and disables and unchecks its switch. Market summary also disables its open button.
     * For example, DayExpire 3 leaves the row as it is, while 0 disables it. The listeners are off
     * here, so miscAlertModel keeps its loaded values.
     */
    private void disableAlertByVirtualRight() {
        HashMap<String, VirtualRightListModel> VirtualRightList = login.getVirtualRightList();

        if (VirtualRightList.containsKey("MarketSummaryAlert")) {
            int DayExpire = VirtualRightList.get("MarketSummaryAlert").getDayExpire();
            if (DayExpire <= 0) {
                noti_market_summary.setAlpha(0.6f);
                openMarketSummary.setEnabled(false);
                marketSumSw.setEnabled(false);
                marketSumSw.setChecked(false);
            }
        } else {
            noti_market_summary.setAlpha(0.6f);
            openMarketSummary.setEnabled(false);
            marketSumSw.setEnabled(false);
            marketSumSw.setChecked(false);
        }

        if (VirtualRightList.containsKey("InvesTypeTradAlert")) {
            int DayExpire = VirtualRightList.get("InvesTypeTradAlert").getDayExpire();
            if (DayExpire <= 0) {
                noti_invester_type.setAlpha(0.6f);
                fundFlowSw.setEnabled(false);
                fundFlowSw.setChecked(false);
            }
        } else {
            noti_invester_type.setAlpha(0.6f);
            fundFlowSw.setEnabled(false);
            fundFlowSw.setChecked(false);
        }

        if (VirtualRightList.containsKey("FirstTradingDayAlert")) {
            int DayExpire = VirtualRightList.get("FirstTradingDayAlert").getDayExpire();
            if (DayExpire <= 0) {
                noti_first_trading_state.setAlpha(0.6f);
                IPOSw.setEnabled(false);
                IPOSw.setChecked(false);
            }
        } else {
            noti_first_trading_state.setAlpha(0.6f);
            IPOSw.setEnabled(false);
            IPOSw.setChecked(false);
        }

        if (VirtualRightList.containsKey("BrokerStrategyAlert")) {
            int DayExpire = VirtualRightList.get("BrokerStrategyAlert").getDayExpire();
            if (DayExpire <= 0) {
                noti_ks_strategy.setAlpha(0.6f);
                tradingSw.setEnabled(false);
                tradingSw.setChecked(false);
            }
        } else {
            noti_ks_strategy.setAlpha(0.6f);
            tradingSw.setEnabled(false);
            tradingSw.setChecked(false);
        }

        if (VirtualRightList.containsKey("FundFlowAccumAlert")) {
            int DayExpire = VirtualRightList.get("FundFlowAccumAlert").getDayExpire();
            if (DayExpire <= 0) {
                noti_foreign_flow.setAlpha(0.6f);
                fundFlowAcc.setEnabled(false);
                fundFlowAcc.setChecked(false);
            }
        } else {
            noti_foreign_flow.setAlpha(0.6f);
            fundFlowAcc.setEnabled(false);
            fundFlowAcc.setChecked(false);
        }

        // Reattaches the switch listeners that setMiscLayoutValue removed.
        initCheckedChangeListener();

    }

    /**
     * When "FlagsAlert" is absent, all nine flag fields are false. When it is present, each of the
     * nine keys must be there, or JSONException aborts the whole load. The name and ID come from
     * the matched database row.
     */
    private AlertListModel setAlertListModelData(JSONObject alertObj, Cursor stock) throws JSONException {
        AlertListModel model = new AlertListModel();
        String stockName = stock.getString(stock.getColumnIndex("NAME"));
        int id = stock.getInt(stock.getColumnIndex("ID"));

        Log.d("BaseFragment", "setAlertListModelData() called with: " +
                "stockObj = [" + alertObj.toString() + "]");

        model.setName(stockName);
        model.setStockId(id);
        model.setNews(alertObj.has("FlagsAlert") ? alertObj.getJSONObject("FlagsAlert").getBoolean("News") : false);
        model.setDocument(alertObj.has("FlagsAlert") ? alertObj.getJSONObject("FlagsAlert").getBoolean("Document") : false);
        model.setIsFinancial(alertObj.has("FlagsAlert") ? alertObj.getJSONObject("FlagsAlert").getBoolean("FinancialStat") : false);
        model.setIsReseach(alertObj.has("FlagsAlert") ? alertObj.getJSONObject("FlagsAlert").getBoolean("Research") : false);
        model.setIsCoperate1Day(alertObj.has("FlagsAlert") ? alertObj.getJSONObject("FlagsAlert").getBoolean("CoAction1Day") : false);
        model.setIsCoperate3Day(alertObj.has("FlagsAlert") ? alertObj.getJSONObject("FlagsAlert").getBoolean("CoAction3Day") : false);
        model.setIsCoperate7Day(alertObj.has("FlagsAlert") ? alertObj.getJSONObject("FlagsAlert").getBoolean("CoAction7Day") : false);
        model.setIsCoperate15Day(alertObj.has("FlagsAlert") ? alertObj.getJSONObject("FlagsAlert").getBoolean("CoAction15Day") : false);
        model.setIsCoperate1Month(alertObj.has("FlagsAlert") ? alertObj.getJSONObject("FlagsAlert").getBoolean("CoAction1Month") : false);
        // Price and volume are each on if any entry in their arrays has IsOn true. A missing array
        // gives false.
        model.setPrice(alertObj.has("PriceAlert") ? findPriceFlag(alertObj.getJSONArray("PriceAlert")) : false);
        model.setIsVol(alertObj.has("VolumeAlert") ? findVolumeFlag(alertObj.getJSONArray("VolumeAlert")) : false);

        return model;
    }

    /**
     * Builds a new list on each call, so earlier entries are dropped. Each entry must have
     * TemplateID, TemplateName, IsActive and IsDefaultTemplate. The template IDs are then saved to
     * preferences.
     */
    private void initAdvanceAlertModel(JSONArray scanList) throws JSONException {
        JSONObject obj;
        advance_list = new ArrayList<>();

        for (int i = 0; i < scanList.length(); i++) {
            obj = scanList.getJSONObject(i);

            AdvanceAlertModel model = new AdvanceAlertModel();
            model.setTemplateID(obj.getInt("TemplateID"));
            model.setTemplateName(obj.getString("TemplateName"));
            model.setIsActive(obj.getBoolean("IsActive"));
            model.setIsDefault(obj.getBoolean("IsDefaultTemplate"));

            advance_list.add(model);
        }

        saveAdvanceScanList(); // Save to SharedPreferences
    }

    /**
     * IsEverSetThisAlert is required. When it is false, the nine server values are ignored and the
     * defaults below are used. When it is true, all nine keys must be present.
     */
    private void initMiscListModel(JSONObject jObj) throws JSONException {
        miscAlertModel = new MiscAlertModel();

        //default
        boolean isEverSetThisAlert = jObj.getBoolean("IsEverSetThisAlert");
        // Defaults for a user who never saved: market summary parts, fund flow summary and
        // strategy are on; accumulation, IPO and broker announcement are off.
        boolean marketSumMorning = true;
        boolean marketSummAfterMorning = true;
        boolean marketSumClose = true;
        boolean marketBrief = true;
        boolean fundFlowSum = true;
        boolean fundFlowAcc = false;
        boolean ipo = false;
        boolean strategy = true;
        boolean brokerAnnounce = false;

        //alert values
        if (isEverSetThisAlert) {
            marketSumMorning = jObj.getBoolean("MarketSummaryMorning");
            marketSummAfterMorning = jObj.getBoolean("MarketSummaryAfterMorning");
            marketSumClose = jObj.getBoolean("MarketSummaryClose");
            marketBrief = jObj.getBoolean("MarketStatusFromMarketing");
            fundFlowSum = jObj.getBoolean("FundFlowSummary");
            fundFlowAcc = jObj.getBoolean("FundflowAccumulation");
            ipo = jObj.getBoolean("IPO");
            strategy = jObj.getBoolean("Strategy");
            brokerAnnounce = jObj.getBoolean("BrokerAnnouncement");
        }

        miscAlertModel.setMarketSumMorining(marketSumMorning);
        miscAlertModel.setMarketSumAfterMorning(marketSummAfterMorning);
        miscAlertModel.setMarketSumClose(marketSumClose);
        miscAlertModel.setMarketBreif(marketBrief);
        miscAlertModel.setFundFlowSummary(fundFlowSum);
        miscAlertModel.setIpo(ipo);
        miscAlertModel.setStrategy(strategy);
        miscAlertModel.setFundflowAcc(fundFlowAcc);
        miscAlertModel.setSnapshot(brokerAnnounce);
    }

    /**
     * Listeners are left detached. The caller must reattach them, which disableAlertByVirtualRight
     * does in process. The market summary switch shows the combined value from getMarketSum rather
     * than a single field.
     */
    private void setMiscLayoutValue() {
        removeCheckedChangeLister();
        marketSumSw.setChecked(miscAlertModel.getMarketSum());
        fundFlowSw.setChecked(miscAlertModel.isFundFlowSummary());
        fundFlowAcc.setChecked(miscAlertModel.isFundflowAcc());
        IPOSw.setChecked(miscAlertModel.isIpo());
        tradingSw.setChecked(miscAlertModel.isStrategy());
        snapshotSw.setChecked(miscAlertModel.isSnapshot());
    }

    /**
     * The ID column fills both id and stockId of the model.
     */
    private StockModel setStockModelData(Cursor stock) {
        StockModel stockModel = new StockModel();
        int stockId = stock.getInt(stock.getColumnIndex("ID"));
        String stockName = stock.getString(stock.getColumnIndex("NAME"));
        String fullName = stock.getString(stock.getColumnIndex("FULLNAME"));
        int stockGroupId = stock.getInt(stock.getColumnIndex("GROUPID"));
        String securityType = stock.getString(stock.getColumnIndex("SECURITYTYPE"));

        stockModel.setId(stockId);
        stockModel.setStockId(stockId);
        stockModel.setName(stockName);
        stockModel.setFullName(fullName);
        stockModel.setStockGroupId(stockGroupId);
        stockModel.setSecurityType(securityType);

        return stockModel;
    }

    /**
     * Removes the row at current_index from model_list and stock_model_list, then refreshes the
     * stock adapter.
     */
    private void hideColumn() {
        model_list.remove(current_index);
        stock_model_list.remove(current_index);
        adapter.notifyDataSetChanged();
    }

    /**
     * Used when StockAlertSetting reports that the stock at current_index was deleted.
     */
    private void hideColum() {
        model_list.remove(current_index);
        stock_model_list.remove(current_index);
        adapter.notifyDataSetChanged();
    }

    /**
     * The prompt and the grid are never visible together.
     */
    private void showClicktoAdd() {
        add_new.setVisibility(View.VISIBLE);
        alert_list.setVisibility(View.GONE);
    }

    private void hideClicktoAdd() {
        alert_list.setVisibility(View.VISIBLE);
        add_new.setVisibility(View.GONE);
    }

    /**
     * The adapter's row view carries its position as content description text, so that text must
     * be an integer. The enable flag chooses the same route that onItemClick uses.
     */
    public void turnOnAlert(View v) {
        current_index = Integer.parseInt(v.getContentDescription().toString());
        if (isAdvanceAlertEnable) redirectToListAlert();
        else getCurrentStockPrice("" + model_list.get(current_index).getStockId());
    }

    /**
     * With isDelete false, the server turns the stock's alerts off and the row stays in the list,
     * marked off.
     */
    public void turnOffAlert(View v) {
        current_index = Integer.parseInt(v.getContentDescription().toString());
        if (model_list.size() > 0) {
            stopAlert("" + model_list.get(current_index).getStockId(), false);
        }
    }

    /**
     * Scans the whole array without stopping early, so every entry must have IsOn. For example,
     * [{IsOn:false},{IsOn:true}] gives true, and an empty array gives false.
     */
    private boolean findPriceFlag(JSONArray priceAlert) throws JSONException {
        boolean isFlag = false;

        for (int i = 0; i < priceAlert.length(); i++) {
            JSONObject obj = priceAlert.getJSONObject(i);
            if (obj.getBoolean("IsOn")) isFlag = true;
        }

        return isFlag;
    }

    /**
     * Same rule as findPriceFlag, applied to volume entries.
     */
    private boolean findVolumeFlag(JSONArray volAlert) throws JSONException {
        boolean isFlag = false;

        for (int i = 0; i < volAlert.length(); i++) {
            JSONObject obj = volAlert.getJSONObject(i);
            if (obj.getBoolean("IsOn")) isFlag = true;
        }

        return isFlag;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Returning from MainAlert reloads everything, whatever the result code.
        if (requestCode == 401) { // After set stock alert
            process();
        } else if (requestCode == 402 && resultCode == 200) { // After set market summary alert
            // Listeners are detached while the switch is set from the result. showSaveBtn is then
            // called directly, so the change still counts as an unsaved edit. Missing extras fall
            // back to false, except brief, which falls back to true.
            removeCheckedChangeLister();
            miscAlertModel.setMarketSumMorining(data.getBooleanExtra("isMarketOpen", false));
            miscAlertModel.setMarketSumAfterMorning(data.getBooleanExtra("isMarketCloseBetween", false));
            miscAlertModel.setMarketSumClose(data.getBooleanExtra("isMarketClose", false));
            miscAlertModel.setMarketBreif(data.getBooleanExtra("isMarketBrief", true));
            marketSumSw.setChecked(miscAlertModel.getMarketSum());
            initCheckedChangeListener();
            showSaveBtn();
        } else if (requestCode == 403) {
            if (resultCode == 200) { // After set stock alert
                String alertModel = data.getStringExtra("alertListModel");
                AlertListModel alert = new Gson().fromJson(alertModel, AlertListModel.class);
                // Replaces the row with the model StockAlertSetting returned as JSON. This depends
                // on current_index still being the row passed in redirectToListAlert.
                model_list.set(current_index, alert);
                adapter.notifyDataSetChanged();
            } else if (resultCode == AlertList.DELETE_ALERT_CALLBACK) {
                hideColum();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Stock clicks are ignored on an empty list. Advance clicks ask the server for the
        // opposite of the row's current state and pass the row's two icons so the callback can
        // swap them.
        if (!isAdvanceActive) { // Stock
            current_index = position;
            if (model_list.size() > 0) {
                if (!isAdvanceAlertEnable)
                    getCurrentStockPrice("" + model_list.get(position).getStockId());
                else redirectToListAlert();
            }
        } else { // Advance
            ImageView alertImg = (ImageView) view.findViewById(R.id.turn_on);
            ImageView cancelImg = (ImageView) view.findViewById(R.id.turn_off);

            AdvanceAlertModel model = advance_list.get(position);
            toggleAdvanceAlert(!model.isActive(), false, alertImg, cancelImg, position);
            // isActive is still the state before the toggle, because the server has not answered
            // yet. An active template is logged as a remove and an inactive one as an add.
            flurryKSECSender(model.getTemplateName(), model.isActive());
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Any stock row can be deleted. Advance rows marked default offer no delete. Returning
        // true consumes the press, so no item click follows.
        if (!isAdvanceActive) {
            current_index = position;
            showDeleteDialog("" + model_list.get(position).getStockId());
        } else {
            if (!advance_list.get(position).isDefault())
                showDeleteAdvanceDialog(position);
        }

        return true;
    }

    /**
     * Confirming sends a stop request with isDelete true. The row is removed only after the server
     * accepts.
     */
    private void showDeleteDialog(final String stockId) {
        new AlertDialog.Builder(getActivity())
                .setTitle("Delete")
                .setMessage("Are you sure you want delete?")
                .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        stopAlert(stockId, true);
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    /**
     * Deletion is sent as IsActive false with IsDelete true. No icons are passed because the
     * delete branch of the callback does not touch them.
     */
    private void showDeleteAdvanceDialog(final int position) {
        new AlertDialog.Builder(getActivity())
                .setTitle("Delete")
                .setMessage("Are you sure you want delete?")
                .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //delete
                        toggleAdvanceAlert(false, true, null, null, position);
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    /**
     * The dialog is kept in alert_dialog so that the closeDialog thread can dismiss it later.
     */
    private void showAlertMessage(String message) {
        alert_dialog = new AlertDialog.Builder(getActivity())
                .setTitle(Helper.getDialogTitleText(getActivity()))
                .setMessage(message)
                .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alert_dialog.dismiss();
                    }
                }).create();
        alert_dialog.show();
    }

    /**
     * Also stored in alert_dialog, replacing any dialog kept there before.
     */
    private void showErrorDialog(String message) {
        alert_dialog = new AlertDialog.Builder(getActivity())
                .setTitle(Helper.getDialogTitleText(getActivity()))
                .setMessage(message)
                .setPositiveButton(R.string.ks_ok_th, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alert_dialog.dismiss();
                    }
                }).create();
        alert_dialog.show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.advanceTab:
                activeAdvanceTab();
                break;

            // The empty prompt and the add button do the same thing: search for a stock, or open
            // the scan menu on the advance tab.
            case R.id.clickToAdd:
                if (!isAdvanceActive) openStockSearch();
                else openScanMenu();
                break;

            case R.id.marketTab:
                activeMarketTab();
                break;

            case R.id.menuAdd:
                if (!isAdvanceActive) openStockSearch();
                else openScanMenu();
                break;

            case R.id.menuBack:
                // A screen opened with "isFromActivity" closes its host activity. Otherwise only
                // this fragment is popped.
                if (params != null && params.getBoolean("isFromActivity", false)) {
                    getActivity().finish();
                } else {
                    getFragmentManager().popBackStack();
                }
                break;

            case R.id.open_market_summary:
                openMarketSummary();
                break;

            case R.id.save:
                showSaveDialog();
                break;

            case R.id.stockTab:
                activeStockTab();

                flurry.eventSender("click stock alert");
                break;

            default:
                break;
        }
    }

    /**
     * Binds the advance adapter. The empty prompt follows advance_list, and shows while no load has
     * filled it yet.
     */
    private void activeAdvanceTab() {
        advanceTab.setBackground(getActivity().getResources().getDrawable(R.drawable.mkt_tab_button_active));
        advanceTab.setTextColor(getActivity().getResources().getColor(R.color.topbartabtext_active));
        stockTab.setBackground(getActivity().getResources().getDrawable(R.drawable.mkt_tab_button_default));
        stockTab.setTextColor(getActivity().getResources().getColor(R.color.topbartabtext_defult));
        marketTab.setBackground(getActivity().getResources().getDrawable(R.drawable.mkt_tab_button_default));
        marketTab.setTextColor(getActivity().getResources().getColor(R.color.topbartabtext_defult));

        isAdvanceActive = true;

        alert_list.setAdapter(advanceAdapter);

        pullGridView.setVisibility(View.VISIBLE);

        add.setVisibility(View.VISIBLE);
        add_new.setVisibility(View.GONE);
        miscLayout.setVisibility(View.GONE);

        hideSaveBtn();

        if (advance_list != null && advance_list.size() > 0) hideClicktoAdd();
        else showClicktoAdd();

        flurryKSECSender("click alert setting header tab", "advance tab");
        showKSAdvanceAlertDialogMessage(login);
    }

    /**
     * Mirrors activeAdvanceTab for stocks. The empty prompt follows stock_model_list, which holds
     * only stocks found in the local database.
     */
    private void activeStockTab() {
        stockTab.setBackground(getActivity().getResources().getDrawable(R.drawable.mkt_tab_button_active));
        stockTab.setTextColor(getActivity().getResources().getColor(R.color.topbartabtext_active));
        marketTab.setBackground(getActivity().getResources().getDrawable(R.drawable.mkt_tab_button_default));
        marketTab.setTextColor(getActivity().getResources().getColor(R.color.topbartabtext_defult));
        advanceTab.setBackground(getActivity().getResources().getDrawable(R.drawable.mkt_tab_button_default));
        advanceTab.setTextColor(getActivity().getResources().getColor(R.color.topbartabtext_defult));

        isAdvanceActive = false;

        alert_list.setAdapter(adapter);

        pullGridView.setVisibility(View.VISIBLE);

        add.setVisibility(View.VISIBLE);
        add_new.setVisibility(View.GONE);
        miscLayout.setVisibility(View.GONE);

        hideSaveBtn();

        if (stock_model_list.size() > 0) hideClicktoAdd();
        else showClicktoAdd();

        flurryKSECSender("click alert setting header tab", "stock tab");
        showKSStockAlertDialogMessage(login);
    }

    /**
     * Hides the grid and add controls and shows the switches. isAdvanceActive is left as it was,
     * so a reload on this tab still binds the adapter of the last list tab. The save button
     * returns only if there are unsaved edits.
     */
    private void activeMarketTab() {
        stockTab.setBackground(getActivity().getResources().getDrawable(R.drawable.mkt_tab_button_default));
        stockTab.setTextColor(getActivity().getResources().getColor(R.color.topbartabtext_defult));
        marketTab.setBackground(getActivity().getResources().getDrawable(R.drawable.mkt_tab_button_active));
        marketTab.setTextColor(getActivity().getResources().getColor(R.color.topbartabtext_active));
        advanceTab.setBackground(getActivity().getResources().getDrawable(R.drawable.mkt_tab_button_default));
        advanceTab.setTextColor(getActivity().getResources().getColor(R.color.topbartabtext_defult));

        pullGridView.setVisibility(View.GONE);
        add.setVisibility(View.GONE);
        add_new.setVisibility(View.GONE);
        miscLayout.setVisibility(View.VISIBLE);

        if (isEdit) showSaveBtn();

        flurryKSECSender("click alert setting header tab", "market tab");
        showKSMarketAlertDialogMessage(login);
    }

    /**
     * One server call stops flag, price and volume alerts for a stock. On success a delete removes
     * the row at current_index, and a stop marks that row off. On a failed session check the list
     * is left unchanged.
     */
    private void stopAlert(final String stockId, final boolean isDelete) {
        initStopAlertParams(stockId, isDelete);
        api.stopAlertSetting(apiParams, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                if (checkSession(status, json)) {
                    if (isDelete) {
                        hideColumn();
                    } else {
                        model_list.get(current_index).setTurnOffAlerts();
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    private void initStopPriceAlertParams(String stockId, boolean isDelete) {
        apiParams = new HashMap<>();
        JSONObject PriceAlert = new JSONObject();
        JSONObject FlagsAlert = new JSONObject();

        try {
            PriceAlert.put("StockID", stockId);
            PriceAlert.put("IsRemoveStock", isDelete);

            FlagsAlert.put("StockID", stockId);

            apiParams.put("PriceAlert", PriceAlert.toString());
            apiParams.put("FlagsAlert", FlagsAlert.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends StopSetting {"FlagsAlert":1,"PriceAlert":1,"VolumeAlert":1} with the stock ID.
     * IsDelete is added only for deletion.
     */
    private void initStopAlertParams(String stockId, boolean isDelete) {
        apiParams = new HashMap<>();
        JSONObject object = new JSONObject();

        try {
            object.put("FlagsAlert", 1);
            object.put("PriceAlert", 1);
            object.put("VolumeAlert", 1);

            apiParams.put("StopSetting", object.toString());
            apiParams.put("StockID", stockId);
            if (isDelete) apiParams.put("IsDelete", 1);  // 1 = delete
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void openStockSearch() {
        // The flag makes onResume reload after the search page returns, so a newly added stock
        // appears.
        isClickAddNewStock = true;

        StockSearch stockSearch = new StockSearch();
        Bundle params = new Bundle();
        params.putBoolean("fromAlert", true);
        stockSearch.setArguments(params);
        activityCallback.addPage(stockSearch);
    }

    //MainAlert Start
    private void getCurrentStockPrice(String stockId) {
        // Adds the stock ID to the current apiParams map before the price request.
        apiParams.put("id", stockId);
        api.getCurrentStockPrice(apiParams, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                if (checkSession(status, json)) {
                    try {
                        String price = json.getJSONObject("item").getString("Last");

                        // Thousands separators are removed and a dash becomes zero. For example,
                        // "1,234.50" gives 1234.5 and "-" gives 0.0.
                        double currentPrice = Double.parseDouble(price.replace(",", "").replace("-", "0"));

                        Intent alert = new Intent(getActivity(), MainAlert.class);
                        // The stock and its price-alert state are taken at current_index when the
                        // response arrives. Result code 401 triggers a reload.
                        alert.putExtra("stock", new Gson().toJson(stock_model_list.get(current_index), StockModel.class));
                        alert.putExtra("currentPrice", currentPrice);
                        alert.putExtra("isOn", model_list.get(current_index).isPrice());

                        startActivityForResult(alert, 401); // goto MainAlert
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }
    //MainAlert End

    private void redirectToListAlert() {
        // Sends both models for current_index as JSON. Code 403 routes the result to the replace
        // or remove branch in onActivityResult.
        Intent alert = new Intent(getActivity(), StockAlertSetting.class);
        alert.putExtra("stockModel", new Gson().toJson(stock_model_list.get(current_index)));
        alert.putExtra("alertModel", new Gson().toJson(model_list.get(current_index)));
        startActivityForResult(alert, 403); // goto StockAlertSetting
    }

    private void openScanMenu() {
        // The flag makes onResume reload on return. The scan menu receives the IDs of templates
        // already in use.
        isClickAddAdvanceAlert = true;
        ScanMenu scanMenu = new ScanMenu();
        Bundle params = new Bundle();
        params.putString("advanceScanList", getAdvanceScanList());
        params.putBoolean("fromAdvanceAlert", true);
        scanMenu.setArguments(params);
        activityCallback.addPage(scanMenu);
    }

    /**
     * Joins template IDs with commas and drops the trailing comma. For example, IDs 5, 12 and 7
     * give "5,12,7", and an empty list gives "". advance_list must already be built by a load.
     */
    private String getAdvanceScanList() {
        String advanceScanList = "";

        for (int i = 0; i < advance_list.size(); i++) {
            advanceScanList += advance_list.get(i).getTemplateID() + ",";
        }

        if (advanceScanList.length() > 0)
            advanceScanList = advanceScanList.substring(0, advanceScanList.length() - 1);

        return advanceScanList;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Any user change to a switch shows the save button and sets isEdit. The model is updated
        // locally only; setAlert sends it later.
        showSaveBtn();

        switch (buttonView.getId()) {
            case R.id.fund_acc_switch:
                miscAlertModel.setFundflowAcc(isChecked);

                flurryKSECSender("click market alert", getString(R.string.fund_flow_accumulation), isChecked);
                break;

            case R.id.fund_flow_switch:
                miscAlertModel.setFundFlowSummary(isChecked);

                flurryKSECSender("click market alert", getString(R.string.investor_type_summary), isChecked);
                break;

            case R.id.ipo_switch:
                miscAlertModel.setIpo(isChecked);

                flurryKSECSender("click market alert", getString(R.string.first_trading_day_alert), isChecked);
                break;

            case R.id.market_summary_switch:
                // The single market summary switch sets the combined value through setMaketSum.
                // The four separate parts are set only from MarketSummarySetting.
                miscAlertModel.setMaketSum(isChecked);

                flurryKSECSender("click market alert", getString(R.string.market_summary), isChecked);
                break;

            case R.id.snapshot_switch:
                miscAlertModel.setSnapshot(isChecked);

                flurryKSECSender("click market alert", getString(R.string.snapshot_notification_alert), isChecked);
                break;

            case R.id.trading_strategy_switch:
                miscAlertModel.setStrategy(isChecked);
                flurryKSECSender("click market alert", getString(R.string.ks_strategy_alert), isChecked);
                break;
        }
    }

    /**
     * Uses the same key names that initMiscListModel reads back.
     */
    private JSONObject prepareSaveMiscParams() {
        JSONObject obj = new JSONObject();

        try {
            obj.put("MarketSummaryMorning", miscAlertModel.isMarketSumMorining());
            obj.put("MarketSummaryAfterMorning", miscAlertModel.isMarketSumAfterMorning());
            obj.put("MarketSummaryClose", miscAlertModel.isMarketSumClose());
            obj.put("MarketStatusFromMarketing", miscAlertModel.isMarketBreif());
            obj.put("FundFlowSummary", miscAlertModel.isFundFlowSummary());
            obj.put("FundflowAccumulation", miscAlertModel.isFundflowAcc());
            obj.put("IPO", miscAlertModel.isIpo());
            obj.put("BrokerAnnouncement", miscAlertModel.isSnapshot());
            obj.put("Strategy", miscAlertModel.isStrategy());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return obj;
    }

    //AlertPrice API
    private void setAlert() {
        // Sends only the market settings, under "MiscAlert". Stock and advance alerts are saved by
        // their own calls.
        JSONObject Misc = prepareSaveMiscParams();
        apiParams = new HashMap<>();
        apiParams.put("MiscAlert", Misc.toString());

        Helper.showLoadingDialog(getActivity());
        api.setAlertPrice(apiParams, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                // When the status is not 200 nothing changes and isEdit stays set. The loading
                // dialog is closed on every path.
                if (status.getCode() == 200) {
                    Helper.log(Log.INFO, "######## set alert ########", json.toString());

                    try {
                        // A postCallback result of 0 counts as saved and clears isEdit. Any other
                        // result offers an account-opening page, and Cancel only hides the button.
                        if (postCallback(json) == 0) {
                            isEdit = false;
                            hideSaveBtn();
                        } else {
                            new AlertDialog.Builder(getActivity())
                                    .setTitle(Helper.getDialogTitleText(getActivity()))
                                    .setMessage(getString(R.string.ksec_feat_detail))
                                    .setPositiveButton(R.string.ks_open_account_th, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(getActivity(), OpenAccount.class);
                                            intent.putExtra("fromDialog", true);
                                            startActivityForResult(intent, 100);
                                        }
                                    }).setNegativeButton(R.string.ks_cancel_th, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            hideSaveBtn();
                                        }
                                    }).create().show();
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
     * Uses the same setAlertPrice endpoint as setAlert, sending "ScanTemplateAlert" in its place.
     * A failed JSON build still sends whatever fields were put.
     */
    private void toggleAdvanceAlert(final boolean isActive, final boolean isDelete, final ImageView alertImg, final ImageView cancelImg, final int position) {
        JSONObject ScanTemplateAlert = new JSONObject();
        try {
            ScanTemplateAlert.put("TemplateID", advance_list.get(position).getTemplateID());
            ScanTemplateAlert.put("IsActive", isActive);
            ScanTemplateAlert.put("IsDelete", isDelete);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Helper.log(Log.INFO, "AdvanceScanList", prefs.getString("AdvanceScanList", "-"));

        apiParams = new HashMap<>();
        apiParams.put("ScanTemplateAlert", ScanTemplateAlert.toString());
        api.setAlertPrice(apiParams, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                if (status.getCode() == 200) {
                    try {
                        // Local state and icons change only when the server reports Success. After
                        // a change the saved ID list is rewritten, so a delete also removes the ID
                        // from preferences.
                        if (json.getBoolean("Success")) {
                            if (isDelete) {
                                advance_list.remove(position);
                                advanceAdapter.notifyDataSetChanged();
                            } else {
                                if (isActive) {
                                    alertImg.setVisibility(View.VISIBLE);
                                    cancelImg.setVisibility(View.GONE);
                                    advance_list.get(position).setIsActive(true);
                                } else {
                                    alertImg.setVisibility(View.GONE);
                                    cancelImg.setVisibility(View.VISIBLE);
                                    advance_list.get(position).setIsActive(false);
                                }
                            }

                            saveAdvanceScanList();
                        } else {
                            // On failure the server's message is read from
                            // Data.ScanTemplateAlert.Message and shown.
                            String message = json.getJSONObject("Data").getJSONObject("ScanTemplateAlert").getString("Message");
                            showErrorDialog(message);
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
     * Hides save and shows back. isEdit is left set, so only a successful save clears it.
     */
    private void hideSaveBtn() {
        saveBtn.setVisibility(View.GONE);
        back.setVisibility(View.VISIBLE);
    }

    /**
     * The back button is hidden while edits are pending, so leaving requires saving or declining
     * first.
     */
    private void showSaveBtn() {
        isEdit = true;
        saveBtn.setVisibility(View.VISIBLE);
        back.setVisibility(View.GONE);
    }

    private void openMarketSummary() {
        // The four summary parts go out under the same extra names that the 402 branch of
        // onActivityResult reads back.
        Intent alert = new Intent(getActivity(), MarketSummarySetting.class);
        alert.putExtra("isMarketOpen", miscAlertModel.isMarketSumMorining());
        alert.putExtra("isMarketCloseBetween", miscAlertModel.isMarketSumAfterMorning());
        alert.putExtra("isMarketClose", miscAlertModel.isMarketSumClose());
        alert.putExtra("isMarketBrief", miscAlertModel.isMarketBreif());
        startActivityForResult(alert, 402); // goto MarketSummarySetting
    }

    private void showSaveDialog() {
        new AlertDialog.Builder(getActivity())
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(Helper.getDialogTitleText(getActivity()))
                .setMessage(R.string.ks_do_you_want_to_save_change)
                .setPositiveButton(R.string.ks_yes_en, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        setAlert();
                    }
                })
                .setNegativeButton(R.string.ks_no_en, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Declining keeps the local changes and isEdit, so opening the market tab
                        // again shows the save button again.
                        hideSaveBtn();
                    }
                })
                .show();
    }

    private void saveAdvanceScanList() {
        // commit writes synchronously. The comma-joined IDs are stored under "AdvanceScanList".
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("AdvanceScanList", getAdvanceScanList());
        editor.commit();
    }

    private void switchDefaultPage() {
        switch (defaultPage) {
            case 0: // Default page: should be stock tab
            default:
                // Nothing to do
                break;

            case 1: // Default page: should be market tab
                // performClick goes through onClick, so the tab switch, its analytics event and
                // its dialog all run as if the user had tapped.
                marketTab.performClick();
                break;

            case 2: // Default page: should be advance tab
                advanceTab.performClick();
                break;
        }
    }

    /**
     * Sends event allainAlert with type set to the label plus On or Off. For example, "Market
     * summary, On".
     */
    private void flurryKSECSender(String allainAlert, String type, boolean isOn) {
        String flurry_val = isOn ? "On" : "Off";
        Map<String, String> params = new HashMap<>();
        params.put("type", type + ", " + flurry_val);
        flurry.eventSender(allainAlert, params, 2);
    }

    /**
     * Sends the tab-click event with the tab name as type.
     */
    private void flurryKSECSender(String clickAlertHeaderTab, String advanceTab) {
        Map<String, String> params = new HashMap<>();
        params.put("type", advanceTab);
        flurry.eventSender(clickAlertHeaderTab, params, 2);
    }

    /**
     * The event name depends on isRemove. The template name goes in as type.
     */
    private void flurryKSECSender(String templateName, boolean isRemove) {
        Map<String, String> params = new HashMap<>();
        params.put("type", templateName);
        if (isRemove)
            flurry.eventSender("click remove advance alert", params, 2);
        else
            flurry.eventSender("click add advance alert", params, 2);
    }

    /**
     * Waits on its own monitor until CLOSE_DELAY passes. The loop repeats because wait can return
     * early, and interruptions are ignored.
     */
    class closeDialog implements Runnable {

        @Override
        public void run() {
            while (System.currentTimeMillis() < CLOSE_DELAY) {
                synchronized (this) {
                    try {
                        wait(CLOSE_DELAY - System.currentTimeMillis());
                    } catch (Exception e) {
                    }
                }
            }
            // Posts through handler so that the dismiss and the next dialog run on the thread that
            // owns the handler, after the two seconds have passed.
            handler.post(new Runnable() {

                @Override
                public void run() {
                    alert_dialog.dismiss();
                    showKSStockAlertDialogMessage(login);

                }
            });

        }
    }


}
