/*
 * Holds the API key, app version and service URL given to the API bridge, exposes them through
 * package-private getters, and leaves the integration-environment check to subclasses.
 */
package com.dravizo.studentlifemobileapi;

/**
 * class that groups all the properties of the API bridge
 *
 */
public abstract class SLMAPIBridgeProperties {


	private final String apiKey;
	private final int appVersion;
	private final String serviceURL;

	/**
	 * The Integer version is unboxed into an int field, so passing null throws
	 * NullPointerException here.
	 */
	public SLMAPIBridgeProperties(String _apiKey, Integer _appVersion, String _serviceURL) {
		this.apiKey = _apiKey;
		this.appVersion = _appVersion;
		this.serviceURL = _serviceURL;
	}


	public abstract boolean isIntegrationDevEnv();

	String getAPIKey() {
		return this.apiKey;
	}
	int getAppVersion() {
		return this.appVersion;
	}
	String getServiceURL() {
		return this.serviceURL;
	}
}
