/*
 * Each builder fills a parameter map; build returns a copy that later setter calls leave
 * unchanged.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Analytics' HitBuilders: builds hits (parameter maps, named as the Measurement Protocol
 * names them) for the Tracker.
 */
public final class HitBuilders {

	private HitBuilders() {
	}

	public static final class EventBuilder {

		private final Map<String, String> hit = new HashMap<>();

		public EventBuilder(String _category, String _action) {
			this.hit.put("&t", "event");
			this.hit.put("&ec", _category);
			this.hit.put("&ea", _action);
		}

		public Map<String, String> build() {
			return new HashMap<>(this.hit);
		}
	}

	public static final class ExceptionBuilder {

		private final Map<String, String> hit = new HashMap<>();

		public ExceptionBuilder() {
			this.hit.put("&t", "exception");
		}

		public ExceptionBuilder setDescription(String _description) {
			this.hit.put("&exd", _description);
			return this;
		}

		public ExceptionBuilder setFatal(boolean _fatal) {
			this.hit.put("&exf", _fatal ? "1" : "0");
			return this;
		}

		public Map<String, String> build() {
			return new HashMap<>(this.hit);
		}
	}
}
