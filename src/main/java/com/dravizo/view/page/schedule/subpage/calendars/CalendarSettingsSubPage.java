/*
 * Lets the user recolor a subscribed calendar or leave it. Validate sends the selected color to
 * the schedule manager and closes the page. The unsubscribe button deletes integration calendars
 * and closes at once; for other calendars it requests an unsubscribe and waits. A schedule
 * listener replaces the calendar field whenever a calendar with the same id changes, then
 * refreshes. refreshUIRun closes the page once that calendar is no longer subscribed. While a
 * modification of the calendar is ongoing, it shows the wait view instead of updating the fields.
 */
package com.dravizo.view.page.schedule.subpage.calendars;

import android.support.annotation.NonNull;
import android.view.View;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.app.AppBranding;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.schedule.listener.OLLScheduleAdapter;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.uicomponents.radiobuton.ColorSelectionView;

/**
 * Sub page used to manage settings of a calendar
 * 
 *         Should be opened from {@link AbstractSchoolCalendarEventsListSubPage} subpages
 * 
 */
public class CalendarSettingsSubPage extends AbstractSubPage {
	
	/**
	 * Not final: the schedule listener swaps in the newest UserCalendar with the same id, which is
	 * how refreshUIRun sees the unsubscribe.
	 */
	private UserCalendar calendar;
	private ColorSelectionView calendarColorSelectionView;
	
	/**
	 * Should be opened from {@link AbstractSchoolCalendarEventsListSubPage} subpage
	 * 
	 **/
	public CalendarSettingsSubPage (MainView mainView, @NonNull UserCalendar calendar) {
		super (mainView);
		this.calendar = calendar;
	}
	
	@Override
	public int getLayoutID () {
		return R.layout.subpage_calendar_settings;
	}
	
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext () {
		return OLLAAppContext.CALENDAR_SETTINGS;
	}
	
	@Override
	protected void actionValidateButton (OLLAUIActionListenerCallback callback) {
		// A null selection means no color was picked, so the page just closes without any change.
		Integer selectedColor = this.calendarColorSelectionView.getSelectedColor ();
		if (selectedColor != null) {
			this.controller.getScheduleManager ().applyUserCalendarColorChange (this.calendar.id, selectedColor.intValue ());
		}
		this.closeSubPage ();
		callback.onUIActionCompleted ();
	}
	
	@Override
	public void initComponents (View rootView) {
		this.calendarColorSelectionView = (ColorSelectionView) rootView.findViewById (R.id.subpage_calendar_details_color_selection_view);
		rootView.findViewById (R.id.subpage_calendar_details_unsubscribe_button).setOnClickListener (new OLLAOnClickListener (OLLAAppAction.CALENDAR_DETAILS_UNSUBSCRIBE_BUTTON) {
			
			@Override
			public void onClickImpl (View view, OLLAUIActionListenerCallback callback) {
				// The wait view stays until a refresh finds no modification ongoing or the page
				// closes.
				CalendarSettingsSubPage.this.setWaitViewVisible (true);
				if (UserCalendar.isIntegrationCalendar (CalendarSettingsSubPage.this.calendar.type)) {
					CalendarSettingsSubPage.this.controller.getScheduleManager ().applyCalendarDelete (CalendarSettingsSubPage.this.calendar.id);
					CalendarSettingsSubPage.this.closeSubPage ();
				}
				else {
					// This path keeps the page open; when the calendar change arrives with
					// is_subscribed false, refreshUIRun closes it.
					CalendarSettingsSubPage.this.controller.getScheduleManager ().applyUserCalendarUnSubscribe (CalendarSettingsSubPage.this.calendar.id);
				}
				callback.onUIActionCompleted ();
			}
		});
		// Hidden until refreshUIRun confirms the calendar is subscribed and idle.
		this.setValidateButtonVisible (false);
		
		this.addScheduleListener (new OLLScheduleAdapter () {
			
			@Override
			public void calendarModificationOnGoing (int calendarGroupId, boolean ongoing) {
				// Events for other calendars are ignored.
				if (calendarGroupId != CalendarSettingsSubPage.this.calendar.id) {
					return;
				}
				CalendarSettingsSubPage.this.refreshUI ();
			}
			
			@Override
			public void userCalendarChanged (@NonNull UserCalendar userCal) {
				if (userCal.id != CalendarSettingsSubPage.this.calendar.id) {
					return;
				}
				CalendarSettingsSubPage.this.calendar = userCal;
				CalendarSettingsSubPage.this.refreshUI ();
			}
			
		});
		this.refreshUI ();
	}
	
	@Override
	protected void refreshUIRun () {
		// Covers both an unsubscribe that has finished and a calendar that was never subscribed.
		if (this.calendar.is_subscribed == false) {
			this.closeSubPage ();
			return;
		}

		boolean isCalendarModificationOngoing = this.controller.getScheduleManager ().isCalendarModificationOnGoing (this.calendar.id);
		// Title, validate button and color are left as they are while a change is running, so
		// half-applied values are not shown.
		if (isCalendarModificationOngoing == false) {
			this.setTitleComponentText (this.calendar.name);
			this.setValidateButtonVisible (this.calendar.is_subscribed);
			// The branding color for UI controls is passed as the second argument of parseColor
			// alongside the calendar's color string.
			this.calendarColorSelectionView.selectColor (AndroidUtils.parseColor (this.calendar.color, AppBranding.getBrandingColorForUIControl (this.controller.getMainActivity ())));
		}
		this.setWaitViewVisible (isCalendarModificationOngoing);

	}
}
