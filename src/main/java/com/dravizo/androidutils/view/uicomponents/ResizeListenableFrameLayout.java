package com.dravizo.androidutils.view.uicomponents;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Wrapper around the standard Android FrameLayout View, supporting an onSizeChanged callback listener
 */
public class ResizeListenableFrameLayout extends FrameLayout
{
	/**
	 * The listener that will be called in #onSizeChanged
	 */
	private ResizeListenableFrameLayoutListener listener;
	
	
	/**
	 * Default constructor
	 * @param context
	 */
	public ResizeListenableFrameLayout ( Context context )
	{
		super( context );
	}
	
	/**
	 * Default constructor
	 * @param context
	 * @param attrs
	 */
	public ResizeListenableFrameLayout ( Context context, AttributeSet attrs )
	{
		super( context, attrs );
	}
	
	/**
	 * Default constructor
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public ResizeListenableFrameLayout ( Context context, AttributeSet attrs, int defStyle )
	{
		super( context, attrs, defStyle );
	}
	
	@Override
	protected void onSizeChanged ( int w, int h, int oldw, int oldh )
	{
		// super runs first so the view has its new size before the listener is told.
		super.onSizeChanged( w, h, oldw, oldh );
		// Without a listener only the base FrameLayout behaviour runs.
		if ( this.listener != null ) {
			this.listener.sizeChanged( w, h, oldw, oldh );
		}
	}
	
	/**
	 * Set the listener that will be called in #onSizeChanged
	 * @param listener the listener that will be called in #onSizeChanged
	 */
	public void setOnResizeListener ( ResizeListenableFrameLayoutListener listener )
	{
		// Replaces any previous listener; passing null stops the callbacks.
		this.listener = listener;
	}
	
	
}
