/*
 * Base sub page that lists school courses grouped under the name of the calendar that holds them.
 * Course infos are loaded from the schedule manager and passed through the parent's filtering.
 * They are then regrouped into a flat list of calendar-name Strings, each followed by its
 * SchoolCourse objects. The adapter tells the two kinds apart by type, and the list refreshes
 * whenever the schedule reports that courses changed. Clicks on headers are ignored, and course
 * clicks are passed to the subclass.
 */
package com.dravizo.view.page.schedule.subpage.schoolcourselist;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay;
import com.dravizo.androidutils.view.uicomponents.slidingtitlelistview.SlidingTitleListViewAdapter;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.schedule.eventinfo.SchoolCourseInfo;
import com.dravizo.controller.service.schedule.listener.OLLScheduleAdapter;
import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.utils.Callback;
import com.dravizo.utils.Utils;
import com.dravizo.utils.tuple.Tuple2NN;
import com.dravizo.view.MainView;
import com.dravizo.view.page.schedule.subpage.listandsearchpage.AbstractListAndSearchSubPage;
import com.dravizo.view.uicomponents.OLLListElementDisplay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This is the parent class for sub pages that show list of school courses.
 */
public abstract class AbstractSchoolCourseListSubPage extends AbstractListAndSearchSubPage<Object, SchoolCourse> {

	
    /**
     * Constructor for the sub page
     */
    AbstractSchoolCourseListSubPage(MainView mainView) {
		super(mainView);
	}

    
    @Override
	protected void initComponents(View contentView) {
		super.initComponents(contentView);

		// Keeps the list in step with schedule data while this page is set up.
		this.addScheduleListener(new OLLScheduleAdapter() {
			@Override
			public void schoolCoursesChanged() {
				//School courses changed, refresh the list
				AbstractSchoolCourseListSubPage.this.refreshUI();
			}
		});
	}
    

    @Override
    @NonNull
	protected OLLArrayAdapter<Object> createItemsListAdapter() {
		
		return new OLLArrayAdapter<Object>(this.controller.getMainActivity(), android.R.layout.simple_list_item_1) {

			// Headers and courses use separate view types so recycled rows keep the right layout.
			private static final int VIEW_TYPE_TITLE = 0;
			private static final int VIEW_TYPE_COURSE = 1;

			@Override
			public int getItemViewType(int position) {
				Object o = this.getItem(position);
				if(o instanceof String) {
					return VIEW_TYPE_TITLE;
				}
				return VIEW_TYPE_COURSE;
			}

			@Override
			public int getViewTypeCount() {
				return 2;
			}

			@NonNull
			@Override
			public View ollGetView(int position, View convertView, ViewGroup parent) {
				Object o = this.getItem(position);

				//If this is a String -> return as a title
				if(o instanceof String) {
					String title = (String) o;
					return SlidingTitleListViewAdapter.getDefaultTitleView(AbstractSchoolCourseListSubPage.this.controller.getMainActivity(), convertView, parent, title);
				}

				//Otherwise, we assume it is a course
				SimpleListElementDisplay.SLEDParams.Builder builder = new SimpleListElementDisplay.SLEDParams.Builder();
				// Anything that is not a String is cast to SchoolCourse, which matches the lists
				// built by getFilteredItemList.
				setParamsWithSchoolCourse(builder, (SchoolCourse) o);
				return OLLListElementDisplay.getViewForListAdapter(AbstractSchoolCourseListSubPage.this.controller, convertView, parent, builder);				
			}

			@Override
			protected boolean ollIsEnabled(int position) {
				// Calendar headers cannot be clicked.
				return this.getItemViewType(position) == VIEW_TYPE_TITLE ? false : true;
			}
			
		};
	}
    
    /**
	 * Sets the params for a {@link SchoolCourse}
	 */
	public static void setParamsWithSchoolCourse(@NonNull SimpleListElementDisplay.SLEDParams.Builder simpleListElementDisplayParamsBuilder, @NonNull SchoolCourse schoolCourse) {
		// The course code is always set as the title, while the name and description are set only
		// when non-empty, so otherwise the builder keeps whatever it had.
		simpleListElementDisplayParamsBuilder.setLayout(SimpleListElementDisplay.RowLayout.VERY_BIG_ROW_ROUND);
		simpleListElementDisplayParamsBuilder.setIcon(new AndroidImageLoaderUtils.OLLLoadableImage(R.drawable.flat_course_icon_0));
		simpleListElementDisplayParamsBuilder.setIconBackgroundOutline(false);
		simpleListElementDisplayParamsBuilder.setTitle(schoolCourse.course_code);
		if(!Utils.isStringNullOrEmpty(schoolCourse.course_name)) {
			simpleListElementDisplayParamsBuilder.setShortDescription(schoolCourse.course_name);
		}
		if(!Utils.isStringNullOrEmpty(schoolCourse.course_description)) {
			simpleListElementDisplayParamsBuilder.setLongDescription(schoolCourse.course_description);
		}
	}
	
	
	
	@Override
	protected void getLocalItemList(final Callback<List<Object>> callback) {
		//Create a list of all the school courses in the cache
		this.controller.getScheduleManager().getSchoolCoursesList(new Callback<List<SchoolCourseInfo>>() {
			@Override
			public void result(@Nullable List<SchoolCourseInfo> schoolCoursesList) {
				List<Object> list = new ArrayList<>();
				// A null result becomes an empty list, so the callback is always given a non-null
				// list.
				if(schoolCoursesList != null){
					list.addAll(schoolCoursesList);
				}
				callback.result(list);
			}
		});
	}
	
	
	
    @Override
    protected void getFilteredItemList(List<Object> rawLocalItemList, final Callback<List<Object>> filteredListCallBack) {
    	// The parent's filtering runs first, and grouping is applied to its result.
    	super.getFilteredItemList(rawLocalItemList, new Callback<List<Object>>() {
			@Override
			public void result(@Nullable List<Object> filteredSchoolCourseInfoList) {
		    	//prepare list for list and search
		    	//Create list of courses multi map by calendar
		    	Map<Integer, Tuple2NN<String, List<SchoolCourse>>> multiMap = new HashMap<>();
		    	
		    	if(filteredSchoolCourseInfoList != null) {
			    	for(SchoolCourseInfo curr: (List<SchoolCourseInfo>) (List) filteredSchoolCourseInfoList) {
			    		UserCalendar calendar = curr.calendar;
			    		SchoolCourse course = curr.course;
			    		// Entries without a calendar or a course are dropped rather than put in a
			    		// group.
			    		if(calendar != null && course != null) {
			    			Tuple2NN<String, List<SchoolCourse>> list = multiMap.get(calendar.local_id);
			    			if(list == null) {
			    				// The group's header is the name of the calendar of the first
			    				// course seen with that local id.
			    				list = new Tuple2NN<>(calendar.name, new ArrayList<SchoolCourse>());
			    				multiMap.put(calendar.local_id, list);
			    			}
			    			list.get2().add(course);
			    		}
			    	}
		    	}
		    	//remove empty lists
		    	for(Integer key: multiMap.keySet()) {
		    		// Every group is created with the course that caused it, so no group is empty
		    		// here.
		    		if(multiMap.get(key).get2().isEmpty()) {
		    			multiMap.remove(key);
		    		}
		    	}
		    	
		    	//convert multi map to list
		    	List<Object> filteredElementList = new ArrayList<>();
		    	// For example, courses A and C in calendar 1 named "Fall" and B in calendar 2
		    	// named "Winter" give "Fall", A, C, "Winter", B. Courses keep their filtered order
		    	// within a group, but groups follow HashMap iteration order.
		    	for(Integer key: multiMap.keySet()) {
		    		Tuple2NN<String, List<SchoolCourse>> tuple = multiMap.get(key);
		    		filteredElementList.add(tuple.get1());
		    		filteredElementList.addAll(tuple.get2());
		    	}
		    	
		    	filteredListCallBack.result(filteredElementList);

			}
		});
    }

    
    @Override
	protected void actionClickItem(@NonNull Object dataItem, OLLAUIActionListenerCallback callback) {
		//only clicking school courses does something
		if(!(dataItem instanceof SchoolCourse)){
			// Header Strings reach here too, and they are ignored.
			return;
		}
		this.actionClickSchoolCourse((SchoolCourse) dataItem, callback);
	}

	@NonNull
	@Override
	protected OLLAAppAction getNoResultClickedAction() {
		// The analytics action reported when the no-result entry is clicked.
		return OLLAAppAction.NEW_CLASS_BUTTON;
	}
    
	protected abstract void actionClickSchoolCourse(SchoolCourse schoolCourse, OLLAUIActionListenerCallback callback);

}
