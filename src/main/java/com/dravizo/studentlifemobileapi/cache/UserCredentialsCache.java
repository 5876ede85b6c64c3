package com.dravizo.studentlifemobileapi.cache;

import android.support.annotation.Nullable;

import com.dravizo.logs.OLLLogsManager;
import com.dravizo.studentlifemobileapi.resource.Session;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class manages all caching relative to the user.
 * 
 * WARNING, CHANGING THE CONTENT OF AN EXISTING CACHE WILL RESULT IN THE CACHE NOT BEING PARSED PROPERLY
 *
 */
public class UserCredentialsCache {
	/**
	 * App version code of the app at time of cache
	 */
	private int appVersionCode;
	
	/**
	 * Key to the school selection that the user made
	 * Can be null of the user has never selected a school
	 */
	@Nullable
	private Integer enforcedSchoolId;
	
	/**
	 * User email
	 */
	@Nullable
	private String userEmail;
	
	/**
	 * MD5 hash of the user's password (can be null if the user doesn't have an account on our system)
	 */
	@Nullable
	private String userPasswordMD5Hash;
	
	/**
	 * The session if the app is currently logged in
	 */
	@Nullable
	private Session session;
	
	/**
	 * The current user object, if logged in
	 */
	@Nullable
	private User user;
	
	/**
	 * These key names are the stored format. Renaming one makes existing caches read that value as
	 * absent.
	 */
	private static final String APP_VERSION_CODE = "appVersionCode";
	
	private static final String USER_EMAIL_KEY = "userEmail";
	private static final String USER_PASSWORD_KEY = "userPassword";
	
	private static final String SCHOOL_ID_KEY = "schoolId";
	private static final String USER_KEY = "user";
	private static final String SESSION_KEY = "session";
	
	/**
	 * Method to call to create the user information cache object
	 * @param userEmail 
	 * @param userPasswordMD5Hash
	 * @param enforcedSchoolId
	 */
	public void cacheUserInfos(String userEmail, @Nullable String userPasswordMD5Hash, @Nullable Integer enforcedSchoolId) {
		// Only these three fields change. Session, user and app version code keep their current
		// values.
		this.userEmail = userEmail;
		this.userPasswordMD5Hash = userPasswordMD5Hash;
		this.enforcedSchoolId = enforcedSchoolId;
	}
	
	/**
	 * Retrieve the cached content as a string, that can later be parsed.
	 * @return
	 * @throws JSONException
	 */
	public String getCacheContentToString() throws JSONException {
		JSONObject o = new JSONObject();
		
		// Stays 0 until setCacheContent has run, because nothing else assigns it.
		o.put(APP_VERSION_CODE, this.appVersionCode);
		
		// Putting a null value leaves the key out of the JSON, so a null email or hash is simply
		// absent from the output.
		o.put(USER_EMAIL_KEY, this.userEmail);
		o.put(USER_PASSWORD_KEY, this.userPasswordMD5Hash);
		
		if (this.enforcedSchoolId != null) {
			o.put(SCHOOL_ID_KEY, this.enforcedSchoolId);
		}
		if (this.user != null) {
			// User and session are stored as JSON text inside a string value, which is how
			// setCacheContent reads them back.
			o.put(USER_KEY, this.user.toJSONString());
		}
		if (this.session != null) {
			o.put(SESSION_KEY, this.session.toJSONString());
		}
		
		return o.toString();
	}
	
	/**
	 * 
	 * @return enforced school id or null
	 */
	@Nullable
	public Integer getEnforcedSchoolId() {
		return this.enforcedSchoolId;
	}
	
	/**
	 * 
	 * @return session or null
	 */
	@Nullable
	public Session getSession() {
		return this.session;
	}
	
	/**
	 * 
	 * @return the user associated with the session or null
	 */
	@Nullable
	public User getUser() {
		return this.user;
	}
	
	/**
	 * 
	 * @return user email
	 */
	@Nullable
	public String getUserEmail() {
		return this.userEmail;
	}
	
	/**
	 * @return user pass word MD5 hash, null if not available
	 */
	@Nullable
	public String getUserPasswordMD5Hash() {
		return this.userPasswordMD5Hash;
	}
	
	/**
	 * Load a cache, if needed.
	 * @param cacheContent
	 * @param currentAppVersionCode
	 * @throws JSONException 
	 */
	public void setCacheContent(String cacheContent, int currentAppVersionCode) throws JSONException {
		// Empty input only records the current version. Every other field keeps whatever it
		// already held.
		if (cacheContent == null || "".equals(cacheContent)) {
			this.appVersionCode = currentAppVersionCode;
			return;
		}
		// Malformed text throws here, before any field has been changed.
		JSONObject o = new JSONObject(cacheContent);
		
		// A cache without a version reads as 0, so its session survives only if the current
		// version is also 0.
		this.appVersionCode = Utils.getJSONOptionalInteger(o, APP_VERSION_CODE, 0);

		this.userEmail = Utils.getJSONOptionalString(o, USER_EMAIL_KEY);
		this.userPasswordMD5Hash = Utils.getJSONOptionalString(o, USER_PASSWORD_KEY);
		
		this.enforcedSchoolId = Utils.getJSONOptionalInteger(o, SCHOOL_ID_KEY);
		
		// The user is restored whatever the version; only the session depends on it. If parsing
		// the user throws, email, hash and school id have already been overwritten.
		String userString = Utils.getJSONOptionalString(o, USER_KEY);
		if (userString != null) {
			this.setUser(new User(userString));
		}

		//The saved session is only restored if the app version did not change
		if (appVersionCode == currentAppVersionCode) {
			// Example: a cache written by version 41 keeps its session when read by 41, and drops
			// it when read by 42.
			String sessionString = Utils.getJSONOptionalString(o, SESSION_KEY);
			if (sessionString != null) {
				this.setSession(new Session(sessionString));
			}
		}
		else {
			// Storing the current version lets a session saved from now on survive the next load.
			this.appVersionCode = currentAppVersionCode;
			
			//The app version changed: discard the saved session, which logs the user out
			this.setSession(null);
		}
	}
	
	public void setSession(@Nullable Session session) {
		OLLLogsManager.logPrintln(OLLLogsManager.LogCategory.WS_API_SESSION_CALLS, "Session ID : " + (session == null ? "null" : session.id));
		this.session = session;
	}
	
	public void setUser(@Nullable User user) {
		OLLLogsManager.logPrintln(OLLLogsManager.LogCategory.WS_API_SESSION_CALLS, "User ID : " + (user == null ? "null" : Integer.valueOf(user.id)));
		this.user = user;
	}

}
