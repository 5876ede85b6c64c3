/*
 * Turns each view click into a call to the subclass hook with a callback carrying this listener's
 * action, its extra value and the clicked view, so the subclass chooses when to record.
 */
package com.dravizo.androidutils.view.listeners;

import android.support.annotation.NonNull;
import android.view.View;

import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppAction;

public abstract class OLLAOnClickListener extends OLLAUIActionListener implements View.OnClickListener {

	public OLLAOnClickListener(@NonNull IAnalyticsAppAction action) {
		super(action);
	}
	
	public OLLAOnClickListener(@NonNull IAnalyticsAppAction action, int extraInt) {
		super(action, extraInt);
	}
	
	/**
	 * Child classes should overwrite this method instead of overriding onClick
	 */
	public abstract void onClickImpl(View v, OLLAUIActionListenerCallback callback);

	/*
	 * (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public final void onClick(View v) {
		// A new callback per click reads the view's analytics context at click time.
		this.onClickImpl(v, this.createCallback(v));
	}
	
}
