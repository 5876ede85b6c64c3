/*
 * Holds a push registration record from a JSON object or a parsed string: a required string id
 * plus two flags. The flags are read through Utils.getJSONBoolean rather than the strict getter.
 */
package com.dravizo.studentlifemobileapi.resource;

import com.dravizo.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public final class GCMRegistrationID extends AbstractResource {
	public final String id;
	public final boolean is_dev_phone;
	public final boolean is_activated;

	/**
	 * Constructor
	 * 
	 * @param jsonString
	 * @throws JSONException
	 */
	public GCMRegistrationID(String jsonString) throws JSONException {
		this(new JSONObject(jsonString));
	}

	/**
	 * Constructor
	 * 
	 * @param json
	 * @throws JSONException
	 */
	public GCMRegistrationID(JSONObject json) throws JSONException {
		super(json);
		this.id = json.getString("id");
		this.is_dev_phone = Utils.getJSONBoolean(json, "is_dev_phone");
		this.is_activated = Utils.getJSONBoolean(json, "is_activated");
	}
}
