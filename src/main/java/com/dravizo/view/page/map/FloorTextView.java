/*
 * A TextView that paints a translucent light-gray trapezoid behind its text, like a floor slab
 * seen in perspective, then lets TextView draw the text on top. All constructors share init.
 */
package com.dravizo.view.page.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;

public class FloorTextView extends TextView {

	private Paint wallpaint;
	private Path wallpath;

	private int margin;

	public FloorTextView(Context context) {
		super(context);
		this.init();
	}

	public FloorTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init();
	}

	public FloorTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.init();
	}

	private void init() {
		this.margin = this.getContext().getResources().getDimensionPixelSize(R.dimen.floor_textview_background_margin);

		this.wallpaint = new Paint();
		this.wallpaint.setColor(AndroidUtils.getColor(this.getContext(), R.color.light_gray2));
		// Alpha 150 of 255 keeps whatever lies behind partly visible.
		this.wallpaint.setAlpha(150);
		this.wallpaint.setStyle(Paint.Style.FILL);

		this.wallpath = new Path();
	}

	@Override
	public void draw(Canvas canvas) {
		int w = this.getWidth();
		int h = this.getHeight();
		// The top edge is inset by half the inner height on each side. Example: h 60 and margin 10
		// give an offset of 20, so the top runs from 30 to w-30 and the bottom from 10 to w-10.
		int perspectiveoffset = (h - (this.margin * 2)) / 2;
		this.wallpath.reset();
		this.wallpath.moveTo(this.margin + perspectiveoffset, this.margin);
		this.wallpath.lineTo(this.margin, h - this.margin);
		this.wallpath.lineTo(w - this.margin, h - this.margin);
		this.wallpath.lineTo(w - perspectiveoffset - this.margin, this.margin);
		// The slab is drawn before super.draw, so the text lands on top of it.
		canvas.drawPath(this.wallpath, this.wallpaint);

		//finally call the original method so the text gets drawn as well
		super.draw(canvas);

	}

}
