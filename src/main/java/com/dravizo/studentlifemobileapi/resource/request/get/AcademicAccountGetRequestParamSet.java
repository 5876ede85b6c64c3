/*
 * Describes a GET for academic accounts, with an account id and an integer range as path params
 * and one integration data id in the query string. The constructor applies the integration flag
 * and creates all three params without values. The base class reads them back through the two fill
 * methods.
 */
package com.dravizo.studentlifemobileapi.resource.request.get;

import com.dravizo.studentlifemobileapi.resource.AcademicAccount;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerRangeParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringIntegerParam;

import java.util.List;

public class AcademicAccountGetRequestParamSet extends AbstractGetRequestParamSet<AcademicAccount> {
    
    public final HTTPRequestPathIntegerParam account_id;
    public final HTTPRequestPathIntegerRangeParam start_end;
    
    public final HTTPRequestQueryStringIntegerParam integration_data_id;
    
    
    public AcademicAccountGetRequestParamSet(boolean is_integration_env) {
        setIntegrationDevEnv(is_integration_env);
        this.account_id = new HTTPRequestPathIntegerParam();
        this.start_end = new HTTPRequestPathIntegerRangeParam();
        
        // This is the only query param here, and its key string matches the field name.
        this.integration_data_id = new HTTPRequestQueryStringIntegerParam("integration_data_id");
    }

    
    @Override
    protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> list) {
        // The account id is added ahead of the range, and both are added even when unset.
        list.add(this.account_id);
        list.add(this.start_end);
    }
    
    
    @Override
    protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> list) {
        // The base method is called first. It adds nothing today, so any query params later added
        // there would come before integration_data_id.
        super.fillListWithRequestQueryStringParams(list);
        list.add(this.integration_data_id);
    }

}
