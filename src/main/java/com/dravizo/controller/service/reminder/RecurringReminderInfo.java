package com.dravizo.controller.service.reminder;

import android.support.annotation.NonNull;

import com.dravizo.utils.tuple.Tuple4NN;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A reminder that goes off every week, at one or more times of the week (the classes of a school course,
 * the occurrences of a recurring user event)
 */
public class RecurringReminderInfo extends AbstractReminderInfo {

	/**
	 * The weekly times the reminder goes off, each one:
	 * 1-the gregorian day of week, 2-the time of day in seconds from the start of the day,
	 * 3-the time (milliseconds) from which it goes off, 4-the time (milliseconds) after which it goes off no more
	 */
	@NonNull
	private final List<Tuple4NN<Integer, Long, Long, Long>> weeklyReminderTimes;

	/**
	 * @param id the id of the reminded object
	 * @param type the reminder type
	 * @param title the notification title
	 * @param message the notification message
	 * @param reminderBeforeTimeMillis how long before each occurrence the reminder goes off, in milliseconds
	 * @param weeklyReminderTimes the weekly times the reminder goes off (see {@link #weeklyReminderTimes})
	 */
	public RecurringReminderInfo(int id, int type, String title, String message, long reminderBeforeTimeMillis, @NonNull List<Tuple4NN<Integer, Long, Long, Long>> weeklyReminderTimes) {
		super(id, type, title, message, reminderBeforeTimeMillis);
		// The list is kept as given.
		this.weeklyReminderTimes = weeklyReminderTimes;
	}

	RecurringReminderInfo(JSONObject json) throws JSONException {
		this(json.getInt("id"), json.getInt("type"), json.getString("title"), json.getString("message"),
				json.getLong("reminder_before_time_millis"), readWeeklyReminderTimes(json.getJSONArray("occurrences")));
	}

	@NonNull
	private static List<Tuple4NN<Integer, Long, Long, Long>> readWeeklyReminderTimes(@NonNull JSONArray array) throws JSONException {
		List<Tuple4NN<Integer, Long, Long, Long>> list = new ArrayList<Tuple4NN<Integer, Long, Long, Long>>();
		for (int i = 0; i < array.length(); i++) {
			JSONArray item = array.getJSONArray(i);
			// Each occurrence is a four-value array in the tuple's order, the same order
			// toJSONObject writes.
			list.add(new Tuple4NN<Integer, Long, Long, Long>(item.getInt(0), item.getLong(1), item.getLong(2), item.getLong(3)));
		}
		return list;
	}

	@Override
	long getNextReminderTimeMillis(long nowMillis) {
		// Stays -1 when no weekly time has an occurrence after now within its period.
		long next = -1;
		for (Tuple4NN<Integer, Long, Long, Long> reminderTime : this.weeklyReminderTimes) {
			long fromMillis = reminderTime.get3().longValue();
			long untilMillis = reminderTime.get4().longValue();

			//the first day to look at: today, or the first day of the period if it is later
			GregorianCalendar day = new GregorianCalendar();
			// Midnight in the default time zone of the later of now and the period start.
			day.setTimeInMillis(Math.max(nowMillis, fromMillis));
			day.set(Calendar.HOUR_OF_DAY, 0);
			day.set(Calendar.MINUTE, 0);
			day.set(Calendar.SECOND, 0);
			day.set(Calendar.MILLISECOND, 0);

			//the next 8 days hold the next occurrence of this day of week after the first day's time
			for (int i = 0; i <= 7; i++) {
				if (day.get(Calendar.DAY_OF_WEEK) == reminderTime.get1().intValue()) {
					// The time of day is in seconds. For example, 9:30 is 34200 s, added as
					// 34,200,000 ms to midnight.
					long timeMillis = day.getTimeInMillis() + (reminderTime.get2().longValue() * 1000L);
					if ((timeMillis > nowMillis) && (timeMillis >= fromMillis)) {
						// Among the weekly times, the earliest occurrence that is not past its end
						// is kept.
						if ((timeMillis <= untilMillis) && ((next == -1) || (timeMillis < next))) {
							next = timeMillis;
						}
						// The first occurrence after now and after the start ends this weekly
						// time's search, even when it is past the end. Later ones would be later
						// still.
						break;
					}
				}
				day.add(Calendar.DAY_OF_MONTH, 1);
			}
		}
		return next;
	}

	@Override
	JSONObject toJSONObject() throws JSONException {
		JSONObject json = super.toJSONObject();
		JSONArray occurrences = new JSONArray();
		for (Tuple4NN<Integer, Long, Long, Long> reminderTime : this.weeklyReminderTimes) {
			JSONArray item = new JSONArray();
			item.put(reminderTime.get1().intValue());
			item.put(reminderTime.get2().longValue());
			item.put(reminderTime.get3().longValue());
			item.put(reminderTime.get4().longValue());
			occurrences.put(item);
		}
		json.put("occurrences", occurrences);
		return json;
	}
}
