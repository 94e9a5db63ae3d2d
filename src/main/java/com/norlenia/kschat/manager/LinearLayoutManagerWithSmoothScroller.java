/*
 * A linear layout manager whose smooth scrolling ends with the target item aligned to the start of
 * the list, rather than just brought into view. Each smoothScrollToPosition call builds a fresh
 * inner scroller, gives it the target position and hands it to the manager. The scroller asks the
 * outer manager for the scroll direction, which follows its orientation and reverseLayout, and
 * fixes the vertical snap to the start.
 */
package com.norlenia.kschat.manager;

import android.content.Context;
import android.graphics.PointF;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class LinearLayoutManagerWithSmoothScroller extends LinearLayoutManager {

    /**
     * Defaults to a vertical, non-reversed list.
     */
    public LinearLayoutManagerWithSmoothScroller(Context context) {
        super(context, LinearLayoutManager.VERTICAL, false);
    }

    public LinearLayoutManagerWithSmoothScroller(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller smoothScroller = new TopSnappedSmoothScroller(recyclerView.getContext());
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }

    private class TopSnappedSmoothScroller extends LinearSmoothScroller {
        public TopSnappedSmoothScroller(Context context) {
            super(context);
        }

        @Override
        public PointF computeScrollVectorForPosition(int targetPosition) {
            return LinearLayoutManagerWithSmoothScroller.this.computeScrollVectorForPosition(targetPosition);
        }

        @Override
        protected int getVerticalSnapPreference() {
            return SNAP_TO_START;
        }
    }
}
