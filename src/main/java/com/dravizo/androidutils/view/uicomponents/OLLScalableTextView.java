package com.dravizo.androidutils.view.uicomponents;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

/**
 * Text view whose number of lines follows its height: it shows the lines that fit in it and ellipsizes the last one.
 * Once setMaxLines is called (for example to show the whole text), the number of lines is the one given.
 */
public class OLLScalableTextView extends OLLTextView {

	private boolean linesFollowHeight = true;

	public OLLScalableTextView(Context context) {
		super(context);
		this.init();
	}

	public OLLScalableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init();
	}

	public OLLScalableTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.init();
	}

	private void init() {
		this.setEllipsize(TextUtils.TruncateAt.END);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (this.linesFollowHeight && h > 0 && this.getLineHeight() > 0) {
			int lines = Math.max(1, (h - this.getPaddingTop() - this.getPaddingBottom()) / this.getLineHeight());
			super.setMaxLines(lines);
		}
	}

	@Override
	public void setMaxLines(int maxLines) {
		this.linesFollowHeight = false;
		super.setMaxLines(maxLines);
	}
}
