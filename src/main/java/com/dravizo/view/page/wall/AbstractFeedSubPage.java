package com.dravizo.view.page.wall;

import android.support.annotation.Nullable;

import com.dravizo.view.MainView;
import com.dravizo.view.PageFactory;
import com.dravizo.view.page.AbstractSubPage;

/**
 * Base of the sub pages showing feed posts (threads or comments)
 */
public abstract class AbstractFeedSubPage extends AbstractSubPage implements IFeedPage {
	
	/**
	 * The id of the notified post (highlighted in the list), may be null
	 */
	@Nullable
	protected final Integer notifiedPostId;
	
	/**
	 * Constructor
	 * @param mainView
	 * @param pageParams
	 * @param _notifiedPostId id of the notified post, may be null
	 */
	protected AbstractFeedSubPage(MainView mainView, PageFactory.AbstractPageParams pageParams, @Nullable Integer _notifiedPostId) {
		super(mainView, pageParams);
		this.notifiedPostId = _notifiedPostId;
	}
	
	@Override
	@Nullable
	public Integer getNotifiedPostId() {
		return this.notifiedPostId;
	}
	
}
