/*
 * Declares the parameters of a GET request for schools: an id and a start/end range in the path,
 * and six query-string filters for name, email, location and two integer flags. The constructor
 * passes the integration-dev flag through setIntegrationDevEnv before building the fields, and all
 * parameters start without values. getAuthenticationType is overridden to return TOKEN, so this
 * set declares the token kind of authentication.
 */
package com.dravizo.studentlifemobileapi.resource.request.get;

import com.dravizo.studentlifemobileapi.resource.School;
import com.dravizo.studentlifemobileapi.resource.request.AbstractHTTPRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerRangeParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringDoubleParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringStringParam;

import java.util.List;

public class SchoolGetRequestParamSet extends AbstractGetRequestParamSet<School> {
    
    public final HTTPRequestPathIntegerParam school_id;
    public final HTTPRequestPathIntegerRangeParam start_end;
    public final HTTPRequestQueryStringStringParam name;
    /**
     * has_email and dev_common_schools_only use the integer parameter type, so they take numbers,
     * not booleans.
     */
    public final HTTPRequestQueryStringIntegerParam has_email;
    public final HTTPRequestQueryStringIntegerParam dev_common_schools_only;
    public final HTTPRequestQueryStringStringParam email;
	/**
	 * latitude and longitude use the double parameter type and are separate fields, so a caller
	 * can set one without the other.
	 */
	public final HTTPRequestQueryStringDoubleParam latitude;
	public final HTTPRequestQueryStringDoubleParam longitude;
    
    
    public SchoolGetRequestParamSet(boolean isIntegrationDevEnv) {
        super();
        
        // Called right after super and before any field is built; none of the field values depend
        // on it.
        this.setIntegrationDevEnv(isIntegrationDevEnv);
        
        this.school_id = new HTTPRequestPathIntegerParam();
        this.start_end = new HTTPRequestPathIntegerRangeParam();
        
        this.name = new HTTPRequestQueryStringStringParam("name");
        this.has_email = new HTTPRequestQueryStringIntegerParam("has_email");
        this.dev_common_schools_only = new HTTPRequestQueryStringIntegerParam("dev_common_schools_only");
        this.email = new HTTPRequestQueryStringStringParam("email");
        this.latitude = new HTTPRequestQueryStringDoubleParam("latitude");
        this.longitude = new HTTPRequestQueryStringDoubleParam("longitude");
    }


    @Override
    protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> param_list) {
        param_list.add(this.school_id);
        param_list.add(this.start_end);
    }


    @Override
    protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> qsparam_list) {
        // Appended in field order; a new filter field needs a matching line here, or it never
        // reaches the list.
        qsparam_list.add(this.name);
        qsparam_list.add(this.has_email);
        qsparam_list.add(this.dev_common_schools_only);
        qsparam_list.add(this.email);
        qsparam_list.add(this.latitude);
        qsparam_list.add(this.longitude);
    }
    
    
    @Override
    public AbstractHTTPRequestParamSet.RequiredAuthenticationType getAuthenticationType() {
        return AbstractHTTPRequestParamSet.RequiredAuthenticationType.TOKEN;
    }
}
