/*
 * Fills and draws the list of a course's class times. A refresh walks the semesters with
 * integration calendars first. Before each calendar's sections it adds the calendar name as a
 * header string, then one CourseListElement per section. While doing this it rewrites the flags
 * and the id set in the shared CoursePageCommonInfo. The adapter draws rows later, after
 * notifyDataSetChanged, through updateCourseTimeView, which reads those flags. A row click sends
 * the section's times to the parent page for editing.
 */
package com.dravizo.view.page.schedule.subpage.schoolcourse.tabs;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dravizo.R;
import com.dravizo.androidutils.view.drawables.OLLRFBGDrawable;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.subresource.SchoolCourseTime;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.schedule.CalendarEventDisplay;
import com.dravizo.view.page.schedule.subpage.schoolcourse.SchoolCourseSubPage;
import com.dravizo.view.page.schedule.subpage.schoolcourse.SchoolCourseSubPageFooter;
import com.dravizo.view.uicomponents.OLLFABMenuOverlay;
import com.dravizo.view.uicomponents.OLLListElementDisplay;
import com.dravizo.view.uidatainfo.UICourseTimeChangesInfo;

import java.util.ArrayList;
import java.util.List;

public class CoursesTab {

	private final OLLController controller;
	private final SchoolCourseSubPage parentPage;


	private final CoursePageCommonInfo coursePageCommonInfo;
	
	
	
	/** List adapter for the courses list view */
	private final OLLArrayAdapter<Object> coursesListAdapter;
	private final OLLFABMenuOverlay fabOverlay;
	
	public final SchoolCourseSubPageFooter pageCoursesFooter;
	


	public CoursesTab(MainView mainView, View rootView, CoursePageCommonInfo coursePageCommonInfo, SchoolCourseSubPage parentPage, @NonNull OLLAOnClickListener createCourseButtonListener){
		this.controller = mainView.getController();
		this.coursePageCommonInfo = coursePageCommonInfo;
		this.parentPage = parentPage;
		
		this.pageCoursesFooter = new SchoolCourseSubPageFooter(this.controller, parentPage);
		
		this.coursesListAdapter = this.createCoursesListAdapter();
        
		ListView coursesListView = (ListView) rootView.findViewById(R.id.subpage_school_course_courses_listview);
		this.fabOverlay = (OLLFABMenuOverlay) rootView.findViewById(R.id.subpage_school_course_courses_fab_overlay);
		// The add button always gets the caller's listener here; refreshListAdapterCoursesRun
		// later decides whether the button is visible at all.
		this.fabOverlay.setOnAddButtonClickListener(this.controller.getMainActivity(), createCourseButtonListener);
		
        // The footer is added before setAdapter because ListView on older platform versions only
        // accepts footer views added before an adapter is set.
        coursesListView.addFooterView(this.pageCoursesFooter.getView());
        coursesListView.setAdapter(this.coursesListAdapter);
	}
	
	
	/**
	 * Holds two kinds of items: calendar name Strings used as headers, and CourseListElement rows.
	 * The two view types (0 for rows, 1 for anything else) keep recycled header views from being
	 * handed to course rows and the reverse.
	 */
	private OLLArrayAdapter<Object> createCoursesListAdapter(){
		return new OLLArrayAdapter<Object>(this.controller.getMainActivity(), android.R.layout.simple_list_item_1) {
    		
			@Override
			public int getItemViewType(int position) {
				if(this.getItem(position) instanceof CourseListElement){
					return 0;
				}
				return 1;
			}
			
			@Override
			public int getViewTypeCount(){
				return 2;
			}
    		
			// Rows are not enabled as list items; clicks come only from the listener that
			// updateCourseTimeView puts on each row's root view.
			@Override
	    	protected boolean ollIsEnabled(int position){
				return false;
			}
			
			@Override
			protected boolean ollHasCustomClickListeners(int position){
				return true;
			}
			
			@Override
			@NonNull
			public View ollGetView(final int position, final View convertView, final ViewGroup parent){
				Object obj = this.getItem(position);
				
				if(obj instanceof CourseListElement){
					final CourseListElement cle = (CourseListElement) obj;
					
					// Course rows build a fresh view holder on every call and ignore convertView,
					// whereas header rows pass convertView on for reuse.
					CalendarEventDisplay.CalendarEventViewHolder viewHolder = new CalendarEventDisplay.CalendarEventViewHolder(controller.getMainView(), parent);
					
					// A non-empty section name such as "B2" becomes the section string, a space,
					// then "B2". A null or empty name leaves the title null, so
					// updateCourseTimeView shows the generic class title instead.
					String sectionName = null;
					if(cle.sectionName != null && !"".equals(cle.sectionName)){
						sectionName = controller.getMainActivity().getString(R.string.section) + " " + cle.sectionName;
					}
					
					updateCourseTimeView(viewHolder, sectionName, cle.sectionType, cle.times, new OLLAOnClickListener(OLLAAppAction.ROW_SELECTION) {
						
						@Override
						public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
							
							// Opens the editor for this calendar's section times, then reports the
							// course's global id to the action callback.
							parentPage.actionEditClassTimeButton(cle.calendarId, cle.calendarName, cle.times);
							callback.onUIActionCompleted(Integer.valueOf(CoursesTab.this.coursePageCommonInfo.schoolCourseId));
						}
					});
					
					return viewHolder.rootView;
					
				}
				else{
					SimpleListElementDisplay.SimpleListTitleViewHolder viewholder = OLLListElementDisplay.getTitleViewHolderForListAdapter(CoursesTab.this.controller, convertView, parent);
					
					viewholder.titleTextView.setText(obj.toString());
					
					return viewholder.rootView;
				}

			}
			
		};

	}
    
	
	
	public void refreshListAdapterCoursesRun(){
		this.coursesListAdapter.clear();
		
		
		// Cleared first so that, after the loop, the set holds exactly the local ids of the times
		// listed in this pass.
		this.coursePageCommonInfo.currentSchoolCourseTimeIdSet.clear();
		
		UICourseTimeChangesInfo ctci = new UICourseTimeChangesInfo();
		// Without course info the changes object stays empty, so every calendar yields no rows and
		// no headers.
		if(this.coursePageCommonInfo.schoolCourseInfo != null && this.coursePageCommonInfo.schoolCourseInfo.course != null){
			ctci.addSchoolCourseTimeList(this.coursePageCommonInfo.schoolCourseInfo.course.time_info);
		}
		
		List<UserCalendar> integrationCalendars = new ArrayList<UserCalendar>();
		List<UserCalendar> otherCalendars = new ArrayList<UserCalendar>();
		
		// type 10: integration calendar
		for(UserCalendar calendar : this.coursePageCommonInfo.semestersList){
			if(calendar.type == UserCalendar.CALENDAR_TYPE_INTEGRATION_COURSES){
				integrationCalendars.add(calendar);
			}
			else{
				otherCalendars.add(calendar);
			}
		}
		
		// Both flags are reset before the loop. The ongoing flag starts true and is cleared by the
		// first time whose day_of_week is not -1, so a course with no times at all ends with it
		// still true.
		this.coursePageCommonInfo.hasIntegrationSemesterCourseTimes = false;
		this.coursePageCommonInfo.hasOnlyOnGoingCourseTimes = true;
	
		// Integration calendars come first and the others after; each group keeps its order from
		// semestersList.
		List<UserCalendar> orderedCalendars = new ArrayList<UserCalendar>();
		orderedCalendars.addAll(integrationCalendars);
		orderedCalendars.addAll(otherCalendars);
		
		SchoolCourseTime representative;
		
		for(UserCalendar calendar : orderedCalendars){
			// Looked up by the calendar's local_id. Each inner list is one section and becomes one
			// row.
			List<List<SchoolCourseTime>> calendarCoursesList = ctci.getListOfList(calendar.local_id);
			
			boolean isIntegrationCalendar = calendar.type == UserCalendar.CALENDAR_TYPE_INTEGRATION_COURSES;
			
			if(isIntegrationCalendar && !calendarCoursesList.isEmpty()){
				this.coursePageCommonInfo.hasIntegrationSemesterCourseTimes = true;
			}
			
			

			// This tracker restarts as null for each calendar, so the header is added just before
			// the first section of a calendar. Calendars with no sections get no header.
			String semesterNameToAddIfNeeded = null;
			for(List<SchoolCourseTime> courseList : calendarCoursesList){
				if(!Utils.isObjectsEqual(semesterNameToAddIfNeeded, calendar.name)){
					semesterNameToAddIfNeeded = calendar.name;
					this.coursesListAdapter.add(calendar.name);
				}
				
				String sectionName = null;
				String sectionType = null;
				// The first time of the section supplies the row's section name and type; a null
				// or empty list leaves both null.
				representative = (courseList == null || courseList.isEmpty()) ? null : courseList.get(0);
				if(representative != null){
					sectionName = representative.section_name;
					sectionType = SchoolCourseTime.getSectionTypeString(representative.section_type);
				}
				
				CourseListElement cle = new CourseListElement(calendar.local_id, calendar.name, sectionName, sectionType, courseList);
				this.coursesListAdapter.add(cle);
				
				
				if(courseList != null){
					for(SchoolCourseTime courseTime : courseList){						
						this.coursePageCommonInfo.currentSchoolCourseTimeIdSet.add(courseTime.local_id);
						
						// A day_of_week of -1 marks an ongoing time, the same value that
						// updateCourseTimeView shows as "ongoing". For example, a section with
						// times on day 3 and day -1 clears the flag because of the day 3 time.
						if(courseTime.day_of_week != -1){
							this.coursePageCommonInfo.hasOnlyOnGoingCourseTimes = false;
						}
					}
				}
			}

		}
		
		
		this.coursesListAdapter.notifyDataSetChanged();
		
		// hide the add button if integration calendars
		boolean displayButton = (this.controller.getScheduleManager().isCustomCourseTimesEnabled()) && !this.coursePageCommonInfo.hasIntegrationSemesterCourseTimes;
		
		this.fabOverlay.setVisibility(displayButton ? View.VISIBLE : View.GONE); 
	}
	
	/**
	 * Fills a calendar event view holder for one section. Title rule: a null title shows the class
	 * title string. A title with type "Lab" and title "Section 2" shows "Lab - Section 2". An
	 * empty type shows the title alone. The click listener is attached only when no integration
	 * times exist.
	 */
	public void updateCourseTimeView(CalendarEventDisplay.CalendarEventViewHolder viewHolder, String title, String type, @NonNull List<SchoolCourseTime> courseTimes, OLLAOnClickListener ocl) {
		
		viewHolder.checkboxContainer.setVisibility(View.GONE);
		
		if(title == null){
			viewHolder.titleTextView.setText(R.string.class_title);
		}
		else{
			if(Utils.isStringNullOrEmpty(type)){
				viewHolder.titleTextView.setText(title);
			}
			else{
				viewHolder.titleTextView.setText(type + " - " + title);
			}
		}

	
		
		viewHolder.rootView.setVisibility(View.VISIBLE);
		
		// Built in the same order as courseTimes, so each code lines up with its time when both go
		// to the short string formatter.
		List<Integer>  gregorianCodes = new ArrayList<Integer>();
		boolean ongoing = false;
		for(SchoolCourseTime courseTime : courseTimes){
			gregorianCodes.add(Integer.valueOf(UserEvent.getGregorianCodeFromDayCode(courseTime.day_of_week)));
			
			if(courseTime.day_of_week == -1){
				ongoing = true;
			}
		}
		
	
		
		String timePeriodStr = UICourseTimeChangesInfo.schoolCourseTimeListToTimePeriodString(this.controller.getMainActivity(), courseTimes);
		
		// The info line is hidden and blanked when the time period string is null or empty.
		if(Utils.isStringNullOrEmpty(timePeriodStr)){
			viewHolder.infoTextContainer.setVisibility(View.GONE);
			viewHolder.infoTextTextView.setText("");
		}
		else{
			viewHolder.infoTextContainer.setVisibility(View.VISIBLE);
			viewHolder.infoTextTextView.setText(timePeriodStr);
		}

		viewHolder.timeTextView.setText(UICourseTimeChangesInfo.schoolCourseTimeListToShortString(this.controller.getMainActivity().getResources(), courseTimes, gregorianCodes));
	
		
		// With no times there is no representative, so the location, directions and instructor
		// parts are all hidden.
		if(courseTimes.isEmpty()){
			viewHolder.directionsButton.setVisibility(View.GONE);
			viewHolder.locationContainer.setVisibility(View.GONE);
			viewHolder.instructorContainer.setVisibility(View.GONE);
		}
		else{
			// Location, coordinates and instructor are taken from the first time only.
			SchoolCourseTime representative = courseTimes.get(0);
			
			
			// If any time is ongoing, the time text is replaced by the ongoing string and location
			// and directions are hidden; the instructor part is still handled below.
			if(ongoing){
				viewHolder.timeTextView.setText(R.string.ongoing);
				viewHolder.locationContainer.setVisibility(View.GONE);
				viewHolder.directionsButton.setVisibility(View.GONE);
			}
			else{
				final double latitude = representative.latitude;
				final double longitude = representative.longitude;
				
				// Only an exactly empty location hides the container; any other value is shown.
				if("".equals(representative.location)){
					viewHolder.locationContainer.setVisibility(View.GONE);
				}
				else{
					viewHolder.locationContainer.setVisibility(View.VISIBLE);
					viewHolder.locationTextView.setText(representative.location);
				}
				
				// Coordinates (0.0, 0.0) count as no position. Any non-zero component shows the
				// directions button, which starts directions to these captured values.
				if(latitude != 0.0 || longitude != 0.0){
					viewHolder.directionsButton.setVisibility(View.VISIBLE);
					viewHolder.directionsButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.CLASS_TIMES_CLASSTIME_DIRECTIONS) {
						@Override
						public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
							CoursesTab.this.controller.startDirectionsIntent(latitude, longitude);
							callback.onUIActionCompleted();
						}
					});
				}
				else{
					viewHolder.directionsButton.setVisibility(View.GONE);
				}
			}
			

			if(!Utils.isStringNullOrEmpty(representative.instructor_name)){
				viewHolder.instructorContainer.setVisibility(View.VISIBLE);
				viewHolder.instructorTextView.setText(controller.getMainActivity().getString(R.string.instructor_x, representative.instructor_name));
			}
			else{
				viewHolder.instructorContainer.setVisibility(View.GONE);
			}
		}
		
		// For integration times the background is removed and the method returns before attaching
		// ocl, so these rows are read-only.
		if(this.coursePageCommonInfo.hasIntegrationSemesterCourseTimes){
			viewHolder.rootView.setBackgroundDrawable(null);
			return;
		}
		
		OLLRFBGDrawable.createSquareLightBgNoBorder(viewHolder.rootView);
		viewHolder.rootView.setOnClickListener(ocl);
	}
	
	/**
	 * Element of the courses list: one section of a calendar with its course times
	 */
	private static final class CourseListElement {
		/**
		 * Set from the calendar's local_id, not its global id, and passed as is to
		 * actionEditClassTimeButton.
		 */
		final Integer calendarId;
		final String calendarName;
		final String sectionName;
		final String sectionType;
		final List<SchoolCourseTime> times;
		
		CourseListElement(Integer calendarId, String calendarName, String sectionName, String sectionType, List<SchoolCourseTime> times){
			this.calendarId = calendarId;
			this.calendarName = calendarName;
			this.sectionName = sectionName;
			this.sectionType = sectionType;
			this.times = times;
		}
	}
}
