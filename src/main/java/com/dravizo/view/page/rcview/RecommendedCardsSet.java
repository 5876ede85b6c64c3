package com.dravizo.view.page.rcview;

import java.util.List;

/**
 * Holder class for a set of Recommended content view
 * 
 *
 */
final class RecommendedCardsSet {

    /**
     * Title text for the set, stored as given.
     */
    public final String title;
    /**
     * Stored without copying and may mix any RecommendedCard subtypes.
     */
    public final List<RecommendedCard> recommendedCardList;

    public RecommendedCardsSet(String title, List<RecommendedCard> recommendedCardList) {
        this.title = title;
        this.recommendedCardList = recommendedCardList;
    }


}
