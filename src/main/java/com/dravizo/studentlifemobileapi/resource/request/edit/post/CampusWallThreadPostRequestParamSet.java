/*
 * POST param set for a campus wall thread. It declares five edit params (message text, three
 * integer fields and an image URL array), and fillListWithRequestEditParams adds them all to the
 * list used for the body. No path parameters are added.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.post;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.CampusWallThread;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditArrayParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;

import java.util.List;

public class CampusWallThreadPostRequestParamSet extends AbstractPostRequestParamSet<CampusWallThread> {

    /**
     * The field is typed as the abstract parent but built as a string param, so its value is sent
     * as a String.
     */
    public final AbstractHTTPRequestEditParam<String> message;
    /**
     * All three are integer params, so their values are sent as Integers.
     */
    public final HTTPRequestEditIntegerParam is_anonymous, is_global, post_type;
    public final HTTPRequestEditArrayParam message_image_url_list;

    public CampusWallThreadPostRequestParamSet() {

        // Every final field must be assigned exactly once here. The string passed to each
        // constructor is that param's name.
        message = new HTTPRequestEditStringParam("message");
        is_anonymous = new HTTPRequestEditIntegerParam("is_anonymous");
        post_type = new HTTPRequestEditIntegerParam("post_type");
        message_image_url_list = new HTTPRequestEditArrayParam("message_image_url_list");
        is_global = new HTTPRequestEditIntegerParam("is_global");
    }

    @Override
    protected void fillListWithRequestEditParams(@NonNull List<AbstractHTTPRequestEditParam<?>> params) {

        // Each declared field is added once. A field left out of this list is not sent in the
        // body.
        params.add(message);
        params.add(is_anonymous);
        params.add(post_type);
        params.add(message_image_url_list);
        params.add(is_global);
    }

    @Override
    protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> params) {

    }

}
