/*
 * Declares the parameters of a GET request for UserEvent resources: an event id or start/end range
 * in the path, and thirteen query-string parameters of long, integer and string type. The
 * constructors set only the inherited nsRequest flag. The no-argument form passes false, and no
 * parameter value is set at construction. The overrides append every parameter object to
 * caller-supplied lists for AbstractGetRequestParamSet.
 */
package com.dravizo.studentlifemobileapi.resource.request.get;

import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerRangeParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringLongParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringStringParam;

import java.util.List;

public class UserEventGetRequestParamSet extends AbstractGetRequestParamSet<UserEvent> {
	
	//request path param
	public final HTTPRequestPathIntegerParam event_id = new HTTPRequestPathIntegerParam();
	public final HTTPRequestPathIntegerRangeParam start_end = new HTTPRequestPathIntegerRangeParam();

	//request query string param
	public final HTTPRequestQueryStringLongParam start = new HTTPRequestQueryStringLongParam("start");
	/**
	 * start and end are the only long-valued parameters here. Every other query-string parameter
	 * in this class is an integer or a string.
	 */
	public final HTTPRequestQueryStringLongParam end = new HTTPRequestQueryStringLongParam("end");
	/**
	 * The remaining query-string fields are created with keys that match their field names. For
	 * example, this one is keyed "user_id".
	 */
	public final HTTPRequestQueryStringIntegerParam user_id = new HTTPRequestQueryStringIntegerParam("user_id");
	public final HTTPRequestQueryStringStringParam types = new HTTPRequestQueryStringStringParam("types");
	public final HTTPRequestQueryStringIntegerParam calendar_id = new HTTPRequestQueryStringIntegerParam("calendar_id");
	public final HTTPRequestQueryStringStringParam event_identifier = new HTTPRequestQueryStringStringParam("event_identifier");
	/**
	 * The hangout, verified, feedback and user-data flags are all integer parameters rather than
	 * booleans.
	 */
	public final HTTPRequestQueryStringIntegerParam available_hangouts = new HTTPRequestQueryStringIntegerParam("available_hangouts");
	public final HTTPRequestQueryStringIntegerParam accepted_hangouts = new HTTPRequestQueryStringIntegerParam("accepted_hangouts");
	public final HTTPRequestQueryStringIntegerParam verified_attended_only = new HTTPRequestQueryStringIntegerParam("verified_attended_only");
	public final HTTPRequestQueryStringIntegerParam no_feedback_only = new HTTPRequestQueryStringIntegerParam("no_feedback_only");
	public final HTTPRequestQueryStringIntegerParam with_user_data = new HTTPRequestQueryStringIntegerParam("with_user_data");
	public final HTTPRequestQueryStringStringParam academic_status = new HTTPRequestQueryStringStringParam("academic_status");
	/**
	 * year_of_graduation is an integer, while academic_status just above it is a string.
	 */
	public final HTTPRequestQueryStringIntegerParam year_of_graduation = new HTTPRequestQueryStringIntegerParam("year_of_graduation");
    
    /**
     * Gives the same result as passing false to the boolean constructor.
     */
    public UserEventGetRequestParamSet() {
    	this(false);
    }
	
    public UserEventGetRequestParamSet(boolean nsRequest) {
    	// Copies the argument straight into the inherited field. Unlike the school-id classes, the
    	// flag here does not depend on any parameter value.
    	this.nsRequest = nsRequest;
    }
    
	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> list) {

		// Appends event_id then start_end in place.
		list.add(this.event_id);
		list.add(this.start_end);
		
	}
	
	@Override
	protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> list) {

		// Appends all thirteen query-string parameters in declaration order, from start to
		// year_of_graduation. A new query-string field must be added here as well, or this method
		// will not hand it over.
		list.add(this.start);
		list.add(this.end);
		list.add(this.user_id);
		list.add(this.types);
		list.add(this.calendar_id);
		list.add(this.event_identifier);
		list.add(this.available_hangouts);
		list.add(this.accepted_hangouts);
		list.add(this.verified_attended_only);
		list.add(this.no_feedback_only);
		list.add(this.with_user_data);
		list.add(this.academic_status);
		list.add(this.year_of_graduation);
		
	}
	
}
