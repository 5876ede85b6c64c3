/*
 * Lists the events of a public calendar as UserEvent rows grouped under day headers. Rows use the
 * shared calendar event view, and a tap opens that event's display page. The start field is
 * converted from seconds to milliseconds both for grouping by day and for the base class's scroll
 * to the first upcoming event.
 */
package com.dravizo.view.page.schedule.subpage.calendars;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.dravizo.R;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.view.MainView;
import com.dravizo.view.page.schedule.CalendarEventDisplay;
import com.dravizo.view.page.schedule.subpage.UserEventDisplaySubPage;

import java.util.List;

/**
 * 
 * Sub page used to display the list of the events of a public calendar
 * 
 *         parentPage is: {@link SchoolCalendarDetailsSubPage}
 * 
 */
public class SchoolCalendarEventsListSubPage extends AbstractSchoolCalendarEventsListSubPage<UserEvent> {

	SchoolCalendarEventsListSubPage (@NonNull MainView mainView, SchoolCalendarDetailsSubPage parentPage, List<UserEvent> eventsList) {
		super (mainView, parentPage, eventsList);
	}

	
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext () {
		return OLLAAppContext.SCHOOL_CALENDAR_EVENTS;
	}

	@Override
	protected int getTitleStringResId () {
		return R.string.events;
	}

	@Override
	protected boolean hasDaySections () {
		// The base constructor inserts a date header before each new day, as these rows are
		// grouped by start day.
		return true;
	}

	@Override
	protected long getEventStartTimeMillis (@NonNull UserEvent item) {
		// start is in seconds; for example, 90 gives 90,000 ms. The long literal keeps the product
		// in long arithmetic.
		return item.start * 1000L;
	}
	
	@Override
	protected View getView (@NonNull UserEvent item, @Nullable View recycledView, @NonNull ViewGroup viewGroup) {
		CalendarEventDisplay.DisplayableUserEvent event = CalendarEventDisplay.DisplayableUserEvent.create (this.controller, item);
		// The recycled view is passed through so the view holder can reuse it.
		return CalendarEventDisplay.CalendarEventViewHolder.getViewHolderRootView (this.mainView, viewGroup, recycledView, event);
	}
	
	@Override
	protected void itemClickedImpl (@NonNull UserEvent clickedEvent) {
		this.mainView.openPage (new UserEventDisplaySubPage (this.mainView, clickedEvent));
		
	}
	
}
