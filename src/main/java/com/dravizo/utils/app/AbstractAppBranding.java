package com.dravizo.utils.app;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.utils.app.model.AppSerializedPreference;

/**
 * Keeps one branding per process, made by the first app context that asks; both color preferences
 * are also made once and shared with every later caller, whatever context it passes.
 */
public abstract class AbstractAppBranding<T extends AbstractAppContext<?>>{

	/**
	 * Raw type, because one static slot has to hold a branding for any app context type.
	 */
	@Nullable private static AbstractAppBranding currentInstance;
	
	//the preferences are created once on first use and then kept in cache
	private static AppSerializedPreference<Integer> brandingColor;
	private static AppSerializedPreference<Integer> uiBrandingColor;
	
	private static final int BRANDING_COLOR_DEFAULT_VALUE = 0xff777777;

	/**
	 * @param appContext
	 * @return The branding color associated
	 */
	private static <T> int getBrandingColor(AbstractAppContext<T> appContext) {
		Integer get = getBrandingColorPref(appContext).getValue();
		// A preference with no saved value gives the default color, so callers never get null.
		return (get == null ? BRANDING_COLOR_DEFAULT_VALUE : get);
	}

	/**
	 * This should only be used to color UI elements like buttons...
	 * @param appContext
	 * @return The branding color associated
	 */
	public static <T> int getBrandingColorForUIControl(AbstractAppContext<T> appContext) {
		// This reads the UI branding preference, not the branding one; the two are stored and set
		// separately.
		return getUIBrandingColor(appContext);
	}
	
	/**
	 * @param appContext
	 * @return An app serialized preference (kept in cache) associated to the branding color
	 */
	@NonNull
	public static <T> AppSerializedPreference<Integer> getBrandingColorPref(AbstractAppContext<T> appContext) {
		if (brandingColor == null) {
			synchronized(AbstractAppBranding.class) {
				if (brandingColor == null) {
					// Only the first caller's context reaches the factory; later contexts get this
					// cached preference unchanged.
					brandingColor = getInstance(appContext).createBrandingColorPreference(appContext, BRANDING_COLOR_DEFAULT_VALUE);
				}
			}
		}
		return brandingColor;
	}
	
	@NonNull
	private static <T> AbstractAppBranding<AbstractAppContext<T>> getInstance(AbstractAppContext<T> appContext) {
		if (currentInstance == null) {
			synchronized(AbstractAppBranding.class) {
				if (currentInstance == null) {
					// The branding class comes from whichever app context calls first; later app
					// contexts never create another.
					currentInstance = appContext.createAppBranding();
				}
			}
		}
		return currentInstance;
	}

	/**
	 * @param appContext
	 * @return The ui branding color associated
	 */
	private static <T> int getUIBrandingColor(AbstractAppContext<T> appContext) {
		Integer get = getUIBrandingColorPref(appContext).getValue();
		return (get == null ? BRANDING_COLOR_DEFAULT_VALUE : get);
	}
	
	/**
	 * @param appContext
	 * @return An app serialized preference (kept in cache) associated to the ui branding color
	 */
	@NonNull
	public static <T> AppSerializedPreference<Integer> getUIBrandingColorPref(AbstractAppContext<T> appContext) {
		if (uiBrandingColor == null) {
			synchronized(AbstractAppBranding.class) {
				if (uiBrandingColor == null) {
					uiBrandingColor = getInstance(appContext).createUIBrandingColorPreference(appContext, BRANDING_COLOR_DEFAULT_VALUE);
				}
			}
		}
		return uiBrandingColor;
	}
	
	/**
	 * @param _appContext the app context the preference belongs to
	 * @param defaultValue the default branding color
	 * @return An app serialized preference associated to the branding color
	 */
	protected abstract AppSerializedPreference<Integer> createBrandingColorPreference(T _appContext, int defaultValue);

	/**
	 * @param _appContext the app context the preference belongs to
	 * @param defaultValue the default branding color
	 * @return An app serialized preference associated to the ui branding color
	 */
	protected abstract AppSerializedPreference<Integer> createUIBrandingColorPreference(T _appContext, int defaultValue);
	
}
