/*
 * Rebroadcasts each OLLActivityListener callback to every listener held by the EventFireer base,
 * in the order getListeners returns them, directly on the caller's thread.
 */
package com.dravizo.controller.mainactivity.listener;

import android.support.annotation.NonNull;

import com.dravizo.utils.EventFireer;

public class OLLActivityFireer extends EventFireer<OLLActivityListener> implements OLLActivityListener {

	@Override
	public void imageSelected(@NonNull SelectedImageInfo selectedImageInfo) {
		for (OLLActivityListener l : this.getListeners()) {
			l.imageSelected(selectedImageInfo);
		}
	}

	@Override
	public void activityForegroundStatusChanged(boolean inForeground) {
		for (OLLActivityListener l : this.getListeners()) {
			l.activityForegroundStatusChanged(inForeground);
		}
	}
}
