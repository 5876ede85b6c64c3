/*
 * Adapts a compound button's checked-change event to the shared analytics listener base. It
 * records the new checked state as the extra value and hands the event, with a callback built from
 * the button, to the subclass hook.
 */
package com.dravizo.androidutils.view.listeners;

import android.widget.CompoundButton;

import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppAction;

public abstract class OLLAOnCheckListener extends OLLAUIActionListener implements CompoundButton.OnCheckedChangeListener {

	public OLLAOnCheckListener(IAnalyticsAppAction action) {
		super(action);
	}
	
	public OLLAOnCheckListener(IAnalyticsAppAction action, Integer extraInt) {
		super(action, extraInt);
	}
	
	/**
	 * Child classes should overwrite this method instead of onCheckedChanged
	 */
	protected abstract void onCheckedChangedImpl(CompoundButton buttonView, boolean isChecked, OLLAUIActionListenerCallback callback);

	/*
	 * (non-Javadoc)
	 * @see android.widget.CompoundButton.OnCheckedChangeListener#onCheckedChanged(android.widget.CompoundButton, boolean)
	 */
	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// This must be set before the callback is made, because createCallback copies extraInt.
		// Checked gives 1 and unchecked gives 0.
		this.extraInt = isChecked ? 1 : 0;
		this.onCheckedChangedImpl(buttonView, isChecked, this.createCallback(buttonView));
	}
	
}
