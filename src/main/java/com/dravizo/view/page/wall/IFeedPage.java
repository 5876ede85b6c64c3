package com.dravizo.view.page.wall;

import android.support.annotation.Nullable;

/**
 * A page displaying a feed whose posts may have been opened from a notification
 */
public interface IFeedPage {
	
	/**
	 * @return the id of the post of the notification that opened the page, null when there is none
	 */
	@Nullable
	Integer getNotifiedPostId();
	
}
