/*
 * Holds the parameters for a GET request on integration data. It has a start–end path range and a
 * school-id query field that only the constructor can set. The constructor also passes a
 * dev-environment flag to the base class, and the set reports that it needs token authentication.
 */
package com.dravizo.studentlifemobileapi.resource.request.get;

import com.dravizo.studentlifemobileapi.resource.IntegrationData;
import com.dravizo.studentlifemobileapi.resource.request.AbstractHTTPRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerRangeParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringIntegerParam;

import java.util.List;

public class IntegrationDataGetRequestParamSet extends AbstractGetRequestParamSet<IntegrationData> {

	/**
	 * Unlike the other sets, there is no id path parameter, so start_end is the only path entry.
	 */
	public final HTTPRequestPathIntegerRangeParam start_end = new HTTPRequestPathIntegerRangeParam();
	
	//query strings
	private final HTTPRequestQueryStringIntegerParam school_id = new HTTPRequestQueryStringIntegerParam("school_id");

	/**
	 * school_id is private, so this constructor is the only way shown to set it. A null Integer
	 * leaves the filter holding null.
	 */
	public IntegrationDataGetRequestParamSet(Integer school_id, boolean isDevEnv) {
		this.school_id.setValue(school_id);
		// The flag is passed unchanged to the inherited setIntegrationDevEnv.
		this.setIntegrationDevEnv(isDevEnv);
	}

	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> params) {
		params.add(this.start_end);
	}

	@Override
	protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> params) {
		params.add(this.school_id);
	}

	@Override
	public AbstractHTTPRequestParamSet.RequiredAuthenticationType getAuthenticationType() {
		// Overrides the inherited requirement so integration-data requests need a token.
		return AbstractHTTPRequestParamSet.RequiredAuthenticationType.TOKEN;
	}
}
