package com.norlenia.mkachart.presentation.legend;

/**
 * One legend row: the data set's label and its line colour.
 */
public class LegendItemUiModel {

    private final String label;
    private final int color;

    public LegendItemUiModel(String label, int color) {
        this.label = label;
        this.color = color;
    }

    public String getLabel() {
        return label;
    }

    public int getColor() {
        return color;
    }
}
