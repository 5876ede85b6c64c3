/*
 * Holds the parameters for a PUT on a UserEvent. The event id is carried as an integer path
 * parameter, and 28 named edit parameters carry the fields. The edit parameters mix string, long,
 * double, integer and array types. Only the path id gets a value in the constructor, and it may be
 * null. The other parameters are left for the caller to set through the public fields.
 * fillListWithRequestPathParams adds the id, and fillListWithRequestEditParams adds every edit
 * parameter in the order the fields are declared.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.put;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditArrayParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditDoubleParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditLongParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerParam;

import java.util.List;

public class UserEventPutRequestParamSet extends AbstractPutRequestParamSet<UserEvent> {
    
    /**
     * The one path parameter. It has no key name and its value comes from the constructor
     * argument.
     */
    public final HTTPRequestPathIntegerParam id;
    /**
     * bulk_update_type and bulk_update_cal_id are ordinary integer edit parameters. Nothing in
     * this class makes them depend on each other or on the id.
     */
    public final HTTPRequestEditIntegerParam bulk_update_type;
    public final HTTPRequestEditIntegerParam bulk_update_cal_id;
    public final HTTPRequestEditStringParam title;
    public final HTTPRequestEditLongParam start;
    public final HTTPRequestEditLongParam end;
    public final HTTPRequestEditStringParam description;
    public final HTTPRequestEditStringParam image_url;
    public final HTTPRequestEditStringParam location;
    /**
     * latitude and longitude are the only double parameters in this set.
     */
    public final HTTPRequestEditDoubleParam latitude;
    public final HTTPRequestEditDoubleParam longitude;
    public final HTTPRequestEditLongParam alert_time;
    public final HTTPRequestEditIntegerParam status;
    public final HTTPRequestEditIntegerParam type;
    public final HTTPRequestEditIntegerParam extra_id;
    public final HTTPRequestEditIntegerParam ref_id;
    public final HTTPRequestEditStringParam extra_str;
    public final HTTPRequestEditIntegerParam extra_status;
    public final HTTPRequestEditIntegerParam rank;
    /**
     * rank_reorder and the three times_to_* fields are array parameters. The others each hold a
     * single value.
     */
    public final HTTPRequestEditArrayParam rank_reorder;
    public final HTTPRequestEditIntegerParam is_recurring;
    public final HTTPRequestEditIntegerParam is_all_day;
    public final HTTPRequestEditArrayParam times_to_add;
    public final HTTPRequestEditArrayParam times_to_remove;
    public final HTTPRequestEditArrayParam times_to_replace;
    public final HTTPRequestEditIntegerParam user_rating_percent;
    public final HTTPRequestEditStringParam user_feedback_text;
    public final HTTPRequestEditIntegerParam attend_verification_method;
    public final HTTPRequestEditStringParam attend_verification_data;
    
    /**
     * Delegates with a null event id, so the path parameter is given null.
     */
    public UserEventPutRequestParamSet() {
        this(null);
    }
    
    /**
     * Constructor.
     * 
     * @param eventId
     * 
     */
    public UserEventPutRequestParamSet(@Nullable Integer eventId) {
        // The id is set here, unlike the edit parameters, because it comes from the constructor
        // argument rather than from the caller's later setters.
        this.id = new HTTPRequestPathIntegerParam();
        this.id.setValue(eventId);
        
        // Each string is the parameter's key. It matches the field name by convention only, so
        // renaming a field does not change the key.
        this.bulk_update_type = new HTTPRequestEditIntegerParam("bulk_update_type");
        this.bulk_update_cal_id = new HTTPRequestEditIntegerParam("bulk_update_cal_id");
        this.title = new HTTPRequestEditStringParam("title");
        this.start = new HTTPRequestEditLongParam("start");
        this.end = new HTTPRequestEditLongParam("end");
        this.description = new HTTPRequestEditStringParam("description");
        this.image_url = new HTTPRequestEditStringParam("image_url");
        this.location = new HTTPRequestEditStringParam("location");
        // Created as double parameters; the type fixes what setValue on these fields accepts.
        this.latitude = new HTTPRequestEditDoubleParam("latitude");
        this.longitude = new HTTPRequestEditDoubleParam("longitude");
        this.alert_time = new HTTPRequestEditLongParam("alert_time");
        this.status = new HTTPRequestEditIntegerParam("status");
        this.type = new HTTPRequestEditIntegerParam("type");
        this.extra_id = new HTTPRequestEditIntegerParam("extra_id");
        this.ref_id = new HTTPRequestEditIntegerParam("ref_id");
        this.extra_str = new HTTPRequestEditStringParam("extra_str");
        this.extra_status = new HTTPRequestEditIntegerParam("extra_status");
        this.rank = new HTTPRequestEditIntegerParam("rank");
        this.rank_reorder = new HTTPRequestEditArrayParam("rank_reorder");
        this.is_recurring = new HTTPRequestEditIntegerParam("is_recurring");
        this.is_all_day = new HTTPRequestEditIntegerParam("is_all_day");
        // Three separate array parameters for adding, removing and replacing times. This class
        // does not check that they differ.
        this.times_to_add = new HTTPRequestEditArrayParam("times_to_add");
        this.times_to_remove = new HTTPRequestEditArrayParam("times_to_remove");
        this.times_to_replace = new HTTPRequestEditArrayParam("times_to_replace");
        this.user_rating_percent = new HTTPRequestEditIntegerParam("user_rating_percent");
        this.user_feedback_text = new HTTPRequestEditStringParam("user_feedback_text");
        this.attend_verification_method = new HTTPRequestEditIntegerParam("attend_verification_method");
        this.attend_verification_data = new HTTPRequestEditStringParam("attend_verification_data");
    }

    
    
    /* (non-Javadoc)
     * @see com.dravizo.studentlifemobileapi.resource.request.edit.put.AbstractPutRequestParamSet#fillListWithRequestEditParams(java.util.List)
     */
    @Override
    protected void fillListWithRequestEditParams(@NonNull List<AbstractHTTPRequestEditParam<?>> parameters) {
        // All 28 edit parameters are added on every call, whether or not they hold values. A new
        // field needs a line here too, or it is never added. The id is not in this list because it
        // is a path parameter.
        parameters.add(this.bulk_update_type);
        parameters.add(this.bulk_update_cal_id);
        parameters.add(this.title);
        parameters.add(this.start);
        parameters.add(this.end);
        parameters.add(this.description);
        parameters.add(this.image_url);
        parameters.add(this.location);
        parameters.add(this.latitude);
        parameters.add(this.longitude);
        parameters.add(this.alert_time);
        parameters.add(this.status);
        parameters.add(this.type);
        parameters.add(this.extra_id);
        parameters.add(this.ref_id);
        parameters.add(this.extra_str);
        parameters.add(this.extra_status);
        parameters.add(this.rank);
        parameters.add(this.rank_reorder);
        parameters.add(this.is_recurring);
        parameters.add(this.is_all_day);
        parameters.add(this.times_to_add);
        parameters.add(this.times_to_remove);
        parameters.add(this.times_to_replace);
        parameters.add(this.user_rating_percent);
        parameters.add(this.user_feedback_text);
        parameters.add(this.attend_verification_method);
        parameters.add(this.attend_verification_data);
    }

    /**
     * Adds only the id, whether or not it is null.
     */
    @Override
    protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> parameters) {
        parameters.add(this.id);
    }
}
