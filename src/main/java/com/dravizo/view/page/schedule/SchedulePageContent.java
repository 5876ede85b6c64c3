package com.dravizo.view.page.schedule;

import android.os.Looper;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.app.AppBranding;
import com.dravizo.androidutils.app.controller.service.analytics.AnalyticsHandler;
import com.dravizo.androidutils.view.drawables.OLLRFBGDrawable;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.BiDirectionScrollView;
import com.dravizo.androidutils.view.uicomponents.ViewWithFlatScaledBackground;
import com.dravizo.androidutils.view.uicomponents.listview.OLLAListView;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.slidingtitlelistview.SlidingTitleListViewAdapter;
import com.dravizo.androidutils.view.uicomponents.slidingtitlelistview.SlidingTitleListViewContainer;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.academicaccount.AcademicAccountInfo;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.schedule.Day;
import com.dravizo.controller.service.schedule.Week;
import com.dravizo.controller.service.schedule.eventinfo.ScheduledEventInfo;
import com.dravizo.controller.service.schedule.eventinfo.TodoEventInfo;
import com.dravizo.controller.service.schedule.listener.OLLScheduleAdapter;
import com.dravizo.controller.service.schedule.listener.OLLScheduleListener;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.AcademicAccount;
import com.dravizo.studentlifemobileapi.resource.IntegrationData;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.utils.CallbackNN;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.page.integration.IntegrationConfigPage;
import com.dravizo.view.page.schedule.subpage.UserEventDisplaySubPage;
import com.dravizo.view.page.schedule.subpage.specialevents.UpcomingTodosSubPage;
import com.dravizo.view.uicomponents.timetable.TimetableResources;
import com.dravizo.view.uicomponents.timetable.weekview.WeekView;
import com.dravizo.view.uicomponents.timetable.weekview.WeekViewAdapter;
import com.dravizo.view.uicomponents.timetable.weekview.WeekViewListener;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Needs the parent page's layout to be inflated already, because initComponents finds every view
 * through parentPage.findViewById.
 */
public final class SchedulePageContent {

	/**
	 * The three heights of the weeks list, which updateLayout reads: hidden, the short "not
	 * expanded" size, and the full expanded size.
	 */
	private static final int
	EXPAND_STATE_FOLDED = 0,
	EXPAND_STATE_SEMI_EXPANDED = 1,
	EXPAND_STATE_FULLY_EXPANDED = 2;

	private final OLLController controller;
	private final MainView mainView;
	final AbstractPage parentPage;

	private SchedulePageDrawer schedulePageDrawer;

	private View integrationBannerContainer;
	private ViewWithFlatScaledBackground integrationBannerIcon;
	private TextView integrationBannerTitle;

	private SchedulePageLayerAdd layerAdd;

	private TextView monthTextView;
	private View monthsHeaderView;
	private OLLAListView weeksListView;
	private OLLArrayAdapter<Week> weeksListAdapter;

	private SlidingTitleListViewContainer daysListViewContainer;
	private OLLArrayAdapter<Day> daysListAdapter;

	private WeekView horizontalWeekView;

	/**
	 * Placeholder so the field is never null before the first real selection; the schedule
	 * manager's index for it may not be valid, which is why refreshAllDataSet only uses a day
	 * index of zero or more.
	 */
	private Day currentlySelectedDay = new Day(0, 0, 0);
	/**
	 * Changed only through setMonthViewExpandState, so that every change triggers a relayout.
	 */
	private int monthViewExpandState = EXPAND_STATE_FOLDED;

	/**
	 * The view the user last started a touch scroll in (weeks list, days list or week view), or
	 * null. The onScroll handlers use it to tell user scrolls from scrolls the code starts itself
	 * before changing the expand state.
	 */
	private View lastScrollingListView = null;
	/**
	 * Day and minute position of the week view, recorded at the last idle state or programmatic
	 * jump. They are the baseline for the scroll-distance analytics, so a jump made by selectDay
	 * is not counted as a user scroll.
	 */
	private int currentDayIndex;
	private int currentMinuteIndex;

	/**
	 * Kept in step with the weeks list's scroll state and passed to Week.getView for every row;
	 * each change is followed by notifyDataSetChanged so the visible rows are rebuilt with the new
	 * value.
	 */
	private boolean weekListViewIsScrolling = false;

	public SchedulePageContent(OLLController controller, MainView mainView, AbstractPage parentPage) {
		this.controller = controller;
		this.mainView = mainView;
		this.parentPage = parentPage;
	}

	/**
	 * Every schedule change ends in refreshAllDataSet, because all adapters read the schedule
	 * manager directly and only need to be told to redraw.
	 */
	private OLLScheduleListener createScheduleListener() {

		return new OLLScheduleAdapter() {

			// The week view's cache is cleared before the refresh, so the redraw asks the adapter
			// for events again instead of reusing stale ones.
			@Override
			public void scheduleDBCacheInvalidated() {
				SchedulePageContent.this.horizontalWeekView.clearCache();
				SchedulePageContent.this.refreshAllDataSet();
			}

			@Override
			public void schoolCoursesChanged() {
				SchedulePageContent.this.refreshAllDataSet();
			}

			@Override
			public void userCalendarAdded(UserCalendar calendar) {
				SchedulePageContent.this.refreshAllDataSet();
			}

			@Override
			public void userCalendarChanged(@NonNull UserCalendar calendar) {
				SchedulePageContent.this.refreshAllDataSet();
			}

			@Override
			public void userCalendarRemoved(int calendarId) {
				SchedulePageContent.this.refreshAllDataSet();
			}

			@Override
			public void userEventChanged(UserEvent event) {
				SchedulePageContent.this.refreshAllDataSet();
			}

			@Override
			public void userEventRemoved(int eventId) {
				SchedulePageContent.this.refreshAllDataSet();
			}

		};
	}

	/**
	 * Posted through runOnUiThread, so the adapters and the days list are touched on the main
	 * thread whichever thread delivers the schedule event.
	 */
	private void refreshAllDataSet() {
		controller.getMainActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				SchedulePageContent.this.daysListAdapter.notifyDataSetChanged();
				SchedulePageContent.this.weeksListAdapter.notifyDataSetChanged();
				//a list forgets a selection that it has not laid out yet when its data changes: the days list gets the selected day again
				int dayIndex = SchedulePageContent.this.controller.getScheduleManager().getDayIndex(SchedulePageContent.this.currentlySelectedDay);
				// The day is set again only when it is a valid index and not already at the top of
				// the list, which avoids a needless jump when nothing moved.
				if ((dayIndex >= 0) && (SchedulePageContent.this.daysListViewContainer.getListView().getFirstVisiblePosition() != dayIndex)) {
					SchedulePageContent.this.daysListViewContainer.getListView().setSelection(dayIndex);
				}
			}
		});
	}


	/**
	 * Source is the view that caused the selection, or null for taps in the weeks list, the today
	 * button and the first selection. The source view is not moved, which stops a scroll in the
	 * days list or week view from echoing back into itself.
	 */
	private void selectDay(Day day, Object source) {

		this.currentlySelectedDay = day;
		this.updateMonthTextView();

		// Rebuilds the week rows so they show the new selected day, which each row gets from
		// currentlySelectedDay.
		this.weeksListAdapter.notifyDataSetChanged();
		int week_index = this.controller.getScheduleManager().getWeekIndex(day);
		int visible_first_week_index = this.weeksListView.getFirstVisiblePosition();
		int visible_last_week_index = this.weeksListView.getLastVisiblePosition();
		// Moves the weeks list only as far as needed. For example, with weeks 10 to 14 visible: a
		// target of 16 selects 16 - max(14 - 10 - 1, 1) = 13. A target of 14 (the partly visible
		// last row) gives 4 visible weeks, which is even, so it selects 14 + 1 - 4 = 11. A target
		// of 12 changes nothing. A target equal to the first visible week is selected again so it
		// becomes fully visible.
		if (visible_first_week_index >= week_index) {
			//if the week index is before the first fully visible week
			this.weeksListView.setSelection(week_index);
		}
		else if (visible_last_week_index < week_index) {
			//if the week index is after the last fully visible week
			this.weeksListView.setSelection(week_index - Math.max(visible_last_week_index - visible_first_week_index - 1, 1));
		}
		else if (visible_last_week_index == week_index) {
			//if the week index is the last partially visible week
			int nb_visible_weeks = (visible_last_week_index - visible_first_week_index);
			// With an odd count the partly visible last week is left where it is.
			if (nb_visible_weeks % 2 == 0) {
				this.weeksListView.setSelection(week_index + 1 - nb_visible_weeks);
			}
		}

		int day_index = this.controller.getScheduleManager().getDayIndex(day);

		//update horizontal weekview
		if (source != this.horizontalWeekView) {
			// After the jump the baseline indexes are read back from the view, so the next idle
			// state does not report this programmatic move as a user scroll in analytics.
			this.horizontalWeekView.scrollToDayIndex(day_index);
			this.currentDayIndex = this.horizontalWeekView.getCurrentDayIndex();
			this.currentMinuteIndex = this.horizontalWeekView.getCurrentMinuteIndex();
		}

		//update vertical listview
		if (source != this.daysListViewContainer) {
			// Any fling is stopped first; otherwise the list would keep moving after setSelection
			// and fire onScroll again, selecting a different day.
			if (this.daysListViewContainer.getListView().getFirstVisiblePosition() != day_index) {
				AndroidUtils.stopFlingOnListView(this.daysListViewContainer.getListView());
				this.daysListViewContainer.getListView().setSelection(day_index);
			}
		}

	}

	/**
	 * Returns early when the state is unchanged, because the onScroll handlers call this on every
	 * scroll frame and a relayout each time would be wasted.
	 */
	private void setMonthViewExpandState(int state) {
		if (this.monthViewExpandState == state) {
			return;
		}

		this.monthViewExpandState = state;
		this.updateLayout();
	}

	/**
	 * Runs on the main thread because the model listener that calls it may be called from another
	 * thread.
	 */
	private void updateIntegrationBanner() {
		this.controller.getMainActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				updateIntegrationBannerRun();
			}
		});
	}

	private void updateIntegrationBannerRun() {

		AcademicAccountInfo account_info = this.controller.getAcademicAccountManager().getEventsAcademicAccountInfo();
		// If integration_data is not null, account_info is not null either, so the status read in
		// the condition below cannot be called on null.
		final IntegrationData integration_data = (account_info == null ? null : account_info.getIntegrationData());
		AcademicAccount academic_account = (account_info == null ? null : account_info.getAcademicAccount());

		// The banner shows only when integration data exists and either the account status is not
		// 4 or the academic account's auto_auth_status is zero or less; otherwise it is hidden.
		if (integration_data != null &&
				(account_info.getAccountStatus() != 4 || (academic_account != null && academic_account.auto_auth_status <= 0))) {
			this.integrationBannerContainer.setVisibility(View.VISIBLE);
			this.integrationBannerIcon.setPaintColor(AppBranding.getBrandingColorForUIControl(controller.getMainActivity()));
			this.integrationBannerIcon.setPaintPressedColor(AppBranding.getBrandingColorForUIControl(controller.getMainActivity()));
			this.integrationBannerTitle.setText(this.controller.getMainActivity().getString(R.string.connect_x, integration_data.integration_short_name));
			OLLRFBGDrawable.createSquareLightBgBorder(this.integrationBannerContainer);
			// The listener is set again on every refresh, so a click opens the config page with
			// the account info and integration data from the latest update.
			this.integrationBannerContainer.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.TIMETABLE_INTEGRATION_BANNER) {

				@Override
				public void onClickImpl(View v, OLLAUIActionListenerCallback listener_callback) {
					SchedulePageContent.this.mainView.openPage(new IntegrationConfigPage(SchedulePageContent.this.mainView, account_info, integration_data));
					listener_callback.onUIActionCompleted();
				}
			});
		}
		else {
			this.integrationBannerContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * Called by selectDay, so the month header always follows the selected day.
	 */
	private void updateMonthTextView() {
		String monthAndYearString = Utils.getMonthAndYearString(this.currentlySelectedDay.getGregorianCalendar());
		this.monthTextView.setText(monthAndYearString);
	}

	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		// An open add layer takes priority over the display mode for analytics.
		if (this.layerAdd.isOpen()) {
			return OLLAAppContext.ADD_USER_EVENT;
		}

		if (this.schedulePageDrawer.isHorizontalDisplay()) {
			return OLLAAppContext.TIMETABLE_WEEK_VIEW;
		}
		else {
			return OLLAAppContext.TIMETABLE_LIST_VIEW;
		}
	}

	/**
	 * Order matters here. The drawer is created first because updateLayout and
	 * getAnalyticsCurrentContext call it. Every view and adapter is assigned before updateLayout
	 * runs, and the first selectDay is posted so it runs once the lists have a layout.
	 */
	public void initComponents() {

		this.schedulePageDrawer = new SchedulePageDrawer(this.mainView, this);

		this.integrationBannerContainer = this.parentPage.findViewById(R.id.schedule_page_integration_banner);
		this.integrationBannerIcon = (ViewWithFlatScaledBackground) this.parentPage.findViewById(R.id.schedule_page_integration_banner_icon);
		this.integrationBannerTitle = (TextView) this.parentPage.findViewById(R.id.schedule_page_integration_banner_title);

		// The layer has no selected-day state of its own; it reads this class's
		// currentlySelectedDay each time it asks.
		this.layerAdd = new SchedulePageLayerAdd(this.controller, this.mainView, this.parentPage) {

			@Override
			protected Day getCurrentlySelectedDay() {
				return SchedulePageContent.this.currentlySelectedDay;
			}
		};


		this.parentPage.findViewById(R.id.schedule_page_month_textview_container).setOnClickListener(new OLLAOnClickListener(OLLAAppAction.SHOW_HIDE_MONTH_BUTTON) {

			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback listener_callback) {

				//stop the fling of the week list view
				AndroidUtils.stopFlingOnListView(SchedulePageContent.this.weeksListView);
				// Clearing these stops an older gesture from acting on the next onScroll. Without
				// it, an onScroll from the days list right after expanding would drop the state
				// back to semi-expanded.
				SchedulePageContent.this.weekListViewIsScrolling = false;
				SchedulePageContent.this.lastScrollingListView = null;

				// A tap toggles only between folded and fully expanded; the semi-expanded state is
				// reached only by scrolling.
				if (SchedulePageContent.this.monthViewExpandState == EXPAND_STATE_FOLDED) {
					SchedulePageContent.this.setMonthViewExpandState(EXPAND_STATE_FULLY_EXPANDED);
				}
				else {
					SchedulePageContent.this.setMonthViewExpandState(EXPAND_STATE_FOLDED);
				}
				listener_callback.onUIActionCompleted();
			}
		});

		this.monthTextView = (TextView) this.parentPage.findViewById(R.id.schedule_page_month_textview);
		this.monthsHeaderView = this.parentPage.findViewById(R.id.schedule_page_months_header);


		// The callback is completed inside the posted runnable, so the action ends only after the
		// selection has been applied.
		this.parentPage.findViewById(R.id.schedule_page_today_button).setOnClickListener(new OLLAOnClickListener(OLLAAppAction.JUMP_TO_TODAY_BUTTON) {

			@Override
			public void onClickImpl(View v, final OLLAUIActionListenerCallback _callback) {

				//stop the fling of the week list view
				AndroidUtils.stopFlingOnListView(SchedulePageContent.this.weeksListView);
				SchedulePageContent.this.weekListViewIsScrolling = false;

				//do the selection in a later pass of the view
				SchedulePageContent.this.parentPage.getView().post(new Runnable() {

					@Override
					public void run() {
						SchedulePageContent.this.selectDay(SchedulePageContent.this.controller.getScheduleManager().getTodaysDay(), null);
						_callback.onUIActionCompleted();
					}
				});
			}
		});
		TextView today_button_text = (TextView) this.parentPage.findViewById(R.id.schedule_page_today_button_text);
		// Set once here from today's day of the month; it is not updated again in this class.
		today_button_text.setText(Integer.toString(this.controller.getScheduleManager().getTodaysDay().dayOfMonth));

		this.parentPage.findViewById(R.id.schedule_page_todos_button).setOnClickListener(new OLLAOnClickListener(OLLAAppAction.TODOS_HEADER_BUTTON) {

			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback listener_callback) {
				SchedulePageContent.this.parentPage.openPage(new UpcomingTodosSubPage(SchedulePageContent.this.mainView));
				listener_callback.onUIActionCompleted();
			}
		});


		//initialize week list view
		this.weeksListView = (OLLAListView) this.parentPage.findViewById(R.id.schedule_page_weeks_listview);
		//bring views to front
		this.parentPage.findViewById(R.id.schedule_page_top_container).bringToFront();
		this.parentPage.findViewById(R.id.schedule_page_lists_separator).bringToFront();

		// The adapter is built without a backing list; its count and items come from the schedule
		// manager, so notifyDataSetChanged is the only refresh needed.
		this.weeksListAdapter = new OLLArrayAdapter<Week>(this.controller.getMainActivity(), android.R.layout.simple_list_item_1) {

			@Override
			public int getCount() {
				return SchedulePageContent.this.controller.getScheduleManager().getWeekCount();
			}

			@Override
			public Week getItem(int position) {
				return SchedulePageContent.this.controller.getScheduleManager().getWeek(position);
			}

			@NonNull
			@Override
			public View ollGetView(int position, View convertView, ViewGroup parent) {

				Week week = this.getItem(position);
				// A day tapped in a week row is selected with a null source, so both the week view
				// and the days list scroll to it.
				return Week.getView(SchedulePageContent.this.controller, week, convertView, parent, SchedulePageContent.this.currentlySelectedDay, SchedulePageContent.this.weekListViewIsScrolling, new Week.OnDayClickListener() {

					@Override
					public void dayClicked(GregorianCalendar gre_date) {
						SchedulePageContent.this.selectDay(new Day(gre_date), null);
					}
				});
			}
		};
		this.weeksListView.setAdapter(this.weeksListAdapter);



		//initialize days list view
		this.daysListViewContainer = (SlidingTitleListViewContainer) this.parentPage.findViewById(R.id.schedule_page_days_listview_container);

		this.daysListViewContainer.getListView().setVerticalScrollBarEnabled(false);



		// Every row has a sliding title built from Day.getDayTitle; the row body comes from
		// Day.getView and the counts and items come from the schedule manager.
		this.daysListAdapter = new SlidingTitleListViewAdapter<Day>(this.controller.getMainActivity(), android.R.layout.simple_list_item_1) {

			@Override
			protected boolean hasTitleView(int position) {
				return true;
			}

			@Override
			protected View getTitleView(int position, View convertView, ViewGroup parent) {

				Day day = this.getItem(position);
				String day_title = Day.getDayTitle(SchedulePageContent.this.controller.getMainActivity(), day);

				DefaultTitleViewHolder title_view_holder = SlidingTitleListViewAdapter.getDefaultTitleViewHolder(SchedulePageContent.this.controller.getMainActivity(), convertView, parent, day_title);

				AndroidUtils.createDummyInterceptingClickListener(title_view_holder.rootView); //prevent click on title_view_holder
				return title_view_holder.rootView;
			}

			@Override
			protected View getViewWithoutTitle(int position, View convertView, ViewGroup parent) {

				Day day = this.getItem(position);
				return Day.getView(SchedulePageContent.this.controller, SchedulePageContent.this.mainView, SchedulePageContent.this.daysListViewContainer.getListView(), day, convertView, parent);
			}


			@Override
			public int getCount() {
				return SchedulePageContent.this.controller.getScheduleManager().getDayCount();
			}

			@Override
			public boolean ollIsEnabled(int position) {
				return true;
			}

			@Override
			public Day getItem(int position) {
				return SchedulePageContent.this.controller.getScheduleManager().getDay(position);
			}
		};
		this.daysListViewContainer.getListView().setAdapter(this.daysListAdapter);



		// Registered only after both adapters exist, because refreshAllDataSet uses both of them.
		this.parentPage.addScheduleListener(this.createScheduleListener());

		this.weeksListView.addOnScrollListener(new AbsListView.OnScrollListener() {

			/*
			 * (non-Javadoc)
			 * @see android.widget.AbsListView.OnScrollListener#onScroll(android.widget.AbsListView, int, int, int)
			 */
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Only a user scroll of the weeks list while it is showing expands it fully; a
				// folded list stays folded.
				if (SchedulePageContent.this.lastScrollingListView == SchedulePageContent.this.weeksListView && SchedulePageContent.this.monthViewExpandState != EXPAND_STATE_FOLDED) {
					SchedulePageContent.this.setMonthViewExpandState(EXPAND_STATE_FULLY_EXPANDED);
				}
			}

			/*
			 * (non-Javadoc)
			 * @see android.widget.AbsListView.OnScrollListener#onScrollStateChanged(android.widget.AbsListView, int)
			 */
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// Flips the flag only when the list moves between idle and moving, so rows are
				// rebuilt once per change and not on every state callback.
				if (SchedulePageContent.this.weekListViewIsScrolling && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {

					SchedulePageContent.this.weekListViewIsScrolling = false;
					SchedulePageContent.this.weeksListAdapter.notifyDataSetChanged();
				}
				else if (!SchedulePageContent.this.weekListViewIsScrolling && scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					SchedulePageContent.this.weekListViewIsScrolling = true;
					SchedulePageContent.this.weeksListAdapter.notifyDataSetChanged();
				}

				// A user touch on the weeks list stops the other two views so they do not keep
				// scrolling and change the selection at the same time.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					AndroidUtils.stopFlingOnListView(SchedulePageContent.this.daysListViewContainer.getListView());
					SchedulePageContent.this.horizontalWeekView.breakCurrentScrollGestureUntilNextPress();
					SchedulePageContent.this.lastScrollingListView = SchedulePageContent.this.weeksListView;
				}
			}
		});

		this.daysListViewContainer.getListView().addOnScrollListener(new AbsListView.OnScrollListener() {

			// Starts at -1 so that the first onScroll always selects the top visible day.
			private int lastFirstVisibleItem = -1;

			/*
			 * (non-Javadoc)
			 * @see android.widget.AbsListView.OnScrollListener#onScroll(android.widget.AbsListView, int, int, int)
			 */
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				// A user scroll in the days list shrinks a fully expanded weeks list to the
				// semi-expanded size, leaving more room for the days.
				if (SchedulePageContent.this.lastScrollingListView == SchedulePageContent.this.daysListViewContainer.getListView() && SchedulePageContent.this.monthViewExpandState == EXPAND_STATE_FULLY_EXPANDED) {
					SchedulePageContent.this.setMonthViewExpandState(EXPAND_STATE_SEMI_EXPANDED);
				}

				// Selection changes only when the top row changes, so small scrolls inside the
				// same day do not call selectDay. Passing the container as source keeps selectDay
				// from scrolling this list back.
				if (this.lastFirstVisibleItem != firstVisibleItem) {
					this.lastFirstVisibleItem = firstVisibleItem;
					Day first_visible_day = SchedulePageContent.this.controller.getScheduleManager().getDay(firstVisibleItem);
					SchedulePageContent.this.selectDay(first_visible_day, SchedulePageContent.this.daysListViewContainer);
				}

			}

			/*
			 * (non-Javadoc)
			 * @see android.widget.AbsListView.OnScrollListener#onScrollStateChanged(android.widget.AbsListView, int)
			 */
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// Makes the days list the active scroller and stops a fling in the weeks list that
				// could otherwise move the selection somewhere else.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					AndroidUtils.stopFlingOnListView(SchedulePageContent.this.weeksListView);
					SchedulePageContent.this.weekListViewIsScrolling = false;
					SchedulePageContent.this.lastScrollingListView = SchedulePageContent.this.daysListViewContainer.getListView();
				}
			}
		});


		this.horizontalWeekView = (WeekView) this.parentPage.findViewById(R.id.schedule_page_horizontal_weekview);

		this.horizontalWeekView.setAdapter(new WeekViewAdapter() {

			// Only results delivered to the callback on the main thread are added to the returned
			// list. A result on another thread only calls notifyDataSetChanged, so the week view
			// can ask for the day again.
			private List<ScheduledEventInfo> getEventsForDay(Day day) {
				final List<ScheduledEventInfo> result = new ArrayList<>();
				SchedulePageContent.this.controller.getScheduleManager().getUserEvents(day, SchedulePageContent.this.horizontalWeekView, new CallbackNN<List<ScheduledEventInfo>>() {

					@Override
					public void result(@NonNull List<ScheduledEventInfo> item) {
						if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
							result.addAll(item);
						}
						else {
							notifyDataSetChanged();
						}
					}
				});
				return result;
			}

			// An event counts as all-day if it is flagged so, or if it is a user event that covers
			// the whole day. For example, a user event from 18:00 the day before to 02:00 the next
			// day counts; a null event never does.
			private boolean isAllDayEvent(long start_date_millis, long end_date_millis, ScheduledEventInfo scheduledEventInfo) {
				if (scheduledEventInfo == null) {
					return false;
				}
				if (scheduledEventInfo.isAllDay) {
					return true;
				}
				if (scheduledEventInfo.eventInfoType == ScheduledEventInfo.EVENT_INFO_TYPE_USER_EVENT) {

					//if the event starts before the specified date and ends after the end of the specific day, we consider it as an "all day event"
					if (scheduledEventInfo.eventStartTimeMillis <= start_date_millis && scheduledEventInfo.eventEndTimeMillis >= end_date_millis) {
						return true;
					}
				}

				return false;
			}

			// The end of the day is the start of the next day, built as a Day with dayOfMonth + 1.
			private boolean isAllDayEvent(Day day, ScheduledEventInfo scheduledEventInfo) {
				long start_date_millis = day.getGregorianCalendar().getTimeInMillis();
				long end_date_millis = new Day(day.year, day.month, day.dayOfMonth + 1).getGregorianCalendar().getTimeInMillis();
				return this.isAllDayEvent(start_date_millis, end_date_millis, scheduledEventInfo);
			}

			@Override
			public int getDayCount() {
				return SchedulePageContent.this.controller.getScheduleManager().getDayCount();
			}

			@Override
			public double getCurrentHourOfDay() {
				return SchedulePageContent.this.controller.getScheduleManager().getCurrentHourOfDay();
			}

			@Override
			public Day getDay(int index) {
				return SchedulePageContent.this.controller.getScheduleManager().getDay(index);
			}

			@Override
			public boolean isToday(int dayIndex) {
				return dayIndex == SchedulePageContent.this.controller.getScheduleManager().getDayIndex(SchedulePageContent.this.controller.getScheduleManager().getTodaysDay());
			}

			@Override
			public List<TimeSlot> getTimeSlotsForDay(int dayIndex) {

				Day day = this.getDay(dayIndex);
				List<ScheduledEventInfo> scheduledEvent = this.getEventsForDay(day);
				List<TimeSlot> timeSlots = new ArrayList<TimeSlot>();

				long start_date_millis = day.getGregorianCalendar().getTimeInMillis();
				long end_date_millis = new Day(day.year, day.month, day.dayOfMonth + 1).getGregorianCalendar().getTimeInMillis();

				for (ScheduledEventInfo event : scheduledEvent) {

					if (this.isAllDayEvent(start_date_millis, end_date_millis, event)) {
						continue;
					}

					if (event.isTodo()) {
						continue;
					}

					// Hours outside the day are clamped to -1 and 25, so events that cross
					// midnight are drawn to the edge. For example, 22:00 to 01:00 the next day
					// becomes 22.0 to 25.
					double start_hour = (event.eventStartTimeMillis < start_date_millis) ? -1 : TimetableResources.epochTimeMillisToHourOfDay(event.eventStartTimeMillis);
					double end_hour = (event.eventEndTimeMillis >= end_date_millis) ? 25 : TimetableResources.epochTimeMillisToHourOfDay(event.eventEndTimeMillis);
					timeSlots.add(new TimeSlot(start_hour, end_hour, event.eventName, event.color, event));
				}

				return timeSlots;
			}

			@Override
			public List<TimeSlot> getSpecialHeaderTimeSlotsForDay(int dayIndex) {

				List<TimeSlot> timeSlots = new ArrayList<TimeSlot>();
				Day day = this.getDay(dayIndex);
				List<ScheduledEventInfo> scheduledEvent = this.getEventsForDay(day);

				for (ScheduledEventInfo event : scheduledEvent) {
					if (this.isAllDayEvent(day, event)) {
						timeSlots.add(new TimeSlot(0, 0, event.eventName, event.color, event));
					}
				}

				final List<TodoEventInfo> todoEventInfoList = new ArrayList<>();
				SchedulePageContent.this.controller.getScheduleManager().getTodos(day, new CallbackNN<List<TodoEventInfo>>() {


					@Override
					public void result(@NonNull List<TodoEventInfo> item) {
						if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
							todoEventInfoList.addAll(item);
						}
						else {
							notifyDataSetChanged();
						}

					}
				});
				for (TodoEventInfo todoEventInfo : todoEventInfoList) {
					timeSlots.add(new TimeSlot(0, 0, todoEventInfo.getTodoTitle(), AppBranding.getBrandingColorForUIControl(SchedulePageContent.this.controller.getMainActivity()), todoEventInfo));
				}

				return timeSlots;
			}

			@Override
			public void timeslotClicked(TimeSlot time_slot) {
				if (time_slot == null || (time_slot.associatedObject == null)) {
					return;
				}
				else if (time_slot.associatedObject instanceof TodoEventInfo) {
					TodoEventInfo todoEventInfo = (TodoEventInfo) time_slot.associatedObject;
					SchedulePageContent.this.mainView.getPagesContainer().openPage(new UserEventDisplaySubPage(SchedulePageContent.this.mainView, todoEventInfo.getEventId(), UserEvent.UserEventType.NORMAL_GENERIC_TODO));
				}
				else if (time_slot.associatedObject instanceof ScheduledEventInfo) {
					ScheduledEventInfo scheduledEventInfo = (ScheduledEventInfo) time_slot.associatedObject;
					Runnable event_click_listener = Day.createScheduledEventInfoClickListener(SchedulePageContent.this.mainView, scheduledEventInfo);
					if (event_click_listener != null) {
						// The analytics context is read before the listener runs, so the event is
						// recorded in the context where the click happened, not the page the
						// listener may open.
						OLLAAppContext current_context = SchedulePageContent.this.controller.getCurrentAnalyticsContext(SchedulePageContent.this.horizontalWeekView);
						event_click_listener.run();
						AnalyticsHandler.recordNewAppEvent(SchedulePageContent.this.horizontalWeekView, current_context, OLLAAppAction.WEEKVIEW_ELEMENT_CLICK);
					}
				}
			}

		});
		this.horizontalWeekView.setOnScrollListener(new BiDirectionScrollView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(int scrollState) {

				// 1: touch scroll, 0: idle
				if (scrollState == 1) {

					//if there´s a fling in the week listview stop it
					AndroidUtils.stopFlingOnListView(SchedulePageContent.this.weeksListView);
					// The week-scrolling flag is cleared directly here without notifying the
					// adapter, unlike the weeks list's own scroll listener.
					SchedulePageContent.this.weekListViewIsScrolling = false;
				}

				// The week view becomes the active scroller only when it shrinks a fully expanded
				// weeks list.
				if (scrollState == 1 && SchedulePageContent.this.monthViewExpandState == EXPAND_STATE_FULLY_EXPANDED) {
					SchedulePageContent.this.lastScrollingListView = SchedulePageContent.this.horizontalWeekView;
					SchedulePageContent.this.setMonthViewExpandState(EXPAND_STATE_SEMI_EXPANDED);
				}
				else if (scrollState == 0) {
					int new_day_index = SchedulePageContent.this.horizontalWeekView.getCurrentDayIndex();
					int new_minute_index = SchedulePageContent.this.horizontalWeekView.getCurrentMinuteIndex();

					if (new_day_index != SchedulePageContent.this.currentDayIndex) {
						// The distance moved is sent as the scroll value. For example, going from
						// day index 5 to 8 records 3, and going back records -3; the baseline then
						// moves to the new index.
						int speed = new_day_index - SchedulePageContent.this.currentDayIndex;
						AnalyticsHandler.recordNewAppEvent(SchedulePageContent.this.horizontalWeekView, OLLAAppAction.HORIZONTAL_SCROLL, Integer.valueOf(speed));
						SchedulePageContent.this.currentDayIndex = new_day_index;
					}
					if (new_minute_index != SchedulePageContent.this.currentMinuteIndex) {
						int speed = new_minute_index - SchedulePageContent.this.currentMinuteIndex;
						AnalyticsHandler.recordNewAppEvent(SchedulePageContent.this.horizontalWeekView, OLLAAppAction.VERTICAL_SCROLL, Integer.valueOf(speed));
						SchedulePageContent.this.currentMinuteIndex = new_minute_index;
					}
				}
			}
		});
		this.horizontalWeekView.setWeekViewListener(new WeekViewListener() {

			@Override
			public void currentDayIndexChanged(int newDayIndex) {

				// Passing the week view as source keeps selectDay from scrolling it back to where
				// it already is.
				Day selectedDay = SchedulePageContent.this.controller.getScheduleManager().getDay(newDayIndex);
				SchedulePageContent.this.selectDay(selectedDay, SchedulePageContent.this.horizontalWeekView);
			}
		});
		// A change of academic account can change whether the banner shows and what it says.
		this.parentPage.addModelListener(new OLLModelAdapter() {

			@Override
			public void academicAccountChanged() {
				SchedulePageContent.this.updateIntegrationBanner();
			}
		});

		// Applies the starting folded state and display mode before the first layout pass.
		this.updateLayout();
		this.updateIntegrationBanner();

		// Posted to the weeks list so the first selection runs after the list is laid out and its
		// visible positions mean something.
		this.weeksListView.post(new Runnable() {

			@Override
			public void run() {
				SchedulePageContent.this.selectDay(SchedulePageContent.this.controller.getScheduleManager().getTodaysDay(), null);
			}
		});
	}

	public boolean interceptBackButtonAction() {
		// The drawer is asked first; the add layer is asked only when the drawer does not handle
		// the back action.
		return this.schedulePageDrawer.interceptBackButtonAction() || (this.layerAdd != null && this.layerAdd.interceptBackButtonAction());
	}

	/**
	 * Shows either the week view or the days list, depending on the drawer's display mode. It then
	 * sizes the weeks list from the expand state: 0 when folded, otherwise one of two dimension
	 * resources.
	 */
	void updateLayout() {
		if (this.schedulePageDrawer.isHorizontalDisplay()) {
			this.daysListViewContainer.setVisibility(View.GONE);
			this.horizontalWeekView.setVisibility(View.VISIBLE);
			this.horizontalWeekView.postInvalidate();
		}
		else {
			this.horizontalWeekView.setVisibility(View.GONE);
			this.daysListViewContainer.setVisibility(View.VISIBLE);
		}

		float weekListViewHeight;

		// A folded state hides the month header and gives the weeks list a height of zero instead
		// of removing it, so its adapter and scroll position stay in place.
		if (this.monthViewExpandState == EXPAND_STATE_FOLDED) {

			this.monthsHeaderView.setVisibility(View.GONE);
			weekListViewHeight = 0;

		}
		else {

			if (this.monthViewExpandState == EXPAND_STATE_FULLY_EXPANDED) {

				this.monthsHeaderView.setVisibility(View.VISIBLE);
				weekListViewHeight = this.controller.getMainActivity().getResources().getDimension(R.dimen.schedule_weeks_list_expanded_size);
			}
			else {
				this.monthsHeaderView.setVisibility(View.VISIBLE);
				weekListViewHeight = this.controller.getMainActivity().getResources().getDimension(R.dimen.schedule_weeks_list_not_expanded_size);
			}
		}

		//set height of the weeks list
		this.weeksListView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) weekListViewHeight));
	}

	public void viewAdded() {
		// Opens the onboarding subpage only when the account manager asks for an integration
		// prompt and integration data exists; otherwise nothing opens.
		if (this.controller.getAcademicAccountManager().shouldPromptForEventIntegration()) {
			AcademicAccountInfo eventsAcademicAccountInfo = this.controller.getAcademicAccountManager().getEventsAcademicAccountInfo();
			IntegrationData integrationData = (eventsAcademicAccountInfo == null ? null : eventsAcademicAccountInfo.getIntegrationData());
			if (integrationData == null) {
				return;
			}
			this.parentPage.openPage(new SISOnboardingSubPage(this.mainView, eventsAcademicAccountInfo, integrationData));
		}
	}

}
