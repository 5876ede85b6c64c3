/*
 * Lets the user choose the weekdays on which an event repeats and the date the repetition ends,
 * and reports the result through an abstract hook. initComponents wires the "none" button,
 * computes a default end date, installs a listener that rejects end dates before the recurrence
 * start, and pre-checks weekdays from the initial value. The validate action builds a
 * RecurringTimeInformationList from the end date and the seven checkboxes. An empty weekday set is
 * reported as null, just like the "none" button. The hook is always called before the page closes.
 */
package com.dravizo.view.page.schedule.subpage;

import android.support.annotation.NonNull;
import android.view.View;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.OnOffOptionView;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.schedule.timeobjects.RecurringTimeInformationList;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.uidatainfo.time.AbstractUIDateTimeInfo;
import com.dravizo.view.uidatainfo.time.AbstractUIDateTimeInfoChangeListener;
import com.dravizo.view.uidatainfo.time.UIDateEndTimeInfo;

import java.util.Calendar;
import java.util.GregorianCalendar;

public abstract class SelectRecurringTimeSubPage extends AbstractSubPage {
	
	/**
	 * May be null, in which case no weekday starts checked and the end date falls back to the
	 * computed default.
	 */
	private final RecurringTimeInformationList initialRecurringTimeInformation;
	
	// View Members
	
	private OnOffOptionView mondayOnOffOptionView;
	private OnOffOptionView tuesdayOffOptionView;
	private OnOffOptionView wednesdayOffOptionView;
	private OnOffOptionView thursdayOffOptionView;
	private OnOffOptionView fridayOffOptionView;
	private OnOffOptionView saturdayOffOptionView;
	private OnOffOptionView sundayOffOptionView;
	
	private AbstractUIDateTimeInfo recurringUntilDateInfo;
	
	
	/**
	 * Lower bound for the end date: it decides the default end date and is the limit the change
	 * listener enforces.
	 */
	private final long recurrenceStartTime;
	
	
	
	public SelectRecurringTimeSubPage (MainView mainView, long recurrenceStartTime,  RecurringTimeInformationList initialRecurringTimeInformation) {
		super(mainView);
		this.recurrenceStartTime = recurrenceStartTime;
		this.initialRecurringTimeInformation = initialRecurringTimeInformation;
	}
	
	@Override
	protected void actionValidateButton (OLLAUIActionListenerCallback uiActionListenerCallback) {
		
		// Checkbox states are passed Monday through Sunday, matching the constructor's parameter
		// order.
		RecurringTimeInformationList recurringUserEventInformation = new RecurringTimeInformationList(
				this.recurringUntilDateInfo.getTimeInMillis(),
				this.mondayOnOffOptionView.isChecked(),
				this.tuesdayOffOptionView.isChecked(),
				this.wednesdayOffOptionView.isChecked(),
				this.thursdayOffOptionView.isChecked(),
				this.fridayOffOptionView.isChecked(),
				this.saturdayOffOptionView.isChecked(),
				this.sundayOffOptionView.isChecked()
		);
		
		// With no weekday checked, the chosen end date is discarded and null is reported, the same
		// outcome as the "none" button.
		if (recurringUserEventInformation.selectedDaysOfWeek.isEmpty()) {
			this.recurringTimeInformationListSelected(null);
		} else {
			this.recurringTimeInformationListSelected(recurringUserEventInformation);
		}
		
		// The subclass receives the result before the page closes, and only then is the UI action
		// marked complete.
		this.closeSubPage();
		uiActionListenerCallback.onUIActionCompleted();
	}

	
	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext () {
		return OLLAAppContext.USER_EVENT_DETAILS_RECURRING_TIMES;
	}
	
	@Override
	protected int getTitleStringResId () {
		return R.string.repeat;
	}

	@Override
	public int getLayoutID () {
		return R.layout.subpage_select_recurring_time;
	}
	
	@Override
	public void initComponents (View view) {
		
		// Skips the checkboxes and the end date entirely and reports null.
		view.findViewById(R.id.subpage_select_recurring_time_none_button).setOnClickListener(new OLLAOnClickListener(OLLAAppAction.SELECT_RECURRING_TIME_NONE_BUTTON) {
			@Override
			public void onClickImpl (View v, OLLAUIActionListenerCallback clickHandledCallback) {
				SelectRecurringTimeSubPage.this.recurringTimeInformationListSelected(null);
				SelectRecurringTimeSubPage.this.closeSubPage();
				clickHandledCallback.onUIActionCompleted();
			}
		});
		
		final GregorianCalendar defaultRecurrenceEndTimeGregorianCalendar;
		
		// Without a usable stored end date, the default starts from today, cloned so the schedule
		// manager's calendar is not modified. It is raised to the recurrence start if today is
		// earlier, then moved one month later. For example, today Mar 3 with a start on Mar 10
		// gives Apr 10. With a lenient calendar, December plus one month rolls into January of the
		// next year.
		if (this.initialRecurringTimeInformation == null || this.initialRecurringTimeInformation.endDayStartTimeMillis < this.recurrenceStartTime) {
			// no recurrence end time or recurrence end time predates startDate
			defaultRecurrenceEndTimeGregorianCalendar = (GregorianCalendar) this.controller.getScheduleManager().getTodaysDay().getGregorianCalendar().clone();
			if (defaultRecurrenceEndTimeGregorianCalendar.getTimeInMillis() < this.recurrenceStartTime) {
				defaultRecurrenceEndTimeGregorianCalendar.setTimeInMillis(this.recurrenceStartTime);
			}
			defaultRecurrenceEndTimeGregorianCalendar.set(Calendar.MONTH, defaultRecurrenceEndTimeGregorianCalendar.get(Calendar.MONTH) + 1);
		} else {
			// we do have recurrence end time
			defaultRecurrenceEndTimeGregorianCalendar = new GregorianCalendar();
			defaultRecurrenceEndTimeGregorianCalendar.setTimeInMillis(this.initialRecurringTimeInformation.endDayStartTimeMillis);
		}
		
		// Creates the end-date picker from the default computed above, labelled with the "repeat
		// until" text.
		this.recurringUntilDateInfo = new UIDateEndTimeInfo(this.controller.getMainActivity(), defaultRecurrenceEndTimeGregorianCalendar, view, 1) {
			@Override
			protected int getTextViewTextResId () {
				return R.string.repeat_until;
			}
		};
		
		// Final alias so the anonymous listener can reset the picker to this default.
		final GregorianCalendar initialTime = defaultRecurrenceEndTimeGregorianCalendar;
		
		// we actually need to add some protection for when the recurrence until is before recurrence start
		this.recurringUntilDateInfo.setSelectedDateChangeListener(new AbstractUIDateTimeInfoChangeListener() {
			
			// Re-entrancy guard: if setTime below calls back into this listener, the nested call
			// returns at once instead of checking again and stacking dialogs.
			private boolean fixingDate = false;
			
			@Override
			public void selectedDateChanged () {
				if (this.fixingDate) {
					return;
				}
				// An end date before the recurrence start is reverted to the initial default, not
				// to the start, and the user is shown an explanation dialog.
				if (SelectRecurringTimeSubPage.this.recurringUntilDateInfo.getTimeInMillis() < SelectRecurringTimeSubPage.this.recurrenceStartTime) {
					this.fixingDate = true;
					SelectRecurringTimeSubPage.this.recurringUntilDateInfo.setTime(initialTime);
					this.fixingDate = false;
					AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(SelectRecurringTimeSubPage.this.controller.getMainActivity())
						.setMessage(R.string.end_time_cannot_be_before_start_time)
					);
				}
			}
		});
		
		// Set up day of week checkboxes
		this.mondayOnOffOptionView = (OnOffOptionView) view.findViewById(R.id.subpage_select_recurring_time_checkbox_monday);
		this.tuesdayOffOptionView = (OnOffOptionView) view.findViewById(R.id.subpage_select_recurring_time_checkbox_tuesday);
		this.wednesdayOffOptionView = (OnOffOptionView) view.findViewById(R.id.subpage_select_recurring_time_checkbox_wednesday);
		this.thursdayOffOptionView = (OnOffOptionView) view.findViewById(R.id.subpage_select_recurring_time_checkbox_thursday);
		this.fridayOffOptionView = (OnOffOptionView) view.findViewById(R.id.subpage_select_recurring_time_checkbox_friday);
		this.saturdayOffOptionView = (OnOffOptionView) view.findViewById(R.id.subpage_select_recurring_time_checkbox_saturday);
		this.sundayOffOptionView = (OnOffOptionView) view.findViewById(R.id.subpage_select_recurring_time_checkbox_sunday);
		
		// Weekday codes follow java.util.Calendar.DAY_OF_WEEK: 1 is Sunday, 2 is Monday, through 7
		// for Saturday.
		if (this.initialRecurringTimeInformation != null) {
			if (this.initialRecurringTimeInformation.selectedDaysOfWeek.contains(2)) {
				this.mondayOnOffOptionView.setChecked(true);
			}
			if (this.initialRecurringTimeInformation.selectedDaysOfWeek.contains(3)) {
				this.tuesdayOffOptionView.setChecked(true);
			}
			if (this.initialRecurringTimeInformation.selectedDaysOfWeek.contains(4)) {
				this.wednesdayOffOptionView.setChecked(true);
			}
			if (this.initialRecurringTimeInformation.selectedDaysOfWeek.contains(5)) {
				this.thursdayOffOptionView.setChecked(true);
			}
			if (this.initialRecurringTimeInformation.selectedDaysOfWeek.contains(6)) {
				this.fridayOffOptionView.setChecked(true);
			}
			if (this.initialRecurringTimeInformation.selectedDaysOfWeek.contains(7)) {
				this.saturdayOffOptionView.setChecked(true);
			}
			if (this.initialRecurringTimeInformation.selectedDaysOfWeek.contains(1)) {
				this.sundayOffOptionView.setChecked(true);
			}
		}
		
	}
	
	
	/**
	 * Receives null when the user picks "none" or validates with no weekday checked.
	 */
	protected abstract void recurringTimeInformationListSelected (RecurringTimeInformationList recurringTimeInformationList);
	
}
