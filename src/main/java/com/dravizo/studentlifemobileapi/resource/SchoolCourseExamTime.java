/*
 * Models one exam sitting of a course, read from a JSON object in which every key is required.
 * Each field uses a strict JSONObject getter, so a missing or wrong-typed key aborts construction
 * with a JSONException. The EXAM_TIME_TYPE_* constants list known codes for the type field, with
 * -1 for unknown.
 */
package com.dravizo.studentlifemobileapi.resource;

import org.json.JSONException;
import org.json.JSONObject;

public final class SchoolCourseExamTime extends AbstractResource {
	
	/**
	 * -1 stands apart from the positive codes 1 to 12 that follow.
	 */
	public static final int EXAM_TIME_TYPE_UNKNOWN = -1;
	public static final int EXAM_TIME_TYPE_REGULAR = 1;
	public static final int EXAM_TIME_TYPE_DEPT = 2;
	public static final int EXAM_TIME_TYPE_MAC = 3;
	public static final int EXAM_TIME_TYPE_MAC_HOME = 4;
	public static final int EXAM_TIME_TYPE_LAB = 5;
	public static final int EXAM_TIME_TYPE_MAC_LAB = 6;
	public static final int EXAM_TIME_TYPE_TAKE_HOME = 7;
	public static final int EXAM_TIME_TYPE_ALL_DAY_ORAL = 8;
	public static final int EXAM_TIME_TYPE_ORAL = 9;
	public static final int EXAM_TIME_TYPE_CS = 10;
	public static final int EXAM_TIME_TYPE_PRACTICAL = 11;
	public static final int EXAM_TIME_TYPE_WRITTEN = 12;
	
	
	public final int id;
	public final int school_course_id;
	public final String course_name;
	public final String course_code;
	public final String instructor_name;
	public final int status;
	public final String section_name;
	/**
	 * Copied as read; a code outside the EXAM_TIME_TYPE_* set is stored unchanged.
	 */
	public final int type;
	public final int campus_poi_id;
	public final String location;
	/**
	 * Declared as Double but filled from getDouble, which returns a primitive that is boxed, so
	 * this constructor never leaves it null.
	 */
	public final Double latitude;
	public final Double longitude;
	/**
	 * Stored as int, unlike SchoolTerm, which reads its times with getLong.
	 */
	public final int start_time;
	public final int end_time;
	public final String name_start;
	public final String name_end;
	
	
	
	/**
	 * Parses the text and delegates to the JSONObject constructor.
	 */
	public SchoolCourseExamTime(String jsonString) throws JSONException {this(new JSONObject(jsonString));}
	/**
	 * No key is optional here: "instructor_name" or "campus_poi_id" missing throws just like "id".
	 */
	public SchoolCourseExamTime(JSONObject jsonObject) throws JSONException {
		super(jsonObject);
		this.id = jsonObject.getInt("id");
		this.school_course_id = jsonObject.getInt("school_course_id");
		this.course_name = jsonObject.getString("course_name");
		this.course_code = jsonObject.getString("course_code");
		this.instructor_name = jsonObject.getString("instructor_name");
		this.status = jsonObject.getInt("status");
		this.section_name = jsonObject.getString("section_name");
		this.type = jsonObject.getInt("type");
		this.campus_poi_id = jsonObject.getInt("campus_poi_id");
		this.location = jsonObject.getString("location");
		this.latitude = jsonObject.getDouble("latitude");
		this.longitude = jsonObject.getDouble("longitude");
		this.start_time = jsonObject.getInt("start_time");
		this.end_time = jsonObject.getInt("end_time");
		this.name_start = jsonObject.getString("name_start");
		this.name_end = jsonObject.getString("name_end");
	}
}
