/*
 * Builds the edit parameters for a POST that registers a push registration id for the device. Only
 * registration_id and school_id are filled at construction. The flag, OS version and device model
 * fields are left for the caller to set through the public fields. The constructor also sets the
 * inherited nsRequest flag from whether a school id was given.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.post;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.studentlifemobileapi.resource.GCMRegistrationID;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;

import java.util.List;

/**
 * registration id network request POST GCMRegistrationIDPostRequestParamSet.java
 */
public class GCMRegistrationIDPostRequestParamSet extends AbstractPostRequestParamSet<GCMRegistrationID> {

	// ////////////////
	// Fields
	// ////////////////

	// Edit Params
	public final HTTPRequestEditStringParam registration_id;
	/**
	 * school_id may be set to null, so it can carry no value even after construction.
	 */
	public final HTTPRequestEditIntegerParam school_id;
	public final HTTPRequestEditIntegerParam is_activated;
	public final HTTPRequestEditIntegerParam is_dev_phone;
	public final HTTPRequestEditStringParam os_ver;
	public final HTTPRequestEditStringParam device_model;

	/**
	 * regID is stored as given, and schoolID is passed straight to setValue, including when it is
	 * null.
	 */
	public GCMRegistrationIDPostRequestParamSet(@Nullable Integer schoolID, String regID) {

		this.registration_id = new HTTPRequestEditStringParam("registration_id");
		this.registration_id.setValue(regID);
		this.school_id = new HTTPRequestEditIntegerParam("school_id");
		this.school_id.setValue(schoolID);
		// These four params are created without values; the caller sets them before the request is
		// built.
		this.is_activated = new HTTPRequestEditIntegerParam("is_activated");
		this.is_dev_phone = new HTTPRequestEditIntegerParam("is_dev_phone");
		this.os_ver = new HTTPRequestEditStringParam("os_ver");
		this.device_model = new HTTPRequestEditStringParam("device_model");
		// nsRequest is true only when a school id was passed; with a null schoolID it becomes
		// false.
		this.nsRequest = schoolID != null;
	}

	// ////////////////
	// From Abstract Parent
	// ////////////////

	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> curParams) {

		// no params
	}

	/**
	 * Only the path and edit fill methods are overridden here, and the edit list holds all six
	 * fields in declaration order.
	 */
	@Override
	protected void fillListWithRequestEditParams(@NonNull List<AbstractHTTPRequestEditParam<?>> curParams) {
		curParams.add(this.registration_id);
		curParams.add(this.school_id);
		curParams.add(this.is_activated);
		curParams.add(this.is_dev_phone);
		curParams.add(this.os_ver);
		curParams.add(this.device_model);
	}
}
