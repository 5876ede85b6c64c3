/*
 * Presents a CampusServiceProvider for rating. Title and subtitle come from the service name and
 * provider name, and the image falls back to the service logo. Feedback text and rating percent
 * are read from the provider's oldest unrated verified check-in, not from the provider itself.
 */
package com.dravizo.view.page.attendance.ratableobjects;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.CampusServiceProvider;
import com.dravizo.studentlifemobileapi.resource.subresource.UserVerifiedCheckin;
import com.dravizo.utils.Utils;

public final class RatableServiceProviderContent extends RatableItemContent<CampusServiceProvider> {

	public RatableServiceProviderContent(@NonNull CampusServiceProvider sourceObject) {
		super(sourceObject);
	}

	@Override
	public final String getTitle() {
		return this.sourceObject.campus_service_name;
	}

	@Override
	public final String getSubTitle() {
		return this.sourceObject.provider_name;
	}

	@Override
	public final String getThumbImageUrl() {
		// When img_url is null or empty, the service logo URL is returned instead.
		if(Utils.isStringNullOrEmpty(this.sourceObject.img_url)) { return this.sourceObject.campus_service_logo_url; }

		return this.sourceObject.img_url;
	}

	@Override
	public final String getQuestionText() {
		return this.sourceObject.custom_basic_feedback_label;
	}

	@Override
	public final boolean hasFeedbackHintText() {
		return Utils.isStringNullOrEmpty(this.sourceObject.custom_basic_feedback_label);
	}

	@Override
	public final String getUserFeedbackText() {
		UserVerifiedCheckin oldestUnratedUserVerifiedCheckin = this.sourceObject.getOldestUnratedUserVerifiedCheckin();
		// With no unrated check-in there is nothing to prefill, so an empty string is returned
		// instead of null.
		if(oldestUnratedUserVerifiedCheckin == null) { return ""; }

		return oldestUnratedUserVerifiedCheckin.user_feedback_text;
	}

	@Override
	public final Integer getUserRatingPercent() {
		UserVerifiedCheckin oldestUnratedUserVerifiedCheckin = this.sourceObject.getOldestUnratedUserVerifiedCheckin();
		// Without an unrated check-in the result is -1 rather than null, so callers always get a
		// number.
		if(oldestUnratedUserVerifiedCheckin == null) { return -1; }

		return oldestUnratedUserVerifiedCheckin.user_rating_percent;
	}

}
