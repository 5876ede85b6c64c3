/*
 * Full-screen onboarding landing page: it wires the value-proposition pager and action buttons,
 * then re-runs refreshUI whenever settings, model or session listeners fire. refreshUIRun closes
 * the page once the session is connected. Otherwise it shows a wait view until the school and its
 * app configuration are loaded, then shows either a single get-started button or the sign-up and
 * login buttons. Get-started and sign-up (with a known school) call startOnBoardingFlow, which
 * chooses the next page from the school persona list. getOutAnimation reads that same list and the
 * selected persona to pick the exit animation.
 */
package com.dravizo.view.page.onboarding;

import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.dravizo.OLLAppConstants;
import com.dravizo.R;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.app.AppBranding;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.tabview.OLLViewPagerWrapper;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebImageView;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.session.listener.OLLSessionManagerAdapter;
import com.dravizo.controller.service.settings.OLLSettingsAdapter;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.SLMAPICallBack;
import com.dravizo.studentlifemobileapi.resource.School;
import com.dravizo.studentlifemobileapi.resource.SchoolPersona;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.login.registration.RegistrationSubPage;

import java.util.ArrayList;
import java.util.List;

public class OnBoardingHomePage extends AbstractSubPage {


	/**
	 * The loop in initComponents runs for i = 1 and 2, so it reads pager pages 2 and 3, the pages
	 * after the first value-prop text page (page 1).
	 */
	private static final int VALUE_PROP_ADDITIONAL_PAGES_COUNT = 3;

	private View mainContainer;
	private WebImageView schoolBrandingImageView;
	private WebImageView schoolLogoImageView;
	private TextView schoolNameTextView;

	private View getStartedButton;
	private View signUpButton;
	private View loginButton;

	/**
	 * Its top offset is copied as the top margin of the views collected from the later pager
	 * pages, so their text lines up with page 1.
	 */
	private View firstValPropTextViewContainer;


	public OnBoardingHomePage(@NonNull MainView mainView) {
		super(mainView);
	}

	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.ONBOARDING_HOME;
	}

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_onboarding_home;
	}

	@Override
	protected void initComponents(View v) {

		this.schoolBrandingImageView = (WebImageView) v.findViewById(R.id.subpage_onboarding_home_school_branding_image);

		this.mainContainer = v.findViewById(R.id.subpage_onboarding_main_container);


		OLLViewPagerWrapper valuePropPager = (OLLViewPagerWrapper) v.findViewById(R.id.subpage_onboarding_pager);



		// Page 0 must already be inflated here because the logo and name views found in it are
		// written on every refreshUIRun.
		View valPropFragmentView = valuePropPager.getInflatedPageView(0);
		this.schoolLogoImageView = (WebImageView) valPropFragmentView.findViewById(R.id.subpage_onboarding_home_school_logo);
		this.schoolNameTextView = (TextView) valPropFragmentView.findViewById(R.id.subpage_onboarding_home_school_name_textview);


		this.getStartedButton = v.findViewById(R.id.subpage_onboarding_home_get_started_button);

		this.signUpButton = v.findViewById(R.id.subpage_onboarding_home_signup_button);
		this.loginButton = v.findViewById(R.id.subpage_onboarding_home_login_button);



		valPropFragmentView = valuePropPager.getInflatedPageView(1);
		this.firstValPropTextViewContainer = valPropFragmentView.findViewById(R.id.subpage_onboarding_home_school_first_val_prop_textview_container);

		final List<View> otherValuePropViews = new ArrayList<View>();
		// Each later page is entered through the first child three levels deep, so its layout must
		// nest ViewGroups at least that far or the casts throw ClassCastException.
		for(int i = 1; i < VALUE_PROP_ADDITIONAL_PAGES_COUNT; i++){
			View viewPagerView = valuePropPager.getInflatedPageView(i + 1);
			viewPagerView = ((ViewGroup) viewPagerView).getChildAt(0);
			viewPagerView = ((ViewGroup) viewPagerView).getChildAt(0);
			otherValuePropViews.add( ((ViewGroup) viewPagerView).getChildAt(0) );
		}

		// This runs on every layout pass until it succeeds; e.g. a container top of 120 px sets
		// topMargin = 120 on each collected view.
		this.firstValPropTextViewContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			boolean marginAdjustmentsDone = false;

			@Override
			public void onGlobalLayout() {
				if(this.marginAdjustmentsDone)
					return;

				int firstTopMargin = firstValPropTextViewContainer.getTop();
				// A top of zero or less is treated as "not measured yet"; the listener stays
				// registered and retries on the next pass.
				if(firstTopMargin <= 0) {
					return; // not fully layout yet
				}

				for(View view : otherValuePropViews) {
					setMarginTop(view, firstTopMargin);
				}


				// removeOnGlobalLayoutListener exists only from Jelly Bean on, so below that the
				// listener keeps firing and this flag is what stops repeated margin changes.
				this.marginAdjustmentsDone = true;
				// once done, don't need to listen to global layout anymore
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					OnBoardingHomePage.this.firstValPropTextViewContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}
			}
		});

		//register listener
		this.addSettingsListener(new OLLSettingsAdapter() {
			@Override
			public void selectedSchoolPersonaChanged() {
				if(OnBoardingHomePage.this.controller.getSettingsManager().isCurrentSchoolPersonaVisitor()) {
					OnBoardingHomePage.this.closeSubPage();
				}
			}
		});

		//register listener
		this.addModelListener(new OLLModelAdapter() {

			@Override
			public void appConfigurationChanged() {
				OnBoardingHomePage.this.refreshUI();
			}

			@Override
			public void schoolChanged() {
				OnBoardingHomePage.this.refreshUI();
			}

			@Override
			public void schoolPersonasListChanged() {
				OnBoardingHomePage.this.refreshUI();
			}
		});

		//register listener
		this.addSessionManagerListener(new OLLSessionManagerAdapter() {

			@Override
			public void connectionStateChanged() {
				OnBoardingHomePage.this.refreshUI();
			}

		});

		// The first refresh is run here so buttons and the wait view are set before any listener
		// fires.
		this.refreshUI();
	}

	@Override
	protected void refreshUIRun() {
		if(this.controller.getSessionManager().getConnectionState() == SLMAPICallBack.ConnectionState.CONNECTED) {
			closeSubPage();
			return;
		}

		// A used school id of -1 is taken to mean no school has been chosen.
		boolean isSchoolKnown = (this.controller.getSessionManager().getUsedSchoolId() != -1);

		final School school = this.controller.getModel().getSchoolInfo().getSchool();

		// Wait View
		if(school == null && isSchoolKnown){
			// school not loaded yet, return and wait until it's done
			this.setWaitViewVisible(true);
			return;
		}

		// The branding colour is applied at 0.8 alpha so the branding image behind it shows
		// through.
		this.mainContainer.setBackgroundColor(
				AndroidUtils.colorToAlpha(AppBranding.getBrandingColorForUIControl(this.controller.getMainActivity()), 0.8f)
				);

		if(school != null){
			this.schoolBrandingImageView.setBitmapUrl(school.logo_url);
		}

		// Returning here leaves the buttons unset and the wait view as it was;
		// appConfigurationChanged re-runs refreshUI when the configuration arrives.
		if(isSchoolKnown){

			// wait for app config before continuing
			if(this.controller.getModel().getSchoolInfo().getAppConfiguration() == null){
				return;
			}
		}

		boolean isUserLoggedIn = (this.controller.getAcademicAccountManager().getAuthAcademicAccountInfo() != null);

		// E.g. a logged-out user with a known school whose personas never require login sees
		// get-started; with no school known, sign-up and login are shown.
		boolean isGetStartedVisible = isUserLoggedIn || (isSchoolKnown && !this.controller.getModel().getSchoolInfo().hasAtLeastOneSchoolPersonaWithLoginRequired());

		this.setWaitViewVisible(false);


		this.schoolLogoImageView.setBitmapUrl(AndroidImageLoaderUtils.createURLForInternalAppResourceFromDrawableResId(R.drawable.ic_launcher));
		this.schoolNameTextView.setText(school == null ? OLLAppConstants.getAppName(this.controller.getMainActivity()) : school.name);

		this.getStartedButton.setVisibility(isGetStartedVisible ? View.VISIBLE : View.GONE);
		this.signUpButton.setVisibility(isGetStartedVisible ? View.GONE : View.VISIBLE);
		this.loginButton.setVisibility(isGetStartedVisible ? View.GONE : View.VISIBLE);

		// Click listeners are replaced on every refresh, so the sign-up handler always captures
		// the school read in the latest refresh.
		this.getStartedButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.ONBOARDING_GET_STARTED) {

			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback listener) {
				startOnBoardingFlow();
				listener.onUIActionCompleted();
			}
		});

		this.signUpButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.ONBOARDING_SIGN_UP) {

			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback listener) {
				// Without a school, sign-up first goes to school selection instead of the persona
				// flow.
				if(school == null){
					OLLController.actionSelectSchoolButton(OnBoardingHomePage.this.mainView, OnBoardingHomePage.this);
				}
				else{
					startOnBoardingFlow();
				}
				listener.onUIActionCompleted();
			}
		});

		this.loginButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.SIGN_IN_BUTTON) {

			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback listener) {
				RegistrationSubPage.actionStartSignIn(OnBoardingHomePage.this.mainView);
				listener.onUIActionCompleted();
			}
		});
	}

	/**
	 * Null persona list: nothing happens. Two or more personas: the selection page opens. Exactly
	 * one: it is saved as selected and may lead to the features or registration page. Zero: a null
	 * persona is saved. Whenever no next page is chosen, the page closes.
	 */
	private void startOnBoardingFlow() {

		List<SchoolPersona> schoolPersonaList = this.controller.getModel().getSchoolInfo().getSchoolPersonasList();

		if(schoolPersonaList == null){
			return;
		}

		AbstractSubPage nextPage = null;

		if(schoolPersonaList.size() >= 1) {

			if(schoolPersonaList.size() >= 2) {
				// multiple
				nextPage = new OnBoardingSchoolPersonaSelectionSubPage(this.mainView);
			}
			else { // 1
				// single, auto select it
				SchoolPersona selectedSchoolPersona = schoolPersonaList.get(0);
				this.controller.getSettingsManager().setSelectedSchoolPersona(selectedSchoolPersona);
				// Only a login_requirement of exactly 1 leads to a next page; any other value
				// leaves nextPage null, so the page closes after saving the persona.
				if(selectedSchoolPersona.login_requirement == 1){
					// auto open next page
					if(selectedSchoolPersona.pretour_enabled){
						nextPage = new OnBoardingFeaturesListingSubPage(this.mainView);
					}
					else{
						School school = this.controller.getModel().getSchoolInfo().getSchool();
						if(school != null) {
							nextPage = new RegistrationSubPage(this.mainView, school);
						}
						else {
							// With no school loaded, this returns without closing, so the user
							// stays on this page.
							return;
						}
					}
				}
			}
		}
		else{
			// can't switch to any personas
			// select null persona
			this.controller.getSettingsManager().setSelectedSchoolPersona(null);
		}

		if(nextPage != null) {
			this.openPage(nextPage);
		}
		else{
			this.closeSubPage();
		}
	}

	@Override
	public int getOutAnimation() {
		// E.g. three personas with one selected gives ANIMATION_NONE; a null, empty or
		// single-entry list, or no selection, gives the fade.
		List<SchoolPersona> schoolPersonaList = this.controller.getModel().getSchoolInfo().getSchoolPersonasList();
		if((schoolPersonaList == null) || schoolPersonaList.isEmpty() || (schoolPersonaList.size() == 1)
				|| (this.controller.getSettingsManager().getSelectedSchoolPersona() == null)) {
			return ANIMATION_TOP_PAGE_FADE;
		}
		else{
			// a school persona was selected, onboarding complete
			return ANIMATION_NONE;
		}
	}

	@Override
	public int getInAnimation() {
		return ANIMATION_NONE;
	}


	@Override
	public boolean isFullScreen() {
		return true;
	}

	@Override
	protected boolean isFullScreenOverridesMultiPane() {
		return true;
	}

	/**
	 * Null views and views whose params lack margins are ignored; setLayoutParams re-applies the
	 * changed params so the view is laid out again.
	 */
	private void setMarginTop(@Nullable View view, int topMargin){
		if(view == null)
			return;
		ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
		if(!(layoutParams instanceof ViewGroup.MarginLayoutParams))
			return;

		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)layoutParams;
		params.topMargin = topMargin;
		view.setLayoutParams(params);
	}
}
