/*
 * Pairs a legend view that shows a list of items with a presenter that starts it.
 */
package com.norlenia.mkachart.presentation.legend;

import java.util.List;

public interface LegendContract {

    interface View {
        void bindList(List<LegendItemUiModel> list);
        void setPresenter(Presenter presenter);
    }

    interface Presenter {
        void start();
    }
}
