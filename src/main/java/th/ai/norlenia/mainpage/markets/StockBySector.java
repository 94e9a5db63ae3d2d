/*
 * Activity that shows the stocks of one sector in a pull-to-refresh grid. init reads the intent
 * extras and sets up views and listeners, then process sets the title from ARG_NAME and starts two
 * chained requests. The alert price list comes first, and its callback fills alertIdList with the
 * ids that have an active alert. The sector's stocks come next, and their callback rebuilds
 * stockModelList, sorts it with stockComparator and binds a new StockGridAdapter over both lists.
 * The sort button cycles the comparator key and rebinds, and a tapped cell opens StockInfo for
 * that stock.
 */
package th.ai.norlenia.mainpage.markets;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ai.market_anyware.ksec.R;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.BaseActivity;
import th.ai.norlenia.ctrl.Helper;
import th.ai.norlenia.ctrl.Socket;
import th.ai.norlenia.ctrl.StockComparator;
import th.ai.norlenia.ctrl.adapter.StockGridAdapter;
import th.ai.norlenia.ctrl.model.StockModel;
import th.ai.norlenia.mainpage.favorite.StockInfo;

public class StockBySector extends BaseActivity {
    public static final String TAG = "StockBySector";
    public static final String ARG_NAME = "name";
    public static final String ARG_SECTOR_NUMBER = "sectorNumber";

    private ImageButton menuBack;
    private Button menuSort;
    private GridView stockList;
    private TextView title;
    private TextView txtDate;

    private PullToRefreshGridView pullGrid;

    // Adapter
    private List<StockModel> stockModelList = new ArrayList<>();
    /**
     * Ids of stocks with at least one alert switched on; passed to every adapter built here so
     * cells can mark them.
     */
    private List<String> alertIdList = new ArrayList<>();

    // Comparator
    private StockComparator stockComparator;

    /**
     * Largest parsed update time seen so far, with lastUpdateDate holding the raw Time text of
     * that item for txtDate. It is only ever raised, never reset, so it keeps the maximum across
     * reloads.
     */
    private long lastUpdateTime = 0;
    private String lastUpdateDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mkt_screen_markets_stockbysector);
        init();
    }

    @Override
    protected void init() {
        api = new Api(this);
        // The extras must carry ARG_NAME and ARG_SECTOR_NUMBER, since process and getStockBySector
        // read them from here.
        params = this.getIntent().getExtras();
        socket = new Socket(handler, this);
        prefs = getSharedPreferences(getString(com.norlenia.kschat.R.string.config_key),
                MODE_PRIVATE);

        stockComparator = new StockComparator();
        // Sorting starts at key 0, the first step of the cycle in onClick.
        stockComparator.setSortKey(0);

        title = (TextView) findViewById(androidx.media.R.id.title);
        txtDate = (TextView) findViewById(R.id.txtDate);

        menuBack = (ImageButton) findViewById(R.id.menuBack);
        menuSort = (Button) findViewById(R.id.menuSort);

        pullGrid = (PullToRefreshGridView) findViewById(R.id.stockList);
        stockList = pullGrid.getRefreshableView();

        menuBack.setOnClickListener(this);
        menuSort.setOnClickListener(this);

        stockList.setOnItemClickListener(this);

        pullGrid.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
            @Override
            public void onRefresh(PullToRefreshBase<GridView> pullToRefreshBase) {
                // A pull only ends the refresh indicator at once; no data is requested again.
                pullGrid.onRefreshComplete();
            }
        });

        // process starts the network chain, so every view and listener above must be set before it
        // runs.
        process();
        initIconColor();
    }

    private void initIconColor () {
        Helper.getColorDrawable(
                getResources().getDrawable(R.drawable.ic_action_back),
                getResources().getColor(R.color.topbar_icon01));
    }

    @Override
    protected void process() {
        title.setText(params.getString(ARG_NAME));
        getAlertListId();
    }

    /**
     * Stock loading always waits for this request's callback. That callback calls getStockBySector
     * on every path except an HTTP 200 whose postCallback result is not 0.
     */
    private void getAlertListId() {
        api.getAlertPriceList(new getAlertListIdCallback());
    }

    /**
     * An HTTP 200 with postCallback result 0 refreshes the alert ids and loads stocks. A non-200
     * status or a parse error still loads stocks, with the alert ids kept so far.
     */
    class getAlertListIdCallback extends AjaxCallback<JSONObject> {

        public void callback(String url, JSONObject jo, AjaxStatus status) {
            if (status.getCode() == 200) {
                try {
                    int result = postCallback(jo);

                    if (result == 0) {
                        JSONObject jsonObject = jo.getJSONObject("Data");

                        // Clear alertIdList
                        alertIdList.clear();

                        // Each key of Data is treated as a stock id and is kept when its PriceList
                        // has an entry with IsOn true.
                        Iterator<?> keys = jsonObject.keys();

                        while( keys.hasNext() ){
                            String key = (String)keys.next();
                            JSONArray jsonArray = jsonObject.getJSONObject(key)
                                    .getJSONArray("PriceList");

                            if (checkEnableAlert(jsonArray)) {
                                alertIdList.add(key);
                            }
                        }
                        getStockBySector();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    getStockBySector();
                }
            } else {
                getStockBySector();
            }
        }
    }

    /**
     * Returns true if any entry has IsOn true and false for an empty array; it scans the whole
     * array even after a match. An entry without a boolean IsOn throws JSONException to the
     * caller.
     */
    private boolean checkEnableAlert(JSONArray jsonArray) throws JSONException {
        boolean isFound = false;
        for (int i = 0; i < jsonArray.length(); i++ ) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            if (jsonObject.getBoolean("IsOn")) {
                isFound = true;
            }
        }
        return isFound;
    }

    private void getStockBySector() {
        apiParams = new HashMap<>();
        // Bundle.getInt yields 0 when the sector extra is absent.
        apiParams.put(ARG_SECTOR_NUMBER, params.getInt(ARG_SECTOR_NUMBER));
        api.getStockBySectorList(apiParams, new getStockBySectorCallback());
    }

    class getStockBySectorCallback extends AjaxCallback<JSONObject> {

        public void callback(String url, JSONObject jo, AjaxStatus status) {
            if (status.getCode() == 200) {
                try {
                    int result = postCallback(jo);

                    // Only a 200 with result 0 rebuilds the grid. A non-200 response leaves the
                    // screen as it was, and a JSONException partway through opens retryDialog with
                    // stockModelList only partly refilled.
                    if (result == 0) {
                        // Clear stockModelList
                        stockModelList.clear();

                        JSONArray jsonArray = jo.getJSONArray("items");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            StockModel stockModel = new StockModel();
                            stockModel.setId(jsonArray.getJSONObject(i).getInt("Id"));
                            stockModel.setName(jsonArray.getJSONObject(i).getString("Name"));
                            stockModel.setLast(jsonArray.getJSONObject(i).getString("Last"));
                            stockModel.setLastClosePrice(jsonArray.getJSONObject(i)
                                    .getString("LastClosePrice"));
                            stockModel.setChange(jsonArray.getJSONObject(i).getString("Change"));
                            stockModel.setPChange(jsonArray.getJSONObject(i).getString("PChange"));
                            stockModel.setBenefitFlag(jsonArray.getJSONObject(i)
                                    .getString("BenefitFlag"));
                            stockModel.setVolume(jsonArray.getJSONObject(i).getString("Volume"));
                            stockModel.setValue(jsonArray.getJSONObject(i).getString("Value"));
                            stockModel.setTime(jsonArray.getJSONObject(i).getString("Time"));
                            stockModel.setwLastSalePrice(jsonArray.getJSONObject(i)
                                    .getString("WLastSalePrice"));
                            stockModel.setmLastSalePrice(jsonArray.getJSONObject(i)
                                    .getString("MLastSalePrice"));
                            stockModel.setyLastSalePrice(jsonArray.getJSONObject(i)
                                    .getString("YLastSalePrice"));
                            stockModel.setAllFlag(jsonArray.getJSONObject(i).getString("AllFlag"));

                            // Tracks the newest Time among the items. For example, items whose
                            // times parse to 1000 and then 1500 leave lastUpdateTime at 1500 and
                            // lastUpdateDate at the second item's Time text; an equal or older
                            // time changes nothing.
                            long updateTime = Helper.getTimeByStrDate(stockModel.getTime());

                            if (lastUpdateTime < updateTime) {
                                lastUpdateTime = updateTime;
                                lastUpdateDate = stockModel.getTime();
                            }

                            stockModelList.add(stockModel);
                        }

                        // Sorted before binding, so the first display already follows the active
                        // sort key.
                        Collections.sort(stockModelList, stockComparator);

                        StockGridAdapter stockGridAdapter = new StockGridAdapter(
                                StockBySector.this, R.layout.mkt_rows_favorite_stockgrid,
                                stockModelList, alertIdList);

                        stockList.setAdapter(stockGridAdapter);

                        txtDate.setText(lastUpdateDate);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    retryDialog();
                }
            }
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // All sockets are closed and the static socket registries cleared before StockInfo opens.
        Socket.closeAllSocket();
        Socket.socketList.clear();
        Socket.socketKeys.clear();

        Intent intent = new Intent(StockBySector.this, StockInfo.class);
        // position indexes stockModelList directly, which matches the grid because the adapter was
        // built from this same list after sorting.
        intent.putExtra("stockId", stockModelList.get(position).getId());
        startActivityForResult(intent, 100);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menuBack:
                // Hands result code 200 back to the starting activity before closing.
                setResult(200);
                finish();
                break;
            case R.id.menuSort:
                // Each press moves to the next key in the cycle 0, 1, 2, 3, 5 and back to 0, and
                // sets the button text to the newly active sort: val, vol, pclose, name, then
                // pchg. Key 4 is never set here. For any other key the list is not re-sorted, but
                // the adapter below is still rebuilt.
                switch (stockComparator.getSortKey()) {
                    case 0:
                        menuSort.setText(getResources().getString(R.string.val));
                        stockComparator.setSortKey(1);
                        Collections.sort(stockModelList, stockComparator);
                        break;
                    // Val
                    case 1:
                        menuSort.setText(getResources().getString(com.norlenia.kschat.R.string.vol));
                        stockComparator.setSortKey(2);
                        Collections.sort(stockModelList, stockComparator);
                        break;
                    // Vol
                    case 2:
                        menuSort.setText(getResources().getString(R.string.pclose));
                        stockComparator.setSortKey(3);
                        Collections.sort(stockModelList, stockComparator);
                        break;
                    // PClose
                    case 3:
                        menuSort.setText(getResources().getString(R.string.name));
                        stockComparator.setSortKey(5);
                        Collections.sort(stockModelList, stockComparator);
                        break;
                    // Name
                    case 5:
                        menuSort.setText(getResources().getString(R.string.pchg));
                        stockComparator.setSortKey(0);
                        Collections.sort(stockModelList, stockComparator);
                        break;
                }

                // A fresh adapter is bound so the grid redraws in the new order with the same
                // alert ids.
                StockGridAdapter stockGridAdapter = new StockGridAdapter(
                        StockBySector.this, R.layout.mkt_rows_favorite_stockgrid,
                        stockModelList, alertIdList);
                stockList.setAdapter(stockGridAdapter);
                break;
        }
    }
}
