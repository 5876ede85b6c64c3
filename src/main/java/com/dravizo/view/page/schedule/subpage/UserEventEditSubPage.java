package com.dravizo.view.page.schedule.subpage;

import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.DateFormatUtils;
import com.dravizo.androidutils.view.drawables.OLLRFBGDrawable;
import com.dravizo.androidutils.view.listeners.OLLAOnCheckListener;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.OnOffOptionView;
import com.dravizo.androidutils.view.uidatainfo.UIMultiIntegerChoiceFromSpinnerInfo;
import com.dravizo.controller.service.OLLNotificationsManager;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.schedule.Day;
import com.dravizo.controller.service.schedule.eventinfo.SchoolCourseInfo;
import com.dravizo.controller.service.schedule.timeobjects.RecurringTimeInformationList;
import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.subresource.RecurringTimeInformation;
import com.dravizo.utils.Callback;
import com.dravizo.utils.Utils;
import com.dravizo.utils.tuple.Tuple2NN;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.schedule.subpage.calendars.SchoolCalendarDetailsSubPage;
import com.dravizo.view.uicomponents.timetable.TimetableResources;
import com.dravizo.view.uidatainfo.UIMapLocationInfo;
import com.dravizo.view.uidatainfo.time.UIDateEndTimeInfo;
import com.dravizo.view.uidatainfo.time.UIDateIntervalInfo;
import com.dravizo.view.uidatainfo.time.UIDateStartTimeInfo;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * SubPage used to edit or to create a UserEvent
 */
public class UserEventEditSubPage extends AbstractSubPage {

	// the original user event id (if there was an original event, null if new event)
	@Nullable
	private final Integer originalUserEventId;

	// information the original user event, if it was loaded (null otherwise)
	@Nullable
	private UserEvent originalUserEvent;

	// whether this page is in readonly/view only mode
	private final boolean viewOnlyMode;

	// an optional start time millis for the user event
	private final Long initialIntervalStartMillis;

	// the current view user event type
	private int userEventType;

	// the current UI form content (user input)
	private UIDateStartTimeInfo startTimeInfo;

	private UIDateEndTimeInfo endTimeInfo;
	private Button endDateButton;
	private EditText titleEditText;
	private TextView descriptionTextView;
	private OnOffOptionView allDayOnOffOptionView;
	private OLLAOnCheckListener allDayCheckedChangeListener = null;
	private UIMultiIntegerChoiceFromSpinnerInfo reminderInfo;
	private UIMapLocationInfo mapLocationInfo;
	private TextView recurringTextView;
	/**
	 * null means the event does not repeat.
	 */
	private RecurringTimeInformationList recurringTimeInformationList = null;

	private Button associateSchoolCourseButton;

	// views referenced (and modified sometimes) by the UI form
	private View descriptionContainer;
	private OLLAOnClickListener descriptionContainerClickListener; // see initComponents
	private View allDayContainer;
	private View reminderContainer;
	private View recurringContainer;
	private View mapLocationContainer;
	private View associatedSchoolCourseContainer;
	private View endTimeContainer;
	private TextView deleteButton;

	// auxiliary forced extra id
	private Integer forcedExtraId;

	// the calendar associated with the originalUserEvent
	@Nullable
	private UserCalendar associatedUserCalendar;

	// whether this page was killed, so that pending callbacks stop updating the UI
	private boolean killed = false;

	/**
	 * Constructor for editing existing user events
	 * 
	 * @param _mainView
	 * @param _userEventId
	 * @param _userEventType
	 */
	UserEventEditSubPage(MainView _mainView, int _userEventId, int _userEventType) {
		// Only the id is given, so the event itself is loaded asynchronously when the components
		// are set up.
		this(_mainView, Integer.valueOf(_userEventId), null, null, _userEventType, null, false);
	}

	/**
	 * Constructor for creating new user events
	 * @param _mainView
	 * @param initialIntervalStartMillis - an optional start time millis for the user event (null otherwise)
	 */
	public UserEventEditSubPage(MainView _mainView, Long initialIntervalStartMillis) {
		this(_mainView, null, null, initialIntervalStartMillis, UserEvent.UserEventType.DEFAULT, null, false);
	}

	/**
	 * Constructor for creating new user events of a given type
	 * @param _mainView
	 * @param initialIntervalStartMillis - an optional start time millis for the user event (null otherwise)
	 * @param userEventType - the user event type to create
	 * @param extraId
	 */
	public UserEventEditSubPage(MainView _mainView, Long initialIntervalStartMillis, int userEventType, Integer extraId) {
		this(_mainView, null, null, initialIntervalStartMillis, userEventType, extraId, false);
	}

	/**
	 * Whole constructor for viewing UserEvent info
	 * 
	 * @param _mainView
	 * @param _originalUserEventId - the original user event id (if there was an original event, null if new event)
	 * @param _originalUserEvent - the original user event (if there was an original event, null if new event)
	 * @param _initialIntervalStartMillis - an optional start time millis for the user event (null otherwise)
	 * @param _userEventType - the current view user event type
	 * @param _extraId - an optional extra id
	 * @param _viewOnlyMode - whether this page is in readonly/view only mode
	 */
	private UserEventEditSubPage(MainView _mainView, @Nullable Integer _originalUserEventId, @Nullable UserEvent _originalUserEvent, Long _initialIntervalStartMillis, int _userEventType, Integer _extraId, boolean _viewOnlyMode) {
		super(_mainView);

		originalUserEventId = _originalUserEventId;
		originalUserEvent = _originalUserEvent;
		initialIntervalStartMillis = _initialIntervalStartMillis;
		userEventType = _userEventType;
		// A null extra id is stored as 0, which means no associated course.
		forcedExtraId = _extraId != null ? _extraId : Integer.valueOf(0);
		viewOnlyMode = _viewOnlyMode;
	}

	/**
	 * Creates a start time one hour in the future
	 * 
	 * @return the start time for the user event initially
	 */
	public static long createNextHourStartTimeMillis() {
		return createNextHourStartTimeMillis(null);
	}

	/**
	 * Creates a start time one hour in the future
	 * If _day == null, same as createNextHourStartTimeMillis()
	 * 
	 * @return the start time for the user event initially
	 */
	public static long createNextHourStartTimeMillis(Day _day) {
		int year;
		int month;
		int dayOfMonth;
		int hourOfDay;

		if (_day == null) {
			GregorianCalendar currentCalendar = new GregorianCalendar();
			year = currentCalendar.get(GregorianCalendar.YEAR);
			month = currentCalendar.get(GregorianCalendar.MONTH);
			dayOfMonth = currentCalendar.get(GregorianCalendar.DAY_OF_MONTH);
			hourOfDay = currentCalendar.get(GregorianCalendar.HOUR_OF_DAY);
		} else {
			year = _day.year;
			month = _day.month;
			dayOfMonth = _day.dayOfMonth;
			// When a day is given, the result is always 08:00 on that day.
			hourOfDay = 7;
		}

		// This constructor sets the time to midnight. Setting HOUR_OF_DAY to hour + 1 therefore
		// drops the minutes: 14:37 gives 15:00. At 23:xx the value 24 rolls over to 00:00 of the
		// next day.
		GregorianCalendar gregorianCalendar = new GregorianCalendar(year, month, dayOfMonth);

		gregorianCalendar.set(GregorianCalendar.HOUR_OF_DAY, hourOfDay + 1);

		return gregorianCalendar.getTimeInMillis();
	}

	/**
	 * Action for when the delete button of an existing user event is clicked
	 * 
	 * @param _mainView
	 * @param _parentPage is the parent page (to close the current page once the delete is done)
	 * @param _originalUserEventId is the original user event id if there was an original user event (null)
	 * @param _originalUserEvent is the original user event (if there was an original user event, null if new event)
	 * @param _associatedUserCalendar - the user calendar associated with the event (can be null until resolved and/or if the original event is null)
	 */
	static void actionDeleteButton(@NonNull final MainView _mainView, @NonNull final AbstractSubPage _parentPage, @Nullable final Integer _originalUserEventId, @Nullable final UserEvent _originalUserEvent, @Nullable UserCalendar _associatedUserCalendar) {
		if (_originalUserEventId == null) {
			// there was no original user event to delete
			// (button is hidden when there is no original user event)
			return;
		}

		if (_originalUserEvent == null) {
			// the original user event was not yet loaded from the local database
			return;
		}

		// A non-zero user_id means the user owns the event. An owned event is deleted directly
		// unless its calendar is an integration calendar. Events from integration calendars, and
		// unowned events that have a calendar, can only be removed by unsubscribing from that
		// calendar.
		if (_originalUserEvent.user_id != 0) {
			if (_associatedUserCalendar == null || !UserCalendar.isIntegrationCalendar(_associatedUserCalendar.type)) {
				actionDeleteEvent(_mainView, _parentPage, _originalUserEvent);
			} else {
				actionPromptEventCalendarForUnSubscribe(_mainView, _parentPage, _originalUserEvent);
			}
		} else if (_originalUserEvent.calendar_id == 0) {
			// trying to delete an alert-only todo
			// just ignore this
			return;
		} else {
			// event belonging to a calendar
			actionPromptEventCalendarForUnSubscribe(_mainView, _parentPage, _originalUserEvent);
		}
	}

	private static void actionDeleteEvent(@NonNull final MainView _mainView, @NonNull final AbstractSubPage _parentPage, @Nullable final UserEvent _userEvent) {

		if (_userEvent == null) {
			return;
		}
		final Runnable deleteRunnable = new Runnable() {
			@Override
			public void run() {
				_mainView.getController().getScheduleManager().applyUserEventDelete(_userEvent.local_id);
				_parentPage.closeSubPage();
			}
		};

		int messageResId;
		if (UserEvent.UserEventType.isTodo(_userEvent.type)) {
			messageResId = R.string.delete_this_due_date_question;
		} else if (_userEvent.type == UserEvent.UserEventType.SCHOOL_COURSE_EXAM || _userEvent.type == UserEvent.UserEventType.SCHOOL_EXAM) {
			messageResId = R.string.delete_this_test_question;
		} else {
			messageResId = R.string.delete_this_event_question;
		}

		AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(_mainView.getController().getMainActivity())
				.setMessage(messageResId)
				.setYesOptionText(R.string.delete)
				.setNoOptionText(R.string.no)
				.setYesActionRunnable(deleteRunnable)
				);
	}

	private static void actionPromptEventCalendarForUnSubscribe(@NonNull final MainView _mainView, @NonNull final AbstractSubPage _parentPage, @Nullable final UserEvent _userEvent) {

		if (_userEvent == null) {
			return;
		}

		final Runnable unSubscribeRunnable = new Runnable() {
			@Override
			public void run() {
				// This page is closed first, then the calendar details page is opened from it so
				// the user can unsubscribe.
				_parentPage.closeSubPage();
				_parentPage.openPage(new SchoolCalendarDetailsSubPage(_mainView, _userEvent.calendar_id));
			}
		};

		int messageResId;
		if (UserEvent.UserEventType.isTodo(_userEvent.type)) {
			messageResId = R.string.prompt_due_date_in_calendar_unsubscribe;
		} else {
			messageResId = R.string.prompt_event_in_calendar_unsubscribe;
		}

		AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(_mainView.getController().getMainActivity())
				.setMessage(messageResId)
				.setYesOptionText(R.string.yes)
				.setNoOptionText(R.string.no)
				.setYesActionRunnable(unSubscribeRunnable)
				);
	}

	/**
	 * Fills the fields of the form with the given user event information.
	 * After completion, makes the wait view disappear as we are now ready to be shown to the user.
	 * @param _userEvent
	 * @param _alertTimeMillis
	 * @param _associateSchoolCourseCodeButtonText
	 */
	private void fillFieldsWithUserEventInfoRun(UserEvent _userEvent, long _alertTimeMillis, String _associateSchoolCourseCodeButtonText) {
		//update the associated school course button:
		associateSchoolCourseButton.setText(_associateSchoolCourseCodeButtonText);

		if (_userEvent == null) {
			setWaitViewVisible(false);
			return;
		}

		originalUserEvent = _userEvent;
		userEventType = _userEvent.type;
		allDayOnOffOptionView.setChecked(_userEvent.is_all_day);
		startTimeInfo.setTime(timeEpochToGregorianCalendar(_userEvent.start));
		endTimeInfo.setTime(timeEpochToGregorianCalendar(_userEvent.end));

		titleEditText.setText(_userEvent.title);
		if (Utils.isStringNullOrEmpty(_userEvent.description)) {
			descriptionTextView.setText("");
		} else {
			descriptionTextView.setText(_userEvent.description);
		}

		// The millisecond value is narrowed to int. The default 24-hour reminder is 86,400,000,
		// which still fits.
		reminderInfo.selectIndexForValue((int) _alertTimeMillis);

		mapLocationInfo.setSelectedLocation(_userEvent.location, _userEvent.latitude, _userEvent.longitude);

		this.setCurrentRecurringTimeInformationList(this.userEventToRecurringTimeInformationList(_userEvent));

		EventFieldsDisplay.setDeleteButtonTextForUserEvent(deleteButton, _userEvent);

		this.updateFieldsEditabilityRun();

		setWaitViewVisible(false);
	}

	private void fillFieldsWithUserEventInfoRun(final UserEvent _userEvent, final String _associateSchoolCourseCodeButtonText) {
		// Results that arrive after the page was killed are ignored, so they do not touch views
		// that are gone.
		if (killed) {
			return;
		}

		// Alert-only events (user_id 0) keep their reminder outside the event, so it is fetched
		// asynchronously. Campus events are looked up by extra_id and the others by local_id. -1
		// means no reminder was found.
		if (_userEvent != null && _userEvent.user_id == 0) {
			controller.getScheduleManager().getUserEventReminderTimeMillis(_userEvent.type == UserEvent.UserEventType.CAMPUS_EVENT ? _userEvent.extra_id : _userEvent.local_id, _userEvent.type, new Callback<Long>() {
				@Override
				public void result(@Nullable Long _result) {
					final long reminderTimeMillis = _result == null ? -1 : _result;
					controller.getMainActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							fillFieldsWithUserEventInfoRun(_userEvent, reminderTimeMillis, _associateSchoolCourseCodeButtonText);
						}
					});
				}
			});
		} else {
			// Owned events store alert_time in seconds, which is converted to milliseconds here.
			// For example, 3600 becomes 3,600,000. With no event, -1 is passed.
			this.fillFieldsWithUserEventInfoRun(_userEvent, _userEvent == null ? -1 : _userEvent.alert_time * 1000L, _associateSchoolCourseCodeButtonText);
		}
	}

	/**
	 * Sets the current recurring time information list
	 * 
	 * @param _newRecurringTimeInformationList - the recurring time information list (null for no repetition)
	 */
	private void setCurrentRecurringTimeInformationList(@Nullable RecurringTimeInformationList _newRecurringTimeInformationList) {

		// Both flags together make presenceChange true only when repetition is switched on or off.
		// Replacing one list with another, or re-applying the same list, leaves the end time
		// untouched.
		boolean hadOptionsValuesBefore = recurringTimeInformationList != null ;
		boolean hasOptionsValuesAfter = _newRecurringTimeInformationList != null;
		boolean presenceChange = (!hasOptionsValuesAfter && hadOptionsValuesBefore) || (hasOptionsValuesAfter && !hadOptionsValuesBefore);

		recurringTimeInformationList = _newRecurringTimeInformationList;

		Resources resources = mainView.getController().getMainActivity().getResources();
		if (recurringTimeInformationList == null) {
			recurringTextView.setText(resources.getText(R.string.set_recurring));
			endDateButton.setVisibility(View.VISIBLE);

			// Only when repetition was just removed: the end moves to the start's date, one hour
			// after the start, at the start's minute. For example, 09:30 gives 10:30. A start at
			// 23:xx rolls the end to the next day.
			if (presenceChange) {
				// make end time be one hour after the start time, but on the same date value
				int hour = startTimeInfo.getHourOfDay();
				int minute = startTimeInfo.getMinute();
				GregorianCalendar calendar = new GregorianCalendar();
				calendar.setTimeInMillis(startTimeInfo.getTimeInMillis());
				calendar.set(GregorianCalendar.DAY_OF_MONTH, startTimeInfo.getDayOfMonth());
				calendar.set(GregorianCalendar.HOUR_OF_DAY, hour + 1);
				calendar.set(GregorianCalendar.MINUTE, minute);

				endTimeInfo.setTime(calendar);
			}
		} else {
			// When the start moves past the last day of the repetition, the repetition is dropped
			// with a dialog. The recursive call with null sees the list as present before and
			// absent after, so it also resets the end time.
			if (startTimeInfo.getTimeInMillis() > recurringTimeInformationList.endDayStartTimeMillis) {
				// show a dialog to tell that the user event will not be recurring anymore
				AndroidUtils.OLLDialogParams dialogParams = new AndroidUtils.OLLDialogParams(controller.getMainActivity())
						.setMessage(R.string.date_change_removed_repetition);
				AndroidUtils.showOLLDialog(dialogParams);
				setCurrentRecurringTimeInformationList(null);
			} else {
				// The end date comes from the repetition, so the button is hidden. INVISIBLE keeps
				// its layout space.
				endDateButton.setVisibility(View.INVISIBLE);

				// The end time is rebuilt only when repetition is first switched on. It keeps its
				// hour and minute, takes the month and year of the start, and takes the end's day
				// of month plus one. For example, a start of 10 Mar 09:00 and an end of 10 Mar
				// 11:00 give 11 Mar 11:00. Day 31 plus one rolls into the next month, because the
				// calendar is lenient.
				if (presenceChange) {
					// keep the end time of day, one day after the end date
					int hour = endTimeInfo.getHourOfDay();
					int minute = endTimeInfo.getMinute();
					GregorianCalendar calendar = new GregorianCalendar();
					calendar.setTimeInMillis(startTimeInfo.getTimeInMillis());
					calendar.set(GregorianCalendar.DAY_OF_MONTH, endTimeInfo.getDayOfMonth() + 1);
					calendar.set(GregorianCalendar.HOUR_OF_DAY, hour);
					calendar.set(GregorianCalendar.MINUTE, minute);

					endTimeInfo.setTime(calendar);
				}

				String day = (_newRecurringTimeInformationList == null) ? "" : TimetableResources.getDaysOfWeekString(resources,recurringTimeInformationList.selectedDaysOfWeek);
				String dates = DateFormatUtils.getMediumDateString(controller.getMainActivity(), new Date(startTimeInfo.getTimeInMillis())) + " - "
						+ (_newRecurringTimeInformationList == null ? "" : DateFormatUtils.getMediumDateString(controller.getMainActivity(), new Date(recurringTimeInformationList.endDayStartTimeMillis)));
				String every = resources.getText(R.string.repeats_every) + " " + day;

				recurringTextView.setText(dates + "\n" + every);
			}
		}

	}

	/**
	 * Initialize the event information of the sub page
	 * 
	 * @param _userEvent the UserEvent we are updating the view with (null if none)
	 */
	private void startUpdateUIWithEvent(@Nullable final UserEvent _userEvent) {
		// we load the calendar associated with the event
		// (we need to know if it is an integration to know what is editable or not)
		if (_userEvent == null) {
			startUpdateUIWithEvent2(null);
		} else {
			// The calendar is needed before filling the form, because integration calendars make
			// most fields read-only. The callback's thread is not assumed, so the next step hops
			// to the UI thread.
			controller.getScheduleManager().getCalendar(_userEvent.calendar_id, new Callback<UserCalendar>() {
				@Override
				public void result(@Nullable UserCalendar _result) {
					associatedUserCalendar = _result;
					startUpdateUIWithEvent2(_userEvent);
				}
			});
		}
	}

	private void startUpdateUIWithEvent2(@Nullable final UserEvent _userEvent) {
		controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				startUpdateUIWithEventRun(_userEvent);
			}
		});
	}

	/**
	 * Loads the original user event if needed, then starts updating the UI with it.
	 */
	private void startUpdateUIWithEventRun() {

		// A new event has nothing to load, so the wait view is hidden right away and the titles
		// are set from the type. An existing event that is not loaded yet is fetched first. The
		// fetched result may be null.
		if (originalUserEventId == null) {
			// immediately update the UI
			setWaitViewVisible(false);
		} else {
			if (originalUserEvent == null) {
				controller.getScheduleManager().getUserEventFromId(originalUserEventId, new Callback<UserEvent>() {
					@Override
					public void result(@Nullable UserEvent _result) {
						startUpdateUIWithEvent(_result);
					}
				});
				return;
			}
		}
		startUpdateUIWithEvent(originalUserEvent);

	}

	private void startUpdateUIWithEventRun(@Nullable final UserEvent _userEvent) {

		if (originalUserEventId == null) {
			// for a new user event
			if (userEventType == UserEvent.UserEventType.SCHOOL_EXAM) {
				this.setTitleComponentText(R.string.new_test);
				this.titleEditText.setHint(R.string.test_title);
				startTimeInfo.setHintText(R.string.start_time);
			} else {
				if (UserEvent.UserEventType.isTodo(userEventType)) {
					this.setTitleComponentText(R.string.new_due_date);
					this.titleEditText.setHint(R.string.due_date_title);
					startTimeInfo.setHintText(R.string.due_date);
				} else {
					this.setTitleComponentText(R.string.new_event);
					this.titleEditText.setHint(R.string.event_title);
					startTimeInfo.setHintText(R.string.start_time);
				}
			}
		} else {
			// for an existing user event
			if (_userEvent == null) {
				this.setTitleComponentText(R.string.event_details);
				this.titleEditText.setHint(R.string.event_title);
				startTimeInfo.setHintText(R.string.start_time);
			} else {
				if (_userEvent.type == UserEvent.UserEventType.SCHOOL_EXAM) {
					this.setTitleComponentText(R.string.edit_test);
					this.titleEditText.setHint(R.string.test_title);
					startTimeInfo.setHintText(R.string.start_time);
				} else {
					if (UserEvent.UserEventType.isTodo(_userEvent.type)) {
						this.setTitleComponentText(R.string.edit_due_date);
						this.titleEditText.setHint(R.string.due_date_title);
						startTimeInfo.setHintText(R.string.due_date);
					} else {
						this.setTitleComponentText(R.string.edit_event);
						this.titleEditText.setHint(R.string.event_title);
						startTimeInfo.setHintText(R.string.start_time);
					}
				}
			}
		}

		int extraId = 0;
		if (_userEvent == null) {
			if (UserEvent.UserEventType.isTodo(userEventType) || userEventType == UserEvent.UserEventType.SCHOOL_EXAM) {
				if (forcedExtraId != null && forcedExtraId.intValue() != 0) {
					extraId = forcedExtraId.intValue();
				}
			}
		} else {
			if ((UserEvent.UserEventType.isTodo(_userEvent.type) || _userEvent.type == UserEvent.UserEventType.SCHOOL_EXAM || _userEvent.type == UserEvent.UserEventType.STUDY_USER_HANGOUT) && _userEvent.extra_id != 0) {
				extraId = _userEvent.extra_id;
			} else if (_userEvent.type == UserEvent.UserEventType.SCHOOL_COURSE_EXAM && _userEvent.ref_id != 0) {
				extraId = _userEvent.ref_id;
			}
		}

		// This overwrites forcedExtraId, so from here on it holds the resolved course id. That
		// value is what validation sends, and 0 means no course.
		forcedExtraId = extraId;

		final String associateSchoolCourseCodeButtonText = controller.getMainActivity().getString(R.string.associate_school_course);
		// With no course, the button keeps its default text. Otherwise the course is looked up
		// asynchronously, and the default text is used again if the course or its code record is
		// missing.
		if (extraId == 0) {
			// display nothing
			this.fillFieldsWithUserEventInfoRun(_userEvent, associateSchoolCourseCodeButtonText);
			return;
		} else {
			controller.getScheduleManager().getSchoolCourseInfo(extraId, new Callback<SchoolCourseInfo>() {
				@Override
				public void result(@Nullable final SchoolCourseInfo _result) {
					controller.getMainActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							String txt = (_result == null || _result.course == null) ? associateSchoolCourseCodeButtonText : _result.course.course_code;
							fillFieldsWithUserEventInfoRun(_userEvent, txt);
						}
					});
				}
			});
			return;
		}

	}

	/**
	 * Gets the GregorianCalendar object for a given epoch time
	 * 
	 * @param _seconds the epoch time to get a calendar for
	 * @return the obtained calendar
	 */
	private GregorianCalendar timeEpochToGregorianCalendar(long _seconds) {
		GregorianCalendar toReturn = new GregorianCalendar();
		// Seconds are multiplied as a long, so epoch values do not overflow.
		toReturn.setTimeInMillis(_seconds * 1000);
		return toReturn;
	}

	/**
	 * Checks the current state of the UI, depending on several factors.
	 * Depending on the state, updates the editability state of various fields.
	 * Should be called after the form is initialized.
	 * 
	 */
	private void updateFieldsEditabilityRun() {

		// The associated calendar is null until it has loaded, and until then it counts as not an
		// integration calendar. This method runs once from initComponents with defaults and again
		// after the event is filled in.
		boolean isIntegrationCalendar = associatedUserCalendar != null && UserCalendar.isIntegrationCalendar(associatedUserCalendar.type);

		boolean showReminderContainer = !viewOnlyMode;
		boolean reminderContainerEnabled = !isIntegrationCalendar;

		// the map location is shown initially if the original event has one
		boolean showLocationContainer = (originalUserEvent != null && ((originalUserEvent.latitude != 0 || originalUserEvent.longitude != 0) || !Utils.isTrimmedStringNullOrEmpty(originalUserEvent.location)));
		boolean locationContainerEnabled = false;

		boolean showAllDayContainer = false;
		boolean allDayContainerEnabled = false;

		boolean showTimeContainer = true;
		boolean timeContainerEnabled = false;

		// the description container is shown if there is a description
		boolean hasDescription = !Utils.isStringNullOrEmpty(descriptionTextView.getText().toString());
		boolean showDescriptionContainer = hasDescription;
		boolean descriptionContainerEnabled = false;

		boolean showRecurringContainer = false;

		boolean enableTitleField = false;
		boolean showSchoolCourseContainer = false;
		boolean enableSchoolCourseButton = false;

		boolean showValidateButton = !viewOnlyMode && !isIntegrationCalendar;

		if (originalUserEvent != null && originalUserEvent.user_id == 0) { // alert only event
			showAllDayContainer = !UserEvent.UserEventType.isTodo(userEventType) && originalUserEvent.is_all_day;
			showTimeContainer = !UserEvent.UserEventType.isTodo(userEventType);
		} else if (userEventType == UserEvent.UserEventType.SCHOOL_EXAM) {

			enableTitleField = !isIntegrationCalendar;
			showDescriptionContainer = hasDescription || !isIntegrationCalendar;
			descriptionContainerEnabled = !isIntegrationCalendar;
			showSchoolCourseContainer = true;
			enableSchoolCourseButton = !isIntegrationCalendar;
			showLocationContainer = true;
			locationContainerEnabled =  !isIntegrationCalendar;
			showAllDayContainer = true;
			allDayContainerEnabled = !isIntegrationCalendar;
			timeContainerEnabled = !isIntegrationCalendar;

		} else if (userEventType == UserEvent.UserEventType.SCHOOL_COURSE_EXAM) {
			// read-only, with the school course and the all day option
			showSchoolCourseContainer = true;
			showAllDayContainer = true;
		} else if (userEventType == UserEvent.UserEventType.CAMPUS_EVENT) {
			// read-only, with the all day option
			showAllDayContainer = true;
		} else if (UserEvent.UserEventType.isTodo(userEventType)) {
			enableTitleField = !isIntegrationCalendar;

			showSchoolCourseContainer = (originalUserEvent == null || originalUserEvent.type == UserEvent.UserEventType.ASSIGNMENT_TODO);
			enableSchoolCourseButton = !isIntegrationCalendar;

			showDescriptionContainer = hasDescription || !isIntegrationCalendar;
			descriptionContainerEnabled = !isIntegrationCalendar;
			timeContainerEnabled = !isIntegrationCalendar;
			showTimeContainer = false;
			showLocationContainer = false;

		} else if (userEventType == UserEvent.UserEventType.STUDY_USER_HANGOUT) {
			// read-only, without reminder nor validation
			showSchoolCourseContainer = true;
			showReminderContainer = false;
			showLocationContainer = false;
			showDescriptionContainer = false;
			showValidateButton = false;
		} else {

			enableTitleField = !isIntegrationCalendar;
			showRecurringContainer = !isIntegrationCalendar;
			showDescriptionContainer = hasDescription || !isIntegrationCalendar;
			descriptionContainerEnabled = !isIntegrationCalendar;
			showLocationContainer = true;
			locationContainerEnabled = !isIntegrationCalendar;
			showAllDayContainer = true;
			allDayContainerEnabled = !isIntegrationCalendar;
			timeContainerEnabled = !isIntegrationCalendar;

		}

		// Now that we know which components are shown or not, and their state in terms of editability
		// we can update the UI:

		// handle title edittext
		ViewGroup.LayoutParams layoutParams = titleEditText.getLayoutParams();
		// A disabled title becomes multi-line with wrap_content height, so a long read-only title
		// is shown in full. An editable title stays a single line at the fixed button height.
		if (enableTitleField) {
			titleEditText.setEnabled(true);
			titleEditText.setSingleLine(true);
			layoutParams.height = controller.getMainActivity().getResources().getDimensionPixelSize(R.dimen.default_square_button_size);
		} else {
			titleEditText.setEnabled(false);
			titleEditText.setSingleLine(false);
			layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

		}
		titleEditText.setLayoutParams(layoutParams);

		reminderContainer.setVisibility(showReminderContainer ? View.VISIBLE : View.GONE);
		reminderInfo.setEnabled(reminderContainerEnabled);

		recurringContainer.setVisibility(showRecurringContainer ? View.VISIBLE : View.GONE);

		// The course row appears when the course can be edited or a course is already associated,
		// so a read-only event without a course shows no empty row.
		associatedSchoolCourseContainer.setVisibility(showSchoolCourseContainer && (enableSchoolCourseButton || forcedExtraId.intValue() != 0) ? View.VISIBLE : View.GONE);
		associateSchoolCourseButton.setEnabled(enableSchoolCourseButton);

		if (showLocationContainer) {
			mapLocationContainer.setVisibility(View.VISIBLE);
			mapLocationInfo.setSelectionButtonEnabled(locationContainerEnabled);
		} else {
			mapLocationContainer.setVisibility(View.GONE);
		}

		if (showAllDayContainer) {
			allDayContainer.setVisibility((View.VISIBLE));
			allDayOnOffOptionView.setEnabled(allDayContainerEnabled);
			// The all-day listener is attached only while the row is shown. Toggling it shows or
			// hides the time buttons.
			allDayOnOffOptionView.setOnCheckedChangeListener(allDayCheckedChangeListener);
		} else {
			allDayContainer.setVisibility(View.GONE);
		}

		startTimeInfo.setButtonsEnabled(timeContainerEnabled);
		endTimeInfo.setButtonsEnabled(timeContainerEnabled);

		endTimeContainer.setVisibility(showTimeContainer ? View.VISIBLE : View.GONE);

		// handle the container of the description edittext
		descriptionContainer.setVisibility(showDescriptionContainer ? View.VISIBLE : View.GONE);
		// The background and click listener change only while the description row is visible. A
		// disabled row gets no listener, so tapping it does nothing.
		if (showDescriptionContainer) {
			if (descriptionContainerEnabled) {
				OLLRFBGDrawable.createSquareLightBgNoBorder(descriptionContainer);
			} else {
				descriptionContainer.setBackgroundResource(R.color.transparent);
			}
			descriptionContainer.setOnClickListener(descriptionContainerEnabled ? descriptionContainerClickListener : null);
		}

		setValidateButtonVisible(showValidateButton);
	}

	@Override
	protected void actionValidateButton(final OLLAUIActionListenerCallback _callback) {
		if (killed) {
			return;
		}

		// Only a zero-length title is rejected, and nothing is saved in that case.
		if (titleEditText.getText().length() == 0) {
			AndroidUtils.OLLDialogParams dialogParams = new AndroidUtils.OLLDialogParams(controller.getMainActivity())
					.setMessage(R.string.title_cannot_be_empty);
			AndroidUtils.showOLLDialog(dialogParams);
			return;
		}

		long endTimeMillis;
		List<RecurringTimeInformation> newRecurringTimeInformation;
		// For a repeating event, the saved end is the last repetition day at the end time of day.
		// For example, a last day of 30 Jun with an end of 10:30 gives 30 Jun 10:30. Each
		// repetition's times are given in seconds from the start of the day.
		if (recurringTimeInformationList == null) {
			// not recurring
			endTimeMillis = endTimeInfo.getTimeInMillis();
			newRecurringTimeInformation = null;
		} else {
			// recurring
			GregorianCalendar calendar = new GregorianCalendar();
			calendar.setTimeInMillis(recurringTimeInformationList.endDayStartTimeMillis);
			calendar.set(GregorianCalendar.HOUR_OF_DAY, endTimeInfo.getHourOfDay());
			calendar.set(GregorianCalendar.MINUTE, endTimeInfo.getMinute());
			endTimeMillis = calendar.getTimeInMillis();

			newRecurringTimeInformation = recurringTimeInformationList.toUserEventRecuringTimeInformationList(Utils.timeMillisToSecondsFromDayStart(startTimeInfo.getTimeInMillis()), Utils.timeMillisToSecondsFromDayStart(endTimeInfo.getTimeInMillis()));
		}

		// For alert-only events, only the reminder is saved. The page then closes even if the
		// event id is null.
		if (originalUserEvent != null && originalUserEvent.user_id == 0) {
			// alert only event: only the reminder can be modified
			if (originalUserEventId != null) {
				controller.getScheduleManager().applyUserEventModifyReminder(originalUserEventId, reminderInfo.getSelectedValue().intValue());
			}
			this.closeSubPage();
			_callback.onUIActionCompleted();
			return;
		}

		// School course exams and campus events are saved with a null extra id, so their course
		// link is not changed. If the original event has not loaded yet, nothing is saved and the
		// page stays open.
		if (userEventType == UserEvent.UserEventType.SCHOOL_COURSE_EXAM || userEventType == UserEvent.UserEventType.CAMPUS_EVENT) {
			if (originalUserEvent != null) {
				controller.getScheduleManager().applyUserEventModify(originalUserEvent.local_id, titleEditText.getText().toString(), descriptionTextView.getText().toString(), allDayOnOffOptionView.isChecked(), startTimeInfo.getTimeInMillis(), endTimeMillis, reminderInfo.getSelectedValue().intValue(), newRecurringTimeInformation, mapLocationInfo.getSelectedLocationDescription(), mapLocationInfo.getSelectedLocationLatitude(), mapLocationInfo.getSelectedLocationLongitude(), null);
				this.closeSubPage();
				_callback.onUIActionCompleted();
			}
			return;
		}

		if (originalUserEvent == null) {
			if (UserEvent.UserEventType.isTodo(userEventType)) {
				controller.getScheduleManager().applyTodoCreate(
						titleEditText.getText().toString(),
						descriptionTextView.getText().toString(),
						startTimeInfo.getTimeInMillis(),
						reminderInfo.getSelectedValue().intValue(),
						forcedExtraId != null ? forcedExtraId.intValue() : 0
						);
			} else {
				controller.getScheduleManager().applyUserEventCreate(userEventType, titleEditText.getText().toString(), descriptionTextView.getText().toString(), allDayOnOffOptionView.isChecked(), startTimeInfo.getTimeInMillis(), endTimeMillis, reminderInfo.getSelectedValue().intValue(), newRecurringTimeInformation, mapLocationInfo.getSelectedLocationDescription(), mapLocationInfo.getSelectedLocationLatitude(), mapLocationInfo.getSelectedLocationLongitude(), forcedExtraId != null ? forcedExtraId.intValue() : 0);
			}
		} else {
			controller.getScheduleManager().applyUserEventModify(
					originalUserEvent.local_id,
					titleEditText.getText().toString(),
					descriptionTextView.getText().toString(),
					allDayOnOffOptionView.isChecked(),
					startTimeInfo.getTimeInMillis(),
					endTimeMillis, reminderInfo.getSelectedValue().intValue(),
					newRecurringTimeInformation,
					mapLocationInfo.getSelectedLocationDescription(),
					mapLocationInfo.getSelectedLocationLatitude(),
					mapLocationInfo.getSelectedLocationLongitude(),
					forcedExtraId != null ? forcedExtraId.intValue() : 0);
		}

		this.closeSubPage();
		_callback.onUIActionCompleted();
	}

	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		// New and existing pages report different contexts. School exams and school course exams
		// share the exam contexts, and anything that is not a new default event counts as an event
		// edit.
		if (UserEvent.UserEventType.isTodo(userEventType)) {
			if (originalUserEventId == null) {
				return OLLAAppContext.ADD_TO_DO;
			} else {
				return OLLAAppContext.DUE_DATE_EDIT;
			}
		} else if (userEventType == UserEvent.UserEventType.SCHOOL_EXAM || userEventType == UserEvent.UserEventType.SCHOOL_COURSE_EXAM) {
			if (originalUserEventId == null) {
				return OLLAAppContext.NEW_EXAM;
			} else {
				return OLLAAppContext.EXAM_EDIT;
			}
		} else if (userEventType == UserEvent.UserEventType.DEFAULT && this.originalUserEventId == null) {
			return OLLAAppContext.ADD_USER_EVENT;
		} else {
			return OLLAAppContext.USER_EVENT_EDIT;
		}
			

	}

	@Override
	public int getLayoutID() {
		return R.layout.subpage_user_event_edit;
	}

	@Override
	protected int getTitleStringResId() {
		// The real title is set once the event type is known.
		return R.string.loading; // will be immediately changed after loading, but we need to put something here.
	}

	@Override
	protected void getViewedNotification(List<Tuple2NN<OLLNotificationsManager.NotificationsTag, Integer>> _notificationToClear) {
		// The reminder for this event may have been posted under any of the three tags, so all
		// three are cleared for the id.
		if (originalUserEventId != null) {
			_notificationToClear.add(new Tuple2NN<OLLNotificationsManager.NotificationsTag, Integer>(OLLNotificationsManager.NotificationsTag.APP_REMINDER_EVENT, originalUserEventId));
			_notificationToClear.add(new Tuple2NN<OLLNotificationsManager.NotificationsTag, Integer>(OLLNotificationsManager.NotificationsTag.APP_REMINDER_TODO, originalUserEventId));
			_notificationToClear.add(new Tuple2NN<OLLNotificationsManager.NotificationsTag, Integer>(OLLNotificationsManager.NotificationsTag.APP_REMINDER_EXAM, originalUserEventId));
		}
	}

	@Override
	public void initComponents(final View _inflatedView) {
		this.titleEditText = (EditText) _inflatedView.findViewById(R.id.subpage_user_event_title_edittext);

		this.descriptionTextView = (TextView) _inflatedView.findViewById(R.id.subpage_user_event_description_edittext);
		this.descriptionContainer = _inflatedView.findViewById(R.id.subpage_user_event_description_container);
		this.descriptionContainerClickListener = new OLLAOnClickListener(OLLAAppAction.USER_EVENT_DESCRIPTION_CLICK) {
			@Override
			public void onClickImpl(View _v, final OLLAUIActionListenerCallback _callback) {
				// In view-only mode, tapping the description opens no editor.
				if (viewOnlyMode) {
					_callback.onUIActionCompleted();
					return;
				}

				AndroidUtils.OLLDialogParams dialogParams = new AndroidUtils.OLLDialogParams(controller.getMainActivity())
						.setYesOptionText(R.string.ok)
						.setNoOptionText(R.string.cancel)
						.setTitle(R.string.edit_description)
						.setTextInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE)
						.setInputTextHint(R.string.add_notes)
						.setInitialInputText(descriptionTextView.getText().toString())
						.setOutputTextCallback(new Callback<String>() {
							@Override
							public void result(@Nullable String _result) {
								// A null result means the dialog was cancelled, and the
								// description stays as it was.
								if (_result != null) {
									descriptionTextView.setText(_result);
								}
							}
						});
				AndroidUtils.showOLLDialog(dialogParams);

				_callback.onUIActionCompleted();
			}
		};

		this.allDayContainer = _inflatedView.findViewById(R.id.subpage_user_event_all_day_container);

		this.allDayOnOffOptionView = (OnOffOptionView) _inflatedView.findViewById(R.id.subpage_user_event_all_day_onoffoptionview);
		this.allDayCheckedChangeListener = new OLLAOnCheckListener(OLLAAppAction.USER_EVENT_ALL_DAY_TOGGLE) {
			@Override
			protected void onCheckedChangedImpl(CompoundButton _buttonView, boolean _isChecked, OLLAUIActionListenerCallback _callback) {
				startTimeInfo.setTimeButtonVisible(!_isChecked);
				endTimeInfo.setTimeButtonVisible(!_isChecked);
				_callback.onUIActionCompleted();
			}
		};

		View reccuringButton = _inflatedView.findViewById(R.id.subpage_user_event_set_recuring_button_container);
		this.recurringTextView = (TextView) _inflatedView.findViewById(R.id.subpage_user_event_set_recuring_button);

		this.recurringContainer = _inflatedView.findViewById(R.id.subpage_user_event_recurring_container);
		this.reminderContainer = _inflatedView.findViewById(R.id.subpage_user_event_reminder_container);
		this.associatedSchoolCourseContainer = _inflatedView.findViewById(R.id.subpage_user_event_associated_school_course_container);

		this.associateSchoolCourseButton = (Button) _inflatedView.findViewById(R.id.new_todo_associate_school_course_button);
		this.associateSchoolCourseButton.setText(R.string.associate_school_course);
		this.associateSchoolCourseButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.ASSOCIATE_SCHOOL_COURSE_BUTTON) {
			@Override
			public void onClickImpl(View _v, OLLAUIActionListenerCallback _callback) {
				openPage(new SelectClassSubPage(mainView) {
					@Override
					protected void schoolCourseSelected(SchoolCourse _schoolCourse) {

						// Choosing no course clears the association back to 0.
						if (_schoolCourse == null) {
							forcedExtraId = 0;
							associateSchoolCourseButton.setText(R.string.associate_school_course);
						} else {
							forcedExtraId = _schoolCourse.local_id;
							associateSchoolCourseButton.setText(_schoolCourse.course_code);
						}

					}
				});
				_callback.onUIActionCompleted();
			}
		});

		this.reminderInfo = new UIMultiIntegerChoiceFromSpinnerInfo(controller.getMainActivity(), _inflatedView, R.id.subpage_user_event_reminder_spinner, R.array.eventReminderTimeStrings, R.array.eventReminderTimeValues, OLLAAppAction.REMINDER_VALUE_SELECTED);

		// Default reminders are set only for new events, because existing ones take their stored
		// reminder. The values are in milliseconds: 86,400,000 for 24 hours and 3,600,000 for 60
		// minutes.
		if (originalUserEventId == null) {
			if (UserEvent.UserEventType.isTodo(userEventType) || userEventType == UserEvent.UserEventType.SCHOOL_EXAM) {
				this.reminderInfo.selectIndexForValue(24 * 60 * 60 * 1000); // 24 hours default for todo/tests
			} else {
				this.reminderInfo.selectIndexForValue(60 * 60 * 1000); // 60
																		// minutes
																		// for
																		// events
			}
		}

		this.mapLocationContainer = _inflatedView.findViewById(R.id.subpage_user_event_select_location_container);
		this.mapLocationInfo = new UIMapLocationInfo(mainView, this, _inflatedView, R.id.subpage_user_event_select_location_view, null, null, null);

		reccuringButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.RECURRING_OPTIONS_BUTTON) {
			@Override
			public void onClickImpl(View _v, OLLAUIActionListenerCallback _callback) {
				AndroidUtils.hideSoftKeyboard(controller.getMainActivity(), _inflatedView);
				openPage(new SelectRecurringTimeSubPage(mainView, startTimeInfo.getTimeInMillis(), recurringTimeInformationList) {
					@Override
					protected void recurringTimeInformationListSelected(RecurringTimeInformationList _newRecurringTimeInformationList) {
						setCurrentRecurringTimeInformationList(_newRecurringTimeInformationList);
					}
				});
				_callback.onUIActionCompleted();
			}
		});

		this.deleteButton = (TextView) _inflatedView.findViewById(R.id.subpage_user_event_delete_button);
		// The listener reads the event fields when it is clicked, so it sees the event and
		// calendar once they have loaded.
		if (originalUserEventId == null || viewOnlyMode) {
			deleteButton.setVisibility(View.GONE);
		} else {
			deleteButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.DELETE_USER_EVENT_BUTTON) {
				@Override
				public void onClickImpl(View _v, OLLAUIActionListenerCallback _callback) {
					actionDeleteButton(mainView, UserEventEditSubPage.this, originalUserEventId, originalUserEvent, associatedUserCalendar);
					_callback.onUIActionCompleted();
				}
			});
		}

		GregorianCalendar startTime = null;
		GregorianCalendar endTime = null;

		// With no given start, the default range is the next full hour to the hour after that, on
		// the schedule manager's current day. For example, at 14:20 it gives 15:00 to 16:00.
		if (initialIntervalStartMillis == null) {
			int startTimeHour = new GregorianCalendar().get(GregorianCalendar.HOUR_OF_DAY) + 1;
			int endTimeHour = new GregorianCalendar().get(GregorianCalendar.HOUR_OF_DAY) + 2;

			GregorianCalendar c = controller.getScheduleManager().getTodaysDay().getGregorianCalendar();
			startTime = new GregorianCalendar(c.get(GregorianCalendar.YEAR), c.get(GregorianCalendar.MONTH), c.get(GregorianCalendar.DAY_OF_MONTH));
			startTime.set(GregorianCalendar.HOUR, startTimeHour);

			endTime = new GregorianCalendar(c.get(GregorianCalendar.YEAR), c.get(GregorianCalendar.MONTH), c.get(GregorianCalendar.DAY_OF_MONTH));
			endTime.set(GregorianCalendar.HOUR, endTimeHour);
		} else {
			// With a given start, the end is one hour later on the same date at the same minute.
			// For example, 09:45 gives 10:45, and 23:15 rolls over to 00:15 of the next day.
			startTime = new GregorianCalendar();
			startTime.setTimeInMillis(initialIntervalStartMillis);
			endTime = new GregorianCalendar(startTime.get(GregorianCalendar.YEAR), startTime.get(GregorianCalendar.MONTH), startTime.get(GregorianCalendar.DAY_OF_MONTH));
			endTime.set(GregorianCalendar.HOUR_OF_DAY, startTime.get(GregorianCalendar.HOUR_OF_DAY) + 1); // we
																									// set
																									// 1
																									// hour
																									// after
																									// the
																									// initial
			endTime.set(GregorianCalendar.MINUTE, startTime.get(GregorianCalendar.MINUTE));
		}

		this.startTimeInfo = new UIDateStartTimeInfo(controller.getMainActivity(), // context
				startTime, // initial day and time
				_inflatedView // parent view containing the input components
				);

		// endDateButton and endTimeContainer must be found before the form is filled, because
		// setCurrentRecurringTimeInformationList and updateFieldsEditabilityRun use them.
		endDateButton = (Button) _inflatedView.findViewById(R.id.component_date_selector_end_day_button);
		this.endTimeInfo = new UIDateEndTimeInfo(controller.getMainActivity(), // context
				endTime, // initial day and time
				_inflatedView // parent view containing the input components
				);

		// the start time and end time buttons will be linked whenever one
		// changes
		UIDateIntervalInfo uiDateIntervalInfo = new UIDateIntervalInfo(startTimeInfo, endTimeInfo);
		uiDateIntervalInfo.setUiDateIntervalInfoListener(new UIDateIntervalInfo.UIDateIntervalInfoListener() {

			@Override
			public void startDateChanged() {
				// Re-applying the same list checks the new start against the repetition's last day
				// and refreshes the summary text. The end time is not changed.
				if (recurringTimeInformationList != null) {
					setCurrentRecurringTimeInformationList(recurringTimeInformationList);
				}
			}

			@Override
			public void endDateChanged() {
			}
		});

		endTimeContainer = _inflatedView.findViewById(R.id.subpage_user_event_end_time_container);

		// This runs after every view and info object exists, because both calls read them. The
		// editability pass applies the default state until the asynchronous load fills the form.
		this.startUpdateUIWithEventRun();

		this.updateFieldsEditabilityRun();
	}

	@Override
	public void kill() {
		// This is set first so that pending callbacks stop updating the form, even if the map info
		// was never created.
		killed = true;
		if (mapLocationInfo == null) {
			return;
		}
		mapLocationInfo.kill();
	}

	@Override
	public void viewAdded() {
		super.viewAdded();

		// The keyboard opens only for a brand-new event, with the cursor in the title.
		if (this.originalUserEvent == null && this.originalUserEventId == null) {
			// we automatically show the soft keyboard if this is a new event
			AndroidUtils.showSoftKeyboardWithCursorAtTheEnd(controller.getMainActivity(), titleEditText);
		}
	}

	private RecurringTimeInformationList userEventToRecurringTimeInformationList(UserEvent _userEvent) {
		if (_userEvent == null) {
			return null;
		}

		List<RecurringTimeInformation> _recurringTimeInfo = _userEvent.recurring_time_info;

		// An empty list means the event does not repeat.
		if (_recurringTimeInfo.isEmpty()) {
			return null;
		} else {
			// For a repeating event, end holds the start of the last repetition day, in seconds.
			long endDayStartTimeMillis = _userEvent.end * 1000L;

			boolean monday = false;
			boolean tuesday = false;
			boolean wednesday = false;
			boolean thursday = false;
			boolean friday = false;
			boolean saturday = false;
			boolean sunday = false;

			for (RecurringTimeInformation recurringTimeInfo : _recurringTimeInfo) {
				// modify the boolean according to the recurring time
				// information
				if (UserEvent.getGregorianCodeFromDayCode(recurringTimeInfo.recurring_day_of_week) == GregorianCalendar.MONDAY) {
					monday = true;
				} else if (UserEvent.getGregorianCodeFromDayCode(recurringTimeInfo.recurring_day_of_week) == GregorianCalendar.TUESDAY) {
					tuesday = true;
				} else if (UserEvent.getGregorianCodeFromDayCode(recurringTimeInfo.recurring_day_of_week) == GregorianCalendar.WEDNESDAY) {
					wednesday = true;
				} else if (UserEvent.getGregorianCodeFromDayCode(recurringTimeInfo.recurring_day_of_week) == GregorianCalendar.THURSDAY) {
					thursday = true;
				} else if (UserEvent.getGregorianCodeFromDayCode(recurringTimeInfo.recurring_day_of_week) == GregorianCalendar.FRIDAY) {
					friday = true;
				} else if (UserEvent.getGregorianCodeFromDayCode(recurringTimeInfo.recurring_day_of_week) == GregorianCalendar.SATURDAY) {
					saturday = true;
				} else if (UserEvent.getGregorianCodeFromDayCode(recurringTimeInfo.recurring_day_of_week) == GregorianCalendar.SUNDAY) {
					sunday = true;
				}

			}

			return new RecurringTimeInformationList(endDayStartTimeMillis, monday, tuesday, wednesday, thursday, friday, saturday, sunday);
		}

	}

}
