/*
 * Builds the edit parameters for a POST that creates a user calendar. The name is required at
 * construction. The description, the active_from and active_until longs, the status and type
 * integers and the color string are left for the caller to fill through the public fields. There
 * are no path params.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.post;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditLongParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;

import java.util.List;

/**
 * user calendar POST UserCalendarPostRequestParamSet.java
 */
public class UserCalendarPostRequestParamSet extends AbstractPostRequestParamSet<UserCalendar> {

	// ////////////////
	// Fields
	// ////////////////

	// Edit Params
	public final HTTPRequestEditStringParam name;
	public final HTTPRequestEditStringParam description;
	/**
	 * active_from and active_until are long params, unlike the integer fields. The code does not
	 * check that active_from comes before active_until.
	 */
	public final HTTPRequestEditLongParam active_from;
	public final HTTPRequestEditLongParam active_until;
	public final HTTPRequestEditIntegerParam status;
	public final HTTPRequestEditIntegerParam type;
	public final HTTPRequestEditStringParam color;

	/**
	 * Only name gets a value here; the other six params start empty.
	 */
	public UserCalendarPostRequestParamSet(String name) {
		this.name = new HTTPRequestEditStringParam("name");
		this.name.setValue(name);
		this.description = new HTTPRequestEditStringParam("description");
		this.active_from = new HTTPRequestEditLongParam("active_from");
		this.active_until = new HTTPRequestEditLongParam("active_until");
		this.status = new HTTPRequestEditIntegerParam("status");
		this.type = new HTTPRequestEditIntegerParam("type");
		this.color = new HTTPRequestEditStringParam("color");
	}

	// ////////////////
	// From Abstract Parent
	// ////////////////

	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> curParams) {

		// no path params
	}

	@Override
	protected void fillListWithRequestEditParams(@NonNull List<AbstractHTTPRequestEditParam<?>> curParams) {

		// All seven params are added in declaration order, with name first, whether or not they
		// were filled.
		curParams.add(this.name);
		curParams.add(this.description);
		curParams.add(this.active_from);
		curParams.add(this.active_until);
		curParams.add(this.status);
		curParams.add(this.type);
		curParams.add(this.color);
	}

}
