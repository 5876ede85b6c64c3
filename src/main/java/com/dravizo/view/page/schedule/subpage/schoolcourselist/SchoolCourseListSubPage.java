/*
 * Lists school courses and searches them by name through the web service. Selecting a course opens
 * its page on the courses tab by local id and reports the course code to the analytics callback.
 * When custom course times are enabled in the schedule manager, an empty search result becomes a
 * "new class" entry. That entry opens NewCourseSubPage pre-filled with the typed text, and a
 * course created there is then opened as if it had been clicked.
 */
package com.dravizo.view.page.schedule.subpage.schoolcourselist;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.service.AnalyticsManager;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Callback;
import com.dravizo.view.MainView;
import com.dravizo.view.page.schedule.subpage.NewCourseSubPage;
import com.dravizo.view.page.schedule.subpage.listandsearchpage.AbstractListAndSearchSubPage;
import com.dravizo.view.page.schedule.subpage.schoolcourse.SchoolCourseSubPage;

import java.util.List;

public class SchoolCourseListSubPage extends AbstractSchoolCourseListSubPage {

	public SchoolCourseListSubPage(MainView mainView) {
		super(mainView);
	}
	
	@Override
	protected void actionClickSchoolCourse(SchoolCourse schoolCourse, @Nullable OLLAUIActionListenerCallback uiActionListenerCallback) {
		// A null course opens no page and reports no analytics event.
		if(schoolCourse == null) {
			return;
		}
		
		// Uses local_id, not the server id that the material list passes.
		this.openPage(new SchoolCourseSubPage(this.mainView, SchoolCourseSubPage.TAB_ID_COURSES, schoolCourse.local_id, schoolCourse.course_code, schoolCourse.course_name, schoolCourse.course_description));
		// The callback is null when this runs after a new course is created, so that path reports
		// nothing.
		if(uiActionListenerCallback != null) {
			AnalyticsManager.EventPropertiesBuilder eventPropertiesBuilder = new AnalyticsManager.EventPropertiesBuilder();
			eventPropertiesBuilder.set(AnalyticsManager.EventProperties.OBJECT_NAME.friendlyName, schoolCourse.course_code);
			// The event carries the server id plus the course code as the object name.
			uiActionListenerCallback.onUIActionCompleted(schoolCourse.id, eventPropertiesBuilder.build());
		}
		
	}
	
	
	@Nullable
	@Override
	protected AbstractListAndSearchSubPage.SearchHandler<SchoolCourse> createSearchHandler() {
		return new AbstractListAndSearchSubPage.SearchHandler<SchoolCourse>() {

			@Override
			public void performSearch(String searchText, final Callback<List<SchoolCourse>> _callback) {
				
				// A null response reaches _callback as a null list; otherwise resourcesList is
				// passed on unchanged.
				SchoolCourseListSubPage.this.controller.getWebserviceAPISubController().getSchoolCourseByName(searchText, new GetRequestCallBack<ResourcesListResource<SchoolCourse>>() {
					
					@Override
					protected void requestResult(ResourcesListResource<SchoolCourse> request_resource) {
						if (request_resource == null) {
							_callback.result(null);
						} else {
							_callback.result(request_resource.resourcesList);
						}
					}
				});
				
			}

			@Override
			public int getNoSearchResultTextResId() {
				// Decided by the same flag as getNoSearchResultClickRunnable, so label and action
				// agree: enabled gives the "new class" label and a runnable, disabled gives the
				// no-results label and null.
				if (SchoolCourseListSubPage.this.controller.getScheduleManager().isCustomCourseTimesEnabled()) {
					return R.string.new_class;
				} else {
					return R.string.no_search_results;
				}
			}

			@Override
			public Runnable getNoSearchResultClickRunnable() {
				if (!SchoolCourseListSubPage.this.controller.getScheduleManager().isCustomCourseTimesEnabled()) {
					return null;
				}
				
				return new Runnable() {
					
					@Override
					public void run() {
						// Reads the text in the box at click time, not the text that produced the
						// empty result.
						String search_text = SchoolCourseListSubPage.this.uiSearchInfo.getSearchEditText().getText().toString();
						
						// Text shorter than the minimum search length does nothing, matching the
						// threshold used for searching.
						if (search_text.length() < AbstractListAndSearchSubPage.getMinimumSearchCharNumber()) {
							return;
						}
						
						// The keyboard is hidden and the search closed before the new page opens
						// over this one.
						AndroidUtils.hideSoftKeyboard(SchoolCourseListSubPage.this.mainView.getController().getMainActivity(), SchoolCourseListSubPage.this.uiSearchInfo.getSearchEditText());
						SchoolCourseListSubPage.this.uiSearchInfo.closeSearch();
						SchoolCourseListSubPage.this.openPage(new NewCourseSubPage(SchoolCourseListSubPage.this.mainView, search_text) {
							@Override
							protected void schoolCourseCreated(SchoolCourse schoolCourse) {
								// A null course means none was created, so nothing is opened.
								if (schoolCourse != null) {
									actionClickSchoolCourse(schoolCourse, null);
								}
							}
						});
					}
				};
				
			}
		};
	}
	
	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.CLASS_SEARCH;
	}

	@Override
	protected int getEmptyStateTextViewTextResId() {
		return R.string.school_course_empty_state_text;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.courses;
	}

}
