/*
 * Declares the parameters of a GET request for UserCalendar resources: a calendar id or start/end
 * range in the path, and six query-string parameters. The constructor that takes a school id
 * stores it in school_id and sets the inherited nsRequest flag from whether it is null. The
 * no-argument constructor delegates to it with null. The overrides append every parameter object
 * to caller-supplied lists for AbstractGetRequestParamSet.
 */
package com.dravizo.studentlifemobileapi.resource.request.get;

import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerRangeParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringStringParam;

import java.util.List;

public class UserCalendarGetRequestParamSet extends AbstractGetRequestParamSet<UserCalendar> {
	
	//request path param
	public final HTTPRequestPathIntegerParam calendar_id = new HTTPRequestPathIntegerParam();
	public final HTTPRequestPathIntegerRangeParam start_end = new HTTPRequestPathIntegerRangeParam();

	//request query string param
	public final HTTPRequestQueryStringIntegerParam user_id = new HTTPRequestQueryStringIntegerParam("user_id");
	public final HTTPRequestQueryStringIntegerParam school_id = new HTTPRequestQueryStringIntegerParam("school_id");

	/**
	 * These four final fields have no initializer, so each constructor that does not delegate must
	 * assign them. The no-argument constructor delegates, which leaves the Integer constructor as
	 * the only place that creates them.
	 */
	public final HTTPRequestQueryStringIntegerParam browse_calendars;
	public final HTTPRequestQueryStringIntegerParam get_all_calendars;
	public final HTTPRequestQueryStringStringParam types;
	public final HTTPRequestQueryStringStringParam name;
    
    /**
     * Delegates with null, which leaves school_id without a value and nsRequest false.
     */
    public UserCalendarGetRequestParamSet() {
		// This call resolves to the Integer constructor because it is the only single-argument
		// one. Adding another constructor that takes a single object parameter would make this
		// call ambiguous and stop it compiling.
		this(null);
    }
	
    public UserCalendarGetRequestParamSet(Integer schoolId) {
        // Unlike school_id, user_id is public and can also be set after construction.
        this.school_id.setValue(schoolId);

        this.browse_calendars = new HTTPRequestQueryStringIntegerParam("browse_calendars");
        this.get_all_calendars = new HTTPRequestQueryStringIntegerParam("get_all_calendars");
        this.types = new HTTPRequestQueryStringStringParam("types");
        this.name = new HTTPRequestQueryStringStringParam("name");
        
    	// True only when a school id was passed. For example, 7 gives true, and null or the
    	// no-argument constructor gives false.
    	this.nsRequest = schoolId != null;
    }
    
	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> list) {
		// Appends calendar_id then start_end in place.
		list.add(this.calendar_id);
		list.add(this.start_end);
	}
	
	@Override
	protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> list) {
		// Appends the six query-string parameters: user_id and school_id first, then the four
		// created in the constructor.
		list.add(this.user_id);
		list.add(this.school_id);
		
		list.add(this.browse_calendars);
		list.add(this.get_all_calendars);
		list.add(this.types);
		list.add(this.name);
	}
	
}
