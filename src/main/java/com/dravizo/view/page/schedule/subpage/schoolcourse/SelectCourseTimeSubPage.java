/*
 * Abstract page for editing the weekly times of one school course. initComponents fills the day
 * selector, the start and end pickers and the map location from the initial times, defaulting to
 * 9:00–10:00. It shows the semester form only when no calendar id is given. Validation builds one
 * SchoolCourseTime per selected day, plus a new UserCalendar when the semester form exists, and
 * passes the new and old lists to the subclass's schoolCourseTimeChangeListChanged before closing.
 * Delete passes an empty new list. When the first initial time has added_user_id 0, the inputs are
 * locked and validation does nothing. initComponents must run before validation, because it
 * creates the fields that validation reads.
 */
package com.dravizo.view.page.schedule.subpage.schoolcourse;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.app.AppBranding;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.subresource.SchoolCourseTime;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.uicomponents.DaysOfWeekSelectionView;
import com.dravizo.view.uidatainfo.UIMapLocationInfo;
import com.dravizo.view.uidatainfo.UISemesterInfo;
import com.dravizo.view.uidatainfo.time.UIDateEndTimeInfo;
import com.dravizo.view.uidatainfo.time.UIDateIntervalInfo;
import com.dravizo.view.uidatainfo.time.UIDateStartTimeInfo;

import java.util.ArrayList;
import java.util.List;

public abstract class SelectCourseTimeSubPage extends AbstractSubPage {
	
	/**
	 * Null means there is no calendar yet, so the semester form is shown and validation builds a
	 * UserCalendar. Otherwise the form is hidden and this id is stored in each new time.
	 */
	@Nullable
	private final Integer calendarId;
	private final int schoolCourseId;
	/**
	 * The times being edited. An empty list means a new entry; the first element supplies the
	 * section name, times, location and edit permission.
	 */
	private final List<SchoolCourseTime> initialSchoolCourseTimeList;
	
	public SelectCourseTimeSubPage(MainView mainView, @Nullable Integer calendarId, int schoolCourseId, List<SchoolCourseTime> initialSchoolCourseTimeList) {
		super(mainView);
		
		this.calendarId = calendarId;
		this.schoolCourseId = schoolCourseId;
		this.initialSchoolCourseTimeList = initialSchoolCourseTimeList;
	}
	
	protected abstract void schoolCourseTimeChangeListChanged(UserCalendar newUserCalendar, List<SchoolCourseTime> newSchoolCourseTimeList, List<SchoolCourseTime> oldSchoolCourseTimeList);
	
	/**
	 * Lets the day selector translate Gregorian day codes into UserEvent day codes.
	 */
	private static final DaysOfWeekSelectionView.DayCodeConverter DAY_CODE_CONVERTER = new DaysOfWeekSelectionView.DayCodeConverter() {
		@Override
		public int gregorianToCustomDayCode(int gregorianDayCode) {
			return UserEvent.getDayCodeFromGregorianCode(gregorianDayCode);
		}
	};
	
	
	/**
	 * All are set in initComponents. semesterInfo stays null when a calendarId is given, and
	 * validation relies on this. mapLocationInfo stays null if the page is already killed.
	 */
	private UISemesterInfo semesterInfo;
	private UIDateStartTimeInfo startTimeInfo;
	private UIDateEndTimeInfo endTimeInfo;
	private UIMapLocationInfo mapLocationInfo;
	private DaysOfWeekSelectionView daysOfWeekSelectionView;
	
	@Override
	protected int getTitleStringResId(){
		return R.string.class_time;
	}
	
	@Override
	public int getLayoutID() {
		return R.layout.subpage_select_class_time;
	}
	
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext(){
		return OLLAAppContext.ADD_CLASS_TIME;
	}
	
	@Override
	public void initComponents(View rootView) {
		if(calendarId == null){
			View semesterInfoView = rootView.findViewById(R.id.component_semester_info_edition_container);
			semesterInfo = new UISemesterInfo(controller, null, semesterInfoView);
		}else{
			rootView.findViewById(R.id.subpage_select_class_time_selection_ui_semester_view).setVisibility(View.GONE);
		}
		
		View rootContainerView = rootView.findViewById(R.id.subpage_select_class_time_root_container);
		
		// Bind the time selection UIs
		View mainDateSelectedInfoView = rootView.findViewById(R.id.subpage_select_class_time_date_time_container);
		
		String sectionName = getSectionName();
		if(sectionName != null){
			this.setTitleComponentText(sectionName);
		}
		
		// Days of the week view setup
		daysOfWeekSelectionView = (DaysOfWeekSelectionView) mainDateSelectedInfoView.findViewById(R.id.subpage_select_class_time_delete_class_time_days_selection_view);
		daysOfWeekSelectionView.setDayCodeConverter(DAY_CODE_CONVERTER);
		
		// retrieve initial day of the week, start and end time if possible
		SchoolCourseTime initialCourseTime = initialSchoolCourseTimeList.isEmpty() ? null : initialSchoolCourseTimeList.get(0);
		int startHour = 9;
		int startMinute = 0;
		int endHour = 10;
		int endMinute = 0;
		boolean hasOneDayOfTheYearSelected = false;
		if(initialCourseTime != null){
			// set the selected days
			List<Integer> initialDaySelectedList = new ArrayList<>();
			for(SchoolCourseTime schoolCourseTime : initialSchoolCourseTimeList){
				initialDaySelectedList.add(schoolCourseTime.day_of_week);
			}
			daysOfWeekSelectionView.setSelectedDaysCodeList(initialDaySelectedList);
			
			// start_time and end_time are seconds since midnight, e.g. 37800 gives 37800/3600 = 10
			// hours and (37800/60)%60 = 630%60 = 30 minutes, so 10:30.
			startHour = (int) (initialCourseTime.start_time / 3600);
			startMinute = (int) ((initialCourseTime.start_time / 60) % 60);
			endHour = (int) (initialCourseTime.end_time / 3600);
			endMinute = (int) ((initialCourseTime.end_time / 60) % 60);
			
			// A day code of -1 among the initial days hides the date/time container below.
			hasOneDayOfTheYearSelected = initialDaySelectedList.contains(-1);
		}
		
		// Start time UI init
		this.startTimeInfo = new UIDateStartTimeInfo(controller.getMainActivity(), startHour, startMinute, mainDateSelectedInfoView);
		
		// End time UI init
		this.endTimeInfo = new UIDateEndTimeInfo(controller.getMainActivity(), endHour, endMinute, mainDateSelectedInfoView);
		
		// The interval object is built with both pickers and not stored; nothing here refers to it
		// again.
		new UIDateIntervalInfo(this.startTimeInfo, this.endTimeInfo);
		
		if(hasOneDayOfTheYearSelected){
			// hide interval UI
			mainDateSelectedInfoView.setVisibility(View.GONE);
		}else{
			// make it visible
			mainDateSelectedInfoView.setVisibility(View.VISIBLE);
		}
		
		// Init map location
		if(!this.killed){
			String location = initialCourseTime == null ? null : initialCourseTime.location;
			Double latitude = initialCourseTime == null ? null : initialCourseTime.latitude;
			Double longitude = initialCourseTime == null ? null : initialCourseTime.longitude;
			this.mapLocationInfo = new UIMapLocationInfo(mainView, this, rootContainerView, R.id.subpage_select_class_time_select_location_view, location, latitude, longitude);
		}
		
		// Init the delete button
		if(this.initialSchoolCourseTimeList.isEmpty()){
			rootContainerView.findViewById(R.id.subpage_select_class_time_delete_class_time_button_container).setVisibility(View.GONE);
		}else{
			rootContainerView.findViewById(R.id.subpage_select_class_time_delete_class_time_button).setOnClickListener(new OLLAOnClickListener(OLLAAppAction.CLASS_TIME_DETAILS_DELETE) {
				@Override
				public void onClickImpl(View v, OLLAUIActionListenerCallback uiActionCallback) {
					SelectCourseTimeSubPage.this.actionButtonDeleteClassTime();
					uiActionCallback.onUIActionCompleted();
				}
			});
		}
		
		// Read-only mode: the validate button, day editing, time buttons and location buttons are
		// all disabled, hidden or removed. The second select button is removed from its parent
		// rather than hidden.
		if(!this.isAllowModifications()){
			this.setValidateButtonVisible(false);
			this.daysOfWeekSelectionView.setEditable(false);
			mainDateSelectedInfoView.findViewById(R.id.component_date_selector_start_time_button).setEnabled(false);
			mainDateSelectedInfoView.findViewById(R.id.component_date_selector_end_time_button).setEnabled(false);
			rootContainerView.findViewById(R.id.component_selected_map_location_select_button).setVisibility(View.GONE);
			View selectButton2 = rootContainerView.findViewById(R.id.component_selected_map_location_select_button2);
			// remove that button
			((ViewGroup) selectButton2.getParent()).removeView(selectButton2);
			
			rootContainerView.findViewById(R.id.component_selected_map_location_unselect_button).setVisibility(View.GONE);
		}
	}
	
	

	/**
	 * Handles the press of the delete class time (section/group/lecture) button 
	 */
	private void actionButtonDeleteClassTime() {
		// Deletion is reported as a change to an empty list with no new calendar, with the initial
		// times given as the old list.
		this.schoolCourseTimeChangeListChanged(null, new ArrayList<SchoolCourseTime>(), this.initialSchoolCourseTimeList);
		this.closeSubPage();
	}
	

	
	@Nullable
	private String getSectionName() {
		// Returns null for a null or empty list, or for a null or empty name, so the title is only
		// replaced when there is a real section name.
		if(this.initialSchoolCourseTimeList == null){
			return null;
		}
		if(this.initialSchoolCourseTimeList.isEmpty()){
			return null;
		}
		String sectionName = this.initialSchoolCourseTimeList.get(0).section_name;
		if(sectionName == null){
			return null;
		}
		if("".equals(sectionName)){
			return null;
		}
		return controller.getMainActivity().getString(R.string.section) + " " + sectionName;
	}
	
	@Override
	protected void actionValidateButton(OLLAUIActionListenerCallback uiActionCallback) {
		// Returns without calling uiActionCallback.
		if(!this.isAllowModifications()){
			// no options allowed
			return;
		}
		
		UserCalendar userCalendar;
		// semesterInfo is null only when a calendarId was given, so no new calendar is created.
		if(this.semesterInfo == null){
			// this semester info was there before
			userCalendar = null;
		}else{
			// check if a valid name was entered
			if(Utils.isStringNullOrEmpty(this.semesterInfo.getName())){
				AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(controller.getMainActivity())
					.setMessage(R.string.term_name_cannot_be_empty));
				return;
			}
			// With no chosen color, the branding color for UI controls is used.
			Integer semesterInfoColor = this.semesterInfo.getColor();
			if(semesterInfoColor == null){
				semesterInfoColor = AppBranding.getBrandingColorForUIControl(controller.getMainActivity());
			}
			// Both ids are 0. The semester dates go from milliseconds to seconds by integer
			// division, e.g. 1500 ms gives 1 s.
			userCalendar = new UserCalendar(
					0,
					0,
					UserCalendar.CALENDAR_TYPE_SCHOOL_COURSES,
					this.semesterInfo.getStartDateMillis() / 1000,
					this.semesterInfo.getEndDateMillis() / 1000,
					this.semesterInfo.getName(),
					"",
					AndroidUtils.intColorToHexString(semesterInfoColor));
		}
		
		List<SchoolCourseTime> newSchoolCourseTimeList = new ArrayList<>();
		
		// Seconds since midnight, e.g. 14:45 gives 14*3600 + 45*60 = 53100, the same unit
		// initComponents reads back.
		long startTimeInSeconds = (this.startTimeInfo.getHourOfDay() * 3600) + (this.startTimeInfo.getMinute() * 60);
		long endTimeInSeconds = (this.endTimeInfo.getHourOfDay() * 3600) + (this.endTimeInfo.getMinute() * 60);
		
		String mapLocationName = this.mapLocationInfo.getSelectedLocationDescription();
		Double mapLocationLat = this.mapLocationInfo.getSelectedLocationLatitude();
		Double mapLocationLng = this.mapLocationInfo.getSelectedLocationLongitude();
		
		// Every new time gets -1 for both its start and end date.
		long startDateTimestampInSeconds = -1;
		long endDateTimestampInSeconds = -1;
		for(Integer selectedDayCode : this.daysOfWeekSelectionView.getSelectedDaysCodeList()){
			// A null calendarId is stored as 0, and a missing latitude or longitude as 0.
			SchoolCourseTime schoolCourseTime = new SchoolCourseTime(
					0,
					this.calendarId == null ? 0 : this.calendarId,
					this.schoolCourseId,
					1,
					startDateTimestampInSeconds,
					endDateTimestampInSeconds,
					startTimeInSeconds,
					endTimeInSeconds,
					selectedDayCode,
					mapLocationName,
					mapLocationLat == null ? 0D : mapLocationLat,
					mapLocationLng == null ? 0D : mapLocationLng
					);
			newSchoolCourseTimeList.add(schoolCourseTime);
		}
		
		// With no day selected the list is empty, so a dialog is shown and the method returns
		// without calling the callback.
		if(newSchoolCourseTimeList.isEmpty()){
			AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(controller.getMainActivity())
				.setMessage(R.string.you_must_select_at_least_one_day));
			return;
		}
		
		// The subclass is notified before the page closes, and the callback runs last.
		this.schoolCourseTimeChangeListChanged(userCalendar, newSchoolCourseTimeList, this.initialSchoolCourseTimeList);
		
		this.closeSubPage();
		uiActionCallback.onUIActionCompleted();
	}
	
	@Override
	public synchronized void kill() {
		super.kill();
		if(this.mapLocationInfo != null){
			this.mapLocationInfo.kill();
		}
	}
	
	/**
	 * Editing is allowed for a null or empty list. Otherwise it depends only on the first time's
	 * added_user_id.
	 */
	private boolean isAllowModifications() {
		if(this.initialSchoolCourseTimeList == null){
			return true;
		}
		if(this.initialSchoolCourseTimeList.isEmpty()){
			return true;
		}
		// only times with a non-zero added_user_id can be modified
		if(this.initialSchoolCourseTimeList.get(0).added_user_id != 0){
			return true;
		}
		return false;
	}
}
