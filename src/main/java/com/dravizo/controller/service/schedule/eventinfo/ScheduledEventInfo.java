package com.dravizo.controller.service.schedule.eventinfo;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.androidutils.DateFormatUtils;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.UserEvent;

public final class ScheduledEventInfo {

	/**
	 * Values for eventInfoType that tag where the entry came from; the UserEvent constructor
	 * always uses EVENT_INFO_TYPE_USER_EVENT.
	 */
	public static final int EVENT_INFO_TYPE_SCHOOL_COURSE = 0;
	public static final int EVENT_INFO_TYPE_USER_EVENT = 1;// Calendar event + Todo
	public static final int EVENT_INFO_TYPE_SYSTEM_CAL_EVENT = 2;

	/**
	 * Opaque ARGB colour with full alpha, given to every entry built from a UserEvent.
	 */
	public static final int USER_EVENT_COLOR = 0xFF278FE2;

	public final int eventInfoType;
	public final int eventType;
	/**
	 * Not final, so calendarId and color can be reassigned after construction.
	 */
	public int calendarId;
	public final long eventId;
	public final String eventName;
	public final String eventDescription;
	public final String locationText;
	private final double latitude;
	private final double longitude;
	@Nullable
	public final Integer extraStatus;
	public final int eventExtraId;

	public int color;

	public final boolean isAllDay;

	public final long eventStartTimeMillis;
	public final long eventEndTimeMillis;

	@Nullable
	public SchoolCourseInfo associatedSchoolCourseInfo;

	@Nullable
	public UserCalendar associatedUserCalendar = null;

	public ScheduledEventInfo(
			int eventInfoType,
			int eventType,
			int calendarId,
			long eventId,
			String eventName,
			String eventDescription,
			String locationText,
			double latitude,
			double longitude,
			@Nullable Integer extraStatus,
			int eventExtraId,
			int color,
			boolean isAllDay,
			long eventStartTimeMillis,
			long eventEndTimeMillis,
			@Nullable SchoolCourseInfo associatedSchoolCourseInfo) {
		this.eventInfoType = eventInfoType;
		this.eventType = eventType;
		this.calendarId = calendarId;
		this.eventId = eventId;
		this.eventName = eventName;
		this.eventDescription = eventDescription;
		this.locationText = locationText;
		this.latitude = latitude;
		this.longitude = longitude;
		this.extraStatus = extraStatus;
		this.eventExtraId = eventExtraId;
		this.color = color;
		this.isAllDay = isAllDay;
		this.eventStartTimeMillis = eventStartTimeMillis;
		this.eventEndTimeMillis = eventEndTimeMillis;
		this.associatedSchoolCourseInfo = associatedSchoolCourseInfo;
	}

	/**
	 * Start and end arrive in seconds; the long literal 1000l keeps the product in long
	 * arithmetic, so 60 becomes 60000 ms without int overflow.
	 */
	public ScheduledEventInfo(@NonNull UserEvent userEvent) {
		this(
				EVENT_INFO_TYPE_USER_EVENT,
				userEvent.type,
				userEvent.calendar_id,

				userEvent.local_id,
				userEvent.title,
				userEvent.description,
				userEvent.location,
				userEvent.latitude,
				userEvent.longitude,
				userEvent.extra_status,
				userEvent.extra_id,
				USER_EVENT_COLOR,
				userEvent.is_all_day,
				userEvent.start * 1000l,
				userEvent.end * 1000l,
				null);
	}

	private static String getTimeString(@NonNull Context context, long timeMillis) {
		return DateFormatUtils.getTimeString(context, timeMillis);
	}

	public String getEventEndTimeString(@NonNull Context context) {
		return getTimeString(context, eventEndTimeMillis);
	}

	public String getEventStartTimeString(@NonNull Context context) {
		return getTimeString(context, eventStartTimeMillis);
	}

	/**
	 * @return whether this TODO is editable by the user
	 */
	public boolean isEditableTodo() {
		return UserEvent.UserEventType.isTodo(this.eventType) && (this.associatedUserCalendar == null || !UserCalendar.isIntegrationCalendar(this.associatedUserCalendar.type));
	}

	/**
	 * @return whether this is a TODO
	 */
	public boolean isTodo() {
		return UserEvent.UserEventType.isTodo(this.eventType) || (this.associatedUserCalendar != null && this.associatedUserCalendar.type == UserCalendar.CALENDAR_TYPE_USER_TODO);
	}

	@Override
	public String toString() {
		// Returns the title as stored, which can be null.
		return this.eventName;
	}

}
