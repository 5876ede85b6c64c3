package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Analytics' Tracker, under the name the shipped build's obfuscation gave it: keeps the
 * hits it is given (sends nothing) and two settings as given.
 */
public final class g {

	private final String trackingId;
	private final List<Map<String, String>> hits = new ArrayList<>();
	private boolean a = false;
	private boolean b = false;

	g(String _trackingId) {
		this.trackingId = _trackingId;
	}

	/** send: keeps the hit */
	public synchronized void a(Map<String, String> _hit) {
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
