package com.dravizo.studentlifemobileapi.resource.subresource;

import android.support.annotation.Nullable;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.utils.Utils;
import com.dravizo.utils.tuple.Tuple4NN;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A weekly class time of a school course in a semester (calendar)
 */
public final class SchoolCourseTime extends AbstractResource.AbstractSubResource {
	
	/**
	 * Possible values of section_type
	 */
	public static final int SECTION_TYPE_UNKNOWN = 0;
	public static final int SECTION_TYPE_LECTURE = 1;
	public static final int SECTION_TYPE_LAB = 2;
	public static final int SECTION_TYPE_TUTORIAL = 3;
	public static final int SECTION_TYPE_SEMINAR = 4;
	
	/**
	 * The id of the course time on the web service, 0 if not synced yet
	 */
	public int id;
	
	/**
	 * The id of the course time in the local schedule
	 */
	public int local_id;
	
	/**
	 * The id of the school course (the local one once stored in the local schedule)
	 */
	public int school_course_id;
	
	/**
	 * The id of the semester (calendar) of this course time, null if it has none
	 */
	@Nullable public Integer calendar_id;
	@Nullable public final String calendar_name;
	
	/**
	 * 0 for the course times of the school, the id of the user who added it otherwise
	 */
	public final int added_user_id;
	
	public final String course_time_code;
	public final String section_name;
	public final int section_type;
	public final String instructor_name;
	
	/**
	 * day code (1: monday ... 7: sunday), -1 if the course time has no day
	 */
	public final int day_of_week;
	
	/**
	 * seconds from the start of the day
	 */
	public final long start_time;
	public final long end_time;
	
	/**
	 * unix timestamps (seconds) bounding the period of the course time, -1 when it follows the semester's bound
	 */
	public final long active_from;
	public final long active_until;
	
	public final String location;
	public final double latitude;
	public final double longitude;
	
	
	public SchoolCourseTime(int local_id, int calendar_id, int school_course_id, int added_user_id, long active_from, long active_until, long start_time, long end_time, int day_of_week, String location, double latitude, double longitude) {
		this.id = 0;
		this.local_id = local_id;
		this.calendar_id = calendar_id;
		this.calendar_name = null;
		this.school_course_id = school_course_id;
		this.added_user_id = added_user_id;
		this.course_time_code = "";
		this.section_name = "";
		this.section_type = SECTION_TYPE_UNKNOWN;
		this.instructor_name = "";
		this.day_of_week = day_of_week;
		this.start_time = start_time;
		this.end_time = end_time;
		this.active_from = active_from;
		this.active_until = active_until;
		this.location = location;
		this.latitude = latitude;
		this.longitude = longitude;
	}
	
	public SchoolCourseTime(JSONObject jo) throws JSONException {
		super(jo);
		this.id = jo.getInt("id");
		this.local_id = Utils.getJSONOptionalInteger(jo, "local_id", this.id);
		this.school_course_id = jo.getInt("school_course_id");
		this.calendar_id = Utils.getJSONOptionalInteger(jo, "calendar_id");
		this.calendar_name = Utils.getJSONOptionalString(jo, "calendar_name");
		this.added_user_id = Utils.getJSONOptionalInteger(jo, "added_user_id", 0);
		this.course_time_code = Utils.getJSONOptionalString(jo, "course_time_code", "");
		this.section_name = Utils.getJSONOptionalString(jo, "section_name", "");
		this.section_type = Utils.getJSONOptionalInteger(jo, "section_type", SECTION_TYPE_UNKNOWN);
		this.instructor_name = Utils.getJSONOptionalString(jo, "instructor_name", "");
		this.day_of_week = jo.getInt("day_of_week");
		this.start_time = jo.getLong("start_time");
		this.end_time = jo.getLong("end_time");
		this.active_from = Utils.getJSONOptionalLong(jo, "active_from", -1L);
		this.active_until = Utils.getJSONOptionalLong(jo, "active_until", -1L);
		this.location = Utils.getJSONOptionalString(jo, "location", "");
		this.latitude = jo.getDouble("latitude");
		this.longitude = jo.getDouble("longitude");
	}
	
	/**
	 * Returns true when the course time has no period of its own (it lasts as long as its semester)
	 */
	public boolean isOnGoing() {
		return this.active_from == -1 || this.active_until == -1;
	}
	
	/**
	 * Returns the short name of a section type (LEC, LAB...), null for an unknown type
	 */
	@Nullable
	public static String getSectionTypeString(int section_type) {
		switch (section_type) {
		case SECTION_TYPE_LECTURE: return "LEC";
		case SECTION_TYPE_LAB: return "LAB";
		case SECTION_TYPE_TUTORIAL: return "TUT";
		case SECTION_TYPE_SEMINAR: return "SEM";
		default: return null;
		}
	}
	
	/**
	 * Returns true if both course times take place at the same time and place (their ids, local ids, school course and semester aside)
	 */
	public static boolean sctEqualsExceptIds(SchoolCourseTime sct1, SchoolCourseTime sct2) {
		return sct1.day_of_week == sct2.day_of_week
				&& sct1.start_time == sct2.start_time
				&& sct1.end_time == sct2.end_time
				&& Utils.isObjectsEqual(sct1.location, sct2.location)
				&& sct1.latitude == sct2.latitude
				&& sct1.longitude == sct2.longitude;
	}
	
	/**
	 * Gives the weekly reminders of a school course's times, one quadruplet per course time that has a day and a semester
	 * among the given ones (see {@link RecurringTimeInformation#recurringTimeInformationListToQuadrupletList(com.dravizo.studentlifemobileapi.resource.UserEvent, List, long)}
	 * for the quadruplet). The period of a course time is its own or else its semester's; Long.MIN_VALUE and Long.MAX_VALUE
	 * stand for an unbounded one.
	 * 
	 * @param _semesters the semesters (local ids) of the school course
	 * @param _schoolCourseTimes the course times
	 * @param _reminderTimeBeforeEventSeconds how long before each class the reminder goes off
	 */
	public static List<Tuple4NN<Integer, Long, Long, Long>> schoolCourseTimeInformationListToQuadrupletList(List<UserCalendar> _semesters, List<SchoolCourseTime> _schoolCourseTimes, long _reminderTimeBeforeEventSeconds) {
		List<Tuple4NN<Integer, Long, Long, Long>> list = new ArrayList<Tuple4NN<Integer, Long, Long, Long>>();
		for (SchoolCourseTime sct : _schoolCourseTimes) {
			if (sct.day_of_week == -1 || sct.calendar_id == null) {
				continue;
			}
			UserCalendar semester = null;
			for (UserCalendar calendar : _semesters) {
				if (calendar.local_id == sct.calendar_id.intValue()) {
					semester = calendar;
					break;
				}
			}
			if (semester == null) {
				continue;
			}
			long activeFrom = (sct.active_from != -1) ? sct.active_from : semester.active_from;
			long activeUntil = (sct.active_until != -1) ? sct.active_until : semester.active_until;
			long activeFromMillis = (activeFrom == -1) ? Long.MIN_VALUE : (activeFrom - _reminderTimeBeforeEventSeconds) * 1000L;
			long activeUntilMillis = (activeUntil == -1) ? Long.MAX_VALUE : (activeUntil - _reminderTimeBeforeEventSeconds) * 1000L;
			list.add(RecurringTimeInformation.createReminderQuadruplet(sct.day_of_week, sct.start_time, _reminderTimeBeforeEventSeconds, activeFromMillis, activeUntilMillis));
		}
		return list;
	}
}
