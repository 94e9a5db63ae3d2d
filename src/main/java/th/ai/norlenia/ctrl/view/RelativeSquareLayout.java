/*
 * A RelativeLayout that takes its width as its side. The width spec is used for both axes when
 * measuring, then width by width is reported.
 */
package th.ai.norlenia.ctrl.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class RelativeSquareLayout extends RelativeLayout {

	public RelativeSquareLayout(Context context) {
		super(context);
	}
	
	public RelativeSquareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
	
	public RelativeSquareLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
	
	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Make the layout square.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        // Children were measured against the width spec in both directions, so the reported height
        // matches the width they fit.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }
}
