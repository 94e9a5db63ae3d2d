/*
 * A row view that shows one title and its value. Every constructor inflates the layout and finds
 * both TextViews, so setTitle and setValue can be called right after construction.
 * CalendarItemView does this for each detail entry.
 */
package com.norlenia.kschat.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.norlenia.kschat.R;
import com.norlenia.kschat.view.standard.BaseCustomViewGroup;
import com.norlenia.kschat.view.standard.state.BundleSavedState;

/**
 * 
 * CalendarRowItemView Row 달력정보 뷰입니다.
 * 
 *
 */
public class CalendarRowItemView extends BaseCustomViewGroup {

    private TextView tvTitle;
    private TextView tvValue;

	public CalendarRowItemView(Context context) {
		super(context);
		initInflate();
	}
	
	public CalendarRowItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initInflate();
	}
	
	public CalendarRowItemView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initInflate();
	}

    public CalendarRowItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
		initInflate();
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        // The matching restore method casts to BundleSavedState, so both methods must keep using
        // the same state type.
        return new BundleSavedState(superState);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        BundleSavedState ss = (BundleSavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        Bundle bundle = ss.getBundle();
    }

    private void initInflate() {
		inflate(getContext(), R.layout.view_calendar_row_item, this);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvValue = (TextView) findViewById(R.id.tvValue);
	}
	
	/**
	 * Sets only the label text; callers pair it with setValue for the same entry.
	 */
	public void setTitle(String title){
		tvTitle.setText(title);
	}
	
	public void setValue(String value){
		tvValue.setText(value);
	}
}
