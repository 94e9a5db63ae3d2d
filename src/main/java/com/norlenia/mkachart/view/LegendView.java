/*
 * Draws chart legend rows in a LinearLayout that serves as the view side of LegendContract.
 * Construction inflates legend_chart_view into the view. bindList then adds one row per
 * LegendItemUiModel: a line icon tinted with the item's color and a text label.
 */
package com.norlenia.mkachart.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlenia.mkachart.R;
import com.norlenia.mkachart.presentation.legend.LegendContract;
import com.norlenia.mkachart.presentation.legend.LegendItemUiModel;

import java.util.List;

public class LegendView extends LinearLayout implements LegendContract.View {

    LegendContract.Presenter presenter;

    @Override
    public void setPresenter(LegendContract.Presenter presenter) {
        this.presenter = presenter;
    }

    private void init() {
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.legend_chart_view, this);
    }


    /**
     * Rows are added in list order after any existing children; nothing is removed first.
     */
    @Override
    public void bindList(List<LegendItemUiModel> legendItems) {
        for (int i = 0; i < legendItems.size(); i++) {
            addLegendItem(legendItems.get(i));
        }
    }

    private void addLegendItem(LegendItemUiModel legendMPData) {
        // Inflated with attachToRoot false, so the row takes this layout's params but is filled in
        // before addView.
        View inflatView = LayoutInflater.from(getContext()).inflate(R.layout.ava_item_legend, this, false);

        // mutate() gives this row its own drawable state, so the MULTIPLY filter tints only this
        // icon and not other uses of the same resource.
        Drawable mDrawable = getContext().getResources().getDrawable(R.drawable.ava_ic_legend_line).mutate();
        mDrawable.setColorFilter(new PorterDuffColorFilter(legendMPData.getColor(), PorterDuff.Mode.MULTIPLY));

        ImageView imgView = (ImageView) inflatView.findViewById(R.id.icon);
        imgView.setImageDrawable(mDrawable);

        TextView textView = (TextView) inflatView.findViewById(R.id.title);
        textView.setText(legendMPData.getLabel());

        addView(inflatView);
    }


    public LegendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LegendView(Context context) {
        super(context);
        init();
    }

    public LegendView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public LegendView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }
}
