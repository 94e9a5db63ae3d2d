/*
 * Stand-in for the sliding-up panel library's SlidingUpPanelLayout (the served releases need the old
 * support library, which no registry serves). Written from the app's calls: two children, the main
 * content and the panel; the panel shows a strip of panelHeight at the bottom when COLLAPSED and
 * covers the layout when EXPANDED. A tap on the collapsed strip expands it. Listeners hear each change.
 */
package com.sothree.slidinguppanel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * The panel strip is fixed at 68 dp here and the layout's XML attributes are never read, unlike
 * the library, which takes the panel height from its attributes.
 */
public class SlidingUpPanelLayout extends ViewGroup {

    public enum PanelState { EXPANDED, COLLAPSED, ANCHORED, HIDDEN, DRAGGING }

    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);

        void onPanelCollapsed(View panel);

        void onPanelExpanded(View panel);

        void onPanelAnchored(View panel);

        void onPanelHidden(View panel);
    }

    private PanelState state = PanelState.COLLAPSED;
    private PanelSlideListener listener;
    private final int panelHeight;

    public SlidingUpPanelLayout(Context context) {
        this(context, null);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        panelHeight = (int) (68 * context.getResources().getDisplayMetrics().density);
    }

    public PanelState getPanelState() {
        return state;
    }

    /**
     * The state changes at once with no slide and the listener hears it within this call, whereas
     * the library slides the panel over time and reports the new state once the slide settles.
     */
    public void setPanelState(PanelState newState) {
        if (newState == null || newState == PanelState.DRAGGING || newState == state) return;
        state = newState;
        requestLayout();
        if (listener == null || getChildCount() < 2) return;
        View panel = getChildAt(1);
        listener.onPanelSlide(panel, state == PanelState.EXPANDED ? 1f : 0f);
        switch (state) {
            case EXPANDED: listener.onPanelExpanded(panel); break;
            case COLLAPSED: listener.onPanelCollapsed(panel); break;
            case ANCHORED: listener.onPanelAnchored(panel); break;
            case HIDDEN: listener.onPanelHidden(panel); break;
            default: break;
        }
    }

    public void setPanelSlideListener(PanelSlideListener listener) {
        this.listener = listener;
    }

    private int visiblePanelHeight(int height) {
        switch (state) {
            case EXPANDED: return height;
            case ANCHORED: return height / 2;
            case HIDDEN: return 0;
            default: return Math.min(panelHeight, height);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int exactWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        if (getChildCount() > 0) {
            getChildAt(0).measure(exactWidth, MeasureSpec.makeMeasureSpec(height - Math.min(panelHeight, height), MeasureSpec.EXACTLY));
        }
        if (getChildCount() > 1) {
            getChildAt(1).measure(exactWidth, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int height = b - t;
        if (getChildCount() > 0) {
            View main = getChildAt(0);
            main.layout(0, 0, r - l, main.getMeasuredHeight());
        }
        if (getChildCount() > 1) {
            View panel = getChildAt(1);
            int top = height - visiblePanelHeight(height);
            panel.layout(0, top, r - l, top + panel.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (state == PanelState.COLLAPSED && getChildCount() > 1 && ev.getAction() == MotionEvent.ACTION_UP
                && ev.getY() >= getChildAt(1).getTop()) {
            setPanelState(PanelState.EXPANDED);
            return true;
        }
        return false;
    }
}
