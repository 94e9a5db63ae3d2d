/*
 * Binds a list of StockModel items to grid cells showing name, last price, change, percent change,
 * benefit flags, market-open status, an alert marker and a voice marker, with background and text
 * colours chosen from the percent change. Each cell records its list position in its content
 * description. When onTouch is attached to a cell, a press starts a one-second timer whose expiry
 * reads that position back and opens a dialog to remove the item from favourites through Api. A
 * confirmed removal asks the FavoriteView, when one was given, to reload, and refill swaps the
 * stock and alert lists and redraws.
 */
package th.ai.norlenia.ctrl.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ai.market_anyware.ksec.R;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.Helper;
import th.ai.norlenia.ctrl.RealVoice;
import th.ai.norlenia.ctrl.model.StockModel;
import th.ai.norlenia.ctrl.view.RelativeSquareLayout;
import th.ai.norlenia.mainpage.favorite.FavoriteView;

public class StockGridAdapter extends ArrayAdapter<StockModel> implements View.OnTouchListener{

    Context context;
    int layoutResourceId;
    List<StockModel> data = null;
    /**
     * Ids of items that have an alert, as strings; stays null for constructors without it, which
     * turns off the alert marker update in getView.
     */
    List<String> alertId = null;
    boolean isWhite = false;
    long clickDuration;
    private long startClickTime;
    /**
     * How long a press must stay down before the removal dialog opens.
     */
    private static final int MIN_CLICK_DURATION = 1000; //in millis
    /**
     * True from a press until its release; the delayed runnable checks it to know the press is
     * still held, and ACTION_DOWN checks it so a timer is not posted twice.
     */
    private boolean longClickActive = false;
    private FavoriteView fav;

    Handler handler = new Handler();
    private RealVoice realVoice;


    /**
     * Told the item's id as soon as the long press fires, before the user answers the dialog.
     */
    private ConfirmedItemListener confirmedItemListener = null;
    public interface ConfirmedItemListener {
        void onLongItemClick(int id);
    }

    public void setConfirmedItemListener(ConfirmedItemListener confirmedItemListener) {
        this.confirmedItemListener = confirmedItemListener;
    }

    /**
     * The four constructors differ only in which of alertId and fav they set; any left out stays
     * null, which skips the alert marker in getView and the reload after removal. Each creates a
     * RealVoice and calls init only when the feature_realvoice_active boolean resource is true.
     */
    public StockGridAdapter(Context context, int layoutResourceId,
                            List<StockModel> data, List<String> alertId, FavoriteView fav) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
        this.alertId = alertId;
        this.fav = fav;

        realVoice = new RealVoice(context);
        if (context.getResources().getBoolean(R.bool.feature_realvoice_active)) {
            realVoice.init();
        }
    }

    public StockGridAdapter(Context context, int layoutResourceId,
                            List<StockModel> data, FavoriteView fav) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
        this.fav = fav;

        realVoice = new RealVoice(context);
        if (context.getResources().getBoolean(R.bool.feature_realvoice_active)) {
            realVoice.init();
        }
    }

    public StockGridAdapter(Context context, int layoutResourceId,
                            List<StockModel> data, List<String> alertId) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
        this.alertId = alertId;

        realVoice = new RealVoice(context);
        if (context.getResources().getBoolean(R.bool.feature_realvoice_active)) {
            realVoice.init();
        }
    }

    public StockGridAdapter(Context context, int layoutResourceId,
                            List<StockModel> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;

        realVoice = new RealVoice(context);
        if (context.getResources().getBoolean(R.bool.feature_realvoice_active)) {
            realVoice.init();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        Holder holder = null;
        // Positive numbers get a leading "+" and grouping and negatives a "-": 1234.5 becomes
        // "+1,234.50" and -0.5 becomes "-0.50".
        DecimalFormat number = new DecimalFormat("+#,##0.00;-#");

        StockModel stock = data.get(position);

        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new Holder();

            holder.benefitLayout = (LinearLayout) row.findViewById(R.id.benefitLinear);
            holder.stockWrapper = (RelativeSquareLayout) row.findViewById(R.id.stockWrapper);
            holder.stockName = (TextView) row.findViewById(R.id.stockName);
            holder.stockLast = (TextView) row.findViewById(R.id.stockLast);
            holder.stockChange = (TextView) row.findViewById(R.id.stockChange);
            holder.stockPChange = (TextView) row.findViewById(R.id.stockPChange);
            holder.marketStatus = (ImageView) row.findViewById(R.id.marketStatus);
            holder.alertStatus = (ImageView) row.findViewById(R.id.alertStatus);
            holder.imageRealVoiceActive = (ImageView) row.findViewById(R.id.imageRealVoiceActive);
            row.setTag(holder);
        } else
            holder = (Holder) row.getTag();

        // Clearing first stops labels from an earlier use of a recycled cell from piling up.
        if (holder.benefitLayout != null)
            holder.benefitLayout.removeAllViews();

            //List Benefit Flag
            if (stock.getAllFlag() != null && holder.benefitLayout != null
                    && !stock.getAllFlag().equals("null")) {
                // Flags come as one comma-separated string, so "A,B" gives two red labels. A
                // literal "null" string counts as no flags. Labels left from a recycled row are
                // cleared above.
                String[] flag = stock.getAllFlag().split(",");

                for (int i = 0; i < flag.length; i++) {
                    TextView textFlag = new TextView(context);
                    textFlag.setText(flag[i]);
                    textFlag.setTextColor(context.getResources().getColor(android.R.color.white));
                    textFlag.setBackgroundColor(0xffff0000);
                    // Size comes from dpToPx(5), passed in setTextSize's default unit.
                    textFlag.setTextSize(dpToPx(5));
                    textFlag.setGravity(Gravity.CENTER);
                    holder.benefitLayout.addView(textFlag);
                }
            }

        if (holder.stockName != null)
            holder.stockName.setText(stock.getName());
        if (holder.stockLast != null) {
            holder.stockLast.setText(stock.getLast());
            // With xdpi 320 the factor is 2, so pxtodp(-4) sets a top padding of -8, pulling the
            // text up.
            holder.stockLast.setPadding(0, pxtodp(-4), 0, 0);
        }
        if (holder.stockChange != null) {
            // "+1,234.5" becomes "1234.5", which parses and re-formats as "+1,234.50".
            String textChg = data.get(position).getChange().replace("+", "").replace(",", "");
            holder.stockChange.setText(number.format(Double.parseDouble(textChg)));
            holder.stockChange.setPadding(0, 0, 0, 0);
        }
        // Parsed once and reused for both text colours; Double.parseDouble accepts the leading
        // "+", so "+2.5" gives 2.5. An infinite value shows "(N/A)" instead of the percentage.
        Double change = Double.parseDouble(data.get(position).getPChange().replace(",", ""));
        if (holder.stockPChange != null) {
            holder.stockPChange.setText("(" + data.get(position).getPChange().replace("+", "") + "%)");
            if (change.isInfinite()) {
                holder.stockPChange.setText("(N/A)");
            }
            holder.stockPChange.setPadding(0, pxtodp(-4), 0, 0);
        }

        if (holder.stockChange != null)
            holder.stockChange.setTextColor(context.getResources().getColor(Helper.getTextColorByPChange(change)));
        if (holder.stockPChange != null)
            holder.stockPChange.setTextColor(context.getResources().getColor(Helper.getTextColorByPChange(change)));

        if (holder.stockWrapper != null)
            holder.stockWrapper.setBackgroundResource(Helper.getBgColorByPChange(Double.parseDouble(data.get(position).getPChange().replace(",", ""))));

        if (holder.marketStatus != null) {
            // Status arrives as text. Only "true" and "false" show the icon; any other value
            // hides it.
            holder.marketStatus.setVisibility(View.GONE);
            if (stock.getMarketStatus() != null && !stock.getMarketStatus().equals("null")) {
                if (stock.getMarketStatus().equals("true")) {
                    holder.marketStatus.setVisibility(View.VISIBLE);
                    holder.marketStatus.setImageResource(R.drawable.ic_mkt_open);
                } else if (stock.getMarketStatus().equals("false")) {
                    holder.marketStatus.setVisibility(View.VISIBLE);
                    holder.marketStatus.setImageResource(R.drawable.ic_mkt_close);
                }
            }
        }

        //alert
        if (holder.alertStatus != null && alertId != null) {
            // Alerts are looked up by stockId, falling back to id when stockId is 0; for example,
            // stockId 0 and id 42 looks up "42".
            if (isAlertSetting(data.get(position).getStockId() == 0 ? data.get(position).getId() + "" : data.get(position).getStockId() + ""))
                holder.alertStatus.setVisibility(View.VISIBLE);
            else
                holder.alertStatus.setVisibility(View.GONE);
        }

        // The marker shows only when voice is active overall and also for this stock's name.
        if (realVoice.isRealVoiceActive() && realVoice.isRealVoiceActiveByStock(stock.getName())) {
            holder.imageRealVoiceActive.setVisibility(View.VISIBLE);
        } else {
            holder.imageRealVoiceActive.setVisibility(View.GONE);
        }

        // position is read back from the content description in removeFavourite
        row.setContentDescription(position + "");

        return row;
    }

    /**
     * Linear scan for an exact string match; an empty list gives false.
     */
    private boolean isAlertSetting(String key) {
        boolean result = false;
        for (int i = 0; i < alertId.size(); i++) {
            if (alertId.get(i).equals(key))
                result = true;
        }
        return result;
    }

    /**
     * Both helpers multiply by xdpi divided by DENSITY_DEFAULT (160) and round, so with xdpi 240 a
     * value of 5 becomes 8 (7.5 rounded up).
     */
    private int pxtodp(int px) {
        float dp = getContext().getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT;
        return Math.round(px * dp);
    }

    public int dpToPx(int dp) {
        float px = getContext().getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT;
        return Math.round(dp * px);
    }

    /**
     * Caches a cell's child views in the row tag, so recycled cells skip findViewById.
     */
    static class Holder {
        RelativeSquareLayout stockWrapper;
        TextView stockName;
        TextView stockLast;
        TextView stockChange;
        TextView stockPChange;
        ImageView marketStatus;
        ImageView alertStatus;
        ImageView imageRealVoiceActive;
        LinearLayout benefitLayout;
    }

    /**
     * The index comes from the content description set in getView, so v must be a cell drawn by
     * this adapter. The listener hears the id before the dialog shows, whether or not the user
     * goes on to confirm.
     */
    private void removeFavourite(View v) {

        final int index = Integer.parseInt(v.getContentDescription().toString());
        if (confirmedItemListener != null){
            confirmedItemListener.onLongItemClick(data.get(index).getId());
        }

        final Api api = new Api(context);
        new AlertDialog.Builder(context)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("Remove")
                .setMessage("Are you sure you want remove " + data.get(index).getName() + " from favorite?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        HashMap<String, Object> dataRemove = new HashMap<>();
                        dataRemove.put("id", data.get(index).getId());
                        // Sends {"id": id}; the callback reloads the favourite list without
                        // looking at json or status.
                        api.removeWatchFavorite(dataRemove, new AjaxCallback<JSONObject>() {
                            @Override
                            public void callback(String url, JSONObject json, AjaxStatus status) {
                                if (fav != null) fav.reloadList();
                            }
                        });
                    }
                })
                .setNegativeButton("No", null)
                .show();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (longClickActive)
                    break;
                longClickActive = true;
                startClickTime = Calendar.getInstance().getTimeInMillis();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (longClickActive) {
                            removeFavourite(v);
                        }
                    }

                }, MIN_CLICK_DURATION);
                break;
            case MotionEvent.ACTION_UP:
                longClickActive = false;
        }
        return true;
    }

    /**
     * getView reads the new lists from here on; notifyDataSetChanged makes the grid redraw with
     * them.
     */
    public void refill(List<StockModel> data, List<String> alertId) {
        this.data = data;
        this.alertId = alertId;
        notifyDataSetChanged();
    }
}
