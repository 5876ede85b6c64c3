package com.dravizo.androidutils.view.uidatainfo;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.app.controller.service.analytics.AnalyticsHandler;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.utils.Callback;
import com.dravizo.utils.Utils;

import java.util.List;

/**
 * UI Element: Holds logic and UI of a search functionality with auto-complete.
 * An auto complete search performs a search query when the user enters a new
 * character in the search input box.Some requests might be queued while the
 * search returns results after some time. This UI element ensures only one
 * request is active at a time and automatically performs
 * the last search request once the pending request is completed.
 *
 */
public abstract class UISearchInfo<T> {

	private final Activity activity;
	private final View inflatedView;
	/**
	 * Minimum text length that starts a search; shorter text clears the result list instead.
	 */
	private final int searchCharNumberThreshold;

	//Flag for the listener on the editText. If true, changes will be interpreted as user search request.
	private boolean listenTextChanges = true;
	//To know if currently clearing search to ensure analytics info is recorded just once.
	private boolean clearingSearch = false;

	public final EditText searchEditText;
	private final int initialSearchEditTextRightPadding;
	private final View searchProgressbar;
	private View clearSearchButton;
	/**
	 * Guards requestOnGoing, requestNeeded and lastSearchText, since search results can arrive on
	 * any thread. Java monitors are reentrant, so a callback that delivers synchronously inside
	 * startSearch still works.
	 */
	private final Object searchActionsMutex = new Object();

	private final AbsListView.OnScrollListener onScrollListener;

	/**
	 * True if the spinner has been triggered and has not finished yet
	 */
	private boolean requestOnGoing = false;
	/**
	 * Turned to true if the<br/>
	 * {@link #startSearch()}
	 * <br/>
	 * method gets called while the request is ongoing
	 * {@link #requestOnGoing}
	 * <br/>
	 * {@link #requestNeeded} allows the system to perform a new
	 * {@link #startSearch()} once the pending search result is returned
	 * through {@link #searchResult(String, List)} or {@link #customSearchResult(List)}.
	 */
	private boolean requestNeeded = false;
	/**
	 * Last search text triggered through a {@link #startSearch()} method call
	 */
	private String lastSearchText = "";

	/*
	 * Whether the progress spinner next to the search box is displayed,
	 * highlighting the app is searching for something
	 */
	private boolean spinnerEnabled = true;



	/**
	 * Constructor using default minimum number of characters to launch a search = 3
	 *
	 * @param _activity
	 * @param _androidInflatedView
	 * @param _searchEditTextId
	 * @param _searchProgressbarId
	 * @param _searchClearViewId
	 */
	public UISearchInfo(Activity _activity, View _androidInflatedView, int _searchEditTextId, int _searchProgressbarId, int _searchClearViewId) {
		// Default threshold of 3 characters.
		this(_activity, _androidInflatedView, 3, _searchEditTextId, _searchProgressbarId, _searchClearViewId);
	}



	/**
	 * Constructor
	 *
	 * @param _activity
	 * @param _androidInflatedView
	 * @param _searchCharNumberThreshold minimum number of characters to launch a search
	 * @param _searchEditTextId
	 * @param _searchProgressbarId
	 * @param _searchClearViewId
	 */
	public UISearchInfo(Activity _activity, View _androidInflatedView, int _searchCharNumberThreshold, int _searchEditTextId, int _searchProgressbarId, int _searchClearViewId) {
		this.activity = _activity;
		this.inflatedView = _androidInflatedView;
		this.searchCharNumberThreshold = _searchCharNumberThreshold;

		//retrieve searchEditText and add analytics for its focus
		this.searchEditText = (EditText) this.inflatedView.findViewById(_searchEditTextId);

		//Change the edit text view layout to add a texted clear button next to the edit text view
		this.initialSearchEditTextRightPadding = this.searchEditText.getPaddingRight();

		// Padding is 8dip while the text is empty. The original right padding is saved and
		// restored once text is present, leaving room for the clear button.
		AndroidUtils.setViewPaddingRightDip(this.searchEditText, 8);

		this.searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			private boolean currentFocus = UISearchInfo.this.searchEditText.hasFocus();



			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				// Focus is read after a post, and only a real change counts, so transient focus
				// flips record nothing. Analytics is recorded only when focus is gained.
				UISearchInfo.this.inflatedView.post(new Runnable() {
					@Override
					public void run() {
						boolean nextFocus = UISearchInfo.this.searchEditText.hasFocus();
						if (currentFocus == nextFocus) {
							return;
						}
						currentFocus = nextFocus;

						if (nextFocus) {
							AnalyticsHandler.recordNewAppEvent(UISearchInfo.this.searchEditText, AnalyticsHandler.getActionForTextBoxFocus());
						}
					}
				});
			}
		});

		//Handle search queries when user enters characters
		this.searchEditText.addTextChangedListener(new TextWatcher() {
			//to only proceed to one search request per user enter
			private String previousText = UISearchInfo.this.searchEditText.getText().toString();



			@Override
			public void afterTextChanged(Editable editable) {
			}



			@Override
			public void beforeTextChanged(CharSequence text, int start, int count, int after) {
			}



			@Override
			public void onTextChanged(CharSequence text, int start, int before, int count) {

				// ignore if no change!
				if (this.previousText.equals(UISearchInfo.this.searchEditText.getText().toString())) {
					return;
				}
				// else replace previous text by current value
				this.previousText = UISearchInfo.this.searchEditText.getText().toString();

				if (Utils.isStringNullOrEmpty(this.previousText)) {
					//byPass padding right if text empty
					AndroidUtils.setViewPaddingRightDip(UISearchInfo.this.searchEditText, 8);
				}
				else {
					//add extra padding right due to searchClearButtonView
					AndroidUtils.setViewPaddingRightPx(UISearchInfo.this.searchEditText, UISearchInfo.this.initialSearchEditTextRightPadding);
				}

				// listenTextChanges is false only inside setSearchTextWithoutTriggeringSearch. A
				// clear still starts a search, but its analytics comes from the clear button's
				// listener action, not a text-change event.
				if (UISearchInfo.this.listenTextChanges) {
					//if listenTextChanges false, means triggered by outside and thus considered outside search request
					UISearchInfo.this.startSearch();
					if (!UISearchInfo.this.clearingSearch) {
						//clearing is recorded by the clear button listener
						AnalyticsHandler.recordNewAppEvent(UISearchInfo.this.searchEditText, AnalyticsHandler.getActionForTextBoxChange());
					}
				}

				if (UISearchInfo.this.clearSearchButton != null) {
					// The clear button is visible only while there is text.
					UISearchInfo.this.clearSearchButton.setVisibility((UISearchInfo.this.searchEditText.getText().length() == 0) ? View.GONE : View.VISIBLE);
				}
			}
		});

		//Handle search triggered manually by user
		this.searchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		this.searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
				//as search already auto-completed, only hides keyboard
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					AndroidUtils.hideSoftKeyboard(UISearchInfo.this.activity, UISearchInfo.this.searchEditText);
					// Returning true consumes the search action so the editor does nothing
					// further.
					return true;
				}
				return false;
			}
		});

		//retrieve searching progress tracker
		this.searchProgressbar = _androidInflatedView.findViewById(_searchProgressbarId);

		//Retrieve bottom clear search view
		this.clearSearchButton = _androidInflatedView.findViewById(_searchClearViewId);
		//ensure bottom clear search view in correct state + add analytics
		if (this.clearSearchButton != null) {
			this.clearSearchButton.setOnClickListener(new OLLAOnClickListener(AnalyticsHandler.getActionForTextBoxClear()) {
				@Override
				public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
					clearSearchAction();
					callback.onUIActionCompleted();
				}
			});

			// Starts hidden; the text watcher shows it after the first change that leaves text.
			this.clearSearchButton.setVisibility(View.GONE);
		}

		//ensure searching progress tracker visible if needed
		setRequestOnGoing(false);

		this.onScrollListener = new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Only touch scrolling, not flings, hides the keyboard and drops focus.
				if (AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState) {
					UISearchInfo.this.actionClearSearchTextViewFocus();
				}
			}



			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		};
	}



	/**
	 * Called on clear search and when the user starts scrolling the list: hides the keyboard and clears the focus
	 */
	private void actionClearSearchTextViewFocus() {
		AndroidUtils.hideSoftKeyboard(this.activity, this.inflatedView);
		this.searchEditText.clearFocus();
	}



	/**
	 * Called when the search triggers<br/>
	 * Performs search action and interact with the result through
	 * {@link #searchResult(String, List)}
	 * <br/>
	 * Triggered upon a new letter entered by the user
	 */
	public void startSearch() {
		synchronized (this.searchActionsMutex) {
			String searchText = this.searchEditText.getText().toString();

			// Below the threshold the results are cleared with a null list. Storing the short text
			// makes any in-flight result outdated: with threshold 3, typing "ab" after "abc"
			// causes the "abc" result to be dropped.
			if (searchText.length() < this.searchCharNumberThreshold) {
				searchResultListChanged(null);
				this.lastSearchText = searchText;

				setRequestOnGoing(false);
				return;
			}

			// Updated before the ongoing check so that a returning result is compared against the
			// newest text.
			this.lastSearchText = searchText;

			// already started, queue new search request and launch it once last search returns results
			if (this.requestOnGoing) {
				// Only a flag, so intermediate texts collapse. If "abcd" and "abcde" are typed
				// while "abc" is in flight, one follow-up search runs, reading the text current at
				// that time.
				this.requestNeeded = true;
				return;
			}

			setRequestOnGoing(true);

			//perform search action
			performSearch(searchText, new Callback<List<T>>() {
				@Override
				public void result(@Nullable List<T> result) {
					searchResult(searchText, result);
				}
			});
		}
	}



	/**
	 * Called once the search action returns its result.<br/>
	 *
	 * @param _searchText
	 * @param _result
	 */
	private void searchResult(String _searchText, List<T> _result) {
		synchronized (this.searchActionsMutex) {
			setRequestOnGoing(false);

			// result is outdated, retry with lastSearchText if needed
			if (!this.lastSearchText.equals(_searchText)) {
				if (this.requestNeeded) {
					this.requestNeeded = false;
					startSearch();
				}
				return;
			}

			// customSearchResult also starts a queued search if one is pending.
			customSearchResult(_result);
		}
	}



	/**
	 * Specifies whether a request is on going, in which case it updates the ui
	 * spinner state (shows loading progress tracker)
	 *
	 * @param _onGoing
	 */
	private void setRequestOnGoing(final boolean _onGoing) {
		// The flag changes immediately under the caller's lock; only the progress view update is
		// posted to the UI thread.
		this.requestOnGoing = _onGoing;

		//changing the spinner state, the one next to the search box
		this.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (UISearchInfo.this.searchProgressbar == null) {
					return;
				}
				//visible only if spinner enabled and onGoing set to true
				UISearchInfo.this.searchProgressbar.setVisibility((!UISearchInfo.this.spinnerEnabled ? View.GONE : (_onGoing ? View.VISIBLE : View.INVISIBLE)));
			}
		});
	}



	/**
	 * Callback called whenever the result list changes (due to the search text changing)<br/>
	 * Allows you to update the view by e.g. setting the result in your list
	 *
	 * @param _result
	 */
	protected abstract void searchResultListChanged(List<T> _result);



	/**
	 * Delivers the given result through
	 * {@link #searchResultListChanged(List)}
	 * <br/>
	 * and launches a queued search if any
	 *
	 * @param _result
	 */
	public final void customSearchResult(List<T> _result) {
		// Also the entry point for results delivered outside performSearch. It clears the ongoing
		// state before running any queued search.
		synchronized (this.searchActionsMutex) {
			setRequestOnGoing(false);
			searchResultListChanged(_result);
			if (this.requestNeeded) {
				this.requestNeeded = false;
				startSearch();
			}
		}
	}



	/**
	 * To be implemented by inheriting class to actually perform the search
	 * matching the given search text
	 *
	 * @param _searchText
	 * @param _callback
	 */
	protected abstract void performSearch(String _searchText, Callback<List<T>> _callback);



	protected final void clearSearchAction() {
		// setText runs the text watcher synchronously, so the flag covers it. Empty text below the
		// threshold clears the result list.
		this.clearingSearch = true;
		this.searchEditText.setText("");
		this.clearingSearch = false;

		actionClearSearchTextViewFocus();
	}



	/**
	 * Affects only later progress updates, not the current visibility.
	 */
	public void setSpinnerEnabled(boolean _spinnerEnabled) {
		this.spinnerEnabled = _spinnerEnabled;
	}



	public EditText getSearchEditText() {
		return this.searchEditText;
	}



	public final AbsListView.OnScrollListener getOnListViewScrollListener() {
		return this.onScrollListener;
	}



	public final boolean isSearchInProgress() {
		return this.requestOnGoing;
	}



	public final void setSearchTextWithoutTriggeringSearch(String _searchText) {
		// The text watcher still updates the padding and the clear button, but it starts no search
		// and records no analytics.
		this.listenTextChanges = false;
		AndroidUtils.setEditTextAndPlaceCursorToTheEnd(this.searchEditText, _searchText);
		this.listenTextChanges = true;
	}



	@NonNull
	public final String getCurrentSearchText() {
		return this.searchEditText.getText().toString();
	}



	/**
	 * Sets only the ongoing flag and progress view; requestNeeded is left untouched.
	 */
	public final void setSearchStarted(boolean _searchStarted) {
		setRequestOnGoing(_searchStarted);
	}
}
