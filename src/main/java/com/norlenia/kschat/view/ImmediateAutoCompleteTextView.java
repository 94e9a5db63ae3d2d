/*
 * Replaces AutoCompleteTextView's threshold with its own field, so filtering can start with zero
 * typed characters. setThreshold clamps negatives to 0, and enoughToFilter compares the text
 * length against that field.
 */
package com.norlenia.kschat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

public class ImmediateAutoCompleteTextView extends AutoCompleteTextView {
    private int myThreshold;

    public ImmediateAutoCompleteTextView(final Context context) {
        super(context);
    }

    public ImmediateAutoCompleteTextView(final Context context , final AttributeSet attrs, final int defStyle) {
        super(context , attrs , defStyle);
    }

    public ImmediateAutoCompleteTextView(final Context context , final AttributeSet attrs) {
        super(context , attrs);
    }

    @Override
    public void setThreshold(final int threshold) {
        if (threshold < 0) {
            this.myThreshold = 0;
        }
        else {
            this.myThreshold = threshold;
        }
    }

    @Override
    public boolean enoughToFilter() {
        // With a threshold of 0 this is true even for empty text, since length 0 >= 0.
        return this.getText().length() >= this.myThreshold;
    }

    @Override
    public int getThreshold(){
        return this.myThreshold;
    }
}
