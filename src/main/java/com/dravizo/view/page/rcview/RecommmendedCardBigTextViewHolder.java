/*
 * Binds a big-text recommended card into its layout: the background image with an optional
 * underlay drawable, the title and body texts, and a whole-card click handler. getViewHolder
 * passes this class and the item to the base holder's generic getViewHolder. The overrides supply
 * the layout id and the binding of an item into rootView. No up or down arrow buttons are bound
 * for this card kind.
 */
package com.dravizo.view.page.rcview;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebRoundedImageView;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.view.MainView;
import com.dravizo.view.page.rcview.RecommendedCard.RecommendedCardBigText;
import com.dravizo.view.uicomponents.AbstractOLLViewHolder;

public class RecommmendedCardBigTextViewHolder extends AbstractOLLViewHolder<RecommendedCardBigText> {

    public RecommmendedCardBigTextViewHolder(@NonNull MainView controller, ViewGroup parent) {
        super(controller, parent);
    }

    public static RecommmendedCardBigTextViewHolder getViewHolder(MainView controller, ViewGroup parent, View convertView, @NonNull RecommendedCardBigText item) {
        return getViewHolder(RecommmendedCardBigTextViewHolder.class, controller, parent, convertView, item);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.page_recommended_content_card_scalable_text;
    }

    @Override
    protected void setViewHolderContent(final RecommendedCardBigText item) {
        final WebRoundedImageView bgImageView = rootView.findViewById(R.id.page_recommended_content_card_scalable_text_bg_imageview);
        View imageViewUnderlay = rootView.findViewById(R.id.page_recommended_content_card_scalable_text_bg_imageview_underlay);
        View imageViewOverlay = rootView.findViewById(R.id.page_recommended_content_card_scalable_text_bg_imageview_overlay);

        // The underlay id picks one of two looks. With no id, any background on the underlay is
        // cleared, the overlay is shown and the image fills its view with CENTER_CROP. With an id,
        // that drawable becomes the underlay background, the overlay is hidden and the image is
        // scaled to fit and aligned to the end edge with FIT_END.
        ScaleType scaleType;
        if (item.bgImageUnderlayDrawableId == null) {
            AndroidUtils.setBackgroundDrawable(imageViewUnderlay, null);
            imageViewOverlay.setVisibility(View.VISIBLE);
            scaleType = ScaleType.CENTER_CROP;
        }
        else {
            imageViewUnderlay.setBackgroundResource(item.bgImageUnderlayDrawableId);
            imageViewOverlay.setVisibility(View.GONE);
            scaleType = ScaleType.FIT_END;
        }
        bgImageView.setScaleType(scaleType);
        bgImageView.setImage(item.bgImage);

        TextView titleTextView = rootView.findViewById(R.id.page_recommended_content_card_title_textview);
        titleTextView.setText(item.titleText);

        TextView bodyTextView = rootView.findViewById(R.id.page_recommended_content_card_body_textview);
        bodyTextView.setText(item.bodyText);

        View clickableView = rootView.findViewById(R.id.page_recommended_content_card_scalable_text_whole_clickable_view);
        // The click is tagged with RECOMMENDATION_CARD_CLICK. The item's runnable runs only if it
        // is set, and onUIActionCompleted is called in both cases, so completion is signalled even
        // when the card has no click action.
        clickableView.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.RECOMMENDATION_CARD_CLICK) {

            @Override
            public void onClickImpl(View clickedView, OLLAUIActionListenerCallback listener) {
                if (item.cardClickRunnable != null) {
                    item.cardClickRunnable.run();
                }
                listener.onUIActionCompleted();
            }

        });
    }



}
