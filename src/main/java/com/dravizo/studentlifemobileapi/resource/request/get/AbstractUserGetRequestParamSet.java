/*
 * Shared base for user GET requests. It holds two path params, user_id and an integer range, plus
 * twenty query-string params covering location, school, friends, paging, groups, calendars and
 * schedules, user events, name, campus wall points and liked content. The constructor sets the
 * integration flag and creates each param unset, giving every query param a key equal to its field
 * name. Subclasses fix the resource type, callers set values on the public fields, and the base
 * class gathers the params through the two fill methods.
 */
package com.dravizo.studentlifemobileapi.resource.request.get;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerRangeParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringDoubleParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringStringParam;

import java.util.List;

public abstract class AbstractUserGetRequestParamSet<T extends AbstractResource> extends AbstractGetRequestParamSet<T> {
    
    /**
     * Four fixed integer codes, 1 through 4, exposed as public constants. Nothing in this class
     * reads them itself.
     */
    public static final int LIKED_OBJECT_CONTENT_TYPE_CWT = 1;
    public static final int LIKED_OBJECT_CONTENT_TYPE_CWTC = 2;
    public static final int LIKED_OBJECT_CONTENT_TYPE_SGWT = 3;
    public static final int LIKED_OBJECT_CONTENT_TYPE_SGWTC = 4;
    
    public final HTTPRequestQueryStringDoubleParam latitude;
    public final HTTPRequestQueryStringDoubleParam longitude;
    
    public final HTTPRequestQueryStringIntegerParam school_id;
    public final HTTPRequestQueryStringIntegerParam friends_only;
    public final HTTPRequestQueryStringIntegerParam with_friends;
    /**
     * These start and end query params are separate from the start_end path range below. All three
     * are collected, so both forms reach the base class.
     */
    public final HTTPRequestQueryStringIntegerParam start;
    public final HTTPRequestQueryStringIntegerParam end;
    /**
     * Range path param created without a key name. It goes into the path list after user_id.
     */
    public final HTTPRequestPathIntegerRangeParam start_end;
    public final HTTPRequestQueryStringIntegerParam group_id;
    public final HTTPRequestQueryStringIntegerParam calendar_id;
    public final HTTPRequestQueryStringIntegerParam with_day_schedule;
    public final HTTPRequestQueryStringIntegerParam schedule_day_of_week;
    public final HTTPRequestQueryStringIntegerParam with_user_events;
    public final HTTPRequestQueryStringIntegerParam user_event_start;
    public final HTTPRequestQueryStringIntegerParam user_event_end;
    /**
     * This is the only string-typed query param here, and every other query value is an integer or
     * a double.
     */
    public final HTTPRequestQueryStringStringParam name;
    public final HTTPRequestQueryStringIntegerParam campus_wall_points;
    public final HTTPRequestQueryStringIntegerParam thread_points_only;
    public final HTTPRequestQueryStringIntegerParam comment_points_only;
    public final HTTPRequestQueryStringIntegerParam liked_content_obj_type;
    public final HTTPRequestQueryStringIntegerParam liked_content_obj_id;
    
    
    /**
     * Path param with no key. The constructor leaves it unset, so callers must assign the user id
     * themselves.
     */
    public final HTTPRequestPathIntegerParam user_id;
    
    
    public AbstractUserGetRequestParamSet(boolean is_integration_env) {
        
        setIntegrationDevEnv(is_integration_env);
        
        this.user_id = new HTTPRequestPathIntegerParam();
        
        this.start_end = new HTTPRequestPathIntegerRangeParam();
        this.latitude = new HTTPRequestQueryStringDoubleParam("latitude");
        this.longitude = new HTTPRequestQueryStringDoubleParam("longitude");
        this.school_id = new HTTPRequestQueryStringIntegerParam("school_id");
        this.friends_only = new HTTPRequestQueryStringIntegerParam("friends_only");
        this.with_friends = new HTTPRequestQueryStringIntegerParam("with_friends");
        this.start = new HTTPRequestQueryStringIntegerParam("start");
        this.end = new HTTPRequestQueryStringIntegerParam("end");
        this.group_id = new HTTPRequestQueryStringIntegerParam("group_id");
        this.calendar_id = new HTTPRequestQueryStringIntegerParam("calendar_id");
        this.with_day_schedule = new HTTPRequestQueryStringIntegerParam("with_day_schedule");
        this.schedule_day_of_week = new HTTPRequestQueryStringIntegerParam("schedule_day_of_week");
        this.with_user_events = new HTTPRequestQueryStringIntegerParam("with_user_events");
        this.user_event_start = new HTTPRequestQueryStringIntegerParam("user_event_start");
        this.user_event_end = new HTTPRequestQueryStringIntegerParam("user_event_end");
        this.name = new HTTPRequestQueryStringStringParam("name");
        this.campus_wall_points = new HTTPRequestQueryStringIntegerParam("campus_wall_points");
        this.thread_points_only = new HTTPRequestQueryStringIntegerParam("thread_points_only");
        this.comment_points_only = new HTTPRequestQueryStringIntegerParam("comment_points_only");
        this.liked_content_obj_type = new HTTPRequestQueryStringIntegerParam("liked_content_obj_type");
        this.liked_content_obj_id = new HTTPRequestQueryStringIntegerParam("liked_content_obj_id");
    }
    
    
    /**
     * Both path params are added whether or not they hold values, and this class does no filtering
     * of empty ones.
     */
    @Override
    protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> list) {
        list.add(this.user_id);
        list.add(this.start_end);
    }
    
    
    /**
     * This replaces the empty base list rather than calling super, adding all twenty query params
     * in declaration order. Any new query field needs a matching entry here.
     */
    @Override
    protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> list) {
        list.add(this.latitude);
        list.add(this.longitude);
        list.add(this.school_id);
        list.add(this.friends_only);
        list.add(this.with_friends);
        list.add(this.start);
        list.add(this.end);
        list.add(this.group_id);
        list.add(this.calendar_id);
        list.add(this.with_day_schedule);
        list.add(this.schedule_day_of_week);
        list.add(this.with_user_events);
        list.add(this.user_event_start);
        list.add(this.user_event_end);
        list.add(this.name);
        list.add(this.campus_wall_points);
        list.add(this.thread_points_only);
        list.add(this.comment_points_only);
        list.add(this.liked_content_obj_type);
        list.add(this.liked_content_obj_id);
    }

}
