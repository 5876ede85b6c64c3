/*
 * Composes a thread for a social group wall, either new or as an edit of an existing
 * SocialGroupThread. Its PageParams hold the group id and the optional post being edited, built
 * from constructor arguments or restored from JSON by BUILDER. initComponents sets the title and,
 * when editing, prefills the text and images into the shared handler. shareButtonActionBlocking
 * then POSTs a new thread to the group or PUTs the edited one, and returns the status.
 */
package com.dravizo.view.page.wall.createmessage;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;

import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.SocialGroupThread;
import com.dravizo.studentlifemobileapi.resource.factory.ResourceFactory;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.subresource.WallImage;
import com.dravizo.view.MainView;
import com.dravizo.view.PageFactory;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class CreateSGTSubPage extends AbstractCreateMessageSubPage {
	
	/**
	 * buildPage casts to this class's PageParams. Params for this page must therefore come from
	 * buildPageParams or from the constructors.
	 */
	public static final PageFactory.AbstractPageBuilder<CreateSGTSubPage> BUILDER = new PageFactory.AbstractPageBuilder<CreateSGTSubPage>() {
		
		@Override
		public CreateSGTSubPage buildPage(MainView mainView, PageFactory.AbstractPageParams<CreateSGTSubPage> params) {
			return new CreateSGTSubPage(mainView, (PageParams) params);
		}
		
		@Override
		public PageFactory.AbstractPageParams<CreateSGTSubPage> buildPageParams(JSONObject json) throws JSONException {
			return new PageParams(json);
		}
	};
	
	
	/**
	 * Constructor
	 * @param mainView
	 * @param socialGroupId the id of the social group to post a thread in
	 */
	public CreateSGTSubPage(MainView mainView, int socialGroupId) {
		this(mainView, socialGroupId, null);
	}
	
	public CreateSGTSubPage(MainView mainView, int socialGroupId, @Nullable SocialGroupThread editingPost) {
		this(mainView, new PageParams(socialGroupId, editingPost));
	}
	
	public CreateSGTSubPage(MainView mainView, @NonNull SocialGroupThread editingPost) {
		// The group id is taken from the edited post itself, so callers do not pass it separately.
		this(mainView, editingPost.group_id, editingPost);
	}
	
	/**
	 * Constructor
	 * @param mainView
	 * @param params
	 */
	public CreateSGTSubPage(MainView mainView, PageParams params) {
		super(mainView, params);
	}
	
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.ADD_CLASS_WALL_POST;
	}
	
	private int actionEditMessage(int threadId, String messageText, List<String> imagesURLs) {
		// The array lets the callback record the status. If requestResult is never called, -2
		// stays, and the handler then neither clears the form nor shows the 403 toast.
		final int[] httpStatusCode = new int[] { -2 };
		
		PutRequestCallBack<SocialGroupThread> cb = new PutRequestCallBack<SocialGroupThread>() {
			@Override
			protected void requestResult(SocialGroupThread socialGroupThread, int statusCode, String message) {
				httpStatusCode[0] = statusCode;
			}
		};
		
		this.controller.getWebserviceAPISubController().putSocialGroupThread(threadId, messageText, imagesURLs, cb);
		// This must block, because the handler runs this method on a background thread and reads
		// the returned code afterwards.
		cb.waitForRequestCompletion();
		
		return httpStatusCode[0];
	}
	
	private int actionPostMessage(int socialGroupId, String messageText, List<String> imagesURLs) {
		// Mirrors the edit path, but POSTs a new thread into socialGroupId.
		final int[] httpStatusCode = new int[] { -2 };
		
		PostRequestCallBack<SocialGroupThread> cb = new PostRequestCallBack<SocialGroupThread>() {
			@Override
			protected void requestResult(SocialGroupThread socialGroupThread, int statusCode, String message) {
				httpStatusCode[0] = statusCode;
			}
		};
		
		this.controller.getWebserviceAPISubController().postSocialGroupThread(socialGroupId, messageText, imagesURLs, cb);
		cb.waitForRequestCompletion();
		
		return httpStatusCode[0];
	}
	
	@Override
	public PageParams getPageParams() {
		return (PageParams) super.getPageParams();
	}
	
	@Override
	public void initComponents(View page) {
		// This must run first, because it creates the handler that the prefill below uses.
		super.initComponents(page);
		
		SocialGroupThread editingPost = this.getPageParams().editingPost;
		if (editingPost == null) {
			this.setTitleComponentText(com.dravizo.R.string.new_message);
		}
		else {
			this.setTitleComponentText(com.dravizo.R.string.edit_post);
			
			EditText messageEditText = this.getCreateMessageUIHandler().messageEditText;
			
			// Setting the text fires the handler's text watcher, which enables the validate button
			// for a non-empty prefilled message.
			AndroidUtils.setEditTextAndPlaceCursorToTheEnd(messageEditText, editingPost.message);
			this.getCreateMessageUIHandler().setMessageImagesURLs(WallImage.getImagesUrl(editingPost.image_list));
		}
	}
	
	@Override
	protected int shareButtonActionBlocking() {
		String messageText = this.getCreateMessageUIHandler().getMessageText();
		SocialGroupThread editingPost = this.getPageParams().editingPost;
		// A null editingPost sends a new thread to the group. Otherwise only the edited thread's
		// id is used, and the group id is not sent.
		if (editingPost == null) {
			return this.actionPostMessage(this.getPageParams().socialGroupId, messageText, this.getCreateMessageUIHandler().getMessageImagesURLs());
		}
		
		return this.actionEditMessage(editingPost.id, messageText, this.getCreateMessageUIHandler().getMessageImagesURLs());
	}
	
	private static class PageParams extends PageFactory.AbstractPageParams<CreateSGTSubPage> {
		
		private final int socialGroupId;
		private final @Nullable SocialGroupThread editingPost;
		
		PageParams(int socialGroupId, @Nullable SocialGroupThread editingPost) {
			this.socialGroupId = socialGroupId;
			this.editingPost = editingPost;
		}
		
		PageParams(JSONObject json) throws JSONException {
			super(json);
			
			// getInt throws JSONException when socialGroupId is missing, so restored params always
			// carry a group id. editingPost is optional.
			this.socialGroupId = json.getInt("socialGroupId");
			if (json.has("editingPost")) {
				this.editingPost = ResourceFactory.createResourceFromJSON(SocialGroupThread.class, json.getString("editingPost"));
			}
			else {
				this.editingPost = null;
			}
		}
	}
	
}
