package com.dravizo.view.page.onboarding.setup;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.dravizo.androidutils.view.uicomponents.tabview.OLLViewPagerWrapper;
import com.dravizo.controller.OLLController;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;

/**
 * Base for one onboarding question page of type T. The constructor builds the view and appends it
 * to the pager, so page order equals construction order.
 */
public abstract class AbstractSetupHandler<T> {
	
	@NonNull
	final OLLController controller;

	@NonNull
	final MainView mainView;

	@NonNull
	final AbstractSubPage parentPage;
	
	@Nullable
	final OLLViewPagerWrapper viewPagerWrapper;
	
	
	@NonNull
	public final View inflatedView;
	
	
	@Nullable
	private T selectedValue = null;
	

	AbstractSetupHandler(@NonNull MainView _mainView, @NonNull AbstractSubPage _parentPage, @Nullable OLLViewPagerWrapper _viewPagerWrapper) {
		this.controller = _mainView.getController();
		this.mainView = _mainView;
		this.parentPage = _parentPage;
		this.viewPagerWrapper = _viewPagerWrapper;
		
		// Runs from the super constructor, before subclass field initializers and constructor
		// bodies. A subclass field assigned in initializeView must have no initializer, or it is
		// reset afterwards.
		this.inflatedView = this.createView();
		
		if (this.viewPagerWrapper != null) {
			// Without a pager the view is only built and kept in inflatedView, and
			// animateToNext/animateToPrevious do nothing.
			this.viewPagerWrapper.addTabView(this.inflatedView);
		}
	}
	
	
	//creates and initialize the view
	private View createView() {
		View view = this.controller.getMainActivity().getLayoutInflater().inflate(this.getLayoutResId(), null);
		this.initializeView(view);
		return view;
	}
	
	
	protected abstract int getLayoutResId();
	
	protected abstract void initializeView(View view);
	
	
	/**
	 * Hook run when the selection becomes valid or invalid.
	 */
	protected void setValueValid(boolean validValue) {
		//nothing by default
	}
	
	
	/**
	 * To be called when the selected value changed
	 * @param _selectedValue
	 */
	final void selectedValueChanged(@NonNull T _selectedValue) {
		// Stores the reference, not a copy, so later changes to a mutable T show in
		// getSelectedValue.
		this.selectedValue = _selectedValue;
	}
	
	/**
	 * @return the selected value if there is one
	 */
	@Nullable
	public final T getSelectedValue() {
		return this.selectedValue;
	}

	/**
	 * should be called when this handler is the last handler
	 * it usually changes the next button
	 */
	public abstract void setLastState();


	/**
	 * called when the pager has moved to this view
	 */
	public void onAnimatedTo() {
		//nothing by default
	}
	
	
	void animateToNext() {
		if (this.viewPagerWrapper == null) {
			return;
		}
		// Moves the shared pager by one page from wherever it currently is, not from this
		// handler's own index.
		this.viewPagerWrapper.setCurrentPageByIndex(this.viewPagerWrapper.getCurrentPageByIndex() + 1, true);
	}
	
	void animateToPrevious() {
		if (this.viewPagerWrapper == null) {
			return;
		}
		this.viewPagerWrapper.setCurrentPageByIndex(this.viewPagerWrapper.getCurrentPageByIndex() - 1, true);
	}

}
