package com.dravizo.view.page.schedule.subpage.schoolcourse.tabs;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dravizo.OLLAppBranding;
import com.dravizo.R;
import com.dravizo.androidutils.view.drawables.OLLRFBGDrawable;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.fabmenuoverlay.FABMenuOption;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.schedule.Day;
import com.dravizo.controller.service.schedule.eventinfo.TodoEventInfo;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.SchoolCourseExamTime;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.view.MainView;
import com.dravizo.view.page.schedule.CalendarEventDisplay;
import com.dravizo.view.page.schedule.subpage.UserEventDisplaySubPage;
import com.dravizo.view.page.schedule.subpage.UserEventEditSubPage;
import com.dravizo.view.page.schedule.subpage.schoolcourse.SchoolCourseExamTimesSubPage;
import com.dravizo.view.uicomponents.OLLFABMenuOverlay;
import com.dravizo.view.uicomponents.OLLListElementDisplay;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * The syllabus tab of a school course page.
 */
public class SyllabusTab {
	
	private final MainView mainView;
	private final OLLController controller;
	
	private final CoursePageCommonInfo coursePageCommonInfo;
	
	//Fab menu overlay
	@NonNull
	private final OLLFABMenuOverlay fabMenuOverlay;
	
	private final View emptyPlaceHolderTextView;
	
	/**
	 * Holds a mix of String day titles and UserEvent rows, in display order.
	 */
	private final OLLArrayAdapter<Object> syllabusListAdapter;
	/**
	 * A non-empty list adds the official exam option to the menu.
	 */
	private final List<SchoolCourseExamTime> examTimesList = new ArrayList<>();
	private final Set<Integer> integrationTodoIdSet = new TreeSet<>();
	/**
	 * Raw events from the last updateCourseAssociatedEvents call, kept unfiltered and unsorted
	 * until the list is rebuilt.
	 */
	private final List<UserEvent> associatedUserEventList = new ArrayList<>();
	
	public SyllabusTab(MainView mainView, View contentView, CoursePageCommonInfo coursePageCommonInfo){
		this.mainView = mainView;
		this.controller = mainView.getController();
		this.coursePageCommonInfo = coursePageCommonInfo;
		
		//fab menu overlay for syllabus tab
		this.fabMenuOverlay = (OLLFABMenuOverlay) contentView.findViewById(R.id.subpage_school_course_syllabus_fab_menu_overlay);
		// Field initializers have already run, so examTimesList is empty here and the first menu
		// has only the custom exam and due date options.
		this.refreshFabMenuOverlayRun();
		
		
		this.emptyPlaceHolderTextView = contentView.findViewById(R.id.subpage_school_course_syllabus_empty_placeholder);
		
		
		//Setup ListView to display syllabus
		ListView listview = (ListView) contentView.findViewById(R.id.subpage_school_course_syllabus_listview);
		this.syllabusListAdapter = this.createSyllabusListAdapter();
		listview.setAdapter(this.syllabusListAdapter);
	}
	

	/**
	 * Tries to close fab menu overlay if opened. Does nothing otherwise
	 * 
	 * @return true if the fab menu overlay was open, false otherwise
	 */
	public boolean interceptBackButtonAction() {
		if(this.fabMenuOverlay.isMenuOpen()) {
        	this.fabMenuOverlay.closeMenu();
        	return true;
        }
		return false;
	}
	

	private OLLArrayAdapter<Object> createSyllabusListAdapter() {
		return new OLLArrayAdapter<Object>(this.controller.getMainActivity(), android.R.layout.simple_list_item_1) {
			
			// Two view types keep recycled convertViews from being reused across title and event
			// layouts.
			private static final int TYPE_TITLE = 0;
			private static final int TYPE_USER_EVENT = 1;
			
			@Override
			public int getItemViewType(int position) {
				Object element = this.getItem(position);
				if(element instanceof String) {
					return TYPE_TITLE;
				}
				return TYPE_USER_EVENT;
			}
			@Override
			public int getViewTypeCount() {
				return 2;
			}
			@NonNull
			@Override
			public View ollGetView(int position, View convertView, ViewGroup parent) {
				Object e = this.getItem(position);
				
				if(e instanceof String) {
					return SyllabusTab.this.getViewTitle(parent, e, convertView);
				}
				return SyllabusTab.this.getViewForEvent(parent, e, convertView);
			}
			@Override
			protected boolean ollIsEnabled(int position) {
				// Day titles are disabled so they cannot be clicked or selected.
				return this.getItemViewType(position) == TYPE_TITLE ? false : true;
			}
		};
	}
	

	private View getViewForEvent(ViewGroup parent, Object e, View convertView) {
		final UserEvent userEvent = (UserEvent) e;
		// The integration flag is looked up by local_id, so it reflects the last updateTodos call,
		// not the state when the event was added.
		CalendarEventDisplay.CalendarEventViewHolder holder = CalendarEventDisplay.CalendarEventViewHolder.getViewHolder(this.mainView, parent, convertView,
				CalendarEventDisplay.DisplayableUserEvent.create(this.controller, userEvent, this.integrationTodoIdSet.contains(userEvent.local_id)));
		
		//set the view for this action
		OLLRFBGDrawable.createSquareLightBgNoBorder(holder.rootView);
		
		//callbacks
		holder.rootView.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.ROW_SELECTION) {
			@Override
			public void onClickImpl(View view, OLLAUIActionListenerCallback listenerCallback) {
				// The sub page is opened by local id and type, while the analytics callback below
				// is given the event's id.
				SyllabusTab.this.mainView.openPage(new UserEventDisplaySubPage(SyllabusTab.this.mainView, userEvent.local_id, userEvent.type));
				
				listenerCallback.onUIActionCompleted(userEvent.id);
			}
		});
		
		return holder.rootView;
	}
	

	private View getViewTitle(ViewGroup parent, Object e, View convertView) {
		//use simple list element design
		SimpleListElementDisplay.SimpleListTitleViewHolder holder = OLLListElementDisplay.getTitleViewHolderForListAdapter(this.controller, convertView, parent);
		//text
		holder.titleTextView.setText((String) e);
		return holder.rootView;
	}
	
	
	/**
	 * The color index only advances when an option is added, so with exam times the options get
	 * category colors 0, 1, 2, and without them the custom exam gets 0 and the due date gets 1.
	 */
	private void refreshFabMenuOverlayRun() {
		List<FABMenuOption> list = new ArrayList<>();
		//new user event options
		int currentColorIndex = 0;
		list.add(new FABMenuOption(R.drawable.flat_icon_calendar_test, OLLAppBranding.getCategoryColorForIndex(this.controller.getMainActivity(), currentColorIndex++),
				R.string.add_custom_exam, new Runnable() {
			@Override
			public void run() {
				// The new exam starts at the current time and is tied to this course's local id.
				SyllabusTab.this.mainView.openPage(new UserEventEditSubPage(SyllabusTab.this.mainView, System.currentTimeMillis(), UserEvent.UserEventType.SCHOOL_EXAM, SyllabusTab.this.coursePageCommonInfo.schoolCourseLocalId));
			}
		}, OLLAAppAction.SYLLABUS_ADD_CUSTOM_EXAM_BUTTON));
		
		// The official exam option appears only after updateExamTimesListRun has stored at least
		// one exam time.
		if(!this.examTimesList.isEmpty()) {
			list.add(new FABMenuOption(R.drawable.flat_icon_calendar_exam, OLLAppBranding.getCategoryColorForIndex(this.controller.getMainActivity(), currentColorIndex++),
					R.string.add_official_exam, new Runnable() {
				@Override
				public void run() {
					SyllabusTab.this.mainView.openPage(new SchoolCourseExamTimesSubPage(SyllabusTab.this.mainView, SyllabusTab.this.examTimesList));
				}
			}, OLLAAppAction.SYLLABUS_ADD_OFFICIAL_EXAM_BUTTON));
		}
		
		list.add(new FABMenuOption(R.drawable.flat_icon_calendar_todo, OLLAppBranding.getCategoryColorForIndex(this.controller.getMainActivity(), currentColorIndex++),
				R.string.add_due_date, new Runnable() {
			@Override
			public void run() {
				SyllabusTab.this.mainView.openPage(new UserEventEditSubPage(SyllabusTab.this.mainView, System.currentTimeMillis(), UserEvent.UserEventType.NORMAL_GENERIC_TODO, SyllabusTab.this.coursePageCommonInfo.schoolCourseLocalId));
			}
		}, OLLAAppAction.NEW_TODO_BUTTON));
		
		this.fabMenuOverlay.setFABMenuOptionList(this.controller.getMainActivity(), list);
	}
	
	
	/**
	 * Rebuilds the whole adapter, so it must follow any update method whose data should appear.
	 */
	public void refreshListAdapterSyllabusRun() {
		this.syllabusListAdapter.clear();
		
		List<UserEvent> userEventList = new ArrayList<>();
		
		//event type 15 is not listed in the syllabus
		for(UserEvent userEvent : this.associatedUserEventList) {
			if(userEvent.type == UserEvent.UserEventType.STUDY_USER_HANGOUT) {
				continue;
			}
			userEventList.add(userEvent);
		}
		
		// Sorting by start first is what makes the header grouping below work: only consecutive
		// events are compared by day.
		Collections.sort(userEventList, new Comparator<UserEvent>() {
			@Override
			public int compare(UserEvent o1, UserEvent o2) {
				return Long.valueOf(o1.start).compareTo(
						Long.valueOf(o2.start));
			}
		});
		
		
		
		//add to list
		Day currentlyListedDay = null;
		for(UserEvent userEvent : userEventList) {
			// start is multiplied by 1000 to get milliseconds, as it is stored in seconds. For
			// example, events on Monday at 9:00, Monday at 14:00 and Tuesday at 10:00 produce the
			// rows Monday title, event, event, Tuesday title, event.
			Day day = new Day(userEvent.start * 1000L);

			if(currentlyListedDay == null || !currentlyListedDay.equals(day)) {
				currentlyListedDay = day;
				this.syllabusListAdapter.add(Day.getDayTitle(this.controller.getMainActivity(), day));
			}

			this.syllabusListAdapter.add(userEvent);
		}

		this.syllabusListAdapter.notifyDataSetChanged();
		
		//empty place holder
		this.emptyPlaceHolderTextView.setVisibility(userEventList.isEmpty() ? View.VISIBLE : View.INVISIBLE);
	}
	

	/**
	 * Updates the course associated events list
	 */
	public void updateCourseAssociatedEvents(@NonNull List<UserEvent> courseAssociatedEventList) {
		// The list is copied into the field, so later changes to the caller's list do not reach
		// it.
		this.associatedUserEventList.clear();
		this.associatedUserEventList.addAll(courseAssociatedEventList);
	}
	

	/**
	 * Updates the course exam times list
	 */
	public void updateExamTimesListRun(ResourcesListResource<SchoolCourseExamTime> courseExamTimesList) {
		this.examTimesList.clear();
		// A null result clears the exam times, which removes the official exam option on the
		// refresh below.
		if(courseExamTimesList != null) {
			this.examTimesList.addAll(courseExamTimesList.resourcesList);
		}
		
		//refresh the exam times button state according to if there are official exams
		this.refreshFabMenuOverlayRun();
	}
	
	
	/**
	 * Updates the todo state 
	 */
	public void updateTodos(List<TodoEventInfo> todosList) {
		this.integrationTodoIdSet.clear();
		
		for(TodoEventInfo event : todosList) {
			UserCalendar calendar = event.getAssociatedUserCalendar();
			if(calendar != null && UserCalendar.isIntegrationCalendar(calendar.type)) {
				UserEvent userEvent = event.getUserEvent();
				this.integrationTodoIdSet.add(userEvent.local_id);
			}
		}
	}
	
}
