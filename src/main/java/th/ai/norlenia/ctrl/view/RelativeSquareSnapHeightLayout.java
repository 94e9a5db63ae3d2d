/*
 * A RelativeLayout that takes its height as its side. The height spec is used for both axes when
 * measuring, and the measured height is reported as both width and height.
 */
package th.ai.norlenia.ctrl.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class RelativeSquareSnapHeightLayout extends RelativeLayout {

	public RelativeSquareSnapHeightLayout(Context context) {
		super(context);
	}
	
	public RelativeSquareSnapHeightLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
	
	public RelativeSquareSnapHeightLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
	
	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Make the layout square.
        super.onMeasure(heightMeasureSpec, heightMeasureSpec);
        // Example: a height spec of 120 gives a 120 by 120 layout whatever width its parent
        // offered.
        setMeasuredDimension(getMeasuredHeight(), getMeasuredHeight());
    }
}
