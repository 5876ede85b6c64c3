/*
 * Loads the user's school courses asynchronously and shows them as a selectable list ending with a
 * "none" row. Courses are deduplicated before display, and the adapter is set on the UI thread
 * once the data arrives. Tapping a row passes the chosen course, or null for "none", to the
 * subclass hook and then closes the page.
 */
package com.dravizo.view.page.schedule.subpage;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAOnItemClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.schedule.eventinfo.SchoolCourseInfo;
import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.utils.Callback;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses decide what a selection means by implementing schoolCourseSelected; this class only
 * fetches, shows and reports.
 */
public abstract class SelectClassSubPage extends AbstractSubPage {
	
	private ListView coursesListView;
	
	
	public SelectClassSubPage (MainView mainView) {
		super(mainView);
	}

	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext () {
		return OLLAAppContext.SELECT_FROM_CURRENT_CLASSES;
	}
	
	@Override
	protected int getTitleStringResId () {
		return R.string.select_class;
	}

	@Override
	public int getLayoutID () {
		return R.layout.subpage_select_class;
	}
	
	@Override
	public void initComponents (View view) {
		this.coursesListView = (ListView) view.findViewById(R.id.subpage_select_class_listview);
		
		// The result arrives through a callback, so the list is built inside it and then posted to
		// the UI thread, because the adapter must be set there.
		this.controller.getScheduleManager().getSchoolCoursesList(new Callback<List<SchoolCourseInfo>>() {
			@Override
			public void result (@Nullable List<SchoolCourseInfo> schoolCourseInfosList) {
				final List<SchoolCourseInfo> correctlyFilteredSchoolCourseInfosList = new ArrayList<>();
				// Keeps only the first info for each course local_id, e.g. two infos with local_id
				// 7 give one row. Infos whose course is null are dropped entirely.
				List<Integer> addedCourseIds = new ArrayList<>();
				if (schoolCourseInfosList != null) {
					for (SchoolCourseInfo schoolCourseInfo : schoolCourseInfosList) {
						if (schoolCourseInfo.course != null && !addedCourseIds.contains(schoolCourseInfo.course.local_id)) {
							addedCourseIds.add(schoolCourseInfo.course.local_id);
							correctlyFilteredSchoolCourseInfosList.add(schoolCourseInfo);
						}
					}
				}
				// The null entry is appended even when the fetched list is null, so the page
				// always offers at least the "none" row, and it is always last.
				correctlyFilteredSchoolCourseInfosList.add(null);  // add none option
				SelectClassSubPage.this.controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run () {
						SelectClassSubPage.this.setSchoolCoursesListRun(correctlyFilteredSchoolCourseInfosList);
					}
				});
			}
		});
	}
	
	
	private void setSchoolCoursesListRun (final List<SchoolCourseInfo> schoolCourseInfosList) {
		
		this.coursesListView.setAdapter(new OLLArrayAdapter<SchoolCourseInfo>(this.controller.getMainActivity(), android.R.layout.simple_list_item_1, schoolCourseInfosList) {
			@NonNull
			@Override
			public View ollGetView (int position, View convertView, ViewGroup parent) {
				// Guards against a position past the end, treating it like the null "none" row
				// instead of failing in getItem.
				SchoolCourseInfo schoolCourseInfo = position >= this.getCount() ? null : this.getItem(position);
				
				SimpleListElementDisplay.SLEDParams.Builder builder = new SimpleListElementDisplay.SLEDParams.Builder();
				if (schoolCourseInfo == null || schoolCourseInfo.course == null) {
					// If we just want to select none
					builder.setTitle(SelectClassSubPage.this.controller.getMainActivity().getString(R.string.none));
					
				} else {
					
					builder.setTitle(schoolCourseInfo.course.course_code);
					
					if (!Utils.isStringNullOrEmpty(schoolCourseInfo.course.course_name)) {
						builder.setShortDescription(schoolCourseInfo.course.course_name);
					}
					if (!Utils.isStringNullOrEmpty(schoolCourseInfo.course.course_description)) {
						builder.setLongDescription(schoolCourseInfo.course.course_description);
					}
				}
				return SimpleListElementDisplay.getViewForListAdapter(SelectClassSubPage.this.controller.getMainActivity(), convertView, parent, builder);
			}
		});
		
		// We are done loading
		this.setWaitViewVisible(false);
		
		this.coursesListView.setOnItemClickListener(new OLLAOnItemClickListener(OLLAAppAction.ROW_SELECTION) {
			@Override
			protected void onItemClickImpl (AdapterView<?> parent, View view, int position, long id, OLLAUIActionListenerCallback uiActionListenerCallback) {
				// The position indexes the same list given to the adapter, so the trailing null
				// row yields null here.
				SchoolCourseInfo schoolCourseInfo = schoolCourseInfosList.get(position);
				// The subclass is notified before the page closes, and it receives null for the
				// "none" row.
				SelectClassSubPage.this.schoolCourseSelected(schoolCourseInfo == null ? null : schoolCourseInfo.course);
				SelectClassSubPage.this.closeSubPage();
				
				// Analytics gets the course's id field rather than local_id, and null when "none"
				// was picked.
				uiActionListenerCallback.onUIActionCompleted(schoolCourseInfo != null && schoolCourseInfo.course != null ? Integer.valueOf(schoolCourseInfo.course.id) : null);
			}
		});
		
	}
	
	protected abstract void schoolCourseSelected (SchoolCourse schoolCourse);
	
}
