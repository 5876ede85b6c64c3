/*
 * Draws a circular progress ring. A light gray circle is drawn first, then an arc in a settable
 * fill color that starts at the top and sweeps clockwise over a share of 360 degrees given by a
 * percentage. Both values start as white and 0 and are read only in draw, which builds a new paint
 * on each call.
 */
package com.dravizo.androidutils.view.uicomponents.studytimer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.R;

public class StudyClockUI extends View {
	
	private int fillColor;
	private float percentage;

	public StudyClockUI(Context context) {
		super(context);
		this.fillColor = Color.WHITE;
		this.percentage = 0f;
	}
	
	public StudyClockUI(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.fillColor = Color.WHITE;
		this.percentage = 0f;
	}

	public StudyClockUI(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.fillColor = Color.WHITE;
		this.percentage = 0f;
	}

	@SuppressLint("MissingSuperCall")
	@Override
	public void draw(Canvas canvas) {
		Paint paint = new Paint();
		// The stroke is the simple_line_width dimension in pixels times 24. A 2 px line gives a 48
		// px stroke.
		int strokeWidth = getResources().getDimensionPixelSize(R.dimen.simple_line_width) * 24;
		paint.setStrokeWidth(strokeWidth);
		paint.setStyle(Paint.Style.STROKE);
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(AndroidUtils.getColor(this.getContext(), R.color.light_gray));

		// Draw light gray circle
		int diameter = (Math.min(this.getWidth(), this.getHeight()) - strokeWidth * 4) / 2;
		int centerX = this.getWidth() / 2;
		int centerY = this.getHeight() / 2;
		// The value named diameter is passed as the radius. In a 400x300 view with a 48 px stroke
		// it is (300 - 192) / 2 = 54.
		canvas.drawCircle(centerX, centerY, diameter, paint);

		// Draw fill arc, starting at the top
		paint.setColor(this.fillColor);
		// A percentage of 25 gives 360 * 25 / 100 = 90 degrees, which is a quarter ring.
		float sweepDegree = ((float) 360 * this.percentage) / (float) 100;
		RectF oval = new RectF(centerX - diameter, centerY - diameter, centerX + diameter, centerY + diameter);
		// A start angle of -90 puts the arc's start at twelve o'clock. It uses the same oval as
		// the gray circle, so the arc lies on top of it.
		canvas.drawArc(oval, -90, sweepDegree, false, paint);
	}

	// Setters
	public void setFillColor(int fillColor) {
		this.fillColor = fillColor;
	}

	public void setPercentage(float percentage) {
		this.percentage = percentage;
	}
}
