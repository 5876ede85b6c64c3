package uk.co.senab.photoview;

import android.graphics.RectF;
import android.view.View;

/**
 * Stand-in for PhotoView's PhotoViewAttacher (uk.co.senab.photoview.PhotoViewAttacher), under the name the
 * shipped build's obfuscation gave it: the listeners that PhotoView calls. The zooming itself is in PhotoView.
 */
public final class d {

	private d() {
	}

	/** OnMatrixChangedListener: the displayed photo moved or was zoomed; rect is where it now shows, in view pixels */
	public interface c {
		void onMatrixChanged(RectF rect);
	}

	/** OnPhotoTapListener: the user tapped the photo at (x, y), fractions of its width and height from its top left corner */
	public interface d_2 {
		void onPhotoTap(View view, float x, float y);
	}
}
