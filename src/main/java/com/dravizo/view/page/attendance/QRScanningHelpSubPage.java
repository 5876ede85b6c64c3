/*
 * Shows a help overlay for QR scanning on a sub page with a transparent background. Its layout
 * holds a fixed local image and a dismiss button. Tapping the button closes only this help page
 * and reports completion to the click callback. The click is tagged with the LETS_SCAN analytics
 * action, and the page itself reports the QR_SCAN_HELP analytics context.
 */
package com.dravizo.view.page.attendance;

import android.support.annotation.NonNull;
import android.view.View;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.OLLButton;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebImageView;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.view.MainView;
import com.dravizo.view.page.generic.AbstractTransparentBackgroundSubPage;

public class QRScanningHelpSubPage extends AbstractTransparentBackgroundSubPage {

	
	public QRScanningHelpSubPage(@NonNull MainView mainView) {
		super(mainView);
	}

	
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.QR_SCAN_HELP;
	}


	@Override
	protected int getSubLayoutID() {
		return R.layout.subpage_qr_scanning_help;
	}

	
	@Override
	protected void initSubComponents(@NonNull View rootView) {
		// setup image
		WebImageView imageView = (WebImageView) rootView.findViewById(R.id.subpage_qr_scanning_help_image);
		// The image is a bundled drawable resource set directly on the view, rather than one
		// loaded from an address.
		imageView.setImageResource(R.drawable.ic_scan_hint_icon_nodpi);
		
		
		// setup button
		((OLLButton)rootView.findViewById(R.id.subpage_qr_scanning_help_dismiss_button)).setOnClickListener(new OLLAOnClickListener(OLLAAppAction.LETS_SCAN) {
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
				// The page is closed before completion is reported, so the action is only marked
				// complete once closing has started.
				closeSubPage();
				callback.onUIActionCompleted();
			}
		});	
	}

}
