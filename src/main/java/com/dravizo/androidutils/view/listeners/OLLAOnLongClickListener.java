/*
 * Routes each view long click to the subclass hook with a callback for that view and returns the
 * hook's result, where true tells Android the event was consumed. Only an action can be given, so
 * the extra value stays null.
 */
package com.dravizo.androidutils.view.listeners;

import android.view.View;

import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppAction;

public abstract class OLLAOnLongClickListener extends OLLAUIActionListener implements View.OnLongClickListener {

	public OLLAOnLongClickListener(IAnalyticsAppAction action) {
		super(action);
	}
	
	/**
	 * Child classes should overwrite this method instead of onLongClick
	 */
	public abstract boolean onLongClickImpl(View v, OLLAUIActionListenerCallback callback);

	/*
	 * (non-Javadoc)
	 * @see android.view.View.OnLongClickListener#onLongClick(android.view.View)
	 */
	@Override
	public final boolean onLongClick(View v) {
		return this.onLongClickImpl(v, this.createCallback(v));
	}
	
}
