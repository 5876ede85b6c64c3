/*
 * A TextView drawn as a tag. Before normal drawing, draw() fills the full view bounds with a
 * rounded rectangle whose radius is 4dp in pixels, and sets a text color to match. When
 * tagColorActive is true it uses tagSelectedColor with white text; otherwise it uses light gray
 * with the default text color. Each setter invalidates, so the next draw shows the new state.
 */
package com.dravizo.androidutils.view.uicomponents;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.R;
import com.dravizo.androidutils.view.drawables.OLLRFBGDrawable;

public class TagTextView extends TextView{

	// colors
	private int unSelectedColor;
	/**
	 * Stays 0, fully transparent, until setTagSelectedColor is called, so an active tag shows no
	 * fill before then.
	 */
	private int tagSelectedColor;
	private int selectedTextColor;
	private int unSelectedTextColor;

	private float roundedRectRadius; // in pixels
	private boolean tagColorActive;

	public TagTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.tagColorActive = false;
		this.initGUI();
	}
	public TagTextView(Context context) {
		super(context);
		this.tagColorActive = false;
		this.initGUI();
	}
	public TagTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.tagColorActive = false;
		this.initGUI();
	}
	private void initGUI(){
		this.unSelectedColor = AndroidUtils.getColor(this.getContext(), R.color.light_gray);
		this.selectedTextColor = AndroidUtils.getColor(this.getContext(), R.color.white);
		this.unSelectedTextColor = AndroidUtils.getColor(this.getContext(), R.color.default_text_color);
		this.roundedRectRadius = AndroidUtils.dipToPixels(this.getContext(), 4);

	    OLLRFBGDrawable.createRoundDarkBgLightBorder(this);
	}

	@Override
	public void draw(Canvas canvas) {
		Paint paint = new Paint();
		int color;
		if(this.tagColorActive){
			// The text color is set here, before super.draw, so the text painted in this same pass
			// already uses the color matching the fill.
			this.setTextColor(this.selectedTextColor);
			color = this.tagSelectedColor;
		}else{
			this.setTextColor(this.unSelectedTextColor);
			color = this.unSelectedColor;
		}
		paint.setColor(color);
		// Drawn first, so super.draw then paints the view's background drawable and the text over
		// this rectangle.
		canvas.drawRoundRect(new RectF(0, 0, this.getWidth(), this.getHeight()), this.roundedRectRadius, this.roundedRectRadius, paint);
		super.draw(canvas);
	}



	public boolean isTagColorActive() {
		return this.tagColorActive;
	}
	public void setTagColorActive(boolean tagColorActive) {
		this.tagColorActive = tagColorActive;
		this.invalidate();
	}
	public void setTagSelectedColor(int tagSelectedColor) {
		this.tagSelectedColor = tagSelectedColor;
		this.invalidate();
	}
}
