/*
 * Lists the users who liked something, leaving the actual fetch to subclasses through the abstract
 * refreshQuery. initComponents builds a feed adapter over the pull-to-refresh list. That adapter's
 * range queries are routed to the subclass, and each asynchronous result is handed back to the
 * adapter's queryResult together with the original range and runnables. Tapping a row opens that
 * user's profile page and reports the user id to the click listener's callback. The first load is
 * started only after the adapter and the click listener are attached.
 */
package com.dravizo.view.page.wall;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAOnItemClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.AbstractFeedArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.SimpleUser;
import com.dravizo.utils.Callback;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.userprofile.userpage.OtherUserSubPage;
import com.dravizo.view.uicomponents.OLLListElementDisplay;

import java.util.List;

public abstract class WhoLikedSubPage extends AbstractSubPage {
	
	/**
	 * Constructor
	 * @param mainView
	 */
	public WhoLikedSubPage (MainView mainView) {
		super (mainView);
	}
	
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext () {
		return OLLAAppContext.WHO_LIKED_POST_LIST;
	}

	@Override
	public int getLayoutID () {
		return R.layout.subpage_who_liked_post;
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.people_who_liked;
	}
	
	@Override
	public void initComponents(View inflatedView) {
		
		final PullToRefreshListViewContainer usersListView = inflatedView.findViewById(R.id.subpage_who_liked_post_listview);
		
		// The adapter identifies each SimpleUser by its id and renders each row through the shared
		// user list element display.
		final AbstractFeedArrayAdapter<SimpleUser> adapter = new AbstractFeedArrayAdapter<SimpleUser>(this.mainView.getController().getMainActivity(), usersListView) {
			
			@Override
			protected int getObjectId(SimpleUser _object) {
				return _object.id;
			}

			@Override
			protected View createView(final int _position, final SimpleUser _object, ViewGroup _parent, View _convertView) {
				return OLLListElementDisplay.getViewForUser(WhoLikedSubPage.this.controller, _convertView, _parent, _object);
			}

			@Override
			protected void refreshQuery(final int _start, final int _end, final Runnable _preRunnable, final Runnable _postRunnable) {
	
				// Bridges the adapter's range request to the subclass. The captured start, end and
				// runnables are passed unchanged to queryResult once the callback fires, and a
				// null result is forwarded as is.
				WhoLikedSubPage.this.refreshQuery(_start, _end, new Callback<List<SimpleUser>>() {
											
					@Override
					public void result(@Nullable List<SimpleUser> _result) {
						queryResult(_start, _end, _preRunnable, _postRunnable, _result);
					}
				});
			}
		};
		
		usersListView.setAdapter(adapter);
		
		usersListView.getListView().setOnItemClickListener(new OLLAOnItemClickListener (OLLAAppAction.ROW_SELECTION) {
			
			@Override
			protected void onItemClickImpl (AdapterView<?> _parent, View _view, final int _position, final long _id, OLLAUIActionListenerCallback _callback) {
				// The item at the tapped position may be null, in which case nothing is opened and
				// the callback is not completed.
				SimpleUser user = (SimpleUser) usersListView.getListView().getItemAtPosition(_position);
				if (user != null) {
					OtherUserSubPage.openOtherUserSubPage(WhoLikedSubPage.this.mainView, user.id);
					// The completed UI action carries the opened user's id as its result.
					_callback.onUIActionCompleted(Integer.valueOf(user.id));
				}
			}
		});
		
		adapter.refreshMostRecent();
	}
	
	/**
	 * Refreshes the query with asynchronous response
	 * @param _start
	 * @param _end
	 * @param callback
	 */
	protected abstract void refreshQuery(int _start, int _end, Callback<List<SimpleUser>> callback);

}
