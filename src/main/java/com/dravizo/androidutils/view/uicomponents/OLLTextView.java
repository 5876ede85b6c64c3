/*
 * Text view that swaps its typeface for the app's Lato right after construction. It picks bold or
 * regular from the typeface the view was given by its attributes.
 */
package com.dravizo.androidutils.view.uicomponents;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dravizo.androidutils.Fonts;

/**
 * Text view written in the app's font (Lato, bold when its text style is bold).
 */
public class OLLTextView extends TextView {

	public OLLTextView(Context context) {
		super(context);
		this.init();
	}

	public OLLTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init();
	}

	public OLLTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.init();
	}

	private void init() {
		Typeface typeface = this.getTypeface();
		// A null typeface counts as not bold, so the view gets the regular font.
		boolean bold = (typeface != null) && typeface.isBold();
		this.setTypeface(bold ? Fonts.getLatoBold(this.getContext()) : Fonts.getLatoRegular(this.getContext()));
	}
}
