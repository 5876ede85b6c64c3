/*
 * Models an academic term read from JSON with its name, start and end times and grade averages.
 * Every key is required.
 */
package com.dravizo.studentlifemobileapi.resource;

import org.json.JSONException;
import org.json.JSONObject;

public class SchoolTerm extends AbstractResource {

	public final int id;
	public final String name;
	public final long start_time_epoch;
	public final long end_time_epoch;
	public final String gpa;
	public final String cgpa;


	public SchoolTerm(JSONObject jsonObject) throws JSONException {
		super(jsonObject);
		this.id = jsonObject.getInt("id");
		this.name = jsonObject.getString("name");
		// Read with getLong, so values beyond the int range are kept.
		this.start_time_epoch = jsonObject.getLong("start_time_epoch");
		this.end_time_epoch = jsonObject.getLong("end_time_epoch");
		// GPA and CGPA are kept as strings exactly as received; no number parsing happens here.
		this.gpa = jsonObject.getString("gpa");
		this.cgpa = jsonObject.getString("cgpa");
	}

}
