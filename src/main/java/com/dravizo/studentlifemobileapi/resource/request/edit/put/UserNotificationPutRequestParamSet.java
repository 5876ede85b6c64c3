/*
 * Describes a PUT for a single user notification that carries only the notification id, as a path
 * parameter, and sends no body fields. The id given to the constructor is stored in the path
 * param, and the base class collects it through fillListWithRequestPathParams.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.put;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.studentlifemobileapi.resource.UserNotification;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerParam;

import java.util.List;

public class UserNotificationPutRequestParamSet extends AbstractPutRequestParamSet<UserNotification> {
    
    @Nullable private final HTTPRequestPathIntegerParam user_notification_id = new HTTPRequestPathIntegerParam();
    
    /**
     * The constructor argument is passed straight to setValue, so a null id leaves the path param
     * without a usable value.
     */
    public UserNotificationPutRequestParamSet(@Nullable Integer user_notification_id) {
        this.user_notification_id.setValue(user_notification_id);
    }
    
    
    @Override
    protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> list) {
        list.add(this.user_notification_id);
        
    }

    /**
     * The list is left empty on purpose, so this request sends no field values and only the path
     * id varies between calls.
     */
    @Override
    protected void fillListWithRequestEditParams(@NonNull List<AbstractHTTPRequestEditParam<?>> list) {}
    
    
}
