/*
 * Holds the edit parameters for a PUT on a UserCalendar identified by an integer id, which goes to
 * the superclass constructor. The constructor creates seven parameters without values: three
 * string, two long and two integer. Callers set them through the public final fields.
 * fillListWithRequestEditParams adds all seven to the list it is given, in the same order the
 * fields are declared.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.put;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditLongParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditStringParam;

import java.util.List;

public class UserCalendarPutRequestParamSet extends AbstractPutByIntIdRequestParamSet<UserCalendar> {
    
    public final HTTPRequestEditStringParam name;
    public final HTTPRequestEditStringParam description;
    /**
     * active_from and active_until use long parameters, unlike the integer parameters in this
     * class. Values beyond the int range fit here.
     */
    public final HTTPRequestEditLongParam active_from;
    public final HTTPRequestEditLongParam active_until;
    /**
     * status and subscribe are plain integer parameters. This class places no range on them.
     */
    public final HTTPRequestEditIntegerParam status;
    public final HTTPRequestEditStringParam color;
    public final HTTPRequestEditIntegerParam subscribe;
    
    
    
    /**
     * Constructor.
     * 
     * @param resourceId
     * 
     */
    public UserCalendarPutRequestParamSet(int resourceId) {
        // The id is passed to AbstractPutByIntIdRequestParamSet and not stored here.
        super(resourceId);
        // Each key string matches its field name by convention only, so a rename of one does not
        // change the other.
        this.name = new HTTPRequestEditStringParam("name");
        this.description = new HTTPRequestEditStringParam("description");
        this.active_from = new HTTPRequestEditLongParam("active_from");
        this.active_until = new HTTPRequestEditLongParam("active_until");
        this.status = new HTTPRequestEditIntegerParam("status");
        this.color = new HTTPRequestEditStringParam("color");
        this.subscribe = new HTTPRequestEditIntegerParam("subscribe");
    }
    
    
    
    /* (non-Javadoc)
     * @see com.dravizo.studentlifemobileapi.resource.request.edit.put.AbstractPutByIntIdRequestParamSet#fillListWithRequestEditParams(java.util.List)
     */
    @Override
    protected void fillListWithRequestEditParams(@NonNull List<AbstractHTTPRequestEditParam<?>> parameters) {
        // All seven parameters are added whether or not they hold values. Adding a new field here
        // also needs a matching line in this method, or it is never added.
        parameters.add(this.name);
        parameters.add(this.description);
        parameters.add(this.active_from);
        parameters.add(this.active_until);
        parameters.add(this.status);
        parameters.add(this.color);
        parameters.add(this.subscribe);
    }

}
