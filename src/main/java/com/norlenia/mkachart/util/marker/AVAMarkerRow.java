/*
 * Builds one key/value line for the chart marker popups. Each constructor stores the context and
 * inflates the ava_marker_row layout as the only child of this FrameLayout. Callers then fill in
 * and color the two TextViews through the getters.
 */
package com.norlenia.mkachart.util.marker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norlenia.mkachart.R;

public class AVAMarkerRow extends FrameLayout {
    private TextView keyTextView, valueTextView;
    private Context context;

    public AVAMarkerRow(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public AVAMarkerRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public AVAMarkerRow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    public AVAMarkerRow(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        initView();
    }

    /**
     * The layout is inflated with a null root and then added, so it becomes this frame's child.
     * The two lookups search that child, and each getter returns whichever view carries the
     * matching id.
     */
    private void initView() {
        View view = inflate(getContext(), R.layout.ava_marker_row, null);
        addView(view);

        keyTextView   = view.findViewById(R.id.keyTextView);
        valueTextView = view.findViewById(R.id.valueTextView);
    }

    public TextView getKeyTextView() {
        return keyTextView;
    }

    public TextView getValueTextView() {
        return valueTextView;
    }
}
