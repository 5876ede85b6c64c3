package com.dravizo.studentlifemobileapi.resource.subresource;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the user's academic record says about a school course for one semester: its grade
 */
public final class SchoolCourseExtraInfo extends AbstractResource.AbstractSubResource {

	public final int calendar_id;
	public final int school_term_id;
	public final String grading_mode_str;
	
	/**
	 * empty when the course is not graded yet
	 */
	public final String final_grade;
	
	
	public SchoolCourseExtraInfo(JSONObject jo) throws JSONException {
		super(jo);
		this.calendar_id = jo.getInt("calendar_id");
		this.school_term_id = jo.getInt("school_term_id");
		this.grading_mode_str = Utils.getJSONOptionalString(jo, "grading_mode_str", "");
		this.final_grade = Utils.getJSONOptionalString(jo, "final_grade", "");
	}
}
