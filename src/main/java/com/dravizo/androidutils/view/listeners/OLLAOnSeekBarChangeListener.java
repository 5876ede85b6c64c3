/*
 * Records the listener's action on every progress change of the seek bar, with the new progress as
 * the extra value. Touch start and stop are ignored, and there is no subclass hook with a
 * callback.
 */
package com.dravizo.androidutils.view.listeners;

import android.widget.SeekBar;

import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppAction;

public class OLLAOnSeekBarChangeListener extends OLLAUIActionListener implements SeekBar.OnSeekBarChangeListener {

	public OLLAOnSeekBarChangeListener(IAnalyticsAppAction action) {
		super(action);
	}
	
	private void onProgressChangedImpl() {
		/* do nothing */
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.SeekBar.OnSeekBarChangeListener#onProgressChanged(android.widget.SeekBar, int, boolean)
	 */
	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// The callback is built directly so the current progress, rather than extraInt, is
		// recorded. fromUser is not checked, so changes made in code are recorded too.
		new OLLAUIActionListenerCallback(seekBar, this.action, progress).onUIActionCompleted();
		this.onProgressChangedImpl();
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.SeekBar.OnSeekBarChangeListener#onStartTrackingTouch(android.widget.SeekBar)
	 */
	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
		//nothing
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.SeekBar.OnSeekBarChangeListener#onStopTrackingTouch(android.widget.SeekBar)
	 */
	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
		//nothing
	}

	
}
