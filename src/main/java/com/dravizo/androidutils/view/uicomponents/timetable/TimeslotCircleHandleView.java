/*
 * Draws a clickable circular handle, a ring in a settable edge colour filled with white and
 * centred in the view; each constructor enables clicks, and draw replaces the default View drawing
 * with just this circle.
 */
package com.dravizo.androidutils.view.uicomponents.timetable;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class TimeslotCircleHandleView extends View{

	private int circleEdgeColor = Color.BLACK;
	
	
	
	public TimeslotCircleHandleView(Context context) {
		super(context);
		this.setClickable(true);
	}

	public TimeslotCircleHandleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setClickable(true);
	}

	public TimeslotCircleHandleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.setClickable(true);
	}

	@SuppressLint("MissingSuperCall") @Override
	public void draw(Canvas canvas){
		Paint paint = new Paint();
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		int x = this.getWidth() / 2;
		int y = this.getHeight() / 2;
		// The radius depends on width only, a quarter of half of it: a 40-pixel-wide view gives x
		// = 20 and radius 5, whatever its height.
		int radius = x/4;
		
		paint.setColor(circleEdgeColor);
		canvas.drawCircle(x,y,radius,paint);
		
		paint.setColor(Color.WHITE);
		// White painted one pixel smaller over the edge-colour circle leaves a one-pixel ring in
		// the edge colour.
		canvas.drawCircle(x, y, radius-1, paint);
	}

	public void setCircleEdgeColor(int circleEdgeColor) {
		this.circleEdgeColor = circleEdgeColor;
	}
	
}
