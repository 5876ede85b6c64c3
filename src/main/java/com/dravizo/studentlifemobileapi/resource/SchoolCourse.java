/*
 * Models a school course that comes either from the server as JSON or from a local constructor
 * that makes an unsent course. Only local_id can change after construction. In the JSON path it
 * falls back to the server id, and in the local path it is the caller's value while id stays 0.
 * Time slots and extra info are nested resources built by ResourceFactory, and both lists are
 * empty rather than null when their keys are absent.
 */
package com.dravizo.studentlifemobileapi.resource;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.studentlifemobileapi.resource.factory.ResourceFactory;
import com.dravizo.studentlifemobileapi.resource.subresource.SchoolCourseExtraInfo;
import com.dravizo.studentlifemobileapi.resource.subresource.SchoolCourseTime;
import com.dravizo.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class SchoolCourse extends AbstractResource {
	
	public final static int MIN_COURSE_CODE_CHAR_COUNT = 3;
	
	public final int id;
	/**
	 * Warning, this may change after creation.
	 * It is filled with the id when it is looked up from the server
	 */
	public int local_id;
	
	public final String course_name;
	public final String course_code;
	public final int status;
	
	public final @Nullable String course_description;
	public final int added_user_id;
	
	public final @NonNull List<SchoolCourseTime> time_info;
	public final List<SchoolCourseExtraInfo> extra_info;
	
	
	/**
	 * Builds a course that has no server identity: id and status are 0, added_user_id is -1, and
	 * both nested lists start empty.
	 */
	public SchoolCourse(int local_id, String course_name, String course_code, @Nullable String course_description) {
		this.id = 0;
		this.local_id = local_id;
		this.course_name = course_name;
		this.course_code = course_code;
		this.status = 0;
		this.course_description = course_description;
		// Uses -1, the same value the JSON constructor uses when added_user_id is missing.
		this.added_user_id = -1;
		this.time_info = new ArrayList<>();
		this.extra_info = new ArrayList<>();
	}
	
	public SchoolCourse(String jsonString) throws JSONException {this(new JSONObject(jsonString));}
	/**
	 * id is read before local_id because the local_id fallback uses this.id; swapping the two
	 * lines would make the fallback read the default 0.
	 */
	public SchoolCourse(JSONObject jsonObject) throws JSONException {
		super(jsonObject);
		this.id = jsonObject.getInt("id");
		// Example: JSON with id 42 and no local_id gives local_id 42; with local_id 7 present it
		// gives 7.
		this.local_id = Utils.getJSONOptionalInteger(jsonObject, "local_id", Integer.valueOf(this.id));
		this.course_name = jsonObject.getString("course_name");
		this.course_code = jsonObject.getString("course_code");
		this.status = jsonObject.getInt("status");
		this.course_description = Utils.getJSONOptionalString(jsonObject, "course_description");
		this.added_user_id = Utils.getJSONOptionalInteger(jsonObject, "added_user_id", -1);
		// Missing "time_info" yields an empty list, which keeps the @NonNull promise on time_info;
		// a present non-array value throws a JSONException.
		this.time_info = jsonObject.has("time_info") ? ResourceFactory.createResourcesListFromJSON(SchoolCourseTime.class, jsonObject.getJSONArray("time_info")) : new ArrayList<SchoolCourseTime>();
		// Same rule for extra_info: key absent means an empty list, key present means each element
		// is built as a SchoolCourseExtraInfo.
		this.extra_info = jsonObject.has("extra_info") ? ResourceFactory.createResourcesListFromJSON(SchoolCourseExtraInfo.class, jsonObject.getJSONArray("extra_info")) : new ArrayList<SchoolCourseExtraInfo>();
	}
	
}
