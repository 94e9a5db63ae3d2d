/*
 * A horizontal scroll view that moves by whole pages, where a page is the view's measured width
 * times mainfilter. Each touch goes to one OnTouchListener. The first move of a drag records its
 * start X, and the touch is then given to a GestureDetector. A fast enough fling steps
 * mActiveFeature one page forward or back, limited by pageList's size. Otherwise, on release or
 * cancel, the scroll position is rounded to the nearest page. Both paths smooth-scroll to that
 * page, send its index to the nav listener and report the end of movement; mActiveFeature is
 * shared with getCurrPage and setCurrPage.
 */
package th.ai.norlenia.ctrl.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Customize Horizontal Scroll View
 *
 */
public class FolioHScrollView extends HorizontalScrollView {
	/**
	 * With zero as the distance and strict greater-than tests, any sideways movement from eFirst
	 * counts as a direction, but a fling that ends exactly at eFirst matches neither branch.
	 */
	private static final int SWIPE_MIN_DISTANCE = 0;
    /**
     * Compared with the fling's horizontal velocity, which GestureDetector gives in pixels per
     * second.
     */
    private static final int SWIPE_THRESHOLD_VELOCITY = 300;
	private GestureDetector mGestureDetector;
	
    //Private Variables
    private List<pageAttr> pageList;
    /**
     * Index of the page last snapped to or flung to; it is also read and written through
     * getCurrPage and setCurrPage.
     */
    private int mActiveFeature = 0;
    private int iswidth = 0;    
    /**
     * Multiplies the measured width to give the page width; the "mainfilter" layout attribute can
     * replace it.
     */
    private Double mainfilter = 1.0;    // Page Width filter
    /**
     * True from the first move of a drag until the detector handles the event or the touch ends;
     * while true, eFirst is not overwritten.
     */
    private boolean onHolding = false;
    /**
     * X of the first move of the current drag, used as the fling's start point instead of e1.
     */
    private float eFirst = 0;
    
    //Log Tag Name
    private String TAG = FolioHScrollView.class.getSimpleName();
    
    //scroll listener
    private ScrollViewListener scrollViewListener = null;
    private ScrollTabNavListener scrollTabNavListener = null;
    private ScrollTabMoveingListener scrollTabMoveingListener = null;
    
    //constructors
	public FolioHScrollView(Context context) {
        super(context);
        init();
	}
    public FolioHScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        initAttr(attrs);        
    }
    public FolioHScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
        initAttr(attrs);
    }
    
    private void initAttr(AttributeSet attrs){
    	// Read with no namespace; a non-numeric value makes parseDouble throw, so the constructor
    	// fails.
    	String value = attrs.getAttributeValue(null, "mainfilter");
    	if (value != null) {
    		mainfilter = Double.parseDouble(value);
    	}
    }

    private void init() {
    	mGestureDetector = new GestureDetector(new MyGestureDetector());
    	//Add page in the list
        pageList = new ArrayList<pageAttr>();
        // The list's size, three, caps the page index a fling can reach at 2.
        pageList.add(new pageAttr(0.000f, 0.5f));
        pageList.add(new pageAttr(0.6f, 1.4f));
        pageList.add(new pageAttr(1.000f, 2f));

        /*
         * Gesture detection
         */        
				
		this.setOnTouchListener(new OnTouchListener() { 
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// ACTION_DOWN is not used here, so the drag's start is the first move event and
				// the moving listener fires only once per drag.
				if (event.getAction() == MotionEvent.ACTION_MOVE && !onHolding){
					eFirst = event.getX();
					onHolding = true;
					if (scrollTabMoveingListener != null){
						scrollTabMoveingListener.onScrollTabMoveing(FolioHScrollView.this, true);
					}
				}
				
				//Pass Event to gesture detector
				if (mGestureDetector.onTouchEvent(event)) {
					// Reached when the detector reports the event handled, such as a fling; the
					// snap was already done in onFling.
					onHolding = false;
					return true;
				}
				else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					onHolding = false;
	            	//Calculate page of view to Scroll 
	            	int scrollX = getScrollX();
	            	// Example: width 1000, mainfilter 1.0, scrollX 1400 gives (1400+500)/1000 = 1,
	            	// so it scrolls to 1000; scrollX 1600 gives page 2 and 2000. This rounding is
	            	// not limited by pageList.
	            	Double featureWidth = v.getMeasuredWidth() * mainfilter;

	            	mActiveFeature = ((scrollX + (featureWidth.intValue()/2))/featureWidth.intValue());
	                int scrollTo = mActiveFeature*featureWidth.intValue();

	                //Smooth Scrolling
	               	smoothScrollTo(scrollTo, 0);
	               	if (scrollTabNavListener != null){
	               		scrollTabNavListener.onScrollTabNavChanged(FolioHScrollView.this, mActiveFeature);
	               	}
	               	if (scrollTabMoveingListener != null){
						scrollTabMoveingListener.onScrollTabMoveing(FolioHScrollView.this, false);
					}
	                // Consuming the release keeps HorizontalScrollView's own touch handling from
	                // also acting on it.
	                return true;
	            } else {
	            	// Returning false lets HorizontalScrollView follow the finger as usual.
	            	return false;
	            }
			}
		});
    }
    
    public void setScrollTabNavListener(ScrollTabNavListener scrollTabNavListener){
    	this.scrollTabNavListener = scrollTabNavListener;
    }
    
    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }
    
    public void setScrollTabMoveingListener(ScrollTabMoveingListener scrollTabMoveingListener){
    	this.scrollTabMoveingListener = scrollTabMoveingListener;
    }
    
    //observe scroller action.
    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        // Called for each scroll change, including each frame of a smooth scroll.
        super.onScrollChanged(x, y, oldx, oldy);
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }  
	
    //Gesture overrider.
    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
                // The finger ended left of eFirst, so it moves to the next page.
                if (((eFirst - e2.getX()) > SWIPE_MIN_DISTANCE) && (Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)) {
                	int featureWidth = getMeasuredWidth();
	                mActiveFeature = (mActiveFeature < (pageList.size() - 1))? mActiveFeature + 1:pageList.size() -1;
	                // Example: width 1000, mainfilter 0.8 and index 2 give 1600. The product is
	                // truncated only at the end.
	                Double scrollTo = mActiveFeature*featureWidth*mainfilter;                
	                smoothScrollTo(scrollTo.intValue(), 0);                
	                if (scrollTabNavListener != null){
	               		scrollTabNavListener.onScrollTabNavChanged(FolioHScrollView.this, mActiveFeature);
	               	}
	                if (scrollTabMoveingListener != null){
						scrollTabMoveingListener.onScrollTabMoveing(FolioHScrollView.this, false);
					}
                    return true;
                }  else if (((e2.getX() - eFirst) > SWIPE_MIN_DISTANCE) && (Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)) {
                	int featureWidth = getMeasuredWidth();
	                mActiveFeature =  (mActiveFeature > 0)? mActiveFeature - 1:0;
	                Double pageWidth = featureWidth*mainfilter;
	                // Here the page width is truncated before it is multiplied. Example: width
	                // 1001, mainfilter 0.5 and index 2 give 500*2 = 1000.
	                int scrollTo = mActiveFeature*pageWidth.intValue();
	                smoothScrollTo(scrollTo, 0);
	                if (scrollTabNavListener != null){
	               		scrollTabNavListener.onScrollTabNavChanged(FolioHScrollView.this, mActiveFeature);
	               	}
	                if (scrollTabMoveingListener != null){
						scrollTabMoveingListener.onScrollTabMoveing(FolioHScrollView.this, false);
					}
                    return true;
                }
            } catch (Exception e) {
                // After an error it returns false, so the touch listener goes on to the release
                // snap.
                Log.e("Fling", "There was an error processing the Fling event:" + e.getMessage());
            }
            return false;
        }
    }
    
    class pageAttr{
    	
    	private float startPoint;
    	private float endPoint;
    	
    	public pageAttr(float startPoint,float endPoint) {
			this.startPoint = startPoint;
			this.endPoint = endPoint;
		}
    	     	
		public float getEndPoint() {
			return endPoint;
		}
		public void setEndPoint(float endPoint) {
			this.endPoint = endPoint;
		}
		public float getStartPoint() {
			return startPoint;
		}
		public void setStartPoint(float startPoint) {
			this.startPoint = startPoint;
		}
    }
    
    //----------------------------------------------------------------------------------------------
    
    /*
     * Scroll view Event Listener
     */
    
    public interface ScrollViewListener {        
        /**
         * Passes through every onScrollChanged call with the new and old offsets.
         */
        void onScrollChanged(FolioHScrollView scrollView, int x, int y, int oldx, int oldy);    
    }
    
    /*
	 * Tab Selected Event Listener
	 */
    public interface ScrollTabNavListener{
    	/**
    	 * index is the mActiveFeature value after a release snap or a fling.
    	 */
    	void onScrollTabNavChanged(FolioHScrollView scrollView, int index);
    }
    
    public interface ScrollTabMoveingListener{
    	/**
    	 * isStarted is true on the first move of a drag and false after a snap or a fling.
    	 */
    	void onScrollTabMoveing(FolioHScrollView scrollView, boolean isStarted);
    }
    
    /**
     * get Current Page
     */
    public int getCurrPage(){
    	return mActiveFeature;
    }
    /**
     * Set Current Page
     * @param page index
     */
    public void setCurrPage(int page){
    	// Only sets the index and does not scroll; the next fling steps from this value.
    	mActiveFeature = page;
    }
    
    //----------------------------------------------------------------------------------------------
}
