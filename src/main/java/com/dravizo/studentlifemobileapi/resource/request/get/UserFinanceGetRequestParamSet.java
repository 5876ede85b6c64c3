package com.dravizo.studentlifemobileapi.resource.request.get;

import com.dravizo.studentlifemobileapi.resource.UserFinance;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;

import java.util.List;

/**
 * Overrides only the path-param hook and adds nothing to the list.
 */
public class UserFinanceGetRequestParamSet extends AbstractGetRequestParamSet<UserFinance> {

	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> list) {
		//the UserFinance get request does not take any path params
	}
	
}
