/*
 * Shows the stocks of one favorite tab in a pull-to-refresh view, either as a four-column grid or
 * as a one-column list, and keeps their prices current from socket pushes, with optional spoken
 * price readouts. On each resume or pull, it fetches the price-alert list first and then the tab's
 * stocks. It then sorts the stocks and builds a new adapter for the current mode, then
 * re-subscribes the socket for every stock shown. Sockets are closed on pause. The view mode and
 * sort choice are stored in shared preferences under keys suffixed with the tab number, so each
 * tab keeps its own. A long press opens a menu to toggle voice readouts, set a price alert or
 * remove the stock.
 */
package th.ai.norlenia.mainpage.favorite;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.ai.market_anyware.ksec.R;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.text.DecimalFormat;
import java.util.ArrayList;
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
import th.ai.norlenia.ctrl.BaseAjaxCallback;
import th.ai.norlenia.ctrl.BaseFragment;
import th.ai.norlenia.ctrl.Helper;
import th.ai.norlenia.ctrl.RealVoice;
import th.ai.norlenia.ctrl.Socket;
import th.ai.norlenia.ctrl.SocketCallBack;
import th.ai.norlenia.ctrl.StockComparator;
import th.ai.norlenia.ctrl.adapter.StockGridAdapter;
import th.ai.norlenia.ctrl.adapter.StockListAdapter;
import th.ai.norlenia.ctrl.model.LoginDataModel;
import th.ai.norlenia.ctrl.model.StockModel;
import th.ai.norlenia.mainpage.alert.StockAlertSetting;

/**
 * Acts as its own socket callback, grid click and long-click listener and refresh listener.
 * setSocketState forwards to onSocketStateChangeListener without a null check, so the host must
 * register one before socket state changes arrive.
 */
public class FavoritePagerV2 extends BaseFragment implements SocketCallBack, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, PullToRefreshBase.OnRefreshListener<GridView> {
    /**
     * Created in initGlobalParams, so the sort and view-switch click handlers only work once init
     * has run.
     */
    SharedPreferences.Editor editor;
    GridView favoriteList;
    PullToRefreshGridView pullGridView;
    private Button menuSort;
    private ImageView menuSortImg;
    private ImageButton buttonRealVoice;
    private ImageView switchView;
    /**
     * Stocks in display order. Each load replaces the list, and grid mode reorders it, so click
     * positions and socket lookups both index into it.
     */
    private List<StockModel> stockModelList = new ArrayList<>();
    private RealVoice realVoice;
    private StockGridAdapter gridAdapter;
    private StockListAdapter listAdapter;
    /**
     * Keys of stocks that have at least one enabled price alert, handed to both adapters.
     */
    private List<String> alertIdList = new ArrayList<String>();
    /**
     * These defaults are replaced in initBundle by the same names with the tab number appended.
     */
    private String KeyPref_VIEWTYPE = "kpViewType";
    private String KeyPref_SORTTYPE_GRID = "kpSortTypeGrid";
    private String KeyPref_SORTTYPE_LIST = "kpSortTypeList";
    private int viewType = 0;
    public static final int VIEW_TYPE_GRID = 0;
    public static final int VIEW_TYPE_LIST = 1;
    /**
     * The grid sort cycles through 0, 1, 2 and 5. The list sort cycles through 0 to 4.
     */
    int sortTypeGrid = 0;
    int sortTypeList = 0;
    private boolean isRealVoiceFeatureEnable = false;
    int favNo = 0;
    private LoginDataModel loginData;
    private StockComparator stockComparator;
    private Socket socket;
    /**
     * Set by the host. While false, setSocket returns at once and no stock is subscribed.
     */
    private boolean isSocketForThisPage;
    private OnSocketStateChangeListener onSocketStateChangeListener;

    public interface OnSocketStateChangeListener {
        void onSocketStateChange(boolean isSocketOn);
    }

    public boolean isSocketForThisPage() {
        return isSocketForThisPage;
    }

    public void setIsSocketForThisPage(boolean isSocketForThisPage) {
        this.isSocketForThisPage = isSocketForThisPage;
    }

    /**
     * Reapplies the current on/off state with the second flag set to true, only once RealVoice
     * reports it is initialised.
     */
    public void reConfigRealVoice() {
        if (realVoice != null && realVoice.isRealVoiceInitialed()) {
            realVoice.setIsRealVoiceActive(realVoice.isRealVoiceActive(), true);
        }
    }

    public void setSocketStateChangeListener(OnSocketStateChangeListener onSocketStateChangeListener) {
        this.onSocketStateChangeListener = onSocketStateChangeListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.mka_screen_favorite_favoritepage, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.init();
    }

    @Override
    protected void init() {
        menuSort = (Button) getView().findViewById(R.id.menuSort);
        switchView = (ImageView) getView().findViewById(R.id.switchView);
        menuSortImg = (ImageView) getView().findViewById(R.id.menuSortImg);
        buttonRealVoice = (ImageButton) getView().findViewById(R.id.buttonRealVoice);
        pullGridView = (PullToRefreshGridView) getView().findViewById(R.id.favoriteList);

        menuSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each mode keeps its own sort key. The toggle already re-sorts and rebuilds the
                // adapter, so the handler only has to persist the new value.
                if (viewType == VIEW_TYPE_GRID) {
                    toggleSortTypeGrid();
                    editor.putInt(KeyPref_SORTTYPE_GRID, sortTypeGrid);
                } else {
                    toggleSortTypeList();
                    editor.putInt(KeyPref_SORTTYPE_LIST, sortTypeList);
                }
                editor.commit();

            }
        });

        switchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips between grid and list: 0 becomes 1, 1 becomes 0.
                viewType = (viewType + 1) % 2;
                editor.putInt(KeyPref_VIEWTYPE, viewType);
                editor.commit();

                // Rebuilds the adapter for the new mode and re-subscribes the socket. Without this
                // call the old layout would stay on screen.
                doSortType();
            }
        });

        buttonRealVoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the global voice state. The button image is updated later, through
                // onRealVoiceTurnOn or onRealVoiceTurnOff.
                realVoice.setIsRealVoiceActive(!realVoice.isRealVoiceActive(), false);
            }
        });

        // The order matters. initGlobalParams creates prefs before the pref readers run, and
        // initBundle must come before initViewType and initSortKey because it builds the per-tab
        // key names they read.
        this.initGlobalParams();
        this.initRealVoice();
        this.initBundle();
        this.initViewType();
        this.initSortKey();
        this.initViewAndListener();
        this.initColor();
    }

    private void initColor() {
        changeImageButtonColor(menuSortImg, R.color.subtoptextcolor);
        changeImageButtonColor(buttonRealVoice, R.color.subtoptextcolor);
        changeImageButtonColor(switchView, R.color.subtoptextcolor);
    }

    private void initViewType() {
        if (prefs == null) {
            return;
        }
        // A tab with nothing saved opens in grid mode.
        viewType = prefs.getInt(this.KeyPref_VIEWTYPE, VIEW_TYPE_GRID);
    }

    private void initSortKey() {
        if (prefs == null) {
            return;
        }

        sortTypeGrid = prefs.getInt(this.KeyPref_SORTTYPE_GRID, 0);
        sortTypeList = prefs.getInt(this.KeyPref_SORTTYPE_LIST, 0);
    }

    private void initViewAndListener() {
        favoriteList = pullGridView.getRefreshableView();
        favoriteList.setOnItemLongClickListener(this);
        favoriteList.setOnItemClickListener(this);
        pullGridView.setOnRefreshListener(this);
    }

    private void initRealVoice() {
        // The RealVoice object is created even when the feature flag is off, so the click handlers
        // and long-press code never find it null. Only init and the state listener are gated.
        isRealVoiceFeatureEnable = getResources().getBoolean(R.bool.feature_realvoice_active);
        realVoice = new RealVoice(getActivity());
        if (isRealVoiceFeatureEnable) {
            realVoice.init();
            realVoice.setOnRealVoiceStateChange(this);
            realVoice.setIsRealVoiceActive(realVoice.isRealVoiceActive(), true);
        }
    }

    private void initGlobalParams() {
        api = new Api(getActivity());
        params = getArguments();
        socket = new Socket(handler, this);

        // Gson returns null for the empty default, so loginData stays null when no login was
        // saved. setSocketList then subscribes nothing.
        prefs = getActivity().getSharedPreferences(getString(com.norlenia.kschat.R.string.config_key), Context.MODE_PRIVATE);
        editor = prefs.edit();
        loginData = (new Gson()).fromJson(prefs.getString("loginData", ""), LoginDataModel.class);
        stockComparator = new StockComparator();
    }

    private void initBundle() {
        // A missing "favNo" reads as 0. For example, favNo 2 gives the keys "kpViewType2",
        // "kpSortTypeGrid2" and "kpSortTypeList2".
        favNo = getArguments().getInt("favNo");
        KeyPref_VIEWTYPE = "kpViewType" + favNo;
        KeyPref_SORTTYPE_GRID = "kpSortTypeGrid" + favNo;
        KeyPref_SORTTYPE_LIST = "kpSortTypeList" + favNo;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume because onPause closed all sockets. The reload ends in
        // doSortType, which subscribes again.
        process();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (socket != null) {
            socket.closeAllSocket();
        }
    }

    @Override
    protected void process() {
        super.process();
        // Starts the load chain: the alert list callback always goes on to fetch this tab's
        // stocks.
        getAlertListId();
    }

    private void getStockByFavourite(int tabId) {
        apiParams = new HashMap<String, Object>();
        apiParams.put("favorite", tabId);
        api.getStockByFavorite(apiParams, new getStockByFavouriteCallback());
    }

    @Override
    public void onRefresh(PullToRefreshBase<GridView> refreshView) {
        process();
    }

    /**
     * Closes the old connections and clears both socket lists before rebuilding them, so stocks
     * dropped from the tab are not left subscribed and keys are not duplicated.
     */
    public void setSocket() {
        if (!isSocketForThisPage) {
            return;
        }

        if (socket == null) {
            socket = new Socket(handler, this);
        }

        socket.closeAllSocket();
        socket.socketList.clear();
        socket.socketKeys.clear();
        setSocketList();
    }

    private void doSortType() {
        if (viewType == VIEW_TYPE_GRID) {
            doSortTypeGrid();
        } else {
            doSortTypeList();
        }

        setBtnSwitchViewImage();
    }

    private void toggleSortTypeGrid() {
        // Sort keys 3 and 4 are skipped in grid mode. For example, 2 becomes 5 and 5 wraps to 0.
        // Any unexpected stored value resets to 0.
        switch (sortTypeGrid) {
            case 0:
                sortTypeGrid = 1;
                break;
            case 1:
                sortTypeGrid = 2;
                break;
            case 2:
                sortTypeGrid = 5;
                break;
            case 5:
                sortTypeGrid = 0;
                break;
            default:
                sortTypeGrid = 0;
                break;
        }
        doSortTypeGrid();
    }

    private void toggleSortTypeList() {
        // Steps through 0 to 4, then wraps to 0. An unknown value resets to 0.
        switch (sortTypeList) {
            case 0:
                sortTypeList = 1;
                break;
            case 1:
                sortTypeList = 2;
                break;
            case 2:
                sortTypeList = 3;
                break;
            case 3:
                sortTypeList = 4;
                break;
            case 4:
                sortTypeList = 0;
                break;
            default:
                sortTypeList = 0;
                break;
        }
        doSortTypeList();
    }

    private void doSortTypeList() {
        // List mode does not reorder stockModelList. The sort key is given to the adapter as its
        // show key instead, so socket positions stay as loaded.
        listAdapter = new StockListAdapter(getActivity(), R.layout.mkt_rows_favorite_stocklist, stockModelList, alertIdList, sortTypeList);
        menuSort.setText(StockComparator.getSortString(getActivity(), sortTypeList));

        listAdapter.setShowKey(sortTypeList);
        favoriteList.setNumColumns(1);
        favoriteList.setAdapter(listAdapter);

        setSocket();
    }

    private void doSortTypeGrid() {
        setTextSortStyle();
        // The grid sorts the shared list in place, so item clicks and socket lookups use this new
        // order.
        stockComparator.setSortKey(sortTypeGrid);
        Collections.sort(stockModelList, stockComparator);

        gridAdapter = new StockGridAdapter(getActivity(), R.layout.mkt_rows_favorite_stockgrid, stockModelList, alertIdList);
        favoriteList.setNumColumns(4);
        favoriteList.setAdapter(gridAdapter);

        setSocket();
    }

    @Override
    public void setSocketState(boolean isSocketOn) {
        this.onSocketStateChangeListener.onSocketStateChange(isSocketOn);
    }

    @Override
    public synchronized void setData(JSONObject item) {
        // Applies one socket price push to the matching stock. The push is expected to carry id,
        // pr (price), vo (volume), cl (previous close) and dt (time). Any missing field or parse
        // error lands in the catch block.
        DecimalFormat df = new DecimalFormat("#,##0.00");
        try {
            // Rebuilds the key list from the current stockModelList so that the index found next
            // lines up with that list's order.
            socket.socketKeys = Helper.getStockNameList(stockModelList);
            int pos = socket.socketKeys.indexOf(item.getString("id"));
            if (pos > -1) {
                // The pushed price is queued for speech before the model changes. RealVoice
                // receives the stock's voice text and suffix along with it.
                realVoice.addToSpeechList(item.optString("id"), item.optDouble("pr"),
                        stockModelList.get(pos).getVoiceText(),
                        stockModelList.get(pos).getVoiceTextSuffix());

                StockModel model = stockModelList.get(pos);
                model.setLast(df.format(item.getDouble("pr")));
                model.setVolume(df.format(item.getDouble("vo")));
                // The change is the price minus the close. For example, pr 10.50 and cl 10.00 give
                // "0.50", and the percent becomes 0.50 * 100 / 10.00 = "5.00". A cl of 0 formats
                // as "Infinity" or "NaN".
                model.setChange(String.format("%.2f", item.getDouble("pr") - item.getDouble("cl")));
                model.setPChange(String.format("%.2f",
                        (item.getDouble("pr") - item.getDouble("cl")) * 100.0 / item.getDouble("cl")));
                model.setTime(item.getString("dt"));
                String time = model.getTime();
                Matcher matcher = Pattern.compile("\\d{2}/\\d{2}(/\\d{4})").matcher(time);
                while (matcher.find()) {
                    time = time.replace(matcher.group(1), "");
                }

                stockModelList.set(pos, model);

                if (viewType == VIEW_TYPE_GRID) {
                    // A new price can move the stock under the grid comparator, so the list is
                    // re-sorted and the keys rebuilt before the next push is matched.
                    Collections.sort(stockModelList, stockComparator);
                    socket.socketKeys = Helper.getStockNameList(stockModelList);
                    ((StockGridAdapter) favoriteList.getAdapter()).refill(stockModelList, alertIdList);
                } else {
                    // List mode keeps positions fixed, so only the row at pos gets the new price.
                    listAdapter.setData(stockModelList);
                    listAdapter.updatePrice(pos, model);
                }
            }
        } catch (Exception e) {
            // Any failure while applying a push shuts down every socket for this page until
            // setSocket runs again.
            socket.closeAllSocket();
            e.printStackTrace();
        }
    }

    private void setBtnSwitchViewImage() {
        int resImg;


        if (viewType == VIEW_TYPE_GRID) {
            resImg = R.drawable.ic_view_grid;
        } else {
            resImg = R.drawable.ic_view_list;
        }
        switchView.setImageResource(resImg);
        changeImageButtonColor(switchView, R.color.subtoptextcolor);

    }

    private void setTextSortStyle() {

        if (viewType == VIEW_TYPE_GRID) {
            menuSort.setText(StockComparator.getSortString(getActivity(), sortTypeGrid));
        } else {
            menuSort.setText(StockComparator.getSortString(getActivity(), sortTypeList));
        }
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
        Intent it = new Intent(getActivity(), StockInfo.class);
        // pos matches stockModelList because both adapters are built from that same list.
        it.putExtra("stockId", stockModelList.get(pos).getStockId());
        // Started from the activity, so the result for request 100 goes to the activity's
        // onActivityResult, not this fragment's.
        getActivity().startActivityForResult(it, 100);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int pos, long l) {
        showLongClickDialog(pos);
        // Returning true consumes the long press, so no item click follows it.
        return true;
    }

    public void showLongClickDialog(final int index) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        String[] items = getActivity().getResources().getStringArray(R.array.fav_long_click_opt);

        // inject turn on turn off real voice
        if (isRealVoiceFeatureEnable) {
            items = getActivity().getResources().getStringArray(R.array.fav_long_click_opt_with_real_voice);
            // The first entry switches to the turn-off text only when this stock is active and
            // voice is on globally, the same test toggleTurnRealVoice uses.
            if (realVoice.isRealVoiceActiveByStock(stockModelList.get(index).getName()) && realVoice.isRealVoiceActive()) {
                items[0] = getString(R.string.turn_off_real_voice);
            }
        }

        builder.setItems(items,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // without the real voice feature the two real voice items are missing, so shift the index
                        if (!isRealVoiceFeatureEnable) {
                            which += 2;
                        }

                        switch (which) {
                            case 0:
                                toggleTurnRealVoice(stockModelList.get(index));
                                break;
                            case 1:
                                turnAllRealVoiceOff();
                                break;
                            case 2:
                                // Only the stock at this position is used: its id is turned into a
                                // string for the price request.
                                getCurrentStockPrice(stockModelList.get(index).getStockId() + "", index);
                                break;
                            case 3:
                                showRemoveDialog(index);
                                break;
                        }
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();

    }

    private void turnAllRealVoiceOff() {
        // Removes every stock of this tab from the active voice set, then redraws so the rows drop
        // their voice markers.
        for (int i = 0; i < stockModelList.size(); i++) {
            realVoice.removeActiveStock(stockModelList.get(i).getName());
        }

        if(viewType == VIEW_TYPE_GRID){
            gridAdapter.notifyDataSetChanged();
        }
        else {
            listAdapter.notifyDataSetChanged();
        }
    }

    private void toggleTurnRealVoice(StockModel stockModel) {
        // if it is active, turn it off
        if (realVoice.isRealVoiceActiveByStock(stockModel.getName()) && realVoice.isRealVoiceActive()) {
            realVoice.removeActiveStock(stockModel.getName());
        }
        // if it not in list it's just put it on.
        else {
            // Thousands separators are stripped from the last price, for example "1,234.50"
            // becomes "1234.50".
            realVoice.addActiveStock(stockModel.getName(), stockModel.getLast().replace(",", ""),
                    stockModel.getVoiceText(), stockModel.getVoiceTextSuffix());
        }

        if(viewType == VIEW_TYPE_GRID){
            gridAdapter.notifyDataSetChanged();
        }
        else {
            listAdapter.notifyDataSetChanged();
        }
    }

    private void showRemoveDialog(final int index) {
        new AlertDialog.Builder(getActivity())
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("Remove")
                .setMessage("Are you sure you want remove " + stockModelList.get(index).getName() + " from favorite?")
                .setPositiveButton("Remove", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        apiParams = new HashMap<String, Object>();
                        // Removal sends the favorite entry's id, not its stock id.
                        apiParams.put("id", stockModelList.get(index).getId());
                        api.removeWatchFavorite(apiParams, new AjaxCallback<JSONObject>() {
                            @Override
                            public void callback(String url, JSONObject object, AjaxStatus status) {
                                // Reloads the tab whatever the server answered, so the shown list
                                // follows the server's state.
                                process();
                            }
                        });
                    }

                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    private void getCurrentStockPrice(String stockId, final int modelIndex) {
        apiParams.put("id", stockId);
        api.getCurrentStockPrice(apiParams, new AjaxCallback<JSONObject>() {
            public void callback(String url, JSONObject object, AjaxStatus status) {
                if (checkSession(status, object)) {
                    try {
                        JSONObject items = object.getJSONObject("item");
                        double price = Double.parseDouble(items.getString("Last").replace(",", ""));

                        // Opens the alert settings only after the session check passes and the
                        // "Last" price parses. The parsed price is not passed on.
                        redirectToListAlert(stockModelList.get(modelIndex));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    private void redirectToListAlert(StockModel stockModel) {
        Intent intent = new Intent(getActivity(), StockAlertSetting.class);
        // The stock is passed as Gson JSON text under "stockModel", with request code 403 on this
        // fragment.
        intent.putExtra("stockModel", (new Gson()).toJson(stockModel));
        startActivityForResult(intent, 403);
    }

    private void setSocketList() {
        // Subscribes only when login data exists and its realtime value is not "isDenied".
        // Otherwise the lists stay empty and no prices stream in.
        if (loginData != null && !loginData.getRealtime().equals("isDenied")) {
            for (int i = 0; i < stockModelList.size(); i++) {
                StockModel model = stockModelList.get(i);
                // socketList and socketKeys are filled in the same loop, so their entries line up
                // with stockModelList's current order.
                socket.socketList.add(socket.setSocket(model.getName()));
                socket.socketKeys.add(model.getName());
            }
        }
    }

    @Override
    public void onRealVoiceTurnOn() {
        super.onRealVoiceTurnOn();
        updateRealVoiceButtonSate(true);
    }

    @Override
    public void onRealVoiceTurnOff() {
        super.onRealVoiceTurnOff();
        updateRealVoiceButtonSate(false);
    }

    private void updateRealVoiceButtonSate(boolean isActive) {
        if (isRealVoiceFeatureEnable) {
            // Adapters are refreshed too, so each row redraws its voice marker for the new global
            // state.
            int resImg = (isActive) ? R.drawable.ic_realvoice_active : R.drawable.ic_realvoice_inactive;
            buttonRealVoice.setImageResource(resImg);

            if (viewType == VIEW_TYPE_GRID) {
                if (gridAdapter != null) {
                    gridAdapter.notifyDataSetChanged();
                }
            } else {
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
            }
        } else {
            // When the feature flag is off the button is hidden whatever state is passed in.
            buttonRealVoice.setVisibility(View.GONE);
        }
    }

    private void getAlertListId() {
        api.getAlertPriceList(new getAlertListIdCallback());
    }

    /**
     * Scans the whole array and returns true if any entry has IsOn true. An empty array returns
     * false.
     */
    private boolean checkEnableAlert(JSONArray priceList) throws JSONException {
        boolean result = false;
        for (int j = 0; j < priceList.length(); j++) {
            if (priceList.getJSONObject(j).getBoolean("IsOn")) {
                result = true;
            }
        }
        return result;
    }

    class getAlertListIdCallback extends AjaxCallback<JSONObject> {
        @Override
        public void callback(String url, JSONObject response, AjaxStatus status) {
            // Only an HTTP 200 that postCallback reports as 0 refreshes the alert ids and goes on
            // to load the stocks. Otherwise the stocks are still loaded with the alert ids kept
            // from before.
            if (status.getCode() == 200) {
                try {
                    if (postCallback(response) == 0) {
                        JSONObject data = response.getJSONObject("Data");
                        Helper.log(Log.INFO, "$$$$$$$$$$$$$$", data.toString());
                        // Cleared only after a successful answer, so a failed request keeps the
                        // previous ids.
                        alertIdList.clear();
                        Iterator<String> keys = data.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            JSONArray priceList = data.getJSONObject(key)
                                    .getJSONArray("PriceList");

                            if (checkEnableAlert(priceList)) {
                                alertIdList.add(key);
                            }

                        }
                        // The return stops the call at the end from firing a second stock request.
                        getStockByFavourite(favNo);
                        return;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            getStockByFavourite(favNo);
        }
    }

    private class getStockByFavouriteCallback extends BaseAjaxCallback<JSONObject> {
        @Override
        public void onSuccess(String url, JSONObject object, AjaxStatus status) {
            // Stops the pull indicator before checking the result, so it also stops when the
            // server reports failure.
            pullGridView.onRefreshComplete();

            if (isReturnNotSuccess(object)) {
                return;
            }

            stockModelList.clear();
            JSONArray items = object.optJSONArray("items");
            // The list is replaced by a new object. That is safe here only because doSortType next
            // builds a fresh adapter from it.
            stockModelList = StockModel.getListModelFromJSONArray(items);

            doSortType();
        }

        @Override
        public void onError(String url, JSONObject object, AjaxStatus status) {
            // The refresh indicator is also released on error, so the pull view does not stay in
            // its loading state.
            super.onError(url, object, status);
            pullGridView.onRefreshComplete();
        }
    }
}
