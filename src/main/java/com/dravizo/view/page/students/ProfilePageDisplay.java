/*
 * Builds and fills the profile header: a profile picture over a background image, the name, a
 * status line, and a list of option rows. ProfileDisplay looks up the header's child views once,
 * and createProfileHeaderView gives the avatar a white outline. updateHeaderView posts to the UI
 * thread; updateHeaderViewRun then sizes the top container, binds the user's images and text, and
 * last calls updateHeaderViewMyProfileContainerRun to rebuild the option rows. On an instance,
 * initComponents must run first: it creates the holder and calls refreshUI, which shows the
 * session's current user. Every row is built through a chain of overloads that ends in the
 * SLEDParams.Builder version, and each row's click opens a sub page through MainView.
 */
package com.dravizo.view.page.students;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidImageLoaderUtils.OLLLoadableImage;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.Fonts;
import com.dravizo.androidutils.view.drawables.OLLRFBGDrawable;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay.RowLayout;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay.SLEDParams;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay.SimpleListElementViewHolder;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebImageView;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebRoundImageView;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.academicaccount.AcademicAccountInfo;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.studentlifemobileapi.resource.IntegrationData;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.events.MyAttendedEventsSubPage;
import com.dravizo.view.page.events.MyUpcomingEventsSubPage;
import com.dravizo.view.page.generic.FullImageDisplaySubPage;
import com.dravizo.view.page.integration.IntegrationConfigPage;
import com.dravizo.view.page.schedule.subpage.schoolcourselist.SchoolCourseListSubPage;
import com.dravizo.view.page.wall.MyFeedPostsSubPage;

/**
 * Utility Class for the User Profile Page
 *
 */
@SuppressLint("InflateParams")
public class ProfilePageDisplay {

	/**
	 * Taken from the main view at construction; used to reach the main activity, the session
	 * manager and the page stack.
	 */
	private final OLLController controller;

	/**
	 * Assigned only in initComponents; refreshUIRun passes it on unchecked, so refreshUI relies on
	 * initComponents having run first.
	 */
	private ProfileDisplay profileDisplay;

	/**
	 * Constructor
	 *
	 * @param mainView
	 */
	ProfilePageDisplay(MainView mainView) {
		this.controller = mainView.getController();
	}

	/**
	 * User clicked on a profile picture
	 *
	 * @param controller
	 * @param userPictureUrl
	 */
	private static void actionOpenUserPictureUrl(OLLController controller, String userPictureUrl) {
		// A null or empty URL opens nothing. For example, a user with no cover photo shows the
		// avatar as background, but the background click passes cover_photo_url and so does
		// nothing.
		if (Utils.isStringNullOrEmpty(userPictureUrl)) {
			return;
		}

		// Display a full screen image view
		MainView mainView = controller.getMainView();
		mainView.openPage(new FullImageDisplaySubPage(mainView, userPictureUrl, true));
	}

	/**
	 * Add a component that draws a line to the given layout
	 *
	 * @param controller
	 * @param parent
	 */
	private static void addHorizontalSeparatorViewToLinearLayout(OLLController controller, LinearLayout parent) {
		// Inflating against the parent with attachToRoot false lets the separator get layout
		// params for a LinearLayout; it is then appended as the parent's last child.
		View v = controller.getMainActivity().getLayoutInflater()
				.inflate(R.layout.component_simple_line_separator_full, parent, false);
		parent.addView(v);
	}

	/**
	 * Add an integration row to the Profile view
	 *
	 * @param controller
	 * @param profileDisplay
	 * @param academicAccountInfo
	 * @param integrationData
	 */
	private static void addIntegrationRowRowToProfileOptionsLinearLayout(@NonNull OLLController controller,
																		 @NonNull final ProfileDisplay profileDisplay,
																		 @NonNull final AcademicAccountInfo academicAccountInfo,
																		 @NonNull final IntegrationData integrationData) {
		// The separator is added before each integration row, so the integration container's first
		// child is a separator too.
		addHorizontalSeparatorViewToLinearLayout(controller, profileDisplay.integrationContainer);
		OLLAOnClickListener onClickListener = new OLLAOnClickListener(OLLAAppAction.INTEGRATION_DETAILS) {

			@Override
			public void onClickImpl(View view, OLLAUIActionListenerCallback callback) {
				MainView mainView = controller.getMainView();
				mainView.openPage(new IntegrationConfigPage(mainView, academicAccountInfo, integrationData));
				callback.onUIActionCompleted();
			}
		};

		// The label depends on the account state: with no academic account the row offers to
		// connect, otherwise it shows connected status. Both strings are formatted with the
		// integration's short name.
		String title;
		if (academicAccountInfo.getAcademicAccount() == null) {
			title = controller.getMainActivity().getString(R.string.integration_connect_action_text,
					integrationData.integration_short_name);
		} else {
			title = controller.getMainActivity().getString(R.string.integration_connected_status_text,
					integrationData.integration_short_name);
		}
		// Every integration row uses the same integrations icon, whatever the integration.
		addRowToProfileOptionsLinearLayout(controller, profileDisplay.integrationContainer,
				new OLLLoadableImage(R.drawable.ic_integrations), title, onClickListener);
	}

	/**
	 * Add an row to the Profile view
	 *
	 * @param controller
	 * @param parent
	 * @param imageId
	 * @param titleId
	 * @param onClickListener
	 */
	private static void addRowToProfileOptionsLinearLayout(OLLController controller, LinearLayout parent,
														   @DrawableRes int imageId, @StringRes int titleId, OLLAOnClickListener onClickListener) {
		// Resolves the string resource through the main activity, then goes on to the overload
		// that takes a String title.
		addRowToProfileOptionsLinearLayout(controller, parent, imageId, controller.getMainActivity().getString(titleId), onClickListener);
	}

	/**
	 * Add an row to the Profile view
	 *
	 * @param controller
	 * @param parent
	 * @param imageId
	 * @param title
	 * @param onClickListener
	 */
	private static void addRowToProfileOptionsLinearLayout(OLLController controller, LinearLayout parent,
														   @DrawableRes int imageId, String title, OLLAOnClickListener onClickListener) {
		// Wraps the drawable id in a loadable image so that all rows go through the same
		// image-based overload.
		addRowToProfileOptionsLinearLayout(controller, parent, new OLLLoadableImage(imageId), title, onClickListener);
	}

	/**
	 * Add an row to the Profile view
	 *
	 * @param controller
	 * @param parent
	 * @param image
	 * @param title
	 * @param onClickListener
	 */
	private static void addRowToProfileOptionsLinearLayout(OLLController controller, LinearLayout parent,
														   OLLLoadableImage image, String title, OLLAOnClickListener onClickListener) {
		// Fixes the look of every option row: a medium row layout, a 24-size icon and no icon
		// outline. Only the icon and title vary.
		addRowToProfileOptionsLinearLayout(controller, parent,
				new SLEDParams.Builder()
						.setLayout(RowLayout.MEDIUM_ROW)
						.setIconSize(24).setIconBackgroundOutline(false)
						.setIcon(image)
						.setTitle(title),
				onClickListener);
	}

	/**
	 * Add an row to the Profile view
	 *
	 * @param controller
	 * @param parent
	 * @param paramsBuilder
	 * @param onClickListener
	 */
	private static void addRowToProfileOptionsLinearLayout(OLLController controller, LinearLayout parent,
														   SLEDParams.Builder paramsBuilder, OLLAOnClickListener onClickListener) {

		SimpleListElementViewHolder res = SimpleListElementDisplay.getViewHolderForListAdapter(controller.getMainActivity(), null, null, paramsBuilder);
		// The title font and size are set after the holder is built, so Lato regular at 16sp
		// overrides whatever the row layout defines.
		res.titleTextView.setTypeface(Fonts.getLatoRegular(controller.getMainActivity()));
		res.titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		View rowView = res.rootView;
		// Gives the row a light square background with no border, applied to the row view before
		// it is added to the parent.
		OLLRFBGDrawable.createSquareLightBgNoBorder(rowView);
		parent.addView(rowView);

		// The listener is attached to the whole row, so a tap anywhere on the row triggers its
		// action.
		rowView.setOnClickListener(onClickListener);
	}

	/**
	 * Create and return a view holder of the header view.
	 *
	 * @param fragmentView
	 * @return
	 */
	public static ProfileDisplay createProfileHeaderView(final View fragmentView) {
		ProfileDisplay res = new ProfileDisplay(fragmentView);
		// The outline width is given as 2dp and converted to pixels for the current screen
		// density.
		res.profileImageView.getImageView().setOutlineColor(Color.WHITE);
		res.profileImageView.getImageView().setOutlineWidth((int) AndroidUtils.dipToPixels(fragmentView.getContext(), 2.0f));
		return res;
	}

	/**
	 * Refreshes the UI, run on UI Thread
	 */
	private void refreshUIRun() {
		// refresh the info container
		User user = this.controller.getSessionManager().getCurrentUser();
		// With no current user nothing is redrawn, and the header keeps whatever it showed before.
		if (user != null) {
			updateHeaderView(this.controller, this.profileDisplay, user, false);
		}
	}

	/**
	 * Updates the profile header view
	 *
	 * @param controller
	 * @param profileDisplay
	 * @param user
	 * @param otherUser
	 */
	public static void updateHeaderView(final OLLController controller,
										final ProfileDisplay profileDisplay,
										final User user,
										final boolean otherUser) {

		// Posting through runOnUiThread lets callers use this from any thread. When already on the
		// UI thread, Android runs the action at once.
		controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				updateHeaderViewRun(controller, profileDisplay, user, otherUser);
			}
		});
	}

	/**
	 * Fills the "my profile" options container, run on UI Thread
	 *
	 * @param controller
	 * @param profileDisplay
	 * @param otherUser
	 */
	private static void updateHeaderViewMyProfileContainerRun(OLLController controller,
															  final ProfileDisplay profileDisplay,
															  boolean otherUser) {

		// Both containers are emptied first, so calling this again replaces the rows rather than
		// adding duplicates.
		profileDisplay.myAppThingsContainer.removeAllViews();
		profileDisplay.integrationContainer.removeAllViews();

		boolean mustShowMyProfileContainer = false;

		if (!otherUser) {
			mustShowMyProfileContainer = true; // the courses option is always shown

			// click listeners
			OLLAOnClickListener myFriendsOnClickListener = new OLLAOnClickListener(OLLAAppAction.VIEW_MY_FRIENDS) {
				@Override
				public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
					MainView mainView = controller.getMainView();
					mainView.openPage(new MyFriendsSubPage(mainView));
					callback.onUIActionCompleted();
				}
			};

			OLLAOnClickListener myFeedPostsOnClickListener = new OLLAOnClickListener(OLLAAppAction.VIEW_MY_POSTS) {
				@Override
				public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
					MainView mainView = controller.getMainView();
					mainView.openPage(new MyFeedPostsSubPage(mainView));
					callback.onUIActionCompleted();
				}
			};

			OLLAOnClickListener myCoursesPostsOnClickListener = new OLLAOnClickListener(OLLAAppAction.VIEW_MY_COURSES) {
				@Override
				public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
					MainView mainView = controller.getMainView();
					mainView.openPage(new SchoolCourseListSubPage(mainView));
					callback.onUIActionCompleted();
				}
			};

			OLLAOnClickListener myGroupsPostsOnClickListener = new OLLAOnClickListener(OLLAAppAction.VIEW_MY_GROUPS) {
				@Override
				public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
					MainView mainView = controller.getMainView();
					mainView.openPage(new MyGroupsSubPage(mainView));
					callback.onUIActionCompleted();
				}
			};

			OLLAOnClickListener myFinancesOnClickListener = new OLLAOnClickListener(OLLAAppAction.VIEW_MY_FINANCES) {
				@Override
				public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
					MainView mainView = controller.getMainView();
					mainView.openPage(new MyFinancesSubPage(mainView));
					callback.onUIActionCompleted();
				}
			};

			OLLAOnClickListener myGradesOnClickListener = new OLLAOnClickListener(OLLAAppAction.VIEW_MY_GRADES) {
				@Override
				public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
					MainView mainView = controller.getMainView();
					mainView.openPage(new MyGradesSubPage(mainView));
					callback.onUIActionCompleted();
				}
			};

			OLLAOnClickListener myUpcomingEventsOnClickListener = new OLLAOnClickListener(OLLAAppAction.VIEW_MY_UPCOMING_EVENTS) {
				@Override
				public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
					MainView mainView = controller.getMainView();
					mainView.openPage(new MyUpcomingEventsSubPage(mainView));
					callback.onUIActionCompleted();
				}
			};

			OLLAOnClickListener myAttendedEventsOnClickListener = new OLLAOnClickListener(OLLAAppAction.VIEW_MY_ATTENDED_EVENTS) {
				@Override
				public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
					MainView mainView = controller.getMainView();
					mainView.openPage(new MyAttendedEventsSubPage(mainView));
					callback.onUIActionCompleted();
				}
			};

			// The friends row has no separator in front of it, and every later row adds one before
			// itself. If chat is disabled, the feed row's separator becomes the container's first
			// child.
			if (controller.getModel().getSchoolInfo().isChatEnabled()) {
				addRowToProfileOptionsLinearLayout(controller, profileDisplay.myAppThingsContainer,
						R.drawable.ic_profile, R.string.my_friends, myFriendsOnClickListener);
			}
			if (controller.getModel().getSchoolInfo().isCampusWallEnabled()) {
				addHorizontalSeparatorViewToLinearLayout(controller, profileDisplay.myAppThingsContainer);
				addRowToProfileOptionsLinearLayout(controller, profileDisplay.myAppThingsContainer,
						R.drawable.ic_all, R.string.my_feed_posts, myFeedPostsOnClickListener);
			}

			// The courses row is added whatever the school settings, which is why the flag above
			// is set to true without a check.
			addHorizontalSeparatorViewToLinearLayout(controller, profileDisplay.myAppThingsContainer);
			addRowToProfileOptionsLinearLayout(controller, profileDisplay.myAppThingsContainer,
					R.drawable.ic_courses, R.string.my_courses, myCoursesPostsOnClickListener);

			if (controller.getModel().getSchoolInfo().isGroupWallEnabled()) {
				addHorizontalSeparatorViewToLinearLayout(controller, profileDisplay.myAppThingsContainer);
				addRowToProfileOptionsLinearLayout(controller, profileDisplay.myAppThingsContainer,
						R.drawable.ic_groups, R.string.my_groups, myGroupsPostsOnClickListener);
			}

			// Finances and grades depend on the academic account manager's integrations, not on
			// the school info switches used for the other rows.
			if (controller.getAcademicAccountManager().hasFinancialInfoIntegration()) {
				addHorizontalSeparatorViewToLinearLayout(controller, profileDisplay.myAppThingsContainer);
				addRowToProfileOptionsLinearLayout(controller, profileDisplay.myAppThingsContainer,
						R.drawable.ic_finance, R.string.finances, myFinancesOnClickListener);
			}

			if (controller.getAcademicAccountManager().hasGradesIntegration()) {
				addHorizontalSeparatorViewToLinearLayout(controller, profileDisplay.myAppThingsContainer);
				addRowToProfileOptionsLinearLayout(controller, profileDisplay.myAppThingsContainer,
						R.drawable.ic_grades, R.string.grades, myGradesOnClickListener);
			}

			if (controller.getModel().getSchoolInfo().isEventsEnabled()) {
				addHorizontalSeparatorViewToLinearLayout(controller, profileDisplay.myAppThingsContainer);
				addRowToProfileOptionsLinearLayout(controller, profileDisplay.myAppThingsContainer,
						R.drawable.ic_eventsupcoming, R.string.my_upcoming_events, myUpcomingEventsOnClickListener);
			}

			if (controller.getModel().getSchoolInfo().isAttendanceEnabled()) {
				addHorizontalSeparatorViewToLinearLayout(controller, profileDisplay.myAppThingsContainer);
				addRowToProfileOptionsLinearLayout(controller, profileDisplay.myAppThingsContainer,
						R.drawable.ic_eventsattended, R.string.my_attended_events, myAttendedEventsOnClickListener);
			}

		}

		if (!otherUser) {

			// Entries that are null, or that have no integration data, are skipped.
			for (AcademicAccountInfo accountInfo : controller.getAcademicAccountManager().getAcademicAccountInfoList()) {
				final IntegrationData integrationData = accountInfo == null ? null : accountInfo.getIntegrationData();
				if (integrationData == null) {
					continue;
				}

				// Only an integration carrying user, user event or course data gets a row. Others
				// are left out entirely.
				if (integrationData.has_user_data
						|| integrationData.has_user_event_data
						|| integrationData.has_course_data) {
					mustShowMyProfileContainer = true;
					ProfilePageDisplay.addIntegrationRowRowToProfileOptionsLinearLayout(controller, profileDisplay, accountInfo, integrationData);
				}
			}
		}

		// For another user's profile no rows are built and the flag stays false, so the whole
		// options area is GONE.
		if (mustShowMyProfileContainer) {
			profileDisplay.myProfileContainer.setVisibility(View.VISIBLE);
		} else {
			profileDisplay.myProfileContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * Updates the profile header view, run on UI Thread
	 *
	 * @param controller
	 * @param profileDisplay
	 * @param user
	 * @param otherUser
	 */
	private static void updateHeaderViewRun(OLLController controller, final ProfileDisplay profileDisplay,
											@NonNull final User user, boolean otherUser) {

		// The background falls back to the avatar when there is no cover photo. The click handler
		// below still uses cover_photo_url, not this value.
		String backgroundImageUrl = user.cover_photo_url;
		if (Utils.isStringNullOrEmpty(backgroundImageUrl)) {
			backgroundImageUrl = user.avatar_url;
		}

		// set the parameters of the top container holding both the background image and the user information,
		ViewGroup.LayoutParams topContainerLayoutParams = profileDisplay.topContainer.getLayoutParams();
		// set the top container height to the smallest screen dimension divided by 2.5
		topContainerLayoutParams.height = (int) (Math.min(AndroidUtils.getScreenWidth(controller.getMainActivity()), AndroidUtils.getScreenHeight(controller.getMainActivity())) / 2.5);
		profileDisplay.topContainer.setLayoutParams(topContainerLayoutParams);

		MarginLayoutParams profileImageLayoutParams = (MarginLayoutParams) profileDisplay.profileImageView.getLayoutParams();
		// move the profile picture layout to cross the border of the background image
		profileImageLayoutParams.topMargin = topContainerLayoutParams.height - profileImageLayoutParams.height / 2;
		profileDisplay.profileImageView.setLayoutParams(profileImageLayoutParams);

		profileDisplay.backgroundImageView.setBitmapUrl(backgroundImageUrl);
		profileDisplay.backgroundImageView.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.USER_PROFILE_VIEW_BACKGROUND_PICTURE) {

			@Override
			public void onClickImpl(View view, OLLAUIActionListenerCallback callback) {
				actionOpenUserPictureUrl(controller, user.cover_photo_url);
				callback.onUIActionCompleted();
			}
		});

		profileDisplay.nameTextView.setText(user.username);

		// The header shows the small thumbnail, but tapping it opens the full avatar_url.
		profileDisplay.profileImageView.setBitmapUrl(user.avatar_thumb_url);
		profileDisplay.profileImageView.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.USER_PROFILE_VIEW_PROFILE_PICTURE) {

			@Override
			public void onClickImpl(View view, OLLAUIActionListenerCallback callback) {
				actionOpenUserPictureUrl(controller, user.avatar_url);
				callback.onUIActionCompleted();
			}
		});

		profileDisplay.statusTextView.setLinksClickable(true);
		// The status text comes from looking_for, and the line is hidden entirely when that text
		// is null or empty.
		profileDisplay.statusTextView.setText(user.looking_for);
		profileDisplay.statusTextView.setVisibility(Utils.isStringNullOrEmpty(user.looking_for) ? View.GONE : View.VISIBLE);
		// The options area is rebuilt last, after the header views are bound.
		updateHeaderViewMyProfileContainerRun(controller, profileDisplay, otherUser);
	}

	/**
	 * Init components
	 *
	 * @param rootView
	 */
	public void initComponents(View rootView) {
		// The holder must exist before refreshUI, because refreshUIRun reads this field.
		this.profileDisplay = createProfileHeaderView(rootView);
		this.refreshUI();
	}

	/**
	 * Refresh the UI. Can be called from any thread
	 */
	void refreshUI() {
		// Posted to the UI thread, so the current user is read, and the views touched, only on
		// that thread.
		this.controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				refreshUIRun();
			}
		});
	}

	/**
	 * A view holder for the profile header view
	 *
	 */
	public static final class ProfileDisplay {

		final View view;
		final View topContainer;
		final WebImageView backgroundImageView;
		final WebRoundImageView profileImageView;
		final TextView nameTextView;
		final TextView statusTextView;
		final View myProfileContainer;
		/**
		 * These two are private, but the enclosing ProfilePageDisplay still reads them when
		 * rebuilding rows; they must be LinearLayouts in the layout, or the casts below fail.
		 */
		private final LinearLayout myAppThingsContainer;
		private final LinearLayout integrationContainer;

		/**
		 * Constructor
		 *
		 * @param view
		 *            the header view view
		 */
		ProfileDisplay(View view) {
			this.view = view;
			this.topContainer = this.view.findViewById(R.id.component_profile_display_top_container);
			this.backgroundImageView = (WebImageView) this.view.findViewById(R.id.component_profile_display_background_imageview);
			this.profileImageView = (WebRoundImageView) this.view.findViewById(R.id.component_profile_display_profile_imageview);
			this.nameTextView = (TextView) this.view.findViewById(R.id.component_profile_display_name_textview);
			this.statusTextView = (TextView) this.view.findViewById(R.id.component_profile_display_status_textview);
			this.myProfileContainer = this.view.findViewById(R.id.component_profile_display_my_profile_container);
			AndroidUtils.createDummyInterceptingClickListener(this.myProfileContainer); // just to make sure any click on that container doesn't trigger
																						// stuff behind it

			this.myAppThingsContainer = (LinearLayout) this.view
					.findViewById(R.id.component_profile_display_my_profile_my_app_things_container);
			this.integrationContainer = (LinearLayout) this.view
					.findViewById(R.id.component_profile_display_my_profile_integration_container);

		}
	}

}
