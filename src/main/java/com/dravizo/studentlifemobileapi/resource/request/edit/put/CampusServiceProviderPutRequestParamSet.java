/*
 * Builds a PUT request for a campus service provider. No constructor takes the id, so the caller
 * sets it on the public service_provider_id path param. The body carries a verified check-in id, a
 * rating percent with feedback text, and a check-in verification method with its data.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.put;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.CampusServiceProvider;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerParam;

import java.util.List;

public class CampusServiceProviderPutRequestParamSet extends AbstractPutRequestParamSet<CampusServiceProvider> {

	/**
	 * Nothing in this class sets a value on this param, so it holds only what a caller assigns; it
	 * is the only path param.
	 */
	public final HTTPRequestPathIntegerParam service_provider_id = new HTTPRequestPathIntegerParam();
	
	/**
	 * No range check is made on user_rating_percent here, so any int is accepted.
	 */
	public final HTTPRequestEditIntegerParam verified_checkin_id = new HTTPRequestEditIntegerParam("verified_checkin_id");
	public final HTTPRequestEditIntegerParam user_rating_percent = new HTTPRequestEditIntegerParam("user_rating_percent");
	public final HTTPRequestEditStringParam user_feedback_text = new HTTPRequestEditStringParam("user_feedback_text");

	/**
	 * The verification method is an integer and its data a string; both travel in the same body as
	 * the check-in and rating fields.
	 */
	public final HTTPRequestEditIntegerParam checkin_verification_method = new HTTPRequestEditIntegerParam("checkin_verification_method");
	public final HTTPRequestEditStringParam checkin_verification_data = new HTTPRequestEditStringParam("checkin_verification_data");
	
	@Override
	protected void fillListWithRequestEditParams(@NonNull List<AbstractHTTPRequestEditParam<?>> paramsList) {
		paramsList.add(this.verified_checkin_id);
		paramsList.add(this.user_rating_percent);
		paramsList.add(this.user_feedback_text);

		paramsList.add(this.checkin_verification_method);
		paramsList.add(this.checkin_verification_data);
	}
	
	/**
	 * Adds the caller-set provider id as the sole path value.
	 */
	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> params) {
		params.add(this.service_provider_id);
	}
	
}
