package com.dravizo.view.page.categories;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAOnItemClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.OLLAListView;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay;
import com.dravizo.controller.mainactivity.MainActivity;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.page.AbstractSubPage;

import java.util.ArrayList;
import java.util.List;

/**
 * Sub page listing the categories supplied by a {@link SelectableCategoriesFetcher}.
 * Tapping a category hands its id back through {@link #categorySelected(Integer)} and closes the page.
 */
public abstract class CategorySelectionSubPage extends AbstractSubPage {
	
	@NonNull
	private final SelectableCategoriesFetcher categoriesFetcher;
	
	/**
	 * id of the currently selected category (null: none, or the "all categories" row)
	 */
	@Nullable
	private final Integer selectedCategoryId;
	
	private OLLArrayAdapter<SelectableCategory> categoriesListAdapter;
	
	public CategorySelectionSubPage(MainView _mainView, @NonNull SelectableCategoriesFetcher _categoriesFetcher) {
		this(_mainView, _categoriesFetcher, null);
	}
	
	public CategorySelectionSubPage(MainView _mainView, @NonNull SelectableCategoriesFetcher _categoriesFetcher, @Nullable Integer _selectedCategoryId) {
		super(_mainView);
		this.categoriesFetcher = _categoriesFetcher;
		this.selectedCategoryId = _selectedCategoryId;
	}
	
	/**
	 * Called when the user taps a category, just before the page closes
	 * @param categoryId the id of the tapped category, null for the "all categories" row
	 */
	protected abstract void categorySelected(@Nullable Integer categoryId);
	
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.CATEGORY_SELECTION;
	}
	
	@Override
	protected int getLayoutID() {
		return R.layout.subpage_category_selection;
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.categories;
	}
	
	@Override
	protected void initComponents(View view) {
		final OLLAListView categoriesListView = (OLLAListView) view.findViewById(R.id.subpage_category_selection_listview);
		
		this.categoriesListAdapter = createCategoriesArrayAdapter(this.controller.getMainActivity(), this.selectedCategoryId);
		categoriesListView.setAdapter(this.categoriesListAdapter);
		
		categoriesListView.setOnItemClickListener(new OLLAOnItemClickListener(OLLAAppAction.CATEGORY_SELECT) {
			@Override
			protected void onItemClickImpl(AdapterView<?> _parent, View _view, int _position, long _id, OLLAUIActionListenerCallback _callback) {
				Object item = categoriesListView.getItemAtPosition(_position);
				if (!(item instanceof SelectableCategory)) {
					return;
				}
				SelectableCategory category = (SelectableCategory) item;
				
				CategorySelectionSubPage.this.categorySelected(category.categoryId);
				CategorySelectionSubPage.this.closeSubPage();
				_callback.onUIActionCompleted(category.categoryId);
			}
		});
		
		this.categoriesFetcher.categorySelectionSubPage = this;
		this.refreshUI();
	}
	
	@Override
	protected void refreshUIRun() {
		this.categoriesListAdapter.clear();
		
		//the page of the fetcher lists everything when no category is selected
		if (this.categoriesFetcher.allCategoriesName != null) {
			this.categoriesListAdapter.add(new SelectableCategory(null, this.categoriesFetcher.allCategoriesName));
		}
		this.categoriesListAdapter.addAll(this.categoriesFetcher.getAvailableCategories());
		this.categoriesListAdapter.notifyDataSetChanged();
	}
	
	@Override
	public synchronized void kill() {
		super.kill();
		
		if (this.categoriesFetcher.categorySelectionSubPage == this) {
			this.categoriesFetcher.categorySelectionSubPage = null;
		}
	}
	
	/**
	 * @param _activity
	 * @param _selectedCategoryId the row of the category with this id is marked as selected (none if null)
	 * @return an empty adapter displaying one row for each category that is added to it
	 */
	public static OLLArrayAdapter<SelectableCategory> createCategoriesArrayAdapter(final MainActivity _activity, @Nullable final Integer _selectedCategoryId) {
		return new OLLArrayAdapter<SelectableCategory>(_activity, 0) {
			@Override
			@NonNull
			public View ollGetView(int _position, View _convertView, ViewGroup _parent) {
				SelectableCategory category = this.getItem(_position);
				
				SimpleListElementDisplay.SLEDParams.Builder builder = new SimpleListElementDisplay.SLEDParams.Builder()
						.setLayout(SimpleListElementDisplay.RowLayout.MEDIUM_ROW_SIDE_HINT)
						.setTitle(category.categoryName);
				
				if ((_selectedCategoryId != null) && Utils.isObjectsEqual(_selectedCategoryId, category.categoryId)) {
					builder.setHintIcon(new AndroidImageLoaderUtils.OLLLoadableImage(R.drawable.ic_check));
				}
				
				return SimpleListElementDisplay.getViewForListAdapter(_activity, _convertView, _parent, builder);
			}
		};
	}
	
	/**
	 * Makes the title of the page open a drop down (list of choices) with the given click listener
	 */
	public static void setTitleDropDownClickListener(MainView _mainView, AbstractPage _page, final OLLAOnClickListener _clickListener) {
		final TextView titleView = _page.getTitleView();
		if (titleView == null) {
			//the page has no title
			return;
		}
		
		_mainView.getController().getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_drop_down, 0);
				titleView.setOnClickListener(_clickListener);
			}
		});
	}
	
	
	/**
	 * A category that can be selected, with its display name
	 */
	public static final class SelectableCategory {
		
		/**
		 * null only for the "all categories" row
		 */
		@Nullable
		public final Integer categoryId;
		public final String categoryName;
		
		public SelectableCategory(int _categoryId, String _categoryName) {
			this(Integer.valueOf(_categoryId), _categoryName);
		}
		
		private SelectableCategory(@Nullable Integer _categoryId, String _categoryName) {
			this.categoryId = _categoryId;
			this.categoryName = _categoryName;
		}
		
		@Override
		public String toString() {
			return this.categoryName;
		}
	}
	
	
	/**
	 * Supplies the categories of a category selection page and opens that page.
	 * Subclasses fetch the categories in startFetchingCategoriesRun() and hand them to categoriesFetchResult(),
	 * and create the page in createCategorySelectionSubPage().
	 */
	public static abstract class SelectableCategoriesFetcher {
		
		private final MainView mainView;
		
		/**
		 * name of the row that selects no category (the page title), null when there is no such row
		 */
		@Nullable
		final String allCategoriesName;
		
		@NonNull
		private List<SelectableCategory> availableCategories = new ArrayList<>();
		
		/**
		 * the currently open category selection page, refreshed when the categories are fetched
		 */
		@Nullable
		CategorySelectionSubPage categorySelectionSubPage = null;
		
		/**
		 * Fetcher for a category selection page without the "all categories" row
		 */
		public SelectableCategoriesFetcher(MainView _mainView) {
			this.mainView = _mainView;
			this.allCategoriesName = null;
		}
		
		/**
		 * Fetcher whose category selection page opens when the user taps the title of _page
		 * @param _allCategoriesName name of the row that selects no category
		 */
		public SelectableCategoriesFetcher(MainView _mainView, AbstractPage _page, @Nullable String _allCategoriesName) {
			this.mainView = _mainView;
			this.allCategoriesName = _allCategoriesName;
			
			setTitleDropDownClickListener(_mainView, _page, new OLLAOnClickListener(OLLAAppAction.PAGE_TITLE_CATEGORY_DROPDOWN) {
				@Override
				public void onClickImpl(View _view, OLLAUIActionListenerCallback _callback) {
					SelectableCategoriesFetcher.this.actionOpenCategorySelectionPage();
					_callback.onUIActionCompleted();
				}
			});
		}
		
		/**
		 * Starts fetching the categories, the result comes through categoriesFetchResult()
		 */
		public void startFetchingCategories() {
			this.startFetchingCategoriesRun();
		}
		
		protected abstract void startFetchingCategoriesRun();
		
		protected abstract CategorySelectionSubPage createCategorySelectionSubPage();
		
		/**
		 * Keeps the fetched categories and shows them on the open category selection page
		 */
		public void categoriesFetchResult(List<SelectableCategory> categories) {
			CategorySelectionSubPage page;
			synchronized (this) {
				this.availableCategories = (categories == null) ? new ArrayList<SelectableCategory>() : new ArrayList<>(categories);
				page = this.categorySelectionSubPage;
			}
			if (page != null) {
				page.refreshUI();
			}
		}
		
		/**
		 * @return the categories fetched last (empty until a fetch ends)
		 */
		@NonNull
		public synchronized List<SelectableCategory> getAvailableCategories() {
			return new ArrayList<>(this.availableCategories);
		}
		
		public void actionOpenCategorySelectionPage() {
			this.mainView.openPage(this.createCategorySelectionSubPage());
		}
	}
}
