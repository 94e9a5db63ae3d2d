/*
 * Turns indicator series into chart entries for subclasses, which must assign listEntriesArray
 * before calling buildEntriesForEach. A series starts at the x offset stored for its index in
 * entriesDateIndex. A one-value series becomes a flat line whose length is maxLength: the end of
 * the latest multi-value series built, or 200 before any has been built.
 */
package com.norlenia.mkachart.avaChartBuilder;

import com.github.mikephil.charting.data.Entry;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class MPBaseChartDataBuilder {
    protected List<List<Entry>> listEntriesArray;
    protected List<String> entriesColor = new ArrayList<>();
    protected List<Integer> entriesDateIndex = new ArrayList<>();
    protected int maxLength = 200;

    protected void buildEntriesForEach(int index, JSONArray indicatorArray) {
        if (indicatorArray.length() == 1) {
            listEntriesArray.add(buildHLineEntriesList(indicatorArray));
        } else {
            listEntriesArray.add(buildEntriesList(index, indicatorArray));
        }

    }

    private List<Entry> buildEntriesList(int index, JSONArray indicatorArray) {
        List<Entry> entries = new ArrayList<>();
        // maxLength is overwritten, not kept as a maximum: a start of 10 with 50 values gives x 10
        // to 59 and maxLength 60, and a later one-value series then gets 60 points at x 0 to 59.
        updateMaxLength(entriesDateIndex.get(index), indicatorArray.length());
        for (int j = 0; j < indicatorArray.length(); j++) {
            entries.add(new Entry(entriesDateIndex.get(index) + j, (float) indicatorArray.optDouble(j)));
        }
        return entries;
    }

    // a single value is drawn as a horizontal line across maxLength points
    private List<Entry> buildHLineEntriesList(JSONArray indicatorArray) {
        List<Entry> entries = new ArrayList<>();
        for (int j = 0; j < maxLength; j++) {
            entries.add(new Entry(j, (float) indicatorArray.optDouble(0)));
        }
        return entries;
    }

    private void updateMaxLength(int startIndex, int arrayLength) {
        maxLength = startIndex + arrayLength;
    }

}
