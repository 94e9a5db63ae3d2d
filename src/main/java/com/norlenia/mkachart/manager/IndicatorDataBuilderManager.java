/*
 * Provides one shared manager, created on the first getInstance call and returned by every later
 * call.
 */
package com.norlenia.mkachart.manager;

import com.norlenia.mkachart.asyncTask.IndicatorDataBuilderAsync;

public class IndicatorDataBuilderManager {
    private static IndicatorDataBuilderManager instance = null;

    public static IndicatorDataBuilderManager getInstance() {
        if (instance == null) {
            instance = new IndicatorDataBuilderManager();
        }
        return instance;
    }

    public void addBuilderTask(IndicatorDataBuilderAsync builderAsync) {

    }

}
