/*
 * Drives the settings screen for one academic integration, made of a sign-in header, an account
 * row, a sync row and a current-term row. initComponents builds the rows and their click listeners
 * and registers a model listener, so academic account changes and explicit calls both run
 * refreshUI. refreshUIImpl loads calendars from the local database, and refreshUIRun, on the UI
 * thread, picks the current term and sets each row's visibility, text and click handler from the
 * account and sync statuses. Connect and sync go through an optional confirmation dialog, then
 * IntegrationAuth, then AcademicAccountInfo, and configure errors come back as a code and step
 * shown in dialogs. While sync status is 2, a handler holding the page weakly re-requests a sync
 * after a delay.
 */
package com.dravizo.view.page.integration;

import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.drawables.OLLRFBGDrawable;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.mainactivity.MainActivity;
import com.dravizo.controller.service.AnalyticsManager;
import com.dravizo.controller.service.academicaccount.AcademicAccountInfo;
import com.dravizo.controller.service.academicaccount.IntegrationAuthData;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.AcademicAccount;
import com.dravizo.studentlifemobileapi.resource.IntegrationData;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.utils.Callback;
import com.dravizo.utils.CallbackNN;
import com.dravizo.utils.Utils;
import com.dravizo.utils.tuple.Tuple2;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.login.integration.IntegrationAuth;
import com.dravizo.view.page.schedule.subpage.calendars.TermSubPage;
import com.dravizo.view.uicomponents.OLLListElementDisplay;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user manage his access to the integration, sync (manually) and
 * view the current term
 */
public class IntegrationConfigPage extends AbstractSubPage {

	/**
	 * Number of millis to wait for between each sync status check
	 */
	private static final long SYNC_STATUS_REFRESH_INTERVAL = 3000; // millis ->
																	// 3sec

	private final AcademicAccountInfo academicAccountInfo;
	/**
	 * Integration passed in at construction; used for the title, the prompt text and
	 * authentication, while the header and the error dialogs read
	 * academicAccountInfo.getIntegrationData() instead.
	 */
	private final IntegrationData integrationData;

	/**
	 * Shown by refreshUIRun only while there is no academic account.
	 */
	private IntegrationSignInHeader integrationSignInHeader;

	private LinearLayout syncDataRowContainer;
	/**
	 * Its click listener is swapped between syncActionClickListener and null by refreshUIRun,
	 * depending on the sync status.
	 */
	private SimpleListElementDisplay.SimpleListElementViewHolder syncMyDataViewHolder;
	/**
	 * Kept in a field so refreshUIRun can reattach the same listener after it has been cleared.
	 */
	private OLLAOnClickListener syncActionClickListener;

	private LinearLayout viewCurrentTermRowContainer;
	private SimpleListElementDisplay.SimpleListElementViewHolder currentTermViewHolder;
	/**
	 * Hidden while there is no academic account; otherwise its description shows the account
	 * username.
	 */
	private SimpleListElementDisplay.SimpleListElementViewHolder accountViewHolder;
	/**
	 * First integration-courses calendar whose active window contains the current time; null hides
	 * the term row and makes its click do nothing.
	 */
	private @Nullable
	UserCalendar currentTerm = null;

	/**
	 * Every integration-courses calendar from the last refresh, cleared and refilled each time,
	 * and handed to TermSubPage with the current term.
	 */
	private final @NonNull
	List<UserCalendar> currentTermList = new ArrayList<UserCalendar>();

	/**
	 * Flag to indicate if a sync request was already sent while the sync
	 * status was pending
	 */
	private boolean firstUpdateDone = false;

	/**
	 * Handler that helps to update the page at regular intervals
	 */
	private final MainActivity.OLLHandler<IntegrationConfigPage> startSyncStatusUpdateHandler;

	/**
	 * The refresh handler is created here, so it exists before any refresh can schedule it.
	 */
	public IntegrationConfigPage(MainView mainView, @NonNull AcademicAccountInfo academicAccountInfo, @NonNull IntegrationData integrationData) {
		super(mainView);
		this.academicAccountInfo = academicAccountInfo;
		this.integrationData = integrationData;
		this.startSyncStatusUpdateHandler = new PageRefreshHandler(this);
	}

	/**
	 * Static nested class, so it holds no implicit reference to the page and reaches it only
	 * through weakReference.
	 */
	private static class PageRefreshHandler extends MainActivity.OLLHandler<IntegrationConfigPage> {
		PageRefreshHandler(IntegrationConfigPage page) {
			super(page);
		}
		@Override
		public void handleMessage(Message msg) {
			// A collected page means the delayed message is simply dropped.
			IntegrationConfigPage page = this.weakReference.get();
			if (page != null) {
				// A killed page sends no further sync requests.
				if (page.killed) {
					return;
				}
				// We are resending a request to the server
				// only if the sync status is pending
				if (page.academicAccountInfo.getSyncStatus() == 2) {
					// Passes null instead of fresh auth data, unlike syncButtonActionRun.
					page.academicAccountInfo.startAcademicAccountSync(null);
				}
			}
		}
	}

	//
	// Clicks events
	//

	/**
	 * Perform the action when the user clicks on the 'Account' row
	 */
	private void accountButtonAction() {
		// Only account statuses 2, 4 and 5 open the details page; any other status, or a null
		// integration data or account, makes the click do nothing.
		int accountStatus = this.academicAccountInfo.getAccountStatus();
		if ((accountStatus == 2) ||
			(accountStatus == 4) ||
			(accountStatus == 5)) {

			IntegrationData accountIntegrationData = this.academicAccountInfo.getIntegrationData();
			AcademicAccount academicAccount = this.academicAccountInfo.getAcademicAccount();
			if ((accountIntegrationData != null) && (academicAccount != null)) {
				this.openPage(new AcademicAccountDetailsPage(this.mainView, this.academicAccountInfo, accountIntegrationData, academicAccount));
			}
		}
	}

	//
	// Actions ----------------------- START
	//

	private void startConfigureAction() {
		// A null or empty prompt skips the confirmation dialog and configures right away.
		if (Utils.isStringNullOrEmpty(this.integrationData.app_sync_prompt_text)) {
			this.startConfigureActionRun();
			return;
		}

		// Only the yes option is given an action here, and it runs the same configure step as the
		// no-prompt path.
		AndroidUtils.showOLLDialog(
			new AndroidUtils.OLLDialogParams(this.controller.getMainActivity())
			.setMessage(this.integrationData.app_sync_prompt_text)
			.setYesOptionText(this.controller.getMainActivity().getString(R.string.yes_continue))
			.setNoOptionText(this.controller.getMainActivity().getString(R.string.cancel))
			.setYesActionRunnable(new Runnable() {
				@Override
				public void run() {
					IntegrationConfigPage.this.startConfigureActionRun();
				}
			}));
	}

	/**
	 * Authenticates with the integration, then configures the academic
	 * account
	 */
	private void startConfigureActionRun() {
		// The callback refreshes the UI on every result, including null, before deciding whether
		// to continue to configuration.
		IntegrationAuth.performIntegrationAuth(
			this.controller,
			this.academicAccountInfo,
			this.integrationData,
			new Callback<IntegrationAuthData>() {
				@Override
				public void result(@Nullable IntegrationAuthData result) {
					IntegrationConfigPage.this.refreshUI();

					if (result == null) {
						return;
					}

					IntegrationConfigPage.this.startConfigureActionRun2(result);
				}
			});
	}

	/**
	 * Shows the wait view, then configures the account; a null error tuple returns at once, and
	 * the spinner is left to the next refreshUIRun to reset.
	 */
	private void startConfigureActionRun2(@NonNull IntegrationAuthData integrationAuthData) {
		IntegrationConfigPage.this.setWaitViewVisible(true);
		this.academicAccountInfo.configureAcademicAccount(integrationAuthData, new Callback<Tuple2<Integer, String>>() {
			@Override
			public void result(@Nullable final Tuple2<Integer, String> errorInfo) {
				if (errorInfo == null) {
					return;
				}
				// Prevents an error dialog from appearing after the page has been killed.
				if (killed) {
					return;
				}
				// Getting the result is done a worker thread
				// changing of display elements needs to be done from the UI
				// thread
				IntegrationConfigPage.this.controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The tuple's first item is the error code and its second the failing
						// step, as showErrorMessage expects.
						showErrorMessage(errorInfo.get1(), errorInfo.get2());
					}
				});
			}
		});
	}

	/**
	 * Same prompt-then-run flow as startConfigureAction, but leading to a sync instead of
	 * configuration.
	 */
	private void syncButtonAction() {
		if (Utils.isStringNullOrEmpty(this.integrationData.app_sync_prompt_text)) {
			this.syncButtonActionRun();
			return;
		}
		AndroidUtils.showOLLDialog(
			new AndroidUtils.OLLDialogParams(this.controller.getMainActivity())
			.setMessage(this.integrationData.app_sync_prompt_text)
			.setYesOptionText(this.controller.getMainActivity().getString(R.string.yes_continue))
			.setNoOptionText(this.controller.getMainActivity().getString(R.string.cancel))
			.setYesActionRunnable(new Runnable() {
				@Override
				public void run() {
					IntegrationConfigPage.this.syncButtonActionRun();
				}
			}));
	}

	/**
	 * The wait view is shown before authentication; the refreshUI in the callback recalculates the
	 * spinner afterwards.
	 */
	private void syncButtonActionRun() {
		IntegrationConfigPage.this.setWaitViewVisible(true);
		IntegrationAuth.performIntegrationAuth(
			this.controller,
			this.academicAccountInfo,
			this.integrationData,
			new Callback<IntegrationAuthData>() {
				@Override
				public void result(@Nullable IntegrationAuthData result) {
					IntegrationConfigPage.this.refreshUI();

					// refreshUI has already run, so the spinner is reset even when the session is
					// gone or authentication returns null.
					if (IntegrationConfigPage.this.controller.getSessionManager().getCurrentUser() == null) {
						// No user session
						return;
					}

					if (result == null) {
						return;
					}

					// Start a sync with the fresh auth data
					IntegrationConfigPage.this.academicAccountInfo.startAcademicAccountSync(result);
				}
			});
	}

	//
	// Actions ----------------------- END
	//

	@Override
	public @NonNull
	OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.INTEGRATION_CONFIG;
	}

	@Override
	public int getLayoutID() {
		return R.layout.subpage_integration_config;
	}

	@Override
	protected String getTitleString() {
		// Title comes from the integration data given to the constructor.
		return this.integrationData.integration_short_name;
	}

	@Override
	public void initComponents(View mainView) {

		// register is false, so the header shows the credential prompt text; the anonymous
		// subclass supplies the button label and the click action.
		this.integrationSignInHeader = new IntegrationSignInHeader(this.controller.getMainActivity(), mainView, this.academicAccountInfo.getIntegrationData(), false) {

			@Override
			protected String getSignInButtonText() {
				return IntegrationConfigPage.this.controller.getMainActivity().getString(R.string.connect_with_x, IntegrationConfigPage.this.integrationData.integration_short_name);
			}

			@Override
			protected void signInButtonAction(OLLAUIActionListenerCallback callback) {
				// The analytics callback completes right after the flow starts, not when
				// authentication finishes.
				IntegrationConfigPage.this.startConfigureAction();

				AnalyticsManager.EventPropertiesBuilder properties = new AnalyticsManager.EventPropertiesBuilder();
				properties.set(AnalyticsManager.EventProperties.TYPE.friendlyName, "integration");
				callback.onUIActionCompleted(null, properties.build());
			}
		};

		// Manage account row
		LinearLayout accountRowContainer = (LinearLayout) mainView.findViewById(R.id.subpage_integration_config_account_container);
		// Each of the three rows is built the same way: a big-row holder with a 32-size icon and
		// empty description, a light background, then a full-width separator after it in its
		// container.
		this.accountViewHolder = OLLListElementDisplay.getViewHolderForListAdapter(
			this.controller,
			null,
			accountRowContainer,
			new SimpleListElementDisplay.SLEDParams.Builder()
			.setLayout(SimpleListElementDisplay.RowLayout.BIG_ROW)
			.setIconSize(32).setIconBackgroundOutline(false).setIcon(new AndroidImageLoaderUtils.OLLLoadableImage(R.drawable.flat_icon_account))
			.setTitle(this.controller.getMainActivity().getString(R.string.account))
			.setLongDescription("")
			);

		OLLRFBGDrawable.createSquareLightBgNoBorder(this.accountViewHolder.rootView);
		accountRowContainer.addView(this.accountViewHolder.rootView);
		accountRowContainer.addView(this.controller.getMainActivity().getLayoutInflater().inflate(R.layout.component_simple_line_separator_full, accountRowContainer, false));

		// Logs the account action and completes it whether or not a page opens.
		this.accountViewHolder.rootView.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.INTEGRATION_CONFIG_ACCOUNT) {
			@Override
			public void onClickImpl(View view, final OLLAUIActionListenerCallback callback) {
				IntegrationConfigPage.this.accountButtonAction();
				callback.onUIActionCompleted();
			}
		});

		// Sync data row
		this.syncDataRowContainer = (LinearLayout) mainView.findViewById(R.id.subpage_integration_config_sync_data_container);
		this.syncMyDataViewHolder = OLLListElementDisplay.getViewHolderForListAdapter(
			this.controller,
			null,
			this.syncDataRowContainer,
			new SimpleListElementDisplay.SLEDParams.Builder()
			.setLayout(SimpleListElementDisplay.RowLayout.BIG_ROW)
			.setIconSize(32).setIconBackgroundOutline(false).setIcon(new AndroidImageLoaderUtils.OLLLoadableImage(R.drawable.flat_icon_syncterm))
			.setTitle(this.controller.getMainActivity().getString(R.string.sync_data))
			.setLongDescription("")
			);

		OLLRFBGDrawable.createSquareLightBgNoBorder(this.syncMyDataViewHolder.rootView);
		this.syncDataRowContainer.addView(this.syncMyDataViewHolder.rootView);
		this.syncDataRowContainer.addView(this.controller.getMainActivity().getLayoutInflater().inflate(R.layout.component_simple_line_separator_full, this.syncDataRowContainer, false));

		// Shared listener for the sync row, also reattached by refreshUIRun.
		this.syncActionClickListener = new OLLAOnClickListener(OLLAAppAction.SYNC_NOW) {
			@Override
			public void onClickImpl(View view, final OLLAUIActionListenerCallback callback) {
				IntegrationConfigPage.this.syncButtonAction();
				callback.onUIActionCompleted();
			}
		};

		// Attached now; refreshUIRun may remove or restore it on each refresh.
		this.syncMyDataViewHolder.rootView.setOnClickListener(this.syncActionClickListener);

		// Current term row
		this.viewCurrentTermRowContainer = (LinearLayout) mainView.findViewById(R.id.subpage_integration_config_view_current_term_row_container);
		this.currentTermViewHolder = OLLListElementDisplay.getViewHolderForListAdapter(
			this.controller,
			null,
			this.viewCurrentTermRowContainer,
			new SimpleListElementDisplay.SLEDParams.Builder()
			.setLayout(SimpleListElementDisplay.RowLayout.BIG_ROW)
			.setIconSize(32).setIconBackgroundOutline(false).setIcon(new AndroidImageLoaderUtils.OLLLoadableImage(R.drawable.flat_icon_term))
			.setTitle(this.controller.getMainActivity().getString(R.string.current_term))
			.setLongDescription("")
			);

		View viewCurrentTermRowRoot = this.currentTermViewHolder.rootView;

		OLLRFBGDrawable.createSquareLightBgNoBorder(viewCurrentTermRowRoot);
		this.viewCurrentTermRowContainer.addView(viewCurrentTermRowRoot);
		this.viewCurrentTermRowContainer.addView(this.controller.getMainActivity().getLayoutInflater().inflate(R.layout.component_simple_line_separator_full, this.viewCurrentTermRowContainer, false));

		// Opens the term page with the current term and all integration terms, or does nothing
		// when no current term was found.
		viewCurrentTermRowRoot.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.VIEW_ALL_TERMS) {
			@Override
			public void onClickImpl(View view, final OLLAUIActionListenerCallback callback) {
				if (IntegrationConfigPage.this.currentTerm == null) {
					return;
				}

				IntegrationConfigPage.this.openPage(new TermSubPage(IntegrationConfigPage.this.mainView, IntegrationConfigPage.this.currentTerm, IntegrationConfigPage.this.currentTermList));
				callback.onUIActionCompleted(IntegrationConfigPage.this.currentTerm == null ? null : IntegrationConfigPage.this.currentTerm.id);
			}
		});

		// Any academic account change triggers a full refresh of the rows.
		this.addModelListener(new OLLModelAdapter() {
			@Override
			public void academicAccountChanged() {
				IntegrationConfigPage.this.refreshUI();
			}
		});

		// Initial fill of the rows once every view holder exists, since refreshUIRun uses all of
		// them.
		this.refreshUI();
	}

	@Override
	protected void refreshUIImpl(final Runnable refreshEndRunnable) {
		// The list arrives in a callback, so the view update is posted to the UI thread.
		this.controller.getScheduleManager().getAllCalendarsListFromLocalDB(new CallbackNN<List<UserCalendar>>() {

			@Override
			public void result(@NonNull final List<UserCalendar> _result) {
				IntegrationConfigPage.this.controller.getMainActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						IntegrationConfigPage.this.refreshUIRun(_result);
					}
				});
				// Runs right after posting, so it can run before refreshUIRun has finished.
				refreshEndRunnable.run();
			}
		});
	}

	private void refreshUIRun(@NonNull List<UserCalendar> _result) {
		// Reset first so a refresh with no matching calendars leaves no stale term.
		this.currentTerm = null;
		this.currentTermList.clear();

		// Epoch seconds, compared with active_from and active_until, where -1 means no bound on
		// that side.
		long now = System.currentTimeMillis() / 1000;
		for (UserCalendar c : _result) {
			if (c.type != UserCalendar.CALENDAR_TYPE_INTEGRATION_COURSES) {
				continue;
			}
			this.currentTermList.add(c);

			// Bounds are strict: with now = 1000, active_from -1 and active_until 1000 the
			// calendar is not current, but with active_until 1001 it is; the first match in list
			// order wins, while later matches still join the list.
			if ((this.currentTerm == null) && ((c.active_from == -1) || (c.active_from < now))) {
				if ((c.active_until == -1) || (now < c.active_until)) {
					this.currentTerm = c;
				}
			}
		}

		// Statuses are read once, so every decision below uses the same snapshot.
		int accountStatus = this.academicAccountInfo.getAccountStatus();
		boolean isClientSideAuth = this.academicAccountInfo.isClientSideAuth();
		int syncStatus = this.academicAccountInfo.getSyncStatus();
		AcademicAccount academicAccount = this.academicAccountInfo.getAcademicAccount();

		if(academicAccount == null){
			this.integrationSignInHeader.mainContainer.setVisibility(View.VISIBLE);
			this.accountViewHolder.rootView.setVisibility(View.GONE);
		}
		else{
			this.integrationSignInHeader.mainContainer.setVisibility(View.GONE);
			this.accountViewHolder.rootView.setVisibility(View.VISIBLE);
			//set account data
			this.accountViewHolder.longDescriptionTextView.setText(academicAccount.username);

		}

		if(accountStatus == 1){
			this.syncDataRowContainer.setVisibility(View.GONE);
		}
		else{
			this.syncDataRowContainer.setVisibility(View.VISIBLE);
		}

		//set term data
		this.currentTermViewHolder.longDescriptionTextView.setText(this.currentTerm == null ? ""
			: this.currentTerm.name);
		// Term row hidden whenever no calendar covers the current time.
		this.viewCurrentTermRowContainer.setVisibility(this.currentTerm == null ? View.GONE
			: View.VISIBLE);

		// Only account statuses 3 and 4 keep the sync row; under them its text, visibility and
		// clickability depend on the sync status.
		if (accountStatus != 4 && accountStatus != 3) {
			this.syncDataRowContainer.setVisibility(View.GONE);
		}
		else {
			switch (syncStatus) {
				// Any sync status other than 1 to 4 leaves the description text unchanged; the row
				// is shown and clickable only for client-side auth.
				default:
					if (isClientSideAuth) {
						this.syncDataRowContainer.setVisibility(View.VISIBLE);
						this.syncMyDataViewHolder.rootView.setOnClickListener(this.syncActionClickListener);
					}
					else {
						this.syncDataRowContainer.setVisibility(View.GONE);
						this.syncMyDataViewHolder.rootView.setOnClickListener(null);
					}
					break;
				// Sync status 1 keeps the row visible and clickable so the user can try again.
				case 1:
					this.syncDataRowContainer.setVisibility(View.VISIBLE);
					this.syncMyDataViewHolder.longDescriptionTextView.setText(R.string.sync_status_start_failed);
					this.syncMyDataViewHolder.rootView.setOnClickListener(this.syncActionClickListener);
					break;
				case 4:
					// Text includes the last successful sync time, formatted by
					// AcademicAccountInfo.
					this.syncMyDataViewHolder.longDescriptionTextView.setText(controller.getMainActivity().getString(R.string.sync_status_finish_failed, this.academicAccountInfo.getLastSuccessfullSyncTimeToString()));
					this.syncDataRowContainer.setVisibility(View.VISIBLE);
					this.syncMyDataViewHolder.rootView.setOnClickListener(this.syncActionClickListener);
					break;
				case 3:
					this.syncMyDataViewHolder.longDescriptionTextView.setText(controller.getMainActivity().getString(R.string.sync_status_succeeded, this.academicAccountInfo.getLastSuccessfullSyncTimeToString()));
					this.syncDataRowContainer.setVisibility(View.VISIBLE);
					this.syncMyDataViewHolder.rootView.setOnClickListener(this.syncActionClickListener);
					break;
				// Clicks are removed so a new sync cannot be started from the row in this state.
				case 2:
					this.syncDataRowContainer.setVisibility(View.VISIBLE);
					this.syncMyDataViewHolder.longDescriptionTextView.setText(R.string.sync_status_start_succeded);
					this.syncMyDataViewHolder.rootView.setOnClickListener(null);
					break;
			}

			// The first time status 2 is seen on this page a sync is requested at once;
			// firstUpdateDone is never reset here, and every refresh in this state schedules
			// another delayed request after SYNC_STATUS_REFRESH_INTERVAL.
			if (syncStatus == 2) {
				if (!this.firstUpdateDone) {
					this.firstUpdateDone = true;
					this.academicAccountInfo.startAcademicAccountSync(null);
				}
				this.startSyncStatusUpdateHandler.runHandleMessageWithDelay(SYNC_STATUS_REFRESH_INTERVAL);
			}
		}

		// Check to display or not the wait spinner
		if (accountStatus == 3 && syncStatus != 2) {
			this.setWaitViewVisible(true);
		}
		else {
			this.setWaitViewVisible(false);
		}
	}

	/**
	 * Nothing is shown once the page is killed or when there is no error code.
	 */
	private void showErrorMessage(@Nullable Integer errorCode, @Nullable String errorStep) {
		if (this.killed) {
			return;
		}
		if (errorCode == null) {
			return;
		}

		AndroidUtils.OLLDialogParams dialogParams = null;
		// A 403 is split by the failing step: "username" gets a support dialog, any other step a
		// credentials message.
		if (errorCode == HttpURLConnection.HTTP_FORBIDDEN) {
			// Either the username or the credentials were refused
			if ("username".equals(errorStep)) {
				// Error in USERNAME


				// Clear the web cookies
				if (!this.controller.getSettingsManager().isKeepCookies()) {
					// Web cookies are cleared unless the keep-cookies setting is on.
					AndroidUtils.clearWebkitCookies(this.controller.getMainActivity());
				}


				final IntegrationData integrationData = this.academicAccountInfo.getIntegrationData();
				final User currentUser = this.controller.getSessionManager().getCurrentUser();

				// Without integration data or a current user the support message cannot be built,
				// so no dialog is shown.
				if (integrationData == null || currentUser == null) {
					return;
				}

				// The yes option opens a feedback message whose body carries the user's email and
				// the integration name.
				dialogParams = new AndroidUtils.OLLDialogParams(this.controller.getMainActivity())
					.setMessage(this.controller.getMainActivity().getString(R.string.integration_error_message_username, integrationData.integration_short_name))
					.setYesOptionText(this.controller.getMainActivity().getString(R.string.contact_support))
					.setNoOptionText(this.controller.getMainActivity().getString(R.string.ok))
					.setYesActionRunnable(new Runnable() {
						@Override
						public void run() {
							OLLController.actionFeedBackSuggestion(
								IntegrationConfigPage.this.controller.getMainActivity(),
								IntegrationConfigPage.this.controller.getMainActivity().getString(R.string.integration_error_username_support_email_body, currentUser.email, integrationData.integration_short_name));
						}
					});
			}
			else {
				// Error in credentials
				dialogParams = new AndroidUtils.OLLDialogParams(this.controller.getMainActivity()).setMessage(R.string.integration_error_message_credentials);
			}
		}
		else if (errorCode == HttpURLConnection.HTTP_GATEWAY_TIMEOUT) {
			// A 504 gets a generic server error message.
			dialogParams = new AndroidUtils.OLLDialogParams(this.controller.getMainActivity()).setMessage(R.string.integration_error_message_server);
		}
		else {
			// Any other error code shows no dialog.
			return;
		}

		AndroidUtils.showOLLDialog(dialogParams);
	}
}
