/*
 * Draws a CheckBox as a filled circle with centred text instead of the usual box and tick. When
 * checked, the circle takes the app's branding colour and the text is white. When unchecked, the
 * circle is transparent and the text light gray. Padding is cleared at construction, and draw
 * skips the default CheckBox drawing entirely, so only this circle and text appear.
 */
package com.dravizo.androidutils.view.uicomponents.togglebutton;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.Fonts;
import com.dravizo.androidutils.R;
import com.dravizo.androidutils.app.AppBranding;

public class OneLetterToggleButton extends CheckBox {

	public OneLetterToggleButton(Context context) {
		super(context);
		this.initAttrs();
	}

	public OneLetterToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initAttrs();
	}

	public OneLetterToggleButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.initAttrs();
	}
	
	private void initAttrs() {
		this.setPadding(0, 0, 0, 0);
	}

	@SuppressLint("MissingSuperCall") @Override
	public void draw(Canvas canvas) {
		int checkedTextColor = AndroidUtils.getColor(this.getContext(), R.color.white);
		int unCheckedTextColor = AndroidUtils.getColor(this.getContext(), R.color.light_gray2);
		int brandingColor = AppBranding.getBrandingColorForUIControl(this.getContext());
		int transparent = AndroidUtils.getColor(this.getContext(), R.color.transparent);

		TextPaint textPaint = new TextPaint();
		textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTypeface(Fonts.getLatoRegular(this.getContext()));

		if(this.isChecked()){
			textPaint.setColor(brandingColor);
		}
		else{
			textPaint.setColor(transparent);
		}
		// The radius is half the smaller side, so a 60x40 view gets a circle of radius 20 centred
		// at (30, 20).
		canvas.drawCircle(this.getWidth() / 2, this.getHeight() / 2, Math.min(this.getWidth(), this.getHeight()) / 2, textPaint);

		if(this.isChecked()){
			textPaint.setColor(checkedTextColor);
		}
		else{
			textPaint.setColor(unCheckedTextColor);
		}
		String text = this.getText().toString();
		
		// The text size is a third of the height and the baseline sits two thirds down, so a
		// height of 60 gives size 20 and baseline y 40. Horizontal centring subtracts the measured
		// text width from the view width.
		textPaint.setTextSize(this.getHeight() / 3);

		int xOffSet = (int) textPaint.measureText(text);

		canvas.drawText(text, (this.getWidth() - xOffSet) / 2, this.getHeight() - this.getHeight() / 3, textPaint);
	}
}
