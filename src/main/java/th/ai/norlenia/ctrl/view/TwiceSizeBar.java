/*
 * A TextView that reports twice the width it was offered, with the height taken from its height
 * spec.
 */
package th.ai.norlenia.ctrl.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class TwiceSizeBar extends TextView {
    public TwiceSizeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Example: width spec size 200 and height spec size 50 give 400 by 50. The height is the
        // spec's size, not the text's measured height.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec) * 2, MeasureSpec.getSize(heightMeasureSpec));
    }
}
