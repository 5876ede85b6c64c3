/*
 * Checks the date and time strings of DateFormatUtils for one fixed local moment under the en-US
 * locale, including that time strings follow the system 12/24-hour setting. The default time zone
 * is set to Toronto for each test and put back afterwards, so both the built date and its
 * formatting use one known zone.
 */
package com.dravizo.androidutils;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.provider.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rUS")
public class DateFormatUtilsTest {

	private TimeZone defaultTimeZone;
	private Context context;
	/** Monday January 15 2024, 15:30 local time */
	private Date date;

	@Before
	public void setUp() {
		this.defaultTimeZone = TimeZone.getDefault();
		// The date at setUp and the formatter both use the default zone, so the expected strings
		// don't depend on the machine running the tests.
		TimeZone.setDefault(TimeZone.getTimeZone("America/Toronto"));
		this.context = RuntimeEnvironment.getApplication();
		// Calendar months are zero-based, hence the JANUARY constant; hour 15 on the 24-hour clock
		// is the 3:30 PM expected below.
		this.date = new GregorianCalendar(2024, GregorianCalendar.JANUARY, 15, 15, 30).getTime();
	}

	@After
	public void tearDown() {
		// Without this, later tests in the same JVM would run in the Toronto zone.
		TimeZone.setDefault(this.defaultTimeZone);
	}

	private void setHourFormat(String format) {
		// TIME_12_24 takes "12" or "24"; the assertions after each call show the formatter picking
		// it up.
		Settings.System.putString(this.context.getContentResolver(), Settings.System.TIME_12_24, format);
	}

	@Test
	public void timesFollowTheUsers12Or24HourSetting() {
		setHourFormat("12");
		assertEquals("3:30 PM", DateFormatUtils.getTimeString(this.context, this.date));
		assertEquals("Jan 15, 2024 3:30 PM", DateFormatUtils.getMediumDateTimeString(this.context, this.date.getTime()));
		// the system day-and-time format puts a narrow no-break space before AM/PM
		assertEquals("Mon, Jan 15, 3:30\u202fPM", DateFormatUtils.getDayMediumDateNoYearTimeString(this.context, this.date.getTime()));

		setHourFormat("24");
		// The millisecond overload must give the same time as the Date one used under the 12-hour
		// setting.
		assertEquals("15:30", DateFormatUtils.getTimeString(this.context, this.date.getTime()));
		assertEquals("January 15, 2024 15:30", DateFormatUtils.getLongDateTimeString(this.context, this.date.getTime()));
	}

	@Test
	public void datesInTheirShortMediumAndLongForms() {
		assertEquals("1/15/24", DateFormatUtils.getShortDateString(this.context, this.date));
		assertEquals("Jan 15, 2024", DateFormatUtils.getMediumDateString(this.context, this.date.getTime()));
		assertEquals("Jan 15", DateFormatUtils.getMediumDateNoYearString(this.context, this.date));
		assertEquals("Monday", DateFormatUtils.getDayFullName(this.context, this.date));
	}
}
