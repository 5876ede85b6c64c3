/*
 * Builds the semester edit form: a name field, linked start and end date inputs and a colour
 * selector, filled from an existing semester or from defaults for a new one. Ongoing semesters and
 * integration-course calendars get their name and date buttons locked. The getters read the user's
 * current choices back.
 */
package com.dravizo.view.uidatainfo;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.app.AppBranding;
import com.dravizo.controller.OLLController;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.view.uicomponents.radiobuton.ColorSelectionView;
import com.dravizo.view.uidatainfo.time.UIDateEndTimeInfo;
import com.dravizo.view.uidatainfo.time.UIDateIntervalInfo;
import com.dravizo.view.uidatainfo.time.UIDateStartTimeInfo;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class UISemesterInfo {

	public final EditText semesterNameEditText;
	
	private final UIDateStartTimeInfo startDateInfo;
	private final UIDateEndTimeInfo endDateInfo;
	
	private final ColorSelectionView colorSelectionRadio;


	/**
	 * Creates a new instance of UISemester info
	 * @param controller the controller
	 * @param semester the semester to edit or null to create a new one
	 * @param rootContainer the rootContainer
	 */
	public UISemesterInfo(OLLController controller, @Nullable UserCalendar semester, View rootContainer) {

		this.semesterNameEditText = (EditText) rootContainer.findViewById(R.id.component_semester_info_edition_name_edittext);

		GregorianCalendar startDateCalendar = null;
		GregorianCalendar endDateCalendar = null;

		// New and ongoing semesters both start from today and ignore any stored dates; day 15 of
		// month 3 of year N gives an end of day 15 of month 3 of year N+1, and on day 29 of month
		// 2 the lenient GregorianCalendar rolls a non-leap following year to day 1 of month 3.
		if ((semester == null) || semester.isOnGoing()) {
			//create a new calendar for today
			startDateCalendar = controller.getScheduleManager().getTodaysDay().getGregorianCalendar();

			//end date defaults to one year after today
			endDateCalendar = new GregorianCalendar(startDateCalendar.get(Calendar.YEAR) + 1, startDateCalendar.get(Calendar.MONTH), startDateCalendar.get(Calendar.DAY_OF_MONTH));
		} else {
			// Other semesters take both dates from their stored millisecond values.
			startDateCalendar = new GregorianCalendar();
			startDateCalendar.setTimeInMillis(semester.getActiveFromValueMillis());

			endDateCalendar = new GregorianCalendar();
			endDateCalendar.setTimeInMillis(semester.getActiveUntilValueMillis());
		}

		if (semester != null) {
			AndroidUtils.setEditTextAndPlaceCursorToTheEnd(this.semesterNameEditText, semester.name);
		}

		boolean isOnGoing = (semester != null) && semester.isOnGoing();
		// Both date inputs get 1 button normally and 3 for an ongoing semester.
		int startEndDateNumberOfButtons = 1;
		if (isOnGoing) {
			startEndDateNumberOfButtons = 3;
		}

		this.startDateInfo = new UIDateStartTimeInfo(controller.getMainActivity(), startDateCalendar, rootContainer, startEndDateNumberOfButtons) {
			@Override
			protected int getTextViewTextResId() {
				return R.string.start_date;
			}
		};

		this.endDateInfo = new UIDateEndTimeInfo(controller.getMainActivity(), endDateCalendar, rootContainer, startEndDateNumberOfButtons) {
			@Override
			protected int getTextViewTextResId() {
				return R.string.end_date;
			}
		};
		new UIDateIntervalInfo(this.startDateInfo, this.endDateInfo, 31536000000l);

		// Only the name and date buttons are locked; an ongoing non-integration semester can still
		// change its colour.
		if (isOnGoing || ((semester!=null) && (semester.type == UserCalendar.CALENDAR_TYPE_INTEGRATION_COURSES))) {
			this.semesterNameEditText.setEnabled(false);

			this.startDateInfo.setButtonsEnabled(false);
			this.endDateInfo.setButtonsEnabled(false);
		}

		//prepare colour selection
		View colorSelectionContainer = rootContainer.findViewById(R.id.subpage_edit_semester_semester_color_selection_container);
		this.colorSelectionRadio = (ColorSelectionView) rootContainer.findViewById(R.id.subpage_edit_semester_semester_color_selection_radio);

		//set current colour
		if (semester == null) {
			colorSelectionContainer.setVisibility(View.VISIBLE);
			// A new semester defaults to the first colour in the selector.
			this.colorSelectionRadio.selectIndex(0);
		} else if (semester.type == UserCalendar.CALENDAR_TYPE_INTEGRATION_COURSES) {
			//type 10 calendars are not editable here
			colorSelectionContainer.setVisibility(View.GONE);
		} else {
			colorSelectionContainer.setVisibility(View.VISIBLE);
			// An unparsable stored colour falls back to the branding colour for UI controls.
			this.colorSelectionRadio.selectColor(AndroidUtils.parseColor(semester.color, AppBranding.getBrandingColorForUIControl(controller.getMainActivity())));
		}
	}

	/**
	 * May be null; for integration-course calendars the selector is hidden and no colour is
	 * selected here.
	 */
	@Nullable
	public Integer getColor() {
		return this.colorSelectionRadio.getSelectedColor();
	}
	public long getEndDateMillis() {
		return this.endDateInfo.getTimeInMillis();
	}

	public String getName() {
		return this.semesterNameEditText.getText().toString();
	}
	public long getStartDateMillis() {
		return this.startDateInfo.getTimeInMillis();
	}


}
