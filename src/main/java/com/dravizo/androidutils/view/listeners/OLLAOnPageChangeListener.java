package com.dravizo.androidutils.view.listeners;

import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dravizo.androidutils.app.controller.service.analytics.AnalyticsHandler;
import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppAction;
import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppScreen;

/**
 * Records an analytics event each time a page is selected, going from the screen of the previous
 * page to the screen of the new one.
 */
public class OLLAOnPageChangeListener implements ViewPager.OnPageChangeListener {

	/**
	 * Child classes should overwrite this method instead of onPageSelected
	 */
	protected void onPageChangedImpl(int position) {
		/* do nothing */
	}

	private final View view;
	/**
	 * This stays null until the first selection unless it is given to the constructor, so
	 * overrides must accept a null index.
	 */
	private Integer currentPageIndex;
	
	
	/**
	 * @param view The pager view
	 */
	public OLLAOnPageChangeListener(View view) {
		this(view, null);
	}
	
	public OLLAOnPageChangeListener(View view, Integer currentPageIndex) {
		this.view = view;
		this.currentPageIndex = currentPageIndex;
	}
	
	/**
	 * @param currentPageIndex
	 * @return IAnalyticsAppAction recorded when the page with the given index is selected
	 */
	protected IAnalyticsAppAction getActionForPageSelect(Integer currentPageIndex) {
		// The default ignores the index and returns the same action for every page.
		return AnalyticsHandler.getActionForPageSelect();
	}
	
	/**
	 * @param currentPageIndex
	 * @return IAnalyticsAppScreen describing the page with the given index (by default the current context of the view)
	 */
	@Nullable
	protected IAnalyticsAppScreen getContextFromPageIndex(Integer currentPageIndex) {
		// The default ignores the index, so the from and to screens are the same unless a subclass
		// maps indexes to screens.
		return AnalyticsHandler.getCurrentAnalyticsContext(this.view);
	}

	
	/*
	 * (non-Javadoc)
	 * @see android.support.v4.view.ViewPager.OnPageChangeListener#onPageScrollStateChanged(int)
	 */
	@Override
	public void onPageScrollStateChanged(int state) {
		/* do nothing */
	}

	/*
	 * (non-Javadoc)
	 * @see android.support.v4.view.ViewPager.OnPageChangeListener#onPageScrolled(int, float, int)
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		/* do nothing */
	}

	/*
	 * (non-Javadoc)
	 * @see android.support.v4.view.ViewPager.OnPageChangeListener#onPageSelected(int)
	 */
	@Override
	public final void onPageSelected(int position) {
		// The old index is kept before it is overwritten, so fromContext describes the page being
		// left.
		Integer prevPageIndex = this.currentPageIndex; 
		this.currentPageIndex = position;
		
		// This runs after the index is updated, so getCurrentPageIndex already returns the new
		// position here.
		this.onPageChangedImpl(position);
		
		IAnalyticsAppScreen fromContext = this.getContextFromPageIndex(prevPageIndex);
		IAnalyticsAppAction action = this.getActionForPageSelect(position);
		
		IAnalyticsAppScreen toContext = this.getContextFromPageIndex(position);
		
		// The selected position is recorded as the event's extra int.
		AnalyticsHandler.recordNewAppEvent(this.view, fromContext, action, toContext, position);
	}
	
	/**
	 * @return The index of the currently selected page
	 */
	public Integer getCurrentPageIndex() {
		return this.currentPageIndex;
	}
	
}
