/*
 * Binds one list row per portfolio account: summary text, two vertical stacked-bar charts built
 * from the same realized and unrealized profit-and-loss history, and a horizontal bar for the
 * account's current values. getView inflates a row and builds its charts through initBarChart and
 * initHorizontaBarChart, both of which turn each pair of values into a two-segment stack with
 * getBarChartSet. It then fills the text through drawTextValue and caches the row's holder in
 * listHolders by position. Tapping a history bar runs valueSelectListener, which swaps the summary
 * layouts for a dated detail panel and restores them after three seconds. updateData and
 * moveTitleBar later act only on holders already cached, and the horizontal charts take their
 * scale from maxUnrealized, which is computed over the whole list.
 */
package th.ai.norlenia.ctrl.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ai.market_anyware.ksec.R;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

import th.ai.norlenia.ctrl.Flurry;
import th.ai.norlenia.ctrl.Helper;
import th.ai.norlenia.ctrl.model.FolioAccountModel;
import th.ai.norlenia.mainpage.portfolio.FolioDetailActivity;
import th.ai.norlenia.mainpage.portfolio.FolioFragment;

public class FolioAdapter extends ArrayAdapter<FolioAccountModel>{
    Context context;
    int layoutResourceId;
    String TAG = "FLF";
    private List<FolioAccountModel> data = null;
    /**
     * Indexed by list position and sized to the list given to the constructor. An entry is filled
     * the first time its row is inflated and is not replaced afterwards. moveTitleBar,
     * updateShowingValue and updateRefreshChart reach rows only through this array.
     */
    FeedListHolder[] listHolders = null;
    /**
     * The holder most recently created in getView; getView tags every row it returns with this
     * field.
     */
    FeedListHolder holder = null;
    /**
     * Last left offset passed to moveTitleBar.
     */
    int lastPosition = 0;
    int width;
    /**
     * Sum of every account's market value, held in an int. getNetworth clears and recomputes it
     * before each percentage is formed.
     */
    int netWorth = 0;
    /**
     * Largest absolute unrealized profit or loss among all accounts, used as the symmetric range
     * of every horizontal chart so their bars share one scale. Example: values 120, -450 and 80
     * give 450, so each chart spans -450 to 450.
     */
    double maxUnrealized = 0;
    /**
     * Bound to the looper of the thread that creates the adapter; it runs the delayed restore of
     * the summary layouts.
     */
    final Handler handler = new Handler();
    Calendar calendar;
    /**
     * Example: 1234567.5 is shown as 1,234,567.50.
     */
    DecimalFormat decimalFormat = new DecimalFormat("#,##0.00");
    Activity activity;
    /**
     * Picked by index in getBarChartSet: indexes 0 and 1 color segments at or above zero, and 2
     * and 3 color segments at or below zero.
     */
    int[] colorRes = {R.color.uper1,R.color.uper2,R.color.dwnr1,R.color.dwnr2};
    /**
     * Must be set through setFlurry before any row is clicked, because the click handler sends its
     * event through this field.
     */
    Flurry flurry;
    /**
     * The holder cache is sized here from the initial list, so positions used later must stay
     * below this size. maxUnrealized is computed at once because getView builds the horizontal
     * charts from it.
     */
    public FolioAdapter(Context context, int layoutResourceId, List<FolioAccountModel> data, int width, Activity activity){
        super(context, layoutResourceId, data);
        this.activity = activity;
        this.context = context;
        this.data = data;
        listHolders = new FeedListHolder[data.size()];
        this.width = width;
        netWorth = 0;
        updateMaxUnrealized();
    }

    public void setFlurry(Flurry flurry){
        this.flurry = flurry;
    }

    /**
     * Scans the current list once and keeps the largest absolute unrealized value. It starts from
     * 0, so an empty list leaves 0.
     */
    private void updateMaxUnrealized(){
        maxUnrealized = 0;
        for(int i = 0; i < data.size(); i++){
            netWorth += data.get(i).getStockMarketValue();
            if(maxUnrealized < Math.abs(data.get(i).getUnRealizedPL())) maxUnrealized = Math.abs(data.get(i).getUnRealizedPL());
        }
    }

    /**
     * Views are looked up, charts built and text bound only when no recycled view is passed in. A
     * recycled view is returned with its existing content. Position fixes the roundpoint color,
     * the charts and the click target at inflation time.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView;

        if (row == null) {
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            row = inflater.inflate(R.layout.ksec_row_folio, parent, false);
            holder = new FeedListHolder();
            holder.relativeLayout = (RelativeLayout)row.findViewById(R.id.relativeLayout);

            holder.barLay = (RelativeLayout)row.findViewById(R.id.barLay);
            holder.horizontalBarChart = (HorizontalBarChart)row.findViewById(R.id.horizontalBarChart);
            holder.barChartMate = (BarChart)row.findViewById(R.id.barChartMate);
            holder.barChart = (BarChart)row.findViewById(R.id.barChart);

            holder.titlebar = (RelativeLayout) row.findViewById(R.id.titlebar);
            holder.title = (TextView)row.findViewById(R.id.title);
            holder.netWorth = (TextView)row.findViewById(R.id.netWorth);
            holder.unrealizedPl = (TextView)row.findViewById(R.id.unrealizedPl);
            holder.unrealizedPl100 = (TextView)row.findViewById(R.id.unrealizedPl100);
            holder.realizedPl = (TextView)row.findViewById(R.id.realizedPl);

            holder.netWorth2 = (TextView)row.findViewById(R.id.netWorth2);
            holder.unrealizedPl2 = (TextView)row.findViewById(R.id.unrealizedPl2);
            holder.unrealizedPl1002 = (TextView)row.findViewById(R.id.unrealizedPl1002);
            holder.realizedPl2 = (TextView)row.findViewById(R.id.realizedPl2);

            holder.creditLimitTitle = (TextView)row.findViewById(R.id.creditLimitTitle);
            holder.creditLimit = (TextView)row.findViewById(R.id.creditLimit);
            holder.lineAvailableTitle = (TextView)row.findViewById(R.id.lineAvailableTitle);
            holder.lineAvailable = (TextView)row.findViewById(R.id.lineAvailable);
            holder.cashBalanceTitle = (TextView)row.findViewById(R.id.cashBalanceTitle);
            holder.cashBalance = (TextView)row.findViewById(R.id.cashBalance);

            holder.dateTime= (TextView)row.findViewById(R.id.dateTime);
            holder.chartDetailReal = (TextView)row.findViewById(R.id.chartDetailReal);
            holder.chartDetailUnreal = (TextView)row.findViewById(R.id.chartDetailUnreal);
            holder.next = (ImageView)row.findViewById(R.id.next);
            holder.roundpoint = (ImageView)row.findViewById(R.id.roundpoint);

            holder.firstDetailLay = (LinearLayout)row.findViewById(R.id.firstDetailLay);
            holder.firstDetailLay2 = (LinearLayout)row.findViewById(R.id.firstDetailLay2);
            holder.secDetailLay = (LinearLayout)row.findViewById(R.id.secDetailLay);
            holder.chartDetailLay = (LinearLayout)row.findViewById(R.id.chartDetailLay);

            // The detail panel takes half the display width; moveTitleBar later places it at the
            // middle of the width given to the constructor.
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            // This local display width shadows the width field for the rest of the block.
            int width = wm.getDefaultDisplay().getWidth();
            wm.getDefaultDisplay().getHeight();
            holder.chartDetailLay.setLayoutParams(new RelativeLayout.LayoutParams(width/2, RelativeLayout.LayoutParams.MATCH_PARENT));

            // Cycles through three colors by position; for example, position 4 uses index 1.
            holder.roundpoint.setColorFilter(context.getResources().getColor(FolioFragment.colorList[position%3]));

            // Both vertical charts get the same history and the same holder, so a tap in either
            // one updates this row's single detail panel.
            initBarChart(holder.barChart, data.get(position), holder);
            initBarChart(holder.barChartMate, data.get(position), holder);

            initHorizontaBarChart(holder.horizontalBarChart, data.get(position));

            // Visibility is first set back to visible. An empty history then hides the charts with
            // INVISIBLE, which keeps their space in the layout.
            holder.barChart.setVisibility(View.VISIBLE);
            holder.barChartMate.setVisibility(View.VISIBLE);
            if(data.get(position).getPlHistorys().length() < 1) holder.barChart.setVisibility(View.INVISIBLE);
            if(data.get(position).getPlHistorys().length() < 1) holder.barChartMate.setVisibility(View.INVISIBLE);
            drawTextValue(holder, position);

            // The listener captures this position, so a click opens the account at the position
            // the row was inflated for. The model reaches the detail screen as Gson JSON under the
            // key FolioAccountModel.
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, FolioDetailActivity.class);
                    intent.putExtra("FolioAccountModel", new Gson().toJson(data.get(position)));
                    context.startActivity(intent);
                    flurryKSECSender(data.get(position).getTypeName());
                }
            });

            // Only the first holder for a position is kept; a later inflation at the same position
            // does not replace it.
            if(holder != null && listHolders[position] == null) listHolders[position] = holder;
        }
        row.setTag(holder);
        return row;
    }

    /**
     * Writes the same account values into both the first and the second set of summary views, each
     * colored by Helper.bindColorNumber from its value. Credit limit, line available and cash
     * balance use decimalFormat.
     */
    private void drawTextValue(FeedListHolder holder, int position){
        holder.title.setText(data.get(position).getTypeName());

        holder.netWorth.setText(Helper.bindNumberFormat(data.get(position).getStockMarketValue()) + " ("+getStockMarketValue100(data.get(position).getStockMarketValue())+")");
        holder.unrealizedPl.setText(Helper.bindNumberFormat(data.get(position).getUnRealizedPL(), true));
        holder.unrealizedPl.setTextColor(Helper.bindColorNumber(context, data.get(position).getUnRealizedPL(), 0));
        holder.unrealizedPl100.setText("("+data.get(position).getUnrealizedPL100()+")");
        holder.unrealizedPl100.setTextColor(Helper.bindColorNumber(context, data.get(position).getUnrealizedPL100Double(), 0));
        holder.realizedPl.setText(Helper.bindNumberFormat(data.get(position).getRealizedPL(), true));
        holder.realizedPl.setTextColor(Helper.bindColorNumber(context, data.get(position).getRealizedPL(), 1));

        holder.netWorth2.setText(Helper.bindNumberFormat(data.get(position).getStockMarketValue()) + " ("+getStockMarketValue100(data.get(position).getStockMarketValue())+")");
        holder.unrealizedPl2.setText(Helper.bindNumberFormat(data.get(position).getUnRealizedPL(), true));
        holder.unrealizedPl2.setTextColor(Helper.bindColorNumber(context, data.get(position).getUnRealizedPL(), 0));
        holder.unrealizedPl1002.setText("("+data.get(position).getUnrealizedPL100()+")");
        holder.unrealizedPl1002.setTextColor(Helper.bindColorNumber(context, data.get(position).getUnrealizedPL100Double(), 0));
        holder.realizedPl2.setText(Helper.bindNumberFormat(data.get(position).getRealizedPL(), true));
        holder.realizedPl2.setTextColor(Helper.bindColorNumber(context, data.get(position).getRealizedPL(), 1));

        holder.creditLimit.setText(decimalFormat.format(data.get(position).getCreditLimit()));
        holder.lineAvailable.setText(decimalFormat.format(data.get(position).getLineAvailable()));
        holder.cashBalance.setText(decimalFormat.format(data.get(position).getCashBalance()));
        // Integer.parseInt throws on a type that is not a whole number. When the type parses to 6,
        // the cash balance row is relabeled and shows the excess equity instead.
        if(Integer.parseInt(data.get(position).getType()) == 6){
            holder.cashBalanceTitle.setText(context.getResources().getString(R.string.excess_equity));
            holder.cashBalance.setText(decimalFormat.format(data.get(position).getExcessEquity()));
        }
    }

    /**
     * Gives one account's share of the total market value across all accounts, recomputed on every
     * call. Example: 250 out of a total of 1000 gives 25.00%. A zero total returns 0.00 with no
     * percent sign. String.format uses the default locale, so the decimal separator follows the
     * device.
     */
    public String getStockMarketValue100(double aStockMarketValue){
        String resultCal;
        int netWorth = getNetworth();
        if(netWorth != 0){
            resultCal = String.format("%.2f", (aStockMarketValue*100/netWorth)) +"%";
        } else {
            resultCal = "0.00";
        }
        return resultCal;
    }

    /**
     * Clears netWorth and sums the market values of the current list, so the field matches the
     * list after this call.
     */
    private int getNetworth(){
        netWorth = 0;
        for(int i = 0; i < data.size(); i++){
            netWorth += data.get(i).getStockMarketValue();
        }
        return netWorth;
    }

    /**
     * Caches the views of one row, plus the selection counter that lets a delayed restore tell
     * whether it still belongs to the latest tap.
     */
    static class FeedListHolder {
        public RelativeLayout titlebar;
        RelativeLayout barLay, relativeLayout;
        public TextView title, netWorth , unrealizedPl , unrealizedPl100, realizedPl,
                netWorth2 , unrealizedPl2 , unrealizedPl1002, realizedPl2,
                creditLimitTitle, creditLimit, lineAvailableTitle, lineAvailable, cashBalanceTitle, cashBalance;
        public TextView dateTime ,
                chartDetailReal ,
                chartDetailUnreal;
        public ImageView roundpoint, next;
        LinearLayout firstDetailLay, firstDetailLay2,secDetailLay, chartDetailLay;
        BarChart barChart , barChartMate;
        HorizontalBarChart horizontalBarChart;
        public int lastDetailVisibleSec = 0;
        public int currentDetailVisibleSec = 0;
    }

    /**
     * Builds a chart with its opening animation; getView uses this on first inflation.
     */
    private void initBarChart(BarChart barchart , FolioAccountModel data,FeedListHolder holder){
        initBarChart(barchart , data , true, holder);
    }

    /**
     * Adds one stacked bar per history entry at x equal to its index, so the selection listener
     * can turn x back into a history index. The last bar shows the account's current realized and
     * unrealized values instead of that entry's stored ones. isRN turns on the 1500 ms rise
     * animation; refreshes pass false.
     */
    private void initBarChart(BarChart barchart , FolioAccountModel data, boolean isRN, FeedListHolder holder){

        JSONArray plHistorys = data.getPlHistorys();
        // The y range starts at plus or minus 200 and only widens. Example: bars of 150 and -350
        // give a range of -350 to 350, which keeps zero in the middle.
        float maxBarValue = 200;
        int size = plHistorys.length();
        ArrayList<IBarDataSet> stackList = new ArrayList<>();
        for (int i = 0; i < size; i++){
            float realized = (float) plHistorys.optJSONObject(i).optDouble("realizedPL",0);
            float unrealized = (float) plHistorys.optJSONObject(i).optDouble("unrealizedPL",0);
            if(i == size -1){
                realized = (float)data.getRealizedPL();
                unrealized = (float)data.getUnRealizedPL();
            }

            if(Math.abs(realized) > maxBarValue) maxBarValue = Math.abs(realized);
            if(Math.abs(unrealized) > maxBarValue) maxBarValue =  Math.abs(unrealized);
            stackList.add(getBarChartSet(i , realized , unrealized));
        }

        // Each bar is its own data set, which lets every bar carry its own pair of segment colors.
        final BarData barData = new BarData(stackList);

        barchart.getAxisRight().setEnabled(false);
        XAxis xAxis = barchart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTH_SIDED);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawLabels(false);

        YAxis yAxis = barchart.getAxisLeft();
        yAxis.setDrawAxisLine(false);
        yAxis.setDrawGridLines(false);
        yAxis.setDrawLabels(false);
        // The explicit bounds, with start-at-zero turned off, keep the range symmetric instead of
        // anchored at zero.
        yAxis.setStartAtZero(false);
        yAxis.setAxisMaxValue(maxBarValue);
        yAxis.setAxisMinValue(-maxBarValue);

        barData.setDrawValues(false);
        barchart.setData(barData);
        barchart.setDrawGridBackground(false);
        barchart.setDrawBarShadow(false);
        barchart.setDrawValueAboveBar(false);

        //stop drawValue
        barchart.setMaxVisibleValueCount(0);
        barchart.getDescription().setEnabled(false);
        barchart.setPinchZoom(false);
        barchart.setScaleEnabled(false);
        barchart.setDoubleTapToZoomEnabled(false);
        // Touch stays on for selection while zoom and scaling are off, so a tap only highlights a
        // bar.
        barchart.setTouchEnabled(true);
        barchart.setOnChartValueSelectedListener(new valueSelectListener(holder , data, barchart));
        barchart.setAutoScaleMinMaxEnabled(false);

        Legend legend = barchart.getLegend();
        legend.setEnabled(false);
        if(isRN) barchart.animateY(1500, Easing.EasingOption.EaseInOutQuad);
    }

    /**
     * Builds a single two-segment stacked bar at x = index. When both values share a sign, the
     * smaller magnitude is stacked first and the difference second, so the segments add up to the
     * larger magnitude. For example, 300 and 100 give segments 100 and 200 reaching 300, and -100
     * and -300 give -200 and -100 reaching -300. Otherwise the two values are stacked as given,
     * one on each side of zero.
     */
    private BarDataSet getBarChartSet( int index, float valueZero, float value){
        BarDataSet stackBarDataSet;
        ArrayList<BarEntry> barEntry = new ArrayList<>();
        ArrayList<Integer> colors = new ArrayList<>();

        // A product above zero means both values are nonzero and share a sign; a zero value falls
        // to the opposite-sign branch.
        if(valueZero*value > 0){
            if(valueZero > 0){
                if(valueZero > value){
                    colors.add(context.getResources().getColor(colorRes[1]));
                    colors.add(context.getResources().getColor(colorRes[0]));
                    barEntry.add(new BarEntry(index , new float[]{(value), (valueZero-value)}));

                } else {
                    colors.add(context.getResources().getColor(colorRes[0]));
                    colors.add(context.getResources().getColor(colorRes[1]));
                    barEntry.add(new BarEntry(index , new float[]{(valueZero), (value - valueZero)}));
                }
            } else {
                if(valueZero < value){
                    colors.add(context.getResources().getColor(colorRes[3]));
                    colors.add(context.getResources().getColor(colorRes[2]));
                    barEntry.add(new BarEntry(index , new float[]{(valueZero-value), (value)}));
                } else {
                    colors.add(context.getResources().getColor(colorRes[2]));
                    colors.add(context.getResources().getColor(colorRes[3]));
                    barEntry.add(new BarEntry(index , new float[]{(value-valueZero), (valueZero)}));
                }
            }
        } else {
            // Colors follow stack order: with valueZero 50 and value -20, the 50 segment gets
            // colorRes[0] and the -20 segment gets colorRes[2].
            if(valueZero > value) {
                colors.add(context.getResources().getColor(colorRes[0]));
                colors.add(context.getResources().getColor(colorRes[2]));
            } else {
                colors.add(context.getResources().getColor(colorRes[3]));
                colors.add(context.getResources().getColor(colorRes[1]));
            }

            barEntry.add(new BarEntry(index , new float[]{(valueZero), (value)}));
        }

        // The label is never displayed, because the charts disable their legends.
        stackBarDataSet = new BarDataSet(barEntry, "DataSet");
        stackBarDataSet.setColors(colors);

        return stackBarDataSet;
    }
    /**
     * Bound to one row's holder and account. It shows the tapped bar's values and trade date in
     * the detail panel in place of the summary layouts.
     */
    class valueSelectListener implements OnChartValueSelectedListener{
        BarChart barChart;
        FeedListHolder holder;
        FolioAccountModel fam;
        public valueSelectListener(FeedListHolder holder , FolioAccountModel fam, BarChart barChart) {
            this.barChart = barChart;
            this.holder = holder;
            this.fam = fam;
        }

        @Override
        public void onValueSelected(Entry e, Highlight h) {
            // Rounding x recovers the history index, because each bar was placed at x equal to its
            // index.
            float x = e.getX();
            showValueSelect(Math.round(x));
        }

        private void showValueSelect(int position){
            // Both values are read from the history even for the last bar, where the account's
            // current values replace them below.
            double unrealizedPl = fam.getPlHistorys().optJSONObject(position).optDouble("unrealizedPL",0);
            double realizedPl = fam.getPlHistorys().optJSONObject(position).optDouble("realizedPL",0);
            calendar = Calendar.getInstance();
            // Each selection takes a new number. The delayed task below restores the summary
            // layouts only if no later selection has been made.
            holder.currentDetailVisibleSec++;
            final int shownSelection = holder.currentDetailVisibleSec;
            holder.chartDetailLay.setVisibility(View.VISIBLE);
            holder.firstDetailLay.setVisibility(View.INVISIBLE);
            holder.firstDetailLay2.setVisibility(View.INVISIBLE);
            holder.secDetailLay.setVisibility(View.INVISIBLE);

            // The last bar was drawn from the account's current values, so the detail shows those
            // too and matches the bar.
            if(fam.getPlHistorys().length() -1 == position){
                holder.chartDetailUnreal.setText(Helper.setDecimalFormat(fam.getUnRealizedPL()));
                holder.chartDetailReal.setText(Helper.setDecimalFormat(fam.getRealizedPL()));
                holder.chartDetailUnreal.setTextColor(Helper.bindColorNumber(context, fam.getUnRealizedPL(), 0));
                holder.chartDetailReal.setTextColor(Helper.bindColorNumber(context, fam.getRealizedPL(), 1));
            } else {
                holder.chartDetailUnreal.setText(Helper.setDecimalFormat(unrealizedPl));
                holder.chartDetailReal.setText(Helper.setDecimalFormat(realizedPl));
                holder.chartDetailUnreal.setTextColor(Helper.bindColorNumber(context, unrealizedPl, 0));
                holder.chartDetailReal.setTextColor(Helper.bindColorNumber(context, realizedPl, 1));
            }

            // Reformats the entry's tradeDate from yyyy-MM-dd to MMM dd yyyy, passing NoData when
            // the entry has no tradeDate.
            String formatDate = Helper.formateDateFromstring("yyyy-MM-dd", "MMM dd yyyy" , fam.getPlHistorys().optJSONObject(position).optString("tradeDate", "NoData"));
            holder.dateTime.setText(formatDate);

            // After 3000 ms the summary layouts return and the highlight is cleared on both
            // vertical charts, but only if no later tap has changed the counter. Example: taps at
            // 0 s and 1 s set the counter to 1 and 2. The first task, at 3 s, sees 2 and does
            // nothing, and the second restores at 4 s.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(holder.currentDetailVisibleSec == shownSelection){
                        holder.chartDetailLay.setVisibility(View.INVISIBLE);
                        holder.firstDetailLay.setVisibility(View.VISIBLE);
                        holder.firstDetailLay2.setVisibility(View.VISIBLE);
                        holder.secDetailLay.setVisibility(View.VISIBLE);

                        holder.barChart.highlightValues(null);
                        holder.barChartMate.highlightValues(null);
                    }
                }
            }, 3000);
        }

        @Override
        public void onNothingSelected() {
            // A tap that selects nothing only logs; any pending restore still runs.
            Log.e("TAT" , " Nada ");
        }
    }

    /**
     * Builds the horizontal chart with its rise animation; getView uses this on first inflation.
     */
    private void initHorizontaBarChart(HorizontalBarChart barchart , FolioAccountModel data){
        initHorizontaBarChart(barchart, data, true);
    }
    /**
     * Draws two rows: realized at x 0 and unrealized at x 1. Each passes a zero as the other value
     * to getBarChartSet, so only one segment has length. That segment's color shows both kind and
     * sign: realized uses colorRes[0] when positive and colorRes[3] otherwise, and unrealized uses
     * colorRes[1] when not negative and colorRes[2] when negative.
     */
    private void initHorizontaBarChart(HorizontalBarChart barchart , FolioAccountModel data, boolean isRefresh){
        // Every row's axes span plus or minus maxUnrealized, so all rows share a common scale.
        // Example: with a maximum of 450, an unrealized value of -225 fills half of the negative
        // side.
        float maxBarValue = (float)maxUnrealized;
        int size = 1;
        ArrayList<String> yVals = new ArrayList<String>();
        for(int i = 0; i < size; i++){
            yVals.add("");
        }

        float unrealized = (float)data.getUnRealizedPL();
        float realized = (float)data.getRealizedPL();

        String stackLv1 = "";
        String stackLv2 = "";

        BarDataSet unrealizedSet = getBarChartSet(1, 0, unrealized);
        // Both sets are drawn against the right axis; the left axis is disabled but given the same
        // bounds.
        unrealizedSet.setAxisDependency(YAxis.AxisDependency.RIGHT);
        unrealizedSet.setStackLabels(new String[]{stackLv1 , stackLv2});

        BarDataSet realizedSet = getBarChartSet(0 , realized, 0);
        realizedSet.setAxisDependency(YAxis.AxisDependency.RIGHT);
        realizedSet.setStackLabels(new String[]{stackLv1 , stackLv2});

        BarData data2 = new BarData(unrealizedSet, realizedSet);

        data2.setBarWidth(0.8f);

        data2.setDrawValues(false);
        barchart.setData(data2);
        barchart.setDrawGridBackground(false);
        barchart.setDrawBarShadow(false);
        barchart.setMaxVisibleValueCount(0);

        barchart.getDescription().setEnabled(false);
        barchart.setPinchZoom(false);
        barchart.setDoubleTapToZoomEnabled(false);
        barchart.setHighlightFullBarEnabled(false);
        barchart.setTouchEnabled(true);
        barchart.setScaleXEnabled(false);
        barchart.setScaleYEnabled(false);

        barchart.getAxisLeft().setEnabled(false);
        barchart.getAxisLeft().setStartAtZero(false);
        barchart.getAxisLeft().setAxisMaxValue(Math.abs(maxBarValue));
        barchart.getAxisLeft().setAxisMinValue(-Math.abs(maxBarValue));

        YAxis yAXis = barchart.getAxisRight();
        yAXis.setDrawAxisLine(false);
        yAXis.setDrawGridLines(false);
        yAXis.setDrawLabels(false);
        yAXis.setStartAtZero(false);
        yAXis.setAxisMaxValue(maxBarValue);
        yAXis.setAxisMinValue(-maxBarValue);

        XAxis xAxis = barchart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTH_SIDED);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawLabels(false);
        barchart.setAutoScaleMinMaxEnabled(false);
        Legend legend = barchart.getLegend();
        legend.setEnabled(false);
        // notifyDataSetChanged and invalidate make a refreshed chart redraw its new data even when
        // no animation runs.
        barchart.notifyDataSetChanged();
        barchart.invalidate();
        if(isRefresh) barchart.animateY(1500, Easing.EasingOption.EaseInOutQuad);
    }

    /**
     * Shifts the title-bar pieces of every cached row by the same offset, placing each at a
     * fraction of the constructor's width. Example: width 1100 and left 0 put the title at 100,
     * the arrow at 1000 and the detail panel at 550. Rows not yet inflated are skipped.
     */
    public void moveTitleBar(int left, int r){
        lastPosition = left;
        for(int i = 0; i < listHolders.length; i++){
            if(listHolders[i] == null) continue;
            listHolders[i].roundpoint.setX(left);
            listHolders[i].title.setX(left + width* 1 / 11);
            listHolders[i].next.setX(left + width *10 / 11);
            listHolders[i].chartDetailLay.setX(left + width /2);
        }
    }

    /**
     * Replaces the list, then redraws one row in place without animation. maxUnrealized is
     * recomputed first because the horizontal chart takes its range from it. The position must be
     * below the initial list size, and its row must already be inflated, since the row is reached
     * through listHolders.
     */
    public void updateData(final int position, List<FolioAccountModel> listFolioAccount) {
        data = listFolioAccount;
        updateMaxUnrealized();
        updateShowingValue(position);
        updateRefreshChart(position);
    }

    private void updateShowingValue(int position){
        drawTextValue(listHolders[position], position);
    }

    private void updateRefreshChart(int position){
        initBarChart(listHolders[position].barChart, data.get(position), false, listHolders[position]);
        initBarChart(listHolders[position].barChartMate, data.get(position), false, listHolders[position]);
        initHorizontaBarChart(listHolders[position].horizontalBarChart, data.get(position), false);
    }

    /**
     * Sends the row-click analytics event with the account's type name as its type property.
     */
    private void flurryKSECSender(String type){
        Map<String, String> properties = new HashMap<>();
        properties.put("type", type);
        flurry.eventSender("click portfolio account", properties, 2);
    }
}
