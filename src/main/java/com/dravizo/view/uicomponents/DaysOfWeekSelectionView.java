/*
 * Shows seven day-of-week checkboxes, Sunday to Saturday, and translates between them and day
 * codes. Each box maps to a Calendar day constant, then through an optional DayCodeConverter to
 * the caller's code; without a converter the codes are the Calendar values themselves.
 * setSelectedDaysCodeList clears the boxes and re-checks them from a code list, and
 * getSelectedDaysCodeList rebuilds codes from the boxes' current checked state. setEditable turns
 * touch input on or off.
 */
package com.dravizo.view.uicomponents;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;

import java.util.Calendar;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

@SuppressLint("InflateParams")
public class DaysOfWeekSelectionView extends LinearLayout {

	/**
	 * List of selected day codes
	 */
	private final Set<Integer> selectedDaysCodeList = new TreeSet<>();
	/**
	 * Null means day codes are the plain Calendar constants, so Monday is 2.
	 */
	private DayCodeConverter dayCodeConverter = null;

	private boolean editable = true;

	private CheckBox sundayButton;
	private CheckBox mondayButton;
	private CheckBox tuesdayButton;
	private CheckBox wednesdayButton;
	private CheckBox thursdayButton;
	private CheckBox fridayButton;
	private CheckBox saturdayButton;

	/**
	 * Filled only in onFinishInflate, so both selection methods need the layout to have been
	 * inflated first; before that this array is null.
	 */
	private CheckBox[] daysToggleButtons;

	/**
	 * @param context
	 * @param attrs
	 * @param defStyleAttr
	 * @param defStyleRes
	 */
	@TargetApi(21)
	public DaysOfWeekSelectionView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	/**
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	@TargetApi(11)
	public DaysOfWeekSelectionView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * @param context
	 * @param attrs
	 */
	public DaysOfWeekSelectionView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param context
	 */
	public DaysOfWeekSelectionView(Context context) {
		super(context);
	}


	/* (non-Javadoc)
	 * @see android.view.View#onFinishInflate()
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		this.setOrientation(LinearLayout.HORIZONTAL);

		LayoutInflater inflater = AndroidUtils.getLayoutInflaterFromContext(this.getContext());
		// The buttons exist only after this inflate, which is why they are looked up here rather
		// than in the constructors.
		inflater.inflate(R.layout.component_days_of_week_selector_view, this, true);


		// Days of the week
		this.sundayButton = (CheckBox)this.findViewById(R.id.subpage_select_class_time_sunday_button);
		this.mondayButton = (CheckBox)this.findViewById(R.id.subpage_select_class_time_monday_button);
		this.tuesdayButton = (CheckBox)this.findViewById(R.id.subpage_select_class_time_tuesday_button);
		this.wednesdayButton = (CheckBox)this.findViewById(R.id.subpage_select_class_time_wednesday_button);
		this.thursdayButton = (CheckBox)this.findViewById(R.id.subpage_select_class_time_thursday_button);
		this.fridayButton = (CheckBox)this.findViewById(R.id.subpage_select_class_time_friday_button);
		this.saturdayButton = (CheckBox)this.findViewById(R.id.subpage_select_class_time_saturday_button);

		this.daysToggleButtons = new CheckBox[] {this.sundayButton, this.mondayButton, this.tuesdayButton, this.wednesdayButton, this.thursdayButton, this.fridayButton, this.saturdayButton};
	}

	/**
     * Completely ignore touch events when the view is not editable.
     */
	@Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
		// When the view is not editable, returning false without calling super keeps touches from
		// reaching the checkboxes, so the user can't change them while setSelectedDaysCodeList
		// still can.
		if (this.editable) {
			return super.dispatchTouchEvent(ev);
		}

    	return false;
    }

	/**
	 *
	 * @param dayCode
	 * @return the day code option to select
	 */
	private int gregorianToCustomDayCode(int dayCode) {
		if (this.dayCodeConverter == null) {
			return dayCode;
		}
		return this.dayCodeConverter.gregorianToCustomDayCode(dayCode);
	}

	/**
	 *
	 * @param toggleButton
	 * @return the selected day gregorian code
	 */
	private int getToggleButtonGregorianDayCode(CheckBox toggleButton) {
		if (toggleButton == this.sundayButton) {
			return Calendar.SUNDAY;
		}
		if (toggleButton == this.mondayButton) {
			return Calendar.MONDAY;
		}
		if (toggleButton == this.tuesdayButton) {
			return Calendar.TUESDAY;
		}
		if (toggleButton == this.wednesdayButton) {
			return Calendar.WEDNESDAY;
		}
		if (toggleButton == this.thursdayButton) {
			return Calendar.THURSDAY;
		}
		if (toggleButton == this.fridayButton) {
			return Calendar.FRIDAY;
		}
		if (toggleButton == this.saturdayButton) {
			return Calendar.SATURDAY;
		}
		// Fallback for a box that is not one of the seven fields; every box in daysToggleButtons
		// matches one of the checks above.
		return Calendar.SUNDAY;
	}

	private int getToggleButtonDayCode(CheckBox toggleButton) {
		return this.gregorianToCustomDayCode(this.getToggleButtonGregorianDayCode(toggleButton));
	}


	/**
	 *
	 * @param toggleButton
	 */
	private void checkToggleButtonIfMatchingDayCode(CheckBox toggleButton) {
		// Example without a converter: with selection {2, 4}, the Monday box (code 2) and the
		// Wednesday box (code 4) get checked.
		int buttonDayCode = this.getToggleButtonDayCode(toggleButton);
		for (Integer daysOfWeek : this.selectedDaysCodeList) {
			if (daysOfWeek.intValue() == buttonDayCode) {
				// This only ever checks a box; unchecking relies on setSelectedDaysCodeList
				// clearing every box first.
				toggleButton.setChecked(true);
				return; // stop checking other days
			}
		}
	}

	private void updateToggleButtonsState() {
		for (CheckBox toggleButton : this.daysToggleButtons) {
			this.checkToggleButtonIfMatchingDayCode(toggleButton);
		}
	}

	/**
	 * @return the day codes of the checked buttons
	 */
	public Set<Integer> getSelectedDaysCodeList() {

		// Built from the checkboxes, not from selectedDaysCodeList, so it reflects user toggles;
		// the codes are converted ones and come out in ascending order.
		Set<Integer> result = new TreeSet<>();
		for (CheckBox toggleButton : this.daysToggleButtons) {
			if (toggleButton.isChecked()) {
				result.add(this.gregorianToCustomDayCode(this.getToggleButtonGregorianDayCode(toggleButton)));
			}
		}

		return result;
	}

	public void setSelectedDaysCodeList(List<Integer> _selectedDaysCodeList) {
		// Reset the stored codes and every box before applying the new list, because the check
		// step can only turn boxes on.
		this.selectedDaysCodeList.clear();
		for (CheckBox toggleButton : this.daysToggleButtons) {
			toggleButton.setChecked(false);
		}

		if (_selectedDaysCodeList != null) {
			// Returns with all boxes unchecked and nothing stored, so a list like [-1, 3] selects
			// no day.
			if (_selectedDaysCodeList.contains(-1)) {// a day code of -1 hides the selector
				this.setVisibility(View.GONE);

				return;
			}
			else {
				this.selectedDaysCodeList.addAll(_selectedDaysCodeList);
			}
			this.updateToggleButtonsState();
		}

		// A null list also ends here: the view is visible with no day checked.
		this.setVisibility(View.VISIBLE);
	}

	/**
	 * @param editable the new editable value
	 */
	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public interface DayCodeConverter {
		/**
		 * Receives a Calendar constant from SUNDAY (1) to SATURDAY (7) and returns the code used
		 * in the lists passed to and returned by this view.
		 */
		int gregorianToCustomDayCode(int gregorianDayCode);
	}

	public void setDayCodeConverter(DayCodeConverter _daysOfWeekDayCodeConverter) {
		this.dayCodeConverter = _daysOfWeekDayCodeConverter;
	}
}
