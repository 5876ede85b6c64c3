/*
 * Holds the parameters for a PUT on a User used for an integration sync. The constructor passes an
 * environment flag to the superclass setter and fixes the academic account id as an integer edit
 * parameter. It also creates three string parameters without values, which callers fill through
 * public fields. All four edit parameters are added to the list given to
 * fillListWithRequestEditParams. The path-parameter override is empty, so this class contributes
 * no path parameters.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.put;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;

import java.util.List;

public class UserIntegrationSyncPutRequestParamSet extends AbstractPutRequestParamSet<User> {
    
    /**
     * Private, unlike the other fields; its value comes only from the constructor argument, so
     * callers cannot change it afterwards.
     */
    private final HTTPRequestEditIntegerParam academic_account_id;
    /**
     * The three string parameters get no values in the constructor; the caller sets whichever
     * applies.
     */
    public final HTTPRequestEditStringParam password_ciphertext;
    public final HTTPRequestEditStringParam account_password;
    public final HTTPRequestEditStringParam temp_password;

    public UserIntegrationSyncPutRequestParamSet(boolean integrationDevEnv, int academicAccountId) {
        
        // The flag goes to setIntegrationDevEnv in the superclass; its effect is defined there.
        this.setIntegrationDevEnv(integrationDevEnv);
        
        this.academic_account_id = new HTTPRequestEditIntegerParam("academic_account_id");
        // Set from the int argument, so this parameter always has a value, unlike the others.
        this.academic_account_id.setValue(academicAccountId);
        
        this.password_ciphertext = new HTTPRequestEditStringParam("password_ciphertext");
        
        this.account_password = new HTTPRequestEditStringParam("account_password");
        this.temp_password = new HTTPRequestEditStringParam("temp_password");
    }
    

    /**
     * The account id is added first, then the three string parameters, whether or not they were
     * set.
     */
    @Override
    protected void fillListWithRequestEditParams(@NonNull List<AbstractHTTPRequestEditParam<?>> parameters) {
        parameters.add(this.academic_account_id);
        parameters.add(this.password_ciphertext);
        parameters.add(this.account_password);
        parameters.add(this.temp_password);
    }


    /* (non-Javadoc)
     * @see com.dravizo.studentlifemobileapi.resource.request.edit.put.AbstractPutRequestParamSet#fillListWithRequestPathParams(java.util.List)
     */
    @Override
    protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> parameters) {
    }
}
