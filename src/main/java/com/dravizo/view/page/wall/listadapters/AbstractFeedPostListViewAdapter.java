package com.dravizo.view.page.wall.listadapters;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.AbstractFeedArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebImageView;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebRoundImageView;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.studentlifemobileapi.resource.FeedPost;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.SimpleUser;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.subresource.WallImage;
import com.dravizo.utils.Callback;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.page.generic.FullImageDisplaySubPage;
import com.dravizo.view.page.userprofile.userpage.OtherUserSubPage;
import com.dravizo.view.page.wall.WhoLikedSubPage;
import com.dravizo.view.page.wall.ui.EmptyFeedUI;

import java.util.List;

/**
 * List adapter of feed posts (threads or comments): binds each post to a row
 * showing its author, time, message, pictures, likes and comments count,
 * and handles the like, who liked, author, picture and edit / delete actions of the row.
 *
 * @param <T> the type of post
 */
public abstract class AbstractFeedPostListViewAdapter<T extends FeedPost> extends AbstractFeedArrayAdapter<T> {
	
	protected final MainView mainView;
	protected final OLLController controller;
	protected final Activity activity;
	
	/**
	 * The page displaying the posts
	 */
	protected final AbstractPage page;
	
	/**
	 * The view shown when the feed has no post, may be null
	 */
	@Nullable
	private final EmptyFeedUI emptyFeedUI;
	
	/**
	 * The id of the post of the notification that opened the page (highlighted), may be null
	 */
	@Nullable
	protected final Integer notifiedPostId;
	
	
	/**
	 * Constructor
	 * @param _mainView
	 * @param _page the page displaying the posts
	 * @param _plvContainer the list view container
	 * @param _emptyFeedUI the view shown when the feed has no post, may be null
	 * @param _notifiedPostId id of the notified post, may be null
	 */
	protected AbstractFeedPostListViewAdapter(MainView _mainView, AbstractPage _page, PullToRefreshListViewContainer _plvContainer, @Nullable EmptyFeedUI _emptyFeedUI, @Nullable Integer _notifiedPostId) {
		super(_mainView.getController().getMainActivity(), _plvContainer);
		
		this.mainView = _mainView;
		this.controller = _mainView.getController();
		this.activity = this.controller.getMainActivity();
		this.page = _page;
		this.emptyFeedUI = _emptyFeedUI;
		this.notifiedPostId = _notifiedPostId;
	}
	
	
	/**
	 * What a row shows of a post
	 */
	protected static final class FeedPostInfo {
		
		final int userId;
		final String displayName;
		final boolean isAnonymous;
		final String avatarUrl;
		final String message;
		@NonNull
		final List<WallImage> images;
		final int addedTime;
		final int likes;
		final int userLike;
		/**
		 * -1 for a post without comments (a comment)
		 */
		final int commentCount;
		
		protected FeedPostInfo(int userId, String displayName, boolean isAnonymous, String avatarUrl, String message, @NonNull List<WallImage> images, int addedTime, int likes, int userLike, int commentCount) {
			this.userId = userId;
			this.displayName = displayName;
			this.isAnonymous = isAnonymous;
			this.avatarUrl = avatarUrl;
			this.message = message;
			this.images = images;
			this.addedTime = addedTime;
			this.likes = likes;
			this.userLike = userLike;
			this.commentCount = commentCount;
		}
	}
	
	/**
	 * Views of a post row
	 */
	private static final class FeedPostViewHolder {
		
		final View rootView;
		final WebRoundImageView avatarImageView;
		final TextView authorTextView;
		final TextView timeTextView;
		final TextView messageTextView;
		final LinearLayout picturesContainer;
		final ImageView likeButton;
		final TextView likesTextView;
		final TextView commentsTextView;
		final View optionsButton;
		
		FeedPostViewHolder(View _rootView) {
			this.rootView = _rootView;
			this.avatarImageView = (WebRoundImageView) _rootView.findViewById(R.id.component_feed_post_avatar_imageview);
			this.authorTextView = (TextView) _rootView.findViewById(R.id.component_feed_post_author_textview);
			this.timeTextView = (TextView) _rootView.findViewById(R.id.component_feed_post_time_textview);
			this.messageTextView = (TextView) _rootView.findViewById(R.id.component_feed_post_message_textview);
			this.picturesContainer = (LinearLayout) _rootView.findViewById(R.id.component_feed_post_pictures_container);
			this.likeButton = (ImageView) _rootView.findViewById(R.id.component_feed_post_like_button);
			this.likesTextView = (TextView) _rootView.findViewById(R.id.component_feed_post_likes_textview);
			this.commentsTextView = (TextView) _rootView.findViewById(R.id.component_feed_post_comments_textview);
			this.optionsButton = _rootView.findViewById(R.id.component_feed_post_options_button);
		}
	}
	
	
	/**
	 * @return what the row shows of the post
	 */
	protected abstract FeedPostInfo getFeedPostInfo(T _post);
	
	/**
	 * Likes or unlikes the post: changes it locally and sends the change to the web service
	 */
	protected abstract void putLike(T _post, boolean _like);
	
	/**
	 * Deletes the post through the web service
	 */
	protected abstract void deletePost(T _post);
	
	/**
	 * Gets a page of the users who liked the post
	 */
	protected abstract void getLikes(T _post, int _start, int _end, GetRequestCallBack<ResourcesListResource<SimpleUser>> _callback);
	
	/**
	 * @return the page editing the post, null when the post cannot be edited
	 */
	@Nullable
	protected AbstractPage createEditPage(T _post) {
		return null;
	}
	
	/**
	 * @return whether the current user can post in the feed (changes the empty feed message)
	 */
	protected boolean isPostable() {
		return false;
	}
	
	
	/**
	 * Hands the result of a page query to the list, showing the empty feed view when the first page is empty
	 */
	protected final void feedQueryResult(int _start, int _end, Runnable _preRunnable, Runnable _postRunnable, @Nullable List<T> _result) {
		if ((_start == 1) && (_result != null)) {
			this.setContentEmptyViewVisible(_result.isEmpty());
		}
		
		this.queryResult(_start, _end, _preRunnable, _postRunnable, _result);
	}
	
	/**
	 * Hides the empty feed view
	 */
	public void hideContentEmptyView() {
		this.setContentEmptyViewVisible(false);
	}
	
	private void setContentEmptyViewVisible(final boolean _visible) {
		if (this.emptyFeedUI == null) {
			return;
		}
		
		this.activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				int messageResId = AbstractFeedPostListViewAdapter.this.isPostable() ? R.string.feed_empty_write_first_post : R.string.feed_empty;
				AbstractFeedPostListViewAdapter.this.emptyFeedUI.setUIState(AbstractFeedPostListViewAdapter.this.activity, _visible, R.drawable.flat_icon_empty_feed, messageResId);
			}
		});
	}
	
	
	/**
	 * @return the position of the post with that id, -1 if it is not in the list
	 */
	protected int getPositionOfItemWithId(int _id) {
		for (int i = 0; i < this.getCount(); i++) {
			T item = this.getItem(i);
			if ((item != null) && (this.getObjectId(item) == _id)) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Inserts the post at the start of the list (if it is not there yet)
	 */
	public void insertAtStart(final T _post) {
		this.activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (AbstractFeedPostListViewAdapter.this.getPositionOfItemWithId(AbstractFeedPostListViewAdapter.this.getObjectId(_post)) >= 0) {
					return;
				}
				AbstractFeedPostListViewAdapter.this.insert(_post, 0);
				AbstractFeedPostListViewAdapter.this.notifyDataSetChanged();
			}
		});
	}
	
	/**
	 * Removes the post with that id from the list
	 */
	public void removeItemWithId(final int _id) {
		this.activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				int position = AbstractFeedPostListViewAdapter.this.getPositionOfItemWithId(_id);
				if (position < 0) {
					return;
				}
				AbstractFeedPostListViewAdapter.this.remove(AbstractFeedPostListViewAdapter.this.getItem(position));
				AbstractFeedPostListViewAdapter.this.notifyDataSetChanged();
			}
		});
	}
	
	/**
	 * Replaces the post having the same id in the list by the given one
	 */
	public void updateItem(final T _post) {
		this.activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				int position = AbstractFeedPostListViewAdapter.this.getPositionOfItemWithId(AbstractFeedPostListViewAdapter.this.getObjectId(_post));
				if (position < 0) {
					return;
				}
				AbstractFeedPostListViewAdapter.this.remove(AbstractFeedPostListViewAdapter.this.getItem(position));
				AbstractFeedPostListViewAdapter.this.insert(_post, position);
				AbstractFeedPostListViewAdapter.this.notifyDataSetChanged();
			}
		});
	}
	
	@Override
	protected View createView(int _position, T _post, ViewGroup _parent, View _convertView) {
		View rowView = _convertView;
		if ((rowView == null) || !(rowView.getTag() instanceof FeedPostViewHolder)) {
			rowView = AndroidUtils.getLayoutInflaterFromContext(this.activity).inflate(R.layout.component_feed_post, _parent, false);
			rowView.setTag(new FeedPostViewHolder(rowView));
		}
		
		this.bindView((FeedPostViewHolder) rowView.getTag(), _post);
		return rowView;
	}
	
	/**
	 * Shows the post in the row
	 */
	private void bindView(final FeedPostViewHolder _holder, final T _post) {
		final FeedPostInfo info = this.getFeedPostInfo(_post);
		final int postId = this.getObjectId(_post);
		
		_holder.rootView.setActivated((this.notifiedPostId != null) && (this.notifiedPostId.intValue() == postId));
		
		_holder.avatarImageView.setBitmapUrl(info.avatarUrl);
		_holder.authorTextView.setText(info.displayName);
		_holder.timeTextView.setText(DateUtils.getRelativeTimeSpanString(info.addedTime * 1000L));
		_holder.messageTextView.setText(info.message);
		_holder.messageTextView.setVisibility(Utils.isStringNullOrEmpty(info.message) ? View.GONE : View.VISIBLE);
		this.bindPictures(_holder.picturesContainer, info.images);
		
		OLLAOnClickListener authorClickListener = new OLLAOnClickListener(OLLAAppAction.FEED_USER) {
			
			@Override
			public void onClickImpl(View _view, OLLAUIActionListenerCallback _callback) {
				if (info.isAnonymous) {
					return;
				}
				OtherUserSubPage.openOtherUserSubPage(AbstractFeedPostListViewAdapter.this.mainView, info.userId);
				_callback.onUIActionCompleted(Integer.valueOf(info.userId));
			}
		};
		_holder.avatarImageView.setOnClickListener(authorClickListener);
		_holder.authorTextView.setOnClickListener(authorClickListener);
		
		// likes
		_holder.likeButton.setSelected(info.userLike == 1);
		_holder.likeButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.THREAD_COMMENT_LIKE) {
			
			@Override
			public void onClickImpl(View _view, OLLAUIActionListenerCallback _callback) {
				if (AbstractFeedPostListViewAdapter.this.controller.actionIsPromptForLoginIfNecessary()) {
					return;
				}
				AbstractFeedPostListViewAdapter.this.putLike(_post, info.userLike != 1);
				AbstractFeedPostListViewAdapter.this.bindView(_holder, _post);
				_callback.onUIActionCompleted(Integer.valueOf(postId));
			}
		});
		_holder.likesTextView.setText((info.likes > 0) ? Integer.toString(info.likes) : "");
		_holder.likesTextView.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.FEED_LIKE_DETAILS_BUTTON) {
			
			@Override
			public void onClickImpl(View _view, OLLAUIActionListenerCallback _callback) {
				if (info.likes <= 0) {
					return;
				}
				AbstractFeedPostListViewAdapter.this.openWhoLikedPage(_post);
				_callback.onUIActionCompleted(Integer.valueOf(postId));
			}
		});
		
		// comments
		if (info.commentCount < 0) {
			_holder.commentsTextView.setVisibility(View.GONE);
		}
		else {
			_holder.commentsTextView.setVisibility(View.VISIBLE);
			_holder.commentsTextView.setText(info.commentCount + " " + this.activity.getString(R.string.comments));
		}
		
		// edit / delete options, on the posts of the current user
		User currentUser = this.controller.getSessionManager().getCurrentUser();
		_holder.optionsButton.setVisibility(((currentUser != null) && (currentUser.id == info.userId)) ? View.VISIBLE : View.GONE);
		_holder.optionsButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.MORE_OPTIONS_TOP) {
			
			@Override
			public void onClickImpl(View _view, OLLAUIActionListenerCallback _callback) {
				AbstractFeedPostListViewAdapter.this.showPostOptions(_post);
				_callback.onUIActionCompleted(Integer.valueOf(postId));
			}
		});
	}
	
	/**
	 * Shows the pictures of the post, each opens in full screen when clicked
	 */
	private void bindPictures(LinearLayout _picturesContainer, List<WallImage> _images) {
		_picturesContainer.removeAllViews();
		_picturesContainer.setVisibility(_images.isEmpty() ? View.GONE : View.VISIBLE);
		
		int pictureHeight = (int) AndroidUtils.dipToPixels(this.activity, 120);
		for (final WallImage image : _images) {
			WebImageView imageView = new WebImageView(this.activity);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setBitmapUrl(image.thumb_url);
			imageView.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.FEED_IMAGE) {
				
				@Override
				public void onClickImpl(View _view, OLLAUIActionListenerCallback _callback) {
					AbstractFeedPostListViewAdapter.this.mainView.openPage(new FullImageDisplaySubPage(AbstractFeedPostListViewAdapter.this.mainView, image.url));
					_callback.onUIActionCompleted();
				}
			});
			_picturesContainer.addView(imageView, new LinearLayout.LayoutParams(0, pictureHeight, 1));
		}
	}
	
	/**
	 * Opens the list of the users who liked the post
	 */
	private void openWhoLikedPage(final T _post) {
		this.mainView.openPage(new WhoLikedSubPage(this.mainView) {
			
			@Override
			protected void refreshQuery(int _start, int _end, final Callback<List<SimpleUser>> _callback) {
				AbstractFeedPostListViewAdapter.this.getLikes(_post, _start, _end, new GetRequestCallBack<ResourcesListResource<SimpleUser>>() {
					
					@Override
					protected void requestResult(@Nullable ResourcesListResource<SimpleUser> _result) {
						_callback.result((_result == null) ? null : _result.resourcesList);
					}
				});
			}
		});
	}
	
	/**
	 * Shows the edit and delete options of the post
	 */
	private void showPostOptions(final T _post) {
		AndroidUtils.OLLMultiChoiceDialogParams dialogParams = new AndroidUtils.OLLMultiChoiceDialogParams(this.activity, AndroidUtils.OLLMultiChoiceDialogParams.MULTI_CHOICE_DIALOG_STYLE_OVERFLOW_TOP_RIGHT);
		
		final AbstractPage editPage = this.createEditPage(_post);
		if (editPage != null) {
			dialogParams.addChoice(OLLAAppAction.DIALOG_OPTION_EDIT_POST).setName(R.string.edit_post).setRunnable(new Runnable() {
				
				@Override
				public void run() {
					AbstractFeedPostListViewAdapter.this.mainView.openPage(editPage);
				}
			});
		}
		
		dialogParams.addChoice(OLLAAppAction.DIALOG_OPTION_DELETE_POST).setName(R.string.delete).setRunnable(new Runnable() {
			
			@Override
			public void run() {
				AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(AbstractFeedPostListViewAdapter.this.activity).setMessage(R.string.delete_question)
						.setYesOptionText(R.string.yes).setNoOptionText(R.string.no).setYesActionRunnable(new Runnable() {
					
					@Override
					public void run() {
						AbstractFeedPostListViewAdapter.this.deletePost(_post);
					}
				}));
			}
		});
		
		AndroidUtils.showMultiChoiceDialog(dialogParams);
	}
	
}
