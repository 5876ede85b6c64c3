/*
 * Builds the footer view of a course page, made of a reminder spinner and a delete-course button.
 * The constructor inflates the layout and wires two actions. A change of spinner value calls the
 * parent page's actionSetReminder. The button opens a yes/no dialog whose yes action closes the
 * parent page and deletes the course by its local id. updateCourseInfo reads the
 * CoursePageCommonInfo shared with the parent page to show or hide the reminder row and the delete
 * button, and to select the current reminder value.
 */
package com.dravizo.view.page.schedule.subpage.schoolcourse;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uidatainfo.UIMultiIntegerChoiceFromSpinnerInfo;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.schedule.eventinfo.SchoolCourseInfo;
import com.dravizo.view.page.schedule.subpage.schoolcourse.tabs.CoursePageCommonInfo;

/**
 * The footer is inflated with no parent, which this lint warning flags.
 */
@SuppressLint("InflateParams")
public class SchoolCourseSubPageFooter {
	
	@NonNull
	private final CoursePageCommonInfo coursePageCommonInfo;
	
	private final View rootView;
	private final View reminderContainer;
	private final UIMultiIntegerChoiceFromSpinnerInfo reminderInfo;
	private final Button deleteCourseButton;
	
	public SchoolCourseSubPageFooter (final OLLController _controller, final SchoolCourseSubPage _parentPage) {
		
		this.coursePageCommonInfo = _parentPage.coursePageCommonInfo;
		
		// Inflate layout
		LayoutInflater inflater = AndroidUtils.getLayoutInflaterFromContext(_controller.getMainActivity());
		// The layout is inflated without a parent and is not attached. The caller places it
		// through getView.
		this.rootView = inflater.inflate(R.layout.subpage_school_course_main_list_courses_footer, null, false);
		
		this.reminderContainer = rootView.findViewById(R.id.subpage_school_course_reminder_container);
		
		this.reminderInfo = new UIMultiIntegerChoiceFromSpinnerInfo(rootView.getContext(), rootView, R.id.subpage_school_course_reminder_spinner,
				R.array.courseReminderTimeStrings,
				R.array.courseReminderTimeValues,
				OLLAAppAction.REMINDER_VALUE_SELECTED) {
			
			// Link listener
			@Override
			protected void selectedValueChanged () {
				_parentPage.actionSetReminder();
			}
		};
		
		this.deleteCourseButton = (Button)this.rootView.findViewById(R.id.subpage_school_course_delete_button);
		this.deleteCourseButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.CLASS_DELETE_BUTTON) {
			
			@Override
			public void onClickImpl (View _clickedView, OLLAUIActionListenerCallback _callback) {
				
				// Runs only if the user picks yes. It closes the page before asking the schedule
				// manager to delete the course.
				Runnable deleteRunnable = new Runnable() {
					
					@Override
					public void run () {
						_parentPage.closeSubPage();
						_controller.getScheduleManager().applySchoolCourseDelete(_parentPage.coursePageCommonInfo.schoolCourseLocalId);
					}
				};
				
				AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(_controller.getMainActivity())
						.setMessage(R.string.remove_all_class_times_question)
						.setYesOptionText(R.string.yes)
						.setNoOptionText(R.string.no)
						.setYesActionRunnable(deleteRunnable)
				);
				// Completes the action as soon as the dialog is shown, not when the user answers.
				_callback.onUIActionCompleted();
			}
		});
		
	}
	
	public UIMultiIntegerChoiceFromSpinnerInfo getReminderInfo () {
		return this.reminderInfo;
	}
	
	public View getView () {
		return this.rootView;
	}
	
	
	
	public void updateCourseInfo () {
		SchoolCourseInfo schoolCourseInfo = this.coursePageCommonInfo.schoolCourseInfo;
		
		// When the course has only ongoing times, the reminder row is hidden.
		this.reminderContainer.setVisibility(this.coursePageCommonInfo.hasOnlyOnGoingCourseTimes ? View.GONE : View.VISIBLE);
		
		if (schoolCourseInfo == null) {
			// With no stored course info, index 6 is selected, and the delete button is hidden
			// because there is no course to delete.
			this.reminderInfo.selectIndex(6);
			this.deleteCourseButton.setVisibility(View.GONE);
		} else {
			// The stored reminder time is narrowed to int so it can be matched against the
			// spinner's integer values.
			this.reminderInfo.selectIndexForValue((int)schoolCourseInfo.preReminderTimeMillis);
			this.deleteCourseButton.setVisibility(View.VISIBLE);
		}
	}

}
