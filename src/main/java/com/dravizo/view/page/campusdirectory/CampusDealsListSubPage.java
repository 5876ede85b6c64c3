/*
 * Lists the deals of the campus stores in a pull-to-refresh list and opens a deal's detail page
 * when its row is tapped. The adapter asks the web service for a range of deals in refreshQuery
 * and returns the reply through queryResult. Each row shows the thumbnail, title and description.
 * The detail page gets both the store id and the deal id of the tapped deal. refreshUIRun reloads
 * the list from its most recent items.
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
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.Deal;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.store.DealDetailSubPage;
import com.dravizo.view.uicomponents.OLLListElementDisplay;

/**
 * Sub page listing the deals of all the stores of the campus
 */
public class CampusDealsListSubPage extends AbstractSubPage {
	
	// --- UI Components ---
	private AbstractFeedArrayAdapter<Deal> dealsListAdapter;
	
	public CampusDealsListSubPage(MainView _mainView) {
		super(_mainView);
	}
	
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.CAMPUS_DEALS_LIST;
	}
	
	@Override
	protected int getLayoutID() {
		return R.layout.subpage_campus_deals_list;
	}
	
	/**
	 * A fixed title from resources, unlike the campaign pages, which take their titles from names.
	 */
	@Override
	protected int getTitleStringResId() {
		return R.string.deals;
	}
	
	@Override
	protected void initComponents(View view) {
		final PullToRefreshListViewContainer dealsListView = (PullToRefreshListViewContainer) view.findViewById(R.id.subpage_campus_deals_list_pulllistview);
		
		this.dealsListAdapter = new AbstractFeedArrayAdapter<Deal>(this.controller.getMainActivity(), dealsListView) {
			
			@Override
			protected View createView(int _position, Deal _deal, ViewGroup _parent, View _convertView) {
				// Reads the deal by position rather than from the _deal argument.
				Deal deal = this.getItem(_position);
				
				SimpleListElementDisplay.SLEDParams.Builder builder = new SimpleListElementDisplay.SLEDParams.Builder()
						.setIcon(new AndroidImageLoaderUtils.OLLLoadableImage(deal.image_thumb_url))
						.setTitle(deal.title)
						.setLongDescription(deal.description);
				
				return OLLListElementDisplay.getViewForListAdapter(CampusDealsListSubPage.this.controller, _convertView, _parent, builder);
			}
			
			@Override
			protected int getObjectId(Deal _deal) {
				return _deal.id;
			}
			
			@Override
			protected View getEmptyStateFooterView() {
				return AbstractFeedArrayAdapter.createFooterView(CampusDealsListSubPage.this.controller.getMainActivity(), null,
						CampusDealsListSubPage.this.controller.getMainActivity().getString(R.string.no_search_results), null, null);
			}
			
			@Override
			protected void refreshQuery(final int _start, final int _end, final Runnable _preRunnable, final Runnable _postRunnable) {
				//no store: the deals of every store
				CampusDealsListSubPage.this.controller.getWebserviceAPISubController().getDeals(null, _start, _end, new GetRequestCallBack<ResourcesListResource<Deal>>() {
					@Override
					protected void requestResult(@Nullable ResourcesListResource<Deal> _resource) {
						queryResult(_start, _end, _preRunnable, _postRunnable, _resource);
					}
				});
			}
		};
		
		dealsListView.setAdapter(this.dealsListAdapter);
		dealsListView.getListView().setOnItemClickListener(new OLLAOnItemClickListener(OLLAAppAction.ROW_SELECTION) {
			@Override
			protected void onItemClickImpl(AdapterView<?> _parent, View _view, int _position, long _id, OLLAUIActionListenerCallback _callback) {
				Object item = dealsListView.getListView().getItemAtPosition(_position);
				// The cast below depends on this check.
				if (!(item instanceof Deal)) {
					// Clicked header or footer
					return;
				}
				
				Deal deal = (Deal) item;
				// DealDetailSubPage takes the store id before the deal id. No login check guards
				// this tap.
				CampusDealsListSubPage.this.openPage(new DealDetailSubPage(CampusDealsListSubPage.this.mainView, deal.store_id, deal.id));
				_callback.onUIActionCompleted(deal.id);
			}
		});
		
		// Comes after the adapter is set, because refreshUIRun uses dealsListAdapter.
		this.refreshUI();
	}
	
	@Override
	protected void refreshUIRun() {
		this.dealsListAdapter.refreshMostRecent();
	}
}
