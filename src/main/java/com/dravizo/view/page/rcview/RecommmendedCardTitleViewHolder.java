/*
 * Shows the title line of a set of recommended cards: a single TextView bound from a plain String
 * item.
 */
package com.dravizo.view.page.rcview;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.view.MainView;
import com.dravizo.view.uicomponents.AbstractOLLViewHolder;

public class RecommmendedCardTitleViewHolder extends AbstractOLLViewHolder<String> {

    private final TextView titleTextView;

    public RecommmendedCardTitleViewHolder(@NonNull MainView controller, ViewGroup parent) {
        super(controller, parent);

        // The text view is looked up once here. This works only because the super constructor has
        // already set rootView. Each bind then only replaces the text.
        this.titleTextView = rootView.findViewById(R.id.page_recommended_content_cards_container_title_textview);
    }

    public static RecommmendedCardTitleViewHolder getViewHolder(MainView controller, ViewGroup parent, View convertView, @NonNull String item) {
        return getViewHolder(RecommmendedCardTitleViewHolder.class, controller, parent, convertView, item);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.page_recommended_content_cards_container_title;
    }

    @Override
    protected void setViewHolderContent(final String item) {
        this.titleTextView.setText(item);
    }



}
