/*
 * Callback contract for schedule changes: calendar add, change and removal, event change and
 * removal, school course changes, sync status changes, cache invalidation and per-calendar
 * modification-in-progress flags. OLLScheduleFireer and OLLScheduleAdapter implement it.
 */
package com.dravizo.controller.service.schedule.listener;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.UserEvent;

public interface OLLScheduleListener {

    public abstract void calendarModificationOnGoing(int calendarId, boolean isOnGoing);

    public abstract void scheduleDBCacheInvalidated();

    public abstract void schoolCoursesChanged();

    public abstract void syncingStatusChanged();

    public abstract void userCalendarAdded(UserCalendar _userCalendar);

    public abstract void userCalendarChanged(@NonNull UserCalendar _userCalendar);

    /**
     * Removals carry only the local id, so implementers cannot read the removed object from the
     * call.
     */
    public abstract void userCalendarRemoved(int _localCalId);

    public abstract void userEventChanged(UserEvent _userEvent);
    
    public abstract void userEventRemoved(int _localEventId);
}
