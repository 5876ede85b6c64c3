package com.dravizo.view.page.schedule.subpage;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.dravizo.R;
import com.dravizo.androidutils.DateFormatUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.OLLRippleTouchFeedbackView;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.schedule.eventinfo.SchoolCourseInfo;
import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.subresource.SchoolCourseTime;
import com.dravizo.utils.Callback;
import com.dravizo.utils.CallbackNN;
import com.dravizo.utils.Utils;
import com.dravizo.utils.tuple.Tuple2NN;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.schedule.subpage.schoolcourse.SchoolCourseSubPage;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Shows one occurrence of a school course. It picks the course time that falls on the occurrence's
 * weekday, is active on that day, and starts closest to the occurrence start.
 */
public class SchoolCourseTimeDisplaySubPage extends AbstractSubPage {
	
	/** The time in millis of when the event occurrence starts */
	private final long startTimeMillis;
	
	/** The time in millis of when the event occurrence ends */
	private final long endTimeMillis;
	
	/**
	 * The id of the school course to display
	 */
	private final int schoolCourseId;
	
	private EventFieldsDisplay eventFieldsDisplay;
	
	public SchoolCourseTimeDisplaySubPage (@NonNull MainView mainView, int schoolCourseId) {
		this(mainView, schoolCourseId, null, null);
	}
	
	
	/**
	 * A null start or end falls back to the current time. With both null, start and end are equal,
	 * so the time text shows the same instant twice.
	 */
	public SchoolCourseTimeDisplaySubPage (@NonNull MainView mainView, int schoolCourseId, @Nullable Long startTime, @Nullable Long endTime) {
		super(mainView);
		this.schoolCourseId = schoolCourseId;
		
		long currentTimeMillis = System.currentTimeMillis();
		this.startTimeMillis = startTime == null ? currentTimeMillis : startTime.longValue();
		this.endTimeMillis = endTime == null ? currentTimeMillis : endTime.longValue();
	}

	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext () {
		return OLLAAppContext.SCHOOL_COURSE_TIME;
	}
	
	@Override
	protected int getTitleStringResId () {
		return R.string.course_time_details;
	}

	@Override
	protected int getLayoutID () {
		return R.layout.subpage_user_event_display;
	}

	@Override
	protected void initComponents (View view) {
		this.setEditButtonVisible(false);
		
		this.eventFieldsDisplay = new EventFieldsDisplay(this.controller, view);
		this.eventFieldsDisplay.instructorContainer.setVisibility(View.GONE);
		this.eventFieldsDisplay.descriptionContainer.setVisibility(View.GONE);
		
		this.eventFieldsDisplay.actionButton.setText(R.string.open_course_details);
		this.eventFieldsDisplay.actionButton.setOllStyle(new OLLRippleTouchFeedbackView.Attrs(this.controller.getMainActivity(), null, 0));
		this.eventFieldsDisplay.actionButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.OPEN_COURSE_DETAILS) {
			@Override
			public void onClickImpl (View v, OLLAUIActionListenerCallback clickHandledCallback) {
				SchoolCourseTimeDisplaySubPage.this.openPage(new SchoolCourseSubPage(SchoolCourseTimeDisplaySubPage.this.mainView, SchoolCourseTimeDisplaySubPage.this.schoolCourseId));
				clickHandledCallback.onUIActionCompleted();
			}
		});
		
		this.refreshUI();
	}
	
	@Override
	public synchronized void kill () {
		super.kill();
		EventFieldsDisplay.kill(this.eventFieldsDisplay);
	}
	
	/**
	 * Semesters are fetched before the course info so the match can look up each course time's
	 * calendar. refreshEndRunnable runs right after refreshUIRun is handed to the UI thread, so it
	 * may run before the fields are filled.
	 */
	@Override
	protected void refreshUIImpl (final Runnable refreshEndRunnable) {
		// first we get the list of semesters
		this.controller.getScheduleManager().getSemestersList(new CallbackNN<List<UserCalendar>>() {
			@Override
			public void result (@NonNull final List<UserCalendar> semestersList) {
				// then we get the information for the school course
				SchoolCourseTimeDisplaySubPage.this.controller.getScheduleManager().getSchoolCourseInfo(SchoolCourseTimeDisplaySubPage.this.schoolCourseId, new Callback<SchoolCourseInfo>() {
					@Override
					public void result (@Nullable final SchoolCourseInfo schoolCourseInfo) {
						
						// we switch to the UI Thread
						SchoolCourseTimeDisplaySubPage.this.controller.getMainActivity().runOnUiThread(new Runnable() {
							@Override
							public void run () {
								SchoolCourseTimeDisplaySubPage.this.refreshUIRun(semestersList, schoolCourseInfo);
							}
						});
						
						// we end
						refreshEndRunnable.run();
					}
				});
			}
		});
	}
	
	
	/**
	 * Must run on the UI thread. The page closes itself when the course is missing or no course
	 * time matches. In that case the wait view is left as it is.
	 */
	private void refreshUIRun (@NonNull List<UserCalendar> semestersList, @Nullable SchoolCourseInfo schoolCourseInfo) {
		
		// let's see if we have enough information
		if (schoolCourseInfo == null || schoolCourseInfo.course == null) {
			this.closeSubPage();
			return;
		}
		
		// first let's put calendars in a TreeMap
		TreeMap<Integer, UserCalendar> semestersMap = new TreeMap<>();
		for (UserCalendar semester : semestersList) {
			semestersMap.put(semester.local_id, semester);
		}
		
		// next, let's find the matching course time
		Tuple2NN<UserCalendar, SchoolCourseTime> matchingSchoolCourseTime = this.getMatchingSchoolCourseTime(semestersMap, schoolCourseInfo.course);
		
		// now if there is no matching course time, we close the page
		if (matchingSchoolCourseTime == null) {
			this.closeSubPage();
			return;
		}
		
		// we now have everything we need to display information
		
		// time info
		
		String timeString = DateFormatUtils.getMediumDateTimeString(this.controller.getMainActivity(), this.startTimeMillis) + " - " + DateFormatUtils.getMediumDateTimeString(this.controller.getMainActivity(), this.endTimeMillis);
		
		
		// calendar name
		String calendarNameString = matchingSchoolCourseTime.get1().name;
		
		// course name and description
		StringBuilder descriptionStringBuilder = new StringBuilder();
		// The name and description are separated by a blank line only when both are present.
		// Otherwise whichever exists is used alone, and an empty result hides the description row.
		if (!Utils.isStringNullOrEmpty(schoolCourseInfo.course.course_name) && !Utils.isStringNullOrEmpty(schoolCourseInfo.course.course_description)) {
			descriptionStringBuilder.append(schoolCourseInfo.course.course_name).append("\n\n").append(schoolCourseInfo.course.course_description);
		} else {
			if (!Utils.isStringNullOrEmpty(schoolCourseInfo.course.course_name)) {
				descriptionStringBuilder.append(schoolCourseInfo.course.course_name);
			}
			if (!Utils.isStringNullOrEmpty(schoolCourseInfo.course.course_description)) {
				descriptionStringBuilder.append(schoolCourseInfo.course.course_description);
			}
		}
		String descriptionString = descriptionStringBuilder.toString();
		
		
		// location info
		String locationString = matchingSchoolCourseTime.get2().location;
		double latitude = matchingSchoolCourseTime.get2().latitude;
		double longitude = matchingSchoolCourseTime.get2().longitude;
	
		
		// let's display all that information
		this.eventFieldsDisplay.titleTextView.setText(schoolCourseInfo.course.course_code);
		this.eventFieldsDisplay.timeTextView.setText(timeString);
		
		// location information
		this.eventFieldsDisplay.setLocationInfo(this.controller, locationString, latitude, longitude);
		
		// calendar information
		if (Utils.isStringNullOrEmpty(calendarNameString)) {
			this.eventFieldsDisplay.calendarContainer.setVisibility(View.GONE);
		} else {
			this.eventFieldsDisplay.calendarContainer.setVisibility(View.VISIBLE);
			this.eventFieldsDisplay.calendarTextView.setText(calendarNameString);
		}
		
		// instructor information
		if (Utils.isStringNullOrEmpty(matchingSchoolCourseTime.get2().instructor_name)) {
			this.eventFieldsDisplay.instructorContainer.setVisibility(View.GONE);
		} else {
			this.eventFieldsDisplay.instructorContainer.setVisibility(View.VISIBLE);
			this.eventFieldsDisplay.instructorTextView.setText(this.controller.getMainActivity().getString(R.string.instructor_x, matchingSchoolCourseTime.get2().instructor_name));
		}
		
		// description string or hide if empty
		if (Utils.isStringNullOrEmpty(descriptionString)) {
			this.eventFieldsDisplay.descriptionContainer.setVisibility(View.GONE);
		} else {
			this.eventFieldsDisplay.descriptionContainer.setVisibility(View.VISIBLE);
			this.eventFieldsDisplay.descriptionTextView.setText(descriptionString);
		}
		
		this.setWaitViewVisible(false);
	}
	
	
	
	/**
	 * Returns null when no course time has a known calendar, the same weekday and an active window
	 * covering its start. On equal distances the first one found is kept, because the comparison
	 * below is strict.
	 */
	private @Nullable Tuple2NN<UserCalendar, SchoolCourseTime> getMatchingSchoolCourseTime (@NonNull Map<Integer, UserCalendar> calendarsMap, @NonNull SchoolCourse schoolCourse) {
		
		// this method finds the school course time whose start is the closest to the event start time
		
		// first we get the day of week and the start of the day of the event start time
		
		GregorianCalendar startTimeGregorianCalendar = new GregorianCalendar();
		startTimeGregorianCalendar.setTimeInMillis(this.startTimeMillis);
		int eventDayOfWeek = UserEvent.getDayCodeFromGregorianCode(startTimeGregorianCalendar.get(Calendar.DAY_OF_WEEK));
		int year = startTimeGregorianCalendar.get(Calendar.YEAR);
		int month = startTimeGregorianCalendar.get(Calendar.MONTH);
		int date = startTimeGregorianCalendar.get(Calendar.DATE);
		// clear() also resets the hour, minute, second and millisecond fields, so setting only the
		// date yields local midnight of the event's day in the default time zone.
		startTimeGregorianCalendar.clear();
		startTimeGregorianCalendar.set(Calendar.YEAR, year);
		startTimeGregorianCalendar.set(Calendar.MONTH, month);
		startTimeGregorianCalendar.set(Calendar.DATE, date);
		long dayStartTimeMillis = startTimeGregorianCalendar.getTimeInMillis();
		
		// second we find the closest matching school course time
		Tuple2NN<UserCalendar, SchoolCourseTime> result = null;
		UserCalendar userCalendar = null;
		SchoolCourseTime schoolCourseTime = null;
		// Starting at Long.MAX_VALUE means the first eligible course time is always accepted.
		long minTimeDiff = Long.MAX_VALUE;  // difference between the event start time and the best matching school course time start
		
		
		for (SchoolCourseTime currentSchoolCourseTime : schoolCourse.time_info) {
			// A zero difference cannot be beaten, so the loop stops at the first exact match.
			if (minTimeDiff == 0) {
				break;  // exact match, no need to look further
			}
			
			UserCalendar currentUserCalendar = calendarsMap.get(currentSchoolCourseTime.calendar_id);
			if (currentUserCalendar == null) {
				continue;  // this school course time does not have a corresponding semester
			}
			
			// we make sure there is an overlap between the active time of the current calendar and the event occurrence school course time slot
			
			long activeFrom;
			// -1 means unset. The course time's own bound takes precedence over the semester's.
			// Bounds are in seconds and converted to millis, e.g. 1,600,000,000 s becomes
			// 1,600,000,000,000 ms.
			if (currentSchoolCourseTime.active_from == -1L) {
				// period from schoolCourse with no active_from
				if (currentUserCalendar.active_from == -1L) {
					// period from semester with no active_from
					activeFrom = -1L;
				} else {
					// period from semester with active_from
					activeFrom = currentUserCalendar.active_from * 1000L;
				}
				
			} else {
				// period from schoolCourse with active_from
				activeFrom = currentSchoolCourseTime.active_from * 1000L;
			}
			
			long activeUntil;
			if (currentSchoolCourseTime.active_until == -1L) {
				// period from schoolCourse with no active_until
				if (currentUserCalendar.active_until == -1L) {
					// period from calendar with no active_until
					activeUntil = -1L;
				} else {
					// period from calendar with active_until
					activeUntil = currentUserCalendar.active_until * 1000L;
				}
				
			} else {
				// period from schoolCourse with active_until
				activeUntil = currentSchoolCourseTime.active_until * 1000L;
			}
			
			if (eventDayOfWeek != currentSchoolCourseTime.day_of_week) {
				continue;  // we only keep school course times that happen on the same day of the week as the event occurrence
			}
			// start_time is in seconds after the start of the day. For example, 09:30 is 34,200 s,
			// which places the slot 34,200,000 ms after dayStartTimeMillis.
			long schoolCourseTimeStartMillis = dayStartTimeMillis + currentSchoolCourseTime.start_time * 1000L;
			// Both bounds are inclusive: a slot starting exactly at activeFrom or activeUntil is
			// kept.
			if ((activeFrom != -1L && activeFrom > schoolCourseTimeStartMillis) || (activeUntil != -1L && activeUntil < schoolCourseTimeStartMillis)) {
				continue;  // we only keep school course times that are active around the event occurrence
			}
			
			// The absolute value ranks slots before and after the event start alike.
			long currentMinTimeDiff = Math.abs(schoolCourseTimeStartMillis - this.startTimeMillis);
			if (currentMinTimeDiff < minTimeDiff) {
				userCalendar = currentUserCalendar;
				minTimeDiff = currentMinTimeDiff;
				schoolCourseTime = currentSchoolCourseTime;
			}
		}
		
		// userCalendar and schoolCourseTime are always assigned together, so a non-null
		// userCalendar implies a non-null schoolCourseTime.
		if (userCalendar == null) {
			return null;
		}
		
		result = new Tuple2NN<>(userCalendar, schoolCourseTime);
		return result;
	}
	
}
