/*
 * Follows the same flow as item clicks, but for long presses: the soft keyboard is hidden, then
 * the subclass hook receives the item details and a callback for the item view.
 */
package com.dravizo.androidutils.view.listeners;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;

import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppAction;

public abstract class OLLAOnItemLongClickListener extends OLLAUIActionListener implements AdapterView.OnItemLongClickListener {

	public OLLAOnItemLongClickListener(IAnalyticsAppAction action) {
		super(action);
	}
	
	public OLLAOnItemLongClickListener(IAnalyticsAppAction action, Integer extraInt) {
		super(action, extraInt);
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemLongClickListener#onItemLongClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		
		AndroidUtils.hideSoftKeyboard(parent.getContext(), view);
		// The hook's result goes back to the adapter view, where true marks the long click as
		// consumed. This method is not final, so an override can bypass the keyboard step.
		return this.onItemLongClickImpl(parent, view, position, id, this.createCallback(view));
		
	}
	
	/**
	 * Child classes should overwrite this method instead of onItemLongClick
	 */
	protected abstract boolean onItemLongClickImpl(AdapterView<?> parent, View view, int position, long id, @NonNull OLLAUIActionListenerCallback callback);
	
}
