/*
 * Builds the schedule page's add menu: a floating action button overlay whose options open editors
 * for a new class, test, due date or generic event. Each editor's start time comes from the
 * subclass's getCurrentlySelectedDay through createNextHourStartTimeMillis, evaluated when the
 * option is tapped. The owning page routes the back button here so an open menu closes first.
 */
package com.dravizo.view.page.schedule;

import com.dravizo.OLLAppBranding;
import com.dravizo.R;
import com.dravizo.androidutils.view.uicomponents.fabmenuoverlay.FABMenuOption;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.schedule.Day;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.page.schedule.subpage.UserEventEditSubPage;
import com.dravizo.view.page.schedule.subpage.schoolcourselist.SchoolCourseListSubPage;
import com.dravizo.view.uicomponents.OLLFABMenuOverlay;

import java.util.ArrayList;
import java.util.List;

abstract class SchedulePageLayerAdd {

	private final OLLFABMenuOverlay fabMenuOverlay;
	
	public SchedulePageLayerAdd(OLLController controller, MainView mainView, AbstractPage page) {
		// The page must already hold its inflated layout with this overlay, since the overlay is
		// found during construction.
		this.fabMenuOverlay = page.findViewById(R.id.page_schedule_fab_menu_overlay);
		
		List<FABMenuOption> fabMenuOptions = new ArrayList<>();
		
		// The class option exists only when custom course times are enabled, so the menu has four
		// options or three.
		if(controller.getScheduleManager().isCustomCourseTimesEnabled()) {
			// Each option takes a different category colour index from the branding, indices 0 to
			// 3.
			fabMenuOptions.add(new FABMenuOption(R.drawable.ic_class, OLLAppBranding.getCategoryColorForIndex(controller.getMainActivity(), 3), R.string.new_class, new Runnable() {
				@Override
				public void run() {
					mainView.openPage(new SchoolCourseListSubPage(mainView));
				}
			}, OLLAAppAction.NEW_CLASS_BUTTON));
		}
		fabMenuOptions.add(new FABMenuOption(R.drawable.flat_icon_calendar_test, OLLAppBranding.getCategoryColorForIndex(controller.getMainActivity(), 0), R.string.new_test, new Runnable() {
			@Override
			public void run() {
				//12: event type used for a new test
				mainView.openPage(new UserEventEditSubPage(mainView, getNewEventTimeStartTimeMillis(), UserEvent.UserEventType.SCHOOL_EXAM, null));
			}
		}, OLLAAppAction.NEW_EXAM_TIME_BUTTON));
		fabMenuOptions.add(new FABMenuOption(R.drawable.ic_check, OLLAppBranding.getCategoryColorForIndex(controller.getMainActivity(), 1), R.string.new_due_date, new Runnable() {
			@Override
			public void run() {
				//13: event type used for a new due date
				mainView.openPage(new UserEventEditSubPage(mainView, getNewEventTimeStartTimeMillis(), UserEvent.UserEventType.NORMAL_GENERIC_TODO, null));
			}
		}, OLLAAppAction.NEW_TODO_BUTTON));
		fabMenuOptions.add(new FABMenuOption(R.drawable.ic_dates, OLLAppBranding.getCategoryColorForIndex(controller.getMainActivity(), 2), R.string.new_event, new Runnable() {
			@Override
			public void run() {
				// The two-argument editor constructor sets no event type, unlike the test and due
				// date options.
				mainView.openPage(new UserEventEditSubPage(mainView, getNewEventTimeStartTimeMillis()));
			}
		}, OLLAAppAction.NEW_EVENT));
		
		// The list order here is the order passed to the overlay.
		this.fabMenuOverlay.setFABMenuOptionList(controller.getMainActivity(), fabMenuOptions);
	}

	public boolean interceptBackButtonAction() {
		// Returns true when the press was used to close the open menu, so the caller should not
		// act on it further.
		if(this.fabMenuOverlay.isMenuOpen()) {
			this.fabMenuOverlay.closeMenu();
			return true;
		}
		return false;
	}
	
	protected abstract Day getCurrentlySelectedDay();
	
	
	/**
	 * Called only inside the option runnables, so the subclass's getCurrentlySelectedDay is never
	 * run during this constructor and the time reflects the day selected when the option is
	 * tapped.
	 */
	private long getNewEventTimeStartTimeMillis() {
		return UserEventEditSubPage.createNextHourStartTimeMillis(this.getCurrentlySelectedDay());
	}
	
	public boolean isOpen() {
		return this.fabMenuOverlay.isMenuOpen();
	}
	
}
