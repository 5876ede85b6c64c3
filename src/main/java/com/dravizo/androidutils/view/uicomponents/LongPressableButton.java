package com.dravizo.androidutils.view.uicomponents;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.dravizo.androidutils.app.AppBranding;

/**
 * Button that grows a circle from the touch point while held. After PRESS_TIME_THRESHOLD ms it
 * notifies the listener. On release the circle fades over RELEASE_TIME_ANIMATION_DURATION ms.
 */
public class LongPressableButton extends TextView {
	
	/**
	 * Listener that will be notified when the button is pressed
	 * for PRESS_TIME_THRESHOLD.
	 */
	private OnLongPressAchievedListener onLongPressAchievedListener;
	/**
	 * Duration of the total press for the action to start.
	 */
	private static final long PRESS_TIME_THRESHOLD = 2000L;
	/**
	 * Duration to use when fading out the circle
	 * when the user releases his finger and cancels the action.
	 */
	private static final long RELEASE_TIME_ANIMATION_DURATION = 300L;
	
	/* Pixel coordinates of the touch event */

	private float pressX = 0;
	private float pressY = 0;
	/**
	 * Time when the user pressed the button
	 */
	private long pressTime = -1L;
	/**
	 * Time when the user released the press.
	 */
	private long releaseTime = -1L;
	
	/* Values used for the "lift" animation */
	
	private float lastPressedCircleRadius = 0;
	private float lastPressedExpansionPercentage = 0;
	
	/* App Branding */
	private int drawColor;
	
	public LongPressableButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.init(context);
	}
	
	public LongPressableButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init(context);
	}
	
	public LongPressableButton(Context context) {
		super(context);
		this.init(context);
	}
	
	private void init(Context context) {
		//init the branding related values
		this.drawColor = AppBranding.getBrandingColorForUIControl(context);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// -1 means "none". A new press clears releaseTime so draw shows growth instead of a fade.
		if(ev.getAction() == MotionEvent.ACTION_DOWN) {
			this.pressTime = System.currentTimeMillis();
			this.releaseTime = -1L;
			this.pressX = ev.getX();
			this.pressY = ev.getY();
			
			this.postInvalidate();
		} else if(ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
			this.pressTime = -1L;
			this.releaseTime = System.currentTimeMillis();
		} else if(ev.getAction() == MotionEvent.ACTION_MOVE) {
			this.pressX = ev.getX();
			this.pressY = ev.getY();
		}
		// Every event is consumed and super is not called, so TextView's own touch and click
		// handling never runs.
		return true;
	}
	
	
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);

		float currentPercentage = 0.0f;
		float currentCircleRadius = 0.0f;
		
		
		// Timing lives in draw: while a circle shows, draw posts another invalidate, which keeps
		// frames coming.
		if(this.pressTime == -1L) {
			if(this.releaseTime != -1L) {
				//This snippet of code will allow the user's press to fade out elegantly
				long currentReleaseTime = System.currentTimeMillis() - this.releaseTime;
				if(currentReleaseTime < RELEASE_TIME_ANIMATION_DURATION) {
					// Example: 100 ms after release the factor is (300 - 100) / 300 ≈ 0.67 of the
					// last radius and percentage.
					float currentOpacityPercentage = (RELEASE_TIME_ANIMATION_DURATION - currentReleaseTime) / (float) RELEASE_TIME_ANIMATION_DURATION;
					currentPercentage = this.lastPressedExpansionPercentage * currentOpacityPercentage;
					currentCircleRadius = this.lastPressedCircleRadius * currentOpacityPercentage;
				}
			}
		} else {
			long currentPressTime = System.currentTimeMillis() - this.pressTime;
			if(currentPressTime <= PRESS_TIME_THRESHOLD) {
				currentPercentage = (float) currentPressTime / (float) PRESS_TIME_THRESHOLD;
				
				int currentWidth = this.getMeasuredWidth();
				int currentHeight = this.getMeasuredHeight();
				
				//If the coordinates are out of bounds, set it to place the circle's center on the control
				if(this.pressX < 0) {
					this.pressX = 0;
				} else if(this.pressX > currentWidth) {
					this.pressX = currentWidth;
				}
				
				if(this.pressY < 0) {
					this.pressY = 0;
				} else if(this.pressY > currentHeight) {
					this.pressY = currentHeight;
				}
				
		
				//calculating the minimum circle radius
				float minCircleRadius = Math.min(currentWidth / 2, currentHeight / 2);
				//calculating the maximum circle radius
				float maxCircleRadiusXDelta = Math.max(this.pressX, currentWidth - this.pressX);
				float maxCircleRadiusYDelta = Math.max(this.pressY, currentHeight - this.pressY);
				float maxCircleRadius = (float) Math.sqrt(maxCircleRadiusXDelta * maxCircleRadiusXDelta + maxCircleRadiusYDelta * maxCircleRadiusYDelta);
				//Calculating the current radius for the circle
				currentCircleRadius = minCircleRadius + (maxCircleRadius - minCircleRadius) * currentPercentage;
				
				this.lastPressedCircleRadius = currentCircleRadius;
				this.lastPressedExpansionPercentage = currentPercentage;
			} else {
				// pressTime is reset so the listener fires once per press. The listener runs only
				// from draw, so it depends on a frame drawn after the threshold.
				this.pressTime = -1L;
				if(this.onLongPressAchievedListener != null) {
					this.onLongPressAchievedListener.onLongPressAchieved();
				}
			}
			
		}
		
		if(currentCircleRadius != 0.0f && currentPercentage != 0.0f) { //only paint if there is an expansion or contraction going on
			
			Paint paint = new Paint();
			// Alpha ramps from 100 to 255 as the press progresses.
			paint.setColor(Color.argb(100 + (int) (currentPercentage * 155), Color.red(this.drawColor), Color.green(this.drawColor), Color.blue(this.drawColor)));
			paint.setFlags(Paint.ANTI_ALIAS_FLAG);
			
			canvas.drawCircle(this.pressX, this.pressY, currentCircleRadius, paint);
			
			this.postInvalidate();
		}
	}
	
	public void setOnLongPressAchievedListener(OnLongPressAchievedListener onLongPressAchievedListener) {
		this.onLongPressAchievedListener = onLongPressAchievedListener;
	}

	public interface OnLongPressAchievedListener {
		public void onLongPressAchieved();
	}
	
}
