/*
 * Rating logic for one user event known only by its id, parallel to the event variant but using
 * the user-event requests, analytics context and reminder type. fetchContent and putRating go
 * through the web service and pass the returned UserEvent to the Callback wrapped in
 * RatableUserEventContent. When no object comes back, they pass null instead. The
 * userEventAlreadyRated flag given at construction decides whether closing without a rating is
 * allowed.
 */
package com.dravizo.view.page.attendance.ratableobjects;

import android.support.annotation.Nullable;

import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.pushnotification.PushNotification;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Callback;

public final class RatableUserEventInterface extends RatableItemInterface<UserEvent> {
	
	private final int userEventId;
	private final boolean userEventAlreadyRated;
	
	

	public RatableUserEventInterface(OLLController controller, int userEventId, @Nullable Integer initialRatingAssignment, boolean userEventAlreadyRated) {
		super(controller, initialRatingAssignment);
		this.userEventId = userEventId;
		this.userEventAlreadyRated = userEventAlreadyRated;
	}

	@Override
	public OLLAAppContext getAnalyticsContext() {
		return OLLAAppContext.USER_EVENT_RATING;
	}

	/**
	 * Matches only user event rating reminders whose related id is present and equals userEventId;
	 * the null test guards the unboxing in intValue().
	 */
	@Override
	public boolean onPushNotificationIntercepted(PushNotification pushNotification) {
		// 404: user event assessment reminder
		return pushNotification.type == PushNotification.PUSH_NOTIFICATION_TYPE_CAMPUS_USER_EVENT_RATING_REMINDER && pushNotification.related_obj_id != null && pushNotification.related_obj_id.intValue() == this.userEventId;
	}

	@Override
	public boolean canCloseWithoutRating() {
		return this.userEventAlreadyRated;
	}

	@Override
	public int getSubmitFeedbackExtraInt() {
		return 2;
	}

	/**
	 * Asynchronous: the callback fires when the request finishes, not before this method returns.
	 */
	@Override
	public void fetchContent(final Callback<RatableItemContent<UserEvent>> callback) {
		this.controller.getWebserviceAPISubController().getUserEvent(this.userEventId, new GetRequestCallBack<UserEvent>() {
			
			@Override
			protected void requestResult(@Nullable UserEvent object) {
				if(object == null) {
					callback.result(null);
				}
				else {
					callback.result(new RatableUserEventContent(object));
				}
			}
		});
	}

	/**
	 * The rating percent and comment are sent as given; a null reply reaches the caller as null,
	 * otherwise the server's updated user event is wrapped.
	 */
	@Override
	public void putRating(int ratingPercent, String commentText, final Callback<RatableItemContent<UserEvent>> callback) {
		this.controller.getWebserviceAPISubController().putUserEventAssessmentFeedback(this.userEventId, ratingPercent, commentText, new PutRequestCallBack<UserEvent>() {
			
			@Override
			protected void requestResult(@Nullable UserEvent object) {
				if(object == null) {
					callback.result(null);
				}
				else {
					callback.result(new RatableUserEventContent(object));
				}
			}
		});
	}

}
