/*
 * Binds a regular recommended card: a rounded background image, a foreground overlay drawable
 * above it, the title and description texts, a whole-card click handler and the shared up and down
 * arrow buttons. getViewHolder passes this class and the item to the base holder's generic
 * getViewHolder, and setViewHolderContent fills the views found in rootView.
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
import com.dravizo.view.page.rcview.RecommendedCard.RecommendedCardRegular;
import com.dravizo.view.uicomponents.AbstractOLLViewHolder;

public class RecommmendedCardRegularViewHolder extends AbstractOLLViewHolder<RecommendedCardRegular> {

    public RecommmendedCardRegularViewHolder(@NonNull MainView controller, ViewGroup parent) {
        super(controller, parent);
    }

    public static RecommmendedCardRegularViewHolder getViewHolder(MainView controller, ViewGroup parent, View convertView, @NonNull RecommendedCardRegular item) {
        return getViewHolder(RecommmendedCardRegularViewHolder.class, controller, parent, convertView, item);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.page_recommended_content_card_regular;
    }

    @Override
    protected void setViewHolderContent(final RecommendedCardRegular item) {
        WebRoundedImageView imageView = rootView.findViewById(R.id.page_recommended_content_card_regular_bg_imageview);
        imageView.setScaleType(ScaleType.CENTER_CROP);
        imageView.setImage(item.bgImage);
        // The corner radius is set to 6 dp, converted to pixels by AndroidUtils.dipToPixels for
        // this holder's activity.
        imageView.getImageView().setRadius(AndroidUtils.dipToPixels(this.activity, 6.0f));

        View fgView = rootView.findViewById(R.id.page_recommended_content_card_regular_bg_imageview_overlay);
        // Without fgDrawableResId the overlay gets background_round_transparent_black_6. Any given
        // id is set as the overlay background in its place.
        fgView.setBackgroundResource(item.fgDrawableResId == null ? R.drawable.background_round_transparent_black_6 : item.fgDrawableResId);

        TextView titleTextView = rootView.findViewById(R.id.page_recommended_content_card_regular_title);
        titleTextView.setText(item.titleText);

        TextView descriptionTextView = rootView.findViewById(R.id.page_recommended_content_card_regular_description);
        descriptionTextView.setText(item.descriptionText);

        View clickableView = rootView.findViewById(R.id.page_recommended_content_card_regular_whole_clickable_view);
        // The click is tagged with RECOMMENDATION_CARD_CLICK. The item's runnable runs only if it
        // is set, and onUIActionCompleted is called in both cases.
        clickableView.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.RECOMMENDATION_CARD_CLICK) {

            @Override
            public void onClickImpl(View clickedView, OLLAUIActionListenerCallback listener) {
                if (item.cardClickRunnable != null) {
                    item.cardClickRunnable.run();
                }
                listener.onUIActionCompleted();
            }

        });

        // Arrow visibility, icons and listeners come from the item's arrow fields.
        RecommmendedCardsSetViewHolder.initUpDownButtons(this.rootView, item);
    }



}
