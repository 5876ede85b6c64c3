package com.dravizo.studentlifemobileapi.resource.request.edit.post;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.CampusWallComment;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditArrayParam;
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
public class CampusWallCommentPostRequestParamSet extends AbstractPostRequestParamSet<CampusWallComment> {

    public final HTTPRequestEditStringParam comment;
    public final HTTPRequestEditIntegerParam thread_id;
    /**
     * This is an integer param, so the JSON value is a number, not a boolean.
     */
    public final HTTPRequestEditIntegerParam is_anonymous;
    public final HTTPRequestEditIntegerParam post_type;
    public final HTTPRequestEditArrayParam comment_image_url_list;

    public CampusWallCommentPostRequestParamSet() {
        comment = new HTTPRequestEditStringParam("comment");
        thread_id = new HTTPRequestEditIntegerParam("thread_id");
        is_anonymous = new HTTPRequestEditIntegerParam("is_anonymous");
        post_type = new HTTPRequestEditIntegerParam("post_type");
        // An array param. Its value is converted to a JSONArray when the body is built.
        comment_image_url_list = new HTTPRequestEditArrayParam("comment_image_url_list");
    }

    @Override
    protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> params) {

    }

    /**
     * Only the params added here are sent. A field left out of this list is never written to the
     * body.
     */
    @Override
    protected void fillListWithRequestEditParams(@NonNull List<AbstractHTTPRequestEditParam<?>> params) {

        params.add(comment);
        params.add(thread_id);
        params.add(is_anonymous);
        params.add(post_type);
        params.add(comment_image_url_list);

    }

}
