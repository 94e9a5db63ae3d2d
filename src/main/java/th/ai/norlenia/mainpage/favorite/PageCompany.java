/*
 * Fragment that shows a stock's English business description and records an analytics event once
 * it has stayed visible. init runs after the view exists. It parses the stock from the arguments
 * and calls process. When the stock id is positive, process requests the company data, and the
 * callback fills the text view when postCallback returns 0. setMenuVisibility(true) resets a
 * 5-second deadline and starts a thread that waits until then and sends two events if the page is
 * still marked active. stockModel and DELAY are static, so all instances share them.
 */
package th.ai.norlenia.mainpage.favorite;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ai.market_anyware.ksec.R;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.BaseFragment;
import th.ai.norlenia.ctrl.Helper;
import th.ai.norlenia.ctrl.model.StockModel;

public class PageCompany extends BaseFragment {
    public static final String ARGUMENT_STOCK = "stock";
    /**
     * Static, so the last init or setAndDisplay on any instance decides which stock every instance
     * requests.
     */
    private static StockModel stockModel;

    private TextView companyDescription;
    private Thread thread;

    /**
     * Static deadline in epoch milliseconds. startFlurryThread moves it to now + 5000 each time,
     * and every running timer thread reads it.
     */
    private static long DELAY = System.currentTimeMillis() + 5000;
    private static final String TAG = "PageCompany";
    /**
     * Cleared when the page is hidden, so a timer that wakes afterwards sends nothing.
     */
    private boolean isFlurryActive = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.mkt_screen_favorite_stockinfo_sec_company, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // init calls getView(), which returns the view only from this point on, so it can't run
        // inside onCreateView.
        init();
    }

    public void setAndDisplay(StockModel stockModel) {
        PageCompany.stockModel = stockModel;
        process();
    }

    @Override
    protected void init() {
        api         = new Api(getActivity());
        params      = getArguments();
        prefs       = getActivity().getSharedPreferences(getString(com.norlenia.kschat.R.string.config_key), Context.MODE_PRIVATE);
        stockModel  = new Gson().fromJson(params.getString(ARGUMENT_STOCK), StockModel.class);

        companyDescription = (TextView) getView().findViewById(R.id.companyDescription);
        process();
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);

        // true restarts the timer; false only clears the flag and leaves any waiting thread to
        // wake and skip sending.
        if (menuVisible)
            startFlurryThread();
        else
            isFlurryActive = false;
    }

    private void startFlurryThread() {
        // Interrupting the previous thread makes its wait throw InterruptedException, so it
        // returns without sending and only the newest timer can report.
        if (thread != null) thread.interrupt();
        isFlurryActive = true;
        DELAY = System.currentTimeMillis() + 5000;
        thread = new Thread(new sendFlurryResult());
        thread.start();
    }

    private boolean hasStockValue() {
        // A stock id of 0 or below counts as missing, and process skips the request.
        return (stockModel != null) && (stockModel.getStockId() > 0);
    }

    @Override
    protected void process() {
        if(!hasStockValue()) return;
        getStockCompany();
    }

    private void getStockCompany() {
        // Sets "id" in the shared apiParams map, replacing any value from an earlier request.
        apiParams.put("id", stockModel.getStockId());
        api.getStockCompany(apiParams, getUiHandler());
    }

    private AjaxCallback<JSONObject> getUiHandler() {
        return new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject result, AjaxStatus status) {
                    try {
                        if (result == null) return;

                        Helper.log(1, TAG + " return data", result.toString());
                        // Only status code 0 updates the text; other codes leave the previous
                        // description shown.
                        int statusCode = postCallback(result);
                        if(statusCode == 0) {

                            // A missing "item" object or "BusinessDescriptionEN" key throws
                            // JSONException. It is caught below and the text is left as it was.
                            String companyEN = result.getJSONObject("item").getString("BusinessDescriptionEN");
                            companyDescription.setText(companyEN);

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            };
    }

    /**
     * Each pass waits until the shared deadline, sends both events, then checks the deadline
     * again. Example: made visible at t=0, DELAY is 5000, the thread waits about 5000 ms, sends at
     * t≈5000 and exits because the time is no longer before DELAY.
     */
    class sendFlurryResult implements Runnable {

        /**
         * Sends the flurry events once the page has stayed visible for 5 seconds.
         */
        @Override
        public void run() {
            while(System.currentTimeMillis() < DELAY) {
                synchronized (this) {
                    try {
                        // wait(0) would block with no time limit, so the wait is at least 1 ms
                        // when the deadline is at or near the current time.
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

    /**
     * Same event name as the sender below; only the "view" value and the last argument (2 here, 1
     * below) differ.
     */
    private void flurryKSECSender() {
        if (!isFlurryActive) return;
        Map<String, String> map = new HashMap<>();
        map.put("view", "company info");
        flurry.eventSender("click stock detail scroll to", map, 2);

    }

    private void flurrySCBSSender() {
        if (!isFlurryActive) return;
        Map<String, String> map = new HashMap<>();
        map.put("view", "company");
        flurry.eventSender("click stock detail scroll to", map, 1);

    }
}
