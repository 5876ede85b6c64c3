/*
 * Declares the parameters of a GET request for school personas: a start/end range in the path and
 * a school_id query-string parameter. The constructor sets the inherited nsRequest flag to true
 * for every instance, whether or not school_id is ever given a value.
 */
package com.dravizo.studentlifemobileapi.resource.request.get;

import com.dravizo.studentlifemobileapi.resource.SchoolPersona;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerRangeParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringIntegerParam;

import java.util.List;

public class SchoolPersonaGetRequestParamSet extends AbstractGetRequestParamSet<SchoolPersona> {
    
    /**
     * The only path parameter; this set has no single-id path field.
     */
    public final HTTPRequestPathIntegerRangeParam start_end;
    public final HTTPRequestQueryStringIntegerParam school_id;
    
    
    public SchoolPersonaGetRequestParamSet() {
        super();
        
        this.nsRequest = true;
        
        this.start_end = new HTTPRequestPathIntegerRangeParam();
        // Public and unset at construction, unlike the exam-time and search sets, which fill
        // school_id from a constructor argument.
        this.school_id = new HTTPRequestQueryStringIntegerParam("school_id");   
    }


    @Override
    protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> param_list) {
        param_list.add(this.start_end);
    }


    @Override
    protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> qsparam_list) {
        qsparam_list.add(this.school_id);
    }   
}
