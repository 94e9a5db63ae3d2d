/*
 * Builds one folio balance row per FolioStockModel and appends the rows to a given LinearLayout.
 * The constructor scans all stocks once for the largest market value or actual average cost. Each
 * row's horizontal bar chart is scaled to that shared maximum, so bars compare across stocks. Each
 * row also gets one line chart per non-empty chart series, plus text for volume, realized and
 * unrealized profit and loss, and value figures. The holder and chartListModel fields are
 * overwritten for every row and keep only the last row built.
 */
package th.ai.norlenia.ctrl.builder;

import android.app.Activity;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ai.market_anyware.ksec.R;
import com.github.mikephil.charting.charts.HorizontalBarChart;

import java.text.DecimalFormat;
import java.util.List;

import th.ai.norlenia.ctrl.Helper;
import th.ai.norlenia.ctrl.model.ChartListModel;
import th.ai.norlenia.ctrl.model.FolioStockModel;
import th.ai.norlenia.ctrl.util.MPAndroidChartUtilForFolioDetai;

public class FolioBalanceBuilder {

    Context context;
    LayoutInflater inflater;
    List<FolioStockModel> data;
    FeedListHolder holder = null;
    MPAndroidChartUtilForFolioDetai mpcUtil;
    /**
     * Computed once in the constructor from data, so stocks added to the list afterwards do not
     * change the bar scale.
     */
    double maxStockMarketValue = 0.00;
    private List<ChartListModel> chartListModel;
    private boolean isPriceShow = true;
    int width ;
    /**
     * Groups thousands and keeps two decimals; for example, 1234.5 becomes 1,234.50.
     */
    DecimalFormat decimalFormat = new DecimalFormat("#,##0.00");

    public FolioBalanceBuilder(Context context, List<FolioStockModel> data) {
        this.inflater = ((Activity)context).getLayoutInflater();
        this.context = context;
        this.data = data;
        mpcUtil = new MPAndroidChartUtilForFolioDetai(context);

        maxStockMarketValue = getMaxStockMarketValue(data);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display sc = wm.getDefaultDisplay();
        width = sc.getWidth();
    }

    public View getFolioBalanceList(LinearLayout linearLayout){
        // Rows are appended in list order after any views already in the layout, so calling this
        // twice adds every stock twice.
        for (int i=0; i<data.size(); i++) {
            linearLayout.addView(getFolioBalanceChild(linearLayout, i));
        }

        return linearLayout;
    }

    public View getFolioBalanceChild(LinearLayout linearLayout, int i){

        RelativeLayout row = (RelativeLayout)inflater.inflate(R.layout.ksec_row_folio_balance, linearLayout, false);
        holder = new FeedListHolder();
        holder.relativeLayout = (RelativeLayout) row.findViewById(R.id.relativeLayout);
        holder.chart_lay = (LinearLayout) row.findViewById(R.id.chart_lay);
        holder.horizontalBarChart = (HorizontalBarChart) row.findViewById(R.id.horizontalBarChart);

        holder.titlebar = (RelativeLayout) row.findViewById(R.id.titlebar);
        holder.title = (TextView) row.findViewById(R.id.title);
        holder.volValue = (TextView) row.findViewById(R.id.volValue);
        holder.puplValue = (TextView) row.findViewById(R.id.puplValue);
        holder.uplValue = (TextView) row.findViewById(R.id.uplValue);
        holder.rplValue = (TextView) row.findViewById(R.id.rplValue);
        holder.marketValue = (TextView) row.findViewById(R.id.marketValue);
        holder.actualAverageCost = (TextView) row.findViewById(R.id.actualAverageCost);

        //Init HorizontaBarChart
        mpcUtil.initHorizontaBarChart(holder.horizontalBarChart, data.get(i), (float) maxStockMarketValue);
        data.get(i).getChartListModel();
        this.chartListModel = data.get(i).getChartListModel();
        if(chartListModel != null){
            for (int p = 0; p < chartListModel.size(); p++) {
                // Series with no points are skipped, and each chart that is added is tagged with
                // its series label.
                if (chartListModel.get(p).getSeries().size() > 0) {
                    View lineChart = mpcUtil.initChart(linearLayout, chartListModel.get(p));
                    lineChart.setTag(chartListModel.get(p).getLabel());
                    holder.chart_lay.addView(lineChart);
                }
            }
        }


        holder.title.setText(data.get(i).getSymbol()+ " " +data.get(i).getFlag());
        holder.volValue.setText(decimalFormat.format(data.get(i).getAvailableVolume()));

        holder.rplValue.setTextColor(Helper.bindColorNumber(context, data.get(i).getRealizedPL(),1));
        holder.rplValue.setText(decimalFormat.format(data.get(i).getRealizedPL()));
        // Profit and value fields are filled unless the amount is zero and the flag is "(R)".
        // Amount 0 with flag "(R)" leaves them as inflated, while amount 0 with any other flag
        // still fills them.
        if(data.get(i).getAmount() != 0 || (!data.get(i).getFlag().equals("(R)"))) {
            holder.puplValue.setText((data.get(i).getStockUnrealizedPL100()));
            holder.puplValue.setTextColor(Helper.bindColorNumber(context, data.get(i).getStockUnrealizedPL100Double(), 0));

            holder.uplValue.setText(Helper.setDecimalFormat(data.get(i).getStockUnrealizedPL()));
            holder.uplValue.setTextColor(Helper.bindColorNumber(context, data.get(i).getStockUnrealizedPL(), 0));
            // When isPriceShow is false, the same two fields show the last price and the plain
            // average cost instead of market value and actual average cost.
            if(isPriceShow) {
                holder.marketValue.setText(decimalFormat.format(data.get(i).getStockMarketValue()));
                holder.actualAverageCost.setText(decimalFormat.format(data.get(i).getActualAverageCost()));
            }else{
                holder.marketValue.setText(decimalFormat.format(data.get(i).getLastPrice()));
                holder.actualAverageCost.setText(decimalFormat.format(data.get(i).getAverageCost()));
            }
        }
        return row;
    }

    /**
     * Compares each stock's market value and actual average cost against the running maximum. For
     * the pairs (120, 150) and (200, 90) it returns 200. An empty list, or one whose values are
     * all zero or negative, returns 0.
     */
    public double getMaxStockMarketValue(List<FolioStockModel> foliosArray2){
        double maxValue=0;
        for(int i =0 ; i<foliosArray2.size();i++){
            if (foliosArray2.get(i).getStockMarketValue()> maxValue){
                maxValue = foliosArray2.get(i).getStockMarketValue();
            }
            if (foliosArray2.get(i).getActualAverageCost()> maxValue){
                maxValue = foliosArray2.get(i).getActualAverageCost();
            }
        }
        return maxValue;
    }

    /**
     * Views of one row, looked up once after inflation and then filled in getFolioBalanceChild.
     */
    static class FeedListHolder {
        RelativeLayout relativeLayout;
        LinearLayout chart_lay;
        HorizontalBarChart horizontalBarChart;

        public RelativeLayout titlebar;
        public TextView title;
        public TextView volValue;
        public TextView puplValue;
        public TextView uplValue;
        public TextView rplValue;
        public TextView marketValue;
        public TextView actualAverageCost;
    }
}
