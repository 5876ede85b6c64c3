/*
 * A full-screen sub page that runs a study timer for one school course, with two pager pages: the
 * timer controls at index 1 and the study history at index 0. The constructor builds both content
 * objects. initComponents finds the header close button, gives each content object its inflated
 * pager view, opens on the timer page and loads the history. Closing by button or back key works
 * only while the close button is visible, and the timer content hides it while the timer runs.
 * kill stops the timer content's refresh loop and then stops studying the course.
 */
package com.dravizo.view.page.schedule.subpage.studytimer;

import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.view.View;
import android.view.WindowManager.LayoutParams;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.tabview.OLLViewPagerWrapper;
import com.dravizo.controller.service.OLLNotificationsManager.NotificationsTag;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.utils.tuple.Tuple2NN;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.schedule.subpage.StudyTimerSettingsSubpage;

import java.util.List;

public class StudyTimerSubPage extends AbstractSubPage {

	private final StudyTimerSubPageMainContent mainContent;
	final StudyTimerSubPageHistoryContent historyContent;

	/**
	 * Package-visible so the timer content can change its visibility, which decides whether the
	 * page may close. It is null until initComponents runs, so the close and back checks need
	 * initComponents to have run first.
	 */
	View closeButton;

	/**
	 * @param schoolCourseId the id of the school course to study
	 */
	public StudyTimerSubPage(MainView mainView, int schoolCourseId) {
		super(mainView);

		this.mainContent = new StudyTimerSubPageMainContent(this, mainView, schoolCourseId);
		this.historyContent = new StudyTimerSubPageHistoryContent(this.mainView, schoolCourseId);
	}


	@Override
	protected int getSoftInputMode() {
		return LayoutParams.SOFT_INPUT_ADJUST_PAN;
	}


	@Override
	@StringRes
	protected int getTitleStringResId() {
		return R.string.study;
	}

	@Override
	protected void getViewedNotification(List<Tuple2NN<NotificationsTag, Integer>> outViewedNotifications) {
		super.getViewedNotification(outViewedNotifications);
		outViewedNotifications.add(new Tuple2NN<>(NotificationsTag.STUDY_TIMER, 0));
	}

	@Override
	protected void actionCloseButton(OLLAUIActionListenerCallback actionCompletedCallback) {
		// While the timer content hides the close button, the close request is dropped and super
		// is not called.
		if (this.closeButton.getVisibility() != View.VISIBLE) {
			return; // can't close the page
		}

		super.actionCloseButton(actionCompletedCallback);
	}

	@Override
	protected void actionSettingsButton(OLLAUIActionListenerCallback actionCompletedCallback) {
		// The settings page's removal hook redraws the timer, so changes made there show once that
		// page has finished animating away.
		super.openPage(new StudyTimerSettingsSubpage(this.mainView) {
			@Override
			public void viewAnimationRemovalOver() {
				StudyTimerSubPage.this.mainContent.refreshUI();
			}
		});

		// Completion is reported as soon as the settings page is opened, not when it closes.
		actionCompletedCallback.onUIActionCompleted();
	}

	@Override
	@LayoutRes
	public int getLayoutID() {
		return R.layout.subpage_study_timer;
	}

	@Override
	public void initComponents(View view) {
		this.closeButton = view.findViewById(R.id.header_close_button);

		OLLViewPagerWrapper pager = (OLLViewPagerWrapper) view.findViewById(R.id.subpage_study_timer_pager);

		// Index 1 holds the timer and index 0 the history, so the timer page opens first with the
		// history one swipe away.
		this.mainContent.initComponents(pager.getInflatedPageView(1));
		this.historyContent.initComponents(pager.getInflatedPageView(0));

		pager.setCurrentPageByIndex(1);

		this.historyContent.refreshUI();
	}

	@Override
	public void kill() {
		// Marking the content killed stops its handler from rescheduling. Studying then stops
		// whatever state the timer was in.
		this.mainContent.kill();
		this.controller.getScheduleManager().stopStudyingSchoolCourse();
	}


	@Override
	public int getInAnimation() {
		return ANIMATION_TOP_PAGE_SLIDES_UP;
	}

	@Override
	public int getOutAnimation() {
		return ANIMATION_TOP_PAGE_SLIDES_DOWN;
	}


	@Override
	public boolean isFullScreen() {
		return true;
	}

	@Override
	protected boolean isFullScreenOverridesMultiPane() {
		return true;
	}

	@Override
	public boolean canBeClosedWithBackButton() {
		// Same visibility rule as actionCloseButton, so the back key cannot leave the page while
		// the timer runs.
		return this.closeButton.getVisibility() == View.VISIBLE;
	}




	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.STUDY_TIMER;
	}

}
