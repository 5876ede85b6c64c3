/*
 * Builds the main activity's screen from the main_view layout and keeps the page stack in
 * MainViewPagesContainer in step with the model, the activity lifecycle, the session manager and
 * the settings. The constructor sets the content view and wires the pages container to two bottom
 * tab managers. It also stores the open pages in view-state shared preferences on each page open,
 * close or root change. It then registers four listeners, which kill later removes. Session events
 * can replace the root page, open onboarding or setup pages, or show error dialogs and toasts, and
 * page opening goes through openPage on the UI thread. Construction ends by restoring the saved
 * stack, then checking for an emergency page and a forced rating prompt; a static helper shows
 * timed notification banners over an activity.
 */
package com.dravizo.view;

import android.app.Activity;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.dravizo.OLLAppConstants;
import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.Fonts;
import com.dravizo.androidutils.app.AppBranding;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.mainactivity.MainActivity;
import com.dravizo.controller.mainactivity.listener.OLLActivityAdapter;
import com.dravizo.controller.mainactivity.listener.OLLActivityListener;
import com.dravizo.controller.service.academicaccount.AcademicAccountInfo;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.analytics.OLLABackgroundEvent;
import com.dravizo.controller.service.session.listener.OLLSessionManagerAdapter;
import com.dravizo.controller.service.settings.OLLSettingsAdapter;
import com.dravizo.model.OLLModel;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.SLMAPICallBack;
import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.studentlifemobileapi.resource.School;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.utils.Utils;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.page.AbstractRootPage;
import com.dravizo.view.page.attendance.RatingSubPage;
import com.dravizo.view.page.campusguide.CampusGuidePage;
import com.dravizo.view.page.campusguide.EmergencyNotificationSubPage;
import com.dravizo.view.page.login.LoginSubPage;
import com.dravizo.view.page.login.registration.RegistrationSubPage;
import com.dravizo.view.page.onboarding.OnBoardingHomePage;
import com.dravizo.view.page.onboarding.setup.OnBoardingSetupSubPage;
import com.dravizo.view.page.rcview.RCViewPage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 
 * This class is responsible for containing the views in the MainAcitivity and their associated logic.
 * 
 * 
 *
 */
public class MainView {
	
	/**
	 * Milliseconds a notification banner stays up before its Timer hides it, since Timer.schedule
	 * takes its delay in milliseconds.
	 */
	private static final long ERROR_BANNER_SHOW_DURATION = 5000;
	
	public static final String LOGIN_UI_KEY = "loginSubpage";
	
	// The controller
	private final OLLController controller;
	
	/**
	 * Created before setContentView and started only after it, so its display begins once the
	 * layout is in place.
	 */
	private final MainViewProgressBarManager progressBarManager;
	
	/**
	 * Looked up in the main_view layout, so it exists only after setContentView; the stack it
	 * holds is what saveUIState writes out.
	 */
	@NonNull
	final MainViewPagesContainer pagesContainer;
	/**
	 * Two tab bars for two layout containers; updateUIOrientation shows at most one of them, and
	 * both are told of each root page change so either one is current when the width changes.
	 */
	private final MainViewBottomTabsManager bottomTabsNormal;
	private final MainViewBottomTabsManager bottomTabsLarge;
	
	/**
	 * Kept in fields so kill can remove the same listener instances that are registered here.
	 */
	private final OLLModelAdapter modelListener;
	private final OLLActivityListener activityListener;
	private final OLLSessionManagerAdapter sessionManagerListener;
	private final OLLSettingsAdapter settingsListener;
	
	
	
	/**
	 * Constructor
	 */
	public MainView(OLLController controller) {
		
		this.controller = controller;
		
		this.progressBarManager = new MainViewProgressBarManager(controller.getMainActivity());
		// Must come before every findViewById below, which would otherwise return null for the
		// pages container.
		this.controller.getMainActivity().setContentView(R.layout.main_view);
		this.progressBarManager.startDisplay();
		
		this.pagesContainer = (MainViewPagesContainer) this.controller.getMainActivity().findViewById(R.id.main_view_pages_container);
		this.bottomTabsNormal = new MainViewBottomTabsManager(this, R.id.main_view_tabs_container_normal);
		this.bottomTabsLarge = new MainViewBottomTabsManager(this, R.id.main_view_tabs_container_large);
		
		// Every page change stores the stack; a root page change first updates the highlighted tab
		// in both bars, and a closed page is reported to the model before storing.
		this.pagesContainer.setPageChangeListener(new MainViewPagesContainer.MainViewPagesContainerPageChangeListener() {
			
			
			@Override
			public void rootPageOpened(Class<? extends AbstractRootPage> rootPage) {
				
				MainView.this.bottomTabsNormal.rootPageChanged(rootPage);
				MainView.this.bottomTabsLarge.rootPageChanged(rootPage);
				
				MainView.this.saveUIState();
			}
			
			@Override
			public void pageClosed(AbstractPage page) {
				((OLLModel) MainView.this.controller.getModel()).notifyPageClosed(page);
				MainView.this.saveUIState();
			}
			
			@Override
			public void pageOpened() {
				MainView.this.saveUIState();
			}
		});
		
		
		
		// Applies fonts recursively to the views already inside the pages container.
		Fonts.applyFontsToViewRec(this.controller.getMainActivity(), this.pagesContainer);
		
		// An emergency announcement that arrives while the app runs opens the emergency page
		// through the same check used at startup.
		this.modelListener = new OLLModelAdapter() {
			@Override
			public void emergencyAnnouncementAppeared() {
				MainView.this.showEmergencyNotificationPageIfNeeded();
			}
		};
		this.controller.getModel().addOLLModelListener(this.modelListener);
		
		
		
		this.activityListener = new OLLActivityAdapter() {
			@Override
			public void activityForegroundStatusChanged(boolean _nowForeground) {
				
				// Read first so its analytics context can go with the background event; it is null
				// when no page is open.
				AbstractPage topPage = MainView.this.pagesContainer.getTopPage();
				if (_nowForeground) {
					OLLController.recordNewAppEvent(MainView.this.controller.getMainActivity(), OLLAAppContext.BACKGROUND, OLLAAppAction.ACTIVE_FROM_BACKGROUND, 3);
				} else {
					OLLController.recordNewAppEvent(MainView.this.controller.getMainActivity(), topPage == null ? null : topPage.getAnalyticsCurrentContext(), OLLAAppAction.INACTIVE_TO_BACKGROUND, null);
					// Storing here keeps the saved stack as it stood when the app left the
					// foreground.
					MainView.this.saveUIState();
				}
				
				// Back in the foreground, the top page is told it is shown again and only then is
				// the forced rating prompt checked; with no page open neither happens.
				if (_nowForeground && topPage != null) {
					topPage.viewDisplayed();
					
					RatingSubPage.promptForForcedRatingIfNeeded(MainView.this);
				}
			}
		};
		this.controller.getMainActivity().addOLLActivityListener(this.activityListener);
		
		
		
		// Width changes reported by the container recompute which tab bar is shown, and the call
		// just below does it once now so the right bar is visible from the start.
		this.pagesContainer.setOnOrientationChangeRunnable(new Runnable() {
			@Override
			public void run() {
				MainView.this.updateUIOrientation();
			}
		});
		
		this.updateUIOrientation();
		
		
		
		this.sessionManagerListener = new OLLSessionManagerAdapter() {
			
			@Override
			public void connectionErrorOccurred(int _code, Object _data) {
				// The dialog is posted to the UI thread first, then the page reset is posted after
				// it.
				MainView.this.showAppropriateConnectionErrorDialog(_code, _data);
				
				MainView.this.controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Unless the login subpage is on top, a campus guide page is opened, and
						// onboarding is opened after it when no school is in use (school id -1).
						if (!(MainView.this.getPagesContainer().getTopPage() instanceof LoginSubPage)) {
							
							MainView.this.openPage(new CampusGuidePage(MainView.this));
							
							if (MainView.this.controller.getSessionManager().getUsedSchoolId() == -1) {
								// If no school selected, show the onboarding page
								MainView.this.openPage(new OnBoardingHomePage(MainView.this));
							}
						}
					}
				});
			}
			
			@Override
			public void connectionStateChanged() {
				
				// Losing the connection silently swaps the root page for the campus guide;
				// connecting runs the first-login step once, guarded by the flag set below, and
				// then records the authentication event.
				if (MainView.this.controller.getSessionManager().getConnectionState() == SLMAPICallBack.ConnectionState.NOT_CONNECTED) {
					MainView.this.silentlyReplaceRootPageWith(new CampusGuidePage(MainView.this));
				} else if (MainView.this.controller.getSessionManager().getConnectionState() == SLMAPICallBack.ConnectionState.CONNECTED) {
					
					if (!MainView.this.controller.getSettingsManager().isFirstLoginActionDone()) {
						
						// This is the first authentication, CRE personas get the RC view as root page
						if (MainView.this.controller.getSettingsManager().isCurrentSchoolPersonaCRE()) {
							MainView.this.silentlyReplaceRootPageWith(new RCViewPage(MainView.this));
						}
						// Set whatever the persona, so the RC view swap can only happen on the
						// first login.
						MainView.this.controller.getSettingsManager().setFirstLoginActionDone(true);
					}
					
					MainView.this.controller.getAnalyticsManager().recordNewBackgroundEvent(OLLABackgroundEvent.USER_AUTHENTICATION_SUCCESSFUL);
					
					User _user = MainView.this.controller.getSessionManager().getCurrentUser();
					// With no user nothing more is checked, though the authentication event above
					// is already recorded.
					if (_user == null) return; 
					
					// If persona attributes not initialized
					if (!_user.persona_attributes_initialized && MainView.this.controller.getSettingsManager().isCurrentSchoolPersonaCRE()) {
						MainView.this.openPage(new OnBoardingSetupSubPage(MainView.this));
					}
				}
			}
			
			@Override
			public void networkErrorOccurred() {
				MainView.this.controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The no-internet toast is skipped when the main activity is not the front
						// activity.
						if (!MainView.this.controller.getMainActivity().isFrontActivity()) {
							return;
						}
						
						AndroidUtils.showShortToastMessage(MainView.this.controller.getMainActivity(), R.string.error_no_internet);
					}
				});
			}
			
			@Override
			public void userVerifyErrorOccurred() {
				MainView.this.controller.actionPromptOnUserRegularActionVerifyError();
			}
		};
		this.controller.getSessionManager().addSessionManagerListener(this.sessionManagerListener);
		
		this.settingsListener = new OLLSettingsAdapter() {
			
			@Override
			public void selectedSchoolPersonaChanged() {
				
				// A persona change can change whether login is forbidden, which
				// updateUIOrientation uses to hide both tab bars, so it is rerun on the UI thread.
				MainView.this.controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						MainView.this.updateUIOrientation();
					}
				});
			}
		};
		this.controller.getSettingsManager().addOLLSettingsListener(this.settingsListener);
		
		
		// Runs after the tab bars and listeners exist; the emergency check follows so its page is
		// opened after the restored ones.
		this.restoreUIStateRun();
		this.showEmergencyNotificationPageIfNeeded();
		RatingSubPage.promptForForcedRatingIfNeeded(this);
	}
	
	
	
	
	/**
	 * 
	 * Restores UI state from saved shared prefs
	 * 
	 */
	private void restoreUIStateRun() {
		
		// If no user is logged in and the current persona is not a visitor one
		if (this.controller.getSessionManager().getCurrentUser() == null
				&& (this.controller.getSettingsManager().getSelectedSchoolPersona() == null
						|| !this.controller.getSettingsManager().isCurrentSchoolPersonaVisitor())) {
			
			// With no signed-in user and no visitor persona (or none selected), saved pages are
			// ignored and a campus guide is opened, then onboarding.
			this.openPage(new CampusGuidePage(MainView.this));
			this.openPage(new OnBoardingHomePage(MainView.this));
			
			return;
		}
		
		// Read before the saved pages are reopened; -1 means no school is in use.
		boolean schoolSelected = this.controller.getSessionManager().getUsedSchoolId() != -1;
		
		// Pages are rebuilt from the string stored under OPENED_PAGES and opened in the stored
		// order.
		List<AbstractPage> l = PageFactory.getPagesListFromString(this, this.controller.getViewStatePreferences().getString(OPENED_PAGES, null));
		for (AbstractPage p : l) {
			this.openPage(p);
		}
		
		// If no school selected, show the onboarding page
		if (!schoolSelected) {
			// Opened last, after the restored pages, when no school is selected.
			this.openPage(new OnBoardingHomePage(this));
		}
	}
	
	/**
	 * Preference key for the stored page stack; kill removes the same key by its literal text, so
	 * the two must stay equal.
	 */
	private static final String OPENED_PAGES = "openedPages";
	private void saveUIState() {
		
		// Don't save UI state if no root page is open
		if (this.pagesContainer.getCurrentRootPage() == null) {
			// Returning here leaves the previously stored stack in place rather than replacing it
			// with an empty one.
			return;
		}
		
		SharedPreferences.Editor editor = this.controller.getViewStatePreferences().edit();
		
		// reverse the list
		List<AbstractPage> list = this.pagesContainer.getPagesList();
		// A copy is reversed so the container's own list is not reordered; since restoreUIStateRun
		// opens pages in stored order, the stored order is the reverse of getPagesList.
		List<AbstractPage> l = new ArrayList<>(list);
		Collections.reverse(l);
		
		editor.putString(OPENED_PAGES, PageFactory.pagesListToString(l));
		// commit writes synchronously, so the stack is stored before this method returns.
		editor.commit();
	}
	
	/**
	 * This method shows an appropriate dialog having read the error that may have occurred during connection.
	 */
	private void showAppropriateConnectionErrorDialog(int _errorCode, Object _errorObject) {
		
		// Captured once so the posted runnable and the dialog actions use the same activity.
		final MainActivity _activity = this.controller.getMainActivity();
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				MainView.this.showAppropriateConnectionErrorDialogRun(_errorCode, _errorObject, _activity);
			}
		});
	}
	// This is the actual runner for show dialog code. It must be run on the UI thread.
	private void showAppropriateConnectionErrorDialogRun(int _errorCode, Object _errorObject, final MainActivity _activity) {
		
		
		// Cached for callbacks
		final String cachedUserEmailAddress = this.controller.getCachedUserEmailAddress();
		
		// Each case either fills params for the single showOLLDialog call at the end or returns
		// without reaching it.
		AndroidUtils.OLLDialogParams params;
		
		
		// Codes 1, 5 and 6 lead to dialogs built here, code 4 is handed to the controller, and any
		// other code shows nothing.
		switch (_errorCode) {
		
			case 1:
				// Academic account verify connection error occurred
				
				final AcademicAccountInfo authAcademicAccountInfo = this.controller.getAcademicAccountManager().getAuthAcademicAccountInfo();
				// With academic account integration data the user is offered to sign in again;
				// otherwise the cached email decides between a recovery offer and the plain
				// bad-credentials message.
				if (authAcademicAccountInfo != null && authAcademicAccountInfo.getIntegrationData() != null) {
					
					// Show the account connection expired dialog with a sign in option
					params = new AndroidUtils.OLLDialogParams(_activity)
							.setTitle(R.string.account_connection_expired)
							.setMessage(R.string.account_connection_expired_message_click_signin_to_sign_back_in)
							.setYesOptionText(R.string.sign_in)
							.setNoOptionText(R.string.cancel)
							.setYesActionRunnable(new Runnable() {
								@Override
								public void run() {
									RegistrationSubPage.actionStartSignIn(MainView.this);
								}
							});
				
				} else {
					
					// The email is read when the dialog is built, so the recovery action uses that
					// address even if the cache changes later.
					if (Utils.isStringNullOrEmpty(cachedUserEmailAddress)) {
						
						// We don't have the email of the user, just show the generic error message
						
						params = new AndroidUtils.OLLDialogParams(_activity)
								.setMessage(R.string.error_bad_credentials);
						
					} else {
						
						// We have the email of the user, show the error message and propose to send a password recovery email
						
						params = new AndroidUtils.OLLDialogParams(_activity)
								.setTitle(R.string.invalid_email_or_password)
								.setMessage(R.string.error_bad_credentials_with_email)
								.setYesOptionText(R.string.recover)
								.setNoOptionText(R.string.no)
								.setYesActionRunnable(new Runnable() {
									@Override
									public void run() {
										LoginSubPage.actionRecoverPasswordForEmail(MainView.this.controller, null, cachedUserEmailAddress);
									}
								});
					}
				}
				break;
				
			// Returns at once because the controller shows its own prompt and params stays unset.
			case 4:
				
				// Let the controller prompt about the sign in verify error
				this.controller.actionPromptOnUserSignInVerifyError();
				
				return;
				
			case 5:
				
				// Show the recommendation to selected an other school dialog
				
				params = new AndroidUtils.OLLDialogParams(this.controller.getMainActivity())
						.setMessage(R.string.cannot_connect_to_different_school)
						.setYesOptionText(R.string.contact_support)
						.setNoOptionText(R.string.ok)
						.setYesActionRunnable(new Runnable() {
							@Override
							public void run() {
								MainView.this.controller.startMail(OLLAppConstants.getSupportEmail(_activity));
							}
						});
				
				break;
				
			case 6:
				
				School school = null;
				AbstractResource resource = null;
				// resource is set only when the error object is a School, and serves as the test
				// for whether school details are available below.
				if (_errorObject != null && _errorObject instanceof School) {
					school = (School) _errorObject;
					resource = school;
				}
				
				AndroidUtils.OLLDialogParams params2;
				// A non-empty Android app link gives a Download option; otherwise the same message
				// offers a support mail instead.
				if (resource != null && !Utils.isStringNullOrEmpty(school.app_url_android)) {
					
					// Show cannot sign in to white labelled app with download app option
					final School _school = school;
					params2 = new AndroidUtils.OLLDialogParams(this.controller.getMainActivity())
							.setMessage(R.string.cannot_connect_to_white_labeled_school)
							.setYesOptionText(R.string.download)
							.setNoOptionText(R.string.ok)
							.setYesActionRunnable(new Runnable() {
								@Override
								public void run() {
									// Any failure to open the link is caught and printed so the
									// dialog action does not throw.
									try {
										MainView.this.controller.openUrlWithSystemDefault(_school.app_url_android);
									} catch (Throwable t) {
										t.printStackTrace();
									}
								}
							});
					
				} else {
					params2 = new AndroidUtils.OLLDialogParams(this.controller.getMainActivity())
							.setMessage(R.string.cannot_connect_to_white_labeled_school)
							.setYesOptionText(R.string.contact_support)
							.setNoOptionText(R.string.ok)
							.setYesActionRunnable(new Runnable() {
								@Override
								public void run() {
									MainView.this.controller.startMail(OLLAppConstants.getSupportEmail(_activity));
								}
							});
				}
				
				// Shown here directly rather than through params, so code 6 can still show the
				// developer message afterward.
				AndroidUtils.showOLLDialog(params2);
				
				// Dev option message if dev options allowed
				if (OLLAppConstants.DEV_OPTIONS_ENABLED) {
					String schoolNameAndId = resource == null ? "" : school.name + " (" + school.id + ")";
					params = new AndroidUtils.OLLDialogParams(controller.getMainActivity()).setMessage("Dev option message: " + schoolNameAndId);
				} else {
					return;
				}
				
				break;
				
			default:
				return;
		}
		
		AndroidUtils.showOLLDialog(params);
	}
	
	
	
	/**
	 * Gets the latest unread content counter from the model
	 * and displays the emergency notification page if needed
	 */
	private void showEmergencyNotificationPageIfNeeded() {
		
		// Nothing opens when the model's unread content counter holds no current emergency
		// announcement.
		if (this.controller.getModel().getUnreadContentCounter().getCurrentEmergencyAnnouncement() == null) {
			return;
		}
		
		this.openPage(new EmergencyNotificationSubPage(this));
	}
	
	
	
	/**
	 * 
	 * Shows a notification popup
	 * 
	 */
	public static void showNotificationPopup(Activity _activity, String _notificationMessage, final Runnable _onclick) {
		
		// Falls back to a short toast on screens that lack the banner views.
		showPopupTextView(_activity, _notificationMessage, _onclick);
	}
	
	
	
	/**
	 * 
	 * Shows notification popup when pushed
	 * 
	 */
	private static long bannerCount = 0;
	/**
	 * Each banner shown increments bannerCount and keeps its own value, and its hide step does
	 * nothing unless that value is still the latest. For example, banner A (count 1) and then
	 * banner B (count 2) two seconds later: A's timer fires at five seconds, sees 1 against 2 and
	 * leaves B up, and B hides at seven seconds.
	 */
	private static void showPopupTextView(final Activity _activity, final String _message, final Runnable toRun) {
		
		final View notificationContainer = _activity.findViewById(R.id.main_notification_container);
		final View notificationIconView = _activity.findViewById(R.id.main_notification_icon_view);
		final TextView notificationTextView = (TextView) _activity.findViewById(R.id.main_notification_textview);
		final View notificationCloseButton = _activity.findViewById(R.id.main_notification_close_button);
		
		// If the activity lacks any banner view, the message is shown as a short toast and no
		// timer is started.
		if (notificationContainer == null || notificationIconView == null || notificationCloseButton == null || notificationTextView == null) {
			AndroidUtils.showShortToastMessage(_activity, _message);
			return;
		}
		
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				
				// Incremented on the UI thread, where the hide step also reads it, so the counter
				// is only touched from that thread.
				bannerCount++;
				final long currentBannerCount = bannerCount;
				
				notificationTextView.setText(_message);
				notificationCloseButton.setVisibility(View.VISIBLE);
				
				notificationContainer.setVisibility(View.VISIBLE);
				
				int brandingColor = AppBranding.getBrandingColorForUIControl(_activity);
				notificationContainer.setBackgroundColor(brandingColor);
				notificationIconView.setBackgroundResource(R.drawable.ic_action_info);
				
				// Tapping the banner body runs the caller's action, if any, without hiding the
				// banner.
				notificationContainer.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (toRun != null) {
							toRun.run();
						}
					}
				});
				
				final Timer hideTimer = new Timer();
				// Shared by the close button and the timer; it moves to the UI thread, hides the
				// banner and cancels its timer.
				final Runnable hideNotificationRunnable = new Runnable() {
					@Override
					public void run() {
						_activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// A newer banner has replaced this one, so it must stay visible.
								if (currentBannerCount != bannerCount) {
									return;
								}
								
								// The container is looked up again and only hidden if it is still
								// present.
								View view = _activity.findViewById(R.id.main_notification_container);
								if (view != null) {
									view.setVisibility(View.GONE);
								}
								
								hideTimer.cancel();
							}
						});
					}
				};
				
				notificationCloseButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						hideNotificationRunnable.run();
					}
				});
				
				
				hideTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						hideNotificationRunnable.run();
					}
				}, ERROR_BANNER_SHOW_DURATION);
			}
		});
	}
	
	
	
	/**
	 * Posts the root page swap to the UI thread, so session callbacks can call it from any thread.
	 */
	private void silentlyReplaceRootPageWith(final AbstractRootPage _rootPage) {
		this.controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				MainView.this.getPagesContainer().silentlyReplaceRootPageWith(_rootPage);
			}
		});
	}
	
	
	private void updateUIOrientation() {
		
		boolean portrait = true;
		// Get the size of the device
		int dpWidth = AndroidUtils.getScreenWidth(this.controller.getMainActivity());
		
		// Width is compared with 512 dp converted to pixels. If that comes to 1024 px, a 1080 px
		// wide screen gets the large tab bar and a 720 px one keeps the normal bar.
		if (dpWidth > AndroidUtils.dipToPixels(this.controller.getMainActivity(), 512))
			portrait = false;
		
		
		// A persona that forbids login while no user is signed in hides both tab bars whatever the
		// width.
		boolean forceLoginWorkAround = this.controller.getSettingsManager().isCurrentSchoolPersonaLoginForbidden()
				&& this.controller.getSessionManager().getCurrentUser() == null;
		
		if (forceLoginWorkAround) {
			this.bottomTabsLarge.getRootView().setVisibility(View.GONE);
			this.bottomTabsNormal.getRootView().setVisibility(View.GONE);
		} else {
			
			this.bottomTabsLarge.getRootView().setVisibility(portrait ? View.GONE : View.VISIBLE);
			this.bottomTabsNormal.getRootView().setVisibility(portrait ? View.VISIBLE : View.GONE);
		}
	}
	
	
	
	
	/**
	 * @return - the controller
	 */
	public OLLController getController() {
		return this.controller;
	}
	
	
	/**
	 * @param _class - The class of the page we are looking for
	 * @return - A reference to the instance of the page we are looking for or null if the page is not in the stack of pages
	 *              Note that it could be any page in the stack.
	 */
	public <T extends AbstractPage> T getPageWithClass(Class<T> _class) {
		return this.pagesContainer.<T>getPageWithClass(_class);
	}
	
	
	/**
	 * @return - A reference to the current page container
	 */
	@NonNull
	public MainViewPagesContainer getPagesContainer() {
		return this.pagesContainer;
	}
	
	public MainViewProgressBarManager getProgressBarManager() {
		return this.progressBarManager;
	}
	
	/**
	 * Should be called to kill this instance
	 */
	public void kill(boolean _clear) {
		
		// Removes the exact listener instances registered in the constructor, then shuts down the
		// container and both tab bars.
		this.controller.getModel().removeOLLModelListener(this.modelListener);
		this.controller.getMainActivity().removeOLLActivityListener(this.activityListener);
		this.controller.getSessionManager().removeSessionManagerListener(this.sessionManagerListener);
		this.controller.getSettingsManager().removeOLLSettingsListener(this.settingsListener);
		
		this.pagesContainer.kill();
		this.bottomTabsNormal.kill();
		this.bottomTabsLarge.kill();
		
		// With _clear the stored page stack is dropped, so the next restore finds no saved pages.
		if (_clear) {
			SharedPreferences.Editor editor = this.controller.getViewStatePreferences().edit();
			editor.remove("openedPages");
			editor.commit();
		}
	}
	
	
	/**
	 * Handles the back button: lets the pages container intercept it or close its top page,
	 * otherwise asks the user whether to exit and runs the given runnable on confirmation.
	 */
	public void onBackPressed(final Runnable runnable) {
		
		if (this.pagesContainer.interceptBackButtonAction()) {
			return;
		}
		
		// closeTopPage returning false means no page was closed, which is the only case that asks
		// whether to exit.
		if (!this.pagesContainer.closeTopPage()) {
			AndroidUtils.OLLDialogParams params = new AndroidUtils.OLLDialogParams(this.controller.getMainActivity())
					.setMessage(R.string.exit_app_question)
					.setYesOptionText(R.string.yes)
					.setNoOptionText(R.string.no)
					.setYesActionRunnable(runnable);
			AndroidUtils.showOLLDialog(params);
		}
	}
	
	/**
	 * Opens a page
	 * 
	 * @param _page - The page to open
	 */
	public void openPage(final AbstractPage _page) {
		// runOnUiThread runs the open at once when already on the UI thread and posts it
		// otherwise, so session and model callbacks can call this.
		this.controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				MainView.this.pagesContainer.openPage(_page);
			}
		});
	}
	
	
}
