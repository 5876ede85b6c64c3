/*
 * Rating logic for a campus service provider that is held in memory rather than fetched by id.
 * fetchContent answers immediately with the stored provider. putRating posts the rating against
 * the provider's oldest unrated verified check-in and reports the server's updated provider.
 * Closing without a rating is never allowed, and reminder pushes are matched on the provider id.
 */
package com.dravizo.view.page.attendance.ratableobjects;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.pushnotification.PushNotification;
import com.dravizo.studentlifemobileapi.resource.CampusServiceProvider;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.subresource.UserVerifiedCheckin;
import com.dravizo.utils.Callback;

public final class RatableServiceProviderInterface extends RatableItemInterface<CampusServiceProvider> {

	/**
	 * Provider given at construction; every method reads it, and it is the fallback content when
	 * no updated provider comes back.
	 */
	private final CampusServiceProvider campusServiceProvider;
	
	

	/**
	 * Only the check-in's user_rating_percent is kept, as the initial rating; putRating looks up
	 * the check-in to rate again from the provider.
	 */
	public RatableServiceProviderInterface(@NonNull OLLController controller, @NonNull CampusServiceProvider campusServiceProvider, @NonNull UserVerifiedCheckin userVerifiedCheckin) {
		super(controller, userVerifiedCheckin.user_rating_percent);
		this.campusServiceProvider = campusServiceProvider;
	}

	@Override
	public OLLAAppContext getAnalyticsContext() {
		return OLLAAppContext.SERVICE_PROVIDER_RATING;
	}

	@Override
	public boolean onPushNotificationIntercepted(PushNotification pushNotification) {
		// 601: service provider check-in feedback reminder
		return pushNotification.type == PushNotification.PUSH_NOTIFICATION_TYPE_CAMPUS_SERVICE_PROVIDER_RATING_REMINDER && pushNotification.related_obj_id != null && pushNotification.related_obj_id.intValue() == this.campusServiceProvider.id;
	}
	
	@Override
	public boolean canCloseWithoutRating() {
		return false;
	}

	@Override
	public int getSubmitFeedbackExtraInt() {
		return 1;
	}

	@Override
	public void fetchContent(final Callback<RatableItemContent<CampusServiceProvider>> callback) {
		callback.result(new RatableServiceProviderContent(this.campusServiceProvider));
	}

	@Override
	public void putRating(int ratingPercent, String commentText, final Callback<RatableItemContent<CampusServiceProvider>> callback) {
		UserVerifiedCheckin oldestUnratedUserVerifiedCheckin = this.campusServiceProvider.getOldestUnratedUserVerifiedCheckin();
		// No unrated check-in means there is nothing to rate, so the current provider is returned
		// without sending a request.
		if(oldestUnratedUserVerifiedCheckin == null) {
			callback.result(new RatableServiceProviderContent(this.campusServiceProvider));
			return;
		}
		
		
		this.controller.getWebserviceAPISubController().putCampusServiceProviderFeedback(this.campusServiceProvider.id, oldestUnratedUserVerifiedCheckin.verified_checkin_id, ratingPercent, commentText, new PutRequestCallBack<CampusServiceProvider>() {
			
			@Override
			protected void requestResult(@Nullable CampusServiceProvider object, int responseCode, String responseDescription) {
				if(object == null) {
					// A null reply with response code -1 reaches the caller as null; any other
					// code falls back to the stored provider, so the caller still gets content.
					if(responseCode == -1) {
						callback.result(null);
					}
					else {
						callback.result(new RatableServiceProviderContent(RatableServiceProviderInterface.this.campusServiceProvider));
					}
				}
				else {
					callback.result(new RatableServiceProviderContent(object));
				}
			}
			
		});
	}

}
