/*
 * Shows the recommendation or signal rows for one stock, or an upgrade panel when the saved login
 * grants none of three entitlements. init parses the stock argument and the stored login, then
 * either calls process or shows the upgrade panel. process picks one of two API calls by the
 * "isEma" argument, and the matching callback rebuilds recommendWrapper with one inflated
 * key/value row per entry, coloured by keywords in the value. Separately, each time the page
 * becomes visible, setMenuVisibility starts a thread that sends two analytics events about five
 * seconds later if the page is still visible.
 */
package th.ai.norlenia.mainpage.favorite;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ai.market_anyware.ksec.R;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import th.ai.ksec.login.OpenAccount;
import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.BaseFragment;
import th.ai.norlenia.ctrl.Helper;
import th.ai.norlenia.ctrl.model.LoginDataModel;
import th.ai.norlenia.ctrl.model.StockModel;
import th.ai.norlenia.mainpage.more.LoginForm;
import th.ai.norlenia.mainpage.more.Store;

public class PageRecomend extends BaseFragment {
    /**
     * Argument key whose value is the stock as JSON; init parses it into the stock field.
     */
    public static final String ARG_STOCK = "stock";
    private static final String TAG = "PageRecomend";
    /**
     * Deadline in epoch milliseconds for the analytics thread. It is static, so every instance
     * shares it, and setMenuVisibility moves it five seconds past the moment the page is shown.
     */
    private static long DELAY = System.currentTimeMillis() + 5 * 1000;
    /**
     * Set only while the page is the visible one. The analytics senders check it after the wait,
     * so leaving the page within five seconds suppresses both events.
     */
    private boolean isFlurryActive = false;
    private LoginDataModel loginData;
    private StockModel stock;
    private LinearLayout recommendWrapper;
    private TextView header;
    private TextView ksDoesNotCover;
    private Button btnUpgrade;
    private Button btnUpgradeKS;
    private TextView textDetailHeader, textDetailDetail;
    private LinearLayout textDetail, mainLayout;
    private String pageTitle = "";
    private Thread thread;
    /**
     * Sent as the "view" value of the analytics events; process sets it to "signal" or
     * "recommendation" to match the request it makes.
     */
    private String flurryKSTitle = "";

    public PageRecomend() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.mkt_screen_favorite_stockinfo_sec_recommend, container, false);
        // init looks up child views of view, so it must run after inflation.
        init();
        return view;
    }

    /**
     * Replaces the stock and reloads the rows. process reads params, which only init fills, so
     * this must follow view creation.
     */
    public void setAndDisplay(StockModel stock) {
        this.stock = stock;
        process();
    }

    @Override
    protected void init() {
        api = new Api(getActivity());
        params = getArguments();
        prefs = getActivity().getSharedPreferences(getString(com.norlenia.kschat.R.string.config_key), Context.MODE_PRIVATE);
        // The login JSON stored under "loginData" in the config preferences decides, below,
        // whether rows are loaded or the upgrade panel is shown.
        loginData = new Gson().fromJson(prefs.getString("loginData", ""), LoginDataModel.class);
        inflater = getLayoutInflater(getArguments());
        mainLayout = (LinearLayout) view.findViewById(R.id.mainLayout);
        textDetail = (LinearLayout) view.findViewById(R.id.textDetail);
        textDetailHeader = (TextView) view.findViewById(R.id.textDetailHeader);
        textDetailDetail = (TextView) view.findViewById(R.id.textDetailDetail);
        ksDoesNotCover = (TextView) view.findViewById(R.id.ks_not_cover);
        btnUpgrade = (Button) view.findViewById(R.id.btnUpgrade);
        btnUpgradeKS = (Button) view.findViewById(R.id.ksBtnUpgrade);
        header = (TextView) view.findViewById(R.id.header);
        recommendWrapper = (LinearLayout) view.findViewById(R.id.recommendWrapper);
        ksDoesNotCover.setOnClickListener(this);
        btnUpgrade.setOnClickListener(this);
        btnUpgradeKS.setOnClickListener(this);
        stock = new Gson().fromJson(params.getString(ARG_STOCK), StockModel.class);
        // Any one of the three entitlements equal to "isAllow" is enough to load data. Otherwise
        // the main layout is hidden and only the upgrade text and button appear.
        if (loginData.getRealtime().equals("isAllow") || loginData.getScanGold().equals("isAllow") || loginData.getScanSilver().equals("isAllow")) {
            btnUpgrade.setVisibility(View.GONE);
            textDetail.setVisibility(View.GONE);
            process();
        } else {
            showUpgradeDialog();
        }
    }


    private void showUpgradeDialog() {
        textDetail.setVisibility(View.VISIBLE);
        mainLayout.setVisibility(View.GONE);
        showUpgradeDialogKS();
    }

    @Override
    public void showUpgradeDialogKS() {

        // This local string shadows the header field, so only textDetailHeader changes here. The
        // "isEma" argument picks "Signal" over the recommendation title.
        String header = "";
        if (params.getBoolean("isEma")) {
            header = "Signal";
        } else {
            header = getResources().getText(R.string.ksrecommendation).toString();
        }
        // Only the KS upgrade button shows in this panel; the generic upgrade button stays hidden.
        btnUpgradeKS.setVisibility(View.VISIBLE);
        btnUpgrade.setVisibility(View.GONE);
        textDetail.setVisibility(View.VISIBLE);
        textDetailHeader.setText(header);
        textDetailHeader.setTextColor(getResources().getColor(android.R.color.white));
        textDetailDetail.setTextColor(getResources().getColor(android.R.color.white));
        textDetailDetail.setText(getResources().getString(R.string.ksec_feat_detail));

    }

    @Override
    protected void process() {
        // Nothing is requested without a positive stock id or while the fragment is detached,
        // because the callbacks and getResources need an attached fragment.
        if (stock == null || stock.getStockId() <= 0 || !isAdded()) {
            return;
        }

        // The id goes into the apiParams map and overwrites the previous "id" on repeat calls.
        apiParams.put("id", stock.getStockId());
        // "isEma" selects the signal endpoint and StockRecommendCallback; otherwise the price
        // recommendation endpoint and StockPriceRecommendCallback are used.
        if (params.getBoolean("isEma")) {
            pageTitle = "Signal";
            flurryKSTitle = "signal";
            api.getStockRecommend(apiParams, new StockRecommendCallback());
        } else {
            if (null != header)
                header.setText(getResources().getText(R.string.ksrecommendation));
            pageTitle = getResources().getText(R.string.ksrecommendation).toString();
            flurryKSTitle = "recommendation";
            api.getStockPriceRecommend(apiParams, new StockPriceRecommendCallback());
        }


    }


    /**
     * Colours a value first by keyword, then by sign when it contains "%"; the sign check
     * overrides the keyword colour. Matching is by substring, so "Under" also catches words such
     * as "Underweight", and positive keywords win when a text holds both kinds. Example:
     * "Outperform" gets bg_heat_gt3; "-4.2%" parses to -4.2 and gets bg_heat_lt3; "0%" also gets
     * lt3, since only values above zero count as positive; "-" keeps stock_info_text.
     */
    private void setPriceRecommendTextColor(TextView textView, String text,
                                            int i) {
        textView.setTextColor(getResources().getColor(R.color.stock_info_text));
        if (text.indexOf("Positive") > -1
                || text.indexOf("Buy") > -1
                || text.indexOf("Outperform") > -1
                || text.indexOf("Overweight") > -1) {
            textView.setTextColor(getResources().getColor(
                    R.color.bg_heat_gt3));
        } else if (text.indexOf("Negative") > -1
                || text.indexOf("Sell") > -1
                || text.indexOf("Under") > -1) {

            textView.setTextColor(getResources().getColor(
                    R.color.bg_heat_lt3));
        } else if (text.indexOf("Neutral") > -1) {
            textView.setTextColor(getResources().getColor(
                    R.color.bg_heat_def));
        }
        if (text.indexOf("%") > -1) {

            if (Double.parseDouble(text.replace("%", "")) > 0) {
                textView.setTextColor(getResources()
                        .getColor(R.color.bg_heat_gt3));
            } else {
                textView.setTextColor(getResources()
                        .getColor(R.color.bg_heat_lt3));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 400 from any activity started here closes the host activity, which is
        // cast to StockInfo.
        if (resultCode == 400) ((StockInfo) getActivity()).finish();
    }

    @Override
    public void onClick(View v) {
        // ksDoesNotCover also sends its clicks here but matches no case, so tapping it does
        // nothing.
        switch (v.getId()) {
            case R.id.btnUpgrade:
                flurry.eventSender("Upgrade_To_Realtime", "PagePricePerformance");
                // Users whose display is "GENERAL" go to the login form and all others to the
                // store. Both use request code 100, and their results reach onActivityResult.
                if (loginData.getDisplay().equals("GENERAL"))
                    startActivityForResult(new Intent(getActivity(), LoginForm.class), 100);
                else startActivityForResult(new Intent(getActivity(), Store.class), 100);
                break;
            case R.id.ksBtnUpgrade:
                redirectToProfile();
                break;
        }
    }

    private void redirectToProfile() {
        // Opens account opening with "fromDialog" set, under the same request code 100.
        Intent i = new Intent(getActivity(), OpenAccount.class);
        i.putExtra("fromDialog", true);
        startActivityForResult(i, 100);
    }


    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // Showing the page resets the shared deadline and replaces any pending analytics thread.
        // Interrupting a thread still blocked in wait makes wait throw, so that earlier thread
        // returns without sending.
        if (menuVisible) {
            isFlurryActive = true;
            DELAY = System.currentTimeMillis() + 5 * 1000;
            if (thread != null) thread.interrupt();
            thread = new Thread(new sendFlurryResult());
            thread.start();
        } else {
            isFlurryActive = false;
        }
    }


    /**
     * Both senders emit the same event name and payload and differ only in the last argument (2
     * here, 1 below). Each does nothing once the page is hidden.
     */
    private void flurryKSECSender() {
        if (isFlurryActive) {
            Map<String, String> data = new HashMap<String, String>();
            data.put("view", flurryKSTitle);
            flurry.eventSender("click stock detail scroll to", data, 2);
        }
    }

    private void flurrySCBSSender() {
        if (isFlurryActive) {
            Map<String, String> data = new HashMap<String, String>();
            data.put("view", flurryKSTitle);
            flurry.eventSender("click stock detail scroll to", data, 1);
        }
    }

    /**
     * Waits until the shared deadline, then fires both senders; the loop ends once the deadline
     * has passed. Math.max keeps the timeout at 1 ms or more, because wait(0) would block until
     * notified, and nothing notifies this object. Example: page shown at t, deadline t+5000, wait
     * returns near t+5000, both events are sent and the loop exits.
     */
    class sendFlurryResult implements Runnable {
        @Override
        public void run() {
            while (System.currentTimeMillis() < DELAY) {
                synchronized (this) {
                    try {
                        wait(Math.max(1, DELAY - System.currentTimeMillis()));
                        flurryKSECSender();
                        flurrySCBSSender();
                    } catch (InterruptedException e) {
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }


    class StockRecommendCallback extends AjaxCallback<JSONObject> {
        @Override
        public void callback(String url, JSONObject json, AjaxStatus status) {
            // Responses that arrive after the fragment has detached are dropped.
            if (!isAdded()) return;
            try {
                Helper.log(Log.INFO, "recommended callback", status.getCode() + " : " + url);
                // Rows are built only when postCallback returns 0. "items" holds two parallel
                // arrays, labels at index 0 and values at index 1, read by the same index. A value
                // array shorter than the label array makes getString throw JSONException, which is
                // logged and leaves the rows already added.
                if (0 == postCallback(json)) {
                    JSONArray key = json.getJSONArray("items").getJSONArray(0);
                    JSONArray value = json.getJSONArray("items").getJSONArray(1);
                    View view;
                    TextView key_label, value_label;
                    recommendWrapper.removeAllViews();
                    // Each value is coloured by substring: "Positive", "Buy" or "Uptrend" gives
                    // bg_heat_gt3, "Negative", "Sell" or "Downtrend" gives bg_heat_lt3, and
                    // anything else gets bg_heat_def.
                    for (int i = 0; i < key.length(); i++) {
                        view = inflater.inflate(R.layout.mkt_rows_favorite_stockdetail_sec_recommend, null, false);
                        key_label = (TextView) view.findViewById(R.id.txtKey);
                        value_label = (TextView) view.findViewById(R.id.txtValue);
                        key_label.setText(key.getString(i));
                        value_label.setText(value.getString(i));
                        //Change color
                        if (value.getString(i).indexOf("Positive") > -1 || value.getString(i).indexOf("Buy") > -1 || value.getString(i).indexOf("Uptrend") > -1) {
                            value_label.setTextColor(getResources().getColor(R.color.bg_heat_gt3));
                        } else if (value.getString(i).indexOf("Negative") > -1 || value.getString(i).indexOf("Sell") > -1 || value.getString(i).indexOf("Downtrend") > -1) {
                            value_label.setTextColor(getResources().getColor(R.color.bg_heat_lt3));
                        } else {
                            value_label.setTextColor(getResources().getColor(R.color.bg_heat_def));
                        }
                        recommendWrapper.addView(view);
                    }
                    recommendWrapper.invalidate();
                }
            } catch (JSONException e) {
                Helper.log(Log.INFO, "PageRecomend", e.getMessage());
            }
        }
    }

    class StockPriceRecommendCallback extends AjaxCallback<JSONObject> {
        @Override
        public void callback(String url, JSONObject json, AjaxStatus status) {
            if (!isAdded()) return;
            String[] rowKeyArr = {"Recommend", "TargetPrice", "Upside", "BBCON"};
            // rowsKeyArr and rowsLaxArr are paired by index: each JSON key is shown with the label
            // resource at the same position, so both arrays must keep the same length and order.
            String[] rowsKeyArr = {"SectorWeight", "Recommend", "TargetPrice", "Upside", "CONRating"};
            int[] rowsLaxArr = {R.string.sector_weight, R.string.ks_rating, R.string.fair_price, R.string.ud, R.string.consensus_rating};
            try {
                // A non-zero postCallback result clears the rows and shows the main layout with
                // the not-covered label instead of data.
                if (0 != postCallback(json)) {
                    recommendWrapper.removeAllViews();
                    Helper.log(Log.INFO, "@@@@@@@@ recommendCallback @@@@@@@@@", rowsKeyArr.toString());
                    mainLayout.setVisibility(View.VISIBLE);
                    ksDoesNotCover.setVisibility(View.VISIBLE);
                    recommendWrapper.invalidate();

                } else {
                    JSONObject item = json.getJSONObject("item");
                    Helper.log(Log.INFO, "all key", "" + item.toString());
                    View view;
                    TextView key_label, value_label;

                    recommendWrapper.removeAllViews();
                    // The loop always builds five rows, in rowsKeyArr order. A key missing from
                    // the item shows "-" in the default colour; for example, an item without
                    // "Upside" still gets an upside row reading "-".
                    for (int i = 0; i < rowsKeyArr.length; i++) {
                        view = inflater.inflate(R.layout.mkt_rows_favorite_stockdetail_sec_recommend, null, false);
                        key_label = (TextView) view.findViewById(R.id.txtKey);
                        value_label = (TextView) view.findViewById(R.id.txtValue);
                        key_label.setText(getResources().getString(rowsLaxArr[i]));
                        if (item.has(rowsKeyArr[i])) {
                            setPriceRecommendTextColor(value_label, item.getString(rowsKeyArr[i]), i);
                            value_label.setText(item.getString(rowsKeyArr[i]));

                        } else {
                            setPriceRecommendTextColor(value_label, "-", -1);
                            value_label.setText("-");
                        }
                        recommendWrapper.addView(view);
                    }
                    recommendWrapper.invalidate();
                }
            } catch (JSONException e) {
                Helper.log(Log.INFO, "PageRecomend", e.getMessage());
            }
        }
    }

}
