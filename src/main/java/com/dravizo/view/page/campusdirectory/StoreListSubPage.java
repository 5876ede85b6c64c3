/*
 * Lists stores in pages of 50 and opens a store's home page when a row is tapped. The list can be
 * filtered by category and by the text typed in the title search box. The search box builds no
 * results itself: it reloads the adapter, whose refreshQuery reads the current search text and the
 * first category id. Each row shows the store logo, name and description, plus a hint icon based
 * on the user's social group for that store in the model. A school change reloads the list, while
 * a group membership change only redraws the rows.
 */
package com.dravizo.view.page.campusdirectory;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnItemClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.AbstractFeedArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.AnalyticsManager;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.SocialGroup;
import com.dravizo.studentlifemobileapi.resource.Store;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Callback;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.store.StoreHomeSubPage;
import com.dravizo.view.uicomponents.OLLListElementDisplay;
import com.dravizo.view.uidatainfo.UITitleSearchInfo;

import java.util.ArrayList;
import java.util.List;

public class StoreListSubPage extends AbstractSubPage
{
    /**
     * Only the first element is sent to the server; an empty list means no category filter.
     */
    private final List<Integer> categoryIdList;
    
    private AbstractFeedArrayAdapter<Store> storeListAdapter;

    /**
     * Creates a {@link StoreListSubPage}
     * 
     * @param mainView
     * @param categoryId category to show on the page, if null => no category filter: show all.
     */
    public StoreListSubPage(MainView mainView, Integer categoryId)
    {
        // Delegates with a new empty list and then adds the category, so a null id gives the
        // unfiltered list.
        this(mainView, new ArrayList<Integer>());
        if (categoryId != null)
        {
            this.categoryIdList.add(categoryId);
        }
    }
    
    /**
     * Creates a {@link StoreListSubPage}
     * 
     * @param mainView
     * @param categoryIdList categories to show on the page, if empty => no category filter: show all.
     */
    public StoreListSubPage(MainView mainView, List<Integer> categoryIdList)
    {
        super(mainView);
        // The list is kept as passed; the single-category constructor relies on this to fill the
        // list it just created.
        this.categoryIdList = categoryIdList;
    }
    
    /**
     * Opens the store page for the given store
     * 
     * @param controller
     * @param store
     */
    private static void openStoreSubPage(OLLController controller, Store store)
    {
        MainView mainView = controller.getMainView();
        mainView.openPage(new StoreHomeSubPage(mainView, store.id));
    }
    
    /* (non-Javadoc)
     * @see com.dravizo.view.page.AbstractSubPage#getAnalyticsCurrentContext()
     */
    @Override
    @NonNull
    public OLLAAppContext getAnalyticsCurrentContext()
    {
        return OLLAAppContext.STORE_LIST;
    }
    
    @Override
    public int getLayoutID()
    {
        return R.layout.subpage_store_list;
    }

    @Override
    public void initComponents(View rootView)
    {
        PullToRefreshListViewContainer pulltorefreshlistview = (PullToRefreshListViewContainer) rootView.findViewById(R.id.subpage_store_list_pulltorefreshlistview);
        
        // Typed as Void because the search results are never used; the adapter itself is the
        // result list.
        UITitleSearchInfo<Void> uiSearchInfo = new UITitleSearchInfo<Void>(this.controller.getMainActivity(), this, rootView)
        {
            @Override
            protected void performSearch(String searchString, final Callback<List<Void>> callback)
            {
            	// we don't build a list because the adapter doesn't use the list
            	// Thus in our case we can just refresh the list adapter
                storeListAdapter.refreshMostRecent(new Runnable()
        		{
                	@Override
					public void run()
                	{
                		callback.result(null);
					}
        		});	
            }
            @Override
            protected void searchResultListChanged(List<Void> resultList) {}
            
        };
        
        this.storeListAdapter = new AbstractFeedArrayAdapter<Store>(this.controller.getMainActivity(), pulltorefreshlistview)
        {
            @Override
            protected int getListRefreshMostRecentItemCount()
            {
                // The same page size of 50 is used for the first load and for older pages.
                return 50;
            }
            @Override
            protected int getListRefreshOlderItemCount()
            {
                return 50;
            }

            @Override
            protected int getObjectId(Store object)
            {
                // Stores are identified to the base adapter by their server id.
                return object.id;
            }

            @Override
            protected void refreshQuery(final int fetchedCount, final int fetchCount,  final Runnable preRefreshRunnable, final Runnable postRefreshCompletedRunnable)
            {
                // Example: [5, 9] sends category 5, and an empty list sends null.
                Integer categoryID = StoreListSubPage.this.categoryIdList.isEmpty() ? null : StoreListSubPage.this.categoryIdList.get(0);
            	// fetchedCount goes to the server unchanged as the offset. The search text is read
            	// at request time, so each reload uses whatever is typed at that moment.
            	StoreListSubPage.this.controller.getWebserviceAPISubController().getStores(categoryID, fetchedCount, fetchCount, uiSearchInfo.getCurrentSearchText(), new GetRequestCallBack<ResourcesListResource<Store>>()
                {
                    @Override
                    protected void requestResult(ResourcesListResource<Store> query)
                    {
                    	queryResult(fetchedCount, fetchCount, preRefreshRunnable, postRefreshCompletedRunnable, query);    
                    }
                });
            }

            @Override
            protected View getEmptyStateFooterView()
            {
                // Shown when the list is empty, with the no-search-results text even when nothing
                // was searched.
                return createFooterView(StoreListSubPage.this.controller.getMainActivity(), null, StoreListSubPage.this.controller.getMainActivity().getString(R.string.no_search_results), null, null);
            }

            @Override
            protected View createView(int position, Store data, ViewGroup parent, @Nullable View recycledViewToPopulate)
            {
                Store store = this.getItem(position);
                
                // The group comes from the model, not from the store list, so this icon can change
                // without reloading the list.
                SocialGroup socialGroup = StoreListSubPage.this.controller.getModel().getUnreadContentCounter().getSocialGroupByStoreId(data.id);
                
                AndroidImageLoaderUtils.OLLLoadableImage memberTypeIcon;
                if (socialGroup == null)
                {
                    memberTypeIcon = null;
                }
                else
                {
                    // member_type 2 gets the special member icon and any other type the outline
                    // favorite icon; a store without a group gets no hint icon.
                    if (socialGroup.member_type == 2)
                    {
                        memberTypeIcon = new AndroidImageLoaderUtils.OLLLoadableImage(R.drawable.ic_special_member);
                    }
                    else
                    {
                        memberTypeIcon = new AndroidImageLoaderUtils.OLLLoadableImage(R.drawable.ic_favorite_outline);
                    }
                }
                
                SimpleListElementDisplay.SLEDParams.Builder sledParams =
                        new SimpleListElementDisplay.SLEDParams.Builder()
                                .setIcon(new AndroidImageLoaderUtils.OLLLoadableImage(store.logo_url))
                                .setHintIcon(memberTypeIcon)
                                .setTitle(store.getSecondaryName())
                                .setLongDescription(store.description);
                
				return OLLListElementDisplay.getViewForListAdapter(StoreListSubPage.this.controller, recycledViewToPopulate, parent, sledParams);
            }
            
        };
        pulltorefreshlistview.setAdapter(this.storeListAdapter);
        
        pulltorefreshlistview.getListView().setOnItemClickListener(new OLLAOnItemClickListener(OLLAAppAction.ROW_SELECTION)
        {
            @Override
            protected void onItemClickImpl(AdapterView<?> parent, View view, int position, long id, OLLAUIActionListenerCallback uiActionListenerCallback)
            {
                // The item is read from the list view's adapter. A null item is ignored, so
                // nothing opens and no analytics are sent.
                Store store = (Store) pulltorefreshlistview.getListView().getAdapter().getItem(position);
                if (store == null)
                {
                    return;
                }
                
                openStoreSubPage(StoreListSubPage.this.controller, store);
                
                AnalyticsManager.EventPropertiesBuilder epb = new AnalyticsManager.EventPropertiesBuilder();
                // Along with the store id, the analytics event carries the store name.
                epb.set(AnalyticsManager.EventProperties.OBJECT_NAME.friendlyName, store.name);
                uiActionListenerCallback.onUIActionCompleted(store.id, epb.build());
            }
        });
        
        // Scrolling the list hides the keyboard opened by the search field.
        pulltorefreshlistview.getListView().addOnScrollListenerHidingSoftKeyboard(uiSearchInfo.getSearchEditText()); 
        
        this.addModelListener(new OLLModelAdapter()
        {
            @Override
            public void schoolChanged()
            {
                // A school change reloads the stores from the top.
                StoreListSubPage.this.refreshUI();
            }
            
            @Override
            public void socialGroupsListChanged()
            {
                StoreListSubPage.this.controller.getMainActivity().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Redraws the rows so the membership icons update without a new request;
                        // it is posted to the UI thread because adapter changes must happen there.
                        StoreListSubPage.this.storeListAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
        
        this.refreshUI();
    }
    
    @Override
    public void refreshUI()
    {
    	// Replaces the parent refresh entirely and only reloads the top page; initComponents uses
    	// it for the first load too.
    	this.storeListAdapter.refreshMostRecent();
    }
}
