/*
 * Shows the current user's social groups in a list and opens a calendar or store page when a row
 * is tapped. Each row shows the group's icon, its name and an unread-thread badge. The adapter
 * does not fetch anything itself: refreshQuery copies the group list held by the model's unread
 * content counter and keeps only groups whose type is recognized. initComponents wires the
 * adapter, the row click handler, a model listener and an update request. Both the listener and
 * the update callback call refreshUI, which asks the adapter to reload its most recent items.
 */
package com.dravizo.view.page.students;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAOnItemClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.AbstractFeedArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.SocialGroup;
import com.dravizo.utils.Callback;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.campusdirectory.StoreListSubPage;
import com.dravizo.view.page.schedule.subpage.calendars.SchoolCalendarDetailsSubPage;
import com.dravizo.view.page.store.StoreHomeSubPage;
import com.dravizo.view.uicomponents.OLLListElementDisplay;

import java.util.ArrayList;
import java.util.List;

/**
 * Sub page listing the groups of the current user
 */
class MyGroupsSubPage extends AbstractSubPage {
	
	/**
	 * Assigned in initComponents and dereferenced by refreshUI, so refreshUI must not run before
	 * initComponents.
	 */
	private AbstractFeedArrayAdapter<SocialGroup> groupsListAdapter;
	
	/**
	 * Constructor of the class
	 * @param mainView the main view
	 */
	MyGroupsSubPage(@NonNull MainView mainView) {
		super(mainView);
	}

	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.MY_GROUPS;
	}

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_my_groups;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.my_groups;
	}

	@Override
	protected void initComponents(View rootView) {
		final ListView groupsListView = (ListView) rootView.findViewById(R.id.subpage_my_groups_listview);
		this.groupsListAdapter = createListAdapter(groupsListView);
		groupsListView.setAdapter(this.groupsListAdapter);
		
		groupsListView.setOnItemClickListener(new OLLAOnItemClickListener(OLLAAppAction.ROW_SELECTION) {
			@Override
			protected void onItemClickImpl(AdapterView<?> parent, View view, int position, long id, OLLAUIActionListenerCallback actionListenerCallback) {
				Object selectedItem = groupsListView.getItemAtPosition(position);
				// Null items and items that are not groups return early, and for them completion
				// is never reported to the callback.
				if (selectedItem == null || selectedItem instanceof SocialGroup == false) {
					return;
				}
				
				SocialGroup socialGroup = (SocialGroup)selectedItem;
				// Only calendar and store/club types open a page; any other type opens nothing but
				// still falls through to the completion report below.
				SocialGroup.SocialGroupType socialGroupType = SocialGroup.SocialGroupType.getSocialGroupType(socialGroup);
				if (socialGroupType == SocialGroup.SocialGroupType.TYPE_CALENDAR) {
					openPage(new SchoolCalendarDetailsSubPage(mainView, socialGroup.related_obj_id));
					
				} else if (socialGroupType == SocialGroup.SocialGroupType.TYPE_STORE_CLUB) {
					openPage(new StoreHomeSubPage(mainView, socialGroup.related_obj_id));
				}
				
				// Completion is reported with the group id for every group row, whether or not a
				// page was opened.
				actionListenerCallback.onUIActionCompleted(socialGroup.id);
			}
		});
		
		// Reloads the list whenever the model reports that the social groups list changed.
		this.addModelListener(new OLLModelAdapter() {
			@Override
			public void socialGroupsListChanged() {
				refreshUI();
			}
		});
		
		// Request an update of the user's social groups; the callback refreshes the UI once it arrives
		this.controller.getNewContentCounterViewsController().startUpdateSocialGroups(new Callback<Void>() {
			@Override
			public void result(@Nullable Void r) {
				// The Void result is ignored; the callback only signals that the update finished,
				// so the list is reloaded from the model.
				MyGroupsSubPage.this.refreshUI();	
			}
		});
	}
	
	/**
	 * Creates the list adapter of my groups
	 * @param groupsListView the list where to insert the adapted views
	 * @return the list adapter 
	 */
	@NonNull
	private AbstractFeedArrayAdapter<SocialGroup> createListAdapter(ListView groupsListView) {
		// The adapter is tied to the main activity and to the same list view it is later set on.
		return new AbstractFeedArrayAdapter<SocialGroup>(controller.getMainActivity(), groupsListView) {
			
			@Override
			protected View createView(int index, SocialGroup object, ViewGroup gridView, View convertView) {
				SocialGroup item = this.getItem(index);
			
				AndroidImageLoaderUtils.OLLLoadableImage icon;
				// A null or empty image URL falls back to the generic groups drawable instead of a
				// remote image.
				if (Utils.isStringNullOrEmpty(item.image_url)) {
					icon = new AndroidImageLoaderUtils.OLLLoadableImage(R.drawable.flat_icon_my_groups);
				}
				else {
					icon = new AndroidImageLoaderUtils.OLLLoadableImage(item.image_url);
				}
				
				AndroidImageLoaderUtils.OLLLoadableImage hintIcon = null;
				String hintText = null;
				
				// The badge appears only for a positive count; with 0 unread threads, hintText and
				// hintIcon stay null and the row shows no hint.
				if(item.num_unread_threads > 0) {
					hintText = AndroidUtils.getUnreadCounter2DigitStrings(item.num_unread_threads);
					hintIcon = new AndroidImageLoaderUtils.OLLLoadableImage(R.drawable.red_circle_background);
				}
				
				SimpleListElementDisplay.SLEDParams.Builder sledParamsBuilder = new SimpleListElementDisplay.SLEDParams.Builder()
						.setLayout(SimpleListElementDisplay.RowLayout.BIG_ROW_SIDE_HINT)
						.setIconSize(32)
						.setIconBackgroundOutline(false)
						.setIcon(icon)
						.setHintIcon(hintIcon)
						.setHintText(hintText)
						.setTitle(item.name);
				// convertView is passed through so the helper can reuse an existing row view.
				return OLLListElementDisplay.getViewForListAdapter(controller, convertView, gridView, sledParamsBuilder);
			}
			
			@Override
			protected View getEmptyStateFooterView() {
				// Shown when the list is empty: a placeholder text and a browse-groups button that
				// opens the store list page with the argument 0, then reports the click as
				// completed.
				return AbstractFeedArrayAdapter.createFooterView(controller.getMainActivity(), R.drawable.my_profile_groups, controller.getMainActivity().getString(R.string.my_groups_empty_placeholder_text), controller.getMainActivity().getString(R.string.browse_groups), new OLLAOnClickListener(OLLAAppAction.BROWSE_GROUPS) {
					@Override
					public void onClickImpl(View v, OLLAUIActionListenerCallback clickCallback) {
						openPage(new StoreListSubPage(mainView, Integer.valueOf(0)));
						clickCallback.onUIActionCompleted();
					}
				});
			}
			
			@Override
			protected int getObjectId(SocialGroup object) {
				// The group id is the key the adapter uses to identify rows.
				return object.id;
			}
			
			@Override
			protected int getListRefreshMostRecentItemCount() {
				// Integer.MAX_VALUE leaves no practical cap on how many items a most-recent
				// refresh covers, which is affordable because refreshQuery reads from the model
				// rather than a remote query.
				return Integer.MAX_VALUE;
			}
			
			@Override
			protected void refreshQuery(int startIndex, int pageSize, Runnable runOnQuerySuccess, Runnable runOnQueryFailed) {
				List<SocialGroup> socialGroupList = new ArrayList<>();
				for(SocialGroup group : controller.getModel().getUnreadContentCounter().getUserSocialGroupsList()) {
					// Groups for which getSocialGroupType returns null are dropped, so every
					// listed row has a known type.
					if(SocialGroup.SocialGroupType.getSocialGroupType(group) != null) {
						socialGroupList.add(group);
					}
				}
				// The whole filtered list is passed with startIndex and pageSize, and queryResult
				// does any paging.
				this.queryResult(startIndex, pageSize, runOnQuerySuccess, runOnQueryFailed, socialGroupList);
			}
			
		};
	}
	
	@Override
	public void refreshUI() {
		// Invoked by the model listener and by the update callback registered in initComponents.
		this.groupsListAdapter.refreshMostRecent();
	}

}
