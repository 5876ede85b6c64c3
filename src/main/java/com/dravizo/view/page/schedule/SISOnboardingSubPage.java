/*
 * Builds a full-screen prompt to connect an integration from the academic account info and
 * integration data it is given. The integration's short name fills both the title and the button
 * text through the connect_x string. The button opens IntegrationConfigPage with the same account
 * info and integration data. Skip turns off the integration reminder and closes the page. A model
 * listener also closes it once the academic account manager no longer wants an integration prompt.
 */
package com.dravizo.view.page.schedule;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebImageView;
import com.dravizo.controller.service.academicaccount.AcademicAccountInfo;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.IntegrationData;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.integration.IntegrationConfigPage;

/**
 * Full screen onboarding sub page prompting the user to connect an integration.
 * A Skip text button closes the page, and a CTA button opens the integration configuration page.
 */
public class SISOnboardingSubPage extends AbstractSubPage {
	
	/** the academic account info passed on to the integration configuration page */
	@NonNull private final AcademicAccountInfo eventsAcademicAccountInfo;
	/**
	 * Provides the integration's short name for the texts and is handed unchanged to the
	 * configuration page.
	 */
	@NonNull private final IntegrationData integrationData;
	
	public SISOnboardingSubPage(MainView mainView, @NonNull AcademicAccountInfo eventsAcademicAccountInfo, @NonNull IntegrationData integrationData) {
		super(mainView);
		
		this.eventsAcademicAccountInfo = eventsAcademicAccountInfo;
		this.integrationData = integrationData;
	}

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_sis_onboarding;
	}

	@Override
	protected void initComponents(View subPageContent) {
		WebImageView subpageSISOnboardingImage = subPageContent.findViewById(R.id.subpage_sis_onboarding_image);
		subpageSISOnboardingImage.setImage(new AndroidImageLoaderUtils.OLLLoadableImage(R.drawable.onboarding_integration_nodpi));
		
		TextView subpageSISOnboardingTitle = subPageContent.findViewById(R.id.subpage_sis_onboarding_title);
		// Title and button share one formatted string, so both read the same text.
		subpageSISOnboardingTitle.setText(this.controller.getMainActivity().getString(R.string.connect_x, this.integrationData.integration_short_name));
		
		//Cta button
		TextView ctaButton = subPageContent.findViewById(R.id.subpage_sis_onboarding_cta_button);

		ctaButton.setText(this.controller.getMainActivity().getString(R.string.connect_x, this.integrationData.integration_short_name));
		ctaButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.SIS_ONBOARDING_CTA) {
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback onUIActionCompletedCallback) {
				openPage(new IntegrationConfigPage(SISOnboardingSubPage.this.mainView, SISOnboardingSubPage.this.eventsAcademicAccountInfo, SISOnboardingSubPage.this.integrationData));
			}
		});
		
		//close this page if academic account changes and should not prompt for event integration anymore
		addModelListener(new OLLModelAdapter() {
			@Override
			public void academicAccountChanged() {
				if(!SISOnboardingSubPage.this.controller.getAcademicAccountManager().shouldPromptForEventIntegration()) {
					closeSubPage();
				}
			}
		});
	}
	
	@Override
	protected void actionSkipTextButton(OLLAUIActionListenerCallback onUIActionCompletedCallback) {
		// The reminder is disabled before closing, then the callback reports the UI action
		// finished.
		this.controller.getAcademicAccountManager().disableEventIntegrationSettingsReminder();
		this.closeSubPage();
		onUIActionCompletedCallback.onUIActionCompleted();
	}
	
	@Override
	public boolean canBeClosedWithBackButton() {
		return true;
	}
	
	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.SIS_ONBOARDING;
	}
	
	@Override
	public boolean isFullScreen() {
		// Full screen, and the override below makes that win over the multi-pane layout.
		return true;
	}
	
	@Override
	protected boolean isFullScreenOverridesMultiPane() {
		return true;
	}
	
}
