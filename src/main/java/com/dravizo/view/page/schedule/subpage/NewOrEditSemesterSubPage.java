/*
 * One page both creates and edits a term calendar: a null calendarToEdit means create mode,
 * otherwise edit mode. The mode decides the analytics context, the title, whether the delete
 * button shows, and whether validation creates a calendar or modifies the existing one by its
 * local id. Field values come from the UISemesterInfo built in initComponents. viewAdded and
 * actionValidateButton both read it, so initComponents must run before either.
 */
package com.dravizo.view.page.schedule.subpage;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.app.AppBranding;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.uidatainfo.UISemesterInfo;

public class NewOrEditSemesterSubPage extends AbstractSubPage {

	/**
	 * Null in create mode. It is never reassigned, so the mode is fixed for the life of the page.
	 */
	@Nullable
	private final UserCalendar calendarToEdit;

	private UISemesterInfo semesterInfo;

	public NewOrEditSemesterSubPage(MainView mainView, @Nullable UserCalendar _calendarToEdit) {
		super(mainView);
		this.calendarToEdit = _calendarToEdit;
	}

	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		if(this.calendarToEdit == null) {
			return OLLAAppContext.ADD_SEMESTER;
		}

		return OLLAAppContext.SEMESTER_DETAILS;
	}

	@Override
	public int getLayoutID() {
		return R.layout.subpage_new_or_edit_semester;
	}

	@Override
	protected String getTitleString() {
		if(this.calendarToEdit == null) {
			return this.controller.getMainActivity().getString(R.string.new_term);
		} else {
			// In edit mode the title is the calendar's own name rather than a string resource.
			return this.calendarToEdit.name;
		}
	}

	@Override
	public void initComponents(View subView) {
		this.semesterInfo = new UISemesterInfo(this.controller, this.calendarToEdit, subView);

		final View deleteButton = subView.findViewById(R.id.subpage_edit_semester_semester_delete_button);
		if (this.calendarToEdit == null) {
			deleteButton.setVisibility(View.GONE);
		} else {

			// Integration course calendars keep the delete button but lose the validate button, so
			// from this page they can be removed but not saved.
			if (this.calendarToEdit.type == UserCalendar.CALENDAR_TYPE_INTEGRATION_COURSES) {
				//this calendar type cannot be modified
				this.setValidateButtonVisible(false);
			}

			deleteButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.SEMESTER_DELETE_BUTTON) {

				@Override
				public void onClickImpl(View view, OLLAUIActionListenerCallback uiActionListenerCallback) {
					deleteButtonAction();
					uiActionListenerCallback.onUIActionCompleted();
				}
			});
		}
	}

	@Override
	public void viewAdded() {
		super.viewAdded();
		// The keyboard is raised only when the name field is enabled, so a disabled field never
		// receives it.
		if (this.semesterInfo.semesterNameEditText.isEnabled()) {
			AndroidUtils.showSoftKeyboard(this.controller.getMainActivity(), this.semesterInfo.semesterNameEditText);
		}
	}

	private void deleteButtonAction() {
		// The button gets no listener in create mode. This guard still keeps the runnable from
		// reading calendarToEdit.local_id without a calendar.
		if(this.calendarToEdit == null) {
			return;
		}

		Runnable deleteRunnable = new Runnable() {

			@Override
			public void run() {
				controller.getScheduleManager().applyCalendarDelete(calendarToEdit.local_id);
				closeSubPage();
			}
		};

		// Deletion runs only from the dialog's yes option, and the page closes after the delete is
		// applied. Choosing no leaves the calendar and the page as they are.
		AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(this.controller.getMainActivity())
				.setMessage(R.string.remove_term_question)
				.setYesOptionText(R.string.yes)
				.setNoOptionText(R.string.no)
				.setYesActionRunnable(deleteRunnable)
				);
	}

	@Override
	protected void actionValidateButton(OLLAUIActionListenerCallback uiActionListenerCallback) {

		// An empty or null name stops the save with a dialog and keeps the page open.
		if(Utils.isStringNullOrEmpty(this.semesterInfo.getName())) {
			AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(this.controller.getMainActivity())
					.setMessage(R.string.term_name_cannot_be_empty)
					);
			return;
		}

		Integer color = this.semesterInfo.getColor();
		// Create passes the color as read, possibly null, while modify below replaces a null color
		// with the branding color for UI controls.
		if (this.calendarToEdit == null) {
			this.controller.getScheduleManager().applySemesterCalendarCreate(
					color,
					this.semesterInfo.getName(),
					this.semesterInfo.getStartDateMillis(),
					this.semesterInfo.getEndDateMillis()
					);

		} else {

			if (color == null) {
				color = AppBranding.getBrandingColorForUIControl(this.controller.getMainActivity());
			}

			this.controller.getScheduleManager().applyCalendarModify(
					this.calendarToEdit.local_id,
					color,
					this.semesterInfo.getName(),
					this.semesterInfo.getStartDateMillis(),
					this.semesterInfo.getEndDateMillis()
					);
		}

		// The page closes as soon as the request is handed to the schedule manager; no result is
		// awaited here.
		this.closeSubPage();
		uiActionListenerCallback.onUIActionCompleted();
	}

}
