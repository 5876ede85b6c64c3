package uk.co.senab.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Stand-in for Chris Banes' PhotoView (uk.co.senab.photoview.PhotoView): an ImageView that shows its photo
 * fitted in the view, zooms it on a double tap (medium, then maximum, then back to fitted, around the tapped
 * point), tells its matrix change listener where the photo shows after each change, and its photo tap
 * listener where the photo was tapped.
 */
public class PhotoView extends ImageView {

	/** fits the photo in the view (centred, whole) */
	private final Matrix baseMatrix = new Matrix();
	/** the zoom on top of the fitted photo */
	private final Matrix zoomMatrix = new Matrix();
	/** both: where the photo shows */
	private final Matrix displayMatrix = new Matrix();
	private float scale = 1;
	private float mediumScale = 1.75f;
	private float maximumScale = 3;
	private PhotoViewAttacher.OnMatrixChangedListener onMatrixChangeListener = null;
	private PhotoViewAttacher.OnPhotoTapListener onPhotoTapListener = null;
	private final GestureDetector gestureDetector;

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setScaleType(ScaleType.MATRIX);
		this.gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				RectF rect = PhotoView.this.getDisplayRect();
				if (PhotoView.this.onPhotoTapListener != null && rect != null && rect.contains(e.getX(), e.getY())) {
					PhotoView.this.onPhotoTapListener.onPhotoTap(PhotoView.this, (e.getX() - rect.left) / rect.width(), (e.getY() - rect.top) / rect.height());
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				float current = PhotoView.this.scale;
				float next = (current < PhotoView.this.mediumScale) ? PhotoView.this.mediumScale : (current < PhotoView.this.maximumScale) ? PhotoView.this.maximumScale : 1;
				PhotoView.this.zoomTo(next, e.getX(), e.getY());
				return true;
			}
		});
	}

	public void setMaximumScale(float _maximumScale) {
		// Any value is kept here; PhotoView throws unless minimum < medium < maximum.
		this.maximumScale = _maximumScale;
	}

	public void setMediumScale(float _mediumScale) {
		this.mediumScale = _mediumScale;
	}

	public void setOnMatrixChangeListener(PhotoViewAttacher.OnMatrixChangedListener _listener) {
		this.onMatrixChangeListener = _listener;
	}

	public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener _listener) {
		this.onPhotoTapListener = _listener;
	}

	/** @return the zoom of the photo: 1 when it is fitted in the view */
	public float getScale() {
		return this.scale;
	}

	/** @return where the photo shows, in view pixels; null without a photo */
	public RectF getDisplayRect() {
		Drawable drawable = this.getDrawable();
		if (drawable == null) {
			return null;
		}
		RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		this.displayMatrix.mapRect(rect);
		return rect;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only taps and double taps are handled here; unlike PhotoView, there is no pinch zoom or
		// drag.
		return this.gestureDetector.onTouchEvent(event);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		this.fitPhoto();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		this.fitPhoto();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		this.fitPhoto();
	}

	/** Fits the (new) photo in the view, unzoomed */
	private void fitPhoto() {
		Drawable drawable = this.getDrawable();
		if (this.gestureDetector == null || drawable == null) {
			return; // called by ImageView's constructor, or no photo yet
		}
		RectF photo = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		RectF view = new RectF(0, 0, this.getWidth() - this.getPaddingLeft() - this.getPaddingRight(), this.getHeight() - this.getPaddingTop() - this.getPaddingBottom());
		if (view.isEmpty()) {
			return; // not laid out yet: onSizeChanged fits it
		}
		this.baseMatrix.setRectToRect(photo, view, Matrix.ScaleToFit.CENTER);
		this.zoomTo(1, 0, 0);
	}

	private void zoomTo(float _scale, float _focusX, float _focusY) {
		this.scale = _scale;
		// The zoom changes at once here, where PhotoView animates it.
		this.zoomMatrix.setScale(_scale, _scale, _focusX, _focusY);
		this.displayMatrix.set(this.baseMatrix);
		this.displayMatrix.postConcat(this.zoomMatrix);
		this.setImageMatrix(this.displayMatrix);
		RectF rect = this.getDisplayRect();
		if (this.onMatrixChangeListener != null && rect != null) {
			this.onMatrixChangeListener.onMatrixChanged(rect);
		}
	}
}
