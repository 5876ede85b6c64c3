package com.dravizo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextPaint;

import com.google.android.gms.maps.GoogleMap;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.Fonts;
import com.dravizo.androidutils.app.AppBranding;
import com.dravizo.controller.mainactivity.MainActivity;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;

/**
 * Static helpers that build map marker bitmaps, set up the map's location layer and choose
 * calendar colors.
 */
public class OLLAndroidUtils {
	
	/**
	 * Creates a bitmap with a circle dot of a given color with a border of a given color
	 * @param context
	 * @return New bitmap
	 */
	public static Bitmap createBitmapCircleDot(Context context) {
		int radius = context.getResources().getDimensionPixelSize(R.dimen.map_dot_size);
		int color = AndroidUtils.getColor(context, R.color.red);
		int borderSize = context.getResources().getDimensionPixelSize(R.dimen.map_dot_border_size);
		int borderColor = AndroidUtils.getColor(context, R.color.white);
		
		// Although named radius, map_dot_size is used as the bitmap side, i.e. the dot's diameter.
		// For example, 20px gives a 20x20 bitmap with an outer circle of radius 10.
		Bitmap b = Bitmap.createBitmap(radius, radius, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		Paint p = new Paint();
		p.setFlags(Paint.ANTI_ALIAS_FLAG);
		
		// draw border
		p.setColor(borderColor);
		// The border is painted as a full circle first, and the smaller fill drawn over it leaves
		// a ring borderSize wide. Swapping the two draws would hide the fill. With size 20 and
		// border 3, the fill radius is 7.
		c.drawCircle(radius/2, radius/2, radius/2, p);
		
		// draw circle
		p.setColor(color);
		c.drawCircle(radius/2, radius/2, radius/2 - borderSize, p);
		
		return b;
	}
	
	/**
	 * Creates a bitmap for the Prize Map area will the standard icon for buildings with a yellow dot beneath
	 * @param context
	 * @return New bitmap
	 */
	public static Bitmap createBitmapTreasureMapIconWithYellowCircleDot(Context context){
		//get the bitmap for the default polygon icon
		Bitmap annotation_bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.prize_annotation_tag);
		int annotation_width = annotation_bitmap.getWidth();
		int annotation_height = annotation_bitmap.getHeight();
		
		//dot
		int radius = context.getResources().getDimensionPixelSize(R.dimen.map_dot_size);
		int circleColor = AndroidUtils.getColor(context, R.color.yellow);
		
		//combination of the dot and icon
		
		Bitmap circleDotBitmap = Bitmap.createBitmap(annotation_width, annotation_height+radius, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(circleDotBitmap);
		Paint p = new Paint();
		p.setColor(circleColor);
		p.setFlags(Paint.ANTI_ALIAS_FLAG);
		
		// The dot is drawn before the icon so the icon covers any overlap.
		c.drawCircle(annotation_width/2, annotation_height+radius/2, radius/2, p);;
		c.drawBitmap(annotation_bitmap, 0, 0, null);
		
		return circleDotBitmap;
	}
		
	/**
	 * Creates the bitmap icon that says "You" with a blue dot to go underneath and returns them as one bitmap
	 */
	public static Bitmap createBitmapYouBlueCircleAndBubble(Context context){
		String youTextStr = context.getResources().getText(R.string.you).toString();
		
		//generate the bitmap for chat bubble with text inside
		Bitmap you_annotation_bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.prize_annotation_you);
		int you_annotation_width = you_annotation_bitmap.getWidth();
		int you_annotation_height = you_annotation_bitmap.getHeight();
		
		//generate a Circle Dot underneath it
		//dot
		int radius = context.getResources().getDimensionPixelSize(R.dimen.map_dot_size);
		int circleColor = AppBranding.getBrandingColorForUIControl(context);
		// Text size is half the bubble height, so it scales with the drawable's density.
		int textSize = you_annotation_height/2;
		
		//combination of the dot and icon
		Bitmap circleDotBitmap = Bitmap.createBitmap(you_annotation_width, you_annotation_height+radius, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(circleDotBitmap);
		
		//Initialize a new Paint instance to draw the Circle Dot
		TextPaint p = new TextPaint();
		p.setTypeface(Fonts.getLatoRegular(context));
		p.setColor(circleColor);
		p.setFlags(Paint.ANTI_ALIAS_FLAG);
		// The same paint is reused. The branding color must be set before the circle and white
		// only afterwards for the text, or the dot comes out white.
		canvas.drawCircle(you_annotation_width/2, you_annotation_height+radius/2, radius/2, p);
		
		//draw the Circle Dot Bitmap
		canvas.drawBitmap(you_annotation_bitmap, 0, 0, null);
		
		//apply text to the tag_annotation
		p.setColor(Color.WHITE);
		p.setTextSize(textSize);
		Rect textRect = new Rect();
		p.getTextBounds(youTextStr, 0, youTextStr.length(), textRect);
		// textRect.right/2 is roughly half the text width, so this centres the label horizontally.
		// The baseline sits at 5/9 of the bubble height; a 90px-high bubble puts it at y=50.
		canvas.drawText(youTextStr, (you_annotation_width/2) - (textRect.right/2), 5*you_annotation_height/9, p);
		return circleDotBitmap;
	}
	
	/**
	 * Creates the bitmap icon that says "You+" for the people with a treasure and a blue dot to go underneath and returns them as one bitmap
	 */
	public static Bitmap createBitmapYouBlueCircleAndBubbleWithTreasure(Context context){
		String youTextStr = context.getResources().getText(R.string.you).toString();
		
		//generate the bitmap for chat bubble with text inside
		Bitmap you_annotation_bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.prize_annotation_you_plus);
		int you_annotation_width = you_annotation_bitmap.getWidth();
		int you_annotation_height = you_annotation_bitmap.getHeight();
		
		//generate a Circle Dot underneath it
		//dot
		int radius = context.getResources().getDimensionPixelSize(R.dimen.map_dot_size);
		int circleColor = AppBranding.getBrandingColorForUIControl(context);
		int textSize = you_annotation_height/2;
		
		//combination of the dot and icon
		Bitmap circleDotBitmap = Bitmap.createBitmap(you_annotation_width, you_annotation_height+radius, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(circleDotBitmap);
		
		//Initialize a new Paint instance to draw the Circle Dot
		TextPaint p = new TextPaint();
		p.setTypeface(Fonts.getLatoRegular(context));
		p.setColor(circleColor);
		p.setFlags(Paint.ANTI_ALIAS_FLAG);
		canvas.drawCircle(you_annotation_width/2, you_annotation_height+radius/2, radius/2, p);
		
		//draw the Circle Dot Bitmap
		canvas.drawBitmap(you_annotation_bitmap, 0, 0, null);
		
		//apply text to the tag_annotation
		p.setColor(Color.WHITE);
		p.setTextSize(textSize);
		Rect textRect = new Rect();
		p.getTextBounds(youTextStr, 0, youTextStr.length(), textRect);
		// This bubble places the label from a fixed left offset instead of centring it. For a
		// 70x90 bubble, x=10 and the baseline is at y=70.
		canvas.drawText(youTextStr, (you_annotation_width/7), 7*you_annotation_height/9, p);
		return circleDotBitmap;
	}
	
	/**
	 * Enable the current location on a google map and handle the my location button.
	 * It will also prompt the user for permission
	 * @param _mainActivity
	 * @param _map
	 */
	@SuppressWarnings("null")
	public static void enableGoogleMapLocation(final MainActivity _mainActivity, @NonNull final GoogleMap _map) {
		
		// setMyLocationEnabled throws a SecurityException when location permission is missing.
		// Catching it keeps the map usable without the location layer.
		final Runnable attemptEnableMyLocation = new Runnable() {
			@Override
			public void run() {
				try {
					_map.setMyLocationEnabled(true);
				}
				catch(Throwable t) {
					t.printStackTrace();
				}
			}
		};
		
		// permission id 1: location
		if(_mainActivity.getPermissionsManager().hasPermission(1)) {
			// already have permission
			attemptEnableMyLocation.run();
			return;
		}
		
		// Without permission the layer stays off. Permission is only requested when the user taps
		// the my-location button, and the layer is enabled once it is granted.
		final Runnable permissionGrantedRunnable = new Runnable() {
			
			@Override
			public void run() {
				// The listener is dropped once permission is granted, so later taps get the map's
				// default behaviour with no further permission requests.
				_map.setOnMyLocationButtonClickListener(null);
				attemptEnableMyLocation.run();
			}
		};
		
		_map.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
			
			@Override
			public boolean onMyLocationButtonClick() {
				_mainActivity.getPermissionsManager().runActionWithPermission(1, true, permissionGrantedRunnable);
				// Returning false lets the map still run its default button action after the
				// permission request starts.
				return false;
			}
		});

	}
	
	/**
	 * Gets the color of the UserCalendar given a UserCalendar color field
	 * @param _context
	 * @param _userCalendar the user calendar
	 * @return color int
	 */
	public static int getUserCalendarColor(@NonNull Context _context, @Nullable UserCalendar _userCalendar) {
		// Both a null calendar and an unparseable color string fall back to the branding UI color.
		if (_userCalendar == null) {
			return AppBranding.getBrandingColorForUIControl(_context);
		}
		Integer color = AndroidUtils.parseColor(_userCalendar.color);
		if (color == null) {
			return AppBranding.getBrandingColorForUIControl(_context);
		}
		return color.intValue();
	}
}
