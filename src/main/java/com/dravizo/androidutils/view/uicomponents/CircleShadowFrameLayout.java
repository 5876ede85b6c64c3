/*
 * Frame layout that paints a soft circular shadow underneath its children. Each draw builds a
 * radial gradient from the canvas size and padding, fills a circle with it, then lets the normal
 * FrameLayout drawing render the children on top.
 */
package com.dravizo.androidutils.view.uicomponents;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.dravizo.androidutils.AndroidUtils;

/**
 * Frame layout which draws a circular shadow behind its content
 *
 */
public class CircleShadowFrameLayout extends FrameLayout {

    private static final int GRADIENT_START_COLOR = Color.argb(80, 0, 0, 0);

    private static final int GRADIENT_END_COLOR = Color.argb(0, 0, 0, 0);


    public CircleShadowFrameLayout(Context context) {
        super(context);

        this.init();
    }

    public CircleShadowFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.init();
    }

    public CircleShadowFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.init();
    }

    @TargetApi(21)
    public CircleShadowFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        this.init();
    }

    /*
     * Inits the view
     */
    private void init() {
        // A ViewGroup with no background skips its own drawing by default, so this flag is what
        // lets the draw override paint the shadow.
        this.setWillNotDraw(false);
    }


	@Override
	public void draw(Canvas canvas) {
        //Average of the top and bottom padding
        int largestPadding = (this.getPaddingBottom() / 2) + (this.getPaddingTop() / 2);

		int width = AndroidUtils.getCanvasWidth(canvas);
		int height = AndroidUtils.getCanvasHeight(canvas);

        //Get the radius to be used for the radial gradient
        float radius = (Math.max((int)(width / 2), (int)(height / 2)) - largestPadding);


        Paint paint = new Paint();
		paint.setFlags( Paint.ANTI_ALIAS_FLAG );


        // The centre moves left by half the right padding and down by half the averaged vertical
        // padding; e.g. width 200 and right padding 20 give x = 90, and height 200 with top and
        // bottom padding 20 give y = (200 + 20) / 2 = 110.
        float gradeintXPos = (width - this.getPaddingRight()) / 2;
        float gradeintYPos = (height + largestPadding) / 2;


        //Set the to be drawn shader to this new radial gradient
        paint.setShader(new RadialGradient(
            gradeintXPos,
            gradeintYPos,
            radius,
            new int[] { GRADIENT_START_COLOR, GRADIENT_START_COLOR, GRADIENT_END_COLOR },
            new float[] {0, 0.7f, 1},
            Shader.TileMode.CLAMP));

		// The gradient keeps alpha-80 black out to 70% of the radius, then fades to fully
		// transparent at the circle's edge.
		canvas.drawCircle(gradeintXPos, gradeintYPos, radius, paint);

        super.draw(canvas);
	}




}
