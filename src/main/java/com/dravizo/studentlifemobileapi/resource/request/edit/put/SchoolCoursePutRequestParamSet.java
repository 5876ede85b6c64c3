/*
 * Holds the edit parameters for a PUT on a SchoolCourse identified by an integer id. The id goes
 * to the superclass constructor. The constructor creates six named parameters without values: four
 * integer parameters and two array parameters. They are exposed as public final fields for the
 * caller to fill. fillListWithRequestEditParams adds all six to the list it is given, in
 * declaration order.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.put;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditArrayParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditIntegerParam;

import java.util.List;

public class SchoolCoursePutRequestParamSet extends AbstractPutByIntIdRequestParamSet<SchoolCourse> {
    
    public final HTTPRequestEditIntegerParam calendar_id;
    public final HTTPRequestEditArrayParam times;
    public final HTTPRequestEditArrayParam course_time_ids;
    public final HTTPRequestEditIntegerParam add_to_timetable;
    public final HTTPRequestEditIntegerParam remove_from_timetable;
    public final HTTPRequestEditIntegerParam auto_leave_group;
    
    
    /**
     * Constructor.
     * 
     * @param resourceId
     * 
     */
    public SchoolCoursePutRequestParamSet(int resourceId) {
        // The resource id is passed to AbstractPutByIntIdRequestParamSet; this class keeps no copy
        // of it.
        super(resourceId);
        
        // Each string here is the parameter's key. It matches the field name only by convention,
        // so renaming a field does not change what key is used.
        this.calendar_id = new HTTPRequestEditIntegerParam("calendar_id");
        this.times = new HTTPRequestEditArrayParam("times");
        this.course_time_ids = new HTTPRequestEditArrayParam("course_time_ids");
        this.add_to_timetable = new HTTPRequestEditIntegerParam("add_to_timetable");
        this.remove_from_timetable = new HTTPRequestEditIntegerParam("remove_from_timetable");
        this.auto_leave_group = new HTTPRequestEditIntegerParam("auto_leave_group");
    }

    
    
    /* (non-Javadoc)
     * @see com.dravizo.studentlifemobileapi.resource.request.edit.put.AbstractPutByIntIdRequestParamSet#fillListWithRequestEditParams(java.util.List)
     */
    @Override
    protected void fillListWithRequestEditParams(@NonNull List<AbstractHTTPRequestEditParam<?>> parameters) {
        // Parameters are added whether or not the caller set a value on them.
        parameters.add(this.calendar_id);
        parameters.add(this.times);
        parameters.add(this.course_time_ids);
        parameters.add(this.add_to_timetable);
        parameters.add(this.remove_from_timetable);
        parameters.add(this.auto_leave_group);
    }
}
