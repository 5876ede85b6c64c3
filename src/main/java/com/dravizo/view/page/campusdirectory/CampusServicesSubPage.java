/*
 * Lists a school's campus services, with category filtering and keyword search. initComponents
 * builds the category fetcher, a paged adapter whose refreshQuery calls the web service with the
 * current category ids, exclude list and keyword, a search header, and a row click handler that
 * opens CampusServiceSubPage; it then calls refreshUI. The first refreshUIImpl fetches the
 * categories, and each refresh after that reloads the list. refreshEndRunnable holds the caller's
 * end-of-refresh callback until a categories result or a list query answer arrives. The include
 * and exclude id lists filter the categories offered, and they are also sent with the services
 * query.
 */
package com.dravizo.view.page.campusdirectory;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnItemClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.AbstractFeedArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.OLLAListView;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay;
import com.dravizo.controller.service.AnalyticsManager;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.CampusService;
import com.dravizo.studentlifemobileapi.resource.CampusServiceCategory;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.School;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Callback;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.categories.CategorySelectionSubPage;
import com.dravizo.view.uicomponents.OLLListElementDisplay;
import com.dravizo.view.uidatainfo.UITitleSearchInfo;

import java.util.ArrayList;
import java.util.List;

public class CampusServicesSubPage extends AbstractSubPage {
	
	/**
	 * Set after the first categories result; until then refreshUIImpl fetches categories instead
	 * of reloading the list.
	 */
	private boolean categoriesFetched = false;		
	private CategorySelectionSubPage.SelectableCategoriesFetcher categoriesFetcher = null;
	
	/**
	 * Starts empty, not null, so the length checks in refreshQuery and performSearch work before
	 * any search.
	 */
	private String campusServicesSearchText = "";
	
	/**
	 * The pending end-of-refresh callback from refreshUIImpl; it is cleared as soon as it is
	 * posted, so it runs at most once.
	 */
	private Runnable refreshEndRunnable = null;
	
	/**
	 * Null means no single category is chosen, so the query falls back to the include list.
	 */
	private Integer selectedCategory = null;

	private UITitleSearchInfo<Void> uiSearchInfo;
	private OLLAListView servicesListView;
	private AbstractFeedArrayAdapter<CampusService> servicesListAdapter;
	
	/**
	 * Never null, because the constructor replaces a null list with an empty one; an empty include
	 * list puts no include restriction on categories.
	 */
	@NonNull private final List<Integer> filteredIncludeCategoryIdList;
	@NonNull private final List<Integer> filteredExcludeCategoryIdList;
    public CampusServicesSubPage(MainView _mainView, 
			@Nullable List<Integer> _filteredIncludeCategoryIdList,
			@Nullable List<Integer> _filteredExcludeCategoryIdList) {
		super(_mainView);
		if (_filteredIncludeCategoryIdList == null) {
			this.filteredIncludeCategoryIdList = new ArrayList<Integer>();
		}
		else {
			// The caller's list reference is stored as is, so later changes the caller makes to it
			// affect filtering.
			this.filteredIncludeCategoryIdList = _filteredIncludeCategoryIdList;
		}
		if (_filteredExcludeCategoryIdList == null) {
			this.filteredExcludeCategoryIdList = new ArrayList<Integer>();
		}
		else {
			this.filteredExcludeCategoryIdList = _filteredExcludeCategoryIdList;
		}
	}

	private void initCategoriesFetcher() {
    	this.categoriesFetcher = new CategorySelectionSubPage.SelectableCategoriesFetcher(this.mainView, this, this.getTitleString()) {
			@Override
			public void categoriesFetchResult(List<CategorySelectionSubPage.SelectableCategory> categories) {
				// The order matters: the pending end runnable is released before refreshUI,
				// because refreshUI stores a new one that must not be consumed early. Since
				// categoriesFetched is now true, refreshUI reloads the list.
				super.categoriesFetchResult(categories);
				categoriesFetched = true;
				runAndDisposeRefreshEndRunnable();
				CampusServicesSubPage.this.refreshUI();
			}
			
			@Override
			protected void startFetchingCategoriesRun () {
				School school = controller.getModel().getSchoolInfo().getSchool();
        		// With no school, an empty category list is reported so the page still finishes
        		// its refresh.
        		if (school == null) {
        			this.categoriesFetchResult(new ArrayList<CategorySelectionSubPage.SelectableCategory>());
        		}
        		else {
        			controller.getWebserviceAPISubController().getCampusServicesCategories(school.id, new GetRequestCallBack<ResourcesListResource<CampusServiceCategory>>() {
        				@Override
        				protected void requestResult(ResourcesListResource<CampusServiceCategory> resource) {
        					List<CategorySelectionSubPage.SelectableCategory> selectableCategories = new ArrayList<>();
        					// A null resource, as after a failed request, leaves the category list
        					// empty.
        					if (resource != null) {
	        					for (CampusServiceCategory category : resource.resourcesList) {
	        						if (!isCategoryFiltered(category.id)) {
		        						selectableCategories.add(new CategorySelectionSubPage.SelectableCategory(category.id, category.name));
	        						}
	        					}
        					}
        					categoriesFetchResult(selectableCategories);
        				}
        			});
        		}
			}
			
			
			@Override
			protected CategorySelectionSubPage createCategorySelectionSubPage() {
				// The selection page opens with the current selectedCategory.
				return new CategorySelectionSubPage(CampusServicesSubPage.this.mainView, this, CampusServicesSubPage.this.selectedCategory) {
					@Override
					protected void categorySelected(Integer selectedCategoryId) {
						CampusServicesSubPage.this.selectedCategory = selectedCategoryId;
						// The hint is updated first so it names the chosen category while the list
						// reloads.
						updateSearchEditTextHint();
						CampusServicesSubPage.this.refreshUI();
					}
				};
			}
		};
	}
	

	/**
	 * For example, with include [3, 5] and exclude [5]: id 3 passes, 5 is filtered by the exclude
	 * list, and 7 is filtered because it is not in the include list. With an empty include list,
	 * only the exclude list applies.
	 */
	private boolean isCategoryFiltered (int categoryId) {
		if (!this.filteredIncludeCategoryIdList.isEmpty()) {
			if (!this.filteredIncludeCategoryIdList.contains(categoryId)) return true;
		}
		if (this.filteredExcludeCategoryIdList.contains(categoryId)) {
			return true;
		}
		
		return false;
	}
	
	private void runAndDisposeRefreshEndRunnable () {
		if (this.refreshEndRunnable != null) {
			final Runnable r = this.refreshEndRunnable;
			// The callback is captured in r and the field is cleared at once, so a second call
			// before the post runs cannot run it again.
			this.controller.getMainActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					r.run();
				}
			});
			this.refreshEndRunnable = null;
		}
	}
	
	@Override
	protected void refreshUIImpl(Runnable _refreshEndRunnable) {
		// Stored before any branch so that every path can release it.
		this.refreshEndRunnable = _refreshEndRunnable;
		// categoriesFetcher stays null until initComponents runs.
		if (this.categoriesFetcher == null) {
			//the ui is not initialized yet, only end the refresh
			this.runAndDisposeRefreshEndRunnable();
			return;
		}
		
		if (this.categoriesFetched) {
			// Empties the shown rows before asking the adapter for fresh results.
			this.servicesListAdapter.clear();
			this.servicesListAdapter.notifyDataSetChanged();
			this.servicesListAdapter.refreshMostRecent();
		}
		else {
			this.categoriesFetcher.startFetchingCategories();
		}
    }
	
	@Override
	public int getLayoutID() {
		return R.layout.subpage_campus_services;
	}
	
	@Override
	protected int getSoftInputMode () {
		return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
	}

	@Override
	protected int getTitleStringResId () {
		return R.string.campus_directory;
	}

	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext () {
		return OLLAAppContext.CAMPUS_SERVICE_LIST;
	}

	@Override
	public void initComponents (View view) {

		this.initCategoriesFetcher();

		//services list view setup
		this.servicesListView = (OLLAListView) view.findViewById(R.id.subpage_campus_services_listview);
		
		this.servicesListAdapter = new AbstractFeedArrayAdapter<CampusService>(this.controller.getMainActivity(), this.servicesListView) {
			
			
			@Override
			protected int getObjectId (CampusService object) {
				return object.id;
			}
			
			@Override
			protected void refreshQuery (final int start, final int end, final Runnable preRunnable, final Runnable postRunnable) {
				School school = controller.getModel().getSchoolInfo().getSchool();
        		if (school == null) {
        			// With no school, the query ends without a resource and the pending refresh
        			// end is released.
        			this.queryResult(start, end, preRunnable, postRunnable);
        			runAndDisposeRefreshEndRunnable();
        		}
        		else {
        			// Keywords shorter than 3 characters are sent as null: "ab" queries with no
        			// text filter, while "abc" is sent.
        			String serachKeyword = (campusServicesSearchText.length() < 3 ? null : campusServicesSearchText);
        			String excludeCategoryIdList = Utils.objectCollectionToString(filteredExcludeCategoryIdList);
        			String categoryIdsList;
        			// A selected category replaces the include list. For example, selectedCategory
        			// 4 sends "4" alone; with nothing selected, the whole include list is sent.
        			if (selectedCategory == null) {
        				categoryIdsList = Utils.objectCollectionToString(filteredIncludeCategoryIdList);
        			}
        			else {
        				categoryIdsList = "" + String.valueOf(selectedCategory);
        			}
        			
        			controller.getWebserviceAPISubController().getCampusServices(school.id,
                			categoryIdsList, excludeCategoryIdList, serachKeyword, start, end,
                			new GetRequestCallBack<ResourcesListResource<CampusService>>() {
        				@Override
        				protected void requestResult(ResourcesListResource<CampusService> resource) {
        					// The resource is passed even when null; the pending refresh end is
        					// released after the adapter gets the answer.
        					queryResult(start, end, preRunnable, postRunnable, resource);
        					runAndDisposeRefreshEndRunnable();
        				}
                	});
        		}
			}

			@Override
			protected View createView (int currentPosition, CampusService resource, ViewGroup parent, View convertView) {
				// The row is read from the adapter by position rather than from the resource
				// parameter.
				CampusService campusService = this.getItem(currentPosition);
				return OLLListElementDisplay.getViewForListAdapter(controller, convertView, parent, new SimpleListElementDisplay.SLEDParams.Builder()
						.setIcon(new AndroidImageLoaderUtils.OLLLoadableImage(campusService.logo_url))
						.setTitle(campusService.getSecondaryName())
						.setLongDescription(campusService.description));
			}
			
			@Override
			protected View getEmptyStateFooterView () {
				return AbstractFeedArrayAdapter.createFooterView(controller.getMainActivity(), null, controller.getMainActivity().getString(R.string.no_search_results), null, null);
			}
		};
		
		
		this.uiSearchInfo = new UITitleSearchInfo<Void>(this.controller.getMainActivity(), this, view) {
			
			@Override
			protected void performSearch (String searchText, final Callback<List<Void>> resultCallback) {
				String previousSearchText = campusServicesSearchText; 
				// Stored before the check so the next refreshQuery sees the new text.
				campusServicesSearchText = searchText;
				
				// When both texts are under 3 characters, both would query with a null keyword, so
				// reloading is skipped. For example, "a" to "ab" does nothing, "ab" to "abc"
				// reloads, and "abc" to "ab" reloads to drop the keyword.
				if (previousSearchText.length() < 3 && searchText.length() < 3) {
					resultCallback.result(null);
					return;
				}
				
				// The search callback is answered only after the reload finishes.
				servicesListAdapter.refreshMostRecent(new Runnable() {
					@Override
					public void run() {
						resultCallback.result(null);
					}
				});
			}
			
			@Override
			protected void searchResultListChanged (List<Void> queryResult) {
				//we don't care about results
			}
			
		};
		
		// No category is selected yet, so the hint uses the page title unless a category matches
		// the null selection.
		this.updateSearchEditTextHint();
		
		
		
		this.servicesListView.addOnScrollListener(this.uiSearchInfo.getOnListViewScrollListener());
		this.servicesListView.setAdapter(this.servicesListAdapter);
        this.servicesListView.setOnItemClickListener(new OLLAOnItemClickListener(OLLAAppAction.ROW_SELECTION) {
			@Override
			protected void onItemClickImpl(AdapterView<?> parent, View view, int position, long arg3, OLLAUIActionListenerCallback callback) {
				CampusService campusService = (CampusService) servicesListView.getAdapter().getItem(position);
				// Rows with no service object are ignored, with no page opened and no analytics
				// sent.
				if (campusService == null) return;

				// Passes the loaded service so the detail page does not fetch it again by id.
				openPage(new CampusServiceSubPage(mainView, campusService));
				AnalyticsManager.EventPropertiesBuilder analyticBuilder = new AnalyticsManager.EventPropertiesBuilder();
				analyticBuilder.set(AnalyticsManager.EventProperties.OBJECT_NAME.friendlyName, campusService.name);
				// Reports the row action with the service id and name.
				callback.onUIActionCompleted(campusService.id, analyticBuilder.build());
			}
		});
		
        this.addModelListener(new OLLModelAdapter() {

        	@Override
        	public void schoolChanged () {
        		// categoriesFetched is already true by then, so a school change reloads only the
        		// services list and keeps the earlier categories.
        		refreshUI();
        	}
        	
         });
        
        // The first refresh starts the categories fetch; the list loads once those categories
        // arrive.
        this.refreshUI();
	}
	
	
	private void updateSearchEditTextHint () {
		// Setting the hint changes a view, so the work is posted to the UI thread.
		this.controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				updateSearchEditTextHintRun();
				
			}
		});
	}
	
	private void updateSearchEditTextHintRun () {
		String categoryName = this.getTitleString();
		
		if (this.categoriesFetcher != null) {
			List<CategorySelectionSubPage.SelectableCategory> c = this.categoriesFetcher.getAvailableCategories();
			for (CategorySelectionSubPage.SelectableCategory category : c) {
				// The first category whose id equals selectedCategory supplies the name; with no
				// match, the page title stays.
				if (Utils.isObjectsEqual(category.categoryId, this.selectedCategory)) {
					categoryName = category.categoryName;
					break;
				}
			}
		}
		
		// The hint is the search_in_x string filled with the category name or the page title.
		this.uiSearchInfo.getSearchEditText().setHint(this.controller.getMainActivity().getString(R.string.search_in_x, categoryName));
	}
}
