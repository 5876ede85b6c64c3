package com.dravizo.view.page.campusguide;

import android.view.View;
import android.widget.Button;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.model.SchoolInfoSubModel;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.AppConfiguration;
import com.dravizo.studentlifemobileapi.resource.CampusService;
import com.dravizo.view.MainView;

/**
 * Manages the top banner (the list header) of the campus guide page.
 * The featured security tile is not shown among the banner pages: when the guide features it and the model holds
 * the campus security service, the banner shows a button with the service name that opens the security page.
 */
public class CampusGuidePageHeaderManager {
	
	private final OLLController controller;
	
	private final Button securityButton;
	
	
	/**
	 * Constructor
	 * 
	 * @param mainView - the main view
	 * @param page - the campus guide page, whose life the listeners follow
	 * @param bannerView - the banner view (layout page_campus_guide_top_banner)
	 */
	public CampusGuidePageHeaderManager(MainView mainView, CampusGuidePage page, View bannerView) {
		
		this.controller = mainView.getController();
		
		this.securityButton = (Button) bannerView.findViewById(R.id.page_campus_guide_banner_security_button);
		this.securityButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.HEADER_SECURITY) {
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
				CampusGuidePageHeaderManager.this.controller.actionOpenSecurityPage();
				callback.onUIActionCompleted();
			}
		});
		
		page.addModelListener(new OLLModelAdapter() {
			@Override
			public void appConfigurationChanged() {
				CampusGuidePageHeaderManager.this.refresh();
			}
			@Override
			public void schoolSecurityServiceV2Changed() {
				CampusGuidePageHeaderManager.this.refresh();
			}
		});
		
		this.refreshRun();
	}
	
	
	private void refresh() {
		this.controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				CampusGuidePageHeaderManager.this.refreshRun();
			}
		});
	}
	
	private void refreshRun() {
		
		SchoolInfoSubModel schoolInfo = this.controller.getModel().getSchoolInfo();
		AppConfiguration appConfiguration = schoolInfo.getAppConfiguration();
		CampusService securityService = schoolInfo.getSchoolSecurityServiceV2();
		
		if (appConfiguration == null || securityService == null || !appConfiguration.hasFeaturedSecurityTile()) {
			this.securityButton.setVisibility(View.GONE);
			return;
		}
		
		this.securityButton.setText(securityService.name);
		this.securityButton.setVisibility(View.VISIBLE);
	}
}
