/*
 * Drives the study timer for one course: start, pause, resume and stop buttons, a remaining-time
 * text, a progress clock and a before-break or during-break label. The timer state lives in the
 * schedule manager. Each button calls into it and then redraws from a fresh snapshot through
 * refreshUIRun, which also shows or hides the parent page's close and settings buttons.
 * initComponents wires the buttons, loads the course through a callback and, once it loads, starts
 * a PageRefreshHandler that redraws every UPDATE_PERIOD milliseconds until kill sets the killed
 * flag. The parent's close button must be found before initComponents, because refreshUIRun
 * changes it.
 */
package com.dravizo.view.page.schedule.subpage.studytimer;

import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.app.AppBranding;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.studytimer.StudyClockUI;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.mainactivity.MainActivity;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.schedule.eventinfo.SchoolCourseInfo;
import com.dravizo.controller.service.studytimer.SchoolCourseTimerInfo;
import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.utils.Callback;
import com.dravizo.view.MainView;
import com.dravizo.view.uicomponents.timetable.TimetableResources;

class StudyTimerSubPageMainContent {

	private static final long UPDATE_PERIOD = 1000; // update every second

	private final StudyTimerSubPage parentPage;
	private final OLLController controller;

	private final int schoolCourseId;

	/**
	 * Drives the periodic redraw and reaches this object only through the handler's weakReference.
	 */
	private final MainActivity.OLLHandler<StudyTimerSubPageMainContent> updateTimerHandler;

	private TextView currentlyStudyingCourseTextView;
	private StudyClockUI studyClockUI;
	private TextView timeTextView;
	private View untilBreakTextView;
	private View beforeBreakEndsView;

	private Button startButton;
	private Button pauseButton;
	private Button resumeButton;
	private Button stopButton;

	private SchoolCourse schoolCourse;

	/**
	 * initDone keeps the handler from redrawing before the views are found, and killed stops it
	 * from rescheduling.
	 */
	private boolean initDone = false;
	private boolean killed = false;

	public StudyTimerSubPageMainContent(StudyTimerSubPage studyTimerSubPage, MainView view, int schoolCourseId) {
		this.parentPage = studyTimerSubPage;

		this.controller = view.getController();

		this.schoolCourseId = schoolCourseId;

		this.updateTimerHandler = new PageRefreshHandler(this);
	}

	private void actionStartButton() {
		// The close button is hidden at once; refreshUIRun then sets it to GONE if the timer is
		// running.
		this.parentPage.closeButton.setVisibility(View.INVISIBLE);

		// schoolCourse is set only when the course load in initComponents succeeds.
		String courseCode = ""; // empty course code if the course is not loaded
		if (this.schoolCourse != null) {
			courseCode = this.schoolCourse.course_code;
		}

		this.controller.getScheduleManager().startStudyingSchoolCourse(this.schoolCourseId, courseCode);

		refreshUIRun();
	}

	private void actionPauseButton() {
		this.controller.getScheduleManager().pauseStudyingSchoolCourse();

		refreshUIRun();
	}

	private void actionResumeButton() {
		this.controller.getScheduleManager().resumeStudyingSchoolCourse();

		refreshUIRun();
	}

	private void actionStopButton() {
		this.controller.getScheduleManager().stopStudyingSchoolCourse();

		refreshUIRun();

		// The history list is reloaded after the stop, so it shows what the schedule manager
		// reports once the timer has stopped.
		this.parentPage.historyContent.refreshUI();
	}


	/**
	 * Touches views, so it must run on the UI thread; refreshUI posts it there. Status 0 or 1
	 * shows the before-break label and the branding fill colour, and any other status shows the
	 * during-break label and the base colour.
	 */
	private void refreshUIRun() {
		SchoolCourseTimerInfo timerInfo = this.controller.getScheduleManager().getSchoolCourseTimerInfo();

		if (timerInfo.timerStatus == 0 || timerInfo.timerStatus == 1) {
			this.untilBreakTextView.setVisibility(View.VISIBLE);
			this.beforeBreakEndsView.setVisibility(View.GONE);
		} else {
			this.untilBreakTextView.setVisibility(View.GONE);
			this.beforeBreakEndsView.setVisibility(View.VISIBLE);
		}

		// While the timer runs, Pause is the only action and close and settings are hidden, so the
		// page cannot be left mid-run.
		if (timerInfo.timerRunning) {
			this.parentPage.closeButton.setVisibility(View.GONE);
			this.parentPage.setSettingsButtonVisible(false);

			this.startButton.setVisibility(View.GONE);
			this.pauseButton.setVisibility(View.VISIBLE);
			this.resumeButton.setVisibility(View.GONE);
			this.stopButton.setVisibility(View.GONE);
		} else {
			this.parentPage.closeButton.setVisibility(View.VISIBLE);
			this.parentPage.setSettingsButtonVisible(true);

			// When stopped, status 0 offers Start, and any other status offers Resume and Stop.
			if (timerInfo.timerStatus == 0) {
				this.startButton.setVisibility(View.VISIBLE);
				this.resumeButton.setVisibility(View.GONE);
				this.stopButton.setVisibility(View.GONE);
			} else {
				this.startButton.setVisibility(View.GONE);
				this.resumeButton.setVisibility(View.VISIBLE);
				this.stopButton.setVisibility(View.VISIBLE);
			}

			this.pauseButton.setVisibility(View.GONE);
		}


		this.timeTextView.setText(TimetableResources.millisTimeToMinutesTimeString(timerInfo.currentIterationremainingTimeMillis));

		// With a total of 1,500,000 and 600,000 remaining: 100 × 900,000 / 1,500,000 gives 60.0. A
		// zero total makes the float division give NaN or infinity rather than throwing.
		float percentageDone = 100 * (timerInfo.currentIterationTotalTimeMillis - timerInfo.currentIterationremainingTimeMillis) / ((float) timerInfo.currentIterationTotalTimeMillis ); // we cast as float to have decimal numbers
		this.studyClockUI.setPercentage(percentageDone);
		if (timerInfo.timerStatus == 0 || timerInfo.timerStatus == 1) {
			this.studyClockUI.setFillColor(AppBranding.getBrandingColorForUIControl(this.controller.getMainActivity()));
		} else {
			this.studyClockUI.setFillColor(AndroidUtils.getColor(this.controller.getMainActivity(), R.color.ui_control_base_color));
		}
		// Redraws the clock with the new percentage and colour.
		this.studyClockUI.invalidate();
	}




	public void initComponents(View view) {
		this.currentlyStudyingCourseTextView = (TextView) view.findViewById(R.id.subpage_study_timer_currently_studying_course_textview);
		this.studyClockUI = (StudyClockUI) view.findViewById(R.id.subpage_study_timer_study_clock_ui);

		this.timeTextView = (TextView) view.findViewById(R.id.subpage_study_timer_time_textview);
		this.untilBreakTextView = view.findViewById(R.id.subpage_study_timer_status_before_break_textview);
		this.beforeBreakEndsView = view.findViewById(R.id.subpage_study_timer_status_during_break_textview);

		this.startButton = (Button) view.findViewById(R.id.subpage_study_timer_start_button);
		this.startButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.STUDY_TIMER_START_BUTTON) {
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
				actionStartButton();
				callback.onUIActionCompleted();
			}
		});
		this.pauseButton = (Button) view.findViewById(R.id.subpage_study_timer_pause_button);
		this.pauseButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.STUDY_TIMER_PAUSE_BUTTON) {
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
				actionPauseButton();
				callback.onUIActionCompleted();
			}
		});
		this.resumeButton = (Button) view.findViewById(R.id.subpage_study_timer_resume_button);
		this.resumeButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.STUDY_TIMER_RESUME_BUTTON) {
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
				actionResumeButton();
				callback.onUIActionCompleted();
			}
		});
		this.stopButton = (Button) view.findViewById(R.id.subpage_study_timer_stop_button);
		this.stopButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.STUDY_TIMER_STOP_BUTTON) {
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
				actionStopButton();
				callback.onUIActionCompleted();
			}
		});

		// The wait view stays up until the course loads, and is hidden on the UI thread after the
		// first redraw.
		this.parentPage.setWaitViewVisible(true);
		this.controller.getScheduleManager().getSchoolCourseInfo(this.schoolCourseId, new Callback<SchoolCourseInfo>() {
			@Override
			public void result(@Nullable SchoolCourseInfo schoolCourseInfo) {
				// A missing result or a missing course both close the page, and no refresh loop is
				// started.
				if (schoolCourseInfo == null) {
					parentPage.closeSubPage(); // failed, close page
					return;
				}
				if (schoolCourseInfo.course == null) {
					parentPage.closeSubPage(); // failed, course was null, close page
					return;
				}
				StudyTimerSubPageMainContent.this.schoolCourse = schoolCourseInfo.course;
				StudyTimerSubPageMainContent.this.controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The course code is set as the text view's hint, prefixed by the
						// "studying" string.
						StudyTimerSubPageMainContent.this.currentlyStudyingCourseTextView.setHint(controller.getMainActivity().getResources().getText(R.string.studying) + " " + schoolCourse.course_code);

						refreshUIRun(); // will update the timer
						StudyTimerSubPageMainContent.this.parentPage.setWaitViewVisible(false);
					}
				});

				// The first tick is scheduled only after a successful load. Each tick then
				// reschedules itself.
				StudyTimerSubPageMainContent.this.updateTimerHandler.runHandleMessageWithDelay(UPDATE_PERIOD);
			}
		});

		// Set as soon as the views are found, usually before the course load has answered.
		this.initDone = true;
	}

	void kill() {
		// Only the flag is set. A tick already pending still redraws once if initDone, then stops
		// rescheduling.
		this.killed = true;
	}

	void refreshUI() {

		this.controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				refreshUIRun();
			}
		});

	}

	/**
	 * Static, so it holds no implicit reference to the content and reaches it only through
	 * weakReference.
	 */
	private static class PageRefreshHandler extends MainActivity.OLLHandler<StudyTimerSubPageMainContent> {

		PageRefreshHandler(StudyTimerSubPageMainContent content) {
			super(content);
		}

		@Override
		public void handleMessage(Message msg) {
			StudyTimerSubPageMainContent content = this.weakReference.get();
			// Once the content is gone, the tick returns without rescheduling and the loop ends.
			if (content == null) {
				return;
			}

			if (content.initDone) {
				content.refreshUI();
			}

			if (!content.killed) {
				this.runHandleMessageWithDelay(UPDATE_PERIOD);
			}
		}
	}
}
