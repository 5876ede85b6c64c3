/*
 * Holds one analytics event, fixed at construction: the screen it happened on, the action taken,
 * an optional next screen and integer, and a string property map that is never null.
 */
package com.dravizo.controller.service.analytics;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppAction;
import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppScreen;

import java.util.HashMap;
import java.util.Map;

final public class AnalyticsEvent{

	public final @NonNull IAnalyticsAppScreen currentContext;
	public final @NonNull IAnalyticsAppAction action;
	public final @Nullable IAnalyticsAppScreen nextContext;
	public final @Nullable Integer extraInt;
	public final @NonNull Map<String, String> eventProperties;
	
	public AnalyticsEvent(@NonNull IAnalyticsAppScreen currentContext, @NonNull IAnalyticsAppAction action, @Nullable IAnalyticsAppScreen nextContext, @Nullable Integer extraInt) {
		// Passes null for the properties so the full constructor supplies an empty map.
		this(currentContext, action, nextContext, extraInt, null);
	}

	public AnalyticsEvent(@NonNull IAnalyticsAppScreen currentContext, @NonNull IAnalyticsAppAction action, @Nullable IAnalyticsAppScreen nextContext, @Nullable Integer extraInt, @Nullable Map<String, String> eventProperties) {
		this.currentContext = currentContext;
		this.action = action;
		this.nextContext = nextContext;
		this.extraInt = extraInt;
		// A null argument becomes a fresh empty HashMap; a given map is stored by reference, so
		// later changes the caller makes to it show up here.
		this.eventProperties = (eventProperties == null ? new HashMap<String, String>() : eventProperties);
	}
	
}
