/*
 * Shows one labelled row with a title and a value. The row layout is inflated at construction, and
 * callers fill it through setTitle and setValue with strings that are already formatted.
 */
package com.norlenia.kschat.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.norlenia.kschat.R;
import com.norlenia.kschat.view.standard.BaseCustomViewGroup;
import com.norlenia.kschat.view.standard.state.BundleSavedState;

/**
 * The two text fields are looked up once in initInflate and are then written only by the two
 * setters.
 */
public class FundamentalRowItemView extends BaseCustomViewGroup {


    private TextView tvTitle;
    private TextView tvValue;

    /**
     * Each constructor inflates the row, so both text views are ready before any setter runs.
     */
    public FundamentalRowItemView(Context context) {
        super(context);
        initInflate();
    }

    public FundamentalRowItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initInflate();
    }

    public FundamentalRowItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initInflate();
    }

    @TargetApi(21)
    public FundamentalRowItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initInflate();
    }

    /**
     * Saves only the parent's state, wrapped in a BundleSavedState; onRestoreInstanceState unwraps
     * the same type.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        BundleSavedState ss = new BundleSavedState(superState);

        return ss;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        BundleSavedState ss = (BundleSavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());

        Bundle bundle = ss.getBundle();
    }

    /**
     * Attaches the inflated row to this view so that findViewById finds tvTitle and tvValue among
     * its children.
     */
    private void initInflate() {
        inflate(getContext(), R.layout.view_fundamental_row, this);

        tvTitle = findViewById(R.id.tvTitle);
        tvValue = findViewById(R.id.tvValue);
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    /**
     * The value is shown as given, with no formatting or colour tagging applied here.
     */
    public void setValue(String value) {
        tvValue.setText(value);
    }



}
