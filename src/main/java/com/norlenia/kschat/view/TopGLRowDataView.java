/*
 * One row of a top-gainer or top-loser list: symbol, price, value, price change and percent
 * change. Each constructor inflates the row layout and caches the five TextViews. The setters
 * write plain text, and setTextColor colours the three price-related cells. Instances are meant to
 * be appended to TopGLItemView's gainer or loser container.
 */
package com.norlenia.kschat.view;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.norlenia.kschat.R;
import com.norlenia.kschat.view.standard.BaseCustomViewGroup;
import com.norlenia.kschat.view.standard.state.BundleSavedState;

public class TopGLRowDataView extends BaseCustomViewGroup {

    private TextView tvSymbol;
    private TextView tvPrice;
    private TextView tvValue;
    private TextView tvPriceChange;
    private TextView tvPercentChange;

    public TopGLRowDataView(Context context) {
        super(context);
        initInflate();
    }

    public TopGLRowDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initInflate();
    }

    public TopGLRowDataView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initInflate();
    }

    public TopGLRowDataView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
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
        // Expects the BundleSavedState produced by onSaveInstanceState.
        BundleSavedState savedState = (BundleSavedState)state;
        super.onRestoreInstanceState(savedState.getSuperState());

        savedState.getBundle();

    }

    private void initInflate(){
        inflate(getContext(), R.layout.view_top_gl_row_data, this);
        tvSymbol = findViewById(R.id.tvSymbol);
        tvPrice = findViewById(R.id.tvPrice);
        tvValue = findViewById(R.id.tvValue);
        tvPriceChange = findViewById(R.id.tvPriceChange);
        tvPercentChange = findViewById(R.id.tvPercentChange);

    }

    public void setSymbol(String symbol){
       tvSymbol.setText(symbol);
    }

    public void setPrice(String price){
        tvPrice.setText(price);
    }

    public void setValue(String value){
        tvValue.setText(value);
    }

    public void setPriceChange(String priceChange){
        tvPriceChange.setText(priceChange);
    }

    public void setPercentChange(String percentChange){
        tvPercentChange.setText(percentChange);
    }

    /**
     * The argument is a colour resource id, not a colour value; ContextCompat.getColor resolves it
     * for the current theme. Passing an already resolved ARGB int fails the resource lookup.
     * Symbol and value keep their layout colours, while price, price change and percent change all
     * take the one colour.
     */
    public void setTextColor(int color){
        tvPrice.setTextColor(ContextCompat.getColor(getContext(), color));
        tvPriceChange.setTextColor(ContextCompat.getColor(getContext(), color));
        tvPercentChange.setTextColor(ContextCompat.getColor(getContext(), color));
    }


}
