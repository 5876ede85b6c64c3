/*
 * Builds the settings screen: a set of option rows, each opening another sub page or starting a
 * flow such as logout, sign-in or school selection, plus a developer section. initComponents looks
 * up every row, attaches a click listener tagged with an OLLAAppAction that calls the matching
 * action method, and registers session and model listeners that call refreshUI. refreshUIRun then
 * sets which rows are visible from login state, persona count, the white-label flag and whether
 * persona login is forbidden. initComponents must run before any refresh because refreshUIRun and
 * the dev helpers read the view fields it fills.
 */
package com.dravizo.view.page.userprofile.settings;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dravizo.OLLAppConstants;
import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.session.listener.OLLSessionManagerAdapter;
import com.dravizo.model.SchoolInfoSubModel;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.School;
import com.dravizo.studentlifemobileapi.resource.SchoolPersona;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.utils.CallbackNN;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.campusguide.CampusGuidePage;
import com.dravizo.view.page.login.registration.RegistrationSubPage;
import com.dravizo.view.page.onboarding.OnBoardingHomePage;
import com.dravizo.view.page.userprofile.settings.notifications.NotificationSettingsSubPage;

import java.util.List;

public class UserSettingsSubPage extends AbstractSubPage {

	//ui components
	private View changeSchoolOptionView;
	/**
	 * These option rows are looked up in initComponents, and refreshUIRun recomputes their
	 * visibility on every refresh.
	 */
	private View changeAccountTypeOptionView;
	private View createProfileOptionView;
	private View signInOptionView;
	private View changePasswordOptionView;

	private View emailAddressesOptionView;
	private View notificationsOptionView;
	private View privacyOptionView;
	
	private View logoutOptionView;
	private View unitSystemOptionView;
	private View versionInformationOptionView;
	private View rateOurAppOptionView;
	
	
	/**
	 * Outer dev container, hidden unless dev options are enabled by the constant or the current
	 * user is a dev.
	 */
	private View devOptionsContent;
	/**
	 * Inner switch-school panel inside the dev container, shown under an extra condition in
	 * refreshDevSettingsComponents.
	 */
	private View devSwitchSchoolContent;
	/**
	 * Labelled with the current school as "(id) name"; tapping it opens a school picker.
	 */
	private Button schoolButton;
	
	
	/**
	 * Creates UserSettingsSubPage
	 * @param parent
	 */
	public UserSettingsSubPage(MainView parent) {
		super(parent);
	}

	
	
	
	// ========================================
	// UI events handling
	// ========================================
	/**
	 * Called when the change account type button is clicked
	 * Opens onboarding page
	 */
	private void actionChangeAcccountType() {
		// Needs a selected school; without one the click does nothing.
		if (this.controller.getModel().getSchoolInfo().getSchool() == null){
			return;
		}
		// The selected persona is cleared before the onboarding page is opened, which follows the
		// campus guide page.
		this.controller.getSettingsManager().setSelectedSchoolPersona(null);
		this.openPage(new CampusGuidePage(this.mainView));
		this.openPage(new OnBoardingHomePage(this.mainView));
	}
	
	/**
	 * Should be called whenever the user clicks on the App Store rating button option
	 */
	private void actionClickAppStoreRatingOption() {
		this.controller.startGooglePlayStoreAppPage();
	}
	
	/**
	 * Should be called whenever the user clicks on the change password button option
	 */
	private void actionClickChangePasswordOption() {
		this.parent.openPage(new ChangePasswordSubPage(this.mainView));
	}
	
	/**
	 * Should be called whenever the user clicks on the change school button option
	 */
	private void actionClickChangeSchoolOption() {
		// The school selector opens only when the model reports the used school as changeable;
		// otherwise the click is ignored.
		if (this.controller.getModel().isUsedSchoolChangeable()) {
			OLLController.actionSelectSchoolButton(this.mainView, null);
		}
	}
	
	/**
	 * Should be called whenever the user clicks on the create profile button option
	 */
	private void actionClickCreateAccountOption() {
		// Registration needs the selected school, which is passed to the registration page; with
		// none selected nothing opens.
		School school = this.controller.getModel().getSchoolInfo().getSchool();
		if (school == null) {
			return; //no selected school
		}
		
		RegistrationSubPage.RegistrationPageOptions registrationPageOptions = new RegistrationSubPage.RegistrationPageOptions()
			.setShowSignInOption(false); // don't show sign in option
		
		this.mainView.openPage(new RegistrationSubPage(this.mainView, school, registrationPageOptions));
	}
	
	/**
	 * Should be called whenever the user clicks on the logout button option
	 */
	private void actionClickLogoutOption() {
		// Runs only if the user picks yes in the confirmation dialog; the used school id is reset
		// to -1 before the activity performs the logout.
		Runnable logoutRunnable = new Runnable() {

			@Override
			public void run() {

				//reset used school
				controller.getSessionManager().setUsedSchoolId(-1);
				controller.getMainActivity().actionLogout();
			}
		};
		
		// ask confirmation for logout
		AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(this.controller.getMainActivity())
			.setMessage(R.string.logout_question)
			.setYesOptionText(R.string.yes)
			.setNoOptionText(R.string.no)
			.setYesActionRunnable(logoutRunnable)
		);
	}

	/**
	 * Should be called whenever the user clicks on the notifications button option
	 */
	private void actionClickNotificationsOption() {
		this.parent.openPage(new NotificationSettingsSubPage(this.mainView));
	}
	
	/**
	 * Should be called whenever the user clicks on the privacy button option
	 */
	private void actionClickPrivacyOption() {
		this.parent.openPage(new PrivacySettingsSubPage(this.mainView));
	}
	
	/**
	 * Should be called whenever the user clicks on the sign in button option
	 */
	private void actionClickSignInOption() {
		RegistrationSubPage.actionStartSignIn(this.mainView);
	}
	
	/**
	 * Should be called whenever the user clicks on the unit system button option
	 */
	private void actionClickUnitSystem() {
		this.parent.openPage(new UnitSystemSettingsSubPage(this.mainView));
	}
	
	/**
	 * Should be called whenever the user clicks on the version button option
	 */
	private void actionClickVersionInformationOption() {
		this.openPage(new VersionInformationSubPage(this.mainView));
	}
	
	/**
	 * Called when user clicks on the button to switch to a school OR
	 * called when the user clicks one the school button
	 * @param schoolId
	 */
	private void actionDevSwitchToSchoolById(Integer schoolId) {
		// A null id is ignored; both dev entry points below pass an id from a tap, a number dialog
		// or the school picker.
		if (schoolId == null) {
			return;
		}
		
		// With nobody logged in, the school changes locally through the controller; with a user,
		// the id is sent to the web service as that user's school id.
		if (this.controller.getSessionManager().getCurrentUser() == null) {
			this.controller.actionChangeUsedSchoolId(schoolId);
		} else {
			this.controller.getWebserviceAPISubController().putCurrentUserSchoolId(schoolId);
		}
	}
	
	
	
	
	

	// ========================================
	// UI setup and refresh
	// ========================================
	/**
	 * Init the dev settings components
	 * @param rootView
	 */
	private void initDevSettingsComponents(View rootView) {
		
		//init dev settings components
		this.devOptionsContent = rootView.findViewById(R.id.subpage_user_profile_dev_options_content);
		this.devSwitchSchoolContent = rootView.findViewById(R.id.subpage_user_profile_edit_dev_switch_school_container);
		
		// A tap switches to a fixed school id; a long press asks for any id through a number
		// dialog.
		View joinDraviZoSchoolButton = rootView.findViewById(R.id.subpage_user_profile_edit_dev_join_dravizo_school_button);
		joinDraviZoSchoolButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				actionDevSwitchToSchoolById(157);
			}
		});
		joinDraviZoSchoolButton.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				AndroidUtils.showNumberInputDialog(controller.getMainActivity(), "School ID?", new CallbackNN<Integer>() {
					@Override
					public void result(@NonNull Integer result) {
						actionDevSwitchToSchoolById(result);
					}
				});
				// Returning true consumes the long press, so the tap listener does not also fire.
				return true;
			}
		});
		
		this.schoolButton = (Button) rootView.findViewById(R.id.subpage_user_profile_edit_dev_shool_button);
		this.schoolButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens a school picker subclass whose selection switches the school.
				parent.openPage(new SelectSchoolSubpage(mainView) {
					
					@Override
					protected void schoolSelected(@NonNull School school) {
						// The call resolves to the picker's own closeSubPage, so the picker is
						// removed before the switch starts.
						closeSubPage();
						actionDevSwitchToSchoolById(school.id);
					}
				});
			}
		});
		
		
		TextView openConsole = (TextView) rootView.findViewById(R.id.subpage_user_profile_edit_dev_open_dev_console);
		openConsole.setText("Open dev console");
		// Opens the dev console under the UNDEFINED analytics action.
		OLLAOnClickListener onClickListener = new OLLAOnClickListener(OLLAAppAction.UNDEFINED) {
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback callbackv) {
				controller.getDevConsoleSubController().startDevConsole(); 
			}
		};
		openConsole.setOnClickListener(onClickListener);
	}
	
	/**
	 * Refresh the dev settings components
	 * @param currentlySelectedSchool
	 * @param currentUser
	 */
	private void refreshDevSettingsComponents(@Nullable School currentlySelectedSchool, @Nullable User currentUser) {
		// Dev options show when the build constant enables them or when a logged-in user has
		// is_dev; with the constant off and no user, they stay hidden.
		if (OLLAppConstants.DEV_OPTIONS_ENABLED || (currentUser != null && currentUser.is_dev)) {
			
			//show dev settings
			this.devOptionsContent.setVisibility(View.VISIBLE);
			//set button text with school name + id
			if (currentlySelectedSchool == null) {
				// No selected school leaves the button label empty.
				this.schoolButton.setText("");
			} else {
				// For example, school id 12 named "Main" gives the label "(12) Main".
				this.schoolButton.setText("(" + currentlySelectedSchool.id + ") " + currentlySelectedSchool.name);
			}
			
			// The switch panel is shown when a user is logged in or when the app has no fixed
			// school id, which getSchoolId reports as -1.
			if (currentUser != null || OLLAppConstants.getSchoolId(this.controller.getMainActivity()) == -1) {
				//switch school panel is only available when logged in or when no school id is set
				this.devSwitchSchoolContent.setVisibility(View.VISIBLE);
			} else {
				this.devSwitchSchoolContent.setVisibility(View.GONE);
			}
		} else {
			//hide dev settings
			this.devOptionsContent.setVisibility(View.GONE);
		}
	}
	
	
	// ========================================
	// UI and data setup
	// ========================================
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.SETTINGS;
	}
	
	@Override
	public int getLayoutID() {
		return R.layout.subpage_user_settings;
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.settings;
	}

	
	@Override
	public void initComponents(View rootView) {
		
		this.changeSchoolOptionView = rootView.findViewById(R.id.subpage_user_settings_change_school_option);
		this.changeAccountTypeOptionView = rootView.findViewById(R.id.subpage_user_settings_change_onboarding_option);
		this.createProfileOptionView = rootView.findViewById(R.id.subpage_user_settings_create_profile_option);
		this.signInOptionView = rootView.findViewById(R.id.subpage_user_settings_sign_in_option);
		this.changePasswordOptionView = rootView.findViewById(R.id.subpage_user_settings_change_password_option);
		
		this.emailAddressesOptionView = rootView.findViewById(R.id.subpage_user_settings_emails_option);
		this.notificationsOptionView = rootView.findViewById(R.id.subpage_user_settings_notifications_option);
		this.privacyOptionView = rootView.findViewById(R.id.subpage_user_settings_privacy_option);
		
		this.logoutOptionView = rootView.findViewById(R.id.subpage_user_settings_logout_option);
		this.unitSystemOptionView = rootView.findViewById(R.id.subpage_user_settings_unit_system_option);
		this.versionInformationOptionView = rootView.findViewById(R.id.subpage_user_settings_version_information_option);
		this.rateOurAppOptionView = rootView.findViewById(R.id.subpage_user_settings_rate_our_app_option);

		// ##### add click listener for some options #####
		this.changeSchoolOptionView.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.SETTINGS_CHANGE_SCHOOL) {
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
				actionClickChangeSchoolOption();
				callback.onUIActionCompleted();
			}
		});
		
		this.changeAccountTypeOptionView.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.CHANGE_ACCOUNT_TYPE) {
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback callback){
				actionChangeAcccountType();
				callback.onUIActionCompleted();
			}
		});
		
		this.createProfileOptionView.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.SETTINGS_CREATE_PROFILE_BUTTON) {
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
				actionClickCreateAccountOption();
				callback.onUIActionCompleted();
			}
		});
		
		this.signInOptionView.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.SETTINGS_SIGNIN_BUTTON) {
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
				actionClickSignInOption();
				callback.onUIActionCompleted();
			}
		});
		
		this.changePasswordOptionView.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.CHANGE_PASSWORD_BUTTON) {
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
				actionClickChangePasswordOption();
				callback.onUIActionCompleted();
			}
		});
		
		this.emailAddressesOptionView.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.USER_PROFILE_MANAGE_EMAILS) {
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
				// Managing emails needs the selected school, which is passed to the page; with
				// none selected the click does nothing.
				School currentlySelectedSchool = controller.getModel().getSchoolInfo().getSchool(); 
				if (currentlySelectedSchool == null) {
					return;
				}
				parent.openPage(new UserAccountEmailsSubPage(mainView, currentlySelectedSchool));
				callback.onUIActionCompleted();
			}
		});
		
		this.notificationsOptionView.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.NOTIFICATIONS_BUTTON) {
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
				actionClickNotificationsOption();
				callback.onUIActionCompleted();
			}
		});
		
		this.privacyOptionView.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.PRIVACY_SETTINGS_BUTTON) {
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
				actionClickPrivacyOption();
				callback.onUIActionCompleted();
			}
		});
		
		this.logoutOptionView.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.LOGOUT_BUTTON) {
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
				actionClickLogoutOption();
				callback.onUIActionCompleted();
			}
		});

		this.unitSystemOptionView.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.SETTINGS_UNIT_SYSTEM_BUTTON) {
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
				actionClickUnitSystem();
				callback.onUIActionCompleted();
			}
		});

		this.versionInformationOptionView.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.SETTINGS_VERSION_BUTTON) {
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
				actionClickVersionInformationOption();
				callback.onUIActionCompleted();
			}
		});
		
		this.rateOurAppOptionView.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.RATE_OUR_APP_BUTTON) {
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
				actionClickAppStoreRatingOption();
				callback.onUIActionCompleted();
			}
		});
		
		// The dev views must be set up before the first refreshUI, since
		// refreshDevSettingsComponents writes to them.
		initDevSettingsComponents(rootView); 
		
		
		
		
		// ##### add model listeners and init view #####
		this.addSessionManagerListener(new OLLSessionManagerAdapter() {
			@Override
			public void currentUserChanged() {
				refreshUI();
			}
			
			@Override
			public void currentUserModificationOnGoing(boolean currentUserModificationOnGoing) {
				refreshUI();
			}
		});
		
		// School changes trigger refreshUI too, because the school and persona list feed the
		// visibility rules.
		this.addModelListener(new OLLModelAdapter() {
			@Override
			public void schoolChanged() {
				refreshUI();
			}
		});

		// This first refresh sets visibility before any listener event arrives.
		this.refreshUI();
	}
	
	
	@Override
	protected void refreshUIRun() {

		// The superclass refresh runs first, before this page applies its own visibility.
		super.refreshUIRun();
		
		User currentUser = this.controller.getSessionManager().getCurrentUser();
		SchoolInfoSubModel schoolInfos = this.controller.getModel().getSchoolInfo();
		School currentlySelectedSchool = schoolInfos.getSchool();
		
		List<SchoolPersona> schoolPersonasList = schoolInfos.getSchoolPersonasList();
		boolean isLoggedIn = currentUser != null;
		// Needs more than one persona; a null or one-item list yields false and hides the
		// change-account-type row.
		boolean hasMultipleSchoolPersonas = schoolPersonasList != null && schoolPersonasList.size() > 1;
		boolean isWhiteLabeled = OLLAppConstants.isWhiteLabeledAppInstance(this.controller.getMainActivity());
		boolean currentSchoolPersonaLoginForbidden = this.controller.getSettingsManager().isCurrentSchoolPersonaLoginForbidden();
		
		// For example, logged out, not white-labelled, three personas and login allowed: change
		// school, account type, create profile and sign in show. Once logged in, those four hide,
		// and emails, notifications, privacy and logout show.
		this.changeSchoolOptionView.setVisibility(!isLoggedIn && !isWhiteLabeled ? View.VISIBLE : View.GONE);
		this.changeAccountTypeOptionView.setVisibility(!isLoggedIn && hasMultipleSchoolPersonas ? View.VISIBLE : View.GONE);
		this.createProfileOptionView.setVisibility(!isLoggedIn && !currentSchoolPersonaLoginForbidden? View.VISIBLE : View.GONE);
		this.signInOptionView.setVisibility(!isLoggedIn && !currentSchoolPersonaLoginForbidden ? View.VISIBLE : View.GONE);
		// Change password shows only for a logged-in user whose read_only_fields does not list
		// "password".
		this.changePasswordOptionView.setVisibility(currentUser != null && !currentUser.read_only_fields.contains("password") ? View.VISIBLE : View.GONE);
		
		this.emailAddressesOptionView.setVisibility(currentUser != null ? View.VISIBLE : View.GONE);
		this.notificationsOptionView.setVisibility(currentUser != null ? View.VISIBLE : View.GONE);
		this.privacyOptionView.setVisibility(isLoggedIn ? View.VISIBLE : View.GONE);
		
		this.logoutOptionView.setVisibility(isLoggedIn ? View.VISIBLE : View.GONE);
		// Unit system, version and rating rows are shown in every state.
		this.unitSystemOptionView.setVisibility(View.VISIBLE);
		this.versionInformationOptionView.setVisibility(View.VISIBLE);
		this.rateOurAppOptionView.setVisibility(View.VISIBLE);
		
		this.refreshDevSettingsComponents(currentlySelectedSchool, currentUser);
		// The wait view mirrors the session manager's ongoing-modification flag, which the session
		// listener refreshes on change.
		this.setWaitViewVisible(this.controller.getSessionManager().isCurrentUserModificationOnGoing());
	}
}
