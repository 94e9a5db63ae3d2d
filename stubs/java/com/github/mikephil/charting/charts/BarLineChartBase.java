/*
 * Stand-in for MPAndroidChart's BarLineChartBase (no package registry serves the library), written
 * from this app's calls: a chart with an x axis and a left and a right y axis. Each draw works out
 * the ranges (data, spaces, fixed minimum/maximum), the ticks and labels (through the app's
 * formatters) and the plot area (from the labels, or the view-port offsets the app sets), then
 * draws grid background, grid lines, zero lines, the data clipped to the plot, axis lines and
 * labels. Zooming and scrolling are not done; their settings are kept.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public abstract class BarLineChartBase<T extends ChartData<?>> extends Chart<T> {
    private static final int LEFT = 0, TOP = 1, RIGHT = 2, BOTTOM = 3;

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis axisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private float[] viewPortOffsets;
    private boolean drawGridBackground;
    private int gridBackgroundColor = Color.rgb(240, 240, 240);
    private boolean dragEnabled = true;
    private boolean highlightPerDragEnabled = true;
    private boolean scaleXEnabled = true;
    private boolean scaleYEnabled = true;
    private boolean pinchZoom;
    private boolean doubleTapToZoomEnabled = true;
    private boolean autoScaleMinMaxEnabled;
    private int maxVisibleValueCount = 100;
    private boolean drawBarShadow;
    private boolean drawValueAboveBar = true;
    private boolean highlightFullBarEnabled;
    /** Set by HorizontalBarChart: x runs up the view and values run to the right. */
    boolean horizontal;

    // Layout worked out by the last prepare(); y arrays are indexed by axis (LEFT 0, RIGHT 1).
    private final RectF content = new RectF();
    private float xMin;
    private float xMax;
    private final float[] yMin = new float[2];
    private final float[] yMax = new float[2];
    private float[] xTicks;
    private String[] xLabels;
    private final float[][] yTicks = new float[2][];
    private final String[][] yLabels = new String[2][];

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    /** Fixes the plot area's distance from the view's edges, in pixels. */
    public void setViewPortOffsets(float left, float top, float right, float bottom) {
        viewPortOffsets = new float[]{left, top, right, bottom};
        postInvalidate();
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setGridBackgroundColor(int color) {
        gridBackgroundColor = color;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
        highlightPerDragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleXEnabled = enabled;
        scaleYEnabled = enabled;
    }

    public void setScaleXEnabled(boolean enabled) {
        scaleXEnabled = enabled;
    }

    public void setScaleYEnabled(boolean enabled) {
        scaleYEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        doubleTapToZoomEnabled = enabled;
    }

    /**
     * Only stored here; the library instead rescales the y axis to the visible range while
     * scrolling, and prepare() always uses the full data range.
     */
    public void setAutoScaleMinMaxEnabled(boolean enabled) {
        autoScaleMinMaxEnabled = enabled;
    }

    /** Kept; values are never written on the chart here. */
    public void setMaxVisibleValueCount(int count) {
        maxVisibleValueCount = count;
    }

    /** A light band behind each bar over the whole value range. */
    public void setDrawBarShadow(boolean enabled) {
        drawBarShadow = enabled;
    }

    /**
     * Only stored: no values are drawn, so the library's choice of drawing values above or inside
     * the bar has no effect here.
     */
    public void setDrawValueAboveBar(boolean enabled) {
        drawValueAboveBar = enabled;
    }

    /**
     * Only stored: drawHighlight here always tints the whole stack from its negative sum to its
     * positive sum, whereas the library highlights a single stack part when this is off.
     */
    public void setHighlightFullBarEnabled(boolean enabled) {
        highlightFullBarEnabled = enabled;
    }

    @Override
    protected boolean highlightsOnDrag() {
        return dragEnabled && highlightPerDragEnabled;
    }

    /** The bar data drawn by this chart, if any: it widens the x range by half a bar. */
    protected BarData barData() {
        return null;
    }

    /** Draws the data sets; the canvas is clipped to the plot area. */
    protected abstract void drawData(Canvas canvas);

    @Override
    protected void drawChart(Canvas canvas) {
        prepare();
        paint.setStyle(Paint.Style.FILL);
        paint.setPathEffect(null);
        if (drawGridBackground) {
            paint.setColor(gridBackgroundColor);
            canvas.drawRect(content, paint);
        }
        YAxis[] yAxes = {axisLeft, axisRight};
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(0.7f));
        if (xAxis.isEnabled() && xAxis.isDrawGridLinesEnabled()) {
            paint.setColor(xAxis.getGridColor());
            paint.setPathEffect(xAxis.getGridDashPathEffect());
            for (float v : xTicks) across(canvas, v, -1);
        }
        for (int i = 0; i < 2; i++) {
            if (!yAxes[i].isEnabled() || !yAxes[i].isDrawGridLinesEnabled()) continue;
            paint.setColor(yAxes[i].getGridColor());
            paint.setPathEffect(yAxes[i].getGridDashPathEffect());
            for (float v : yTicks[i]) across(canvas, v, i);
        }
        paint.setPathEffect(null);
        for (int i = 0; i < 2; i++) {
            if (!yAxes[i].isEnabled() || !yAxes[i].isDrawZeroLineEnabled() || yMin[i] > 0 || yMax[i] < 0) continue;
            paint.setColor(yAxes[i].getZeroLineColor());
            paint.setStrokeWidth(dp(yAxes[i].getZeroLineWidth()));
            across(canvas, 0f, i);
        }
        int save = canvas.save();
        canvas.clipRect(content);
        drawData(canvas);
        canvas.restoreToCount(save);
        paint.setStyle(Paint.Style.STROKE);
        paint.setPathEffect(null);
        paint.setStrokeWidth(dp(1f));
        for (int i = -1; i < 2; i++) {
            AxisBase axis = i < 0 ? xAxis : yAxes[i];
            if (!axis.isEnabled() || !axis.isDrawAxisLineEnabled()) continue;
            paint.setColor(axis.getAxisLineColor());
            for (int side : labelSides(i)) edge(canvas, side);
        }
        drawLabels(canvas, xAxis, xTicks, xLabels, -1);
        for (int i = 0; i < 2; i++) drawLabels(canvas, yAxes[i], yTicks[i], yLabels[i], i);
    }

    /** Works out ranges, ticks, labels and the plot area for the current data and size. */
    private void prepare() {
        BarData bars = barData();
        float half = bars == null ? 0f : bars.getBarWidth() / 2f;
        float[] range = xAxis.range(data.getXMin() - half, data.getXMax() + half);
        xMin = range[0];
        xMax = range[1];
        xTicks = xAxis.isEnabled() ? xAxis.computeTicks(xMin, xMax) : new float[0];
        xLabels = labels(xAxis, xTicks);
        YAxis[] yAxes = {axisLeft, axisRight};
        for (int i = 0; i < 2; i++) {
            YAxis.AxisDependency dependency = yAxes[i].getAxisDependency();
            range = yAxes[i].range(data.getYMin(dependency), data.getYMax(dependency));
            yMin[i] = range[0];
            yMax[i] = range[1];
            yTicks[i] = yAxes[i].isEnabled() ? yAxes[i].computeTicks(yMin[i], yMax[i]) : new float[0];
            yLabels[i] = labels(yAxes[i], yTicks[i]);
        }
        if (viewPortOffsets != null) {
            content.set(viewPortOffsets[0], viewPortOffsets[1],
                    getWidth() - viewPortOffsets[2], getHeight() - viewPortOffsets[3]);
            return;
        }
        float pad = dp(4f);
        float[] space = {pad, pad, pad, pad};
        for (int i = -1; i < 2; i++) {
            String[] labels = i < 0 ? xLabels : yLabels[i];
            if (labels == null) continue;
            AxisBase axis = i < 0 ? xAxis : yAxes[i];
            textPaint(axis);
            for (int side : labelSides(i)) {
                float need = side == LEFT || side == RIGHT ? widest(labels) : paint.getFontSpacing();
                space[side] += need + pad;
            }
        }
        content.set(space[LEFT], space[TOP], getWidth() - space[RIGHT], getHeight() - space[BOTTOM]);
    }

    /** Labels of an axis that shows them, else null. */
    private String[] labels(AxisBase axis, float[] ticks) {
        if (!axis.isEnabled() || !axis.isDrawLabelsEnabled()) return null;
        String[] labels = new String[ticks.length];
        for (int k = 0; k < ticks.length; k++) labels[k] = axis.getFormattedLabel(ticks[k]);
        return labels;
    }

    /** Sides of the plot an axis sits on: the x axis (-1) by its position, a y axis by its side. */
    private int[] labelSides(int axis) {
        if (axis >= 0) {
            if (horizontal) return new int[]{axis == 0 ? TOP : BOTTOM};
            return new int[]{axis == 0 ? LEFT : RIGHT};
        }
        int near = horizontal ? LEFT : BOTTOM;
        int far = horizontal ? RIGHT : TOP;
        switch (xAxis.getPosition()) {
            case TOP:
                return new int[]{far};
            case BOTTOM:
                return new int[]{near};
            default:
                return new int[]{near, far};
        }
    }

    private void textPaint(AxisBase axis) {
        paint.setStyle(Paint.Style.FILL);
        paint.setPathEffect(null);
        paint.setColor(axis.getTextColor());
        paint.setTextSize(dp(axis.getTextSize()));
    }

    private float widest(String[] labels) {
        float w = 0f;
        for (String s : labels) w = Math.max(w, paint.measureText(s));
        return w;
    }

    /** Pixel position of (x, y) against y axis 0 (left) or 1 (right). */
    private void toPixel(float x, float y, int axis, float[] out) {
        float fx = (x - xMin) / (xMax - xMin);
        float fy = (y - yMin[axis]) / (yMax[axis] - yMin[axis]);
        if (horizontal) {
            out[0] = content.left + fy * content.width();
            out[1] = content.bottom - fx * content.height();
        } else {
            out[0] = content.left + fx * content.width();
            out[1] = content.bottom - fy * content.height();
        }
    }

    /** A line across the plot at value v of the x axis (axis -1) or of y axis 0 or 1. */
    private void across(Canvas canvas, float v, int axis) {
        float[] p = new float[2];
        boolean vertical;
        if (axis < 0) {
            toPixel(v, 0f, 0, p);
            vertical = !horizontal;
        } else {
            toPixel(xMin, v, axis, p);
            vertical = horizontal;
        }
        if (vertical) canvas.drawLine(p[0], content.top, p[0], content.bottom, paint);
        else canvas.drawLine(content.left, p[1], content.right, p[1], paint);
    }

    private void edge(Canvas canvas, int side) {
        switch (side) {
            case LEFT:
                canvas.drawLine(content.left, content.top, content.left, content.bottom, paint);
                break;
            case TOP:
                canvas.drawLine(content.left, content.top, content.right, content.top, paint);
                break;
            case RIGHT:
                canvas.drawLine(content.right, content.top, content.right, content.bottom, paint);
                break;
            default:
                canvas.drawLine(content.left, content.bottom, content.right, content.bottom, paint);
                break;
        }
    }

    private void drawLabels(Canvas canvas, AxisBase axis, float[] ticks, String[] labels, int axisIndex) {
        if (labels == null) return;
        textPaint(axis);
        float gap = dp(2f);
        float[] p = new float[2];
        for (int side : labelSides(axisIndex)) {
            for (int k = 0; k < ticks.length; k++) {
                if (axisIndex < 0) toPixel(ticks[k], 0f, 0, p);
                else toPixel(xMin, ticks[k], axisIndex, p);
                String s = labels[k];
                float w = paint.measureText(s);
                if (side == LEFT || side == RIGHT) {
                    paint.setTextAlign(side == LEFT ? Paint.Align.RIGHT : Paint.Align.LEFT);
                    float x = side == LEFT ? content.left - gap : content.right + gap;
                    canvas.drawText(s, x, p[1] + paint.getTextSize() / 3f, paint);
                } else {
                    paint.setTextAlign(Paint.Align.CENTER);
                    float x = Math.max(w / 2f, Math.min(p[0], getWidth() - w / 2f));
                    float y = side == TOP ? content.top - gap - paint.descent() : content.bottom + gap - paint.ascent();
                    canvas.drawText(s, x, y, paint);
                }
            }
        }
    }

    /** Draws each line: its path (broken where a value is NaN), fill, dashes and circles. */
    protected void drawLines(Canvas canvas, LineData lineData) {
        if (lineData == null) return;
        float[] p = new float[2];
        for (ILineDataSet set : lineData.getDataSets()) {
            int axis = set.getAxisDependency().ordinal();
            int count = (int) Math.ceil(set.getEntryCount() * phaseX);
            Path line = new Path();
            Path fill = new Path();
            boolean open = false;
            float lastX = 0f;
            for (int k = 0; k < count; k++) {
                Entry e = set.getEntryForIndex(k);
                if (!Float.isFinite(e.getY())) {
                    if (open) closeFill(fill, lastX);
                    open = false;
                    continue;
                }
                toPixel(e.getX(), e.getY() * phaseY, axis, p);
                if (open) {
                    line.lineTo(p[0], p[1]);
                } else {
                    line.moveTo(p[0], p[1]);
                    fill.moveTo(p[0], content.bottom);
                }
                fill.lineTo(p[0], p[1]);
                lastX = p[0];
                open = true;
            }
            if (open) closeFill(fill, lastX);
            paint.setPathEffect(null);
            if (set.isDrawFilledEnabled()) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getFillColor());
                paint.setAlpha(set.getFillAlpha());
                canvas.drawPath(fill, paint);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(dp(set.getLineWidth()));
            paint.setColor(set.getColor());
            paint.setPathEffect(set.getDashPathEffect());
            canvas.drawPath(line, paint);
            paint.setPathEffect(null);
            if (!set.isDrawCirclesEnabled()) continue;
            paint.setStyle(Paint.Style.FILL);
            float radius = dp(set.getCircleRadius());
            for (int k = 0; k < count; k++) {
                Entry e = set.getEntryForIndex(k);
                if (!Float.isFinite(e.getY())) continue;
                toPixel(e.getX(), e.getY() * phaseY, axis, p);
                paint.setColor(set.getCircleColor(k));
                canvas.drawCircle(p[0], p[1], radius, paint);
                if (set.isDrawCircleHoleEnabled()) {
                    paint.setColor(set.getCircleHoleColor());
                    canvas.drawCircle(p[0], p[1], radius / 2f, paint);
                }
            }
        }
    }

    private void closeFill(Path fill, float lastX) {
        fill.lineTo(lastX, content.bottom);
        fill.close();
    }

    /** Draws each bar from zero; a stack puts positive parts above zero and negative parts below. */
    protected void drawBars(Canvas canvas, BarData barData) {
        if (barData == null) return;
        float half = barData.getBarWidth() / 2f;
        paint.setStyle(Paint.Style.FILL);
        paint.setPathEffect(null);
        for (IBarDataSet set : barData.getDataSets()) {
            int axis = set.getAxisDependency().ordinal();
            for (int k = 0; k < set.getEntryCount(); k++) {
                BarEntry e = set.getEntryForIndex(k);
                if (drawBarShadow) {
                    // The shadow colour is fixed here, unlike the library, which uses the shadow
                    // colour of each bar data set.
                    paint.setColor(Color.argb(40, 0, 0, 0));
                    canvas.drawRect(barRect(e.getX(), yMin[axis], yMax[axis], half, axis), paint);
                }
                float[] parts = e.getYVals();
                if (parts == null) {
                    if (!Float.isFinite(e.getY())) continue;
                    paint.setColor(set.getColor(k));
                    canvas.drawRect(barRect(e.getX(), 0f, e.getY() * phaseY, half, axis), paint);
                    continue;
                }
                float above = 0f;
                float below = 0f;
                for (int j = 0; j < parts.length; j++) {
                    float v = parts[j] * phaseY;
                    float from = v >= 0 ? above : below;
                    float to = from + v;
                    if (v >= 0) above = to;
                    else below = to;
                    paint.setColor(set.getColor(j));
                    canvas.drawRect(barRect(e.getX(), from, to, half, axis), paint);
                }
            }
        }
    }

    private RectF barRect(float x, float from, float to, float half, int axis) {
        float[] a = new float[2];
        float[] b = new float[2];
        toPixel(x - half, from, axis, a);
        toPixel(x + half, to, axis, b);
        return new RectF(Math.min(a[0], b[0]), Math.min(a[1], b[1]), Math.max(a[0], b[0]), Math.max(a[1], b[1]));
    }

    @Override
    protected Highlight highlightAt(float x, float y) {
        prepare();
        List<? extends IDataSet<? extends Entry>> sets = data.getDataSets();
        Highlight best = null;
        float bestAlong = Float.MAX_VALUE;
        float bestAcross = Float.MAX_VALUE;
        float[] p = new float[2];
        for (int i = 0; i < sets.size(); i++) {
            IDataSet<? extends Entry> set = sets.get(i);
            int axis = set.getAxisDependency().ordinal();
            for (int k = 0; k < set.getEntryCount(); k++) {
                Entry e = set.getEntryForIndex(k);
                if (!Float.isFinite(e.getY())) continue;
                toPixel(e.getX(), e.getY(), axis, p);
                // nearest along the x axis first, then nearest in value
                float along = horizontal ? Math.abs(p[1] - y) : Math.abs(p[0] - x);
                float acrossDistance = horizontal ? Math.abs(p[0] - x) : Math.abs(p[1] - y);
                if (along < bestAlong - 0.5f || (along <= bestAlong + 0.5f && acrossDistance < bestAcross)) {
                    bestAlong = along;
                    bestAcross = acrossDistance;
                    best = new Highlight(e.getX(), e.getY(), i);
                }
            }
        }
        return best;
    }

    @Override
    protected Entry entryFor(Highlight h) {
        List<? extends IDataSet<? extends Entry>> sets = data.getDataSets();
        if (h.getDataSetIndex() < 0 || h.getDataSetIndex() >= sets.size()) return null;
        IDataSet<? extends Entry> set = sets.get(h.getDataSetIndex());
        for (int k = 0; k < set.getEntryCount(); k++) {
            if (set.getEntryForIndex(k).getX() == h.getX()) return set.getEntryForIndex(k);
        }
        return null;
    }

    @Override
    protected float[] pixelFor(Highlight h, Entry e) {
        float[] p = new float[2];
        int axis = data.getDataSets().get(h.getDataSetIndex()).getAxisDependency().ordinal();
        toPixel(e.getX(), e.getY() * phaseY, axis, p);
        return p;
    }

    /** A bar is tinted with its set's highlight colour; a line value gets cross lines. */
    @Override
    protected void drawHighlight(Canvas canvas, Highlight h, Entry e, float[] point) {
        IDataSet<? extends Entry> set = data.getDataSets().get(h.getDataSetIndex());
        paint.setPathEffect(null);
        paint.setColor(set.getHighLightColor());
        if (set instanceof IBarDataSet) {
            BarData bars = barData();
            float half = bars == null ? 0.425f : bars.getBarWidth() / 2f;
            float[] parts = ((BarEntry) e).getYVals();
            float low = Math.min(0f, e.getY());
            float high = Math.max(0f, e.getY());
            if (parts != null) {
                low = 0f;
                high = 0f;
                for (float v : parts) {
                    if (v >= 0) high += v;
                    else low += v;
                }
            }
            paint.setStyle(Paint.Style.FILL);
            paint.setAlpha(120);
            canvas.drawRect(barRect(e.getX(), low * phaseY, high * phaseY, half, set.getAxisDependency().ordinal()), paint);
            return;
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(1f));
        // The vertical line is always drawn here, while the library lets a line data set turn its
        // vertical highlight indicator off.
        canvas.drawLine(point[0], content.top, point[0], content.bottom, paint);
        if (set instanceof ILineDataSet && ((ILineDataSet) set).isHorizontalHighlightIndicatorEnabled()) {
            canvas.drawLine(content.left, point[1], content.right, point[1], paint);
        }
    }
}
