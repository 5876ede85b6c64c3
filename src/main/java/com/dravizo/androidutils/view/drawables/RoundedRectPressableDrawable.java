/*
 * Draws the parent's rounded rectangle in the pressed colour whenever the drawable's state holds
 * the pressed attribute, and in the normal colour otherwise. Being stateful lets state changes
 * arrive, and each change triggers a redraw that picks the colour again.
 */
package com.dravizo.androidutils.view.drawables;

import android.content.Context;

public class RoundedRectPressableDrawable extends RoundedRectDrawable {

	private final int pressedColor;
	
	
	public RoundedRectPressableDrawable(Context context, int color, int pressedColor) {
		super(context, color);
		this.pressedColor = pressedColor;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.dravizo.androidutils.view.drawables.RoundedRectDrawable#getPaintColor()
	 */
	@Override
	protected int getPaintColor() {
		
		int[] state = this.getState();
		boolean pressed = false;
		for(int stateItem : state) {
			// The break matters because each pass overwrites pressed, so a later entry would reset
			// it. An empty state leaves it false.
			pressed = (stateItem == android.R.attr.state_pressed);
			if(pressed) {
				break;
			}
		}
		
		return pressed ? this.pressedColor : this.color;
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.graphics.drawable.Drawable#isStateful()
	 */
	@Override
	public boolean isStateful() {
		return true;
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.graphics.drawable.Drawable#onStateChange(int[])
	 */
	@Override
	protected boolean onStateChange(int[] state) {
		this.invalidateSelf();
		return super.onStateChange(state);
	}

}
