/*
 * Shows one portfolio's stocks, either as a paged four-column grid or as a one-column list, with
 * totals for cost, market value and unrealised profit or loss. Each resume runs init, which wires
 * the views and calls process; process resets state and calls renewData. renewData fetches all
 * member ports and picks the array keyed by the "portId" argument, then portProcess builds the
 * StockModel list, the totals, the socket subscriptions and the adapter. Live quotes come back
 * through setData, which updates the matching stock and rebuilds the adapter. startItem, lastItem
 * and maxItem define the grid page, and the static Socket.socketList and socketKeys are cleared
 * before each rebuild.
 */
package th.ai.norlenia.mainpage.favorite;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.ai.market_anyware.ksec.R;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.BaseActivityListener;
import th.ai.norlenia.ctrl.BaseFragment;
import th.ai.norlenia.ctrl.Helper;
import th.ai.norlenia.ctrl.Socket;
import th.ai.norlenia.ctrl.SocketCallBack;
import th.ai.norlenia.ctrl.StockComparator;
import th.ai.norlenia.ctrl.adapter.PortGridAdapter;
import th.ai.norlenia.ctrl.adapter.PortListAdapter;
import th.ai.norlenia.ctrl.adapter.StockGridAdapter;
import th.ai.norlenia.ctrl.model.LoginDataModel;
import th.ai.norlenia.ctrl.model.StockModel;
import th.ai.norlenia.mainpage.alert.MainAlert;

/**
 * Serves as the click, item-click, long-click and touch listener for its own views, and as the
 * fling handler of its GestureDetector. Through SocketCallBack it receives the connection state
 * and price pushes.
 */
public class PortView extends BaseFragment implements SocketCallBack {
    final static String TAG = "MarketMenu";
    public static final int VIEW_TYPE_GRID = 0;
    public static final int VIEW_TYPE_LIST = 1;
    /**
     * 0 when idle, 1 after a forward swipe, -1 after a backward swipe. onFling ignores swipes
     * while it is nonzero, and portProcess plays the incoming slide and resets it to 0.
     */
    protected int animateDirection = 0;
    protected int viewType = VIEW_TYPE_GRID;
    /**
     * Set by process and cleared at the end of the load callback and of portProcess. While it is
     * true, process returns at once.
     */
    public boolean process_flag = false;
    protected BaseActivityListener activityCallback;
    protected LoginDataModel login;
    /**
     * The JSON array of the selected port taken from the last successful response. It stays null
     * when no key matches portId.
     */
    protected JSONArray items;
    protected String portId;
    protected Bundle args;
    int color;
    /**
     * Cost and market-value totals summed in portProcess over stocks whose Last is not "0".
     * initSumBar derives profit or loss from them.
     */
    protected double sum_amount, sum_marketValue;

    protected LinearLayout summary;

    protected RelativeLayout progressBar, panelBar;
    protected Button menuSort;
    protected ImageButton menuBack, btnSwitchView;
    protected ImageButton reloadBtn;
    protected ImageView socketStatus;
    protected GridView favoriteList;
    protected PullToRefreshGridView pullGridView;
    protected PortListAdapter listAdapter;

    /**
     * stockModelList holds every stock of the port. In grid view, stockModelListShow holds only
     * the current page slice of it.
     */
    protected List<StockModel> stockModelList = new ArrayList<StockModel>();
    protected List<StockModel> stockModelListShow = new ArrayList<StockModel>();
    /**
     * The port ids, as the keys of the response's "items" object in iteration order. getPortNo and
     * getFavoriteName index into this list.
     */
    protected ArrayList<String> titleList = new ArrayList<String>();
    protected TextView favoriteName, favoriteWaterMark, amount, market, udpl, txtDate, stockLastText;
    /**
     * The newest stock time parsed so far, with its raw string in lastUpdateDate. It is only ever
     * raised, never reset.
     */
    protected long lastUpdateTime = 0;
    protected String lastUpdateDate = "";
    /**
     * Formats with grouping and two decimals and a "+" for positives. The negative subpattern only
     * supplies the "-" prefix, so 1234.5 gives "+1,234.50" and -3 gives "-3.00". Callers strip the
     * "+".
     */
    protected DecimalFormat number = new DecimalFormat("+#,##0.00;-#");
    protected Socket socket;
    protected Animation slideLeft;
    protected Animation slideRight;
    protected Animation slideLeft2;
    protected Animation slideRight2;
    protected GestureDetector gesture;
    protected StockComparator stockComparator;

    /**
     * Grid paging window: startItem is inclusive, lastItem exclusive and maxItem is the stock
     * count, in pages of itemPerPage.
     */
    protected int startItem = 0;
    protected int lastItem = 0;
    protected int maxItem = 0;
    protected int itemPerPage = 20;
    /**
     * Toggled by tapping the udpl view. When true, initSumBar shows profit or loss as a percentage
     * of cost.
     */
    protected boolean isPercentageUdpl = false;

    /**
     * One Gson JSON string per stock, in response order, stored to preferences by portProcess.
     */
    protected String[] favouriteItems;
    private FragmentManager.OnBackStackChangedListener backStackListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates into the inherited view field, which init later searches with findViewById.
        view = inflater.inflate(R.layout.mkt_screen_favorite_myport, container, false);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Helper.showLoadingDialog(getActivity());
        // Runs init on every resume, so Api, Socket, the listeners and the data are rebuilt each
        // time. onPause removes the back-stack listener that init adds again.
        init();
    }


    @Override
    protected void init() {
        api = new Api(getActivity());
        socket = new Socket(handler, this);
        args = getArguments();

        // The login model is read as JSON from "loginData". Its realtime flag decides both the
        // socket LED and whether any subscriptions are made.
        prefs = getActivity().getSharedPreferences(getString(com.norlenia.kschat.R.string.config_key), Context.MODE_PRIVATE);
        login = new Gson().fromJson(prefs.getString("loginData", ""), LoginDataModel.class);
        stockComparator = new StockComparator();
        // Key 0 is the default grid sort, which setSortTextGrid labels pchg.
        stockComparator.setSortKey(0);
        slideLeft = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_left);
        slideRight = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_right);
        slideLeft2 = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_left2);
        slideRight2 = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_right2);

        // The host activity must implement BaseActivityListener; otherwise init fails with a
        // ClassCastException naming the activity.
        try {
            activityCallback = (BaseActivityListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString() + " must implement BaseActivityListener");
        }
        // The fragment itself is the gesture listener. onTouch feeds touches from the grid and the
        // watermark into this detector, so swipes reach onFling.
        gesture = new GestureDetector(getActivity(), PortView.this, handler);

        summary = (LinearLayout) view.findViewById(R.id.summary);

        progressBar = (RelativeLayout) view.findViewById(R.id.progressBar);
        panelBar = (RelativeLayout) view.findViewById(R.id.panelBar);
        menuSort = (Button) view.findViewById(R.id.menuSort);
        menuBack = (ImageButton) view.findViewById(R.id.menuBack);
        reloadBtn = (ImageButton) view.findViewById(R.id.reloadBtn);
        socketStatus = (ImageView) view.findViewById(R.id.socketStatus);
        amount = (TextView) view.findViewById(R.id.amount);
        market = (TextView) view.findViewById(R.id.market);
        udpl = (TextView) view.findViewById(R.id.udpl);
        btnSwitchView = (ImageButton) view.findViewById(R.id.btnSwitchView);
        favoriteName = (TextView) view.findViewById(R.id.favoriteName);
        favoriteWaterMark = (TextView) view.findViewById(R.id.favoriteWaterMark);
        txtDate = (TextView) view.findViewById(R.id.txtDate);
        stockLastText = (TextView) view.findViewById(R.id.stockLastText);

        pullGridView = (PullToRefreshGridView) view.findViewById(R.id.favoriteList);
        favoriteList = pullGridView.getRefreshableView();
        // The watermark shows the portfolio name when the adapter is empty.
        favoriteList.setEmptyView(favoriteWaterMark);

        udpl.setOnClickListener(this);
        menuSort.setOnClickListener(this);
        // reloadBtn can be missing from the layout, so it is only wired when it is found.
        if (reloadBtn != null)
            reloadBtn.setOnClickListener(this);
        menuBack.setOnClickListener(this);
        summary.setOnClickListener(this);
        btnSwitchView.setOnClickListener(this);
        favoriteList.setOnItemClickListener(this);
        favoriteList.setOnItemLongClickListener(this);
        favoriteList.setOnTouchListener(this);
        backStackListener = getListener();
        getActivity().getSupportFragmentManager().addOnBackStackChangedListener(backStackListener);

        favoriteWaterMark.setFocusableInTouchMode(true);
        favoriteWaterMark.setOnTouchListener(this);

        // With realtime denied, the LED is hidden, and portProcess adds no subscriptions.
        if (login.getRealtime().equals("isDenied"))
            socketStatus.setVisibility(View.GONE);

        initIconColor();
        // The first load starts before the pull-to-refresh listener is attached. A later pull runs
        // process again, which the flag blocks while a load is still running.
        process();
        pullGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
            @Override
            public void onRefresh(PullToRefreshBase<GridView> refreshView) {
                process();
            }
        });
    }

    /**
     * Passes each top-bar icon with the topbartext02 color to Helper.getColorDrawable. The three
     * volume icons are passed with the gt, def and lt text colors.
     */
    protected void initIconColor() {
        Helper.getColorDrawable(getResources().getDrawable(R.drawable.ic_action_search), getResources().getColor(R.color.topbartext02));
        Helper.getColorDrawable(getResources().getDrawable(R.drawable.ic_action_back), getResources().getColor(R.color.topbartext02));
        Helper.getColorDrawable(getResources().getDrawable(R.drawable.ic_view_grid), getResources().getColor(R.color.topbartext02));
        Helper.getColorDrawable(getResources().getDrawable(R.drawable.ic_view_list), getResources().getColor(R.color.topbartext02));
        Helper.getColorDrawable(getResources().getDrawable(R.drawable.ic_btnrefresh), getResources().getColor(R.color.topbartext02));
        Helper.getColorDrawable(getResources().getDrawable(R.drawable.ic_ic_your_vol1x), getResources().getColor(R.color.text_color_gt));
        Helper.getColorDrawable(getResources().getDrawable(R.drawable.ic_ic_your_vol2x), getResources().getColor(R.color.text_color_def));
        Helper.getColorDrawable(getResources().getDrawable(R.drawable.ic_ic_your_vol3x), getResources().getColor(R.color.text_color_lt));
    }

    // Shows the port id with its last two characters masked
    protected String getFavoriteName() {
        // Needs an id of at least two characters. For example, "123456" yields "Portfolio:
        // 1234xx".
        String name = titleList.get(getPortNo());
        return "Portfolio: " + name.substring(0, name.length() - 2) + "xx";
    }

    /**
     * Returns the index of the id that matches the "portId" argument; the last match wins. With
     * ["A","B","C"] and portId "C" it returns 2. When nothing matches it returns 1.
     */
    protected int getPortNo() {
        int no = 1;
        for (int i = 0; i < titleList.size(); i++) {
            if (args.getString("portId", "").equals(titleList.get(i))) {
                no = i;
            }
        }
        return no;
    }

    protected String getPortId(int no) {
        return titleList.get(no);
    }

    @Override
    protected void process() {
        // This blocks overlapping reloads. The flag is cleared when the load callback ends, so
        // later calls return here until then.
        if (process_flag)
            return;
        // Resets the port list, the request parameters (an empty map) and both totals before the
        // request. The flag is set here so that repeat calls stop at the guard above.
        Helper.showLoadingDialog(getActivity());
        portId = args.getString("portId", "");
        args.getString("jso", "");
        titleList = new ArrayList<String>();
        apiParams = new HashMap<>();
        process_flag = true;
        sum_amount = 0;
        sum_marketValue = 0;
        renewData();
    }

    protected void renewData() {
        Helper.showLoadingDialog(getActivity());
        // Requests every port of the member at once. The response's "items" object maps each port
        // id to its stock array.
        api.getMemberPort(apiParams, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                Log.d(TAG, "callback() called with: " + "url = [" + url + "], object = [" + object + "], status = [" + status + "]");
                // Any status other than 200 only ends the pull-to-refresh spinner. Data is read only on 200.
                if (status.getCode() != 200) {
                    pullGridView.onRefreshComplete();
                }
                if (status.getCode() == 200) {
                    try {
                        // The object is parsed only when postCallback returns 0.
                        int callBack = postCallback(object);
                        if (callBack == 0) {
                            JSONObject jso = object.getJSONObject("items");
                            Helper.log(Log.INFO, "TAG", jso.toString());
                            // items is reset to null first, so a response without the current
                            // portId leaves it null. Every key is added to titleList, whether or
                            // not it matches.
                            items = null;
                            titleList.clear();
                            Iterator<String> keys = jso.keys();
                            sum_amount = 0;
                            sum_marketValue = 0;
                            while (keys.hasNext()) {
                                String key = keys.next();
                                try {
                                    titleList.add(key);
                                    if (portId.equals(key)) {
                                        items = jso.getJSONArray(key);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Set after the loop because getFavoriteName reads the freshly filled
                            // titleList.
                            favoriteName.setText(getFavoriteName());
                            favoriteWaterMark.setText(getFavoriteName());
                            // Sized to the selected port so that portProcess can fill one slot per
                            // stock.
                            favouriteItems = new String[items.length()];
                            Helper.log(Log.INFO, "TAG", items.toString());

                            portProcess(items);
                        }
                    } catch (JSONException e) {
                        Helper.log(Log.INFO, "MarketMenu", e.getMessage());
                        Helper.closeLoadingDialog();
                    }
                }
                // Runs for every status, so the loading dialog closes and the reload guard clears
                // even when the request fails.
                Helper.closeLoadingDialog();
                process_flag = false;
            }
        });
    }

    /**
     * Clears the models and every socket subscription first, so a new page or view type never
     * keeps subscriptions left over from the last build.
     */
    protected void portProcess(JSONArray items) throws JSONException {
        stockModelList.clear();
        Socket.closeAllSocket();
        Socket.socketList.clear();
        Socket.socketKeys.clear();
        maxItem = items.length();
        for (int i = 0; i < maxItem; i++) {
            StockModel stock = new StockModel();
            // The numeric id comes from "Id" when present, otherwise from "SecurityNumber". It is
            // stored as both id and stockId.
            if (items.getJSONObject(i).has("Id")) {
                stock.setId(items.getJSONObject(i).getInt("Id"));
                stock.setStockId(items.getJSONObject(i).getInt("Id"));
            } else {
                stock.setId(items.getJSONObject(i).getInt("SecurityNumber"));
                stock.setStockId(items.getJSONObject(i).getInt("SecurityNumber"));
            }
            stock.setName(items.getJSONObject(i).getString("Name"));
            stock.setFullName(items.getJSONObject(i).getString("FullName"));
            stock.setVolume(items.getJSONObject(i).getString("Volume"));
            stock.setBuyVolume(items.getJSONObject(i).getString("BuyVolume"));
            stock.setValue(items.getJSONObject(i).getString("Value"));
            stock.setBuyAVPrice(items.getJSONObject(i).getString("BuyAvPrice"));
            stock.setProfitLoss(items.getJSONObject(i).getString("ProfitLoss"));
            stock.setLast(items.getJSONObject(i).getString("Last"));
            stock.setChange(items.getJSONObject(i).getString("Change"));
            stock.setPChange(items.getJSONObject(i).getString("PChange"));
            stock.setTime(items.getJSONObject(i).getString("Time"));
            stock.setLastClosePrice(items.getJSONObject(i).getString("LastClosePrice"));
            stock.setAllFlag(items.getJSONObject(i).getString("AllFlag"));
            stock.setMarketStatus(items.getJSONObject(i).getString("MarketStatus"));

            // A missing, "null" or empty Last or ProfitLoss becomes "0", so that later numeric
            // parsing and comparisons see a number.
            if (stock.getLast() == null || stock.getLast().equals("null") || stock.getLast().equals("")) {
                stock.setLast("0");
            }
            if (stock.getProfitLoss() == null || stock.getProfitLoss().equals("null") || stock.getProfitLoss().equals("")) {
                stock.setProfitLoss("0");
            }
            if (!stock.getLast().equals("0") && !stock.equals("0")) {
                // BuyVolume 100, BuyAvPrice 10 and Last 12 add 1000 to cost and 1200 to market
                // value.
                sum_amount += Double.parseDouble(stock.getBuyVolume()) * Double.parseDouble(stock.getBuyAVPrice());
                sum_marketValue += Double.parseDouble(stock.getBuyVolume()) * Double.parseDouble(stock.getLast());
            }

            stockModelList.add(stock);
            favouriteItems[i] = new Gson().toJson(stock, StockModel.class);
            // List view subscribes every stock here. Grid view subscribes only the current page,
            // after sorting.
            if (viewType != VIEW_TYPE_GRID && !login.getRealtime().equals("isDenied")) {
                Socket.socketList.add(socket.setSocket(stock.getName()));
                Socket.socketKeys.add(stock.getName());
            }
            // Keeps the newest time seen across all stocks.
            long d = Helper.getTimeByStrDate(stock.getTime());
            if (lastUpdateTime < d) {
                lastUpdateTime = d;
                lastUpdateDate = stock.getTime();
            }
        }


        initSumBar();
        // Clamps the page end to the stock count. With 45 stocks and startItem 40, lastItem is 45
        // and the label reads "41 - 45 of 45".
        lastItem = startItem + itemPerPage;
        if ((startItem + itemPerPage) > maxItem) {
            lastItem = maxItem;
        }
        txtDate.setText((startItem + 1) + " - " + lastItem + " of " + maxItem);
        // Stored under "favouriteItems" with the "portNo" preference appended.
        Helper.saveArray(favouriteItems, "favouriteItems" + prefs.getString("portNo", ""), prefs);
        if (viewType == VIEW_TYPE_GRID) {
            // Sorting comes before slicing, so each page follows the chosen sort order. Only the
            // visible slice is subscribed.
            Collections.sort(stockModelList, stockComparator);
            stockModelListShow = new ArrayList<StockModel>();
            for (int i = startItem; i < lastItem; i++) {
                stockModelListShow.add(stockModelList.get(i));
                if (!login.getRealtime().equals("isDenied")) {
                    Socket.socketList.add(socket.setSocket(stockModelList.get(i).getName()));
                    Socket.socketKeys.add(stockModelList.get(i).getName());
                }
            }
            PortGridAdapter adapter = new PortGridAdapter(getActivity(), R.layout.mkt_rows_favorite_stockgrid, stockModelListShow, this);
            favoriteList.setNumColumns(4);
            favoriteList.setAdapter(adapter);
        } else {
            summary.setVisibility(View.VISIBLE);
            // A rebuild keeps the previous adapter's showKey. The first list build defaults to key
            // 1 with the val label.
            if (listAdapter != null) {
                listAdapter = new PortListAdapter(getActivity(), R.layout.mkt_rows_favorite_portlist, stockModelList, listAdapter.getShowKey());
            } else {
                listAdapter = new PortListAdapter(getActivity(), R.layout.mkt_rows_favorite_portlist, stockModelList);
                menuSort.setText(getString(R.string.list_val));
                listAdapter.setShowKey(1);
            }
            favoriteList.setNumColumns(1);
            favoriteList.setAdapter(listAdapter);
        }
        // Plays the incoming slide for the direction set in onFling. The outgoing slide there has
        // hidden the grid.
        if (animateDirection == -1) {
            favoriteList.startAnimation(slideLeft2);
        } else if (animateDirection == 1) {
            favoriteList.startAnimation(slideRight2);
        }
        favoriteList.setVisibility(View.VISIBLE);
        // Removes a "/yyyy" year from a "dd/MM/yyyy ..." time. For example, "dd/MM/yyyy hh:mm"
        // becomes "dd/MM hh:mm".
        Pattern innerdate = Pattern.compile("\\d{2}/\\d{2}(/\\d{4})");
        Matcher matcher = innerdate.matcher(lastUpdateDate);
        while (matcher.find()) {
            String innerdateString = matcher.group(1);
            lastUpdateDate = lastUpdateDate.replace(innerdateString, "");
        }
        Helper.closeLoadingDialog();
        progressBar.setVisibility(View.GONE);
        pullGridView.onRefreshComplete();
        animateDirection = 0;
        // Clears the animation and reload state only after the view has been rebuilt, which allows
        // the next swipe or reload.
        process_flag = false;
    }

    /**
     * Profit or loss is market value minus cost. All three fields show "0.00" unless the market
     * value is nonzero.
     */
    protected void initSumBar() {
        try {
            double pl = sum_marketValue - sum_amount;
            // The color is chosen by the sign of the profit or loss.
            color = getResources().getColor(Helper.getTextColorByPChange(pl));
            amount.setText("0.00");
            market.setText("0.00");
            udpl.setText("0.00");
            Log.d(TAG, "initSumBar() called with: " + "" + sum_marketValue);
            if(sum_marketValue != 0) {
                amount.setText(number.format(sum_amount).replace("+", ""));
                market.setText(number.format(sum_marketValue).replace("+", ""));
                udpl.setText(number.format(pl).replace("+", ""));
                if (isPercentageUdpl) {
                    // Percent is pl * 100 / cost; for example, cost 1000 and market value 1200
                    // give "20.00%". A nonpositive cost keeps the absolute value.
                    if(sum_amount > 0) udpl.setText(number.format((pl * 100) / sum_amount).replace("+", "") + "%");
                }
            }
        } catch (Exception e) {
        }
    }

    public void reloadList() {
        process();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSwitchView:
                // Grid to list collapses the paging bar and shows the summary. listAdapter is
                // still null before the first list build, which the catch handles by setting the
                // default label.
                if (viewType == VIEW_TYPE_GRID) {
                    viewType = VIEW_TYPE_LIST;
                    btnSwitchView.setImageResource(R.drawable.ic_view_list);
                    panelBar.getLayoutParams().height = 0;
                    summary.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                    try {
                        setSortTextList(listAdapter.getShowKey());
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                        menuSort.setText(getString(R.string.list_val));
                    }
                } else {
                    // List to grid restores the paging bar and label and collapses the summary.
                    // The saved grid sort key is reapplied.
                    viewType = VIEW_TYPE_GRID;
                    btnSwitchView.setImageResource(R.drawable.ic_view_grid);
                    txtDate.setText((startItem + 1) + " - " + lastItem + " of " + maxItem);
                    panelBar.getLayoutParams().height = (int) getResources().getDimension(R.dimen.panelBar_height);
                    summary.getLayoutParams().height = 0;
                    try {
                        setSortTextGrid(stockComparator.getSortKey());
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                        menuSort.setText(getResources().getString(R.string.list_ppl));
                    }
                }
                // Either way the data is reloaded, so portProcess builds the matching adapter and
                // subscriptions.
                progressBar.setVisibility(View.VISIBLE);
                process();
                break;
            case R.id.menuBack:
                getFragmentManager().popBackStack();
                break;
            case R.id.menuSort:
                if (viewType == VIEW_TYPE_GRID) {
                    // Cycles 0 → 1 → 2 → 5 → 0. A key not in the list gives indexOf -1, which maps
                    // to key 0.
                    int sortKey = gridSortList.get((gridSortList.indexOf(stockComparator.getSortKey()) + 1) % gridSortList.size());
                    setSortTextGrid(sortKey);
                    stockModelListShow = new ArrayList<StockModel>();
                    // setSortTextGrid has just re-sorted the full list, so the page slice is
                    // rebuilt. The size check stops at the end of the list.
                    for (int i = startItem; i < lastItem && i < stockModelList.size(); i++) {
                        stockModelListShow.add(stockModelList.get(i));
                    }
                    PortGridAdapter adapter = new PortGridAdapter(getActivity(), R.layout.mkt_rows_favorite_stockgrid, stockModelListShow);

                    // Keeps the scroll position across the adapter swap.
                    int mIndex = favoriteList.getFirstVisiblePosition();
                    favoriteList.setAdapter(adapter);
                    favoriteList.setSelection(mIndex);
                    summary.setVisibility(View.GONE);
                } else {
                    // Cycles the list display key through 0 → 1 → 3 → 0.
                    int showKey = listSortList.get((listSortList.indexOf(listAdapter.getShowKey()) + 1) % listSortList.size());
                    setSortTextList(showKey);
                    listAdapter = new PortListAdapter(getActivity(), stockModelList, showKey);
                    int mIndex = favoriteList.getFirstVisiblePosition();
                    favoriteList.setAdapter(listAdapter);
                    favoriteList.setSelection(mIndex);
                }
                break;
            case R.id.reloadBtn:
                // Calls renewData directly and skips process's guard and resets; the callback
                // resets the totals itself.
                renewData();
                break;

            case R.id.udpl:
                // Only toggles the display mode and redraws the totals, without a reload.
                if (isPercentageUdpl)
                    isPercentageUdpl = false;
                else
                    isPercentageUdpl = true;
                initSumBar();
                break;
        }
    }

    /**
     * The keys that the sort buttons cycle through. Each matches a case in setSortTextGrid or
     * setSortTextList.
     */
    private List<Integer> gridSortList = Arrays.asList(0, 1, 2, 5);
    private List<Integer> listSortList = Arrays.asList(0, 1, 3);

    /**
     * Keys 1 and 3 show the summary and collapse the paging bar. Key 0 shows the paging bar with
     * the item count and hides the summary.
     */
    private void setSortTextList(int showKey) {
        switch (showKey) {
            case 1:
                menuSort.setText(getString(R.string.list_val));
                listAdapter.setShowKey(1);
                summary.setVisibility(View.VISIBLE);
                panelBar.getLayoutParams().height = 0;
                break;
            case 3:
                menuSort.setText(getString(R.string.list_psl));
                listAdapter.setShowKey(3);
                summary.setVisibility(View.VISIBLE);
                panelBar.getLayoutParams().height = 0;
                break;
            case 0:
                menuSort.setText(getString(R.string.list_pchg));
                listAdapter.setShowKey(0);
                txtDate.setText(maxItem + " Items");
                panelBar.getLayoutParams().height = (int) getResources().getDimension(R.dimen.panelBar_height);
                summary.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Sets the label and the comparator key, then sorts the full list. Any unknown key falls back
     * to key 0.
     */
    protected void setSortTextGrid(int sortKey) {
        switch (sortKey) {
            case 2:
                menuSort.setText(getResources().getString(com.norlenia.kschat.R.string.vol));
                stockComparator.setSortKey(2);
                Collections.sort(stockModelList, stockComparator);
                break;
            case 1:
                menuSort.setText(getResources().getString(R.string.val));
                stockComparator.setSortKey(1);
                Collections.sort(stockModelList, stockComparator);
                break;
            case 5:
                menuSort.setText(getResources().getString(R.string.name));
                stockComparator.setSortKey(5);
                Collections.sort(stockModelList, stockComparator);
                break;
            case 0:
            default:
                menuSort.setText(getResources().getString(R.string.pchg));
                stockComparator.setSortKey(0);
                Collections.sort(stockModelList, stockComparator);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int p, long id) {
        // Drops every live subscription before opening StockInfo, which receives the tapped
        // stock's stockId with request code 100.
        Socket.closeAllSocket();
        Socket.socketList.clear();
        Socket.socketKeys.clear();

        Intent intent = new Intent(getActivity(), StockInfo.class);
        intent.putExtra("stockId", getShownStock(p).getStockId());
        getActivity().startActivityForResult(intent, 100);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View v, final int index, long id) {
        showLongClickDialog(index);
        return true;
    }

    /**
     * A position means a slot in the current page for the grid but an index into the full list for
     * the list view.
     */
    private StockModel getShownStock(int index) {
        return viewType == VIEW_TYPE_GRID ? stockModelListShow.get(index) : stockModelList.get(index);
    }

    /**
     * Confirms first, then removes by the stock's id. The portfolio is reloaded in the callback
     * whatever the status.
     */
    protected void showRemoveDialog(final int index) {
        final StockModel stock = getShownStock(index);
        new AlertDialog.Builder(getActivity())
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("Remove")
                .setMessage("Are you sure you want remove " + stock.getName() + " from favorite?")
                .setPositiveButton("Remove", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        apiParams = new HashMap<>();
                        apiParams.put("id", stock.getId());
                        api.removeWatchFavorite(apiParams, new AjaxCallback<JSONObject>() {
                            @Override
                            public void callback(String url, JSONObject object, AjaxStatus status) {
                                process();
                            }
                        });
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    protected void getCurrentStockPrice(String id, final int modelIndex) {
        final StockModel stock = getShownStock(modelIndex);
        // Reuses the shared apiParams map, so keys from earlier requests stay in it.
        apiParams.put("id", id);
        api.getCurrentStockPrice(apiParams, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                if (checkSession(status, object)) {
                    try {
                        // Commas are stripped before parsing; for example, "1,234.50" becomes
                        // 1234.5. The stock JSON and this price open MainAlert with request code
                        // 100.
                        double newprice = Double.parseDouble(object.getJSONObject("item").getString("Last").replace(",", ""));
                        Intent intent = new Intent(getActivity(), MainAlert.class);
                        intent.putExtra("stock", new Gson().toJson(stock, StockModel.class));
                        intent.putExtra("currentPrice", newprice);
                        startActivityForResult(intent, 100);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The result is the detector's, so a touch counts as handled only when it produces a
        // gesture event the detector consumes.
        return gesture.onTouchEvent(event);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // A mostly horizontal swipe pages through the grid
        if (viewType == VIEW_TYPE_GRID && animateDirection == 0 &&
                Math.abs(e1.getX() - e2.getX()) > Math.abs(e1.getY() - e2.getY())) {
            SharedPreferences.Editor editor = prefs.edit();
            if (e1.getX() > e2.getX()) {
                favoriteList.startAnimation(slideRight);
                favoriteList.setVisibility(View.INVISIBLE);
                animateDirection = 1;
                // The old page end is kept only briefly; the process call below rebuilds lastItem
                // from the new startItem.
                lastItem = startItem + itemPerPage;
                // Swiping forward moves one page ahead and wraps to 0 after the last page. A next
                // page exists only when it starts before maxItem. With
                // 45 items: 0 → 20 → 40 → 0.
                if ((startItem + itemPerPage) < maxItem)
                    startItem += itemPerPage;
                else {
                    startItem = 0;
                }
            } else {
                favoriteList.startAnimation(slideLeft);
                favoriteList.setVisibility(View.INVISIBLE);
                animateDirection = -1;
                lastItem = startItem + itemPerPage;
                if ((startItem - itemPerPage) >= 0)
                    startItem -= itemPerPage;
                else {
                    // From the first page this wraps to the start of the last page. With 45 items:
                    // (45 - 1) / 20 * 20 = 40.
                    startItem = (maxItem - 1) / itemPerPage * itemPerPage;
                }
            }
            editor.commit();
            // The old page's subscriptions are dropped before the reload subscribes the new page.
            Socket.closeAllSocket();
            Socket.socketList.clear();
            Socket.socketKeys.clear();
            process();
        }
        // Returns true even for swipes that are ignored.
        return true;
    }

    @Override
    public void setSocketState(boolean connected) {
        if (connected) {
            // A green LED while connected, red otherwise.
            socketStatus.setImageResource(R.drawable.led_green);
        } else {
            socketStatus.setImageResource(R.drawable.led_red);
        }
    }

    @Override
    public synchronized void setData(JSONObject data) {
        DecimalFormat df = new DecimalFormat("#,##0.00");
        try {
            // The stock is found by name in stockModelList. Ids that are not subscribed are
            // ignored.
            int position = Socket.socketKeys.indexOf(data.getString("id"));
            if (position > -1) {
                // socketKeys order can differ from the list order, so the index is looked up again
                // by name in stockModelList.
                position = Helper.getStockNameList(stockModelList).indexOf(data.getString("id"));
                StockModel item = stockModelList.get(position);

                // Change is "pr" minus "cl", and the percent change is that difference times 100
                // over "cl". With pr 10.5 and cl 10, this gives "0.50" and "5.00".
                item.setLast(df.format(data.getDouble("pr")));
                item.setVolume(df.format(data.getDouble("vo")));
                item.setChange(String.format("%.2f", (data.getDouble("pr") - data.getDouble("cl"))));
                item.setPChange(String.format("%.2f", ((data.getDouble("pr") - data.getDouble("cl")) * 100 / data.getDouble("cl"))));
                item.setTime(data.getString("dt"));

                stockModelList.set(position, item);
                if (viewType == VIEW_TYPE_GRID) {
                    Collections.sort(stockModelList, stockComparator);
                    // The grid order has just changed, so socketKeys is rebuilt from the sorted
                    // list. This keeps it naming every listed stock.
                    Socket.socketKeys = Helper.getStockNameList(stockModelList);
                    Collections.sort(stockModelList, stockComparator);
                    // Copies the current page of the re-sorted list, startItem to lastItem, into a
                    // new list for the adapter.
                    stockModelListShow = new ArrayList<StockModel>(stockModelList.subList(startItem, lastItem));
                    StockGridAdapter adapter = new StockGridAdapter(getActivity(), R.layout.mkt_rows_favorite_stockgrid, stockModelListShow);
                    favoriteList.setNumColumns(4);
                    int mIndex = favoriteList.getFirstVisiblePosition();
                    favoriteList.setAdapter(adapter);
                    favoriteList.setSelection(mIndex);
                } else {
                    // The list view keeps its showKey across the rebuild and restores the scroll
                    // position.
                    listAdapter = new PortListAdapter(getActivity(), R.layout.mkt_rows_favorite_portlist, stockModelList, listAdapter.getShowKey());
                    favoriteList.setNumColumns(1);

                    int mIndex = favoriteList.getFirstVisiblePosition();
                    favoriteList.setAdapter(listAdapter);
                    favoriteList.setSelection(mIndex);
                }
            }
        } catch (Exception e) {
            // Any failure hides the progress bar, ends the refresh and closes every socket.
            progressBar.setVisibility(View.GONE);
            pullGridView.onRefreshComplete();
            Socket.closeAllSocket();
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        // Closes the sockets and unregisters the listener that init added. The next onResume runs
        // init and adds a new one.
        Socket.closeAllSocket();
        getActivity().getSupportFragmentManager().removeOnBackStackChangedListener(backStackListener);
        super.onPause();
    }

    @Override
    public void onStop() {
        Socket.closeAllSocket();
        super.onStop();
    }

    /**
     * Returns a listener with an empty body, which is only added in init and removed in onPause.
     */
    protected FragmentManager.OnBackStackChangedListener getListener() {
        FragmentManager.OnBackStackChangedListener result = new FragmentManager.OnBackStackChangedListener() {
            public void onBackStackChanged() {
            }
        };

        return result;
    }

    public void showLongClickDialog(final int index) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Options come from fav_long_click_opt. Item 0 fetches the current price and opens the
        // alert screen, and item 1 asks to remove the stock.
        builder.setItems(getActivity().getResources().getStringArray(R.array.fav_long_click_opt), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        getCurrentStockPrice((getShownStock(index).getStockId()) + "", index);
                        break;
                    case 1:
                        showRemoveDialog(index);
                        break;
                }
            }
        });
        builder.create().show();
    }
}
