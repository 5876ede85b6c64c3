/*
 * Binds a post-style recommended card: the author avatar and name, the post text, an optional
 * comment count, an optional post image, a whole-card click handler and the shared up and down
 * arrow buttons. The arrows are bound through RecommmendedCardsSetViewHolder.initUpDownButtons.
 * Visibility of the comments line and of the image is set on both branches of each check, so every
 * bind sets it explicitly rather than relying on the layout's default.
 */
package com.dravizo.view.page.rcview;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebImageView;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebRoundImageView;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.view.MainView;
import com.dravizo.view.page.rcview.RecommendedCard.RecommendedCardPost;
import com.dravizo.view.uicomponents.AbstractOLLViewHolder;

public class RecommmendedCardPostViewHolder extends AbstractOLLViewHolder<RecommendedCardPost> {

    public RecommmendedCardPostViewHolder(@NonNull MainView controller, ViewGroup parent) {
        super(controller, parent);
    }

    public static RecommmendedCardPostViewHolder getViewHolder(MainView controller, ViewGroup parent, View convertView, @NonNull RecommendedCardPost item) {
        return getViewHolder(RecommmendedCardPostViewHolder.class, controller, parent, convertView, item);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.page_recommended_content_card_post;
    }

    @Override
    protected void setViewHolderContent(final RecommendedCardPost item) {
        WebRoundImageView userAvatarImageView = rootView.findViewById(R.id.page_recommended_content_card_post_avatar_imageview);
        userAvatarImageView.setImage(item.userAvatarImage);

        TextView usernameTextView = rootView.findViewById(R.id.page_recommended_content_card_post_username_textview);
        usernameTextView.setText(item.userNameText);

        TextView postTextView = rootView.findViewById(R.id.page_recommended_content_card_post_main_textview);
        postTextView.setText(item.postText);

        TextView commentsTextView = rootView.findViewById(R.id.page_recommended_content_card_post_comments_textview);
        // Only a positive count shows the line. A count of 0 or below hides it, while 3 shows "3 "
        // followed by the comments string resource read from the main activity.
        if (item.commentsCount > 0) {
            commentsTextView.setVisibility(View.VISIBLE);
            commentsTextView.setText(item.commentsCount + " " + this.controller.getMainActivity().getString(R.string.comments));
        }
        else {
            commentsTextView.setVisibility(View.GONE);
        }

        WebImageView postImageView = rootView.findViewById(R.id.page_recommended_content_card_post_image_imageview);
        // A null postImage removes the image view from the layout with GONE. Otherwise the view is
        // shown, center-cropped and given the image.
        if (item.postImage == null) {
            postImageView.setVisibility(View.GONE);
        }
        else {
            postImageView.setVisibility(View.VISIBLE);
            postImageView.setScaleType(ScaleType.CENTER_CROP);
            postImageView.setImage(item.postImage);
        }

        View clickableView = rootView.findViewById(R.id.page_recommended_content_card_post_whole_clickable_view);
        // The item's runnable runs only if it is set, and completion is signalled either way.
        clickableView.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.RECOMMENDATION_CARD_CLICK) {

            @Override
            public void onClickImpl(View clickedView, OLLAUIActionListenerCallback listener) {
                if (item.cardClickRunnable != null) {
                    item.cardClickRunnable.run();
                }
                listener.onUIActionCompleted();
            }

        });

        // Arrow buttons are bound after the item's other views. Each is hidden when its runnable
        // is null.
        RecommmendedCardsSetViewHolder.initUpDownButtons(this.rootView, item);
    }



}
