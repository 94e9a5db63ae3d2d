/*
 * Binds portfolio holdings, one StockModel per row, into a list row whose visible detail section
 * depends on showKey. getView reuses rows through a Holder kept in the view tag, parses the item's
 * numeric strings, and computes unrealized profit and loss from last price, average buy price and
 * volume. It then calls drawColor to tint text, icon and background by the sign or size of the
 * change, and drawShowKey to hide every optional section and show those for the current key. The
 * per-row numbers sit in instance fields, so they only hold the values of the row bound last.
 */
package th.ai.norlenia.ctrl.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ai.market_anyware.ksec.R;

import java.text.DecimalFormat;
import java.util.List;

import th.ai.norlenia.ctrl.Helper;
import th.ai.norlenia.ctrl.conf.AppConfig;
import th.ai.norlenia.ctrl.model.StockModel;

public class PortScanListAdapter extends ArrayAdapter<StockModel> {

    /**
     * Values for showKey. drawShowKey maps each one to a set of visible sections, and KEY_RLZ also
     * makes drawColor use the sign of the realized amount.
     */
    public static final int KEY_CHG = 4;
    public static final int KEY_VAL = 1;
    public static final int KEY_VOL = 2;
    public static final int KEY_PCHG = 0;
    public static final int KEY_NAME = 5;
    public static final int KEY_PSL = 3;
    public static final int KEY_RLZ = 6;
    protected int layoutResourceId;
    protected List<StockModel> data = null;
    protected Context context;
    /**
     * Starts at KEY_PSL, so rows show cost and profit/loss unless a constructor or setShowKey
     * picks another key.
     */
    protected int showKey = KEY_PSL;
    /**
     * Scratch values overwritten on every getView call; they are not per-row storage.
     */
    protected double profitloss;
    protected double buyAVPrice;
    protected double buyVolume;
    protected double lastPrice;
    /**
     * Added to the cost basis in both profit formulas; nothing in this class assigns it, so here
     * it stays 0.0.
     */
    double commision = 0.0;
    protected String stringbuff = "";


    /**
     * The context must be an Activity, because getView casts it to one to get the inflater. The
     * list is kept as data and read by position.
     */
    public PortScanListAdapter(Context context, int layoutResourceId, List<StockModel> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
    }

    /**
     * Uses the default portfolio row layout and leaves showKey at KEY_PSL.
     */
    public PortScanListAdapter(Context context, List<StockModel> data) {
        super(context, R.layout.mkt_rows_scan_portlist, data);
        this.layoutResourceId = R.layout.mkt_rows_scan_portlist;
        this.context = context;
        this.data = data;
    }
    public PortScanListAdapter(Context context, List<StockModel> data, int showKey) {
        super(context, R.layout.mkt_rows_scan_portlist, data);
        this.layoutResourceId = R.layout.mkt_rows_scan_portlist;
        this.context = context;
        this.data = data;
        this.showKey = showKey;
    }


    public int getShowKey() {
        return showKey;
    }

    /**
     * Rows already on screen keep their sections and colors until they are bound again.
     */
    public void setShowKey(int showKey) {
        this.showKey = showKey;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Positive numbers get a leading plus. Negatives get a minus through the "-#" subpattern,
        // which reuses the positive digits. For example, 1234.5 formats as +1,234.50 and -3.5 as
        // -3.50.
        DecimalFormat df = new DecimalFormat("+#,##0.00;-#");
        View row = convertView;
        Holder holder;

        // Only a fresh inflate looks up the views. A recycled row brings its Holder back through
        // the tag, so every field below must be rebound on each call.
        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new Holder();
            holder.lastPriceLayout = (RelativeLayout) row.findViewById(R.id.lastPriceLayout);
            holder.valVolLayout = (RelativeLayout) row.findViewById(R.id.valVolLayout);
            holder.profitLossLay = (RelativeLayout) row.findViewById(R.id.profitLossLay);
            holder.pChangeLay = (RelativeLayout) row.findViewById(R.id.pChangeLay);
            holder.realizeLay = (RelativeLayout) row.findViewById(R.id.realizeLay);
            holder.profitLossText = (TextView) row.findViewById(R.id.profitLossText);
            holder.stockWrapper = (LinearLayout) row.findViewById(R.id.stockWrapper);
            holder.buyPriceIcon = (ImageView) row.findViewById(R.id.buyPriceIcon);
            holder.stockName = (TextView) row.findViewById(R.id.stockName);
            holder.stockLast = (TextView) row.findViewById(R.id.stockLast);
            holder.stockValueText = (TextView) row.findViewById(R.id.stockValueText);
            holder.stockValue = (TextView) row.findViewById(R.id.stockValue);
            holder.stockLastText = (TextView) row.findViewById(R.id.stockLastText);
            holder.stockBuyPrice = (TextView) row.findViewById(R.id.stockBuyPrice);
            holder.costText = (TextView) row.findViewById(R.id.costText);
            holder.buyAVPrice = (TextView) row.findViewById(R.id.buyAVPrice);
            holder.profitLoss = (TextView) row.findViewById(R.id.profitLoss);
            holder.pChangeText = (TextView) row.findViewById(R.id.pChangeText);
            holder.pChange = (TextView) row.findViewById(R.id.pChange);
            holder.realizeText = (TextView) row.findViewById(R.id.realizeText);
            holder.realize = (TextView) row.findViewById(R.id.realize);

            row.setTag(holder);
        } else {
            holder = (Holder) row.getTag();
        }

        // p carries the realized amount to drawColor and stays 0 when the item has none.
        double p = 0;
        StockModel item = data.get(position);


        if (holder.stockName != null)
            holder.stockName.setText(item.getName());
        if (holder.stockLast != null)
            holder.stockLast.setText(item.getLast());

        // A realized string that is null or the literal text "null" clears the field instead of
        // being parsed. Thousands separators are removed first, so "1,250.50" parses to 1250.5.
        if (holder.realize != null && item.getRealized() != null && !item.getRealized().equals("null")) {
            p = Double.parseDouble(item.getRealized().replace(",", ""));
            holder.realize.setText(Helper.bindNumberFormat(Double.parseDouble(item.getRealized().replace(",", "")), true, true));
        } else if (holder.realize != null) {
            holder.realize.setText("");
        }

        // getBuyAVPrice, getProfitLoss, getBuyVolume and getLast must hold plain numbers without
        // separators, because parseDouble throws on null or non-numeric text.
        this.buyAVPrice = Double.parseDouble(item.getBuyAVPrice());

        this.profitloss = Double.parseDouble(item.getProfitLoss());
        if (holder.buyAVPrice != null) {
            // Any commas that Helper.bindNumberFormat puts into the average price are stripped
            // before display.
            holder.buyAVPrice.setText(Helper.bindNumberFormat(this.buyAVPrice, false, true).replace(",", ""));
        }
        if (holder.stockValue != null) {
            String val_mb = item.getValue();
            // plain values are shown in millions unless already suffixed
            if (val_mb.indexOf("M") == -1 &&
                    val_mb.indexOf("B") == -1) {
                // Example: "25000" gives 25000 / 1000 = 25, which formats as +25.00; the plus is
                // dropped and the field shows 25.00M.
                val_mb = (df.format(Double.parseDouble(item.getValue().replace(",", "")) / 1000)).replace("+", "") + "M";
            }
            holder.stockValue.setText(val_mb);
        }

        df.setMinimumFractionDigits(0);

        double pchg = 0;

        this.buyVolume = Double.parseDouble(item.getBuyVolume());
        this.lastPrice = Double.parseDouble(item.getLast());

        if (holder.stockBuyPrice != null) {
            holder.stockBuyPrice.setText(Helper.bindNumberFormat(this.buyVolume, false, true).replace(",", ""));
        }


        df.setMinimumFractionDigits(2);
        // A last price of 0 is treated as no quote: both profit fields show a dash and pchg stays
        // 0, so drawColor gets a neutral change.
        if (this.lastPrice == 0) {
            holder.profitLoss.setText("-");
            holder.pChange.setText("-");
            holder.pChange.setText("-");
        } else {
            stringbuff = "";

            if (this.lastPrice - this.buyAVPrice > 0)
                stringbuff += "+";
            // Unrealized P/L is market value minus (cost plus commission). For example, last 10,
            // average 8 and volume 100 give 1000 - (800 + 0) = 200.
            double unrealizePL = ((this.lastPrice * this.buyVolume) - ((this.buyAVPrice * this.buyVolume) + this.commision));
            // In the same example, 200 / 800 * 100 = 25, shown as +25.00%. A zero cost basis with
            // zero gain makes this 0/0 = NaN, which is reset to 0 below.
            double unrealizePLpchg = (unrealizePL / ((this.buyAVPrice * this.buyVolume) + this.commision)) * 100;
            holder.profitLoss.setText(Helper.bindNumberFormat(unrealizePL, true, true));
            Log.d("TAG", "getView() called with: unrealizePL = [" + unrealizePLpchg + "] " + Double.isNaN(unrealizePLpchg));
            if (Double.isNaN(unrealizePLpchg))
                unrealizePLpchg = 0;

            holder.pChange.setText((df.format(unrealizePLpchg) + "%").replace(",", ""));
            // A percent that rounds to +0.00%, including an exact 0 after the NaN reset, is
            // replaced by the profit/loss amount text, with a leading +0.00 turned into 0.00.
            if (holder.pChange.getText().toString().equals("+0.00%")) {
                holder.pChange.setText(holder.profitLoss.getText().toString().replace("+0.00", "0.00"));
            }

            // The unrealized percent sets the colors in every mode except KEY_RLZ.
            pchg = unrealizePLpchg;
        }

        // Replaces the value text set above with market value, last price times buy volume: 10 *
        // 100 = 1000. This also runs when last price is 0, giving 0.
        holder.stockValue.setText(Helper.bindNumberFormat((this.lastPrice * this.buyVolume), false, true));
        // Both run on every bind, so a recycled row drops the colors and visible sections of the
        // item it showed before.
        drawColor(holder, showKey, pchg, p);
        drawShowKey(holder, showKey);
        return row;

    }

    /**
     * For KEY_RLZ the incoming pchg is replaced by the sign of the realized amount p. A realized
     * 350.0 colors the row as pchg 1 whatever the unrealized percent; other keys color by the
     * unrealized percent.
     */
    private void drawColor(Holder holder, int showKey, double pchg, double p) {
        if (showKey == KEY_RLZ) {
            if (p > 0)
                pchg = 1;
            else if (p < 0)
                pchg = -1;
            else
                pchg = 0;
        }

        // Helper maps the change to color resource ids. The strong color goes on values and the
        // cost label, the faint one on captions.
        int normalTextColor = context.getResources().getColor(Helper.getTextColorByPChange(pchg));
        int faintTextColor = context.getResources().getColor(Helper.getTextColorAlphaByPChange(pchg));


        // Uses this class's getTextColorByPChange, not Helper's, because it needs a drawable id
        // rather than a color.
        holder.buyPriceIcon.setImageDrawable(context.getResources().getDrawable(getTextColorByPChange(pchg)));


        // Unlike the text bindings in getView, these views are not null-checked, so the row layout
        // must define all of them; only stockWrapper is optional.
        holder.profitLoss.setTextColor(normalTextColor);
        holder.pChange.setTextColor(normalTextColor);
        holder.realize.setTextColor(normalTextColor);
        holder.costText.setTextColor(normalTextColor);

        holder.stockValueText.setTextColor(faintTextColor);
        holder.stockLastText.setTextColor(faintTextColor);
        holder.profitLossText.setTextColor(faintTextColor);
        holder.pChangeText.setTextColor(faintTextColor);
        holder.realizeText.setTextColor(faintTextColor);


        if (holder.stockWrapper != null) {
            holder.stockWrapper.setBackgroundResource(Helper.getBgColorByPChange(pchg));
        }
    }


    /**
     * Hides every optional section first and then shows the ones for showKey, so a recycled row
     * never keeps sections from a previous key. KEY_CHG, KEY_VOL and unlisted keys such as
     * KEY_NAME leave all of them hidden. KEY_PSL, KEY_PCHG and KEY_RLZ all show the cost label and
     * average price and differ only in the third section.
     */
    protected void drawShowKey(Holder holder, int showKey) {


        holder.buyPriceIcon.setVisibility(View.GONE);
        holder.pChangeLay.setVisibility(View.GONE);
        holder.valVolLayout.setVisibility(View.GONE);
        holder.costText.setVisibility(View.GONE);
        holder.buyAVPrice.setVisibility(View.GONE);
        holder.stockBuyPrice.setVisibility(View.GONE);
        holder.profitLossLay.setVisibility(View.GONE);
        holder.realizeLay.setVisibility(View.GONE);
        switch (showKey) {
            case KEY_CHG:
                break;
            case KEY_VAL:
                holder.buyPriceIcon.setVisibility(View.VISIBLE);
                holder.stockBuyPrice.setVisibility(View.VISIBLE);
                holder.valVolLayout.setVisibility(View.VISIBLE);
                break;
            case KEY_VOL:
                break;
            case KEY_PSL:
                holder.costText.setVisibility(View.VISIBLE);
                holder.buyAVPrice.setVisibility(View.VISIBLE);
                holder.profitLossLay.setVisibility(View.VISIBLE);
                break;
            case KEY_PCHG:
                holder.costText.setVisibility(View.VISIBLE);
                holder.buyAVPrice.setVisibility(View.VISIBLE);
                holder.pChangeLay.setVisibility(View.VISIBLE);
                break;
            case KEY_RLZ:
                holder.costText.setVisibility(View.VISIBLE);
                holder.buyAVPrice.setVisibility(View.VISIBLE);
                holder.realizeLay.setVisibility(View.VISIBLE);
            default:
                break;
        }
    }

    /**
     * Picks one of three icon drawables by comparing the change with two thresholds from
     * AppConfig.BG_SCALE row 0. The checks run in order, so a value above the first threshold
     * takes the first icon before the second is tested.
     */
    protected int getTextColorByPChange(double pChange) {
        if (pChange > AppConfig.BG_SCALE[0][2])
            return R.drawable.ic_ic_your_vol1x;
        else if (pChange > AppConfig.BG_SCALE[0][3])
            return R.drawable.ic_ic_your_vol2x;
        else
            return R.drawable.ic_ic_your_vol3x;
    }


    /**
     * Caches the row's view lookups. It is stored with setTag on inflate and read back for
     * recycled rows.
     */
    static class Holder {
        TextView stockName;
        TextView stockLast;
        TextView stockValue;
        TextView stockBuyPrice;
        LinearLayout stockWrapper;
        RelativeLayout lastPriceLayout;
        RelativeLayout valVolLayout;
        RelativeLayout profitLossLay;
        RelativeLayout pChangeLay;
        RelativeLayout realizeLay;
        TextView stockLastText;
        TextView stockValueText;
        TextView costText;
        TextView buyAVPrice;
        TextView profitLossText;
        TextView profitLoss;
        TextView pChangeText;
        TextView pChange;
        TextView realizeText;
        TextView realize;


        ImageView buyPriceIcon;
    }
}
