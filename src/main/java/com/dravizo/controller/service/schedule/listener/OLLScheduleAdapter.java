/*
 * Implements every OLLScheduleListener callback with an empty body, so a subclass overrides only
 * the notifications it needs.
 */
package com.dravizo.controller.service.schedule.listener;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.UserEvent;

public class OLLScheduleAdapter implements OLLScheduleListener {

    public OLLScheduleAdapter() {
    }

    /**
     * Each body ignores its call; a listener built on this adapter reacts only where it overrides.
     */
    @Override
    public void calendarModificationOnGoing(int calendarId, boolean isOnGoing) {
        
    }

    @Override
    public void scheduleDBCacheInvalidated() {
        
    }

    @Override
    public void schoolCoursesChanged() {
        
    }

    @Override
    public void syncingStatusChanged() {
        
    }

    @Override
    public void userCalendarAdded(UserCalendar _userCalendar) {
        
    }

    @Override
    public void userCalendarChanged(@NonNull UserCalendar _userCalendar) {
        
    }

    @Override
    public void userCalendarRemoved(int _localCalId) {
        
    }

    @Override
    public void userEventChanged(UserEvent _userEvent) {
        
    }

    @Override
    public void userEventRemoved(int _localEventId) {
        
    }

}
