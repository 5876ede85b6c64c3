package com.dravizo.controller.service.schedule.eventinfo;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.UserEvent;

import java.util.Comparator;

public class TodoEventInfo {

	public static final Comparator<TodoEventInfo> COMPARATOR = new Comparator<TodoEventInfo>() {

		@Override
		public int compare(TodoEventInfo lhs, TodoEventInfo rhs) {
			//null last
			if (lhs == null && rhs == null) {
				return 0;
			}
			if (lhs == null) {
				return 1;
			}
			if (rhs == null) {
				return -1;
			}

			//completed last
			if (lhs.isCompleted() != rhs.isCompleted()) {
				if (lhs.isCompleted()) {
					return 1;
				}
				return -1;
			}
			//earliest first
			return Long.valueOf(lhs.getTodoTimeMillis()).compareTo(rhs.getTodoTimeMillis());
		}
	};

	@NonNull
	private final UserEvent userEvent;

	private final int eventId;
	private final String todoTitle;
	private final long todoTimeMillis;
	private final boolean completed;

	@Nullable
	private final SchoolCourseInfo associatedSchoolCourseInfo;

	@Nullable
	private final UserCalendar associatedUserCalendar;

	public TodoEventInfo(@NonNull UserEvent userEvent, @Nullable SchoolCourseInfo associatedSchoolCourseInfo, @Nullable UserCalendar associatedUserCalendar) {
		this.userEvent = userEvent;
		this.eventId = userEvent.local_id;
		this.todoTitle = userEvent.title;
		// Converts seconds to milliseconds in long arithmetic, as in ScheduledEventInfo.
		this.todoTimeMillis = userEvent.start * 1000l;
		// Only an extra_status of exactly 1 counts as completed; every other value means not
		// completed.
		this.completed = userEvent.extra_status == 1;
		this.associatedSchoolCourseInfo = associatedSchoolCourseInfo;
		this.associatedUserCalendar = associatedUserCalendar;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof TodoEventInfo)) {
			return false;
		}
		// All fields except eventId are ignored, so a changed title or completion flag does not
		// break equality.
		return ((TodoEventInfo) obj).eventId == this.eventId;
	}

	@Nullable
	public SchoolCourseInfo getAssociatedSchoolCourseInfo() {
		return this.associatedSchoolCourseInfo;
	}

	@Nullable
	public UserCalendar getAssociatedUserCalendar() {
		return this.associatedUserCalendar;
	}

	public int getEventId() {
		return this.eventId;
	}

	public long getTodoTimeMillis() {
		return this.todoTimeMillis;
	}

	public String getTodoTitle() {
		return this.todoTitle;
	}

	@NonNull
	public UserEvent getUserEvent() {
		return this.userEvent;
	}

	@Override
	public int hashCode() {
		// Consistent with equals because both use eventId alone.
		return Integer.valueOf(this.eventId).hashCode();
	}

	public boolean isCompleted() {
		return this.completed;
	}

}
