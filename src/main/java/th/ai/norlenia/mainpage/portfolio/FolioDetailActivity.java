/*
 * Shows one portfolio account at a time, chosen from a list passed as JSON in the launching
 * intent. For that account it shows cash figures, a stock list with chart data for each stock, and
 * live prices. init() parses the accounts, points data at the current account's stocks and
 * requests indicator chart data. The response attaches chart lists to matching stocks and builds a
 * new FolioBalanceAdapter. Once the list is laid out, a price socket is opened for each stock, and
 * socket pushes to setData update prices, list rows and the header. Snapping the card list to
 * another account swaps data and repeats the chart request. The static Socket.socketList and
 * Socket.socketKeys are shared with every other socket owner.
 */
package th.ai.norlenia.mainpage.portfolio;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.ai.market_anyware.ksec.R;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.BaseActivity;
import th.ai.norlenia.ctrl.Helper;
import th.ai.norlenia.ctrl.Socket;
import th.ai.norlenia.ctrl.SocketCallBack;
import th.ai.norlenia.ctrl.adapter.FolioBalanceAdapter;
import th.ai.norlenia.ctrl.builder.FolioBalanceBuilder;
import th.ai.norlenia.ctrl.model.ChartConfigModel;
import th.ai.norlenia.ctrl.model.ChartListModel;
import th.ai.norlenia.ctrl.model.FolioAccountModel;
import th.ai.norlenia.ctrl.model.FolioStockModel;
import th.ai.norlenia.ctrl.model.LoginDataModel;
import th.ai.norlenia.ctrl.util.MPAndroidChartUtilForFolioDetai;
import th.ai.norlenia.ctrl.view.ExpandableHeightListView;
import th.ai.norlenia.ctrl.view.FolioHScrollView;
import th.ai.norlenia.mainpage.portfolio.adapter.CirclePagerIndicatorDecoration;
import th.ai.norlenia.mainpage.portfolio.adapter.FolioAccountAdapter;
import th.ai.norlenia.mainpage.portfolio.adapter.OnSnapPositionChangeListener;
import th.ai.norlenia.mainpage.portfolio.adapter.SnapOnScrollListener;

public class FolioDetailActivity extends BaseActivity implements OnChartValueSelectedListener,
        FolioHScrollView.ScrollViewListener,
        FolioHScrollView.ScrollTabNavListener,
        FolioHScrollView.ScrollTabMoveingListener, SocketCallBack {
    /**
     * Assigned in onCreate before init(), because init() reads the account list extra from it.
     */
    Intent intent;

    List<ChartListModel> clmList;
    List<FolioStockModel> data;
    FolioBalanceAdapter folioAdapter;
    FolioBalanceBuilder builder;
    /**
     * Maps a chart entry's x position to a row index in listView; onValueSelected reads it to pick
     * the row to scroll to.
     */
    List<Integer> indexPieChart;

    LoginDataModel ldm;

    FolioHScrollView folioScroll;
    NestedScrollView nestedScrollView;
    ExpandableHeightListView listView;
    LayoutInflater inflater;

    LinearLayout listLay, linewide, botBar;
    AppBarLayout appBarLayout;
    CollapsingToolbarLayout collapsingToolbarLayout;
    Toolbar toolbar;
    ImageView socketStatus;
    Button backbtn;
    TextView txtDate;

    TextView cashBalanceTitle;
    TextView cashBalanceVal;
    TextView lineAvailableVal;
    TextView accountTitle;
    RecyclerView portList;

    List<ImageView> navImg;

    int width;
    int height;

    /**
     * Number of horizontal tabs: it sets how many nav dots are made and the width of linewide
     * (screen width times pageMax).
     */
    int pageMax = 3;
    /**
     * Index into accountModelList of the shown account; the snap listener changes it, and every
     * price update redraws the header from it.
     */
    int currentPage = 0;

    boolean isPriceShow = false;

    List<FolioAccountModel> accountModelList;

    /**
     * Two decimals with grouping, so 1234.5 is shown as "1,234.50".
     */
    DecimalFormat decimalFormat = new DecimalFormat("#,##0.00");

    FolioAccountAdapter adapter = new FolioAccountAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ks_screen_portfolio_balance);
        intent = getIntent();
        // The dialog is closed by the chart request callback on every path, and again by the list
        // layout listener.
        Helper.showLoadingDialog(this);
        init();
    }

    private void initInstances() {
        collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsingToolbarLayout);
        collapsingToolbarLayout.setExpandedTitleColor(Color.TRANSPARENT);
    }

    public void collapseToolbar() {
        // appBarLayout is null until init() has found it, so a call before then does nothing.
        if (appBarLayout != null) appBarLayout.setExpanded(false);
    }


    @Override
    protected void init() {
        super.init();
        api = new Api(this);

        Type type = new TypeToken<List<FolioAccountModel>>() {
        }.getType();
        // Any code below that reads index 0 or currentPage needs this list to hold at least one
        // account.
        accountModelList = new Gson().fromJson(intent.getStringExtra("FolioAccountModelList"), type);

        prefs = getSharedPreferences(getString(com.norlenia.kschat.R.string.config_key),
                Context.MODE_PRIVATE);
        socket = new Socket(handler, this, this);
        // ldm supplies the investor type for the chart request parameters and is handed to the
        // list adapter.
        ldm = new Gson().fromJson(prefs.getString("loginData", "NaN"), LoginDataModel.class);
        initInstances();
        // data must be set before loadChartData(), since getApiParams() builds its symbol string
        // from it.
        data = accountModelList.get(currentPage).getStocks();
        navImg = new ArrayList<>();
        loadChartData();
        inflater = getLayoutInflater();
        listView = (ExpandableHeightListView) findViewById(R.id.listView);
        folioScroll = (FolioHScrollView) findViewById(R.id.folioScroll);
        nestedScrollView = (NestedScrollView) findViewById(R.id.nestedSv);
        appBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);

        toolbar = (Toolbar) findViewById(com.norlenia.kschat.R.id.toolbar);

        listLay = (LinearLayout) findViewById(R.id.listLay);
        linewide = (LinearLayout) findViewById(R.id.linewide);
        botBar = (LinearLayout) findViewById(R.id.botBar);

        backbtn = (Button) findViewById(R.id.backBtn);
        txtDate = (TextView) findViewById(R.id.txtDate);
        socketStatus = (ImageView) findViewById(R.id.socketStatus);

        cashBalanceTitle = (TextView) findViewById(R.id.cashBalanceTitle);
        cashBalanceVal = (TextView) findViewById(R.id.cashBalanceVal);
        lineAvailableVal = (TextView) findViewById(R.id.lineAvailableVal);
        accountTitle = (TextView) findViewById(R.id.accountTitle);

        portList = findViewById(R.id.portList);
        portList.setAdapter(adapter);
        // Account cards scroll sideways; the snap helper settles one card in place and the
        // decoration draws page dots under them.
        portList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        portList.addItemDecoration(new CirclePagerIndicatorDecoration());

        LinearSnapHelper linearSnapHelper = new LinearSnapHelper();
        linearSnapHelper.attachToRecyclerView(portList);

        OnSnapPositionChangeListener onSnapPositionChangeListener = new OnSnapPositionChangeListener() {
            @Override
            public void onSnapPositionChange(int position) {
                if (accountModelList == null) return;
                currentPage = position;
                data = accountModelList.get(position).getStocks();
                accountTitle.setText(accountModelList.get(position).getTypeName());
                txtDate.setText("UPDATED: " + accountModelList.get(position).getLastUpdateDateFormatted());
                drawHeader(accountModelList.get(position));
                loadChartData();
            }
        };

        SnapOnScrollListener snapOnScrollListener = new SnapOnScrollListener(linearSnapHelper, onSnapPositionChangeListener);
        adapter.updateData(accountModelList);
        portList.addOnScrollListener(snapOnScrollListener);

        accountTitle.setText(accountModelList.get(currentPage).getTypeName());
        txtDate.setText("UPDATED: " + accountModelList.get(currentPage).getLastUpdateDateFormatted());
        initBotNavBar(pageMax);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        width = wm.getDefaultDisplay().getWidth();
        height = wm.getDefaultDisplay().getHeight();
        // With a 1080 px wide screen and 3 pages, linewide becomes 3240 px wide and 2 px high; the
        // layout listener may enlarge the height later.
        int linew = width;
        linew = linew * pageMax;
        linewide.setLayoutParams(new LinearLayout.LayoutParams(linew, 2));

        folioScroll.setScrollViewListener(this);
        folioScroll.setScrollTabNavListener(this);
        folioScroll.setScrollTabMoveingListener(this);
        backbtn.setOnClickListener(new onClick());
        // The first header comes from account 0, matching currentPage 0. The call below highlights
        // the first nav dot and shows the date.
        drawHeader(accountModelList.get(0));
        onScrollTabNavChanged(null, 0);
    }

    /**
     * Shows line available and cash balance. Accounts of type "6" show excess equity under its own
     * title in place of cash balance. Any exception is only printed, which can leave the fields
     * partly updated.
     */
    private void drawHeader(FolioAccountModel account) {
        try {
            lineAvailableVal.setText(decimalFormat.format(account.getLineAvailable()));
            cashBalanceVal.setText(decimalFormat.format(account.getCashBalance()));
            if (account.getType().equals("6"))
            {
                cashBalanceTitle.setText(getResources().getString(R.string.excessequity));
                cashBalanceVal.setText(decimalFormat.format(account.getExcessEquity()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds pageMax dot views to botBar in order, so dot j stands for tab j in SetDisplayNav.
     */
    private void initBotNavBar(int pageMax) {
        for (int i = 0; i < pageMax; i++) {
            ImageView imageNavitem = createNav();
            navImg.add(imageNavitem);
        }

        for (int i = 0; i < navImg.size(); i++) {
            botBar.addView(navImg.get(i));
        }
        botBar.invalidate();
    }

    private void loadChartData() {
        // Only HTTP 200 with a postCallback result of 0 processes the items. Any other status logs
        // the request and calls relogin(), and each path closes the loading dialog.
        api.folioIndicatorchart(getApiParams(), new AjaxCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject img, AjaxStatus status) {
                if (status.getCode() == 200) {
                    try {
                        int ret = postCallback(img);
                        JSONArray items;
                        if (ret == 0) {

                            items = img.optJSONArray("items");

                            generateChartListModel(items);

                        }
                        Helper.closeLoadingDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Helper.closeLoadingDialog();
                    }
                } else {
                    Log.e("BaseActivity", "folioIndicatorchart : Fail >" + String.valueOf(getApiParams()));
                    Log.e("BaseActivity", "folioIndicatorchart : Fail >" + status.getCode());
                    Log.e("BaseActivity", "folioIndicatorchart : Fail >" + img);
                    relogin();
                    Helper.closeLoadingDialog();
                }

            }
        });
    }


    /**
     * Stocks AAA and BBB give symbols ",AAA,BBB", with a leading comma. Each chart config of the
     * investor type then adds its send name with the value true.
     */
    private Map<String, Object> getApiParams() {
        apiParams = new HashMap<>();
        String symbolsAPIType = "";

        for (int i = 0; i < data.size(); i++) {
            symbolsAPIType += "," + data.get(i).getSymbol();
        }

        apiParams.put("symbols", symbolsAPIType);
        // Investor type IDs start at 1, so ID 1 maps to row 0. An ID of 0 or one past the table's
        // end also falls back to row 0.
        int numType = ldm.getInvesterTypeID() - 1; //Array index for chart params
        if (numType < 0) numType = 0;
        if (numType >= MPAndroidChartUtilForFolioDetai.mChartConfig.length) numType = 0;

        ChartConfigModel[] configModel = MPAndroidChartUtilForFolioDetai.mChartConfig[numType];

        for (int i = 0; i < configModel.length; i++) {
            apiParams.put(configModel[i].getNameSend(), true);
        }

        return apiParams;
    }

    /**
     * Each item gives one chart list, built from its "chartList" entries, and each model also gets
     * the item's "labelFundamentalList". The list goes to every stock whose symbol matches the
     * item's "stock" ignoring case. Stocks with no matching item keep whatever chart list they
     * had.
     */
    private void generateChartListModel(JSONArray items) throws JSONException {

        for (int i = 0; i < items.length(); i++) {
            JSONObject row = items.getJSONObject(i);
            // A new list for each item keeps stocks from sharing one list object.
            clmList = new ArrayList<>();
            for (int j = 0; j < row.getJSONArray("chartList").length(); j++) {
                ChartListModel model = new ChartListModel(
                        row.getJSONArray("chartList").getJSONObject(j));
                model.setLabelFundamentalList(row.getJSONArray("labelFundamentalList"));
                clmList.add(model);
            }

            for (int j = 0; j < data.size(); j++) {
                if (data.get(j).getSymbol().toLowerCase().equals(row.getString("stock").toLowerCase())) {
                    data.get(j).setChartListModel(clmList);
                }
            }
        }
        // A new adapter is made on every load, so switching accounts replaces the rows instead of
        // merging them.
        folioAdapter = new FolioBalanceAdapter(this,
                R.layout.ksec_row_folio_balance,
                data,
                ldm);
        folioAdapter.setFlurry(flurry);
        listView.setAdapter(folioAdapter);

        ViewTreeObserver viewTreeListview = listView.getViewTreeObserver();
        // Runs after the list has been measured, then removes itself so it acts only once per
        // load.
        viewTreeListview.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Helper.closeLoadingDialog();
                int menubarheight = Helper.convertDpToPixel(124);
                int setpieHeight;
                int listHeight = listView.getMeasuredHeight();
                // If the list is shorter than the screen minus the bars, linewide takes the rest
                // of the height. For example, height 2000, list 800 and bars 248 px give 952.
                if (listHeight < (height - menubarheight)) {
                    setpieHeight = height - listHeight - menubarheight;
                    int linew = width;
                    linew = linew * pageMax;
                    linewide.setLayoutParams(new LinearLayout.LayoutParams(linew, setpieHeight));
                }
                folioAdapter.moveTitleBar(0, 0);
                // An empty static list means no sockets were opened yet. Otherwise, after 1.5 s,
                // every socket is closed and reopened for the stocks now in data.
                if (Socket.socketList.isEmpty()) {
                    setSocketList();
                } else {
                    Runnable r = new Runnable() {
                        public void run() {
                            reopenSockets();
                        }
                    };
                    handler.postDelayed(r, 1500);
                }
                listView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

    }

    private ImageView createNav() {
        ImageView img = (ImageView) inflater.inflate(R.layout.rounded_nav, botBar, false);

        return img;
    }


    @Override
    public void onValueSelected(Entry e, Highlight h) {
        if (e == null) {
            return;
        } else if (e.getX() >= indexPieChart.size()) {
            return;
        }
        collapseToolbar();
        int displayIndex = indexPieChart.get(Math.round(e.getX()));
        nestedScrollView.smoothScrollTo(0, Math.round(listView.getChildAt(displayIndex).getY()));
        int colorFrom = getResources().getColor(R.color.fillVal);
        int colorTo = getResources().getColor(R.color.foliolist_bg);

        Drawable[] color = {new ColorDrawable(colorFrom), new ColorDrawable(colorTo)};
        TransitionDrawable trans = new TransitionDrawable(color);

        listView.getChildAt(displayIndex).setBackgroundDrawable(trans);

        trans.startTransition(2300);

    }


    @Override
    public void onNothingSelected() {
        Log.i("PieChart", "nothing selected");
    }

    @Override
    public void onScrollChanged(FolioHScrollView scrollView, int x, int y, int oldx, int oldy) {
        if (folioAdapter != null) folioAdapter.moveTitleBar(x, y);
    }

    @Override
    public void onScrollTabNavChanged(FolioHScrollView scrollView, int tab) {
        if (tab > 0) {
            txtDate.setVisibility(View.GONE);
        } else {
            txtDate.setVisibility(View.VISIBLE);
        }
        SetDisplayNav(tab);

    }

    @Override
    public void onScrollTabMoveing(FolioHScrollView scrollView, boolean left) {
    }

    /**
     * The dot at index i is drawn white and all others plain; an i outside the range leaves every
     * dot plain.
     */
    private void SetDisplayNav(int i) {
        for (int j = 0; j < navImg.size(); j++) {
            int dot = R.drawable.nav_btn_1;
            if (i == j) {
                dot = R.drawable.nav_btn_white;
            }
            navImg.get(j).setImageDrawable(getResources().getDrawable(dot));
        }
    }

    @Override
    public void onResume() {
        // Sockets are reopened only once an adapter exists; before that, the layout listener opens
        // them.
        super.onResume();
        if (folioAdapter != null) {
            reopenSockets();
        }
    }

    /** Closes every price stream and opens one for each stock of the shown account. */
    private void reopenSockets() {
        Socket.closeAllSocket();
        Socket.socketList.clear();
        Socket.socketKeys.clear();
        setSocketList();
    }

    @Override
    public void onPause() {
        // Closes the sockets this activity owns, both on pause and on stop.
        socket.closeAllSocketByOwner(this);
        super.onPause();
    }

    @Override
    public void onStop() {
        socket.closeAllSocketByOwner(this);
        super.onStop();
    }

    @Override
    public void setSocketState(boolean isOpen) {
        if (isOpen) {
            socketStatus.setImageResource(R.drawable.led_green);
        } else {
            socketStatus.setImageResource(R.drawable.led_red);
        }
    }

    @Override
    public synchronized void setData(JSONObject _data) {
        DecimalFormat decimalFormat = new DecimalFormat("#,##0.00");
        try {
            Log.d("BaseActivity", "setData() called with: _data = [" + _data + "]");
            for (int i = 0; i < data.size(); i++) {
                if (data.get(i).getSymbol().equals(_data.getString("id"))) {
                    initNewStockData(i, _data);
                }

            }
        } catch (Exception e) {
            Log.d("BaseActivity", "setData() called with: GanaClose [");
            Socket.closeAllSocket();
            e.printStackTrace();

        }
    }

    /**
     * Appends one socket per stock to the static list; reopenSockets() clears that list first so
     * entries are not duplicated.
     */
    private void setSocketList() {
        for (int i = 0; i < data.size(); i++) {
            Socket.socketList.add(socket.setSocket(data.get(i).getSymbol()));
            Log.d("BaseActivity", "setSocketList() called with: " + data.get(i).getSymbol());
        }
    }

    /**
     * Sets the stock's last price from "pr", which becomes NaN if absent. It then refreshes the
     * adapter at index and redraws the header of the current account.
     */
    private void initNewStockData(int index, JSONObject value) {
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getSymbol().equals(value.optString("id"))) {
                data.get(i).setLastPrice(value.optDouble("pr"));
                folioAdapter.setChangeData(index, data);
                drawHeader(accountModelList.get(currentPage));
                Log.e("BaseActivity", "setData() called with: data = [" + value + "]");
            }
        }
    }

    public void toggleValue(View v) {
    }

    /**
     * Only the back button is handled, and it finishes the activity.
     */
    private class onClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.backBtn:
                    finish();
                    break;
            }
        }
    }
}
