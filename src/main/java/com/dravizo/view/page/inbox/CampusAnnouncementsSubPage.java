/*
 * Lists the campus announcements in a paged, pull-to-refresh feed and opens an announcement's
 * picture full screen when its row is tapped. The feed adapter asks getStoreAnnouncements for each
 * range and passes the response back to its queryResult. Rows show the picture, the subject, the
 * sent time and the whole message. getViewedNotification extends the superclass's list of viewed
 * notifications with the store-announcement tag. refreshUIRun, first reached through refreshUI at
 * the end of initComponents, reloads the newest items.
 */
package com.dravizo.view.page.inbox;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.androidutils.DateFormatUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnItemClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.AbstractFeedArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay;
import com.dravizo.controller.service.OLLNotificationsManager;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.StoreAnnouncement;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Utils;
import com.dravizo.utils.tuple.Tuple2NN;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.generic.FullImageDisplaySubPage;
import com.dravizo.view.uicomponents.OLLListElementDisplay;

import java.util.List;

/**
 * Sub page listing the announcements of the campus, most recent first
 */
public class CampusAnnouncementsSubPage extends AbstractSubPage {
	
	// --- UI Components ---
	private AbstractFeedArrayAdapter<StoreAnnouncement> announcementsListAdapter;
	
	public CampusAnnouncementsSubPage(MainView _mainView) {
		super(_mainView);
	}
	
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.CAMPUS_ANNOUNCEMENT_LIST;
	}
	
	@Override
	protected int getLayoutID() {
		return R.layout.subpage_campus_announcements;
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.campus_announcements;
	}
	
	@Override
	protected void getViewedNotification(List<Tuple2NN<OLLNotificationsManager.NotificationsTag, Integer>> viewedNotifications) {
		// The entries added by the superclass are kept, and one more pair is appended after them.
		super.getViewedNotification(viewedNotifications);
		// The pair uses ID_ALL instead of the id of a single announcement, so it covers the
		// STORE_ANNOUNCEMENT tag as a whole.
		viewedNotifications.add(new Tuple2NN<>(OLLNotificationsManager.NotificationsTag.STORE_ANNOUNCEMENT, OLLNotificationsManager.ID_ALL));
	}
	
	@Override
	protected void initComponents(View view) {
		final PullToRefreshListViewContainer announcementsListView = (PullToRefreshListViewContainer) view.findViewById(R.id.subpage_campus_announcements_pulllistview);
		
		// The adapter is assigned before the refreshUI call at the end of initComponents, because
		// refreshUIRun dereferences it.
		this.announcementsListAdapter = new AbstractFeedArrayAdapter<StoreAnnouncement>(this.controller.getMainActivity(), announcementsListView) {
			
			@Override
			protected View createView(int _position, StoreAnnouncement _announcement, ViewGroup _parent, View _convertView) {
				// The row is read back from the adapter by position instead of from the
				// _announcement argument.
				StoreAnnouncement announcement = this.getItem(_position);
				
				// sent_time is in seconds and is multiplied by 1000L to get milliseconds; the long
				// literal makes the product long, so 1500000000 becomes 1500000000000 without int
				// overflow.
				SimpleListElementDisplay.SLEDParams.Builder builder = new SimpleListElementDisplay.SLEDParams.Builder()
						.setIcon(Utils.isStringNullOrEmpty(announcement.message_img_url) ? null : new AndroidImageLoaderUtils.OLLLoadableImage(announcement.message_img_url))
						.setTitle(announcement.subject)
						.setShortDescription(DateFormatUtils.getMediumDateTimeString(CampusAnnouncementsSubPage.this.controller.getMainActivity(), announcement.sent_time * 1000L))
						.setLongDescription(announcement.message);
				
				return OLLListElementDisplay.getViewForListAdapter(CampusAnnouncementsSubPage.this.controller, _convertView, _parent, builder);
			}
			
			@Override
			protected int getObjectId(StoreAnnouncement _announcement) {
				// The adapter receives the announcement id as each item's identity.
				return _announcement.id;
			}
			
			@Override
			protected View getEmptyStateFooterView() {
				// The empty-state footer reuses the no_search_results text and passes null for its
				// other optional arguments.
				return AbstractFeedArrayAdapter.createFooterView(CampusAnnouncementsSubPage.this.controller.getMainActivity(), null,
						CampusAnnouncementsSubPage.this.controller.getMainActivity().getString(R.string.no_search_results), null, null);
			}
			
			@Override
			protected void refreshQuery(final int _start, final int _end, final Runnable _preRunnable, final Runnable _postRunnable) {
				//the web service reads the two ints as the start and end of the list
				CampusAnnouncementsSubPage.this.controller.getWebserviceAPISubController().getStoreAnnouncements(_start, _end, new GetRequestCallBack<ResourcesListResource<StoreAnnouncement>>() {
					@Override
					protected void requestResult(@Nullable ResourcesListResource<StoreAnnouncement> _resource) {
						// A failed request delivers a null _resource, which is passed on to
						// queryResult unchanged with the same range and runnables.
						queryResult(_start, _end, _preRunnable, _postRunnable, _resource);
					}
				});
			}
		};
		
		announcementsListView.setAdapter(this.announcementsListAdapter);
		announcementsListView.getListView().setOnItemClickListener(new OLLAOnItemClickListener(OLLAAppAction.ROW_SELECTION) {
			@Override
			protected void onItemClickImpl(AdapterView<?> _parent, View _view, int _position, long _id, OLLAUIActionListenerCallback _callback) {
				// Positions are resolved on the inner list view, where header and footer rows also
				// take positions.
				Object item = announcementsListView.getListView().getItemAtPosition(_position);
				if (!(item instanceof StoreAnnouncement)) {
					// Clicked header or footer
					return;
				}
				
				//the row shows the whole text, only its picture opens in full
				StoreAnnouncement announcement = (StoreAnnouncement) item;
				// For an announcement with no picture the tap does nothing, and
				// onUIActionCompleted is never called for it.
				if (Utils.isStringNullOrEmpty(announcement.message_img_url)) {
					return;
				}
				// The picture opens with the subject as its caption and a true flag passed to the
				// full image page.
				CampusAnnouncementsSubPage.this.openPage(new FullImageDisplaySubPage(CampusAnnouncementsSubPage.this.mainView, announcement.message_img_url, announcement.subject, true));
				// The action is completed only after the page is opened, reporting the
				// announcement id.
				_callback.onUIActionCompleted(announcement.id);
			}
		});
		
		this.refreshUI();
	}
	
	@Override
	protected void refreshUIRun() {
		// Reloads only the newest range of announcements through refreshQuery.
		this.announcementsListAdapter.refreshMostRecent();
	}
}
