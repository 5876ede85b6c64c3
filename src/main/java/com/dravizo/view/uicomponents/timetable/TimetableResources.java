package com.dravizo.view.uicomponents.timetable;

import android.content.Context;
import android.content.res.Resources;

import com.dravizo.R;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/**
 * Sizes of the timetable and the time and day strings displayed by the timetable, the week view and the schedule pages.
 * 
 * Day UI indexes go from 0 (monday) to 6 (sunday), the order of the columns of the timetable.
 */
public class TimetableResources {
	
	/**
	 * Labels of the hours of the day, from 0 to 23, in 12 or 24 hours as the locale writes them
	 */
	public static final String[] HOURS_STRINGS = createHoursStrings();
	
	//sizes of the grid
	final int hourHeight;
	final int hourWidth; //width of a day column
	final int hoursTitleWidth;
	final int daysTitleHeight;
	
	//titles
	final int daysTitleTextSize;
	final int daysTitleTextBottomSpacing;
	final int hoursTitleTextSize;
	final int hoursTitleTextRightSpacing;
	
	//markers of the start and end time of the time slot being edited
	final int sideMarkerWidth;
	final int sideMarkerHeight;
	
	//time slots
	final int timeSlotHandleOffset;
	final int timeSlotHalfHorizontalSpacing;
	final int timeSlotMoveAutoScrollingEdgeOffset;
	
	private final Resources resources;
	
	public TimetableResources(Resources resources) {
		this.resources = resources;
		
		this.hourHeight = resources.getDimensionPixelSize(R.dimen.weekview_hour_height);
		this.hourWidth = resources.getDimensionPixelSize(R.dimen.weekview_day_width);
		this.hoursTitleWidth = resources.getDimensionPixelSize(R.dimen.weekview_hour_labels_width);
		this.daysTitleHeight = resources.getDimensionPixelSize(R.dimen.weekview_header_day_label_height);
		
		this.daysTitleTextSize = resources.getDimensionPixelSize(R.dimen.weekview_day_header_name_text_size);
		this.daysTitleTextBottomSpacing = resources.getDimensionPixelSize(R.dimen.timetable_days_title_text_bottom_spacing);
		this.hoursTitleTextSize = resources.getDimensionPixelSize(R.dimen.weekview_hour_label_text_size);
		this.hoursTitleTextRightSpacing = resources.getDimensionPixelSize(R.dimen.timetable_hours_title_text_right_spacing);
		
		this.sideMarkerWidth = this.hoursTitleWidth; //the arrow of the marker points at the grid
		this.sideMarkerHeight = resources.getDimensionPixelSize(R.dimen.timetable_side_marker_height);
		
		this.timeSlotHandleOffset = resources.getDimensionPixelSize(R.dimen.timetable_timeslot_handle_offset);
		this.timeSlotHalfHorizontalSpacing = resources.getDimensionPixelSize(R.dimen.timetable_timeslot_half_horizontal_spacing);
		this.timeSlotMoveAutoScrollingEdgeOffset = resources.getDimensionPixelSize(R.dimen.timetable_timeslot_move_auto_scrolling_edge_offset);
	}
	
	private static String[] createHoursStrings() {
		DateFormat shortTimeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
		boolean twelveHours = (shortTimeFormat instanceof SimpleDateFormat) && ((SimpleDateFormat) shortTimeFormat).toPattern().contains("a");
		SimpleDateFormat hourFormat = new SimpleDateFormat(twelveHours ? "h a" : "HH:mm");
		
		String[] hours = new String[24];
		GregorianCalendar gc = new GregorianCalendar(2000, Calendar.JANUARY, 1);
		for (int i = 0; i < 24; i++) {
			gc.set(Calendar.HOUR_OF_DAY, i);
			hours[i] = hourFormat.format(gc.getTime());
		}
		return hours;
	}
	
	/**
	 * @param dayUIIndex 0 for monday to 6 for sunday
	 * @return the java.util.Calendar DAY_OF_WEEK of that day
	 */
	public static int dayOfWeekUIIndexToGregorianIndex(int dayUIIndex) {
		return (dayUIIndex + 1) % 7 + Calendar.SUNDAY;
	}
	
	/**
	 * @param gregorianDayOfWeek a java.util.Calendar DAY_OF_WEEK
	 * @return the UI index of that day, 0 for monday to 6 for sunday
	 */
	public static int gregorianCalendarDayOfWeekToDayUIIndex(int gregorianDayOfWeek) {
		return (gregorianDayOfWeek - Calendar.SUNDAY + 6) % 7;
	}
	
	/**
	 * @return the short name of the day of the given UI index (e.g. "Mon")
	 */
	public String getDayOfWeekShortString(int dayUIIndex) {
		return getDayOfWeekShortStringFromGregorianIndex(this.resources, dayOfWeekUIIndexToGregorianIndex(dayUIIndex));
	}
	
	/**
	 * @return the short name of the day of the given java.util.Calendar DAY_OF_WEEK, in the language of the resources (e.g. "Mon")
	 */
	public static String getDayOfWeekShortStringFromGregorianIndex(Resources resources, int gregorianDayOfWeek) {
		Locale locale = resources.getConfiguration().locale;
		return DateFormatSymbols.getInstance(locale == null ? Locale.getDefault() : locale).getShortWeekdays()[gregorianDayOfWeek];
	}
	
	/**
	 * @param gregorianDaysOfWeek java.util.Calendar DAY_OF_WEEK values
	 * @return the short names of the given days, monday first, separated by commas (e.g. "Mon, Wed, Fri")
	 */
	public static String getDaysOfWeekString(Resources resources, List<Integer> gregorianDaysOfWeek) {
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < 7; i++) {
			int gregorianDayOfWeek = dayOfWeekUIIndexToGregorianIndex(i);
			if (!gregorianDaysOfWeek.contains(gregorianDayOfWeek)) {
				continue;
			}
			if (result.length() > 0) {
				result.append(", ");
			}
			result.append(getDayOfWeekShortStringFromGregorianIndex(resources, gregorianDayOfWeek));
		}
		return result.toString();
	}
	
	/**
	 * @return the hour of the day of the given time, in the device's time zone (e.g. 13.5 for 1:30 pm)
	 */
	public static double epochTimeMillisToHourOfDay(long epochTimeMillis) {
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTimeInMillis(epochTimeMillis);
		return gc.get(Calendar.HOUR_OF_DAY) + gc.get(Calendar.MINUTE) / 60.0 + gc.get(Calendar.SECOND) / 3600.0;
	}
	
	/**
	 * @return the time of the day, in the locale's short time format (e.g. "1:30 PM")
	 */
	public static String getHourOfDayToString(int hourOfDay, int minutes) {
		GregorianCalendar gc = new GregorianCalendar(2000, Calendar.JANUARY, 1, hourOfDay, minutes);
		return DateFormat.getTimeInstance(DateFormat.SHORT).format(gc.getTime());
	}
	
	/**
	 * @param secondsOfDay number of seconds since the start of the day
	 * @return the time of the day, in the locale's short time format (e.g. "1:30 PM")
	 */
	public static String getHourOfDayToString(long secondsOfDay) {
		return getHourOfDayToString((int) (secondsOfDay / 3600), (int) (secondsOfDay / 60 % 60));
	}
	
	/**
	 * @param hour hour of the day, the fractional part being the minutes (e.g. 13.5 for 1:30 pm)
	 * @return the time, in 12 or 24 hours as the user set it
	 */
	public static String getTimeToShortTimeString(Context context, double hour) {
		long minutesOfDay = Math.round(hour * 60);
		GregorianCalendar gc = new GregorianCalendar(2000, Calendar.JANUARY, 1, (int) (minutesOfDay / 60), (int) (minutesOfDay % 60));
		return android.text.format.DateFormat.getTimeFormat(context).format(gc.getTime());
	}
	
	/**
	 * @return the start and end times of a time slot (e.g. "1:30 PM - 3:00 PM")
	 */
	public static String getTimeSlotIntervalToString(Context context, double startHour, double endHour) {
		return getTimeToShortTimeString(context, startHour) + " - " + getTimeToShortTimeString(context, endHour);
	}
	
	/**
	 * @return the duration as minutes and seconds (e.g. "25:00"), the minutes going over 60 if needed
	 */
	public static String millisTimeToMinutesTimeString(long millis) {
		long seconds = millis / 1000;
		return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
	}
	
}
