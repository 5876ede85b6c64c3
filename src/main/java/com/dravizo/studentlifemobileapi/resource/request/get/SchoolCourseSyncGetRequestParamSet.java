/*
 * Declares a GET request that checks course sync status for one academic account. It has no path
 * parameters and two query-string parameters whose values the constructor fixes. Both fields are
 * private, so a caller can change neither after construction, and the integration-dev flag is
 * passed on through setIntegrationDevEnv.
 */
package com.dravizo.studentlifemobileapi.resource.request.get;

import com.dravizo.studentlifemobileapi.resource.SchoolCourseSync;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringIntegerParam;

import java.util.List;

public class SchoolCourseSyncGetRequestParamSet extends AbstractGetRequestParamSet<SchoolCourseSync> {

    
    private final HTTPRequestQueryStringIntegerParam check_course_sync_status;
    private final HTTPRequestQueryStringIntegerParam academic_account_id;
    
    
    public SchoolCourseSyncGetRequestParamSet(boolean integrationDevEnv, int academicAccountId) {
        super();
        
        this.setIntegrationDevEnv(integrationDevEnv);
        this.check_course_sync_status = new HTTPRequestQueryStringIntegerParam("check_course_sync_status");
        // Always 1; no other value is set anywhere in this class.
        this.check_course_sync_status.setValue(1);
        this.academic_account_id = new HTTPRequestQueryStringIntegerParam("academic_account_id");
        // The int argument is boxed, so this value cannot be null, unlike the Integer school ids
        // taken by other sets.
        this.academic_account_id.setValue(academicAccountId);
    }
    
    
    @Override
    protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> param_list) {
    	//nothing
    }
    
    
    @Override
    protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> qsparam_list) {
        qsparam_list.add(this.check_course_sync_status);
        qsparam_list.add(this.academic_account_id);
    }
}
