/*
 * Paints a view's background as a rounded rectangle with an optional fill and outline, plus a
 * press highlight and a release ripple, each animated over 300 ms. Static factories either reuse
 * the drawable already on the view or build one, set its radius and colours, and install it as the
 * background. The framework feeds pressed and enabled states to onStateChange, which stamps press
 * and release times. draw clips to the rounded shape, paints fill, outline, highlight and ripple
 * in that order, and calls invalidateSelf while an effect is still running.
 */
package com.dravizo.androidutils.view.drawables;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.R;
import com.dravizo.androidutils.app.AppBranding;
import com.dravizo.androidutils.app.controller.service.analytics.AnalyticsHandler;
import com.dravizo.androidutils.view.uicomponents.listview.OLLAListView;
import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;

/**
 * This class provides 2 things:
 * - ripple effect
 * - background / border drawing
 * 
 *
 */
public class OLLRFBGDrawable extends Drawable {
	
	/**
	 * The dark ripple is for light backgrounds and the white one is for dark backgrounds; the
	 * factories pick one of these.
	 */
	public static final int RIPPLE_COLOR_LIGHT_BG = 0xFF444444;
	public static final int RIPPLE_COLOR_DARK_BG = 0xFFFFFFFF;
	
	public static final int BORDER_COLOR_LIGHT = 0xFFCCCCCC;
	
	/**
	 * The highlight fade in, the highlight fade out and the ripple growth all share this length,
	 * measured with System.currentTimeMillis.
	 */
	private static final long ANIMATION_DURATION = 300; //in ms
	
	/**
	 * Reused by every draw helper. Each helper sets the style and colour it needs, because the
	 * paint keeps whatever the previous helper left.
	 */
	private final Paint bufferedPaint = new Paint();
	
	/**
	 * Pressed flag from the previous onStateChange, compared with the new one to detect
	 * transitions.
	 */
	private boolean lastStateChangeWasPressed = false;
	
	private int backgroundColor = Color.GRAY; //color that should be used as the background of the drawable
	/**
	 * Outline stroke width in pixels, set through the dip or px setters.
	 */
	private float backgroundOutlineThickness = 0;
	private int backgroundOutlineColor = 0xFF444444; //color of the outline that should be drawn around the drawable
	private int rippleColor = 0xFFFFFFFF; //ripple  and highlight effect color
	private float backgroundHighlightMaxAlpha = 0.15f; //Between 0 and 1.0f
	private float rippleMaxAlpha = 0.3f; //Between 0 and 1.0f
	/**
	 * The ripple radius grows linearly from min to max over the animation; the constructor sets 24
	 * and 96 dip.
	 */
	private float rippleMinRadius = 0f; //in pixels
	private float rippleMaxRadius = 0f; //in pixels
	private float backgroundRoundingRadius; //in pixels
	
	
	/**
	 * -1 means no touch has been recorded; the ripple then starts from the canvas centre.
	 */
	private float lastTouchX = -1;
	private float lastTouchY = -1;
	/**
	 * Wall-clock stamps set by onStateChange, where -1 means that transition has not happened yet.
	 * A newer press means the view is held; a newer or equal release means it is being let go.
	 */
	private long pressTime = -1;
	private long releaseTime = -1;
	
	
	
	/**
	 * Rebuilt from state_enabled on each onStateChange; when false, the fill is drawn in light
	 * gray instead of backgroundColor.
	 */
	private boolean enabledState = false;
	
	@NonNull
	private final View view; //View in which the drawable is set
	
	
	
	/**
	 * Only reached through createOrRecycleForView. The view must be assigned before the dip
	 * setters run, since they convert through view.getContext(). The defaults are 4 dip corners
	 * and a 24 to 96 dip ripple.
	 */
	private OLLRFBGDrawable(@NonNull View view, boolean trackTouch) {
		super();
		this.bufferedPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		this.view = view;
		setBackgroundRoundingRadiusDip(4);
		setRippleMinRadiusDip(24);
		setRippleMaxRadiusDip(96);
		
		if(trackTouch) {
			// Returns false so the event is not consumed and the view's own touch and click
			// handling still runs. It only stores coordinates for the ripple, and it replaces any
			// touch listener already on the view.
			view.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent e) {
					setLastTouchXY(e.getX(), e.getY());
					return false;
				}
			});
		}
		
		
		
		
	}
	
	
	
	/**
	 * Shared setup for the round, oval and square factories. A null radius keeps the current one
	 * (4 dip on a new drawable). A null background or outline colour turns that layer off, while
	 * an explicit Color.TRANSPARENT is swapped for the branding colour. For example, outlineColor
	 * 0 gives a 2 dip border in the branding colour, and null gives no border.
	 */
	@NonNull
	public static OLLRFBGDrawable createBg(@NonNull View view, boolean trackTouch, int rippleColor, @Nullable Integer roundingRadiusDip, @Nullable Integer backgroundColor, @Nullable Integer outlineColor) {
		OLLRFBGDrawable ollrfdrawable = createOrRecycleForView(view, trackTouch);
		
		if(roundingRadiusDip != null) {
			ollrfdrawable.setBackgroundRoundingRadiusDip(roundingRadiusDip);
		}
		
		ollrfdrawable.setBackgroundColor(backgroundColor == null ? Color.TRANSPARENT : getColorOrBrandingIfTransparent(view, backgroundColor));
		ollrfdrawable.setBackgroundOutlineThicknessDip(outlineColor == null ? 0 : 2);
		ollrfdrawable.setBackgroundOutlineColor(outlineColor == null ? Color.TRANSPARENT : getColorOrBrandingIfTransparent(view, outlineColor));
		
		ollrfdrawable.setRippleColor(rippleColor);
		
		AndroidUtils.setBackgroundDrawable(view, ollrfdrawable);
		return ollrfdrawable;
	}
	
	/**
	 * Transparent fill with the light-background ripple. square forces 0 dip corners; otherwise
	 * the current radius is kept. A border is 2 dip and defaults to 0xFF777777 when no colour is
	 * given.
	 */
	@NonNull
	private static OLLRFBGDrawable createLightBg(boolean square, boolean noBorder, @NonNull Context activity, @NonNull View view, boolean trackTouch, @Nullable Integer outlineColor) {
		OLLRFBGDrawable ollrfdrawable = createOrRecycleForView(view, trackTouch);
		if(square) {
			ollrfdrawable.setBackgroundRoundingRadiusDip(0);
		}
		
		ollrfdrawable.setBackgroundColor(Color.TRANSPARENT);
		if(noBorder) {
			ollrfdrawable.setBackgroundOutlineThicknessDip(0);
			ollrfdrawable.setBackgroundOutlineColor(Color.TRANSPARENT);
		}
		else {
			ollrfdrawable.setBackgroundOutlineThicknessDip(2);
			ollrfdrawable.setBackgroundOutlineColor(outlineColor == null ? 0xFF777777 : outlineColor.intValue());
		}
		
		ollrfdrawable.setRippleColor(RIPPLE_COLOR_LIGHT_BG);
		
		AndroidUtils.setBackgroundDrawable(view, ollrfdrawable);
		return ollrfdrawable;
	}

	
	/**
	 * If the view's background is already this drawable, that instance is returned, so repeated
	 * factory calls reconfigure it and keep its press and touch state. On reuse, trackTouch has no
	 * effect, because the listener is only installed when a new instance is constructed.
	 */
	private static OLLRFBGDrawable createOrRecycleForView(@NonNull View view, boolean trackTouch) {
		Drawable backgroundDrawable = view.getBackground();
		if(backgroundDrawable instanceof OLLRFBGDrawable) {
			return (OLLRFBGDrawable) backgroundDrawable;
		}
		
		return new OLLRFBGDrawable(view, trackTouch);
	}
	
	/**
	 * A new instance gets no touch tracking here, so its ripple starts from the centre.
	 */
	@NonNull
	private static OLLRFBGDrawable createOvalBgNoBorder(View view, int backgroundColor) {
		OLLRFBGDrawable ollrfdrawable = createOrRecycleForView(view, false);
		
		ollrfdrawable.setBackgroundRoundingRadiusDip(24);
		ollrfdrawable.setBackgroundColor(backgroundColor);
		ollrfdrawable.setBackgroundOutlineThicknessDip(0);
		ollrfdrawable.setBackgroundOutlineColor(Color.TRANSPARENT);
		ollrfdrawable.setRippleColor(RIPPLE_COLOR_DARK_BG);
		
		AndroidUtils.setBackgroundDrawable(view, ollrfdrawable);
		return ollrfdrawable;
	}
	
	@NonNull
	public static OLLRFBGDrawable createOvalDarkBg(@NonNull View view, boolean trackTouch, @Nullable Integer backgroundColor, @Nullable Integer outlineColor) {
		return createBg(view, trackTouch, RIPPLE_COLOR_DARK_BG, 24, backgroundColor, outlineColor);
	}
	public static OLLRFBGDrawable createOvalGrayBgNoBorder(View view) {
		return createOvalBgNoBorder(view, AndroidUtils.getColor(view.getContext(), R.color.gray));
	}
	
	@NonNull
	public static OLLRFBGDrawable createOvalLightBg(@NonNull View view, boolean trackTouch, @Nullable Integer backgroundColor, @Nullable Integer outlineColor) {
		return createBg(view, trackTouch, RIPPLE_COLOR_LIGHT_BG, 24, backgroundColor, outlineColor);
	}
	
	public static OLLRFBGDrawable createOvalRedBgNoBorder(View view) {
		return createOvalBgNoBorder(view, AndroidUtils.getColor(view.getContext(), R.color.red));
	}
	
	public static OLLRFBGDrawable createOvalTransparentBgGrayBorder(View view) {
		OLLRFBGDrawable ollrfdrawable = createOrRecycleForView(view, false);
		ollrfdrawable.setBackgroundRoundingRadiusDip((int) AndroidUtils.dipToPixels(view.getContext(), 24));
		ollrfdrawable.setBackgroundColor(Color.TRANSPARENT);
		ollrfdrawable.setBackgroundOutlineThicknessDip(2);
		ollrfdrawable.setBackgroundOutlineColor(AndroidUtils.getColor(view.getContext(), R.color.gray));
		ollrfdrawable.setRippleColor(RIPPLE_COLOR_LIGHT_BG);
		
		AndroidUtils.setBackgroundDrawable(view, ollrfdrawable);
		return ollrfdrawable;
	}
	
	@NonNull
	public static OLLRFBGDrawable createRoundDarkBg(@NonNull View view, boolean trackTouch, @Nullable Integer backgroundColor, @Nullable Integer outlineColor) {
		return createBg(view, trackTouch, RIPPLE_COLOR_DARK_BG, null, backgroundColor, outlineColor);
	}
	
	@NonNull
	public static OLLRFBGDrawable createRoundDarkBgLightBorder(@NonNull View view) {
		return createRoundDarkBgLightBorder(view, true);
	}
	
	@NonNull
	public static OLLRFBGDrawable createRoundDarkBgLightBorder(@NonNull View view, boolean trackTouch) {
		return createRoundDarkBg(view, trackTouch, null, BORDER_COLOR_LIGHT);
	}
	
	@NonNull
	public static OLLRFBGDrawable createRoundDarkBgNoBorder(@NonNull View view, boolean trackTouch) {
		return createRoundDarkBgNoBorder(view, trackTouch, null);
	}
	
	@NonNull
	public static OLLRFBGDrawable createRoundDarkBgNoBorder(@NonNull View view, boolean trackTouch, @Nullable Integer backgroundColor) {
		return createRoundDarkBg(view, trackTouch, backgroundColor, null);
	}
	
	@NonNull
	public static OLLRFBGDrawable createRoundLightBg(@NonNull View view, boolean trackTouch, @Nullable Integer backgroundColor, @Nullable Integer outlineColor) {
		return createBg(view, trackTouch, RIPPLE_COLOR_LIGHT_BG, null, backgroundColor, outlineColor);
	}
	
	@NonNull
	public static OLLRFBGDrawable createRoundLightBgBorder(@NonNull View view) {
		return createRoundLightBgBorder(view, null);
	}
	
	@NonNull
	public static OLLRFBGDrawable createRoundLightBgBorder(@NonNull View view, @Nullable Integer outlineColor) {
		return createLightBg(false, false, view.getContext(), view, true, outlineColor);
	}
	
	@NonNull
	public static OLLRFBGDrawable createRoundLightBgNoBorder(@NonNull View view) {
		return createLightBg(false, true, view.getContext(), view, true, null);
	}
	
	@NonNull
	public static OLLRFBGDrawable createSquareDarkBg(@NonNull View view, boolean trackTouch, @Nullable Integer backgroundColor, @Nullable Integer outlineColor) {
		return createBg(view, trackTouch, RIPPLE_COLOR_DARK_BG, 0, backgroundColor, outlineColor);
	}
	
	@NonNull
	public static OLLRFBGDrawable createSquareDarkBgNoBorder(@NonNull View view) {
		return createSquareDarkBgNoBorder(view, true);
	}
	/**
	 * Built directly instead of through createBg, so the transparent fill stays transparent rather
	 * than being replaced by the branding colour.
	 */
	@NonNull
	public static OLLRFBGDrawable createSquareDarkBgNoBorder(@NonNull View view, boolean trackTouch) {
		OLLRFBGDrawable ollrfdrawable = createOrRecycleForView(view, trackTouch);
		
		ollrfdrawable.setBackgroundRoundingRadiusDip(0);
		ollrfdrawable.setBackgroundColor(Color.TRANSPARENT);
		ollrfdrawable.setBackgroundOutlineThicknessDip(0);
		ollrfdrawable.setBackgroundOutlineColor(Color.TRANSPARENT);
		ollrfdrawable.setRippleColor(RIPPLE_COLOR_DARK_BG);
		
		AndroidUtils.setBackgroundDrawable(view, ollrfdrawable);
		return ollrfdrawable;
	}
	
	@NonNull
	public static OLLRFBGDrawable createSquareLightBg(@NonNull View view, boolean trackTouch, @Nullable Integer backgroundColor, @Nullable Integer outlineColor) {
		return createBg(view, trackTouch, RIPPLE_COLOR_LIGHT_BG, 0, backgroundColor, outlineColor);
	}
	
	@NonNull
	public static OLLRFBGDrawable createSquareLightBgBorder(@NonNull View view) {
		return createLightBg(true, false, view.getContext(), view, true, null);
	}
	
	@NonNull
	public static OLLRFBGDrawable createSquareLightBgNoBorder(@NonNull View view) {
		return createSquareLightBgNoBorder(view, true);
	}
	@NonNull
	public static OLLRFBGDrawable createSquareLightBgNoBorder(@NonNull View view, boolean trackTouch) {
		return createLightBg(true, true, view.getContext(), view, trackTouch, null);
	}
	
	
	
	/**
	 * Draws the "hover" highlight effect for the background
	 */
	private boolean drawBackgroundHighlight(Canvas canvas, float backgroundRoundingRadiusPx) {
		
		// Nothing is drawn until at least one release has been recorded. Once both stamps exist,
		// whichever is newer picks fade out or fade in.
		if(releaseTime != -1) {
			//We had both press && release: either we are still animating the hover effect OR we finished the animation
			Float opacityFactor = null;
			if(pressTime == -1) {
				//Shouldn't happen... Ignore
				return false;
			}
			
			if(rippleColor == Color.TRANSPARENT) {
				return false;
			}
			
			bufferedPaint.setStyle(Style.FILL);
			long currentTimeMillis = System.currentTimeMillis();
			// Equal stamps count as a release. For the fade out, 100 ms after release the factor
			// is 1 - 100/300 ≈ 0.667, which gives alpha (int)(0.667 * 0.15 * 255) = 25. From 300
			// ms on the factor stays null.
			if(releaseTime >= pressTime) {
				//Release occured after press. We should unanimate?
				long timeSinceRelease = currentTimeMillis - releaseTime;
				if(timeSinceRelease < ANIMATION_DURATION) {
					//We need the animation
					opacityFactor = 1.0f - ((float)timeSinceRelease / ANIMATION_DURATION);
				} 
			}
			else {
				//Unrelease? Touch is occuring
				opacityFactor = Math.min(1.0f, ((float)(currentTimeMillis - pressTime) / ANIMATION_DURATION));
			}
			
			// A null factor means the fade out has finished. In the held branch the factor climbs
			// (150 ms after press it is 0.5, giving alpha 19) and then holds at 1. A held press
			// therefore keeps returning true and keeps redrawing.
			if(opacityFactor == null) {
				return false;
			}
			
			bufferedPaint.setColor(rippleColor);
			// setAlpha must follow setColor, because setColor replaces the alpha with that of the
			// colour.
			bufferedPaint.setAlpha((int) (opacityFactor.floatValue() * backgroundHighlightMaxAlpha * 255));
			int w = AndroidUtils.getCanvasWidth(canvas);
			int h = AndroidUtils.getCanvasHeight(canvas);
			// Covers the whole canvas; the clip set in draw keeps it inside the rounded shape.
			canvas.drawRoundRect(new RectF(0, 0, w, h), backgroundRoundingRadiusPx, backgroundRoundingRadiusPx, bufferedPaint);
			
			return true;
		}
		return false;
	}
	
	/**
	 * Draws the base background fill
	 */
	private void drawBaseBackground(Canvas canvas, float backgroundRoundingRadiusPx) {
		// The transparent check comes before the enabled check, so a disabled view with no fill
		// gets no gray either.
		if(backgroundColor == Color.TRANSPARENT) {
			return;
		}
		bufferedPaint.setStyle(Style.FILL);
		
		if(enabledState) {
			bufferedPaint.setColor(backgroundColor);
		}
		else {
			bufferedPaint.setColor(AndroidUtils.getColor(this.view.getContext(), R.color.light_gray)); //If not enabled, draw gray color
		}
		
		int w = AndroidUtils.getCanvasWidth(canvas);
		int h = AndroidUtils.getCanvasHeight(canvas);
		canvas.drawRoundRect(new RectF(0, 0, w, h), backgroundRoundingRadiusPx, backgroundRoundingRadiusPx, bufferedPaint);
	}
	
	/**
	 * Draws the outer border around the background
	 */
	private void drawBaseBackgroundOutline(Canvas canvas, float backgroundRoundingRadiusPx) {
		
		if(backgroundOutlineColor == Color.TRANSPARENT) {
			return;
		}
		
		bufferedPaint.setStyle(Style.STROKE);
		bufferedPaint.setColor(backgroundOutlineColor);
		bufferedPaint.setStrokeWidth(backgroundOutlineThickness);
		int w = AndroidUtils.getCanvasWidth(canvas);
		int h = AndroidUtils.getCanvasHeight(canvas);
		// The stroke is centred on the path, so the rectangle is inset by half the thickness to
		// keep the whole stroke inside the canvas. A 4 px outline runs from 2 to w-2.
		canvas.drawRoundRect(new RectF(backgroundOutlineThickness/2, backgroundOutlineThickness/2, w-backgroundOutlineThickness/2, h-backgroundOutlineThickness/2), backgroundRoundingRadiusPx, backgroundRoundingRadiusPx, bufferedPaint);
		
	}
	
	
	/**
	 * Draws the expanding circle after a release and returns true while it still needs frames. It
	 * is skipped when the touch point lies outside the canvas or the view was pressed again. It is
	 * also skipped when an enclosing list began scrolling or pull to refresh after the press.
	 */
	private boolean drawRipple(Canvas canvas) {
		
		if(!isPointInView(canvas, getLastTouchX(canvas), getLastTouchY(canvas))) {
			return false;
		}
		
		long currentTimeMillis;
		if(releaseTime != -1) {
			
			if(pressTime == -1) {
				//Shouldn't happen... Ignore
				return false;
			}
			
			if(releaseTime < pressTime) {
				return false; //Press occured after release (like unanimating)
			}
			
			if(rippleColor == Color.TRANSPARENT) {
				return false;
			}
			
			
			
			// Both lookups return 0 when no such ancestor exists. 0 never exceeds a recorded press
			// time, so views outside those containers are not suppressed.
			long ptlvcsl = getParentPullToRefreshListViewContainerLastPullToRefreshStartTime(this.view);
			if(ptlvcsl > pressTime) { //We started pull to refresh after the press
				return false; //ignore
			}
			long pllvsl = getParentListViewLastScrollStartTime(this.view);
			if(pllvsl > pressTime) { //We started scrolling after the press
				return false; //ignore
			}
			
			currentTimeMillis = System.currentTimeMillis();
			if(currentTimeMillis - releaseTime > ANIMATION_DURATION) {
				return false; //Animation finished
			}
			
			//Ok do actual drawing
			float progress = (float)(currentTimeMillis - releaseTime) / ANIMATION_DURATION;

			
			// Linear growth and fade: 150 ms after release, progress is 0.5. With 24 and 96 dip
			// limits the radius is 24 + 0.5 * 72 = 60 dip in pixels, and alpha is (int)(0.5 * 0.3
			// * 255) = 38.
			float currentRippleRadius = rippleMinRadius + progress * (rippleMaxRadius - rippleMinRadius);
			bufferedPaint.setStyle(Style.FILL);
			bufferedPaint.setColor(rippleColor);
			bufferedPaint.setAlpha((int) ((1.0f - progress) * rippleMaxAlpha * 255));
			canvas.drawCircle(getLastTouchX(canvas), getLastTouchY(canvas), currentRippleRadius, bufferedPaint);
			
			return true;
		}
		return false;
	}
	
	
	/**
	 * Returns the given parameter if != Color.TRANSPARENT, else returns the branding color
	 */
	private static int getColorOrBrandingIfTransparent(@NonNull View view, int color) {
		// Color.TRANSPARENT acts as a request for the branding colour, so the factories pass null,
		// not TRANSPARENT, to leave a layer out.
		if(color == Color.TRANSPARENT) {
			return AppBranding.getBrandingColorForUIControl(view.getContext());
		}
		else {
			return color;
		}
	}
	
	
	/**
	 * Walks up the parent chain, starting with the view itself, until an OLLAListView is found.
	 * Returns 0 when the chain ends at a null or non-View parent.
	 */
	private static long getParentListViewLastScrollStartTime(View view) {
		if(view instanceof OLLAListView) {
			return ((OLLAListView) view).getLastScrollStartTime();
		}
		else {
			ViewParent viewParent = view.getParent();
			if(viewParent instanceof View) {
				return getParentListViewLastScrollStartTime((View) viewParent);
			}
		}
		return 0;
	}
	
	/**
	 * Same walk as above, looking for a PullToRefreshListViewContainer instead.
	 */
	private static long getParentPullToRefreshListViewContainerLastPullToRefreshStartTime(View view) {
		if(view instanceof PullToRefreshListViewContainer) {
			return ((PullToRefreshListViewContainer) view).getLastPullToRefreshStartTime();
		}
		else {
			ViewParent viewParent = view.getParent();
			if(viewParent instanceof View) {
				return getParentPullToRefreshListViewContainerLastPullToRefreshStartTime((View) viewParent);
			}
		}
		return 0;
	}

	/**
	 * The coordinates are truncated to int, and Rect.contains excludes the right and bottom edges,
	 * so a touch at x = w counts as outside.
	 */
	private boolean isPointInView(Canvas canvas, float x, float y) {
		int w = AndroidUtils.getCanvasWidth(canvas);
		int h = AndroidUtils.getCanvasHeight(canvas);
		return new Rect(0, 0, w, h).contains((int)x, (int)y);
	}
	
	
	@Override
	public void draw(@NonNull Canvas canvas) {
		// Restored after all layers, so the clip does not leak into later drawing on the same
		// canvas.
		canvas.save();
		
		//Making sure we keep our roundings (especially with the highlight)
		int w = AndroidUtils.getCanvasWidth(canvas);
		int h = AndroidUtils.getCanvasHeight(canvas);
		Path roundedRectPath = new Path();
		// The radius is capped at half the shorter side so opposite corners never overlap. For
		// example, a 48 px radius on a 100 x 40 canvas becomes 20, which gives a pill shape. The
		// integer division rounds an odd side down.
		float adjustedRoundingRadius = Math.min(backgroundRoundingRadius, Math.min(w, h)/2);
		roundedRectPath.moveTo(adjustedRoundingRadius, 0);
		roundedRectPath.lineTo(w - adjustedRoundingRadius, 0);
		// Each corner is a quadratic curve whose control point sits on the canvas corner,
		// approximating a rounded corner of the capped radius.
		roundedRectPath.quadTo(w, 0, w, adjustedRoundingRadius);
		roundedRectPath.lineTo(w, h - adjustedRoundingRadius);
		roundedRectPath.quadTo(w, h, w - adjustedRoundingRadius, h);
		roundedRectPath.lineTo(adjustedRoundingRadius, h);
		roundedRectPath.quadTo(0, h, 0, h - adjustedRoundingRadius);
		roundedRectPath.lineTo(0, adjustedRoundingRadius);
		roundedRectPath.quadTo(0, 0, adjustedRoundingRadius, 0);
		
		
		
		try {
			canvas.clipPath(roundedRectPath);
		}
		catch (Throwable t) {
			AnalyticsHandler.logExceptionWithGA(t); // Report clipPath failures instead of crashing
		}
		
		
		// Layers are painted bottom to top: fill, outline, highlight, then ripple.
		drawBaseBackground(canvas, adjustedRoundingRadius);
		drawBaseBackgroundOutline(canvas, adjustedRoundingRadius);
		
		boolean needsRedraw = drawBackgroundHighlight(canvas, adjustedRoundingRadius);
		// drawRipple is called first so the || short-circuit never skips it when the highlight has
		// already asked for a redraw.
		needsRedraw = drawRipple(canvas) || needsRedraw;
		canvas.restore();
		
		if(needsRedraw) {
			invalidateSelf(); //If we need to keep redrawing (eg. ripple last for several frames), then invalidate drawable
		}
	}
	
	
	/**
	 * Returns the last touch X position
	 * If no touch occured in the View, will return the center X position
	 * @param canvas
	 */
	public float getLastTouchX(Canvas canvas) {
		// Falls back to the integer-divided centre while no touch has been recorded.
		int w = AndroidUtils.getCanvasWidth(canvas);
		if(lastTouchX == -1) {
			return w/2;
		}
		return lastTouchX;
	}
	
	/**
	 * Returns the last touch Y position
	 * If no touch occured in the View, will return the center Y position
	 * @param canvas
	 */
	public float getLastTouchY(Canvas canvas) {
		// Only the X value is tested; setLastTouchXY always writes both values together.
		if(lastTouchX == -1) {
			return AndroidUtils.getCanvasHeight(canvas)/2;
		}
		return lastTouchY;
	}

	@Override
	public void setAlpha(int alpha) {
		// no support
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		// no support
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
	
	
	/**
	 * Returning true makes the framework pass the view's drawable state to onStateChange, which
	 * drives the press and release animations.
	 */
	@Override
    public boolean isStateful () {
		return true;
	}

	@Override
	protected boolean onStateChange(int[] stateSet) {
		boolean statePressed = false;
		// Cleared first and set again only if state_enabled is in this state set.
		enabledState = false;
		for(int state : stateSet) {
			if(state == android.R.attr.state_pressed) {
				statePressed = true;
			}
			if(state == android.R.attr.state_enabled) {
				enabledState = true;
			}
		}
		// Only a change in the pressed flag stamps a time and requests a redraw. Repeated updates
		// with the same flag, such as other state changes while held, leave the stamps alone.
		if(statePressed) {
			if(!this.lastStateChangeWasPressed) {
				this.lastStateChangeWasPressed = true;
				pressTime = System.currentTimeMillis();
				invalidateSelf();
			}
		}
		else {
			if(this.lastStateChangeWasPressed) {
				this.lastStateChangeWasPressed = false;
				releaseTime = System.currentTimeMillis();
				invalidateSelf();
			}
		}
		// The base Drawable call returns false by default; redraws here come from invalidateSelf
		// instead.
		return super.onStateChange(stateSet);
	}

	public void setLastTouchXY(float lastTouchX, float lastTouchY) {
		this.lastTouchX = lastTouchX;
		this.lastTouchY = lastTouchY;
	}
	
	public void setRippleColor(int rippleColor) {
		this.rippleColor = rippleColor;
	}

	/**
	 * The dip setters convert through the view's context at call time, while the px and plain
	 * float setters take pixels as given.
	 */
	public void setRippleMinRadiusDip(int dip) {
		this.rippleMinRadius = AndroidUtils.dipToPixels(this.view.getContext(), dip);
	}

	public void setRippleMaxRadiusDip(int dip) {
		this.rippleMaxRadius = AndroidUtils.dipToPixels(this.view.getContext(), dip);
	}
	
	public void setRippleMaxRadius(float rippleMaxRadius) {
		this.rippleMaxRadius = rippleMaxRadius;
	}

	public void setRippleMaxAlpha(float rippleMaxAlpha) {
		this.rippleMaxAlpha = rippleMaxAlpha;
	}

	public void setBackgroundHighlightMaxAlpha(float backgroundHighlightMaxAlpha) {
		this.backgroundHighlightMaxAlpha = backgroundHighlightMaxAlpha;
	}
	
	public void setBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public void setBackgroundOutlineThicknessDip(float backgroundOutlineThicknessDip) {
		this.backgroundOutlineThickness = AndroidUtils.dipToPixels(this.view.getContext(), backgroundOutlineThicknessDip);
	}
	
	public void setBackgroundOutlineThicknessPx(float px) {
		this.backgroundOutlineThickness = px;
	}

	public void setBackgroundOutlineColor(int backgroundOutlineColor) {
		this.backgroundOutlineColor = backgroundOutlineColor;
	}
	
	public void setBackgroundRoundingRadiusDip(int backgroundRoundingRadius) {
		this.backgroundRoundingRadius = AndroidUtils.dipToPixels(this.view.getContext(), backgroundRoundingRadius);
	}
	
	public void setBackgroundRoundingRadius(float backgroundRoundingRadiusPx) {
		this.backgroundRoundingRadius = backgroundRoundingRadiusPx;
	}
}
