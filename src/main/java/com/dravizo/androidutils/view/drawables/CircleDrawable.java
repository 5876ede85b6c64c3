package com.dravizo.androidutils.view.drawables;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;

import com.dravizo.androidutils.AndroidUtils;

/**
 * Drawable that draws a solid filled circle of the given color in the canvas.
 */
public class CircleDrawable extends ShapeDrawable {
	
	
	/**
	 * Circle drawable color
	 */
	private final int color;
	
	/**
	 * Circle drawable constructor
	 * 
	 * @param color circle drawable color
	 */
	public CircleDrawable(int color) {
		super();
		this.color = color;
	}
	
	@Override
	public void draw(Canvas canvas) {
		//create new Paint
		Paint paint = new Paint();
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(this.getPaintColor());
		
		int w = AndroidUtils.getCanvasWidth(canvas); // width of canvas
		int h = AndroidUtils.getCanvasHeight(canvas); // height of canvas
		// Integer division applies here. A 101x80 canvas gives radius 40 and center (50, 40), so
		// the circle always fits the shorter side.
		float radius = Math.min(w, h) / 2; // radius
		canvas.drawCircle(w / 2, h / 2, radius, paint);
	}
	
	/**
	 * @return the color used for painting
	 */
	int getPaintColor() {
		return this.color;
	}
	
	
}
