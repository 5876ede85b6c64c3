/*
 * Parses one provider of a campus service from a JSON object, with its contact details, rating
 * summary and the current user's verified check-ins. All scalar fields use strict getters, so a
 * missing key throws JSONException, and the check-in list is built by ResourceFactory from the
 * user_verified_checkins key. getOldestUnratedUserVerifiedCheckin then searches that list for a
 * check-in whose user_rating_percent is -1.
 */
package com.dravizo.studentlifemobileapi.resource;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.studentlifemobileapi.resource.factory.ResourceFactory;
import com.dravizo.studentlifemobileapi.resource.subresource.UserVerifiedCheckin;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CampusServiceProvider extends AbstractResource {

	public final int id;
	public final int campus_service_id;
	
	public final String campus_service_name;
	public final String campus_service_logo_url;
	
	public final int provider_type;
	public final String provider_name;
	public final String email;
	public final String phone;
	public final String custom_basic_feedback_label;
	public final String img_url;
	
	public final int avg_rating_percent;
	public final int rating_scale_maximum;
	public final int num_ratings;
	@NonNull public final List<UserVerifiedCheckin> user_verified_checkins;
	
	
	public CampusServiceProvider(JSONObject json_object) throws JSONException {
		super(json_object);
		
		this.id = json_object.getInt("id");
		this.campus_service_id = json_object.getInt("campus_service_id");
		this.campus_service_name = json_object.getString("campus_service_name");
		this.campus_service_logo_url = json_object.getString("campus_service_logo_url");
		this.provider_type = json_object.getInt("provider_type");
		this.provider_name = json_object.getString("provider_name");
		this.email = json_object.getString("email");
		this.phone = json_object.getString("phone");
		this.custom_basic_feedback_label = json_object.getString("custom_basic_feedback_label");
		this.img_url = json_object.getString("img_url");
		this.avg_rating_percent = json_object.getInt("avg_rating_percent");
		this.rating_scale_maximum = json_object.getInt("rating_scale_maximum");
		this.num_ratings = json_object.getInt("num_ratings");
		this.user_verified_checkins = ResourceFactory.createResourcesListFromJSON(UserVerifiedCheckin.class, json_object, "user_verified_checkins");
	}
	
	
	
	/**
	 * Returns the unrated check-in with the highest list index, or null when every check-in is
	 * rated or the list is empty. Example: ratings [80, -1, -1, 50] check i=3 (50, skipped), then
	 * i=2 (-1), so the element at index 2 is returned rather than the one at index 1.
	 */
	@Nullable public UserVerifiedCheckin getOldestUnratedUserVerifiedCheckin() {
		//scans from the end of the list and returns the first checkin without a rating (-1)
		for (int i = this.user_verified_checkins.size() - 1; i >= 0; --i) {
			UserVerifiedCheckin uvc = this.user_verified_checkins.get(i);
			if (uvc.user_rating_percent == -1) {
				return uvc;
			}
		}
		return null;
	}
	
}
