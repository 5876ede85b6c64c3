package com.dravizo.androidutils.view.uicomponents;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.R;
import com.dravizo.androidutils.view.drawables.OLLRFBGDrawable;

/**
 * A view that gives a ripple feedback when touched, with a background drawn according to its style (see {@link Attrs}).
 */
public interface OLLRippleTouchFeedbackView {

	/**
	 * The ripple style of a view, given by the ollStyle attribute of its XML element or by the code:
	 * <br>0: rounded rectangle filled with the branding color
	 * <br>1: flat (no background, no border)
	 * <br>2: oval filled with the branding color
	 * <br>3: rounded rectangle with a border of the branding color
	 * <br>6: oval filled with the branding color (selected choice)
	 * <br>7: oval with a gray border (unselected choice)
	 * <br>any other value is flat.
	 */
	class Attrs {

		private static final String STYLE_ATTRIBUTE_NAME = "ollStyle";

		public final int style;

		/**
		 * @param attrs the attributes of the view's XML element, may be null
		 * @param defaultStyle the style when the attributes don't give one
		 */
		public Attrs(@NonNull Context context, @Nullable AttributeSet attrs, int defaultStyle) {
			this.style = (attrs == null) ? defaultStyle : attrs.getAttributeIntValue(null, STYLE_ATTRIBUTE_NAME, defaultStyle);
		}

		/**
		 * Gives the view the ripple drawable of the style, with its background and border.
		 */
		public void assignBackgroundDrawable(@NonNull Context context, @NonNull View view) {
			this.assignBackgroundDrawable(context, view, true);
		}

		/**
		 * Gives the view the ripple drawable of the style.
		 * @param withBackground false: only the ripple, in the shape of the style, without its background or border
		 */
		public void assignBackgroundDrawable(@NonNull Context context, @NonNull View view, boolean withBackground) {
			// shape (rounding radius in dip, null for the default rounding), fill and border (Color.TRANSPARENT stands for the branding color)
			Integer roundingRadiusDip = null;
			Integer backgroundColor = null;
			Integer outlineColor = null;
			switch (this.style) {
				case 0:
					backgroundColor = Color.TRANSPARENT;
					break;
				case 2:
				case 6:
					roundingRadiusDip = 24;
					backgroundColor = Color.TRANSPARENT;
					break;
				case 3:
					outlineColor = Color.TRANSPARENT;
					break;
				case 7:
					roundingRadiusDip = 24;
					outlineColor = AndroidUtils.getColor(context, R.color.gray);
					break;
				default:
					roundingRadiusDip = 0;
					break;
			}
			if (!withBackground) {
				backgroundColor = null;
				outlineColor = null;
			}
			int rippleColor = (backgroundColor == null) ? OLLRFBGDrawable.RIPPLE_COLOR_LIGHT_BG : OLLRFBGDrawable.RIPPLE_COLOR_DARK_BG;
			OLLRFBGDrawable.createBg(view, true, rippleColor, roundingRadiusDip, backgroundColor, outlineColor);
		}
	}
}
