/*
 * Shows a requested keyword and its date in two text views. The keyword, the date and resId are
 * saved into the instance-state bundle and read back on restore. Both text views are public
 * fields, so callers can also reach them directly.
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

public class KeywordUserRequestView extends BaseCustomViewGroup {

    /**
     * Assigned only in initInflate, so they are null until a constructor has run.
     */
    public TextView tvKeyword, tvDate;

    private String keyword, date;
    private int resId;

    public KeywordUserRequestView(Context context) {
        super(context);
        initInflate();
    }

    public KeywordUserRequestView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initInflate();
    }

    public KeywordUserRequestView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initInflate();
    }

    @TargetApi(21)
    public KeywordUserRequestView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initInflate();
    }

    // OVERRIDE METHOD : --------------------------------------------------------------------------

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superParcelable = super.onSaveInstanceState();
        // The bundle rides inside BundleSavedState next to the parent's state, and
        // onRestoreInstanceState unpacks both.
        BundleSavedState bundleSavedState = new BundleSavedState(superParcelable);

        Bundle bundle = new Bundle();
        // The keys "keyword", "resId" and "date" must match the keys read in
        // onRestoreInstanceState.
        bundle.putString("keyword", keyword);
        bundle.putInt("resId", resId);
        bundle.putString("date", date);

        bundleSavedState.setBundle(bundle);

        return bundleSavedState;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The cast expects the object built in onSaveInstanceState; any other Parcelable type
        // throws ClassCastException.
        BundleSavedState bundleSavedState = (BundleSavedState) state;

        super.onRestoreInstanceState(bundleSavedState.getSuperState());

        Bundle bundle = bundleSavedState.getBundle();

        // Only the fields are restored here; this method does not write them back into tvKeyword
        // or tvDate.
        keyword = bundle.getString("keyword");
        resId = bundle.getInt("resId");
        date = bundle.getString("date");

    }

    // CLASS METHOD : -----------------------------------------------------------------------------

    private void initInflate() {
        inflate(getContext(), R.layout.view_keyword_request, this);

        tvKeyword = (TextView) findViewById(R.id.tvKeyword);
        tvDate = (TextView) findViewById(R.id.tvDate);
    }

    /**
     * Updates the field and the text view together, so the saved state matches what is shown.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
        tvKeyword.setText(keyword);
    }

    /**
     * Like setKeyword, this keeps the saved date and the displayed date in step.
     */
    public void setDate(String date) {
        this.date = date;
        tvDate.setText(date);
    }

}
