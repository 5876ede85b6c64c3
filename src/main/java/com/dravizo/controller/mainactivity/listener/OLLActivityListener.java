/*
 * Defines the callbacks for an image being selected and for the activity entering or leaving the
 * foreground. SelectedImageInfo bundles a picture type, an optional bitmap and an optional intent,
 * and exposes that intent's data URI through getUri, which returns null when no intent was given.
 */
package com.dravizo.controller.mainactivity.listener;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public interface OLLActivityListener {
	
	public void imageSelected(@NonNull SelectedImageInfo selectedImageInfo);
	public void activityForegroundStatusChanged(boolean inForeground);
	
	public static final class SelectedImageInfo {
		public final int pictureType;

		@Nullable
		private final Intent intent;
		@Nullable
		public final Bitmap selectedBitmap;
		
		public SelectedImageInfo (@Nullable final Intent intent, @Nullable final Bitmap selectedBitmap, final int pictureType) {
			this.intent = intent;
			this.selectedBitmap = selectedBitmap;
			this.pictureType = pictureType;
		}
		
		
		public Uri getUri () {
			if (this.intent == null) {
				return null;
			}
			return this.intent.getData();
		}
	}
}
