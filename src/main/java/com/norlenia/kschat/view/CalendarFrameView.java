/*
 * Shows one symbol's corporate-action calendar: a header with the symbol code and full name, a
 * stack of CalendarItemView children, and an underlined link that posts a calendar request for
 * that symbol. Every constructor inflates the layout and looks up the child views, so the setters
 * work straight after construction. setSymbolName stores the code that the link's click handler
 * reads later, setCalendarItem appends one child per event, and removeAllCalendarItem empties the
 * container before a refill.
 */
package com.norlenia.kschat.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlenia.kschat.R;
import com.norlenia.kschat.dao.chat.api.calendar.EventypeList;
import com.norlenia.kschat.dao.eventbus_dao.LinkingParamDao;
import com.norlenia.kschat.lib.oatricelibrary.utils.alone.DateTimeUtil;
import com.norlenia.kschat.utils.OnCallToActonListener;
import com.norlenia.kschat.view.standard.BaseCustomViewGroup;
import com.norlenia.kschat.view.standard.state.BundleSavedState;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 
 * CalendarFrameView 이벤트 달력정보 뷰입니다.
 * 
 *
 */
public class CalendarFrameView extends BaseCustomViewGroup {

    /**
     * Read by the click handler at click time, not when the listener is set up; until
     * setSymbolName runs it is null, and the posted params then carry a null stockName.
     */
    private String symbol;
	private TextView tvReadMore;
	private TextView tvSymbol;
	private TextView tvSymbolFullname;
	private LinearLayout calendarItem;

	public CalendarFrameView(Context context) {
		super(context);
		initInflate();
	}

	public CalendarFrameView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initInflate();
	}

	public CalendarFrameView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initInflate();
	}

    public CalendarFrameView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
		initInflate();
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        // onRestoreInstanceState casts back to BundleSavedState, so these two overrides must keep
        // using the same state type.
        return new BundleSavedState(superState);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        BundleSavedState ss = (BundleSavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        Bundle bundle = ss.getBundle();
    }

    private void initInflate() {
		inflate(getContext(), R.layout.view_calendar_frame, this);
		tvReadMore = (TextView) findViewById(R.id.tvReadMore);
		tvSymbol = (TextView) findViewById(R.id.tvSymbol);
		tvSymbolFullname = (TextView) findViewById(R.id.tvSymbolFullname);
		calendarItem = (LinearLayout) findViewById(R.id.calendarItem);

        String readMore = "อ่านข้อมูลเพิ่มเติม";
        // Html.fromHtml with the u tag renders the fixed label underlined, so it looks like a
        // link.
        tvReadMore.setText(Html.fromHtml("<u>" + readMore + "</u>"));
        tvReadMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Post a calendar linking event for the current symbol
                LinkingParamDao linkingParamDao = new LinkingParamDao();
                // Each click builds a new LinkingParamDao with action type CALENDAR and a single
                // stockName entry, then posts it to the default EventBus.
                Map<String, String> params = new HashMap<>();
                params.put("stockName", symbol);
                linkingParamDao.setActionType(OnCallToActonListener.ActionType.CALENDAR);
                linkingParamDao.setParams(params);
                EventBus.getDefault().post(linkingParamDao);
            }
        });
	}

	public void setSymbolName(String symbolName) {
	    this.symbol = symbolName;
		tvSymbol.setText(symbolName);
	}

	public void setSymbolFullName(String symbolFullName) {
		tvSymbolFullname.setText(symbolFullName);
	}

	/**
	 * Existing children are kept, so call removeAllCalendarItem before reloading or earlier events
	 * remain on screen.
	 */
	public void setCalendarItem(EventypeList eventypeList){
		List<Map<String, String>> calendarItem = eventypeList.getDetailItems();
		String effectDate = eventypeList.getEffectiveDateString();
		// Upper-casing turns a value such as "xd" into "XD"; a null action type throws here before
		// any child view is added.
		String corporateActionType = eventypeList.getCorporateActionType().toUpperCase();

		CalendarItemView calendarItemView = new CalendarItemView(getContext());
		calendarItemView.setDateMarked(DateTimeUtil.getInstance().getCalendarSetDate(getContext(), effectDate));
		calendarItemView.setCorporateActionType(corporateActionType);
		calendarItemView.setCalendarItem(calendarItem);
		this.calendarItem.addView(calendarItemView);
	}

	public void removeAllCalendarItem(){
		calendarItem.removeAllViews();
	}
}
