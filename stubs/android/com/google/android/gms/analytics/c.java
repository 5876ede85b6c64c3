package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Analytics' GoogleAnalytics (com.google.android.gms.analytics.GoogleAnalytics), under
 * the name the shipped build's obfuscation gave it: makes trackers (g) and keeps which activities are
 * started. Nothing is sent anywhere.
 */
public final class c {

	private static c instance = null;

	private final List<Activity> startedActivities = new ArrayList<>();

	private c() {
	}

	/** getInstance: one per process */
	public static synchronized c a(Context _context) {
		if (instance == null) {
			instance = new c();
		}
		return instance;
	}

	/** newTracker */
	public g a(String _trackingId) {
		return new g(_trackingId);
	}

	/** reportActivityStart */
	public synchronized void a(Activity _activity) {
		this.startedActivities.add(_activity);
	}

	/** reportActivityStop */
	public synchronized void c(Activity _activity) {
		this.startedActivities.remove(_activity);
	}
}
