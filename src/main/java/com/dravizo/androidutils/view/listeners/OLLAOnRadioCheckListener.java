/*
 * Forwards radio group selection changes to the subclass hook. It first stores the checked
 * button's id as the extra value, so the callback built from the group records it.
 */
package com.dravizo.androidutils.view.listeners;

import android.widget.RadioGroup;

import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppAction;

public abstract class OLLAOnRadioCheckListener extends OLLAUIActionListener implements RadioGroup.OnCheckedChangeListener {

	public OLLAOnRadioCheckListener(IAnalyticsAppAction action) {
		super(action);
	}
	
	public OLLAOnRadioCheckListener(IAnalyticsAppAction action, Integer extraInt) {
		super(action, extraInt);
	}
	
	/**
	 * Child classes should overwrite this method instead of onCheckedChanged
	 */
	protected abstract void onCheckedChangedImpl(RadioGroup group, int checkedId, OLLAUIActionListenerCallback callback);

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Any extra value passed to the constructor is replaced on the first change.
		this.extraInt = checkedId;
		this.onCheckedChangedImpl(group, checkedId, this.createCallback(group));
	}
	
}
