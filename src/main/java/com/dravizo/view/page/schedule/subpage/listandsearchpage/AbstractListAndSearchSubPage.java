/*
 * Shows a sub page with a locally loaded, optionally filtered item list alongside a search result
 * list fed by an optional search handler. initComponents builds the layout: the local adapter with
 * an empty-state observer, one click listener shared by both lists, a UITitleSearchInfo that sends
 * queries to the handler and refills a second adapter, and a footer that reflects the search
 * state. refreshUIImpl passes items from getLocalItemList through getFilteredItemList, then
 * refills the local adapter on the UI thread. Both adapters and the footer holder are created in
 * initComponents, so refreshes and footer updates rely on it having run.
 */
package com.dravizo.view.page.schedule.subpage.listandsearchpage;

import android.annotation.SuppressLint;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.drawables.OLLRFBGDrawable;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAOnItemClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.ViewWithFlatScaledBackground;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.utils.Callback;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.uidatainfo.UITitleSearchInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * T is the type shown in both lists and S is the type the search handler returns; S values are
 * cast straight to T when filling the search list.
 */
public abstract class AbstractListAndSearchSubPage<T, S> extends AbstractSubPage {

	/**
	 * Search texts shorter than this are never sent to the handler; the footer shows a hint naming
	 * this count instead.
	 */
	protected static int getMinimumSearchCharNumber() {
		return MINIMUM_SEARCH_CHAR_NUMBER;
	}

	private static final int MINIMUM_SEARCH_CHAR_NUMBER = 2;


	/**
	 *
	 * @return the text id to show when the list is empty, or a negative value if there is no empty state text
	 */
	protected abstract int getEmptyStateTextViewTextResId();


	protected abstract OLLArrayAdapter<T> createItemsListAdapter();

	protected abstract void getLocalItemList(Callback<List<T>> callback);


	protected abstract void actionClickItem(@NonNull T item, OLLAUIActionListenerCallback listenerCallback);


	/**
	 * Set once in the constructor; null hides the search button, turns performSearch into a no-op
	 * and leaves the search adapter untouched.
	 */
	@Nullable
	private final SearchHandler<S> searchHandler;


	protected AbstractListAndSearchSubPage(MainView view) {
		super(view);

		// Called from this constructor, so a subclass implementation runs before the subclass's
		// own field initializers and constructor body and cannot rely on them.
		this.searchHandler = this.createSearchHandler();
	}


	/**
	 * Override if you want to filter the item list locally
	 */
	protected void getFilteredItemList(List<T> unFilteredList, Callback<List<T>> callback) {
		// Null entries are always dropped, and a null input list yields an empty list, so the
		// callback gets a non-null list synchronously.
		List<T> filteredList = new ArrayList<>();
		if (unFilteredList != null) {
			for (T item : unFilteredList) {
				if ((item != null) && this.passesFilter(item)) {
					filteredList.add(item);
				}
			}
		}
		callback.result(filteredList);
	}

	/**
	 * Override to filter the item list locally
	 */
	protected boolean passesFilter(@NonNull T item) {
		return true;
	}

	/**
	 * @return the search handler
	 */
	@Nullable
	protected abstract SearchHandler<S> createSearchHandler();


	/**
	 * The "no result" click event analytics tag
	 */
	@NonNull
	protected OLLAAppAction getNoResultClickedAction() {
		return OLLAAppAction.UNDEFINED;
	}


	/**
	 * Both adapters come from separate createItemsListAdapter calls, so the local list and the
	 * search list never share data.
	 */
	private OLLArrayAdapter<T> localListViewAdapter;
	private OLLArrayAdapter<T> searchResultListViewAdapter;
	private SearchResultFooterViewHolder searchResultsListViewFooterViewHolder;

	protected UITitleSearchInfo<S> uiSearchInfo;

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_list_and_search;
	}

	@Override
	protected int getSoftInputMode() {
		return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
	}


	@SuppressLint("InflateParams")
	@Override
	protected void initComponents(View subpageView) {
		//hide search button if there is no search handler
		if (this.searchHandler == null) {
			this.setSearchButtonVisible(false);
		}

		//find text view
		TextView emptyStateTextView;
		final int emptyStateTextViewTextResId = this.getEmptyStateTextViewTextResId();
		// A negative id means there is no empty-state text, and the text view is then never looked
		// up or changed.
		if (emptyStateTextViewTextResId < 0) {
			emptyStateTextView = null;
		} else {
			emptyStateTextView = (TextView) subpageView.findViewById(R.id.subpage_list_and_search_empty_state_textview);
			emptyStateTextView.setText(emptyStateTextViewTextResId);
		}

		//find list view
		ListView listView = (ListView) subpageView.findViewById(R.id.subpage_list_and_search_listview);


		//initialize local adapter and listview
		this.localListViewAdapter = this.createItemsListAdapter();

		//setup empty text view
		if (emptyStateTextView != null) {
			final TextView emptyStateTextViewFinal = emptyStateTextView;
			// On every data change, visibility is set on the UI thread from the local adapter's
			// emptiness, whichever thread made the notification.
			this.localListViewAdapter.registerDataSetObserver(new DataSetObserver() {

				@Override
				public void onChanged() {
					AbstractListAndSearchSubPage.this.controller.getMainActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							emptyStateTextViewFinal.setVisibility(AbstractListAndSearchSubPage.this.localListViewAdapter.isEmpty()? View.VISIBLE : View.GONE);
						}
					});
				}
			});
		}

		listView.setAdapter(this.localListViewAdapter);




		// Shared by the local and search lists; a null item, such as the footer row added to the
		// search list, runs the handler's no-result runnable instead of actionClickItem.
		OLLAOnItemClickListener localListOnItemClickListener = new OLLAOnItemClickListener(OLLAAppAction.ROW_SELECTION) {

			@Override
			protected void onItemClickImpl(AdapterView<?> adapter, View view, int position, long id, OLLAUIActionListenerCallback listenerCallback) {
				@SuppressWarnings("unchecked")
				T item = (T) adapter.getItemAtPosition(position);
				if (item == null) {
					//no result item clicked
					if (AbstractListAndSearchSubPage.this.searchHandler != null) {
						Runnable noResultRunnable = AbstractListAndSearchSubPage.this.searchHandler.getNoSearchResultClickRunnable();
						if (noResultRunnable != null) {
							noResultRunnable.run();
						}
					}
					return;
				}
				AbstractListAndSearchSubPage.this.actionClickItem(item, listenerCallback);
			}
		};

		listView.setOnItemClickListener(localListOnItemClickListener);



		// Inflated with no parent because it is attached later with addFooterView.
		this.searchResultsListViewFooterViewHolder = new SearchResultFooterViewHolder(this.controller.getMainActivity().getLayoutInflater().inflate(R.layout.component_last_and_search_list_footer, null));

		this.uiSearchInfo = new UITitleSearchInfo<S>(this.controller.getMainActivity(),
				this,
				subpageView,
				0
				) {

			@Override
			protected void performSearch(String searchText, Callback<List<S>> _resultCallback) {
				if (searchHandler == null) {
					return;
				}
				// For example, "a" (length 1, below 2) reports null, which clears the result list,
				// while "ab" is passed to the handler.
				if (Utils.isStringNullOrEmpty(searchText) || (searchText.length() < getMinimumSearchCharNumber())) {
					_resultCallback.result(null);
				} else {
					searchHandler.performSearch(searchText, _resultCallback);
				}
			}

			@Override
			protected void searchResultListChanged(final List<S> _resource) {
				// Results replace the search adapter's contents on the UI thread, each converted
				// through searchResultToListObject, and then the footer is re-evaluated against
				// the new count.
				AbstractListAndSearchSubPage.this.controller.getMainActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (searchHandler == null) {
							return;
						}
						searchResultListViewAdapter.clear();
						if (_resource != null) {
							for (S courseUnit : _resource) {
								searchResultListViewAdapter.add(AbstractListAndSearchSubPage.this.searchResultToListObject(courseUnit));
							}
						}
						searchResultListViewAdapter.notifyDataSetChanged();


						AbstractListAndSearchSubPage.this.updateSearchResultsListViewHeaderRun();
					}
				});
			}
		};
		this.uiSearchInfo.getSearchResultListView().setVisibility(View.VISIBLE);




		this.searchResultListViewAdapter = this.createItemsListAdapter();

		//set different search footer for search results list
		this.uiSearchInfo.getSearchResultListView().addFooterView(this.searchResultsListViewFooterViewHolder.view);

		this.uiSearchInfo.getSearchResultListView().setAdapter(this.searchResultListViewAdapter);
		this.uiSearchInfo.getSearchResultListView().setOnItemClickListener(localListOnItemClickListener);


		// Updating the footer after each edit switches the length-based message right away,
		// without waiting for a search result.
		this.uiSearchInfo.getSearchEditText().addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				updateSearchResultsListViewHeaderRun();
			}
		});
		// Sets the footer's initial state for the empty search text.
		this.updateSearchResultsListViewHeaderRun();



		this.refreshUI();

	}



	/**
	 * convert search result to list object
	 */
	@SuppressWarnings("unchecked")
	private T searchResultToListObject(S item) {
		// Because of erasure the unchecked cast checks nothing here; a mismatched S only fails
		// later, where the item is used as a concrete type.
		return (T) item;
	}


	/**
	 * Clears and refills the local adapter, and a null list leaves it empty; callers post this to
	 * the UI thread.
	 */
	private void refreshUIRun(@Nullable List<T> itemList) {
		this.localListViewAdapter.clear();
		if (itemList != null) {
			for (T item : itemList) {
				this.localListViewAdapter.add(item);
			}
		}
		this.localListViewAdapter.notifyDataSetChanged();
	}

	/**
	 * Updates the search result list view footer depending on the search status
	 */
	private void updateSearchResultsListViewHeaderRun() {
		if (this.uiSearchInfo.getCurrentSearchText().length() < getMinimumSearchCharNumber()) {
			this.searchResultsListViewFooterViewHolder.view.setBackgroundColor(Color.TRANSPARENT);
			this.searchResultsListViewFooterViewHolder.iconView.setVisibility(View.GONE);
			this.searchResultsListViewFooterViewHolder.textView.setText(this.controller.getMainActivity().getString(R.string.search_minimum_char_message, getMinimumSearchCharNumber()));
		} else {
			if (this.uiSearchInfo.isSearchInProgress()) {
				this.searchResultsListViewFooterViewHolder.view.setBackgroundColor(Color.TRANSPARENT);
				this.searchResultsListViewFooterViewHolder.iconView.setVisibility(View.GONE);
				this.searchResultsListViewFooterViewHolder.textView.setText(R.string.searching_ellipsize);
			} else {
				if (this.searchResultListViewAdapter.getCount() > 0) {
					this.searchResultsListViewFooterViewHolder.view.setBackgroundColor(Color.TRANSPARENT);
					this.searchResultsListViewFooterViewHolder.iconView.setVisibility(View.GONE);
					this.searchResultsListViewFooterViewHolder.textView.setText(this.controller.getMainActivity().getString(R.string.refine_search_text));
				} else {
					// With no handler, the footer text is left as it was, since there is no
					// resource id to show.
					if ((this.searchHandler == null) || (this.searchHandler.getNoSearchResultClickRunnable() == null)) {
						this.searchResultsListViewFooterViewHolder.view.setBackgroundColor(Color.TRANSPARENT);
						this.searchResultsListViewFooterViewHolder.iconView.setVisibility(View.GONE);
						if (this.searchHandler != null) {
							this.searchResultsListViewFooterViewHolder.textView.setText(this.searchHandler.getNoSearchResultTextResId());
						}
					} else {
						// A no-result state with a runnable gets a light background and the icon,
						// marking the footer as clickable.
						OLLRFBGDrawable.createSquareLightBgNoBorder(this.searchResultsListViewFooterViewHolder.view);
						this.searchResultsListViewFooterViewHolder.iconView.setVisibility(View.VISIBLE);
						this.searchResultsListViewFooterViewHolder.textView.setText(this.searchHandler.getNoSearchResultTextResId());

						final Runnable noSearchResultClickRunnable = this.searchHandler.getNoSearchResultClickRunnable();
						if (noSearchResultClickRunnable != null) {
							this.searchResultsListViewFooterViewHolder.view.setOnClickListener(new OLLAOnClickListener(this.getNoResultClickedAction()) {

								@Override
								public void onClickImpl(View view, OLLAUIActionListenerCallback listenerCallback) {
									noSearchResultClickRunnable.run();
									listenerCallback.onUIActionCompleted();
								}
							});
							// Returns early so the click listener just set is not cleared by the
							// final line.
							return;
						}
					}
				}

			}
		}
		this.searchResultsListViewFooterViewHolder.view.setOnClickListener(null);
	}


	/**
	 * Caches the footer's subviews so state updates do not look them up again; the icon is tinted
	 * gray once here.
	 */
	static final class SearchResultFooterViewHolder {

		final View view;
		final ViewWithFlatScaledBackground iconView;
		final TextView textView;

		SearchResultFooterViewHolder(View layoutView) {
			this.view = layoutView;
			this.iconView = (ViewWithFlatScaledBackground) layoutView.findViewById(R.id.component_last_and_search_list_footer_icon);
			this.iconView.setPaintColor(AndroidUtils.getColor(layoutView, R.color.gray));
			this.textView = (TextView) layoutView.findViewById(R.id.component_last_and_search_list_footer_text);
		}
	}


	@Override
	protected final void refreshUIImpl(final Runnable _refreshEndRunnable) {
		// The wait view stays visible while loading, until the filter callback fires.
		this.setWaitViewVisible(true);


		this.getLocalItemList(new Callback<List<T>>() {

			@Override
			public void result(@Nullable List<T> r) {
				AbstractListAndSearchSubPage.this.getFilteredItemList(r, new Callback<List<T>>() {

					@Override
					public void result(@Nullable final List<T> _filteredResult) {
						// setWaitViewVisible(false) and the end runnable follow the posted refill
						// in the callback's own thread, so they can run before the list is
						// refilled when the callback is not on the UI thread.
						AbstractListAndSearchSubPage.this.controller.getMainActivity().runOnUiThread(new Runnable() {

							@Override
							public void run() {
								AbstractListAndSearchSubPage.this.refreshUIRun(_filteredResult);
							}
						});

						AbstractListAndSearchSubPage.this.setWaitViewVisible(false);
						_refreshEndRunnable.run();
					}
				});
			}
		});
	}





	/**
	 * Provides search results of type T asynchronously through the callback, plus the text id and
	 * optional click action used when a search finds nothing.
	 */
	public interface SearchHandler<T> {

		int getNoSearchResultTextResId();

		/**
		 * @return the runnable to run when the "no search result" item is clicked, or null
		 */
		@Nullable
		Runnable getNoSearchResultClickRunnable();

		/**
		 * performs the search and calls responseCallback with search result
		 */
		void performSearch(String searchText, Callback<List<T>> responseCallback);
	}

}
