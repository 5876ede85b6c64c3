/*
 * Plain data models for recommended content cards: a base with up and down arrow state and click
 * callbacks, plus one nested subclass per card layout that carries that layout's texts and images.
 * The view holders in this package read these public fields when binding, so a card must be filled
 * in before it is bound.
 */
package com.dravizo.view.page.rcview;

import android.support.annotation.Nullable;

import com.dravizo.androidutils.AndroidImageLoaderUtils.OLLLoadableImage;

/**
 * Super class for all types of Recommended Cards
 *
 *
 */
abstract class RecommendedCard {

    /*
     * Up and down arrow that maybe available on every type of card
     */
    public boolean cardUpArrowFilled;
    /**
     * A null runnable hides the matching arrow button in initUpDownButtons; the filled flag only
     * chooses the icon when the runnable is set.
     */
    public @Nullable Runnable cardUpArrowClickRunnable;

    public boolean cardDownArrowFilled;
    public @Nullable Runnable cardDownArrowClickRunnable;

    @Nullable
    public Runnable cardClickRunnable;


    final static class RecommendedCardPost extends RecommendedCard {

        public String userNameText;
        public String postText;
        public int commentsCount;
        public OLLLoadableImage userAvatarImage;
        public OLLLoadableImage postImage;

    }

    final static class RecommendedCardRegular extends RecommendedCard {

        public String titleText;
        public String descriptionText;
        public @Nullable Integer fgDrawableResId; // must correspond to "recommended_content_card_regular_bg_imageview_overlay"
        public OLLLoadableImage bgImage;

    }

    final static class RecommendedCardBigText extends RecommendedCard {

        public String titleText;
        public String bodyText;
        public @Nullable Integer bgImageUnderlayDrawableId;
        public @Nullable OLLLoadableImage bgImage;

    }
    
    final static class RecommendedCardYesNoTY extends RecommendedCard {
        
        public String questionText;
    }

}
