package com.dravizo.androidutils.view.uicomponents;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.drawables.OLLRFBGDrawable;

/**
 * A custom widget for a button to a specific day of the month
 *
 */
public class CalendarDayButton extends View {

	private boolean selectedState;


	/**
	 * The days event counts
	 *
	 * Used to show a variable number of dots
	 */
	private int dayEventsCount;

	/**
	 * Text to be shown for date (just number usually)
	 */

	private String text;

	/**
	 * Maximum number of drawable dots to show for events indicator
	 */
	private static final int MAX_DRAWABLE_DOTS_COUNT = 7;

	/**
	 * Padding for background circle
	 */
	private float backgroundCirclePadding;

	/**
	 * Text color
	 */
	private int textColor;


	public CalendarDayButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.selectedState = false;
		this.dayEventsCount = 0;

		this.text = "";

		initView(context);
	}

	public CalendarDayButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.selectedState = false;
		this.dayEventsCount = 0;

		this.text = "";
		initView(context);
	}

	public CalendarDayButton(Context context) {
		super(context);
		this.selectedState = false;
		this.dayEventsCount = 0;
		this.text = "";
		initView(context);
	}

	/**
	 * Inits the view
	 * @param context
	 */
	private void initView(Context context) {

		this.setPadding(0,0,0,0);

		OLLRFBGDrawable backgroundDrawable = OLLRFBGDrawable.createRoundDarkBgNoBorder(this, false);
		backgroundDrawable.setRippleMaxAlpha(0.6f);
		backgroundDrawable.setRippleMinRadiusDip(0);
		backgroundDrawable.setRippleMaxRadiusDip(48);

		this.backgroundCirclePadding = AndroidUtils.dipToPixels(context, 2);


	}

	/**
	 * Paints the whole day here without calling super: the selection circle, the number and the
	 * event dots, in that order.
	 */
	@Override
	public void draw(Canvas canvas) {

		Paint paint = new Paint();
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);


		int width = this.getMeasuredWidth();
		int height = this.getMeasuredHeight();

		//Draw the background circle if this is selected
		int buffer = -1;
		if (this.selectedState) {

			int backupTextColor = this.getTextColor();
			paint.setColor(backupTextColor);

			float centerX = width / 2f;
			float centerY = height / 2f;

			// The circle fits the shorter side, inset by the 2dp padding.
			canvas.drawCircle(centerX, centerY, Math.min(centerX, centerY) - this.backgroundCirclePadding , paint);
			// The text colour is white only while the number is drawn and is restored below.
			this.setTextColor(Color.WHITE);
			paint.setColor(Color.WHITE);
			buffer = backupTextColor;

		} else {
			paint.setColor(this.getTextColor());
		}

		//Draw the number
		paint.setTextSize(height / 3);
		Rect bounds = new Rect(0,0,0,0);
		paint.getTextBounds(this.text, 0, this.text.length(), bounds);

		int textWidth = Math.abs(bounds.right - bounds.left);
		int textHeight = Math.abs(bounds.bottom - bounds.top);

		int textXoffset = ((width - textWidth) / 2);
		// Puts the baseline at the bottom of vertically centred text bounds; height 90 and text
		// height 20 give y 55.
		int textYOffset = height - ((height - textHeight) / 2);

		int textXPos = textXoffset;
		int textYPos = textYOffset;

		canvas.drawText(this.text, textXPos, textYPos, paint);

		// Color.WHITE is -1 as an int, so a white text colour is not restored here, but it is
		// already white then.
		if (buffer != -1) {
			this.setTextColor(buffer);
		}


		//Draw the dots

		//This is where the dots are going to get drawn
		float dotHeight = ((height * 3) / 4);

		float radius = AndroidUtils.dipToPixels(this.getContext(), 1);
		float padding = AndroidUtils.dipToPixels(this.getContext(), 1);

		// At most seven dots; a zero or negative count draws none.
		int maxDotNumber = Math.min(MAX_DRAWABLE_DOTS_COUNT, this.dayEventsCount);


		//This is where the first dot is going to be drawn
		int firstDotXPos = (int) ((width / 2) - ((((radius * 2) + padding) * ((float)maxDotNumber - 1.0f)) / 2));

		//The x pos of any dot is i * (diamater + padding) + first dot x pos
		for (int i = 0; i < maxDotNumber; i++) {
			// The row is centred on width/2. At density 1 (1px radius and padding), three dots sit
			// 3px apart, the first at width/2 - 3.
			canvas.drawCircle((int)(firstDotXPos + (i * ((radius * 2) + padding))), dotHeight, radius, paint);
		}

	}

    public int getTextColor() {
        return this.textColor;
    }

    public void setEventCount(int dayEventsCount) {
        this.dayEventsCount = dayEventsCount;
    }

    public void setSelectedState(boolean selectedState) {
        this.selectedState = selectedState;
        this.invalidate();
    }

    public void setText(@Nullable String text) {
        this.text = (text == null) ? "" : text;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }
}
