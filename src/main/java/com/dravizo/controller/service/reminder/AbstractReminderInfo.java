package com.dravizo.controller.service.reminder;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.controller.service.OLLNotificationsManager;
import com.dravizo.studentlifemobileapi.resource.UserEvent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A reminder the app shows as a notification before something happens (a class, an event, a todo...).
 * A reminder is identified by its type and its id (the id of the object it reminds of).
 */
public abstract class AbstractReminderInfo {

	/**
	 * The reminder types
	 */
	public static final int REMINDER_TYPE_SCHOOL_COURSE = -1;
	public static final int REMINDER_TYPE_USER_EVENT = 1;
	public static final int REMINDER_TYPE_CAMPUS_EVENT = 2;
	public static final int REMINDER_TYPE_TODO = 3;
	public static final int REMINDER_TYPE_EXAM = 4;

	/**
	 * The id of the reminded object (also the id of the notification)
	 */
	public final int id;
	public final int type;
	/**
	 * The notification title
	 */
	public final String title;
	/**
	 * The notification message
	 */
	public final String message;
	/**
	 * How long before the reminded object the reminder goes off, in milliseconds
	 */
	public final long reminderBeforeTimeMillis;

	AbstractReminderInfo(int id, int type, String title, String message, long reminderBeforeTimeMillis) {
		this.id = id;
		this.type = type;
		this.title = title;
		this.message = message;
		this.reminderBeforeTimeMillis = reminderBeforeTimeMillis;
	}

	/**
	 * @param userEvent the user event
	 * @return the type of the reminder of the user event
	 */
	public static int getReminderTypeFromUserEvent(@NonNull UserEvent userEvent) {
		//recurring user events have recurring reminders, whatever their type
		if (userEvent.is_recurring) {
			return REMINDER_TYPE_USER_EVENT;
		}
		return AbstractReminderInfo.getReminderTypeFromUserEventType(userEvent.type);
	}

	/**
	 * @param userEventType the type of a user event
	 * @return the type of the reminder for this type of user event
	 */
	public static int getReminderTypeFromUserEventType(int userEventType) {
		if (userEventType == UserEvent.UserEventType.CAMPUS_EVENT) {
			return REMINDER_TYPE_CAMPUS_EVENT;
		}
		if (UserEvent.UserEventType.isTodo(userEventType)) {
			return REMINDER_TYPE_TODO;
		}
		if ((userEventType == UserEvent.UserEventType.SCHOOL_TEST) || (userEventType == UserEvent.UserEventType.SCHOOL_EXAM) || (userEventType == UserEvent.UserEventType.SCHOOL_COURSE_EXAM)) {
			return REMINDER_TYPE_EXAM;
		}
		return REMINDER_TYPE_USER_EVENT;
	}

	/**
	 * @param type a reminder type
	 * @return the tag of the notifications of this reminder type
	 */
	@NonNull
	static String getNotificationTag(int type) {
		switch (type) {
			case REMINDER_TYPE_SCHOOL_COURSE:
				return OLLNotificationsManager.NotificationsTag.APP_REMINDER_COURSE.name();
			case REMINDER_TYPE_CAMPUS_EVENT:
				return OLLNotificationsManager.NotificationsTag.APP_REMINDER_CAMPUS_EVENT.name();
			case REMINDER_TYPE_TODO:
				return OLLNotificationsManager.NotificationsTag.APP_REMINDER_TODO.name();
			case REMINDER_TYPE_EXAM:
				return OLLNotificationsManager.NotificationsTag.APP_REMINDER_EXAM.name();
			default:
				return OLLNotificationsManager.NotificationsTag.APP_REMINDER_EVENT.name();
		}
	}

	/**
	 * @param nowMillis the current time
	 * @return the next time after nowMillis at which the reminder goes off, -1 if it won't anymore
	 */
	abstract long getNextReminderTimeMillis(long nowMillis);

	/**
	 * @return the JSON representation of the reminder, to store it
	 * @throws JSONException
	 */
	JSONObject toJSONObject() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("id", this.id);
		json.put("type", this.type);
		json.put("title", this.title);
		json.put("message", this.message);
		json.put("reminder_before_time_millis", this.reminderBeforeTimeMillis);
		return json;
	}

	/**
	 * @param json a stored reminder
	 * @return the reminder, null if it can't be read
	 */
	@Nullable
	static AbstractReminderInfo createFromJSONObject(@NonNull JSONObject json) {
		try {
			if (json.has("occurrences")) {
				return new RecurringReminderInfo(json);
			}
			return new OneShotReminderInfo(json);
		}
		catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
}
