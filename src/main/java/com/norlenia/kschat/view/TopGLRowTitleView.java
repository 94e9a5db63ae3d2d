/*
 * Header row for the top-gainer and top-loser lists. It only inflates its layout, so all of its
 * text comes from the XML, and it has no fields or setters. Save and restore just wrap and unwrap
 * the superclass state in a BundleSavedState.
 */
package com.norlenia.kschat.view;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;

import com.norlenia.kschat.R;
import com.norlenia.kschat.view.standard.BaseCustomViewGroup;
import com.norlenia.kschat.view.standard.state.BundleSavedState;

public class TopGLRowTitleView extends BaseCustomViewGroup {

    public TopGLRowTitleView(Context context) {
        super(context);
        initInflate();
    }

    public TopGLRowTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initInflate();
    }

    public TopGLRowTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initInflate();
    }

    public TopGLRowTitleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initInflate();
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        BundleSavedState savedState = new BundleSavedState(superState);

        return savedState;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The cast requires the BundleSavedState built in onSaveInstanceState.
        BundleSavedState savedState = (BundleSavedState)state;
        super.onRestoreInstanceState(savedState.getSuperState());

        savedState.getBundle();

    }

    private void initInflate(){
        // The inflated children are attached directly to this view; nothing is looked up
        // afterwards because the row shows fixed content.
        inflate(getContext(), R.layout.view_top_gl_row_title, this);

    }
}
