/*
 * Holds the nineteen body parameters for a POST that creates a UserEvent, each a typed wrapper
 * named after the key it carries. The constructor only names the wrappers and gives none of them a
 * value, so callers set values through the public final fields. The parent class then collects
 * them through fillListWithRequestEditParams, which adds all nineteen in field order, while the
 * path-parameter hook adds nothing.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.post;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditArrayParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditDoubleParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditLongParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;

import java.util.List;

public class UserEventPostRequestParamSet extends AbstractPostRequestParamSet<UserEvent> {

    /**
     * Fields are final, so each wrapper stays the same object that is later added to the list;
     * callers change only the value inside it.
     */
    public final HTTPRequestEditStringParam title;
    /**
     * start, end and alert_time use long wrappers, so values beyond the int range fit.
     */
    public final HTTPRequestEditLongParam start;
    public final HTTPRequestEditLongParam end;
    public final HTTPRequestEditIntegerParam calendar_id;
    public final HTTPRequestEditStringParam description;
    public final HTTPRequestEditStringParam image_url;
    public final HTTPRequestEditStringParam location;
    /**
     * Coordinates are doubles, while location is sent separately as a string.
     */
    public final HTTPRequestEditDoubleParam latitude;
    public final HTTPRequestEditDoubleParam longitude;
    public final HTTPRequestEditLongParam alert_time;

    public final HTTPRequestEditIntegerParam type;
    public final HTTPRequestEditIntegerParam extra_id;
    public final HTTPRequestEditIntegerParam ref_id;
    public final HTTPRequestEditStringParam extra_str;
    public final HTTPRequestEditIntegerParam rank;
    public final HTTPRequestEditIntegerParam extra_status;

    /**
     * These two are integer wrappers, so callers pass numbers rather than boolean values.
     */
    public final HTTPRequestEditIntegerParam is_recurring;
    public final HTTPRequestEditIntegerParam is_all_day;
    /**
     * The one array-valued parameter in this set.
     */
    public final HTTPRequestEditArrayParam times_to_add;

    /**
     * Constructor
     */
    public UserEventPostRequestParamSet() {
        // Each wrapper gets the key it is sent under, so renaming a Java field does not change
        // that key, and the key strings must stay as the server expects them.
        this.title = new HTTPRequestEditStringParam("title");
        this.start = new HTTPRequestEditLongParam("start");
        this.end = new HTTPRequestEditLongParam("end");
        this.calendar_id = new HTTPRequestEditIntegerParam("calendar_id");
        this.description = new HTTPRequestEditStringParam("description");
        this.image_url = new HTTPRequestEditStringParam("image_url");
        this.location = new HTTPRequestEditStringParam("location");
        this.latitude = new HTTPRequestEditDoubleParam("latitude");
        this.longitude = new HTTPRequestEditDoubleParam("longitude");
        this.alert_time = new HTTPRequestEditLongParam("alert_time");

        this.type = new HTTPRequestEditIntegerParam("type");
        this.extra_id = new HTTPRequestEditIntegerParam("extra_id");
        this.ref_id = new HTTPRequestEditIntegerParam("ref_id");
        this.extra_str = new HTTPRequestEditStringParam("extra_str");
        this.rank = new HTTPRequestEditIntegerParam("rank");
        this.extra_status = new HTTPRequestEditIntegerParam("extra_status");

        this.is_recurring = new HTTPRequestEditIntegerParam("is_recurring");
        this.is_all_day = new HTTPRequestEditIntegerParam("is_all_day");
        this.times_to_add = new HTTPRequestEditArrayParam("times_to_add");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void fillListWithRequestEditParams(@NonNull List<AbstractHTTPRequestEditParam<?>> list) {
        // Adds every field in declaration order; a field that is declared but not added here is
        // never handed to the parent.
        list.add(this.title);
        list.add(this.start);
        list.add(this.end);
        list.add(this.calendar_id);
        list.add(this.description);
        list.add(this.image_url);
        list.add(this.location);
        list.add(this.latitude);
        list.add(this.longitude);
        list.add(this.alert_time);

        list.add(this.type);
        list.add(this.extra_id);
        list.add(this.ref_id);
        list.add(this.extra_str);
        list.add(this.rank);
        list.add(this.extra_status);

        list.add(this.is_recurring);
        list.add(this.is_all_day);
        list.add(this.times_to_add);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> list) {
    }

}
