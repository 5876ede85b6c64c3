package com.dravizo.androidutils.view.drawables;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;

import com.dravizo.androidutils.AndroidUtils;

public class RoundedRectDrawable extends ShapeDrawable {

	final int color;
	private final float radius;
	
	
	public RoundedRectDrawable(Context context, int color) {
		this.color = color;
		// The corner radius is fixed at 4dp, converted to pixels once here using the density of
		// the given context.
		this.radius = AndroidUtils.dipToPixels(context, 4.0F);
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.graphics.drawable.ShapeDrawable#draw(android.graphics.Canvas)
	 */
	@Override
	public void draw(Canvas canvas) {
		Paint paint = new Paint();
		// The colour is read again on every draw, so a subclass can return a different colour for
		// each state.
		paint.setColor(this.getPaintColor());
		
		int width = AndroidUtils.getCanvasWidth(canvas);
		int height = AndroidUtils.getCanvasHeight(canvas);
		
		// The rectangle spans the canvas size reported by AndroidUtils, so the shape fills
		// whatever canvas it is drawn into.
		RectF rect = new RectF(0, 0, width, height);
		canvas.drawRoundRect(rect, this.radius, this.radius, paint);
	}
	
	/**
	 * Called by draw() to get the color that the rounded rectangle will be drawn with.<br />
	 * Can be overridden by subclasses to provide a different color (e.g. a different color if the button is pressed).
	 * @return the color that the rounded rectangle will be drawn with.
	 */
	int getPaintColor() {
		return this.color;
	}

}
