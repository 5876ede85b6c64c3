package com.dravizo.controller.service.reminder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A reminder that goes off once
 */
public class OneShotReminderInfo extends AbstractReminderInfo {

	/**
	 * When the reminder goes off (unix time in milliseconds)
	 */
	public final long reminderTimeMillis;

	/**
	 * @param id the id of the reminded object
	 * @param type the reminder type
	 * @param title the notification title
	 * @param message the notification message
	 * @param reminderTimeMillis when the reminder goes off (unix time in milliseconds)
	 * @param reminderBeforeTimeMillis how long before the reminded object the reminder goes off, in milliseconds
	 */
	public OneShotReminderInfo(int id, int type, String title, String message, long reminderTimeMillis, long reminderBeforeTimeMillis) {
		super(id, type, title, message, reminderBeforeTimeMillis);
		this.reminderTimeMillis = reminderTimeMillis;
	}

	OneShotReminderInfo(JSONObject json) throws JSONException {
		this(json.getInt("id"), json.getInt("type"), json.getString("title"), json.getString("message"),
				json.getLong("reminder_time_millis"), json.getLong("reminder_before_time_millis"));
	}

	@Override
	long getNextReminderTimeMillis(long nowMillis) {
		return (this.reminderTimeMillis > nowMillis) ? this.reminderTimeMillis : -1;
	}

	@Override
	JSONObject toJSONObject() throws JSONException {
		JSONObject json = super.toJSONObject();
		json.put("reminder_time_millis", this.reminderTimeMillis);
		return json;
	}
}
