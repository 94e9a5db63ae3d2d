/*
 * Stops ViewPager from taking a drag away from its child views unless the drag runs mostly
 * sideways, and lets interception be turned off. ACTION_DOWN records the touch point, each
 * ACTION_MOVE measures distance from that point, and other actions go to ViewPager's own handling.
 */
package th.ai.norlenia.ctrl;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class SelectiveViewPager extends ViewPager {
	
	/**
	 * When false, onInterceptTouchEvent returns false for every event, so child views keep all
	 * touches.
	 */
	private boolean paging = true;
	private boolean mIsBeingDragged = true;
	float mLastX;
	float mLastY;
	float mStartY;
	
	public SelectiveViewPager(Context context){
		super(context);
	}
	
	public SelectiveViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) { 
		if(paging){
			final int action = event.getAction();
	        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                final float x = event.getX();
                mLastX = x;
                final float startY = event.getY();
                final float y = event.getY();
                // Remember where the motion event started
                mStartY = startY;
                mLastY = y;
                return super.onInterceptTouchEvent(event);
            }
            case MotionEvent.ACTION_MOVE: {
                final float x = event.getX();
                final float y = event.getY();
                final float xDiff = Math.abs(x - mLastX);
                final float yDiff = Math.abs(y - mLastY);
                
                final float yDiffs = y - mStartY;
                
                Helper.log(Log.INFO, "LP", yDiff+">"+xDiff+"="+(yDiff > xDiff)+" . "+Math.abs(yDiffs));
                // Intercepts once horizontal travel exceeds vertical travel by more than 2 pixels:
                // a down at (100,100) and a move to (110,103) give xDiff 10 and yDiff 3, and 3 < 8
                // steals the gesture.
                if (yDiff < xDiff-2 || Math.abs(yDiffs) < 0) {                
                    return true;
                } else {
                	mStartY = y;
                	return false;
                }
                 
            }
			}

			return super.onInterceptTouchEvent(event);
		}else{
			return false;
		}
	}
	
	public void setPaging(boolean b){
		paging = b;
	}

}
