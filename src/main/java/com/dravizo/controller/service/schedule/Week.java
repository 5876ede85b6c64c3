/*
 * Draws one seven-day row of the month calendar and sends taps on its days back to the caller. A
 * Week holds only its first day. getView inflates or recycles the row layout, keeps the child
 * lookups in a ViewHolder stored as the view's tag, and then calls setDayView once per weekday
 * button. setDayView works out each date by offsetting the first day, colours the number, marks
 * the selected day, starts an asynchronous event count that updates the button on the UI thread,
 * and sets a click listener bound to that date. When isFirstOfMonth is set, the row also shows its
 * overlay, month-coloured backgrounds and, for rows starting on days 1 to 7, a month label.
 */
package com.dravizo.controller.service.schedule;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.app.AppBranding;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.CalendarDayButton;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.utils.CallbackNN;
import com.dravizo.utils.Utils;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class Week {
	
	/**
	 * Anchor date for the row: each button's date is this day plus an offset from 0 to 6.
	 */
	private final Day firstDayOfWeek;
	
	public Week(Day firstDayOfWeek){
		this.firstDayOfWeek = firstDayOfWeek;
	}
	
	/**
	 * Interface of callback to get the date that has been clicked
	 */
	public interface OnDayClickListener {
		/**
		 * Receives the calendar that getDayOfWeek built for the tapped button, called from the
		 * click listener that setDayView sets.
		 */
		void dayClicked(GregorianCalendar gregorianCalendar);
	}
	
	/**
	 * Picks the text colour in priority order, where today wins over selection, and the month test
	 * compares against the selected day's month and year, not the row's. Example: with a selected
	 * day in March, a row showing 30 March and 2 April, neither today nor selected, gives the
	 * default text colour for the 30th and light gray for the 2nd. Only the today branch returns a
	 * finished colour; the other branches give a resource id that is resolved at the end.
	 */
	private static int getDayColor(Activity activity, GregorianCalendar dayToDisplayCalendar, Day selectedDay, boolean dateIsSelected, boolean dateIsToday) {
		int colorLevel;
		if (dateIsToday) {
			// when this date is today
			return AppBranding.getBrandingColorForUIControl(activity);
		} else if (dateIsSelected) {
			// a selected day is shown in gray
			colorLevel = R.color.gray;
		} else if (selectedDay.getGregorianCalendar().get(Calendar.MONTH) == dayToDisplayCalendar.get(Calendar.MONTH) && selectedDay.getGregorianCalendar().get(Calendar.YEAR) == dayToDisplayCalendar.get(Calendar.YEAR)) {
			// when this date is in the same month as the selected day
			colorLevel = R.color.default_text_color;
		} else {
			// otherwise, when the date is not in that month, we shadow it
			colorLevel = R.color.light_gray2;
		}
		return AndroidUtils.getColor(activity, colorLevel);
	}
	
	private GregorianCalendar getDayOfWeek(int dayOfWeekIndex){
		// GregorianCalendar is lenient by default, so a day past the month's end rolls over: a
		// first day of 29 January with index 4 gives day 33, which becomes 2 February. The
		// constructor reads month as zero-based, like Calendar.MONTH.
		return new GregorianCalendar(firstDayOfWeek.year, firstDayOfWeek.month, firstDayOfWeek.dayOfMonth + dayOfWeekIndex);
	}
	
	private static int getDayOfWeekIndex(int dayOfWeekNumber){
		// Maps Calendar.SUNDAY to SATURDAY (1 to 7) to offsets 0 to 6, so the Sunday button always
		// shows firstDayOfWeek itself; any other number falls back to 0.
		switch(dayOfWeekNumber){
		case Calendar.SUNDAY: 
			return 0;
		case Calendar.MONDAY: 
			return 1;
		case Calendar.TUESDAY:
			return 2;
		case Calendar.WEDNESDAY:
			return 3;
		case Calendar.THURSDAY:
			return 4;
		case Calendar.FRIDAY:
			return 5;
		case Calendar.SATURDAY:
			return 6;
		default:
			return 0;
		}
	}
	
	public static View getView(final OLLController controller, Week week, View convertView, ViewGroup parent, final Day selecteDay, boolean isFirstOfMonth, final OnDayClickListener dayClickListener) {
		View v = convertView;
		final ViewHolder viewHolder;

		// A null convertView means there is no row to recycle, so the layout is inflated without
		// attaching it, because the caller adds the returned view to parent, and the holder is
		// stored as the tag. Otherwise the stored holder is reused, so each bind below must reset
		// every field it sets.
		if (v == null) {
			v = controller.getMainActivity().getLayoutInflater().inflate(R.layout.component_calendar_week, parent, false);
			viewHolder = new ViewHolder(v);
			v.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) v.getTag();
		}
		
		
		
		// Each call passes the Calendar weekday constant, not an index, and setDayView converts it
		// with getDayOfWeekIndex.
		setDayView(controller, week, viewHolder.sundayButton, viewHolder.sundayOverlayView, Calendar.SUNDAY, selecteDay, isFirstOfMonth, dayClickListener);
		setDayView(controller, week, viewHolder.mondayButton, viewHolder.mondayOverlayView, Calendar.MONDAY, selecteDay, isFirstOfMonth, dayClickListener);
		setDayView(controller, week, viewHolder.tuesdayButton, viewHolder.tuesdayOverlayView, Calendar.TUESDAY, selecteDay, isFirstOfMonth, dayClickListener);
		setDayView(controller, week, viewHolder.wednesdayButton, viewHolder.wednesdayOverlayView, Calendar.WEDNESDAY, selecteDay, isFirstOfMonth, dayClickListener);
		setDayView(controller, week, viewHolder.thursdayButton, viewHolder.thursdayOverlayView, Calendar.THURSDAY, selecteDay, isFirstOfMonth, dayClickListener);
		setDayView(controller, week, viewHolder.fridayButton, viewHolder.fridayOverlayView, Calendar.FRIDAY, selecteDay, isFirstOfMonth, dayClickListener);
		setDayView(controller, week, viewHolder.saturdayButton, viewHolder.saturdayOverlayView, Calendar.SATURDAY, selecteDay, isFirstOfMonth, dayClickListener);
		
		// gc is the row's first day, which decides whether this row carries the month label.
		GregorianCalendar gc = week.getDayOfWeek(0);
		if(isFirstOfMonth){
			AndroidUtils.setViewVisibleWithFadeAnimation(viewHolder.weekOverlayView, View.VISIBLE);
			// Show the month label only on the week starting within the first 7 days of a month
			if(gc.get(GregorianCalendar.DAY_OF_MONTH) <= 7){
				// Example: a row starting on the 5th shows the month and year of that 5th, while
				// one starting on the 29th hides the label.
				viewHolder.monthTextView.setVisibility(View.VISIBLE);
				viewHolder.monthTextView.setText(Utils.getMonthAndYearString(gc));
			}else{
				viewHolder.monthTextView.setVisibility(View.GONE);
			}
		}else{
			// Without the isFirstOfMonth flag, the week overlay fades out.
			AndroidUtils.setViewVisibleWithFadeAnimation(viewHolder.weekOverlayView, View.GONE);
		}
		
		
		return v;
	}
	
	private static void setDayView(final OLLController controller, final Week week, final CalendarDayButton btn, View v, int dayOfWeek, Day selectedDay, boolean isFirstOfMonth, final OnDayClickListener dayClickListener){
		final GregorianCalendar gc = week.getDayOfWeek(getDayOfWeekIndex(dayOfWeek));
		// Shows the plain day number, from 1 to 31.
		btn.setText(Integer.valueOf(gc.get(java.util.Calendar.DAY_OF_MONTH)).toString());
		// Calendar.equals compares both the instant and the calendar settings, so a match needs
		// selectedDay's calendar at local midnight of the same date, as gc is.
		boolean selected = selectedDay.getGregorianCalendar().equals(gc);
	
		boolean isToday = controller.getScheduleManager().isToday(gc);
		
		btn.setTextColor(getDayColor(controller.getMainActivity(), gc, selectedDay, selected, isToday));
		btn.setSelectedState(selected);
		
		// Reset before the lookup so that a recycled button does not keep the previous day's count
		// while the new one loads.
		btn.setEventCount(0);
		controller.getScheduleManager().getUserEventsCount(gc, btn, new CallbackNN<Integer>() {
			
			@Override
			public void result(@NonNull final Integer eventCount) {
				// The count is applied through runOnUiThread so the button is changed on the UI
				// thread whichever thread delivers the result, and invalidate forces the redraw.
				controller.getMainActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						
						btn.setEventCount(eventCount);
						btn.invalidate();
						
					}
				});
				
				
			}
		});
		
		if(isFirstOfMonth){
			// Alternate the background color every other month
			int color = gc.get(GregorianCalendar.MONTH) % 2 == 1 ? R.color.transparent_gray : R.color.transparent_white2;
			v.setBackgroundColor(AndroidUtils.getColor(controller.getMainActivity(), color));
			
		}
		
		// Each bind replaces the previous listener so a tap reports this bind's date, and the
		// completion callback is signalled after dayClicked returns.
		btn.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.SCHEDULE_MONTHS_VIEW_DAY_CLICK) {
			
			@Override
			public void onClickImpl(View view, OLLAUIActionListenerCallback onUIActionCompletedCallback) {
				dayClickListener.dayClicked(gc);
				
				onUIActionCompletedCallback.onUIActionCompleted();
			}
			
		});
	}
	
	/**
	 * Holds the row's child views, looked up once per inflated layout, so rebinding a recycled row
	 * skips findViewById; each weekday button is paired with its own overlay view.
	 */
	private static class ViewHolder {
		final CalendarDayButton sundayButton;
		final CalendarDayButton mondayButton;
		final CalendarDayButton tuesdayButton;
		final CalendarDayButton wednesdayButton;
		final CalendarDayButton thursdayButton;
		final CalendarDayButton fridayButton;
		final CalendarDayButton saturdayButton;
		
		final View weekOverlayView;
		final View sundayOverlayView;
		final View mondayOverlayView;
		final View tuesdayOverlayView;
		final View wednesdayOverlayView;
		final View thursdayOverlayView;
		final View fridayOverlayView;
		final View saturdayOverlayView;
		
		final TextView monthTextView;
		
		ViewHolder(View v) {
			this.sundayButton = (CalendarDayButton) v.findViewById(R.id.component_schedule_day_button_sunday);
			this.mondayButton = (CalendarDayButton) v.findViewById(R.id.component_schedule_day_button_monday);
			this.tuesdayButton = (CalendarDayButton) v.findViewById(R.id.component_schedule_day_button_tuesday);
			this.wednesdayButton = (CalendarDayButton) v.findViewById(R.id.component_schedule_day_button_wednesday);
			this.thursdayButton = (CalendarDayButton) v.findViewById(R.id.component_schedule_day_button_thursday);
			this.fridayButton = (CalendarDayButton) v.findViewById(R.id.component_schedule_day_button_friday);
			this.saturdayButton = (CalendarDayButton) v.findViewById(R.id.component_schedule_day_button_saturday);
			
			this.weekOverlayView = v.findViewById(R.id.component_schedule_week_overlay);
			this.sundayOverlayView = v.findViewById(R.id.component_schedule_day_button_overlay_sunday);
			this.mondayOverlayView = v.findViewById(R.id.component_schedule_day_button_overlay_monday);
			this.tuesdayOverlayView = v.findViewById(R.id.component_schedule_day_button_overlay_tuesday);
			this.wednesdayOverlayView = v.findViewById(R.id.component_schedule_day_button_overlay_wednesday);
			this.thursdayOverlayView = v.findViewById(R.id.component_schedule_day_button_overlay_thursday);
			this.fridayOverlayView = v.findViewById(R.id.component_schedule_day_button_overlay_friday);
			this.saturdayOverlayView = v.findViewById(R.id.component_schedule_day_button_overlay_saturday);
			
			this.monthTextView = (TextView) v.findViewById(R.id.component_schedule_week_list_element_month_textview);
		}

	}

}
