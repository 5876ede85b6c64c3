/*
 * Immutable description of one weekly occurrence of a school course, with its day, hours, color,
 * name and place.
 */
package com.dravizo.controller.service.schedule.timeobjects;

import com.dravizo.studentlifemobileapi.resource.subresource.SchoolCourseTime;

public class TimeSlot {

	public final int schoolCourseId;
	public final int schoolCourseTimeId;
	/**
	 * Holds a java.util.Calendar day constant, the same numbering RecurringTimeInformationList
	 * uses before conversion.
	 */
	public final int gregorianDayOfWeek;
	public final double startHour;
	public final double endHour;
	public final int color;
	public final String name;
	public final String location;
	public final double latitude;
	public final double longitude;
	
	private TimeSlot(int schoolCourseId, int schoolCourseTimeId, int gregorianDayOfWeek, double startHour, double endHour, int color, String name, String location, double latitude, double longitude) {
		this.schoolCourseId = schoolCourseId;
		this.schoolCourseTimeId = schoolCourseTimeId;
		this.gregorianDayOfWeek = gregorianDayOfWeek;
		this.startHour = startHour;
		this.endHour = endHour;
		this.color = color;
		this.name = name;
		this.location = location;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	/**
	 * Takes the course id, location and coordinates from the SchoolCourseTime, and uses its
	 * local_id, not an id field, as schoolCourseTimeId. Day, hours, color and name come from the
	 * caller.
	 */
	public TimeSlot(SchoolCourseTime schoolCourseTime, int gregorianDayOfWeek, double startHour, double endHour, int color, String name) {
		this(schoolCourseTime.school_course_id, schoolCourseTime.local_id, gregorianDayOfWeek, startHour, endHour, color, name, schoolCourseTime.location, schoolCourseTime.latitude, schoolCourseTime.longitude);
	}

}
