/*
 * Renders one calendar event as a block with its action type, its marked date and a list of title
 * and value rows. The owning view calls the two text setters and then setCalendarItem.
 * setCalendarItem turns each entry of each detail map into a CalendarRowItemView inside
 * layoutData.
 */
package com.norlenia.kschat.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norlenia.kschat.R;
import com.norlenia.kschat.view.standard.BaseCustomViewGroup;
import com.norlenia.kschat.view.standard.state.BundleSavedState;

import java.util.List;
import java.util.Map;

/**
 * 
 * CalendarItemView 아이템 달력정보 뷰입니다.
 * 
 *
 */
public class CalendarItemView extends BaseCustomViewGroup {

    private TextView tvCorporateActionType;
    private TextView tvDateMarked;
	private LinearLayout layoutData;
	
	public CalendarItemView(Context context) {
		super(context);
		initInflate();
	}
	
	public CalendarItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initInflate();
	}
	
	public CalendarItemView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initInflate();
	}

    public CalendarItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
		initInflate();
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        // The restore override casts to BundleSavedState, so a state of any other type fails there
        // with ClassCastException.
        return new BundleSavedState(superState);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        BundleSavedState ss = (BundleSavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        Bundle bundle = ss.getBundle();
    }

    private void initInflate() {
		inflate(getContext(), R.layout.view_calendar_item, this);
        tvCorporateActionType = (TextView) findViewById(R.id.tvCorporateActionType);
        tvDateMarked = (TextView) findViewById(R.id.tvDateMarked);
        layoutData = (LinearLayout) findViewById(R.id.layoutData);
	}
	
	public void setDateMarked(String dateMarked){
	    tvDateMarked.setText(dateMarked);
	}

	public void setCorporateActionType(String stringId){
        tvCorporateActionType.setText(stringId);
	}

	/**
	 * Rows are added in list order and, within one map, in that map's entry iteration order.
	 * Nothing is cleared first, so a second call adds a second set of rows. An empty list, or a
	 * list of empty maps, adds nothing.
	 */
	public void setCalendarItem(List<Map<String, String>> itemCalendar){
		for(Map<String, String> mapData : itemCalendar){
			for (Map.Entry<String, String> entry : mapData.entrySet())
			{
				String title = entry.getKey();
				String value = entry.getValue();

				// Entries whose key equals this fixed label get no row. The key is the receiver of
				// equals, so a null key throws NullPointerException.
				if(title.equals("วันขึ้นเครื่องหมาย")) continue;

				CalendarRowItemView calendarRowItemView = new CalendarRowItemView(getContext());
				RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				relativeParams.addRule(RelativeLayout.BELOW, R.id.layoutHeader);
				relativeParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.layoutHeader);
				// The key becomes the row's title and the value its text, so one entry always
				// yields exactly one row.
				calendarRowItemView.setTitle(title);
				calendarRowItemView.setValue(value);
				this.layoutData.addView(calendarRowItemView, relativeParams);
			}
		}
	}
}
