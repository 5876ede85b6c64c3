package com.dravizo.view.page.schedule.subpage.schoolcourse;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.dravizo.OLLAndroidUtils;
import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.app.AppBranding;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAOnPageChangeListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.tabview.OLLViewPagerWrapper;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.OLLNotificationsManager;
import com.dravizo.controller.service.ScheduleManager;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.schedule.eventinfo.SchoolCourseInfo;
import com.dravizo.controller.service.schedule.eventinfo.TodoEventInfo;
import com.dravizo.controller.service.schedule.listener.OLLScheduleAdapter;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.studentlifemobileapi.resource.SchoolCourseExamTime;
import com.dravizo.studentlifemobileapi.resource.SchoolCourseMaterial;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.subresource.SchoolCourseTime;
import com.dravizo.utils.Callback;
import com.dravizo.utils.CallbackNN;
import com.dravizo.utils.Utils;
import com.dravizo.utils.tuple.Tuple2NN;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.schedule.CalendarEventDisplay;
import com.dravizo.view.page.schedule.subpage.schoolcourse.tabs.CoursePageCommonInfo;
import com.dravizo.view.page.schedule.subpage.schoolcourse.tabs.CoursesTab;
import com.dravizo.view.page.schedule.subpage.schoolcourse.tabs.GradesTab;
import com.dravizo.view.page.schedule.subpage.schoolcourse.tabs.SchoolCourseDetailsUI;
import com.dravizo.view.page.schedule.subpage.schoolcourse.tabs.SyllabusTab;
import com.dravizo.view.page.schedule.subpage.studytimer.StudyTimerSubPage;
import com.dravizo.view.uidatainfo.UICourseTimeChangesInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

@SuppressLint("InflateParams")
public class SchoolCourseSubPage extends AbstractSubPage{
	
	/**
	 * Passed by reference to the syllabus, courses and grades tabs, so the ids, semesters,
	 * sections and course time codes written here are what those tabs see when
	 * refreshListAdapterRun asks them to redraw.
	 */
	final CoursePageCommonInfo coursePageCommonInfo = new CoursePageCommonInfo();
	
	/**
	 * Stays null until initComponents runs, which is why getAnalyticsCurrentContext and
	 * interceptBackButtonAction check it before use.
	 */
	private OLLViewPagerWrapper viewPager;
	
	/**
	 * mainDetailsUI sits outside the pager and is shown only while the course has no current class
	 * times (see refreshListAdapterRun); detailsTabUI shows the same data inside the details tab.
	 */
	private SchoolCourseDetailsUI mainDetailsUI;
	private SchoolCourseDetailsUI detailsTabUI;
	private SyllabusTab syllabusTab;
	private CoursesTab coursesTab;
	private GradesTab gradesTab;
	
	/**
	 * Shown only until the wait view is first hidden; setWaitViewVisible then sets it to GONE and
	 * nothing here shows it again.
	 */
	private View initialWaitView;
	
	/**
	 * Fallback text used when no server course arrives. Null arguments are stored as empty
	 * strings; code and name are later overwritten from the local course in
	 * updateLocalCourseTimesRun, while the description keeps its constructor value.
	 */
	private String originalSchoolCourseCode;
	private String originalSchoolCourseName;
	private final String originalSchoolCourseDescription;
	

	public SchoolCourseSubPage(MainView mainView, int schoolCourseLocalId) {
		// Opens on the courses tab with empty fallback text.
		this(mainView, TAB_ID_COURSES.intValue(), schoolCourseLocalId);
	}
	
	private SchoolCourseSubPage(MainView mainView, int initialTab, int schoolCourseLocalId) {
		this(mainView, initialTab, schoolCourseLocalId, null, null, null);
	}
	
	public SchoolCourseSubPage(MainView mainView, int initialTab, int schoolCourseLocalId, String originalSchoolCourseCode, String originalSchoolCourseName, String originalSchoolCourseDescription) {
		super(mainView);
		this.initialTabId = initialTab;
		// Both ids start as the local id; refreshUIRun replaces them with the ids of the course
		// found in the local database, if any, before the server requests read schoolCourseId.
		this.coursePageCommonInfo.schoolCourseLocalId = schoolCourseLocalId;
		this.coursePageCommonInfo.schoolCourseId = schoolCourseLocalId;
		this.originalSchoolCourseCode = originalSchoolCourseCode == null? "" : originalSchoolCourseCode;
		this.originalSchoolCourseName = originalSchoolCourseName == null? "" : originalSchoolCourseName;
		this.originalSchoolCourseDescription = originalSchoolCourseDescription == null? "" : originalSchoolCourseDescription;
	}
	
	/**
	 * Page shown first; the same index is also handed to the page change listener as its starting
	 * page.
	 */
	private final int initialTabId;

	/**
	 * Tab ids are pager page indexes, kept as Integer objects so they can be compared with equals
	 * against an index that may be null.
	 */
	private static final Integer TAB_ID_DETAILS = Integer.valueOf(0);
	public static final Integer TAB_ID_SYLLABUS = Integer.valueOf(1);
	public static final Integer TAB_ID_COURSES = Integer.valueOf(2);
	private static final Integer TAB_ID_GRADES = Integer.valueOf(3);
	
	/**
	 * Maps a tab index to the analytics action for selecting it; any other value, null included,
	 * falls through to the details action, e.g. 0 and 7 both give CLASS_DETAILS_SUB_TAB.
	 */
	private static OLLAAppAction getActionForTabSelect(Integer tabSelectedId){
		if(TAB_ID_COURSES.equals(tabSelectedId)){
			return OLLAAppAction.MY_CLASSES_SUB_TAB;
		}
		if(TAB_ID_SYLLABUS.equals(tabSelectedId)){
			return OLLAAppAction.DUE_DATES_SUB_TAB;
		}
		if(TAB_ID_GRADES.equals(tabSelectedId)){
			return OLLAAppAction.GRADES_SUB_TAB;
		}
		return OLLAAppAction.CLASS_DETAILS_SUB_TAB;

	}
	
	/**
	 * Same mapping for analytics contexts: 2 gives CLASS_MY_CLASSES, while 0, an unknown index or
	 * null give CLASS_DETAILS.
	 */
	private static OLLAAppContext getContextFromTabId(Integer pageIndex) {
		if(TAB_ID_COURSES.equals(pageIndex)){
			return OLLAAppContext.CLASS_MY_CLASSES;
		}
		if(TAB_ID_SYLLABUS.equals(pageIndex)){
			return OLLAAppContext.CLASS_DUE_DATES;
		}
		if(TAB_ID_GRADES.equals(pageIndex)){
			return OLLAAppContext.CLASS_GRADES;
		}
		return OLLAAppContext.CLASS_DETAILS;
	}


	@Override
	public void initComponents(View v) {
		this.initialWaitView = v.findViewById(R.id.subpage_school_course_initial_wait_view);
		
		// Created once and shared by the outer details panel and the courses tab, so both add
		// buttons open the same class time dialog.
		final OLLAOnClickListener addClassTimeOnClickListener = new OLLAOnClickListener(OLLAAppAction.ADD_CLASS_TIME_BUTTON) {
			@Override
			public void onClickImpl(View _v, OLLAUIActionListenerCallback _actionCallback) {
				actionAddClassTimesButton(_actionCallback);
			}
		};
		
		this.mainDetailsUI = new SchoolCourseDetailsUI(this.mainView, v.findViewById(R.id.subpage_school_course_initial_details_container), addClassTimeOnClickListener);

		// The local id is read when the button is clicked, so it reflects any id replaced by a
		// refresh.
		v.findViewById(R.id.header_study_button).setOnClickListener(new OLLAOnClickListener(OLLAAppAction.STUDY_HEADER_BUTTON) {
			@Override
			public void onClickImpl(View _v, OLLAUIActionListenerCallback _actionCallback) {
				SchoolCourseSubPage.this.openPage(new StudyTimerSubPage(SchoolCourseSubPage.this.mainView, SchoolCourseSubPage.this.coursePageCommonInfo.schoolCourseLocalId));
			}
		});
		
		this.viewPager = (OLLViewPagerWrapper) v.findViewById(R.id.subpage_school_course_view_pager);
		this.viewPager.setTabsColors(AppBranding.getBrandingColorForUIControl(this.controller.getMainActivity()), Color.GRAY);
		// The starting page is set on the pager, and the same index is given to the listener below
		// as its current page.
		this.viewPager.setCurrentPageByIndex(Integer.valueOf(this.initialTabId));
		this.viewPager.setOnPageChangeListener(new OLLAOnPageChangeListener(this.viewPager, Integer.valueOf(this.initialTabId)) {

			@Override
			protected OLLAAppAction getActionForPageSelect(Integer pageIndex) {
				return getActionForTabSelect(pageIndex);
			}

			@Override
			protected OLLAAppContext getContextFromPageIndex(Integer pageIndex) {
				return getContextFromTabId(pageIndex);
			}
			
			@Override
			protected void onPageChangedImpl(int selectedPageIndex) {
				super.onPageChangedImpl(selectedPageIndex);

				// syllabusTab is only assigned after this listener is attached, hence the null
				// check; the boolean result of the call is not used here.
				if(SchoolCourseSubPage.this.syllabusTab != null) {
					SchoolCourseSubPage.this.syllabusTab.interceptBackButtonAction();
				}
			}
			
		});
		
		// Each tab wraps the view the pager inflated for its index; the courses tab also gets this
		// page and the shared add listener, while the grades tab receives the whole pager.
		this.detailsTabUI = new SchoolCourseDetailsUI(this.mainView, this.viewPager.getInflatedPageView(TAB_ID_DETAILS.intValue()));
		this.syllabusTab = new SyllabusTab(this.mainView, this.viewPager.getInflatedPageView(TAB_ID_SYLLABUS.intValue()), this.coursePageCommonInfo);
		this.coursesTab = new CoursesTab(this.mainView, this.viewPager.getInflatedPageView(TAB_ID_COURSES.intValue()), this.coursePageCommonInfo, this, addClassTimeOnClickListener);
		this.gradesTab = new GradesTab(this.mainView, this.viewPager, this.coursePageCommonInfo);

		// Each schedule change that can alter this course's times, its semesters or its listed
		// events calls refreshUI; refreshUIRun turns calls that arrive during loading into one
		// pending rerun.
		this.addScheduleListener(new OLLScheduleAdapter() {
			@Override
			public void schoolCoursesChanged() {
				SchoolCourseSubPage.this.refreshUI();
			}
			
			@Override
			public void userCalendarAdded(UserCalendar userCalendar) {
				SchoolCourseSubPage.this.refreshUI();
			}
			
			@Override
			public void userCalendarChanged(@NonNull UserCalendar userCalendar) {
				SchoolCourseSubPage.this.refreshUI();
			}
			
			@Override
			public void userCalendarRemoved(int calendarLocalId) {
				SchoolCourseSubPage.this.refreshUI();
			}
			
			@Override
			public void userEventChanged(UserEvent event) {
				if(UserEvent.UserEventType.isTodo(event.type) || event.type == UserEvent.UserEventType.SCHOOL_EXAM || event.type == UserEvent.UserEventType.SCHOOL_COURSE_EXAM) {
					SchoolCourseSubPage.this.refreshUI();
				}
			}
			
			@Override
			public void userEventRemoved(int eventLocalId) {
				SchoolCourseSubPage.this.refreshUI();
			}
		});
		// First load of the page's data, after every tab object exists.
		this.refreshUI();
	}
	
	private void actionAddClassTimesButton(OLLAUIActionListenerCallback _actionCallback) {		
		// With no semesters and no remote course time codes there is nothing to choose from, so
		// the custom class time editor opens with no calendar.
		if(this.coursePageCommonInfo.semestersList.isEmpty() && this.coursePageCommonInfo.courseTimeCodeSet.isEmpty()){
			this.actionEditClassTimeButtonCustom(null, new ArrayList<SchoolCourseTime>());
		}
		else{
			// Options are added in this order: each remote course time code, each semester that
			// has no remote sections, then a new term.
			AndroidUtils.OLLMultiChoiceDialogParams multiChoiceDialogParams = new AndroidUtils.OLLMultiChoiceDialogParams(this.controller.getMainActivity(), 2);
			multiChoiceDialogParams.setTitle(R.string.add_class_time);
			
			//existing semesters for which there are current sections
			for(final String semesterName : this.coursePageCommonInfo.courseTimeCodeSet){
				multiChoiceDialogParams.addChoice(OLLAAppAction.DIALOG_OPTION_ADD_CLASS_TO_EXISTING_SEMESTER).setName(semesterName)
						.setRunnable(new Runnable() {
					@Override
					public void run() {
						// A course time code passed with an empty time list always takes the
						// section picker branch of actionEditClassTimeButton.
						SchoolCourseSubPage.this.actionEditClassTimeButton(null, semesterName, new ArrayList<SchoolCourseTime>());
					}
				});
			}
						
			//existing semesters for which there are no current sections matching
			for(final UserCalendar sem : this.coursePageCommonInfo.semestersList){
				// Semesters already offered by course time code are skipped so a name is listed
				// once, e.g. semesters Fall and Winter with remote code Fall give a Fall option
				// leading to sections and a Winter option leading to the custom editor.
				if(this.coursePageCommonInfo.courseTimeCodeSet.contains(sem.name)){
					continue;
				}
				
				multiChoiceDialogParams.addChoice(OLLAAppAction.DIALOG_OPTION_ADD_CLASS_TO_EXISTING_SEMESTER).setName(sem.name)
						.setRunnable(new Runnable() {
					@Override
					public void run() {
						SchoolCourseSubPage.this.actionEditClassTimeButtonCustom(sem.local_id, new ArrayList<SchoolCourseTime>());
					}
				});
			}

			//new semester
			multiChoiceDialogParams.addChoice(OLLAAppAction.DIALOG_OPTION_ADD_CLASS_TO_NEW_SEMESTER).setName(R.string.new_term)
					.setRunnable(new Runnable() {
				@Override
				public void run() {
					SchoolCourseSubPage.this.actionEditClassTimeButtonCustom(null, new ArrayList<SchoolCourseTime>());
				}
			});
			
			AndroidUtils.showMultiChoiceDialog(multiChoiceDialogParams);
		}
		// The UI action is reported complete once the dialog or editor is opened, not when class
		// times are saved.
		_actionCallback.onUIActionCompleted();
	}
	
	
	
	
	/**
	 * Opens the class time editor; its callback applies the chosen additions and removals. A null
	 * calendar id means no semester was fixed up front, so a calendar chosen in the editor is
	 * created before the times are applied.
	 */
	private void actionEditClassTimeButtonCustom(@Nullable final Integer _calendarId, final List<SchoolCourseTime> _sctList) {
		this.openPage(new SelectCourseTimeSubPage(this.mainView, _calendarId, this.coursePageCommonInfo.schoolCourseLocalId, _sctList) {
			@Override
			protected void schoolCourseTimeChangeListChanged(@Nullable UserCalendar userCalendar, final List<SchoolCourseTime> _schoolCourseTimesToAdd, final List<SchoolCourseTime> _schoolCourseTimesToRemove) {
				// Nothing to apply: the wait view is not shown and nothing is written.
				if(_schoolCourseTimesToAdd.isEmpty() && _schoolCourseTimesToRemove.isEmpty()){
					return;
				}
				
				Runnable taskRunnable = new Runnable() {
					@Override
					public void run() {
						// Additions go as a copy of the list and removals as a sorted set of local
						// ids, together with the reminder value currently selected in the courses
						// footer.
						ArrayList<SchoolCourseTime> courseTimesToAdd = new ArrayList<>(_schoolCourseTimesToAdd);
						
						TreeSet<Integer> courseTimesToRemoveLocalIds = new TreeSet<>();
						for(SchoolCourseTime sct : _schoolCourseTimesToRemove){
							courseTimesToRemoveLocalIds.add(sct.local_id);
						}
						SchoolCourseSubPage.this.controller.getScheduleManager().applySchoolCourseModify(SchoolCourseSubPage.this.coursePageCommonInfo.schoolCourseLocalId, courseTimesToAdd, courseTimesToRemoveLocalIds, SchoolCourseSubPage.this.coursesTab.pageCoursesFooter.getReminderInfo().getSelectedValue().intValue());
						refreshUI();
						
					}
				};
				
				// With no preset calendar and no calendar returned by the editor, nothing is
				// applied.
				if(_calendarId == null) {
					if(userCalendar != null) {
						// The editor's calendar is created with pending sync status, its color
						// from the calendar, and its start and end scaled by 1000 when passed,
						// e.g. 1,700,000,000 becomes 1,700,000,000,000.
						SchoolCourseSubPage.this.setWaitViewVisible(true);
						
						// new semester: create its calendar first, then attach the added course times to it
						SchoolCourseSubPage.this.controller.getScheduleManager().applySemesterCalendarCreate(Integer.valueOf(OLLAndroidUtils.getUserCalendarColor(SchoolCourseSubPage.this.controller.getMainActivity(), userCalendar)), userCalendar.name
								, Long.valueOf(1000L * userCalendar.active_from), Long.valueOf(1000L * userCalendar.active_until), ScheduleManager.SYNCING_STATUS_PENDING, new Callback<UserCalendar>() {
							@Override
							public void result(@Nullable UserCalendar resultData) {
								// Creation failed: the page is only refreshed and the chosen times
								// are not applied.
								if(resultData == null) {
									refreshUI();
								}
								else {
									// Each added time is pointed at the new calendar's local id
									// before the shared task runs.
									for(SchoolCourseTime sct : _schoolCourseTimesToAdd) {
										sct.calendar_id = resultData.local_id;
									}
									taskRunnable.run();
								}
							}
						});
					}
				}
				else {
					// A preset calendar: the task runs at once, with no calendar created.
					SchoolCourseSubPage.this.setWaitViewVisible(true);
					taskRunnable.run();
				}
			}
		});
	}
	
	
	
	/**
	 * run {@link #actionAddSectionRun(UserCalendar, List)} on the UI thread
	 * @param _userCalendar
	 * @param _sctList 
	 */
	private void actionAddSection(UserCalendar _userCalendar, List<SchoolCourseTime> _sctList) {
		// Posts the next step to the main activity's UI thread because it touches page state and
		// views.
		this.controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				actionAddSectionRun(_userCalendar, _sctList);
			}
		});
	}
	
	
	/**
	 * attach the course times to the given calendar and add them to the local course
	 * @param _userCalendar
	 * @param _sctList
	 */
	private void actionAddSectionRun(UserCalendar _userCalendar, List<SchoolCourseTime> _sctList) {
		// Cleared first so later refreshes are no longer held back by this add, whatever the
		// outcome.
		this.addingCourseTime = false;
		// A null calendar means the lookup or creation failed: the request bookkeeping runs
		// (hiding the wait view if nothing else is loading) and a retry message is shown.
		if(_userCalendar == null) {
			this.requestEndedRun();
			AndroidUtils.showShortToastMessage(this.controller.getMainActivity(), R.string.sync_problem_please_retry);
			return;
		}
		
		// Times are bound to the chosen calendar, then added with no removals and the footer's
		// reminder value.
		for(SchoolCourseTime sct : _sctList) {
			sct.calendar_id = _userCalendar.local_id;
		}
		
		this.controller.getScheduleManager().applySchoolCourseModify(this.coursePageCommonInfo.schoolCourseLocalId, _sctList, new TreeSet<Integer>(), this.coursesTab.pageCoursesFooter.getReminderInfo().getSelectedValue().intValue());
	}
	
	
	
	/**
	 * will check if calendar already has been created or not and create it if not
	 * 
	 * @param _calendarName
	 * @param _sctList
	 */
	private void actionAddSectionRun(String _calendarName, final List<SchoolCourseTime> _sctList) {
		
		// The wait view and addingCourseTime stay on until actionAddSectionRun(UserCalendar, List)
		// runs on the UI thread.
		this.setWaitViewVisible(true);
		this.addingCourseTime = true;

		// Take the list of local calendars and get the specific calendar by name
		this.controller.getScheduleManager().getAllCalendarsListFromLocalDB(new CallbackNN<List<UserCalendar>>() {
			@Override
			public void result(@NonNull List<UserCalendar> _userCalendarList) {
				UserCalendar correctCalendar = getMatchingSectionCalendarFromList(_calendarName, _userCalendarList);
				if(correctCalendar == null){
					// No match: a calendar of that name is created with no color or dates and
					// down-sync status; a null result reaches actionAddSectionRun as a failure.
					SchoolCourseSubPage.this.controller.getScheduleManager().applySemesterCalendarCreate(null, _calendarName, null, null, ScheduleManager.SYNCING_STATUS_DOWN_SYNC, new Callback<UserCalendar>() {
						@Override
						public void result(@Nullable UserCalendar resultData) {
							SchoolCourseSubPage.this.actionAddSection(resultData, _sctList);
						}
					});
				}
				else{
					SchoolCourseSubPage.this.actionAddSection(correctCalendar, _sctList);
				}
			}
		});
	}
	
	
	



	/**
	 * get correct user calendar
	 * @param _calendarName
	 * @param _userCalendarList
	 * @return the ongoing matching calendar, else the last matching one, else null
	 */
	@Nullable
	private UserCalendar getMatchingSectionCalendarFromList(String _calendarName, List<UserCalendar> _userCalendarList) {
		// Example: for name Fall and the list [Fall ended, Winter, Fall ended], the second Fall is
		// returned; if the first Fall were ongoing it would be returned at once without reading
		// further.
		UserCalendar fallbackCalendar = null;
		// A null list is treated like an empty one and gives null.
		if(_userCalendarList != null){
			for(UserCalendar userCalendar : _userCalendarList){
				// Only school-course calendars count, and the name must match exactly, case
				// included.
				if(_calendarName.equals(userCalendar.name) && UserCalendar.CALENDAR_TYPE_SCHOOL_COURSES == userCalendar.type){
					if(userCalendar.isOnGoing()) {
						//found a calendar that matches the good section name and it's ongoing
						return userCalendar;
					}
					//found a calendar that matches, but it's not ongoing anymore. Save it just in case we don't find another one
					fallbackCalendar = userCalendar;
				}
			}
		}
		//null when no calendar matches (the caller then creates a new calendar for this section)
		return fallbackCalendar;
	}
	
	
	
	
	/**
	 * @param _calendarId
	 * @param _calendarName
	 * @param _sctList
	 */
	public void actionEditClassTimeButton(@Nullable Integer _calendarId, String _calendarName, List<SchoolCourseTime> _sctList){
		// Only a name present in the remote course time codes counts as an existing semester; a
		// null name never does.
		boolean isExistingSemester = _calendarName != null && this.coursePageCommonInfo.courseTimeCodeSet.contains(_calendarName);
		boolean noSections = _sctList.isEmpty();
		
		
		// An existing semester with no times given goes to the published section picker; anything
		// else, such as a new semester or times being edited, opens the custom editor with the
		// given calendar and list.
		if(isExistingSemester && noSections){
			this.actionEditClassTimeButtonSections(_calendarName);
		}
		else{
			this.actionEditClassTimeButtonCustom(_calendarId, _sctList);
		}
	}
	
	
	
	/**
	 * @param _calendarName
	 */
	private void actionEditClassTimeButtonSections(String _calendarName) {
		// The picker gets the shared set of current time ids and the grouped remote sections, both
		// held in coursePageCommonInfo.
		this.parent.openPage(new SelectCourseSectionTimeSubPage(this.mainView, this, _calendarName, this.coursePageCommonInfo.currentSchoolCourseTimeIdSet, this.coursePageCommonInfo.sectionsList));
	}
	

	@Override
	public void viewAdded() {
		super.viewAdded();

		// When the controller returns text, it is shown as a dialog each time the page's view is
		// added.
		String popupContent = OLLController.getSpecialCourseDetailsPopupText(this.controller.getMainActivity());
		if(popupContent != null){
			AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(this.controller.getMainActivity()).setMessage(popupContent));
		}
	}
	
	
	@Override
	public int getLayoutID() {
		return R.layout.subpage_school_course;
	}
	
	/**
	 * refreshPending marks a refresh asked for while loads were running. The refreshing flags
	 * below are raised together by refreshUIRun and each cleared by the matching load's UI thread
	 * callback; addingCourseTime is set only by the section add flow.
	 */
	private boolean refreshPending = false;
	private boolean refreshingLocalClassTimes = false;
	private boolean refreshingRemoteSectionsTimes = false;
	private boolean refreshingSchoolCourseMaterials = false;
	private boolean refreshingTodos = false;
	private boolean refreshingLocalIntegrationEvents = false;
	private boolean refreshingWSExamTimes;
	private boolean addingCourseTime = false;
	
	
	@Override
	protected void refreshUIRun() {
		super.refreshUIRun();
		// Any busy flag defers this request: refreshPending makes requestEndedRun replay it once
		// loads finish, so a burst of schedule events yields a single extra refresh.
		if(this.refreshingWSExamTimes || this.refreshingLocalClassTimes || this.refreshingRemoteSectionsTimes || this.refreshingSchoolCourseMaterials || this.refreshingTodos || this.refreshingLocalIntegrationEvents || this.addingCourseTime){
			//already refreshing something --> try again in a little while
			this.refreshPending = true;
			return;
		}
		
		// All six load flags are raised before any load starts, so a callback that completes at
		// once cannot find every flag clear and hide the wait view early.
		this.refreshingWSExamTimes = true;
		this.refreshingLocalClassTimes = true;
		this.refreshingRemoteSectionsTimes = true;
		this.refreshingSchoolCourseMaterials = true;
		this.refreshingTodos = true;
		this.refreshingLocalIntegrationEvents = true;
		this.refreshPending = false;
		this.setWaitViewVisible(true);
		
		
		//try to get school course and its ids from local db before loading the rest
		this.controller.getScheduleManager().getSchoolCourseInfo(this.coursePageCommonInfo.schoolCourseLocalId, new Callback<SchoolCourseInfo>() {
			@Override
			public void result(@Nullable SchoolCourseInfo _schoolCourseInfo) {
				
				// When the course is not in the local database, the ids stay as they were and the
				// loads still run.
				if(_schoolCourseInfo != null && _schoolCourseInfo.course != null){
					SchoolCourseSubPage.this.coursePageCommonInfo.schoolCourseId = _schoolCourseInfo.course.id;
					SchoolCourseSubPage.this.coursePageCommonInfo.schoolCourseLocalId = _schoolCourseInfo.course.local_id;
				}
				SchoolCourseSubPage.this.refreshUIRun2();
			}
		});
	}
	

	private void refreshUIRun2(){
		
		this.controller.getWebserviceAPISubController().getSchoolCourseExamTimes(this.coursePageCommonInfo.schoolCourseId, new GetRequestCallBack<ResourcesListResource<SchoolCourseExamTime>>() {
			@Override
			protected void requestResult(final ResourcesListResource<SchoolCourseExamTime> _resource) {
				SchoolCourseSubPage.this.controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						SchoolCourseSubPage.this.refreshingWSExamTimes = false;
						SchoolCourseSubPage.this.updateExamTimesListRun(_resource);
						SchoolCourseSubPage.this.requestEndedRun();
					}
				});
			}
		});
		
		// Semesters and the local course info are fetched one after the other, then applied
		// together on the UI thread.
		this.controller.getScheduleManager().getSemestersList(new CallbackNN<List<UserCalendar>>() {
			
			@Override
			public void result(@NonNull final List<UserCalendar> _semestersList) {
				SchoolCourseSubPage.this.controller.getScheduleManager().getSchoolCourseInfo(SchoolCourseSubPage.this.coursePageCommonInfo.schoolCourseLocalId, new Callback<SchoolCourseInfo>() {
					@Override
					public void result(@Nullable final SchoolCourseInfo _schoolCourseInfo) {
						SchoolCourseSubPage.this.controller.getMainActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								SchoolCourseSubPage.this.updateLocalCourseTimesRun(_semestersList, _schoolCourseInfo);
								SchoolCourseSubPage.this.refreshingLocalClassTimes = false;
								SchoolCourseSubPage.this.requestEndedRun();
							}
						});
					}
				});
			}
		});

		// Handles the server course whether it came from a request or from the direct not-found
		// completion below.
		GetRequestCallBack<SchoolCourse> cb = new GetRequestCallBack<SchoolCourse>() {
			@Override
			public void requestResult(@Nullable final SchoolCourse _resource) {

				// keep only the course times that were not added by a user
				if(_resource != null) {
					// Walks backwards so removing index i does not shift items still to be
					// checked, e.g. with three times where only index 1 was user-added, index 2 is
					// kept, 1 removed, 0 kept.
					for(int i = _resource.time_info.size() - 1; i >= 0; i--) {
						if(_resource.time_info.get(i).added_user_id != 0) {
							_resource.time_info.remove(i);
						}
					}
				}

				SchoolCourseSubPage.this.controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						
						String schoolCourseCode;
						String schoolCourseName;
						String schoolCourseDescription;
						
						// Without a server course, the fallback text fills the title and both
						// details panels.
						if(_resource == null) {
							schoolCourseCode = SchoolCourseSubPage.this.originalSchoolCourseCode;
							schoolCourseName = SchoolCourseSubPage.this.originalSchoolCourseName;
							schoolCourseDescription = SchoolCourseSubPage.this.originalSchoolCourseDescription;
						}
						else {
							schoolCourseCode = _resource.course_code;
							schoolCourseName = _resource.course_name;
							schoolCourseDescription = _resource.course_description;
						}
						
						SchoolCourseSubPage.this.setTitleComponentText(schoolCourseCode);
						
						// A null or empty description is replaced by the localized no-description
						// text.
						if(Utils.isStringNullOrEmpty(schoolCourseDescription)) {
							schoolCourseDescription = SchoolCourseSubPage.this.controller.getMainActivity().getString(R.string.no_description);
						}
						
						SchoolCourseSubPage.this.mainDetailsUI.updateWithSchoolCourseData(schoolCourseCode, schoolCourseName, schoolCourseDescription);
						SchoolCourseSubPage.this.detailsTabUI.updateWithSchoolCourseData(schoolCourseCode, schoolCourseName, schoolCourseDescription);
						// The section list is rebuilt even for a null resource, which leaves it
						// empty.
						SchoolCourseSubPage.this.updateRemoteSectionCourseTimesRun(_resource);
						SchoolCourseSubPage.this.refreshingRemoteSectionsTimes = false;
						SchoolCourseSubPage.this.requestEndedRun();
					}
				});
				
			}
		};
		// Only a positive id is sent to the server; otherwise the callback is completed directly
		// with a null resource and a 404 status.
		if(this.coursePageCommonInfo.schoolCourseId > 0) {
			this.controller.getWebserviceAPISubController().getSchoolCourseById(this.coursePageCommonInfo.schoolCourseId, cb);
		}
		else {
			// not a server-side course: complete as not found
			cb.requestCompleted(null, 404, "");
		}
		


		// Materials also use the server id; a null resource leaves the panels' materials as they
		// were, but the flag is still cleared.
		this.controller.getWebserviceAPISubController().getCourseMaterialList(this.coursePageCommonInfo.schoolCourseId, new GetRequestCallBack<ResourcesListResource<SchoolCourseMaterial>>() {

			@Override
			protected void requestResult(final ResourcesListResource<SchoolCourseMaterial> _resource) {

				SchoolCourseSubPage.this.controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(_resource != null){
							SchoolCourseSubPage.this.updateSchoolCourseMaterialsRun(_resource.resourcesList);
						}
						SchoolCourseSubPage.this.refreshingSchoolCourseMaterials = false;
						SchoolCourseSubPage.this.requestEndedRun();
					}
				});
			}
		});
		
		this.controller.getScheduleManager().getTodosListBySchoolCourseId(this.coursePageCommonInfo.schoolCourseId, new Callback<List<TodoEventInfo>>() {
			@Override
			public void result(@Nullable List<TodoEventInfo> _result) {
				SchoolCourseSubPage.this.controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						SchoolCourseSubPage.this.syllabusTab.updateTodos(_result);
						SchoolCourseSubPage.this.refreshingTodos = false;
						SchoolCourseSubPage.this.refreshListAdapterRun();
						SchoolCourseSubPage.this.requestEndedRun();
					}
				});
			}
		});
		
		
		this.controller.getScheduleManager().getEventsListBySchoolCourseId(this.coursePageCommonInfo.schoolCourseId, new CallbackNN<List<UserEvent>>() {
			@Override
			public void result(@NonNull List<UserEvent> _result) {
				SchoolCourseSubPage.this.controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						SchoolCourseSubPage.this.syllabusTab.updateCourseAssociatedEvents(_result);
						SchoolCourseSubPage.this.refreshingLocalIntegrationEvents = false;
						SchoolCourseSubPage.this.refreshListAdapterRun();
						SchoolCourseSubPage.this.requestEndedRun();
					}
				});
			}
		});
	}
	
	
	/**
	 * Called after each load; the wait view is hidden only when the flags checked here are clear
	 * and no refresh is pending.
	 */
	private void requestEndedRun(){
		if(this.refreshingLocalClassTimes || this.refreshingRemoteSectionsTimes || this.refreshingSchoolCourseMaterials || this.refreshingTodos || this.refreshingLocalIntegrationEvents || this.addingCourseTime){
			//still refreshing something else. Do nothing at this time
			return;
		}
		
		// A refresh requested mid-load runs now instead of hiding the wait view; refreshUIRun
		// clears refreshPending and shows the wait view again.
		if(this.refreshPending){
			this.refreshUIRun();
			return;
		}
		
		this.setWaitViewVisible(false);
	}

	
	/**
	 * @param _resource
	 */
	private void updateExamTimesListRun(ResourcesListResource<SchoolCourseExamTime> _resource) {
		// Exam times go to the syllabus tab and both details panels, then the lists redraw.
		this.syllabusTab.updateExamTimesListRun(_resource);
		this.mainDetailsUI.updateExamTimesList(_resource);
		this.detailsTabUI.updateExamTimesList(_resource);
		this.refreshListAdapterRun();
	}
	
	
	
	/** Refresh UI using values in local course object */
	private void updateLocalCourseTimesRun(List<UserCalendar> semestersList, @Nullable SchoolCourseInfo _schoolCourseInfo){
		// Replaces the shared semester list with a copy of the input sorted by name.
		this.coursePageCommonInfo.semestersList.clear();
		this.coursePageCommonInfo.semestersList.addAll(semestersList);
		// Null calendars sort first; names compare with String.compareTo, so uppercase comes
		// before lowercase, e.g. Winter before fall.
		Collections.sort(this.coursePageCommonInfo.semestersList, new Comparator<UserCalendar>() {
			@Override
			public int compare(UserCalendar o1, UserCalendar o2) {
				if(o1 == o2) {
					return 0;
				}
				if(o1 == null) {
					return -1;
				}
				if(o2 == null) {
					return 1;
				}
				return o1.name.compareTo(o2.name);
			}
		});

		// The name set is rebuilt from the same input list.
		this.coursePageCommonInfo.semestersNameSet.clear();
		for(UserCalendar s : semestersList) {
			this.coursePageCommonInfo.semestersNameSet.add(s.name);
		}

		// Stored even when null, so the tabs see that no local course was found.
		this.coursePageCommonInfo.schoolCourseInfo = _schoolCourseInfo;
		if(_schoolCourseInfo != null && _schoolCourseInfo.course != null) {
			String courseCode = _schoolCourseInfo.course.course_code;
			String coureSname = _schoolCourseInfo.course.course_name;
			
			//save info about this course if new info comes
			this.originalSchoolCourseCode = courseCode;
			this.originalSchoolCourseName = coureSname;

			this.setTitleComponentText(courseCode);
			// Only code and name come from the local course here; the description argument is
			// null.
			this.mainDetailsUI.updateWithSchoolCourseData(courseCode, coureSname, null);
			this.detailsTabUI.updateWithSchoolCourseData(courseCode, coureSname, null);
		}

		this.refreshListAdapterRun();
		this.coursesTab.pageCoursesFooter.updateCourseInfo();
	}
	
	
	
	private void updateRemoteSectionCourseTimesRun(SchoolCourse _schoolCourse){
		// Both collections are cleared first, so a null or empty server course leaves no sections
		// and no course time codes, which changes the options in the add class time dialog.
		this.coursePageCommonInfo.sectionsList.clear();
		this.coursePageCommonInfo.courseTimeCodeSet.clear();
		
		Map<UICourseTimeChangesInfo.SchoolCourseTimeGroup, List<SchoolCourseTime>> courseTimeMap = new HashMap<>();
		if(_schoolCourse != null && !_schoolCourse.time_info.isEmpty()){
			
			for(SchoolCourseTime sct : _schoolCourse.time_info) {
				// User-added times are skipped here as well.
				if(sct.added_user_id != 0) {
					continue;
				}
				
				// Times whose group keys are equal under the group class's equals and hashCode
				// land in one list.
				UICourseTimeChangesInfo.SchoolCourseTimeGroup sectionInfo = new UICourseTimeChangesInfo.SchoolCourseTimeGroup(sct);
				List<SchoolCourseTime> sctGroup = courseTimeMap.get(sectionInfo);
				
				if(sctGroup == null){
					sctGroup = new ArrayList<>();
					courseTimeMap.put(sectionInfo, sctGroup);
				}
				sctGroup.add(sct);
			}

			List<UICourseTimeChangesInfo.SchoolCourseTimeGroup> sectionList = new ArrayList<>(courseTimeMap.keySet());
			
			// Sections follow the group class's natural order, and sectionsList and
			// courseTimeCodeSet are filled in that order.
			Collections.sort(sectionList);
			for(UICourseTimeChangesInfo.SchoolCourseTimeGroup section : sectionList){
				List<SchoolCourseTime> sctGroup = courseTimeMap.get(section);
				
				this.coursePageCommonInfo.sectionsList.add(sctGroup);
				this.coursePageCommonInfo.courseTimeCodeSet.add(section.courseTimeCode);				
			}
		}
		
		this.refreshListAdapterRun();
	}
	
	
	private void updateSchoolCourseMaterialsRun(List<SchoolCourseMaterial> _courseMaterialsList){
		this.mainDetailsUI.updateCourseMaterials(_courseMaterialsList);
		this.detailsTabUI.updateCourseMaterials(_courseMaterialsList);
		this.refreshListAdapterRun();
	}
	
	
	/**
	 * Called after every partial update so the tabs redraw with whatever data has arrived so far.
	 */
	private void refreshListAdapterRun(){
		this.coursesTab.refreshListAdapterCoursesRun();
		this.syllabusTab.refreshListAdapterSyllabusRun();
		this.gradesTab.refreshListAdapterGradesRun();
		
		// The outer details panel is visible only while the course has no current class times,
		// e.g. once one time id is in the set it is hidden.
		boolean noSectionsAdded = this.coursePageCommonInfo.currentSchoolCourseTimeIdSet.isEmpty();
		this.mainDetailsUI.rootView.setVisibility(noSectionsAdded ? View.VISIBLE : View.GONE);
	}

	/**
	 * Update a coursetime calendarEventViewHolder's UI
	 * 
	 * @param holder
	 * @param courseCode
	 * @param courseName
	 * @param _schoolCourseTimes
	 * @param _onClickListener
	 */
	void updateCourseTimeView(CalendarEventDisplay.CalendarEventViewHolder holder, String courseCode, String courseName, List<SchoolCourseTime> _schoolCourseTimes, OLLAOnClickListener _onClickListener) {
		this.coursesTab.updateCourseTimeView(holder,courseCode,courseName,_schoolCourseTimes,_onClickListener);
	}

	/**
	 * Called when a new section value is set
	 * @param _calendarName
	 * @param newSection
	 */
	void actionAddSection(String _calendarName, String newSection) {
		//Check to see if a section was actually set
        if(_calendarName == null || "".equals(_calendarName) || newSection == null || "".equals(newSection)){
        	//No section selected --> Do nothing
        	return;
		}
        
		// - collect the section times matching both the given course time code and section name
		// - if one of them is already in the current course times, show an error message
		// - otherwise ask the user to confirm adding the section
        List<SchoolCourseTime> sctListToAdd = new ArrayList<>();
        // Only each group's first time is compared and empty groups are skipped; e.g. for Fall and
        // section 2, every group whose first time has course_time_code Fall and section_name 2 is
        // added whole.
        for(List<SchoolCourseTime> sctList : this.coursePageCommonInfo.sectionsList){
			if(sctList.isEmpty()){
				continue;
			}
			SchoolCourseTime sct = sctList.get(0);
			if(_calendarName.equals(sct.course_time_code) && newSection.equals(sct.section_name)){
        		sctListToAdd.addAll(sctList);
        	}
        }
        // No published times match, so no dialog is shown.
        if(sctListToAdd.isEmpty()) {
        	return;
        }
        
        //check for already added to list
        boolean alreadyAddedToList = false;
        // One match against the current time ids is enough to refuse the whole section.
        for(SchoolCourseTime sct : sctListToAdd) {
        	if(this.coursePageCommonInfo.currentSchoolCourseTimeIdSet.contains(sct.local_id)){
        		alreadyAddedToList = true;
        		break;
        	}
        }
        
        Activity activity = this.controller.getMainActivity();
        AndroidUtils.OLLDialogParams dialogParams;
        if(alreadyAddedToList){
        	dialogParams = new AndroidUtils.OLLDialogParams(activity).setMessage(R.string.section_already_added);
        }
        else {
        	Runnable yesRunnable = new Runnable() {
				@Override
				public void run() {
					// On confirm, a section picker on top of the page stack is closed before the
					// add starts.
					AbstractPage topPage = SchoolCourseSubPage.this.mainView.getPagesContainer().getTopPage();
					if(topPage instanceof SelectCourseSectionTimeSubPage) {
						topPage.closeSubPage();
					}
					SchoolCourseSubPage.this.actionAddSectionRun(_calendarName, sctListToAdd);
				}
			};
        	
			String sectionText = SchoolCourseSubPage.this.controller.getMainActivity().getString(R.string.section) + " " + newSection;
            
        	dialogParams = new AndroidUtils.OLLDialogParams(activity)
        			.setMessage(activity.getString(R.string.add_section_to_classes_question, sectionText))
        			.setYesOptionText(activity.getString(R.string.yes))
        			.setNoOptionText(activity.getString(R.string.no))
        			.setYesActionRunnable(yesRunnable);
        }
        AndroidUtils.showOLLDialog(dialogParams);
	}
	

	/**
	 * Save the reminder time currently selected in the courses footer.
	 */
	void actionSetReminder() {
		// Applies only the reminder: no times are added or removed.
		this.controller.getScheduleManager().applySchoolCourseModify(this.coursePageCommonInfo.schoolCourseLocalId, new ArrayList<SchoolCourseTime>(), new TreeSet<Integer>(), this.coursesTab.pageCoursesFooter.getReminderInfo().getSelectedValue().intValue());
	}

	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		// Before initComponents the pager is null and the context falls back to CLASS_DETAILS.
		return getContextFromTabId(this.viewPager == null? null : Integer.valueOf(this.viewPager.getCurrentPageByIndex()));
	}

	@Override
	public boolean interceptBackButtonAction() {
		//if we're in the syllabus tab, let it handle the back action first
		if(this.viewPager != null && this.viewPager.getCurrentPageByIndex() == SchoolCourseSubPage.TAB_ID_SYLLABUS.intValue()){
			// When the syllabus tab consumes the back action the page stays open; otherwise the
			// base page handles it.
			if(this.syllabusTab.interceptBackButtonAction()){
				return true;
			}
		}
		return super.interceptBackButtonAction();
	}
	
	@Override
	public void setWaitViewVisible(boolean visible) {
		super.setWaitViewVisible(visible);
		// Hides the initial wait view the first time the wait view goes away.
		if(!visible && this.initialWaitView.getVisibility() == View.VISIBLE){
			this.initialWaitView.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void getViewedNotification(List<Tuple2NN<OLLNotificationsManager.NotificationsTag, Integer>> notificationsToClear) {
		// Viewing this page clears the course reminder notification keyed by the course's local
		// id.
		notificationsToClear.add(new Tuple2NN<>(OLLNotificationsManager.NotificationsTag.APP_REMINDER_COURSE, coursePageCommonInfo.schoolCourseLocalId));
	}

}
