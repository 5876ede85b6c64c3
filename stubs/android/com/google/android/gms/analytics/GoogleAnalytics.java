package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Analytics' GoogleAnalytics (com.google.android.gms.analytics.GoogleAnalytics): makes
 * trackers (Tracker) and keeps which activities are started. Nothing is sent anywhere.
 */
public final class GoogleAnalytics {

	private static GoogleAnalytics instance = null;

	private final List<Activity> startedActivities = new ArrayList<>();

	private GoogleAnalytics() {
	}

	/** One per process */
	public static synchronized GoogleAnalytics getInstance(Context _context) {
		if (instance == null) {
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	public Tracker newTracker(String _trackingId) {
		return new Tracker(_trackingId);
	}

	public synchronized void reportActivityStart(Activity _activity) {
		this.startedActivities.add(_activity);
	}

	public synchronized void reportActivityStop(Activity _activity) {
		this.startedActivities.remove(_activity);
	}
}
