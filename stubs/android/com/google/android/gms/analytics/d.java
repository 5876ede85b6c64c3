package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Analytics' HitBuilders, under the name the shipped build's obfuscation gave it:
 * builds hits (parameter maps, named as the Measurement Protocol names them) for the tracker g.
 */
public final class d {

	private d() {
	}

	/** EventBuilder */
	public static final class a_2 {

		private final Map<String, String> hit = new HashMap<>();

		public a_2(String _category, String _action) {
			this.hit.put("&t", "event");
			this.hit.put("&ec", _category);
			this.hit.put("&ea", _action);
		}

		/** build */
		public Map<String, String> a() {
			return new HashMap<>(this.hit);
		}
	}

	/** ExceptionBuilder */
	public static final class b {

		private final Map<String, String> hit = new HashMap<>();

		public b() {
			this.hit.put("&t", "exception");
		}

		/** setDescription */
		public b a(String _description) {
			this.hit.put("&exd", _description);
			return this;
		}

		/** setFatal */
		public b a(boolean _fatal) {
			this.hit.put("&exf", _fatal ? "1" : "0");
			return this;
		}

		/** build */
		public Map<String, String> a() {
			return new HashMap<>(this.hit);
		}
	}
}
