/*
 * Renders stock rows for a list, inflating a fresh row on every getView call and showing name,
 * last price, benefit flags, an alert marker and at most one of six metric columns chosen by
 * showKey. A row whose id is KSEC_EXTRAROW shows a separate extra-row view instead. Each row's
 * Holder is kept in holders by position, so updatePrice can later rewrite that row's views in
 * place with new figures and briefly flash the last price by its direction. Both paths share the
 * same number formatting and the same colour rules from Helper.
 */
package th.ai.norlenia.ctrl.adapter;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ai.market_anyware.ksec.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import th.ai.norlenia.ctrl.Helper;
import th.ai.norlenia.ctrl.model.StockModel;

public class StockListAdapter extends ArrayAdapter<StockModel> {

    /**
     * An item with this id is drawn as the extra row instead of a stock row.
     */
    public static final int KSEC_EXTRAROW = 987;

    /**
     * Values for showKey, each picking the one metric column getView leaves visible; KEY_NAME
     * matches no case, so all six stay hidden.
     */
    public static final int KEY_PCHG = 0;
    public static final int KEY_VAL = 1;
    public static final int KEY_VOL = 2;
    public static final int KEY_PCLOSE = 3;
    public static final int KEY_CHG = 4;
    public static final int KEY_NAME = 5;
    public static final int KEY_PPRICE = 6;

    private List<StockModel> data = null;
    private List<String> alertIdList = new ArrayList<>();
    /**
     * Indexed by list position and sized once from the list given to the constructor; setData does
     * not resize it. An entry stays null until getView draws that position.
     */
    private Holder[] holders;
    /**
     * Zero comes out as "+0.00", which getView and updatePrice rewrite to "0.00".
     */
    DecimalFormat number = new DecimalFormat("+#,##0.00;-#");

    private Context context;
    private int layoutResourceId;
    /**
     * Stays KEY_PCHG (0) when the constructor without a key is used.
     */
    private int showKey = 0;

    public StockListAdapter(Context context, int layoutResourceId, List<StockModel> data, List<String> alertIdList, int key)
    {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
        this.showKey = key;
        this.alertIdList = alertIdList;

        holders = new Holder[data.size()];
    }

    public StockListAdapter(Context context, int layoutResourceId, List<StockModel> data, List<String> alertIdList)
    {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
        this.alertIdList = alertIdList;

        holders = new Holder[data.size()];
    }

    public int getShowKey()
    {
        return showKey;
    }

    /**
     * Does not redraw; rows pick up the new key the next time getView runs.
     */
    public void setShowKey(int key)
    {
        this.showKey = key;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        StockModel stock = data.get(position);
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        convertView = inflater.inflate(layoutResourceId, parent, false);
        Holder holder = new Holder();

        holder.stockWrapper = (LinearLayout) convertView.findViewById(R.id.stockWrapper);
        holder.ksExtraRow = (TextView) convertView.findViewById(R.id.ksec_extrarow);
        holder.stockName = (TextView) convertView.findViewById(R.id.stockName);
        holder.stockLast = (TextView) convertView.findViewById(R.id.stockLast);
        holder.stockChange = (TextView) convertView.findViewById(R.id.stockChange);
        holder.stockPChange = (TextView) convertView.findViewById(R.id.stockPChange);
        holder.stockVolume = (TextView) convertView.findViewById(R.id.stockVolume);
        holder.stockValue = (TextView) convertView.findViewById(R.id.stockValue);
        holder.stockPClose = (TextView) convertView.findViewById(R.id.stockPClose);
        holder.stockPPrice = (TextView) convertView.findViewById(R.id.stockPPrice);
        holder.benefitLayout = (LinearLayout) convertView.findViewById(R.id.benefitLayout);
        holder.alertStatus = (ImageView) convertView.findViewById(R.id.alertStatus);
        convertView.setTag(holder);

        //List Benefit Flag
        if (stock.getAllFlag() != null && holder.benefitLayout != null
                && !stock.getAllFlag().equals("null")) {

            String[] flag = stock.getAllFlag().split(",");
            for (int i = 0; i < flag.length; i++) {

                TextView textFlag = new TextView(context);
                textFlag.setText(flag[i]);
                textFlag.setTextColor(context.getResources().getColor(android.R.color.white));
                textFlag.setBackgroundColor(0xffff0000);
                // Size is taken in pixels from the f5 dimension.
                textFlag.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.f5));
                textFlag.setGravity(Gravity.CENTER);
                holder.benefitLayout.addView(textFlag);
            }
        }

        // The extra row shows only ksExtraRow; name, figures, colours and alert are skipped, so
        // its holder's other views keep their layout defaults.
        if (stock.getId() == KSEC_EXTRAROW) {
            holder.ksExtraRow.setVisibility(View.VISIBLE);
            holder.stockWrapper.setVisibility(View.GONE);
        } else {
            if (holder.stockName != null) holder.stockName.setText(stock.getName());
            if (holder.stockLast != null) holder.stockLast.setText(stock.getLast());
            if (holder.stockChange != null) {
                String textChg = stock.getChange().replace("+", "").replace(",", "");
                holder.stockChange.setText("" + number.format(Double.parseDouble(textChg)));
                // A zero change drops the sign, so "+0.00" becomes "0.00", while negatives keep
                // their "-".
                if (holder.stockChange.getText().toString().equals("+0.00"))
                    holder.stockChange.setText(holder.stockChange.getText().toString().replace("+0.00", "0.00"));
            }
            if (holder.stockPChange != null) {
                String textPChg = stock.getPChange().replace("+", "").replace(",", "");
                holder.stockPChange.setText("" + number.format(Double.parseDouble(textPChg)) + "%");
                if (holder.stockPChange.getText().toString().equals("+0.00%"))
                    holder.stockPChange.setText(holder.stockPChange.getText().toString().replace("+0.00", "0.00"));
            }
            if (holder.stockVolume != null) {
                // Volumes over a threshold are scaled and suffixed: "2,500,000" parses to 2500000,
                // which is over 1000000, and shows as "2.50M". At or under 1000, the raw text such
                // as "1,000" is shown unchanged.
                double voldb = Double.parseDouble(stock.getVolume().replace(",", ""));
                String volume = stock.getVolume();
                if (voldb > 1000000000)
                    volume = (number.format(voldb / 1000000000)).replace("+", "") + "B";
                else if (voldb > 1000000)
                    volume = (number.format(voldb / 1000000)).replace("+", "") + "M";
                else if (voldb > 1000)
                    volume = (number.format(voldb / 1000)).replace("+", "") + "K";
                holder.stockVolume.setText(volume);
            }

            if (holder.stockValue != null) {
                String value = stock.getValue();
                // Text that already has M or B is shown as is; otherwise the number is divided by
                // 1000 and marked M, so "12,340" shows "12.34M".
                if (value.indexOf("M") == -1 && value.indexOf("B") == -1) {
                    double valuedb = Double.parseDouble(stock.getValue().replace(",", ""));
                    value = (number.format(valuedb / 1000)).replace("+", "") + "M";
                }
                holder.stockValue.setText(value);
            }
            if (holder.stockPClose != null) holder.stockPClose.setText(stock.getLastClosePrice());
            if (holder.stockPPrice != null) holder.stockPPrice.setText(stock.getPPrice());

            // One colour from the percent change is used for all six columns; these six views are
            // used without null checks, so the layout must contain each of them.
            int color = context.getResources().getColor(Helper.getTextColorByPChange(Double.parseDouble(stock.getPChange().replace(",", ""))));
            holder.stockChange.setTextColor(color);
            holder.stockPChange.setTextColor(color);
            holder.stockVolume.setTextColor(color);
            holder.stockValue.setTextColor(color);
            holder.stockPClose.setTextColor(color);
            holder.stockPPrice.setTextColor(color);

            // All six are hidden first, then the switch re-shows the one selected by showKey.
            holder.stockChange.setVisibility(View.GONE);
            holder.stockPChange.setVisibility(View.GONE);
            holder.stockVolume.setVisibility(View.GONE);
            holder.stockValue.setVisibility(View.GONE);
            holder.stockPClose.setVisibility(View.GONE);
            holder.stockPPrice.setVisibility(View.GONE);

            switch (showKey) {
                case KEY_CHG:
                    holder.stockChange.setVisibility(View.VISIBLE);
                    break;
                case KEY_PCHG:
                    holder.stockPChange.setVisibility(View.VISIBLE);
                    break;
                case KEY_VAL:
                    holder.stockValue.setVisibility(View.VISIBLE);
                    break;
                case KEY_VOL:
                    holder.stockVolume.setVisibility(View.VISIBLE);
                    break;
                case KEY_PCLOSE:
                    holder.stockPClose.setVisibility(View.VISIBLE);
                    break;
                case KEY_PPRICE:
                    holder.stockPPrice.setVisibility(View.VISIBLE);
                    break;
            }

            if (holder.stockWrapper != null) {
                // setBackgroundResource can replace the view's padding with the drawable's, so the
                // top padding read beforehand is reapplied to all four sides.
                int p = holder.stockWrapper.getPaddingTop();
                holder.stockWrapper.setBackgroundResource(Helper.getBgColorByPChange(Double.parseDouble(stock.getPChange().replace(",", ""))));
                holder.stockWrapper.setPadding(p, p, p, p);
            }

            //alert
            if (holder.alertStatus != null && alertIdList != null) {
                // Looks up stockId, or id when stockId is 0.
                if (isAlertSetting(stock.getStockId() == 0 ? stock.getId() + "" : stock.getStockId() + ""))
                    holder.alertStatus.setVisibility(View.VISIBLE);
                else
                    holder.alertStatus.setVisibility(View.GONE);
            }
        }
        holders[position] = holder;
        return convertView;
    }

    /**
     * Linear scan for an exact string match; an empty list gives false.
     */
    private boolean isAlertSetting(String key) {
        boolean result = false;
        for (int i = 0; i < alertIdList.size(); i++) {
            if (alertIdList.get(i).equals(key))
                result = true;
        }
        return result;
    }

    /**
     * Rewrites the figures of the row last drawn at idx from s, without touching visibility,
     * background or the alert marker, and returns early when that position has not been drawn.
     * Only the views change; the model in data stays as it was.
     */
    public void updatePrice(final int idx, StockModel s) {

        if(holders[idx] == null)
            return;

        if (holders[idx].stockLast != null) {
            Integer colorFrom = context.getResources().getColor(com.norlenia.kschat.R.color.text_default);
            Integer colorTo = context.getResources().getColor(com.norlenia.kschat.R.color.text_default);

            // compare prices as digits only, ignoring separators
            int old_last = Integer.parseInt(holders[idx].stockLast.getText().toString().replace(",", "").replace(".", ""));
            // "1,234.50" becomes 123450, for example. A fall flashes bg_heat_lt2 and a rise
            // bg_heat_gt2; an equal price animates text_default to itself, so nothing visible
            // happens.
            int new_last = Integer.parseInt(s.getLast().replace(",", "").replace(".", ""));

            if(old_last > new_last) {
                colorFrom = context.getResources().getColor(R.color.bg_heat_lt2);
                colorTo = context.getResources().getColor(com.norlenia.kschat.R.color.text_default);
            }
            if(old_last < new_last) {
                colorFrom = context.getResources().getColor(R.color.bg_heat_gt2);
                colorTo = context.getResources().getColor(com.norlenia.kschat.R.color.text_default);
            }

            // Fades the text colour from the flash colour back to text_default over 1000 ms,
            // applying each frame's value through the listener.
            ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
            colorAnimation.setDuration(1000);
            colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    holders[idx].stockLast.setTextColor((Integer) animator.getAnimatedValue());
                }
            });

            // The new text is set before the animation starts, so the flash shows on the new
            // price.
            holders[idx].stockLast.setText(s.getLast());

            colorAnimation.start();
        }

        // Same formatting as getView, so updated rows match freshly drawn ones.
        if (holders[idx].stockChange != null) {
            String textChg = s.getChange().replace("+", "").replace(",", "");
            holders[idx].stockChange.setText("" + number.format(Double.parseDouble(textChg)));
            if (holders[idx].stockChange.getText().toString().equals("+0.00"))
                holders[idx].stockChange.setText(holders[idx].stockChange.getText().toString().replace("+0.00", "0.00"));
        }
        if (holders[idx].stockPChange != null) {
            String textPChg = s.getPChange().replace("+", "").replace(",", "");
            holders[idx].stockPChange.setText("" + number.format(Double.parseDouble(textPChg)) + "%");
            if (holders[idx].stockPChange.getText().toString().equals("+0.00%"))
                holders[idx].stockPChange.setText(holders[idx].stockPChange.getText().toString().replace("+0.00", "0.00"));
        }
        if (holders[idx].stockVolume != null) {
            double voldb = Double.parseDouble(s.getVolume().replace(",", ""));
            String volume = s.getVolume();
            if (voldb > 1000000000)
                volume = (number.format(voldb / 1000000000)).replace("+", "") + "B";
            else if (voldb > 1000000)
                volume = (number.format(voldb / 1000000)).replace("+", "") + "M";
            else if (voldb > 1000)
                volume = (number.format(voldb / 1000)).replace("+", "") + "K";
            holders[idx].stockVolume.setText(volume);
        }
        if (holders[idx].stockValue != null) {
            String value = s.getValue();
            if (value.indexOf("M") == -1 && value.indexOf("B") == -1) {
                double valuedb = Double.parseDouble(s.getValue().replace(",", ""));
                value = (number.format(valuedb / 1000)).replace("+", "") + "M";
            }
            holders[idx].stockValue.setText(value);
        }
        if (holders[idx].stockPClose != null) holders[idx].stockPClose.setText(s.getLastClosePrice());
        if (holders[idx].stockPPrice != null) holders[idx].stockPPrice.setText(s.getPPrice());

        // As in getView, these six setTextColor calls are not null-checked.
        int color = context.getResources().getColor(Helper.getTextColorByPChange(Double.parseDouble(s.getPChange().replace(",", ""))));
        holders[idx].stockChange.setTextColor(color);
        holders[idx].stockPChange.setTextColor(color);
        holders[idx].stockVolume.setTextColor(color);
        holders[idx].stockValue.setTextColor(color);
        holders[idx].stockPClose.setTextColor(color);
        holders[idx].stockPPrice.setTextColor(color);
    }

    /**
     * Replaces the list getView reads, but neither redraws nor resizes holders.
     */
    public void setData(List<StockModel> data)
    {
        this.data = data;
    }

    /**
     * Views of one row; ksExtraRow is the alternative view used for the KSEC_EXTRAROW item.
     */
    static class Holder {
        TextView ksExtraRow;
        LinearLayout stockWrapper;
        TextView stockName;
        TextView stockLast;
        TextView stockChange;
        TextView stockPChange;
        TextView stockVolume;
        TextView stockValue;
        TextView stockPClose;
        TextView stockPPrice;
        LinearLayout benefitLayout;
        ImageView alertStatus;
    }

}
