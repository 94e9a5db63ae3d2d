/*
 * Stand-in for MPAndroidChart's Chart (no package registry serves the library), written from this
 * app's calls. A chart is a View that keeps the data and settings it is given and draws them in
 * onDraw; with no data it shows its no-data text. A tap (or a drag, where the chart allows it)
 * selects the nearest value: the chart highlights it, shows the app's marker there and tells the
 * app's OnChartValueSelectedListener; tapping the selected value again clears it.
 */
package com.github.mikephil.charting.charts;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.MPPointF;

public abstract class Chart<T extends ChartData<?>> extends View {
    protected T data;
    protected Highlight highlight;
    /** Animation progress, 0..1: the share of entries drawn (x) and the scale of values (y). */
    protected float phaseX = 1f;
    protected float phaseY = 1f;
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private String noDataText = "No chart data available.";
    private int noDataTextColor = Color.GRAY;
    private boolean touchEnabled = true;
    private boolean highlightPerTapEnabled = true;
    private boolean drawMarkers = true;
    private float dragDecelerationFrictionCoef = 0.9f;
    private OnChartValueSelectedListener selectionListener;
    private MarkerView marker;
    private float downX;
    private float downY;
    private boolean moved;

    public Chart(Context context) {
        super(context);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(T data) {
        this.data = data;
        highlight = null;
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        postInvalidate();
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setNoDataText(String text) {
        noDataText = text;
        postInvalidate();
    }

    public void setNoDataTextColor(int color) {
        noDataTextColor = color;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        highlightPerTapEnabled = enabled;
    }

    /** Kept; the charts of this stand-in do not scroll, so nothing decelerates. */
    public void setDragDecelerationFrictionCoef(float coef) {
        dragDecelerationFrictionCoef = coef;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        selectionListener = listener;
    }

    public void setMarker(MarkerView marker) {
        this.marker = marker;
    }

    public MarkerView getMarker() {
        return marker;
    }

    public void setDrawMarkers(boolean enabled) {
        drawMarkers = enabled;
    }

    /** Selects the given value, or clears the selection with null; the listener is not called. */
    public void highlightValue(Highlight h) {
        highlight = h;
        postInvalidate();
    }

    public void highlightValues(Highlight[] highlights) {
        highlightValue(highlights == null || highlights.length == 0 ? null : highlights[0]);
    }

    /** Reveals the entries from left to right. */
    public void animateX(int durationMillis) {
        animate(durationMillis, new LinearInterpolator(), true);
    }

    /** Grows the values from zero. */
    public void animateY(int durationMillis, Easing.EasingOption easing) {
        animate(durationMillis, easing, false);
    }

    private void animate(int durationMillis, TimeInterpolator interpolator, final boolean alongX) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.setInterpolator(interpolator);
        animator.addUpdateListener(a -> {
            float phase = (float) a.getAnimatedValue();
            if (alongX) phaseX = phase;
            else phaseY = phase;
            invalidate();
        });
        if (alongX) phaseX = 0f;
        else phaseY = 0f;
        animator.start();
    }

    protected float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    /** Draws the data; data is set and holds entries. */
    protected abstract void drawChart(Canvas canvas);

    /** The value nearest to a touch point, or null. */
    protected abstract Highlight highlightAt(float x, float y);

    /** The entry a highlight names, or null when the data no longer holds it. */
    protected abstract Entry entryFor(Highlight h);

    /** Pixel position of a highlighted entry, as drawn by the last drawChart. */
    protected abstract float[] pixelFor(Highlight h, Entry e);

    protected void drawHighlight(Canvas canvas, Highlight h, Entry e, float[] point) {
    }

    /** Whether dragging a finger moves the selection. */
    protected boolean highlightsOnDrag() {
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.getEntryCount() == 0) {
            paint.setStyle(Paint.Style.FILL);
            paint.setPathEffect(null);
            paint.setColor(noDataTextColor);
            paint.setTextSize(dp(12f));
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        drawChart(canvas);
        Entry e = highlight == null ? null : entryFor(highlight);
        if (e == null) return;
        float[] point = pixelFor(highlight, e);
        drawHighlight(canvas, highlight, e, point);
        if (drawMarkers && marker != null) {
            marker.refreshContent(e, highlight);
            MPPointF offset = marker.getOffset();
            float x = Math.max(0f, Math.min(point[0] + offset.x, getWidth() - marker.getWidth()));
            float y = Math.max(0f, Math.min(point[1] + offset.y, getHeight() - marker.getHeight()));
            marker.draw(canvas, x, y);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A chart nobody listens to leaves taps to a clickable chart or to its parent.
        if (!touchEnabled || data == null || (selectionListener == null && !isClickable())) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                moved = false;
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(highlightsOnDrag());
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.hypot(event.getX() - downX, event.getY() - downY) > dp(8f)) moved = true;
                if (moved && highlightsOnDrag()) {
                    Highlight h = highlightAt(event.getX(), event.getY());
                    if (h != null && !h.equalTo(highlight)) select(h);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!moved && highlightPerTapEnabled) {
                    Highlight h = highlightAt(event.getX(), event.getY());
                    select(h != null && h.equalTo(highlight) ? null : h);
                }
                performClick();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void select(Highlight h) {
        highlight = h;
        invalidate();
        if (selectionListener == null) return;
        Entry e = h == null ? null : entryFor(h);
        if (e == null) selectionListener.onNothingSelected();
        else selectionListener.onValueSelected(e, h);
    }
}
