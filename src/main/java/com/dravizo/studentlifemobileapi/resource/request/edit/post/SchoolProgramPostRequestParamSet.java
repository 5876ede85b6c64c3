/*
 * Builds the edit parameters for a POST that creates a school program. All three fields start
 * without values and are filled by the caller through the public fields. Unlike the other POST
 * sets in this package, it overrides getAuthenticationType to require TOKEN.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.post;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.SchoolProgram;
import com.dravizo.studentlifemobileapi.resource.request.AbstractHTTPRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;

import java.util.List;

/**
 * program POST SchoolProgramPostRequestParamSet.java
 */
public class SchoolProgramPostRequestParamSet extends AbstractPostRequestParamSet<SchoolProgram> {

	// ////////////////
	// Fields
	// ////////////////

	// Edit Params
	public final HTTPRequestEditStringParam program_name;
	public final HTTPRequestEditStringParam program_description;
	public final HTTPRequestEditIntegerParam school_id;

	/**
	 * The no-argument constructor leaves program_name, program_description and school_id all
	 * unset, so nothing is required before the request is built.
	 */
	public SchoolProgramPostRequestParamSet() {
		this.program_name = new HTTPRequestEditStringParam("program_name");
		this.program_description = new HTTPRequestEditStringParam("program_description");
		this.school_id = new HTTPRequestEditIntegerParam("school_id");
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

		// The edit list is program_name, program_description, then school_id, whether or not each
		// one was given a value.
		curParams.add(this.program_name);
		curParams.add(this.program_description);
		curParams.add(this.school_id);
	}

	@Override
	public AbstractHTTPRequestParamSet.RequiredAuthenticationType getAuthenticationType() {
		// Requiring TOKEN means this request depends on whatever token handling the parent type
		// applies for that authentication type.
		return AbstractHTTPRequestParamSet.RequiredAuthenticationType.TOKEN;
	}
}
