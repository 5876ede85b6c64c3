/*
 * Drives the rating of one event known only by its id. fetchContent loads the event through the
 * web service, and putRating sends a rating percent and comment for it. In both cases the returned
 * Event reaches the Callback wrapped in RatableEventContent, or null when the request yields no
 * object, so the caller must handle null. The eventAlreadyRated flag is fixed at construction and
 * alone decides whether closing without a rating is allowed.
 */
package com.dravizo.view.page.attendance.ratableobjects;

import android.support.annotation.Nullable;

import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.pushnotification.PushNotification;
import com.dravizo.studentlifemobileapi.resource.Event;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Callback;

public final class RatableEventInterface extends RatableItemInterface<Event> {
	
	/**
	 * Server id of the event, used by both requests and to match reminder pushes.
	 */
	private final int eventId;
	private final boolean eventAlreadyRated;
	
	

	public RatableEventInterface(OLLController controller, int eventId, @Nullable Integer initialRatingAssignment, boolean eventAlreadyRated) {
		super(controller, initialRatingAssignment);
		this.eventId = eventId;
		this.eventAlreadyRated = eventAlreadyRated;
	}

	@Override
	public OLLAAppContext getAnalyticsContext() {
		return OLLAAppContext.EVENT_RATING;
	}
	
	/**
	 * Claims a push only when it is an event rating reminder whose related id is present and
	 * equals eventId; the null test comes first so intValue() never unboxes null.
	 */
	@Override
	public boolean onPushNotificationIntercepted(PushNotification pushNotification) {
		// 403: event assessment reminder
		return pushNotification.type == PushNotification.PUSH_NOTIFICATION_TYPE_CAMPUS_EVENT_RATING_REMINDER && pushNotification.related_obj_id != null && pushNotification.related_obj_id.intValue() == this.eventId;
	}
	
	@Override
	public boolean canCloseWithoutRating() {
		return this.eventAlreadyRated;
	}

	@Override
	public int getSubmitFeedbackExtraInt() {
		return 0;
	}

	/**
	 * Asynchronous: the result is delivered later from the request callback, not on return.
	 */
	@Override
	public void fetchContent(final Callback<RatableItemContent<Event>> callback) {
		this.controller.getWebserviceAPISubController().getEvent(this.eventId, new GetRequestCallBack<Event>() {
			
			@Override
			protected void requestResult(@Nullable Event object) {
				if(object == null) {
					callback.result(null);
				}
				else {
					callback.result(new RatableEventContent(object));
				}
			}
		});
	}

	/**
	 * The rating percent and comment go to the server unchanged; the updated event from the reply
	 * becomes the new content.
	 */
	@Override
	public void putRating(int ratingPercent, String commentText, final Callback<RatableItemContent<Event>> callback) {
		this.controller.getWebserviceAPISubController().putEventAssessmentFeedback(this.eventId, ratingPercent, commentText, new PutRequestCallBack<Event>() {
			
			@Override
			protected void requestResult(@Nullable Event object) {
				if(object == null) {
					callback.result(null);
				}
				else {
					callback.result(new RatableEventContent(object));
				}
			}
		});
	}
	
}
