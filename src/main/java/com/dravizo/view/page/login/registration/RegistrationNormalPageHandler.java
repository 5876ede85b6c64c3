/*
 * Runs the plain form registration: email, password, first-name and last-name fields, and a done
 * button that is enabled only while all four are non-empty. Pressing done, or the page's validate
 * button, which routes to the same method, checks the fields in order. A failed check shows a
 * dialog for the first problem found. Valid input is posted as a create-profile request for the
 * school, and the reply goes with the entered email and password to the inherited result handler.
 * The view fields are bound in initComponentsImpl, so the other methods rely on it having run
 * first.
 */
package com.dravizo.view.page.login.registration;

import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.studentlifemobileapi.resource.School;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractPage;

/**
 * The handler for the normal registration page (not certain integrations)
 */
class RegistrationNormalPageHandler extends AbstractRegistrationPageHandler  {

    /**
     * These views are bound in initComponentsImpl and stay null until then.
     */
    private TextView emailEditText;
    private TextView passwordEditText;
    private View doneButton;
    private TextView firstNameEditText;
    private TextView lastNameEditText;

    RegistrationNormalPageHandler(OLLController controller, MainView mainView, AbstractPage prevPage, @NonNull School school, boolean showSignInOption) {
        super(controller, mainView, prevPage, school, showSignInOption);
    }

    /**
     * call the server to attempt to create the profile
     */
    private void attemptCreateProfile(int schoolId, final String email, final String password, String firstName, String lastName) {
        // The wait view is shown before the request, and this method never hides it again.
        this.parentPage.setWaitViewVisible(true);

        this.controller.getWebserviceAPISubController().postCreateProfile(schoolId, email, password, firstName, lastName, new PostRequestCallBack<User>() {
            @Override
            public void requestResult(User resource, int returnCode, String errorMessage) {
                // The email and password typed on the form go with the reply, so the inherited
                // handler has the credentials that were used.
                RegistrationNormalPageHandler.this.handleAttemptCreateProfileResult(email, password, resource, errorMessage, returnCode);
            }
        });
    }

    /**
     * Checked if the fields are all completed and validate them
     *
     * @return true if the fields are validated
     */
    private boolean checkFieldsComplete() {

        // The checks run in order: email, password length, then names. Only the first failure is
        // reported. Exactly one branch sets params and messageId, and the shared dialog call below
        // uses them.
        AndroidUtils.OLLDialogParams params;
        int messageId;

        // email address required and valid
        if (Utils.isValidEmailString(this.emailEditText.getText().toString()) == false) {
            params = new AndroidUtils.OLLDialogParams(this.controller.getMainActivity()).setTitle(R.string.invalid_email_address);
            messageId = R.string.please_enter_valid_email;
        }

        // Password must be 6 characters or more
        else if (this.passwordEditText.getText().length() < 6) {
            // Example: "abc12" (5 characters) fails and "abc123" passes. This dialog has no title,
            // unlike the email one.
            params = new AndroidUtils.OLLDialogParams(this.controller.getMainActivity());
            messageId = R.string.password_too_short;
        }

        // firstname,lastname required
        else {

            // A name counts as empty only when it is exactly "", so a name of only spaces passes
            // this check.
            boolean isFirstNameEmpty = "".equals(this.firstNameEditText.getText().toString());
            boolean isLastNameEmpty = "".equals(this.lastNameEditText.getText().toString());

            if ( isFirstNameEmpty || isLastNameEmpty) {
                params = new AndroidUtils.OLLDialogParams(this.controller.getMainActivity());
                messageId = R.string.please_complete_all_fields;
            }
            else {
                // All good no issues
                return true;
            }
        }

        // setMessage is chained on params, which are then passed to showOLLDialog.
        AndroidUtils.showOLLDialog(params.setMessage(messageId));
        return false;
    }

    /**
     * updates the enabled state of the done button based on whether all text fields are non-empty
     */
    private void updateDoneButtonEnabledState() {

        // Each empty field sets valid to false. For example, all fields filled except the last
        // name leaves the button disabled. Email format and password length are checked only when
        // the button is pressed.
        boolean valid = true;

        if (Utils.isStringNullOrEmpty(this.emailEditText.getText().toString())) valid= false;
        if (Utils.isStringNullOrEmpty(this.passwordEditText.getText().toString())) valid= false;

        if (Utils.isStringNullOrEmpty(this.firstNameEditText.getText().toString())) valid= false;
        if (Utils.isStringNullOrEmpty(this.lastNameEditText.getText().toString())) valid= false;

        this.doneButton.setEnabled(valid);
    }

    /*
     * (non-Javadoc)
     * @see com.dravizo.view.page.login.registration.AbstractRegistrationPageHandler#actionValidateButton(com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback)
     */
    @Override
    public void actionValidateButton(OLLAUIActionListenerCallback callback) {

        // The callback completes on both outcomes, including after a validation dialog, so the UI
        // action is always closed.
        if (this.checkFieldsComplete() == true) {
            String email = this.emailEditText.getText().toString();

            this.attemptCreateProfile(this.school.id,
                    email,
                    this.passwordEditText.getText().toString(),
                    this.firstNameEditText.getText().toString(),
                    this.lastNameEditText.getText().toString());
        }

        callback.onUIActionCompleted();
    }

    /*
     * (non-Javadoc)
     * @see com.dravizo.view.page.login.registration.AbstractRegistrationPageHandler#getLayoutID()
     */
    @Override
    public int getLayoutID() {
        return R.layout.subpage_create_new_profile_generic;
    }


    @Override
    public boolean hasValidateButton() {
        // RegistrationSubPage reads this to show its validate button, and hides the button again
        // while the wait view is up.
        return true;
    }

    /*
     * (non-Javadoc)
     * @see com.dravizo.view.page.login.registration.AbstractRegistrationPageHandler#initComponentsImpl(android.view.View)
     */
    @Override
    public void initComponentsImpl(View subView) {

        this.emailEditText = (TextView) subView.findViewById(R.id.subpage_create_new_profile_sign_up_email_input_edittext);

        TextView emailDomainAllowedTextView = (TextView) subView.findViewById(R.id.subpage_create_new_profile_sign_up_email_allowed_textview);
        // An empty suffix string hides the hint. Otherwise the hint shows the
        // only_email_domain_allowed string with the suffixes.
        String allowedDomains = this.getAllowedEmailSuffixesString();
        if ("".equals(allowedDomains) == true) {
            emailDomainAllowedTextView.setVisibility(View.GONE);
        }
        else {
            emailDomainAllowedTextView.setText(this.controller.getMainActivity().getString(R.string.only_email_domain_allowed, allowedDomains));
        }

        this.passwordEditText = (TextView) subView.findViewById(R.id.subpage_create_new_profile_sign_up_password_input_edittext);
        this.firstNameEditText = (TextView) subView.findViewById(R.id.subpage_create_new_profile_sign_up_first_name_input_edittext);
        this.lastNameEditText = (TextView) subView.findViewById(R.id.subpage_create_new_profile_sign_up_last_name_input_edittext);
        this.doneButton = subView.findViewById(R.id.subpage_create_new_profile_done_button);

        // One watcher is shared by all four fields, so any edit re-evaluates the whole form.
        TextWatcher textEnabledTextWatcher = new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                RegistrationNormalPageHandler.this.updateDoneButtonEnabledState();
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        };

        this.emailEditText.addTextChangedListener(textEnabledTextWatcher);
        this.passwordEditText.addTextChangedListener(textEnabledTextWatcher);
        this.firstNameEditText.addTextChangedListener(textEnabledTextWatcher);
        this.lastNameEditText.addTextChangedListener(textEnabledTextWatcher);

        //set the enabled state on creation of the page
        this.updateDoneButtonEnabledState();

        // The done button and the page's validate button both end in actionValidateButton.
        this.doneButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.SAVE_BUTTON) {
            @Override
            public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
                RegistrationNormalPageHandler.this.actionValidateButton(callback);
            }
        });

        this.initializeSignInFooter(this.mainView, subView);
    }
}
