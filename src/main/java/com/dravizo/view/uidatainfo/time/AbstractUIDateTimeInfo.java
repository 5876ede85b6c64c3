/*
 * Binds a day button, a time button and a hint label, found in a parent view through ids that
 * subclasses supply, to one date and time value kept as separate year, month, day, hour and minute
 * fields. The constructor's mode decides which buttons are hidden. It wires each visible button to
 * a date or time picker dialog, and each pick updates the fields, rewrites the button text and
 * then calls the single registered change listener. getTimeInMillis turns the fields back into one
 * timestamp, or -1 while the value is marked ongoing, and setTime lets outside code overwrite the
 * fields without any notification.
 */
package com.dravizo.view.uidatainfo.time;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.DateFormatUtils;
import com.dravizo.androidutils.view.drawables.OLLRFBGDrawable;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.utils.Utils;

import java.util.Calendar;
import java.util.GregorianCalendar;

public abstract class AbstractUIDateTimeInfo {
	
	/**
	 * Used as the context for the picker dialogs and for formatting the button labels.
	 */
	@NonNull
	private final Activity activity;
	
	private final Button dateDayButton;
	private final Button dateTimeButton;
	private final TextView hintTextView;
	
	private AbstractUIDateTimeInfoChangeListener selectedDateChangeListener;
	
	/**
	 * Values for the mode argument of the four-argument constructor: both day-only modes hide the
	 * time button, time-only hides the day button, and the initially-ongoing mode also labels the
	 * day button as ongoing until a day is set.
	 */
	public final static int MODE_DISPLAY_DAY_ONLY_INITIALLY_ONGOING = 3;
	public final static int MODE_DISPLAY_DAY_ONLY = 1;
	private final static int MODE_DISPLAY_TIME_ONLY = 2;
	private final static int MODE_DISPLAY_DAY_AND_TIME = 0;
	/**
	 * True only from construction in the initially-ongoing mode until the next setDateDay call;
	 * while it is true, getTimeInMillis returns -1.
	 */
	private boolean onGoing = false;
	
	
	// currently chosen according to given time
	private int year = 0;
	/**
	 * Month is zero-based, as in Calendar.MONTH and DatePickerDialog. Fields the mode never seeds
	 * stay 0, so in a day-only mode hour and minute are 0 and the timestamp is that day's
	 * midnight.
	 */
	private int month = 0;
	private int dayOfMonth = 0;
	private int hourOfDay = 0;
	private int minute = 0;
	
	/**
	 * init item in time-only mode with the given hour and minute
	 * @param parentView
	 */
	AbstractUIDateTimeInfo(Activity activity, int hourOfDay, int minute, View parentView) {
		// The calendar carries today's date, but this mode reads only its hour and minute, so
		// year, month and day stay 0.
		this(activity, hourMinuteToGregorianCalendar(hourOfDay, minute), parentView, MODE_DISPLAY_TIME_ONLY);
	}

	/**
	 * init item in day and time mode with the given time
	 * @param parentView
	 */
	AbstractUIDateTimeInfo(Activity activity, GregorianCalendar time, View parentView) {
		this(activity, time, parentView, MODE_DISPLAY_DAY_AND_TIME);
	}
	
	/**
	 * The subclass id getters are called here, while the base class is still being constructed, so
	 * they must return constants and must not depend on subclass fields.
	 */
	AbstractUIDateTimeInfo(@NonNull final Activity activity, GregorianCalendar time, View parentView, int mode) {
		this.activity = activity;
		
		this.dateDayButton = (Button) parentView.findViewById(this.getDateDayButtonResId());
		OLLRFBGDrawable.createSquareLightBgNoBorder(this.dateDayButton);
		
		// In time-only mode setDateDay is never called from here, which leaves the day fields at
		// 0.
		if (mode == MODE_DISPLAY_TIME_ONLY) {
			this.dateDayButton.setVisibility(View.GONE);
		} else {
			this.dateDayButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.DATE_SELECTION_DAY_BUTTON) {
				@Override
				public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
					DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
							// Fields and button text change before the listener runs, so a
							// listener that reads getTimeInMillis sees the new day.
							AbstractUIDateTimeInfo.this.setDateDay(year, month, dayOfMonth);
							if (AbstractUIDateTimeInfo.this.selectedDateChangeListener != null) {
								AbstractUIDateTimeInfo.this.selectedDateChangeListener.selectedDateChanged();
							}
						}
					};
					// The picker opens on the stored day; the zero-based month passes straight
					// through.
					DatePickerDialog datePickerDialog = new DatePickerDialog(AndroidUtils.getDateTimePickerDialogContext(activity),
							onDateSetListener, AbstractUIDateTimeInfo.this.year, AbstractUIDateTimeInfo.this.month, AbstractUIDateTimeInfo.this.dayOfMonth);
					AndroidUtils.showDialog(activity, datePickerDialog);
					// The action is reported complete as soon as the dialog is shown, not when a
					// date is picked.
					callback.onUIActionCompleted();
				}
			});
			// setDateDay also clears onGoing, which is why the ongoing flag is set only at the end
			// of the constructor.
			this.setDateDay(time.get(Calendar.YEAR), time.get(Calendar.MONTH), time.get(Calendar.DAY_OF_MONTH));
		}
		
		this.dateTimeButton = (Button) parentView.findViewById(this.getDateTimeButtonResId());
		OLLRFBGDrawable.createSquareLightBgNoBorder(this.dateTimeButton);
		// Both day-only modes hide the time button and skip setDateTime, so hour and minute stay
		// 0.
		if (mode == MODE_DISPLAY_DAY_ONLY || mode == MODE_DISPLAY_DAY_ONLY_INITIALLY_ONGOING) {
			this.dateTimeButton.setVisibility(View.GONE);
		} else {
			this.dateTimeButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.DATE_SELECTION_TIME_BUTTON) {
				@Override
				public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
					TimePickerDialog.OnTimeSetListener onTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
						@Override
						public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
							AbstractUIDateTimeInfo.this.setDateTime(hourOfDay, minute);
							if (AbstractUIDateTimeInfo.this.selectedDateChangeListener != null) {
								AbstractUIDateTimeInfo.this.selectedDateChangeListener.selectedDateChanged();
							}
						}
					};
					// Whether the clock uses a 24-hour layout follows Utils.is24HourLocale.
					TimePickerDialog timePickerDialog = new TimePickerDialog(AndroidUtils.getDateTimePickerDialogContext(activity),
							onTimeSetListener, AbstractUIDateTimeInfo.this.hourOfDay, AbstractUIDateTimeInfo.this.minute, Utils.is24HourLocale());
					AndroidUtils.showDialog(activity, timePickerDialog);
					callback.onUIActionCompleted();
				}
			});
			this.setDateTime(time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE));
		}
		
		this.hintTextView = (TextView) parentView.findViewById(this.getTextViewResId());
		this.hintTextView.setText(this.getTextViewTextResId());
		// This runs after setDateDay, so the ongoing label replaces the formatted date and the
		// flag is not cleared again.
		if (mode == MODE_DISPLAY_DAY_ONLY_INITIALLY_ONGOING) {
			onGoing = true;
			this.dateDayButton.setText(R.string.ongoing);
		}
	}
	
	/**
	 * Starts from the current date and time and overwrites only hour and minute; seconds and
	 * milliseconds keep their current values, but callers read only hour and minute.
	 */
	private static GregorianCalendar hourMinuteToGregorianCalendar(int hourOfDay, int minute) {
		GregorianCalendar time = new GregorianCalendar();
		time.set(Calendar.HOUR_OF_DAY, hourOfDay);
		time.set(Calendar.MINUTE, minute);
		return time;
	}
	
	/**
	 * Subclasses return the view ids and the hint string id that the constructor looks up.
	 */
	protected abstract int getDateDayButtonResId();
	protected abstract int getDateTimeButtonResId();
	protected abstract int getTextViewResId();
	protected abstract int getTextViewTextResId();
	
	
	/**
	 * Any day set through here ends the ongoing state. The calendar is built only to format the
	 * button label.
	 */
	private void setDateDay(int year, int monthOfYear, int dayOfMonth) {
		this.onGoing = false;
		this.year = year;
		this.month = monthOfYear;
		this.dayOfMonth = dayOfMonth;
		GregorianCalendar g = new GregorianCalendar(this.year, this.month, this.dayOfMonth);
		this.dateDayButton.setText(DateFormatUtils.getShortDateString(this.activity, g.getTime()));
	}
	
	/**
	 * Today's date is used only so the formatter gets a full Date; only hour and minute are
	 * stored.
	 */
	private void setDateTime(int hourOfDay, int minute) {
		this.hourOfDay = hourOfDay;
		this.minute = minute;
		GregorianCalendar g = new GregorianCalendar();
		g.set(Calendar.HOUR_OF_DAY, this.hourOfDay);
		g.set(Calendar.MINUTE, this.minute);
		this.dateTimeButton.setText(DateFormatUtils.getTimeString(this.activity, g.getTime()));
	}
	
	
	public void setButtonsEnabled(boolean isEnabled) {
		if (dateDayButton != null) {
			dateDayButton.setEnabled(isEnabled);
		}
		if (dateTimeButton != null) {
			dateTimeButton.setEnabled(isEnabled);
		}
	}
	
	/**
	 * With no day button, 9:30 gives 9*3,600,000 + 30*60,000 = 34,200,000 ms. Otherwise the fields
	 * form a local-time calendar, and its seconds and milliseconds are 0 because the
	 * three-argument GregorianCalendar constructor zeroes them.
	 */
	public long getTimeInMillis() {
		if (this.isOnGoing()) {
			// -1 stands for ongoing, and UIDateIntervalInfo checks isOnGoing before it compares
			// timestamps.
			return -1;
		}
		if (this.dateDayButton == null) {
			return (this.hourOfDay * 60 * 60 * 1000) + (this.minute * 60 * 1000);
		} else {
			GregorianCalendar g = new GregorianCalendar(this.year, this.month, this.dayOfMonth);
			g.set(Calendar.HOUR_OF_DAY, this.hourOfDay);
			g.set(Calendar.MINUTE, this.minute);
			return g.getTimeInMillis();
		}
	}
	
	/**
	 * @param g The time to display
	 */
	public void setTime(GregorianCalendar g) {
		// The day is applied only when the day button is shown, so a time-only item keeps its day
		// fields at 0; applying a day also clears onGoing. Unlike a picker choice, this never
		// calls the change listener.
		if (this.dateDayButton != null && this.dateDayButton.getVisibility() != View.GONE) {
			this.setDateDay(g.get(Calendar.YEAR), g.get(Calendar.MONTH), g.get(Calendar.DAY_OF_MONTH));
		}
		if (this.dateTimeButton != null) {
			this.setDateTime(g.get(Calendar.HOUR_OF_DAY), g.get(Calendar.MINUTE));
		}
	}

	public void setTimeButtonVisible(boolean visible) {
		if (this.dateTimeButton == null) return;
		
		// INVISIBLE keeps the button's space in the layout.
		this.dateTimeButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}
	
	public void setHintText(int textId) {
		this.hintTextView.setText(textId);
	}

	public int getYear() {
		return this.year;
	}
	/**
	 * Zero-based, January is 0.
	 */
	public int getMonth() {
		return this.month;
	}
	public int getDayOfMonth() {
		return this.dayOfMonth;
	}
	public int getHourOfDay() {
		return this.hourOfDay;
	}
	public int getMinute() {
		return this.minute;
	}
	
	/**
	 * Only one listener is held. Setting another replaces it, and setting null stops
	 * notifications.
	 */
	public void setSelectedDateChangeListener(AbstractUIDateTimeInfoChangeListener selectedDateChangeListener) {
		this.selectedDateChangeListener = selectedDateChangeListener;
	}
	
	/**
	 * Package-private so that UIDateIntervalInfo can check it before comparing timestamps.
	 */
	boolean isOnGoing() {
		return this.onGoing;
	}
}
