package com.dravizo.androidutils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats dates and times for display, in the user's locale and with the user's 12/24 hour setting.
 */
public class DateFormatUtils {

	/**
	 * format of the dates written in the logs
	 */
	public static final SimpleDateFormat LOG_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

	/**
	 * @return the full name of the day of the week of the date (e.g. "Monday")
	 */
	@NonNull
	public static String getDayFullName(@NonNull Context context, @NonNull Date date) {
		return DateFormat.format("EEEE", date).toString();
	}

	/**
	 * @return the short day name, the medium date without year and the time (e.g. "Mon, Jan 15, 3:30 PM")
	 */
	@NonNull
	public static String getDayMediumDateNoYearTimeString(@NonNull Context context, long timeMillis) {
		return DateUtils.formatDateTime(context, timeMillis, DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_ABBREV_WEEKDAY
				| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_TIME);
	}

	/**
	 * @return the long date and the time (e.g. "January 15, 2024 3:30 PM")
	 */
	@NonNull
	public static String getLongDateTimeString(@NonNull Context context, long timeMillis) {
		return DateFormat.getLongDateFormat(context).format(new Date(timeMillis)) + " " + getTimeString(context, timeMillis);
	}

	/**
	 * @return the medium date without year (e.g. "Jan 15")
	 */
	@NonNull
	public static String getMediumDateNoYearString(@NonNull Context context, @NonNull Date date) {
		return DateUtils.formatDateTime(context, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_ABBREV_MONTH);
	}

	/**
	 * @return the medium date (e.g. "Jan 15, 2024")
	 */
	@NonNull
	public static String getMediumDateString(@NonNull Context context, @NonNull Date date) {
		return DateFormat.getMediumDateFormat(context).format(date);
	}

	@NonNull
	public static String getMediumDateString(@NonNull Context context, long timeMillis) {
		return getMediumDateString(context, new Date(timeMillis));
	}

	/**
	 * @return the medium date and the time (e.g. "Jan 15, 2024 3:30 PM")
	 */
	@NonNull
	public static String getMediumDateTimeString(@NonNull Context context, long timeMillis) {
		return getMediumDateString(context, timeMillis) + " " + getTimeString(context, timeMillis);
	}

	/**
	 * @return the short numeric date (e.g. "1/15/24")
	 */
	@NonNull
	public static String getShortDateString(@NonNull Context context, @NonNull Date date) {
		return DateFormat.getDateFormat(context).format(date);
	}

	/**
	 * @return the time, in 12 or 24 hours as the user set it (e.g. "3:30 PM" or "15:30")
	 */
	@NonNull
	public static String getTimeString(@NonNull Context context, @NonNull Date date) {
		return DateFormat.getTimeFormat(context).format(date);
	}

	@NonNull
	public static String getTimeString(@NonNull Context context, long timeMillis) {
		return getTimeString(context, new Date(timeMillis));
	}
}
