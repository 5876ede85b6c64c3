package com.dravizo;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;

import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.app.AppBranding;
import com.dravizo.studentlifemobileapi.resource.School;
import com.dravizo.utils.Utils;

public class OLLAppBranding {
	
	
	/**
	 * @param cxt
	 * @return list of catgories colors in a xml array file
	 */
	@NonNull
	private static int[] getCategoriesColors(Context cxt) {
		return cxt.getResources().getIntArray(R.array.categories_colors);
	}
	
	/**
	 * Get color for a category for the category's index
	 * @param cxt 
	 * @param position the position of the category
	 * @return the color of the category
	 */
	public static int getCategoryColorForIndex(Context cxt, int position) 
	{
		int[] categoriesColors = getCategoriesColors(cxt);
		// failsafe
		if (categoriesColors.length < 1) {
			return Color.BLACK;
		}
		// The palette wraps around: with 5 colors, position 7 maps to index 2. The position must
		// be non-negative, because a negative remainder is an invalid index.
		return categoriesColors[position % categoriesColors.length];
	}
	

	/**
	 * Update the branding colors to the school colors
	 */
	public static void updateBrandingColor(Context context, @NonNull School school) {
		String brandingColorString = school.branding_color;
		// An unparseable or missing branding color becomes -1, which as an ARGB int is opaque
		// white.
		int primaryColor = AndroidUtils.parseColor(brandingColorString, Integer.valueOf(-1)).intValue();

		int secondaryColor;
		if(Utils.isStringNullOrEmpty(school.ui_branding_color)) {
			// derive the secondary color from the primary with a capped brightness
			secondaryColor = AndroidUtils.getCapedBrightnessColor(primaryColor, 0.5F);
		}
		else {
			// A ui_branding_color that is present but unparseable also ends up as -1 (white)
			// rather than the derived color.
			Integer ui_branding_color = AndroidUtils.parseColor(school.ui_branding_color, Integer.valueOf(-1));
			secondaryColor = ui_branding_color.intValue();
		}
		
		AppBranding.updateBrandingColor(context, primaryColor, secondaryColor);
	}
	
}
