package com.dravizo.androidutils.view.listeners;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.dravizo.androidutils.app.controller.service.analytics.AnalyticsHandler;
import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppAction;
import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppScreen;

import java.util.Map;

/**
 * {@link OLLAUIActionListenerCallback} is initialized with a view, an {@link IAnalyticsAppAction} and optionally with extraInt.<br />
 */
public final class OLLAUIActionListenerCallback {

	private final View view;
	private final IAnalyticsAppScreen currentContext;
	private final IAnalyticsAppAction action;
	private final Integer extraInt;
	
	
	/**
	 * No extraInt is stored, so recordings made with a null extraInt carry none.
	 */
	public OLLAUIActionListenerCallback(@NonNull View view, IAnalyticsAppAction action) {
		this(view, action, null);
	}
	
	public OLLAUIActionListenerCallback(@NonNull View view, IAnalyticsAppAction action, Integer extraInt) {
		this.view = view;
		// The analytics context is captured when the callback is made, at event time. It serves as
		// the from-screen for every later recording, even if that comes after the screen has
		// changed.
		this.currentContext = AnalyticsHandler.getCurrentAnalyticsContext(view);
		this.action = action;
		this.extraInt = extraInt;
	}

	/**
	 * Records the UI action
	 * @param toContext  see  {@link  #onUIActionCompleted(IAnalyticsAppAction, IAnalyticsAppScreen, Integer, Map)}
	 */
	private void onUIActionCompleted(IAnalyticsAppAction action, IAnalyticsAppScreen toContext) {
		this.onUIActionCompleted(action, toContext, null, null);
	}
	
	/**
	 * Records the UI action.<br />
	 * Uses the action and extraInt previously given to this callback.
	 */
	public final void onUIActionCompleted() {
		// Records with no destination screen and no extra data.
		this.onUIActionCompleted(this.action, null);
	}
	
	/**
	 * Records a different action, while still using the stored extraInt.
	 */
	public final void onUIActionCompleted(IAnalyticsAppAction action) {
		this.onUIActionCompleted(action, null);
	}
	
	/**
	 * Records the UI action.<br />
	 * Falls back to the extraInt given to this callback when extraInt is null.
	 */
	public void onUIActionCompleted(@NonNull IAnalyticsAppAction action, @Nullable IAnalyticsAppScreen toContext, @Nullable Integer extraInt, @Nullable Map <String, String> extraData) {
		// Because of the fallback, passing null cannot clear a stored extraInt.
		AnalyticsHandler.onUIActionCompleted(this.view, this.currentContext, action, toContext, (extraInt == null) ? this.extraInt : extraInt, extraData);
	}

	/**
	 * @param extraInt clicked position, progress etc
	 */
	public final void onUIActionCompleted(Integer extraInt) {
		// A null argument falls back to the extraInt given to this callback.
		this.onUIActionCompleted(this.action, null, extraInt, null);
	}

	/**
	 * @param extraInt clicked position, progress etc
	 */
	public final void onUIActionCompleted(Integer extraInt, Map <String, String> extraData) {
		this.onUIActionCompleted(this.action, null, extraInt, extraData);
	}
	
}
