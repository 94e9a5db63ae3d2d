/*
 * Shows one keyword reply row with keyword text, a date and an image resource. Each setter stores
 * its value in a field and updates the matching view. Those three fields are written to a Bundle
 * on save and read back under the same keys on restore.
 */
package com.norlenia.kschat.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlenia.kschat.R;
import com.norlenia.kschat.view.standard.BaseCustomViewGroup;
import com.norlenia.kschat.view.standard.state.BundleSavedState;

public class KeywordKsReplyView extends BaseCustomViewGroup {
    private TextView tvKeyword, tvDate;
    private ImageView imPhoto;
    private String keyword;
    private String date;
    /**
     * Drawable resource id last passed to setImage; it is 0 when never set, which is also what
     * getInt returns for a missing key.
     */
    private int resId;

    public KeywordKsReplyView(Context context) {
        super(context);
        initInflate();
    }

    public KeywordKsReplyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initInflate();
    }

    public KeywordKsReplyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initInflate();
    }

    public KeywordKsReplyView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initInflate();
    }

    /**
     * Saves keyword, resId and date; the keys must match those read in onRestoreInstanceState.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable parcelable = super.onSaveInstanceState();
        BundleSavedState bundleSavedState = new BundleSavedState(parcelable);
        Bundle bundle = new Bundle();
        bundle.putString("keyword", keyword);
        bundle.putInt("resId", resId);
        bundle.putString("date", date);
        bundleSavedState.setBundle(bundle);
        return bundleSavedState;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Expects the BundleSavedState produced by onSaveInstanceState; restoring assigns the
        // three fields and does not touch the views.
        BundleSavedState bundleSavedState = (BundleSavedState) state;
        super.onRestoreInstanceState(bundleSavedState.getSuperState());
        Bundle bundle = bundleSavedState.getBundle();
        keyword = bundle.getString("keyword");
        resId = bundle.getInt("resId");
        date = bundle.getString("date");
    }

    /**
     * Inflates the row layout into this view and caches the three views that the setters update.
     */
    private void initInflate() {
        inflate(getContext(),R.layout.view_keyword_reply,this);
        tvKeyword = findViewById(R.id.tvKeyword);
        tvDate = findViewById(R.id.tvDate);
        imPhoto = findViewById(R.id.imPhoto);
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
        tvKeyword.setText(keyword);
    }

    public void setImage(int res) {
        resId = res;
        imPhoto.setImageResource(res);
    }

    public void setDate(String date) {
        this.date = date;
        tvDate.setText(date);
    }
}
