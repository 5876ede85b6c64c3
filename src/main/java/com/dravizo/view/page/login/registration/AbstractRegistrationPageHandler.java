package com.dravizo.view.page.login.registration;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.session.listener.OLLSessionManagerAdapter;
import com.dravizo.studentlifemobileapi.SLMAPICallBack;
import com.dravizo.studentlifemobileapi.SLMAPIHTTPRequestResponse;
import com.dravizo.studentlifemobileapi.resource.School;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractPage;

import java.net.HttpURLConnection;

/**
 * The base of the registration page handlers: what they share on the {@link RegistrationSubPage}
 * (the school the user registers to, the sign in footer) and the handling of the profile creation result
 */
abstract class AbstractRegistrationPageHandler {

    final OLLController controller;
    final MainView mainView;
    /** the registration page this handler fills */
    final AbstractPage parentPage;
    /**
     * Never null: the allowed email suffixes and the school id sent with the sign in are both read
     * from it.
     */
    @NonNull
    final School school;
    /** if true, the user sees the option to sign in instead of signing up */
    boolean showSignInOption;
    /** run once, when the user gets signed in while the registration page is open */
    @Nullable
    Runnable onSuccessfullSignInRunnable = null;

    AbstractRegistrationPageHandler(OLLController controller, MainView mainView, AbstractPage parentPage, @NonNull School school, boolean showSignInOption) {
        this.controller = controller;
        this.mainView = mainView;
        this.parentPage = parentPage;
        this.school = school;
        this.showSignInOption = showSignInOption;
    }

    /**
     * action of the page's validate button
     */
    public abstract void actionValidateButton(OLLAUIActionListenerCallback callback);

    /**
     * @return the layout of the registration page
     */
    public abstract int getLayoutID();

    /**
     * @return the title of the registration page
     */
    public int getTitleStringResId() {
        return R.string.sign_up;
    }

    /**
     * @return true if the page shows its validate button
     */
    public abstract boolean hasValidateButton();

    /**
     * initializes the views of the page's layout
     */
    public abstract void initComponentsImpl(View subView);

    /**
     * listens to the sign in of the user, then initializes the views of the page
     */
    public void initComponents(View subView) {
        // The listener is added before initComponentsImpl, so it is already in place when the
        // page's own views are initialized.
        this.parentPage.addSessionManagerListener(new OLLSessionManagerAdapter() {
            @Override
            public void connectionStateChanged() {
                byte connectionState = AbstractRegistrationPageHandler.this.controller.getSessionManager().getConnectionState();
                if (connectionState == SLMAPICallBack.ConnectionState.CONNECTED) {
                    // The runnable is taken and cleared before it runs, so a later CONNECTED, or
                    // one caused by the runnable itself, never runs it a second time.
                    Runnable runnable = AbstractRegistrationPageHandler.this.onSuccessfullSignInRunnable;
                    AbstractRegistrationPageHandler.this.onSuccessfullSignInRunnable = null;
                    if (runnable != null) {
                        runnable.run();
                    }
                }
                else if (connectionState == SLMAPICallBack.ConnectionState.NOT_CONNECTED) {
                    //the sign in failed, the reason is shown by the main view
                    AbstractRegistrationPageHandler.this.parentPage.setWaitViewVisible(false);
                }
            }
        });

        this.initComponentsImpl(subView);
    }

    /**
     * @return the email suffixes the school allows to register with, separated by commas, "" if any email is allowed
     */
    String getAllowedEmailSuffixesString() {
        // For example, ["uni.edu", "alumni.uni.edu"] gives "uni.edu, alumni.uni.edu", and an empty
        // list gives "".
        return TextUtils.join(", ", this.school.allowed_email_suffixes);
    }

    /**
     * handles the web service's answer to the profile creation: once the profile exists (created now, or
     * already there for this email) the user is signed in with the email and password, otherwise the error is shown
     *
     * @param email the email to sign in with, null if the profile was created through an integration
     * @param password the password of that email, null if the profile was created through an integration
     * @param resource the created user, null if the creation failed
     * @param errorMessage the body of the web service's error answer: the type of error (e.g. "account_data")
     * @param returnCode the http code of the answer, -1 on network error
     */
    void handleAttemptCreateProfileResult(@Nullable String email, @Nullable String password, @Nullable User resource, @Nullable String errorMessage, int returnCode) {
        // A 409 with credentials means the account already exists, so the user is signed in with
        // what was typed. A wrong password then fails at the sign in, not here. An integration
        // profile has no credentials and never signs in here.
        if ((email != null) && (password != null) && ((resource != null) || (returnCode == HttpURLConnection.HTTP_CONFLICT))) {
            //the wait view stays until the sign in ends
            this.controller.getWebserviceAPISubController().actionLogin(email, password, this.school.id);
            return;
        }

        // This is also reached on a 409 without credentials, which then shows "account already
        // exists".
        if (resource == null) {
            // Only a 400 gets a title. It is kept even when the message explains something else,
            // for example a 400 whose body is the account-data error.
            String title = (returnCode == HttpURLConnection.HTTP_BAD_REQUEST) ? this.controller.getMainActivity().getString(R.string.invalid_email_address) : null;
            this.handleAttemptCreateProfileResultFailed(title, errorMessage, returnCode);
            return;
        }

        //created through an integration: the user verifies his account from the link the web service sent him, then signs in
        this.parentPage.setWaitViewVisible(false);
        AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(this.controller.getMainActivity())
            .setMessage(this.controller.getMainActivity().getString(R.string.verification_link_sent, resource.email)));
    }

    /**
     * shows why the profile could not be created
     *
     * @param title the title of the error dialog, null for none
     * @param errorType the type of error the web service answered, may be null
     * @param returnCode the http code of the answer, -1 on network error
     */
    void handleAttemptCreateProfileResultFailed(@Nullable String title, @Nullable String errorType, int returnCode) {
        this.parentPage.setWaitViewVisible(false);

        AndroidUtils.OLLDialogParams params = new AndroidUtils.OLLDialogParams(this.controller.getMainActivity());
        if (title != null) {
            params.setTitle(title);
        }

        // The checks run in order: network, then the account-data body whatever the code, then
        // 409, then 400. The first match decides the message.
        if (returnCode == SLMAPIHTTPRequestResponse.HTTP_STATUS_CODE_NETWORK) {
            params.setMessage(R.string.error_no_internet);
        }
        else if (SLMAPIHTTPRequestResponse.HTTP_MESSAGE_BODY_ACCOUNT_DATA.equals(errorType)) {
            //the integration refused the credentials
            params.setMessage(R.string.integration_error_message_credentials);
        }
        else if (returnCode == HttpURLConnection.HTTP_CONFLICT) {
            //the user already has an account
            params.setMessage(R.string.account_already_exists);
        }
        else if (returnCode == HttpURLConnection.HTTP_BAD_REQUEST) {
            //the email was refused
            String allowedDomains = this.getAllowedEmailSuffixesString();
            // An empty suffix list means any domain is allowed, so the refusal is told as a
            // malformed email.
            if ("".equals(allowedDomains)) {
                params.setMessage(R.string.please_enter_valid_email);
            }
            else {
                // For example, "uni.edu, alumni.uni.edu" is inserted into the message as is.
                params.setMessage(this.controller.getMainActivity().getString(R.string.only_email_domain_allowed, allowedDomains));
            }
        }
        else {
            params.setMessage(R.string.internal_error);
        }

        AndroidUtils.showOLLDialog(params);
    }

    /**
     * shows the option to sign in instead of signing up, if the page has it
     */
    void initializeSignInFooter(final MainView mainView, View subView) {
        // Every layout this is called on needs this id, because the view is used without a null
        // check even when it only gets hidden.
        View signInButton = subView.findViewById(R.id.subpage_create_new_profile_sign_in_button);
        if (this.showSignInOption == false) {
            signInButton.setVisibility(View.GONE);
            return;
        }

        signInButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.SIGN_IN_BUTTON) {
            @Override
            public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
                // The mainView parameter is used here, not the field of the same name.
                RegistrationSubPage.actionStartSignIn(mainView);
                callback.onUIActionCompleted();
            }
        });
    }
}
