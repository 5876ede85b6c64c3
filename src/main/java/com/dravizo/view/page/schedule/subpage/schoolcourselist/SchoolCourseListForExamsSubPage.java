package com.dravizo.view.page.schedule.subpage.schoolcourselist;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.schedule.eventinfo.SchoolCourseInfo;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.studentlifemobileapi.resource.SchoolCourseExamTime;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Callback;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.schedule.subpage.listandsearchpage.AbstractListAndSearchSubPage;
import com.dravizo.view.page.schedule.subpage.schoolcourse.SchoolCourseExamTimesSubPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Sub page for seeing list of school courses with exam times
 */
@SuppressLint("InflateParams")
public class SchoolCourseListForExamsSubPage extends AbstractSchoolCourseListSubPage {


	/**
	 * Keyed by school course id. It is filled from the exam-time query run for the local course
	 * list.
	 */
	private final Map<Integer, List<SchoolCourseExamTime>> localCourseIdToExamTimeListMap;
	/**
	 * Ids of courses that have at least one exam time. It is only added to, never cleared, so ids
	 * from earlier queries stay.
	 */
	private final Set<Integer> courseWithExamIdSet;
	
	//Search
	private final Map<Integer, List<SchoolCourseExamTime>> searchResultCourseIdToExamTimeListMap;

	
	public SchoolCourseListForExamsSubPage(MainView mainView) {
		super(mainView);
		
		this.localCourseIdToExamTimeListMap = new HashMap<>();
		this.courseWithExamIdSet = new TreeSet<>();
		this.searchResultCourseIdToExamTimeListMap = new HashMap<>();		
	}
	

	@Override
	public void viewAdded() {
		super.viewAdded();

		// Shown each time the page is added, but only when the text is non-empty.
		String specialExamPopupText = OLLController.getSpecialExamPopupText(this.controller.getMainActivity());
		if(!Utils.isStringNullOrEmpty(specialExamPopupText)) {
			AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(this.controller.getMainActivity()).setMessage(specialExamPopupText));
		}
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.exams;
	}


	@Override
	protected int getEmptyStateTextViewTextResId() {
		return R.string.school_course_exams_empty_state_text;
	}
	
	/**
	 * Handles call back from querying webservice for school course exam times. 
	 * Clears the map, then groups the received exam times by school course id.
	 * For each new course id found, the id is added to the set and a course is added to the list, when given.
	 * 
	 * @param map to be set
	 * @param resourcesList of SchoolCourseExamTime from webservice
	 * @param idSet either a local or searched Course idSet; null OK
	 * @param courseList either a local or searched Course list; null OK
	 */
	private void setMapWithWSQueryResult(Map<Integer, List<SchoolCourseExamTime>> map, ResourcesListResource<SchoolCourseExamTime> resourcesList, @Nullable Set<Integer> idSet, @Nullable List<SchoolCourse> courseList) {
		map.clear();
		if(resourcesList != null) {
			// Example: exam times a and b for course 7 and c for course 9 give {7:[a,b], 9:[c]}.
			// They add 7 and 9 to idSet and add two courses to courseList, each with an empty
			// description.
			for(SchoolCourseExamTime element : resourcesList.resourcesList) {
				List<SchoolCourseExamTime> list1 = map.get(element.school_course_id);
				if(list1 == null) {
					list1 = new ArrayList<>();
					map.put(element.school_course_id, list1);
					if(idSet != null) {
						idSet.add(element.school_course_id);
					}
					if(courseList != null) {
						courseList.add(new SchoolCourse(element.school_course_id, element.course_name, element.course_code, ""));
					}
				}
				list1.add(element);
			}
		}
	}
	

	@Override
	protected void getFilteredItemList(final List<Object> rawLocalItemList, final Callback<List<Object>> filteredListCallBack) {
		// clearing is done in the setMap... method
		Set<Integer> courseIdSet = new TreeSet<>();

		//Only display courses who have exam times
		for(SchoolCourseInfo curr : (List<SchoolCourseInfo>)(Object) rawLocalItemList) {
			if(curr != null && curr.course != null) {
				// Course server ids are collected, not local ids, because the exam-time query and
				// the map keys use them.
				courseIdSet.add(curr.course.id);
			}
		}
		this.controller.getWebserviceAPISubController().getSchoolCourseExamTimes(courseIdSet , new GetRequestCallBack<ResourcesListResource<SchoolCourseExamTime>>() {
			@Override
			protected void requestResult(ResourcesListResource<SchoolCourseExamTime> resources_list){
				setMapWithWSQueryResult(localCourseIdToExamTimeListMap, resources_list, courseWithExamIdSet, null);
				// The parent's filtering runs only after courseWithExamIdSet has been filled in
				// this callback, since passesFilter reads that set.
				SchoolCourseListForExamsSubPage.super.getFilteredItemList(rawLocalItemList, filteredListCallBack);
			}
		});
	}
	

	@Override
	protected boolean passesFilter(@NonNull Object element) {
		// Only courses with an id in courseWithExamIdSet pass, so courses without exam times are
		// hidden.
		return element instanceof SchoolCourseInfo && this.courseWithExamIdSet.contains(((SchoolCourseInfo) element).course.id);
	}
	

	@Override
	protected void actionClickSchoolCourse(SchoolCourse schoolCourse, OLLAUIActionListenerCallback callback) {
		
		if(schoolCourse == null) return;

		//Note: Currently this does nothing except open a sub pg
		List<SchoolCourseExamTime> courseExamTimesList = this.localCourseIdToExamTimeListMap.get(schoolCourse.id);
		//not found in the local results
		if(courseExamTimesList == null) {
			//checks if the dataItem is from search result list
			courseExamTimesList = this.searchResultCourseIdToExamTimeListMap.get(schoolCourse.id);
			//if the dataItem is not from search result
			if(courseExamTimesList == null) {
				//do not proceed
				return;
			}
		}
		this.openPage(new SchoolCourseExamTimesSubPage(this.mainView, courseExamTimesList));
	}

	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.EXAM_SEARCH;
	}
	

	
	@Override
	@Nullable
	protected AbstractListAndSearchSubPage.SearchHandler<SchoolCourse> createSearchHandler() {
		return new AbstractListAndSearchSubPage.SearchHandler<SchoolCourse>() {
			@Override
			public void performSearch(String searchQuery, final Callback<List<SchoolCourse>> searchResultCallback) {
				
				SchoolCourseListForExamsSubPage.this.controller.getWebserviceAPISubController().getSchoolCourseExamTimes(searchQuery, new GetRequestCallBack<ResourcesListResource<SchoolCourseExamTime>>() {
					@Override
					protected void requestResult(ResourcesListResource<SchoolCourseExamTime> resources_list) {
						//create a helper list so that we could call back
						List<SchoolCourse> list = new ArrayList<>();
						// A course that appears in several exam times is listed only once in the
						// results.
						setMapWithWSQueryResult(SchoolCourseListForExamsSubPage.this.searchResultCourseIdToExamTimeListMap, resources_list, null, list);
						//helper list now has no duplicate entries, rather than response list has duplicates
						searchResultCallback.result(list);
					}
				});
				
			}

			@Override
			public int getNoSearchResultTextResId() {
				return R.string.no_exam_times_found;
			}

			@Nullable
			@Override
			public Runnable getNoSearchResultClickRunnable() {
				// No action is offered when a search returns no results.
				return null;
			}
		};
	}

}
