/*
 * Builds the edit parameters for a POST that creates a school course. The course code is required
 * at construction. The course name, program name and description are left for the caller to fill
 * through the public fields. There are no path params.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.post;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;

import java.util.List;

/**
 * course POST SchoolCoursePostRequestParamSet.java
 */
public class SchoolCoursePostRequestParamSet extends AbstractPostRequestParamSet<SchoolCourse> {

	// ////////////////
	// Fields
	// ////////////////

	// Edit Params
	public final HTTPRequestEditStringParam course_code;
	public final HTTPRequestEditStringParam course_name;
	public final HTTPRequestEditStringParam program_name;
	public final HTTPRequestEditStringParam course_description;

	/**
	 * Only course_code gets a value here; the other three fields start empty and are still added
	 * to the edit list.
	 */
	public SchoolCoursePostRequestParamSet(String course_code) {
		this.course_code = new HTTPRequestEditStringParam("course_code");
		this.course_code.setValue(course_code);
		this.course_name = new HTTPRequestEditStringParam("course_name");
		this.program_name = new HTTPRequestEditStringParam("program_name");
		this.course_description = new HTTPRequestEditStringParam("course_description");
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

		// The four fields are added in declaration order, with course_code first.
		curParams.add(this.course_code);
		curParams.add(this.course_name);
		curParams.add(this.program_name);
		curParams.add(this.course_description);
	}
}
