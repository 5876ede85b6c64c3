/*
 * Describes one integration read from a JSON object: its names and auth method, the account and
 * feature options it enables, the text prompts shown to the user, an image URL and a list of
 * client-side request cycles. Nearly every key is required and read with the strict getters, so a
 * missing one throws JSONException. has_financial_data, has_grades_data and client_auth are the
 * exceptions. isNoAuth tests auth_method against AUTH_METHOD_NO_AUTH.
 */
package com.dravizo.studentlifemobileapi.resource;

import com.dravizo.studentlifemobileapi.resource.subresource.RequestCycle;
import com.dravizo.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * API Resource representing integration data
 * 
 *
 */
public class IntegrationData extends AbstractResource{
	
	/**
	 * Possible values of auth_method
	 */
	public static final int AUTH_METHOD_NO_AUTH = 0;
	public static final int AUTH_METHOD_CLIENT_SIDE = 1;
	public static final int AUTH_METHOD_SERVER_SIDE = 2;
	
	public final int id;
	public final String integration_name;
	public final String integration_short_name;
	/**
	 * Meant to hold one of the AUTH_METHOD_* values, but it is read without a range check, so an
	 * unknown number simply makes isNoAuth false.
	 */
	public final int auth_method;
	
	public final boolean app_academic_account_required;
	public final int app_acad_acc_username_restriction;
	
	public final boolean allow_registration;

	public final boolean allow_app_auth;

	public final boolean has_user_data;
	public final boolean has_course_data;
	public final boolean has_user_event_data;
	public final boolean has_payment;
	public final boolean has_financial_data;
	public final boolean has_grades_data;

	// text prompts
	public final String app_credential_prompt_text;

	public final String app_username_prompt;
	public final String app_password_prompt;

	public final String app_forgot_password_text;
	public final String app_add_account_prompt_text;

	public final String app_register_prompt_text;
	public final String app_sync_prompt_text;

	public final String app_add_password_text;

	public final String img_url;
	public final List<RequestCycle> client_auth;// can be empty

	/**
	 * Constructor
	 * @param json
	 * @throws JSONException
	 */
	public IntegrationData(JSONObject json) throws JSONException {
		super(json);
		this.id = json.getInt("id");
		this.integration_name = json.getString("integration_name");
		this.integration_short_name = json.getString("integration_short_name");
		this.auth_method = json.getInt("auth_method");
		// getBoolean throws JSONException when a key is absent, so each of these flags must be
		// present in the response.
		this.app_academic_account_required = json.getBoolean("app_academic_account_required");
		this.app_acad_acc_username_restriction = json.getInt("app_acad_acc_username_restriction");
		this.allow_registration = json.getBoolean("allow_registration");
		this.allow_app_auth = json.getBoolean("allow_app_auth");
		this.has_user_data = json.getBoolean("has_user_data");
		this.has_course_data = json.getBoolean("has_course_data");
		this.has_user_event_data = json.getBoolean("has_user_event_data");
		this.has_payment = json.getBoolean("has_payment");
		// These two flags are optional and pass false as the default, so responses without them
		// still parse.
		this.has_financial_data = Utils.getJSONOptionalBoolean(json, "has_financial_data", false);
		this.has_grades_data = Utils.getJSONOptionalBoolean(json, "has_grades_data", false);
		this.app_credential_prompt_text = json.getString("app_credential_prompt_text");
		this.app_username_prompt = json.getString("app_username_prompt");
		this.app_password_prompt = json.getString("app_password_prompt");
		this.app_forgot_password_text = json.getString("app_forgot_password_text");
		this.app_add_account_prompt_text = json.getString("app_add_account_prompt_text");
		this.app_register_prompt_text = json.getString("app_register_prompt_text");
		this.app_sync_prompt_text = json.getString("app_sync_prompt_text");
		this.app_add_password_text = json.getString("app_add_password_text");
		this.img_url = json.getString("img_url");
		
		// A missing client_auth becomes an empty mutable list instead of null, so callers can
		// iterate without a null check. A present array is converted by
		// RequestCycle.createListFromJSON.
		if(json.has("client_auth")) {
			this.client_auth = RequestCycle.createListFromJSON(json.getJSONArray("client_auth"));
		}
		else {
			this.client_auth = new ArrayList<RequestCycle>();
		}
	}
	
	/**
	 * True only when auth_method is 0.
	 */
	public boolean isNoAuth() {
		return this.auth_method == IntegrationData.AUTH_METHOD_NO_AUTH;
	}	
}
