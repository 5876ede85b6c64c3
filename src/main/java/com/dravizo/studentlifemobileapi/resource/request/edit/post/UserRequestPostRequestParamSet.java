/*
 * Builds the parameters for a POST typed to UserRequest. The recipient user id and request type
 * are fixed at construction, callers may set a message for the body, and a lang value goes in the
 * query string instead. The parent gathers lang through fillListWithRequestQueryStringParams and
 * the three body parameters through fillListWithRequestEditParams, while the path-parameter hook
 * adds nothing.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.post;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.UserRequest;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringStringParam;

import java.util.List;

public class UserRequestPostRequestParamSet extends AbstractPostRequestParamSet<UserRequest> {

    /**
     * lang is a query-string wrapper, not an edit wrapper, so a separate fill method collects it
     * apart from the body fields.
     */
    public final HTTPRequestQueryStringStringParam lang;
    /**
     * Public and final: the constructor sets the value, but callers hold the wrapper and can still
     * change its value later.
     */
    public final HTTPRequestEditIntegerParam recipient_user_id;
    public final HTTPRequestEditIntegerParam request_type;
    public final HTTPRequestEditStringParam message;


    /**
     * Constructor
     *
     * @param recipient_user_id
     * @param request_type
     */
    public UserRequestPostRequestParamSet(int recipient_user_id, int request_type) {
        this.lang = new HTTPRequestQueryStringStringParam("lang");
        this.recipient_user_id = new HTTPRequestEditIntegerParam("recipient_user_id");
        this.recipient_user_id.setValue(recipient_user_id);
        this.request_type = new HTTPRequestEditIntegerParam("request_type");
        this.request_type.setValue(request_type);
        this.message = new HTTPRequestEditStringParam("message");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> list) {
        // The only parameter in this set routed to the query string.
        list.add(this.lang);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void fillListWithRequestEditParams(@NonNull List<AbstractHTTPRequestEditParam<?>> list) {
        // Body parameters in declaration order; lang is left out because the query-string method
        // already lists it.
        list.add(this.recipient_user_id);
        list.add(this.request_type);
        list.add(this.message);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> list) {
    }

}
