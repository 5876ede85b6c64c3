/*
 * Lists the school campaigns in a pull-to-refresh list fed by an AbstractFeedArrayAdapter. The
 * adapter asks the web service for a range of campaigns in refreshQuery and hands the reply back
 * through queryResult. Each row shows the campaign image, name and description. A tap on a
 * campaign row opens SchoolCampaignDetailsSubPage with the campaign id and name, unless
 * actionIsPromptForLoginIfNecessary returns true, and reports the campaign name as an analytics
 * property. refreshUIRun reloads the list from its most recent items.
 */
package com.dravizo.view.page.campaign;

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
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.SchoolCampaign;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.uicomponents.OLLListElementDisplay;

/**
 * Sub page listing the campaigns of the school
 */
public class SchoolCampaignsSubPage extends AbstractSubPage {
	
	// --- UI Components ---
	private AbstractFeedArrayAdapter<SchoolCampaign> campaignsListAdapter;
	
	public SchoolCampaignsSubPage(MainView _mainView) {
		super(_mainView);
	}
	
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.CAMPAIGN_LIST;
	}
	
	@Override
	protected int getLayoutID() {
		return R.layout.subpage_school_campaigns;
	}
	
	@Override
	protected void initComponents(View view) {
		// A final local, so the adapter and the click listener below can both reach the list
		// container.
		final PullToRefreshListViewContainer campaignsListView = (PullToRefreshListViewContainer) view.findViewById(R.id.subpage_school_campaigns_pulllistview);
		
		this.campaignsListAdapter = new AbstractFeedArrayAdapter<SchoolCampaign>(this.controller.getMainActivity(), campaignsListView) {
			
			@Override
			protected View createView(int _position, SchoolCampaign _campaign, ViewGroup _parent, View _convertView) {
				// Reads the campaign from the adapter by position instead of using the _campaign
				// argument.
				SchoolCampaign campaign = this.getItem(_position);
				
				SimpleListElementDisplay.SLEDParams.Builder builder = new SimpleListElementDisplay.SLEDParams.Builder()
						.setIcon(Utils.isStringNullOrEmpty(campaign.campaign_image_url) ? null : new AndroidImageLoaderUtils.OLLLoadableImage(campaign.campaign_image_url))
						.setTitle(campaign.name)
						.setLongDescription(campaign.description);
				
				return OLLListElementDisplay.getViewForListAdapter(SchoolCampaignsSubPage.this.controller, _convertView, _parent, builder);
			}
			
			// Gives the adapter the campaign id of each item.
			@Override
			protected int getObjectId(SchoolCampaign _campaign) {
				return _campaign.id;
			}
			
			@Override
			protected View getEmptyStateFooterView() {
				return AbstractFeedArrayAdapter.createFooterView(SchoolCampaignsSubPage.this.controller.getMainActivity(), null,
						SchoolCampaignsSubPage.this.controller.getMainActivity().getString(R.string.no_search_results), null, null);
			}
			
			@Override
			protected void refreshQuery(final int _start, final int _end, final Runnable _preRunnable, final Runnable _postRunnable) {
				//the web service reads the two ints as the start and end of the list
				SchoolCampaignsSubPage.this.controller.getWebserviceAPISubController().getSchoolCampaigns(_start, _end, new GetRequestCallBack<ResourcesListResource<SchoolCampaign>>() {
					@Override
					protected void requestResult(@Nullable ResourcesListResource<SchoolCampaign> _resource) {
						// Hands the reply, which may be null, back to the adapter with the same
						// range and runnables it queried with.
						queryResult(_start, _end, _preRunnable, _postRunnable, _resource);
					}
				});
			}
		};
		
		campaignsListView.setAdapter(this.campaignsListAdapter);
		campaignsListView.getListView().setOnItemClickListener(new OLLAOnItemClickListener(OLLAAppAction.ROW_SELECTION) {
			@Override
			protected void onItemClickImpl(AdapterView<?> _parent, View _view, int _position, long _id, OLLAUIActionListenerCallback _callback) {
				Object item = campaignsListView.getListView().getItemAtPosition(_position);
				// The cast below depends on this check.
				if (!(item instanceof SchoolCampaign)) {
					// Clicked header or footer
					return;
				}
				
				//as for the campaign links, the details need a signed in user
				if (SchoolCampaignsSubPage.this.controller.actionIsPromptForLoginIfNecessary()) {
					return;
				}
				
				SchoolCampaign campaign = (SchoolCampaign) item;
				SchoolCampaignDetailsSubPage detailsPage = new SchoolCampaignDetailsSubPage(SchoolCampaignsSubPage.this.mainView, campaign.id);
				// The title is set from the list item before the page opens, so the details page
				// has one while its own request runs. refreshRun later sets it again from the
				// fetched campaign.
				detailsPage.setTitleString(campaign.name);
				SchoolCampaignsSubPage.this.openPage(detailsPage);
				
				// Unlike the advisor and deal lists, the completion here carries the campaign name
				// as an extra property besides the id.
				AnalyticsManager.EventPropertiesBuilder properties = new AnalyticsManager.EventPropertiesBuilder();
				properties.set(AnalyticsManager.EventProperties.OBJECT_NAME.friendlyName, campaign.name);
				_callback.onUIActionCompleted(campaign.id, properties.build());
			}
		});
		
		// Comes after the adapter is set on the list, because refreshUIRun dereferences
		// campaignsListAdapter.
		this.refreshUI();
	}
	
	@Override
	protected void refreshUIRun() {
		this.campaignsListAdapter.refreshMostRecent();
	}
}
