/*
 * Holds the shared binding of the up and down arrow buttons used by the post and regular card
 * holders. The two buttons are handled the same way and independently of each other. Each is
 * hidden when its runnable is null; otherwise it is shown with a filled or stroke icon and a click
 * listener tagged with its own OLLAAppAction.
 */
package com.dravizo.view.page.rcview;

import android.support.annotation.NonNull;
import android.view.View;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.OLLIconButton;
import com.dravizo.controller.service.analytics.OLLAAppAction;

final class RecommmendedCardsSetViewHolder {

    
    /**
     * rootView must contain both component button ids. The fields of rc are read only at bind
     * time, so later changes to its runnables or flags do not affect visibility or icons until the
     * card is bound again.
     */
    static void initUpDownButtons(View rootView, @NonNull RecommendedCard rc) {
        
        OLLIconButton upButton = rootView.findViewById(R.id.page_recommended_content_card_component_up_button);
        if (rc.cardUpArrowClickRunnable == null) {
            upButton.setVisibility(View.GONE);
        }
        else {
            upButton.setVisibility(View.VISIBLE);
            // cardUpArrowFilled chooses ic_arrowupfill, otherwise ic_arrowupstroke. The drawable
            // is loaded into the button's icon image view through AndroidImageLoaderUtils.
            int iconRes;
            if (rc.cardUpArrowFilled) {
                iconRes = R.drawable.ic_arrowupfill;
            } else {
                iconRes = R.drawable.ic_arrowupstroke;
            }
            
            AndroidImageLoaderUtils.loadImageIntoImageView(rootView.getContext(), upButton.getIconImageView(), iconRes);
            

            upButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.RECOMMENDATION_CARD_UP) {

                @Override
                public void onClickImpl(View clickedView, OLLAUIActionListenerCallback listener) {
                    // The button is made visible and given this listener only when the runnable
                    // was non-null at bind time, so the call is made without a null check.
                    // Completion is signalled after the runnable returns.
                    rc.cardUpArrowClickRunnable.run();
                    listener.onUIActionCompleted();
                }

            });
        }
        
        OLLIconButton downButton = rootView.findViewById(R.id.page_recommended_content_card_component_down_button);
        // Mirrors the up button, using the down runnable, cardDownArrowFilled and
        // RECOMMENDATION_CARD_DOWN.
        if (rc.cardDownArrowClickRunnable == null) {
            downButton.setVisibility(View.GONE);
        }
        else {
            downButton.setVisibility(View.VISIBLE);
            int iconRes;
            if (rc.cardDownArrowFilled) {
                iconRes = R.drawable.ic_arrowdnfill;
            } else {
                iconRes = R.drawable.ic_arrowdnstroke;
            }
            
            AndroidImageLoaderUtils.loadImageIntoImageView(rootView.getContext(), downButton.getIconImageView(), iconRes);
            

            downButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.RECOMMENDATION_CARD_DOWN) {

                @Override
                public void onClickImpl(View clickedView, OLLAUIActionListenerCallback listener) {
                    rc.cardDownArrowClickRunnable.run();
                    listener.onUIActionCompleted();
                }

            });
        }
    }

}
