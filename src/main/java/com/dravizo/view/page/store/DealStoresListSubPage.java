/*
 * Lists the deals of a single store in a pull-to-refresh list that loads deals in ranges from the
 * web service. When the adapter asks for a range through refreshQuery, the page requests that
 * start-to-end slice of the store's deals and hands the response, even a null one, back to
 * queryResult with the adapter's runnables. Tapping a row opens DealDetailSubPage with the store
 * already loaded. initComponents finishes by calling refreshUI, and refreshUIRun asks the adapter
 * to refresh its most recent entries.
 */
package com.dravizo.view.page.store;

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
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.Deal;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.Store;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;

public class DealStoresListSubPage extends AbstractSubPage {
	
	@NonNull
	private final Store store;

	// --- UI Components ---
	private AbstractFeedArrayAdapter<Deal> mainListAdapter;
	
	/**
	 * The store must be non-null because its id is used for every deals request and is handed to
	 * the detail page.
	 */
	DealStoresListSubPage(MainView mainView, @NonNull Store _store) {
		super(mainView);
		this.store = _store;
	}

	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.STORE_DEALS_LIST;
	}
	
	@Override
	protected int getLayoutID() {
		return R.layout.subpage_deal_stores_list;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.deals;
	}

	@Override
	protected void initComponents(View view) {
		PullToRefreshListViewContainer mainListView = (PullToRefreshListViewContainer) view.findViewById(R.id.subpage_deal_stores_list_pulllistview);

		this.mainListAdapter = new AbstractFeedArrayAdapter<Deal>(controller.getMainActivity(), mainListView) {
			
			@Override
			protected View createView(int position, Deal deal, ViewGroup parent, View convertView) {
				SimpleListElementDisplay.SLEDParams.Builder sledBuilder = new SimpleListElementDisplay.SLEDParams.Builder();
				
				// The deal's thumbnail becomes the row icon, with the title and description below
				// it.
				AndroidImageLoaderUtils.OLLLoadableImage loadableImage = new AndroidImageLoaderUtils.OLLLoadableImage(deal.image_thumb_url);
				sledBuilder.setIcon(loadableImage);

				sledBuilder.setTitle(deal.title);
				sledBuilder.setLongDescription(deal.description);

				return SimpleListElementDisplay.getViewForListAdapter(DealStoresListSubPage.this.controller.getMainActivity(), convertView, parent, sledBuilder);
			}
			
			@Override
			protected int getObjectId(Deal deal) {
				// Gives the adapter the deal id of each row.
				return deal.id;
			}
			
			@Override
			protected void refreshQuery(final int _start, final int _end, final Runnable _preRunnable, final Runnable _postRunnable) {
				// The requested range is passed through unchanged. The callback returns the same
				// range and runnables so the adapter can match the response to its request.
				DealStoresListSubPage.this.controller.getWebserviceAPISubController().getDeals(DealStoresListSubPage.this.store.id, _start, _end, new GetRequestCallBack<ResourcesListResource<Deal>>() {
					@Override
					protected void requestResult(@Nullable ResourcesListResource<Deal> resource) {
						queryResult(_start, _end, _preRunnable, _postRunnable, resource);
					}
				});
			}
		};		
		
		mainListView.setAdapter(this.mainListAdapter);
		mainListView.getListView().setOnItemClickListener(new OLLAOnItemClickListener(OLLAAppAction.ROW_SELECTION) {
			@Override
			protected void onItemClickImpl(AdapterView<?> parent, View view, int position, long id, OLLAUIActionListenerCallback callback) {
				Object item = mainListView.getListView().getItemAtPosition(position);
				
				// Rows that are not a Deal, such as the pull-to-refresh header or footer, are
				// ignored.
				if (!(item instanceof Deal)) {
					// Clicked header or footer
					return;
				}
				
				Deal deal = (Deal) item;
				
				// Passes the full store rather than its id, so the detail page does not request it
				// again.
				DealStoresListSubPage.this.openPage(new DealDetailSubPage(DealStoresListSubPage.this.mainView, DealStoresListSubPage.this.store, deal.id));
				callback.onUIActionCompleted();
			}
		});
		
		// The first load is triggered only after the adapter and click listener are attached to
		// the list.
		this.refreshUI();
	}
	
	@Override
	protected void refreshUIRun() {
		this.mainListAdapter.refreshMostRecent();
	}
	

}
