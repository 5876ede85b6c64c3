package com.dravizo.androidutils;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.dravizo.utils.Utils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

/**
 * Loads images into image views: web and file URLs through Picasso, drawable resources directly.
 */
public class AndroidImageLoaderUtils {

	/**
	 * the size (in pixels) that a decoded image may not exceed on either side: the smallest maximum texture size of
	 * the devices, beyond which a bitmap can't be drawn
	 */
	private static final int MAX_TEXTURE_SIZE = 2048;

	/**
	 * start of the URLs of the app's own resource files
	 */
	private static final String INTERNAL_RESOURCE_FILE_URL_PREFIX = ContentResolver.SCHEME_ANDROID_RESOURCE + "://";

	/**
	 * An image that can be loaded into an image view: a web URL, a drawable resource, a bitmap or a drawable.
	 */
	public static class OLLLoadableImage {

		@Nullable
		public final String imageWebUrl;
		public final int drawableResId;
		@Nullable
		public final Bitmap bitmap;
		@Nullable
		public final Drawable drawable;

		public OLLLoadableImage(@Nullable String imageWebUrl) {
			this(imageWebUrl, -1, null, null);
		}

		public OLLLoadableImage(int drawableResId) {
			this(null, drawableResId, null, null);
		}

		public OLLLoadableImage(@Nullable Bitmap bitmap) {
			this(null, -1, bitmap, null);
		}

		public OLLLoadableImage(@Nullable Drawable drawable) {
			this(null, -1, null, drawable);
		}

		private OLLLoadableImage(@Nullable String imageWebUrl, int drawableResId, @Nullable Bitmap bitmap, @Nullable Drawable drawable) {
			this.imageWebUrl = imageWebUrl;
			this.drawableResId = drawableResId;
			this.bitmap = bitmap;
			this.drawable = drawable;
		}
	}

	/**
	 * @return a URL that designates the given drawable of the app, which {@link #loadImageIntoImageView(Context, ImageView, String, boolean)} loads
	 */
	@NonNull
	public static String createURLForInternalAppResourceFromDrawableResId(int drawableResId) {
		return INTERNAL_RESOURCE_FILE_URL_PREFIX + drawableResId;
	}

	/**
	 * Limits the size of the decoded image to the maximum texture size (keeping its ratio), so that it can be drawn.
	 * @return the request
	 */
	@NonNull
	public static RequestCreator ensureRequestDoesntExceedMaxTextureSizeLimit(@NonNull RequestCreator requestCreator) {
		return requestCreator.resize(MAX_TEXTURE_SIZE, MAX_TEXTURE_SIZE).centerInside().onlyScaleDown();
	}

	/**
	 * @return true if the URL designates a resource file of the app (android.resource scheme)
	 */
	public static boolean isInternalResourceFileURL(@Nullable String url) {
		return url != null && url.startsWith(INTERNAL_RESOURCE_FILE_URL_PREFIX);
	}

	/**
	 * Loads the drawable resource into the image view, cancelling any pending load of a URL into it.
	 */
	public static void loadImageIntoImageView(@NonNull Context context, @NonNull ImageView imageView, int drawableResId) {
		Picasso.with(context).cancelRequest(imageView);
		imageView.setImageResource(drawableResId);
	}

	/**
	 * Loads the image of the URL into the image view, fitted to the size of the view.
	 */
	public static void loadImageIntoImageView(@NonNull Context context, @NonNull ImageView imageView, @Nullable String url) {
		loadImageIntoImageView(context, imageView, url, false);
	}

	/**
	 * Loads the image of the URL into the image view (nothing for an empty URL).
	 * @param fullSize false: the image is decoded at the size of the view (wait for the view to be laid out), true: at its own size, within the maximum texture size
	 */
	public static void loadImageIntoImageView(@NonNull Context context, @NonNull ImageView imageView, @Nullable String url, boolean fullSize) {
		if (Utils.isStringNullOrEmpty(url)) {
			Picasso.with(context).cancelRequest(imageView);
			imageView.setImageDrawable(null);
			return;
		}

		String internalResource = isInternalResourceFileURL(url) ? url.substring(INTERNAL_RESOURCE_FILE_URL_PREFIX.length()) : null;
		if (internalResource != null && !internalResource.isEmpty() && TextUtils.isDigitsOnly(internalResource)) {
			loadImageIntoImageView(context, imageView, Integer.parseInt(internalResource));
			return;
		}

		RequestCreator requestCreator = Picasso.with(context).load(url);
		if (fullSize) {
			requestCreator = ensureRequestDoesntExceedMaxTextureSizeLimit(requestCreator);
		}
		else {
			requestCreator = requestCreator.fit().centerInside();
		}
		requestCreator.into(imageView);
	}

	/**
	 * Loads the image (whatever its kind) into the image view; a null image empties the view.
	 */
	public static void loadImageIntoImageView(@NonNull Context context, @NonNull ImageView imageView, @Nullable OLLLoadableImage image) {
		if (image == null) {
			loadImageIntoImageView(context, imageView, (String) null);
		}
		else if (image.drawable != null) {
			Picasso.with(context).cancelRequest(imageView);
			imageView.setImageDrawable(image.drawable);
		}
		else if (!Utils.isStringNullOrEmpty(image.imageWebUrl)) {
			loadImageIntoImageView(context, imageView, image.imageWebUrl);
		}
		else if (image.drawableResId != -1) {
			loadImageIntoImageView(context, imageView, image.drawableResId);
		}
		else if (image.bitmap != null) {
			Picasso.with(context).cancelRequest(imageView);
			imageView.setImageBitmap(image.bitmap);
		}
		else {
			loadImageIntoImageView(context, imageView, (String) null);
		}
	}
}
