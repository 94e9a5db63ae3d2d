/*
 * Fragment that fills a grid of text views with a stock's prices and ratios and records an
 * analytics event once it has stayed visible. init runs after the view exists. It looks up every
 * field, parses the stock JSON from the arguments and calls process, which binds the values when a
 * stock is present. setAndDisplay swaps in a new stock and binds again. setMenuVisibility(true)
 * resets a shared 5-second deadline and starts a timer thread, and only the most recently started
 * thread sends events.
 */
package th.ai.norlenia.mainpage.favorite;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ai.market_anyware.ksec.R;
import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.BaseFragment;
import th.ai.norlenia.ctrl.Helper;
import th.ai.norlenia.ctrl.model.StockModel;

public class PageDetail  extends BaseFragment {
    public static final String ARG_STOCK = "stock";
    /**
     * Static, so all PageDetail instances share the last stock set by init or setAndDisplay.
     */
    private static StockModel stock;

    private TextView stockPClose;
    private TextView stockVol;
    private TextView stockOpen;
    private TextView stockVal;
    private TextView stockHigh;
    private TextView stockPe;
    private TextView stockLow;
    private TextView stockPbv;
    private TextView stockYield;
    private TextView stockEps;
    private TextView stockMktCap;
    private TextView stockDe;
    private TextView stockRoe;
    private TextView stockRoa;
    /**
     * volatile so every timer thread sees the newest thread reference; older threads compare
     * against it and skip sending.
     */
    private volatile Thread thread;

    /**
     * Static deadline in epoch milliseconds, moved to now + 5000 each time the page becomes
     * visible and read by every timer thread.
     */
    private static long DELAY = System.currentTimeMillis() + 5000;
    /**
     * decimalFormat gives two decimals with grouping, so 1234.5 becomes "1,234.50". volumeFormat
     * drops decimals, so 1234567 becomes "1,234,567".
     */
    DecimalFormat decimalFormat = new DecimalFormat("#,##0.00");
    DecimalFormat volumeFormat = new DecimalFormat("#,##0");
    private boolean isFlurryActive = false;
    public static final String TAG = "PageDetail";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.mkt_screen_favorite_stockinfo_sec_detail, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init();
    }

    @Override
    protected void init() {
        stockPClose = (TextView) getView().findViewById(R.id.stockPClose);
        stockVol    = (TextView) getView().findViewById(R.id.stockVol);
        stockOpen   = (TextView) getView().findViewById(R.id.stockOpen);
        stockVal    = (TextView) getView().findViewById(R.id.stockVal);
        stockHigh   = (TextView) getView().findViewById(R.id.stockHigh);
        stockPe     = (TextView) getView().findViewById(R.id.stockPe);
        stockLow    = (TextView) getView().findViewById(R.id.stockLow);
        stockPbv    = (TextView) getView().findViewById(R.id.stockPbv);
        stockYield  = (TextView) getView().findViewById(R.id.stockYield);
        stockEps    = (TextView) getView().findViewById(R.id.stockEPS);
        stockMktCap = (TextView) getView().findViewById(R.id.stockMktCap);
        stockDe     = (TextView) getView().findViewById(R.id.stockDe);
        stockRoe    = (TextView) getView().findViewById(R.id.stockRoe);
        stockRoa    = (TextView) getView().findViewById(R.id.stockRoa);

        api         = new Api(getActivity());

        params      = getArguments();

        prefs       = getActivity().getSharedPreferences(getString(com.norlenia.kschat.R.string.config_key), Context.MODE_PRIVATE);

        stock = new Gson().fromJson(params.getString(ARG_STOCK), StockModel.class);
        Helper.lazyLog(params.getString(ARG_STOCK));
        process();
    }

    @Override
    protected void process() {

        // With no stock the views keep whatever text they already show.
        if (stock == null) return;

        bindValue();

    }

    private void bindValue() {
        // The close, open, value and high fields are set as given, without the "-" placeholder or
        // number formatting used for the fields below.
        stockPClose.setText(stock.getLastClosePrice());
        stockVol.setText(displayVolume(stock.getVolume()));
        stockOpen.setText(stock.getOpen());
        stockVal.setText(stock.getValue());
        stockHigh.setText(stock.getHigh());
        stockPe.setText(displayString(stock.getPe()));
        stockLow.setText(displayString(stock.getLow()));
        stockPbv.setText(displayString(stock.getPbv()));
        stockYield.setText(displayString(stock.getYield()));
        stockEps.setText(displayString(stock.getEps()));
        stockDe.setText(displayString(stock.getDe()));
        stockRoe.setText(displayString(stock.getRoe()));
        stockRoa.setText(displayString(stock.getRoa()));
        // Market cap shows "-" when empty, otherwise a scaled value. If parsing fails, for example
        // on "-", the catch shows the raw text through Helper.displayString.
        try {
            if (isMarketCapNull()) {
                stockMktCap.setText("-");
            } else {
                double marketCap = Double.parseDouble(stock.getMktCap());
                stockMktCap.setText(getDisplayMarketCapFormat(marketCap));
            }
        } catch (Exception e) {
            e.printStackTrace();
            stockMktCap.setText(Helper.displayString((stock.getMktCap()) + ""));
        }
    }

    /**
     * Returns "-" for null, blank, "null" or "-" after trimming. Otherwise it strips commas,
     * parses and formats to two decimals, e.g. "1,234.5" becomes "1,234.50". Any other non-numeric
     * text throws NumberFormatException to bindValue.
     */
    private String displayString(String value) {
        String result = "-";
        if ((value == null) || (value.trim().equals("")) || (value.trim().equals("null")) || (value.trim().equals("-")))
            return result;

        double resultDouble = Double.parseDouble(value.replace(",", ""));
        result = decimalFormat.format(resultDouble);
        return result;
    }

    /**
     * Same placeholder rules as displayString, but the parsed value is cut to a long, so
     * "12,345.9" becomes 12345 and then "12,345".
     */
    private String displayVolume(String value) {
        String result = "-";
        if ((value == null) || (value.trim().equals("")) || (value.trim().equals("null")) || (value.trim().equals("-")))
            return result;

        long resultDouble = (long) Double.parseDouble(value.replace(",", ""));
        result = volumeFormat.format(resultDouble);
        return result;
    }

    /**
     * Unlike displayString, this check does not trim and does not treat "-" as empty.
     */
    private boolean isMarketCapNull() {
        return (stock.getMktCap() == null)||(stock.getMktCap().equals(""))||(stock.getMktCap().equals("null"));
    }

    /**
     * Thresholds are strictly greater-than. 2,500,000,000 becomes "2.50B", and exactly
     * 1,000,000,000 falls to the million branch as "1,000.00M". Values of 1,000,000 or less are
     * shown unscaled.
     */
    private String getDisplayMarketCapFormat(double marketCap) {
        String result;

        if (isMarketCapOverBillion(marketCap)) {
            result = Helper.displayString(decimalFormat.format(marketCap/1000000000))+"B";
        } else if (isMarketCapOverMillion(marketCap)) {
            result = Helper.displayString(decimalFormat.format(marketCap / 1000000))+"M";
        } else {
            result = Helper.displayString(decimalFormat.format(marketCap));
        }
        return result;
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);

        // No earlier thread is interrupted here. It keeps waiting on the shared deadline but stops
        // sending once a newer thread is stored in the thread field.
        if (menuVisible) {
            isFlurryActive = true;
            DELAY = System.currentTimeMillis() + 5000;
            thread = new Thread(new sendFlurryResult());
            thread.start();
        } else {
            isFlurryActive = false;
        }
    }

    class sendFlurryResult implements Runnable {

        /**
         * Sends the flurry events once the page has stayed visible for 5 seconds.
         */
        @Override
        public void run() {
            while(System.currentTimeMillis() < DELAY) {
                synchronized (this) {
                    try {
                        wait(Math.max(1, DELAY - System.currentTimeMillis()));
                        // A thread that is no longer the stored one skips sending and goes back to
                        // the deadline check, so only the newest timer reports.
                        if (thread != Thread.currentThread()) continue;
                        flurryKSECSender();
                        flurrySCBSSender();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Both senders use view "detail" and differ only in the last argument (2 here, 1 below). Each
     * returns without sending once the page is no longer active.
     */
    private void flurryKSECSender() {
        if (!isFlurryActive) return;
        Map<String, String> map = new HashMap<>();
        map.put("view", "detail");
        flurry.eventSender("click stock detail scroll to", map, 2);

    }

    private void flurrySCBSSender() {
        if (!isFlurryActive) return;
        Map<String, String> map = new HashMap<>();
        map.put("view", "detail");
        flurry.eventSender("click stock detail scroll to", map, 1);

    }

    /**
     * Writes the shared static stock, so other instances also use this stock the next time they
     * call process.
     */
    public void setAndDisplay(StockModel stock) {
        PageDetail.stock = stock;
        process();
    }

    /**
     * Strictly greater, so exactly one billion is shown in millions.
     */
    private boolean isMarketCapOverBillion(double marketCap) {
        return marketCap > 1000000000;
    }

    private boolean isMarketCapOverMillion(double marketCap) {
        return marketCap > 1000000;
    }


}
