/*
 * Drives registration through a school's integration instead of a form. The page's button runs
 * IntegrationAuth.performIntegrationAuth and stores the returned auth data in lastAttemptAuthData.
 * It then posts a create-profile request for the school and integration using that data. Each
 * server reply first stores a runnable that configures the registration academic account from the
 * auth data, then hands the reply to the inherited handleAttemptCreateProfileResult. The page has
 * no validate button; its controls are the sign-up header and the sign-in footer. A subclass
 * reuses this flow and reads the shared fields.
 */
package com.dravizo.view.page.login.registration;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.academicaccount.AcademicAccountInfo;
import com.dravizo.controller.service.academicaccount.IntegrationAuthData;
import com.dravizo.studentlifemobileapi.resource.IntegrationData;
import com.dravizo.studentlifemobileapi.resource.School;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.dravizo.utils.Callback;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.page.integration.IntegrationSignInHeader;
import com.dravizo.view.page.login.integration.IntegrationAuth;

/**
 * The page handler that manages the view when the system configured the mobile app to present an integration flow
 * depending in the intended usage of that page it will either be presented to normal users or to users who are
 * logged in and configuring an integration
 */
class RegistrationIntegrationPageHandler extends AbstractRegistrationPageHandler {

    /**
     * This academic account is passed to performIntegrationAuth and is configured with the auth
     * data once a profile is created.
     */
    @NonNull
    final AcademicAccountInfo registrationAcademicAccountInfo;
    /**
     * Its id is sent with the profile request, and its short name labels the sign-up button.
     */
    @NonNull
    final IntegrationData registrationIntegrationData;
    /**
     * Holds the auth data from the most recent integration auth. It is null before any attempt,
     * while a new attempt is running, and after a cancel. Subclasses read it when handling
     * failures.
     */
    @Nullable
    IntegrationAuthData lastAttemptAuthData = null;

    RegistrationIntegrationPageHandler(OLLController controller, MainView mainView, AbstractPage prevPage, @NonNull School school,
            @NonNull AcademicAccountInfo registrationAcademicAccountInfo, @NonNull IntegrationData registrationIntegrationData,
            boolean showSignInOption) {

        // showSignInOption goes to the abstract handler unchanged; the auth subclass always passes
        // false.
        super(controller, mainView, prevPage, school, showSignInOption);
        this.registrationAcademicAccountInfo = registrationAcademicAccountInfo;
        this.registrationIntegrationData = registrationIntegrationData;
    }

    /**
     * call the server to attempt to create the profile
     */
    private void attemptCreateProfile(@NonNull IntegrationData integrationData, IntegrationAuthData authData) {
        this.parentPage.setWaitViewVisible(true);
        // authData must not be null, because its username and password are read directly. The only
        // caller passes it after a null check.
        this.controller.getWebserviceAPISubController().postCreateProfile(this.school.id, integrationData.id, authData.username, authData.password, new PostRequestCallBack<User>() {
            // A runnable is stored on every reply, including failures, before the result handler
            // runs, for use once sign-in succeeds. When the reply carries no user, the runnable
            // does nothing.
            @Override
            public void requestResult(User resource, int returnCode, String errorMessage) {

                //to run once sign in succeeds
                RegistrationIntegrationPageHandler.this.onSuccessfullSignInRunnable = new Runnable() {
                    @Override
                    public void run() {
                        if (resource != null) {

                            IntegrationAuthData registrationAuthData;
                            // With a null or empty username, the sync data pairs the returned
                            // user's email with the same password. Otherwise the original auth
                            // data is used as is.
                            if (Utils.isStringNullOrEmpty(authData.username)) {
                                //the username in auth data is empty, so we'll use the returned user's email address to start the sync.
                                registrationAuthData = new IntegrationAuthData(resource.email, authData.password);
                            } else {
                                registrationAuthData = authData;
                            }

                            RegistrationIntegrationPageHandler.this.registrationAcademicAccountInfo.configureAcademicAccount(registrationAuthData, null);
                        }
                    }
                };

                // Email and password are passed as null here, unlike the form handler. The
                // integration credentials travel only through the runnable and
                // lastAttemptAuthData.
                RegistrationIntegrationPageHandler.this.handleAttemptCreateProfileResult(null, null, resource, errorMessage, returnCode);
            }
        });
    }

    /**
     * runs the integration authentication and, if it returns auth data, attempts to create the profile
     */
    void actionRegisterWithIntegrationButton() {
        // Both values are reset so that auth data or a runnable from an earlier attempt can't be
        // used if this attempt fails or is cancelled.
        this.lastAttemptAuthData = null;
        this.onSuccessfullSignInRunnable = null;

        // The wait view is shown before auth starts. It is hidden on cancel; otherwise it stays up
        // through attemptCreateProfile, which shows it again.
        this.parentPage.setWaitViewVisible(true);
        IntegrationAuth.performIntegrationAuth(this.controller, this.registrationAcademicAccountInfo, this.registrationIntegrationData, new Callback<IntegrationAuthData>() {
            @Override
            public void result(@Nullable IntegrationAuthData authData) {
                // The value is stored before the null check, so a cancel leaves
                // lastAttemptAuthData null.
                RegistrationIntegrationPageHandler.this.lastAttemptAuthData = authData;

                if (authData == null) {
                    //cancel
                    RegistrationIntegrationPageHandler.this.parentPage.setWaitViewVisible(false);
                    return;
                }

                RegistrationIntegrationPageHandler.this.attemptCreateProfile(RegistrationIntegrationPageHandler.this.registrationIntegrationData, authData);
            }
        });
    }

    /*
     * (non-Javadoc)
     * @see com.dravizo.view.page.login.registration.AbstractRegistrationPageHandler#actionValidateButton(com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback)
     */
    @Override
    public void actionValidateButton(OLLAUIActionListenerCallback callback) {
        //no validate button on this page
    }

    /*
     * (non-Javadoc)
     * @see com.dravizo.view.page.login.registration.AbstractRegistrationPageHandler#getLayoutID()
     */
    @Override
    public int getLayoutID() {
        return R.layout.subpage_create_new_profile_int;
    }

    /*
     * (non-Javadoc)
     * @see com.dravizo.view.page.login.registration.AbstractRegistrationPageHandler#hasValidateButton()
     */
    @Override
    public boolean hasValidateButton() {
        return false;
    }

    /*
     * (non-Javadoc)
     * @see com.dravizo.view.page.login.registration.AbstractRegistrationPageHandler#initComponentsImpl(android.view.View)
     */
    @Override
    public void initComponentsImpl(View subView) {

        new IntegrationSignInHeader(this.controller.getMainActivity(), subView, this.registrationIntegrationData, true) {
            @Override
            protected String getSignInButtonText() {
                // The button label is the sign_up_with_x string formatted with the integration's
                // short name.
                return RegistrationIntegrationPageHandler.this.controller.getMainActivity().getString(R.string.sign_up_with_x, RegistrationIntegrationPageHandler.this.registrationIntegrationData.integration_short_name);
            }

            @Override
            protected void signInButtonAction(OLLAUIActionListenerCallback callback) {
                RegistrationIntegrationPageHandler.this.actionRegisterWithIntegrationButton();
                // Completion is reported right after the flow starts, not when the auth result
                // arrives.
                callback.onUIActionCompleted();
            }
        };

        this.initializeSignInFooter(this.mainView, subView);

    }

}
