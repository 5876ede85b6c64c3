package com.dravizo.controller.service;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.amplitude.api.Amplitude;
import com.amplitude.api.AmplitudeClient;
import com.dravizo.OLLAppConstants;
import com.dravizo.controller.service.analytics.AnalyticsEvent;
import com.dravizo.controller.service.analytics.OLLABackgroundEvent;
import com.dravizo.model.SchoolInfoSubModel;
import com.dravizo.studentlifemobileapi.resource.AppConfiguration;
import com.dravizo.studentlifemobileapi.resource.School;
import com.dravizo.studentlifemobileapi.resource.User;

import java.util.Map;

import org.json.JSONObject;

/**
 * Forwards the analytics of the app (users, schools, app and background events) to the Amplitude client
 */
public class AmplitudeAnalyticsManager {

	private static boolean initialized = false;

	/**
	 * Initializes the Amplitude client once, with the API key of the app
	 *
	 * @param _context a context
	 * @return the Amplitude client
	 */
	@NonNull
	private static synchronized AmplitudeClient getClient(@NonNull Context _context) {
		AmplitudeClient client = Amplitude.getInstance();
		if (!AmplitudeAnalyticsManager.initialized) {
			client.initialize(_context, OLLAppConstants.getAmplitudeAPIKey(_context));
			AmplitudeAnalyticsManager.initialized = true;
		}
		return client;
	}

	/**
	 * Called when the main activity starts: the client tracks the app sessions from then on
	 *
	 * @param _activity the started activity
	 */
	public static void activityStart(@NonNull Activity _activity) {
		AmplitudeAnalyticsManager.getClient(_activity).enableForegroundTracking(_activity.getApplication());
	}

	/**
	 * Logs an app event (an action of the user on a screen)
	 *
	 * @param _service the service
	 * @param _analyticsEvent the event
	 */
	public static void recordNewAppEvent(@NonNull OLLService _service, @NonNull AnalyticsEvent _analyticsEvent) {
		try {
			JSONObject properties = new JSONObject();
			properties.put("current_context", _analyticsEvent.currentContext.getFriendlyName());
			if (_analyticsEvent.nextContext != null) {
				properties.put("next_context", _analyticsEvent.nextContext.getFriendlyName());
			}
			if (_analyticsEvent.extraInt != null) {
				properties.put("extra_int", _analyticsEvent.extraInt.intValue());
			}
			for (Map.Entry<String, String> property : _analyticsEvent.eventProperties.entrySet()) {
				properties.put(property.getKey(), property.getValue());
			}
			AmplitudeAnalyticsManager.getClient(_service).logEvent(_analyticsEvent.action.getName(), properties);
		}
		catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Logs an event that happened in the background (registration, authentication...)
	 *
	 * @param _backgroundEvent the event
	 */
	public static void recordNewBackgroundEvent(@NonNull OLLABackgroundEvent _backgroundEvent) {
		Amplitude.getInstance().logEvent(_backgroundEvent.friendlyName, null);
	}

	/**
	 * Applies the app configuration: the school can disable Amplitude
	 *
	 * @param _schoolInfo the school info of the model
	 * @param _appConfiguration the current app configuration, null if unknown yet
	 */
	public static void setCurrentAppConfiguration(@NonNull SchoolInfoSubModel _schoolInfo, @Nullable AppConfiguration _appConfiguration) {
		Amplitude.getInstance().setOptOut((_appConfiguration != null) && _appConfiguration.disable_amplitude);
		AmplitudeAnalyticsManager.setCurrentSchool(_schoolInfo.getSchool());
	}

	/**
	 * @param _school the school used, null if none
	 */
	public static void setCurrentSchool(@Nullable School _school) {
		try {
			JSONObject properties = new JSONObject();
			properties.put("school_id", (_school == null) ? JSONObject.NULL : Integer.valueOf(_school.id));
			properties.put("school_name", (_school == null) ? JSONObject.NULL : _school.name);
			Amplitude.getInstance().setUserProperties(properties);
		}
		catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * @param _user the current user, null if logged out
	 */
	public static void setCurrentUser(@Nullable User _user) {
		Amplitude.getInstance().setUserId((_user == null) ? null : Integer.toString(_user.id));
	}

	/**
	 * Sets (or removes, when the value is null) a property of the current user
	 *
	 * @param _name the property name
	 * @param _value the property value
	 */
	public static void setUserStringProperty(@NonNull String _name, @Nullable String _value) {
		try {
			JSONObject properties = new JSONObject();
			properties.put(_name, (_value == null) ? JSONObject.NULL : _value);
			Amplitude.getInstance().setUserProperties(properties);
		}
		catch (Throwable t) {
			t.printStackTrace();
		}
	}
}
