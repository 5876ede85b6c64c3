/*
 * Shows the current user's settings in one social group: an on/off option for the group's
 * notifications, one for membership visibility to other members, and a leave button. refreshUIImpl
 * fetches the group from the web service. If no group comes back, it closes the page with the HTTP
 * code; otherwise it rebuilds the two options on the UI thread. The leave button asks for
 * confirmation, then actionLeaveGroup sends a membership of false and closes the page only when
 * the result is Boolean.TRUE. The wait view is shown when each request starts and hidden when its
 * result is handled.
 */
package com.dravizo.view.page.wall;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.OnOffOptionView;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.SocialGroup;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Callback;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.userprofile.settings.PrivacySettingsSubPage;
import com.dravizo.view.page.userprofile.settings.notifications.NotificationSettingsSubPage;

/**
 * Sub page of the settings of the user in a social group:
 * receiving the group notifications, the membership visibility, and leaving the group
 */
public class SocialGroupSettingsSubPage extends AbstractSubPage {
	
	private final int socialGroupId;
	
	private LinearLayout settingsContainer;
	private View leaveGroupButton;
	
	/**
	 * Constructor
	 * @param mainView
	 * @param _socialGroupId the id of the social group
	 */
	public SocialGroupSettingsSubPage(MainView mainView, int _socialGroupId) {
		super(mainView);
		this.socialGroupId = _socialGroupId;
	}
	
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.SOCIAL_GROUP_SETTINGS;
	}
	
	@Override
	public int getLayoutID() {
		return R.layout.subpage_social_group_settings;
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.settings;
	}
	
	@Override
	public void initComponents(View _view) {
		this.settingsContainer = (LinearLayout) _view.findViewById(R.id.subpage_social_group_settings_container);
		
		this.leaveGroupButton = _view.findViewById(R.id.subpage_social_group_settings_leave_group_button);
		this.leaveGroupButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.LEAVE_GROUP) {
			
			@Override
			public void onClickImpl(View _clickedView, OLLAUIActionListenerCallback _callback) {
				// The dialog runs actionLeaveGroup only when the user picks yes; picking no does
				// nothing.
				AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(SocialGroupSettingsSubPage.this.controller.getMainActivity()).setMessage(R.string.leave_group_question)
						.setYesOptionText(R.string.yes).setNoOptionText(R.string.no).setYesActionRunnable(new Runnable() {
					
					@Override
					public void run() {
						SocialGroupSettingsSubPage.this.actionLeaveGroup();
					}
				}));
				// This is reported with the group id as soon as the dialog appears, before the
				// user answers.
				_callback.onUIActionCompleted(Integer.valueOf(SocialGroupSettingsSubPage.this.socialGroupId));
			}
		});
		
		this.refreshUI();
	}
	
	private void actionLeaveGroup() {
		this.setWaitViewVisible(true);
		this.controller.getWebserviceAPISubController().actionSetSocialGroupMembership(this.socialGroupId, false, new Callback<Boolean>() {
			
			@Override
			public void result(@Nullable Boolean _left) {
				SocialGroupSettingsSubPage.this.setWaitViewVisible(false);
				// A null or false result keeps the page open; the wait view is hidden in either
				// case.
				if (Boolean.TRUE.equals(_left)) {
					SocialGroupSettingsSubPage.this.closeSubPage();
				}
			}
		});
	}
	
	@Override
	protected void refreshUIImpl(final Runnable _refreshEndRunnable) {
		this.setWaitViewVisible(true);
		
		this.controller.getWebserviceAPISubController().getSocialGroup(this.socialGroupId, new GetRequestCallBack<SocialGroup>() {
			
			@Override
			protected void requestResult(@Nullable final SocialGroup _socialGroup, int _httpResponseCode, String _errorMessage) {
				if (_socialGroup == null) {
					// A null group counts as a failure. The page closes with the HTTP code, and
					// the end runnable still runs so the refresh is marked finished.
					SocialGroupSettingsSubPage.this.closeSubPageWithHttpErrorCode(_httpResponseCode);
					_refreshEndRunnable.run();
					return;
				}
				
				// The views are rebuilt and the end runnable is run inside a runnable posted to
				// the UI thread.
				SocialGroupSettingsSubPage.this.controller.getMainActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						SocialGroupSettingsSubPage.this.refreshUIRun(_socialGroup);
						_refreshEndRunnable.run();
					}
				});
			}
		});
	}
	
	private void refreshUIRun(@NonNull SocialGroup _socialGroup) {
		// Clearing the container first makes each refresh replace the two options instead of
		// adding more.
		this.settingsContainer.removeAllViews();
		
		// receive the notifications of the group
		OnOffOptionView notificationsOnOffOptionView = NotificationSettingsSubPage.addNotificationSettingView(this.controller, this.settingsContainer, this.controller.getMainActivity().getString(R.string.notifications));
		NotificationSettingsSubPage.initSocialGroupSettingView(_socialGroup, notificationsOnOffOptionView);
		// The listener is attached only after initSocialGroupSettingView sets the initial state,
		// so setting that state cannot reach this listener.
		notificationsOnOffOptionView.setOnCheckedChangeListener(NotificationSettingsSubPage.createOnCheckedChangedListener(this.controller, notificationsOnOffOptionView, _socialGroup));
		
		// membership visible to the other members
		OnOffOptionView visibilityOnOffOptionView = NotificationSettingsSubPage.addNotificationSettingView(this.controller, this.settingsContainer, this.controller.getMainActivity().getString(R.string.visible_to_members));
		// The row view comes from the notification helper, but its state and listener come from
		// the privacy settings helpers.
		PrivacySettingsSubPage.initSocialGroupSettingView(_socialGroup, visibilityOnOffOptionView);
		visibilityOnOffOptionView.setOnCheckedChangeListener(PrivacySettingsSubPage.createOnCheckedChangedListener(this.controller, visibilityOnOffOptionView, _socialGroup));
		
		// The leave button is shown only when is_member is true.
		this.leaveGroupButton.setVisibility(_socialGroup.is_member ? View.VISIBLE : View.GONE);
		this.setWaitViewVisible(false);
	}
	
}
