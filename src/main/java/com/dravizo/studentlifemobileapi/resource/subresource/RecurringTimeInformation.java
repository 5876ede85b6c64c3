package com.dravizo.studentlifemobileapi.resource.subresource;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.utils.tuple.Tuple4NN;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One weekly occurrence of a recurring user event: the day of the week and the time of day it takes place.
 * The recurrence runs from the user event's start to its end.
 */
public final class RecurringTimeInformation extends AbstractResource.AbstractSubResource {
	
	private static final long SECONDS_PER_DAY = 24 * 60 * 60;
	
	/**
	 * day code (1: monday ... 7: sunday), see {@link UserEvent#getGregorianCodeFromDayCode(int)}
	 */
	public final int recurring_day_of_week;
	
	/**
	 * seconds from the start of the day
	 */
	public final long recurring_start_time;
	
	/**
	 * seconds from the start of the day
	 */
	public final long recurring_end_time;
	
	
	public RecurringTimeInformation(int recurring_day_of_week, long recurring_start_time, long recurring_end_time) {
		this.recurring_day_of_week = recurring_day_of_week;
		this.recurring_start_time = recurring_start_time;
		this.recurring_end_time = recurring_end_time;
	}
	
	public RecurringTimeInformation(JSONObject jo) throws JSONException {
		super(jo);
		this.recurring_day_of_week = jo.getInt("recurring_day_of_week");
		this.recurring_start_time = jo.getLong("recurring_start_time");
		this.recurring_end_time = jo.getLong("recurring_end_time");
	}
	
	/**
	 * Gives the weekly reminders of a recurring user event, one quadruplet per recurring time:
	 * <ol>
	 * <li>the gregorian day of week ({@link java.util.Calendar#DAY_OF_WEEK}) the reminder goes off</li>
	 * <li>the time of day the reminder goes off, in seconds from the start of the day</li>
	 * <li>the time (milliseconds) from which the reminder goes off</li>
	 * <li>the time (milliseconds) after which it goes off no more</li>
	 * </ol>
	 * 
	 * @param _userEvent the recurring user event, its start and end bound the recurrence
	 * @param _recurringTimeInfoList its recurring times
	 * @param _reminderTimeBeforeEventSeconds how long before each occurrence the reminder goes off
	 */
	public static List<Tuple4NN<Integer, Long, Long, Long>> recurringTimeInformationListToQuadrupletList(UserEvent _userEvent, List<RecurringTimeInformation> _recurringTimeInfoList, long _reminderTimeBeforeEventSeconds) {
		List<Tuple4NN<Integer, Long, Long, Long>> list = new ArrayList<Tuple4NN<Integer, Long, Long, Long>>();
		long activeFromMillis = (_userEvent.start - _reminderTimeBeforeEventSeconds) * 1000L;
		long activeUntilMillis = (_userEvent.end - _reminderTimeBeforeEventSeconds) * 1000L;
		for (RecurringTimeInformation recurringTimeInfo : _recurringTimeInfoList) {
			list.add(createReminderQuadruplet(recurringTimeInfo.recurring_day_of_week, recurringTimeInfo.recurring_start_time, _reminderTimeBeforeEventSeconds, activeFromMillis, activeUntilMillis));
		}
		return list;
	}
	
	/**
	 * Creates the quadruplet of a weekly reminder going off some time before a weekly occurrence
	 * (the reminder moves to the days before when it falls before the start of the occurrence's day)
	 * 
	 * @param _dayCode day code of the occurrence (1: monday ... 7: sunday)
	 * @param _startTimeSeconds start of the occurrence in seconds from the start of its day
	 * @param _reminderTimeBeforeSeconds how long before the occurrence the reminder goes off
	 * @param _activeFromMillis see {@link #recurringTimeInformationListToQuadrupletList(UserEvent, List, long)}
	 * @param _activeUntilMillis see {@link #recurringTimeInformationListToQuadrupletList(UserEvent, List, long)}
	 */
	static Tuple4NN<Integer, Long, Long, Long> createReminderQuadruplet(int _dayCode, long _startTimeSeconds, long _reminderTimeBeforeSeconds, long _activeFromMillis, long _activeUntilMillis) {
		long reminderTimeSeconds = _startTimeSeconds - _reminderTimeBeforeSeconds;
		int dayIndex = _dayCode - 1; // 0: monday ... 6: sunday
		long daysBefore = (reminderTimeSeconds < 0) ? ((-reminderTimeSeconds + SECONDS_PER_DAY - 1) / SECONDS_PER_DAY) : 0;
		reminderTimeSeconds += daysBefore * SECONDS_PER_DAY;
		dayIndex = (int) (((dayIndex - daysBefore) % 7 + 7) % 7);
		return new Tuple4NN<Integer, Long, Long, Long>(UserEvent.getGregorianCodeFromDayCode(dayIndex + 1), reminderTimeSeconds, _activeFromMillis, _activeUntilMillis);
	}
}
