/*
 * Stand-in for the Play services Instance ID device service (play-services-iid, com.google.android.gms.iid.InstanceID)
 * that hands the app its push registration token. The device keeps one token per sender and scope: the first
 * request creates it (random), later requests return the same one until it is deleted. Stored in the app's
 * private preferences, no network. Only the members the app calls.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {

	private static final String PREF_FILE_NAME = "com.google.android.gms.iid";

	private static InstanceID instance;

	private final SharedPreferences store;

	private InstanceID(Context context) {
		this.store = context.getApplicationContext().getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
	}

	public static synchronized InstanceID getInstance(Context context) {
		if (instance == null) {
			instance = new InstanceID(context);
		}
		return instance;
	}

	/**
	 * @param authorizedEntity the sender (project number) allowed to send to the token
	 * @param scope the scope of the token
	 * @return the token for this sender and scope
	 * @throws IOException when the sender or scope is missing
	 */
	public synchronized String getToken(String authorizedEntity, String scope) throws IOException {
		if (authorizedEntity == null || authorizedEntity.isEmpty() || scope == null || scope.isEmpty()) {
			throw new IOException("INVALID_PARAMETERS");
		}
		String key = authorizedEntity + "|" + scope;
		String token = this.store.getString(key, null);
		if (token == null) {
			token = UUID.randomUUID().toString().replace("-", "") + ":" + authorizedEntity;
			this.store.edit().putString(key, token).commit();
		}
		return token;
	}
}
