/*
 * Sets up the shared date-time widget for the end of an interval. It supplies the end day button,
 * the end time button, the end label and the end-time hint, and passes each constructor unchanged
 * to the base class. The ids are constants because the base constructor reads them before this
 * class is built.
 */
package com.dravizo.view.uidatainfo.time;

import android.app.Activity;
import android.view.View;

import com.dravizo.R;

import java.util.GregorianCalendar;

public class UIDateEndTimeInfo extends AbstractUIDateTimeInfo {

	public UIDateEndTimeInfo(Activity activity, int hourOfDay, int minute, View parentView) {
		super(activity, hourOfDay, minute, parentView);
	}
	
	public UIDateEndTimeInfo(Activity activity, GregorianCalendar time, View parentView) {
		super(activity, time, parentView);
	}
	
	public UIDateEndTimeInfo(Activity activity, GregorianCalendar time, View parentView, int mode) {
		super(activity, time, parentView, mode);
	}

	@Override
	protected int getDateDayButtonResId() {
		return R.id.component_date_selector_end_day_button;
	}

	@Override
	protected int getDateTimeButtonResId() {
		return R.id.component_date_selector_end_time_button;
	}

	@Override
	protected int getTextViewResId() {
		return R.id.component_date_selector_end_textview;
	}
	
	@Override
	protected int getTextViewTextResId() {
		return R.string.end_time;
	}

}
