/*
 * A full-screen sub-page for creating a profile at a chosen school. It hands layout, title,
 * validate-button presence and field handling to a single registration handler chosen in the
 * constructor. The choice goes in order: the form handler when the options say to ignore
 * integrations; otherwise the auth handler when the auth academic account has integration data;
 * otherwise the integration handler when the registration account has it; otherwise the form
 * handler. The page itself hides the validate button and keyboard while waiting and closes once
 * the session becomes connected. actionStartSignIn routes sign-in requests to this page or the
 * login page.
 */
package com.dravizo.view.page.login.registration;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.WindowManager;

import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.academicaccount.AcademicAccountInfo;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.session.listener.OLLSessionManagerAdapter;
import com.dravizo.studentlifemobileapi.SLMAPICallBack;
import com.dravizo.studentlifemobileapi.resource.IntegrationData;
import com.dravizo.studentlifemobileapi.resource.School;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.login.LoginSubPage;

/**
 * The handler is fixed at construction, so the layout, title and controls always come from the
 * same one.
 */
public class RegistrationSubPage extends AbstractSubPage {

    private final AbstractRegistrationPageHandler registrationPageHandler;

    public RegistrationSubPage(MainView mainView, @NonNull School selectedSchool) {
        // The default options consider integrations and show the sign-in option.
        this(mainView, selectedSchool, new RegistrationPageOptions());
    }

    public RegistrationSubPage(MainView mainView, @NonNull School selectedSchool, @NonNull RegistrationPageOptions registrationPageOptions) {

        super(mainView);

        if (registrationPageOptions.ignoreIntegrationOptions == true) {
            this.registrationPageHandler = new RegistrationNormalPageHandler(this.controller, mainView, this, selectedSchool, registrationPageOptions.showSignInOption);
        }
        else {
            // The auth account is checked before the registration account, so it wins when both
            // carry integration data.
            final AcademicAccountInfo authAcademicAccountInfo = this.controller.getAcademicAccountManager().getAuthAcademicAccountInfo();
            IntegrationData authIntegrationData = authAcademicAccountInfo == null ? null : authAcademicAccountInfo.getIntegrationData();
            if (authIntegrationData != null) {
                // Each path assigns the final handler field exactly once, and the returns keep
                // later paths from assigning it again.
                this.registrationPageHandler = new RegistrationIntegrationAuthPageHandler(this.controller, mainView, this, selectedSchool, authAcademicAccountInfo, authIntegrationData);
                return;
            }

            final AcademicAccountInfo registrationAcademicAccountInfo = this.controller.getAcademicAccountManager().getRegistrationAcademicAccountInfo();
            final IntegrationData registrationIntegrationData = registrationAcademicAccountInfo == null ? null : registrationAcademicAccountInfo.getIntegrationData();
            if (registrationIntegrationData != null) {
                // showSignInOption reaches only the integration and form handlers; the auth
                // handler always uses false.
                this.registrationPageHandler = new RegistrationIntegrationPageHandler(this.controller, mainView, this, selectedSchool, registrationAcademicAccountInfo, registrationIntegrationData, registrationPageOptions.showSignInOption);
                return;
            }

            //normal
            this.registrationPageHandler = new RegistrationNormalPageHandler(this.controller, mainView, this, selectedSchool, registrationPageOptions.showSignInOption);
        }
    }

    /**
     * redirect to the sign in screen taking into account academic account info setup for registration
     */
    public static void actionStartSignIn(MainView mainView) {
        OLLController controller = mainView.getController();

        // A school persona whose login is forbidden is cleared before routing.
        if (controller.getSettingsManager().isCurrentSchoolPersonaLoginForbidden()) {
            controller.getSettingsManager().setSelectedSchoolPersona(null);
        }

        final AcademicAccountInfo authAcademicAccountInfo = controller.getAcademicAccountManager().getAuthAcademicAccountInfo();
        final IntegrationData authIntegrationData = authAcademicAccountInfo == null ? null : authAcademicAccountInfo.getIntegrationData();

        // There are three outcomes. With no auth account, or an auth account without integration
        // data, the login page opens. With integration data, this registration page opens.
        if (authAcademicAccountInfo == null) {
            //no academic account info, just open the login sub page
            mainView.openPage(new LoginSubPage(mainView));
            return;
        }

        if (authIntegrationData != null) { //integration, open the registration page
            School selectedSchool = controller.getModel().getSchoolInfo().getSchool();
            // With no selected school, nothing opens. Otherwise the new page uses the default
            // options, re-reads the same auth account and picks the auth handler.
            if (selectedSchool != null) {
                mainView.openPage(new RegistrationSubPage(mainView, selectedSchool));
            }
            return;
        }

        //can't find authIntegrationData, send the user load the login page
        mainView.openPage(new LoginSubPage(mainView));
    }

    /*
     * (non-Javadoc)
     * @see com.dravizo.view.page.AbstractSubPage#actionValidateButton(com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback)
     */
    @Override
    protected void actionValidateButton(OLLAUIActionListenerCallback callback) {
        this.registrationPageHandler.actionValidateButton(callback);
    }

    /*
     * (non-Javadoc)
     * @see com.dravizo.view.page.AbstractSubPage#getAnalyticsCurrentContext()
     */
    @Override
    @NonNull
    public OLLAAppContext getAnalyticsCurrentContext() {
        return OLLAAppContext.REGISTRATION_PAGE;
    }

    /*
     * (non-Javadoc)
     * @see com.dravizo.view.page.AbstractPage#getInAnimation()
     */
    @Override
    public int getInAnimation() {
        return ANIMATION_BOTH_PAGES_SLIDE_LEFT;
    }

    /*
     * (non-Javadoc)
     * @see com.dravizo.view.page.AbstractSubPage#getLayoutID()
     */
    @Override
    public int getLayoutID() {
        return this.registrationPageHandler.getLayoutID();
    }

    /*
     * (non-Javadoc)
     * @see com.dravizo.view.page.AbstractPage#getOutAnimation()
     */
    @Override
    public int getOutAnimation() {
        // connection state 2: signed in
        if (this.controller.getSessionManager().getConnectionState() == SLMAPICallBack.ConnectionState.CONNECTED) {
            // The page fades out when the session is connected and slides right otherwise.
            return ANIMATION_TOP_PAGE_FADE;
        }
        return ANIMATION_BOTH_PAGES_SLIDE_RIGHT;
    }

    /*
     * (non-Javadoc)
     * @see com.dravizo.view.page.AbstractPage#getSoftInputMode()
     */
    @Override
    protected int getSoftInputMode() {
        return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
    }

    /*
     * (non-Javadoc)
     * @see com.dravizo.view.page.AbstractSubPage#getTitleStringResId()
     */
    @Override
    protected int getTitleStringResId() {
        return this.registrationPageHandler.getTitleStringResId();
    }

    /*
     * (non-Javadoc)
     * @see com.dravizo.view.page.AbstractPage#initComponents(android.view.View)
     */
    @Override
    public void initComponents(View pageRootView) {

        // The validate button's visibility is set before the handler builds its views.
        this.setValidateButtonVisible(this.registrationPageHandler.hasValidateButton());

        this.registrationPageHandler.initComponents(pageRootView);

        // The page closes itself whenever the session reports CONNECTED.
        this.addSessionManagerListener(new OLLSessionManagerAdapter() {
            /*
             * (non-Javadoc)
             * @see com.dravizo.controller.service.session.listener.OLLSessionManagerAdapter#connectionStateChanged()
             */
            @Override
            public void connectionStateChanged() {
                if (RegistrationSubPage.this.controller.getSessionManager().getConnectionState() == SLMAPICallBack.ConnectionState.CONNECTED) {
                    RegistrationSubPage.this.closeSubPage();
                }
            }
        });
    }

    /*
     * (non-Javadoc)
     * @see com.dravizo.view.page.AbstractSubPage#isFullScreen()
     */
    @Override
    public boolean isFullScreen() {
        return true;
    }

    /*
     * (non-Javadoc)
     * @see com.dravizo.view.page.AbstractSubPage#isFullScreenOverridesMultiPane()
     */
    @Override
    protected boolean isFullScreenOverridesMultiPane() {
        return true;
    }

    /*
     * (non-Javadoc)
     * @see com.dravizo.view.page.AbstractPage#setWaitViewVisible(boolean)
     */
    @Override
    public void setWaitViewVisible(final boolean visible) {
        super.setWaitViewVisible(visible);
        // The UI changes go through runOnUiThread, which runs them directly on the UI thread and
        // posts them from any other thread.
        this.controller.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The validate button shows only when the page is not waiting and the handler has
                // one. For the form handler, visible=true hides it and visible=false shows it; the
                // integration handlers never show it.
                RegistrationSubPage.this.setValidateButtonVisible(!visible && RegistrationSubPage.this.registrationPageHandler.hasValidateButton());
                if (visible == true) {
                    AndroidUtils.hideSoftKeyboard(RegistrationSubPage.this.controller.getMainActivity(), RegistrationSubPage.this.view);
                }
            }
        });
    }

    /**
     * A builder for the constructor. Each setter returns this, so calls chain, as in new
     * RegistrationPageOptions().setIgnoreIntegrationOptions(true).
     */
    public static final class RegistrationPageOptions {
        /**
         * if true, we will ignore potential integrations setup by school administrators, and will always show the default
         * registration page that has text fields to register
         */
        boolean ignoreIntegrationOptions = false;
        /**
         * if true, the user will see the options to sign in instead of sign up on the registration page
         */
        boolean showSignInOption = true;

        public RegistrationPageOptions setIgnoreIntegrationOptions(boolean ignoreIntegrationOptions) {
            this.ignoreIntegrationOptions = ignoreIntegrationOptions;
            return this;
        }

        public RegistrationPageOptions setShowSignInOption(boolean showSignInOption) {
            this.showSignInOption = showSignInOption;
            return this;
        }
    }
}
