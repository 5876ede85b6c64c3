/*
 * Pairs a school course with its user calendar and a pre-reminder offset in milliseconds, and
 * supplies a comparator for sorting these pairs by calendar.
 */
package com.dravizo.controller.service.schedule.eventinfo;

import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;

import java.util.Comparator;

public class SchoolCourseInfo {

	/**
	 * Null entries sort last, then entries whose calendar is null, and the rest by calendar
	 * local_id in descending order; ids 3 and 7 sort as 7 then 3, and two null-calendar entries
	 * compare as equal.
	 */
	public static final Comparator<SchoolCourseInfo> COMPARATOR = new Comparator<SchoolCourseInfo>() {

		@Override
		public int compare(SchoolCourseInfo lhs, SchoolCourseInfo rhs) {
			if (lhs == null && rhs == null) {
				return 0;
			}
			if (lhs == null) {
				return 1;
			}
			if (rhs == null) {
				return -1;
			}
			if (lhs.calendar == null && rhs.calendar == null) {
				return 0;
			}
			if (lhs.calendar == null) {
				return 1;
			}
			if (rhs.calendar == null) {
				return -1;
			}
			if (lhs.calendar.local_id > rhs.calendar.local_id) {
				return -1;
			}
			if (lhs.calendar.local_id < rhs.calendar.local_id) {
				return 1;
			}
			return 0;
		}
	};


	public final SchoolCourse course;

	public final UserCalendar calendar;
	/**
	 * Offset in milliseconds, presumably subtracted from an event start; how it is applied is up
	 * to the caller.
	 */
	public final long preReminderTimeMillis;

	public SchoolCourseInfo(SchoolCourse course, UserCalendar calendar, long preReminderTimeMillis) {
		this.course = course;
		this.calendar = calendar;
		this.preReminderTimeMillis = preReminderTimeMillis;
	}

}
