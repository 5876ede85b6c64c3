package uk.co.senab.photoview;

import android.graphics.RectF;
import android.view.View;

/**
 * Stand-in for PhotoView's PhotoViewAttacher (uk.co.senab.photoview.PhotoViewAttacher): the listeners that
 * PhotoView calls. The zooming itself is in PhotoView.
 */
public final class PhotoViewAttacher {

	/**
	 * Cannot be made here, unlike PhotoView's attacher, which attaches to an ImageView.
	 */
	private PhotoViewAttacher() {
	}

	/** The displayed photo moved or was zoomed; rect is where it now shows, in view pixels */
	public interface OnMatrixChangedListener {
		void onMatrixChanged(RectF rect);
	}

	/** The user tapped the photo at (x, y), fractions of its width and height from its top left corner */
	public interface OnPhotoTapListener {
		void onPhotoTap(View view, float x, float y);
	}
}
