/*
 * Stand-in for MPAndroidChart's PieChart (no package registry serves the library), written from
 * this app's calls: draws every entry of its PieData as a slice sized by its share of the total,
 * clockwise from the rotation angle (degrees, 0 = three o'clock), with gaps between slices, the
 * selected slice pushed outward, and the hole (a ring then) and its translucent edge when enabled.
 * A tap on a slice selects it; its Highlight x is the slice's index in its set.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.List;

/**
 * Each draw and each tap first rebuilds the pie's square box from the view size, leaving room for
 * the largest selection shift of any set. Every entry then becomes an angle: its share of the
 * summed absolute values, with NaN counted as nothing, scaled by both animation phases. Drawing,
 * hit testing and the marker position all walk the same running sum of angles from the rotation
 * angle, so a tap lands on the entry whose angle range holds it. pixelFor reuses the box left by
 * the last layout rather than rebuilding it.
 */
public class PieChart extends Chart<PieData> {
    private boolean usePercentValues;
    private boolean drawHole = true;
    private int holeColor = Color.WHITE;
    private float holeRadius = 50f;
    private int transparentCircleColor = Color.WHITE;
    private int transparentCircleAlpha = 100;
    private float transparentCircleRadius = 55f;
    private boolean drawCenterText = true;
    private int centerTextColor = Color.BLACK;
    private float rotationAngle = 270f;
    private boolean rotationEnabled = true;
    private final RectF box = new RectF();

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Kept; slice values are not written on the chart here. */
    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
        postInvalidate();
    }

    public void setHoleColor(int color) {
        holeColor = color;
    }

    /** Radius of the hole in percent of the pie's radius. */
    public void setHoleRadius(float percent) {
        holeRadius = percent;
    }

    public void setTransparentCircleColor(int color) {
        transparentCircleColor = color;
    }

    public void setTransparentCircleAlpha(int alpha) {
        transparentCircleAlpha = alpha;
    }

    /** Kept with the colour; the app sets no centre text, so none is drawn. */
    public void setDrawCenterText(boolean enabled) {
        drawCenterText = enabled;
    }

    public void setCenterTextColor(int color) {
        centerTextColor = color;
    }

    public void setRotationAngle(float degrees) {
        rotationAngle = degrees;
    }

    /** Kept; the pie is not turned by touch here. */
    public void setRotationEnabled(boolean enabled) {
        rotationEnabled = enabled;
    }

    private void layoutPie() {
        float shift = 0f;
        for (PieDataSet set : data.getDataSets()) shift = Math.max(shift, set.getSelectionShift());
        float radius = Math.max(1f, Math.min(getWidth(), getHeight()) / 2f - dp(shift) - dp(2f));
        box.set(getWidth() / 2f - radius, getHeight() / 2f - radius, getWidth() / 2f + radius, getHeight() / 2f + radius);
    }

    private static float size(Entry e) {
        return Float.isNaN(e.getY()) ? 0f : Math.abs(e.getY());
    }

    private float total() {
        float total = 0f;
        for (PieDataSet set : data.getDataSets()) {
            for (int k = 0; k < set.getEntryCount(); k++) total += size(set.getEntryForIndex(k));
        }
        return total;
    }

    private float sweep(Entry e, float total) {
        return size(e) / total * 360f * phaseX * phaseY;
    }

    @Override
    protected void drawChart(Canvas canvas) {
        layoutPie();
        float total = total();
        if (total <= 0f) return;
        float radius = box.width() / 2f;
        float inner = drawHole ? radius * holeRadius / 100f : 0f;
        int slices = 0;
        for (PieDataSet set : data.getDataSets()) slices += set.getEntryCount();
        paint.setPathEffect(null);
        float start = rotationAngle;
        List<PieDataSet> sets = data.getDataSets();
        for (int i = 0; i < sets.size(); i++) {
            PieDataSet set = sets.get(i);
            float gap = slices > 1 ? (float) Math.toDegrees(dp(set.getSliceSpace()) / radius) : 0f;
            for (int k = 0; k < set.getEntryCount(); k++) {
                float sweep = sweep(set.getEntryForIndex(k), total);
                boolean selected = highlight != null && highlight.getDataSetIndex() == i && (int) highlight.getX() == k;
                double mid = Math.toRadians(start + sweep / 2f);
                float shift = selected ? dp(set.getSelectionShift()) : 0f;
                RectF oval = new RectF(box);
                oval.offset((float) Math.cos(mid) * shift, (float) Math.sin(mid) * shift);
                paint.setColor(set.getColor(k));
                float drawn = Math.max(0f, sweep - gap);
                if (inner > 0f) {
                    // a ring: the hole stays uncovered, whatever its colour
                    float width = radius - inner;
                    oval.inset(width / 2f, width / 2f);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(width);
                    canvas.drawArc(oval, start + gap / 2f, drawn, false, paint);
                } else {
                    paint.setStyle(Paint.Style.FILL);
                    canvas.drawArc(oval, start + gap / 2f, drawn, true, paint);
                }
                start += sweep;
            }
        }
        if (!drawHole) return;
        float edge = radius * transparentCircleRadius / 100f;
        if (edge > inner && transparentCircleAlpha > 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(edge - inner);
            paint.setColor(transparentCircleColor);
            paint.setAlpha(transparentCircleAlpha);
            canvas.drawCircle(box.centerX(), box.centerY(), (edge + inner) / 2f, paint);
        }
        if (Color.alpha(holeColor) > 0) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(holeColor);
            canvas.drawCircle(box.centerX(), box.centerY(), inner, paint);
        }
    }

    @Override
    protected Highlight highlightAt(float x, float y) {
        layoutPie();
        float radius = box.width() / 2f;
        float dx = x - box.centerX();
        float dy = y - box.centerY();
        double distance = Math.hypot(dx, dy);
        float total = total();
        if (distance > radius || (drawHole && distance < radius * holeRadius / 100f) || total <= 0f) return null;
        float angle = (float) Math.toDegrees(Math.atan2(dy, dx));
        float along = ((angle - rotationAngle) % 360f + 360f) % 360f;
        float at = 0f;
        List<PieDataSet> sets = data.getDataSets();
        for (int i = 0; i < sets.size(); i++) {
            for (int k = 0; k < sets.get(i).getEntryCount(); k++) {
                Entry e = sets.get(i).getEntryForIndex(k);
                at += sweep(e, total);
                if (along < at) return new Highlight(k, e.getY(), i);
            }
        }
        return null;
    }

    @Override
    protected Entry entryFor(Highlight h) {
        List<PieDataSet> sets = data.getDataSets();
        int k = (int) h.getX();
        if (h.getDataSetIndex() < 0 || h.getDataSetIndex() >= sets.size()) return null;
        PieDataSet set = sets.get(h.getDataSetIndex());
        return k >= 0 && k < set.getEntryCount() ? set.getEntryForIndex(k) : null;
    }

    /** The middle of the slice, halfway across the ring (or 60% out on a full pie). */
    @Override
    protected float[] pixelFor(Highlight h, Entry e) {
        float total = total();
        float start = rotationAngle;
        List<PieDataSet> sets = data.getDataSets();
        for (int i = 0; i < h.getDataSetIndex(); i++) {
            for (int k = 0; k < sets.get(i).getEntryCount(); k++) start += sweep(sets.get(i).getEntryForIndex(k), total);
        }
        for (int k = 0; k < (int) h.getX(); k++) start += sweep(sets.get(h.getDataSetIndex()).getEntryForIndex(k), total);
        double mid = Math.toRadians(start + sweep(e, total) / 2f);
        float radius = box.width() / 2f;
        float r = drawHole ? radius * (1f + holeRadius / 100f) / 2f : radius * 0.6f;
        return new float[]{box.centerX() + (float) Math.cos(mid) * r, box.centerY() + (float) Math.sin(mid) * r};
    }
}
