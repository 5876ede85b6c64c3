/*
 * Shows the courses that belong to one semester as a list with an uppercase "courses" header row
 * and lets the user open a course or edit the semester. initComponents builds a two-view-type
 * adapter and click listener, then calls refreshUI; refreshUIImpl asks the schedule manager for
 * every course info asynchronously and hands the result to refreshUIRun on the UI thread.
 * refreshUIRun keeps only infos whose calendar local_id matches this semester and rebuilds the
 * adapter, so the adapter must already exist when a refresh runs.
 */
package com.dravizo.view.page.schedule.subpage;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAOnItemClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.schedule.eventinfo.SchoolCourseInfo;
import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.utils.Callback;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.schedule.subpage.schoolcourse.SchoolCourseSubPage;
import com.dravizo.view.page.schedule.subpage.schoolcourselist.AbstractSchoolCourseListSubPage;

import java.util.ArrayList;
import java.util.List;

public class SemesterContentSubPage extends AbstractSubPage {

	/**
	 * Semester whose courses are listed; its name is the page title and its local_id filters the
	 * course infos.
	 */
	private final UserCalendar semester;
	
	/**
	 * Created in initComponents and refilled by refreshUIRun; it mixes String header rows and
	 * SchoolCourse rows.
	 */
	private OLLArrayAdapter<Object> contentListArrayAdapter;

	public SemesterContentSubPage(@NonNull MainView _mainView, @NonNull UserCalendar _semester) {
		super(_mainView);
		
		this.semester = _semester;
	}
	
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.SEMESTER_CONTENT;
	}
	
	@Override
	protected int getLayoutID() {
		return R.layout.subpage_semester_content;
	}
	
	@Override
	protected String getTitleString() {
		return this.semester.name;
	}

	@Override
	protected void initComponents(View _rootView) {
		final ListView contentListView = (ListView) _rootView.findViewById(R.id.subpage_semester_content_listview);
		
		this.contentListArrayAdapter = new OLLArrayAdapter<Object>(controller.getMainActivity(), android.R.layout.simple_list_item_1) {

			@Override
			public int getViewTypeCount() {
				// Two row kinds so a recycled course row is never handed to the header layout, or
				// the reverse.
				return 2;
			}
						
			@Override
			public int getItemViewType(int _position) {
				Object itemAt = this.getItem(_position);
				// Type 1 is a course row, type 0 covers any other item, which here is the header
				// string.
				return itemAt instanceof SchoolCourse ? 1 : 0;
			}
			
			@Override
			protected boolean ollIsEnabled(int _position) {
				// Only course rows are enabled, so the header row cannot be tapped.
				return this.getItemViewType(_position) == 1;
			}
			
			@Override
			@NonNull
			public View ollGetView(int _position, View _reusableView, ViewGroup _parent) {
				Object itemAt = this.getItem(_position);

				if (itemAt instanceof SchoolCourse) {
					SchoolCourse course = (SchoolCourse) itemAt;
					SimpleListElementDisplay.SLEDParams.Builder builder = new SimpleListElementDisplay.SLEDParams.Builder();
					AbstractSchoolCourseListSubPage.setParamsWithSchoolCourse(builder, course);
					return SimpleListElementDisplay.getViewForListAdapter(controller.getMainActivity(), _reusableView, _parent, builder);
				}
				
				// Items that are not courses are drawn as plain title rows using their toString
				// text.
				@SuppressWarnings("null")//itemAt should not be null in here at all
				SimpleListElementDisplay.SimpleListTitleViewHolder viewHolder = SimpleListElementDisplay.getTitleViewHolderForListAdapter(controller.getMainActivity(), _reusableView, _parent);
				viewHolder.titleTextView.setText(itemAt.toString());
				return viewHolder.rootView;
			}
		};
		contentListView.setAdapter(this.contentListArrayAdapter);
		contentListView.setOnItemClickListener(new OLLAOnItemClickListener(OLLAAppAction.ROW_SELECTION) {
			
			@Override
			protected void onItemClickImpl(AdapterView<?> _adapterView, View _view, int _position, long _id, OLLAUIActionListenerCallback _callback) {
				Object itemAt = contentListView.getItemAtPosition(_position);
				// Taps on anything other than a course are ignored and the UI action callback is
				// not completed.
				if (itemAt instanceof SchoolCourse) {
					openPage(new SchoolCourseSubPage(mainView, ((SchoolCourse) itemAt).local_id));
					_callback.onUIActionCompleted();
				}
				
			}
		});
		
		
		
		// refresh the list after building the components
		this.refreshUI();
	}
	
	@Override
	protected void actionSettingsButton(OLLAUIActionListenerCallback _callback) {
		// The settings button edits this same semester.
		this.openPage(new NewOrEditSemesterSubPage(this.mainView, this.semester));
		_callback.onUIActionCompleted();
	}

	@Override
	protected void refreshUIImpl(final Runnable _refreshEndRunnable) {
		
		this.controller.getScheduleManager().getSchoolCoursesList(new Callback<List<SchoolCourseInfo>>() {
			
			@Override
			public void result(@Nullable final List<SchoolCourseInfo> _result) {
				
				// The manager callback may come off the main thread, so adapter changes are posted
				// to the UI thread.
				SemesterContentSubPage.this.controller.getMainActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						SemesterContentSubPage.this.refreshUIRun(_result);
					}
					
				});
				
				// Runs right after posting the list update, not after refreshUIRun has executed.
				_refreshEndRunnable.run();
				
			}
			
		});
		
	}
	
	/**
	 * refresh the list. This method should be called from the UI Thread
	 */
	private void refreshUIRun(@Nullable List<SchoolCourseInfo> _result) {
		// clean the list first
		this.contentListArrayAdapter.clear();
		
		
		List<SchoolCourse> courseList = new ArrayList<>();
		
		if(_result != null){
			// A null result leaves courseList empty, so the list ends up blank.
			for(final SchoolCourseInfo ssi : _result){
				// Infos missing either a course or a calendar are skipped.
				if(ssi.course != null && ssi.calendar != null){
					// Example: with three infos where two have this semester's local_id,
					// courseList holds two courses and the adapter ends with three rows, the
					// header plus both courses.
					if(ssi.calendar.local_id == this.semester.local_id)
						courseList.add(ssi.course);
				}	
			}
		}


		// The header is added only when at least one course matched, so an empty semester shows no
		// rows at all.
		if (!courseList.isEmpty()) {
			this.contentListArrayAdapter.add(Utils.toUpperCase(this.controller.getMainActivity().getString(R.string.courses)));
			for (SchoolCourse course : courseList) {
				this.contentListArrayAdapter.add(course);
			}
		}
		
		this.contentListArrayAdapter.notifyDataSetChanged();
		
	}
	
}
