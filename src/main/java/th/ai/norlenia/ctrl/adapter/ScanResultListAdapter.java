/*
 * Binds a list of StockModel entries to rows that show a name, the last price, the change from the
 * previous close and the percent change, with an optional alert marker. getView reuses a recycled
 * row through the holder kept in its tag. It formats numbers with grouping and two decimals, and
 * it colours the row background from the percent change through Helper. The constructor used
 * decides whether alerts are shown, since only the second one sets alertIdList. getView also
 * writes "0" back into the model when the last close price is missing.
 */
package th.ai.norlenia.ctrl.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ai.market_anyware.ksec.R;

import java.text.DecimalFormat;
import java.util.List;

import th.ai.norlenia.ctrl.Helper;
import th.ai.norlenia.ctrl.model.StockModel;

public class ScanResultListAdapter extends ArrayAdapter<StockModel> {
    Context context;
    int layoutResourceId;
    List<StockModel> data;
    List<String> alertIdList;

    boolean enableChange = false;
    String colShow = "none";

    /**
     * With this constructor alertIdList stays null, so getView never touches the alert icon.
     */
    public ScanResultListAdapter(Context context, int layoutResourceId, List<StockModel> data, String colShow) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
        this.colShow = colShow;
    }

    /**
     * data2 holds alert ids as strings, and each row's id is matched against them by string
     * equality; colShow keeps its default "none".
     */
    public ScanResultListAdapter(Context context, int layoutResourceId, List<StockModel> data,List<String> data2) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
        this.alertIdList = data2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        WeatherHolder holder;

        double dChange = 0;
        double dPChange = 0;

        // The row is inflated and its views looked up only once. A recycled row reads them back
        // from the tag, so every id looked up here must exist in the layout.
        if (row == null) {
            // The context must be an Activity, or this cast throws.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new WeatherHolder();

            holder.stockWrapper = (RelativeLayout) row.findViewById(R.id.stockWrapper);
            holder.stockName = (TextView) row.findViewById(R.id.stockName);
            holder.stockLast = (TextView) row.findViewById(R.id.stockLast);
            holder.stockChange = (TextView) row.findViewById(R.id.stockChange);
            holder.stockPChange = (TextView) row.findViewById(R.id.stockPChange);
            holder.alertIcon = (ImageView) row.findViewById(R.id.alertStatus);
            holder.realvoiceIcon = (ImageView) row.findViewById(R.id.imageRealVoiceActive);

            row.setTag(holder);
        } else {
            holder = (WeatherHolder) row.getTag();
        }


        DecimalFormat formatter = new DecimalFormat("#,##0.00");

        // For a position outside the list, a recycled row keeps its old texts, and only the voice
        // icon below is reset.
        if (data.size() > position && position > -1) {
            StockModel item = data.get(position);

            holder.stockName.setText(item.getName());

            // Blank text and the literal "null" both show 0.00. Any other value is parsed with
            // commas removed, so "1,234.5" shows 1,234.50, and text that does not parse throws
            // here, unlike the change calculation below.
            if (item.getLast() == null || item.getLast().trim().equals("")) {
                holder.stockLast.setText("0.00");
            } else {
                if (!item.getLast().equals("null"))
                    holder.stockLast.setText(formatter.format(Double.parseDouble(item.getLast().replace(",", ""))));
                else
                    holder.stockLast.setText(formatter.format(Double.parseDouble("0.00")));
            }
            // A top padding of -4, scaled by pxtodp, pulls the price text upward.
            holder.stockLast.setPadding(0, pxtodp(-4), 0, 0);

            // The missing close price is replaced in the model itself, so the item still holds "0"
            // after this row is drawn.
            if (item.getLastClosePrice() == null || item.getLastClosePrice().equals("null")) {
                item.setLastClosePrice("0");
            }
            if ((item.getLast() != null && item.getLastClosePrice() != null)) {
                try {
                    // Commas are stripped before parsing; other text that fails to parse makes the
                    // change fall back to 0.
                    dChange = Double.parseDouble(item.getLast().replace(",", "")) - Double.parseDouble(item.getLastClosePrice().replace(",", ""));
                } catch (Exception e) {
                    dChange = 0;
                }

                try {
                    // Example: last "105" and close "100" give dChange 5 and dPChange 5, shown as
                    // 5.00 and " (5.00%)".
                    dPChange = dChange / Double.parseDouble(item.getLastClosePrice().replace(",", "")) * 100;
                } catch (Exception e) {
                    dPChange = 0;
                }

                holder.stockChange.setText(formatter.format(dChange));
                holder.stockPChange.setText(" (" + formatter.format(dPChange) + "%)");
                holder.stockPChange.setPadding(0, pxtodp(-4), 0, 0);

                // The wrapper's top padding is read before setBackgroundResource and reapplied on
                // all four sides, because setting a background can replace the view's padding with
                // the drawable's.
                int pix = holder.stockWrapper.getPaddingTop();
                holder.stockWrapper.setBackgroundResource(Helper.getBgColorByPChange(dPChange));
                holder.stockWrapper.setPadding(pix, pix, pix, pix);

            }
            if (holder.alertIcon != null && alertIdList!=null) {
                // A stock id of 0 falls back to the model's id, so the alert match uses whichever
                // of the two is set.
                if (isAlertSetting(item.getStockId() == 0 ?  item.getId() +"" : item.getStockId()  +"")) {
                    holder.alertIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.alertIcon.setVisibility(View.GONE);
                }
            }
        }

        holder.realvoiceIcon.setVisibility(View.INVISIBLE);

        return row;
    }

    /**
     * Compares id against every entry of alertIdList, which getView has already checked is
     * non-null. The loop keeps going after a match, and an empty list gives false.
     */
    private boolean isAlertSetting(String id){
        boolean res = false;


        for (int i = 0; i< alertIdList.size();i++){
            if (alertIdList.get(i).equals(id))
                res = true;
        }

        return res;
    }

    /**
     * Caches a row's child views so that a recycled row skips findViewById.
     */
    static class WeatherHolder {
        RelativeLayout stockWrapper;
        TextView stockName;
        TextView stockLast;
        TextView stockChange;
        TextView stockPChange;
        ImageView alertIcon;
        ImageView realvoiceIcon;
    }

    private int pxtodp(int dp) {
        // Multiplies the value by the screen's horizontal dpi divided by the default density of
        // 160, then rounds. For example, -4 at 320 xdpi gives -8.
        return Math.round(dp * (getContext().getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }
}
