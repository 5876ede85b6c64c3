/*
 * Root schedule page that builds a SchedulePageContent and forwards its setup, view-added event,
 * back handling and analytics context to it. BUILDER makes the page for the page factory without
 * parameters.
 */
package com.dravizo.view.page.schedule;

import android.support.annotation.NonNull;
import android.view.View;

import com.dravizo.R;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.view.MainView;
import com.dravizo.view.PageFactory;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.page.AbstractRootPage;

import org.json.JSONObject;

public final class SchedulePage extends AbstractRootPage {
	
	/**
	 * The page needs no parameters: buildPageParams returns null and buildPage ignores params.
	 */
	public static final PageFactory.AbstractPageBuilder<SchedulePage> BUILDER = new PageFactory.AbstractPageBuilder<SchedulePage>() {

		@Override
		public SchedulePage buildPage(MainView mainView, PageFactory.AbstractPageParams<SchedulePage> params) {
			return new SchedulePage(mainView);
		}

		@Override
		public PageFactory.AbstractPageParams<SchedulePage> buildPageParams(JSONObject json) {
			return null;
		}
	};
	
	
	private final SchedulePageContent pageContent;
	
	public SchedulePage(MainView mainView) {
		super(mainView);
		
		// The content is created in the constructor, before any views exist; initComponents later
		// tells it to set up its views.
		this.pageContent = new SchedulePageContent(this.controller, mainView, this);
	}
	
	@Override
	protected int getLayoutID() {
		return R.layout.page_schedule;
	}

	@Override
	protected void initComponents(View pageContent) {
		this.pageContent.initComponents();
	}
	
	@Override
	public void viewAdded() {
		// Base page handling runs before the content reacts to the view being added.
		super.viewAdded();
		
		this.pageContent.viewAdded();
	}
	
	
	
	@Override
	public AbstractPage.MultiPaneMode getMultiPaneMode() {
		// The page splits into panes only when a subpage opens.
		return AbstractPage.MultiPaneMode.ON_SUBPAGE_OPEN;
	}
	
	@Override
	public boolean interceptBackButtonAction() {
		//delegate back button intercepting logic to the page content
		return this.pageContent.interceptBackButtonAction();
	}
	
	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return this.pageContent.getAnalyticsCurrentContext();
	}
	
}
