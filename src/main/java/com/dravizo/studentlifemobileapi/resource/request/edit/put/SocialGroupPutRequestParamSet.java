/*
 * Holds the edit parameters for a PUT on a SocialGroup identified by an integer id, which goes to
 * the superclass constructor. Four integer parameters are created without values and exposed as
 * public final fields for the caller to set. fillListWithRequestEditParams adds all four, in
 * declaration order, to the list it is given.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.put;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.SocialGroup;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditIntegerParam;

import java.util.List;

public class SocialGroupPutRequestParamSet extends AbstractPutByIntIdRequestParamSet<SocialGroup> {
	
    /**
     * join and leave are separate parameters. This class does not check one against the other, so
     * a value is carried by whichever of them the caller sets.
     */
    public final HTTPRequestEditIntegerParam join;
    public final HTTPRequestEditIntegerParam leave;
    public final HTTPRequestEditIntegerParam receive_notification;

    public final HTTPRequestEditIntegerParam is_membership_visible;

    /**
     * Constructor.
     *
     * @param resourceId
     *
     */
    public SocialGroupPutRequestParamSet(int resourceId) {
        // The resource id is stored and used by AbstractPutByIntIdRequestParamSet, not here.
        super(resourceId);

        this.join = new HTTPRequestEditIntegerParam("join");
        this.leave = new HTTPRequestEditIntegerParam("leave");
        this.receive_notification = new HTTPRequestEditIntegerParam("receive_notification");
        this.is_membership_visible = new HTTPRequestEditIntegerParam("is_membership_visible");
    }



    /* (non-Javadoc)
     * @see com.dravizo.studentlifemobileapi.resource.request.edit.put.AbstractPutByIntIdRequestParamSet#fillListWithRequestEditParams(java.util.List)
     */
    @Override
    protected void fillListWithRequestEditParams(@NonNull List<AbstractHTTPRequestEditParam<?>> parameters) {
        // Every parameter is added regardless of whether it holds a value.
        parameters.add(this.join);
        parameters.add(this.leave);
        parameters.add(this.receive_notification);
        parameters.add(this.is_membership_visible);
    }
}
