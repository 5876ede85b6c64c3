/*
 * Base for the per-kind rating logic behind a rating screen. It holds the controller, which
 * subclasses use for web service calls, and an optional starting rating. It also declares hooks to
 * load content, submit a rating, claim matching reminder pushes and decide whether closing without
 * a rating is allowed. Loading and submitting report back through a Callback instead of a return
 * value, so results may arrive later.
 */
package com.dravizo.view.page.attendance.ratableobjects;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.pushnotification.PushNotification;
import com.dravizo.utils.Callback;

public abstract class RatableItemInterface<T> {
	
	@NonNull
	final OLLController controller;

	@Nullable
	private final Integer initialRatingAssignment;

	RatableItemInterface(@NonNull OLLController controller, @Nullable Integer initialRatingAssignment) {
		this.controller = controller;
		this.initialRatingAssignment = initialRatingAssignment;
	}
	
	/**
	 * 
	 * @return The initial rating assignment to start with, or null if no rating has been assigned
	 */
	@Nullable
	public Integer getInitialRatingAssignment() {
		return this.initialRatingAssignment;
	}

	public abstract OLLAAppContext getAnalyticsContext();

	public abstract boolean onPushNotificationIntercepted(PushNotification pushNotification);

	public abstract boolean canCloseWithoutRating();

	/**
	 * The subclasses return fixed distinct values: 0 for events, 1 for service providers and 2 for
	 * user events.
	 */
	public abstract int getSubmitFeedbackExtraInt();

	public abstract void fetchContent(final Callback<RatableItemContent<T>> callback);

	public abstract void putRating(int ratingPercent, String commentText, final Callback<RatableItemContent<T>> callback);
	
	/**
	 * Only a strictly positive rating enables submitting; for example 0 gives false and 1 gives
	 * true.
	 */
	public final boolean isSubmitButtonEnabled(int ratingPercent) {
		return ratingPercent > 0;
	}
	
}
