/*
 * Stand-in for the Amplitude Android SDK entry point (com.amplitude:android-sdk, com.amplitude.api.Amplitude):
 * hands out the one shared analytics client. Only the members the app calls.
 */
package com.amplitude.api;

public class Amplitude {

	private static final AmplitudeClient INSTANCE = new AmplitudeClient();

	/**
	 * @return the default client instance
	 */
	public static AmplitudeClient getInstance() {
		return INSTANCE;
	}
}
