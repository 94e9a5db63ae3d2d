/*
 * A card that holds a top-gainer list, a top-loser list, an update stamp and two read-more links.
 * The card has no row views of its own; callers build rows elsewhere and append them with
 * setGainerView and setLoserView, and clear them with the remove methods before a refresh. Each
 * link posts a LinkingParamDao event on the default EventBus with an action type (TOPGAINER or
 * TOPLOSER) and an empty parameter map. Every constructor calls initInflate, so the containers
 * exist before any add or remove call.
 */
package com.norlenia.kschat.view;

import android.content.Context;
import android.os.Parcelable;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlenia.kschat.R;
import com.norlenia.kschat.dao.eventbus_dao.LinkingParamDao;
import com.norlenia.kschat.utils.OnCallToActonListener;
import com.norlenia.kschat.view.standard.BaseCustomViewGroup;
import com.norlenia.kschat.view.standard.state.BundleSavedState;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class TopGLItemView extends BaseCustomViewGroup {

    private TextView tvGainerReadMore;
    private TextView tvLoserReadMore;
    private TextView tvUpdate;

    private LinearLayout topGainerLayout;
    private LinearLayout topLoserLayout;

    public TopGLItemView(Context context) {
        super(context);
        initInflate();
    }

    public TopGLItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initInflate();
    }

    public TopGLItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initInflate();
    }

    public TopGLItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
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
        inflate(getContext(), R.layout.view_top_gl_item, this);

        tvGainerReadMore = findViewById(R.id.tvGainerReadMore);
        tvLoserReadMore = findViewById(R.id.tvLoserReadMore);
        topGainerLayout = findViewById(R.id.topGainerLayout);
        topLoserLayout = findViewById(R.id.topLoserLayout);
        tvUpdate = findViewById(R.id.tvUpdate);

        // Fixed link labels wrapped in <u> so Html.fromHtml renders them underlined.
        tvGainerReadMore.setText(Html.fromHtml("<u>ดูข้อมูล Top Gainer เพิ่มเติม</u>"));
        tvLoserReadMore.setText(Html.fromHtml("<u>ดูข้อมูล Top Loser เพิ่มเติม</u>"));

        tvGainerReadMore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LinkingParamDao event = new LinkingParamDao();
                // No parameters are needed because the action type alone names the list. The map
                // is still set, so receivers get an empty map rather than none.
                HashMap<String, String> params = new HashMap<>();
                event.setActionType(OnCallToActonListener.ActionType.TOPGAINER);
                event.setParams(params);
                EventBus.getDefault().post(event);
            }
        });

        tvLoserReadMore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LinkingParamDao event = new LinkingParamDao();
                HashMap<String, String> params = new HashMap<>();
                event.setActionType(OnCallToActonListener.ActionType.TOPLOSER);
                event.setParams(params);
                EventBus.getDefault().post(event);
            }
        });
    }

    /**
     * Appends the view after any rows already present, so refreshing without removeGainerView
     * first stacks old and new rows. Under standard ViewGroup rules, adding a view that already
     * has a parent throws IllegalStateException.
     */
    public void setGainerView(View view) {
       topGainerLayout.addView(view);
    }

    /**
     * Clears every child of the gainer container, including any title row the caller added.
     */
    public void removeGainerView() {
        topGainerLayout.removeAllViews();
    }

    /**
     * Same append rule as setGainerView, applied to the loser container.
     */
    public void  setLoserView(View view) {
       topLoserLayout.addView(view);
    }

    public void removeLoserView() {
        topLoserLayout.removeAllViews();
    }

    /**
     * Wraps the caller's stamp unchanged, for example "T" becomes "[Updated: T]"; no parsing or
     * formatting is done on it.
     */
    public void setUpdate(String tstamp){
        String msg = "[Updated: %s]";
        String text = String.format(msg, tstamp);
        tvUpdate.setText(text);
    }
}
