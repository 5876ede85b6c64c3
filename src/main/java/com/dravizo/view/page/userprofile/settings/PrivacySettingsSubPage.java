/*
 * Privacy settings page with links to the block list, the privacy policy and account closing, plus
 * switches for group-membership and timetable visibility. While group visibility is on, it also
 * shows one switch per social group. refreshUIRun rebuilds these switches from the session
 * manager's current user and the model's social group list. It runs again when the current user
 * changes, when a user modification starts or ends, and when the group list changes. Each
 * top-level toggle disables its switch, sends a PUT and refreshes; a later refresh re-enables it
 * once no modification is reported as ongoing. The static helpers let other pages build the same
 * per-group switches.
 */
package com.dravizo.view.page.userprofile.settings;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.dravizo.OLLAppConstants;
import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnCheckListener;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.OnOffOptionView;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.mainactivity.MainActivity;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.session.listener.OLLSessionManagerAdapter;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.SocialGroup;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.request.edit.delete.callback.DeleteRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.dravizo.utils.Callback;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.userprofile.settings.notifications.NotificationSettingsSubPage;

import java.util.List;

public class PrivacySettingsSubPage extends AbstractSubPage {

	/**
	 * True only while refreshUIRun is setting switch states, so the toggle listeners can tell
	 * programmatic changes from user taps.
	 */
	private boolean refreshingUI = false;
	/**
	 * Holds one switch per social group; it is visible only while the group-visibility switch is
	 * checked.
	 */
	private LinearLayout groupsContainer;

	private OnOffOptionView groupsOnOffOptionView;
	private OnOffOptionView timetableOnOffOptionView;


	public PrivacySettingsSubPage(MainView _mainView) {
		super(_mainView);
	}

	/**
	 * called when the block list option is clicked
	 */
	private void actionClickBlockListOption() {
		BlockListSubPage blockListSubPage = new BlockListSubPage(this.mainView);
		this.parent.openPage(blockListSubPage);
	}
	
	
	/**
	 * Called when the close account option is clicked 
	 */
	private void actionClickCloseAccountOption() {
		// A confirmation dialog with a text input for the closing reason; the typed text reaches
		// the output callback below.
		final MainActivity activity = this.controller.getMainActivity();
		AndroidUtils.OLLDialogParams params = new AndroidUtils.OLLDialogParams(activity)
				.setTitle(R.string.close_account)
				.setMessage(R.string.account_close_confirmation)
				.setInputTextHint(R.string.reason_for_closing)
				.setYesOptionText(R.string.yes)
				.setCancelOptionText(R.string.no);
		
		params.setOutputTextCallback(new Callback<String>() {
			@Override
			public void result(@Nullable final String _result) {
				// A null result skips closing entirely; any non-null text is sent as the reason.
				if (_result == null) {
					return;
				}
				
				// On success the user is logged out and then the account-closed message is shown;
				// on failure nothing is shown and the session stays.
				final DeleteRequestCallBack<User> deleteRequestCallBack = new DeleteRequestCallBack<User>() {
					@Override
					public void requestResult(boolean _success) {
						if (_success) {
							activity.actionLogout();
							AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(activity).setMessage(R.string.account_closed));
						}
					}
				};
				
				// The delete request and the wait on its callback both run inside the background
				// task, so the wait dialog covers the whole request.
				PrivacySettingsSubPage.this.controller.runTaskInBackgroundWithWaitDialog(R.string.please_wait, R.string.closing_account, new Runnable() {
					@Override
					public void run() {
						PrivacySettingsSubPage.this.controller.getWebserviceAPISubController().deleteCurrentUserAccount(_result, deleteRequestCallBack);
						deleteRequestCallBack.waitForRequestCompletion();
					}
				});
			}
		});
		
		AndroidUtils.showOLLDialog(params);
	}
	
	
	/**
	 * Builds the listener for a per-group switch by passing NotificationSettingsSubPage's generic
	 * builder the group-privacy analytics action and a membership-visibility requester for this
	 * group.
	 */
	public static OLLAOnCheckListener createOnCheckedChangedListener(final OLLController _controller, final OnOffOptionView _onOffOptionView, @NonNull final SocialGroup _socialGroup) {
		return NotificationSettingsSubPage.createOnCheckedChangedListener(_controller, OLLAAppAction.GROUP_PRIVACY_TOGGLE, _onOffOptionView, _socialGroup, createRequester(_controller, _socialGroup));
	}
	
	
	
	/**
	 * Adapts a social group to the generic on/off requester: its id and is_membership_visible
	 * supply the switch identity and state, and changes go through
	 * putSocialGroupMembershipVisibility.
	 */
	private static NotificationSettingsSubPage.OnOffSettingPutRequester<SocialGroup> createRequester(final OLLController _controller, final SocialGroup _socialGroup) {
		return new NotificationSettingsSubPage.OnOffSettingPutRequester<SocialGroup>() {

			@Override
			public void executeRequest(int _id, boolean _isChecked, final Callback<SocialGroup> _callback) {
				_controller.getWebserviceAPISubController().putSocialGroupMembershipVisibility(_id, _isChecked, new PutRequestCallBack<SocialGroup>() {
					@Override
					protected void requestResult(SocialGroup _result) {
						// A non-null reply's visibility is copied onto the local group object, so
						// later refreshes read the server's value; the callback is invoked even
						// when the reply is null.
						if (_result != null) {
							_socialGroup.is_membership_visible = _result.is_membership_visible;
						}
						_callback.result(_result);
					}
				});
			}

			@Override
			public int getId(@NonNull SocialGroup _input) {
				return _input.id;
			}

			@Override
			public boolean isChecked(@NonNull SocialGroup _input) {
				return _input.is_membership_visible;
			}
		};
	}



	/**
	 * Inits the given {@link OnOffOptionView} according to the given {@link SocialGroup}
	 */
	public static void initSocialGroupSettingView(SocialGroup _socialGroup, OnOffOptionView _onOffOptionView) {
		_onOffOptionView.setChecked(_socialGroup.is_membership_visible);
	}

	/**
	 * Update social groups list (if needed)
	 *
	 */
	private void updateSocialGroupsListRun(List<SocialGroup> _socialGroups) {
		// The list is rebuilt from scratch each time: removeAllViews stops switches piling up
		// across refreshes, and each new switch gets a fresh listener bound to its group.
		if (this.groupsOnOffOptionView.isChecked()) {
			this.groupsContainer.setVisibility(View.VISIBLE);

			this.groupsContainer.removeAllViews();

			for (SocialGroup socialGroup : _socialGroups) {
				// The row is created with NotificationSettingsSubPage's shared row helper and
				// labelled with the group name.
				OnOffOptionView onOffOptionView = NotificationSettingsSubPage.addNotificationSettingView(this.controller, this.groupsContainer, socialGroup.name);
				initSocialGroupSettingView(socialGroup, onOffOptionView);
				onOffOptionView.setOnCheckedChangeListener(createOnCheckedChangedListener(this.controller, onOffOptionView, socialGroup));
			}
		}
		else {
			this.groupsContainer.setVisibility(View.GONE);
		}
	}
	
	
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.PRIVACY_SETTINGS;
	}


	@Override
	public int getLayoutID() {
		return R.layout.subpage_user_profile_edit_privacy;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.privacy;
	}

	@Override
	public void initComponents(View _rootView) {
		this.groupsContainer = (LinearLayout) _rootView.findViewById(R.id.subpage_user_profile_edit_privacy_groups_container);
		this.groupsOnOffOptionView = (OnOffOptionView) _rootView.findViewById(R.id.subpage_user_profile_edit_privacy_groups_onoffoptionview);
		
		_rootView.findViewById(R.id.subpage_user_profile_edit_privacy_blocked_users_option).setOnClickListener(new OLLAOnClickListener(OLLAAppAction.BLOCKED_USERS_BUTTON) {
			@Override
			public void onClickImpl(View _v, OLLAUIActionListenerCallback _uiActionListenerCallback) {
				PrivacySettingsSubPage.this.actionClickBlockListOption();
				_uiActionListenerCallback.onUIActionCompleted();				
			}
		});
		
		_rootView.findViewById(R.id.subpage_user_profile_edit_privacy_privacy_policy_option).setOnClickListener(new OLLAOnClickListener(OLLAAppAction.PRIVACY_POLICY_BUTTON) {
			@Override
			public void onClickImpl(View _v, OLLAUIActionListenerCallback _uiActionListenerCallback) {
				// Completion is reported before the URL is opened; any failure to build or open
				// the URL is printed and otherwise ignored.
				_uiActionListenerCallback.onUIActionCompleted();
				try {
					PrivacySettingsSubPage.this.controller.openUrlWithSystemDefault(OLLAppConstants.getPrivacyPolicyURL(PrivacySettingsSubPage.this.controller.getMainActivity()));
				}
				catch (Throwable _t) {
					_t.printStackTrace();
				}
			}
		});

		this.timetableOnOffOptionView = (OnOffOptionView) _rootView.findViewById(R.id.subpage_user_profile_edit_privacy_timetable_onoffoptionview);

		_rootView.findViewById(R.id.subpage_user_profile_edit_privacy_close_account).setOnClickListener(new OLLAOnClickListener(OLLAAppAction.CLOSE_ACCOUNT_BUTTON) {
			@Override
			public void onClickImpl(View _v, OLLAUIActionListenerCallback _uiActionListenerCallback) {
				PrivacySettingsSubPage.this.actionClickCloseAccountOption();
				_uiActionListenerCallback.onUIActionCompleted();
			}
		});

		// listen to session manager events
		this.addSessionManagerListener(new OLLSessionManagerAdapter() {
			// Both session events trigger a refresh, so the switches disable while a modification
			// runs and come back enabled with the stored values afterwards.
			@Override
			public void currentUserChanged() {
				PrivacySettingsSubPage.this.refreshUI();
			}

			@Override
			public void currentUserModificationOnGoing(boolean currentUserModificationOnGoing) {
				PrivacySettingsSubPage.this.refreshUI();
			}
		});

		// A change in the social group list triggers a refresh, which rebuilds the per-group
		// switches.
		this.addModelListener(new OLLModelAdapter() {
			@Override
			public void socialGroupsListChanged() {
				PrivacySettingsSubPage.this.refreshUI();
			}
		});

		// This first refresh runs before the toggle listeners are attached, so its setChecked
		// calls cannot send requests.
		this.refreshUI();

		this.groupsOnOffOptionView.setOnCheckedChangeListener(new OLLAOnCheckListener(OLLAAppAction.PRIVACY_GROUPS_TOGGLE) {
			@Override
			protected void onCheckedChangedImpl(CompoundButton buttonView, boolean isChecked,
					OLLAUIActionListenerCallback _uiActionListenerCallback) {
				// Ignores changes made by refreshUIRun's own setChecked calls; without this check
				// every refresh would send PUT requests.
				if (PrivacySettingsSubPage.this.refreshingUI) {
					return;
				}
				PrivacySettingsSubPage.this.groupsOnOffOptionView.setEnabled(false);
				// The switch is disabled before the request, and the request sends 1 for on and 0
				// for off; no result callback is passed here, so re-enabling waits for a refresh
				// triggered by the session events.
				PrivacySettingsSubPage.this.controller.getWebserviceAPISubController().putCurrentUserMemberShipVisibility(isChecked ? 1 : 0);
				_uiActionListenerCallback.onUIActionCompleted();
				PrivacySettingsSubPage.this.refreshUI();
			}
		});
		this.timetableOnOffOptionView.setOnCheckedChangeListener(new OLLAOnCheckListener(OLLAAppAction.PRIVACY_TIMETABLE_TOGGLE) {
			@Override
			protected void onCheckedChangedImpl(CompoundButton buttonView, boolean isChecked,
					OLLAUIActionListenerCallback _uiActionListenerCallback) {
				if (PrivacySettingsSubPage.this.refreshingUI) {
					return;
				}
				PrivacySettingsSubPage.this.timetableOnOffOptionView.setEnabled(false);
				PrivacySettingsSubPage.this.controller.getWebserviceAPISubController().putCurrentUserTimetableVisibility(isChecked ? 1 : 0);
				_uiActionListenerCallback.onUIActionCompleted();
				// Refreshing right away keeps both switches disabled if the session manager
				// already reports the modification as ongoing.
				PrivacySettingsSubPage.this.refreshUI();
			}
		});
	}

	@Override
	protected void refreshUIRun() {
		super.refreshUIRun();

		// The flag is raised before any setChecked call and lowered at the end, so both branches
		// leave it false.
		this.refreshingUI = true;
		User currentUser = this.controller.getSessionManager().getCurrentUser();

		// With no user or a modification in progress, only enabled states change; checked states,
		// the group list and the wait view are left as they were.
		if (currentUser == null || this.controller.getSessionManager().isCurrentUserModificationOnGoing()) {
			this.groupsOnOffOptionView.setEnabled(false);
			this.timetableOnOffOptionView.setEnabled(false);
		}
		else {
			// A null visibility counts as visible: null or true gives checked, and only false
			// gives unchecked; user_cal_share is handled the same way.
			this.groupsOnOffOptionView.setChecked(currentUser.is_membership_visible == null || currentUser.is_membership_visible);
			this.timetableOnOffOptionView.setChecked(currentUser.user_cal_share == null || currentUser.user_cal_share);
			this.groupsOnOffOptionView.setEnabled(true);
			this.timetableOnOffOptionView.setEnabled(true);

			// Groups come from the model's unread content counter, and updateSocialGroupsListRun
			// reads the group switch just set above to decide whether to show them.
			List<SocialGroup> socialGroups = this.controller.getModel().getUnreadContentCounter().getUserSocialGroupsList();
			this.updateSocialGroupsListRun(socialGroups);
			this.setWaitViewVisible(false);
		}
		this.refreshingUI = false;
	}
}
