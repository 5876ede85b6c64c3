package com.dravizo.androidutils.view.uicomponents;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;

import com.dravizo.androidutils.app.controller.service.analytics.AnalyticsHandler;

/**
 * Extended ScrollView that track position, swipe start/stop and fires events that are used in our analytics
 */
@SuppressLint("ClickableViewAccessibility")
public class OLLAScrollView extends ScrollView {
    
	// Delay between two checks used to determine when the scrolling stopped after a swipe
	private static final int DELAY_MILLIS = 100;
    
	// Variables to track the swipe of the page
	private ViewTreeObserver.OnScrollChangedListener onScrollChangedListener;
	/**
	 * Only a touch-down sets pendingChanges, so scrolling with no touch since the last report
	 * still reaches the listener but is never recorded as a swipe.
	 */
	private boolean flinging = false;
	private boolean touching = false;
	private boolean pendingChanges = false;
	private int flingCheckScrollY = 0;
	private Runnable flingChecker = null;
	/**
	 * Scroll position at the last recorded swipe; each swipe's distance is measured from here.
	 */
	private int lastScrollY = 0;
	
	/**
     * Basic constructor
     * 
     * @param context
     */
	public OLLAScrollView(Context context) {
		super(context);
		init();
	}
	
	/**
	 * @param context
	 * @param attrs
	 */
	public OLLAScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	/**
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public OLLAScrollView(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
		init();
	}
	
	/**
	 * Detects if the current swipe is finished by comparing last scrollView position with the actual one
	 * Also track scroll metrics
	 */
	private void checkForScrollChange(){
	    // Notify to the onScrollChangedListener if it is set
	    if(this.onScrollChangedListener != null){
	    	// The listener runs on every posted check, from scroll changes, touch-up and fling
	    	// end, so it can fire several times for one scroll step.
	    	this.onScrollChangedListener.onScrollChanged();
	    }
	    
	    // Detect end of swipe
	    if(this.flinging || this.touching){
			// The swipe is not over yet; pendingChanges stays set so the check posted at touch-up
			// or fling end can record it.
			return;
		}
        if(!this.pendingChanges){
            return;
        }
        // Reset pendingChanges flag
        this.pendingChanges = false;
        
        // Process distance and send it to analytics
        OLLAScrollView.this.processSwipeDistance();
	}
	
	/**
	 * Compute the swipe distance and record it as a scroll analytics event
	 */
	private void processSwipeDistance(){
        int oldOffset = this.lastScrollY;
        this.lastScrollY = getScrollY();
        // Example: lastScrollY 200 and scrollY now 350 give +150; scrolling back up gives a
        // negative delta.
        int scrollDelta = this.lastScrollY - oldOffset;
        // A tap that did not move the view records nothing.
        if(scrollDelta != 0){
            AnalyticsHandler.recordNewAppEvent(this, AnalyticsHandler.getScrollAppAction(), scrollDelta);
        }
	}
	
	/**
	 * Checks the touch event
	 * 
	 * @param event
	 */
	private void handleTouchEvent(MotionEvent event){
	    // Flag true the touching
	    if(event.getAction() == MotionEvent.ACTION_DOWN){
	        this.touching = true;
	        this.pendingChanges = true;
	    // Or checks if the action stop the touch
	    }else if(event.getAction() == MotionEvent.ACTION_UP ){
	    	this.touching = false;
	    	// Posted rather than called, so it runs after the superclass has handled the up event
	    	// and possibly started a fling, which sets flinging and defers the report.
	    	OLLAScrollView.this.postCheckForScrollChange();
	    }
	}
	
	/**
	 * 
	 * Initialize the component to track the scroll event swipe 
	 * 
	 */
	private void init(){
		// Method is launch after the fling and checks if the swipe scrollView is ended
	    this.flingChecker = new Runnable(){
    	    @Override
    	    public void run() {
    	    	// Polls every DELAY_MILLIS; the fling counts as stopped once two checks in a row
    	    	// see the same scroll position.
    	    	int currentY = getScrollY();
    	    	// Detect if the Y offset position change
    		    if(OLLAScrollView.this.flingCheckScrollY - currentY == 0){
    	    		OLLAScrollView.this.flinging = false;
    	    		// Drops any other queued copies so only one polling chain is left.
    	    		OLLAScrollView.this.removeCallbacks(OLLAScrollView.this.flingChecker);
    	    		OLLAScrollView.this.postCheckForScrollChange();
    	    	}else{
    	    	    OLLAScrollView.this.flingCheckScrollY = getScrollY();
    	    	    // Checks after the delay if the position has been changed since the last time it check
    	    		OLLAScrollView.this.postDelayed(OLLAScrollView.this.flingChecker, DELAY_MILLIS);
    	    	}
    	    }
        };
	}
	
	/**
     * Posts a run of checkForScrollChange to the view's message queue
     */
    private void postCheckForScrollChange(){
        post(new Runnable() {
            @Override
            public void run() {
            	OLLAScrollView.this.checkForScrollChange();
            }
        });
    }
	
	/**
	 * Marks the fling so that end-of-swipe detection waits for flingChecker to see the scrolling
	 * stop.
	 */
	@Override
	public void fling(int velocityY) {
		super.fling(velocityY);
		// Check when the swipe is complete = launch fling
		post(this.flingChecker);
		// Change the boolean flinging variable at true when a fling occurred
		this.flinging = true;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
	    // Both intercept and touch paths call handleTouchEvent, so one event may be seen twice;
	    // setting the flags again is harmless, and a second posted check finds pendingChanges
	    // already cleared.
	    handleTouchEvent(ev);
		return super.onInterceptTouchEvent(ev);
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt){
	    super.onScrollChanged(l, t, oldl, oldt);
	    // call the end of swipe method
	    this.postCheckForScrollChange();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
	    handleTouchEvent(ev);
		return super.onTouchEvent(ev);
	}
	
	/**
	 * Set the listener that will be triggered
	 * 
	 * @param listener
	 */
	public void setOnScrollChangedListener(ViewTreeObserver.OnScrollChangedListener listener){
		this.onScrollChangedListener = listener;
	}
	
}
