/*
 * Turns each line data set of a chart into a legend entry holding its label and color, in data set
 * order. When start runs, it hands the whole list to the view in one bindList call. The
 * constructor registers the presenter with the view, so the view already holds it before start is
 * called.
 */
package com.norlenia.mkachart.presentation.legend;

import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.norlenia.mkachart.view.LegendView;

import java.util.ArrayList;
import java.util.List;

public class LegendPresenter implements LegendContract.Presenter{

    private final LegendView view;
    private final LineData data;

    public LegendPresenter(LegendView view, LineData data) {
        this.view = view;
        this.data = data;
        this.view.setPresenter(this);
    }

    @Override
    public void start() {
        List<ILineDataSet> dataSetList = data.getDataSets();
        List<LegendItemUiModel> uiModelList = new ArrayList<>();

        // An empty data set list still reaches the view, as an empty list.
        for (int i = 0; i < dataSetList.size(); i++) {
            ILineDataSet dataSet = dataSetList.get(i);
            uiModelList.add(createUiModel(dataSet));
        }

        view.bindList(uiModelList);
    }

    private LegendItemUiModel createUiModel(ILineDataSet dataSet) {
        LegendItemUiModel item = new LegendItemUiModel(dataSet.getLabel(), dataSet.getColor());
        return item;
    }
}
