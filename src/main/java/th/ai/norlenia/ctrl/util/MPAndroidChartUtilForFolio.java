/*
 * Draws folio accounts as an animated ring-shaped pie chart. initChart sets the chart's look and
 * interaction, then gives it the data from buildDataList. buildDataList makes one slice for each
 * account with a non-zero unrealized P/L, sizes it by the account's stock market value and colors
 * it from three resources in turn.
 */
package th.ai.norlenia.ctrl.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;

import com.ai.market_anyware.ksec.R;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.util.ArrayList;
import java.util.List;

import th.ai.norlenia.ctrl.model.FolioAccountModel;

public class MPAndroidChartUtilForFolio {

    Context context;

    LayoutInflater inflater;

    /**
     * Color resource ids, picked by account index modulo 3.
     */
    public static int[] colorList = new int[]{
            R.color.folioList1,
            R.color.folioList2,
            R.color.folioList3
    };

    public MPAndroidChartUtilForFolio(Context context) {
        this.context = context;
        // Requires an Activity context; any other Context fails this cast.
        inflater = ((Activity) context).getLayoutInflater();

    }


    public void initChart(PieChart chart, List<FolioAccountModel> datas){

        chart.setUsePercentValues(false);
        chart.getDescription().setEnabled(false);
        chart.setDragDecelerationFrictionCoef(0.95f);

        chart.setDrawHoleEnabled(true);
        chart.setHoleColor(Color.TRANSPARENT);

        chart.setTransparentCircleColor(Color.WHITE);
        chart.setTransparentCircleAlpha(110);

        // A hole at 90 percent of the radius leaves only a thin ring.
        chart.setHoleRadius(90f);
        chart.setDrawCenterText(true);

        chart.setRotationAngle(0);
        // disable rotation of the chart by touch
        chart.setRotationEnabled(false);

        chart.setCenterTextColor(context.getResources().getColor(com.norlenia.kschat.R.color.text_default));

        chart.setData(buildDataList(datas));

        chart.getLegend().setEnabled(false);

        // Clears any highlighted slice before the redraw.
        chart.highlightValues(null);

        chart.invalidate();
        chart.animateY(1500, Easing.EasingOption.EaseInOutQuad);

    }

    public PieData buildDataList(List<FolioAccountModel> datas) {

        ArrayList<PieEntry> entries = new ArrayList<PieEntry>();

        ArrayList<Integer> colors = new  ArrayList<Integer>();

        int count = 0;
        for (int j=0; j < datas.size(); j++) {

            // Accounts with zero unrealized P/L get no slice.
            if (datas.get(j).getUnRealizedPL() != 0) {
                // The running count is stored as the entry's data object, numbering the slices 0,
                // 1, 2 in order.
                entries.add(new PieEntry((float) datas.get(j).getStockMarketValue(), count++));
                // The color follows the account index j, not the slice count, so skipped accounts
                // still use up a color: if only accounts 1 and 3 get slices, they take
                // colorList[1] and colorList[0].
                colors.add(context.getResources().getColor(colorList[j % colorList.length]));
            }

        }

        // placeholder slice when no account has an unrealized P/L
        if (count < 1) {
            // A value of 1 fills the whole ring, and its color comes from bgBlack80 instead of
            // colorList.
            entries.add(new PieEntry((float) 1, 0));
            colors.add(context.getResources().getColor(R.color.bgBlack80));
        }

        // The legend is disabled in initChart, so this label is not shown.
        PieDataSet dataSet = new PieDataSet(entries, "Election Results");

        dataSet.setSliceSpace(3f);
        dataSet.setSelectionShift(5f);



        dataSet.setColors(colors);

        PieData data = new PieData(dataSet);
        // Slice values are not drawn as text.
        data.setDrawValues(false);


        return data;
    }

}
