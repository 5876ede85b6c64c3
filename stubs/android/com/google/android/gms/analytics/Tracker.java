package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Analytics' Tracker: keeps the hits it is given (sends nothing) and two settings as given.
 */
public final class Tracker {

	private final String trackingId;
	private final List<Map<String, String>> hits = new ArrayList<>();
	private boolean a = false;
	private boolean b = false;

	Tracker(String _trackingId) {
		this.trackingId = _trackingId;
	}

	/** Keeps the hit */
	public synchronized void send(Map<String, String> _hit) {
		this.hits.add(_hit);
	}

	/** a tracker setting (the obfuscation hides which one) */
	public void a(boolean _value) {
		this.a = _value;
	}

	/** a tracker setting (the obfuscation hides which one) */
	public void b(boolean _value) {
		this.b = _value;
	}
}
