/*
 * Stand-in for the Amplitude Android SDK client (com.amplitude.api.AmplitudeClient).
 * No network: it keeps what it is given (API key, user id, user properties, opt out flag and the
 * logged events, in the order they came) in memory. Only the members the app calls.
 */
package com.amplitude.api;

import android.app.Application;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AmplitudeClient {

	String apiKey;
	String userId;
	boolean optOut;
	boolean foregroundTracking;
	final JSONObject userProperties = new JSONObject();
	/**
	 * Logged events, each as {"event_type", "user_id", "event_properties", "user_properties", "time"}
	 */
	final List<JSONObject> loggedEvents = new ArrayList<JSONObject>();

	AmplitudeClient() {
	}

	public synchronized AmplitudeClient initialize(Context context, String apiKey) {
		if (context != null && apiKey != null && !apiKey.isEmpty()) {
			this.apiKey = apiKey;
		}
		return this;
	}

	public synchronized AmplitudeClient enableForegroundTracking(Application app) {
		this.foregroundTracking = app != null;
		return this;
	}

	public synchronized AmplitudeClient setUserId(String userId) {
		this.userId = userId;
		return this;
	}

	/**
	 * Merges the given properties into the user properties; a JSONObject.NULL value removes the property.
	 */
	public synchronized AmplitudeClient setUserProperties(JSONObject userProperties) {
		if (userProperties == null) {
			return this;
		}
		Iterator<String> keys = userProperties.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			Object value = userProperties.opt(key);
			try {
				if (value == null || value == JSONObject.NULL) {
					this.userProperties.remove(key);
				}
				else {
					this.userProperties.put(key, value);
				}
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return this;
	}

	public synchronized AmplitudeClient setOptOut(boolean optOut) {
		this.optOut = optOut;
		return this;
	}

	/**
	 * Records the event, unless the client is not initialized or is opted out.
	 */
	public synchronized void logEvent(String eventType, JSONObject eventProperties) {
		if (this.apiKey == null || this.optOut || eventType == null || eventType.isEmpty()) {
			return;
		}
		try {
			JSONObject event = new JSONObject();
			event.put("event_type", eventType);
			event.put("user_id", this.userId == null ? JSONObject.NULL : this.userId);
			event.put("event_properties", eventProperties == null ? new JSONObject() : new JSONObject(eventProperties.toString()));
			event.put("user_properties", new JSONObject(this.userProperties.toString()));
			event.put("time", System.currentTimeMillis());
			this.loggedEvents.add(event);
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
