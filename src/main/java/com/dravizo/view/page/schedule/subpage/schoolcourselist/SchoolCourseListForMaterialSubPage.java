/*
 * Shows the course list narrowed to courses that have at least one course material on the web
 * service. getFilteredItemList gathers the course codes of the raw SchoolCourseInfo items and
 * requests the materials for those codes. It records every code that comes back in
 * courseCodeWithMaterialSet, then hands the same items to the inherited getFilteredItemList.
 * passesFilter admits only items whose course code is in that set. Tapping a course opens its page
 * on the syllabus tab, and no search is offered.
 */
package com.dravizo.view.page.schedule.subpage.schoolcourselist;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.schedule.eventinfo.SchoolCourseInfo;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.studentlifemobileapi.resource.SchoolCourseMaterial;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Callback;
import com.dravizo.view.MainView;
import com.dravizo.view.page.schedule.subpage.listandsearchpage.AbstractListAndSearchSubPage;
import com.dravizo.view.page.schedule.subpage.schoolcourse.SchoolCourseSubPage;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class SchoolCourseListForMaterialSubPage extends AbstractSchoolCourseListSubPage {

	/**
	 * Course codes that had at least one material in the latest response; rebuilt on each
	 * getFilteredItemList call and read by passesFilter.
	 */
	private final Set<String> courseCodeWithMaterialSet;
	
	public SchoolCourseListForMaterialSubPage(MainView mainView) {
		super(mainView);
		
		this.courseCodeWithMaterialSet = new TreeSet<String>();
	}

	@Override
	protected void actionClickSchoolCourse(SchoolCourse schoolCourse, OLLAUIActionListenerCallback uiActionListenerCallback) {
		
		// Passes the server id (schoolCourse.id) and opens the syllabus tab, whereas
		// SchoolCourseListSubPage passes local_id and opens the courses tab.
		this.openPage(new SchoolCourseSubPage(this.mainView, SchoolCourseSubPage.TAB_ID_SYLLABUS, schoolCourse.id, schoolCourse.course_code, schoolCourse.course_name, schoolCourse.course_description));
		
	}
	
	@Nullable
	@Override
	protected AbstractListAndSearchSubPage.SearchHandler<SchoolCourse> createSearchHandler() {
		//no search
		return null;
	}

	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.COURSE_MATERIAL_LIST;
	}

	@Override
	protected int getEmptyStateTextViewTextResId() {
		return R.string.school_course_material_empty_state_text;
	}

	@Override
	protected void getFilteredItemList(List<Object> _rawLocalItemList, final Callback<List<Object>> _callback) {

		// Clearing first makes the set reflect only the latest response; if that response is null
		// the set stays empty and passesFilter rejects every course.
		this.courseCodeWithMaterialSet.clear();
		Set<String> courseCodeSet = new TreeSet<>();
		
		if(_rawLocalItemList != null) {
			for(Object object : _rawLocalItemList) {
				// Each raw item is cast to SchoolCourseInfo without a check, so an item of any
				// other type throws ClassCastException here.
				SchoolCourseInfo scInfo = (SchoolCourseInfo) object;
				// Items with no course add no code; passesFilter rejects them too.
				if(scInfo.course != null) {
					courseCodeSet.add(scInfo.course.course_code);
				}
			}
		}
		
		// _callback is reached only from this request's result handler, so the list is filtered
		// only after the material codes are known.
		this.controller.getWebserviceAPISubController().getCourseMaterialList(courseCodeSet, new GetRequestCallBack<ResourcesListResource<SchoolCourseMaterial>>() {
			
			@Override
			protected void requestResult(ResourcesListResource<SchoolCourseMaterial> request_resource) {

				if(request_resource != null) {
					for(SchoolCourseMaterial scm : request_resource.resourcesList) {
						SchoolCourseListForMaterialSubPage.this.courseCodeWithMaterialSet.add(scm.course_code);
					}
				}
				
				// Runs the inherited filtering on the original list once the set is filled; for
				// example, raw courses A, B and C with materials returned only for B give the set
				// {B}, and only course B passes.
				SchoolCourseListForMaterialSubPage.super.getFilteredItemList(_rawLocalItemList, _callback);
			}
			
		});
		
	}
	
	@Override
	protected boolean passesFilter(@NonNull Object item) {
		// Non-SchoolCourseInfo items and items without a course return false before the set
		// lookup.
		return item instanceof SchoolCourseInfo && ((SchoolCourseInfo) item).course != null && this.courseCodeWithMaterialSet.contains(((SchoolCourseInfo) item).course.course_code);
	}
}
