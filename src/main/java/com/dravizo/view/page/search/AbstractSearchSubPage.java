package com.dravizo.view.page.search;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.Fonts;
import com.dravizo.androidutils.app.AppBranding;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAOnItemClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.OLLAListView;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay;
import com.dravizo.androidutils.view.uidatainfo.UISearchInfo;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.utils.Callback;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.uicomponents.OLLListElementDisplay;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * A SubPage that is used for searching something.
 * This SubPage contains an EditText and a ListView
 *
 * It uses a UISearchInfo for managing the search.
 *
 *
 * @param <T>
 *            the search results type
 */
public abstract class AbstractSearchSubPage<T> extends AbstractSubPage {
	
	/**
	 * This method returns a string where the query match words are in the string passed in parameter are highlight
	 *
	 * @param string the string where the query match words are highlighted
	 * @param query the query string
	 * @return String HTML in spanned format. This string is created from the string passed in parameter where the words
	 *         from the query are highlighted
	 */
	private static Spanned getHtmlHighlightedString(String string, String query) {
		// Splits on single spaces, so each word is highlighted on its own: the query "math club"
		// highlights "math" and "club" separately.
		return AndroidUtils.getHtmlHighlightedString(string, Color.BLACK, query.split(" "));
	}
	
	/**
	 * The list adapter for results
	 */
	private OLLArrayAdapter<T> resultsListAdapter;

	/**
	 * The search edit text
	 */
	private EditText searchEditText;

	/**
	 * Text view displayed if there are no search results
	 */
	private TextView noSearchResultsTextView;
	
	protected AbstractSearchSubPage(MainView mainView) {
		super(mainView);
	}

	/**
	 * @return the number of character at which the search will start.
	 *         A 0 value means the search will start as soon as this SubPage is displayed
	 */
	protected int getSearchCharNumberThreshold() {
		// The default of 1 starts searching after the first typed character; return 0 to search as
		// soon as the page opens.
		return 1;
	}

	/**
	 * @return the hint of the search bar
	 */
	@NonNull
	protected abstract String getSearchHintText();

	/**
	 * @return the place holder text to display when there are no results
	 */
	@Nullable
	protected abstract String getNoResultsPlaceHolderText();
	
	/**
	 * @return the {@link SimpleListElementDisplay.RowLayout} to use for search results list
	 */
	@NonNull
	protected SimpleListElementDisplay.RowLayout getSearchResultRowLayout() {
		return SimpleListElementDisplay.RowLayout.VERY_BIG_ROW;
	}
	
	/**
	 * @return the title of the search result passed in parameter
	 */
	protected abstract String getSearchResultTitle(@NonNull T result);

	/**
	 * @return the short description of the search result passed in parameter
	 */
	protected abstract String getSearchResultShortDescription(@NonNull T result);

	/**
	 * @return the long description of the search result passed in parameter
	 */
	protected abstract String getSearchResultLongDescription(@NonNull T result);

	/**
	 * @return the image web url of the search result passed in parameter
	 */
	protected abstract String getSearchResultImgUrl(@NonNull T result);

	/**
	 * @return the id of the search result passed in parameter
	 */
	protected abstract int getSearchResultId(@NonNull T result);

	/**
	 * @param userId current user id
	 * @param result result to check is passes the corresponding filter
	 * @return whether or not the result passes the corresponding filter
	 */
	protected abstract boolean passesFilter(int userId, T result);

	/**
	 * Called when a search result in the results list view is clicked
	 */
	protected abstract void actionClickOnSearchResult(@NonNull T searchResult);
	
	/**
	 * Performs the search for the given query and passes the results to the callback
	 */
	protected abstract void performSearch(String query, Callback<List<T>> responseCallback);
	
	@Override
	protected int getSoftInputMode() {
		// The window pans to keep the focused field visible instead of resizing the layout.
		return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
	}
	
	@Override
	public int getLayoutID() {
		return R.layout.subpage_search_overlay;
	}
	
	@Override
	public int getInAnimation() {
		return ANIMATION_TOP_PAGE_FADE;
	}
	
	@Override
	public int getOutAnimation() {
		return ANIMATION_TOP_PAGE_FADE;
	}
	
	@Override
	public boolean isTransparent() {
		return true;
	}
	
	/**
	 * Search overlay is taking all the screen, nothing to see behind
	 */
	@Override
	public boolean isFullScreen() {
		return true;
	}

	/**
	 * Initializes the subpage component
	 */
	@Override
	public final void initComponents(View view) {
		// Tapping the background outside the header and results closes the overlay.
		view.findViewById(R.id.subpage_search_overlay_background_view).setOnClickListener(new OLLAOnClickListener(OLLAAppAction.CLICK_OUTSIDE_TO_CLOSE) {
			@Override
			public void onClickImpl(View v, final OLLAUIActionListenerCallback uiActionCallback) {
				closeSubPage();
				uiActionCallback.onUIActionCompleted();
			}
		});

		view.findViewById(R.id.subpage_search_overlay_header_container).setBackgroundColor(AppBranding.getBrandingColorForTitleBar(this.controller.getMainActivity()));

		this.searchEditText = (EditText) view.findViewById(R.id.subpage_search_overlay_header_edittext);
		this.searchEditText.setHint(this.getSearchHintText());
		
		OLLAListView resultsListView = (OLLAListView) view.findViewById(R.id.subpage_search_overlay_results_listview);

		// No search results text
		this.noSearchResultsTextView = (TextView) view.findViewById(R.id.subpage_search_overlay_no_results_textview);
		String noResultsPlaceHolderText = this.getNoResultsPlaceHolderText();
		if (noResultsPlaceHolderText != null) {
			this.noSearchResultsTextView.setText(noResultsPlaceHolderText);
			// The view is switched to INVISIBLE only when a placeholder exists. Without one it
			// keeps its layout visibility, and if that is GONE it is never shown.
			this.noSearchResultsTextView.setVisibility(View.INVISIBLE);
		}
		
		// Setup the list adapter
		this.resultsListAdapter = new OLLArrayAdapter<T>(this.controller.getMainActivity(), android.R.layout.simple_list_item_1) {
			@Override
			@NonNull
			public View ollGetView(int position, View convertView, ViewGroup parent) {
				T result = this.getItem(position);
				
				// Highlights with the field's text at bind time, not the query that produced these
				// results. Rows re-highlight as the user types, before new results arrive.
				Spanned spannedTitle = getHtmlHighlightedString(getSearchResultTitle(result), AbstractSearchSubPage.this.searchEditText.getText().toString());
				String shortDescription = getSearchResultShortDescription(result);
				final String longDescription = getSearchResultLongDescription(result);
				CharSequence descriptionText = getHtmlHighlightedString(longDescription, AbstractSearchSubPage.this.searchEditText.getText().toString());
				// Builds "short - long" when both are present. The dash is added only if the long
				// description is non-empty; for example "Club" and "Chess" give "Club - Chess".
				if (!Utils.isStringNullOrEmpty(shortDescription)) {
					String shortDescriptionWithDash = shortDescription;
					if (!Utils.isStringNullOrEmpty(longDescription)) {
						shortDescriptionWithDash += " - ";
					}
					descriptionText = TextUtils.concat(getHtmlHighlightedString(shortDescriptionWithDash, shortDescriptionWithDash), descriptionText);
				}
				
				AndroidImageLoaderUtils.OLLLoadableImage loadableImage = new AndroidImageLoaderUtils.OLLLoadableImage(getSearchResultImgUrl(result));
				// Title and long description are set empty here because the highlighted spans are
				// written to the holder below.
				View view = OLLListElementDisplay.getViewForListAdapter(
						AbstractSearchSubPage.this.controller, convertView, parent, new SimpleListElementDisplay.SLEDParams.Builder()
							.setLayout(getSearchResultRowLayout())
							.setIconSize(40)
							.setIconBackgroundOutline(false)
							.setIcon(loadableImage)
							.setTitle("")
							.setLongDescription("")
						);
				
				// Customizing style
				SimpleListElementDisplay.SimpleListElementViewHolder holder = (SimpleListElementDisplay.SimpleListElementViewHolder) view.getTag();
				// The view's tag must be a SimpleListElementViewHolder, or the cast above fails.
				holder.titleTextView.setTextColor(AndroidUtils.getColor(AbstractSearchSubPage.this.controller.getMainActivity(), R.color.dark_gray3));
				holder.titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				holder.titleTextView.setTypeface(Fonts.getLatoRegular(AbstractSearchSubPage.this.controller.getMainActivity()));
				holder.longDescriptionTextView.setTextColor(AndroidUtils.getColor(AbstractSearchSubPage.this.controller.getMainActivity(), R.color.gray));
				
				holder.titleTextView.setText(spannedTitle);
				holder.longDescriptionTextView.setText(descriptionText);

				return view;
			}
		};
		resultsListView.setAdapter(this.resultsListAdapter);
		resultsListView.addOnScrollListenerHidingSoftKeyboard(AbstractSearchSubPage.this.searchEditText);
		resultsListView.setOnItemClickListener(new OLLAOnItemClickListener(OLLAAppAction.ROW_SELECTION) {
			@Override
			protected void onItemClickImpl(AdapterView<?> parent, View view, int position, long id, final OLLAUIActionListenerCallback callback) {
				final Object searchResult = resultsListView.getItemAtPosition(position);
				// Nothing happens for a position that has no item.
				if (searchResult == null) {
					return;
				}
				
				// The keyboard is hidden before the wait dialog appears.
				AndroidUtils.hideSoftKeyboard(AbstractSearchSubPage.this.controller.getMainActivity(), AbstractSearchSubPage.this.searchEditText);
				
				// The click action and the action completion both run inside the wait-dialog task,
				// and the result id is reported with the completion.
				AbstractSearchSubPage.this.controller.runTaskInBackgroundWithWaitDialog(R.string.processing, R.string.please_wait, new Runnable() {
					@Override
					public void run() {
						// The adapter only ever holds T items, so this unchecked cast holds.
						actionClickOnSearchResult((T)searchResult);
						callback.onUIActionCompleted(getSearchResultId((T)searchResult));
					}
				});
			}
		});

		int minCharCount = this.getSearchCharNumberThreshold();
		
		UISearchInfo<T> searchInfo = new UISearchInfo<T>
		(
				this.controller.getMainActivity(),
				view,
				minCharCount,
				R.id.subpage_search_overlay_header_edittext,
				R.id.subpage_search_overlay_header_progressbar,
				R.id.subpage_search_overlay_header_search_bar_clear_search_button
		) {
			
			@Override
			protected void performSearch(String query, Callback<List<T>> responseCallback) {
				AbstractSearchSubPage.this.performSearch(query, responseCallback);
			}
			
			@Override
			protected void searchResultListChanged(List<T> searchResults) {
				// A null result list is treated as empty, so the list is still cleared and the
				// placeholder logic still runs.
				if (searchResults == null) {
					searchResults = new ArrayList<T>();
				}
				AbstractSearchSubPage.this.setSearchResultsList(searchResults);
			}
		};

		
		// With a threshold of 0 the search runs right away with whatever the field holds, which is
		// normally an empty query.
		if (minCharCount == 0) {
			searchInfo.startSearch();
		}
		
		
	}
	
	@Override
	public void viewAdded() {
		super.viewAdded();

		// The keyboard opens as soon as the overlay is added, so the user can type immediately.
		AndroidUtils.showSoftKeyboard(this.controller.getMainActivity(), this.searchEditText);
	}
	
	/**
	 * Replaces the current search result list with the search result list passed in parameter
	 *
	 * @param _searchResults
	 *            the new search result list
	 */
	private void setSearchResultsList(@NonNull final List<T> _searchResults) {
		// The user id is read before switching threads. It is 0 when there is no current user, and
		// that is what passesFilter receives.
		User currentUser = this.controller.getSessionManager().getCurrentUser();
		final int currentUserId = currentUser == null ? 0 : currentUser.id;
		
		// Results may be delivered off the UI thread, so adapter and view changes are posted to
		// it.
		this.controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AbstractSearchSubPage.this.resultsListAdapter.clear();
				for (T result : _searchResults) {
					if (AbstractSearchSubPage.this.passesFilter(currentUserId, result)) {
						AbstractSearchSubPage.this.resultsListAdapter.add(result);
					}
				}

				AbstractSearchSubPage.this.resultsListAdapter.notifyDataSetChanged();
				
				// A GONE placeholder is never touched here. Only a view left INVISIBLE or VISIBLE
				// takes part in the fade logic.
				if (AbstractSearchSubPage.this.noSearchResultsTextView.getVisibility() != View.GONE) {
					// Whether the placeholder shows depends on the unfiltered result list, not on
					// the adapter's count. If results arrive but passesFilter drops them all, the
					// list is empty and the placeholder stays hidden. An empty search field never
					// shows it.
					if (_searchResults.isEmpty() && !Utils.isStringNullOrEmpty(AbstractSearchSubPage.this.searchEditText.getText().toString())) {
						// Returning early when the view already has the target visibility keeps
						// the fade animation from restarting on every result update.
						if (AbstractSearchSubPage.this.noSearchResultsTextView.getVisibility() == View.VISIBLE) {
							return;
						}
						AndroidUtils.setViewVisibleWithFadeAnimation(AbstractSearchSubPage.this.noSearchResultsTextView, View.VISIBLE);
					} else {
						if (AbstractSearchSubPage.this.noSearchResultsTextView.getVisibility() == View.INVISIBLE) {
							return;
						}
						AndroidUtils.setViewVisibleWithFadeAnimation(AbstractSearchSubPage.this.noSearchResultsTextView, View.INVISIBLE);
					}
				}
			}
		});
	}
	
}
