/*
 * Binds a course's detail view: code, title, optional description, and buttons that open course
 * material and exam time subpages. The two lists are owned by this object and are refilled by the
 * update methods. The update methods also show each button only when its list is non-empty. The
 * click handlers read the lists when clicked, so they always see the latest update.
 */
package com.dravizo.view.page.schedule.subpage.schoolcourse.tabs;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.SchoolCourseExamTime;
import com.dravizo.studentlifemobileapi.resource.SchoolCourseMaterial;
import com.dravizo.view.MainView;
import com.dravizo.view.page.schedule.subpage.schoolcourse.SchoolCourseExamTimesSubPage;
import com.dravizo.view.page.schedule.subpage.schoolcourse.SchoolCourseMaterialListSubPage;

import java.util.ArrayList;
import java.util.List;

public class SchoolCourseDetailsUI {
	
	@NonNull
	public final View rootView;
	@NonNull
	private final TextView codeTextView;
	@NonNull
	private final TextView titleTextView;
	@NonNull
	private final TextView descriptionTextView;
	@NonNull
	private final View courseMaterialsButton;
	@NonNull
	private final View examsButton;

	
	@NonNull
	private final List<SchoolCourseMaterial> courseMaterialList = new ArrayList<>();
	@NonNull
	private final List<SchoolCourseExamTime> examTimesList = new ArrayList<>();
	
	public SchoolCourseDetailsUI(@NonNull MainView _mainView, @NonNull View rootView) {
		// With no listener, the add classes button is always hidden.
		this(_mainView, rootView, null);
	}
	
	public SchoolCourseDetailsUI(@NonNull MainView _mainView, @NonNull View rootView, @Nullable View.OnClickListener addToScheduleButtonListener) {
		AndroidUtils.createDummyInterceptingClickListener(rootView);
		this.rootView = rootView;
		this.codeTextView = (TextView) rootView.findViewById(R.id.subpage_school_course_details_content_code_textview);
		this.titleTextView = (TextView) rootView.findViewById(R.id.subpage_school_course_details_content_title_textview);
		this.descriptionTextView = (TextView) rootView.findViewById(R.id.subpage_school_course_details_content_description_textview);
		View addClassesButton = rootView.findViewById(R.id.subpage_school_course_details_content_add_classes_button);
		this.courseMaterialsButton = rootView.findViewById(R.id.subpage_school_course_details_content_course_material_button);
		this.examsButton = rootView.findViewById(R.id.subpage_school_course_details_content_exams_button);
		
		// The add classes button keeps its place only when a listener is given and the schedule
		// manager allows custom course times; otherwise it is removed from layout.
		if(addToScheduleButtonListener != null && _mainView.getController().getScheduleManager().isCustomCourseTimesEnabled()){
			addClassesButton.setOnClickListener(addToScheduleButtonListener);
		}
		else{
			addClassesButton.setVisibility(View.GONE);
		}
		
		this.courseMaterialsButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.COURSE_DETAILS_MATERIALS_BUTTON) {
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
				
				// With an empty list a click does nothing and no completion is reported to the
				// callback.
				if(courseMaterialList.isEmpty()){return;}
				
				// The field list itself is handed to the subpage; it is the same object that later
				// updateCourseMaterials calls clear and refill.
				_mainView.openPage(new SchoolCourseMaterialListSubPage(_mainView, courseMaterialList));
				callback.onUIActionCompleted();
			}
		});
		
		this.examsButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.COURSE_DETAILS_EXAMS_BUTTON) {
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
				
				if(examTimesList.isEmpty()){return;}
				
				// The exam times field list is passed as is, the same object that
				// updateExamTimesList clears and refills.
				_mainView.openPage(new SchoolCourseExamTimesSubPage(_mainView, examTimesList));
				callback.onUIActionCompleted();
			}
		});
	}
	
	public void updateWithSchoolCourseData(@NonNull String code, @NonNull String title, @Nullable String description){
		this.codeTextView.setText(code);
		this.titleTextView.setText(title);		
		
		// A null description leaves whatever text the view already had.
		if(description != null){
			this.descriptionTextView.setText(description);
		}
		
	}
	
	/**
	 * Copies the given items into the owned list; null is treated as an empty list, which hides
	 * the button.
	 */
	public void updateCourseMaterials(@Nullable List<SchoolCourseMaterial> resourcesList){
		this.courseMaterialList.clear();
		if(resourcesList != null){
			this.courseMaterialList.addAll(resourcesList);
		}		
		this.courseMaterialsButton.setVisibility(this.courseMaterialList.isEmpty() ? View.GONE : View.VISIBLE);
	}
	
	/**
	 * Copies the wrapper's inner resourcesList; a null wrapper empties the list and hides the
	 * exams button.
	 */
	public void updateExamTimesList(@Nullable ResourcesListResource<SchoolCourseExamTime> resourcesList){
		this.examTimesList.clear();
		if(resourcesList != null){
			this.examTimesList.addAll(resourcesList.resourcesList);
		}		
		this.examsButton.setVisibility(this.examTimesList.isEmpty() ? View.GONE : View.VISIBLE);
	}
}
