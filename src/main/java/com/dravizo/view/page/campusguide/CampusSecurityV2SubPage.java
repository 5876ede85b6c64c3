/*
 * Shows one campus security service handed in by the caller. The title is set from the service
 * name at construction, and initComponents fills the logo, description, contact actions and
 * location from the same object. No request is made here, so the page shows the service as it was
 * passed in.
 */
package com.dravizo.view.page.campusguide;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebImageView;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.CampusService;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.uidatainfo.UICallMailWwwInfo;

/**
 * Page of the campus security service (the school security service v2 that the model holds):
 * its logo, description, phone, email, website and location.
 */
public class CampusSecurityV2SubPage extends AbstractSubPage {
	
	/**
	 * Read by both the constructor and initComponents.
	 */
	@NonNull
	private final CampusService campusSecurityService;
	
	/**
	 * Constructor
	 * @param mainView
	 * @param campusSecurityService - the campus security service to show
	 */
	public CampusSecurityV2SubPage(MainView mainView, @NonNull CampusService campusSecurityService) {
		super(mainView);
		this.campusSecurityService = campusSecurityService;
		this.setTitleString(campusSecurityService.name);
	}
	
	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.CAMPUS_SECURITY;
	}
	
	@Override
	protected int getLayoutID() {
		return R.layout.subpage_campus_security_v2;
	}
	
	@Override
	protected void initComponents(View view) {
		
		final CampusService service = this.campusSecurityService;
		
		WebImageView logoImageView = (WebImageView) view.findViewById(R.id.subpage_campus_security_logo_imageview);
		// When there is no logo url, the logo view is hidden rather than left empty.
		if (Utils.isStringNullOrEmpty(service.logo_url)) {
			logoImageView.setVisibility(View.GONE);
		} else {
			logoImageView.setBitmapUrl(service.logo_url);
		}
		
		TextView descriptionTextView = (TextView) view.findViewById(R.id.subpage_campus_security_description_textview);
		descriptionTextView.setText(service.description);
		
		// The object is not kept. It gets the root view along with the service phone, email and
		// website.
		new UICallMailWwwInfo(this.controller, view, service.phone, service.email, service.website);
		
		TextView locationTextView = (TextView) view.findViewById(R.id.subpage_campus_security_location_textview);
		// getLocationString builds the location text from the service. A null or empty result
		// hides the location view and leaves it without a click listener.
		String location = CampusService.getLocationString(service);
		if (Utils.isStringNullOrEmpty(location)) {
			locationTextView.setVisibility(View.GONE);
		} else {
			locationTextView.setText(location);
			locationTextView.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.GET_DIRECTIONS_BUTTON) {
				@Override
				public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
					// Directions use the service latitude and longitude, not the location text
					// shown on screen.
					CampusSecurityV2SubPage.this.controller.startDirectionsIntent(service.latitude, service.longitude);
					callback.onUIActionCompleted();
				}
			});
		}
	}
}
