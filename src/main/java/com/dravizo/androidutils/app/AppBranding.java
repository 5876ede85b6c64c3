/*
 * Keeps two branding colors, a general one and a UI-control one, in the shared UI-state preference
 * file and pushes changes to the current main activity. updateBrandingColor writes both colors
 * through the inherited preference getters and then calls broadcastBrandingColorToActivity. The
 * broadcast finds the activity either from the context itself or from a service's current
 * activity. Two static fields, shared by every call, remember the last pair sent, so repeated
 * identical updates do not refresh the views again.
 */
package com.dravizo.androidutils.app;

import android.content.Context;
import android.support.annotation.Nullable;

import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.R;
import com.dravizo.androidutils.app.controller.AbstractMainActivity;
import com.dravizo.androidutils.app.controller.AbstractMainService;
import com.dravizo.androidutils.pref.IntegerPrefFilePropertie;
import com.dravizo.utils.app.AbstractAppBranding;
import com.dravizo.utils.app.model.AppSerializedPreference;

/**
 * {@link AbstractAppBranding} implementation
 *
 */
public class AppBranding extends AbstractAppBranding<AppContext> {
	
	/**
	 * Both start at 0, so a first update where both new colors are 0 is skipped as already
	 * applied.
	 */
	private static int lastActivityAppliedBrandingColor;
	private static int lastActivityAppliedUIBrandingColor;
	
	/**
	 * @param context - the calling context
	 * @param newBrandingColor
	 * @param newUIBrandingColor
	 */
	private static void broadcastBrandingColorToActivity(Context context, int newBrandingColor, int newUIBrandingColor) {
		
		// avoid re-applying
		if ((newBrandingColor == lastActivityAppliedBrandingColor) && (newUIBrandingColor == lastActivityAppliedUIBrandingColor)) {
			// Skips only when both colors match the last pair; the caller has already saved the
			// preferences either way.
			return;
		}
		
		
		AbstractMainActivity mainActivity;
		if (context instanceof AbstractMainActivity) {
			mainActivity = (AbstractMainActivity) context;
		}
		else if (context instanceof AbstractMainService) {
			// The service supplies its current activity, which may be null, and then no refresh
			// happens.
			mainActivity = ((AbstractMainService<?>) context).getCurrentActivity();
		}
		else {
			mainActivity = null;
		}
		
		// The cache is updated only when an activity was found, so an update sent with no activity
		// reachable is still applied by a later identical call.
		if (mainActivity != null) {
			lastActivityAppliedBrandingColor = newBrandingColor;
			lastActivityAppliedUIBrandingColor = newUIBrandingColor;
			// The activity posts a recursive walk of its content view to the UI thread, refreshing
			// each branded button and progress bar it finds.
			mainActivity.applyBrandingColorToActivity();
		}
	}
	
	
	/**
	 * @param context
	 * @return the branding color to use for the title bar
	 */
	public static int getBrandingColorForTitleBar(Context context) {
		return AndroidUtils.getColor(context, R.color.app_title_bar_background_color);
	}
	
	/**
	 * @param context
	 * @return the color to use for the ui control use
	 */
	public static int getBrandingColorForUIControl(Context context) {
		// The first call with any context creates the AppContext singleton from that context.
		return AbstractAppBranding.getBrandingColorForUIControl(AppContext.getInstance(context));
	}
	
	
	/**
	 * should be used to notify a change of the active branding color
	 * will cause an update of the UI 
	 * @param context
	 * @param newBrandingColor
	 * @param newUIBrandingColor
	 */
	public static void updateBrandingColor(Context context, int newBrandingColor, int newUIBrandingColor) {
		AppContext appContext = AppContext.getInstance(context);
		// Both values are saved before the broadcast, and they are saved even when no activity is
		// reachable.
		getBrandingColorPref(appContext).setValue(newBrandingColor);
		getUIBrandingColorPref(appContext).setValue(newUIBrandingColor);
		
		broadcastBrandingColorToActivity(context, newBrandingColor, newUIBrandingColor);
	}
	
	
	
	/* (non-Javadoc)
	 * @see com.dravizo.utils.app.AbstractAppBranding#createBrandingColorPreference(com.dravizo.utils.app.AbstractAppContext, int)
	 */
	@Override
	protected AppSerializedPreference<Integer> createBrandingColorPreference(final AppContext appContext, int brandingColorPrefDefaultValue) {
		
		final IntegerPrefFilePropertie prefFilePropertie = new IntegerPrefFilePropertie(appContext.platformContext, AbstractMainActivity.PREF_FILE_NAME_UI_STATE, "branding_color", -8947849); //$NON-NLS-1$
		
		// Adapter whose get and set pass straight to the file property.
		return new AppSerializedPreference<Integer>() {
			
			@Nullable
			@Override
			public Integer getValue() {
				return prefFilePropertie.getValue();
			}
			
			@Override
			public void setValue(@Nullable Integer value) {
				prefFilePropertie.setValue(value);
			}
		};
	}
	
	
	/* (non-Javadoc)
	 * @see com.dravizo.utils.app.AbstractAppBranding#createUIBrandingColorPreference(com.dravizo.utils.app.AbstractAppContext, int)
	 */
	@Override
	protected AppSerializedPreference<Integer> createUIBrandingColorPreference(final AppContext appContext, int uiBrandingColorPrefDefaultValue) {
		
		// Stored in the same file as the general color but under its own key, so the two values
		// are kept apart.
		final IntegerPrefFilePropertie prefFilePropertie = new IntegerPrefFilePropertie(appContext.platformContext, AbstractMainActivity.PREF_FILE_NAME_UI_STATE, "ui_branding_color", -8947849); //$NON-NLS-1$
		
		return new AppSerializedPreference<Integer>() {
			
			@Nullable
			@Override
			public Integer getValue() {
				return prefFilePropertie.getValue();
			}
			
			@Override
			public void setValue(@Nullable Integer value) {
				prefFilePropertie.setValue(value);
			}
		};
	}
	
	
	
}
