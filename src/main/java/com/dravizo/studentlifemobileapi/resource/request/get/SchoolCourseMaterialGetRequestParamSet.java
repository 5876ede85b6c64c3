/*
 * Declares the parameters of a GET request for course materials: a course_material_id path
 * parameter and query-string filters for a school id, course ids and course codes. The constructor
 * flag goes straight into the inherited nsRequest field. Each parameter is a public final field
 * with no value set at construction.
 */
package com.dravizo.studentlifemobileapi.resource.request.get;

import com.dravizo.studentlifemobileapi.resource.SchoolCourseMaterial;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringStringParam;

import java.util.List;

public class SchoolCourseMaterialGetRequestParamSet extends AbstractGetRequestParamSet<SchoolCourseMaterial> {

    
    public final HTTPRequestPathIntegerParam course_material_id;
    public final HTTPRequestQueryStringIntegerParam school_id;
    /**
     * Course ids and codes use the string parameter type, so several ids or codes have to be
     * joined into one string by the caller.
     */
    public final HTTPRequestQueryStringStringParam school_course_ids;
    public final HTTPRequestQueryStringStringParam school_course_codes;
    
    
    public SchoolCourseMaterialGetRequestParamSet(boolean isNSRequest) {
        super();
        // Set from the argument alone, not from school_id, which is public here and can be set or
        // left unset regardless of this flag.
        this.nsRequest = isNSRequest;
        this.course_material_id = new HTTPRequestPathIntegerParam();
        this.school_id = new HTTPRequestQueryStringIntegerParam("school_id");
        this.school_course_ids = new HTTPRequestQueryStringStringParam("school_course_ids");
        this.school_course_codes = new HTTPRequestQueryStringStringParam("school_course_codes");
    }
    
    
    @Override
    protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> param_list) {
        param_list.add(this.course_material_id);
    }
    
    
    @Override
    protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> qsparam_list) {
        // school_id is appended even when nsRequest is false.
        qsparam_list.add(this.school_id);
        qsparam_list.add(this.school_course_ids);
        qsparam_list.add(this.school_course_codes);
    }
}
