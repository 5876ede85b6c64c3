/*
 * Base for read-only views over a rated source object. It keeps the non-null source given at
 * construction, and each subclass maps that object's fields to title, subtitle, image URL,
 * question, earlier feedback text and rating percent.
 */
package com.dravizo.view.page.attendance.ratableobjects;

import android.support.annotation.NonNull;

public abstract class RatableItemContent<T> {

	@NonNull
	final T sourceObject;

	RatableItemContent(@NonNull T sourceObject) {
		this.sourceObject = sourceObject;
	}

	public final @NonNull T getSourceObject() {
		return this.sourceObject;
	}

	public abstract String getTitle();

	public abstract String getSubTitle();

	public abstract String getThumbImageUrl();

	public abstract String getQuestionText();

	public abstract boolean hasFeedbackHintText();

	public abstract String getUserFeedbackText();

	public abstract Integer getUserRatingPercent();

}
