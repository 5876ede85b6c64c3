package com.dravizo.androidutils.view.uicomponents;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * A listener that is called when a view changes its size
 * Implemented as an abstract class and not an interface to easily store oldW and oldH per instance
 */
public abstract class OnViewSizeChangedListener implements ViewTreeObserver.OnGlobalLayoutListener
{
	/**
	 * The view that the listener monitors
	 */
	private final View view;
	
	/**
	 * Starting at -1, which no measured size can equal, so the first layout always reports a size.
	 */
	private int oldW = -1;
	private int oldH = -1;
	
	/**
	 * Constructor
	 * @param view The view to monitor
	 */
	public OnViewSizeChangedListener ( @NonNull View view )
	{
		this.view = view;
		// Registration happens here, so creating an instance is enough to start getting callbacks.
		view.getViewTreeObserver().addOnGlobalLayoutListener( this );
	}
	
	@Override
	public void onGlobalLayout ()
	{
		int w = this.view.getMeasuredWidth();
		int h = this.view.getMeasuredHeight();
		// Global layout fires for any layout pass in the tree; only a real width or height change
		// is forwarded.
		if ( this.oldW == w && this.oldH == h ) {
			return;
		}
		this.oldW = w;
		this.oldH = h;
		this.viewSizeChanged( w, h );
	}
	
	/**
	 * Called when the view size changes
	 * @param w
	 * @param h
	 */
	protected abstract void viewSizeChanged ( int w, int h );
}
