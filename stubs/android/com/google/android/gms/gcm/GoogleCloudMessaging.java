/*
 * Stand-in for Google Cloud Messaging's client class (play-services-gcm, com.google.android.gms.gcm.GoogleCloudMessaging):
 * only the scope the app asks an InstanceID token for.
 */
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {

	/**
	 * The scope of the tokens that GCM push messages are sent to
	 */
	public static final String INSTANCE_ID_SCOPE = "GCM";
}
