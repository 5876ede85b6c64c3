/*
 * A subpage that collects a course code, name and program name, sends a single course-create
 * request, then closes and hands the result to the subclass. actionValidateButton requires a code
 * of at least 3 characters, marks the request as sent and calls the schedule manager. The
 * request's callback stores the created course (null on failure) on the UI thread and closes the
 * page. When the removal animation ends, viewAnimationRemovalOver passes the stored value to
 * schoolCourseCreated, so subclasses must handle null.
 */
package com.dravizo.view.page.schedule.subpage;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.utils.Callback;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;

public abstract class NewCourseSubPage extends AbstractSubPage {

	private final String initialCourseCode;

	private SchoolCourse createdSchoolCourse = null;
	/**
	 * Never reset: after the first accepted tap, every later validate tap returns at once, even
	 * after a failed request.
	 */
	private boolean creationRequestSent = false;

	private EditText courseCodeTextView;
	private EditText couseNameEditText;
	private EditText programNameEditText;

	public NewCourseSubPage(MainView mainView, String initialCourseCode) {
		super(mainView);
		this.initialCourseCode = initialCourseCode;
	}

	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.CLASS_CREATE;
	}

	@Override
	public int getLayoutID() {
		return R.layout.subpage_new_course;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.new_course;
	}


	@Override
	public void initComponents(View subView) {
		this.courseCodeTextView = subView.findViewById(R.id.subpage_new_course_code_textview);
		// The code field is prefilled with the constructor's code, with the cursor at the end so
		// the user can keep typing.
		AndroidUtils.setEditTextAndPlaceCursorToTheEnd(this.courseCodeTextView, this.initialCourseCode);
		this.couseNameEditText = subView.findViewById(R.id.subpage_new_course_name_edittext);
		this.programNameEditText = subView.findViewById(R.id.subpage_new_course_program_name_edittext);
	}

	@Override
	protected void actionValidateButton(OLLAUIActionListenerCallback uiActionListenerCallback) {
		if (this.creationRequestSent) {
			return; //already requested
		}

		final String courseCode = this.courseCodeTextView.getText().toString();

		// Length counts the raw text, spaces included: "ab" shows the dialog, while "MAT" passes.
		if (courseCode.length() < 3) {

			AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(this.controller.getMainActivity())
					.setMessage(this.controller.getMainActivity().getString(R.string.the_course_code_cannot_be_less_than_x_chars, 3))
					);

			return;
		}

		this.creationRequestSent = true;
		this.controller.getScheduleManager().applySchoolCourseCreate(
				courseCode,
				this.couseNameEditText.getText().toString(),
				this.programNameEditText.getText().toString(),
				new Callback<SchoolCourse>() {

					@Override
					public void result(final @Nullable SchoolCourse _schoolCourse) {
						// On failure a toast appears, but the page still closes below and
						// schoolCourseCreated receives null.
						if (_schoolCourse == null) {
							AndroidUtils.showShortToastMessage(mainView.getController().getMainActivity(), R.string.could_not_create_school_course);
						}

						controller.getMainActivity().runOnUiThread(new Runnable() {

							@Override
							public void run() {
								processSchoolCourseCreatedCallbackRun(_schoolCourse);
							}
						});
					}
				}
				);

		uiActionListenerCallback.onUIActionCompleted();
	}

	private void processSchoolCourseCreatedCallbackRun(SchoolCourse _schoolCourse) {
		// Stored before closing so that viewAnimationRemovalOver, which runs after the page is
		// removed, can read it.
		this.createdSchoolCourse = _schoolCourse;
		this.closeSubPage();
	}

	protected abstract void schoolCourseCreated(SchoolCourse schoolCourse);

	@Override
	public void viewAnimationRemovalOver() {
		// Passes null when nothing was stored, either because creation failed or because removal
		// ended before the callback stored a result.
		this.schoolCourseCreated(this.createdSchoolCourse);
	}
}
