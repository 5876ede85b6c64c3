/*
 * Holds one academic account record built from a server JSON object. The id, account type,
 * username and last successful sync time are read with the strict getters, so a missing key makes
 * construction throw JSONException. The other keys are read through optional helpers with the
 * defaults shown.
 */
package com.dravizo.studentlifemobileapi.resource;

import android.support.annotation.Nullable;

import com.dravizo.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class AcademicAccount extends AbstractResource {

	public final int id;
	public final int account_type;
	
	public final String username;
	@Nullable
	public final String password_ciphertext;
	public final int auto_auth_status;
	
	public final long last_successful_sync_time;
	
	public final String app_account_email;
	
	public final String temp_password;
	
	public AcademicAccount(JSONObject json) throws JSONException {
		super(json);
		this.id = json.getInt("id");
		this.account_type = json.getInt("account_type");
		
		this.username = json.getString("username");
		this.password_ciphertext = Utils.getJSONOptionalString(json, "password_ciphertext");
		// If the key is absent, 1 is passed as the default status.
		this.auto_auth_status = Utils.getJSONOptionalInteger(json, "auto_auth_status", 1);

		this.last_successful_sync_time = json.getLong("last_successful_sync_time");
		
		this.app_account_email = Utils.getJSONOptionalString(json, "app_account_email", "");
		this.temp_password = Utils.getJSONOptionalString(json, "temp_password", "");

	}
	
	/**
	 * These constants are compared against account_type.
	 */
	public static final int ACCOUNT_TYPE_COURSE_NO_AUTH = 4; 
	public static final int ACCOUNT_TYPE_USER_EVENTS_TO_DOS = 5; 
}
