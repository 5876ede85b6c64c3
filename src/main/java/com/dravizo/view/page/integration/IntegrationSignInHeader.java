/*
 * Binds the integration sign-in header inside a given parent view. With no integration data it
 * hides the whole header; otherwise it shows the register or credential prompt text (hidden when
 * empty), loads the banner icon, and labels and wires the button. Subclasses supply the button
 * label and the click action.
 */
package com.dravizo.view.page.integration;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.ViewWithScaledBackground;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.studentlifemobileapi.resource.IntegrationData;
import com.dravizo.utils.Utils;

public abstract class IntegrationSignInHeader {

	/**
	 * Public so the owning page can show or hide the whole header.
	 */
	public final View mainContainer;


	public IntegrationSignInHeader(@NonNull final Context context, @NonNull View parentContainer, @Nullable IntegrationData integrationData, boolean register) {
		this.mainContainer = parentContainer.findViewById(R.id.component_integration_sign_in_header_container);
		ViewWithScaledBackground bannerIcon = (ViewWithScaledBackground) parentContainer.findViewById(R.id.component_integration_sign_in_header_banner_icon);
		TextView promptTextView = (TextView) parentContainer.findViewById(R.id.component_integration_sign_in_header_prompt_text);
		TextView signInButton = (TextView) parentContainer.findViewById(R.id.component_integration_sign_in_header_sign_in_button);


		// The button then gets no label and no listener.
		if(integrationData == null){
			this.mainContainer.setVisibility(View.GONE);
			return;
		}

		// register picks the registration prompt over the credential prompt.
		String promptText =  (register ? integrationData.app_register_prompt_text : integrationData.app_credential_prompt_text);

		if(Utils.isStringNullOrEmpty(promptText)){
			promptTextView.setVisibility(View.GONE);
		}
		else{
			promptTextView.setText(promptText);
		}

		AndroidImageLoaderUtils.loadImageIntoImageView(context, bannerIcon, R.drawable.ic_integration);

		// Called from the constructor, before a subclass's own fields are set, so implementations
		// must not depend on them.
		signInButton.setText(getSignInButtonText());
		signInButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.INTEGRATION_SIGN_IN) {

			@Override
			public void onClickImpl(View view, final OLLAUIActionListenerCallback callback) {
				signInButtonAction(callback);
			}
		});
	}

	protected abstract String getSignInButtonText();

	protected abstract void signInButtonAction(final OLLAUIActionListenerCallback callback);
}
