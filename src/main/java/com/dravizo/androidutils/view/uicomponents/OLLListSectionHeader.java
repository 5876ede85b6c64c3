/*
 * Builds its children in code at construction: a vertical stack of a top separator, a gray Lato
 * title and a bottom separator. The setters only change the title and whether each separator
 * shows.
 */
package com.dravizo.androidutils.view.uicomponents;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.R;

/**
 * Header of a section of a list: a title between two separator lines, each of which can be hidden.
 */
public class OLLListSectionHeader extends LinearLayout {

	private View topSeparator;
	private OLLTextView textView;
	private View bottomSeparator;

	public OLLListSectionHeader(Context context) {
		super(context);
		this.init();
	}

	public OLLListSectionHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init();
	}

	private void init() {
		this.setOrientation(VERTICAL);

		// 16 dip of padding on the sides and half that above and below the title. For example, at
		// density 2 this is 32 px on the sides and 16 px at the top and bottom.
		int padding = (int) AndroidUtils.dipToPixels(this.getContext(), 16);
		this.textView = new OLLTextView(this.getContext());
		this.textView.setPadding(padding, padding / 2, padding, padding / 2);
		this.textView.setTextColor(AndroidUtils.getColor(this.getContext(), R.color.gray));

		this.topSeparator = this.createSeparator();
		this.bottomSeparator = this.createSeparator();
		this.addView(this.topSeparator);
		this.addView(this.textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		this.addView(this.bottomSeparator);
	}

	private View createSeparator() {
		View separator = new View(this.getContext());
		separator.setBackgroundColor(AndroidUtils.getColor(this.getContext(), R.color.light_gray));
		// The line is 1 dip high but at least 1 px. If the converted value is below 1, for example
		// 0.75 on a low-density screen, the int cast gives 0, and max keeps the line visible.
		separator.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, Math.max(1, (int) AndroidUtils.dipToPixels(this.getContext(), 1))));
		return separator;
	}

	/**
	 * GONE rather than INVISIBLE, so a hidden separator takes no height.
	 */
	public void setBottomSeparatorVisible(boolean visible) {
		this.bottomSeparator.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setText(String text) {
		this.textView.setText(text);
	}

	public void setTextAllCaps(boolean allCaps) {
		this.textView.setAllCaps(allCaps);
	}

	public void setTopSeparatorVisible(boolean visible) {
		this.topSeparator.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
}
