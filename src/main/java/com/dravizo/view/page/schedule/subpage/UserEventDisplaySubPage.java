/*
 * Shows the details of one user event: title, time and recurrence, location, calendar or course,
 * reminder, description and attendance. It also lets the user change the reminder, delete the
 * event or open the edit page. refreshUIImpl loads data along one of three paths: a passed-in
 * display-only event, a schedule-manager lookup followed by optional course and calendar lookups,
 * or a webservice fetch. Every path ends in userCalendarCallback, which moves to the UI thread and
 * calls refreshUIRun to fill the views. The loading callbacks write currentEvent,
 * currentSchoolCourse and currentCalendar, and the reminder, delete and edit handlers read them.
 * refreshUIRun dereferences eventFieldsDisplay, so initComponents must have run before any
 * refresh.
 */
package com.dravizo.view.page.schedule.subpage;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.dravizo.R;
import com.dravizo.androidutils.DateFormatUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.service.OLLNotificationsManager;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.schedule.eventinfo.SchoolCourseInfo;
import com.dravizo.controller.service.schedule.listener.OLLScheduleAdapter;
import com.dravizo.controller.service.schedule.timeobjects.RecurringTimeInformationList;
import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.subresource.RecurringTimeInformation;
import com.dravizo.utils.Callback;
import com.dravizo.utils.Utils;
import com.dravizo.utils.tuple.Tuple2NN;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.uicomponents.timetable.TimetableResources;

import java.util.Calendar;
import java.util.List;

public class UserEventDisplaySubPage extends AbstractSubPage {

	/**
	 * Created in initComponents and null before that; kill hands it to EventFieldsDisplay.kill.
	 */
	private EventFieldsDisplay eventFieldsDisplay;

	/**
	 * Used to fetch the event, to delete it and to match viewed notifications under the three
	 * reminder tags.
	 */
	private final int userEventId;
	/**
	 * Null only with the first constructor; it picks the analytics context and, in refreshUIImpl,
	 * whether the schedule manager or the webservice is queried.
	 */
	@Nullable private final Integer userEventType;
	/**
	 * When non-null the page is display-only: no fetch, no action button, no reminder row and no
	 * edit button.
	 */
	@Nullable private final UserEvent initialDisplayOnlyUserEvent;

	/**
	 * Written by the loading callbacks and by the attendance callback; read by the reminder,
	 * delete and edit handlers.
	 */
	@Nullable private UserEvent currentEvent;
	@Nullable private SchoolCourse currentSchoolCourse = null;
	/**
	 * Passed to the delete action; stays null when the event has no calendar or was loaded from
	 * the webservice.
	 */
	@Nullable private UserCalendar currentCalendar;

	/**
	 * With no type, analytics reports USER_EVENT_DISPLAY and refreshUIImpl always takes the
	 * webservice path.
	 */
	public UserEventDisplaySubPage(@NonNull final MainView mainView, final int userEventId) {
		super(mainView);

		this.userEventId = userEventId;
		this.userEventType = null;
		this.initialDisplayOnlyUserEvent = null;
	}

	/**
	 * With a type, refreshUIImpl reads the event from the schedule manager when a user is logged
	 * in.
	 */
	public UserEventDisplaySubPage(@NonNull MainView mainView, int userEventId, int userEventType) {
		super(mainView);

		this.userEventId = userEventId;
		this.userEventType = userEventType;
		this.initialDisplayOnlyUserEvent = null;
	}

	/**
	 * Display-only mode, so the notification tags and the delete call are keyed by the event's
	 * local id.
	 */
	public UserEventDisplaySubPage(MainView mainView, @NonNull UserEvent userEvent) {
		super(mainView);

		this.userEventId = userEvent.local_id; // we use the local_id here
		this.userEventType = userEvent.type;
		this.initialDisplayOnlyUserEvent = userEvent;
	}

	/**
	 * Returns without touching the views when no event is loaded; otherwise it fills every field
	 * from the given calendar, event and course.
	 */
	private void refreshUIRun(@Nullable UserCalendar calendar, @Nullable UserEvent currentEvent, @Nullable SchoolCourse currentSchoolCourse) {
		if (currentEvent == null) {
			return;
		}

		User user = this.controller.getSessionManager().getCurrentUser();

		boolean isDisplayOnly = this.initialDisplayOnlyUserEvent != null;
		// For example, a SCHOOL_EXAM in the user's own non-integration calendar can be edited, but
		// the same exam owned by another user id, or opened display-only, cannot.
		boolean cannotEdit =
				isDisplayOnly
				|| currentEvent.type == UserEvent.UserEventType.CAMPUS_EVENT
				|| currentEvent.type == UserEvent.UserEventType.STUDY_USER_HANGOUT
				|| currentEvent.type == UserEvent.UserEventType.CHALLENGE_USER_HANGOUT
				|| (calendar != null && UserCalendar.isIntegrationCalendar(calendar.type))
				|| (user != null && currentEvent.user_id != user.id);

		// To-do types get the due-date title, the two exam types the test title, and everything
		// else the generic event title.
		this.setTitleComponentText(
				UserEvent.UserEventType.isTodo(currentEvent.type) ?
				R.string.due_date_details :
				(currentEvent.type == UserEvent.UserEventType.SCHOOL_EXAM ||
				currentEvent.type == UserEvent.UserEventType.SCHOOL_COURSE_EXAM ?
				R.string.test_details
				: R.string.event_details)
				);

		// the banner
		this.eventFieldsDisplay.setBannerImage(this.mainView, currentEvent.image_url);

		this.eventFieldsDisplay.titleTextView.setText(currentEvent.title);

		// Null when the event has no recurrence entries; that null selects the plain start/end
		// formatting below.
		RecurringTimeInformationList recurringTimeInformationList = UserEventDisplaySubPage.userEventToRecurringTimeInformationList(currentEvent);

		EventFieldsDisplay.setDeleteButtonTextForUserEvent(this.eventFieldsDisplay.actionButton, currentEvent);

		// Event times are seconds and are cast to long before multiplying, because a value such as
		// 1,700,000,000 times 1000 would overflow an int.
		String eventDateTimeString;
		if(UserEvent.UserEventType.isTodo(currentEvent.type)) {
			eventDateTimeString = DateFormatUtils.getMediumDateTimeString(this.controller.getMainActivity(), ((long)currentEvent.start) * 1000);
		}
		else {
			if(recurringTimeInformationList == null) {
				eventDateTimeString = EventFieldsDisplay.getEventStartEndTimeString(this.controller.getMainActivity(), currentEvent.is_all_day, ((long)currentEvent.start) * 1000, ((long)currentEvent.end) * 1000);
			}
			else {
				// A recurring event shows the start date plus the end time of day, then a second
				// line such as "repeats every <days> until <end date>", where the event end
				// doubles as the recurrence end.
				eventDateTimeString =
						//prepare the date info
						DateFormatUtils.getMediumDateTimeString(this.controller.getMainActivity(), ((long)currentEvent.start) * 1000)

						//prepare the time info
						+ " - " + DateFormatUtils.getTimeString(this.controller.getMainActivity(), ((long)currentEvent.end) * 1000);

				String dayCodes = TimetableResources.getDaysOfWeekString(this.controller.getMainActivity().getResources(), recurringTimeInformationList.selectedDaysOfWeek);

				// prepare repeat info
				String repeatInfo =
						this.controller.getMainActivity().getText(R.string.repeats_every)
						+ " "
						+ dayCodes
						+ " "
						+ this.controller.getMainActivity().getText(R.string.until)
						+ " "
						+ DateFormatUtils.getMediumDateTimeString(this.controller.getMainActivity(), ((long)currentEvent.end) * 1000);

				eventDateTimeString = eventDateTimeString + "\n" + repeatInfo;
			}
		}

		this.eventFieldsDisplay.timeTextView.setText(eventDateTimeString);

		this.eventFieldsDisplay.setLocationInfo(this.controller, currentEvent.location, currentEvent.latitude, currentEvent.longitude);

		// A linked course's code takes precedence over the calendar name, and a user to-do
		// calendar shows a fixed label instead of its name.
		if(currentSchoolCourse == null) {
			if (calendar == null) {
				this.eventFieldsDisplay.calendarContainer.setVisibility(View.GONE);
			}
			else {
				this.eventFieldsDisplay.calendarContainer.setVisibility(View.VISIBLE);
				if(calendar.type != UserCalendar.CALENDAR_TYPE_USER_TODO) {
					this.eventFieldsDisplay.calendarTextView.setText(calendar.name);
				}
				else {
					this.eventFieldsDisplay.calendarTextView.setText(this.controller.getMainActivity().getString(R.string.my_due_dates));
				}
			}
		}
		else {
			this.eventFieldsDisplay.calendarContainer.setVisibility(View.VISIBLE);
			this.eventFieldsDisplay.calendarTextView.setText(currentSchoolCourse.course_code);
		}

		// An alert_time of -1 means no reminder and stays -1; otherwise seconds become
		// milliseconds, e.g. 900 becomes 900000, which is matched against the reminder choices.
		long selectedTimeInMs = currentEvent.alert_time == -1 ? -1 : (long)currentEvent.alert_time * 1000;
		this.eventFieldsDisplay.reminderInfo.selectIndexForValue((int) selectedTimeInMs);

		this.eventFieldsDisplay.instructorContainer.setVisibility(View.GONE);

		this.eventFieldsDisplay.descriptionContainer.setVisibility(Utils.isStringNullOrEmpty(currentEvent.description) ? View.GONE : View.VISIBLE);
		this.eventFieldsDisplay.descriptionTextView.setText(currentEvent.description);

		// When the attendance controller reports a changed event, it replaces currentEvent and a
		// full refresh redraws the page; a null result is ignored.
		this.eventFieldsDisplay.locallySetAttendanceDataRun(new EventFieldsDisplay.EventAttendanceController(this.controller, currentEvent, new Callback<UserEvent>() {
			@Override
			public void result(@Nullable UserEvent result) {
				if(result == null) {
					return;
				}
				UserEventDisplaySubPage.this.currentEvent = result;
				UserEventDisplaySubPage.this.refreshUI();
			}
		}));

		// The reminder row appears only for editable events whose start is not yet in the past.
		this.eventFieldsDisplay.reminderContainer.setVisibility(!isDisplayOnly && currentEvent.start * 1000L >= System.currentTimeMillis() ? View.VISIBLE : View.GONE);

		this.eventFieldsDisplay.actionButton.setVisibility(isDisplayOnly ? View.GONE : View.VISIBLE);
		this.setEditButtonVisible(!cannotEdit);

		this.setWaitViewVisible(false);

	}

	/**
	 * Collapses the recurrence entries into one flag per weekday. Duplicate days just set the same
	 * flag again, and codes that map to no weekday are skipped. It returns null for a null event
	 * or an empty list.
	 */
	private static RecurringTimeInformationList userEventToRecurringTimeInformationList(@Nullable UserEvent event) {
		if(event == null) {
			return null;
		}

		List<RecurringTimeInformation> recurringTimeInformation = event.recurring_time_info;
		if(recurringTimeInformation.isEmpty()) {
			return null;
		}

		// The event end is reused as the recurrence end, converted from seconds to milliseconds.
		long recurringTimeEndTimeMillis = ((long)event.end) * 1000l;
		boolean monday = false;
		boolean tuesday = false;
		boolean wednesday = false;
		boolean thursday = false;
		boolean friday = false;
		boolean saturday = false;
		boolean sunday = false;

		// Each entry is mapped through getGregorianCodeFromDayCode and compared to
		// java.util.Calendar day constants; for example, two entries mapping to MONDAY and FRIDAY
		// yield only those two flags.
		for (RecurringTimeInformation recurringTimeInfo : recurringTimeInformation) {

			if (UserEvent.getGregorianCodeFromDayCode(recurringTimeInfo.recurring_day_of_week) == Calendar.MONDAY) {
				monday = true;
			}
			else if (UserEvent.getGregorianCodeFromDayCode(recurringTimeInfo.recurring_day_of_week) == Calendar.TUESDAY) {
				tuesday = true;
			}
			else if (UserEvent.getGregorianCodeFromDayCode(recurringTimeInfo.recurring_day_of_week) == Calendar.WEDNESDAY) {
				wednesday = true;
			}
			else if (UserEvent.getGregorianCodeFromDayCode(recurringTimeInfo.recurring_day_of_week) == Calendar.THURSDAY) {
				thursday = true;
			}
			else if (UserEvent.getGregorianCodeFromDayCode(recurringTimeInfo.recurring_day_of_week) == Calendar.FRIDAY) {
				friday = true;
			}
			else if (UserEvent.getGregorianCodeFromDayCode(recurringTimeInfo.recurring_day_of_week) == Calendar.SATURDAY) {
				saturday = true;
			}
			else if (UserEvent.getGregorianCodeFromDayCode(recurringTimeInfo.recurring_day_of_week) == Calendar.SUNDAY) {
				sunday = true;
			}
		}

		return new RecurringTimeInformationList(recurringTimeEndTimeMillis, monday, tuesday, wednesday, thursday, friday, saturday, sunday);
	}

	/**
	 * Decided from the type given to the constructor, not from the loaded event, so the first
	 * constructor always reports USER_EVENT_DISPLAY.
	 */
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		OLLAAppContext appContext;
		if(this.userEventType == null) {
			appContext = OLLAAppContext.USER_EVENT_DISPLAY;
		}
		else if(UserEvent.UserEventType.isTodo(this.userEventType)) {
			appContext = OLLAAppContext.TO_DO_DETAILS;
		}
		else if(this.userEventType == UserEvent.UserEventType.SCHOOL_EXAM || this.userEventType == UserEvent.UserEventType.SCHOOL_COURSE_EXAM) {
			appContext = OLLAAppContext.EXAM_DETAILS;
		}
		else if(this.userEventType == UserEvent.UserEventType.STUDY_USER_HANGOUT) {
			appContext = OLLAAppContext.STUDY_SESSION;
		}
		else {
			appContext = OLLAAppContext.USER_EVENT_DISPLAY;
		}
		return appContext;
	}

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_user_event_display;
	}

	@Override
	protected int getTitleStringResId() {
		// The title reads loading until refreshUIRun replaces it with the type-specific title.
		return R.string.loading;
	}

	/**
	 * Adds the event id under each of the event, to-do and exam reminder tags, whatever the
	 * event's type.
	 */
	@Override
	protected void getViewedNotification(List<Tuple2NN<OLLNotificationsManager.NotificationsTag, Integer>> outList) {
		outList.add(new Tuple2NN<>(OLLNotificationsManager.NotificationsTag.APP_REMINDER_EVENT, UserEventDisplaySubPage.this.userEventId));
		outList.add(new Tuple2NN<>(OLLNotificationsManager.NotificationsTag.APP_REMINDER_TODO, UserEventDisplaySubPage.this.userEventId));
		outList.add(new Tuple2NN<>(OLLNotificationsManager.NotificationsTag.APP_REMINDER_EXAM, UserEventDisplaySubPage.this.userEventId));
	}

	@Override
	protected void initComponents(View rootView) {
		// Hidden until refreshUIRun has computed whether the loaded event may be edited.
		this.setEditButtonVisible(false);

		this.eventFieldsDisplay = new EventFieldsDisplay(this.controller, rootView) {

			@Override
			protected void reminderSelectedValueChanged() {
				// Ignores changes made before an event has loaded.
				if(UserEventDisplaySubPage.this.currentEvent == null) {
					return;
				}

				Integer minutes = UserEventDisplaySubPage.this.eventFieldsDisplay.reminderInfo.getSelectedValue();
				// For another user's event, only the reminder is changed. For the user's own
				// event, every current field is sent again with the new minutes, converting start
				// and end back to milliseconds.
				if(UserEventDisplaySubPage.this.currentEvent.user_id != UserEventDisplaySubPage.this.controller.getCurrentAppUserId()) {
					UserEventDisplaySubPage.this.controller.getScheduleManager().applyUserEventModifyReminder(
							UserEventDisplaySubPage.this.currentEvent.local_id,
							this.reminderInfo.getSelectedValue());
				}
				else {
					UserEventDisplaySubPage.this.controller.getScheduleManager().applyUserEventModify(UserEventDisplaySubPage.this.currentEvent.local_id,
							UserEventDisplaySubPage.this.currentEvent.title,
							UserEventDisplaySubPage.this.currentEvent.description,
							UserEventDisplaySubPage.this.currentEvent.is_all_day,
							UserEventDisplaySubPage.this.currentEvent.start * 1000L,
							UserEventDisplaySubPage.this.currentEvent.end * (long)1000,
							minutes,
							UserEventDisplaySubPage.this.currentEvent.recurring_time_info,
							UserEventDisplaySubPage.this.currentEvent.location,
							UserEventDisplaySubPage.this.currentEvent.latitude,
							UserEventDisplaySubPage.this.currentEvent.longitude,
							UserEventDisplaySubPage.this.currentEvent.extra_id);
				}
			}
		};

		this.eventFieldsDisplay.actionButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.DELETE_USER_EVENT_BUTTON) {

			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback onUiActionListener) {
				// Passes the current event and calendar as they stand, so either can still be null
				// if loading has not finished.
				UserEventEditSubPage.actionDeleteButton(UserEventDisplaySubPage.this.mainView, UserEventDisplaySubPage.this, UserEventDisplaySubPage.this.userEventId, UserEventDisplaySubPage.this.currentEvent, UserEventDisplaySubPage.this.currentCalendar);
				onUiActionListener.onUIActionCompleted();
			}
		});

		// Any change or removal in the schedule reloads the page; if the event no longer resolves,
		// the load path closes the subpage.
		this.addScheduleListener(new OLLScheduleAdapter() {
			@Override public void userEventChanged(UserEvent event) { UserEventDisplaySubPage.this.refreshUI(); }
			@Override public void userEventRemoved(int userEventId) { UserEventDisplaySubPage.this.refreshUI(); }
		});
	}

	@Override
	public synchronized void kill() {
		super.kill();
		// Releases the field display after the base page has been killed.
		EventFieldsDisplay.kill(this.eventFieldsDisplay);
	}

	@Override
	protected void refreshUIImpl(final Runnable refreshEndRunnable) {

		// Seeded only when empty, so an event replaced by the attendance callback is not reset to
		// the initial display-only copy.
		if(this.currentEvent == null) {
			this.currentEvent = this.initialDisplayOnlyUserEvent;
		}

		// Stores the calendar, then on the UI thread ends the refresh and draws from whatever
		// event and course are current at that moment.
		final Callback<UserCalendar> userCalendarCallback = new Callback<UserCalendar>() {

			@Override
			public void result(@Nullable final UserCalendar userCalendar) {

				UserEventDisplaySubPage.this.currentCalendar = userCalendar;

				UserEventDisplaySubPage.this.controller.getMainActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {

						refreshEndRunnable.run();

						UserEventDisplaySubPage.this.refreshUIRun(userCalendar, UserEventDisplaySubPage.this.currentEvent, UserEventDisplaySubPage.this.currentSchoolCourse);
					}

				});
			}

		};

		if(this.initialDisplayOnlyUserEvent == null) {

			// The schedule-manager path needs both a known type and a logged-in user; otherwise it
			// falls through to the webservice request.
			if(this.userEventType != null && this.controller.getSessionManager().getCurrentUser() != null) {
				this.controller.getScheduleManager().getUserEventFromId(this.userEventId, new Callback<UserEvent>() {

					@Override
					public void result(@Nullable final UserEvent result) {

						// An id that no longer resolves to an event closes the page instead of
						// showing empty fields.
						if(result == null) {
							UserEventDisplaySubPage.this.closeSubPage();
							return;
						}

						UserEventDisplaySubPage.this.currentEvent = result;

						Callback<SchoolCourseInfo> schoolCourseCallBack = new Callback<SchoolCourseInfo>() {

							@Override
							public void result(@Nullable SchoolCourseInfo schoolCourseInfo) {

								// Only a non-null course info replaces the stored course.
								if(schoolCourseInfo != null) {
									UserEventDisplaySubPage.this.currentSchoolCourse = schoolCourseInfo.course;
								}

								// A calendar_id of 0 means no calendar, and it still reaches
								// userCalendarCallback so that drawing happens.
								if(result.calendar_id == 0) {
									userCalendarCallback.result(null); // we don't want to trigger a query when the calendar isn't used
								}
								else{
									UserEventDisplaySubPage.this.controller.getScheduleManager().getCalendar(result.calendar_id, userCalendarCallback);
								}
							}
						};

						// An extra_id of 0 means no linked course, so the course step is skipped
						// and the calendar step runs directly.
						if(result.extra_id == 0) {
							schoolCourseCallBack.result(null);
						}
						else{
							UserEventDisplaySubPage.this.controller.getScheduleManager().getSchoolCourseInfo(result.extra_id, schoolCourseCallBack);
						}

					}
				});

				return;
			}


			// The webservice path loads neither course nor calendar, so the page draws without a
			// calendar row.
			this.controller.getWebserviceAPISubController().getUserEvent(this.userEventId, new GetRequestCallBack<UserEvent>() {

				@Override
				protected void requestResult(@Nullable UserEvent result) {
					if(result == null) {
						UserEventDisplaySubPage.this.closeSubPage();
						return;
					}

					UserEventDisplaySubPage.this.currentEvent = result;

					userCalendarCallback.result(null);
				}

			});
		}
		else{
			// Display-only events need no lookup and are drawn at once.
			userCalendarCallback.result(null);
		}

	}

	@Override
	protected void actionEditButton(OLLAUIActionListenerCallback onUIActionListener) {
		// Does nothing until an event has loaded.
		if(this.currentEvent == null) {
			return;
		}

		// Opens the edit page with the loaded event's local id and type rather than the
		// constructor values.
		this.openPage(new UserEventEditSubPage(this.mainView, this.currentEvent.local_id, this.currentEvent.type));
		onUIActionListener.onUIActionCompleted();
	}

	@Override
	public void viewAdded() {
		super.viewAdded();
		// The first refresh runs once the page view is attached.
		this.refreshUI();
	}



}
