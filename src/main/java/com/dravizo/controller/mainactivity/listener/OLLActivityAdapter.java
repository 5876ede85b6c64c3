/*
 * Gives empty implementations of both OLLActivityListener callbacks, so subclasses override only
 * what they need.
 */
package com.dravizo.controller.mainactivity.listener;

import android.support.annotation.NonNull;

public class OLLActivityAdapter implements OLLActivityListener {

	@Override
	public void imageSelected(@NonNull SelectedImageInfo selectedImageInfo) {
		//do nothing
	}

	@Override
	public void activityForegroundStatusChanged(boolean inForeground) {
		//do nothing
	}
}
