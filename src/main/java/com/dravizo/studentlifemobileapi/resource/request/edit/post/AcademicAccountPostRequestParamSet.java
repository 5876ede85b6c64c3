package com.dravizo.studentlifemobileapi.resource.request.edit.post;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.AcademicAccount;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;

import java.util.List;

/**
 *
 * We use this class to create the custom JSON body being sent in the HTTP Request
 *
 * Each field is a simple (Key-Value) parameter, named after the key used in the JSON representation.
 * {@link #fillListWithRequestEditParams(List)} adds these parameters to the list passed as parameter
 *
 */
public class AcademicAccountPostRequestParamSet extends AbstractPostRequestParamSet<AcademicAccount> {

    public final HTTPRequestEditIntegerParam integration_data_id;
    public final HTTPRequestEditStringParam account_username;
    public final HTTPRequestEditStringParam account_password;

    /**
     * The environment flag is set before the params are created.
     */
    public AcademicAccountPostRequestParamSet(boolean integrationDevEnv) {
        setIntegrationDevEnv(integrationDevEnv);

        integration_data_id   = new HTTPRequestEditIntegerParam("integration_data_id");
        account_username      = new HTTPRequestEditStringParam("account_username");
        account_password      = new HTTPRequestEditStringParam("account_password");
    }

      /**
       * Only params added here are sent. A new field must also be added to this list. The list
       * order follows the add calls.
       */
      @Override
    protected void fillListWithRequestEditParams(@NonNull List<AbstractHTTPRequestEditParam<?>> params) {
        params.add(integration_data_id);
        params.add(account_username);
        params.add(account_password);
    }

    /**
     * Empty: this request uses no path params.
     */
    @Override
    protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> params) {

    }

}
