package com.dravizo.view.page.wall.createmessage;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.SocialPostCategory;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.uicomponents.OLLListElementDisplay;

/**
 * Sub page selecting the channel (campus feed category) to write a new post in,
 * which then opens the message writing page of that channel
 */
public class SelectFeedChannelSubPage extends AbstractSubPage {
	
	/**
	 * What invites the user to write in a channel
	 */
	public static final class SocialPostCategoryCTA {
		
		/**
		 * The hint of the message text field
		 */
		public final int postWritingHintStringResId;
		
		SocialPostCategoryCTA(int postWritingHintStringResId) {
			this.postWritingHintStringResId = postWritingHintStringResId;
		}
	}
	
	/**
	 * @param socialPostCategory the channel written in, null when unknown (editing a post)
	 * @return what invites the user to write in the channel
	 */
	@NonNull
	public static SocialPostCategoryCTA getSocialPostCategoryCTA(@Nullable SocialPostCategory socialPostCategory) {
		if (socialPostCategory == null) {
			return new SocialPostCategoryCTA(R.string.message);
		}
		return new SocialPostCategoryCTA(R.string.whats_on_your_mind);
	}
	
	
	private LinearLayout channelsContainer;
	
	/**
	 * Constructor
	 * @param mainView
	 */
	public SelectFeedChannelSubPage(MainView mainView) {
		super(mainView);
	}
	
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.WRITE_POST_CATEGORY_SELECTION;
	}
	
	@Override
	public int getLayoutID() {
		return R.layout.subpage_select_feed_channel;
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.categories;
	}
	
	@Override
	public void initComponents(View _view) {
		this.channelsContainer = (LinearLayout) _view.findViewById(R.id.subpage_select_feed_channel_container);
		
		this.addModelListener(new OLLModelAdapter() {
			
			@Override
			public void campusFeedPostCategoriesChanged() {
				SelectFeedChannelSubPage.this.refreshUI();
			}
		});
		
		this.refreshUI();
	}
	
	@Override
	protected void refreshUIRun() {
		super.refreshUIRun();
		
		// the channels the user can post in
		this.channelsContainer.removeAllViews();
		for (final SocialPostCategory category : this.controller.getModel().getSchoolInfo().getCampusFeedPostCategories()) {
			if (!category.is_postable) {
				continue;
			}
			
			View channelView = OLLListElementDisplay.getViewForListAdapter(this.controller, null, this.channelsContainer,
					new SimpleListElementDisplay.SLEDParams.Builder().setIcon(new AndroidImageLoaderUtils.OLLLoadableImage(category.icon_url)).setTitle(category.name).setShortDescription(category.description));
			channelView.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.CATEGORY_SELECT) {
				
				@Override
				public void onClickImpl(View _clickedView, OLLAUIActionListenerCallback _callback) {
					SelectFeedChannelSubPage.this.closeSubPage();
					SelectFeedChannelSubPage.this.mainView.openPage(new CreateCWTSubPage(SelectFeedChannelSubPage.this.mainView, category));
					_callback.onUIActionCompleted(Integer.valueOf(category.id));
				}
			});
			this.channelsContainer.addView(channelView);
		}
	}
	
}
