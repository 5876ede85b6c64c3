/*
 * An ImageView subclass, through ViewWithScaledBackground, that renders itself into an offscreen
 * ARGB bitmap the size of the view and then copies it tinted with a state color. draw() rebuilds
 * the buffer only when the size changes. It clears the buffer, lets the superclass draw the
 * rotated and scaled content into it, and picks the disabled, pressed or normal color. It can
 * stroke a circle outline, then copies the bitmap through a LightingColorFilter that turns every
 * pixel into that color. Colors and the circle settings come from XML through initWithAttrs.
 */
package com.dravizo.androidutils.view.uicomponents;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.util.AttributeSet;

import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.R;

public class ViewWithFlatScaledBackground extends ViewWithScaledBackground {

	private int paintColor = Color.TRANSPARENT;
	/**
	 * Starts as paintColor, which is transparent; initWithAttrs later defaults it to the XML
	 * paintColor.
	 */
	private int paintPressedColor = this.paintColor;
	private int paintDisabledColor = this.paintColor;

	// store variables
	private Canvas sourceBackgroundCanvas = null;
	/**
	 * bufferBitmap and sourceBackgroundCanvas are reused across frames; lastWidth and lastHeight
	 * record the size they were built for.
	 */
	private Bitmap bufferBitmap = null;
	private int lastWidth = 0;
	private int lastHeight = 0;

	private boolean circleOutline = false;
	private int circleRadius;
	private float circleOutlineStrokeWidth;

	public ViewWithFlatScaledBackground(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    this.initAttrs(context, attrs);
	}

	public ViewWithFlatScaledBackground(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	    this.initAttrs(context, attrs);
	}

	public ViewWithFlatScaledBackground(Context context) {
	    super(context);
	    this.initAttrs(context, null);
	}

	private void createBitmapIfNeeded(){
		int currentWidth = this.getWidth();
		int currentHeight = this.getHeight();

		if(this.lastWidth != currentWidth || this.lastHeight != currentHeight){
			this.lastWidth = currentWidth;
			this.lastHeight = currentHeight;
			// The new size is recorded before this check, so a 0x0 layout keeps the old buffer and
			// draws it.
			if(currentWidth < 1 || currentHeight < 1){
				return;
			}

			if(this.bufferBitmap != null){
				this.bufferBitmap.recycle();
			}
			// Catching Throwable also covers OutOfMemoryError from a large bitmap, so a failed
			// allocation is only logged.
			try{
				this.bufferBitmap = Bitmap.createBitmap(currentWidth, currentHeight, Bitmap.Config.ARGB_8888);
				this.sourceBackgroundCanvas = new Canvas(this.bufferBitmap);
			}catch(Throwable t){
				t.printStackTrace();
			}
		}
	}

	private void initAttrs(Context context, AttributeSet attrs){
		this.circleOutlineStrokeWidth = AndroidUtils.dipToPixels(this.getContext(), 2);
		// This second call is needed because the superclass constructor already runs this
		// overriding initWithAttrs, and this class's field initializers run afterwards and reset
		// paintColor and the other attribute fields to their defaults.
		this.initWithAttrs(context, attrs);
	}


	@Override
	public void draw(Canvas canvas) {
		boolean isPressed = this.isPressed();
		boolean isEnabled = this.isEnabled();

		Paint paint = new Paint();
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);

		this.createBitmapIfNeeded();
		// Before the first layout with a non-zero size there is no buffer, so nothing is drawn at
		// all.
		if(this.bufferBitmap == null || this.sourceBackgroundCanvas == null){
			return;
		}

		// fill with canvas with transparency
		this.sourceBackgroundCanvas.drawColor(0, PorterDuff.Mode.CLEAR);

		// draw like a normal image view with scale etc
		{
			this.sourceBackgroundCanvas.save(); // we'll restore later
			super.draw(this.sourceBackgroundCanvas);
			// save and restore keep the superclass's rotate, translate and scale calls from
			// building up on the reused canvas.
			this.sourceBackgroundCanvas.restore();
		}

		// pick the color for the current state
		int colorToDraw;
		// Disabled wins over pressed, so a pressed disabled view uses paintDisabledColor.
		if(! isEnabled){
			colorToDraw = this.paintDisabledColor;
		}else if(isPressed){
			colorToDraw = this.paintPressedColor;
		}else{
			colorToDraw = this.paintColor;
		}
		// 0 is fully transparent black; in that case the bitmap is copied with its own colors and
		// no tint.
		if(colorToDraw != 0){

			// The state color's alpha becomes the alpha of the whole copy; for example, 0x80FF0000
			// draws the bitmap at about half opacity.
			paint.setAlpha(Color.alpha(colorToDraw));
			if(this.circleOutline){
				int w = AndroidUtils.getCanvasWidth(this.sourceBackgroundCanvas);
				int h = AndroidUtils.getCanvasHeight(this.sourceBackgroundCanvas);
				int centerX = w / 2;
				int centerY = h / 2;
				// The default radius is half the shorter side. For a 200x100 view: centerX is 100
				// and centerY is 50, so the radius is 50. The circle is drawn at 50 minus the
				// stroke width so the centered stroke stays inside the bitmap.
				int circleOutlineRadius = this.circleRadius > 0 ? this.circleRadius : Math.min(centerX, centerY);
				paint.setColor(colorToDraw);
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(this.circleOutlineStrokeWidth);
				this.sourceBackgroundCanvas.drawCircle(centerX, centerY, circleOutlineRadius - this.circleOutlineStrokeWidth, paint);
			}

			// Multiplying by 0xFF000000 zeroes each pixel's RGB, and adding colorToDraw sets the
			// RGB to that color. The filter leaves alpha alone, so the bitmap acts as a mask in a
			// single color.
			paint.setColorFilter(new LightingColorFilter (0xFF000000, colorToDraw));
		}

		canvas.drawBitmap(this.bufferBitmap, 0, 0, paint);
		paint.setAlpha(255);
	}



	public int getPaintColor() {
		return this.paintColor;
	}
	public void setCircleOutline(boolean circleOutline) {
		this.circleOutline = circleOutline;
	}
	public void setCircleRadius(int circleRadius) {
		this.circleRadius = circleRadius;
	}



	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// Redraws so the disabled or enabled color shows at once.
		this.postInvalidate();
	}



	@Override
	public void initWithAttrs(Context context, AttributeSet attrs){
		super.initWithAttrs(context, attrs);
		// Without XML attributes the field defaults stay as they are.
		if(attrs == null){
			return;
		}
	    TypedArray a = context.getTheme().obtainStyledAttributes(
	         attrs,
	         R.styleable.ViewWithFlatScaledBackground,
	         0, 0);
	    try {
	    	this.paintColor = a.getColor(R.styleable.ViewWithFlatScaledBackground_paintColor, Color.TRANSPARENT);
	    	// The pressed and disabled colors default to the paintColor just read, so one XML
	    	// color tints all three states.
	    	this.paintPressedColor = a.getColor(R.styleable.ViewWithFlatScaledBackground_paintPressedColor, this.paintColor);
	    	this.paintDisabledColor = a.getColor(R.styleable.ViewWithFlatScaledBackground_paintDisabledColor, this.paintColor);
	    	this.circleOutline = a.getBoolean(R.styleable.ViewWithFlatScaledBackground_circleOutline, false);
	    	// 0 means draw() uses half the shorter side of the canvas.
	    	this.circleRadius = a.getDimensionPixelSize(R.styleable.ViewWithFlatScaledBackground_circleRadius, 0);
	    } finally {
	        a.recycle();
	    }
	}


	public void setPaintColor(int paintColor) {
		this.paintColor = paintColor;
		this.postInvalidate();
	}

	public void setPaintPressedColor(int paintPressedColor) {
		this.paintPressedColor = paintPressedColor;
		this.postInvalidate();
	}

	public void setPaintDisabledColor(int paintDisabledColor) {
		this.paintDisabledColor = paintDisabledColor;
	}

	@Override
	public void setPressed(boolean pressed) {
		super.setPressed(pressed);
		// Redraws on each press change so the pressed color follows touch.
		this.invalidate();
	}
}
