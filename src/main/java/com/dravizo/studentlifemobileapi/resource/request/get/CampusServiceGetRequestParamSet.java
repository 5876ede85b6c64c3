/*
 * Holds the parameters for a GET request on campus services. Unlike most sets here, it takes the
 * school id up front: the constructor stores that id, and an optional campus id, on their query
 * fields. The fill methods pass the path fields and the seven query fields to the supplied lists
 * in a fixed order. The set also reports that it needs token authentication.
 */
package com.dravizo.studentlifemobileapi.resource.request.get;

import com.dravizo.studentlifemobileapi.resource.CampusService;
import com.dravizo.studentlifemobileapi.resource.request.AbstractHTTPRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerRangeParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringStringParam;

import java.util.List;

public class CampusServiceGetRequestParamSet extends AbstractGetRequestParamSet<CampusService> {

	public final HTTPRequestPathIntegerParam campus_service_id = new HTTPRequestPathIntegerParam();
	public final HTTPRequestPathIntegerRangeParam start_end = new HTTPRequestPathIntegerRangeParam();
	
	//query strings
	public final HTTPRequestQueryStringIntegerParam school_id = new HTTPRequestQueryStringIntegerParam("school_id");
	/**
	 * These six final fields have no initializer, so each must be assigned exactly once in the
	 * constructor. Any further constructor would have to assign them all as well.
	 */
	public final HTTPRequestQueryStringIntegerParam category_only;
	public final HTTPRequestQueryStringStringParam name;
	public final HTTPRequestQueryStringStringParam category_ids;
	public final HTTPRequestQueryStringStringParam x_category_ids;
	public final HTTPRequestQueryStringIntegerParam school_campus_id;
	public final HTTPRequestQueryStringIntegerParam is_featured;
	
	
	/**
	 * The name and category fields are left without values here; callers set them afterwards
	 * through the public fields.
	 */
	public CampusServiceGetRequestParamSet(int school_id, Integer school_campus_id) {
		
		// school_id was built by its field initializer, which runs before this body, so setValue
		// can be called on it here. Because the argument is an int, a school id is always
		// supplied.
		this.school_id.setValue(school_id);
		
		this.category_only = new HTTPRequestQueryStringIntegerParam("category_only");
		this.name = new HTTPRequestQueryStringStringParam("name");
		this.category_ids = new HTTPRequestQueryStringStringParam("category_ids");
		this.x_category_ids = new HTTPRequestQueryStringStringParam("x_category_ids");
		this.school_campus_id = new HTTPRequestQueryStringIntegerParam("school_campus_id");
		// school_campus_id must be created on the line above before setValue is called. The
		// Integer argument may be null, which leaves the campus filter holding null.
		this.school_campus_id.setValue(school_campus_id);
		this.is_featured = new HTTPRequestQueryStringIntegerParam("is_featured");
	}

	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> params) {
		params.add(this.campus_service_id);
		params.add(this.start_end);

	}

	@Override
	protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> params) {
		// The base method is not called, so the query list holds exactly these seven fields in
		// this order.
		params.add(this.school_id);
		params.add(this.category_only);
		params.add(this.name);
		params.add(this.category_ids);
		params.add(this.x_category_ids);
		params.add(this.school_campus_id);
		params.add(this.is_featured);
	}
	
	@Override
	public AbstractHTTPRequestParamSet.RequiredAuthenticationType getAuthenticationType() {
		// Overrides the inherited requirement so these requests need a token.
		return AbstractHTTPRequestParamSet.RequiredAuthenticationType.TOKEN;
	}

}
