/*
 * Applies the shared listener pattern to a tintable rating bar: onRatingPercentChanged passes the
 * bar, the percent and a callback for the bar to the subclass hook.
 */
package com.dravizo.androidutils.view.listeners;

import com.dravizo.androidutils.view.uicomponents.ratingbar.OLLTintableRatingBar;
import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppAction;

public abstract class OLLOnRatingPercentChangedListener extends OLLAUIActionListener {

	protected OLLOnRatingPercentChangedListener(IAnalyticsAppAction action) {
		super(action);
	}
	
	/**
	 * Child classes should overwrite this method instead of onRatingPercentChanged
	 */
	protected abstract void onRatingPercentChangedImpl(OLLTintableRatingBar ratingBar, int percent, OLLAUIActionListenerCallback callback);

	public final void onRatingPercentChanged(OLLTintableRatingBar ratingBar, int percent) {	
		// The percent is not copied into extraInt, so the callback's default extra value stays
		// null.
		this.onRatingPercentChangedImpl(ratingBar, percent, this.createCallback(ratingBar));
	}
	
}
