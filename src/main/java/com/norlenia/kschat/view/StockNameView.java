/*
 * Shows a stock's short name above its full name. Each constructor inflates the layout and caches
 * both TextViews, and the two setters write plain text into them. Save and restore only pass the
 * superclass state through a BundleSavedState.
 */
package com.norlenia.kschat.view;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.norlenia.kschat.R;
import com.norlenia.kschat.view.standard.BaseCustomViewGroup;
import com.norlenia.kschat.view.standard.state.BundleSavedState;

public class StockNameView extends BaseCustomViewGroup {

    private TextView tvName;
    private TextView tvFullname;

    public StockNameView(Context context) {
        super(context);
        initInflate();
    }

    public StockNameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initInflate();
    }

    public StockNameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initInflate();
    }

    public StockNameView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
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
        // Expects the BundleSavedState produced by onSaveInstanceState; any other type fails the
        // cast.
        BundleSavedState savedState = (BundleSavedState)state;
        super.onRestoreInstanceState(savedState.getSuperState());

        savedState.getBundle();

    }

    private void initInflate(){
        inflate(getContext(), R.layout.view_stock_name, this);

        tvName = findViewById(R.id.tvName);
        tvFullname = findViewById(R.id.tvFullname);
        // The selector background is set on this whole view, so its pressed or selected states
        // cover both name lines together.
        setBackgroundResource(R.drawable.selector_keyword_menu);
    }

    public void setName(String name){
        tvName.setText(name);
    }

    public void setFullname(String fullname){
        tvFullname.setText(fullname);
    }

}
