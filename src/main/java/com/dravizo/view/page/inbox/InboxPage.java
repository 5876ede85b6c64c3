package com.dravizo.view.page.inbox;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.WindowManager;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.session.listener.OLLSessionManagerAdapter;
import com.dravizo.view.MainView;
import com.dravizo.view.PageFactory;
import com.dravizo.view.page.AbstractRootPage;

import org.json.JSONObject;

/**
 * The page which shows "Inbox" list
 *
 */
public final class InboxPage extends AbstractRootPage {
	
	// *** PAGE BUILDER ***
	
	public static final PageFactory.AbstractPageBuilder<InboxPage> BUILDER = new PageFactory.AbstractPageBuilder<InboxPage>() {

		@Override
		public InboxPage buildPage(MainView _mainView, PageFactory.AbstractPageParams<InboxPage> _params) {
			return new InboxPage(_mainView, (PageParams) _params);
		}

		@Override
		public PageFactory.AbstractPageParams<InboxPage> buildPageParams(JSONObject _serializedJSON) {
			return new PageParams(_serializedJSON);
		}
	};
	
	
	// *** PAGE PARAMS ***
	
	private static class PageParams extends PageFactory.AbstractPageParams<InboxPage> {
	
		PageParams() {
			super();
		}
		
		PageParams(JSONObject _serializedJSON) {
			super(_serializedJSON);
		}
	}
	
	
	private InboxDisplay inboxDisplay;
	
	/**
	 * Constructor
	 */
	public InboxPage(MainView _parentView) {
		super(_parentView, new PageParams());
	}
	
	public InboxPage(MainView _parentView, PageParams _params) {
		super(_parentView, _params);
	}
	
	// *** AbstractPage implementation ***
	
	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.INBOX;
	}
	
	@Override
	public int getLayoutID() {
		return R.layout.page_inbox;
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.inbox;
	}
	
	@Override
	protected int getSoftInputMode() {
		return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
	}
	
	@Override
	public void initComponents(View _view) {	
		this.inboxDisplay = new InboxDisplay(this.mainView, this);
		
		PullToRefreshListViewContainer inboxListView = (PullToRefreshListViewContainer) _view.findViewById(R.id.page_inbox_list);		
		inboxListView.getListView().addHeaderView(SimpleListElementDisplay.createDrawerTitleHeaderView(controller.getMainActivity(), R.string.messages, R.drawable.ic_newmessage, new OLLAOnClickListener(OLLAAppAction.COMMUNITY_MESSAGES_NEW) {

			@Override
			public void onClickImpl(View _view, OLLAUIActionListenerCallback _callback) {
				InboxPage.this.controller.getMainView().openPage(new SelectMessageRecipientSubPage(InboxPage.this.controller.getMainView()));
				_callback.onUIActionCompleted();
			}
		}));
		this.inboxDisplay.initComponents(inboxListView);
		
		this.addSessionManagerListener(new OLLSessionManagerAdapter(){
			@Override
			public void currentUserChanged() {
				InboxPage.this.inboxDisplay.refreshUI();
			}
		});
	}
	
	//** ACCESS DISPLAY METHODS ***
	
	/**
	 * @param otherUserId the user id of the other user
	 */
	public void openChatSubPageWithUser(int otherUserId) {
		this.inboxDisplay.openChatSubPageWithUser(otherUserId);
	}
}
