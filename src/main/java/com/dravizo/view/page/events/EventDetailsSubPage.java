/*
 * Shows the details of one campus event, fetched by id. refreshUIImpl loads the Event from the web
 * service. A null result closes the page; otherwise the event is stored in currentEvent and
 * refreshUIWithLocalCalendar asks the schedule manager for the matching UserEvent, stored in
 * currentUserEvent. refreshUILocally then posts refreshUILocallyRun to the UI thread, which fills
 * every section. Whether a UserEvent exists decides between the docked add button and the remove
 * context button, and whether reminders show. Add, remove and attendance updates loop back through
 * this same refresh path, and reminder changes are written back with applyUserEventModify.
 */
package com.dravizo.view.page.events;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.view.View;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.service.OLLNotificationsManager;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.Event;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Callback;
import com.dravizo.utils.Utils;
import com.dravizo.utils.tuple.Tuple2NN;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.schedule.subpage.EventFieldsDisplay;
import com.dravizo.view.page.store.StoreHomeSubPage;

import java.util.List;

public class EventDetailsSubPage extends AbstractSubPage {

    /////////// Members //////////

    @Nullable
    private Event currentEvent = null;
    /**
     * Schedule entry for this event, replaced after every schedule lookup. It is null while
     * loading or when the event is not on the schedule, and reminder edits are ignored while it is
     * null.
     */
    @Nullable
    private UserEvent currentUserEvent = null;

    /**
     * Fixed for the page's life. It is used both for the web fetch and for the viewed-notification
     * tag.
     */
    private final int eventId;

    // UI Components
    private EventFieldsDisplay eventFieldsDisplay;


    public EventDetailsSubPage(MainView _mainView, int _eventId) {
        super(_mainView);

        this.eventId = _eventId;
    }

    @Override
    public int getLayoutID() {
        return R.layout.subpage_campus_event_display;
    }

    /**
     * The context button is the remove action and is only shown when the event is on the schedule.
     * Removal happens only if the user answers yes. The callback completes as soon as the dialog
     * is shown, not after the removal.
     */
    @Override
    protected void actionContextButton(OLLAUIActionListenerCallback _callback) {
        final Event campusEvent = this.currentEvent;
        if (campusEvent == null) {
            return; // we are not done loading
        }

        AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(this.controller.getMainActivity()).setMessage(R.string.remove_from_schedule_question).setYesOptionText(R.string.yes)
        .setNoOptionText(R.string.no).setYesActionRunnable(new Runnable() {
            @Override
            public void run() {
                EventDetailsSubPage.this.actionAddOrRemoveEventToCalendar(campusEvent, false);
            }
        }));

        _callback.onUIActionCompleted();
    }

    /**
     * Hides the add/remove actions, then adds the event to or removes it from
     * the user's schedule and refreshes the UI
     * @param _event
     * @param _add true to add the event, false to remove it
     */
    private void actionAddOrRemoveEventToCalendar(@NonNull final Event _event, boolean _add) {
        // Both actions stay hidden while the schedule request runs. refreshUIWithLocalCalendar
        // then leads to locallySetAddRemoveActionsRun, which shows the right one again.
        this.setContextButtonVisible(false);
        this.eventFieldsDisplay.dockedActionButtonContainer.setVisibility(View.GONE);


        this.controller.getScheduleManager().addCampusEvent(_event, _add, new Callback<Void>() {
            @Override
            public void result(@Nullable Void _voidObj) {
                EventDetailsSubPage.this.refreshUIWithLocalCalendar(_event);
            }
        });
    }


    /**
     * Shows the "Add to Schedule" button if the event is not on the user's
     * schedule yet.
     * Shows the "Remove from Schedule" if the event is on the user's schedule
     * @param _event
     * @param _userEvent null if no UserEvent in local calendar
     */
    @UiThread
    private void locallySetAddRemoveActionsRun(@NonNull final Event _event, @Nullable UserEvent _userEvent) {

        // Exactly one action is visible: the remove context button when on the schedule, the
        // docked add button otherwise.
        boolean isOnShedule = _userEvent != null;
        this.setContextButtonVisible(isOnShedule);
        this.eventFieldsDisplay.dockedActionButtonContainer.setVisibility(isOnShedule ? View.GONE : View.VISIBLE);


        // The docked button only ever adds. Removal goes through actionContextButton.
        this.eventFieldsDisplay.dockedActionButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.ADD_TO_TIMETABLE_BUTTON) {
            @Override
            public void onClickImpl(View _view, OLLAUIActionListenerCallback _callback) {
                EventDetailsSubPage.this.actionAddOrRemoveEventToCalendar(_event, true);
                _callback.onUIActionCompleted();
            }
        });
    }


    /**
     * @param _event
     */
    @UiThread
    private void locallySetDateTimeRun(@NonNull Event _event) {
        // Event times are in seconds and are converted to milliseconds here. For example, a start
        // of 3600 becomes 3,600,000.
        String dateString = EventFieldsDisplay.getEventStartEndTimeString(this.controller.getMainActivity(), false, _event.start * 1000l, _event.end * 1000l);

        this.eventFieldsDisplay.timeTextView.setText(dateString);
    }

    /**
     * @param _event
     */
    @UiThread
    private void locallySetDescriptionRun(@NonNull Event _event) {
        if (Utils.isStringNullOrEmpty(_event.description)) {
            this.eventFieldsDisplay.descriptionContainer.setVisibility(View.GONE);
        }
        else {
            // if there is a description, make it visible
            this.eventFieldsDisplay.descriptionContainer.setVisibility(View.VISIBLE);

            this.eventFieldsDisplay.descriptionTextView.setText(_event.description);
        }
    }

    /**
     * @param _event
     */
    @UiThread
    private void locallySetHostRun(@NonNull final Event _event) {
        this.eventFieldsDisplay.hostContainer.setVisibility(View.VISIBLE);

        this.eventFieldsDisplay.hostLogoImageView.setBitmapUrl(_event.getHostThumbImageUrl());
        this.eventFieldsDisplay.hostNameTextView.setText(_event.store_name);

        this.eventFieldsDisplay.hostContainer.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.STORE_ORG_LOGO_BUTTON) {
            @Override
            public void onClickImpl(View _view, OLLAUIActionListenerCallback _callback) {


                // If the page beneath this one is any StoreHomeSubPage, this page closes back to
                // it instead of stacking another store page. Only the branch that opens a new page
                // reports the store id to analytics.
                if (EventDetailsSubPage.this.mainView.getPagesContainer().getSecondTopPage() instanceof StoreHomeSubPage) {
                    EventDetailsSubPage.this.closeSubPage();
                    _callback.onUIActionCompleted();
                }
                else {
                    EventDetailsSubPage.this.openPage(new StoreHomeSubPage(EventDetailsSubPage.this.mainView, _event.store_id));
                    _callback.onUIActionCompleted(Integer.valueOf(_event.store_id));
                }
            }
        });
    }

    /**
     * @param _event
     */
    @UiThread
    private void locallySetLocationRun(@NonNull Event _event) {
        this.eventFieldsDisplay.setLocationInfo(this.controller, Event.getLocationString(_event), _event.latitude, _event.longitude);
    }

    /**
     * Displays and sets the reminder for an upcoming event on the user's schedule
     * @param _userEvent
     */
    @UiThread
    private void locallySetReminderRun(@Nullable UserEvent _userEvent) {

        // Reminders are shown only for scheduled events that have not started. The start is
        // converted to milliseconds to compare with the current time; a start one second before
        // now hides the reminder.
        if ((_userEvent != null) && ((_userEvent.start * 1000l) >= System.currentTimeMillis())) {
            // if the event is on the schedule and occurs in the future
            this.eventFieldsDisplay.reminderContainer.setVisibility(View.VISIBLE);

            // -1 is passed through unchanged, and any other value is converted from seconds to
            // milliseconds. For example, 900 becomes 900000, which is then narrowed to int for
            // selectIndexForValue.
            long alertTime = (_userEvent.alert_time != -1L) ? _userEvent.alert_time * 1000L : -1L;
            this.eventFieldsDisplay.reminderInfo.selectIndexForValue((int) alertTime);
        }
        else {
            // if the event cannot be edited, hide the reminders
            this.eventFieldsDisplay.reminderContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Refreshes the UI on the UI thread with the current event data, if it is loaded
     */
    private void refreshUILocally() {
        // Nothing is drawn until the first fetch has stored an event. The posted runnable reads
        // both fields again when it runs, not the local copy.
        final Event event = this.currentEvent;
        if (event == null) {
            return;
        }

        this.controller.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                EventDetailsSubPage.this.refreshUILocallyRun(EventDetailsSubPage.this.currentEvent, EventDetailsSubPage.this.currentUserEvent);
            }
        });
    }

    /**
     * Issues all the UI calls that needs to be done when events are updated
     * @param _event
     * @param _userEvent null if the event is not on the user's schedule
     */
    @UiThread
    private void refreshUILocallyRun(@NonNull Event _event, @Nullable UserEvent _userEvent) {
        String imageUrl = _event.getImageUrl();

        this.eventFieldsDisplay.titleTextView.setText(_event.title);
        this.eventFieldsDisplay.setBannerImage(this.mainView, imageUrl);

        // Campus Club
        this.locallySetHostRun(_event);
        this.locallySetDateTimeRun(_event);
        this.locallySetLocationRun(_event);
        this.locallySetReminderRun(_userEvent);
        this.locallySetDescriptionRun(_event);
        // Placed last among the section setters; it decides which of the two schedule actions is
        // visible.
        this.locallySetAddRemoveActionsRun(_event, _userEvent);

        // The attendance controller reports an updated Event. That event replaces currentEvent and
        // the whole screen is redrawn; a null report is ignored.
        this.eventFieldsDisplay.locallySetAttendanceDataRun(new EventFieldsDisplay.EventAttendanceController(this.controller, _event, new Callback<Event>() {
            @Override
            public void result(@Nullable Event _updatedCampusEvent) {
                if (_updatedCampusEvent == null) {
                    return;
                }

                EventDetailsSubPage.this.currentEvent = _updatedCampusEvent;
                EventDetailsSubPage.this.refreshUILocally();
            }
        }));

        // Hides the wait view that the refresh methods showed.
        this.setWaitViewVisible(false);
    }

    /**
     * Loads the event's entry from the local calendar, runs the given runnables
     * and refreshes the UI
     * @param _campusEvent
     * @param _refreshEndRunnable
     */
    private void refreshUIWithLocalCalendar(@NonNull final Event _campusEvent, @NonNull final Runnable... _refreshEndRunnable) {
        // The wait view stays up until refreshUILocallyRun runs after the lookup.
        this.setWaitViewVisible(true);
        this.setContextButtonVisible(false);

        this.controller.getScheduleManager().getCampusEventAsUserEvent(_campusEvent.id, new Callback<UserEvent>() {
            @Override
            public void result(@Nullable UserEvent _userEventWithRemindersObj) {
                EventDetailsSubPage.this.currentUserEvent = _userEventWithRemindersObj;

                // The given runnables run after currentUserEvent is stored and before the UI
                // refresh is posted. Null entries are skipped.
                for (Runnable _runnable : _refreshEndRunnable) {
                    if (_runnable != null) {
                        _runnable.run();
                    }
                }

                EventDetailsSubPage.this.refreshUILocally();
            }
        });
    }

    @Override
    @NonNull
    public OLLAAppContext getAnalyticsCurrentContext() {
        return OLLAAppContext.CAMPUS_EVENT_DETAILS;
    }

    @Override
    protected void getViewedNotification(List<Tuple2NN<OLLNotificationsManager.NotificationsTag, Integer>> _notificationIds) {
        _notificationIds.add(new Tuple2NN<>(OLLNotificationsManager.NotificationsTag.APP_REMINDER_CAMPUS_EVENT, Integer.valueOf(this.eventId)));
    }

    @Override
    protected int getTitleStringResId() {
        return R.string.event_details;
    }

    @Override
    public void initComponents(View _view) {
        this.setWaitViewVisible(true);
        this.setContextButtonVisible(false);

        this.eventFieldsDisplay = new EventFieldsDisplay(this.controller, _view) {
            @Override
            protected void reminderSelectedValueChanged() {
                UserEvent userEventWithReminders = EventDetailsSubPage.this.currentUserEvent;
                if (userEventWithReminders == null) {
                    // if we are not finished loading, ignore the call
                    return;
                }

                // Rewrites the schedule entry with every field unchanged except the reminder,
                // which is taken from the current selection. Start and end are converted from
                // seconds to milliseconds.
                EventDetailsSubPage.this.controller.getScheduleManager()
                .applyUserEventModify(userEventWithReminders.local_id, userEventWithReminders.title, userEventWithReminders.description,
                        userEventWithReminders.is_all_day, userEventWithReminders.start * 1000l, userEventWithReminders.end * 1000l,
                        this.reminderInfo.getSelectedValue().intValue(), userEventWithReminders.recurring_time_info, userEventWithReminders.location,
                        userEventWithReminders.latitude, userEventWithReminders.longitude, userEventWithReminders.extra_id);
            }
        };

        // Optional sections start hidden until data fills them. This class never shows the
        // calendar, instructor and actionButton views again.
        this.eventFieldsDisplay.calendarContainer.setVisibility(View.GONE);
        this.eventFieldsDisplay.instructorContainer.setVisibility(View.GONE);
        this.eventFieldsDisplay.reminderContainer.setVisibility(View.GONE);
        this.eventFieldsDisplay.descriptionContainer.setVisibility(View.GONE);
        this.eventFieldsDisplay.actionButton.setVisibility(View.GONE);
        this.eventFieldsDisplay.hostContainer.setVisibility(View.GONE);

        this.refreshUI();
    }

    @Override
    public synchronized void kill() {
        // Releases the field display before the base page is killed.
        EventFieldsDisplay.kill(this.eventFieldsDisplay);
        super.kill();
    }

    @Override
    protected void refreshUIImpl(final Runnable _refreshEndRunnable) {
        this.setWaitViewVisible(true);
        this.setContextButtonVisible(false);

        this.controller.getWebserviceAPISubController().getEvent(this.eventId, new GetRequestCallBack<Event>() {
            @Override
            protected void requestResult(@Nullable Event _resource) {

                // A null result closes the page, so no details are shown for an event that could
                // not be loaded.
                if (_resource == null) {
                    EventDetailsSubPage.this.closeSubPage();
                }
                else {

                    _refreshEndRunnable.run();

                    EventDetailsSubPage.this.currentEvent = _resource;
                    EventDetailsSubPage.this.refreshUIWithLocalCalendar(_resource, _refreshEndRunnable);
                }
            }
        });
    }

}
