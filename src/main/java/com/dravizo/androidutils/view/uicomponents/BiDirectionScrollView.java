package com.dravizo.androidutils.view.uicomponents;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.OverScroller;

/**
 * Scroll view that scrolls its content both horizontally and vertically, by dragging and flinging.
 * The scrollable size is the size of its first child, unless getScrollableWidth / getScrollableHeight give another.
 */
public class BiDirectionScrollView extends FrameLayout {

	/**
	 * Listens to the changes of scroll state of the view
	 */
	public interface OnScrollListener {

		int SCROLL_STATE_IDLE = 0;
		int SCROLL_STATE_TOUCH_SCROLL = 1;
		int SCROLL_STATE_FLING = 2;

		/**
		 * @param scrollState one of SCROLL_STATE_IDLE, SCROLL_STATE_TOUCH_SCROLL, SCROLL_STATE_FLING
		 */
		void onScrollStateChanged(int scrollState);
	}

	private OverScroller scroller;
	private int touchSlop;
	private int minimumFlingVelocity;
	private int maximumFlingVelocity;
	@Nullable
	private VelocityTracker velocityTracker = null;

	private float downX;
	private float downY;
	private float lastTouchX;
	private float lastTouchY;

	/**
	 * true while the finger drags the content
	 */
	private boolean scrollGesture = false;
	/**
	 * true when the current gesture may no longer scroll (until the next press)
	 */
	private boolean gestureBroken = false;

	private int scrollState = OnScrollListener.SCROLL_STATE_IDLE;
	@Nullable
	private OnScrollListener onScrollListener = null;

	public BiDirectionScrollView(Context context) {
		super(context);
		this.scroller = new OverScroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		this.touchSlop = configuration.getScaledTouchSlop();
		this.minimumFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		this.maximumFlingVelocity = configuration.getScaledMaximumFlingVelocity();
	}

	/**
	 * Stops the scroll of the current gesture: the content doesn't follow the finger until it is pressed again.
	 */
	public void breakCurrentScrollGestureUntilNextPress() {
		this.gestureBroken = true;
		this.scrollGesture = false;
		this.setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
	}

	/**
	 * @return true while the finger drags the content
	 */
	public boolean isCurrentlyIntoScrollGesture() {
		return this.scrollGesture;
	}

	public void setOnScrollListener(@Nullable OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	/**
	 * @return the height of the content that scrolls
	 */
	protected int getScrollableHeight() {
		// Without a child, the scrollable size is the view's own size, so the maximum scroll is 0
		// on both axes.
		return (this.getChildCount() > 0) ? this.getChildAt(0).getHeight() : this.getHeight();
	}

	/**
	 * @return the width of the content that scrolls
	 */
	protected int getScrollableWidth() {
		return (this.getChildCount() > 0) ? this.getChildAt(0).getWidth() : this.getWidth();
	}

	private int getMaxScrollX() {
		// Content smaller than the view cannot scroll. For example, a child 300 wide in a view 500
		// wide gives max(0, -200) = 0.
		return Math.max(0, this.getScrollableWidth() - this.getWidth());
	}

	private int getMaxScrollY() {
		return Math.max(0, this.getScrollableHeight() - this.getHeight());
	}

	/**
	 * Scrolls to the position, kept within the scrollable size once the view has a size.
	 */
	@Override
	public void scrollTo(int x, int y) {
		// Before layout the size is 0, which would clamp every position to 0. An axis is only
		// clamped once it has a size.
		if (this.getWidth() > 0) {
			x = Math.max(0, Math.min(x, this.getMaxScrollX()));
		}
		if (this.getHeight() > 0) {
			y = Math.max(0, Math.min(y, this.getMaxScrollY()));
		}
		super.scrollTo(x, y);
	}

	@Override
	public void computeScroll() {
		// While a fling runs, each frame moves to the scroller's position and asks for the next
		// frame. When the fling ends, the state goes back to idle.
		if (this.scroller.computeScrollOffset()) {
			this.scrollTo(this.scroller.getCurrX(), this.scroller.getCurrY());
			this.postInvalidateOnAnimation();
		}
		else if (this.scrollState == OnScrollListener.SCROLL_STATE_FLING) {
			this.setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// The press is recorded here even when a child takes the touch. Returning false
				// lets the child get the press.
				this.startGesture(event);
				return false;
			case MotionEvent.ACTION_MOVE:
				// Once the finger passes the slop, this returns true. The children then get a
				// cancel and the following moves come to onTouchEvent.
				return this.updateScrollGesture(event);
			default:
				return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				this.startGesture(event);
				break;
			case MotionEvent.ACTION_MOVE:
				if (this.updateScrollGesture(event)) {
					// Deltas are cut to whole pixels. The last touch point moves only by what was
					// scrolled, so fractions carry over to the next move. For example, 10.0 to 8.6
					// scrolls 1 and keeps 9.0, leaving 0.4 for later.
					int deltaX = (int) (this.lastTouchX - event.getX());
					int deltaY = (int) (this.lastTouchY - event.getY());
					// scrollBy goes through scrollTo, which keeps the position within the content.
					this.scrollBy(deltaX, deltaY);
					this.lastTouchX -= deltaX;
					this.lastTouchY -= deltaY;
				}
				break;
			case MotionEvent.ACTION_UP:
				this.endGesture(true);
				break;
			case MotionEvent.ACTION_CANCEL:
				this.endGesture(false);
				break;
			default:
				break;
		}
		// Always true, so this view keeps getting the rest of any gesture whose press it received.
		return true;
	}

	private void startGesture(MotionEvent event) {
		// A press stops a running fling where it is.
		if (!this.scroller.isFinished()) {
			this.scroller.abortAnimation();
		}
		this.gestureBroken = false;
		this.scrollGesture = false;
		this.downX = this.lastTouchX = event.getX();
		this.downY = this.lastTouchY = event.getY();
		// One tracker is reused across gestures. It is cleared at each press so an earlier
		// gesture's speed doesn't count.
		if (this.velocityTracker == null) {
			this.velocityTracker = VelocityTracker.obtain();
		}
		else {
			this.velocityTracker.clear();
		}
		this.velocityTracker.addMovement(event);
		this.setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
	}

	/**
	 * @return true if the move belongs to a scroll gesture (which starts once the finger went further than the touch slop)
	 */
	private boolean updateScrollGesture(MotionEvent event) {
		if (this.velocityTracker != null) {
			this.velocityTracker.addMovement(event);
		}
		if (this.gestureBroken) {
			return false;
		}
		// The slop is a straight-line distance from the press, in any direction. With a slop of 8,
		// a move of 6 by 6 (8.49) starts the scroll.
		if (!this.scrollGesture && Math.hypot(event.getX() - this.downX, event.getY() - this.downY) > this.touchSlop) {
			this.scrollGesture = true;
			// Dragging starts from where the slop was crossed, so the content doesn't jump by the
			// slop distance.
			this.lastTouchX = event.getX();
			this.lastTouchY = event.getY();
			this.setScrollState(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		}
		return this.scrollGesture;
	}

	/**
	 * @param fling true to let the content go on with the speed of the finger
	 */
	private void endGesture(boolean fling) {
		boolean wasScrolling = this.scrollGesture;
		this.scrollGesture = false;
		// Only a drag ended by ACTION_UP can fling. A cancel, or a press that never scrolled, ends
		// idle.
		if (wasScrolling && fling && this.velocityTracker != null) {
			// 1000 gives pixels per second, capped at the maximum fling velocity.
			this.velocityTracker.computeCurrentVelocity(1000, this.maximumFlingVelocity);
			int velocityX = (int) this.velocityTracker.getXVelocity();
			int velocityY = (int) this.velocityTracker.getYVelocity();
			if (Math.abs(velocityX) > this.minimumFlingVelocity || Math.abs(velocityY) > this.minimumFlingVelocity) {
				// The velocity is negated because a finger moving right scrolls toward smaller
				// scroll values. The fling stays within 0 and the maximum scroll.
				this.scroller.fling(this.getScrollX(), this.getScrollY(), -velocityX, -velocityY, 0, this.getMaxScrollX(), 0, this.getMaxScrollY());
				this.setScrollState(OnScrollListener.SCROLL_STATE_FLING);
				this.postInvalidateOnAnimation();
				return;
			}
		}
		this.setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
	}

	private void setScrollState(int scrollState) {
		// The listener hears only real changes, never the same state twice in a row.
		if (this.scrollState == scrollState) {
			return;
		}
		this.scrollState = scrollState;
		if (this.onScrollListener != null) {
			this.onScrollListener.onScrollStateChanged(scrollState);
		}
	}
}
