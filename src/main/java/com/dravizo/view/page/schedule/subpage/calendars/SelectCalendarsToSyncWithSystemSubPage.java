/*
 * Lets the user pick which app calendars are copied into the device's system calendar, keeping the
 * picks as a set of string ids in the settings manager. Each refresh rebuilds the rows from the
 * local calendar database: three fixed keys for the user's own events, due dates and exams, then
 * one row for each calendar of an allowed type, keyed by its local id. Every toggle, including the
 * global switch turned off, changes the set and then calls invalidateCacheAndStartSync.
 */
package com.dravizo.view.page.schedule.subpage.calendars;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CompoundButton;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAOnCheckListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.OnOffOptionView;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.utils.CallbackNN;
import com.dravizo.view.MainView;
import com.dravizo.view.page.userprofile.settings.TreeSettingsSubPage;
import com.dravizo.view.page.userprofile.settings.notifications.NotificationSettingsSubPage;

import java.util.List;
import java.util.Set;

public class SelectCalendarsToSyncWithSystemSubPage extends TreeSettingsSubPage {

    public SelectCalendarsToSyncWithSystemSubPage(MainView _container) {
        super(_container);
    }

    @Override
    @NonNull
    public OLLAAppContext getAnalyticsCurrentContext() {
        return OLLAAppContext.SELECT_CALENDARS_TO_SYNC_WITH_SYSTEM;
    }

    @Override
    protected int getTitleStringResId() {
        return R.string.link_app_calendars_to_system;
    }

    @Override
    protected void initComponents(View _rootView) {
        super.initComponents(_rootView);

        this.refreshUI();
    }

    @Override
    protected boolean isInitiallyGlobalChecked() {
        // The global switch starts on whenever at least one destination id is stored, whether a
        // fixed key such as MY_EVENTS or a calendar's local id.
        return !this.controller.getSettingsManager().getDestinationSystemCalendarIds().isEmpty();
    }

    @Override
    protected void onGlobalChecked(boolean _checked) {
        // Only switching off is handled; switching on stores nothing until the user turns on
        // individual rows.
        if (!_checked) {
            this.controller.getSettingsManager().clearDestinationSystemCalendarId();
            this.controller.getScheduleManager().invalidateCacheAndStartSync();

            // Rebuild so every row shows unchecked now that the set is empty.
            this.refreshUI();
        }
    }

    @Override
    protected void refreshUIImpl(final Runnable _refreshEndRunnable) {
        // Row building is posted to the UI thread with runOnUiThread because Android views may
        // only be changed there.
        this.controller.getScheduleManager().getAllCalendarsListFromLocalDB(new CallbackNN<List<UserCalendar>>() {
            @Override
            public void result(@NonNull final List<UserCalendar> _result) {

                SelectCalendarsToSyncWithSystemSubPage.this.controller.getMainActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // The destination ids are read when the rows are built, not when the load
                        // started.
                        Set<String> destinationSystemCalendarIds = SelectCalendarsToSyncWithSystemSubPage.this.controller.getSettingsManager().getDestinationSystemCalendarIds();
                        SelectCalendarsToSyncWithSystemSubPage.this.refreshUIRun(destinationSystemCalendarIds, _result);

                        _refreshEndRunnable.run();
                    }
                });
            }
        });
    }

    private void refreshUIRun(@NonNull Set<String> _destinationSystemCalendarIds, @Nullable List<UserCalendar> _result) {
        // Clearing first keeps repeated refreshes from stacking duplicate rows.
        this.settingsChildrenContainer.removeAllViews();

        if (_result == null) {
            return;
        }

        // The three fixed rows use reserved string keys kept in the same set as calendar ids, and
        // they are shown even when the calendar list is empty.
        this.addCalendarOnOffView(_destinationSystemCalendarIds, "MY_EVENTS", this.controller.getMainActivity().getString(R.string.my_events));
        this.addCalendarOnOffView(_destinationSystemCalendarIds, "MY_TODOS", this.controller.getMainActivity().getString(R.string.my_due_dates));
        this.addCalendarOnOffView(_destinationSystemCalendarIds, "MY_EXAMS", this.controller.getMainActivity().getString(R.string.my_exams));

        // Calendars are keyed by local_id as a decimal string, so a calendar with local_id 17 is
        // checked when the set contains "17".
        for (UserCalendar calendar : _result) {
            // only some calendar types can be linked to the system calendar
            if ((calendar.type == UserCalendar.CALENDAR_TYPE_SCHOOL_COURSES) || (calendar.type == UserCalendar.CALENDAR_TYPE_INTEGRATION_COURSES) || (calendar.type == UserCalendar.CALENDAR_TYPE_SCHOOL_ACADEMIC_CALENDAR) || (calendar.type == UserCalendar.CALENDAR_TYPE_ORIENTATION_TRACK) || UserCalendar.isIntegrationCalendar(calendar.type)) {
                this.addCalendarOnOffView(_destinationSystemCalendarIds, Integer.toString(calendar.local_id), calendar.name);
            }
        }

    }

    private void addCalendarOnOffView(@NonNull Set<String> _destinationSystemCalendarIds, final String _calendarIdString, String _calendarName) {
        final OnOffOptionView calendarOnOffView = NotificationSettingsSubPage.addNotificationSettingView(this.controller, this.settingsChildrenContainer, _calendarName);
        // The state is set before the listener is attached, so filling in the initial state adds
        // or removes no ids and starts no sync.
        calendarOnOffView.setChecked(_destinationSystemCalendarIds.contains(_calendarIdString));
        calendarOnOffView.setOnCheckedChangeListener(new OLLAOnCheckListener(OLLAAppAction.CALENDAR_SYSTEM_LINK_TOGGLE) {
            @Override
            protected void onCheckedChangedImpl(CompoundButton _buttonView, boolean _isChecked, OLLAUIActionListenerCallback _listenerCallback) {
                if (_isChecked) {
                    SelectCalendarsToSyncWithSystemSubPage.this.controller.getSettingsManager().addDestinationSystemCalendarId(_calendarIdString);
                }
                else {
                    SelectCalendarsToSyncWithSystemSubPage.this.controller.getSettingsManager().removeDestinationSystemCalendarId(_calendarIdString);
                }
                // Any toggle, on or off, invalidates the schedule cache and starts a sync so the
                // system copy follows the new set.
                SelectCalendarsToSyncWithSystemSubPage.this.controller.getScheduleManager().invalidateCacheAndStartSync();
            }
        });
    }

    @Override
    public void viewAdded() {
        super.viewAdded();
        
        // The first runnable does nothing, and the second closes this subpage, so the page stays
        // open only when the permissions manager takes the first path.
        this.controller.getMainActivity().getPermissionsManager().runActionWithPermission(4, true, new Runnable() {
            @Override
            public void run() {
                // do nothing -> already granted
            }
        }, new Runnable() {
            @Override
            public void run() {
                SelectCalendarsToSyncWithSystemSubPage.this.closeSubPage();
            }
        });
    }
}
