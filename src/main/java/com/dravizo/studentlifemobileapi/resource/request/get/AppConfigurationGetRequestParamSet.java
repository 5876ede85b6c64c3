/*
 * Describes a GET for app configuration with no path params and three integer query params. The
 * constructor ties the inherited nsRequest flag to whether a school id was supplied, and fills
 * school_id only in that case.
 */
package com.dravizo.studentlifemobileapi.resource.request.get;

import com.dravizo.studentlifemobileapi.resource.AppConfiguration;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringIntegerParam;

import java.util.List;

public class AppConfigurationGetRequestParamSet extends AbstractGetRequestParamSet<AppConfiguration> {
    
    /**
     * Unlike the other two params this one is private, so school_id can only be set through the
     * constructor.
     */
    private final HTTPRequestQueryStringIntegerParam school_id;
    public final HTTPRequestQueryStringIntegerParam school_persona_id;
    public final HTTPRequestQueryStringIntegerParam with_service_status;
    
    public AppConfigurationGetRequestParamSet(Integer school_id) {
        this.school_id = new HTTPRequestQueryStringIntegerParam("school_id");
        this.school_persona_id = new HTTPRequestQueryStringIntegerParam("school_persona_id");
        this.with_service_status = new HTTPRequestQueryStringIntegerParam("with_service_status");
        
        // For example, a school id of 5 makes nsRequest true and the param holds 5, while null
        // makes nsRequest false and the param stays unset.
        if(school_id == null) {
            this.nsRequest = false;
        }
        else {
            this.nsRequest = true;
            this.school_id.setValue(school_id);
        }
    }

    
    /**
     * There are no path params, so the base class gets an empty path list from this set.
     */
    @Override
    protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> list) {
        // Do nothing
    }
    
    
    @Override
    protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> list) {
        // All three query params are added whether or not they hold values, starting with
        // with_service_status.
        list.add(this.with_service_status);
        list.add(this.school_id);
        list.add(this.school_persona_id);
    }

}
