/*
 * Root page that shows the current user's profile and passes the display work to
 * ProfilePageDisplay, which is created in initComponents. The page refreshes that display when the
 * current user changes or when the social groups list changes. BUILDER lets PageFactory build the
 * page from JSON parameters. The edit button opens the profile editor only when the model holds a
 * school. The page also adds the friend-request-accepted tag to its viewed-notifications list.
 */
package com.dravizo.view.page.students;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.WindowManager;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.service.OLLNotificationsManager;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.session.listener.OLLSessionManagerAdapter;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.utils.tuple.Tuple2NN;
import com.dravizo.view.MainView;
import com.dravizo.view.PageFactory;
import com.dravizo.view.page.AbstractRootPage;
import com.dravizo.view.page.userprofile.settings.EditProfileSubPage;

import java.util.List;

import org.json.JSONObject;

/**
 * Shows the user's profile
 */
public final class ProfilePage extends AbstractRootPage {
	
	/**
	 * buildPage casts its parameters to ProfilePage.PageParams, so it expects parameters produced
	 * by buildPageParams.
	 */
	public static final PageFactory.AbstractPageBuilder<ProfilePage> BUILDER = new PageFactory.AbstractPageBuilder<ProfilePage>() {
		
		@Override
		public ProfilePage buildPage(MainView mainView, PageFactory.AbstractPageParams<ProfilePage> p) {
			return new ProfilePage(mainView, (ProfilePage.PageParams)p);
		}
		
		@Override
		public PageFactory.AbstractPageParams<ProfilePage> buildPageParams(JSONObject parametersJSONObject) {
			return new ProfilePage.PageParams(parametersJSONObject);
		}
	};
	
	/**
	 * Has no fields of its own; both constructors defer to the base class, one with defaults and
	 * one reading the JSON object.
	 */
	private static class PageParams extends PageFactory.AbstractPageParams<ProfilePage> {
		PageParams() {
			super();
		}
		PageParams(JSONObject parametersJSONObject) {
			super(parametersJSONObject);
		}
	}
	
	/**
	 * Constructor of the class
	 * @param mainView the main view
	 */
	public ProfilePage(MainView mainView) {
		this(mainView, new PageParams());
	}
	
	/**
	 * Constructor of the class
	 * @param mainView the main view
	 * @param pageParams the page parameters
	 */
	public ProfilePage(MainView mainView, PageParams pageParams) {
		super(mainView, pageParams);
	}
	
	/**
	 * Created in initComponents before either listener is registered, so their callbacks always
	 * find it set.
	 */
	private ProfilePageDisplay profilePageDisplay;
	
	@Override
	public void initComponents(View rootView) {
		this.profilePageDisplay = new ProfilePageDisplay(this.mainView);
		this.profilePageDisplay.initComponents(rootView);
				
		// Refreshes the display whenever the session's current user changes.
		this.addSessionManagerListener(new OLLSessionManagerAdapter() {
			@Override
			public void currentUserChanged() {
				profilePageDisplay.refreshUI();
			}
		});
		
		this.addModelListener(new OLLModelAdapter() {
			@Override
			public void socialGroupsListChanged() {
				profilePageDisplay.refreshUI();
			}
		});
	}
	
	@Override
	protected int getSoftInputMode() {
		// With ADJUST_PAN the window pans to keep the focused field visible when the soft keyboard
		// opens, instead of being resized.
		return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
	}
	
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.PROFILE;
	}
	
	@Override
	public int getLayoutID() {
		return R.layout.page_profile;
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.profile;
	}

	//edit my profile button
	@Override
	protected void actionEditButton(OLLAUIActionListenerCallback actionListenerCallback) {
		// Without a school the tap opens nothing, but completion is still reported so the action
		// always ends.
		if (this.controller.getModel().getSchoolInfo().getSchool() != null) {
			this.parent.openPage(new EditProfileSubPage(this.mainView));
		}
		actionListenerCallback.onUIActionCompleted();
	}

	
	@Override
	protected void getViewedNotification(List<Tuple2NN<OLLNotificationsManager.NotificationsTag, Integer>> viewedNotifications) {
		// The caller-supplied list is filled in place with a single entry for the
		// friend-request-accepted tag.
		viewedNotifications.add(new Tuple2NN<>(OLLNotificationsManager.NotificationsTag.USER_FRIEND_REQUEST_ACCEPTED, -2));
	}

}
