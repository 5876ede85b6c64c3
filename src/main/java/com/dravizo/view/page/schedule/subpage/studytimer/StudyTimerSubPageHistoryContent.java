/*
 * Shows the past study periods of one course in a list whose rows cannot be selected. refreshUI
 * asks the schedule manager for the course's study history through a callback, wraps the result in
 * a new adapter and attaches it on the UI thread. initComponents must set the list view before any
 * refresh result arrives. Each row shows the event title, its start date and a duration.
 */
package com.dravizo.view.page.schedule.subpage.studytimer;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.DateFormatUtils;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.controller.OLLController;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.utils.Callback;
import com.dravizo.view.MainView;
import com.dravizo.view.uicomponents.timetable.TimetableResources;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class StudyTimerSubPageHistoryContent {

	private final OLLController controller;
	private final int schoolCourseId;

	private ListView historyListView;

    public StudyTimerSubPageHistoryContent(MainView mainView, int schoolCourseId) {
		this.controller = mainView.getController();
		this.schoolCourseId = schoolCourseId;
    }


	/**
	 * A fresh adapter is built on every refresh rather than updating the old one.
	 */
	private OLLArrayAdapter<UserEvent> createListAdapter(List<UserEvent> studyIterations) {
		return new OLLArrayAdapter<UserEvent>(controller.getMainActivity(), android.R.layout.simple_list_item_1, studyIterations) {
			@Override
			@NonNull
			public View ollGetView(int position, View convertView, ViewGroup parent) {
				UserEvent studyPeriod = getItem(position);
				StudyPeriodViewHolder holder;

				// A new row view is inflated once and its three text views are cached in a holder
				// stored as its tag. Recycled views return that holder, so findViewById runs once
				// per row view.
				if (convertView == null) {
					convertView = controller.getMainActivity().getLayoutInflater().inflate(R.layout.component_study_history_list_element, parent, false);

					holder = new StudyPeriodViewHolder(convertView);
					convertView.setTag(holder);
				} else {
					holder = (StudyPeriodViewHolder) convertView.getTag();
				}

				holder.titleTextView.setText(studyPeriod.title);
				// The Date constructor takes milliseconds, so start is multiplied by 1000 as a
				// long.
				holder.descriptionTextView.setText(DateFormatUtils.getShortDateString(getContext(), new Date(studyPeriod.start * 1000L)));
				// Durations under one second count as missing and fall back to the event's end
				// minus start. For example, extra_status 0, start 100 and end 1900 give 1,800,000
				// ms. If that is still under 1000, as when end equals start, the duration is
				// forced to 1000.
				long timeMillis = studyPeriod.extra_status;
				if (timeMillis < 1000) {
					timeMillis = (studyPeriod.end - studyPeriod.start) * 1000L; // fall back to the event duration
				}
				if (timeMillis < 1000) {
					timeMillis = 1000; // we force at least 1 second
				}
				holder.timeTextView.setText(TimetableResources.millisTimeToMinutesTimeString(timeMillis));

				return convertView;
			}

			@Override
			protected boolean ollIsEnabled(int position) {
				return false;
			}
		};
	}


	public void initComponents(View view) {
		this.historyListView = (ListView) view.findViewById(R.id.subpage_study_history_listview);
	}

	void refreshUI() {
		this.controller.getScheduleManager().getStudyHistory(this.schoolCourseId, new Callback<List<UserEvent>>() {
			@Override
			public void result(@Nullable List<UserEvent> studyPeriods) {

				// A null history becomes an empty list, so a failed load clears the list rather
				// than leaving old rows.
				final OLLArrayAdapter<UserEvent> listAdapter = createListAdapter(studyPeriods != null ? studyPeriods : new ArrayList<UserEvent>());

				// The adapter is built inside the callback but attached through runOnUiThread,
				// since the list view must be touched on the UI thread.
				controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						historyListView.setAdapter(listAdapter);
					}
				});
			}
		});

	}

	private static final class StudyPeriodViewHolder {

		final TextView titleTextView;
		final TextView descriptionTextView;
		final TextView timeTextView;

		StudyPeriodViewHolder(View view) {
			this.titleTextView = (TextView) view.findViewById(R.id.component_study_history_element_title_textview);
			this.descriptionTextView = (TextView) view.findViewById(R.id.component_study_history_element_description_textview);
			this.timeTextView = (TextView) view.findViewById(R.id.component_study_history_element_time_textview);
		}

	}
}
