/*
 * Declares the parameters of a GET request for course exam times: an exam_time_id path parameter
 * and three query-string parameters. The constructor's school id is stored in a private school_id
 * parameter and also decides the inherited nsRequest flag, so both are fixed once the object is
 * built. The other fields are public and start with no value set.
 */
package com.dravizo.studentlifemobileapi.resource.request.get;

import com.dravizo.studentlifemobileapi.resource.SchoolCourseExamTime;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringStringParam;

import java.util.List;

public class SchoolCourseExamTimeGetRequestParamSet extends AbstractGetRequestParamSet<SchoolCourseExamTime> {

    
    public final HTTPRequestPathIntegerParam exam_time_id;
    /**
     * Private and set only in the constructor, so school_id cannot drift apart from nsRequest
     * after construction.
     */
    private final HTTPRequestQueryStringIntegerParam school_id;
    public final HTTPRequestQueryStringStringParam school_course_ids;
    public final HTTPRequestQueryStringStringParam name;
    
    
    public SchoolCourseExamTimeGetRequestParamSet(Integer school_id) {
        super();
        
        this.exam_time_id = new HTTPRequestPathIntegerParam();
        this.school_id = new HTTPRequestQueryStringIntegerParam("school_id");
        // The argument goes in as given, null included.
        this.school_id.setValue(school_id);
        this.school_course_ids = new HTTPRequestQueryStringStringParam("school_course_ids");
        this.name = new HTTPRequestQueryStringStringParam("name");
        
        // For example, passing 7 sets school_id to 7 and nsRequest to true, while passing null
        // makes nsRequest false.
        this.nsRequest = school_id != null; //A given school id makes this a NS request
    }
    
    
    @Override
    protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> param_list) {
        param_list.add(this.exam_time_id);
    }
    
    
    @Override
    protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> qsparam_list) {
        qsparam_list.add(this.school_id);
        qsparam_list.add(this.school_course_ids);
        qsparam_list.add(this.name);
    }
}
