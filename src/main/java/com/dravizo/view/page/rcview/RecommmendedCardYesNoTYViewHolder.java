/*
 * Binds a yes/no question card whose two answer buttons reuse the base card's arrow callbacks: yes
 * runs cardUpArrowClickRunnable and no runs cardDownArrowClickRunnable. All four views are looked
 * up once in the constructor and kept in fields. Each bind sets the question text and replaces
 * both click listeners.
 */
package com.dravizo.view.page.rcview;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.rcview.RecommendedCard.RecommendedCardYesNoTY;
import com.dravizo.view.uicomponents.AbstractOLLViewHolder;

public class RecommmendedCardYesNoTYViewHolder extends AbstractOLLViewHolder<RecommendedCardYesNoTY> {

    /**
     * Container that both answer buttons reveal with a fade animation.
     */
    private final View tyContainer;
    private final TextView questionTextView;
    private final View noButton;
    private final View yesButton;
    
    public RecommmendedCardYesNoTYViewHolder(@NonNull MainView controller, ViewGroup parent) {
        super(controller, parent);
        
        this.tyContainer = this.rootView.findViewById(R.id.page_recommended_content_card_yes_no_ty_ty_container);
        this.questionTextView = this.rootView.findViewById(R.id.page_recommended_content_card_yes_no_ty_textview);
        this.noButton = this.rootView.findViewById(R.id.page_recommended_content_card_yes_no_ty_no_button);
        this.yesButton = this.rootView.findViewById(R.id.page_recommended_content_card_yes_no_ty_yes_button);
    }

    public static RecommmendedCardYesNoTYViewHolder getViewHolder(MainView controller, ViewGroup parent, View convertView, @NonNull RecommendedCardYesNoTY item) {
        return getViewHolder(RecommmendedCardYesNoTYViewHolder.class, controller, parent, convertView, item);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.page_recommended_content_card_yes_no_ty;
    }

    @Override
    protected void setViewHolderContent(final RecommendedCardYesNoTY item) {
        this.questionTextView.setText(item.questionText);
        
        // These are plain View.OnClickListener instances, so unlike the other cards these taps
        // carry no OLLAAppAction. The fade starts before the callback runs, and the container is
        // still shown when the runnable is null.
        this.noButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                
                AndroidUtils.setViewVisibleWithFadeAnimation(tyContainer, View.VISIBLE);
                
                if (item.cardDownArrowClickRunnable != null) {
                    item.cardDownArrowClickRunnable.run();
                }
            }
        });
        
        // Same order as the no button: the fade first, then the up-arrow runnable if it is set.
        this.yesButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                
                AndroidUtils.setViewVisibleWithFadeAnimation(tyContainer, View.VISIBLE);
                
                if (item.cardUpArrowClickRunnable != null) {
                    item.cardUpArrowClickRunnable.run();
                }
            }
        });
    }



}
