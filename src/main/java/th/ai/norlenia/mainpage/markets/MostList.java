/*
 * Shows one market ranking (value, volume, gainers, losers, or one of three DW rankings) in a
 * pull-to-refresh single-column grid, chosen by the shared "marketsActive" preference. Each load
 * makes two requests in order: process() sets the sort label and fetches the price-alert list, and
 * that callback fills alertIdList and then calls getMostList(), whose callback rebuilds
 * stockModelList and the adapter. A horizontal fling steps "marketsActive" and either reloads here
 * or replaces this fragment with another list. The sort button cycles sortType, which is saved
 * under its own preference key and passed to the adapter as its show key.
 */
package th.ai.norlenia.mainpage.markets;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ai.market_anyware.ksec.R;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import th.ai.norlenia.MainActivity;
import th.ai.norlenia.ctrl.Helper;
import th.ai.norlenia.ctrl.StockComparator;
import th.ai.norlenia.ctrl.adapter.StockListAdapter;
import th.ai.norlenia.ctrl.conf.BrokeConfig;
import th.ai.norlenia.ctrl.model.StockModel;
import th.ai.norlenia.mainpage.MarketsMenu;
import th.ai.norlenia.mainpage.favorite.FavouriteList;
import th.ai.norlenia.mainpage.favorite.MostActiveFilter;
import th.ai.norlenia.mainpage.favorite.StockInfo;

public class MostList extends SpecialList {

    public static final String TAG = "GlobalList";
    private ImageButton menuBack, openFilter;
    private Button menuSort;

    private TextView viewType;
    private ImageView switchViewImage;

    private PullToRefreshGridView pullList;
    private GridView stockList;

    private RelativeLayout btnSwitchView;

    private StockListAdapter adapter;
    private List<StockModel> stockModelList = new ArrayList<>();
    /**
     * Keys of alert-price entries that have at least one enabled price, handed to each new
     * adapter.
     */
    private List<String> alertIdList = new ArrayList<>();

    /**
     * Takes the values 0 to 4 and 6 through toggleSortTypeList, and persists under
     * KeyPref_SORTTYPE.
     */
    private int sortType = 0;

    static final String KeyPref_SORTTYPE = "mostSortType";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.mkt_screen_markets_mostlist, container, false);
        init();
        return view;
    }

    protected void init() {
        super.init();

        // Starts the alert-list request, whose callback then requests the ranking itself.
        process();

        initIconColor();
    }

    protected void initViewAndListener() {
        menuSort = (Button) view.findViewById(R.id.menuSort);
        menuBack = (ImageButton) view.findViewById(R.id.menuBack);
        openFilter = (ImageButton) view.findViewById(R.id.open_filter);
        btnSwitchView = (RelativeLayout) view.findViewById(R.id.btnSwitchView);
        pullList = (PullToRefreshGridView) view.findViewById(R.id.stockList);
        viewType = (TextView) view.findViewById(R.id.viewType);
        switchViewImage = (ImageView) view.findViewById(R.id.switchViewImage);

        stockList = pullList.getRefreshableView();
        // One column makes the grid lay out its rows like a list.
        stockList.setNumColumns(1);

        menuBack.setOnClickListener(this);
        menuSort.setOnClickListener(this);
        btnSwitchView.setOnClickListener(this);
        openFilter.setOnClickListener(this);

        // In DW modes the sort button shows the DW percentage-change label until process() sets
        // the label from sortType.
        if (isFromDW()) {
            menuSort.setText(getString(R.string.dwpchg));
        }

        stockList.setOnItemClickListener(this);
        stockList.setOnItemLongClickListener(this);

        // A pull reruns the whole two-request chain, so alert marks are refreshed along with
        // prices.
        pullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
            @Override
            public void onRefresh(PullToRefreshBase<GridView> refreshView) {
                process();
            }
        });
    }

    protected void initSortKey() {
        // Falls back to 0 when no sort has been saved yet.
        sortType = prefs.getInt(KeyPref_SORTTYPE, 0);
    }

    private void initIconColor() {
        menuBack.setImageDrawable(Helper.getColorDrawable(
                getResources().getDrawable(R.drawable.ic_action_back),
                getResources().getColor(R.color.topbar_icon01)));

        switchViewImage.setImageDrawable(Helper.getColorDrawable(
                getResources().getDrawable(R.drawable.ic_action_switch),
                getResources().getColor(R.color.topbar_icon01)));

    }

    protected void process() {
        // The label depends on the DW mode as well as sortType, so switching between DW and other
        // rankings relabels the button.
        menuSort.setText(StockComparator.getSortString(getActivity(), sortType, isFromDW()));
        getAlertListId();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 501 is the request code used by redirectToMostActiveFilter, so returning from the filter
        // screen reloads with the new filter whatever the result code.
        if(requestCode == 501){
            process();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void getMostList() {
        // An empty setting sends no securityTypes parameter, so the server applies no
        // security-type filter.
        String filterSetting = getMostActiveFilterSetting();
        apiParams = new HashMap<>();
        if(!filterSetting.equals("")){
            apiParams.put("securityTypes", getMostActiveFilterSetting());
        }

        // A missing preference falls back to 2, the value ranking. Modes 2 to 5 send a type
        // parameter with the filter; modes 6 to 8 call DW endpoints that take no parameters, so
        // the filter is not sent. Any other value, such as 0 or 1, makes no request, leaving the
        // label and list unchanged and the refresh indicator not ended here.
        switch (prefs.getInt("marketsActive", 2)) {
            case 2:
                apiParams.put("type", "value");
                viewType.setText(getResources().getString(R.string.most_active_value));
                api.getMostList(apiParams, new getMostListCallback());
                break;
            case 3:
                apiParams.put("type", "volume");
                viewType.setText(getResources().getString(R.string.most_active_volume));
                api.getMostList(apiParams, new getMostListCallback());
                break;
            case 4:
                apiParams.put("type", "gainer");
                viewType.setText(getResources().getString(R.string.top_gainer));
                api.getMostList(apiParams, new getMostListCallback());
                break;
            case 5:
                apiParams.put("type", "loser");
                viewType.setText(getResources().getString(R.string.top_loser));
                api.getMostList(apiParams, new getMostListCallback());
                break;
            case 6:
                viewType.setText(getResources().getString(R.string.dw11_top_gainer));
                api.ksecDW11gainer(new getMostListCallback());
                break;
            case 7:
                viewType.setText(getResources().getString(R.string.dw11_top_loser));
                api.ksecDW11loser(new getMostListCallback());
                break;
            case 8:
                viewType.setText(getResources().getString(R.string.dw11_most_active_value));
                api.ksecDW11value(new getMostListCallback());
                break;
        }

    }

    private void getAlertListId() {
        api.getAlertPriceList(new getAlertListIdCallback());
    }

    /**
     * Returns true when any entry has IsOn set; an empty array gives false. A missing IsOn key
     * throws JSONException, which the alert callback catches.
     */
    private boolean checkEnableAlert(JSONArray jsonArray) throws JSONException {
        boolean alertStatus = false;
        for (int i = 0; i < jsonArray.length(); i++) {
            if (jsonArray.getJSONObject(i).getBoolean("IsOn")) {
                alertStatus = true;
            }
        }
        return alertStatus;
    }

    /**
     * Parse errors and refused replies only end a pull-to-refresh here, a non-200 response still
     * loads the most list, and no retry dialog is shown.
     */
    class getAlertListIdCallback extends AjaxCallback<JSONObject> {

        @Override
        public void callback(String url, JSONObject jsonObject, AjaxStatus status) {
            if (status.getCode() == 200) {
                try {
                    if(postCallback(jsonObject) == 0) {
                        JSONObject jsonData = jsonObject.getJSONObject("Data");
                        // Cleared before refilling so alerts removed on the server lose their
                        // mark.
                        alertIdList.clear();
                        Iterator<String> keys = jsonData.keys();
                        String key;
                        // Each key of Data is an alert id; it is kept only if checkEnableAlert
                        // finds an enabled price in its PriceList.
                        while (keys.hasNext()) {
                            key = keys.next();
                            JSONArray jsonArray = jsonData.getJSONObject(key).getJSONArray("PriceList");
                            if (checkEnableAlert(jsonArray)) {
                                alertIdList.add(key);
                            }
                        }
                        // Reached after a 200 status and a zero postCallback result. A non-200
                        // status also requests the most list, with the previous alert ids.
                        getMostList();
                    } else {
                        pullList.onRefreshComplete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    pullList.onRefreshComplete();
                }
            } else {
                getMostList();
            }
        }
    }

    class getMostListCallback extends AjaxCallback<JSONObject> {

        @Override
        public void callback(String url, JSONObject jsonObject, AjaxStatus status) {
            // Ending the refresh first means a failed or refused reply also stops the
            // pull-to-refresh indicator.
            pullList.onRefreshComplete();
            // A non-200 status shows the retry dialog; a nonzero postCallback result does nothing
            // more, leaving the previous rows on screen.
            if (status.getCode() == 200) {
                try {
                    if(postCallback(jsonObject) == 0) {
                        // The same list object is handed to the adapter, so it is cleared and
                        // refilled rather than replaced.
                        stockModelList.clear();
                        JSONArray items = jsonObject.getJSONArray("items");
                        for (int i = 0; i < items.length(); i++) {
                            StockModel stockModel = new StockModel();
                            // The item's Id is stored both as row id and as stock id; the stock id
                            // is what item clicks pass on.
                            stockModel.setId(items.getJSONObject(i).getInt("Id"));
                            stockModel.setStockId(items.getJSONObject(i).getInt("Id"));
                            stockModel.setName(items.getJSONObject(i).getString("Name"));
                            stockModel.setLast(items.getJSONObject(i).getString("Last"));
                            stockModel.setChange(items.getJSONObject(i).getString("Change"));
                            stockModel.setPChange(items.getJSONObject(i).getString("PChange"));
                            stockModel.setBenefitFlag(items.getJSONObject(i).getString("BenefitFlag"));
                            stockModel.setVolume(items.getJSONObject(i).getString("Volume"));
                            stockModel.setValue(items.getJSONObject(i).getString("Value"));
                            stockModel.setTime(items.getJSONObject(i).getString("Time"));
                            stockModel.setwLastSalePrice(items.getJSONObject(i).getString("WLastSalePrice"));
                            stockModel.setmLastSalePrice(items.getJSONObject(i).getString("MLastSalePrice"));
                            stockModel.setyLastSalePrice(items.getJSONObject(i).getString("YLastSalePrice"));
                            stockModel.setAllFlag(items.getJSONObject(i).getString("AllFlag"));

                            // DW items carry PPrice and other items LastClosePrice. Any missing
                            // key throws JSONException, caught below, which stops the loop and
                            // skips rebuilding the adapter.
                            if (isFromDW()) {
                                stockModel.setPPrice(items.getJSONObject(i).getString("PPrice"));
                            } else {
                                stockModel.setLastClosePrice(items.getJSONObject(i).getString("LastClosePrice"));
                            }
                            stockModelList.add(stockModel);
                        }

                        // DW lists get an extra footer row (id 987) that item clicks ignore
                        if (isFromDW()) {
                            StockModel stockModel = new StockModel();
                            stockModel.setId(StockListAdapter.KSEC_EXTRAROW);
                            stockModelList.add(stockModel);
                        }

                        // A rebuilt adapter keeps the previous adapter's show key, so a sort
                        // picked on this screen survives a reload; the first load uses the saved
                        // sortType.
                        if (adapter != null) {
                            adapter = new StockListAdapter(getActivity(), R.layout.mkt_rows_favorite_stocklist, stockModelList, alertIdList, adapter.getShowKey());
                        } else {
                            adapter = new StockListAdapter(getActivity(), R.layout.mkt_rows_favorite_stocklist, stockModelList, alertIdList, sortType);
                        }
                        stockList.setAdapter(adapter);
                        // animateDirection is set by onFling: -1 slides the new list in with
                        // slideLeft2, 1 with slideRight2. Resetting it to 0 afterwards lets the
                        // next fling through.
                        if (MarketsMenu.animateDirection == -1) {
                            stockList.startAnimation(slideLeft2);
                        } else if (MarketsMenu.animateDirection == 1) {
                            stockList.startAnimation(slideRight2);
                        }
                        stockList.setVisibility(View.VISIBLE);
                        pullList.onRefreshComplete();
                        MarketsMenu.animateDirection = 0;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                retryDialog();
            }
        }
    }

    private void redirectToMostActiveFilter(){
        Intent mostActiveFilter = new Intent(getActivity(), MostActiveFilter.class);
        // The request code 501 is what onActivityResult checks to reload after the filter screen
        // closes.
        startActivityForResult(mostActiveFilter, 501);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menuSort:
                // Sorting is ignored while the list is empty, since doSortType works on the
                // adapter, which is created only by the first successful load.
                if (stockModelList.size() > 0) {
                    toggleSortTypeList();
                }
                break;
            case R.id.menuBack:
                getActivity().getSupportFragmentManager().popBackStack();
                break;
            case R.id.btnSwitchView:
                // DW modes 6, 7 and 8 open a chooser of the three DW rankings; other modes call
                // the inherited switchList.
                int vtype = 0;
                if (prefs.getInt("marketsActive", 0)==6 || prefs.getInt("marketsActive", 0)==7 || prefs.getInt("marketsActive", 0)==8) {
                    vtype = 1;
                }
                if (vtype==0) {
                    switchList();
                } else {
                    new AlertDialog.Builder(getActivity())
                            .setItems(getResources().getStringArray(R.array.markets_view_types_ksec), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    SharedPreferences.Editor ed;
                                    // Chooser items 0, 1 and 2 map to modes 6, 7 and 8; each is
                                    // committed before process() so getMostList reads the new
                                    // mode.
                                    switch(which) {
                                        case 0:
                                            ed = prefs.edit();
                                            ed.putInt("marketsActive", 6);
                                            ed.commit();
                                            process();
                                            break;
                                        case 1:
                                            ed = prefs.edit();
                                            ed.putInt("marketsActive", 7);
                                            ed.commit();
                                            process();
                                            break;
                                        case 2:
                                            ed = prefs.edit();
                                            ed.putInt("marketsActive", 8);
                                            ed.commit();
                                            process();
                                            break;
                                    }
                                }
                            }).create().show();
                }
                break;
            case R.id.open_filter:
                redirectToMostActiveFilter();
                break;
        }
    }

    /**
     * Modes 6, 7 and 8 are the DW rankings; a missing preference falls back to 2, which is not DW.
     */
    private boolean isFromDW() {
        boolean fromdw = false;
        if ((prefs.getInt("marketsActive", 2)==7) || (prefs.getInt("marketsActive", 2)==8) || (prefs.getInt("marketsActive", 2)==6)) {
            fromdw = true;
        }
        return fromdw;
    }

    /**
     * Cycles 0, 1, 2, 3, 4 and back to 0 for ordinary lists; DW lists go 0, 1, 2, 6, 4 and back to
     * 0, so 3 is skipped there. Any value not listed, such as 5, is left unchanged.
     */
    private void toggleSortTypeList() {
        switch (sortType) {
            case 0: sortType=1; break;
            case 1: sortType=2; break;
            case 2:
                if (isFromDW()) {
                    sortType=6;
                } else {
                    sortType=3;
                }
                break;
            case 3: sortType=4; break;
            case 4: sortType=0; break;
            case 6: sortType=4; break;
        }
        doSortType();
    }

    /**
     * Saves the choice, relabels the button and sets the adapter again so the grid redraws its
     * rows with the new show key.
     */
    private void doSortType() {
        editor.putInt(KeyPref_SORTTYPE, sortType);
        editor.commit();
        menuSort.setText(StockComparator.getSortString(getActivity(), sortType, isFromDW()));
        adapter.setShowKey(sortType);
        stockList.setAdapter(adapter);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Touches go to the inherited gesture detector, which calls onFling below.
        return gesture.onTouchEvent(event);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The DW extra row has no stock behind it, so long presses on it are ignored.
        if (stockModelList.get(position).getId()!=StockListAdapter.KSEC_EXTRAROW) {
            getCurrentStockPrice(stockModelList.get(position).getStockId() + "", position);
        }
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Opens the stock detail screen through the activity, so request code 100 comes back to
        // the activity rather than to this fragment.
        if (stockModelList.get(position).getId()!=StockListAdapter.KSEC_EXTRAROW) {
            Intent intent = new Intent(getActivity(), StockInfo.class);
            intent.putExtra("stockId", stockModelList.get(position).getStockId());
            getActivity().startActivityForResult(intent, 100);
        }
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Runs only when no slide is pending and the move is mostly horizontal; for example dx 120
        // and dy 40 passes, while dx 40 and dy 120 is ignored.
        if ((MarketsMenu.animateDirection == 0) && (Math.abs(e1.getX()-e2.getX()) > Math.abs(e1.getY()-e2.getY()))) {
            SharedPreferences.Editor ed = prefs.edit();
            // A leftward fling moves forward. DW modes cycle 6, 7, 8 and back to 6; other modes
            // add one up to 5, and 5 wraps to 0.
            if (e1.getX() > e2.getX()) {
                stockList.startAnimation(slideRight);
                stockList.setVisibility(View.INVISIBLE);
                MarketsMenu.animateDirection = 1;

                if (prefs.getInt("marketsActive", 0)==6 || prefs.getInt("marketsActive", 0)==7 || prefs.getInt("marketsActive", 0)==8) {
                    if (prefs.getInt("marketsActive", 0)<8) {
                        ed.putInt("marketsActive", prefs.getInt("marketsActive", 0)+1);
                    } else {
                        ed.putInt("marketsActive", 6);
                    }
                } else {
                    if (prefs.getInt("marketsActive", 0)<5) {
                        ed.putInt("marketsActive", prefs.getInt("marketsActive", 0)+1);
                    } else {
                        ed.putInt("marketsActive", 0);
                    }
                }

            } else {
                // A rightward fling moves back by one and 0 wraps to 5. This branch does not treat
                // DW modes apart, so from 6 it goes to 5, the top-loser ranking.
                stockList.startAnimation(slideLeft);
                stockList.setVisibility(View.INVISIBLE);
                MarketsMenu.animateDirection = -1;

                if (prefs.getInt("marketsActive", 0)>0) {
                    ed.putInt("marketsActive", prefs.getInt("marketsActive", 0)-1);
                } else {
                    ed.putInt("marketsActive", 5);
                }

            }
            // Committed before reading back, so the switch below sees the new mode.
            ed.commit();
            // Modes 0 and 1 replace this fragment with GlobalList or SectorList in the current
            // tab's frame; modes 2 to 8 reload here. animateDirection stays set until the next
            // list's load callback clears it.
            switch (prefs.getInt("marketsActive", 0)) {
                case 0:
                    getActivity().getSupportFragmentManager().popBackStack();
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .add(BrokeConfig.frameTabIDs.get(MainActivity.currentTab), new GlobalList())
                            .addToBackStack(null).commit();
                    break;
                case 1:
                    getActivity().getSupportFragmentManager().popBackStack();
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .add(BrokeConfig.frameTabIDs.get(MainActivity.currentTab), new SectorList())
                            .addToBackStack(null).commit();
                    break;
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                    process();
                    break;
            }
        }
        return true;
    }

    /**
     * Long press opens FavouriteList with the stock id as a string and the row's name; it is
     * skipped when the fragment is no longer attached.
     */
    private void getCurrentStockPrice(String stockId, int position) {
        if (getActivity() != null) {
            Intent intent = new Intent(getActivity(), FavouriteList.class);
            intent.putExtra("stock_id", stockId);
            intent.putExtra("stock_name", stockModelList.get(position).getName());
            getActivity().startActivityForResult(intent, 100);
        }
    }

    private String getMostActiveFilterSetting() {
        // Falls back to "S" when the filter screen has never saved a setting; the value is sent as
        // securityTypes.
        return prefs.getString("MostActiveSetting", "S");
    }
}
