package com.dravizo.androidutils.view;

/**
 * Constants used throughout views components
 */
public class AndroidUtilsViewConstants {
	
	
	/**
	 * Separators color, light gray
	 */
	public static final int separatorColor = 0xffdedede;
	
	
	/**
	 * Colors used in pull to refresh
	 */
	public static final int[] pullToRefreshColors = {
		
			0xff40d9a6,
			0xff407dd9,
			0xfff53663,
			0xff9a40d9,
			0xffb39408,
	};

	/**
	 * Default uicontrol base color
	 */
	public static final int uiControlBaseColor = 0xff777777;
	
	
	/**
	 * Separator line thickness as a plain int. Nothing in this class converts it from dip to
	 * pixels.
	 */
	public static final int separatorLineWidth = 1;
	
}
