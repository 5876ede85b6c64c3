/*
 * Shows the exam times of one course in a list and lets the user add each one to the schedule or
 * remove it. The constructor stores the list. initComponents sets the title from the first entry's
 * course code, binds an adapter over the list and calls refreshUI. refreshUI asks the schedule
 * manager for all exam-time events, then rebuilds a set of their extra_id values on the UI thread.
 * Each row checks that set to choose between the add button and the remove button. Add and remove
 * call the schedule manager, show a toast and call refreshUI again, so the buttons follow the new
 * schedule state.
 */
package com.dravizo.view.page.schedule.subpage.schoolcourse;

import android.support.annotation.NonNull;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.DateFormatUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.SchoolCourseExamTime;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.utils.CallbackNN;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;

import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class SchoolCourseExamTimesSubPage extends AbstractSubPage {

	@NonNull
	private final List<SchoolCourseExamTime> examTimesList;
	
	/**
	 * Assigned in initComponents and dereferenced in the refreshUI callback, so refreshUI must not
	 * run before initComponents.
	 */
	private OLLArrayAdapter<SchoolCourseExamTime> timesListAdapter;
	
	
	//contain the id of all the current exam times in the db
	private final Set<Integer> currentDBExamTimesIdSet = new TreeSet<Integer>();

	/**
	 * 
	 * @param examTimesList the exam times, all the exams times should be for the same course
	 */
	public SchoolCourseExamTimesSubPage (MainView mainView, @NonNull List<SchoolCourseExamTime> examTimesList) {
		super(mainView);
		
		this.examTimesList = examTimesList;
	}

	

	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext () {
		return OLLAAppContext.SCHOOL_COURSE_EXAM_TIMES;
	}
	
	@Override
	public int getLayoutID () {
		return R.layout.subpage_school_course_exam_times;
	}
	
	@Override
	public void initComponents (View view) {
		// An empty list leaves the course code empty rather than calling get(0), which would
		// throw.
		String course_code = "";
		if (!this.examTimesList.isEmpty()) {
			course_code = this.examTimesList.get(0).course_code;
		}
		this.setTitleComponentText(this.controller.getMainActivity().getString(R.string.x_exams, course_code));
		
		ListView lv = (ListView)view.findViewById(R.id.subpage_school_course_exam_times_listview);
		this.timesListAdapter = this.createSchoolCourseExamTimesAdapter();
		lv.setAdapter(this.timesListAdapter);
		
		// Until the first result arrives the id set is empty, so every row shows its add button.
		this.refreshUI();
	}
	
	@Override
	public void refreshUI () {
		
		// Shown here and hidden only in the callback below, so it stays up until the schedule has
		// been read.
		this.setWaitViewVisible(true);
		
		this.controller.getScheduleManager().getAllExamTimes(new CallbackNN<List<UserEvent>>() {
			
			@Override
			public void result (@NonNull final List<UserEvent> _result) {
				
				// The set and the adapter are changed through runOnUiThread, because the list view
				// reads them on the main thread while it draws rows.
				SchoolCourseExamTimesSubPage.this.controller.getMainActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run () {
						// Clearing first means that ids removed from the schedule since the last
						// load no longer mark a row as added.
						SchoolCourseExamTimesSubPage.this.currentDBExamTimesIdSet.clear();
						
						for (UserEvent e : _result) {
							SchoolCourseExamTimesSubPage.this.currentDBExamTimesIdSet.add(e.extra_id);
						}
						
						// This makes ollGetView run again for the visible rows, so each row picks
						// its button from the new set.
						SchoolCourseExamTimesSubPage.this.timesListAdapter.notifyDataSetChanged();//refresh list view
						SchoolCourseExamTimesSubPage.this.setWaitViewVisible(false);
					}
				});
			}
		});
		
	}
	
	private OLLArrayAdapter<SchoolCourseExamTime> createSchoolCourseExamTimesAdapter () {
		
		return new OLLArrayAdapter<SchoolCourseExamTime>(this.controller.getMainActivity(), android.R.layout.simple_list_item_1, this.examTimesList) {
			
			@Override
			@NonNull
			public View ollGetView (int position, View _convertView, final ViewGroup parent) {
				// Declared final so the click listeners created below can capture the row's exam
				// time.
				final SchoolCourseExamTime courseDetailListElement = this.getItem(position);
				
				View convertView = _convertView;
				
				
				// Recycled rows already carry their holder in the tag. Only a new row is inflated
				// and given a holder, so findViewById runs once per inflated view.
				if (convertView == null) {
					LayoutInflater inflater = AndroidUtils.getLayoutInflaterFromContext(SchoolCourseExamTimesSubPage.this.controller.getMainActivity());
					convertView = inflater.inflate(R.layout.subpage_school_course_exam_time_list_element, parent, false);
					convertView.setTag(new SchoolCourseExamTimeViewHolder(convertView));
				}
				
				SchoolCourseExamTimeViewHolder vh = (SchoolCourseExamTimeViewHolder)convertView.getTag();
				
				vh.titleTextView.setText(courseDetailListElement.course_name);
				vh.sectionTextView.setText(SchoolCourseExamTimesSubPage.this.controller.getMainActivity().getString(R.string.section_x_exam, courseDetailListElement.section_name));
				vh.detailsTextView.setText(getExamTimeDescriptionString(courseDetailListElement));
				// start_time is in seconds and is widened to long before multiplying. For example,
				// 1,500,000,000 × 1000 would overflow the int maximum of 2,147,483,647.
				Date startDate = new Date(((long)courseDetailListElement.start_time) * DateUtils.SECOND_IN_MILLIS);
				
				
				String dateStr;
				
				// An end_time of -1 marks an unknown end, and the time text then ends after the
				// start time.
				if (courseDetailListElement.end_time == -1) {
					dateStr = "";
				} else {
					Date endDate = new Date(((long)courseDetailListElement.end_time) * DateUtils.SECOND_IN_MILLIS);
					dateStr = " - " + DateFormatUtils.getTimeString(SchoolCourseExamTimesSubPage.this.controller.getMainActivity(), endDate);
				}
				
				// exam time shown as: date start time - end time (end time only when known)
				vh.timeTextView.setText(DateFormatUtils.getMediumDateString(SchoolCourseExamTimesSubPage.this.controller.getMainActivity(),startDate) + " " + DateFormatUtils.getTimeString(SchoolCourseExamTimesSubPage.this.controller.getMainActivity(), startDate) + dateStr);

				
				// A null or empty location shows the "not available" string instead of a blank
				// line.
				if (Utils.isStringNullOrEmpty(courseDetailListElement.location)) {
					vh.locationTextView.setText(SchoolCourseExamTimesSubPage.this.controller.getMainActivity().getString(R.string.location_not_available));
				} else {
					vh.locationTextView.setText(courseDetailListElement.location);
				}
				
				
				// Both branches set the visibility of both buttons, so a recycled row never keeps
				// the buttons of the exam time it showed before.
				if (isExamTimeInSchedule(courseDetailListElement.id)) {
					//exam time is in schedule
					vh.addButton.setVisibility(View.GONE);
					vh.removeButton.setVisibility(View.VISIBLE);
					vh.removeButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.REMOVE_BUTTON) {
						
						@Override
						public void onClickImpl (View _clickedView, OLLAUIActionListenerCallback _callback) {
							// The row's captured exam time is passed on, not the position, which
							// may point at another item by the time of the click.
							actionRemoveExamTimeFromSchedule(courseDetailListElement);
							_callback.onUIActionCompleted();
						}
					});
					
				} else {
					//exam time not in schedule
					vh.addButton.setVisibility(View.VISIBLE);
					vh.addButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.EXAM_TIME_ADD_BUTTON) {
						
						@Override
						public void onClickImpl (View _clickedView, OLLAUIActionListenerCallback _callback) {
							actionAddExamTimeToSchedule(courseDetailListElement);
							_callback.onUIActionCompleted();
						}
					});
					
					vh.removeButton.setVisibility(View.GONE);
					
				}
				
				
				return convertView;
			}
		};
	}
	
	/**
	 * Used both for the row details and for the description stored on add, so both read the same.
	 * It fills instructor_name, name_start and name_end into the format string in that order.
	 */
	private String getExamTimeDescriptionString (SchoolCourseExamTime _examTime) {
		return this.controller.getMainActivity().getString(R.string.instructor_x_names_y_z,
				_examTime.instructor_name,
				_examTime.name_start,
				_examTime.name_end
		);
	}
	/**
	 * Called with an exam time's id. It returns true when that id was among the extra_id values of
	 * the events loaded by the last refreshUI.
	 */
	private boolean isExamTimeInSchedule (int _courseId) {
		return this.currentDBExamTimesIdSet.contains(_courseId);
	}
	/**
	 * The schedule entry gets the same title text as this page, and a description of the form
	 * "<section label> <section_name> | <details>".
	 */
	private void actionAddExamTimeToSchedule (final SchoolCourseExamTime _examTime) {
		String description = this.controller.getMainActivity().getString(R.string.section) + " " + _examTime.section_name + " | " + this.getExamTimeDescriptionString(_examTime);
		
		this.controller.getScheduleManager().applySchoolCourseExamTimeAdd(_examTime, this.controller.getMainActivity().getString(R.string.x_exams, _examTime.course_code), description);
		
		AndroidUtils.showShortToastMessage(this.controller.getMainActivity(), R.string.added_to_schedule);
		
		// Reloads the id set so this row switches to its remove button.
		this.refreshUI();
	}
	private void actionRemoveExamTimeFromSchedule (final SchoolCourseExamTime _examTime) {
		this.controller.getScheduleManager().applySchoolCourseExamTimeRemove(_examTime.id);
		
		AndroidUtils.showShortToastMessage(this.controller.getMainActivity(), R.string.removed_from_schedule);
		
		this.refreshUI();
	}
	
	
	
	/**
	 * Caches the row's child views in the tag of the inflated view so a recycled row skips the
	 * lookups.
	 */
	private static final class SchoolCourseExamTimeViewHolder {
		final TextView titleTextView;
		final TextView sectionTextView;
		final TextView detailsTextView;
		final TextView timeTextView;
		final TextView locationTextView;
		final View addButton;
		final View removeButton;
		
		SchoolCourseExamTimeViewHolder (View convertView) {
			this.titleTextView = (TextView)convertView.findViewById(R.id.subpage_school_course_exam_time_list_element_title_text);
			this.sectionTextView = (TextView)convertView.findViewById(R.id.subpage_school_course_exam_time_list_element_section_text);
			this.detailsTextView = (TextView)convertView.findViewById(R.id.subpage_school_course_exam_time_list_element_details_text);
			this.timeTextView = (TextView)convertView.findViewById(R.id.subpage_school_course_exam_time_list_element_time_text);
			this.locationTextView = (TextView)convertView.findViewById(R.id.subpage_school_course_exam_time_list_element_location_text);
			this.addButton = convertView.findViewById(R.id.subpage_school_course_exam_time_list_element_add_button);
			this.removeButton = convertView.findViewById(R.id.subpage_school_course_exam_time_list_element_remove_button);
		}
		
	}
	
}
