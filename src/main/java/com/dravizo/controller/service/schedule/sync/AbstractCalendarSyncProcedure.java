/*
 * Base for calendar sync procedures: it passes resourceType 0 up to SyncProcedure and adds a
 * helper that pages through the current user's calendars on the web service. The helper keeps only
 * the calendars a filter accepts. It answers its callback once, either with the full list or with
 * null on failure.
 */
package com.dravizo.controller.service.schedule.sync;

import com.dravizo.controller.service.schedule.ScheduleDatabase;
import com.dravizo.studentlifemobileapi.SLMAPIBridge;
import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Callback;

import java.util.ArrayList;
import java.util.List;

abstract class AbstractCalendarSyncProcedure<T extends AbstractResource, R> extends SyncProcedure<T, R> {

	/**
	 * size of query when get all the user cals
	 */
	private static final int CALENDAR_QUERY_SIZE = 100;

	AbstractCalendarSyncProcedure(SLMAPIBridge wsApiBridge, ScheduleDatabase dataBase, int localResourceId) {
		// 0 is the resourceType that SyncProcedure uses as the key in its sync-status calls on the
		// database.
		super(wsApiBridge, dataBase, 0, localResourceId);
	}

	abstract static class UserCalendarWSFilter {

		protected abstract boolean isMatching(UserCalendar calendar);
	}

	final void getUserCalendarsFromWSMatchingFilters(
			final UserCalendarWSFilter _filter,
			final Callback<List<UserCalendar>> _callback) {
		final List<UserCalendar> matchingCalendars = new ArrayList<UserCalendar>();
		// A one-element array, so the anonymous callback can advance the start index across pages;
		// captured locals must be effectively final. Paging starts at 1.
		final int query_start[] = { 1 };
		GetRequestCallBack<ResourcesListResource<UserCalendar>> request_call_back = new GetRequestCallBack<ResourcesListResource<UserCalendar>>() {

			@Override
			protected void requestResult(ResourcesListResource<UserCalendar> resource) {
				// A failure on any page fails the whole search, and calendars matched on earlier
				// pages are discarded.
				if (resource == null) {
					//failed
					_callback.result(null);
					return;
				}

				for (UserCalendar userCalendar : resource.resourcesList) {
					if (_filter.isMatching(userCalendar)) {
						matchingCalendars.add(userCalendar);
					}
				}

				// Paging trace: the first request asks 1 to 101; if it returns 100 calendars, the
				// next asks 101 to 201, and so on.
				if (resource.resourcesList.size() >= CALENDAR_QUERY_SIZE) {
					// full page, query the next one
					query_start[0] += CALENDAR_QUERY_SIZE;
					// Passes this same callback again, so matchingCalendars keeps growing across
					// pages.
					AbstractCalendarSyncProcedure.this.wsApiBridge.getCurrentUserCalendars(query_start[0], query_start[0] + CALENDAR_QUERY_SIZE, this);
					return;
				}

				//done
				_callback.result(matchingCalendars);
			}
		};
		this.wsApiBridge.getCurrentUserCalendars(query_start[0], query_start[0] + CALENDAR_QUERY_SIZE, request_call_back);
	}

}
