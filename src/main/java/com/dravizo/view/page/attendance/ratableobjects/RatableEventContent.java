/*
 * Adapts an Event to the RatableItemContent accessors so a rating screen can show its title,
 * thumbnail, question label and the user's earlier feedback text and rating percent, all read
 * directly from the event's fields.
 */
package com.dravizo.view.page.attendance.ratableobjects;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.Event;
import com.dravizo.utils.Utils;

public final class RatableEventContent extends RatableItemContent<Event> {
	
	

	public RatableEventContent(@NonNull Event sourceObject) {
		super(sourceObject);
	}

	@Override
	public final String getTitle() {
		return this.sourceObject.title;
	}

	/**
	 * Always returns null because an event supplies no subtitle, so callers must accept a missing
	 * value here.
	 */
	@Override
	public final String getSubTitle() {
		return null;
	}

	@Override
	public final String getThumbImageUrl() {
		return this.sourceObject.getThumbImageUrl();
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
		return this.sourceObject.user_feedback_text;
	}

	@Override
	public final Integer getUserRatingPercent() {
		return this.sourceObject.user_rating_percent;
	}
	
}
