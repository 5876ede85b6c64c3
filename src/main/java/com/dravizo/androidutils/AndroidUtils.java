package com.dravizo.androidutils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.Uri;
import android.opengl.GLES10;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.provider.Settings.Secure;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.SwitchCompat;
import android.text.Html;
import android.text.InputType;
import android.text.Layout.Alignment;
import android.text.Spannable;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dravizo.androidutils.app.controller.service.analytics.AnalyticsHandler;
import com.dravizo.androidutils.systemcalendars.SystemCalendarInfo;
import com.dravizo.androidutils.systemcalendars.SystemEventInfo;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay.RowLayout;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay.SLEDParams;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay.SimpleListElementViewHolder;
import com.dravizo.utils.Callback;
import com.dravizo.utils.CallbackNN;
import com.dravizo.utils.Utils;
import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppAction;
import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppScreen;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Static helpers for views, colors, dialogs, system calendars, preferences and settings screens;
 * the only state kept is the view-id counter.
 */
public class AndroidUtils {
	

	
	/**
	 * In milliseconds; used by both visibility animations.
	 */
	public static final long ANIMATION_DURATION = 300L;
	
	
	
	
	
	/**
	 * @return true if the notifications are enabled for the app, null if it cannot be determined
	 */
	@Nullable
	public static Boolean areNotificationsEnabled(@NonNull Context context) {
		// Below KitKat null is returned, so callers have to handle three outcomes.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			return null;
		}
		else {
			return NotificationManagerCompat.from(context).areNotificationsEnabled();
		}
	}

	/**
	 * checks if the considered parent is really a parent of the considered child
	 */
	public static boolean areViewsChildAndParent(final View childView, final View parentView){
		if(childView == null || parentView == null) {
			return false;
		}
		
		// Walks every ancestor, so a grandparent counts too; a view is never treated as its own
		// parent.
		ViewParent childParent = childView.getParent(); 
		while(childParent != null){
			if(childParent == parentView) {
				return true;
			}
			childParent = childParent.getParent();
		}
		return false;
	}
	
	/**
	 * clear all the Webkit Cookies stored
	 */
	public static void clearWebkitCookies(final Context _context){
		// From API 21 removal is asynchronous; flush writes the cleared cookie store to storage.
		if(Build.VERSION.SDK_INT >= 21){
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
            return;
		}
		// Before API 21 the CookieSyncManager has to exist before CookieManager is used, and sync
		// pushes the removal to storage.
		final CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(_context);
		cookieSyncMngr.startSync();
		final CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
		cookieManager.removeSessionCookie();
		cookieSyncMngr.stopSync();
		cookieSyncMngr.sync();
	}
	
	/**
	 * convert a color resource to a hexadecimal value (without #)
	 */
	public static String colorResourceToHexString(final Context _context, final int id) {
		return intColorToHexString(AndroidUtils.getColor(_context, id));
	}
	
	
	/**
	 * get a new color with a different alpha (0 <= alpha <= 1).
	 */
	public static int colorToAlpha(final int _color, float alpha){
		// Out-of-range alpha is clamped to 0..1 rather than rejected.
		if(alpha < 0f){
			alpha = 0f;
		}
		else if(alpha > 1f){
			alpha = 1f;
		}
		// Alpha is truncated, not rounded: 0.5 gives 127. The source color's own alpha is
		// replaced.
		return Color.argb((int) (alpha * 255), Color.red(_color), Color.green(_color), Color.blue(_color));
	}
	
	
	/**
	 * Set the clipboard data using the wanted strings
	 */
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	public static void copyTextToClipboard(final Context _context, final String _text){
		// Below API 11 only the text-only clipboard service exists.
		if(Build.VERSION.SDK_INT < 11){
			android.text.ClipboardManager clipboard = (android.text.ClipboardManager) _context.getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(_text);
		}
		else{
			android.content.ClipboardManager clipboard = (android.content.ClipboardManager) _context.getSystemService(Context.CLIPBOARD_SERVICE);
			// The clip label is empty; only the text is used when pasting.
			android.content.ClipData clip = android.content.ClipData.newPlainText("", _text);
			clipboard.setPrimaryClip(clip);
		}
	}
	
	/**
	 * create a circle with a number on it with text color being white
	 */
	public static Bitmap createBitmapCircleWithNumber(Context _context, int number, @ColorInt int fillColor){
		int size = _context.getResources().getDimensionPixelSize(R.dimen.map_icon_size);
		int borderSize = _context.getResources().getDimensionPixelSize(R.dimen.map_icon_border_size);
		int white = AndroidUtils.getColor(_context, R.color.white);
		
		// ARGB_8888 keeps the corners outside the circle transparent.
		Bitmap circleBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas circleCanvas = new Canvas(circleBitmap);
		AndroidUtils.drawCircleWithNumber(_context, circleCanvas, size, borderSize, fillColor, white, number);
		return circleBitmap;
	}
	
	/**
	 * create a drawable containing a circle with colored border
	 */
	public static Drawable createDrawableCircleWithColor(final int _width, final int _height, final int _color) {
		// Draws from (0, 0) using the given size, not from getBounds(); alpha and color filters
		// are ignored. Example: a width of 60 gives a stroke of 10 and a radius of 30, centered at
		// x 30.
		return new Drawable() {
			
			@Override
			public void draw(@NonNull Canvas canvas) {
				/*
				 * create paint for drawing
				 */
				Paint paint = new Paint();
				paint.setFlags(Paint.ANTI_ALIAS_FLAG);
				paint.setColor(_color);	
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(_width / 6);
				
				/*
				 * draw circle
				 */
				canvas.drawCircle(_width / 2, _height / 2, _width / 2, paint);
			}
			
			@Override
			public void setColorFilter(ColorFilter _filter) {}
			
			@Override
			public void setAlpha(int _alpha) {}
			
			@Override
			public int getOpacity() {
				return PixelFormat.OPAQUE;
			}
			
		};
	}
	
	/**
	 * create a drawable containing a circle with a number on it
	 */
	public static Drawable createDrawableCircleWithNumber(final Context _context, final int _number, @ColorInt final int _color) {
		return new Drawable() {
			
			@Override
			public void draw(@NonNull Canvas canvas) {
				/*
				 * draw circle
				 */
				AndroidUtils.drawCircleWithNumber(_context, canvas, _number, _color);
			}
			
			@Override
			public void setColorFilter(ColorFilter _filter) {}
			
			@Override
			public void setAlpha(int _alpha) {}
			
			@Override
			public int getOpacity() {
				return PixelFormat.TRANSLUCENT;
			}
			
		};
	}
	
	/**
	 * Create a click listener that do nothing since it will intercept the click, this can be use to stop a click from propagating to a parent view
	 */
	public static void createDummyInterceptingClickListener(final View _view) {
		// Setting any listener makes the view clickable, so it consumes the click and its parents
		// never receive it.
		_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// do nothing
			}
		});
	}
	
	
	/**
	 * save a bitmap as a PNG file in the public pictures folder
	 * returns null if the pictures folder is not available
	 */
	public static File createImageFileFromBitmap(Bitmap bitmap, String prefix) {
		// Returns null rather than throwing on any failure, including a folder that cannot be
		// created.
		File picturesFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		if (picturesFolder == null) {
			return null;
		}
		String date = new SimpleDateFormat("yyyyMMddhhmmss", Locale.getDefault()).format(new Date());
		// The file name is prefix + timestamp + ".png".
		String filename = picturesFolder.getAbsolutePath() + File.separator + prefix + date + ".png";

		File output = null;
		try {
			if (!picturesFolder.exists()) {
				if (!picturesFolder.mkdirs()) {
					return null;
				}
			}
			output = new File(filename);

			FileOutputStream fos = new FileOutputStream(output);
			try {
				// PNG is lossless, so the quality value 100 has no effect.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			}
			finally {
				// Closed in finally so the file handle is released even if compress throws.
				fos.close();
			}
		}
		catch (Throwable e) {
			e.printStackTrace();
			return null;
		}
		return output;
	}
	
	/**
	 * Spinner adapter whose drop-down rows are at least the square button size tall and have
	 * centered text; the closed spinner keeps the default row.
	 */
	public static <T> OLLArrayAdapter<T> createSimpleSpinnerArrayAdapter(final Context _context, T[] elementsList) {
		return new OLLArrayAdapter<T>(_context, android.R.layout.simple_spinner_item, elementsList) {
			@NonNull
			@Override
			public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
				View view = super.getDropDownView(position, convertView, parent);
				view.setMinimumHeight(_context.getResources().getDimensionPixelSize(R.dimen.default_square_button_size));
				if (view instanceof TextView) {
					((TextView) view).setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
				}
				return view;
			}
		};
	}
	
	
	/**
	 * Inserts a local calendar and reads it back. The account name and type are repeated as URI
	 * query parameters next to the sync-adapter flag because the calendar provider accepts new
	 * calendars only from a sync adapter.
	 */
	@Nullable
	private static SystemCalendarInfo createSystemLocalCalendar(@NonNull Context _context, @NonNull String _accountName, @NonNull String _name, @NonNull String _displayName, @ColorInt int _color) {
		Uri uri = SystemCalendarInfo.getCalendarContractContentUri();
		ContentValues values = new ContentValues();
		values.put(SystemCalendarInfo.getCalendarContractAccountName(), _accountName);
    	values.put(SystemCalendarInfo.getCalendarContractAccountType(), SystemCalendarInfo.ACCOUNT_TYPE_LOCAL);
		values.put(SystemCalendarInfo.getCalendarContractName(), _name);
        values.put(SystemCalendarInfo.getCalendarContractCalendarDisplayName(), _displayName);
        values.put(SystemCalendarInfo.getCalendarContractCalendarColor(), _color);
        values.put(SystemCalendarInfo.getCalendarContractCalendarAccessLevel(), SystemCalendarInfo.CAL_ACCESS_OWNER);
        values.put(SystemCalendarInfo.getCalendarContractVisible(), 1);
        values.put(SystemCalendarInfo.getCalendarContractSyncEvents(), 1);
		
		uri = uri.buildUpon()
			.appendQueryParameter(SystemCalendarInfo.getCalendarContractCallerIsSyncAdapter(), "true")
			.appendQueryParameter(SystemCalendarInfo.getCalendarContractAccountName(), _accountName)
			.appendQueryParameter(SystemCalendarInfo.getCalendarContractAccountType(), SystemCalendarInfo.ACCOUNT_TYPE_LOCAL)
			.build();
		Uri returnUri = _context.getContentResolver().insert(uri, values);
		
		SystemCalendarInfo ret = null;
		// The insert only returns a URI, so the new row is queried back to build the returned
		// info.
		Cursor cursor = SystemCalendarInfo.createCursorForSystemCalendarInfo(_context, returnUri);
		cursor.moveToNext();
		ret = SystemCalendarInfo.createFromCursor(cursor);
		cursor.close();
		return ret;
	}
	
	
	/**
	 * delete a system calendar using and id
	 */
	public static void deleteSystemCalendar(final Context _context, final long _id) {
		Uri deleteUri = null;
		// The id is appended to the calendars content URI, so the delete targets that single row.
		deleteUri = ContentUris.withAppendedId(SystemCalendarInfo.getCalendarContractContentUri(), _id);
		if(deleteUri != null) {
			_context.getContentResolver().delete(deleteUri, null, null);
		}
	}
	
	/**
	 * delete a system calendar event using and id
	 */
	private static void deleteSystemCalendarEvent(final Context _context, final long _id) {
		Uri deleteUri = null;
		deleteUri = ContentUris.withAppendedId(SystemEventInfo.getCalendarEventsContentUri(), _id);
		if(deleteUri != null) {
			_context.getContentResolver().delete(deleteUri, null, null);
		}
	}
	
	/**
	 * delete the system calendar event that is associated with the considered custom app URI
	 */
	public static void deleteSystemCalendarEventWithCustomAppURI(final Context _context, final String _appPackage, final String _customAppURI) {
		// single quotes are doubled so the values stay inside their SQL string literals
		List<SystemEventInfo> existingEvent = AndroidUtils.getAllSystemEvents(_context, 
			SystemEventInfo.EventColumns.CUSTOM_APP_PACKAGE  + " = " + "'" + String.valueOf(_appPackage).replace("'", "''") + "'"
			+ " and " + SystemEventInfo.EventColumns.CUSTOM_APP_URI + " = '" + String.valueOf(_customAppURI).replace("'", "''") + "'"
		);
		// Only the first matching event is deleted; any further matches stay.
		if(existingEvent != null && existingEvent.size() > 0) {
			// There is an entry for this appointment in the system calendar. We will delete it
			AndroidUtils.deleteSystemCalendarEvent(_context, existingEvent.get(0).id);
		}
	}
	
	
	/**
	 * convert a dip value into pixels
	 */
	public static float dipToPixels(Context _context, float dipValue) {
		return dipToPixels(_context.getResources(), dipValue);
	}
	
	/**
	 * convert a dip value into pixels
	 */
	public static float dipToPixels(Resources _resources, float dipValue) {
		DisplayMetrics metrics = _resources.getDisplayMetrics();
		// Example: 16 dp at density 2.0 gives 32.0 px; callers that cast to int truncate.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
	}
	
	/**
	 * draw a circle with a number on it inside the considered canvas, using the default sizes and a white text
	 */
	private static void drawCircleWithNumber(Context _context, Canvas canvas, int number, @ColorInt int fillColor){
		// A fixed 32 dp circle with a 3 dp border, whatever the drawable's bounds.
		int size = (int) dipToPixels(_context, 32);
		int borderSize = (int) dipToPixels(_context, 3);

		int white = Color.WHITE;

		drawCircleWithNumber(_context, canvas, size, borderSize, fillColor, white, number);
	}
	
	/**
	 * draw a circle with a number on it
	 */
	private static void drawCircleWithNumber(Context _context, Canvas canvas, int size, int borderSize, @ColorInt int fillColor, @ColorInt int textColor, int number){
		String numberString = number + "";
		
		/*
		 * create paint for text
		 */
		TextPaint paint = new TextPaint();
		paint.setTypeface(Fonts.getLatoRegular(_context));
		paint.setTextSize(size / 2);
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(textColor);

		// The full circle is painted in the text color, and a smaller circle in the fill color on
		// top leaves a ring borderSize wide. Example: size 64 with border 6 gives radii of 32 and
		// 26.
		canvas.drawCircle(size / 2, size / 2, size / 2, paint);			
		paint.setColor(fillColor);
		canvas.drawCircle(size / 2, size / 2, size / 2 - borderSize, paint);

		int lineWidth = (int) paint.measureText(numberString);
		paint.setColor(textColor);
		// Text is centered horizontally from its measured width, and the baseline sits at five
		// sevenths of the size. Example: size 70 gives a text size of 35 and a baseline at y 50.
		canvas.drawText(numberString, (size - lineWidth) / 2, size * 5/7, paint);
	}
	
	/**
	 * Draw a long line of text on a canvas with multiple lines of text
	 */
	public static void drawMultiLineEllipsizedText(@NonNull Canvas canvas, TextPaint textPaint, float xLeft, float yTop, float xRight, float yBottom, String text) {
		if (Utils.isStringNullOrEmpty(text)) {
			return;
		}
		
		float maxHeight = yBottom - yTop;
		float maxWidth = Math.abs(xRight - xLeft);
		
		StaticLayout staticLayout = new StaticLayout(text, textPaint, (int) maxWidth, Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
		
		int i;
		// Stops at the first line whose bottom is below the available height; if every line fits,
		// i ends equal to the line count. Example: line bottoms 20, 40, 60 with a height of 50
		// stop at i = 2, so the last fitting line is 1.
		for (i = 0; i < staticLayout.getLineCount(); i++) {
			if (staticLayout.getLineBottom(i) > maxHeight) {
				break;
			}
		}
		// index of the last line that fits entirely
		i--;
		// Not even the first line fits, so nothing is drawn.
		if (i < 0) {
			return;
		}
		// endIndex is the character offset just past the last fitting line; if it cannot be read,
		// the whole text is taken.
		int endIndex;
		try {
			endIndex = staticLayout.getLineEnd(i);
		}
		catch (Throwable e) {
			endIndex = text.length();
		}
		
		String fittingText = text.substring(0, Math.max(0, endIndex));
		// Fewer than 3 fitting characters cannot hold the ellipsis, so nothing is drawn.
		if (fittingText.length() < 3) {
			return;
		}
		
		//TODO Maybe be a little more clever and break text at the end of a word (space character)
		String toDraw = fittingText;
		// Only cut text gets the ellipsis. Its last 3 fitting characters become "...", so the
		// length stays the same: 40 fitting characters of a 60-character text keep 37 plus "...".
		if (fittingText.length() < text.length()) {
			toDraw = fittingText.substring(0, Math.max(0, fittingText.length() - 3)) + "...";
		}
		// Laid out again because the text to draw differs from the text that was measured.
		staticLayout = new StaticLayout(toDraw, textPaint, (int) maxWidth, Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
		
		// Only draw what is supposed to fit the view's size
		canvas.save();	
		// The layout draws from (0, 0), so the canvas is moved to the top-left corner, and
		// restored afterwards so later drawing is not shifted.
		canvas.translate(xLeft, yTop);
		staticLayout.draw(canvas);
		canvas.restore();
	}
	
	
	/**
	 * This will attempt to change the locale of the considered context.
	 * returns without doing any thing in case of error
	 */
	public static void enforceLocaleToContext(@Nullable Context _context, @Nullable String _localestr) {
		// We are expecting something like "en-US" or "fr-CA"
		if (_context == null || _localestr == null) {
			return;
		}
		// Only "language-COUNTRY" is accepted: "en" and "en-US-x" split into 1 or 3 parts and are
		// ignored, and so is "en_US".
		String[] split = _localestr.split("-");
		if (split.length != 2) {
			return;
		}
		String language = split[0];
		String country = split[1];
		if (Utils.isStringNullOrEmpty(language) || Utils.isStringNullOrEmpty(country)) {
			return;
		}
		
		Locale locale = new Locale(language, country);
		// Check the locale exists by comparing it to all the available ones
		boolean available = false;
		for (Locale l : Locale.getAvailableLocales()) {
			if (Utils.isObjectsEqual(l, locale)) {
				available = true;
				break;
			}
		}
		if (!available) {
			return;
		}

		// This changes the default locale of the whole process, not just this context, and only
		// the application context's resources get the new configuration.
		Locale.setDefault(locale);
		Configuration config = _context.getApplicationContext().getResources().getConfiguration();
		config.locale = locale;
		_context.getApplicationContext().getResources().updateConfiguration(config, _context.getApplicationContext().getResources().getDisplayMetrics());
	}

	
	@SuppressWarnings("deprecation")
	public static Spanned fromHtml(String html){
		return Html.fromHtml(html);
	}

	// View id generation to support versions below API 17 process-wide unique IDs
	private final static AtomicInteger sNextGeneratedId = new AtomicInteger(1);
	
	/**
	 * Generate a value suitable for use in View#setId(int). This value will not collide with ID values generated at build time by
	 * aapt for R.id.
	 * 
	 * @return a generated ID value
	 */
	public static int generateViewId() {
		// Compare-and-set loop: if another thread moved the counter between get and set, the loop
		// retries, so no two callers get the same value before rollover. The value returned is the
		// one before the increment, so the first call returns 1.
		while (true) {
			final int result = sNextGeneratedId.get();
			// aapt-generated IDs have the high byte nonzero; clamp to the range under that.
			int newValue = result + 1;
			// Generated IDs run from 1 to 0x00FFFFFF and then start again at 1, so values repeat
			// only after 16,777,215 calls.
			if (newValue > 0x00FFFFFF) {
				newValue = 1; // Roll over to 1, not 0.
			}
			if (sNextGeneratedId.compareAndSet(result, newValue)) return result;
		}
	}
	

	/**
	 * get all the events that occurred with the custom app package name
	 */
	public static List<SystemEventInfo> getAllSystemCalendarEventsWithAppPackageName(Context context, String _appPackage, long calendarID) {
		// single quotes are doubled so the value stays inside its SQL string literal
		return AndroidUtils.getAllSystemEvents(context, 
			SystemEventInfo.EventColumns.CUSTOM_APP_PACKAGE  + " = " + "'" + String.valueOf(_appPackage).replace("'", "''") + "' AND " + SystemEventInfo.EventColumns.CALENDAR_ID + " = '" + calendarID + "'"
		);
	}
	
	/**
	 * get all the event with the following selection criteria
	 */
	public static List<SystemEventInfo> getAllSystemEvents(Context context, String selectCriteria) {
		List<SystemEventInfo> eventList = new ArrayList<>();
		
		// Query the calendar for all the events
		Cursor cursor = SystemEventInfo.createCursorForSystemEventInfo(context, selectCriteria);
		// A null cursor gives an empty list, so callers never get null.
		if (cursor == null) {
			return eventList;
		}
		try {
			while (cursor.moveToNext()) {
				eventList.add(SystemEventInfo.createFromCursor(cursor));
			}
		}
		finally {
			// Closed even when reading a row throws.
			cursor.close();
		}
		return eventList;
	}
	
	
	/**
	 * this method returns the App's version code
	 */
	public static int getAppVersionCodeFromContext(Context _context, final int _defaultValue) {
		// Any failure falls back to the caller's default.
		try {
			final PackageInfo info = _context.getPackageManager().getPackageInfo(_context.getPackageName(), 0);
			return info.versionCode;
		}
		catch (Throwable e) {
			e.printStackTrace();
		}
		return _defaultValue;
	}
	
	
	/**
	 * return the height of the canvas
	 */
	public static int getCanvasHeight(@NonNull final Canvas _canvas) {
		// Uses the current clip bounds, so a clipped canvas reports the clip size rather than the
		// full bitmap size.
		Rect bounds = _canvas.getClipBounds();
		return Math.abs(bounds.bottom - bounds.top);
	}
	
	/**
	 * return the width of the canvas
	 */
	public static int getCanvasWidth(@NonNull final Canvas _canvas) {
		Rect bounds = _canvas.getClipBounds();
		return Math.abs(bounds.right - bounds.left);
	}
	
	
	/**
	 * Cap the brightness of the considered color with the considered factor
	 * @param _color - the color to change the brightness
	 * @param _colorMaxBrightness - value between 0 and 1 (0: black, 1: have no impact)
	 * @return the new color
	 */
	public static int getCapedBrightnessColor(@ColorInt int _color, final float _colorMaxBrightness) {
		// To get the actual brightness value within the range of the r,g,b colors, we need to split up the values into their components so we can store and work on them as a whole as opposed to storing them separately.
		
		//magic number -> 3 components * 255 = 765
		int maxBrightness = (int) (765 * _colorMaxBrightness);
		
		// Example: (200, 200, 200) with a factor of 0.5 gives a cap of 382 and a total of 600; the
		// excess of 218 becomes 72 per channel, giving (128, 128, 128).
		int r = Color.red(_color);
		int g = Color.green(_color);
		int b = Color.blue(_color);
		
		// Get total brightness.
		int brightness = r + g + b;	
		
		if (brightness > maxBrightness) {
			// Get amount over max
			int correction = (brightness - maxBrightness) / 3;
			
			//Remove the difference over the max to each component
			r = r - correction;
			g = g - correction;
			b = b - correction;
		}
		
		// Channels pushed below 0 are clamped to 0. Color.rgb builds an opaque color, so the input
		// alpha is dropped.
		return Color.rgb(Math.max(0, r), Math.max(0, g), Math.max(0, b));
	}
	
	
	/**
	 * this method should be used to get a color from a resource
	 */
	public static int getColor(Context context, int id) {
		Resources resources = context.getResources();
		return getColor(resources, id);
	}
	
	@SuppressWarnings("deprecation")
	public static int getColor(Resources _resources, int id) {
		return _resources.getColor(id);
	}
	
	public static int getColor(View view, int id) {
		Resources resources = view.getResources();
		return getColor(resources, id);
	}
	
	/**
	 * On devices matched by isBrokenSamsungDevice, the pickers get a Holo Light dialog theme; on
	 * other devices the activity's own theme is used.
	 */
	@SuppressLint("InlinedApi")
	public static Context getDateTimePickerDialogContext(Activity activity){
		if (isBrokenSamsungDevice()) {
			return new ContextThemeWrapper(activity, android.R.style.Theme_Holo_Light_Dialog);
		}
		else{
			return activity;
		}
	}
	
	/**
	 * get a drawable from a resource
	 */
	@SuppressWarnings("deprecation")
	public static Drawable getDrawable(Context _context, int drawableId){
		Drawable ret = null;
		ret = _context.getResources().getDrawable(drawableId);  
		return ret;
	}
	
	/**
	 * returns a Spanned that contains the terms highlighted in bold with the considered color
	 */
	public static Spanned getHtmlHighlightedString(final String str, @ColorInt int _color, @NonNull final String... terms) {
		// Matches are searched in the normalized text but spans are set on the original text, so
		// positions line up only where normalizing keeps each character at the same index.
		final String normalizedStr = Utils.normalizeString(str);
		
		final Spannable spannable = Spannable.Factory.getInstance().newSpannable(str);
		for (final String term : terms) {
			final String normalizedTerm = Utils.normalizeString(term);
			// Terms that normalize to empty are skipped; an empty term would match at every index.
			if (Utils.isStringNullOrEmpty(normalizedTerm)) {
				continue;
			}
			// Find the first occurance of the term
			int index = normalizedStr.indexOf(normalizedTerm);
			
			while (index != -1) {
				final int searchLength = normalizedTerm.length();	
				// A span past the end of the original text throws; it is logged and the remaining
				// matches are still tried.
				try{
					final ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(_color);
					final StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
					spannable.setSpan(foregroundColorSpan, index, index + searchLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					spannable.setSpan(boldSpan, index, index + searchLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				catch(Throwable t){
					t.printStackTrace();
				}
				
				// Searching resumes after the end of the match, so matches never overlap: the term
				// "aa" highlights 0-2 and 2-4 in "aaaa", and only 0-2 in "aaa".
				index = normalizedStr.indexOf(normalizedTerm, index + searchLength);
			}
		}
		
		return spannable;
	}
	
	
	/**
	 * Returns the rotation in degrees read from the EXIF orientation tag. Only the three plain
	 * rotations give a non-zero value; mirrored orientations, a missing tag and read errors all
	 * give 0.
	 */
	private static int getImageOrientationFromFile(String imgPath){
		try{
			final File file = new File(imgPath);
			ExifInterface exifInterface = new ExifInterface(file.getAbsolutePath());
	        int exifOrientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
	        
	        switch (exifOrientation) {
	            case ExifInterface.ORIENTATION_ROTATE_90:
	                return 90;
	            case ExifInterface.ORIENTATION_ROTATE_180:
	                return 180;
	            case ExifInterface.ORIENTATION_ROTATE_270:
	                return 270;
	            case ExifInterface.ORIENTATION_NORMAL:
	                return 0;
	        }
	        return 0;
		}
		catch(Throwable t){
			t.printStackTrace();
			return 0;
		}
	}
	
	/**
	 * get the layoutInflater of a context
	 * this is because in a dialog with an activity parent the layout inflater is from the activity, 
	 * and data can then be passed
	 */
	public static LayoutInflater getLayoutInflaterFromContext(Context _context){
		if(_context instanceof Activity){
			return ((Activity)_context).getLayoutInflater();
		}
		else {
			return (LayoutInflater) _context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		}
	}
	
	/**
	 * the maximum size in pixels that a texture can be OpenGL texture. for a bitmap to be shown using an openGL acceleration.
	 * Return Value is the Max Texture Size with a minimum size of 2048
	 */
	static int getMaxTextureSize() {
		// Needs a current OpenGL context on this thread to read a real value; the 2048 floor
		// applies whatever the query leaves in the array.
		int[] maxSize = new int[1];
		GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxSize, 0);
		return Math.max(maxSize[0], 2048);
	}
	
	public static String getMetaDataString(final Context _context, final String _metaDataName) {
		try {
			ApplicationInfo ai = _context.getPackageManager().getApplicationInfo(_context.getPackageName(), PackageManager.GET_META_DATA);
			// Returns null when there is no meta-data, when the key is missing or is not a string,
			// or when the lookup throws.
			if (ai.metaData != null) {
				return ai.metaData.getString(_metaDataName);
			}
		}
		catch (Throwable t) {}
		return null;
	}
	
	
	@Nullable
	public static SystemCalendarInfo getOrCreateSystemLocalCalendar(@NonNull Context _context, @NonNull String _accountName, @NonNull String _name, @NonNull String _displayName, @ColorInt int _color) {
		// An existing local calendar matches on account name and name only; it is returned as it
		// is, and its display name and color are not updated to the arguments.
		for (SystemCalendarInfo calendarInfo : getSystemCalendarsList(_context, true)) {
			if (_accountName.equals(calendarInfo.accountName) && _name.equals(calendarInfo.name)) {
				return calendarInfo;
			}
		}
		return createSystemLocalCalendar(_context, _accountName, _name, _displayName, _color);
	}
	
	
	/**
	 * get the current screen height
	 */
	@SuppressWarnings("deprecation")
	public static int getScreenHeight(final Activity _activity){
		return _activity.getWindowManager().getDefaultDisplay().getHeight();
	}
	
	/**
	 * get the current screen width
	 */
	@SuppressWarnings("deprecation")
	public static int getScreenWidth(final Activity _activity){
		return _activity.getWindowManager().getDefaultDisplay().getWidth();
	}
	
	/**
	 * this method returns a value of a SharedPreference
	 */
	public static boolean getSharedPreferenceBoolean(Context _context, String _fileName, String name, boolean defaultValue) {
		SharedPreferences prefs = getSharedPreferences(_context, _fileName);
		return prefs.getBoolean(name, defaultValue);
	}
	
	/**
	 * this method returns a value of a SharedPreference.
	 */
	public static int getSharedPreferenceInteger(Context _context, String _fileName, String name, int defaultValue) {
		SharedPreferences prefs = getSharedPreferences(_context, _fileName);
		return prefs.getInt(name, defaultValue);
	}
	
	/**
	 * this method returns a value of a SharedPreference.
	 */
	public static Long getSharedPreferenceLong(Context _context, String _fileName, String name, Long defaultValue) {
		SharedPreferences prefs = getSharedPreferences(_context, _fileName);
		// defaultValue is unboxed here, so it must not be null.
		return prefs.getLong(name, defaultValue);
	}
	
	/**
	 * this method returns a value of a SharedPreference.
	 */
	public static String getSharedPreferenceString(Context _context, String _fileName, String name, String defaultValue) {
		SharedPreferences prefs = getSharedPreferences(_context, _fileName);
		return prefs.getString(name, defaultValue);
	}
	
	//Method that returns the SharedPreferences for a certain fileName / context
	private static SharedPreferences getSharedPreferences(final Context _context, final String _fileName) {
		return _context.getSharedPreferences(_fileName, Context.MODE_PRIVATE);
	}
	
	
	
	/**
	 * @param _localOnly - only return the local calendars (non-synced)
	 */
	public static List<SystemCalendarInfo> getSystemCalendarsList(Context context, boolean _localOnly) {
		List<SystemCalendarInfo> calendarList = new ArrayList<>();
		
		// Query the calendar for all the calendars
		Cursor cursor = SystemCalendarInfo.createCursorForAllSystemCalendarInfo(context);
		if (cursor == null) {
			return calendarList;
		}
		try {
			while (cursor.moveToNext()) {
				SystemCalendarInfo calendarInfo = SystemCalendarInfo.createFromCursor(cursor);
				boolean calendarLocal = SystemCalendarInfo.ACCOUNT_TYPE_LOCAL.equals(calendarInfo.accountType);
				// The filter is exclusive: true keeps only local calendars and false keeps only
				// non-local ones, never both.
				if ((_localOnly && calendarLocal)
					|| (!_localOnly && !calendarLocal)
					) {
					calendarList.add(calendarInfo);
				}
			}
		}
		finally {
			cursor.close();
		}
		return calendarList;
	}
	
	
	
	/**
	 * this methods returns the text for a 2 digit counter
	 * @param _counterValue the number of unread items
	 * @return 0 to 9 for <= 9; 9+ for > 9
	 */
	public static String getUnreadCounter2DigitStrings(final int _counterValue) {
		// Negative values are shown as they are, for example "-3".
		if (_counterValue > 9) {
			return "9+";
		}
		else {
			return Integer.toString(_counterValue);
		}
	}
	
	/**
	 * this methods returns the text for a 3 digit counter
	 * @param _counterValue the number of unread items
	 * @return 0 to 99 for <= 99; 99+ for > 99
	 */
	public static String getUnreadCounter3DigitStrings(final int _counterValue) {
		if (_counterValue > 99) {
			return "99+";
		}
		else {
			return Integer.toString(_counterValue);
		}
	}
	
	
	/**
	 * Recusively search the view tree starting with the input view and return
	 * the first view that is an instance of one of the classes.
	 * Returns null if no such view is found
	 */
	private static <T extends View> View getViewFromTree(View view, List<Class<T>> classes) {
		// Depth-first: the starting view is checked first, then each child subtree in order;
		// subclasses of a listed class also match.
		Class<? extends View> viewClass = view.getClass();
		for (Class<T> clazz : classes) {
			if (clazz.isAssignableFrom(viewClass)) {
				return view;
			}
		}
		
		if (view instanceof ViewGroup) {
			ViewGroup viewGroup = (ViewGroup) view;
			for (int i = 0; i < viewGroup.getChildCount(); i++) {
				View childView = getViewFromTree(viewGroup.getChildAt(i), classes);
				if (childView != null) {
					return childView;
				}
			}
		}
		return null;
	}
	
	/**
	 * Recusively search the view tree starting with the input view and return
	 * the first view that is an instance of one of the classes.
	 * Returns null if no such view is found
	 */
	public static <T extends View> View getViewFromTree(View view, @SuppressWarnings("unchecked") Class<T>... classes) {
		ArrayList<Class<T>> classList = new ArrayList<>();
		Collections.addAll(classList, classes);
		return getViewFromTree(view, classList);
	}
	
	/**
	 * this method returns a webkit cookie's value through its name
	 */
	public static String getWebkitCookie(String _url, String _cookieName) {
		// A blank name returns null before CookieManager is used.
		if(Utils.isTrimmedStringNullOrEmpty(_cookieName)){
			return null;
		}
		
		String cookies = CookieManager.getInstance().getCookie(_url);
		if (Utils.isTrimmedStringNullOrEmpty(cookies)){
			return null;
		}
		
		String[] splitCookies = cookies.split(";");
		for (int i = 0; i < splitCookies.length; i++) {
			if (Utils.isTrimmedStringNullOrEmpty(splitCookies[i])) {
				continue;
			}
			// A limit of 2 keeps any '=' inside the value: "t=a=b" gives the name "t" and the
			// value "a=b". Parts without '=' are skipped.
			String[] splitNameValue = splitCookies[i].split("=", 2);
			if(splitNameValue == null || splitNameValue.length != 2) {
				continue;
			}
			if (splitNameValue[0] == null || splitNameValue[1] == null) {
				continue;
			}
			
			splitNameValue[0] = splitNameValue[0].trim();
			splitNameValue[1] = splitNameValue[1].trim();
			
			// Names are compared exactly and case-sensitively after trimming; the first matching
			// cookie wins.
			if (Utils.isTrimmedStringNullOrEmpty(splitNameValue[0]) || !splitNameValue[0].equals(_cookieName)) {
				continue;
			}
			return splitNameValue[1];
		}
		
		return null;
	}


	


	/**
	 * hide the soft keyboard.
	 * @param _context context where the view exists
	 * @param _view view that contains the focused editText
	 */
	public static void hideSoftKeyboard(final Context _context, final View _view) {
		if (_view == null) {
			return;
		}
		
		InputMethodManager imm = (InputMethodManager) _context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(_view.getWindowToken(), 0);
		
		_view.clearFocus();
	}
	
	
	/**
	 * convert an integer color into an hexadecimal string
	 */
	public static String intColorToHexString(int color) {
		// Alpha is dropped, so 0x803366CC gives "3366CC".
		try {
			// convert the integer to a 6 digit hexadecimal string (and take the int value modulo 16777216 to only take the last 6 digits)
			return String.format("%06X", color & 0xFFFFFF);
		}
		catch (Throwable t) {
			t.printStackTrace();
		}
		// White is the fallback when formatting fails.
		return "FFFFFF";
	}
	
	/**
	 * Both bounds are inclusive.
	 */
	private static boolean isBetweenAndroidVersions(int minVersion, int maxVersion) {
		return Build.VERSION.SDK_INT >= minVersion
			&& Build.VERSION.SDK_INT <= maxVersion;
	}
	
	
	private static boolean isBrokenSamsungDevice(){
		// this exists on samsung devices between api 21 and 22
		return Build.MANUFACTURER.equalsIgnoreCase("samsung") 
		&& isBetweenAndroidVersions(Build.VERSION_CODES.LOLLIPOP, Build.VERSION_CODES.LOLLIPOP_MR1);
	}

	/**
	 * this method returns true if mock locations are allowed (only checked below API 23)
	 */
	@SuppressWarnings("deprecation")
	public static boolean isMockLocationEnabled(Context context) {
		// From API 23 this always returns false; the setting is read only on older versions, where
		// any value other than "0" counts as enabled.
		if (Build.VERSION.SDK_INT < 23) {
			if (!Secure.getString(context.getContentResolver(), Secure.ALLOW_MOCK_LOCATION).equals("0")) {
	            return true;
	        }
		}
		return false;
	}
	
	
	/**
	 * Uses the same fitting rules as drawMultiLineEllipsizedText. Returns true when any character
	 * falls past the last line that fits, including when not even the first line fits, and false
	 * for null or empty text.
	 */
	public static boolean isMultiLineTextEllipsized(TextPaint textPaint, float xLeft, float yTop, float xRight, float yBottom, String text) {
		if (Utils.isStringNullOrEmpty(text)) {
			return false;
		}
		
		float maxHeight = yBottom - yTop;
		float maxWidth = Math.abs(xRight - xLeft);
		
		StaticLayout staticLayout = new StaticLayout(text, textPaint, (int) maxWidth, Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
		
		int i;
		for (i = 0; i < staticLayout.getLineCount(); i++) {
			if (staticLayout.getLineBottom(i) > maxHeight) {
				break;
			}
		}
		// index of the last line that fits entirely
		i--;
		if (i < 0) {
			return true;
		}
		int endIndex;
		try {
			endIndex = staticLayout.getLineEnd(i);
		}
		catch (Throwable e) {
			endIndex = text.length();
		}
		
		// Any characters left after the last fitting line mean the text would be cut.
		return text.length() - Math.max(0, endIndex) != 0;
	}
	
	/**
	 * this method returns true if the device is currently connected to a network
	 */
	public static boolean isNetworkAvailable(Context context) {
	    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    // Only the default network is checked; null means there is no network at all.
	    NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
	    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
	
	/**
	 * returns whether there is a WiFi connection and the user is connected.
	 */
	@SuppressWarnings("deprecation")
	public static boolean isWifiConnectionConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (android.os.Build.VERSION.SDK_INT >= 21) {
		    // All networks are checked, so a connected Wi-Fi network counts even when another
		    // network is the default.
		    Network[] networks = manager.getAllNetworks();
		    for (Network network : networks) {
		        NetworkInfo networkInfo = manager.getNetworkInfo(network);
		        if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI && networkInfo.isConnected()) {
		            return true;
		        }
		    }
		    return false;
		}
		else {
			return manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
		}
	}
	

	/**
	 * Removes the considered fragment from the activity immediately
	 */
	public static void killFragment(FragmentActivity _activity, Fragment _fragment) {
		// A finishing activity or a null fragment is left alone.
		if (_activity.isFinishing()) {
			return;
		}
		
		if (_fragment == null) {
			return;
		}

		try {
			// Remove fragment asynchronously and execute pending transaction immediately
			FragmentManager fm = _activity.getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.remove(_fragment);
			// Allowing state loss keeps the removal from throwing after the activity has saved its
			// state.
			ft.commitAllowingStateLoss();
			// Runs the commit now, so the fragment is already gone when this method returns.
			fm.executePendingTransactions();
		}
		catch (Throwable t) {
			t.printStackTrace();
		}
	}
	
	/**
	 * Send the user to the generic settings page for the considered app (packageName)
	 */
	public static void openAppDetailsPage(final Activity _activity, final String _packageName) {
		try {
			_activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + _packageName)));
		}
		catch (Throwable t) {
			t.printStackTrace();
		}
	}
	
	
	/**
	 * open the developer setting
	 */
	public static void openDevSettings(Activity _activity) {
		try {
			try {
				_activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
			}
			catch (ActivityNotFoundException e) {
				// Fallback for devices with no activity for the standard action; if this also
				// fails, the error is only logged.
				_activity.startActivity(new Intent("com.android.settings.APPLICATION_DEVELOPMENT_SETTINGS"));
			}
		}
		catch (Throwable t) {
			t.printStackTrace();
		}
	}
	
	
	/**
	 * Send the user to the generic location detection settings page for the device
	 */
	public static void openLocationSettings(final Activity _activity) {
		try {
			_activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
		}
		catch (Throwable t) {
			t.printStackTrace();
		}
	}
	
	/**
	 * This prevents parsing of null value color (returns null in that case).
	 */
	@Nullable
	public static Integer parseColor(String colorStr) {
		// Passes null as the default, so this returns null for empty or unparsable input.
		return parseColor(colorStr, null);
	}
	
	/**
	 * This prevents parsing of null value color (returns the default color in that case).
	 */
	@NonNull
	public static Integer parseColor(String colorStr, @NonNull Integer defaultColor) {
		// Null or empty input returns the default without parsing.
		if (Utils.isStringNullOrEmpty(colorStr)) {
			return defaultColor;
		}
		try {
			// The '#' is added here, so input must come without it: "FF0000" and "80FF0000" parse,
			// while "#FF0000" becomes "##FF0000" and falls back to the default.
			return Color.parseColor("#" + colorStr);
		}
		catch (Throwable t) {}
		return defaultColor;
	}
	
	/**
	 * read a text file inside an Android application Raw folder
	 */
	public static String rawResourceToString(Context context, int id) {
		StringBuilder stringBuilder = new StringBuilder();
		
		try {
			InputStream inputStream = context.getResources().openRawResource(id);
			
			InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
			BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
			
			// Lines are joined with "\n" only between them: "a\r\nb\n" becomes "a\nb", with no
			// trailing newline.
			String receiveString = bufferedReader.readLine();
			while (receiveString != null) {
				stringBuilder.append(receiveString);
				receiveString = bufferedReader.readLine();
				if(receiveString != null){
					stringBuilder.append("\n");
				}
			}
		}
		catch (Throwable t) {
			t.printStackTrace();
		}
		// On a read error, the text read so far is returned, or an empty string if nothing was
		// read.
		return stringBuilder.toString();
	}
	
	
	
	/**
	 * Decodes a file, retrying with a larger sample size after each OutOfMemoryError, then rotates
	 * it by its EXIF orientation. The caller's Options object is changed in place.
	 */
	public static Bitmap readImageFromFileWithOrientation(File f, Options opts){
		Bitmap b = null;
		boolean dealingWithEnoughMemory = true;
		
		//We will try to read the file with some updated options in case we reach some memory limit
		while(dealingWithEnoughMemory){
			try{
				b = BitmapFactory.decodeFile(f.getAbsolutePath(), opts);
				//Read Orientation Value of the Image
				int orientation = getImageOrientationFromFile(f.getAbsolutePath());
				if(orientation != 0){ 
					Matrix matrix = new Matrix();
					matrix.postRotate(orientation);
					// Rotating makes a new bitmap, with width and height swapped for 90 and 270.
					// An OutOfMemoryError here also goes to the retry path, so the whole decode
					// starts again at a smaller size.
					b = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
				}
				dealingWithEnoughMemory = false;
			}
			catch(OutOfMemoryError e){
				//If we get a Memory Limit exception then we increase the sample size and try again
				if(opts == null){ opts = new Options(); }
				else{
					// The sample size doubles on each retry (2, 4, 8 and so on), so each retry
					// decodes about a quarter of the previous pixel count.
					if(opts.inSampleSize > 1){
						opts.inSampleSize = opts.inSampleSize * 2;
						continue;
					}
				}
				// The first retry, or a retry after a sample size of 0 or 1, starts at 2.
				opts.inSampleSize = 2;
			}
		}
		return b;
	}
	
	@SuppressLint("RestrictedApi")
	public static void setAppCompatCheckBoxColors(AppCompatCheckBox checkBox, @ColorInt int normalColor, @ColorInt int checkColor) {
		// A ColorStateList uses the first state set that matches; the minus sign means "not
		// checked", so the two entries cover every state.
		final int[][] states = new int[][] {
			new int[] { -android.R.attr.state_checked }, // unchecked
			new int[] { android.R.attr.state_checked }  // checked
		};
		final int[] colors = new int[] {
			normalColor,
			checkColor
		}; 
		ColorStateList myList = new ColorStateList(states, colors);
		
		checkBox.setSupportButtonTintList(myList);
	}
	
	@SuppressLint("RestrictedApi")
	public static void setAppCompatRadioButtonColors(AppCompatRadioButton radioButton, @ColorInt int normalColor, @ColorInt int checkColor) {
		final int[][] states = new int[][] {
			new int[] { -android.R.attr.state_checked }, // unchecked
			new int[] { android.R.attr.state_checked }  // checked
		};
		final int[] colors = new int[] {
			normalColor,
			checkColor
		}; 
		ColorStateList myList = new ColorStateList(states, colors);
		
		radioButton.setSupportButtonTintList(myList);
	}
	
	/**
	 * It's a bit tricky because versions down to 16 use another method name inside the View class
	 */
	@SuppressWarnings("deprecation")
	public static void setBackgroundDrawable(View v, Drawable bg) {
		if(Build.VERSION.SDK_INT >= 16){
			v.setBackground(bg);
		}
		else{
			v.setBackgroundDrawable(bg);
		}
	}
	
	/**
	 * sets the content of an editText with a String that is set to the considered EditText and places the cursor at the end of text
	 * @param _editText - the editText in which to place the text
	 * @param _text - the text to place inside the editText
	 */
	public static void setEditTextAndPlaceCursorToTheEnd(EditText _editText, String _text){
		if (_editText == null) {
			return;
		}
		// Null text clears the field, which leaves the cursor at 0.
		if (_text == null) {
			_editText.setText("");
			return;
		}
		_editText.setText(_text);
		_editText.setSelection(_text.length());
	}
	
	@SuppressLint("RestrictedApi")
	public static void setSwitchCompatColors(SwitchCompat switchCompat, @ColorInt int trackNormalColor, @ColorInt int thumbNormalColor, @ColorInt int trackCheckColor, @ColorInt int thumbCheckColor) {
		final int[][] states = new int[][] {
			new int[] { -android.R.attr.state_checked }, // unchecked
			new int[] { android.R.attr.state_checked }  // checked
		};
		// Track and thumb each get their own list, with the same unchecked-then-checked order.
		DrawableCompat.setTintList(
			DrawableCompat.wrap(switchCompat.getTrackDrawable()),
			new ColorStateList(states, new int[] {
				trackNormalColor, // unchecked
				trackCheckColor  // checked
			})
		);
		DrawableCompat.setTintList(
			DrawableCompat.wrap(switchCompat.getThumbDrawable()),
			new ColorStateList(states, new int[] {
				thumbNormalColor, // unchecked
				thumbCheckColor   // checked
			})
		);
	}
	
	/**
	 * update the color of the calendar in the system (the real color applied to the calendar by android).
	 */
	public static void setSystemCalendarColor(@NonNull Context _context, final long _calendarId, @ColorInt int _color) {
		final Uri calendarUri = ContentUris.withAppendedId(SystemCalendarInfo.getCalendarContractContentUri(), _calendarId);
		final ContentValues contentValues = new ContentValues();
		
		contentValues.put(SystemCalendarInfo.getCalendarContractCalendarColor(), _color);

		// Only the color column is sent, so the other calendar fields keep their values.
		_context.getContentResolver().update(calendarUri, contentValues, null, null);
	}
	
	/**
	 * sets the shadow color of the view to display better contrast
	 */
	public static void setTextViewShadowColor(final TextView _textView, @ColorInt final int _color) {
		// Zero offsets with a radius of 5 give an even halo around the glyphs.
		final int radius = 5;
		final int dx = 0;
		final int dy = 0;
		
		_textView.setShadowLayer(radius, dx, dy, _color);
	}
	
	public static void setViewAlpha(@Nullable View view, float alpha) {
		if (view == null) {
			return;
		}
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) { // view.setAlpha() is 11+
			view.setAlpha(alpha);
		}
	}
	
	public static void setViewPaddingRightDip(@Nullable View view, int rightInDip) {
		if (view == null) {
			return;
		}
		Context context = view.getContext();
		if (context == null) {
			return;
		}
		int rightInPx = (int) AndroidUtils.dipToPixels(context, rightInDip);
		view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), rightInPx, view.getPaddingBottom());
	}
	
	public static void setViewPaddingRightPx(@Nullable View view, int rightInPx) {
		if (view == null) {
			return;
		}
		view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), rightInPx, view.getPaddingBottom());
	}
	
	/**
	 * Change the visibility of the contained View with fade animation
	 */
	public static void setViewVisibleWithFadeAnimation(final View _view, int _visibility) {
		// The same visibility means nothing changes and no animation runs.
		if (_view.getVisibility() == _visibility) {
			return;
		}
		// Visibility changes at once; the animation plays over it for ANIMATION_DURATION ms.
		_view.setVisibility(_visibility);
		
		final AlphaAnimation animation;
		if (_visibility == View.GONE || _visibility == View.INVISIBLE) {
			animation = new AlphaAnimation(1.0f, 0.0f);
		}
		else {
			animation = new AlphaAnimation(0.0f, 1.0f);
		}
		
		animation.setDuration(ANIMATION_DURATION);
		
		animation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				_view.clearAnimation();
			}
		});
		
		// Cancels any running animation first so two animations do not stack.
		_view.clearAnimation();
		_view.startAnimation(animation);
	}
	
	/**
	 * Change the visibility of the contained View with fade and pop from bottom animation
	 */
	public static void setViewVisibleWithPopFromBottomAnimation(final View _view, int _visibility, @Nullable final Runnable _animationEndRunnable) {
		if (_view.getVisibility() == _visibility) {
			return;
		}
		_view.setVisibility(_visibility);
		
		final AlphaAnimation alphaAnimation;
		if (_visibility == View.GONE || _visibility == View.INVISIBLE) {
			alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
		}
		else {
			alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
		}
		
		alphaAnimation.setDuration(ANIMATION_DURATION);
		
		Integer translateYInPixels = null;
		ViewParent viewParent = _view.getParent();
		if (viewParent instanceof View) {
			// Distance from the view's bottom edge to its parent's bottom. Example: a parent 1000
			// px tall with the view's top at 800 and height 150 gives 50 px. Without a View parent
			// only the fade runs.
			translateYInPixels = ((View) viewParent).getMeasuredHeight() - _view.getTop() - _view.getMeasuredHeight();
		}
		
		TranslateAnimation translateAnimation = null;
		if (translateYInPixels != null) {
			if (_visibility == View.GONE || _visibility == View.INVISIBLE) {
				translateAnimation = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0f, TranslateAnimation.ABSOLUTE, 0f, TranslateAnimation.ABSOLUTE, 0f, TranslateAnimation.ABSOLUTE, translateYInPixels.intValue());
			}
			else {
				translateAnimation = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0f, TranslateAnimation.ABSOLUTE, 0f, TranslateAnimation.ABSOLUTE, translateYInPixels.intValue(), TranslateAnimation.ABSOLUTE, 0f);
			}
			translateAnimation.setDuration(ANIMATION_DURATION);
		}
		
		AnimationSet animationSet = new AnimationSet(true);
		// The set shares one interpolator, so the fade and the slide overshoot together.
		animationSet.setInterpolator(new OvershootInterpolator());
		animationSet.addAnimation(alphaAnimation);
		if (translateAnimation != null) {
			animationSet.addAnimation(translateAnimation);
		}
		
		animationSet.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				_view.clearAnimation();
				// The callback runs only when the animation ends; if the visibility already
				// matched, it is never run.
				if (_animationEndRunnable != null) {
					_animationEndRunnable.run();
				}
			}
		});
		
		_view.clearAnimation();
		_view.startAnimation(animationSet);
	}
	
	
	/**
	 * Hides the button when its text is empty. Otherwise a click marks the dismiss as voluntary,
	 * closes the dialog, reports the action and then runs the runnable.
	 */
	private static void setupActionButton(final AlertDialog _dialog, final View _dialogContentView, final boolean[] _volontaryDismiss, int buttonResourceId, String _buttonText, IAnalyticsAppAction _action, final Runnable _buttonActionRunnable) {
		TextView buttonTextView = (TextView) _dialogContentView.findViewById(buttonResourceId);
		
		if (Utils.isStringNullOrEmpty(_buttonText)) {
			buttonTextView.setVisibility(View.GONE);
		}
		else {
			buttonTextView.setText(Utils.toUpperCase(_buttonText));
			
			buttonTextView.setOnClickListener(new OLLAOnClickListener(_action) {
				@Override
				public void onClickImpl(View _v, OLLAUIActionListenerCallback _callback) {
					// Set before dismissing so the cancel listener does not record a second,
					// cancel event.
					_volontaryDismiss[0] = true;
					_dialog.dismiss();
					
					_callback.onUIActionCompleted();
					
					if (_buttonActionRunnable != null) {
						_buttonActionRunnable.run();
					}
				}
			});
		}
	}
	
	
	
	public static void showDialog(Activity _activity, android.app.AlertDialog _alertDialog) {
		// A finishing activity's window can no longer host a dialog, so nothing is shown.
		if (_activity.isFinishing()) {
			return;
		}
		_alertDialog.show();
	}
	
	private static void showDialog(Activity _activity, AlertDialog _alertDialog) {
		if (_activity.isFinishing()) {
			return;
		}
		_alertDialog.show();
	}
	
	/**
	 * Displays a Long Toast with the considered message
	 */
	public static void showLongToastMessage(final Activity _activity, final int _messageResId) {
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showLongToastMessage(_activity.getApplicationContext(), _messageResId);
			}
		});
	}
	
	/**
	 * Displays a Long Toast with the considered message
	 */
	private static void showLongToastMessage(Context _context, final int _messageResId) {
		Toast toast = Toast.makeText(_context, _context.getText(_messageResId), Toast.LENGTH_LONG);
		toast.show();
	}
	
	public static void showMultiChoiceDialog(@NonNull final OLLMultiChoiceDialogParams _ollMultiChoiceDialogParams) {
		_ollMultiChoiceDialogParams.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showMultiChoiceDialogRun(_ollMultiChoiceDialogParams);
			}
		});
	}

	private static void showMultiChoiceDialogRun(final OLLMultiChoiceDialogParams _params) {
		final AlertDialog.Builder builder;
		final int layout;
		
		// Unknown style values get the default theme and the centered layout, but still get the
		// touch-to-dismiss window below, because only the centered style cancels on an outside
		// touch.
		if (_params.multiChoiceDialogStyle == OLLMultiChoiceDialogParams.MULTI_CHOICE_DIALOG_STYLE_OVERFLOW_BOTTOM) {
			builder = new AlertDialog.Builder(_params.activity, R.style.BottomOptionsDialogTheme);
			layout = R.layout.dialog_multi_choice_centered;
		}
		else if (_params.multiChoiceDialogStyle == OLLMultiChoiceDialogParams.MULTI_CHOICE_DIALOG_STYLE_OVERFLOW_TOP_RIGHT) {
			builder = new AlertDialog.Builder(_params.activity, R.style.TopRightOptionsDialogTheme);
			layout = R.layout.dialog_multi_choice_top_right;
		}
		else {
			builder = new AlertDialog.Builder(_params.activity);
			layout = R.layout.dialog_multi_choice_centered;
		}
		
		final AlertDialog dialog = builder.create();
		
		if (_params.multiChoiceDialogStyle == OLLMultiChoiceDialogParams.MULTI_CHOICE_DIALOG_STYLE_CENTERED) {
			dialog.setCanceledOnTouchOutside(true);
		}
		else {
			Window window = dialog.getWindow();
			if (window != null) {
				final View decorView = window.getDecorView();
				if (decorView != null) {
					// The status bar color with light icons needs API 23.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
						window.setStatusBarColor(AndroidUtils.getColor(_params.activity, R.color.app_system_status_bar_background_color));
						window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
					}
					
					// In the overflow styles, the first touch on the window dismisses the dialog;
					// the listener removes itself and returns false, leaving the event unconsumed.
					decorView.setOnTouchListener(new View.OnTouchListener() {
						
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							decorView.setOnTouchListener(null);
							dialog.dismiss();
							return false;
						}
					});
				}
			}
		}
		
		View view = _params.activity.getLayoutInflater().inflate(layout, null);
		
		TextView dialogTitleTextView = (TextView) view.findViewById(R.id.dialog_multi_choice_title_textview);
		if (Utils.isStringNullOrEmpty(_params.title)) {
			dialogTitleTextView.setVisibility(View.GONE);
		}
		else {
			dialogTitleTextView.setText(_params.title);
		}
		
		final boolean[] volontaryDismiss = new boolean[] {false};
		
		ListView choicesListView = (ListView) view.findViewById(R.id.dialog_multi_choice_listview);
		choicesListView.setDividerHeight(0);
		choicesListView.setAdapter(new OLLArrayAdapter<MultiChoiceDialogChoice>(_params.activity, android.R.layout.simple_list_item_1, _params.choicesList) {
			@NonNull
			@Override
			public View ollGetView(int position, View convertView, ViewGroup parent) {
				SLEDParams.Builder builder = new SLEDParams.Builder();
				
				final MultiChoiceDialogChoice choice = getItem(position);
				builder.setLayout(RowLayout.BIG_ROW);
				builder.setIcon(choice.icon);
				builder.setTitle(choice.name);
				
				SimpleListElementViewHolder holder = SimpleListElementDisplay.getViewHolderForListAdapter(_params.activity, convertView, parent, builder);
				
				// Both the icon box and the row are forced to 52 dp.
				holder.imageContainer.getLayoutParams().height = (int) AndroidUtils.dipToPixels(getContext(), 52);
				holder.imageContainer.setLayoutParams(holder.imageContainer.getLayoutParams());
				
				holder.titleTextView.setTypeface(Fonts.getLatoRegular(getContext()));
				holder.titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				MarginLayoutParams layoutParams = (MarginLayoutParams) holder.titleTextView.getLayoutParams();
				layoutParams.leftMargin = (int) AndroidUtils.dipToPixels(getContext(), 8);
				holder.titleTextView.setLayoutParams(layoutParams);
				holder.titleTextView.setTextColor(Color.BLACK);
				
				holder.rootView.getLayoutParams().height = (int) AndroidUtils.dipToPixels(getContext(), 52);
				holder.rootView.setLayoutParams(holder.rootView.getLayoutParams());
				
				View rowView = holder.rootView;
				
				rowView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Captured before the runnable runs. The event is recorded even for a
						// choice without a runnable, and such a choice leaves the dialog open.
						IAnalyticsAppScreen appScreen = AnalyticsHandler.getCurrentAnalyticsContext(_params.activity);
						
						if (choice.runnable != null) {
							choice.runnable.run();
							volontaryDismiss[0] = true;
							dialog.dismiss();
						}
						
						AnalyticsHandler.recordNewAppEvent(_params.activity, appScreen, choice.action, choice.analyticsExtraInt);
					}
				});
				
				return rowView;
			}
		});
		
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Row and button dismissals set the flag first, so only real cancels are recorded.
				if (volontaryDismiss[0]) {
					return;
				}
				
				IAnalyticsAppScreen appScreen = AnalyticsHandler.getCurrentAnalyticsContext(_params.activity);				
				AnalyticsHandler.recordNewAppEvent(_params.activity, appScreen, AnalyticsHandler.getActionForDialogCancel());
			}
		});
		
		dialog.setView(view);
		dialog.show();
	}
	
	public static void showNumberInputDialog(Activity _activity, String _inputTextHint, final CallbackNN<Integer> _callback) {
		OLLDialogParams dialogParams = new OLLDialogParams(_activity);
		dialogParams.setTextInputType(InputType.TYPE_CLASS_NUMBER);
		dialogParams.setCancelOptionText(android.R.string.cancel);
		dialogParams.setYesOptionText(android.R.string.ok);
		if (!Utils.isStringNullOrEmpty(_inputTextHint)){
			dialogParams.setInputTextHint(_inputTextHint);
		}
		dialogParams.setOutputTextCallback(new Callback<String>() {
			@Override
			public void result(@Nullable String yesResult) {
				try{
					// Empty, non-numeric or out-of-range input throws here; the error is logged
					// and the callback is not called.
					_callback.result(Integer.parseInt(yesResult));
				}
				catch(Throwable t){
					t.printStackTrace();
				}
			}
		});
		AndroidUtils.showOLLDialog(dialogParams);
	}
	
	/**
	 * Displays a dialog to ask the user for a confirmation.
	 */
	public static void showOLLDialog(final OLLDialogParams _params) {
		_params.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Checked again on the UI thread because the activity may have started finishing
				// after the call was posted.
				if (_params.activity.isFinishing()) {
					return;
				}
				showOLLDialogRun(_params.activity, _params);
			}
		});
	}

	private static void showOLLDialogRun(final Activity _activity, final OLLDialogParams _params) {
		final AlertDialog dialog = new AlertDialog.Builder(_activity).create();
		dialog.setCanceledOnTouchOutside(_params.canceledOnTouchOutside);
		View view = _activity.getLayoutInflater().inflate(R.layout.dialog_content, null);
		
		TextView dialogTitleTextView;
		if (_params.boldTitleText) {
			dialogTitleTextView = (TextView) view.findViewById(R.id.dialog_content_title_textview_bold);
		}
		else {
			dialogTitleTextView = (TextView) view.findViewById(R.id.dialog_content_title_textview_normal);
		}
		if (Utils.isStringNullOrEmpty(_params.title)) {
			dialogTitleTextView.setVisibility(View.GONE);
		}
		else {
			dialogTitleTextView.setVisibility(View.VISIBLE);
			dialogTitleTextView.setText(_params.title);
		}
		
		TextView dialogMessageTextView = (TextView) view.findViewById(R.id.dialog_content_message_textview);
		if (Utils.isStringNullOrEmpty(_params.message)) {
			dialogMessageTextView.setVisibility(View.GONE);
		}
		else {
			dialogMessageTextView.setText(_params.message);
		}
		
		final EditText inputEditText = (EditText) view.findViewById(R.id.dialog_content_edittext);
		// The input field appears when either an input type or a text callback is set; plain text
		// is the default type.
		if (_params.textInputType != null || _params.outputTextCallback != null) {
			if (_params.textInputType == null) {
				inputEditText.setInputType(InputType.TYPE_CLASS_TEXT);
			}
			else {
				inputEditText.setInputType(_params.textInputType);
			}
			inputEditText.setText(_params.initialInputText);
			inputEditText.setHint(_params.inputTextHint);
		}
		else {
			inputEditText.setVisibility(View.GONE);
		}
		
		final boolean[] volontaryDismiss = new boolean[] {false};
		
		setupActionButton(dialog, view, volontaryDismiss, R.id.dialog_content_cancel_button, _params.cancelOptionText, AnalyticsHandler.getActionForDialogCancel(), _params.cancelActionRunnable);
		setupActionButton(dialog, view, volontaryDismiss, R.id.dialog_content_no_button, _params.noOptionText, AnalyticsHandler.getActionForDialogNo(), _params.noActionRunnable);
		// The yes runnable runs before the text callback, and both run after the dialog has been
		// dismissed.
		setupActionButton(dialog, view, volontaryDismiss, R.id.dialog_content_yes_button, _params.yesOptionText, AnalyticsHandler.getActionForDialogOkYes(), new Runnable() {
			@Override
			public void run() {
				if (_params.yesActionRunnable != null) {
					_params.yesActionRunnable.run();
				}
				if (_params.outputTextCallback != null) {
					_params.outputTextCallback.result(inputEditText.getText().toString());
				}
			}
		});
		
		LinearLayout dialogButtonsContainer = (LinearLayout) view.findViewById(R.id.dialog_content_buttons_container);
		if (_params.verticalButtonsLayout) {
			dialogButtonsContainer.setOrientation(LinearLayout.VERTICAL);
		}
		
		// A back press or an outside touch runs the same cancel runnable as the cancel button.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (volontaryDismiss[0]) {
					return;
				}
				
				if (_params.cancelActionRunnable != null) {
					_params.cancelActionRunnable.run();
				}
				
				IAnalyticsAppScreen appScreen = AnalyticsHandler.getCurrentAnalyticsContext(_activity);
				AnalyticsHandler.recordNewAppEvent(_activity, appScreen, AnalyticsHandler.getActionForDialogCancel());
			}
		});
		
		// When shown, focus and the keyboard go to the input, with the cursor after any initial
		// text.
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
	        @Override
	        public void onShow(DialogInterface dialog){
	        	AndroidUtils.showSoftKeyboardWithCursorAtTheEnd(_activity, inputEditText);
	        }
	    });
		
		// The keyboard is hidden on every dismiss path, including back presses and buttons.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				AndroidUtils.hideSoftKeyboard(_activity, inputEditText);
			}
		});
		
		dialog.setView(view);
		dialog.show();
	}

	/**
	 * Displays a Short Toast with the considered message
	 */
	public static void showShortToastMessage(final Activity _activity, final int _messageResId) {
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showShortToastMessage(_activity.getApplicationContext(), _messageResId);
			}
		});
	}
	
	/**
	 * Displays a Short Toast with the considered message
	 */
	public static void showShortToastMessage(final Activity _activity, final CharSequence _message) {
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast toast = Toast.makeText(_activity, _message, Toast.LENGTH_SHORT);
				toast.show();
			}
		});
	}
	
	/**
	 * Displays a Short Toast with the considered message
	 */
	public static void showShortToastMessage(Context _context, final int _messageResId) {
		Toast toast = Toast.makeText(_context, _context.getText(_messageResId), Toast.LENGTH_SHORT);
		toast.show();
	}
	
	
	
	/**
	 * Show the soft keyboard
	 * @param _context context where the view exist
	 * @param _view view that contains the focused editText
	 */
	public static void showSoftKeyboard (Context _context, View _view) {
		if (_view == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) _context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The input method opens only for the focused view, so focus is requested first.
		_view.requestFocus();
		imm.showSoftInput(_view, 0);
	}
	
	
	
	/**
	 * Show the soft keyboard
	 * @param _context context where the view exist
	 * @param _editText the focused editText
	 */
	public static void showSoftKeyboardWithCursorAtTheEnd (Context _context, EditText _editText) {
		showSoftKeyboard(_context, _editText);
		// Setting the same text again moves the cursor to its end.
		setEditTextAndPlaceCursorToTheEnd(_editText, _editText.getText().toString());
	}
	
	
	
	/**
	 * stop the fling of the considered listview.
	 */
	public static void stopFlingOnListView(ListView _listView) {
		// A synthetic ACTION_CANCEL at (0, 0) ends the fling. The event is recycled after dispatch
		// because obtain() takes it from a shared pool.
		MotionEvent motionEvent = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 0.0f, 0.0f, 0);
		_listView.dispatchTouchEvent(motionEvent);
		
		motionEvent.recycle();
	}

	
	// ===========================================================================
	// Methods managing counters
	// ===========================================================================
	
	// Updates the counter View with the counter value
	public static void updateTextViewWithNumber(Activity _activity, final TextView _counterView, final int _counterValue) {
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				updateTextViewWithNumberRun(_counterView, _counterValue);
			}
		});
	}

	public static void updateTextViewWithNumberRun(final TextView _counterView, final int _counterValue) {
		if (_counterView == null) {
			return;
		}
		try {
			// Zero hides the counter but keeps its space (INVISIBLE); values above 9 show "9+".
			if (_counterValue == 0) {
				_counterView.setVisibility(View.INVISIBLE);
			}
			else {
				_counterView.setVisibility(View.VISIBLE);
				_counterView.setText(AndroidUtils.getUnreadCounter2DigitStrings(_counterValue));
			}
		}
		catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	// ===========================================================================
	// Methods writing & reading SharedPreferences for specific types
	// ===========================================================================
	
	
	//Method that writes a boolean SharedPreference datatype
	public static void writeBooleanSharedPreference(Context _context, String _fileName, String _key, boolean value) {
		SharedPreferences.Editor editor = getSharedPreferences(_context, _fileName).edit();
		editor.putBoolean(_key, value);
		// commit writes synchronously on the calling thread, and its success result is ignored.
		editor.commit();
	}
	
	//Method that writes an integer SharedPreference datatype
	public static void writeIntegerSharedPreference(Context _context, String _fileName, String _key, int value) {
		SharedPreferences.Editor editor = getSharedPreferences(_context, _fileName).edit();
		editor.putInt(_key, value);
		editor.commit();
	}
	
	//Method that writes an Long SharedPreference datatype
	public static void writeLongSharedPreference(Context _context, String _fileName, String _key, long value) {
		SharedPreferences.Editor editor = getSharedPreferences(_context, _fileName).edit();
		editor.putLong(_key, value);
		editor.commit();
	}
	
	//Method that writes a String SharedPreference datatype
	public static void writeStringSharedPreference(Context _context, String _fileName, String _key, String _value) {
		SharedPreferences.Editor editor = getSharedPreferences(_context, _fileName).edit();
		// Null is stored as "", so a later read returns "" rather than the caller's default.
		editor.putString(_key, _value == null ? "" : _value);
		editor.commit();
	}

	
	/**
	 * Settings for showOLLDialog. The yes text defaults to OK, so the yes button shows unless it
	 * is given empty text; the cancel and no buttons show only when their text is set.
	 */
	public static final class OLLDialogParams {
		@NonNull
		private final Activity activity;
		
		@Nullable String title;
		@Nullable String message;
		boolean boldTitleText = false;
		
		@Nullable Runnable cancelActionRunnable;
		@Nullable Runnable noActionRunnable;
		@Nullable Runnable yesActionRunnable;
		@Nullable String cancelOptionText;
		@Nullable String noOptionText;
		@Nullable String yesOptionText;
		@Nullable Callback<String> outputTextCallback;
		/**
		 * Null means no explicit input type; the field then shows only when a text callback is
		 * set.
		 */
		@Nullable Integer textInputType = null;
		@Nullable String initialInputText;
		@Nullable String inputTextHint;
		
		boolean canceledOnTouchOutside = true;
		
		boolean verticalButtonsLayout = false;
		
		
		public OLLDialogParams(@NonNull Activity activity) {
			this.activity = activity;
			
			yesOptionText = activity.getString(android.R.string.ok);
		}
		
		public OLLDialogParams setCancelActionRunnable(@NonNull Runnable cancelActionRunnable) {
			this.cancelActionRunnable = cancelActionRunnable;
			return this;
		}
		
		public OLLDialogParams setCancelOptionText(@StringRes int cancelOptionTextRes) {
			this.cancelOptionText = activity.getString(cancelOptionTextRes);
			return this;
		}
		
		public OLLDialogParams setCancelOptionText(@NonNull String cancelOptionText) {
			this.cancelOptionText = cancelOptionText;
			return this;
		}
		
		public OLLDialogParams setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
			this.canceledOnTouchOutside = canceledOnTouchOutside;
			return this;
		}
		
		public OLLDialogParams setInitialInputText(@StringRes int initialInputTextRes) {
			this.initialInputText = activity.getString(initialInputTextRes);
			return this;
		}
		
		public OLLDialogParams setInitialInputText(@NonNull String initialInputText) {
			this.initialInputText = initialInputText;
			return this;
		}
		
		public OLLDialogParams setInputTextHint(@StringRes int inputTextHintRes) {
			this.inputTextHint = activity.getString(inputTextHintRes);
			return this;
		}
		
		public OLLDialogParams setInputTextHint(@NonNull String inputTextHint) {
			this.inputTextHint = inputTextHint;
			return this;
		}
		
		public OLLDialogParams setMessage(@StringRes int messageRes) {
			this.message = activity.getString(messageRes);
			return this;
		}
		
		public OLLDialogParams setMessage(@NonNull String message) {
			this.message = message;
			return this;
		}
		
		public OLLDialogParams setNoActionRunnable(@NonNull Runnable noActionRunnable) {
			this.noActionRunnable = noActionRunnable;
			return this;
		}
		
		public OLLDialogParams setNoOptionText(@StringRes int noOptionTextRes) {
			this.noOptionText = activity.getString(noOptionTextRes);
			return this;
		}
		
		public OLLDialogParams setNoOptionText(@NonNull String noOptionText) {
			this.noOptionText = noOptionText;
			return this;
		}
		
		/**
		 * Setting a text callback also switches to the bold title and makes the input field
		 * appear.
		 */
		public OLLDialogParams setOutputTextCallback(@NonNull Callback<String> outputTextCallback) {
			this.outputTextCallback = outputTextCallback;
			boldTitleText = true;
			return this;
		}
		
		public OLLDialogParams setTextInputType(@NonNull Integer textInputType) {
			this.textInputType = textInputType;
			return this;
		}
		
		public OLLDialogParams setTitle(@StringRes int titleRes) {
			this.title = activity.getString(titleRes);
			return this;
		}
		
		public OLLDialogParams setTitle(@NonNull String title) {
			this.title = title;
			return this;
		}
		
		public OLLDialogParams setVerticalButtonsLayout(boolean verticalButtonsLayout) {
			this.verticalButtonsLayout = verticalButtonsLayout;
			return this;
		}
		
		public OLLDialogParams setYesActionRunnable(@NonNull Runnable yesActionRunnable) {
			this.yesActionRunnable = yesActionRunnable;
			return this;
		}
		
		public OLLDialogParams setYesOptionText(@StringRes int yesOptionTextRes) {
			this.yesOptionText = activity.getString(yesOptionTextRes);
			return this;
		}
		
		public OLLDialogParams setYesOptionText(@NonNull String yesOptionText) {
			this.yesOptionText = yesOptionText;
			return this;
		}
	}
	
	
	
	
	
	
	
	/**
	 * Settings for showMultiChoiceDialog; choices are shown in the order they are added.
	 */
	public static final class OLLMultiChoiceDialogParams {
		/**
		 * The style picks the theme, the layout and how a touch dismisses the dialog.
		 */
		public static final int MULTI_CHOICE_DIALOG_STYLE_CENTERED = 0;
		public static final int MULTI_CHOICE_DIALOG_STYLE_OVERFLOW_TOP_RIGHT = 1;
		public static final int MULTI_CHOICE_DIALOG_STYLE_OVERFLOW_BOTTOM = 2;
		
		
		@NonNull
		private final Activity activity;
		final int multiChoiceDialogStyle;
		
		@Nullable
		String title;
		@NonNull
		private final List<MultiChoiceDialogChoice> choicesList = new ArrayList<>();
		
		
		public OLLMultiChoiceDialogParams(@NonNull Activity activity, int multiChoiceDialogStyle) {
			this.activity = activity;
			this.multiChoiceDialogStyle = multiChoiceDialogStyle;
		}
		
		@NonNull
		public MultiChoiceDialogChoice addChoice(@NonNull IAnalyticsAppAction action) {
			MultiChoiceDialogChoice choice = new MultiChoiceDialogChoice(activity, action);
			choicesList.add(choice);
			return choice;
		}
		
		public OLLMultiChoiceDialogParams setTitle(int titleRes) {
			this.title = activity.getString(titleRes);
			return this;
		}
		
		public OLLMultiChoiceDialogParams setTitle(@NonNull String title) {
			this.title = title;
			return this;
		}
	}
	
	/**
	 * One row of the multi-choice dialog. A choice without a runnable records its action but
	 * leaves the dialog open.
	 */
	public static final class MultiChoiceDialogChoice {
		@NonNull
		private final Activity activity;
		
		@Nullable
		private AndroidImageLoaderUtils.OLLLoadableImage icon;
		@Nullable
		String name;
		@NonNull
		private final IAnalyticsAppAction action;
		@Nullable
		Integer analyticsExtraInt;
		@Nullable
		Runnable runnable;
		
		
		
		public MultiChoiceDialogChoice(@NonNull Activity activity, @NonNull IAnalyticsAppAction action) {
			this.activity = activity;
			this.action = action;
		}
		
		public MultiChoiceDialogChoice setAnalyticsExtraInt(@NonNull Integer analyticsExtraInt) {
			this.analyticsExtraInt = analyticsExtraInt;
			return this;
		}
		
		public MultiChoiceDialogChoice setIcon(@NonNull AndroidImageLoaderUtils.OLLLoadableImage icon) {
			this.icon = icon;
			return this;
		}
		
		public MultiChoiceDialogChoice setName(int nameRes) {
			this.name = activity.getString(nameRes);
			return this;
		}
		
		public MultiChoiceDialogChoice setName(@NonNull String name) {
			this.name = name;
			return this;
		}
		
		public MultiChoiceDialogChoice setRunnable(@NonNull Runnable runnable) {
			this.runnable = runnable;
			return this;
		}
	}
}
