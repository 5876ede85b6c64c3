/*
 * Declares the parameters of a GET request for school courses: a course_id path parameter and four
 * query-string filters, check_course_avail, name, user_id and calendar_id. All are public final
 * fields built without values, so callers set only the ones they need. The set leaves nsRequest
 * and the integration-dev flag alone and does not override getAuthenticationType.
 */
package com.dravizo.studentlifemobileapi.resource.request.get;

import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringStringParam;

import java.util.List;

public class SchoolCourseGetRequestParamSet extends AbstractGetRequestParamSet<SchoolCourse> {

    /**
     * The only path parameter; unlike the school and program sets, no start/end range is offered.
     */
    public final HTTPRequestPathIntegerParam course_id;
    
    public final HTTPRequestQueryStringIntegerParam check_course_avail;
    public final HTTPRequestQueryStringStringParam name;
    public final HTTPRequestQueryStringIntegerParam user_id;
    public final HTTPRequestQueryStringIntegerParam calendar_id;
    
    public SchoolCourseGetRequestParamSet() {
        super();
        
        this.course_id = new HTTPRequestPathIntegerParam();
        
        // check_course_avail uses the integer parameter type, so a caller sets it with a number
        // rather than a boolean.
        this.check_course_avail = new HTTPRequestQueryStringIntegerParam("check_course_avail");
        this.name = new HTTPRequestQueryStringStringParam("name");
        this.user_id = new HTTPRequestQueryStringIntegerParam("user_id");
        this.calendar_id = new HTTPRequestQueryStringIntegerParam("calendar_id");
    }
    
    
    @Override
    protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> param_list) {
        param_list.add(this.course_id);
    }


    @Override
    protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> qsparam_list) {
        // Appended in field order; a new filter field must be added here as well, or it never
        // reaches the list.
        qsparam_list.add(this.check_course_avail);
        qsparam_list.add(this.name);
        qsparam_list.add(this.user_id);
        qsparam_list.add(this.calendar_id);
    }
}
