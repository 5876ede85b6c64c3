/*
 * Describes the parameters of a POST request typed to UserEvent: an integer academic_account_id
 * fixed at construction, plus three string parameters that callers set through public fields. The
 * parent class collects the parameters through the overridden fill methods. This class supplies
 * four body parameters and no path parameters, and it reports 200 as the success code.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.post;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;

import java.util.List;

public class UserEventIntegrationSyncPostRequestParamSet extends AbstractPostRequestParamSet<UserEvent> {

    /**
     * Private and given its value only in the constructor, so callers cannot change the account id
     * after creation, while the three password wrappers stay public for callers to fill in.
     */
    private final HTTPRequestEditIntegerParam academic_account_id;

    public final HTTPRequestEditStringParam password_ciphertext;
    public final HTTPRequestEditStringParam account_password;
    public final HTTPRequestEditStringParam temp_password;

    /**
     * Constructor
     *
     * @param integrationDevEnv
     * @param academic_account_id
     */
    public UserEventIntegrationSyncPostRequestParamSet(boolean integrationDevEnv, int academic_account_id) {
        // Hands the environment flag to the parent before any parameter is built; nothing else in
        // this class reads it.
        this.setIntegrationDevEnv(integrationDevEnv);

        this.academic_account_id = new HTTPRequestEditIntegerParam("academic_account_id");
        this.academic_account_id.setValue(academic_account_id);


        this.password_ciphertext = new HTTPRequestEditStringParam("password_ciphertext");
        this.account_password = new HTTPRequestEditStringParam("account_password");
        this.temp_password = new HTTPRequestEditStringParam("temp_password");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void fillListWithRequestEditParams(@NonNull List<AbstractHTTPRequestEditParam<?>> list) {
        // Adds the four body parameters in declaration order, account id first; the method appends
        // to the list it is given rather than building its own.
        list.add(this.academic_account_id);

        list.add(this.password_ciphertext);
        list.add(this.account_password);
        list.add(this.temp_password);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> list) {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getExpectedHttpResponseCodeForSuccess() {
        // Overrides the parent so this request counts as successful only on HTTP 200.
        return 200;
    }

}
