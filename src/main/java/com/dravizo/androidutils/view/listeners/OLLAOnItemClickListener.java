/*
 * Handles an adapter item click by first hiding the soft keyboard for the clicked view. It then
 * calls the subclass hook with the item details and a callback built from the clicked item view.
 * The extra value set at construction is passed along unchanged.
 */
package com.dravizo.androidutils.view.listeners;

import android.view.View;
import android.widget.AdapterView;

import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppAction;

public abstract class OLLAOnItemClickListener extends OLLAUIActionListener implements AdapterView.OnItemClickListener {

	public OLLAOnItemClickListener(IAnalyticsAppAction action) {
		super(action);
	}
	
	public OLLAOnItemClickListener(IAnalyticsAppAction action, Integer extraInt) {
		super(action, extraInt);
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// This runs before the hook so the keyboard is already closed when subclass code runs.
		AndroidUtils.hideSoftKeyboard(parent.getContext(), view);
		this.onItemClickImpl(parent, view, position, id, this.createCallback(view));
		
	}
	
	/**
	 * Child classes should overwrite this method instead of onItemClick
	 */
	protected abstract void onItemClickImpl(AdapterView<?> parent, View view, int position, long id, OLLAUIActionListenerCallback callback);
	
}
