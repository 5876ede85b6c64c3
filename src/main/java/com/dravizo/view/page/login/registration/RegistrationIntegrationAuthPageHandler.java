/*
 * Shows the sign-in page that appears when the auth academic account already carries integration
 * data. The page displays the integration's icon, its prompt text and a "sign in with" button, and
 * the button runs the integration-auth and create-profile flow inherited from the parent handler.
 * The failure override catches two server replies itself. A 409 conflict with a non-empty password
 * from the last attempt logs in with the integration token and then starts the academic account
 * sync. A 403 with error type "account_data" shows a credentials dialog. Every other failure goes
 * to the parent handler.
 */
package com.dravizo.view.page.login.registration;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.OLLButton;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebImageView;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.AnalyticsManager;
import com.dravizo.controller.service.academicaccount.AcademicAccountInfo;
import com.dravizo.controller.service.academicaccount.IntegrationAuthData;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.studentlifemobileapi.resource.IntegrationData;
import com.dravizo.studentlifemobileapi.resource.School;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractPage;

import java.net.HttpURLConnection;

/**
 * class to handle the integration registration page when the user is using an integration to authenticate
 */
class RegistrationIntegrationAuthPageHandler extends RegistrationIntegrationPageHandler {

    /**
     * RegistrationSubPage builds this handler when the auth academic account has integration data.
     * That account info and integration data become the parent's registration fields, so the
     * inherited auth and profile flow runs against them.
     */
    RegistrationIntegrationAuthPageHandler(OLLController controller, MainView mainView, AbstractPage prevPage, @NonNull School school, @NonNull AcademicAccountInfo usedAcademicAccountInfo, @NonNull IntegrationData usedIntegrationData) {
        super(controller, mainView, prevPage, school, usedAcademicAccountInfo, usedIntegrationData, false);

        //don't allow them to sign in, this page should only show when they are using an integration

        this.showSignInOption = false;
    }

    /*
     * (non-Javadoc)
     * @see com.dravizo.view.page.login.registration.RegistrationIntegrationPageHandler#getLayoutID()
     */
    @Override
    public int getLayoutID() {
        // The layout has its own view ids, which initComponentsImpl below looks up. Because that
        // override does not call super, the parent's sign-up header and sign-in footer are never
        // built on this page.
        return R.layout.subpage_create_new_profile_int_auth;
    }

    /*
     * (non-Javadoc)
     * @see com.dravizo.view.page.login.registration.RegistrationIntegrationPageHandler#getTitleStringResId()
     */
    @Override
    public int getTitleStringResId() {
        // The title is the sign-in string because RegistrationSubPage.actionStartSignIn opens this
        // page when the auth account has integration data.
        return R.string.sign_in;
    }

    /*
     * (non-Javadoc)
     * @see com.dravizo.view.page.login.registration.RegistrationIntegrationPageHandler#handleAttemptCreateProfileResultFailed(java.lang.String, java.lang.String, int)
     */
    @Override
    void handleAttemptCreateProfileResultFailed(@Nullable String title, @Nullable String errorType, int returnCode) {
        // The conflict branch needs the auth data stored by actionRegisterWithIntegrationButton.
        // If that data is null, a 409 goes to the else branch, fails the 403 test there and
        // reaches the parent handler.
        if ((returnCode == HttpURLConnection.HTTP_CONFLICT) && (this.lastAttemptAuthData != null)) {

            // Only a non-empty password can serve as the integration token. With a null or empty
            // password, a 409 falls through to the parent handler below.
            if (Utils.isStringNullOrEmpty(this.lastAttemptAuthData.password) == false) {

                //authenticate token

                final String username = (this.registrationIntegrationData.auth_method == 1 ? null : this.lastAttemptAuthData.username);
                // When the integration's auth_method equals 1, the username is sent as null.
                // Otherwise the last attempt's username goes with the token. The runnable given to
                // the login clears the account configuration, picks the auth data for the sync,
                // starts the sync and hides the wait view.
                this.controller.getWebserviceAPISubController().actionLoginWithIntegrationToken(username, this.lastAttemptAuthData.password, new Runnable() {
                    @Override
                    public void run() {
                        // The configuration is cleared with two nulls here, whereas the
                        // create-profile success path configures it with the auth data.
                        RegistrationIntegrationAuthPageHandler.this.registrationAcademicAccountInfo.configureAcademicAccount(null, null);

                        IntegrationAuthData registrationAuthData = null;
                        // Example: auth data ("", token) with a logged-in user produces (that
                        // user's username, token). With no current user, registrationAuthData
                        // stays null and the check below falls back to the original data with its
                        // empty username.
                        if (Utils.isStringNullOrEmpty(RegistrationIntegrationAuthPageHandler.this.lastAttemptAuthData.username)) {
                            //the username in auth data is empty, so we'll use the current logged in user's username to start the sync.
                            User currentLoggedInUser = RegistrationIntegrationAuthPageHandler.this.controller.getSessionManager().getCurrentUser();
                            if (currentLoggedInUser != null) {
                                registrationAuthData = new IntegrationAuthData(currentLoggedInUser.username, RegistrationIntegrationAuthPageHandler.this.lastAttemptAuthData.password);
                            }
                        }
                        if (registrationAuthData == null) {
                            registrationAuthData = RegistrationIntegrationAuthPageHandler.this.lastAttemptAuthData;
                        }

                        RegistrationIntegrationAuthPageHandler.this.registrationAcademicAccountInfo.startAcademicAccountSync(registrationAuthData);
                        // This branch returns without calling the parent handler, so it must hide
                        // the wait view itself.
                        RegistrationIntegrationAuthPageHandler.this.parentPage.setWaitViewVisible(false);
                    }
                });
                return;
            }

            // A conflict with no usable password gets the parent's standard failure handling.
            super.handleAttemptCreateProfileResultFailed(title, errorType, returnCode);
        }
        else {
            // errorType must be exactly "account_data". Calling equals on the literal handles a
            // null errorType. Any other 403, or any other code, goes to the parent handler.
            if ((returnCode == HttpURLConnection.HTTP_FORBIDDEN) && "account_data".equals(errorType)) {
                AndroidUtils.OLLDialogParams params = new AndroidUtils.OLLDialogParams(this.controller.getMainActivity());
                params.setMessage(R.string.integration_error_message_credentials);
                AndroidUtils.showOLLDialog(params);
                this.parentPage.setWaitViewVisible(false);
                return;
            }

            super.handleAttemptCreateProfileResultFailed(title, errorType, returnCode);
        }
    }

    /*
     * (non-Javadoc)
     * @see com.dravizo.view.page.login.registration.RegistrationIntegrationPageHandler#initComponentsImpl(android.view.View)
     */
    @Override
    public void initComponentsImpl(View subView) {

        WebImageView iconImageView = (WebImageView) subView.findViewById(R.id.subpage_create_new_profile_int_auth_icon_imageview);
        TextView hintTextView = (TextView) subView.findViewById(R.id.subpage_create_new_profile_int_auth_hint_textview);
        OLLButton signInButton = (OLLButton) subView.findViewById(R.id.subpage_create_new_profile_int_auth_button);

        // The icon comes from the integration data through the controller. The button label is the
        // sign_in_with_x string formatted with integration_short_name.
        iconImageView.setImage(OLLController.getIntegrationIcon(this.registrationIntegrationData));
        hintTextView.setText(this.registrationIntegrationData.app_register_prompt_text);
        signInButton.setText(this.controller.getMainActivity().getString(R.string.sign_in_with_x, this.registrationIntegrationData.integration_short_name));
        // The click is tagged INTEGRATION_SSO. It starts the inherited auth flow and then reports
        // completion with type "SSO" right away, without waiting for the auth callback.
        signInButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.INTEGRATION_SSO) {
            /*
             * (non-Javadoc)
             * @see com.dravizo.androidutils.view.listeners.OLLAOnClickListener#onClickImpl(android.view.View, com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback)
             */
            @Override
            public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
                RegistrationIntegrationAuthPageHandler.this.actionRegisterWithIntegrationButton();
                AnalyticsManager.EventPropertiesBuilder builder = new AnalyticsManager.EventPropertiesBuilder();
                builder.set(AnalyticsManager.EventProperties.TYPE.friendlyName, "SSO");
                callback.onUIActionCompleted(null, builder.build());
            }
        });
    }
}
