/*
 * Models a school program (program name, status and an optional description) read from a JSON
 * object. id, program_name and status are required, so the constructor throws a JSONException when
 * one is missing, while the description may be left null.
 */
package com.dravizo.studentlifemobileapi.resource;

import android.support.annotation.Nullable;

import com.dravizo.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public final class SchoolProgram extends AbstractResource {
	
	public final int id;
	public final String program_name;
	public final int status;
	
	public final @Nullable String program_description;
	
	
	/**
	 * Parses the text and delegates to the JSONObject constructor.
	 */
	public SchoolProgram(String jsonString) throws JSONException {this(new JSONObject(jsonString));}
	public SchoolProgram(JSONObject jsonObject) throws JSONException {
		super(jsonObject);
		this.id = jsonObject.getInt("id");
		this.program_name = jsonObject.getString("program_name");
		this.status = jsonObject.getInt("status");
		// Read without a default, which is why the field is marked @Nullable.
		this.program_description = Utils.getJSONOptionalString(jsonObject, "program_description");
	}
}
