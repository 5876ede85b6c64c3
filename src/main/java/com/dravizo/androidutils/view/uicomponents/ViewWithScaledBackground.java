package com.dravizo.androidutils.view.uicomponents;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.dravizo.androidutils.R;

/**
 * This class draws the background scaled to given width,height and rotation
 */
public class ViewWithScaledBackground extends ImageView{

	private ScaledBackgroundPainter scaledBackgroundDrawer;

	// rotation applied to the background
	// it can be rotated with animation later (with a call to setPersistentRotationWithTransitionAnimation)
	private float appliedRotation = 0;

	public ViewWithScaledBackground(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	    this.initWithAttrs(context, attrs);
	}

	public ViewWithScaledBackground(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    this.initWithAttrs(context, attrs);
	}

	public ViewWithScaledBackground(Context context) {
	    super(context);
	    this.initWithAttrs(context, null);
	}

	@Override
	public void draw(Canvas canvas) {
		// Save and restore keep the rotation and scale from reaching whatever the caller draws
		// next.
		canvas.save();

		// rotate the background
		canvas.rotate(this.appliedRotation, this.getWidth() / 2f, this.getHeight() / 2f);

		// scale if any
		this.scaledBackgroundDrawer.draw(this, canvas);

		// draw
		super.draw(canvas);

		canvas.restore();
	}

	public ScaledBackgroundPainter getScaledBackgroundDrawer() {
	    return this.scaledBackgroundDrawer;
    }

	/**
	 * This is package-private and overridden by the subclass. It runs from these constructors,
	 * before subclass fields are initialized.
	 */
	void initWithAttrs(Context context, AttributeSet attrs){
		this.scaledBackgroundDrawer = new ScaledBackgroundPainter(context, attrs);
	}




	/**
	 * Will transition from current rotation to newRotation with animation.
	 */
	public void setPersistentRotationWithTransitionAnimation(float newRotation){

		// cancel any current animation
		this.clearAnimation();


		// original rotation
		float from = this.appliedRotation;

		// set this new rotate value right away
		this.appliedRotation = newRotation;


		// animate so rotation looks like it transition to new value
		RotateAnimation rotationAnimation = new RotateAnimation(from - newRotation, 0, this.getWidth() / 2f, this.getHeight() / 2f);
		// The animation runs from the old angle minus the new one to 0, on top of the new angle
		// already applied. For example, going from 0 to 90 it starts at -90, so the view looks
		// unchanged at first and then settles at 90.
		rotationAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {

				// after animation complete, clear it and update
				ViewWithScaledBackground.this.clearAnimation();
				ViewWithScaledBackground.this.invalidate();
			}
		});
		rotationAnimation.setDuration(300);
		rotationAnimation.setRepeatCount(0);
		// The animation ends at an offset of 0 and the target angle already lives in
		// appliedRotation, so nothing needs to be kept after it.
		rotationAnimation.setFillAfter(false);
		// The overshoot carries the rotation briefly past the target before it settles.
		rotationAnimation.setInterpolator(new OvershootInterpolator());
		this.setAnimation(rotationAnimation);
		rotationAnimation.start();
	}

	/**
	 * Holds the background's target size in pixels. A size of 0 on either axis means no scaling.
	 */
	public static final class ScaledBackgroundPainter{
		public int backgroundWidth;
		public int backgroundHeight;


		public ScaledBackgroundPainter(Context context, AttributeSet attrs){
			// Without attributes both sizes stay 0, and draw leaves the canvas untouched.
			if(attrs == null){
				this.backgroundWidth = 0;
				this.backgroundHeight = 0;
				return;
			}
			// create and REMEMBER TO RECYCLE
		    TypedArray a = context.getTheme().obtainStyledAttributes(
		         attrs,
		         R.styleable.ViewWithScaledBackground,
		         0, 0);
		    try {
		        // Custom attributes
		    	this.backgroundWidth = a.getDimensionPixelSize(R.styleable.ViewWithScaledBackground_backgroundWidth, 0);
		    	this.backgroundHeight = a.getDimensionPixelSize(R.styleable.ViewWithScaledBackground_backgroundHeight, 0);
		    } finally {
		        a.recycle();
		    }
		}


		public void draw(View view, Canvas canvas) {
            // scale if any
            if(this.backgroundWidth > 0 && this.backgroundHeight > 0){
                // Centers, then scales. For example, a 200x100 view with a 100x50 background
                // translates by (50,25) and scales by 0.5. The offsets use integer division.
                canvas.translate((view.getWidth() - this.backgroundWidth)/ 2, (view.getHeight() - this.backgroundHeight)/ 2);
                canvas.scale(this.backgroundWidth / (float)view.getWidth(), this.backgroundHeight / (float)view.getHeight());
            }
        }
	}
}
