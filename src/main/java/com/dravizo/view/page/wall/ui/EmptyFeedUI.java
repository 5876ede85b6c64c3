/*
 * Builds the empty-feed placeholder from a layout and keeps its image and text views. setUIState
 * then does one of two things: it shows the view with a given icon and message at wrap-content
 * height, or it hides the view, drops its bitmap and shrinks its height to 1 pixel.
 */
package com.dravizo.view.page.wall.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.androidutils.AndroidUtils;

public class EmptyFeedUI {

	private final View rootView;
	private final ImageView emptyFeedImageView;
	private final TextView emptyFeedTextView;

	public EmptyFeedUI(Context context, ViewGroup parent) {
		LayoutInflater layoutInflater = AndroidUtils.getLayoutInflaterFromContext(context);
		// Passing the parent with attachToRoot false lets the inflater give the root layout params
		// from that parent without adding it to the parent, and setUIState later reads and edits
		// those params.
		this.rootView = layoutInflater.inflate(R.layout.component_empty_feed, parent, false);

		this.emptyFeedImageView = (ImageView)rootView.findViewById(R.id.page_wall_tab_empty_feed_image);
		this.emptyFeedTextView = (TextView)rootView.findViewById(R.id.page_wall_tab_empty_feed_text);
	}

	/**
	 * @return the rootView
	 */
	public View getRootView() {
		return this.rootView;
	}

	public void setUIState(Context context, boolean isVisible, int iconResource, int messageResource) {
		LayoutParams layoutParams = this.rootView.getLayoutParams();
		if (isVisible) {
			this.rootView.setVisibility(View.VISIBLE);
			AndroidImageLoaderUtils.loadImageIntoImageView(context, this.emptyFeedImageView, iconResource);
			this.emptyFeedTextView.setText(messageResource);

			layoutParams.height = LayoutParams.WRAP_CONTENT;

		} else {
			this.rootView.setVisibility(View.GONE);
			this.emptyFeedImageView.setImageBitmap(null);
			layoutParams.height = 1;
		}
		// Setting the edited params back on the view makes it lay out again with the new height.
		this.rootView.setLayoutParams(layoutParams);
	}
}
