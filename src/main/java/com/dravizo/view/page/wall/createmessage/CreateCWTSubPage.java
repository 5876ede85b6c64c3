/*
 * Composes a campus wall thread, either as a new post in a feed category or as an edit of an
 * existing thread. The page params are built directly or restored from JSON through BUILDER, and
 * they carry the category, the post being edited and a category id. initComponents sets the title
 * and hint and, when editing, prefills the text and images. shareButtonActionBlocking then sends a
 * POST for a new thread or a PUT for the edited one and returns the response status to the shared
 * handler.
 */
package com.dravizo.view.page.wall.createmessage;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;

import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.CampusWallThread;
import com.dravizo.studentlifemobileapi.resource.SocialPostCategory;
import com.dravizo.studentlifemobileapi.resource.factory.ResourceFactory;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.subresource.WallImage;
import com.dravizo.view.MainView;
import com.dravizo.view.PageFactory;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateCWTSubPage extends AbstractCreateMessageSubPage {
	
	/**
	 * Lets the page factory rebuild this page from serialized params. buildPage casts the params
	 * to this class's PageParams.
	 */
	public static final PageFactory.AbstractPageBuilder<CreateCWTSubPage> BUILDER = new PageFactory.AbstractPageBuilder<CreateCWTSubPage>() {
		
		@Override
		public CreateCWTSubPage buildPage(MainView mainView, PageFactory.AbstractPageParams<CreateCWTSubPage> params) {
			return new CreateCWTSubPage(mainView, (PageParams) params);
		}
		
		@Override
		public PageFactory.AbstractPageParams<CreateCWTSubPage> buildPageParams(JSONObject json) throws JSONException {
			return new PageParams(json);
		}
	};
	
	
	/**
	 * Constructor
	 * @param mainView
	 * @param editingPost
	 */
	public CreateCWTSubPage(MainView mainView, @Nullable CampusWallThread editingPost) {
		this(mainView, null, editingPost);
	}
	
	/**
	 * Constructor
	 * @param mainView
	 * @param selectedFeedChannel
	 */
	public CreateCWTSubPage(MainView mainView, @NonNull SocialPostCategory selectedFeedChannel) {
		this(mainView, selectedFeedChannel, null);
	}
	
	/**
	 * Constructor
	 * @param mainView
	 * @param selectedFeedChannel
	 * @param editingPost
	 */
	private CreateCWTSubPage(MainView mainView, @Nullable SocialPostCategory selectedFeedChannel, @Nullable CampusWallThread editingPost) {
		this(mainView, new PageParams(selectedFeedChannel, editingPost));
	}
	
	/**
	 * Constructor
	 * @param mainView
	 * @param params
	 */
	public CreateCWTSubPage(MainView mainView, PageParams params) {
		super(mainView, params);
	}
	
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.ADD_CAMPUS_FEED_POST;
	}
	
	private int actionEditMessage(int campusWallThreadId, String messageText, List<String> imagesURLs) {
		// A one-element array lets the anonymous callback store the status. If requestResult never
		// runs, -2 is returned; the handler treats that as neither success nor 403, so it only
		// resets its in-flight flag.
		final int[] httpStatusCode = new int[] { -2 };
		
		PutRequestCallBack<CampusWallThread> cb = new PutRequestCallBack<CampusWallThread>() {
			@Override
			protected void requestResult(CampusWallThread campusWallThread, int statusCode, String message) {
				httpStatusCode[0] = statusCode;
			}
		};
		
		this.controller.getWebserviceAPISubController().putCampusWallThreadContent(campusWallThreadId, messageText, imagesURLs, cb);
		// The handler requires this method to block, so the status is read only after this wait.
		// The method runs on the handler's background thread, not on the UI thread.
		cb.waitForRequestCompletion();
		
		return httpStatusCode[0];
	}
	
	private int actionPostMessage(int categoryId, String messageText, List<String> imagesURLs) {
		// Uses the same holder and -2 default as the edit path, for a POST that creates the thread
		// in categoryId.
		final int[] httpStatusCode = new int[] { -2 };
		
		PostRequestCallBack<CampusWallThread> cb = new PostRequestCallBack<CampusWallThread>() {
			@Override
			protected void requestResult(CampusWallThread campusWallThread, int statusCode, String message) {
				httpStatusCode[0] = statusCode;
			}
		};
		
		this.controller.getWebserviceAPISubController().postCampusWallThread(categoryId, messageText, imagesURLs, cb);
		cb.waitForRequestCompletion();
		
		return httpStatusCode[0];
	}
	
	@Override
	public PageParams getPageParams() {
		return (PageParams) super.getPageParams();
	}
	
	@Override
	public void initComponents(View page) {
		super.initComponents(page);
		
		SocialPostCategory selectedFeedChannel = this.getPageParams().socialPostCategory;
		CampusWallThread editingPost = this.getPageParams().editingPost;
		
		// This is valid only after super.initComponents, which creates the handler. Setting the
		// text here fires the handler's text watcher, so a prefilled post turns the validate
		// button on.
		EditText messageEditText = this.getCreateMessageUIHandler().messageEditText;
		
		// There are three cases. With no category and no post, the title is the new-message one.
		// With no category but a post, the title is the edit one and the post's images and text
		// are prefilled. With a category, its name becomes the title and nothing is prefilled,
		// even if a post was also passed.
		if (selectedFeedChannel == null) {
			if (editingPost == null) {
				this.setTitleComponentText(com.dravizo.R.string.new_message);
			}
			else {
				this.setTitleComponentText(com.dravizo.R.string.edit_post);
				this.getCreateMessageUIHandler().setMessageImagesURLs(WallImage.getImagesUrl(editingPost.image_list));
				AndroidUtils.setEditTextAndPlaceCursorToTheEnd(messageEditText, editingPost.message);
			}
		}
		else {
			this.setTitleComponentText(selectedFeedChannel.name);
		}
		
		// Get hint
		messageEditText.setHint(SelectFeedChannelSubPage.getSocialPostCategoryCTA(selectedFeedChannel).postWritingHintStringResId);
		
	}
	
	@Override
	protected int shareButtonActionBlocking() {
		String messageText = this.getCreateMessageUIHandler().getMessageText();
		// A null editingPost means a new thread, posted to selectedPostCategoryId. Otherwise the
		// edited thread is updated through its own id.
		if (this.getPageParams().editingPost == null) {
			return this.actionPostMessage(this.getPageParams().selectedPostCategoryId, messageText, this.getCreateMessageUIHandler().getMessageImagesURLs());
		}
		
		return this.actionEditMessage(this.getPageParams().editingPost.id, messageText, this.getCreateMessageUIHandler().getMessageImagesURLs());
	}
	
	private static class PageParams extends PageFactory.AbstractPageParams<CreateCWTSubPage> {
		
		final SocialPostCategory socialPostCategory;
		final @Nullable CampusWallThread editingPost;
		
		final int selectedPostCategoryId;
		
		PageParams(SocialPostCategory socialPostCategory, @Nullable CampusWallThread editingPost) {
			this.socialPostCategory = socialPostCategory;
			// For example, the editing constructor passes a null category, so
			// selectedPostCategoryId becomes 1.
			this.selectedPostCategoryId = socialPostCategory == null ? 1 : socialPostCategory.id;
			this.editingPost = editingPost;
		}
		
		PageParams(JSONObject json) throws JSONException {
			super(json);
			
			// The JSON form requires selectedPostCategoryId, because getInt throws JSONException
			// when it is missing. The category and the edited post are optional and become null
			// when absent.
			if (json.has("socialPostCategory")) {
				this.socialPostCategory = ResourceFactory.createResourceFromJSON(SocialPostCategory.class, json.get("socialPostCategory").toString());
			}
			else {
				this.socialPostCategory = null;
			}
			
			this.selectedPostCategoryId = json.getInt("selectedPostCategoryId");
			if (json.has("editingPost")) {
				this.editingPost = ResourceFactory.createResourceFromJSON(CampusWallThread.class, json.getString("editingPost"));
			}
			else {
				this.editingPost = null;
			}
		}
	}
	
}
