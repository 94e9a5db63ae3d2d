/*
 * Binds a list of portfolio holdings to rows that show symbol, volume, realized and unrealized
 * profit and loss, indicator charts and two proportional bars comparing market value with actual
 * average cost. Each row's views are found once, kept in a FeedListHolder and stored in
 * listHolders by position. Later calls can then rewrite every row already built without going
 * through getView: setChangeData for fresh values, the bar tap toggle, chart taps and moveTitleBar
 * for horizontal offset. The isPriceShow flag is shared by all rows, and bar widths in every row
 * are scaled against one maximum computed from the whole list in the constructor.
 */
package th.ai.norlenia.ctrl.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ai.market_anyware.ksec.R;
import com.github.mikephil.charting.charts.HorizontalBarChart;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import th.ai.norlenia.ctrl.Flurry;
import th.ai.norlenia.ctrl.Helper;
import th.ai.norlenia.ctrl.model.ChartConfigModel;
import th.ai.norlenia.ctrl.model.ChartListModel;
import th.ai.norlenia.ctrl.model.FolioStockModel;
import th.ai.norlenia.ctrl.model.LoginDataModel;
import th.ai.norlenia.ctrl.util.MPAndroidChartUtilForFolioDetai;

public class FolioBalanceAdapter extends ArrayAdapter<FolioStockModel>
{
    String TAG = "FLF";
    Flurry flurry;
    Context context;
    int layoutResourceId;
    List<FolioStockModel> data = null;
    /**
     * One holder per data position, filled the first time that position's row is inflated; slots
     * stay null for rows never built, and every bulk update skips them.
     */
    FeedListHolder[] listHolders = null;
    FeedListHolder holder = null;
    /**
     * Last horizontal offset given to moveTitleBar, reapplied by getView so titles of rows built
     * later line up with the others.
     */
    int lastPosition = 0;
    LayoutInflater inflater;

    /**
     * false shows last price and average cost in the bar texts, true shows market value and actual
     * average cost; one flag for all rows, flipped by barHolderOnClick.
     */
    private boolean isPriceShow = false;
    LoginDataModel ldm;
    DecimalFormat decimalFormat = new DecimalFormat("#,##0.00");
    DecimalFormat decimalFormatNoPoint = new DecimalFormat("#,##0");
    MPAndroidChartUtilForFolioDetai mpcUtil;
    /**
     * Common scale for both bars in every row, computed once from the list passed to the
     * constructor.
     */
    double maxStockMarketValue = 0.0;
    int width;

    private List<ChartListModel> chartListModel;

    /**
     * The context must be an Activity, because the inflater is taken from it by cast. listHolders
     * gets one slot per item present now, so positions used later must stay below that size.
     */
    public FolioBalanceAdapter(Context context, int layoutResourceId, List<FolioStockModel> data, LoginDataModel _ldm)
    {
        super(context, layoutResourceId, data);
        this.context = context;
        this.ldm = _ldm;
        this.data = data;
        maxStockMarketValue = getMaxStockMarketValue(data);
        inflater = ((Activity) context).getLayoutInflater();
        listHolders = new FeedListHolder[data.size()];
        mpcUtil = new MPAndroidChartUtilForFolioDetai(context);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        width = display.getWidth();
    }

    public void setFlurry(Flurry flurry) {
        this.flurry = flurry;
    }

    /**
     * Returns the largest of any item's market value and actual average cost, so both bars share
     * one scale; e.g. items (market 120, cost 80) and (market 90, cost 150) give 150. An empty
     * list returns 0.
     */
    public double getMaxStockMarketValue(List<FolioStockModel> instrumentList)
    {
        double temp = 0;
        for (int i = 0; i < instrumentList.size(); i++)
        {
            if (instrumentList.get(i).getStockMarketValue() > temp) {
                temp = instrumentList.get(i).getStockMarketValue();
            }

            if (instrumentList.get(i).getActualAverageCost() > temp) {
                temp = instrumentList.get(i).getActualAverageCost();
            }
        }
        return temp;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent)
    {
        View row = convertView;

        if (row == null)
        {
            row = inflater.inflate(R.layout.ksec_row_folio_balance, parent, false);

            holder = new FeedListHolder();
            holder.relativeLayout = (RelativeLayout) row.findViewById(com.norlenia.kschat.R.id.relativeLayout);
            holder.chart_lay = (LinearLayout) row.findViewById(R.id.chart_lay);
            holder.flagLay = (LinearLayout) row.findViewById(R.id.flagLay);
            holder.barHolder = (LinearLayout) row.findViewById(R.id.barHolder);
            holder.marketValueBar = (LinearLayout) row.findViewById(R.id.marketValueBar);
            holder.actualAverageCostBar = (LinearLayout) row.findViewById(R.id.actualAverageCostBar);
            holder.horizontalBarChart = (HorizontalBarChart) row.findViewById(R.id.horizontalBarChart);
            holder.titlebar = (RelativeLayout) row.findViewById(R.id.titlebar);
            holder.title = (TextView) row.findViewById(androidx.media.R.id.title);
            holder.volValue = (TextView) row.findViewById(R.id.volValue);
            holder.puplValue = (TextView) row.findViewById(R.id.puplValue);
            holder.uplValue = (TextView) row.findViewById(R.id.uplValue);
            holder.rplValue = (TextView) row.findViewById(R.id.rplValue);
            holder.marketValue = (TextView) row.findViewById(R.id.marketValue);
            holder.actualAverageCost = (TextView) row.findViewById(R.id.actualAverageCost);

            List<ChartListModel> chartListModel = data.get(position).getChartListModel();
            this.chartListModel = data.get(position).getChartListModel();
            holder.title.setText(data.get(position).getSymbol() + data.get(position).getFlag());
            holder.volValue.setText(decimalFormatNoPoint.format(data.get(position).getAvailableVolume()));

            // Every row's bar area shares one listener, so a tap on any row toggles the display
            // mode for all rows.
            holder.barHolder.setOnClickListener(barHolderOnClick);

            // Charts, flags and P/L texts are bound only for active items; inactive rows keep the
            // layout defaults there, and still get title, volume, bars and the average-cost line
            // below.
            if (data.get(position).isActive())
            {
                int investorTypeId = ldm.getInvesterTypeID();
                View[] chartView = mpcUtil.getChartList(parent, chartListModel, investorTypeId);
                // mChartConfig is indexed from zero while investor type ids start at 1, hence the
                // minus one; chart view i is paired with config entry i.
                ChartConfigModel[] chartModel = mpcUtil.mChartConfig[investorTypeId - 1];

                for (int i = 0; i < chartView.length; i++)
                {

                    // The label tag lets chartOnClick find the same chart in every row.
                    chartView[i].setTag(chartModel[i].getLabel());
                    chartView[i].setOnClickListener(new chartOnClick(chartModel[i]));

                    holder.chart_lay.addView(chartView[i]);

                }

                holder.rplValue.setTextColor(Helper.bindColorNumber(context, data.get(position).getRealizedPL(), 1));
                holder.rplValue.setText(Helper.setDecimalFormat(data.get(position).getRealizedPL()));

                for (int i = 0; i < data.get(position).getFlags().size(); i++)
                {
                    holder.flagLay.addView(getTextView(data.get(position).getFlags().get(i)));
                }
                // Unrealized P/L and the bar texts are skipped when the amount is 0 and the flag
                // is "(R)"; such rows keep the layout defaults for them.
                if (!(data.get(position).getAmount() == 0 && data.get(position).getFlag().equals("(R)")))
                {
                    holder.puplValue.setText(data.get(position).getStockUnrealizedPL100());
                    holder.puplValue.setTextColor(Helper.bindColorNumber(context, data.get(position).getStockUnrealizedPL100Double(), 0));

                    holder.uplValue.setText(Helper.setDecimalFormat(data.get(position).getStockUnrealizedPL()));
                    holder.uplValue.setTextColor(Helper.bindColorNumber(context, data.get(position).getStockUnrealizedPL(), 0));

                    if (isPriceShow)
                    {
                        holder.marketValue.setText(decimalFormat.format(data.get(position).getStockMarketValue()));
                        holder.actualAverageCost.setText(decimalFormat.format(data.get(position).getActualAverageCost()));
                    }
                    else
                    {
                        holder.marketValue.setText(decimalFormat.format(data.get(position).getLastPrice()));
                        holder.actualAverageCost.setText(decimalFormat.format(data.get(position).getAverageCost()));
                    }
                }

            }

            // Runs after the active branch, so while prices are hidden this replaces the average
            // cost written above with getAverageCost(true), for active and inactive items alike.
            if (!isPriceShow) {
                holder.actualAverageCost.setText(decimalFormat.format(data.get(position).getAverageCost(true)));
            }

            // Yellow when last price equals average cost; above cost gives green and below gives
            // red, both swapped for "(S)" items. colorSet[1] paints the market value bar and
            // colorSet[0] the cost bar.
            int[] colorSet = MPAndroidChartUtilForFolioDetai.colorYlw;

            if (data.get(position).getLastPrice() > data.get(position).getAverageCost()) {
                if (data.get(position).getFlag().equals("(S)")) {
                    colorSet = MPAndroidChartUtilForFolioDetai.colorRed;
                } else {
                    colorSet = MPAndroidChartUtilForFolioDetai.colorGrn;
                }
            }

            if (data.get(position).getLastPrice() < data.get(position).getAverageCost()) {
                if (data.get(position).getFlag().equals("(S)")) {
                    colorSet = MPAndroidChartUtilForFolioDetai.colorGrn;
                } else {
                    colorSet = MPAndroidChartUtilForFolioDetai.colorRed;
                }
            }

            // Width 0 with a weight lets LinearLayout size each bar in proportion to getBarWide;
            // the -1 height is MATCH_PARENT.
            holder.marketValueBar.setLayoutParams(new LinearLayout.LayoutParams(0, -1, getBarWide(data.get(position).getStockMarketValue())));
            holder.marketValueBar.setBackgroundColor(context.getResources().getColor(colorSet[1]));
            holder.actualAverageCostBar.setLayoutParams(new LinearLayout.LayoutParams(0, -1, getBarWide(data.get(position).getActualAverageCost())));
            holder.actualAverageCostBar.setBackgroundColor(context.getResources().getColor(colorSet[0]));

            // Only the first holder made for a position is kept, so a later inflation of the same
            // position does not replace it.
            if (holder != null && listHolders[position] == null)
                listHolders[position] = holder;
        }

        // Reapplies the stored offset so a newly built row lines up with rows already on screen.
        moveTitleBar(lastPosition, 0);
        row.setTag(holder);
        return row;
    }

    /**
     * Percentage of the shared maximum, rounded, used as a layout weight; e.g. 50 against a
     * maximum of 200 gives 25, and the largest value in the list gives 100.
     */
    private int getBarWide(double stockMarketValue) {
        float temp = ((float)((stockMarketValue) / maxStockMarketValue) * 100);
        return Math.round(temp);
    }

    /**
     * Builds one flag label: full width, centred text, 9 dp gap above it, on the flag background
     * colour.
     */
    private TextView getTextView(String text)
    {
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, getPxFromDp(9), 0, 0);
        textView.setBackgroundColor(context.getResources().getColor(R.color.flags_bg));
        textView.setTextColor(context.getResources().getColor(com.norlenia.kschat.R.color.text_default));
        textView.setLayoutParams(lp);
        return textView;
    }

    /**
     * Converts dp to pixels for the display density, truncating; e.g. 9 dp at density 2.0 gives 18
     * px.
     */
    private int getPxFromDp(int dp)
    {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Pushes fresh values for one position straight into its kept holder, following the same
     * active and "(R)" rules as getView; nothing happens if that row was never built. The position
     * indexes both listHolders and the new list, so the new list must keep the same order.
     */
    public void setChangeData(int position, List<FolioStockModel> _instumentListModel)
    {
        if (listHolders[position] != null)
        {
            listHolders[position].volValue.setText(decimalFormatNoPoint.format(_instumentListModel.get(position).getAvailableVolume()));

            if (_instumentListModel.get(position).isActive())
            {
                listHolders[position].rplValue.setTextColor(Helper.bindColorNumber(context, _instumentListModel.get(position).getRealizedPL(), 1));
                listHolders[position].rplValue.setText(decimalFormat.format(_instumentListModel.get(position).getRealizedPL()));

                if (!(_instumentListModel.get(position).getAmount() == 0 && _instumentListModel.get(position).getFlag().equals("(R)")))
                {
                    listHolders[position].puplValue.setText(_instumentListModel.get(position).getStockUnrealizedPL100());
                    listHolders[position].puplValue.setTextColor(Helper.bindColorNumber(context, _instumentListModel.get(position).getStockUnrealizedPL100Double(), 0));

                    listHolders[position].uplValue.setText(Helper.setDecimalFormat(_instumentListModel.get(position).getStockUnrealizedPL()));
                    listHolders[position].uplValue.setTextColor(Helper.bindColorNumber(context, _instumentListModel.get(position).getStockUnrealizedPL(), 0));

                    if (isPriceShow) {
                        listHolders[position].marketValue.setText(decimalFormat.format(_instumentListModel.get(position).getStockMarketValue()));
                        listHolders[position].actualAverageCost.setText(decimalFormat.format(_instumentListModel.get(position).getActualAverageCost()));
                    } else {
                        listHolders[position].marketValue.setText(decimalFormat.format(_instumentListModel.get(position).getLastPrice()));
                        listHolders[position].actualAverageCost.setText(decimalFormat.format(_instumentListModel.get(position).getAverageCost()));
                    }
                }
            } else {
                // Inactive items only get the average cost refreshed, and only while prices are
                // hidden.
                if (!isPriceShow) {
                    listHolders[position].actualAverageCost.setText(decimalFormat.format(_instumentListModel.get(position).getAverageCost(true)));
                }
            }
        }
    }

    /**
     * Flips the mode shared by all rows, then rewrites every built row at once.
     */
    View.OnClickListener barHolderOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            isPriceShow = !isPriceShow;
            updateBarHolder();
        }
    };

    /**
     * Rewrites only the two bar texts of each built row from data, for every built row whatever
     * its active state; P/L texts, colours and bar widths stay as they are.
     */
    private void updateBarHolder()
    {
        for (int position = 0; position < listHolders.length; position++)
        {
            // rows that were never shown have no holder yet
            if (listHolders[position] == null)
                continue;

            if (isPriceShow)
            {
                listHolders[position].marketValue.setText(decimalFormat.format(data.get(position).getStockMarketValue()));
                listHolders[position].actualAverageCost.setText(decimalFormat.format(data.get(position).getActualAverageCost()));
            }
            else
            {
                listHolders[position].marketValue.setText(decimalFormat.format(data.get(position).getLastPrice()));
                listHolders[position].actualAverageCost.setText(decimalFormat.format(data.get(position).getAverageCost()));
            }
        }
    }

    /**
     * Moves each built row's title to x = listTopPosition pixels and remembers it in lastPosition
     * so getView applies the same offset to rows built later.
     */
    public void moveTitleBar(int listTopPosition, int position)
    {
        lastPosition = listTopPosition;
        for (int i = 0; i < listHolders.length; i++)
        {
            if (listHolders[i] != null)
            {
                listHolders[i].title.setX(listTopPosition);
            }
        }
    }

    /**
     * View references of one row, found once at inflation and reused by all later updates.
     */
    static class FeedListHolder
    {
        RelativeLayout relativeLayout;
        public RelativeLayout titlebar;
        public TextView title;
        public TextView volValue;
        HorizontalBarChart horizontalBarChart;
        public TextView marketValue;
        public TextView puplValue;
        public TextView uplValue;
        public TextView rplValue;
        public TextView actualAverageCost;
        LinearLayout actualAverageCostBar;
        LinearLayout marketValueBar;
        LinearLayout barHolder;
        LinearLayout flagLay;
        LinearLayout chart_lay;
    }

    /**
     * Sends a click event whose type is the style, a dash and the upper-cased label, e.g. style
     * "x" and label "abc" give "x-ABC". setFlurry must have been called first, since flurry is
     * used directly.
     */
    private void flurryKSECEventSender(String type, String message) {
        Map<String, String> articleParams = new HashMap<String, String>();
        articleParams.put("type", "" + type + "-" + message.toUpperCase());
        flurry.eventSender("click stock indicator", articleParams, 2);
    }

    /**
     * One listener per chart view, holding its config so its label matches the tag set on that
     * chart in getView.
     */
    class chartOnClick implements View.OnClickListener {

        ChartConfigModel model;
        String label;

        public chartOnClick(ChartConfigModel model) {
            this.model = model;
            this.label = model.getLabel();
        }

        @Override
        public void onClick(View v) {
            for (int i = 0; i < listHolders.length; i++) {
                if (listHolders[i] != null) {
                    for (int j = 0; j < listHolders[i].chart_lay.getChildCount(); j++) {
                        if (listHolders[i].chart_lay.getChildAt(j) instanceof RelativeLayout) {
                            RelativeLayout relativeLayout = (RelativeLayout) listHolders[i].chart_lay.getChildAt(j);
                            if (relativeLayout.getTag().toString().equals(label)) {
                                RelativeLayout textDetailLay = (RelativeLayout) relativeLayout.findViewById(com.norlenia.kschat.R.id.textDetailLay);
                                if (textDetailLay.getVisibility() == 0) {
                                    textDetailLay.setVisibility(View.INVISIBLE);
                                } else {
                                    textDetailLay.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                }
            }

            flurryKSECEventSender(model.getStyle(), model.getLabel());

            Log.d(TAG, "onClick() called with " + "v = [" + label + "]");
        }
    }
}
