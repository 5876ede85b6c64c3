/*
 * Turns JSON text or an already parsed object into an immutable advisor record; the string
 * constructor parses the text and delegates to the object constructor.
 */
package com.dravizo.studentlifemobileapi.resource;

import com.dravizo.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An academic advisor of the school, listed for a semester (calendar)
 */
public final class Advisor extends AbstractResource {

	public final int id;
	public final String name;
	public final String email;
	public final String phone;
	
	
	public Advisor(String jsonString) throws JSONException {this(new JSONObject(jsonString));}
	public Advisor(JSONObject jsonObject) throws JSONException {
		super(jsonObject);
		// getInt and getString throw JSONException when the key is absent, so a record without id
		// or name fails to construct, while email and phone fall back to the empty string given.
		this.id = jsonObject.getInt("id");
		this.name = jsonObject.getString("name");
		this.email = Utils.getJSONOptionalString(jsonObject, "email", "");
		this.phone = Utils.getJSONOptionalString(jsonObject, "phone", "");
	}
}
