/*
 * Builds and maintains the schedule page's left drawer, which has a header with integration rows
 * and week/list radio buttons, plus a list of calendars grouped as terms, school calendars and
 * linked phone calendars. refreshUI loads the app's calendars from the local database through a
 * callback and collects the linked system calendars. It then hands both lists to refreshRun on the
 * UI thread, which sorts and groups them into ScheduleDrawerListEntry rows and installs a new
 * adapter. Schedule, settings and model listeners call refreshUI or updateIntegrationUIRun again
 * when data changes. Each row's check box writes the calendar's id to or from the settings
 * manager's unchecked-id set and invalidates the schedule manager's cache. Entries without an item
 * click listener render as title rows, and the others render through DrawerElementViewHolder.
 */
package com.dravizo.view.page.schedule;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.systemcalendars.SystemCalendarInfo;
import com.dravizo.androidutils.view.listeners.OLLAOnCheckListener;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAOnItemClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.OLLDrawerLayout;
import com.dravizo.androidutils.view.uicomponents.OLLIconButton;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.ScheduleManager;
import com.dravizo.controller.service.academicaccount.AcademicAccountInfo;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.schedule.listener.OLLScheduleAdapter;
import com.dravizo.controller.service.settings.OLLSettingsAdapter;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.IntegrationData;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.utils.Callback;
import com.dravizo.utils.CallbackNN;
import com.dravizo.view.MainView;
import com.dravizo.view.page.integration.IntegrationConfigPage;
import com.dravizo.view.page.schedule.subpage.NewOrEditSemesterSubPage;
import com.dravizo.view.page.schedule.subpage.SemesterContentSubPage;
import com.dravizo.view.page.schedule.subpage.calendars.SchoolCalendarDetailsSubPage;
import com.dravizo.view.page.schedule.subpage.calendars.SchoolCalendarsListSubPage;
import com.dravizo.view.page.schedule.subpage.calendars.SelectCalendarsToSyncWithSystemSubPage;
import com.dravizo.view.uicomponents.AbstractOLLViewHolder;
import com.dravizo.view.uicomponents.OLLListElementDisplay;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

/**
 * Owns the drawer widgets and the refresh state for one schedule page, and gets its data from the
 * controller's schedule, settings and academic account managers.
 */
class SchedulePageDrawer {

	private final OLLController controller;
	private final MainView mainView;

	/**
	 * The drawer opens and closes from the left edge; the header button and
	 * interceptBackButtonAction both toggle it with Gravity.LEFT.
	 */
	private final OLLDrawerLayout feedPageDrawer;

	private final ListView drawerListView;
	/**
	 * Title above the two integration rows, shown only while at least one of them is visible.
	 */
	private final View integrationTitleView;
	/**
	 * Header rows for the course and event integrations; updateIntegrationUIRun shows each one
	 * only when its integration data exists.
	 */
	private final View courseIntegrationContainer;
	private final View eventIntegrationContainer;

	/**
	 * Lock for the refreshing and needOneMoreRefresh flags, and for the waitingForSyncEnd write in
	 * refreshUI.
	 */
	private final Object refreshQueriesMutex = new Object();
	/**
	 * True from the moment refreshUI starts a database query until its result callback runs.
	 */
	private boolean refreshing = false;
	/**
	 * Set when refreshUI is called during a running query, so any number of such calls collapse
	 * into one follow-up refresh.
	 */
	private boolean needOneMoreRefresh = false;
	/**
	 * Set when a refresh is skipped because a down sync is running, or when the sync status
	 * changes to something other than down-sync.
	 */
	private boolean waitingForSyncEnd = false;

	SchedulePageDrawer(final MainView mainView, final SchedulePageContent _pageContent) {

		this.controller = mainView.getController();
		this.mainView = mainView;

		final OLLIconButton headerDrawerButton = _pageContent.parentPage.findViewById(R.id.header_drawer_button);

		this.feedPageDrawer = _pageContent.parentPage.findViewById(R.id.page_schedule_drawer);
		// Reuses the drawer layout's own drawer icon on the header button.
		headerDrawerButton.getIconImageView().setImageDrawable(this.feedPageDrawer.getAssociatedDrawerDrawable());
		headerDrawerButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.HEADER_DRAWER) {

			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback uiActionListenerCallback) {
				if (SchedulePageDrawer.this.feedPageDrawer.isDrawerOpen(Gravity.LEFT)) {
					SchedulePageDrawer.this.feedPageDrawer.closeDrawer(Gravity.LEFT);
				}
				else {
					SchedulePageDrawer.this.feedPageDrawer.openDrawer(Gravity.LEFT);
				}
			}
		});

		this.drawerListView = _pageContent.parentPage.findViewById(R.id.page_schedule_drawer_listview);

		// The header is inflated without a parent and added to the list, so it scrolls with the
		// calendar rows.
		final View view = AndroidUtils.getLayoutInflaterFromContext(this.controller.getMainActivity()).inflate(R.layout.page_schedule_drawer_header, null);
		// On older Android versions addHeaderView must come before setAdapter, which is why the
		// header is added before the empty adapter is installed.
		this.drawerListView.addHeaderView(view);

		this.integrationTitleView = view.findViewById(R.id.page_schedule_drawer_header_integration_title_header);
		this.courseIntegrationContainer = view.findViewById(R.id.page_schedule_drawer_header_course_integration_container);
		// Each integration container stores its view holder as a tag, and updateIntegrationUIRun
		// later passes the container back to SimpleListElementDisplay.getViewForListAdapter as the
		// view to reuse.
		this.courseIntegrationContainer.setTag(new SimpleListElementDisplay.SimpleListElementViewHolder(this.courseIntegrationContainer));
		this.eventIntegrationContainer = view.findViewById(R.id.page_schedule_drawer_header_event_integration_container);
		this.eventIntegrationContainer.setTag(new SimpleListElementDisplay.SimpleListElementViewHolder(this.eventIntegrationContainer));
		this.courseIntegrationContainer.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.UNDEFINED) {

			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback uiActionListenerCallback) {
				SchedulePageDrawer.this.courseIntegrationRowClicked(uiActionListenerCallback);
			}
		});
		this.eventIntegrationContainer.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.UNDEFINED) {

			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback uiActionListenerCallback) {
				SchedulePageDrawer.this.eventIntegrationRowClicked(uiActionListenerCallback);
			}
		});


		final RadioButton weekViewRadioButton = view.findViewById(R.id.page_schedule_drawer_header_weekview_rb);
		final RadioButton listViewRadioButton = view.findViewById(R.id.page_schedule_drawer_header_list_view_rb);

		// Both buttons get their initial state before any listener is attached, so setting them up
		// here writes nothing back to settings.
		weekViewRadioButton.setChecked(this.controller.getSettingsManager().isWeekViewMode());
		listViewRadioButton.setChecked(!this.controller.getSettingsManager().isWeekViewMode());

		// Shared handler for both radio buttons: isChecked here means "week view chosen", not the
		// state of the button that fired.
		final OLLAOnCheckListener checkListener = new OLLAOnCheckListener(OLLAAppAction.UNDEFINED) {

			@Override
			protected void onCheckedChangedImpl(CompoundButton buttonView, boolean isChecked, OLLAUIActionListenerCallback uiActionListenerCallback) {
				SchedulePageDrawer.this.controller.getSettingsManager().setWeekViewMode(isChecked);
				// Rebuilds the page content right away so it follows the new week/list setting.
				_pageContent.updateLayout();
				// The analytics action is picked after the change: true reports WEEK_VIEW_BUTTON,
				// false reports LIST_VIEW_BUTTON.
				uiActionListenerCallback.onUIActionCompleted(isChecked ? OLLAAppAction.WEEK_VIEW_BUTTON : OLLAAppAction.LIST_VIEW_BUTTON);
			}
		};

		weekViewRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// A switch unchecks one button and checks the other, so only the event for the
				// button being checked goes on; otherwise the setting would be written twice with
				// opposite values.
				if (!isChecked) {
					return;
				}
				checkListener.onCheckedChanged(buttonView, true);
			}
		});

		listViewRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (!isChecked) {
					return;
				}
				// Passes false because checking the list button means week view is off.
				checkListener.onCheckedChanged(buttonView, false);
			}
		});

		// An empty adapter is installed at once; refreshRun replaces it with a filled one each
		// time it runs.
		this.drawerListView.setAdapter(new OLLArrayAdapter<ScheduleDrawerListEntry>(this.controller.getMainActivity(), android.R.layout.simple_list_item_1));
		// refreshUI is also called again at the end of the constructor; the busy flag folds
		// overlapping calls into at most one extra query.
		this.refreshUI();


		_pageContent.parentPage.addScheduleListener(new OLLScheduleAdapter() {

			@Override
			public void userCalendarAdded(UserCalendar _calendar) {
				SchedulePageDrawer.this.refreshUI();
			}

			@Override
			public void userCalendarChanged(@NonNull UserCalendar _calendar) {
				SchedulePageDrawer.this.refreshUI();
			}

			@Override
			public void userCalendarRemoved(int _calendarId) {
				SchedulePageDrawer.this.refreshUI();
			}

			@Override
			public void schoolCoursesChanged() {
				SchedulePageDrawer.this.refreshUI();
			}

			// refreshUI refuses to run during a down sync and only sets waitingForSyncEnd, so this
			// callback is where the drawer is refreshed again after the status moves on.
			@Override
			public void syncingStatusChanged() {
				if (SchedulePageDrawer.this.controller.getScheduleManager().getSyncingStatus() != ScheduleManager.SYNCING_STATUS_DOWN_SYNC) {
					SchedulePageDrawer.this.waitingForSyncEnd = true;
				}

				if (SchedulePageDrawer.this.waitingForSyncEnd && SchedulePageDrawer.this.controller.getScheduleManager().getSyncingStatus() != ScheduleManager.SYNCING_STATUS_DOWN_SYNC) {
					SchedulePageDrawer.this.waitingForSyncEnd = false;
					SchedulePageDrawer.this.refreshUI();
				}
			}
		});


		_pageContent.parentPage.addSettingsListener(new OLLSettingsAdapter() {

			@Override
			public void systemCalendarsSyncSettingsChanged() {
				SchedulePageDrawer.this.refreshUI();
			}
		});

		// Integrations listener
		_pageContent.parentPage.addModelListener(new OLLModelAdapter() {

			@Override
			public void academicAccountChanged() {
				// Model callbacks may arrive off the UI thread, so the integration rows are
				// updated through runOnUiThread.
				SchedulePageDrawer.this.controller.getMainActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						SchedulePageDrawer.this.updateIntegrationUIRun();
					}
				});
			}
		});
		// Fills the integration rows once at construction, posted to the UI thread like the
		// listener above.
		this.controller.getMainActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				SchedulePageDrawer.this.updateIntegrationUIRun();
			}
		});

		this.refreshUI();
	}

	/**
	 * User has clicked on the course integration line
	 */
	private void courseIntegrationRowClicked(OLLAUIActionListenerCallback uiActionListenerCallback) {
		this.integrationRowClicked(this.controller.getAcademicAccountManager().getCoursesAcademicAccountInfo(), uiActionListenerCallback);
	}

	/**
	 * User has clicked on the events integration line
	 */
	private void eventIntegrationRowClicked(OLLAUIActionListenerCallback uiActionListenerCallback) {
		this.integrationRowClicked(this.controller.getAcademicAccountManager().getEventsAcademicAccountInfo(), uiActionListenerCallback);
	}

	/**
	 * User has clicked on a integration row
	 */
	private void integrationRowClicked(@Nullable AcademicAccountInfo academicAccountInfo, @NonNull OLLAUIActionListenerCallback uiActionListenerCallback) {

		// A null account or an account without integration data leaves the click with no effect
		// and no completed action reported; the row is hidden in that case anyway.
		final IntegrationData integration = academicAccountInfo == null ? null : academicAccountInfo.getIntegrationData();
		if (integration == null) {
			return;
		}

		// Opens the integration settings page for the same account whose row was tapped, which is
		// either courses or events.
		this.mainView.openPage(new IntegrationConfigPage(this.mainView, academicAccountInfo, integration));
		uiActionListenerCallback.onUIActionCompleted(OLLAAppAction.INTEGRATION_DETAILS);
	}

	/**
	 * Closes the drawer if it is open
	 *
	 * @return true if back press has been intercepted (i.e. drawer was open), false if page should act as usual
	 */
	public boolean interceptBackButtonAction() {
		if (this.feedPageDrawer.isDrawerOpen(Gravity.LEFT)) {
			this.feedPageDrawer.closeDrawer(Gravity.LEFT);
			return true;
		}

		return false;
	}

	/**
	 * Adds one check box row for an academic, orientation or integration-events calendar to the
	 * list being built, with calendarTypeText as the description, or no description when null.
	 */
	private void addSchoolCalendarDrawerListElement(ArrayList<ScheduleDrawerListEntry> scheduleDrawerListEntryList, final UserCalendar _userCalendar, String calendarTypeText) {

		// The check box is ticked unless the calendar's numeric id, as a string, is in the
		// unchecked-id set; a calendar never toggled is therefore shown.
		boolean checked = !this.controller.getSettingsManager().getUncheckedCalendarIds().contains(Integer.toString(_userCalendar.id));

		scheduleDrawerListEntryList.add(ScheduleDrawerListEntry.createCheckableEntry(
				new OLLAOnCheckListener(OLLAAppAction.SCHEDULE_CALENDAR_CHECK) {

					@Override
					protected void onCheckedChangedImpl(CompoundButton buttonView, boolean isChecked, OLLAUIActionListenerCallback uiActionListenerCallback) {
						if (isChecked) {
							// Ticking removes the id from the unchecked set and unticking adds it;
							// both keys use the same Integer.toString form as the lookup above.
							SchedulePageDrawer.this.controller.getSettingsManager().removeUncheckedCalendarId(Integer.toString(_userCalendar.id));
						}
						else {
							SchedulePageDrawer.this.controller.getSettingsManager().addUncheckedCalendarId(Integer.toString(_userCalendar.id));
						}
						// Clears the schedule manager's cache after a toggle so the page's events
						// are rebuilt with the changed calendar set.
						SchedulePageDrawer.this.controller.getScheduleManager().invalidateCache();
						uiActionListenerCallback.onUIActionCompleted();
					}
				}, checked, _userCalendar.name, calendarTypeText,
				new OLLAOnItemClickListener(OLLAAppAction.ROW_SELECTION) {

					@Override
					protected void onItemClickImpl(AdapterView<?> parent, View view, int position, long id, OLLAUIActionListenerCallback uiActionListenerCallback) {
						// Details open by the calendar's local_id, while the visibility setting
						// uses its id.
						SchedulePageDrawer.this.mainView.openPage(new SchoolCalendarDetailsSubPage(SchedulePageDrawer.this.mainView, _userCalendar.local_id));
						uiActionListenerCallback.onUIActionCompleted();
					}
				},
				null, null));
	}

	/**
	 * Starts at most one calendar query at a time. Calls made during a down sync are dropped after
	 * setting waitingForSyncEnd. Calls made while a query runs only set needOneMoreRefresh.
	 * Example: three calls during one query give this query plus exactly one follow-up.
	 */
	@SuppressWarnings("ConstantConditions")
	private void refreshUI() {

		// The checks and the setting of refreshing happen under the lock, so two threads cannot
		// both see refreshing false and start two queries.
		synchronized (this.refreshQueriesMutex) {
			if (this.controller.getScheduleManager().getSyncingStatus() == ScheduleManager.SYNCING_STATUS_DOWN_SYNC) {
				this.waitingForSyncEnd = true;
				return;
			}

			if (this.refreshing) {
				this.needOneMoreRefresh = true;
				return;
			}
			this.refreshing = true;
		}

		// The query runs outside the lock, so other callers are not blocked while the database is
		// read.
		this.controller.getScheduleManager().getAllCalendarsListFromLocalDB(new CallbackNN<List<UserCalendar>>() {

			@Override
			public void result(@NonNull List<UserCalendar> _calendarsList) {
				synchronized (SchedulePageDrawer.this.refreshQueriesMutex) {
					// The flag is cleared before the rest of this result is used. If a follow-up
					// was requested, it starts here, and this result is still rendered; each
					// render replaces the adapter with a new one.
					SchedulePageDrawer.this.refreshing = false;
					if (SchedulePageDrawer.this.needOneMoreRefresh) {
						SchedulePageDrawer.this.needOneMoreRefresh = false;
						// Calling refreshUI while holding the same lock works because Java
						// monitors are reentrant.
						SchedulePageDrawer.this.refreshUI();
					}
				}

				// Ids of phone calendars the user has linked as sources; with none linked, the
				// system calendar provider is not queried at all.
				final Set<Long> sourceSystemCalendarIds = SchedulePageDrawer.this.controller.getSettingsManager().getSourceSystemCalendarIds();
				final List<SystemCalendarInfo> sourceSystemCalendarList = new ArrayList<>();

				try {
					if (!sourceSystemCalendarIds.isEmpty()) {

						// Get the system calendars
						final List<SystemCalendarInfo> systemCalendarList = AndroidUtils.getSystemCalendarsList(SchedulePageDrawer.this.controller.getMainActivity(), false);

						// Keeps only the system calendars whose ids are linked, in the order the
						// provider returned them.
						for (SystemCalendarInfo systemCalendarInfo : systemCalendarList) {
							if (sourceSystemCalendarIds.contains(systemCalendarInfo.calendarId)) {
								sourceSystemCalendarList.add(systemCalendarInfo);
							}
						}
					}
				}
				catch (Throwable t) {
					// Any failure, such as a missing calendar permission, is printed and the
					// drawer is built with whatever linked calendars were collected before it,
					// possibly none.
					t.printStackTrace();
				}

				// Building the list touches views, so it is posted to the UI thread.
				SchedulePageDrawer.this.controller.getMainActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						SchedulePageDrawer.this.refreshRun(_calendarsList, sourceSystemCalendarList);
					}
				});
			}
		});
	}

	/**
	 * Rebuilds the drawer rows in this order: the terms section if any term calendars exist, the
	 * school calendars title and rows, the linked calendars title and rows, and a final row that
	 * opens the page for syncing app calendars to the system. _calendarsList is sorted and then
	 * emptied in place. The rows go into a new adapter together with a click dispatcher.
	 */
	private void refreshRun(List<UserCalendar> _calendarsList, List<SystemCalendarInfo> _systemCalendarList) {


		// Sorts by active-from time ascending with nulls first, so the backward pass below puts
		// the latest calendar first in each group.
		Collections.sort(_calendarsList, new Comparator<UserCalendar>() {

			@Override
			public int compare(UserCalendar a, UserCalendar b) {
				if (a == b) {
					return 0;
				}
				if (a == null) {
					return -1;
				}
				if (b == null) {
					return 1;
				}
				final long aMillis = a.getActiveFromValueMillis();
				final long bMillis = b.getActiveFromValueMillis();
				return aMillis < bMillis ? -1 : (aMillis == bMillis ? 0 : 1);
			}
		});

		final ArrayList<ScheduleDrawerListEntry> drawerListEntries = new ArrayList<>();

		final List<UserCalendar> termCalendarList = new ArrayList<>();
		final List<UserCalendar> academicCalendarList = new ArrayList<>();
		final List<UserCalendar> orientationCalendarList = new ArrayList<>();
		final List<UserCalendar> otherCalendarList = new ArrayList<>();
		{
			// Calendar types: 1 and 10 are terms, 6 orientation, 5 academic, 11 other
			for (int i = _calendarsList.size() - 1; i >= 0; i--) {

				UserCalendar userCalendar = _calendarsList.get(i);
				// Both school-course and integration-course calendars count as terms.
				if (userCalendar.type == UserCalendar.CALENDAR_TYPE_SCHOOL_COURSES || userCalendar.type == UserCalendar.CALENDAR_TYPE_INTEGRATION_COURSES) {
					termCalendarList.add(userCalendar);
				}
				else if (userCalendar.type == UserCalendar.CALENDAR_TYPE_ORIENTATION_TRACK) {
					orientationCalendarList.add(userCalendar);
				}
				else if (userCalendar.type == UserCalendar.CALENDAR_TYPE_SCHOOL_ACADEMIC_CALENDAR) {
					academicCalendarList.add(userCalendar);
				}
				else if (userCalendar.type == UserCalendar.CALENDAR_TYPE_INTEGRATION_EVENTS) {
					otherCalendarList.add(userCalendar);
				}

				// Each calendar is removed from the input whether or not it matched a group;
				// calendars of any other type appear nowhere in the drawer.
				_calendarsList.remove(i);
			}
		}

		if (!termCalendarList.isEmpty()) {

			final OLLAOnClickListener addTermButtonOnClickListener;
			// The add button on the terms title exists only when custom course times are enabled;
			// a null listener makes the adapter hide the button.
			if (this.controller.getScheduleManager().isCustomCourseTimesEnabled()) {
				addTermButtonOnClickListener = new OLLAOnClickListener(OLLAAppAction.ADD_BUTTON) {

					@Override
					public void onClickImpl(View v, OLLAUIActionListenerCallback uiActionListenerCallback) {
						// Passing null opens the semester page for creating a new term, whereas
						// the settings button below passes the term to edit.
						SchedulePageDrawer.this.mainView.openPage(new NewOrEditSemesterSubPage(SchedulePageDrawer.this.mainView, null));
						uiActionListenerCallback.onUIActionCompleted();
					}
				};
			}
			else {
				addTermButtonOnClickListener = null;
			}

			drawerListEntries.add(ScheduleDrawerListEntry.createTitleListEntry(this.controller.getMainActivity().getString(R.string.my_terms), addTermButtonOnClickListener));

			for (final UserCalendar userCalendar : termCalendarList) {

				// Terms use the same unchecked-id key, Integer.toString of the id, as school
				// calendars, so the two share one set.
				boolean checked = !this.controller.getSettingsManager().getUncheckedCalendarIds().contains(Integer.toString(userCalendar.id));

				// Term rows have a check box, no description, a row click that opens the term's
				// contents, and a settings button for editing it.
				drawerListEntries.add(ScheduleDrawerListEntry.createCheckableEntry(
						new OLLAOnCheckListener(OLLAAppAction.SCHEDULE_CALENDAR_CHECK) {

							@SuppressWarnings("synthetic-access")
							@Override
							protected void onCheckedChangedImpl(CompoundButton buttonView, boolean isChecked, OLLAUIActionListenerCallback uiActionListenerCallback) {
								if (isChecked) {
									SchedulePageDrawer.this.controller.getSettingsManager().removeUncheckedCalendarId(Integer.toString(userCalendar.id));
								}
								else {
									SchedulePageDrawer.this.controller.getSettingsManager().addUncheckedCalendarId(Integer.toString(userCalendar.id));
								}
								SchedulePageDrawer.this.controller.getScheduleManager().invalidateCache();
								uiActionListenerCallback.onUIActionCompleted();
							}
						}, checked, userCalendar.name, null,
						new OLLAOnItemClickListener(OLLAAppAction.ROW_SELECTION) {

							@SuppressWarnings("synthetic-access")
							@Override
							protected void onItemClickImpl(AdapterView<?> parent, View view, int position, long id, OLLAUIActionListenerCallback uiActionListenerCallback) {
								SchedulePageDrawer.this.mainView.openPage(new SemesterContentSubPage(SchedulePageDrawer.this.mainView, userCalendar));
							}
						},
						null, new OLLAOnClickListener(OLLAAppAction.SETTINGS_BUTTON) {

							@SuppressWarnings("synthetic-access")
							@Override
							public void onClickImpl(View v, OLLAUIActionListenerCallback uiActionListenerCallback) {
								SchedulePageDrawer.this.mainView.openPage(new NewOrEditSemesterSubPage(SchedulePageDrawer.this.mainView, userCalendar));
							}
						}));
			}
		}


		// The school calendars title is always added, even with no school calendars, so the add
		// button stays reachable.
		drawerListEntries.add(ScheduleDrawerListEntry.createTitleListEntry(this.controller.getMainActivity().getString(R.string.school_calendars), new OLLAOnClickListener(OLLAAppAction.ADD_BUTTON) {

			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback uiActionListenerCallback) {

				// Dialog offering two kinds of public calendar to browse, academic and
				// orientation; each choice opens the calendar list filtered to that type.
				final AndroidUtils.OLLMultiChoiceDialogParams multiChoiceDialogParams = new AndroidUtils.OLLMultiChoiceDialogParams(SchedulePageDrawer.this.controller.getMainActivity(), 2);
				multiChoiceDialogParams.setTitle(R.string.add_a_calendar);

				multiChoiceDialogParams.addChoice(OLLAAppAction.ROW_SELECTION).setName(R.string.academic_calendar).setRunnable(new Runnable() {

					@Override
					public void run() {
						SchedulePageDrawer.this.mainView.openPage(new SchoolCalendarsListSubPage(SchedulePageDrawer.this.mainView, UserCalendar.CALENDAR_TYPE_SCHOOL_ACADEMIC_CALENDAR, SchoolCalendarsListSubPage.MODE_BROWSE_ALL_PUBLIC_CALENDARS));
					}
				});
				multiChoiceDialogParams.addChoice(OLLAAppAction.ROW_SELECTION).setName(R.string.orientation_calendar).setRunnable(new Runnable() {

					@Override
					public void run() {
						SchedulePageDrawer.this.mainView.openPage(new SchoolCalendarsListSubPage(SchedulePageDrawer.this.mainView, UserCalendar.CALENDAR_TYPE_ORIENTATION_TRACK, SchoolCalendarsListSubPage.MODE_BROWSE_ALL_PUBLIC_CALENDARS));
					}
				});

				AndroidUtils.showMultiChoiceDialog(multiChoiceDialogParams);
				uiActionListenerCallback.onUIActionCompleted();
			}
		}));


		// Within the section the order is academic, then orientation, then integration-event
		// calendars, each group latest first; integration-event rows get no type description.
		if (!academicCalendarList.isEmpty() || !orientationCalendarList.isEmpty() || !otherCalendarList.isEmpty()) {
			for (UserCalendar userCalendar : academicCalendarList) {
				this.addSchoolCalendarDrawerListElement(drawerListEntries, userCalendar,
						this.controller.getMainActivity().getString(R.string.academic_calendar));
			}
			for (UserCalendar userCalendar : orientationCalendarList) {
				this.addSchoolCalendarDrawerListElement(drawerListEntries, userCalendar,
						this.controller.getMainActivity().getString(R.string.orientation_calendar));
			}

			for (UserCalendar userCalendar : otherCalendarList) {
				this.addSchoolCalendarDrawerListElement(drawerListEntries, userCalendar, null);
			}

		}


		// Phone calendars
		drawerListEntries.add(ScheduleDrawerListEntry.createTitleListEntry(this.controller.getMainActivity().getString(R.string.linked_calendars), new OLLAOnClickListener(OLLAAppAction.ADD_BUTTON) {

			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback uiActionListenerCallback) {
				SchedulePageDrawer.this.actionLinkPhoneToApp();
			}
		}));
		if (!_systemCalendarList.isEmpty()) {

			for (final SystemCalendarInfo systemCalendarInfo : _systemCalendarList) {

				// Unchecked ids of linked system calendars carry a prefix to keep them apart from app calendar ids
				final String userCalendarId = "SYSTEM-" + systemCalendarInfo.calendarId;
				// The "SYSTEM-" key shares the unchecked-id set with app calendars. For example, a
				// phone calendar with id 3 is stored as SYSTEM-3 and cannot match app calendar 3,
				// which is stored as 3.
				boolean checked = !this.controller.getSettingsManager().getUncheckedCalendarIds().contains(userCalendarId);

				drawerListEntries.add(ScheduleDrawerListEntry.createCheckableEntry(
						new OLLAOnCheckListener(OLLAAppAction.SCHEDULE_CALENDAR_CHECK) {

							@Override
							protected void onCheckedChangedImpl(CompoundButton buttonView, boolean isChecked, OLLAUIActionListenerCallback uiActionListenerCallback) {
								if (isChecked) {
									SchedulePageDrawer.this.controller.getSettingsManager().removeUncheckedCalendarId(userCalendarId);
								}
								else {
									SchedulePageDrawer.this.controller.getSettingsManager().addUncheckedCalendarId(userCalendarId);
								}
								SchedulePageDrawer.this.controller.getScheduleManager().invalidateCache();
								uiActionListenerCallback.onUIActionCompleted();
							}
						}, checked, systemCalendarInfo.displayName, this.controller.getMainActivity().getString(R.string.device_system_calendar),
						new OLLAOnItemClickListener(OLLAAppAction.ROW_SELECTION) {

							@Override
							protected void onItemClickImpl(AdapterView<?> parent, View view, int position, long id, OLLAUIActionListenerCallback uiActionListenerCallback) {
								// Tapping a linked phone calendar row asks whether to unlink it
								// rather than opening details.
								SchedulePageDrawer.this.unlinkSourceSystemCalendarAction(systemCalendarInfo);
								uiActionListenerCallback.onUIActionCompleted();
							}
						},
						null, null));
			}
		}
		// This final row has a row click but no check-box listener, so it renders as a normal
		// element with the check box hidden.
		drawerListEntries.add(ScheduleDrawerListEntry.createCheckableEntry(this.controller.getMainActivity().getString(R.string.link_app_calendars_to_system),
				this.controller.getMainActivity().getString(R.string.configure),
				new OLLAOnItemClickListener(OLLAAppAction.ROW_SELECTION) {

					@Override
					protected void onItemClickImpl(AdapterView<?> parent, View view, int position, long id, OLLAUIActionListenerCallback uiActionListenerCallback) {
						SchedulePageDrawer.this.mainView.openPage(new SelectCalendarsToSyncWithSystemSubPage(SchedulePageDrawer.this.mainView));
						uiActionListenerCallback.onUIActionCompleted();
					}
				}));

		// A new adapter is created from the new entries on every refresh instead of updating the
		// old one.
		final OLLArrayAdapter<ScheduleDrawerListEntry> adapter = SchedulePageDrawer.createCalendarsPageListEntryArrayAdapter(this.controller, drawerListEntries);
		this.drawerListView.setAdapter(adapter);
		this.drawerListView.setOnItemClickListener(new OLLAOnItemClickListener(OLLAAppAction.ROW_SELECTION) {

			@Override
			protected void onItemClickImpl(AdapterView<?> parent, View view, int position, long id, OLLAUIActionListenerCallback uiActionListenerCallback) {
				// Positions count the header view. getItemAtPosition maps them to adapter items,
				// and the header added without data yields a non-entry that is ignored here.
				final Object object = SchedulePageDrawer.this.drawerListView.getItemAtPosition(position);
				if (!(object instanceof ScheduleDrawerListEntry)) {
					return;
				}
				ScheduleDrawerListEntry entry = (ScheduleDrawerListEntry) object;
				// Title entries have no item click listener, so taps on them do nothing here; the
				// adapter also reports them as disabled.
				if (entry.onItemClickListener != null) {
					entry.onItemClickListener.onItemClick(parent, view, position, id);
				}
			}
		});
	}

	/**
	 * Wraps the entries in an adapter with two row kinds: entries without an item click listener
	 * are titles with an optional add button, and the rest use DrawerElementViewHolder. The view
	 * type follows the same null test as ollGetView, so a recycled view is only reused for a row
	 * of the same kind.
	 */
	@NonNull
	private static OLLArrayAdapter<ScheduleDrawerListEntry> createCalendarsPageListEntryArrayAdapter(final OLLController _controller, ArrayList<ScheduleDrawerListEntry> _drawerListEntries) {
		return new OLLArrayAdapter<ScheduleDrawerListEntry>(_controller.getMainActivity(), android.R.layout.simple_list_item_1, _drawerListEntries) {

			@Override
			public int getItemViewType(int position) {
				if (getItem(position).onItemClickListener == null) {
					return 0;
				}
				return 1;
			}

			@Override
			public int getViewTypeCount() {
				// Must match the two values returned by getItemViewType, 0 for titles and 1 for
				// element rows.
				return 2;
			}

			@Override
			@NonNull
			public View ollGetView(int position, View convertView, ViewGroup parent) {

				ScheduleDrawerListEntry entry = getItem(position);

				if (entry.onItemClickListener == null) {
					SimpleListElementDisplay.SimpleListTitleViewHolder viewHolder = OLLListElementDisplay.getTitleViewHolderForListAdapter(_controller, convertView, parent);
					viewHolder.titleTextView.setText(entry.title);

					// The title's action button shows the "add" text only when the entry has an
					// add listener; otherwise it is removed from layout.
					if (entry.addButtonOnClickListener == null) {
						viewHolder.actionButton.setVisibility(View.GONE);
					}
					else {
						viewHolder.actionButton.setText(R.string.add);
						viewHolder.actionButton.setVisibility(View.VISIBLE);
						viewHolder.actionButton.setOnClickListener(entry.addButtonOnClickListener);
					}

					return viewHolder.rootView;
				}

				return DrawerElementViewHolder.getViewHolder(_controller.getMainView(), parent, convertView, entry);
			}

			@Override
			public boolean ollIsEnabled(int position) {
				// Title rows are disabled so the list does not treat them as selectable; element
				// rows are enabled.
				return getItem(position).onItemClickListener != null;
			}
		};
	}

	// Deals with linking / syncing OLL and phone calendars

	private void actionLinkPhoneToApp() {

		// Opens a picker of phone calendars not yet linked and adds the chosen one to the linked
		// source ids in settings.
		OLLController controller = this.controller;
		Set<Long> sourceSystemCalendarIds = this.controller.getSettingsManager().getSourceSystemCalendarIds();

		selectSystemCalendar(controller, sourceSystemCalendarIds, new Callback<SystemCalendarInfo>() {

			@Override
			public void result(final @Nullable SystemCalendarInfo _systemCalendarInfo) {

				// A null result is ignored and leaves settings unchanged.
				if (_systemCalendarInfo == null) {
					return;
				}

				// The id set is read again here instead of reusing the one from before the dialog,
				// so a change made to settings while the dialog was open is kept.
				Set<Long> sourceSystemCalendarIds = SchedulePageDrawer.this.controller.getSettingsManager().getSourceSystemCalendarIds();

				sourceSystemCalendarIds.add(_systemCalendarInfo.calendarId);

				SchedulePageDrawer.this.controller.getSettingsManager().setSourceSystemCalendarIds(sourceSystemCalendarIds);
			}
		});
	}

	/**
	 * Runs the picker only through the permissions manager, passing code 4 and true. Any Throwable
	 * from building the list or showing the dialog is printed and swallowed, in which case the
	 * callback is never called.
	 */
	private static void selectSystemCalendar(final @NonNull OLLController _controller, final @NonNull Set<Long> _excludedCalendarIds, final @NonNull Callback<SystemCalendarInfo> _callback) {

		_controller.getMainActivity().getPermissionsManager().runActionWithPermission(4, true, new Runnable() {

			@Override
			public void run() {
				try {
					selectSystemCalendarRun(_controller, _excludedCalendarIds, _callback);
				}
				catch (Throwable t) {
					t.printStackTrace();
				}
			}
		});
	}

	/**
	 * Removes already linked calendars from the provider's list, walking backward so removal does
	 * not shift indexes still to be checked. With nothing left it shows a toast and returns
	 * without calling the callback.
	 */
	private static void selectSystemCalendarRun(@NonNull OLLController _controller, @NonNull Set<Long> _excludedCalendarIds, @NonNull Callback<SystemCalendarInfo> _callback) {

		List<SystemCalendarInfo> systemCalendarInfo = AndroidUtils.getSystemCalendarsList(_controller.getMainActivity(), false);

		for (int i = systemCalendarInfo.size() - 1; i >= 0; i--) {
			if (_excludedCalendarIds.contains(systemCalendarInfo.get(i).calendarId)) {
				systemCalendarInfo.remove(i);
			}
		}

		if (systemCalendarInfo.isEmpty()) {
			AndroidUtils.showShortToastMessage(_controller.getMainActivity(), R.string.no_system_calendar_to_select);
			return;
		}

		// The filtered value is a List, so this call goes to the List overload that shows the
		// dialog and does not recurse into this method.
		selectSystemCalendarRun(_controller, systemCalendarInfo, _callback);
	}

	/**
	 * Shows one dialog choice per calendar, labelled with its display name; choosing one passes
	 * that calendar to the callback. If no choice is made, no call in the shown code reaches the
	 * callback.
	 */
	@SuppressWarnings("boxing")
	private static void selectSystemCalendarRun(@NonNull OLLController _controller, @NonNull List<SystemCalendarInfo> _systemCalendarInfo, @NonNull final Callback<SystemCalendarInfo> _callback) {

		final AndroidUtils.OLLMultiChoiceDialogParams multiChoiceDialogParams = new AndroidUtils.OLLMultiChoiceDialogParams(_controller.getMainActivity(), 0);
		multiChoiceDialogParams.setTitle(R.string.select_system_calendar);

		for (final SystemCalendarInfo sci : _systemCalendarInfo) {
			multiChoiceDialogParams.addChoice(OLLAAppAction.ROW_SELECTION).setName(sci.displayName).setRunnable(new Runnable() {

				@Override
				public void run() {
					_callback.result(sci);
				}
			});
		}

		AndroidUtils.showMultiChoiceDialog(multiChoiceDialogParams);
	}

	/**
	 * Asks the user to unlink a source system calendar
	 */
	private void unlinkSourceSystemCalendarAction(@NonNull final SystemCalendarInfo _systemCalendarInfo) {
		// Gets a yes/no confirmation and, on yes only, removes this calendar's id from the linked
		// source ids.
		this.unlinkSystemCalendarAction(new Runnable() {

			@Override
			public void run() {
				// The set is read at confirmation time, so an edit to the linked ids made while
				// the dialog was open is not overwritten.
				Set<Long> sourceSystemCalendarIds = SchedulePageDrawer.this.controller.getSettingsManager().getSourceSystemCalendarIds();
				sourceSystemCalendarIds.remove(_systemCalendarInfo.calendarId);
				SchedulePageDrawer.this.controller.getSettingsManager().setSourceSystemCalendarIds(sourceSystemCalendarIds);
			}
		});
	}

	/**
	 * Shows the unlink confirmation dialog; only its yes option runs _runnable, and no does
	 * nothing.
	 */
	private void unlinkSystemCalendarAction(@NonNull final Runnable _runnable) {

		AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(this.controller.getMainActivity()).setTitle(R.string.unlink_calendar).setMessage(R.string.unlink_calendar_question)
				.setYesOptionText(R.string.yes).setNoOptionText(R.string.no).setYesActionRunnable(new Runnable() {

					@Override
					public void run() {
						_runnable.run();
					}
				}));
	}

	/**
	 * Shows or hides the course and event integration rows in the header and fills the visible
	 * ones. It touches views and is only called through runOnUiThread.
	 */
	private void updateIntegrationUIRun() {

		boolean atLeastOneIntegrationVisible = false;

		final AcademicAccountInfo courseAcademicAccount = this.controller.getAcademicAccountManager().getCoursesAcademicAccountInfo();
		final IntegrationData courseIntegrationData = courseAcademicAccount == null ? null : courseAcademicAccount.getIntegrationData();
		// A missing account or missing integration data both hide the row, the same test
		// integrationRowClicked uses before opening a page.
		if (courseIntegrationData == null) {
			this.courseIntegrationContainer.setVisibility(View.GONE);
		}
		else {
			this.courseIntegrationContainer.setVisibility(View.VISIBLE);
			final SimpleListElementDisplay.SLEDParams.Builder builder = createRowForIntegration(this.controller.getMainActivity(), courseAcademicAccount, courseIntegrationData);
			// Redraws the row into the existing container, which already carries its view holder
			// tag from the constructor.
			SimpleListElementDisplay.getViewForListAdapter(this.controller.getMainActivity(), this.courseIntegrationContainer, null, builder);
			atLeastOneIntegrationVisible = true;
		}

		final AcademicAccountInfo eventsAcademicAccount = this.controller.getAcademicAccountManager().getEventsAcademicAccountInfo();
		final IntegrationData eventsIntegrationData = eventsAcademicAccount == null ? null : eventsAcademicAccount.getIntegrationData();
		if (eventsIntegrationData == null) {
			this.eventIntegrationContainer.setVisibility(View.GONE);
		}
		else {
			this.eventIntegrationContainer.setVisibility(View.VISIBLE);
			final SimpleListElementDisplay.SLEDParams.Builder builder = createRowForIntegration(this.controller.getMainActivity(), eventsAcademicAccount, eventsIntegrationData);
			SimpleListElementDisplay.getViewForListAdapter(this.controller.getMainActivity(), this.eventIntegrationContainer, null, builder);
			atLeastOneIntegrationVisible = true;
		}


		// The shared integration title is hidden when neither row is shown, for example when both
		// accounts are null.
		this.integrationTitleView.setVisibility(atLeastOneIntegrationVisible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Builds the small header row for one integration. The text asks the user to connect when the
	 * account info holds no academic account, and shows the connected status otherwise; both texts
	 * include the integration's short name.
	 */
	@NonNull
	private static SimpleListElementDisplay.SLEDParams.Builder createRowForIntegration(Activity _activity, @NonNull AcademicAccountInfo _academicAccountInfo, final @NonNull IntegrationData _integrationData) {

		final String secondaryText;
		if (_academicAccountInfo.getAcademicAccount() == null) {
			secondaryText = _activity.getString(R.string.integration_connect_action_text, _integrationData.integration_short_name);
		}
		else {
			secondaryText = _activity.getString(R.string.integration_connected_status_text, _integrationData.integration_short_name);
		}


		return new SimpleListElementDisplay.SLEDParams.Builder()
				.setLayout(SimpleListElementDisplay.RowLayout.SMALL_ROW)
				.setLongDescription(secondaryText)
				.setIcon(OLLController.getIntegrationIcon(_integrationData))
				.setIconBackgroundOutline(false)
				.setIconSize(32);
	}

	/**
	 * Week view mode in settings is what this drawer reports as horizontal display.
	 */
	boolean isHorizontalDisplay() {
		return this.controller.getSettingsManager().isWeekViewMode();
	}


	/**
	 * Data for one drawer row. Rows with no item click listener are titles; the others can have a
	 * check box, a description and a settings button, each present only when its value is
	 * non-null.
	 */
	static final class ScheduleDrawerListEntry {

		@Nullable
		final CompoundButton.OnCheckedChangeListener onCheckedChangeListener;

		/**
		 * Not final: it follows the check box, so a row drawn again after recycling shows the
		 * state the user last set rather than the state at creation.
		 */
		boolean checkboxChecked;

		@NonNull
		final String title;
		@Nullable
		final String description;

		@Nullable
		final OLLAOnItemClickListener onItemClickListener;
		@Nullable
		final OLLAOnClickListener addButtonOnClickListener;

		@Nullable
		final OLLAOnClickListener settingsButtonOnClickListener;

		/**
		 * Wraps the given check listener so that checkboxChecked is updated before the listener
		 * runs; a null listener means the row has no check box.
		 */
		private ScheduleDrawerListEntry(@Nullable final OLLAOnCheckListener _onCheckedChangeListener, boolean _checkboxChecked, @NonNull String _title, @Nullable String _description,
				@Nullable final OLLAOnItemClickListener _onItemClickListener, @Nullable OLLAOnClickListener _addButtonOnClickListener, @Nullable OLLAOnClickListener _settingsButtonOnClickListener) {

			if (_onCheckedChangeListener == null) {
				this.onCheckedChangeListener = null;
			}
			else {
				this.onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						ScheduleDrawerListEntry.this.checkboxChecked = isChecked;
						_onCheckedChangeListener.onCheckedChanged(buttonView, isChecked);
					}
				};
			}

			this.checkboxChecked = _checkboxChecked;
			this.title = _title;
			this.description = _description;
			this.onItemClickListener = _onItemClickListener;
			this.addButtonOnClickListener = _addButtonOnClickListener;
			this.settingsButtonOnClickListener = _settingsButtonOnClickListener;
		}

		@NonNull
		static ScheduleDrawerListEntry createCheckableEntry(@Nullable OLLAOnCheckListener _onCheckedChangeListener, boolean _checkboxChecked, String _title, String _description,
				@Nullable OLLAOnItemClickListener _onItemClickListener, @Nullable OLLAOnClickListener _addButtonOnClickListener, @Nullable OLLAOnClickListener _settingsButtonOnClickListener) {
			return new ScheduleDrawerListEntry(_onCheckedChangeListener, _checkboxChecked, _title, _description, _onItemClickListener, _addButtonOnClickListener, _settingsButtonOnClickListener);
		}

		/**
		 * Entry for an element row without a check box, such as the final sync-configuration row.
		 */
		@NonNull
		static ScheduleDrawerListEntry createCheckableEntry(String _title, String _description, @Nullable OLLAOnItemClickListener _onItemClickListener) {
			return createCheckableEntry(null, false, _title, _description, _onItemClickListener, null, null);
		}

		/**
		 * Entry with no item click listener, which the adapter draws as a section title;
		 * _onClickListener drives its optional add button.
		 */
		@NonNull
		static ScheduleDrawerListEntry createTitleListEntry(String _title, @Nullable OLLAOnClickListener _onClickListener) {
			return createCheckableEntry(null, false, _title, null, null, _onClickListener, null);
		}

	}

	/**
	 * Holds the views of one element row from component_schedule_drawer_list_element and binds a
	 * ScheduleDrawerListEntry to them.
	 */
	static final class DrawerElementViewHolder extends AbstractOLLViewHolder<ScheduleDrawerListEntry> {

		private final View checkboxContainer;
		private final CheckBox checkbox;
		private final TextView titleTextView;
		private final TextView descriptionTextView;
		private final View settingsButton;

		DrawerElementViewHolder(@NonNull MainView _mainView, ViewGroup _parent) {
			super(_mainView, _parent);

			this.checkboxContainer = this.rootView.findViewById(R.id.component_schedule_drawer_list_element_checkbox_container);
			this.checkbox = this.rootView.findViewById(R.id.component_schedule_drawer_list_element_checkbox);
			this.titleTextView = this.rootView.findViewById(R.id.component_schedule_drawer_list_element_title_textview);
			this.descriptionTextView = this.rootView.findViewById(R.id.component_schedule_drawer_list_element_description_textview);
			this.settingsButton = this.rootView.findViewById(R.id.component_schedule_drawer_list_element_settings_button);
		}

		/**
		 * Returns the root view for an entry, with AbstractOLLViewHolder either reusing
		 * _convertView or building a new holder of this class.
		 */
		static View getViewHolder(MainView _mainView, ViewGroup _parent, View _convertView, @Nullable ScheduleDrawerListEntry _entry) {
			return AbstractOLLViewHolder.getViewHolderRootView(DrawerElementViewHolder.class, _mainView, _parent, _convertView, _entry);
		}

		@SuppressWarnings("hiding")
		@Override
		protected int getLayoutResId() {
			return R.layout.component_schedule_drawer_list_element;
		}

		@Override
		protected void setViewHolderContent(ScheduleDrawerListEntry _scheduleDrawerListEntry) {
			if (_scheduleDrawerListEntry.onCheckedChangeListener == null) {
				this.checkboxContainer.setVisibility(View.GONE);
				// The listener is cleared even when the check box is hidden, so a recycled row
				// keeps no reference to another entry's calendar.
				this.checkbox.setOnCheckedChangeListener(null);
			}
			else {
				this.checkboxContainer.setVisibility(View.VISIBLE);
				// The old listener is removed before setChecked; otherwise binding a recycled row
				// would fire the previous entry's listener and toggle the wrong calendar in
				// settings.
				this.checkbox.setOnCheckedChangeListener(null);
				this.checkbox.setChecked(_scheduleDrawerListEntry.checkboxChecked);
				this.checkbox.setOnCheckedChangeListener(_scheduleDrawerListEntry.onCheckedChangeListener);
			}

			this.titleTextView.setText(_scheduleDrawerListEntry.title);

			// A null description removes the second line; term rows use this, while school and
			// phone calendar rows show their type.
			if (_scheduleDrawerListEntry.description == null) {
				this.descriptionTextView.setVisibility(View.GONE);
			}
			else {
				this.descriptionTextView.setVisibility(View.VISIBLE);
				this.descriptionTextView.setText(_scheduleDrawerListEntry.description);
			}


			// Only term rows pass a settings listener, so the button shows only on them.
			if (_scheduleDrawerListEntry.settingsButtonOnClickListener == null) {
				this.settingsButton.setVisibility(View.GONE);
			}
			else {
				this.settingsButton.setVisibility(View.VISIBLE);
				this.settingsButton.setOnClickListener(_scheduleDrawerListEntry.settingsButtonOnClickListener);
			}
		}
	}
}
