/*
 * Shows the five best bid and offer prices of one stock, each with its volume and a bar scaled to
 * the largest volume on either side. init reads the login data and the stock from the arguments
 * and binds the thirty row views; if realtime access is allowed it calls process, which fetches a
 * snapshot, rebuilds bidList and offerList, fills the rows and then opens the socket. Socket
 * pushes arrive in setData, which either fetches a new snapshot or patches the lists price by
 * price and redraws through handler. Showing the page starts a five-second timer that sends two
 * analytics events if the page is still shown when the timer ends.
 */
package th.ai.norlenia.mainpage.favorite;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ai.market_anyware.ksec.R;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import th.ai.ksec.login.OpenAccount;
import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.BaseFragment;
import th.ai.norlenia.ctrl.BidOfferSocket;
import th.ai.norlenia.ctrl.Helper;
import th.ai.norlenia.ctrl.SocketCallBack;
import th.ai.norlenia.ctrl.model.BidOfferModel;
import th.ai.norlenia.ctrl.model.LoginDataModel;
import th.ai.norlenia.ctrl.model.StockModel;
import th.ai.norlenia.ctrl.util.TestSamplingBidOffer;
import th.ai.norlenia.ctrl.view_model.BidOfferViewModel;
import th.ai.norlenia.mainpage.more.LoginForm;
import th.ai.norlenia.mainpage.more.Store;

public class PageBidOffer extends BaseFragment implements SocketCallBack{

    /**
     * Key in the arguments Bundle whose value is the stock as JSON; init parses it with Gson.
     */
    public static final String ARG_STOCK = "stock";
    private static final String TAG = PageBidOffer.class.getSimpleName();
    private Calendar calendar;
    private View view;
    private StockModel stock;
    private LoginDataModel loginData;
    private LinearLayout textDetail;
    private TextView subDetailHeader,subDetailDetail;
    private LinearLayout bidOfferWrapper;
    private Button btnUpgrade;
    private Button ksBtnUpgrade;
    private View bidofferHistoryLayout;
    private Button btnCancle;
    private Button btnViewHistory;

    private Thread thread;
    /**
     * Static, so every instance shares this one deadline. setMenuVisibility moves it and
     * sendFlurryResult waits for it.
     */
    private static long DELAY = System.currentTimeMillis() + 5000;
    /**
     * Assigned only in testConnectSocket, which returns at once when it is already set, so at most
     * one sampler is created per fragment.
     */
    private TestSamplingBidOffer test;

    private BidOfferViewModel bidOfferViewModel;

    /**
     * Six parallel arrays of five views each. Index i shows element i of bidList or offerList, and
     * the views are bound in init from the id tables below.
     */
    private TextView[] bid ;
    private TextView[] offer;
    private TextView[] bidVol ;
    private TextView[] offerVol;
    private ProgressBar[] pBid;
    private ProgressBar[] pOffer;

    /**
     * Replaced by initBidList and initOfferList on each snapshot, then edited in place by socket
     * updates. The row views follow list order, so the lists must stay sorted.
     */
    private List<BidOfferModel> bidList = new ArrayList<>();
    private List<BidOfferModel> offerList = new ArrayList<>();
    /**
     * Recomputed from both lists on every getPercentage call; it is not a running maximum.
     */
    private long maxVolume = 0;
    /**
     * Written on the UI thread by setMenuVisibility and read by the analytics thread after its
     * wait ends.
     */
    private boolean isFlurryActive = false;

    private BidOfferSocket socket;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view field must be set before init, because init looks up every widget through it.
        view = inflater.inflate(R.layout.mkt_screen_favorite_stockinfo_sec_bidoffer, container, false);
        init();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reconnects only after a snapshot has loaded. bidList starts empty, and initBidList pads
        // it to five rows, so a non-empty list means process has succeeded and the socket has
        // lists to patch.
        if(socket!=null && !bidList.isEmpty()) {
            connectSocket();
        }
    }

    /**
     * Replaces the stock and fetches its snapshot without checking the realtime permission that
     * init checks.
     */
    public void setAndDisplay(StockModel model){
        stock = model;
        process();
    }

    @Override
    protected void init() {
        api = new Api(getActivity());
        params = getArguments();
        calendar = Calendar.getInstance();
        prefs = getActivity().getSharedPreferences(getString(com.norlenia.kschat.R.string.config_key), Context.MODE_PRIVATE);
        String json = prefs.getString("loginData", "");
        loginData = new Gson().fromJson(json, LoginDataModel.class);
        String stockJsonString = params.getString(ARG_STOCK);
        stock = new Gson().fromJson(stockJsonString, StockModel.class);
        // Passes this fragment as the SocketCallBack, so pushes come back into this object.
        socket = new BidOfferSocket(handler, this);
        this.bidOfferViewModel = new BidOfferViewModel();

        // Each array has five slots to match the five ids in each table; every loop over rows
        // stays below 5.
        this.bid = new TextView[5];
        this.offer = new TextView[5];
        this.bidVol = new TextView[5];
        this.offerVol = new TextView[5];
        this.pBid = new ProgressBar[5];
        this.pOffer = new ProgressBar[5];

        textDetail = (LinearLayout) view.findViewById(R.id.textDetail);
        subDetailHeader = (TextView) view.findViewById(R.id.subDetailHeader);
        subDetailDetail = (TextView) view.findViewById(R.id.subDetailDetail);
        bidOfferWrapper = (LinearLayout)view.findViewById(com.norlenia.kschat.R.id.wrapper);
        btnUpgrade = (Button) view.findViewById(R.id.btnUpgrade);
        ksBtnUpgrade = (Button) view.findViewById(R.id.ksBtnUpgrade);
        bidofferHistoryLayout = view.findViewById(R.id.bidOfferLayout);
        btnCancle = (Button) view.findViewById(R.id.btnCancel);
        btnViewHistory = (Button) view.findViewById(R.id.btnViewHistory);

        btnUpgrade.setOnClickListener(this);
        ksBtnUpgrade.setOnClickListener(this);
        btnCancle.setOnClickListener(this);
        btnViewHistory.setOnClickListener(this);
        // onTouch tells a tap from a drag on the table and opens the history panel on a tap.
        bidOfferWrapper.setOnTouchListener(this);

        for (int i = 0; i < 5; i++) {
            bid[i] = (TextView) view.findViewById(bidIds[i]);
            pBid[i] = (ProgressBar) view.findViewById(pBidIds[i]);
            bidVol[i] = (TextView) view.findViewById(bidVolIds[i]);
            offer[i] = (TextView) view.findViewById(offerIds[i]);
            pOffer[i] = (ProgressBar) view.findViewById(pOfferIds[i]);
            offerVol[i] = (TextView) view.findViewById(offerVolIds[i]);
        }

        // Only the value "isAllow" shows the table and loads data; any other value shows the
        // upgrade panel. connectSocket uses a separate test that refuses only "isDenied".
        if (loginData.getRealtime().equals("isAllow")) {
            btnUpgrade.setVisibility(View.GONE);
            textDetail.setVisibility(View.GONE);
            bidOfferWrapper.setVisibility(View.VISIBLE);
            process();
        } else {
            showUpgradeDialog();
        }
    }

    /**
     * Hides the table before showing the upgrade panel, so the two never appear together.
     */
    private void showUpgradeDialog() {
        bidOfferWrapper.setVisibility(View.GONE);
        showUpgradeDialogKS();
    }

    @Override
    public void showUpgradeDialogKS() {
        ksBtnUpgrade.setVisibility(View.VISIBLE);
        btnUpgrade.setVisibility(View.GONE);
        textDetail.setVisibility(View.VISIBLE);
        subDetailHeader.setTextColor(getResources().getColor(android.R.color.white));
        subDetailDetail.setTextColor(getResources().getColor(android.R.color.white));
        subDetailDetail.setText(getResources().getString(R.string.ksec_feat_detail));
    }

    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
        if(visible) {
            isFlurryActive = true;
            // Each time the page becomes visible, the deadline moves 5 s ahead and a thread waits
            // for it, started only if none is already waiting. If the page is hidden before the
            // wait ends, isFlurryActive is false and no event is sent.
            DELAY = System.currentTimeMillis() + 5000;
            // The check prevents a second waiting thread. The running one reads the static DELAY
            // again on each pass, so it picks up the new deadline.
            if (thread == null || !thread.isAlive()) {
                (thread = new Thread(new sendFlurryResult())).start();
            }
        } else {
            isFlurryActive = false;
        }
    }

    @Override
    protected void process() {
        // Skips the request when there is no stock or its id is not positive, for example when the
        // parsed JSON had no id.
        if (stock != null && stock.getStockId() > 0) {
            // apiParams is inherited and shared; the "id" entry is overwritten on each call.
            apiParams.put("id", stock.getStockId());
            api.getStockBidOffer(apiParams, new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject json, AjaxStatus status) {
                    try {
                        // Rows are drawn only when postCallback returns 0; for any other code the
                        // lists and views are left as they were.
                        int retCode = postCallback(json);
                        if (retCode == 0) {
                            Helper.log(1, TAG, json.toString());
                            JSONObject bidJson = json.getJSONObject("item").getJSONObject("Bid");
                            JSONObject offerJson = json.getJSONObject("item").getJSONObject("Offer");
                            initBidList(bidJson);
                            initOfferList(offerJson);
                            // Removes commas and turns "-" into "0" before parsing, so "1,234.50"
                            // gives 1234.5 and "-" gives 0.0. The value is stored back as last,
                            // and the socket redraws later colour prices against it.
                            double close = Double.parseDouble(stock.getLastClosePrice().replace(",", "").replace("-", "0"));
                            stock.setLast(close + "");
                            // The hour comes from the current time. Before 15 the ATO/ATC row
                            // reads ATO, and from 15 on it reads ATC.
                            int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                            // Each row first gets the formatted price, volume and bar. Special
                            // keys then overwrite the text: "9999999" becomes ATO or ATC, and a
                            // "-1" padding row is blanked. For any other price, the colour
                            // compares it with close: with close 10.0, a bid of 10.2 gets
                            // bg_heat_gt3, 9.8 gets bg_heat_lt3 and 10.0 gets bg_heat_def.
                            for (int i = 0; i < bidList.size(); i++) {
                                Helper.log(1, TAG, bidList.get(i).getBidOffer());
                                bid[i].setText(Helper.getFloatNumber(Double.parseDouble(bidList.get(i).getBidOffer())));
                                bidVol[i].setText(Helper.getCommasNumber(bidList.get(i).getVolume() * 1.0));
                                pBid[i].setProgress(getPercentage(bidList.get(i).getVolume()));
                                if (bidList.get(i).getBidOffer().equals("9999999")) {
                                    if (hour < 15) {
                                        bid[i].setText("ATO");
                                    } else {
                                        bid[i].setText("ATC");
                                    }
                                } else if (bidList.get(i).getBidOffer().equals("-1")) {
                                    bid[i].setText("");
                                    bidVol[i].setText("");
                                } else {
                                    if (close == Double.parseDouble(bidList.get(i).getBidOffer())) {
                                        bid[i].setTextColor(getResources().getColor(R.color.bg_heat_def));
                                    } else if (close < Double.parseDouble(bidList.get(i).getBidOffer())) {
                                        bid[i].setTextColor(getResources().getColor(R.color.bg_heat_gt3));
                                    } else {
                                        bid[i].setTextColor(getResources().getColor(R.color.bg_heat_lt3));
                                    }
                                }
                            }
                            // The offer list is not padded, so this loop covers only the offers
                            // present. The offer side marks ATO/ATC with "-9999999" and has no
                            // "-1" blanking branch.
                            for (int i = offerList.size() - 1; i >= 0; i--) {
                                offer[i].setText(Helper.getFloatNumber(Double.parseDouble(offerList.get(i).getBidOffer())));
                                offerVol[i].setText(Helper.getCommasNumber(offerList.get(i).getVolume() * 1.0));
                                pOffer[i].setProgress(getPercentage(offerList.get(i).getVolume()));
                                if (offerList.get(i).getBidOffer().equals("-9999999")) {
                                    if (hour < 15) {
                                        offer[i].setText("ATO");
                                    } else {
                                        offer[i].setText("ATC");
                                    }
                                } else {
                                    if (close == Double.parseDouble(offerList.get(i).getBidOffer())) {
                                        offer[i].setTextColor(getResources().getColor(R.color.bg_heat_def));
                                    } else if (close < Double.parseDouble(offerList.get(i).getBidOffer())) {
                                        offer[i].setTextColor(getResources().getColor(R.color.bg_heat_gt3));
                                    } else {
                                        offer[i].setTextColor(getResources().getColor(R.color.bg_heat_lt3));

                                    }
                                }
                            }
                            // The socket opens only after the snapshot is drawn, so incremental
                            // updates patch lists that match the screen.
                            connectSocket();
                        }
                    } catch (JSONException e) {
                        Helper.log(4, TAG, e.getMessage());
                    }
                }
            });
        }
    }

    private void connectSocket() {
        // Skipped when realtime is "isDenied" or when there is no stock. closeAllSocket runs
        // first, then one socket for this stock id is added to the static socketList and the
        // stock's getId value is added to socketKeys.
        if(!loginData.getRealtime().equals("isDenied") && stock!=null) {
            if (socket != null) {
                socket.closeAllSocket();
                BidOfferSocket.socketList.add(socket.setSocket(stock.getStockId() + ""));
                BidOfferSocket.socketKeys.add(stock.getId() + "");

            }
        }
    }

    /**
     * Creates a sampler whose responses go to setData, the same path that socket pushes take.
     */
    private void testConnectSocket(){
        if(test!=null){
            return;
        }
        test = new TestSamplingBidOffer(new TestSamplingBidOffer.TestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                setData(response);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Hides the history panel that a tap on the table opened in onTouch.
            case R.id.btnCancel:
                bidofferHistoryLayout.setVisibility(View.GONE);
                break;

            // Opens BidOfferHistory with the stock id, the stock name and the chart path, using
            // request code 100.
            case R.id.btnViewHistory: {
                Intent i = new Intent(getActivity(), BidOfferHistory.class);
                Helper.log(4, "s", stock.getStockId() + stock.getName() + stock.getFullName() + getString(R.string.path_chartbidoffer));
                i.putExtra("stockId", stock.getStockId());
                i.putExtra("stockName", stock.getName());
                i.putExtra("url", getString(R.string.path_chartbidoffer));
                startActivityForResult(i, 100);
                break;
            }

            // Opens OpenAccount with the fromDialog flag set to true.
            case R.id.ksBtnUpgrade:
                Intent intent = new Intent(getActivity(), OpenAccount.class);
                intent.putExtra("fromDialog", true);
                startActivityForResult(intent, 100);
                break;

            // Logs the upgrade event, then sends users whose display is "GENERAL" to LoginForm and
            // all others to Store. Every launch here uses request code 100, and onActivityResult
            // checks only the result code.
            case R.id.btnUpgrade:
                flurry.eventSender("Upgrade_To_Realtime", TAG);
                if(loginData.getDisplay().equals("GENERAL")) {
                    Intent in = new Intent(getActivity(), LoginForm.class);
                    startActivityForResult(in, 100);
                }  else {
                    Intent in = new Intent(getActivity(), Store.class);
                    startActivityForResult(in, 100);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Layout ids for the five rows: index 0 is row 01 and index 4 is row 05.
     */
    private final int bidIds[] = {R.id.bid01, R.id.bid02, R.id.bid03, R.id.bid04, R.id.bid05};
    private final int offerIds[] = {R.id.offer01, R.id.offer02, R.id.offer03, R.id.offer04, R.id.offer05};
    private final int bidVolIds[] = {R.id.bidVol01, R.id.bidVol02, R.id.bidVol03, R.id.bidVol04, R.id.bidVol05};
    private final int offerVolIds[] = {R.id.offerVol01, R.id.offerVol02, R.id.offerVol03, R.id.offerVol04, R.id.offerVol05};
    private final int pBidIds[] = {R.id.pBid01, R.id.pBid02, R.id.pBid03, R.id.pBid04, R.id.pBid05};
    private final int pOfferIds[] = {R.id.pOffer01, R.id.pOffer02, R.id.pOffer03, R.id.pOffer04, R.id.pOffer05};


    /**
     * One maximum across both sides puts every bar on the same scale. Padding rows have volume -1
     * and never raise it. For bids 100 and 300 with an offer of 200, the result is 300.
     */
    private long maxOfBidOfferVolume() {
        maxVolume = 0;
        for (int i = 0; i < bidList.size(); i++) {
            long vol1 = bidList.get(i).getVolume();
            if (vol1 > maxVolume) {
                maxVolume = vol1;
            }
        }
        for (int j = 0; j < offerList.size(); j++) {
            long vol2 = offerList.get(j).getVolume();
            if (vol2 > maxVolume) {
                maxVolume = vol2;
            }
        }
        return maxVolume;
    }

    /**
     * Rounds volume / max × 100 to an int. For a maximum of 300, a volume of 150 gives 50 and a
     * padding volume of -1 gives round(-0.33) = 0. Each call scans both lists again.
     */
    private int getPercentage(long volume) {
        int percent = (int) Math.round((volume / (maxOfBidOfferVolume() * 1.0)) * 100.0);
        return percent;
    }

    /**
     * Compares prices as doubles, so the key "10.50" matches a stored "10.5". It returns the last
     * matching index, or -1 when no entry matches.
     */
    private int indexOfBidList(double BidOffer) {
        int keepIndex = -1;
        for (int i = 0; i < bidList.size(); i++) {
            if (BidOffer == Double.parseDouble(bidList.get(i).getBidOffer())) {
                keepIndex = i;
            }
        }
        return keepIndex;
    }

    /**
     * The offer-side twin of indexOfBidList: the last index whose parsed price equals the
     * argument, or -1.
     */
    private int indexOfOfferList(double BidOffer) {
        int keepIndex = -1;
        for (int i = 0; i < offerList.size(); i++) {
            if (BidOffer == Double.parseDouble(offerList.get(i).getBidOffer())) {
                keepIndex = i;
            }
        }
        return keepIndex;
    }

    /*
    * Returns true when any ATO/ATC price key on either side carries a volume of 0.
    * */
    private boolean isMarketOpenning(JSONObject bid, JSONObject offer) throws JSONException {

        boolean atoAtcFlag = false;
        Iterator<String> bidKey = bid.keys();
        Iterator<String> offerKey = offer.keys();

        // Both sides are scanned to the end even after the flag is set; the flag is never reset to
        // false.
        while (bidKey.hasNext()) {
            String key = bidKey.next();
            long bidVal = bid.getLong(key);
            if (bidOfferViewModel.isATOATCValue(key) && bidVal == 0) {
                atoAtcFlag = true;
            }
        }

        while (offerKey.hasNext()) {
            String key = offerKey.next();
            long offerVal = offer.getLong(key);
            if (bidOfferViewModel.isATOATCValue(key) && offerVal == 0) {
                atoAtcFlag = true;
            }
        }

        return atoAtcFlag;

    }

    /**
     * Each JSON key is a price and its value is a volume. The list is padded to five and sorted
     * with the BidOfferModel comparator, so where the padding rows end up depends on that
     * comparator.
     */
    private void initBidList(JSONObject bid) throws JSONException {

        Iterator<String> keys = bid.keys();
        bidList = new ArrayList<>();
        while (keys.hasNext()) {
            String key = keys.next(); //price is the JSON key, volume is the value
            long bidVal = bid.getLong(key);
            BidOfferModel bidOfferModel = new BidOfferModel(key, bidVal);
            bidList.add(bidOfferModel);
        }

        //pad the bid list up to 5 rows with -1 placeholders
        if (bidList.size() < 5) {
            for (int i = bidList.size(); i < 5; i++) {
                BidOfferModel model = new BidOfferModel();
                model.setBidOffer("-1");
                model.setVolume(-1);
                bidList.add(model);
            }

        }

        // Sorting happens after padding, so padding rows take part in the ordering.
        Collections.sort(bidList, new BidOfferModel());
    }

    /**
     * Builds offerList like initBidList, but with no padding, so it can hold fewer than five
     * entries.
     */
    private void initOfferList(JSONObject offer) throws JSONException {

        Iterator<String> keys = offer.keys();
        offerList = new ArrayList<>();
        while (keys.hasNext()) {
            String key = keys.next();
            long offerVal = offer.getLong(key);
            BidOfferModel bidOfferModel = new BidOfferModel(key, offerVal);
            offerList.add(bidOfferModel);

        }
        Collections.sort(offerList, new BidOfferModel());
    }

    /*
    * STEP : 1. อ่าน price (key) และ volume (value) จาก Object ที่ส่งมา
    * 2. หา index ของ bid price
    * 3. IF VOL ที่ส่งมาเป็น 0 AND index ของ bid price
    * --3.1 remove object bid price นั้น ๆ ออก
    * --3.2 setData ให้ ui
    * 4. IF index ของ bid price
    * --4.1 เซต value ใหม่ใส่แทน
    * --4.2 setData ให้ ui
    * 5. ELSE
    * --5.1 add element bid price นั้น ๆ ใหม่ ก่อน
    * --5.2 ถ้ามากกว่า 5 ให้ลบตัวสุดท้าย
    * -- 5.3 setData ให้ ui
    * 6. END
    * */
    private void processUpdateBidBySocket(JSONObject jsonObject) throws JSONException {

        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Each key is parsed as a price; a key that is not a number throws
            // NumberFormatException, which the JSONException handler in setData does not catch.
            double price = Double.parseDouble(key);
            long vol = jsonObject.getLong(key);
            int index = indexOfBidList(price);
            // A zero volume removes a listed price and is ignored for a price not in the list.
            if (vol == 0 && index != -1) {
                // Removing an entry shifts later rows up by one; updateBidUI redraws every row and
                // blanks the rows past the end.
                bidList.remove(index);
                updateBidUI();
            } else if (index != -1) {
                // When only the volume changes, the row keeps its place, so just the volume view
                // and bar at that index change. diff drives the flash colour: stored 500 and new
                // 800 give diff 300 and the bg_heat_gt3 colour.
                double diff = vol - bidList.get(index).getVolume();
                bidList.get(index).setVolume(vol);
                updateIndexRollBidOffer(bidVol[index], pBid[index], vol, diff);
            } else if (vol != 0) {
                addDataToBidList(new BidOfferModel(key, vol)); //add new data to bidList
                updateBidUI();
            }

        }
    }

    /**
     * Add, then sort, then drop the last element, so the list never holds more than five. With
     * five listed prices, the new one is dropped again if it sorts last.
     */
    private void addDataToBidList(BidOfferModel bidOfferModel) {
        bidList.add(bidOfferModel);
        Collections.sort(bidList, new BidOfferModel());
        if (bidList.size() > 5) {
            bidList.remove(bidList.size() - 1);
        }
    }

    /**
     * Mirrors processUpdateBidBySocket on offerList and the offer views.
     */
    private void processUpdateOfferBySocket(JSONObject jsonObject) throws JSONException {

        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            double price = Double.parseDouble(key);
            long vol = jsonObject.getLong(key);
            int index = indexOfOfferList(price);
            if (vol == 0 && index != -1) {
                offerList.remove(index);
                updateOfferUI();
            } else if (index != -1) {
                double diff = vol - offerList.get(index).getVolume();
                offerList.get(index).setVolume(vol);
                updateIndexRollBidOffer(offerVol[index], pOffer[index], vol, diff);
            } else if (vol != 0) {
                addDataToOfferList(new BidOfferModel(key, vol)); //add new data to offerList
                updateOfferUI();
            }
        }
    }

    /**
     * Keeps offerList at five entries or fewer, dropping whichever entry sorts last.
     */
    private void addDataToOfferList(BidOfferModel bidOfferModel) {
        offerList.add(bidOfferModel);
        Collections.sort(offerList, new BidOfferModel());
        if (offerList.size() > 5) {
            offerList.remove(offerList.size() - 1);
        }
    }

    @Override
    public void setData(JSONObject listener) {
        try {
            JSONObject bid = listener.getJSONObject("Bid").getJSONObject("DataList");
            JSONObject offer = listener.getJSONObject("Offer").getJSONObject("DataList");

            Helper.lazyLog("Bid ==> " + bid.toString());
            Helper.lazyLog("Offer ==> " + offer.toString());

            if (isMarketOpenning(bid, offer)) {
                Helper.lazyLog("Market Openning.......");
                // request data bid from api and update to ui

                process();
                return;
            } else {
                processUpdateBidBySocket(bid);
                processUpdateOfferBySocket(offer);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        super.setData(listener);
    }

    /**
     * Does nothing once the fragment is detached; otherwise the redraw runs later through handler,
     * after the list edits have finished.
     */
    private void updateBidUI(){
        if(!isAdded())
            return;

        handler.post(new Runnable() {
            @Override
            public void run() {
                processUpdateBidUI();
            }
        });
    }

    private void processUpdateBidUI( ) {
        // Uses the last price stored by process, with the same "-" to "0" and comma clean-up as
        // there.
        double lastClosePrice = Double.parseDouble(stock.getLast().replace("-", "0").replace(",", ""));
        for (int i = 0; i < bidList.size(); i++) {
            double bidPrice = Double.parseDouble(bidList.get(i).getBidOffer());
            long volume = bidList.get(i).getVolume();
            int bidPercent = getPercentage(volume);
            // The view model picks the colour from the price and the last price; process computes
            // its colours inline instead.
            int textColorId = bidOfferViewModel.getBidOfferValueColor(bidPrice, lastClosePrice);
            bid[i].setText(bidOfferViewModel.formatBidValue(bidPrice));
            bid[i].setTextColor(getResources().getColor(textColorId));
            bidVol[i].setText(Helper.getCommasNumber(volume * 1.0));
            pBid[i].setProgress(bidPercent);
            // Padding rows are drawn like any other row and then blanked; their -1 volume already
            // gives a bar of 0.
            if (bidList.get(i).getBidOffer().equals("-1")) {
                bid[i].setText("");
                bidVol[i].setText("");
            }
        }
        // Clears rows past the end of the list, for example the fifth row after a removal leaves
        // four bids.
        for (int i = bidList.size(); i < 5; i++) {
            bid[i].setText("");
            bidVol[i].setText("");
            pBid[i].setProgress(0);
        }
    }

    private void updateOfferUI(){
        if(!isAdded())
            return;

        handler.post(new Runnable() {
            @Override
            public void run() {
                processUpdateOfferUI();
            }
        });
    }

    /**
     * Mirrors processUpdateBidUI for offers, without the "-1" blanking, because offerList is never
     * padded.
     */
    private void processUpdateOfferUI( ) {
        double lastClosePrice = Double.parseDouble(stock.getLast().replace("-", "0").replace(",", ""));

        for (int i = offerList.size() - 1; i >= 0; i--) {
            double offerPrice = Double.parseDouble(offerList.get(i).getBidOffer());
            long volume = offerList.get(i).getVolume();
            int offerPercent = getPercentage(volume);
            int textColorId = bidOfferViewModel.getBidOfferValueColor(offerPrice, lastClosePrice);

            offer[i].setText(bidOfferViewModel.formatOfferValue(offerPrice));
            offer[i].setTextColor(getResources().getColor(textColorId));
            offerVol[i].setText(Helper.getCommasNumber(volume * 1.0));
            pOffer[i].setProgress(offerPercent);
        }
        for (int i = offerList.size(); i < 5; i++) {
            offer[i].setText("");
            offerVol[i].setText("");
            pOffer[i].setProgress(0);
        }

    }

    /**
     * Shows the new volume on a blue background at once. After 400 ms step 1 clears the background
     * and colours the text by the sign of diff, and after 800 ms step 2 restores stock_info_text.
     * The early return avoids getResources while the fragment is detached.
     */
    private void updateIndexRollBidOffer(final TextView vol, ProgressBar pVol, long v, double diff) {

        if (getActivity() == null) {
            return;
        }

        vol.setBackgroundColor(getResources().getColor(android.R.color.holo_blue_light));
        vol.setText(Helper.getCommasNumber(v));
        pVol.setProgress(getPercentage(v));
        handler.postDelayed(new AnimateUpdateIndexRollBidOffer(1, vol, diff), 400);
        handler.postDelayed(new AnimateUpdateIndexRollBidOffer(2, vol), 800);
    }

    /**
     * Set on ACTION_DOWN and read on the following ACTION_UP.
     */
    private float startX, startY;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // DOWN returns true so that UP is delivered. UP opens the history panel when the pointer
        // moved 5 px or less on each axis. MOVE returns false, and any other action asks the
        // parent not to intercept.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = event.getX();
                startY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                float endX = event.getX();
                float endY = event.getY();

                if (isAClick(startX, endX, startY, endY)) {
                    bidofferHistoryLayout.setVisibility(View.VISIBLE);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                return false;
            default:
                v.getParent()
                        .requestDisallowInterceptTouchEvent(true);
                return false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 400 from any activity started here closes the host activity, which must be a
        // StockInfo for the cast to work.
        if (resultCode == 400) {
            ((StockInfo)getActivity()).finish();
        }
    }

    /**
     * A tap is at most 5 px of movement on each axis. A press at (100, 200) released at (103, 206)
     * moves 6 px on y, so it counts as a drag.
     */
    private boolean isAClick(float startX, float endX, float startY, float endY) {
        float differenceX = Math.abs((startX - endX));
        float differenceY = Math.abs((startY - endY));
        if (differenceX > 5 || differenceY > 5) {
            return false;
        }
        return true;
    }

    @Override
    public void onStop() {
        // Closes the sockets when the page stops; onResume opens them again when a snapshot
        // exists.
        if(socket!=null){
            Helper.lazyLog("close all socket");
            socket.closeAllSocket();
        }
        super.onStop();
    }

    /**
     * Runs one step of the volume flash. The constructor without diff leaves diff at 0.0, which
     * step 2 does not use.
     */
    class AnimateUpdateIndexRollBidOffer implements Runnable {

        TextView volumeView;
        int animationStep;
        double diff;

        public AnimateUpdateIndexRollBidOffer(int animationStep, TextView volumeView) {
            this.volumeView = volumeView;
            this.animationStep = animationStep;
        }

        public AnimateUpdateIndexRollBidOffer(int animationStep, TextView volumeView,double diff) {
            this.diff = diff;
            this.volumeView = volumeView;
            this.animationStep = animationStep;
        }
        @Override
        public void run() {
            // Posted with a delay, so the fragment may be detached by the time it runs;
            // getResources needs an attached fragment.
            if (getActivity() == null) {
                return;
            }
            switch (this.animationStep) {
                case 1: animateStep1();
                    break;
                case 2: animateStep2();
                    break;
                default:;
            }
        }

        private void animateStep1() {
            volumeView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            // With a diff of 0 the text colour stays as it was, and only the background is
            // cleared.
            if(diff==0.0)
                return;
            int color = diff > 0 ? R.color.bg_heat_gt3: R.color.bg_heat_lt3;
            volumeView.setTextColor(getResources().getColor(color));
        }

        private void animateStep2() {
            volumeView.setTextColor(getResources().getColor(R.color.stock_info_text));
        }

    }

    /**
     * Waits on its own monitor with a timeout of the time left, at least 1 ms, and reads DELAY
     * again on each pass. It then calls both senders, each of which sends only while
     * isFlurryActive is true.
     */
    class sendFlurryResult implements Runnable {
        @Override
        public void run() {
            while (System.currentTimeMillis() < DELAY) {
                synchronized (this) {
                    try {
                        wait(Math.max(1, DELAY - System.currentTimeMillis()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            flurryKSECSender();
            flurrySCBSSender();
        }
    }

    /**
     * Sends the "bid offer" view event with the last argument 2; flurrySCBSSender sends the same
     * event with 1.
     */
    private void flurryKSECSender() {
        if (isFlurryActive) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("view", "bid offer");
            flurry.eventSender("click stock detail scroll to", params, 2);
        }
    }

    private void flurrySCBSSender() {
        if (isFlurryActive) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("view", "bid offer");
            flurry.eventSender("click stock detail scroll to", params, 1);
        }
    }
}
