/*
 * Draws four L-shaped marks, each made of two rectangles, first as a gray stroked outline and then
 * as a white fill over it. Sizes are fixed in the constructor by converting dip values to pixels.
 * Drawing turns the canvas a quarter turn about its centre before each mark, so one set of
 * coordinates serves all four.
 */
package com.dravizo.androidutils.view.drawables;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;

import com.dravizo.androidutils.AndroidUtils;

public class CameraCursorDrawable extends Drawable{
	
	
	private final Paint fillPaint = new Paint();
	private final Paint outlinePaint;
	
	
	private final float lineWidth;
	private final float strokeWidth;
	private final float lineLengthFromCorner;
	
	public CameraCursorDrawable(Resources res) {
		
		fillPaint.setStyle(Style.FILL);
		fillPaint.setColor(Color.WHITE);
		strokeWidth = AndroidUtils.dipToPixels(res, 2);
		fillPaint.setStrokeWidth(strokeWidth);
		
		this.outlinePaint = new Paint();
		outlinePaint.setStyle(Style.STROKE);
		outlinePaint.setColor(Color.GRAY);
		outlinePaint.setStrokeWidth(strokeWidth);
		
		lineWidth = AndroidUtils.dipToPixels(res, 5);
		// Arm length measured from the edge: with 5 dip lines and 2 dip strokes this is 5 * 5 + 2
		// * 2 = 29 dip, in pixels.
		lineLengthFromCorner = lineWidth * 5 + strokeWidth * 2;
		
	}
	
	
	
	@Override
	public void draw(@NonNull Canvas canvas) {
		
		// The outline goes first so the white fill covers its inner half and the gray only shows
		// around the edges.
		drawWithPaint(canvas, outlinePaint);
		drawWithPaint(canvas, fillPaint);
		
		
	}
	
	private void drawWithPaint(Canvas canvas, Paint paint) {
		
		// Saved so the four rotations are undone by the restore below and do not leak into later
		// drawing.
		canvas.save();
		
		
		
		for(int i = 0; i < 4; i++) {
			
			int canvasWidth = AndroidUtils.getCanvasWidth(canvas);
			int canvasHeight = AndroidUtils.getCanvasHeight(canvas);
			canvas.rotate(90, canvasWidth/2, canvasHeight/2);
			
			//vertical line
			canvas.drawRect(strokeWidth, lineWidth + strokeWidth, lineWidth + strokeWidth, lineLengthFromCorner, paint);
			
			//horizontal line
			canvas.drawRect(strokeWidth, strokeWidth, lineLengthFromCorner, lineWidth + strokeWidth, paint);
			
			
		}
		
		
		
		canvas.restore();
		
	}

	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

}
