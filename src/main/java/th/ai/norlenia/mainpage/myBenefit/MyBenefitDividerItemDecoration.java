/*
 * Draws a divider drawable under each visible RecyclerView child, spanning the list's width
 * between its left and right padding.
 */
package th.ai.norlenia.mainpage.myBenefit;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ai.market_anyware.ksec.R;

import th.ai.norlenia.ctrl.util.Contextor;

public class MyBenefitDividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Loaded once per decoration instance, using the context that Contextor supplies.
     */
    private Drawable mDivider = Contextor.getInstance().getContext().getResources().getDrawable(R.drawable.line_divider);

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // Because it is drawn in onDrawOver, the line sits on top of child content. It starts
            // below the child's bottom margin and is as tall as the drawable's intrinsic height.
            // Example: a child ending at 200 px with a 0 margin and a 1 px drawable gets a line
            // from 200 to 201.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + mDivider.getIntrinsicHeight();

            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }
}
