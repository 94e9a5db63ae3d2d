/*
 * Shows the signed-in user's portfolio. On view creation, init binds the views and requests the
 * portfolio over the API. folioCb refills the shared account list and then builds the pie chart,
 * the list adapter and the header totals. It also subscribes one socket per held stock symbol.
 * Live prices come back through setData, which updates the matching stock models, redraws the
 * header totals and refreshes the rows. A horizontal pager moves between three tab pages and
 * lights the matching dot. A welcome dialog is shown once per user until they opt out, and sockets
 * opened by this context are closed on pause and stop.
 */
package th.ai.norlenia.mainpage.portfolio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ai.market_anyware.ksec.R;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import th.ai.ksec.login.OpenAccount;
import th.ai.ksec.login2phrase.DialogInterface;
import th.ai.norlenia.MainActivity;
import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.BaseActivityListener;
import th.ai.norlenia.ctrl.BaseFragment;
import th.ai.norlenia.ctrl.Helper;
import th.ai.norlenia.ctrl.HelperKSDialog;
import th.ai.norlenia.ctrl.Socket;
import th.ai.norlenia.ctrl.SocketCallBack;
import th.ai.norlenia.ctrl.adapter.FolioAdapter;
import th.ai.norlenia.ctrl.model.FolioAccountModel;
import th.ai.norlenia.ctrl.model.FolioStockModel;
import th.ai.norlenia.ctrl.model.KSResponseMessageModel;
import th.ai.norlenia.ctrl.model.LoginDataModel;
import th.ai.norlenia.ctrl.util.MPAndroidChartUtilForFolio;
import th.ai.norlenia.ctrl.view.ExpandableHeightListView;
import th.ai.norlenia.ctrl.view.FolioHScrollView;
import th.ai.norlenia.mainpage.alert.PortFolioSettingList;

/**
 * The fragment is its own listener for chart selection, the three pager callbacks and socket
 * updates, so all of those widgets call straight back into this class.
 */
public class FolioFragment extends BaseFragment implements
        OnChartValueSelectedListener, FolioHScrollView.ScrollViewListener,
        FolioHScrollView.ScrollTabNavListener,
        FolioHScrollView.ScrollTabMoveingListener, SocketCallBack {

    TextView pieChartVal;
    ImageButton backBtn, folioSetting;
    LinearLayout detailLay, botBar, linewide;
    ExpandableHeightListView listView;
    PieChart pieChart;
    TextView sumNetWorthVal, amountVal, sumRealizedVal, sumUnrealizedVal, txtDate, pageTitle;
    RelativeLayout blockingPage;
    TextView textBlockingPage;
    TextView clickToReload;
    /**
     * Set by setOnLoadinfFolio and cleared by folioCb or by a 10-second timer. onResumeFromBotTab
     * checks it so that a second portfolio request is not started while one is pending.
     */
    private boolean stillLoading = false;
    LoginDataModel loginDataModel;
    MPAndroidChartUtilForFolio mpaUtil;
    /**
     * Account models for the current user. A successful load clears the list and refills it in
     * place. The header sums, the socket subscriptions and the live price updates all read this
     * list.
     */
    List<FolioAccountModel> data;
    int[] colorr = {R.color.uper1, R.color.uper2, R.color.dwnr1, R.color.dwnr2};

    /**
     * One dot image per tab page, filled by initBotNavBar and highlighted by SetDisplayNav.
     */
    List<ImageView> navImg;

    FolioHScrollView folioScroll;
    FolioAdapter folioAdapter;

    LayoutInflater inflater;
    DecimalFormat decimalFormat = new DecimalFormat("#,##0.00");

    public static int[] colorList = {R.color.folioList1, R.color.folioList2, R.color.folioList3};

    ImageView socketStatus;
    JSONObject datadict;
    Context mContext;
    /**
     * Set by the pager while it is moving. Live price updates still redraw the header during a
     * move, but they skip the adapter refresh.
     */
    boolean isMoving;

    public static final String isShowFolioWelcomeMessage = "isShowFolioWelcomeMessage";
    AlertDialog alert;
    /**
     * Usernames that chose not to see the welcome dialog, stored in prefs under the
     * isShowFolioWelcomeMessage key.
     */
    Set<String> nonShowWelcomeMSUserList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.ks_screen_portfolio, container, false);
        init();
        return view;
    }

    @Override
    public void onResumeFromBotTab() {

        // A null view means onDestroy already ran. A pending load means a request is still in
        // flight. In either case nothing is reloaded.
        if (view != null && !stillLoading) {

            setSocketList();
            loadFolio();
        }
    }

    @Override
    public void onResume() {

        // Subscribes every stock now held in data. Before the first load finishes the list is
        // empty, so nothing is subscribed until drawAdapter runs.
        setSocketList();
        super.onResume();

    }

    @Override
    public void onDestroy() {

        // Clearing view turns later onResumeFromBotTab calls into no-ops.
        view = null;
        super.onDestroy();
    }

    @Override
    protected void init() {

        super.init();
        api = new Api(mContext);
        params = getArguments();
        data = new ArrayList<FolioAccountModel>();
        navImg = new ArrayList<>();

        // When the fragment is not attached, only the lists are created. Views, prefs and the
        // login model stay unset, and no load is sent.
        if (!isAdded())
            return;

        mContext = getActivity();
        prefs = mContext.getSharedPreferences(getString(com.norlenia.kschat.R.string.config_key), Context.MODE_PRIVATE);
        // The stored login JSON is needed later, because firstComeDialog and the opt-out button
        // key the welcome preference by its username.
        loginDataModel = new Gson().fromJson(prefs.getString("loginData", ""), LoginDataModel.class);

        mpaUtil = new MPAndroidChartUtilForFolio(getActivity());

        try {
            // The host activity must implement BaseActivityListener. Otherwise the cast failure is
            // rethrown with a message naming the activity.
            activityCallback = (BaseActivityListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString() + " must implement BaseActivityListener");
        }

        try {
            // Stored response messages. If parsing fails, the error is only printed and datadict
            // keeps its earlier value, or null.
            datadict = new JSONObject(prefs.getString("ksecResponseMessage", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //Handler
        socket = new Socket(handler, this, mContext);

        inflater = getActivity().getLayoutInflater();

        //Component
        listView = (ExpandableHeightListView) view.findViewById(R.id.listView);
        folioScroll = (FolioHScrollView) view.findViewById(R.id.folioScroll);
        linewide = (LinearLayout) view.findViewById(R.id.linewide);

        detailLay = (LinearLayout) view.findViewById(R.id.detailLay);

        blockingPage = (RelativeLayout) view.findViewById(R.id.blockingPage);

        botBar = (LinearLayout) view.findViewById(R.id.botBar);
        backBtn = (ImageButton) view.findViewById(R.id.menuBack);
        folioSetting = (ImageButton) view.findViewById(R.id.soundnoti);
        socketStatus = (ImageView) view.findViewById(R.id.socketStatus);
        textBlockingPage = (TextView) view.findViewById(R.id.textBlockingPage);
        clickToReload = (TextView) view.findViewById(R.id.clickToReload);
        pieChartVal = (TextView) view.findViewById(R.id.pieChartVal);
        txtDate = (TextView) view.findViewById(R.id.txtDate);
        pageTitle = (TextView) view.findViewById(R.id.pageTitle);
        sumNetWorthVal = (TextView) view.findViewById(R.id.sumNetWorthVal);
        amountVal = (TextView) view.findViewById(R.id.amountVal);
        sumRealizedVal = (TextView) view.findViewById(R.id.sumRealizedVal);
        sumUnrealizedVal = (TextView) view.findViewById(R.id.sumUnrealizedVal);

        pieChart = (PieChart) view.findViewById(R.id.pieChart);

        //Blocking
        blockingPage.setVisibility(View.VISIBLE);
        //KSEC Nav_Bar has 3 items.
        initBotNavBar(3);

        //Wide LineNav.
        int width = ((WindowManager) mContext.getSystemService(Activity.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        // The indicator line is as wide as all three pages together, one screen width each. On a
        // 1080-pixel screen it is 3240 pixels wide and 5 pixels tall.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width * 3, 5);
        linewide.setLayoutParams(layoutParams);

        folioSetting.setOnClickListener(this);
        clickToReload.setVisibility(View.GONE);
        textBlockingPage.setText("Loading...");
        // Reload runs the whole init again, so views, nav dots and listeners are bound afresh
        // before the request is resent.
        clickToReload.setOnClickListener(new onReloadClick());
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back leaves the portfolio by popping the fragment back stack.
                getFragmentManager().popBackStack();
            }
        });

        loadFolio();
    }


    /**
     * Sends the stored username, or "NAN" if none is saved. The loading flag is set before the
     * request, and the result arrives in folioCb.
     */
    private void loadFolio() {

        apiParams = new HashMap<>();
        apiParams.put("username", prefs.getString("username", "NAN"));
        setOnLoadinfFolio();
        api.loadPortfolio(apiParams, new folioCb());
    }

    /**
     * Handles the portfolio response on the main thread. On success it rebuilds the whole screen.
     * On failure it leaves the blocking overlay visible with a message.
     */
    class folioCb extends AjaxCallback<JSONObject> {
        @Override
        public void callback(String url, JSONObject jsonObject, AjaxStatus status) {

            if (status.getCode() == 200) {
                try {

                    // Helper maps the response code to a message model. Any type other than -1
                    // opens a dialog, and dialogActionID 1 makes its positive button switch to the
                    // first tab.
                    KSResponseMessageModel ksResponseModel = Helper.getResponseMessageModel(mContext, jsonObject.getString("responseCode"), "KSEC-GETPORT");
                    if (ksResponseModel.getType() != -1) {

                        dialogActionID = 1;
                        HelperKSDialog.switchDialog(ksResponseModel.getType(), mContext, ksResponseModel.getMessage(), new DialogActionCallback());
                    }


                    // Only code "00000" repopulates the screen. Any other code keeps the earlier
                    // data and the overlay as they were.
                    if (jsonObject.getString("responseCode").equals("00000")) {

                        // optJSONObject returns null when a key is missing, so a response without
                        // data or customer throws here. The catch below then blanks the loading
                        // text.
                        JSONObject customer = jsonObject.optJSONObject("data").optJSONObject("customer");
                        JSONArray dataObj = customer.optJSONArray("accounts");

                        txtDate.setText("UPDATED: "+customer.optString("lastUpdateDateFormatted", "-"));
                        // Clearing first means a repeated load replaces the accounts instead of
                        // appending duplicates.
                        data.clear();

                        for(int i = 0; i < dataObj.length(); i++) {
                            Log.d("BaseFragment", "callback() called with: dataObj.optJSONObject(i) = [" + dataObj.optJSONObject(i) + "]");
                            data.add(new FolioAccountModel(dataObj.optJSONObject(i),customer.optString("lastUpdateDateFormatted", "-") ));
                        }

                        // Order matters here. The chart is built from data first. drawAdapter then
                        // recreates the sockets and draws the header. Only after that is the
                        // overlay removed and the welcome dialog offered.
                        initChart();
                        drawAdapter();
                        blockingPage.setVisibility(View.GONE);
                        firstComeDialog();

                    }

                } catch (Exception e) {

                    textBlockingPage.setText("");
                    e.printStackTrace();
                }
            } else {

                // On a non-200 status the overlay stays up, and the reload link is shown under
                // "Time Out".
                clickToReload.setVisibility(View.VISIBLE);
                textBlockingPage.setText("Time Out");
            }

            // The flag is cleared on every path, so the next tab resume can load again.
            stillLoading = false;

        }

    }

    /**
     * A watchdog that clears stillLoading after 10 seconds even if no callback ever arrived, so a
     * later tab resume can retry.
     */
    private void setOnLoadinfFolio() {

        stillLoading = true;

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                if (stillLoading)
                    stillLoading = false;
            }
        }, 10000);
    }

    /**
     * Sums unrealized and realized P/L, stock market value and amount over all accounts, then
     * writes the header fields and the percentage in the pie centre.
     */
    private void drawHeader() {


        double sumAllUnRealizedPL = 0;
        double sumAllAmount = 0;
        double sumRealizedPL = 0;
        double sumStockMarketValue = 0;

        for (int i = 0; i < data.size(); i++) {

            sumAllUnRealizedPL += data.get(i).getUnRealizedPL();
            sumRealizedPL += data.get(i).getRealizedPL();
            sumStockMarketValue += data.get(i).getStockMarketValue();
            sumAllAmount += data.get(i).getAmount();
        }

        // Unrealized P/L as a percent of total amount. For example, 500 on 10,000 gives 5.00%.
        // When both sums are zero the division is 0/0, which is NaN, and a "NaN%" string is shown
        // as 0.00%.
        double totalPercent = 100 * sumAllUnRealizedPL / sumAllAmount;
        String sumAllPercent = decimalFormat.format(totalPercent) + "%";
        if (sumAllPercent.equals("NaN%"))
            sumAllPercent = "0.00%";

        sumNetWorthVal.setText(Helper.bindNumberFormat(sumStockMarketValue));
        amountVal.setText(Helper.bindNumberFormat(sumAllAmount));


        sumRealizedVal.setText(Helper.bindNumberFormat(sumRealizedPL, true));
        sumRealizedVal.setTextColor(Helper.bindColorNumber(mContext, sumRealizedPL, 1));

        // The pager listeners are attached here, so they are in place once the first load has
        // drawn the header.
        folioScroll.setScrollViewListener(this);
        folioScroll.setScrollTabNavListener(this);
        folioScroll.setScrollTabMoveingListener(this);

        // A positive ratio gets a "+" in front, so 5.00% becomes "+5.00%". A negative value
        // already carries its minus sign from the format, and zero is left as it is.
        if ((sumAllUnRealizedPL / sumAllAmount) > 0) {
            sumAllPercent = "+" + sumAllPercent;
        } else if ((sumAllUnRealizedPL / sumAllAmount) < 0) {
            sumAllPercent = "" + sumAllPercent;
        }
        sumUnrealizedVal.setText(Helper.bindNumberFormat(sumAllUnRealizedPL, true) + " (" + sumAllPercent + ")");
        sumUnrealizedVal.setTextColor(Helper.bindColorNumber(mContext, sumAllUnRealizedPL, 0));
        pieChartVal.setText(sumAllPercent);
    }

    private void drawAdapter() {

        // Closes and forgets every subscription in the shared static lists before the new adapter
        // is built. This way the subscriptions end up matching only the freshly loaded stocks.
        Socket.closeAllSocket();
        Socket.socketList.clear();
        Socket.socketKeys.clear();

        WindowManager windowManager = (WindowManager) mContext.getSystemService(Activity.WINDOW_SERVICE);
        folioAdapter = new FolioAdapter(mContext, R.layout.ksec_row_folio, data, windowManager.getDefaultDisplay().getWidth(), getActivity());
        folioAdapter.setFlurry(flurry);
        listView.setAdapter(folioAdapter);
        // Runs once, after the list has been laid out. It closes the loading dialog and resets the
        // row title bars. It subscribes straight away if the list is empty. Otherwise, for example
        // when onResume added entries in the meantime, it waits 1.5 seconds, tears everything down
        // and subscribes again. The listener removes itself at the end, so later layouts do not
        // repeat this.
        listView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Helper.closeLoadingDialog();
                folioAdapter.moveTitleBar(0, 0);
                if (Socket.socketList.isEmpty()) {
                    setSocketList();
                } else {

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            Socket.closeAllSocket();
                            Socket.socketList.clear();
                            Socket.socketKeys.clear();
                            setSocketList();
                        }
                    }, 1500);
                }
                listView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        // Resets the pager to its first page and highlights the first dot before the header is
        // drawn, so a reload always starts on the first page.
        folioScroll.scrollTo(0, 0);
        folioScroll.setCurrPage(0);
        onScrollTabNavChanged(null, 0);
        drawHeader();
    }

    /**
     * Adds size new dots to navImg. Each init call replaces navImg with a new list first, so a
     * reload does not stack dots.
     */
    private void initBotNavBar(int size) {

        botBar.removeAllViews();

        for (int i = 0; i < size; i++)
            navImg.add(createNav());

        for (int i = 0; i < navImg.size(); i++)
            botBar.addView(navImg.get(i));

        botBar.invalidate();
    }

    private ImageView createNav() {

        return (ImageView) inflater.inflate(R.layout.rounded_nav, botBar, false);
    }

    /**
     * The chart reads the same data list. Selecting a slice scrolls the list through
     * onValueSelected.
     */
    private void initChart() {

        mpaUtil.initChart(pieChart, data);
        pieChart.setOnChartValueSelectedListener(this);
    }

    /**
     * Adds one subscription per stock, account by account, to the shared static Socket.socketList.
     * A symbol held in two accounts is subscribed twice.
     */
    private void setSocketList() {

        for (int i = 0; i < data.size(); i++) {

            List<FolioStockModel> folioStockModels = data.get(i).getStocks();

            for (int j = 0; j < folioStockModels.size(); j++) {

                Socket.socketList.add(socket.setSocket(folioStockModels.get(j).getSymbol()));
            }
        }
    }

    /**
     * Shows the socket connection state as a green or red light.
     */
    @Override
    public void setSocketState(boolean status) {

        if (status)
            socketStatus.setImageResource(R.drawable.led_green);
        else
            socketStatus.setImageResource(R.drawable.led_red);
    }

    /**
     * Synchronized on the fragment, so two price updates do not interleave their changes to data.
     * Every account that holds the incoming "id" symbol is updated. A missing "id" throws, and the
     * catch then closes all sockets.
     */
    @Override
    public synchronized void setData(JSONObject dataObj) {

        DecimalFormat decimalFormat = new DecimalFormat("#,##0.00");

        try {

            for (int i = 0; i < data.size(); i++) {

                if (data.get(i).hasStock(dataObj.getString("id"))) {

                    initNewStockData(i, dataObj);
                }
            }

        } catch (Exception e) {
            Socket.closeAllSocket();
            e.printStackTrace();
        }
    }

    /**
     * For each matching stock, the "pr" value becomes its last price, and optDouble gives NaN if
     * that key is absent. The header is redrawn for each match, and the row refresh is skipped
     * while the pager is moving.
     */
    private void initNewStockData(int pos, JSONObject dataObj) {

        List<FolioStockModel> folioStockModels = data.get(pos).getStocks();

        for (int i = 0; i < folioStockModels.size(); i++) {

            if (folioStockModels.get(i).getSymbol().equals(dataObj.optString("id"))) {

                folioStockModels.get(i).setLastPrice(dataObj.optDouble("pr"));
                data.get(pos).setStocks(folioStockModels);
                drawHeader();

                if (!isMoving)
                    folioAdapter.updateData(pos, data);
            }
        }

    }

    /**
     * The entry's x value is used as a list row index and rounded to the nearest whole position.
     */
    @Override
    public void onValueSelected(Entry e, Highlight h) {

        if (null == e)
            return;

        listView.smoothScrollToPosition(Math.round(e.getX()));
    }


    @Override
    public void onNothingSelected() {

        Log.i("PieChart", "nothing selected");
    }

    @Override
    public void onScrollChanged(FolioHScrollView scrollView, int x, int y, int oldx, int oldy) {

        // Moves the title bars in the rows so they follow the pager's horizontal offset.
        folioAdapter.moveTitleBar(x, y);
    }

    @Override
    public void onScrollTabNavChanged(FolioHScrollView scrollView, int pos) {

        SetDisplayNav(pos);
    }

    @Override
    public void onScrollTabMoveing(FolioHScrollView scrollView, boolean mov) {

        isMoving = mov;
    }

    /**
     * Gives the current page's dot the white drawable and every other dot the default one. The
     * analytics label is taken from tmp at pos modulo 3, so an index above 2 wraps around.
     */
    private void SetDisplayNav(int pos) {

        String[] tmp = {"Overall", "Historical P\\L", "Credit Limit"};

        int clrdr = R.drawable.nav_btn_1;
        for (int i = 0; i < navImg.size(); i++) {
            clrdr = R.drawable.nav_btn_1;

            if (pos == i)
                clrdr = R.drawable.nav_btn_white;

            navImg.get(i).setImageDrawable(getResources().getDrawable(clrdr));
        }

        flurryKSECSender(tmp[pos % 3]);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            // The alert-setting button opens the portfolio alert list and records the click as an
            // event.
            case R.id.soundnoti:
                redirectToPortFolioAlert();
                flurry.eventSender("click alert portfolio setting", 2);
                break;
        }
    }

    @Override
    public void onPause() {

        // Closes only the sockets owned by this context. onResume and onResumeFromBotTab subscribe
        // them again.
        socket.closeAllSocketByOwner(mContext);
        super.onPause();
    }

    @Override
    public void onStop() {

        socket.closeAllSocketByOwner(mContext);
        super.onStop();
    }

    private void redirectToPortFolioAlert() {

        Intent redirect = new Intent(mContext, PortFolioSettingList.class);
        startActivity(redirect);
    }

    /**
     * Dismisses any welcome dialog already open before deciding again. A new dialog is built only
     * if the current username is not in the opt-out set.
     */
    public void firstComeDialog() {

        nonShowWelcomeMSUserList = prefs.getStringSet(isShowFolioWelcomeMessage, new TreeSet<String>());

        if (alert != null && alert.isShowing()) {

            alert.dismiss();
            alert = null;

        }

        if (alert == null || !alert.isShowing()) {

            if (!nonShowWelcomeMSUserList.contains(loginDataModel.getUsername())) {

                LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();

                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                final View dialogMessage = inflater.inflate(R.layout.dialog_folio_welcome, null);

                //noinspection ConstantConditions
                builder.setView(dialogMessage);
                dialogMessage.findViewById(R.id.nonshow).setOnClickListener(new welcomeClickListener());
                dialogMessage.findViewById(R.id.show).setOnClickListener(new welcomeClickListener());
                alert = builder.create();

                alert.show();

            }
        }
    }

    /**
     * Either button closes the dialog. "nonshow" also adds the username to the opt-out set and
     * commits it to prefs, so later loads skip the dialog.
     */
    class welcomeClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {

                case R.id.nonshow:
                    SharedPreferences.Editor editor = prefs.edit();
                    nonShowWelcomeMSUserList.add(loginDataModel.getUsername());
                    editor.putStringSet(isShowFolioWelcomeMessage, nonShowWelcomeMSUserList);
                    editor.commit();

                    flurry.eventSender("pop up time update", "Not Show", 2);
                    break;
                case R.id.show:

                    flurry.eventSender("pop up time update", "Show", 2);
                    break;
            }

            alert.dismiss();
        }
    }

    /**
     * Lets a caller supply the context directly. Prefs and the login model are reloaded from it
     * only while the fragment is attached.
     */
    public void setContext(Context mContext) {
        this.mContext = mContext;
        if (isAdded()) {
            prefs = this.mContext.getSharedPreferences(getString(com.norlenia.kschat.R.string.config_key), Context.MODE_PRIVATE);
            loginDataModel = new Gson().fromJson(prefs.getString("loginData", ""), LoginDataModel.class);
        }
    }

    /**
     * Sends a tab-swipe event whose "type" detail is "Portfolio " followed by the page label.
     */
    private void flurryKSECSender(String infoType) {

        Map<String, String> details = new HashMap<>();
        details.put("type", "Portfolio " + infoType);
        flurry.eventSender("click portfolio tab, swipe", details, 2);
    }

    /**
     * Reloading runs init again rather than only loadFolio, so the overlay text and the reload
     * link are reset too.
     */
    class onReloadClick implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            init();
        }
    }

    /**
     * The positive action depends on dialogActionID. With 1 it switches to the first tab. With 2
     * it opens the account-opening screen for result code 100 and then switches tabs. The negative
     * action always goes to the first tab.
     */
    class DialogActionCallback implements DialogInterface {

        @Override
        public void positiveClickCallback() {

            switch (dialogActionID) {
                case 1:
                    ((MainActivity) mContext).performClickTabs(0);
                    break;
                case 2:
                    Intent newIntent = new Intent(getActivity(), OpenAccount.class);
                    newIntent.putExtra("fromDialog", true);
                    startActivityForResult(newIntent, 100);
                    ((MainActivity) mContext).performClickTabs(0);
                    break;
            }
        }

        @Override
        public void negativeClickCallback() {

            ((MainActivity) mContext).performClickTabs(0);
        }

        @Override
        public void btnClickCallback(int position) {

        }
    }

    /**
     * Chooses what DialogActionCallback's positive button does. folioCb sets it to 1 before it
     * shows a response dialog.
     */
    int dialogActionID = 0;
}
