/*
 * Builds a PUT request for an event. An optional Integer id fills the id path param. Ten body
 * params cover attendance, check-in with latitude and longitude, like, fb_share, a rating percent
 * with feedback text, and an attendance verification method with its data.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.put;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.studentlifemobileapi.resource.Event;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditDoubleParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerParam;

import java.util.List;

public class EventPutRequestParamSet extends AbstractPutRequestParamSet<Event> {

	/**
	 * This is initialized inline, so it exists before the constructor sets its value, whether that
	 * value is an id or null.
	 */
	public final HTTPRequestPathIntegerParam id = new HTTPRequestPathIntegerParam();
	
	public final HTTPRequestEditIntegerParam attend;
	public final HTTPRequestEditIntegerParam checkin;
	public final HTTPRequestEditDoubleParam latitude;
	public final HTTPRequestEditDoubleParam longitude;
	public final HTTPRequestEditIntegerParam like;
	public final HTTPRequestEditIntegerParam fb_share;
	public final HTTPRequestEditIntegerParam user_rating_percent;
	public final HTTPRequestEditStringParam user_feedback_text;
	
	public final HTTPRequestEditIntegerParam attend_verification_method;
	public final HTTPRequestEditStringParam attend_verification_data;

	
	/**
	 * Passes a null id, so the path param is still added by fillListWithRequestPathParams but
	 * holds null.
	 */
	public EventPutRequestParamSet(){
		this(null);
	}
	
	/**
	 * Takes a boxed Integer so that null is allowed, unlike the int constructors of the other
	 * by-id sets.
	 */
	public EventPutRequestParamSet(@Nullable Integer id){
		this.id.setValue(id);
		
		// Each final edit param is assigned once here. A new field must be added both here and in
		// fillListWithRequestEditParams, or it never reaches the body.
		this.attend = new HTTPRequestEditIntegerParam("attend");
		this.checkin = new HTTPRequestEditIntegerParam("checkin");
		this.latitude = new HTTPRequestEditDoubleParam("latitude");
		this.longitude = new HTTPRequestEditDoubleParam("longitude");
		this.like = new HTTPRequestEditIntegerParam("like");
		this.fb_share = new HTTPRequestEditIntegerParam("fb_share");
		this.user_rating_percent = new HTTPRequestEditIntegerParam("user_rating_percent");
		this.user_feedback_text = new HTTPRequestEditStringParam("user_feedback_text");
		this.attend_verification_method = new HTTPRequestEditIntegerParam("attend_verification_method");
		this.attend_verification_data = new HTTPRequestEditStringParam("attend_verification_data");
	}
	
	/**
	 * The body receives all ten params, in declaration order.
	 */
	@Override
	protected void fillListWithRequestEditParams(@NonNull List<AbstractHTTPRequestEditParam<?>> paramsList) {
		paramsList.add(this.attend);
		paramsList.add(this.checkin);
		paramsList.add(this.latitude);
		paramsList.add(this.longitude);
		paramsList.add(this.like);
		paramsList.add(this.fb_share);
		paramsList.add(this.user_rating_percent);
		paramsList.add(this.user_feedback_text);
		paramsList.add(this.attend_verification_method);
		paramsList.add(this.attend_verification_data);
	}
	
	/**
	 * The id is always added, whether it is null or not.
	 */
	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> params) {
		params.add(this.id);
	}
	
}
