/*
 * Shows a paged, pull-to-refresh list of campus tours from the web service and opens a tapped tour
 * in the map tour page. initComponents builds a feed adapter whose refreshQuery requests the range
 * _start to _end with getCampusTours. It then hands the response, together with the pre and post
 * runnables it received, back to the adapter's queryResult. Each row shows the tour's picture when
 * it has a URL, its name and its description. refreshUIRun is first reached through the refreshUI
 * call at the end of initComponents and only asks the adapter to reload its most recent items.
 */
package com.dravizo.view.page.challenges;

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
import com.dravizo.controller.service.AnalyticsManager;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.CampusTour;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.map.CampusTourSubPage;
import com.dravizo.view.uicomponents.OLLListElementDisplay;

/**
 * Sub page listing the campus tours, a tapped tour opens on the map
 */
public class CampusToursSubPage extends AbstractSubPage {
	
	// --- UI Components ---
	private AbstractFeedArrayAdapter<CampusTour> toursListAdapter;
	
	public CampusToursSubPage(MainView _mainView) {
		super(_mainView);
	}
	
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.CAMPUS_TOURS_LIST;
	}
	
	@Override
	protected int getLayoutID() {
		return R.layout.subpage_campus_tours;
	}
	
	@Override
	protected void initComponents(View view) {
		final PullToRefreshListViewContainer toursListView = (PullToRefreshListViewContainer) view.findViewById(R.id.subpage_campus_tours_pulllistview);
		
		// The adapter must be assigned before refreshUI runs at the end of initComponents, because
		// refreshUIRun dereferences it.
		this.toursListAdapter = new AbstractFeedArrayAdapter<CampusTour>(this.controller.getMainActivity(), toursListView) {
			
			@Override
			protected View createView(int _position, CampusTour _tour, ViewGroup _parent, View _convertView) {
				// The row is read back from the adapter by position instead of from the _tour
				// argument.
				CampusTour tour = this.getItem(_position);
				
				// A null or empty img_url gives the row no icon at all rather than an image loader
				// for an empty URL.
				SimpleListElementDisplay.SLEDParams.Builder builder = new SimpleListElementDisplay.SLEDParams.Builder()
						.setIcon(Utils.isStringNullOrEmpty(tour.img_url) ? null : new AndroidImageLoaderUtils.OLLLoadableImage(tour.img_url))
						.setTitle(tour.name)
						.setLongDescription(tour.description);
				
				return OLLListElementDisplay.getViewForListAdapter(CampusToursSubPage.this.controller, _convertView, _parent, builder);
			}
			
			@Override
			protected int getObjectId(CampusTour _tour) {
				// The adapter receives the tour id as each item's identity.
				return _tour.id;
			}
			
			@Override
			protected View getEmptyStateFooterView() {
				// The empty-state footer reuses the no_search_results text and passes null for its
				// other optional arguments.
				return AbstractFeedArrayAdapter.createFooterView(CampusToursSubPage.this.controller.getMainActivity(), null,
						CampusToursSubPage.this.controller.getMainActivity().getString(R.string.no_search_results), null, null);
			}
			
			@Override
			protected void refreshQuery(final int _start, final int _end, final Runnable _preRunnable, final Runnable _postRunnable) {
				CampusToursSubPage.this.controller.getWebserviceAPISubController().getCampusTours(_start, _end, new GetRequestCallBack<ResourcesListResource<CampusTour>>() {
					@Override
					protected void requestResult(@Nullable ResourcesListResource<CampusTour> _resource) {
						// A failed request delivers a null _resource, which is passed on to
						// queryResult unchanged with the same range and runnables.
						queryResult(_start, _end, _preRunnable, _postRunnable, _resource);
					}
				});
			}
		};
		
		toursListView.setAdapter(this.toursListAdapter);
		toursListView.getListView().setOnItemClickListener(new OLLAOnItemClickListener(OLLAAppAction.ROW_SELECTION) {
			@Override
			protected void onItemClickImpl(AdapterView<?> _parent, View _view, int _position, long _id, OLLAUIActionListenerCallback _callback) {
				// Positions are resolved on the inner list view, where header and footer rows also
				// take positions.
				Object item = toursListView.getListView().getItemAtPosition(_position);
				if (!(item instanceof CampusTour)) {
					// Clicked header or footer
					return;
				}
				
				CampusTour tour = (CampusTour) item;
				CampusToursSubPage.this.openPage(new CampusTourSubPage(CampusToursSubPage.this.mainView, tour));
				
				// After the tour page is opened, the action is completed with the tour id and the
				// tour name set as the OBJECT_NAME event property.
				AnalyticsManager.EventPropertiesBuilder properties = new AnalyticsManager.EventPropertiesBuilder();
				properties.set(AnalyticsManager.EventProperties.OBJECT_NAME.friendlyName, tour.name);
				_callback.onUIActionCompleted(tour.id, properties.build());
			}
		});
		
		// Triggers the first load of the list once the adapter and click listener are in place.
		this.refreshUI();
	}
	
	@Override
	protected void refreshUIRun() {
		// Reloads only the newest range of tours through refreshQuery.
		this.toursListAdapter.refreshMostRecent();
	}
}
