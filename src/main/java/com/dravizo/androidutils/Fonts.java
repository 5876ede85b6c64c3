package com.dravizo.androidutils;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravizo.logs.OLLLogsManager;

import org.xmlpull.v1.XmlPullParser;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * The app's fonts (Lato, from the assets' fonts folder) and their use in place of the system's default font.
 */
public class Fonts {

	private static final String LATO_REGULAR_PATH = "fonts/Lato-Regular.ttf";
	private static final String LATO_BOLD_PATH = "fonts/Lato-Bold.ttf";

	/**
	 * family of the system font map that the app's regular font replaces
	 */
	private static final String SANS_SERIF_FAMILY = "sans-serif";

	private static Typeface latoRegular = null;
	private static Typeface latoBold = null;

	/**
	 * the system fonts replaced by overrideDefaultFont, to put back by restoreDefaultFont: the default regular and bold
	 * typefaces, the default typeface and the sans-serif family; null when they are in place
	 */
	@Nullable
	private static Typeface[] replacedDefaults = null;

	/**
	 * Loads the fonts.
	 */
	public static void init(@NonNull Context context) {
		getLatoRegular(context);
		getLatoBold(context);
	}

	@NonNull
	public static synchronized Typeface getLatoRegular(@NonNull Context context) {
		if (latoRegular == null) {
			latoRegular = Typeface.createFromAsset(context.getApplicationContext().getAssets(), LATO_REGULAR_PATH);
		}
		return latoRegular;
	}

	@NonNull
	public static synchronized Typeface getLatoBold(@NonNull Context context) {
		if (latoBold == null) {
			latoBold = Typeface.createFromAsset(context.getApplicationContext().getAssets(), LATO_BOLD_PATH);
		}
		return latoBold;
	}

	/**
	 * Gives the text views of the view and of its descendants the app's font: bold where their font is bold, regular otherwise.
	 */
	public static void applyFontsToViewRec(@NonNull Context context, @Nullable View view) {
		if (view instanceof TextView) {
			TextView textView = (TextView) view;
			Typeface typeface = textView.getTypeface();
			Typeface lato = (typeface != null && typeface.isBold()) ? getLatoBold(context) : getLatoRegular(context);
			if (typeface != lato) {
				textView.setTypeface(lato);
			}
		}
		else if (view instanceof ViewGroup) {
			ViewGroup viewGroup = (ViewGroup) view;
			for (int i = 0; i < viewGroup.getChildCount(); i++) {
				applyFontsToViewRec(context, viewGroup.getChildAt(i));
			}
		}
	}

	/**
	 * @return a copy of the inflater whose inflated views have the app's fonts
	 */
	@NonNull
	public static LayoutInflater createClonedLayoutInflater(@NonNull Context context, @NonNull LayoutInflater layoutInflater) {
		return new FontsLayoutInflater(layoutInflater, context);
	}

	/**
	 * Makes the app's fonts the system's default fonts: the default typeface (that text views without a typeface use),
	 * the default typefaces of the regular and bold styles, and the sans-serif family of the system font map.
	 */
	public static synchronized void overrideDefaultFont() {
		if (latoRegular == null || latoBold == null || replacedDefaults != null) {
			return;
		}
		try {
			Typeface[] defaults = (Typeface[]) getTypefaceField("sDefaults").get(null);
			replacedDefaults = new Typeface[] { defaults[Typeface.NORMAL], defaults[Typeface.BOLD], (Typeface) getTypefaceField("sDefaultTypeface").get(null),
					getSystemFontMap().get(SANS_SERIF_FAMILY) };
			setDefaultFonts(latoRegular, latoBold, latoRegular, latoRegular);
		}
		catch (Throwable t) {
			OLLLogsManager.logPrintln(OLLLogsManager.LogCategory.MISC, "Fonts - the default font can't be changed: " + t, true);
		}
	}

	/**
	 * Puts back the system's default fonts that overrideDefaultFont replaced.
	 */
	public static synchronized void restoreDefaultFont() {
		if (replacedDefaults == null) {
			return;
		}
		try {
			setDefaultFonts(replacedDefaults[0], replacedDefaults[1], replacedDefaults[2], replacedDefaults[3]);
		}
		catch (Throwable t) {
			OLLLogsManager.logPrintln(OLLLogsManager.LogCategory.MISC, "Fonts - the default font can't be restored: " + t, true);
		}
		replacedDefaults = null;
	}

	private static void setDefaultFonts(Typeface normal, Typeface bold, Typeface defaultTypeface, @Nullable Typeface sansSerif) throws Exception {
		Typeface[] defaults = (Typeface[]) getTypefaceField("sDefaults").get(null);
		defaults[Typeface.NORMAL] = normal;
		defaults[Typeface.BOLD] = bold;
		Method setDefault = Typeface.class.getDeclaredMethod("setDefault", Typeface.class);
		setDefault.setAccessible(true);
		setDefault.invoke(null, defaultTypeface);
		Map<String, Typeface> systemFontMap = getSystemFontMap();
		if (sansSerif == null) {
			systemFontMap.remove(SANS_SERIF_FAMILY);
		}
		else {
			systemFontMap.put(SANS_SERIF_FAMILY, sansSerif);
		}
	}

	private static Field getTypefaceField(String name) throws NoSuchFieldException {
		Field field = Typeface.class.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Typeface> getSystemFontMap() throws Exception {
		return (Map<String, Typeface>) getTypefaceField("sSystemFontMap").get(null);
	}

	/**
	 * Layout inflater that applies the app's fonts to what it inflates.
	 */
	private static class FontsLayoutInflater extends LayoutInflater {

		private static final String[] CLASS_PREFIXES = new String[] { "android.widget.", "android.webkit.", "android.app." };

		FontsLayoutInflater(LayoutInflater original, Context newContext) {
			super(original, newContext);
		}

		@Override
		public LayoutInflater cloneInContext(Context newContext) {
			return new FontsLayoutInflater(this, newContext);
		}

		@Override
		public View inflate(XmlPullParser parser, @Nullable ViewGroup root, boolean attachToRoot) {
			View view = super.inflate(parser, root, attachToRoot);
			applyFontsToViewRec(this.getContext(), view);
			return view;
		}

		@Override
		protected View onCreateView(String name, AttributeSet attrs) throws ClassNotFoundException {
			for (String prefix : CLASS_PREFIXES) {
				try {
					View view = this.createView(name, prefix, attrs);
					if (view != null) {
						return view;
					}
				}
				catch (ClassNotFoundException e) {
					// try the next package
				}
			}
			return super.onCreateView(name, attrs);
		}
	}
}
