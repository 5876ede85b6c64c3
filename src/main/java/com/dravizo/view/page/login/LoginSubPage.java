/*
 * Runs the sign-in screen: initComponents fills the email field from the cached address, wires the
 * sign-in, recovery and sign-up buttons, and registers a session listener. Signing in checks the
 * fields, shows the wait view and starts the login, and the answer comes back only through that
 * listener: CONNECTED closes the page, NOT_CONNECTED hides the wait view. Password recovery is a
 * static method, so other pages can reuse it by passing their own page for the wait view, or null.
 */
package com.dravizo.view.page.login;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.mainactivity.MainActivity;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.session.listener.OLLSessionManagerAdapter;
import com.dravizo.studentlifemobileapi.SLMAPICallBack;
import com.dravizo.studentlifemobileapi.resource.PlainTextResource;
import com.dravizo.studentlifemobileapi.resource.School;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.login.registration.RegistrationSubPage;

/**
 * The sign in page: the user signs in with his email and password, or goes to the registration or to the password recovery
 */
public class LoginSubPage extends AbstractSubPage {

    /**
     * Set in initComponents; the actions below read them, so they must run only after the view is
     * built.
     */
    private TextView emailEditText;
    private TextView passwordEditText;

    public LoginSubPage(MainView mainView) {
        super(mainView);
    }

    /**
     * asks the web service to send a password recovery email to the given address, then tells the user how it went
     *
     * @param page the page whose wait view shows during the request, null for none
     * @param email the email address of the account
     */
    public static void actionRecoverPasswordForEmail(final OLLController controller, @Nullable final AbstractPage page, final String email) {
        // The wait view is shown and later hidden under the same null check, so a caller passing
        // null gets no wait view at all.
        if (page != null) {
            page.setWaitViewVisible(true);
        }

        controller.getWebserviceAPISubController().putAppConfigurationRequestResetPassword(email, new PutRequestCallBack<PlainTextResource>() {
            @Override
            public void requestResult(PlainTextResource resource, int returnCode, String errorMessage) {
                if (page != null) {
                    page.setWaitViewVisible(false);
                }

                MainActivity activity = controller.getMainActivity();
                AndroidUtils.OLLDialogParams params = new AndroidUtils.OLLDialogParams(activity);
                // Success is judged by a non-null resource alone; -1 means no network, and every
                // other return code falls to the last branch.
                if (resource != null) {
                    params.setMessage(activity.getString(R.string.password_recovery_email_sent, email));
                }
                else if (returnCode == -1) {
                    params.setMessage(R.string.error_no_internet);
                }
                else {
                    //no account for this email
                    params.setMessage(R.string.invalid_email_address);
                }
                AndroidUtils.showOLLDialog(params);
            }
        });
    }

    /**
     * checks the fields, then signs in with them
     */
    private void actionSignIn() {
        String email = this.emailEditText.getText().toString().trim();
        String password = this.passwordEditText.getText().toString();

        // The empty check comes first, so an empty email gets the "complete all fields" message
        // rather than the invalid-email one.
        if ("".equals(email) || "".equals(password)) {
            AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(this.controller.getMainActivity()).setMessage(R.string.please_complete_all_fields));
            return;
        }
        if (Utils.isValidEmailString(email) == false) {
            AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(this.controller.getMainActivity()).setTitle(R.string.invalid_email_address).setMessage(R.string.please_enter_valid_email));
            return;
        }

        // The wait view is not hidden here: actionLogin answers later, and the session listener
        // either closes the page or hides the wait view.
        this.setWaitViewVisible(true);
        AndroidUtils.hideSoftKeyboard(this.controller.getMainActivity(), this.view);
        this.controller.getWebserviceAPISubController().actionLogin(email, password);
    }

    /**
     * sends the password recovery email to the address in the email field
     */
    private void actionRecoverPassword() {
        // Recovery needs only the email; the password field is ignored, even when empty.
        String email = this.emailEditText.getText().toString().trim();
        if (Utils.isValidEmailString(email) == false) {
            AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(this.controller.getMainActivity()).setTitle(R.string.invalid_email_address).setMessage(R.string.please_enter_valid_email));
            return;
        }
        // Passing this page makes its wait view cover the request until the dialog appears.
        LoginSubPage.actionRecoverPasswordForEmail(this.controller, this, email);
    }

    /*
     * (non-Javadoc)
     * @see com.dravizo.view.page.AbstractPage#getAnalyticsCurrentContext()
     */
    @Override
    @NonNull
    public OLLAAppContext getAnalyticsCurrentContext() {
        return OLLAAppContext.LOGIN_PAGE;
    }

    /*
     * (non-Javadoc)
     * @see com.dravizo.view.page.AbstractPage#getLayoutID()
     */
    @Override
    protected int getLayoutID() {
        return R.layout.subpage_login;
    }

    /*
     * (non-Javadoc)
     * @see com.dravizo.view.page.AbstractPage#getTitleStringResId()
     */
    @Override
    protected int getTitleStringResId() {
        return R.string.sign_in;
    }

    /*
     * (non-Javadoc)
     * @see com.dravizo.view.page.AbstractPage#initComponents(android.view.View)
     */
    @Override
    protected void initComponents(View view) {
        this.emailEditText = (TextView) view.findViewById(R.id.subpage_login_email_edittext);
        this.passwordEditText = (TextView) view.findViewById(R.id.subpage_login_password_edittext);

        // Filled only when an address is cached; otherwise the field keeps its layout content.
        String cachedUserEmailAddress = this.controller.getCachedUserEmailAddress();
        if (cachedUserEmailAddress != null) {
            this.emailEditText.setText(cachedUserEmailAddress);
        }

        view.findViewById(R.id.subpage_login_sign_in_button).setOnClickListener(new OLLAOnClickListener(OLLAAppAction.SIGN_IN_BUTTON) {
            @Override
            public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
                LoginSubPage.this.actionSignIn();
                // The UI action is reported complete as soon as actionSignIn returns, before any
                // answer from the web service.
                callback.onUIActionCompleted();
            }
        });

        view.findViewById(R.id.subpage_login_recover_button).setOnClickListener(new OLLAOnClickListener(OLLAAppAction.FORGOT_PASSWORD_BUTTON) {
            @Override
            public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
                LoginSubPage.this.actionRecoverPassword();
                callback.onUIActionCompleted();
            }
        });

        View signUpButton = view.findViewById(R.id.subpage_login_sign_up_button);
        // The school is read once, when the views are built; the sign-up listener captures this
        // value, and without a school the button is hidden.
        final School school = this.controller.getModel().getSchoolInfo().getSchool();
        if (school == null) {
            //no school to register to
            signUpButton.setVisibility(View.GONE);
        }
        else {
            signUpButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.EMAIL_SIGN_UP) {
                @Override
                public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
                    // The registration page hides its own sign-in option, since the user came from
                    // the sign-in page.
                    LoginSubPage.this.openPage(new RegistrationSubPage(LoginSubPage.this.mainView, school, new RegistrationSubPage.RegistrationPageOptions().setShowSignInOption(false)));
                    callback.onUIActionCompleted();
                }
            });
        }

        this.addSessionManagerListener(new OLLSessionManagerAdapter() {
            @Override
            public void connectionStateChanged() {
                // Any state other than CONNECTED or NOT_CONNECTED leaves the page and its wait
                // view unchanged.
                byte connectionState = LoginSubPage.this.controller.getSessionManager().getConnectionState();
                if (connectionState == SLMAPICallBack.ConnectionState.CONNECTED) {
                    LoginSubPage.this.closeSubPage();
                }
                else if (connectionState == SLMAPICallBack.ConnectionState.NOT_CONNECTED) {
                    LoginSubPage.this.setWaitViewVisible(false);
                }
            }

            // Only FORBIDDEN_ACCOUNT_INACTIVE is acted on here; every other error code is ignored
            // by this page.
            @Override
            public void connectionErrorOccurred(int errorCode, Object errorData) {
                //bad credentials are shown by the main view, with the password recovery option
                if (errorCode == SLMAPICallBack.SessionErrorCodes.FORBIDDEN_ACCOUNT_INACTIVE) {
                    //the account is not verified yet, propose to resend the verification link
                    LoginSubPage.this.controller.actionPromptOnUserRegularActionVerifyError();
                }
            }
        });
    }
}
