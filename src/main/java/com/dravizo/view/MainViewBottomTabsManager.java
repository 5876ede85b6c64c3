package com.dravizo.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.ScheduleManager;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.schedule.listener.OLLScheduleAdapter;
import com.dravizo.controller.service.settings.OLLSettingsAdapter;
import com.dravizo.model.UnreadContentCounterSubModel;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.view.page.AbstractRootPage;
import com.dravizo.view.page.campusguide.CampusGuidePage;
import com.dravizo.view.page.inbox.InboxPage;
import com.dravizo.view.page.inbox.NotificationCenterPage;
import com.dravizo.view.page.rcview.RCViewPage;
import com.dravizo.view.page.schedule.SchedulePage;
import com.dravizo.view.page.students.ProfilePage;
import com.dravizo.view.page.wall.CommunityPage;

/**
 * 
 * This class manages one of the bottom tabs containers of the MainView:
 * one MainViewBottomTab for each root page, the current root page's tab marked,
 * the counters and the sync progress shown on the tabs, and the tab clicks opening their root pages.
 *
 */
public class MainViewBottomTabsManager {
	
	/**
	 * Indexes into the tabs and into the three arrays below, which must all keep this order.
	 */
	private static final int TAB_CAMPUS_GUIDE = 0;
	private static final int TAB_SCHEDULE = 1;
	private static final int TAB_COMMUNITY = 2;
	private static final int TAB_INBOX = 3;
	private static final int TAB_NOTIFICATION_CENTER = 4;
	private static final int TAB_PROFILE = 5;
	private static final int TAB_RC_VIEW = 6;
	
	private static final int[] TAB_VIEW_IDS = {
		R.id.main_view_bottom_tab_campus_guide,
		R.id.main_view_bottom_tab_schedule,
		R.id.main_view_bottom_tab_community,
		R.id.main_view_bottom_tab_inbox,
		R.id.main_view_bottom_tab_notification_center,
		R.id.main_view_bottom_tab_profile,
		R.id.main_view_bottom_tab_rc_view,
	};
	
	/**
	 * Used with isAssignableFrom, so a subclass of a tab's page also marks that tab.
	 */
	@SuppressWarnings("unchecked")
	private static final Class<? extends AbstractRootPage>[] TAB_PAGE_CLASSES = new Class[] {
		CampusGuidePage.class,
		SchedulePage.class,
		CommunityPage.class,
		InboxPage.class,
		NotificationCenterPage.class,
		ProfilePage.class,
		RCViewPage.class,
	};
	
	private static final OLLAAppAction[] TAB_ACTIONS = {
		OLLAAppAction.CAMPUS_GUIDE_TAB,
		OLLAAppAction.TIMETABLE_TAB,
		OLLAAppAction.CAMPUS_FEED_TAB,
		OLLAAppAction.INBOX_TAB,
		OLLAAppAction.NOTIFICATIONS_TAB,
		OLLAAppAction.PROFILE_TAB,
		OLLAAppAction.HOME_MAIN_TAB,
	};
	
	
	private final MainView mainView;
	private final OLLController controller;
	
	private final ViewGroup rootView;
	private final MainViewBottomTab[] tabs = new MainViewBottomTab[TAB_VIEW_IDS.length];
	
	private final OLLModelAdapter modelListener;
	private final OLLSettingsAdapter settingsListener;
	private final OLLScheduleAdapter scheduleListener;
	
	
	
	/**
	 * Constructor
	 * 
	 * @param mainView - the main view
	 * @param containerViewId - the id of the container the tabs are added to
	 */
	public MainViewBottomTabsManager(MainView mainView, int containerViewId) {
		
		this.mainView = mainView;
		this.controller = mainView.getController();
		
		this.rootView = (ViewGroup) this.controller.getMainActivity().findViewById(containerViewId);
		// Attached to the container, so the tab views are found under rootView.
		AndroidUtils.getLayoutInflaterFromContext(this.controller.getMainActivity()).inflate(R.layout.component_main_view_tabs, this.rootView, true);
		
		for (int i = 0; i < TAB_VIEW_IDS.length; i++) {
			final int tabIndex = i;
			this.tabs[i] = (MainViewBottomTab) this.rootView.findViewById(TAB_VIEW_IDS[i]);
			this.tabs[i].setOnClickListener(new OLLAOnClickListener(TAB_ACTIONS[i]) {
				@Override
				public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
					// Each click opens a new page instance.
					MainViewBottomTabsManager.this.mainView.openPage(MainViewBottomTabsManager.this.createTabPage(tabIndex));
					callback.onUIActionCompleted();
				}
			});
		}
		
		// The listeners go through refreshTabs, which runs the update on the UI thread whatever
		// thread calls them.
		this.modelListener = new OLLModelAdapter() {
			@Override
			public void counterInboxChanged() {
				MainViewBottomTabsManager.this.refreshTabs();
			}
			@Override
			public void counterFriendRequestsChanged() {
				MainViewBottomTabsManager.this.refreshTabs();
			}
			@Override
			public void notificationCenterContentChanged() {
				MainViewBottomTabsManager.this.refreshTabs();
			}
		};
		this.controller.getModel().addOLLModelListener(this.modelListener);
		
		this.settingsListener = new OLLSettingsAdapter() {
			@Override
			public void selectedSchoolPersonaChanged() {
				MainViewBottomTabsManager.this.refreshTabs();
			}
		};
		this.controller.getSettingsManager().addOLLSettingsListener(this.settingsListener);
		
		this.scheduleListener = new OLLScheduleAdapter() {
			@Override
			public void syncingStatusChanged() {
				MainViewBottomTabsManager.this.refreshTabs();
			}
		};
		this.controller.getScheduleManager().addScheduleListener(this.scheduleListener);
		
		// The first update runs at once, so the tabs are right before any change is notified.
		this.refreshTabsRun();
	}
	
	
	
	/**
	 * Creates the root page opened by the tab
	 */
	private AbstractRootPage createTabPage(int tabIndex) {
		// Campus guide is also the page for any index not listed.
		switch (tabIndex) {
			case TAB_SCHEDULE:
				return new SchedulePage(this.mainView);
			case TAB_COMMUNITY:
				return CommunityPage.BUILDER.buildPage(this.mainView, null);
			case TAB_INBOX:
				return new InboxPage(this.mainView);
			case TAB_NOTIFICATION_CENTER:
				return new NotificationCenterPage(this.mainView);
			case TAB_PROFILE:
				return new ProfilePage(this.mainView);
			case TAB_RC_VIEW:
				return new RCViewPage(this.mainView);
			default:
				return new CampusGuidePage(this.mainView);
		}
	}
	
	
	private void refreshTabs() {
		this.controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				MainViewBottomTabsManager.this.refreshTabsRun();
			}
		});
	}
	
	/**
	 * Updates the tabs: the RC view tab is for CRE personas only; the inbox, notification center and profile tabs show
	 * the unread messages, unread notifications and friend requests counters; the schedule tab shows a progress bar while the schedule is syncing.
	 */
	private void refreshTabsRun() {
		
		// GONE, so the hidden tab takes no room.
		this.tabs[TAB_RC_VIEW].setVisibility(this.controller.getSettingsManager().isCurrentSchoolPersonaCRE() ? View.VISIBLE : View.GONE);
		
		UnreadContentCounterSubModel counters = this.controller.getModel().getUnreadContentCounter();
		this.setTabCounter(TAB_INBOX, counters.getCurrentCounterInbox());
		this.setTabCounter(TAB_NOTIFICATION_CENTER, counters.getCurrentCounterUnreadNotifications());
		this.setTabCounter(TAB_PROFILE, counters.getCurrentCounterFriendRequests());
		
		// The progress bar shows only during the down sync, not during the up sync.
		this.tabs[TAB_SCHEDULE].setProgressBarVisible(this.controller.getScheduleManager().getSyncingStatus() == ScheduleManager.SYNCING_STATUS_DOWN_SYNC);
	}
	
	private void setTabCounter(int tabIndex, int counterValue) {
		TextView counterTextView = this.tabs[tabIndex].getCounterTextView();
		counterTextView.setText(AndroidUtils.getUnreadCounter2DigitStrings(counterValue));
		// A counter of 0 or less is hidden.
		counterTextView.setVisibility(counterValue > 0 ? View.VISIBLE : View.GONE);
	}
	
	
	
	/**
	 * @return the container of the tabs
	 */
	public View getRootView() {
		return this.rootView;
	}
	
	
	/**
	 * Marks the tab of the given root page as the selected one
	 */
	public void rootPageChanged(Class<? extends AbstractRootPage> rootPageClass) {
		for (int i = 0; i < this.tabs.length; i++) {
			// A page class that matches no tab leaves every tab unselected.
			this.tabs[i].setSelectedRendering(TAB_PAGE_CLASSES[i].isAssignableFrom(rootPageClass));
		}
	}
	
	
	/**
	 * Should be called to kill this instance
	 */
	public void kill() {
		// The three listeners refer to this instance. Without their removal they would keep
		// refreshing these tabs.
		this.controller.getModel().removeOLLModelListener(this.modelListener);
		this.controller.getSettingsManager().removeOLLSettingsListener(this.settingsListener);
		this.controller.getScheduleManager().removeScheduleListener(this.scheduleListener);
	}
	
}
