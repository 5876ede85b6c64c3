/*
 * Holds the edit parameters for a PUT on a SocialGroupComment identified by an integer id, which
 * goes to the superclass constructor. The constructor creates three parameters without values: two
 * integer parameters ("like", "fb_share") and one string parameter ("message_image_url"). Callers
 * fill them through the public fields. All three are then added, in the order they are declared,
 * to the list passed to fillListWithRequestEditParams.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.put;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.SocialGroupComment;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditStringParam;

import java.util.List;

public class SocialGroupCommentPutRequestParamSet extends AbstractPutByIntIdRequestParamSet<SocialGroupComment> {
	
    public final HTTPRequestEditIntegerParam like;
    public final HTTPRequestEditStringParam message_image_url;

    public final HTTPRequestEditIntegerParam fb_share;

    /**
     * Constructor.
     *
     * @param resourceId
     *
     */
    public SocialGroupCommentPutRequestParamSet(int resourceId) {
        // The id is handled by AbstractPutByIntIdRequestParamSet; nothing in this class reads it.
        super(resourceId);

        // The key strings fix the parameter names independently of the Java field names.
        this.like = new HTTPRequestEditIntegerParam("like");
        this.message_image_url = new HTTPRequestEditStringParam("message_image_url");
        this.fb_share = new HTTPRequestEditIntegerParam("fb_share");
    }



    /* (non-Javadoc)
     * @see com.dravizo.studentlifemobileapi.resource.request.edit.put.AbstractPutByIntIdRequestParamSet#fillListWithRequestEditParams(java.util.List)
     */
    @Override
    protected void fillListWithRequestEditParams(@NonNull List<AbstractHTTPRequestEditParam<?>> parameters) {
        // All three are added on every call, set or not.
        parameters.add(this.like);
        parameters.add(this.message_image_url);
        parameters.add(this.fb_share);
    }
}
