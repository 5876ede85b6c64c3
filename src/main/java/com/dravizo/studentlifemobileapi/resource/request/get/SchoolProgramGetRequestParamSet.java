/*
 * Declares the parameters of a GET request for school programs: a program_id and a start/end range
 * in the path, and school_id, name and all as query-string filters. All five are public final
 * fields built without values, and the set touches neither nsRequest nor the integration-dev flag.
 * getAuthenticationType is overridden to return TOKEN.
 */
package com.dravizo.studentlifemobileapi.resource.request.get;

import com.dravizo.studentlifemobileapi.resource.SchoolProgram;
import com.dravizo.studentlifemobileapi.resource.request.AbstractHTTPRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerRangeParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringStringParam;

import java.util.List;

public class SchoolProgramGetRequestParamSet extends AbstractGetRequestParamSet<SchoolProgram> {
    
    public final HTTPRequestPathIntegerParam program_id;
    public final HTTPRequestPathIntegerRangeParam start_end;
    
    public final HTTPRequestQueryStringIntegerParam school_id;
    public final HTTPRequestQueryStringStringParam name;
    /**
     * all uses the integer parameter type, so a caller sets it with a number, not a boolean.
     */
    public final HTTPRequestQueryStringIntegerParam all;
    
    
    
    public SchoolProgramGetRequestParamSet() {
        super();
        
        this.program_id = new HTTPRequestPathIntegerParam();
        this.start_end = new HTTPRequestPathIntegerRangeParam();
        
        this.school_id = new HTTPRequestQueryStringIntegerParam("school_id");
        this.name = new HTTPRequestQueryStringStringParam("name");
        this.all = new HTTPRequestQueryStringIntegerParam("all");
    }


    @Override
    protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> param_list) {
        // Appended id first, then range, the same order as in the school and job listing sets.
        param_list.add(this.program_id);
        param_list.add(this.start_end);

    }


    @Override
    protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> qsparam_list) {
        // All three query-string fields are appended whether or not they hold a value.
        qsparam_list.add(this.school_id);
        qsparam_list.add(this.name);
        qsparam_list.add(this.all);
    }


    
    
    @Override
    public AbstractHTTPRequestParamSet.RequiredAuthenticationType getAuthenticationType() {
        return AbstractHTTPRequestParamSet.RequiredAuthenticationType.TOKEN;
    }
}
