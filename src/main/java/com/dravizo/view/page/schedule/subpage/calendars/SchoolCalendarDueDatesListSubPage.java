package com.dravizo.view.page.schedule.subpage.calendars;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.dravizo.R;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.schedule.eventinfo.TodoEventInfo;
import com.dravizo.view.MainView;
import com.dravizo.view.page.schedule.CalendarEventDisplay;
import com.dravizo.view.page.schedule.subpage.UserEventDisplaySubPage;

import java.util.List;

/**
 * 
 * Sub page used to display the list of the due dates of a public calendar
 * 
 *         parentPage is: {@link SchoolCalendarDetailsSubPage}
 * 
 */
public class SchoolCalendarDueDatesListSubPage extends AbstractSchoolCalendarEventsListSubPage<TodoEventInfo> {

	SchoolCalendarDueDatesListSubPage (@NonNull MainView mainView, SchoolCalendarDetailsSubPage parentPage, List<TodoEventInfo> eventsList) {
		super (mainView, parentPage, eventsList);
	}

	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext () {
		return OLLAAppContext.SCHOOL_DUE_DATES;
	}

	@Override
	protected int getTitleStringResId () {
		return R.string.due_dates;
	}

	@Override
	protected boolean hasDaySections () {
		return false;
	}

	@Override
	protected View getView (@NonNull TodoEventInfo item, @Nullable View recycledView, @NonNull ViewGroup viewGroup) {
		CalendarEventDisplay.DisplayableUserEvent event = CalendarEventDisplay.DisplayableUserEvent.create (this.controller, item.getUserEvent (), item.getAssociatedUserCalendar (), item.getAssociatedSchoolCourseInfo ());
		CalendarEventDisplay.CalendarEventViewHolder viewHolder = CalendarEventDisplay.CalendarEventViewHolder.getViewHolder (this.mainView, viewGroup, recycledView, event);
		// The shared event row includes a checkbox that this list hides.
		viewHolder.checkbox.setVisibility (View.GONE);
		return viewHolder.rootView;
	}

	@Override
	protected void itemClickedImpl (@NonNull TodoEventInfo clickedEvent) {
		this.mainView.openPage (new UserEventDisplaySubPage (this.mainView, clickedEvent.getUserEvent ()));
	}

	@Override
	protected long getEventStartTimeMillis (@NonNull TodoEventInfo item) {
		// Used by the base class to find the first item due after now when it first scrolls.
		return item.getTodoTimeMillis ();
	}
}
