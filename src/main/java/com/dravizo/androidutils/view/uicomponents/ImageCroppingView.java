/*
 * Shows a bitmap scaled to fit and centered in the view, lets the user drag a square selection
 * over it, and cuts that square out of the bitmap at the bitmap's own pixel scale. The touch
 * listener only records the latest touch point and, on press, which handle was hit. draw() then
 * applies that point to the chosen handle, clamps and re-squares the selection, and paints the
 * bitmap, dimming overlay, handles and frame lines. The selection is held in four points whose
 * left/right x and top/bottom y are the square's edges. Resizing the view or setting a new bitmap
 * drops the selection back to the largest centered square.
 */
package com.dravizo.androidutils.view.uicomponents;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.R;
import com.dravizo.androidutils.app.AppBranding;

public class ImageCroppingView extends View {
	
	/**
	 * Distance by which each handle's circle is drawn inside its frame edge; the same offset is
	 * removed from touches so dragging the circle moves the edge.
	 */
	private static final int HANDLE_DISTANCE_TO_SELECTION_LINE = 24; //in dip

	/**
	 * False means the next draw ignores the handles and rebuilds the default centered square; any
	 * touch event sets it true.
	 */
	private boolean startedSelection = false;
	/**
	 * Latest touch position in view pixels, written by the touch listener and only applied to the
	 * handles during draw.
	 */
	private float lastTouchX;
	private float lastTouchY;
	
	private Paint paint;
	
	private float handleDistanceToSelectionLine = 0; //in pixels
	/**
	 * Half the side of each handle's square touch area; the drawn circle uses half of this as its
	 * radius.
	 */
	private float handleSquareHitboxRadius = 0; //in pixels
	private float handleSquareVisibleRadius = 0; //in pixels
	
	private static final int HANDLE_SQUARE_HITBOX_RADIUS_DIP = 24;
	/**
	 * 144 dip; draw caps it at the frame's shorter side so a small image still gets a valid
	 * selection.
	 */
	private static final int MIN_SELECTION_WIDTH_DIP = 24 * 6;
	private float minSelectionWidth = 0; //in pixels
	
	
	private int overlayColor = 0;
	
	
	//keeps track of the location of the frame
	private float frameMinX = 0;
	/**
	 * Screen rectangle the bitmap is drawn into, or the whole view when there is no bitmap. It is
	 * recomputed on every draw and used by getCroppedBitmap to map the selection back to bitmap
	 * pixels.
	 */
	private float frameMaxX = 0;
	private float frameMinY = 0;
	private float frameMaxY = 0;
	
	//Special handles
	private final PointF centerHandle = new PointF(0, 0);
	//Round Handles
	private final PointF leftHandle = new PointF(0, 0);
	/**
	 * Only leftHandle.x, rightHandle.x, topHandle.y and bottomHandle.y are selection edges; each
	 * handle's other coordinate is kept at the midpoint of the opposite edges so its circle sits
	 * mid-edge.
	 */
	private final PointF rightHandle = new PointF(0, 0);
	private final PointF topHandle = new PointF(0, 0);
	private final PointF bottomHandle = new PointF(0, 0);
	
	/**
	 * Starts at -1 so the first draw always counts as a size change.
	 */
	private int lastMeasuredWidth = -1;
	private int lastMeasuredHeight = -1;
	
	/**
	 * Chosen on ACTION_DOWN and kept until ACTION_UP; null means touches do not move the
	 * selection.
	 */
	private PointF currentHandle = null; //the current handle being manipulated
	
	@Nullable
	private Bitmap bitmap = null;

	public ImageCroppingView(Context context) {
		super(context);
		this.init();
	}

	public ImageCroppingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init();
	}

	public ImageCroppingView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.init();
	}

	@TargetApi(21)
	public ImageCroppingView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		this.init();
	}
	
	/**
	 * Converts the dip sizes to pixels once for this context and installs the touch listener;
	 * every constructor calls it.
	 */
	private void init() {
		this.paint = new Paint();
		
		this.handleDistanceToSelectionLine = AndroidUtils.dipToPixels(this.getContext(), HANDLE_DISTANCE_TO_SELECTION_LINE);
		this.handleSquareHitboxRadius = AndroidUtils.dipToPixels(this.getContext(), HANDLE_SQUARE_HITBOX_RADIUS_DIP);
		this.handleSquareVisibleRadius = this.handleSquareHitboxRadius / 2;
		this.minSelectionWidth = AndroidUtils.dipToPixels(this.getContext(), MIN_SELECTION_WIDTH_DIP);
		
		this.overlayColor = AndroidUtils.getColor(this.getContext(), R.color.transparent_black);
		
		this.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// Every event, moves included, marks the selection as started and stores the
				// point; the handle movement itself happens in draw.
				ImageCroppingView.this.startedSelection = true;
				ImageCroppingView.this.lastTouchX = event.getX();
				ImageCroppingView.this.lastTouchY = event.getY();
				
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					
					// A handle is only picked when none is held; a touch that hits no handle
					// leaves it null.
					if(ImageCroppingView.this.currentHandle == null) {
						ImageCroppingView.this.currentHandle = ImageCroppingView.this.getMatchingHandle(ImageCroppingView.this.lastTouchX, ImageCroppingView.this.lastTouchY);
					}
					
				} else if(event.getAction() == MotionEvent.ACTION_UP) {
					ImageCroppingView.this.currentHandle = null;
				}
				
				// Any event requests a redraw so draw applies the new touch point.
				ImageCroppingView.this.postInvalidate();
				return true;
			}
		});
	}
	
	
	/**
	 * @return the handle that matches the passed coordinates
	 */
	private PointF getMatchingHandle(float touchX, float touchY) {
		
		// check left
		if(this.matchesHandleHandle(this.leftHandle, touchX - this.handleDistanceToSelectionLine, touchY)) {
			// Each test shifts the touch toward the edge by handleDistanceToSelectionLine, because
			// the circle is drawn that far inside; a touch at leftHandle.x plus that distance
			// lands exactly on leftHandle. Tests run left, right, top, bottom, so where hitboxes
			// overlap the earlier one wins.
			return this.leftHandle;
		}

		// check right
		if(this.matchesHandleHandle(this.rightHandle, touchX + this.handleDistanceToSelectionLine, touchY)) {
			return this.rightHandle;
		}

		// check top
		if(this.matchesHandleHandle(this.topHandle, touchX, touchY - this.handleDistanceToSelectionLine)) {
			return this.topHandle;
		}

		// check bottom
		if(this.matchesHandleHandle(this.bottomHandle, touchX, touchY + this.handleDistanceToSelectionLine)) {
			return this.bottomHandle;
		}
		
		// check center
		if((touchX >= this.leftHandle.x && touchX <= this.rightHandle.x)
				&& (touchY >= this.topHandle.y && touchY <= this.bottomHandle.y)) {
			return this.centerHandle;
		}

		// Touches inside the selection but outside every hitbox returned the center handle above,
		// which moves the whole square; touches outside it give null.
		return null;
	}
	
	/**
	 * True when the point lies inside the square of half side handleSquareHitboxRadius around the
	 * handle, edges included.
	 */
	private boolean matchesHandleHandle(PointF handle, float touchX, float touchY) {
		if(handle == null) {
			return false;
		}
		float minX = handle.x - this.handleSquareHitboxRadius;
		float maxX = handle.x + this.handleSquareHitboxRadius;
		float minY = handle.y - this.handleSquareHitboxRadius;
		float maxY = handle.y + this.handleSquareHitboxRadius;
		
		return touchX >= minX && touchX <= maxX && touchY >= minY && touchY <= maxY;
	}
	
	/**
	 * Sets the height to the current width by moving top and bottom by half the difference each,
	 * then slides the square back inside [minY, maxY] without resizing it. Example: left 100,
	 * right 300, top 50, bottom 150 gives excess 100, so top 0 and bottom 200; with minY 20 it
	 * shifts to top 20, bottom 220.
	 */
	private void adjustBTHandlesLR(float minY, float maxY) {
		float width = this.rightHandle.x - this.leftHandle.x;
		float height = this.bottomHandle.y - this.topHandle.y;
		float excess = width - height;
		this.topHandle.y -= excess / 2;
		this.bottomHandle.y += excess / 2;
		
		this.topHandle.x = this.leftHandle.x + width / 2;
		this.bottomHandle.x = this.leftHandle.x + width / 2;
		
		//shift the selection back inside the vertical bounds
		
		if(this.topHandle.y < minY) {
			this.bottomHandle.y -= (this.topHandle.y - minY);
			this.topHandle.y = minY;
		}
		
		if(this.bottomHandle.y > maxY) {
			this.topHandle.y -= (this.bottomHandle.y - maxY);
			this.bottomHandle.y = maxY;
		}
		
		
		
		// Re-centers the left and right circles vertically after the shift.
		this.leftHandle.y = this.topHandle.y + (this.bottomHandle.y - this.topHandle.y) / 2;
		this.rightHandle.y = this.leftHandle.y;
	}
	
	/**
	 * Mirror of adjustBTHandlesLR: sets the width to the current height and keeps it within [minX,
	 * maxX]. A negative excess narrows the square, e.g. width 500 and height 300 move left and
	 * right inward by 100 each.
	 */
	private void adjustLRHandlesToBT(float minX, float maxX) {
		float height = this.bottomHandle.y - this.topHandle.y;
		float width = this.rightHandle.x - this.leftHandle.x;
		float excess = height - width;
		
		this.leftHandle.x -= excess / 2;
		this.rightHandle.x += excess / 2;
		
		this.leftHandle.y = this.topHandle.y + height / 2;
		this.rightHandle.y = this.topHandle.y + height / 2;
		
		//shift the selection back inside the horizontal bounds
		
		if(this.leftHandle.x < minX) {
			this.rightHandle.x -= (this.leftHandle.x - minX);
			this.leftHandle.x = minX;
		}
		
		if(this.rightHandle.x > maxX) {
			this.leftHandle.x -= (this.rightHandle.x - maxX);
			this.rightHandle.x = maxX;
		}
		
		this.topHandle.x = this.leftHandle.x + (this.rightHandle.x - this.leftHandle.x) / 2;
		this.bottomHandle.x = this.topHandle.x;
	}
	
	/**
	 * Draws a branding-colored disc of handleSquareVisibleRadius with a white dot of a quarter
	 * that radius at its center.
	 */
	private void drawHandle(Canvas c, float centerX, float centerY) {
		
		this.paint.setColor(AppBranding.getBrandingColorForUIControl(this.getContext()));
		c.drawCircle(centerX, centerY, this.handleSquareVisibleRadius, this.paint);
		
		this.paint.setColor(Color.WHITE);
		c.drawCircle(centerX, centerY, this.handleSquareVisibleRadius / 4, this.paint);
	}
	
	@Override
	public void draw(Canvas canvas) {
		
		int currentWidth = this.getMeasuredWidth();
		int currentHeight = this.getMeasuredHeight();
		// A measured size change makes the old selection meaningless, so the default square is
		// rebuilt below.
		if(this.lastMeasuredWidth != currentWidth || this.lastMeasuredHeight != currentHeight) {
			//Size changed, reset the selection
			this.lastMeasuredWidth = currentWidth;
			this.lastMeasuredHeight = currentHeight;
			this.startedSelection = false;
		}
		
		if(this.bitmap == null) {
			this.frameMinX = 0;
			this.frameMaxX = currentWidth;
			this.frameMinY = 0;
			this.frameMaxY = currentHeight;
			
		} else {
			
			float bitmapWHRatio = (float) this.bitmap.getWidth() / (float) this.bitmap.getHeight();

			// A bitmap narrower than the view's aspect fills the height and is centered
			// horizontally; otherwise it fills the width and is centered vertically. Example: view
			// 1000x500, bitmap 400x400 (ratio 1 < 2) gives frameMinX (1000 - 500) / 2 = 250 and
			// frameMaxX 750.
			if(bitmapWHRatio < (float) currentWidth / (float) currentHeight) {
				this.frameMinY = 0;
				this.frameMaxY = currentHeight;
				this.frameMinX = (currentWidth - currentHeight * bitmapWHRatio) / 2;
				this.frameMaxX = currentWidth - this.frameMinX;
			} else {
				this.frameMinX = 0;
				this.frameMaxX = currentWidth;
				this.frameMinY = (currentHeight - currentWidth / bitmapWHRatio) / 2;
				this.frameMaxY = currentHeight - this.frameMinY;
			}
			
			canvas.drawBitmap(this.bitmap, new Rect(0, 0, this.bitmap.getWidth(), this.bitmap.getHeight()), new RectF(this.frameMinX, this.frameMinY, this.frameMaxX, this.frameMaxY), null);
		}
		
		// The square can be no larger than the frame's shorter side, and the minimum is capped by
		// that so the two bounds never cross.
		float maxWidth = Math.min(this.frameMaxX - this.frameMinX, this.frameMaxY - this.frameMinY);
		float minWidth = Math.min(this.minSelectionWidth, maxWidth);
		
		// With a started selection but no held handle, no branch matches and the handles keep
		// their last positions.
		if(this.startedSelection) {
			
			if(this.currentHandle == this.leftHandle) {
				float leftHandleMaxX = this.frameMaxX - minWidth;
				// The touch is moved back by the handle offset, and the edge is limited so at
				// least minWidth remains up to the frame's right edge.
				this.leftHandle.x = Math.min(leftHandleMaxX, Math.max(this.frameMinX, this.lastTouchX - this.handleDistanceToSelectionLine));
				// Pushes the opposite edge out to keep minWidth, then pulls it in so the width
				// never exceeds maxWidth, before the height is squared to match.
				if(this.leftHandle.x + minWidth > this.rightHandle.x) {
					this.rightHandle.x = this.leftHandle.x + minWidth;
				}
				if(this.rightHandle.x - this.leftHandle.x > maxWidth) {
					this.rightHandle.x = this.leftHandle.x + maxWidth;
				}
				
				this.adjustBTHandlesLR(this.frameMinY, this.frameMaxY);
				

				
			} else if(this.currentHandle == this.rightHandle) {
				// Mirrors the left edge: the touch is moved outward by the offset and kept at
				// least minWidth from frameMinX.
				this.currentHandle.x = Math.min(this.frameMaxX, Math.max(this.frameMinX + minWidth, this.lastTouchX + this.handleDistanceToSelectionLine));	
				if(this.rightHandle.x - minWidth < this.leftHandle.x) {
					this.leftHandle.x = this.rightHandle.x - minWidth;
				}
				if(this.rightHandle.x - this.leftHandle.x > maxWidth) {
					this.leftHandle.x = this.rightHandle.x - maxWidth;
				}
				
				this.adjustBTHandlesLR(this.frameMinY, this.frameMaxY);

				
			} else if(this.currentHandle == this.topHandle) {
				// Vertical counterpart of the left edge; afterwards adjustLRHandlesToBT resizes
				// the width to match.
				float topHandleMaxY = this.frameMaxY - minWidth;
				this.topHandle.y = Math.min(topHandleMaxY, Math.max(this.frameMinY, this.lastTouchY - this.handleDistanceToSelectionLine));
				if(this.topHandle.y + minWidth > this.bottomHandle.y) {
					this.bottomHandle.y = this.topHandle.y + minWidth;
				}
				if(this.bottomHandle.y - this.topHandle.y > maxWidth) {
					this.bottomHandle.y = this.topHandle.y + maxWidth;
				}
				
				this.adjustLRHandlesToBT(this.frameMinX, this.frameMaxX);
				
			} else if(this.currentHandle == this.bottomHandle) {
				// Vertical counterpart of the right edge.
				this.bottomHandle.y = Math.min(this.frameMaxY, Math.max(this.frameMinY + minWidth, this.lastTouchY + this.handleDistanceToSelectionLine));	
				if(this.bottomHandle.y - minWidth < this.topHandle.y) {
					this.topHandle.y = this.bottomHandle.y - minWidth;
				}
				if(this.bottomHandle.y - this.topHandle.y > maxWidth) {
					this.topHandle.y = this.bottomHandle.y - maxWidth;
				}
				
				this.adjustLRHandlesToBT(this.frameMinX, this.frameMaxX);
				
			} else if(this.currentHandle == this.centerHandle) {
				
				// The square's center jumps to the touch point, limited so half the side fits
				// inside the frame on every side; one inset serves both axes because the selection
				// is square.
				float frameWidth = this.rightHandle.x - this.leftHandle.x;
				float inset = frameWidth / 2;
				float centerMinX = this.frameMinX + inset;
				float centerMaxX = this.frameMaxX - inset;
				float centerMinY = this.frameMinY + inset;
				float centerMaxY = this.frameMaxY - inset;
				
				float currentCenterX = Math.min(centerMaxX, Math.max(centerMinX, this.lastTouchX));
				float currentCenterY = Math.min(centerMaxY, Math.max(centerMinY, this.lastTouchY));
				
				this.leftHandle.x = currentCenterX - inset;
				this.leftHandle.y = currentCenterY;
				
				this.rightHandle.x = currentCenterX + inset;
				this.rightHandle.y = currentCenterY;
				
				this.topHandle.x = currentCenterX;
				this.topHandle.y = currentCenterY - inset;
				
				this.bottomHandle.x = currentCenterX;
				this.bottomHandle.y = currentCenterY + inset;
			
			}
		} else {
			// Default selection: start from the full frame, then shrink the longer side to the
			// shorter so the largest centered square remains.
			this.leftHandle.x = this.frameMinX;
			this.rightHandle.x = this.frameMaxX;
			this.topHandle.y = this.frameMinY;
			this.bottomHandle.y = this.frameMaxY;
			
			if(!(this.frameMaxX - this.frameMinX < this.frameMaxY - this.frameMinY)) {
				this.adjustLRHandlesToBT(this.frameMinX, this.frameMaxX);
			} else {
				this.adjustBTHandlesLR(this.frameMinY, this.frameMaxY);
			}
		}
		
		
		//Left overlay
		this.paint.setColor(this.overlayColor);
		// Four rectangles dim everything outside the selection: left and right span the full
		// height, top and bottom only the selection's width, so no area is dimmed twice.
		canvas.drawRect(new RectF(0, 0, this.leftHandle.x, currentHeight), this.paint);
		
		//Right overlay
		canvas.drawRect(new RectF(this.rightHandle.x, 0, currentWidth, currentHeight), this.paint);
		
		//Top overlay
		canvas.drawRect(new RectF(this.leftHandle.x, 0, this.rightHandle.x, this.topHandle.y), this.paint);
		
		//Bottom overlay
		canvas.drawRect(new RectF(this.leftHandle.x, this.bottomHandle.y, this.rightHandle.x, currentHeight), this.paint);
		
		// Circles sit handleDistanceToSelectionLine inside each edge at its midpoint, matching the
		// offsets used in getMatchingHandle and draw.
		this.drawHandle(canvas, this.leftHandle.x + this.handleDistanceToSelectionLine, this.leftHandle.y);
		this.drawHandle(canvas, this.rightHandle.x - this.handleDistanceToSelectionLine, this.rightHandle.y);
		this.drawHandle(canvas, this.topHandle.x, this.topHandle.y + this.handleDistanceToSelectionLine);
		this.drawHandle(canvas, this.bottomHandle.x, this.bottomHandle.y - this.handleDistanceToSelectionLine);
		
		this.paint.setColor(AppBranding.getBrandingColorForUIControl(this.getContext()));
		//Top frame line
		canvas.drawLine(this.leftHandle.x, this.topHandle.y, this.rightHandle.x, this.topHandle.y, this.paint);

		//Bottom frame line
		canvas.drawLine(this.leftHandle.x, this.bottomHandle.y, this.rightHandle.x, this.bottomHandle.y, this.paint);
		
		//Left frame line
		canvas.drawLine(this.leftHandle.x, this.topHandle.y, this.leftHandle.x, this.bottomHandle.y, this.paint);
		
		//Right frame line
		canvas.drawLine(this.rightHandle.x, this.topHandle.y, this.rightHandle.x, this.bottomHandle.y, this.paint);
	}
	
	@Nullable
	public Bitmap getCroppedBitmap() {
		if(this.bitmap == null) {
			return null;
		}
		try {
			// Maps the selection to fractions of the frame and scales them by the bitmap size,
			// truncating to whole pixels. Example: frame 250..750, left edge 350 and a 400 px wide
			// bitmap give 0.2 and x 80. Frame and handles come from the last draw, so the result
			// reflects the selection as last drawn.
			float minXRatio = (this.leftHandle.x - this.frameMinX) / (this.frameMaxX - this.frameMinX);
			float minYRatio = (this.topHandle.y - this.frameMinY) / (this.frameMaxY - this.frameMinY);
			float widthRatio = ((this.rightHandle.x - this.frameMinX) / (this.frameMaxX - this.frameMinX)) - minXRatio;
			float heightRatio = ((this.bottomHandle.y - this.frameMinY) / (this.frameMaxY - this.frameMinY)) - minYRatio;
			
			
			
			int x = (int) (minXRatio * this.bitmap.getWidth());
			int y = (int) (minYRatio * this.bitmap.getHeight());
			int width = (int) (widthRatio * this.bitmap.getWidth());
			int height = (int) (heightRatio * this.bitmap.getHeight());
			
			return Bitmap.createBitmap(this.bitmap, x, y, width, height);
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Clearing the started flag makes the next draw fit the new bitmap and reset the selection to
	 * the default square.
	 */
	public void setBitmap(@Nullable Bitmap bitmap) {
		this.bitmap = bitmap;
		this.startedSelection = false;
		this.postInvalidate();
	}
	
}
