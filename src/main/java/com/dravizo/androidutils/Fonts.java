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
import java.util.HashMap;
import java.util.Map;

/**
 * The app's fonts (Lato, from the assets' fonts folder) and their use in place of the system's default font.
 */
public class Fonts {

	private static final String LATO_REGULAR_PATH = "fonts/Lato-Regular.ttf";
	private static final String LATO_BOLD_PATH = "fonts/Lato-Bold.ttf";

	/**
	 * families of the system font map that the app's font replaces
	 */
	private static final String[] OVERRIDDEN_FAMILIES = new String[] { "sans-serif" };

	private static Typeface latoRegular = null;
	private static Typeface latoBold = null;

	/**
	 * the system fonts replaced by overrideDefaultFont, to put back by restoreDefaultFont
	 */
	private static final Map<String, Typeface> replacedSystemFonts = new HashMap<>();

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
	 * Makes the app's regular font the system's default font (the families of the system font map that views use by default).
	 */
	public static synchronized void overrideDefaultFont() {
		if (latoRegular == null || !replacedSystemFonts.isEmpty()) {
			return;
		}
		Map<String, Typeface> systemFontMap = getSystemFontMap();
		if (systemFontMap == null) {
			return;
		}
		try {
			for (String family : OVERRIDDEN_FAMILIES) {
				Typeface systemFont = systemFontMap.put(family, latoRegular);
				replacedSystemFonts.put(family, systemFont);
			}
		}
		catch (UnsupportedOperationException e) {
			OLLLogsManager.logPrintln(OLLLogsManager.LogCategory.MISC, "Fonts - the system font map can't be changed", true);
		}
	}

	/**
	 * Puts back the system fonts that overrideDefaultFont replaced.
	 */
	public static synchronized void restoreDefaultFont() {
		Map<String, Typeface> systemFontMap = getSystemFontMap();
		if (systemFontMap == null) {
			return;
		}
		try {
			for (Map.Entry<String, Typeface> entry : replacedSystemFonts.entrySet()) {
				if (entry.getValue() == null) {
					systemFontMap.remove(entry.getKey());
				}
				else {
					systemFontMap.put(entry.getKey(), entry.getValue());
				}
			}
		}
		catch (UnsupportedOperationException e) {
			OLLLogsManager.logPrintln(OLLLogsManager.LogCategory.MISC, "Fonts - the system font map can't be changed", true);
		}
		replacedSystemFonts.clear();
	}

	@SuppressWarnings("unchecked")
	@Nullable
	private static Map<String, Typeface> getSystemFontMap() {
		try {
			Field field = Typeface.class.getDeclaredField("sSystemFontMap");
			field.setAccessible(true);
			return (Map<String, Typeface>) field.get(null);
		}
		catch (Throwable t) {
			OLLLogsManager.logPrintln(OLLLogsManager.LogCategory.MISC, "Fonts - the system font map can't be read: " + t, true);
			return null;
		}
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
