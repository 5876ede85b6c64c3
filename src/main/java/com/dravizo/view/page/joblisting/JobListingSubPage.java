/*
 * Lists campus job listings that match the current filter in a pull-to-refresh list. Its adapter
 * fetches pages by start and end index from the web service, sending the filter's request
 * parameters. The search action opens the filter page, and a changed filter applied there replaces
 * this page's filter and triggers a refresh. Tapping a row opens that listing's details and
 * reports it to analytics. A school change also refreshes the list, and refreshing does nothing
 * until the model has a school.
 */
package com.dravizo.view.page.joblisting;

import android.support.annotation.NonNull;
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
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.JobListing;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.request.get.JobListingGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.uicomponents.OLLListElementDisplay;

/**
 * The job listing sub-page : it shows the campus job listings matching the
 * current filter and lets the user open a listing's details.
 */
public class JobListingSubPage extends AbstractSubPage {

	/**
	 * Starts with all flags off and empty text, so every parameter is sent as null. It is only
	 * ever replaced as a whole, when the filter page applies a change.
	 */
	private JobListingFilter jobListingFilter = new JobListingFilter();

	private PullToRefreshListViewContainer jobListingListView;
	private AbstractFeedArrayAdapter<JobListing> jobListingListAdapter;

	public JobListingSubPage(MainView mainView) {
		super(mainView);
	}

	@Override
	public int getLayoutID() {
		return R.layout.subpage_joblisting;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.job_listing;
	}

	@Override
	protected void actionSearchButton(OLLAUIActionListenerCallback actionListener) {
		//open the filter sub page
		JobListingFilterSubPage subPage = new JobListingFilterSubPage(this.mainView, this.jobListingFilter) {
			@Override
			protected void filterChangeApplied(JobListingFilter newfilter) {
				JobListingSubPage.this.jobListingFilter = newfilter;
				JobListingSubPage.this.refreshUI();
			}
		};

		this.openPage(subPage);

		actionListener.onUIActionCompleted();
	}

	@Override
	public void initComponents(View view) {

		this.jobListingListView = ((PullToRefreshListViewContainer) view.findViewById(R.id.subpage_joblisting_pulllistview));
		this.jobListingListAdapter = new AbstractFeedArrayAdapter<JobListing>(this.controller.getMainActivity(), this.jobListingListView) {
			@Override
			protected int getObjectId(JobListing object) {
				// The listing id serves as the adapter's object id.
				return object.id;
			}

			@Override
			protected View createView(int position, JobListing item, ViewGroup parent, View reusedView) {
				// The row reads its listing through getItem(position), not through the item
				// argument.
				JobListing jobListing = getItem(position);
				return OLLListElementDisplay.getViewForListAdapter(JobListingSubPage.this.controller, reusedView, parent, new SimpleListElementDisplay.SLEDParams.Builder()
						.setIcon(new AndroidImageLoaderUtils.OLLLoadableImage(jobListing.store_logo_url))
						.setTitle(jobListing.title)
						.setLongDescription(jobListing.description)
						);
			}

			@Override
	        protected View getEmptyStateFooterView() {
	            // Footer shown when the list is empty, holding only the no-search-results text.
	            return createFooterView(JobListingSubPage.this.controller.getMainActivity(), null, JobListingSubPage.this.controller.getMainActivity().getString(R.string.no_search_results), null, null);
	        }

			@Override
			protected void refreshQuery(final int start, final int end, final Runnable preRunnable,final Runnable postRunnable) {
				// The filter is read each time a query runs, so the refresh after
				// filterChangeApplied already uses the new criteria.
				JobListingGetRequestParamSet getRequestParamSet = JobListingSubPage.this.jobListingFilter.toGetRequestParamSet();
				JobListingSubPage.this.controller.getWebserviceAPISubController().getCampusJobListing(start, end, getRequestParamSet,
						new GetRequestCallBack<ResourcesListResource<JobListing>>() {
					@Override
					protected void requestResult(ResourcesListResource<JobListing> result) {
						// Hands the result back to the adapter with the same range and runnables
						// it was asked for.
						queryResult(start, end, preRunnable,postRunnable, result);
					}
				});
			}

		};
		this.jobListingListView.setAdapter(this.jobListingListAdapter);
		this.jobListingListView.getListView().setOnItemClickListener(new OLLAOnItemClickListener(OLLAAppAction.ROW_SELECTION) {
			@Override
			protected void onItemClickImpl(AdapterView<?> parent, View view, int position, long id, OLLAUIActionListenerCallback actionListener) {
				// Reads the item from the list view's own adapter at the tapped position. A null
				// item opens nothing and reports nothing.
				JobListing joblisting = (JobListing) JobListingSubPage.this.jobListingListView.getListView().getAdapter().getItem(position);

				if (joblisting != null) {
					// Load a new page and give it the listing info
					JobListingDetailsSubPage subPage = new JobListingDetailsSubPage(JobListingSubPage.this.mainView, joblisting);
					JobListingSubPage.this.openPage(subPage);

					AnalyticsManager.EventPropertiesBuilder epBuilder = new AnalyticsManager.EventPropertiesBuilder();
					epBuilder.set(AnalyticsManager.EventProperties.OBJECT_NAME.friendlyName, joblisting.title);
					// The listing id and title go to the action listener as the analytics object
					// id and object name.
					actionListener.onUIActionCompleted(Integer.valueOf(joblisting.id), epBuilder.build());
				}
			}
		});

		// When stuff changes, refresh the UI
		this.addModelListener(new OLLModelAdapter(){
			@Override public void schoolChanged() {
				JobListingSubPage.this.refreshUI();
			}
		});

		refreshUI();
	}

	@Override
	public void refreshUI() {

		// With no school, nothing is loaded. The schoolChanged listener calls this again once the
		// school changes.
		if (this.controller.getModel().getSchoolInfo().getSchool() == null) {
			return;
		}

		this.jobListingListAdapter.refreshMostRecent();
	}

	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext () {
		return OLLAAppContext.JOB_LIST;
	}

}
