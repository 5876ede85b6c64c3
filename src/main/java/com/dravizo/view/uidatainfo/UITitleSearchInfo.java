package com.dravizo.view.uidatainfo;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.app.AppBranding;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.OLLAListView;
import com.dravizo.androidutils.view.uidatainfo.UISearchInfo;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.view.page.AbstractPage;

/**
 * This provides the search components on page having a custom title bar.
 * We provide:
 * - a Views container to search for a query. Contains the search text box and other elements such as the clear search button)
 * - the result list view
 */
public abstract class UITitleSearchInfo<T> extends UISearchInfo<T> {

	private final View searchContainer;
	private final OLLAListView searchResultListView;

	private final View openSearchButton;


	/**
	 * Creates a new instance of UITitleSearchInfo or a subclass
	 * @param activity the activity
	 * @param currentPage the current page
	 * @param rootContainer the root container containing all the views
	 * the root container must contain the search bar views
	 */
	public UITitleSearchInfo(Activity activity, AbstractPage currentPage, View rootContainer) {
		// Passes 0 as the input type.
		this(activity, currentPage, rootContainer, 0);
	}

	/**
	 * The same as UITitleSearchInfo but with an extra value forwarded to UISearchInfo
	 */
	public UITitleSearchInfo(Activity activity, AbstractPage currentPage, View rootContainer, int inputType) {
		super(activity, rootContainer, inputType, R.id.component_search_bar_search_edittext, R.id.component_search_bar_progressbar, R.id.component_search_bar_clear_search_button);

		//set this search info on the page
		currentPage.setTitleSearchInfo(this);

		//set header color
		rootContainer.findViewById(R.id.component_search_header_container).setBackgroundColor(AppBranding.getBrandingColorForTitleBar(activity));


		this.searchContainer = rootContainer.findViewById(R.id.component_search_container);

		this.searchResultListView = (OLLAListView) rootContainer.findViewById(R.id.component_search_bar_result_listview);

		this.openSearchButton = rootContainer.findViewById(R.id.header_search_button);
		View closeSearchButton = rootContainer.findViewById(R.id.component_search_bar_close_search_button);

		//we hide the soft keyboard when user scroll
		this.searchResultListView.addOnScrollListenerHidingSoftKeyboard(this.searchEditText);

		//when pressing the search button in the header
		this.openSearchButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.SEARCH_HEADER_BUTTON) {
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback uiActionListenerCallback) {
				UITitleSearchInfo.this.openSearch();

				uiActionListenerCallback.onUIActionCompleted();
			}
		});

		//when pressing the x button in the search bar
		closeSearchButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.SEARCH_TEXT_BOX_CLOSE) {
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback uiActionListenerCallback) {
				UITitleSearchInfo.this.closeSearch();

				uiActionListenerCallback.onUIActionCompleted();
			}
		});
	}

	/**
	 * Clears the query before fading the bar out, then hides the keyboard that openSearch showed.
	 */
	public void closeSearch() {
		this.clearSearchAction();

		AndroidUtils.setViewVisibleWithFadeAnimation(this.searchContainer, View.GONE);

		AndroidUtils.hideSoftKeyboard(this.searchContainer.getContext(), this.searchEditText);
	}

	public OLLAListView getSearchResultListView() {
		return this.searchResultListView;
	}

	/**
	 * Returns true when an open search bar took the back press by closing. false leaves the back
	 * press to the caller.
	 */
	public boolean interceptBackButtonAction() {
		if (this.searchContainer.getVisibility() == View.VISIBLE) {
			this.closeSearch();
			return true;
		}
		return false;
	}


	/**
	 * The header search button opens the bar only through this method, so an override changes what
	 * that button does.
	 */
	protected void openSearch() {
		AndroidUtils.setViewVisibleWithFadeAnimation(this.searchContainer, View.VISIBLE);

		AndroidUtils.showSoftKeyboard(this.searchContainer.getContext(), this.searchEditText);
	}

	/**
	 * The margin is applied to the button's parent, not to the button. Does nothing when there is
	 * no parent or its layout params carry no margins. The pixel value is truncated by the int
	 * cast.
	 */
	public void setOpenSearchButtonRightMarginDip(int marginDip) {
		if (this.openSearchButton == null) {
			return;
		}
		View openSearchButtonParent = (View) this.openSearchButton.getParent();
		if (openSearchButtonParent == null) {
			return;
		}
		ViewGroup.LayoutParams params = openSearchButtonParent.getLayoutParams();
		if (params == null) {
			return;
		}
		if (!(params instanceof ViewGroup.MarginLayoutParams)) {
			return;
		}
		ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) params;
		marginParams.rightMargin = (int) AndroidUtils.dipToPixels(openSearchButtonParent.getContext(), marginDip);
		openSearchButtonParent.setLayoutParams(marginParams);
	}

	/**
	 * GONE rather than INVISIBLE, so a hidden button frees its space in the header.
	 */
	public void setOpenSearchButtonVisible(boolean visible) {
		if (this.openSearchButton == null) {
			return;
		}
		this.openSearchButton.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

}
