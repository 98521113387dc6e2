/*
 * A ViewPager that lets a horizontal drag turn pages only once the finger has moved faster than a
 * set minimum speed. A gesture detector sees every touch, and its scroll callback measures speed
 * between consecutive scroll events and latches mCanScroll. The touch and intercept handlers
 * forward events to ViewPager only when the detector consumed them or the latch is set.
 * onPageScrolled clears the latch when the pager rests on a page, so each new swipe must beat the
 * threshold again.
 */
package com.belsaro.android.lib.gui.widget.viewpager;

import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class GViewPager extends ViewPager {

    private GestureDetectorCompat mDetector;
    /**
     * Latched true once a drag is fast enough; set back to false only when a page scroll reports a
     * zero pixel offset.
     */
    private boolean mCanScroll = false;
    private float mLastX = 0;
    /**
     * Event time of the previous scroll event in milliseconds; zero means this gesture has no
     * earlier sample.
     */
    private long mLastMs = 0;
    private float mVelocity = 0;
    
    public GViewPager(Context context) {
        super(context);
        init(context);
    }
    
    public GViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    
    private void init(Context context) {
    	mDetector = new GestureDetectorCompat(context, new GestureDetector.OnGestureListener() {

    	    @Override
    	    public boolean onDown(MotionEvent motionEvent) {
    	        // Clearing the sample time makes the first scroll of a new gesture report zero
    	        // speed; returning true lets the down event through to ViewPager's intercept, so
    	        // the pager records where the drag starts.
    	        mLastMs = 0;
    	        return true;
    	    }

    	    @Override
    	    public void onShowPress(MotionEvent motionEvent) {

    	    }

    	    @Override
    	    public boolean onSingleTapUp(MotionEvent motionEvent) {
    	        return true;
    	    }

    	    @Override
    	    public boolean onScroll(MotionEvent e1, MotionEvent e2,
    	    		float velocityX, float velocityY) {

    	    	boolean bConsumed;
    	    	
    	    	if (e2.getPointerCount() > 1) {
    	    		bConsumed = false;
    	    	} else {
    	    		
    	    		float diff = 0; 
    	    		
    	    		// Speed is pixels per millisecond between two scroll events, so 30 px in 20 ms
    	    		// gives 1.5.
    	    		if (mLastMs != 0) {
    	    			long delayMs = e2.getEventTime() - mLastMs;
    	    			float delaySpace = e2.getX() - mLastX;
    	    			diff = Math.abs(delaySpace / delayMs);
    	    		}
    	    		
    	    		mLastX = e2.getX();
    	    		mLastMs = e2.getEventTime();
    	    		
    	    		if (!mCanScroll && diff > mVelocity) {
    	    			mCanScroll = true;
    	    		}
    	    		bConsumed = mCanScroll;
    	    	}
    	    	
    	        return bConsumed;
    	    }

    	    @Override
    	    public void onLongPress(MotionEvent motionEvent) {

    	    }

    	    @Override
    	    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
    	        
    	    	return mCanScroll;
    	    }
    	});
    }
    
    /**
     * Threshold in pixels per millisecond; with the default of 0, any movement between two scroll
     * events enables swiping.
     */
    public void setMinVelocityForSwipe(float velocity) {
    	mVelocity = velocity;
    }
    
    @Override
    protected void onPageScrolled(int position, float offset, int offsetPixels) {
    	if (offsetPixels == 0) {
    		mCanScroll = false;
    	}
    	super.onPageScrolled(position, offset, offsetPixels);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean bRet = false;
        try {
            // The pager sees the event when the detector consumed it or a swipe is under way. An
            // exception is logged and the event is reported as unhandled.
            bRet = mDetector.onTouchEvent(event);
            if (bRet || mCanScroll) {
            	bRet = super.onTouchEvent(event);
            }
        } catch( Exception ex ) {
            ex.printStackTrace();
            bRet = false;
        }
        return bRet;
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
    	boolean bRet = false;
        try {
        	bRet = mDetector.onTouchEvent(event);
            if (bRet) {
            	bRet = super.onInterceptTouchEvent(event);
            }
        } catch( Exception ex ) {
            ex.printStackTrace();
            bRet = false;
        }
        return bRet;
    }

}
