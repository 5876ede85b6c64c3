/*
 * Page about another user in profile, chat or timetable mode. The mode is fixed at construction,
 * and title, layout, analytics, context action and refresh are delegated to the matching display.
 * The static opener rejects a non-positive id or a missing session, offers the own profile page
 * when given the current user's id, and opens only when school chat is enabled. Init, session
 * changes, app configuration changes and matching friend request pushes all refresh the page,
 * which fetches the other user and closes on failure. PageParams store the id and mode, and
 * BUILDER rebuilds them from JSON.
 */
package com.dravizo.view.page.userprofile.userpage;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.OLLNotificationsManager;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.pushnotification.PushNotification;
import com.dravizo.controller.service.session.listener.OLLSessionManagerAdapter;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.AppConfiguration;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.tuple.Tuple2NN;
import com.dravizo.view.MainView;
import com.dravizo.view.PageFactory;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.students.ProfilePage;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class OtherUserSubPage extends AbstractSubPage {

	/**
	 * Any view mode other than 1 (chat) or 2 (timetable) falls back to the profile display.
	 */
	public final static int VIEW_MODE_CHAT = 1;
	private final static int VIEW_MODE_PROFILE = 0;
	private final static int VIEW_MODE_TIMETABLE = 2;

	@Nullable
	private AppConfiguration appConfiguration = null;
	@Nullable
	private User currentUser = null;
	/**
	 * Set only by a successful fetch in refreshUIRun. Context and avatar actions do nothing while
	 * it is null.
	 */
	@Nullable
	User otherUser = null;

	private final AbstractUserPageDisplay userPageDisplay;

	private OtherUserSubPage(MainView mainView, int otherUserId, int viewMode) {
		this(mainView, new PageParams(otherUserId, viewMode));
	}

	private OtherUserSubPage(MainView mainView, PageParams pageParams) {
		super(mainView, pageParams);

		//determine which version is needed and start up the associated class
		if(pageParams.viewMode == VIEW_MODE_CHAT) this.userPageDisplay = new UserPageDisplayChat(this.controller, mainView, this);
		else if(pageParams.viewMode == VIEW_MODE_TIMETABLE) this.userPageDisplay = new UserPageDisplayTimetable(this.controller, mainView, this);
		else this.userPageDisplay = new UserPageDisplayProfile(this.controller, mainView, this);


	}

	public static void openOtherUserSubPage(MainView _mainView, int otherUserId) {

		 OtherUserSubPage.openOtherUserSubPage(_mainView, otherUserId, VIEW_MODE_PROFILE);
	}

	/**
	 * Returns without opening anything when the id is not positive, when no one is logged in, or
	 * when chat is disabled for the school.
	 */
	public static void openOtherUserSubPage(MainView _mainView, int otherUserId, int mode) {
		final OLLController controller = _mainView.getController();

		final User currentUser = controller.getSessionManager().getCurrentUser();

		if(otherUserId <= 0) {
			return; // can't open an invalid user id
		}

		if(currentUser == null) {
			return; // no one is connected
		}

		// Opening your own id shows a yes/no dialog instead. Yes opens ProfilePage as the current
		// page, not this sub-page.
		if(currentUser.id == otherUserId) {
			// try to open current user profile, show confirmation dialog
			AndroidUtils.showOLLDialog(
					new AndroidUtils.OLLDialogParams(controller.getMainActivity())
							.setMessage(R.string.open_own_profile_confirmation)
							.setYesOptionText(R.string.yes)
							.setNoOptionText(R.string.no)
							.setYesActionRunnable(new Runnable() {
								@Override
								public void run() {
									//open profile page as current page
									_mainView.openPage(new ProfilePage(_mainView));
								}
							})
			);
			return;
		}

		if(controller.getModel().getSchoolInfo().isChatEnabled()) {
			_mainView.openPage(new OtherUserSubPage(_mainView, otherUserId, mode));
		}
	}

	@Override
	public @NonNull
	OLLAAppContext getAnalyticsCurrentContext() {
		return this.userPageDisplay.getAnalyticsCurrentContext();
	}

	@Override
	protected void actionContextButton(OLLAUIActionListenerCallback callBack) {

		if(this.otherUser == null) {
			return;
		}

		this.userPageDisplay.actionContextButton(this.otherUser, callBack);

	}

	/**
	 * Tapping the avatar does the same as the context button.
	 */
	@Override
	protected void actionAvatarButton(OLLAUIActionListenerCallback callBack) {
		this.actionContextButton(callBack);
	}

	@Override
	public int getLayoutID() {
		return this.userPageDisplay.getLayoutID();
	}

	public int getOtherUserId() {
		return this.getPageParams().otherUserId;
	}

	@Override
	public PageParams getPageParams() {
		return (PageParams) super.getPageParams();
	}

	@Override
	public String getPageUniqueID() {
		// Appends the id and the mode with no separator; user 12 in chat mode adds "121". The same
		// user in two modes therefore counts as two distinct pages.
		return super.getPageUniqueID() + this.getPageParams().otherUserId + this.getPageParams().viewMode;
	}

	@Override
	protected int getTitleStringResId() {
		return this.userPageDisplay.getTitleStringResId();
	}

	@Override
	protected void getViewedNotification(List<Tuple2NN<OLLNotificationsManager.NotificationsTag, Integer>> outputList) {
		// While this page is shown, new chat message notifications from this user are reported as
		// viewed.
		outputList.add(new Tuple2NN<>(OLLNotificationsManager.NotificationsTag.NEW_CHAT_MESSAGE, this.getPageParams().otherUserId));
	}

	@Override
	public void initComponents(View subPageView) {

		// The context button stays hidden until the other user has been fetched.
		this.setContextButtonVisible(false);

		this.userPageDisplay.initComponents(subPageView);


		this.addSessionManagerListener(new OLLSessionManagerAdapter() {
			@Override
			public void currentUserChanged() {
				OtherUserSubPage.this.refreshUI();
			}
		});

		this.addModelListener(new OLLModelAdapter() {
			@Override
			public void appConfigurationChanged() {
				OtherUserSubPage.this.refreshUI();
			}
			@Override
			public boolean onPushNotificationIntercepted(PushNotification notification) {
				// Only friend request and request-accepted pushes about this same user trigger a
				// refresh. Comparing through Integer.valueOf makes a null user_id simply not
				// match.
				if(notification.type == PushNotification.PUSH_NOTIFICATION_TYPE_USER_FRIEND_REQUEST || notification.type == PushNotification.PUSH_NOTIFICATION_TYPE_USER_FRIEND_REQUEST_ACCEPTED) {
					if(Integer.valueOf(OtherUserSubPage.this.getOtherUserId()).equals(notification.user_id)) {
						OtherUserSubPage.this.refreshUI();
					}
				}
				// Returns false in every case, so this listener never claims the notification.
				return false;
			}
		});

		this.refreshUI();

	}



	@Override
	protected void refreshUIRun() {
		super.refreshUIRun();

		AppConfiguration _new_app_configuration;
		// Keeps the last non-null current user and app configuration, so a null read from the
		// session or school info does not clear values already known.
		User _new_current_user = this.controller.getSessionManager().getCurrentUser();
		if(_new_current_user != null) {
			this.currentUser = _new_current_user;
		}
		if((_new_app_configuration = this.controller.getModel().getSchoolInfo().getAppConfiguration()) != null) {
			this.appConfiguration = _new_app_configuration;
		}

		// No request is sent until both the current user and the app configuration are known.
		if(this.currentUser != null && this.appConfiguration != null) {
			// request other user information from the webservice
			this.controller.getWebserviceAPISubController().getUserFromId(this.getPageParams().otherUserId, new GetRequestCallBack<User>() {
				@Override
				protected void requestResult(final User user) {
					if(user == null) {
						// there was an issue getting the user
						// just close this sub-page
						OtherUserSubPage.this.closeSubPage();
						return;
					}
					OtherUserSubPage.this.otherUser = user;

					// On success, the context button is shown and the wait view is hidden before
					// the display refreshes.
					OtherUserSubPage.this.setContextButtonVisible(true);
					OtherUserSubPage.this.setWaitViewVisible(false);

					// do this work on the ui thread
					OtherUserSubPage.this.controller.getMainActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							OtherUserSubPage.this.userPageDisplay.refreshUIRun();
						}
					});
				}
			});
		}
	}
	/**
	 * Parameters that identify the page: the other user's id and the view mode.
	 */
	public static class PageParams extends PageFactory.AbstractPageParams<OtherUserSubPage> {
		public final int otherUserId;
		final int viewMode;

		PageParams(int otherUserId, int viewMode) {
			super();
			this.otherUserId = otherUserId;
			this.viewMode = viewMode;
		}

		/**
		 * Restores from JSON using the keys "otherUserId" and "viewMode". getInt throws
		 * JSONException if either is missing or not a number.
		 */
		PageParams(JSONObject in) throws JSONException {
			super(in);
			this.otherUserId = in.getInt("otherUserId");
			this.viewMode = in.getInt("viewMode");

		}


	}

	/**
	 * Lets PageFactory rebuild this page from stored parameters. The cast assumes the params were
	 * made by this class.
	 */
	public static final PageFactory.AbstractPageBuilder<OtherUserSubPage> BUILDER = new PageFactory.AbstractPageBuilder<OtherUserSubPage>() {
		@Override
		public OtherUserSubPage buildPage(MainView mainView, PageFactory.AbstractPageParams<OtherUserSubPage> pageParams) {
			return new OtherUserSubPage(mainView, (PageParams) pageParams);
		}

		@Override
		public PageFactory.AbstractPageParams<OtherUserSubPage> buildPageParams(JSONObject in) throws JSONException {
			return new OtherUserSubPage.PageParams(in);
		}
	};
}
