/*
 * Builds the edit parameters for a POST that creates a social group. The four integer params are
 * course_id, store_id, group_type and auto_join. All four start without values and are set by the
 * caller through the public fields. There are no path params.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.post;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.SocialGroup;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;

import java.util.List;

/**
 * SocialGroup POST SocialGroupPostRequestParamSet.java
 */
public class SocialGroupPostRequestParamSet extends AbstractPostRequestParamSet<SocialGroup> {

	// ////////////////
	// Fields
	// ////////////////

	// Edit Params
	public final HTTPRequestEditIntegerParam course_id;
	public final HTTPRequestEditIntegerParam store_id;
	public final HTTPRequestEditIntegerParam group_type;
	public final HTTPRequestEditIntegerParam auto_join;

	/**
	 * None of the four ids or flags is required at construction, so any of them may reach the edit
	 * list without a value.
	 */
	public SocialGroupPostRequestParamSet() {
		this.course_id = new HTTPRequestEditIntegerParam("course_id");
		this.store_id = new HTTPRequestEditIntegerParam("store_id");
		this.group_type = new HTTPRequestEditIntegerParam("group_type");
		this.auto_join = new HTTPRequestEditIntegerParam("auto_join");
	}

	// ////////////////
	// From Abstract Parent
	// ////////////////

	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> curParams) {
		/* no params */
	}

	@Override
	protected void fillListWithRequestEditParams(@NonNull List<AbstractHTTPRequestEditParam<?>> curParams) {
		// All four params are added in declaration order every time.
		curParams.add(this.course_id);
		curParams.add(this.store_id);
		curParams.add(this.group_type);
		curParams.add(this.auto_join);
	}

}
