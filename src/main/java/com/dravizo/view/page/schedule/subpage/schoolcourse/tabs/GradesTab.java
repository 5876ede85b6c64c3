/*
 * Shows the course's grades, one row per semester, in a tab that is added to the view pager the
 * first time a refresh finds data. A refresh reads the course's extra info entries and the
 * semester list from the shared CoursePageCommonInfo. It matches each entry to a semester by
 * calendar id and lists the semester name with that entry. GradeViewHolder draws each row:
 * semester name, grading mode, and final grade on a branded rounded background.
 */
package com.dravizo.view.page.schedule.subpage.schoolcourse.tabs;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.app.AppBranding;
import com.dravizo.androidutils.view.drawables.RoundedRectDrawable;
import com.dravizo.androidutils.view.uicomponents.listview.OLLAListView;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.tabview.OLLViewPagerWrapper;
import com.dravizo.controller.OLLController;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.subresource.SchoolCourseExtraInfo;
import com.dravizo.utils.Utils;
import com.dravizo.utils.tuple.Tuple2NN;
import com.dravizo.view.MainView;
import com.dravizo.view.uicomponents.AbstractOLLViewHolder;

import java.util.HashMap;
import java.util.Map;

public class GradesTab {
	
	
	private final OLLController controller;
	
	private final OLLViewPagerWrapper viewPager;
	
	private final CoursePageCommonInfo coursePageCommonInfo;


	
	/** List adapter for the grades list view */
	private OLLArrayAdapter<Tuple2NN<String, SchoolCourseExtraInfo>> gradesListAdapter = null;
	


	public GradesTab(MainView mainView, OLLViewPagerWrapper viewPager, CoursePageCommonInfo coursePageCommonInfo) {
		this.controller = mainView.getController();
		this.viewPager = viewPager;
		this.coursePageCommonInfo = coursePageCommonInfo;
	}
	

	/**
	 * These early returns happen before the adapter is cleared. Until there is course info with
	 * extra info and at least one semester, no tab is created, and a later refresh with such
	 * missing data leaves the previous rows in place.
	 */
	public void refreshListAdapterGradesRun(){
		
		if(this.coursePageCommonInfo.schoolCourseInfo == null){return;}
		if(this.coursePageCommonInfo.schoolCourseInfo.course == null){return;}
		if(this.coursePageCommonInfo.schoolCourseInfo.course.extra_info.isEmpty()){return;}
		if(this.coursePageCommonInfo.semestersList.isEmpty()){return;}
		
		// Keyed by global calendar id because extra info entries refer to calendars by
		// calendar_id; if two calendars share an id, the later one wins.
		Map<Integer, UserCalendar> calendarsById = new HashMap<Integer, UserCalendar>();
		for(UserCalendar calendar : this.coursePageCommonInfo.semestersList){
			calendarsById.put(calendar.id, calendar);
		}
		
		// A non-null adapter means the tab already exists; creating it again would add a second
		// grades tab.
		if(this.gradesListAdapter == null){
			// Create the tab and it's list adapter if this is the first call 
			OLLAListView tabListView = new OLLAListView(this.controller.getMainActivity());
			this.viewPager.addTabView(tabListView, this.controller.getMainActivity().getString(R.string.grades));
			this.viewPager.setTabsColors(AppBranding.getBrandingColorForUIControl(this.controller.getMainActivity()), Color.GRAY);
			
			this.gradesListAdapter = new OLLArrayAdapter<Tuple2NN<String, SchoolCourseExtraInfo>>(this.controller.getMainActivity(), android.R.layout.simple_list_item_1) {

				@Override
				protected boolean ollIsEnabled(int position){
					return false;
				}
				
				@Override
				@NonNull
				public View ollGetView(int position, View convertView, ViewGroup parent){

					Tuple2NN<String, SchoolCourseExtraInfo> item = this.getItem(position);
					return GradeViewHolder.getViewHolderRootView(GradesTab.this.controller.getMainView(), parent, convertView, item);
				}
				
			};
			tabListView.setAdapter(this.gradesListAdapter);	
			
		}
		
		this.gradesListAdapter.clear();
		
		// at most one grade per known semester
		
		for(SchoolCourseExtraInfo courseExtraInfo : this.coursePageCommonInfo.schoolCourseInfo.course.extra_info){
			// Removing the calendar from the map is what limits the list to one row per semester.
			// For entries with calendar ids 5, 5 and 9 where only 5 is known, only the first entry
			// for 5 is listed. The second finds nothing left in the map, and 9 is never in it.
			UserCalendar calendar = calendarsById.remove(Integer.valueOf(courseExtraInfo.calendar_id));
			
			if(calendar == null){continue;}
			
			this.gradesListAdapter.add(new Tuple2NN<String, SchoolCourseExtraInfo>(calendar.name, courseExtraInfo));
		}

	}
	



	
	/**
	 * Row view for one grade, holding the semester name and the extra info entry.
	 */
	public static final class GradeViewHolder extends AbstractOLLViewHolder<Tuple2NN<String, SchoolCourseExtraInfo>>{

		
		// List Element layout components
		
		private final TextView semesterNameTextView;
		private final TextView gradingModeTextView;
		private final TextView gradeTextView;
	
		
		public GradeViewHolder(@NonNull MainView mainView, ViewGroup parent) {
			super(mainView, parent);
			
			this.semesterNameTextView = (TextView) this.rootView.findViewById(R.id.component_school_course_grade_semester_name_textview);
			this.gradingModeTextView = (TextView) this.rootView.findViewById(R.id.component_school_course_grade_grading_mode_textview);
			this.gradeTextView = (TextView) this.rootView.findViewById(R.id.component_school_course_grade_grade_textview);
			
			// The grade text gets a rounded rectangle in the app's branding color as its
			// background.
			RoundedRectDrawable bgDrawable = new RoundedRectDrawable(this.controller.getMainActivity(), AppBranding.getBrandingColorForUIControl(controller.getMainActivity()));		
			AndroidUtils.setBackgroundDrawable(this.gradeTextView, bgDrawable);
			
		}
		
		public static View getViewHolderRootView(MainView mainView, ViewGroup parent, View oldView, Tuple2NN<String, SchoolCourseExtraInfo> data){
			// Delegates to the generic AbstractOLLViewHolder helper, passing this class along with
			// the old view and the item.
			return AbstractOLLViewHolder.getViewHolderRootView(GradeViewHolder.class, mainView, parent, oldView, data);
		}
		
		@Override
		protected int getLayoutResId(){
			return R.layout.component_school_course_grade;
		}
		
		@Override
		protected void setViewHolderContent(Tuple2NN<String, SchoolCourseExtraInfo> item) {
			this.semesterNameTextView.setText(item.get1());
			
			SchoolCourseExtraInfo courseExtraInfo = item.get2();
			
			// A null or empty final grade is shown as the n/a string.
			String finalGrade = Utils.isStringNullOrEmpty(courseExtraInfo.final_grade) ? this.controller.getMainActivity().getString(R.string.n_a) : courseExtraInfo.final_grade;
			
			this.gradingModeTextView.setText(this.mainView.getController().getMainActivity().getString(R.string.grading_mode_x, courseExtraInfo.grading_mode_str));
			this.gradeTextView.setText(finalGrade);
		}
		
	}
	
	


}
