/*
 * Shows one school calendar by id: its name and description in a list header, its events and due
 * dates, and the feed of a social group when one is linked to the calendar, with buttons for that
 * group's events, due dates and members. Each refresh clears both lists and starts two branches at
 * once. One branch resolves the linked group. The other loads the calendar, its events and its due
 * dates from the schedule manager, or from the web service when the calendar is not found locally.
 * A one-element counter starting at 2 joins the branches in executeRefreshEndRunnableIfNeeded,
 * which runs the stored header update on the main thread once both have reported. Schedule, model
 * and session listeners registered in initComponents start new refreshes or close the page.
 */
package com.dravizo.view.page.schedule.subpage.calendars;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.DateFormatUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.schedule.eventinfo.TodoEventInfo;
import com.dravizo.controller.service.schedule.listener.OLLScheduleAdapter;
import com.dravizo.controller.service.session.listener.OLLSessionManagerAdapter;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.SLMAPICallBack;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.SocialGroup;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Callback;
import com.dravizo.utils.CallbackNN;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.campusdirectory.SocialGroupsMembersListSubPage;
import com.dravizo.view.page.schedule.subpage.UserEventDisplaySubPage;
import com.dravizo.view.page.wall.IFeedPage;
import com.dravizo.view.page.wall.SocialGroupSettingsSubPage;
import com.dravizo.view.page.wall.ui.SocialGroupFeedUI;
import com.dravizo.view.uicomponents.CappedListView;

import java.util.ArrayList;
import java.util.List;

/**
 * To display the details of a school calendar
 * This displays latest due dates as well (which are associated to it)
 * This displays latest events as well (which are associated to it)
 * Allow to subscribe to the calendar
 * If the calendar is linked to a social group,
 * 		the group feed is displayed
 * 		and joining that social group is offered if not in it
 */
public class SchoolCalendarDetailsSubPage extends AbstractSubPage implements IFeedPage {

	/**
	 * Local id of the shown calendar; the listeners, lookups and requests below are keyed on it.
	 */
	private final int calendarId;
	/**
	 * Group linked to the calendar, or null when no user is logged in or none is linked. It is
	 * taken from the unread-content counter when the counter knows the group, otherwise from a web
	 * service lookup, and it is reassigned on each refresh.
	 */
	@Nullable
	private SocialGroup associatedSocialGroup;

	/**
	 * Register the runnable to execute at the end of the refresh
	 * when all the pending requests are complete
	 */
	private Runnable pendingRefreshCompleteRunnable;

	private final List<UserEvent> calendarUserEventsList = new ArrayList<>();
	private final List<TodoEventInfo> calendarDueDatesList = new ArrayList<>();

	/**
	 * Header views found in initComponents; these three are hidden while a feed search is open and
	 * shown again when it closes.
	 */
	private TextView titleTextView;
	private TextView descriptionTextView;
	private LinearLayout headerSubContainer;
	/**
	 * Shown only when the calendar has no group and is not subscribed.
	 */
	private View subscribeButtonContainer;
	/**
	 * Shown only when a group id is set and the unread-content counter does not know that group.
	 */
	private View joinGroupButtonContainer;

	/**
	 * Fallback used when the web service returns no calendar; null when the page is built from an
	 * id, in which case that failure closes the page.
	 */
	private final UserCalendar initialCalendar;
	/**
	 * Calendar last loaded, or the initial one; null until loaded when built from an id, and the
	 * settings action and header update do nothing while it is null.
	 */
	@Nullable
	private UserCalendar currentCalendar;
	@Nullable
	private final Integer notifiedPostId;

	/**
	 * Feed of the linked group; the group id set on it decides whether the header shows the group
	 * buttons or the capped lists.
	 */
	private SocialGroupFeedUI socialGroupFeedUI;


	/**
	 *
	 * @param mainView
	 * @param calendarId
	 * @param notifiedPostId id of the notified post, may be null
	 */
	public SchoolCalendarDetailsSubPage(MainView mainView, int calendarId, @Nullable Integer notifiedPostId) {
		super(mainView);

		// No initial calendar here, so a failed web service fetch in refreshUIImplWS closes the
		// page.
		this.calendarId = calendarId;
		this.initialCalendar = null;
		this.currentCalendar = null;
		this.notifiedPostId = notifiedPostId;
	}


	public SchoolCalendarDetailsSubPage(MainView mainView, int calendarId) {
		this(mainView, calendarId, null);
	}

	/**
	 * Use this constructor if you already have the calendar object
	 *
	 * @param mainView
	 * @param initialCalendar to use if webservice doesn't return the calendar
	 */
	public SchoolCalendarDetailsSubPage(MainView mainView, @NonNull UserCalendar initialCalendar) {
		super(mainView);

		// The id key is the calendar's local_id, which is what the userCalendarChanged listener
		// compares against.
		this.calendarId = initialCalendar.local_id;
		this.initialCalendar = initialCalendar;
		this.currentCalendar = initialCalendar;
		this.notifiedPostId = null;
	}


	/**
	 *
	 * @return calendar id
	 */
	public int getCalendarId() {
		return this.calendarId;
	}


	@Override
	@Nullable
	public Integer getNotifiedPostId() {
		return this.notifiedPostId;
	}


	/**
	 *
	 * @return calendar
	 */
	@Nullable
	public UserCalendar getCalendar() {
		return this.currentCalendar;
	}

	@Override
	protected void actionSettingsButton(OLLAUIActionListenerCallback parentUIActionListenerCallback) {
		// There is nothing to open until a calendar has been loaded.
		if (this.currentCalendar == null) {
			return;
		}

		// A linked group takes precedence, so its settings page opens instead of the calendar
		// settings.
		Integer socialGroupId = (this.associatedSocialGroup == null) ? null : this.associatedSocialGroup.id;
		if (socialGroupId == null) {
			//open calendar settings
			this.openPage(new CalendarSettingsSubPage(this.mainView, this.currentCalendar));
		}
		else {
			//open social group settings
			this.openPage(new SocialGroupSettingsSubPage(this.mainView, socialGroupId));
		}

		// Completion is reported with the calendar's id field, not the local_id held in
		// calendarId.
		parentUIActionListenerCallback.onUIActionCompleted(this.currentCalendar.id);
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.calendar_details;
	}


	@Override
	public int getLayoutID() {
		return R.layout.subpage_school_calendar_details;
	}


	@Override
	public void initComponents(View parentView) {

		// Settings stay hidden until refreshUIImplRun decides from the loaded data whether to show
		// them.
		this.setSettingsButtonVisible(false);
		this.setSearchButtonVisible(false);

		PullToRefreshListViewContainer pullToRefreshListViewContainer = parentView.findViewById(R.id.page_wall_threads_list);

		//inflate header view
		View headerView = AndroidUtils.getLayoutInflaterFromContext(this.controller.getMainActivity()).inflate(R.layout.subpage_school_calendar_details_header, null);

		this.titleTextView = headerView.findViewById(R.id.subpage_school_calendar_details_header_title_textview);
		this.descriptionTextView = headerView.findViewById(R.id.subpage_school_calendar_details_header_description_textview);
		this.headerSubContainer = headerView.findViewById(R.id.subpage_school_calendar_details_header_sub_container);

		pullToRefreshListViewContainer.getListView().addHeaderView(headerView);

		this.subscribeButtonContainer = parentView.findViewById(R.id.subpage_school_calendar_details_subscribe_button_container);
		this.joinGroupButtonContainer = parentView.findViewById(R.id.subpage_school_calendar_details_join_group_button_container);

		View subscribeButton = parentView.findViewById(R.id.subpage_school_calendar_details_subscribe_button);
		subscribeButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.ADD_TO_TIMETABLE_BUTTON) {
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback parentUIActionListenerCallback) {
				SchoolCalendarDetailsSubPage.this.actionAddToScheduleButton();
				parentUIActionListenerCallback.onUIActionCompleted();
			}
		});

		View joinGroupButton = parentView.findViewById(R.id.subpage_school_calendar_details_join_group_button);
		joinGroupButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.JOIN_GROUP) {
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback parentUIActionListenerCallback) {
				// The group id comes from the feed UI, so the button does nothing if no group has
				// been resolved yet.
				Integer socialGroupId = SchoolCalendarDetailsSubPage.this.socialGroupFeedUI.getSocialGroupId();
				if (socialGroupId == null) {
					return;
				}
				// Shows the wait view and requests membership; whatever the result, a full refresh
				// follows so the join button and settings reflect the new state.
				SchoolCalendarDetailsSubPage.this.setWaitViewVisible(true);
				SchoolCalendarDetailsSubPage.this.controller.getWebserviceAPISubController().actionSetSocialGroupMembership(socialGroupId, true, new Callback<Boolean>() {
					@Override
					public void result(@Nullable Boolean returnValue) {
						SchoolCalendarDetailsSubPage.this.refreshUI();
					}
				});
				parentUIActionListenerCallback.onUIActionCompleted();
			}
		});


		this.socialGroupFeedUI = new SocialGroupFeedUI(this.controller, this.mainView, this, parentView);
		// While a feed search is open the calendar header parts are hidden, and they are restored
		// when the search closes.
		this.socialGroupFeedUI.setSearchOpenRunnable(new Runnable() {
			@Override
			public void run() {
				SchoolCalendarDetailsSubPage.this.titleTextView.setVisibility(View.GONE);
				SchoolCalendarDetailsSubPage.this.descriptionTextView.setVisibility(View.GONE);
				SchoolCalendarDetailsSubPage.this.headerSubContainer.setVisibility(View.GONE);
			}
		});
		this.socialGroupFeedUI.setSearchCloseRunnable(new Runnable() {
			@Override
			public void run() {
				SchoolCalendarDetailsSubPage.this.titleTextView.setVisibility(View.VISIBLE);
				SchoolCalendarDetailsSubPage.this.descriptionTextView.setVisibility(View.VISIBLE);
				SchoolCalendarDetailsSubPage.this.headerSubContainer.setVisibility(View.VISIBLE);
			}
		});

		this.addScheduleListener(new OLLScheduleAdapter() {

			@Override
			public void userCalendarChanged(@NonNull UserCalendar cal) {
				// Only changes to this calendar, matched on local_id, refresh the page.
				if (cal.local_id == SchoolCalendarDetailsSubPage.this.calendarId) {
					SchoolCalendarDetailsSubPage.this.refreshUI();
				}
			}

			@Override
			public void userCalendarRemoved(int remoteId) {
				// Removal of this calendar closes the page instead of refreshing it.
				if (remoteId == SchoolCalendarDetailsSubPage.this.calendarId) {
					SchoolCalendarDetailsSubPage.this.closeSubPage();
				}
			}
		});

		this.addModelListener(new OLLModelAdapter() {
			@Override
			public void socialGroupsListChanged() {
				// A change in the group list can link or unlink the calendar's group, so the page
				// refreshes.
				SchoolCalendarDetailsSubPage.this.refreshUI();
			}
		});

		this.addSessionManagerListener(new OLLSessionManagerAdapter() {
			@Override
			public void connectionStateChanged() {
				// Only reaching CONNECTED triggers a refresh; other connection changes are
				// ignored.
				if (SchoolCalendarDetailsSubPage.this.controller.getSessionManager().getConnectionState() == SLMAPICallBack.ConnectionState.CONNECTED) {
					SchoolCalendarDetailsSubPage.this.refreshUI();
				}
			}
		});

		// Applies the initial settings visibility before any data arrives, then starts the first
		// refresh.
		this.updateSettingsButton(false);
		this.refreshUI();
	}

	/**
	 * Hides settings, shows the wait view, then runs the group branch and the calendar branch,
	 * each reporting once to the shared counter. Only the calendar branch supplies the runnable
	 * that draws the header and hides the wait view. The end runnable passed in runs once the
	 * counter reaches zero.
	 */
	@Override
	protected void refreshUIImpl(final Runnable _refreshEndRunnable) {

		this.setWaitViewVisible(true);
		this.setSettingsButtonVisible(false);

		//do not refresh school calendar details if it is in progress
		if (this.controller.getScheduleManager().isCalendarModificationOnGoing(this.calendarId)) {
			return;
		}

		// waiting for both things
		final int[] remainingRefresh = {2};

		// Cleared before either branch refills them, so rows from the previous refresh are not
		// duplicated.
		this.calendarUserEventsList.clear();
		this.calendarDueDatesList.clear();

		// Cached lookup first: when the unread-content counter knows the group, no request is
		// needed.
		this.associatedSocialGroup = this.controller.getModel().getUnreadContentCounter().getSocialGroupByCalendarId(this.calendarId);

		//no user logged in, no social group info
		if (this.controller.getSessionManager().getCurrentUser() == null) {
			//we reset stuff
			this.associatedSocialGroup = null;
			// Without a user the group is dropped and this branch reports at once.
			this.socialGroupFeedUI.setSocialGroupId(null);
			this.executeRefreshEndRunnableIfNeeded(remainingRefresh, null, _refreshEndRunnable);
		}


		// we need to get the social group info
		else if (this.associatedSocialGroup == null) {
			//need social group info
			this.controller.getWebserviceAPISubController().getSocialGroupByCalendarId(this.calendarId, new GetRequestCallBack<ResourcesListResource<SocialGroup>>() {
				@Override
				protected void requestResult(@Nullable ResourcesListResource<SocialGroup> resources, int code, String errorMessage) {
					if (resources == null) {
						SchoolCalendarDetailsSubPage.this.closeSubPageWithHttpErrorCode(code);
						return;
					}

					if (resources.resourcesList.isEmpty()) {
						SchoolCalendarDetailsSubPage.this.associatedSocialGroup = null;
						SchoolCalendarDetailsSubPage.this.socialGroupFeedUI.setSocialGroupId(null);
					}
					else {
						SchoolCalendarDetailsSubPage.this.associatedSocialGroup = resources.resourcesList.get(0);
						SchoolCalendarDetailsSubPage.this.socialGroupFeedUI.setSocialGroupId(SchoolCalendarDetailsSubPage.this.associatedSocialGroup.id);
					}

					SchoolCalendarDetailsSubPage.this.executeRefreshEndRunnableIfNeeded(remainingRefresh, null, _refreshEndRunnable);
				}
			});
		}

		// we have a social group, that group is tied to that calendar
		else {
			this.socialGroupFeedUI.setSocialGroupId(this.associatedSocialGroup.id);
			this.executeRefreshEndRunnableIfNeeded(remainingRefresh, null, _refreshEndRunnable);
		}


		//get calendar info - all events - all due dates
		this.controller.getScheduleManager().getCalendar(this.calendarId, new Callback<UserCalendar>() {
			@Override
			public void result(@Nullable UserCalendar resultCalendar) {

				if (resultCalendar == null) {
					SchoolCalendarDetailsSubPage.this.refreshUIImplWS(remainingRefresh, _refreshEndRunnable);
					return;
				}

				SchoolCalendarDetailsSubPage.this.currentCalendar = resultCalendar;


				//get all user events from that calendar
				SchoolCalendarDetailsSubPage.this.controller.getScheduleManager().getAllUserEventsForCalendarId(SchoolCalendarDetailsSubPage.this.calendarId, new CallbackNN<List<UserEvent>>() {
					@Override
					public void result(@NonNull final List<UserEvent> _resultEventsList) {
						//get due dates from calendar
						SchoolCalendarDetailsSubPage.this.controller.getScheduleManager().getTodosListByCalendarId(SchoolCalendarDetailsSubPage.this.calendarId, new CallbackNN<List<TodoEventInfo>>() {
							@Override
							public void result(@NonNull List<TodoEventInfo> _resultList) {

								for (UserEvent ue : _resultEventsList) {
									if (!UserEvent.UserEventType.isTodo(ue.type)) {
										SchoolCalendarDetailsSubPage.this.calendarUserEventsList.add(ue);
									}
								}
								SchoolCalendarDetailsSubPage.this.calendarDueDatesList.addAll(_resultList);

								// This branch supplies the UI update, which runs on the main
								// thread after both branches have reported.
								SchoolCalendarDetailsSubPage.this.executeRefreshEndRunnableIfNeeded(remainingRefresh, new Runnable() {
									@Override
									public void run() {
										SchoolCalendarDetailsSubPage.this.refreshUIImplRun();
										SchoolCalendarDetailsSubPage.this.setWaitViewVisible(false);
									}
								}, _refreshEndRunnable);
							}
						});
					}
				});
			}
		});
	}


	/**
	 * used when the calendar is not found locally
	 *
	 * @param remainingRefresh
	 * @param _refreshEndRunnable
	 */
	private void refreshUIImplWS(final int[] remainingRefresh, final Runnable _refreshEndRunnable) {
		// Fetches the calendar and then all its events from the web service; a failed calendar
		// fetch falls back to initialCalendar, or closes the page if there is none.
		this.controller.getWebserviceAPISubController().getUserCalendarFromId(this.calendarId, new GetRequestCallBack<UserCalendar>() {

			@Override
			protected void requestResult(@Nullable UserCalendar resultCalendar, int code, String errorMessage) {
				if (resultCalendar == null) {
					if (SchoolCalendarDetailsSubPage.this.initialCalendar == null) {
						SchoolCalendarDetailsSubPage.this.closeSubPageWithHttpErrorCode(code);
						return;
					}

					SchoolCalendarDetailsSubPage.this.currentCalendar = SchoolCalendarDetailsSubPage.this.initialCalendar;
				}
				else {
					SchoolCalendarDetailsSubPage.this.currentCalendar = resultCalendar;
				}


				//get all user events from that calendar
				SchoolCalendarDetailsSubPage.this.controller.getWebserviceAPISubController().getAllUserEventsForCalendarId(SchoolCalendarDetailsSubPage.this.calendarId, new GetRequestCallBack<ResourcesListResource<UserEvent>>() {

					@Override
					protected void requestResult(@Nullable ResourcesListResource<UserEvent> resources, int code, String errorMessage) {

						if (resources == null) {
							SchoolCalendarDetailsSubPage.this.closeSubPageWithHttpErrorCode(code);
							return;
						}

						for (UserEvent ue : resources.resourcesList) {
							if (!UserEvent.UserEventType.isTodo(ue.type)) {
								SchoolCalendarDetailsSubPage.this.calendarUserEventsList.add(ue);
							}
							else {
								SchoolCalendarDetailsSubPage.this.calendarDueDatesList.add(new TodoEventInfo(ue, null, null));
							}
						}

						SchoolCalendarDetailsSubPage.this.executeRefreshEndRunnableIfNeeded(remainingRefresh, new Runnable() {
							@Override
							public void run() {
								SchoolCalendarDetailsSubPage.this.refreshUIImplRun();
								SchoolCalendarDetailsSubPage.this.setWaitViewVisible(false);
							}
						}, _refreshEndRunnable);
					}

				});
			}

		});
	}


	/**
	 * decrement the counter by one and if it reaches zero, everything is done (on the two requests)
	 * then run the pending refresh complete runnable on main thread and the end runnable
	 *
	 * @param remainingRefresh
	 * @param pendingRefreshCompleteRunnable
	 * @param endRunnable
	 */
	private void executeRefreshEndRunnableIfNeeded(int[] remainingRefresh, Runnable pendingRefreshCompleteRunnable, final Runnable endRunnable) {

		// Example: starting at 2, if the calendar branch reports first, its runnable is stored and
		// the count drops to 1, so the method returns. When the group branch later reports with
		// null, the stored runnable is kept, the count reaches 0 and it runs. A null argument
		// therefore never clears a runnable stored by the other branch.
		synchronized (remainingRefresh) {
			remainingRefresh[0]--;
		}

		if (pendingRefreshCompleteRunnable != null) {
			this.pendingRefreshCompleteRunnable = pendingRefreshCompleteRunnable;
		}

		if (remainingRefresh[0] > 0) {
			// we are waiting for other stuff to complete before calling the end of the refresh
			return;
		}

		// The stored runnable is taken and the field cleared before posting, so a later call does
		// not run it a second time.
		final Runnable targetRunnable = this.pendingRefreshCompleteRunnable;
		if (targetRunnable != null) {
			this.pendingRefreshCompleteRunnable = null;
			// runOnUiThread runs the update immediately when already on the main thread and
			// otherwise posts it, so when called from another thread endRunnable can run before
			// the header update.
			this.controller.getMainActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					targetRunnable.run();
				}
			});
		}

		// endRunnable runs on the calling thread once the count is zero or below.
		endRunnable.run();
	}


	@Override
	public void setWaitViewVisible(boolean visible) {
		super.setWaitViewVisible(visible);
		// Showing the wait view always hides settings; hiding the wait view does not bring them
		// back, which is left to updateSettingsButton.
		if (visible) {
			this.setSettingsButtonVisible(false);
		}
	}


	/**
	 * only call this on main thread
	 */
	private void refreshUIImplRun() {
		// The base refresh work runs first; without a loaded calendar nothing else is drawn.
		super.refreshUIRun();

		if (this.currentCalendar == null) {
			return;
		}

		this.titleTextView.setText(this.currentCalendar.name);

		// A null or empty description hides its view instead of leaving blank space.
		if (Utils.isStringNullOrEmpty(this.currentCalendar.description)) {
			this.descriptionTextView.setVisibility(View.GONE);
		}
		else {
			this.descriptionTextView.setVisibility(View.VISIBLE);
			this.descriptionTextView.setText(this.currentCalendar.description);
		}

		// The group id set on the feed UI, not associatedSocialGroup, picks the header layout.
		Integer socialGroupId = this.socialGroupFeedUI.getSocialGroupId();

		boolean hasUnreadContent = false;
		if (socialGroupId == null) {
			this.updateHeaderMainContainerWithNoGroupRun();
		}
		else {
			// With a group, hasUnreadContent is whether the unread-content counter has that group
			// id; it drives settings visibility and hides the join button.
			hasUnreadContent = this.controller.getModel().getUnreadContentCounter().hasSocialGroupWithId(socialGroupId);
			this.updateHeaderMainContainerWithGroupRun();
		}

		this.updateSettingsButton(hasUnreadContent);

		// Subscribe appears only with no group and no subscription; join appears only with a group
		// id that the counter does not know.
		this.subscribeButtonContainer.setVisibility(((socialGroupId == null) && !this.currentCalendar.is_subscribed) ? View.VISIBLE : View.GONE);
		this.joinGroupButtonContainer.setVisibility(((socialGroupId != null) && !hasUnreadContent) ? View.VISIBLE : View.GONE);
	}


	private void updateSettingsButton(boolean hasUnreadContent) {
		UserCalendar cal = this.currentCalendar;

		// Settings show when the counter knows the group, or when there is no group and the
		// calendar is subscribed. For example, with no group, is_subscribed true shows them and
		// false hides them.
		this.setSettingsButtonVisible(hasUnreadContent
				||
				//case when no social group, but the calendar must be subscribed
				((this.associatedSocialGroup == null) && (cal != null) && cal.is_subscribed));
	}


	/**
	 * Run that on main thread
	 * refresh header stuff displayed when no social  group exist
	 */
	private void updateHeaderMainContainerWithNoGroupRun() {
		// Views from the previous refresh are removed first so lists do not stack up; an empty
		// list adds no capped view at all.
		this.headerSubContainer.removeAllViews();

		// events list
		if (!this.calendarUserEventsList.isEmpty()) {


			CappedListView cappedListView = new CappedListView(this.controller.getMainActivity());
			cappedListView.setTitle(R.string.events);

			ArrayList<UserEventCappedListViewItem> cappedListViewItemList = this.userEventListToUpcomingCappedListViewItemList(this.calendarUserEventsList);
			cappedListView.setItems(this.controller.getMainActivity(), cappedListViewItemList);
			cappedListView.setSeeAllButtonText(R.string.see_all);
			cappedListView.setSeeAllButtonOnClickListener(new OLLAOnClickListener(OLLAAppAction.SEE_ALL_EVENTS) {
				@Override
				public void onClickImpl(View view, OLLAUIActionListenerCallback parentUIActionListenerCallback) {
					SchoolCalendarDetailsSubPage.this.openPage(new SchoolCalendarEventsListSubPage(SchoolCalendarDetailsSubPage.this.mainView, SchoolCalendarDetailsSubPage.this, SchoolCalendarDetailsSubPage.this.calendarUserEventsList));
					parentUIActionListenerCallback.onUIActionCompleted();
				}
			});

			this.headerSubContainer.addView(cappedListView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}


		// due dates list
		if (!this.calendarDueDatesList.isEmpty()) {

			CappedListView cappedListView = new CappedListView(this.controller.getMainActivity());
			cappedListView.setTitle(R.string.due_dates);

			// The capped list takes user events, so each due date is unwrapped to its event.
			List<UserEvent> userEventsList = new ArrayList<>();
			for (TodoEventInfo ti : this.calendarDueDatesList) {
				userEventsList.add(ti.getUserEvent());
			}

			ArrayList<UserEventCappedListViewItem> cappedListViewItemList = this.userEventListToUpcomingCappedListViewItemList(userEventsList);
			cappedListView.setItems(this.controller.getMainActivity(), cappedListViewItemList);
			cappedListView.setSeeAllButtonText(R.string.see_all);
			cappedListView.setSeeAllButtonOnClickListener(new OLLAOnClickListener(OLLAAppAction.SEE_ALL_DUE_DATES) {
				@Override
				public void onClickImpl(View view, OLLAUIActionListenerCallback parentUIActionListenerCallback) {
					SchoolCalendarDetailsSubPage.this.openPage(new SchoolCalendarDueDatesListSubPage(SchoolCalendarDetailsSubPage.this.mainView, SchoolCalendarDetailsSubPage.this, SchoolCalendarDetailsSubPage.this.calendarDueDatesList));
					parentUIActionListenerCallback.onUIActionCompleted();
				}
			});

			this.headerSubContainer.addView(cappedListView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
	}


	/**
	 * Run that on main thread
	 * refresh header stuff displayed when social  group exists
	 */
	private void updateHeaderMainContainerWithGroupRun() {
		this.headerSubContainer.removeAllViews();
		// With headerSubContainer as root, the layout is attached to it and inflate returns that
		// root, so the lookups below search the whole container.
		View v = AndroidUtils.getLayoutInflaterFromContext(this.controller.getMainActivity()).inflate(R.layout.subpage_school_calendar_details_header__social_group_content, this.headerSubContainer);


		View eventsButton = v.findViewById(R.id.subpage_school_calendar_details_header_events_button);
		eventsButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.SCHOOL_CALENDAR_EVENTS_BUTTON) {
			@Override
			public void onClickImpl(View view, OLLAUIActionListenerCallback parentUIActionListenerCallback) {
				SchoolCalendarDetailsSubPage.this.openPage(new SchoolCalendarEventsListSubPage(SchoolCalendarDetailsSubPage.this.mainView, SchoolCalendarDetailsSubPage.this, SchoolCalendarDetailsSubPage.this.calendarUserEventsList));

				parentUIActionListenerCallback.onUIActionCompleted();
			}
		});
		View dueDatesButton = v.findViewById(R.id.subpage_school_calendar_details_header_due_dates_button);
		dueDatesButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.SCHOOL_CALENDAR_DUE_DATES_BUTTON) {
			@Override
			public void onClickImpl(View view, OLLAUIActionListenerCallback parentUIActionListenerCallback) {
				SchoolCalendarDetailsSubPage.this.openPage(new SchoolCalendarDueDatesListSubPage(SchoolCalendarDetailsSubPage.this.mainView, SchoolCalendarDetailsSubPage.this, SchoolCalendarDetailsSubPage.this.calendarDueDatesList));

				parentUIActionListenerCallback.onUIActionCompleted();
			}
		});
		View groupMembersButton = v.findViewById(R.id.subpage_school_calendar_details_header_members_button);
		groupMembersButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.SCHOOL_CALENDAR_DUE_DATES_BUTTON) {

			@Override
			public void onClickImpl(View view, OLLAUIActionListenerCallback parentUIActionListenerCallback) {
				// Needs a group id from the feed UI; without one the click does nothing.
				Integer socialGroupId = SchoolCalendarDetailsSubPage.this.socialGroupFeedUI.getSocialGroupId();
				if (socialGroupId == null) {
					return;
				}

				SchoolCalendarDetailsSubPage.this.openPage(new SocialGroupsMembersListSubPage(SchoolCalendarDetailsSubPage.this.mainView, null, socialGroupId));

				parentUIActionListenerCallback.onUIActionCompleted();
			}
		});

		// we do not display the button when they are 0 (empty)
		eventsButton.setVisibility(this.calendarUserEventsList.isEmpty() ? View.GONE : View.VISIBLE);
		dueDatesButton.setVisibility(this.calendarDueDatesList.isEmpty() ? View.GONE : View.VISIBLE);
		//keep group members button

	}


	/**
	 * Builds one capped row per event in list order; each row's click opens the event page by that
	 * event's id, captured per iteration through the final loop variable.
	 */
	@NonNull
	private ArrayList<UserEventCappedListViewItem> userEventListToUpcomingCappedListViewItemList(@NonNull List<UserEvent> totalList) {
		ArrayList<UserEventCappedListViewItem> cappedListItemList = new ArrayList<>();
		for (final UserEvent ue : totalList) {
			UserEventCappedListViewItem item = new UserEventCappedListViewItem(this.controller.getMainActivity(), ue, new OLLAOnClickListener(OLLAAppAction.ROW_SELECTION) {
				@Override
				public void onClickImpl(View view, OLLAUIActionListenerCallback parentUIActionListenerCallback) {
					SchoolCalendarDetailsSubPage.this.openPage(new UserEventDisplaySubPage(SchoolCalendarDetailsSubPage.this.mainView, ue.id));
					parentUIActionListenerCallback.onUIActionCompleted();
				}
			});

			cappedListItemList.add(item);
		}

		return cappedListItemList;
	}


	/**
	 * add this calendar to the user schedule
	 */
	private void actionAddToScheduleButton() {
		// When a login prompt is shown, the subscribe is not started.
		if (this.controller.actionIsPromptForLoginIfNecessary()) { //has to be logged in to add events to a schedule
			return;
		}

		this.setWaitViewVisible(true);


		// The subscribe goes through runOnUiThread, so it runs directly if this is already the
		// main thread and is posted otherwise.
		this.controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {

				SchoolCalendarDetailsSubPage.this.controller.getScheduleManager().applyUserCalendarSubscribe(SchoolCalendarDetailsSubPage.this.calendarId);
			}
		});
	}


	/**
	 * True once a group has been resolved by the latest refresh.
	 */
	boolean hasSocialGroup() {
		return this.associatedSocialGroup != null;
	}

	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.SCHOOL_CALENDAR_DETAILS;
	}

	@Override
	public boolean isFullScreen() {
		return true;
	}


	/**
	 * UserEventCappedListViewItem
	 * used for both user events list (events and due dates)
	 */
	private static final class UserEventCappedListViewItem extends CappedListView.CappedListViewItem {

		/**
		 * Start time in milliseconds, for comparison with the system clock; the event's start
		 * field is in seconds.
		 */
		private final long eventStartTimeMillis;

		UserEventCappedListViewItem(@NonNull Context c, @NonNull UserEvent ue, OLLAOnClickListener listener) {
			// The 1000L literal makes the product a long, so a start of 2,000,000,000 gives
			// 2,000,000,000,000 rather than wrapping in 32 bits.
			super(ue.title, DateFormatUtils.getLongDateTimeString(c, ue.start * 1000L), listener);

			this.eventStartTimeMillis = ue.start * 1000L;
		}

		/**
		 * Rows whose start is still in the future report priority; past rows do not.
		 */
		@Override
		protected boolean hasDisplayPriority() {
			return (this.eventStartTimeMillis > System.currentTimeMillis());
		}
	}
}
