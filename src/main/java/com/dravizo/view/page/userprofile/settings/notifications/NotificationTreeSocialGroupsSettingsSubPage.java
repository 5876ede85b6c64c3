/*
 * Builds a settings sub-page with a root on/off switch for the current user's group wall
 * notifications and one child switch for each of the user's social groups. Setup closes the page
 * if nobody is signed in. Otherwise it checks the root switch from the user's group wall flag and
 * attaches a listener that resyncs child visibility on the UI thread. It then registers a model
 * listener and builds the child list once; the list is rebuilt whenever the social groups list
 * changes.
 */
package com.dravizo.view.page.userprofile.settings.notifications;

import android.support.annotation.NonNull;
import android.view.View;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAOnCheckListener;
import com.dravizo.androidutils.view.uicomponents.OnOffOptionView;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.SocialGroup;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.view.MainView;
import com.dravizo.view.page.userprofile.settings.TreeSettingsSubPage;

import java.util.List;

public class NotificationTreeSocialGroupsSettingsSubPage extends TreeSettingsSubPage {
	
	public NotificationTreeSocialGroupsSettingsSubPage(MainView mainView) {
		super(mainView);
	}
	
	@Override @NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.SOCIAL_GROUPS_NOTIFICATION_SETTINGS;
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.groups_feed_notifications;
	}
	
	@Override
	public void initComponents(View subPageView) {
		super.initComponents(subPageView);
		
		User currentUser = this.controller.getSessionManager().getCurrentUser();
		// With no signed-in user there is no preference to show, so the page closes and returns
		// before any listener is registered.
		if(currentUser == null) {
			super.closeSubPage();
			return;
		}
		
		this.rootOnOffSettingsView.setChecked(currentUser.group_wall_notify);
		// The final Runnable posts its work through runOnUiThread, so the child visibility change
		// runs on the main thread whichever thread invokes the callback.
		OLLAOnCheckListener listener = NotificationSettingsSubPage.createOnCheckedChangedListener(this.controller, this.rootOnOffSettingsView, OLLAAppAction.NOTIFICATION_SETTINGS_SOCIAL_GROUPS_ROOT_CHECK, currentUser, NotificationSettingsSubPage.UserNotificationPreferenceType.GROUPS_WALL,
				new Runnable() {
					@Override
					public void run() {
						NotificationTreeSocialGroupsSettingsSubPage.this.controller.getMainActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// update the children visibility to match the root on off view
								NotificationTreeSocialGroupsSettingsSubPage.this.adjustTreeChildrenVisibility();
							}
						});
					}
				}
		);
		this.rootOnOffSettingsView.setOnCheckedChangeListener(listener);
		
		// The callback only delegates, because updateSocialGroupsList already posts the rebuild to
		// the UI thread.
		this.addModelListener(new OLLModelAdapter() {
			@Override
			public void socialGroupsListChanged() {
				// social groups list changed, update notifications preferences
				NotificationTreeSocialGroupsSettingsSubPage.this.updateSocialGroupsList();
			}
		});
		
		this.updateSocialGroupsList();
		
	}
	
	private void updateSocialGroupsList() {
		this.controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The groups list is read inside the posted Runnable, so it reflects the model
				// when the UI thread runs, not when the update was requested.
				NotificationTreeSocialGroupsSettingsSubPage.this.updateSocialGroupsListRun(NotificationTreeSocialGroupsSettingsSubPage.this.controller.getModel().getUnreadContentCounter().getUserSocialGroupsList());
			}
		});
	}
	
	
	private void updateSocialGroupsListRun(List<SocialGroup> userSocialGroupsList) {
		// first of all remove all views
		this.settingsChildrenContainer.removeAllViews();
		
		for(SocialGroup group : userSocialGroupsList) {
			
			OnOffOptionView onOff = NotificationSettingsSubPage.addNotificationSettingView(this.controller, this.settingsChildrenContainer, group.name);
			NotificationSettingsSubPage.initSocialGroupSettingView(group, onOff);
			
			// Each child switch gets its own listener, bound to its own group.
			onOff.setOnCheckedChangeListener(NotificationSettingsSubPage.createOnCheckedChangedListener(this.controller, onOff, group));
			
		}
	}
	
	
	/*
	 * ##########################################################
	 * ## TreeSettingsSubPage methods override
	 * ##########################################################
	 */
	
	@Override
	protected boolean isInitiallyGlobalChecked() {
		// The root switch's state is set from the user's flag in initComponents; this override
		// returns false, and onGlobalChecked below does nothing.
		return false;
	}

	@Override
	protected void onGlobalChecked(boolean isChecked) {
		//NO-OP
	}
	
}
