/*
 * Shows one named "scan" portfolio as a paged, sorted grid or as a single-column list. renewData
 * fetches the portfolio menu, rebuilds titleList from its keys and passes the array keyed by
 * portId to portProcess. portProcess rebuilds stockModelList, totals cost, market value and
 * realized figures, saves each row as Gson JSON to preferences, registers socket feeds by stock
 * name, then binds a grid or list adapter depending on viewType. onClick switches view type,
 * cycles sort and show keys and toggles the summary bar between amounts and percentages.
 * initSumBar replaces the parent's summary with realized figures when the list show key is 6.
 */
package th.ai.norlenia.mainpage.scan;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ai.market_anyware.ksec.R;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import th.ai.norlenia.ctrl.Helper;
import th.ai.norlenia.ctrl.Socket;
import th.ai.norlenia.ctrl.adapter.PortGridAdapter;
import th.ai.norlenia.ctrl.adapter.PortScanListAdapter;
import th.ai.norlenia.ctrl.model.StockModel;
import th.ai.norlenia.mainpage.favorite.PortView;
import th.ai.norlenia.mainpage.favorite.StockInfo;

public class ScanPort extends PortView {

    String TAG = "ScanPort";
    // Sort keys cycled through by the sort menu in grid view
    private List<Integer> gridSortList = Arrays.asList(
            0, 1, 2, 5
    );
    // Show keys cycled through by the sort menu in list view
    private List<Integer> listSortList = Arrays.asList(
            0, 1, 3, 6
    );
    /**
     * Its show key outlives rebuilds: portProcess passes the old adapter's key to the new one, and
     * initSumBar reads it to choose realized mode.
     */
    protected PortScanListAdapter listAdapter;
    /**
     * Label over the summary value, switched between the unrealized (udpl) and realized (rlzdpl)
     * captions by setSortTextList.
     */
    TextView udplText;
    /**
     * Sum of every parseable, non-"null" Realized value in the current portfolio; reset at the
     * start of portProcess.
     */
    protected double sum_realize;
    /**
     * Sum of BuyVolumeCal × BuyAvPriceCal over priced rows; the base for the realized percentage
     * in initSumBar.
     */
    protected double sum_amount_realize;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The layout is inflated with attachToRoot false and kept in the inherited view field for
        // later lookups.
        view = inflater.inflate(R.layout.scb_screen_scan_myport, container,
                false);
        udplText = (TextView) view.findViewById(R.id.udplText);
        return view;
    }

    @Override
    protected String getFavoriteName() {
        // getPortNo is an index into titleList, which renewData fills in the order of the
        // response's keys, so titleList must be filled before this is called.
        return titleList.get(getPortNo());
    }

    @Override
    protected void portProcess(JSONArray items) throws JSONException {
        // sum_amount and sum_marketValue are not reset here; renewData zeroes them before each
        // call, so calling portProcess twice without renewData would double them.
        sum_realize = 0;
        sum_amount_realize = 0;
        stockModelList.clear();
        // Every socket subscription is dropped before the loop so only the stocks in this response
        // are registered again.
        Socket.closeAllSocket();
        Socket.socketList.clear();
        Socket.socketKeys.clear();
        // favouriteItems is written by index below and must hold at least maxItem slots; renewData
        // sizes it to items.length() beforehand.
        maxItem = items.length();

        for (int i = 0; i < maxItem; i++) {
            StockModel tempStockModel = new StockModel();

            Helper.log(Log.INFO, "portProcess", items.getJSONObject(i).toString());
            // Both id fields come from "Id" when present, otherwise from "SecurityNumber"; getInt
            // throws a JSONException if neither exists.
            if (items.getJSONObject(i).has("Id")) {
                tempStockModel.setId(items.getJSONObject(i).getInt("Id"));
                tempStockModel.setStockId(items.getJSONObject(i).getInt("Id"));
            } else {
                tempStockModel.setId(items.getJSONObject(i).getInt("SecurityNumber"));
                tempStockModel.setStockId(items.getJSONObject(i).getInt("SecurityNumber"));
            }
            // Realized
            if (items.getJSONObject(i).has("Realized")) {
                // A JSON null reads as the text "null" here and is skipped; a value that fails to
                // parse is logged and left out of sum_realize rather than stopping the loop.
                if (!items.getJSONObject(i).optString("Realized", "0").equals("null")) {
                    tempStockModel.setRealized(items.getJSONObject(i).optString("Realized", "0"));
                    try {
                        sum_realize += Double.parseDouble(tempStockModel.getRealized());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Commission
            if (items.getJSONObject(i).has("Comission")) {
                tempStockModel.setComission(items.getJSONObject(i).optString("Comission", "0"));
            }

            // These fields use getString, so a missing key throws a JSONException that aborts the
            // whole refresh and is caught in renewData.
            tempStockModel.setName(items.getJSONObject(i).getString("Name"));
            tempStockModel.setFullName(items.getJSONObject(i).getString("FullName"));
            tempStockModel.setVolume(items.getJSONObject(i).getString("Volume"));
            tempStockModel.setBuyVolume(items.getJSONObject(i).getString("BuyVolume"));
            tempStockModel.setBuyAVPrice(items.getJSONObject(i).getString("BuyAvPrice"));
            // The "Cal" fields are optional and default to "0.00", which adds nothing to
            // sum_amount_realize.
            tempStockModel.setBuyVolumeCal(items.getJSONObject(i).optString("BuyVolumeCal", "0.00"));
            tempStockModel.setBuyAvPriceCal(items.getJSONObject(i).optString("BuyAvPriceCal", "0.00"));

            tempStockModel.setValue(items.getJSONObject(i).getString("Value"));
            tempStockModel.setProfitLoss(items.getJSONObject(i).getString("ProfitLoss"));
            tempStockModel.setLast(items.getJSONObject(i).getString("Last"));
            tempStockModel.setChange(items.getJSONObject(i).getString("Change"));
            tempStockModel.setPChange(items.getJSONObject(i).getString("PChange"));
            tempStockModel.setTime(items.getJSONObject(i).getString("Time"));
            tempStockModel.setLastClosePrice(items.getJSONObject(i).getString("LastClosePrice"));
            tempStockModel.setAllFlag(items.getJSONObject(i).getString("AllFlag"));
            tempStockModel.setMarketStatus(items.getJSONObject(i).getString("MarketStatus"));

            // Missing, "null" or empty prices become "0" so the zero check and the numeric parsing
            // below see one consistent value.
            if (tempStockModel.getLast() == null || tempStockModel.getLast().equals("null") || tempStockModel.getLast().equals("")) {
                tempStockModel.setLast("0");
            }

            if (tempStockModel.getProfitLoss() == null || tempStockModel.getProfitLoss().equals("null") || tempStockModel.getProfitLoss().equals("")) {
                tempStockModel.setProfitLoss("0");
            }
            // Rows priced at "0" are left out of the totals. Example: BuyVolume 100, BuyAvPrice
            // 10.5, Last 11 adds 1050 to sum_amount and 1100 to sum_marketValue.
            if (!tempStockModel.getLast().equals("0") && !tempStockModel.equals("0")) {
                sum_amount += Double.parseDouble(tempStockModel.getBuyVolume()) * Double.parseDouble(tempStockModel.getBuyAVPrice());
                sum_amount_realize += Double.parseDouble(tempStockModel.getBuyVolumeCal()) * Double.parseDouble(tempStockModel.getBuyAvPriceCal());
                sum_marketValue += Double.parseDouble(tempStockModel.getBuyVolume()) * Double.parseDouble(tempStockModel.getLast());
            }

            stockModelList.add(tempStockModel);
            // The row is stored as Gson JSON in the same slot as its position in the response,
            // before any sorting.
            favouriteItems[i] = new Gson().toJson(tempStockModel, StockModel.class);

            // In list view every row is registered for realtime updates; grid view registers only
            // the visible page later, after sorting.
            if (viewType != 0 && !login.getRealtime().equals("isDenied")) {
                Socket.socketList.add(socket.setSocket(tempStockModel.getName()));
                Socket.socketKeys.add(tempStockModel.getName());
            }

            // Keeps the newest row time across the portfolio, with lastUpdateDate holding that
            // row's original time string.
            long timeNow = Helper.getTimeByStrDate(tempStockModel.getTime());
            if (lastUpdateTime < timeNow) {
                lastUpdateTime = timeNow;
                lastUpdateDate = tempStockModel.getTime();
            }
        }

        initSumBar();
        // Clamps the page end to the item count. Example: startItem 0, itemPerPage 20, maxItem 13
        // gives lastItem 13 and the text "1 - 13 of 13".
        lastItem = startItem + itemPerPage;
        if (startItem + itemPerPage > maxItem) {
            lastItem = maxItem;
        }

        txtDate.setText((startItem + 1) + " - " + lastItem
                + " of " + maxItem);

        // The key is suffixed with the stored portNo so each portfolio keeps its own saved rows.
        Helper.saveArray(favouriteItems, "favouriteItems" + prefs.getString("portNo", ""), prefs);
        if (viewType == 0) {
            // The full list is sorted first and then sliced to [startItem, lastItem), so paging
            // follows the sort order.
            Collections.sort(stockModelList, stockComparator);
            stockModelListShow = new ArrayList<StockModel>();
            for (int i = startItem; i < lastItem; i++) {
                stockModelListShow.add(stockModelList.get(i));
                if (!login.getRealtime().equals("isDenied")) {
                    Socket.socketList.add(socket.setSocket(stockModelList.get(i).getName()));
                    Socket.socketKeys.add(stockModelList.get(i).getName());
                }
            }

            PortGridAdapter pga = new PortGridAdapter(
                    getActivity(),
                    R.layout.mkt_rows_favorite_stockgrid,
                    stockModelListShow,
                    this);
            favoriteList.setNumColumns(4);
            favoriteList.setAdapter(pga);
        } else {
            summary.setVisibility(View.VISIBLE);

            // A rebuild keeps the previous show key; the first list build defaults to key 1 with
            // the value caption.
            if (listAdapter != null) {
                listAdapter = new PortScanListAdapter(getActivity(),
                        stockModelList, listAdapter.getShowKey());
            } else {
                listAdapter = new PortScanListAdapter(getActivity(),
                        stockModelList);
                menuSort.setText(getString(R.string.list_val));
                listAdapter.setShowKey(1);
            }
            favoriteList.setNumColumns(1);
            favoriteList.setAdapter(listAdapter);
        }

        // -1 and 1 choose a slide direction; the value is reset to 0 at the end so the next
        // refresh does not animate.
        if (animateDirection == -1) {
            favoriteList.startAnimation(slideLeft2);
        } else if (animateDirection == 1) {
            favoriteList.startAnimation(slideRight2);
        }

        favoriteList.setVisibility(View.VISIBLE);

        // Group 1 is the "/YYYY" part after "DD/MM", and it is removed from lastUpdateDate, so
        // "DD/MM/YYYY hh:mm" becomes "DD/MM hh:mm".
        Pattern p = Pattern.compile("\\d{2}/\\d{2}(/\\d{4})");
        Matcher m = p.matcher(lastUpdateDate);
        while (m.find()) {
            String outputDate = m.group(1);
            lastUpdateDate = lastUpdateDate.replace(outputDate, "");
        }

        Helper.closeLoadingDialog();
        progressBar.setVisibility(View.GONE);
        pullGridView.onRefreshComplete();
        animateDirection = 0;
        // Clearing the flag at the very end marks processing as finished only after the adapter,
        // animation and loading UI are settled.
        process_flag = false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSwitchView:
                // Moving to list view collapses panelBar and shows the summary; listAdapter is
                // null before the first list build, so the NullPointerException falls back to the
                // value caption.
                if (viewType == 0) {
                    viewType = 1;
                    btnSwitchView.setImageResource(R.drawable.ic_view_list);
                    panelBar.getLayoutParams().height = 0;
                    summary.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    try {
                        setSortTextList(listAdapter.getShowKey());
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                        menuSort.setText(getString(R.string.list_val));
                    }

                } else {
                    // Moving to grid view restores the panelBar height and collapses the summary,
                    // with the caption taken from the comparator's sort key or defaulting to pchg.
                    viewType = 0;
                    btnSwitchView.setImageResource(R.drawable.ic_view_grid);
                    txtDate.setText((startItem + 1) + " - " + lastItem
                            + " of " + maxItem);
                    panelBar.getLayoutParams().height = (int) getResources().getDimension(
                            R.dimen.panelBar_height);
                    summary.getLayoutParams().height = 0;
                    try {
                        setSortTextGrid(stockComparator.getSortKey());
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                        menuSort.setText(getResources().getString(R.string.pchg));
                    }
                }

                // The data is reprocessed because grid and list views register sockets and page
                // rows differently.
                progressBar.setVisibility(View.VISIBLE);
                process();
                break;
            case R.id.menuBack:
                getFragmentManager().popBackStack();
                break;
            case R.id.menuSort:
                if (viewType == 0) {
                    // Advances to the next grid sort key, wrapping around: key 2 at index 2 moves
                    // to 5, and 5 wraps to 0; a key not in the list gives index -1 and so moves to
                    // 0.
                    int index = gridSortList.indexOf(stockComparator.getSortKey());
                    setSortTextGrid(gridSortList.get((index + 1) % gridSortList.size()));
                    PortGridAdapter pga = new PortGridAdapter(getActivity(),
                            R.layout.mkt_rows_favorite_stockgrid, stockModelList);

                    // The first visible position is saved and restored so swapping the adapter
                    // does not scroll back to the top.
                    int pos = favoriteList.getFirstVisiblePosition();
                    favoriteList.setAdapter(pga);
                    favoriteList.setSelection(pos);
                    summary.setVisibility(View.GONE);

                } else {
                    // Same cycle over 0, 1, 3, 6: key 6 wraps to 0, and the new adapter is built
                    // with the chosen key.
                    int index = listSortList.indexOf(listAdapter.getShowKey());
                    int key = listSortList.get((index + 1) % listSortList.size());
                    setSortTextList(key);
                    listAdapter = new PortScanListAdapter(getActivity(), stockModelList, key);
                    int pos = favoriteList.getFirstVisiblePosition();
                    favoriteList.setAdapter(listAdapter);
                    favoriteList.setSelection(pos);
                }
                break;
            case R.id.reloadBtn:
                renewData();
                break;
            case R.id.udpl:
                // Toggles the summary value between an amount and a percentage and then redraws
                // it.
                if (isPercentageUdpl)
                    isPercentageUdpl = false;
                else
                    isPercentageUdpl = true;
                initSumBar();
                break;
        }
    }

    /**
     * Sets the caption and the adapter's show key and rearranges the summary and panel bar for
     * that key; keys outside 0, 1, 3 and 6 change nothing.
     */
    private void setSortTextList(int key) {
        switch (key) {
            case 0:
                menuSort.setText(getString(R.string.list_ppl));
                // Key 0 is the only one that hides the summary and restores the panel bar.
                listAdapter.setShowKey(0);
                summary.setVisibility(View.GONE);
                initSumBar();
                panelBar.getLayoutParams().height = (int) getResources().getDimension(
                        R.dimen.panelBar_height);
                break;
            case 1:
                menuSort.setText(getString(R.string.list_val));
                listAdapter.setShowKey(1);
                summary.setVisibility(View.VISIBLE);
                panelBar.getLayoutParams().height = 0;
                // Restores the unrealized caption, because key 6 replaces it with the realized
                // one.
                udplText.setText(R.string.udpl);
                break;
            case 3:
                menuSort.setText(getString(R.string.list_psl));
                listAdapter.setShowKey(3);
                summary.setVisibility(View.VISIBLE);
                panelBar.getLayoutParams().height = 0;
                break;
            case 6:
                menuSort.setText(getString(R.string.list_rlz));
                listAdapter.setShowKey(6);
                // In realized mode the paging text becomes an item count, and initSumBar then
                // shows the realized totals.
                txtDate.setText(maxItem + " Items");
                panelBar.getLayoutParams().height = 0;
                udplText.setText(R.string.rlzdpl);
                initSumBar();
                break;
        }
    }

    @Override
    protected void initSumBar() {
        // Realized mode shows amount and market as zero and the realized sum as the value,
        // removing any plus sign the formatter adds.
        if (listAdapter != null && listAdapter.getShowKey() == 6) {
            amount.setText("0.00");
            udpl.setText(number.format(sum_realize).replace("+", ""));
            market.setText(number.format(0).replace("+", ""));
            // The percentage is shown only with a positive cost base, which avoids dividing by
            // zero. Example: sum_realize 250 over sum_amount_realize 5000 shows 5%.
            if (isPercentageUdpl && sum_amount_realize > 0) {
                udpl.setText(number.format(sum_realize * 100 / sum_amount_realize).replace("+", "") + "%");
            }
        } else {
            super.initSumBar();
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // All subscriptions are closed before the detail screen opens; portProcess registers them
        // again on the next refresh.
        Socket.closeAllSocket();
        Socket.socketList.clear();
        Socket.socketKeys.clear();

        Intent intent = new Intent(getActivity(), StockInfo.class);
        // position is used as an index into stockModelList, and the request code 100 result goes
        // to the host activity.
        intent.putExtra("stockId", stockModelList.get(position).getId());
        getActivity().startActivityForResult(intent, 100);
    }

    @Override
    protected void renewData() {
        Helper.showLoadingDialog(getActivity());

        api.getSCBScanPortMenu(new AjaxCallback<JSONObject>() {
            public void callback(String url, JSONObject object, AjaxStatus status) {
                Log.d(TAG, "renewData() called with: url = [" + url + "], object = [" + object + "], status = [" + status + "]");
                // Code 101 only ends the pull-to-refresh; the remaining steps run only on 200 with
                // postCallback returning 0.
                if (status.getCode() == 101)
                    pullGridView.onRefreshComplete();
                if (status.getCode() == 200) {
                    try {
                        if (postCallback(object) == 0) {
                            JSONObject obj = object.getJSONObject("Data");
                            Helper.log(Log.INFO, "TAG", obj.toString());
                            // items stays null when no key matches portId, which leads to the
                            // branch that only stops the progress UI.
                            items = null;

                            Iterator<String> iter = obj.keys();
                            // The totals are reset here because portProcess adds to them without
                            // zeroing them.
                            sum_amount = 0;
                            sum_marketValue = 0;

                            // titleList is rebuilt in key iteration order, which getFavoriteName
                            // indexes by port number.
                            titleList.clear();
                            while (iter.hasNext()) {
                                String title = iter.next();
                                try {
                                    titleList.add(title);
                                    if (portId.equals(title)) {
                                        items = obj.getJSONArray(title);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            favoriteName.setText(getFavoriteName());
                            favoriteWaterMark.setText(getFavoriteName());

                            if (items != null) {
                                // Sized to the new portfolio before portProcess writes each row
                                // into its slot.
                                favouriteItems = new String[items.length()];
                                Helper.log(Log.INFO, "TAG", items.toString());
                                portProcess(items);
                            } else {
                                progressBar.setVisibility(View.GONE);
                                pullGridView.onRefreshComplete();
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Helper.closeLoadingDialog();
                    }

                }

                // Runs on every status code, so the loading dialog closes after errors as well.
                Helper.closeLoadingDialog();
            }
        });

    }
}
