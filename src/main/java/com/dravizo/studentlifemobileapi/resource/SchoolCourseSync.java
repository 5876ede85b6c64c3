/*
 * Wraps the single course_sync_status integer read from a JSON response.
 */
package com.dravizo.studentlifemobileapi.resource;

import org.json.JSONException;
import org.json.JSONObject;

public class SchoolCourseSync extends AbstractResource {
    public final int course_sync_status;

    public SchoolCourseSync(JSONObject jsonObject) throws JSONException {
        // Reads only this key, which is required, so a JSONException is thrown when it is absent.
        this.course_sync_status = jsonObject.getInt("course_sync_status");
    }
}
