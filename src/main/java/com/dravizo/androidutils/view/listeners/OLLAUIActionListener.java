package com.dravizo.androidutils.view.listeners;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppAction;

/**
 * A UI Action Listener represents an action performed on a UI element (native view/fragment).
 */
abstract class OLLAUIActionListener {

	final @NonNull IAnalyticsAppAction action;
	/**
	 * This value is mutable. The check and radio listeners overwrite it on every event before
	 * creating the callback.
	 */
	@Nullable Integer extraInt;

	
	OLLAUIActionListener(@NonNull IAnalyticsAppAction action) {
		this(action, null);
	}
	
	OLLAUIActionListener(@NonNull IAnalyticsAppAction action, @Nullable Integer extraInt) {
		this.action = action;
		this.extraInt = extraInt;
	}
	
	
	/**
	 * @param view used to send the action
	 * @return the callback
	 */
	final OLLAUIActionListenerCallback createCallback(View view) {
		// Each callback copies the current action and extraInt, so later changes to the field
		// leave existing callbacks untouched.
		return new OLLAUIActionListenerCallback(view, this.action, this.extraInt);
	}
	
}
