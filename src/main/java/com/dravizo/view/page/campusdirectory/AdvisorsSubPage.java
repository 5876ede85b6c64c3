/*
 * Lists the school advisors in a pull-to-refresh list and lets the user contact one by tapping its
 * row. The adapter asks the web service for a range of advisors in refreshQuery and returns the
 * reply through queryResult. Each row shows the advisor name, with the phone and email as
 * descriptions. A tap on an advisor row goes to the static advisorClickedAction, which builds a
 * centered multi-choice dialog with one choice per contact value. refreshUIRun reloads the list
 * from its most recent items.
 */
package com.dravizo.view.page.campusdirectory;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnItemClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.AbstractFeedArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.Advisor;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.uicomponents.OLLListElementDisplay;

/**
 * Sub page listing the advisors of the school
 */
public class AdvisorsSubPage extends AbstractSubPage {
	
	// --- UI Components ---
	private AbstractFeedArrayAdapter<Advisor> advisorsListAdapter;
	
	public AdvisorsSubPage(MainView _mainView) {
		super(_mainView);
	}
	
	/**
	 * Lets the user contact the advisor: call its phone or write to its email address
	 */
	public static void advisorClickedAction(final OLLController _controller, @NonNull final Advisor _advisor) {
		if (Utils.isStringNullOrEmpty(_advisor.phone) && Utils.isStringNullOrEmpty(_advisor.email)) {
			//no way to contact the advisor
			return;
		}
		
		AndroidUtils.OLLMultiChoiceDialogParams params = new AndroidUtils.OLLMultiChoiceDialogParams(_controller.getMainActivity(), AndroidUtils.OLLMultiChoiceDialogParams.MULTI_CHOICE_DIALOG_STYLE_CENTERED);
		params.setTitle(_advisor.name);
		
		if (!Utils.isStringNullOrEmpty(_advisor.phone)) {
			// Each choice has its own analytics action, shows the contact value itself as its
			// name, and starts the call or mail when picked.
			params.addChoice(OLLAAppAction.ADVISOR_CONTACT_PHONE).setName(_advisor.phone).setRunnable(new Runnable() {
				@Override
				public void run() {
					_controller.startCall(_advisor.phone);
				}
			});
		}
		if (!Utils.isStringNullOrEmpty(_advisor.email)) {
			params.addChoice(OLLAAppAction.ADVISOR_CONTACT_EMAIL).setName(_advisor.email).setRunnable(new Runnable() {
				@Override
				public void run() {
					_controller.startMail(_advisor.email);
				}
			});
		}
		
		AndroidUtils.showMultiChoiceDialog(params);
	}
	
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.ADVISORS;
	}
	
	@Override
	protected int getLayoutID() {
		return R.layout.subpage_advisors;
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.advisors;
	}
	
	@Override
	protected void initComponents(View view) {
		final PullToRefreshListViewContainer advisorsListView = (PullToRefreshListViewContainer) view.findViewById(R.id.subpage_advisors_pulllistview);
		
		this.advisorsListAdapter = new AbstractFeedArrayAdapter<Advisor>(this.controller.getMainActivity(), advisorsListView) {
			
			@Override
			protected View createView(int _position, Advisor _advisor, ViewGroup _parent, View _convertView) {
				Advisor advisor = this.getItem(_position);
				
				// Null and empty phone or email values are both passed as null, so the row builder
				// sees a single form for a missing value.
				SimpleListElementDisplay.SLEDParams.Builder builder = new SimpleListElementDisplay.SLEDParams.Builder()
						.setTitle(advisor.name)
						.setShortDescription(Utils.isStringNullOrEmpty(advisor.phone) ? null : advisor.phone)
						.setLongDescription(Utils.isStringNullOrEmpty(advisor.email) ? null : advisor.email);
				
				return OLLListElementDisplay.getViewForListAdapter(AdvisorsSubPage.this.controller, _convertView, _parent, builder);
			}
			
			@Override
			protected int getObjectId(Advisor _advisor) {
				return _advisor.id;
			}
			
			@Override
			protected View getEmptyStateFooterView() {
				return AbstractFeedArrayAdapter.createFooterView(AdvisorsSubPage.this.controller.getMainActivity(), null,
						AdvisorsSubPage.this.controller.getMainActivity().getString(R.string.no_search_results), null, null);
			}
			
			@Override
			protected void refreshQuery(final int _start, final int _end, final Runnable _preRunnable, final Runnable _postRunnable) {
				//no calendar: the advisors of the school
				AdvisorsSubPage.this.controller.getWebserviceAPISubController().getAdvisors(_start, _end, null, new GetRequestCallBack<ResourcesListResource<Advisor>>() {
					@Override
					protected void requestResult(@Nullable ResourcesListResource<Advisor> _resource) {
						queryResult(_start, _end, _preRunnable, _postRunnable, _resource);
					}
				});
			}
		};
		
		advisorsListView.setAdapter(this.advisorsListAdapter);
		advisorsListView.getListView().setOnItemClickListener(new OLLAOnItemClickListener(OLLAAppAction.ROW_SELECTION) {
			@Override
			protected void onItemClickImpl(AdapterView<?> _parent, View _view, int _position, long _id, OLLAUIActionListenerCallback _callback) {
				Object item = advisorsListView.getListView().getItemAtPosition(_position);
				// The cast below depends on this check.
				if (!(item instanceof Advisor)) {
					// Clicked header or footer
					return;
				}
				
				Advisor advisor = (Advisor) item;
				// There is no login check here, unlike the campaigns list. The analytics callback
				// gets the advisor id even when advisorClickedAction returns without showing a
				// dialog.
				advisorClickedAction(AdvisorsSubPage.this.controller, advisor);
				_callback.onUIActionCompleted(advisor.id);
			}
		});
		
		// Comes after the adapter is set, because refreshUIRun uses advisorsListAdapter.
		this.refreshUI();
	}
	
	@Override
	protected void refreshUIRun() {
		this.advisorsListAdapter.refreshMostRecent();
	}
}
