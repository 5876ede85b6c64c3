/*
 * Broadcasts schedule notifications: it is an OLLScheduleListener itself, and every callback
 * passes its arguments unchanged to each listener returned by getListeners() from the EventFireer
 * base, in iteration order. Code that raises a schedule event calls one method here instead of
 * looping over listeners. Listener registration belongs to EventFireer.
 */
package com.dravizo.controller.service.schedule.listener;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.utils.EventFireer;

public class OLLScheduleFireer extends EventFireer<OLLScheduleListener> implements OLLScheduleListener {

    public OLLScheduleFireer() {
    }

    @Override
    public void calendarModificationOnGoing(int calendarId, boolean isOnGoing) {
        // No exception is caught, so a listener that throws stops delivery to the listeners after
        // it in the iteration.
        for (OLLScheduleListener listener : this.getListeners()) {
            listener.calendarModificationOnGoing(calendarId, isOnGoing);
        }
    }

    @Override
    public void scheduleDBCacheInvalidated() {
        for (OLLScheduleListener listener : this.getListeners()) {
            listener.scheduleDBCacheInvalidated();
        }
    }

    @Override
    public void schoolCoursesChanged() {
        for (OLLScheduleListener listener : this.getListeners()) {
            listener.schoolCoursesChanged();
        }
    }

    @Override
    public void syncingStatusChanged() {
        for (OLLScheduleListener listener : this.getListeners()) {
            listener.syncingStatusChanged();
        }
    }

    @Override
    public void userCalendarAdded(UserCalendar _userCalendar) {
        // The calendar is passed on as received, with no null check.
        for (OLLScheduleListener listener : this.getListeners()) {
            listener.userCalendarAdded(_userCalendar);
        }
    }

    @Override
    public void userCalendarChanged(@NonNull UserCalendar _userCalendar) {
        // @NonNull here is only an annotation; nothing is checked before forwarding.
        for (OLLScheduleListener listener : this.getListeners()) {
            listener.userCalendarChanged(_userCalendar);
        }
    }

    @Override
    public void userCalendarRemoved(int _localCalId) {
        for (OLLScheduleListener listener : this.getListeners()) {
            listener.userCalendarRemoved(_localCalId);
        }
    }

    @Override
    public void userEventChanged(UserEvent _userEvent) {
        for (OLLScheduleListener listener : this.getListeners()) {
            listener.userEventChanged(_userEvent);
        }
    }

    @Override
    public void userEventRemoved(int _localEventId) {
        for (OLLScheduleListener listener : this.getListeners()) {
            // Same forwarding pattern as the other callbacks; only the local id is passed on.
            listener.userEventRemoved(_localEventId);
        }
    }
}
