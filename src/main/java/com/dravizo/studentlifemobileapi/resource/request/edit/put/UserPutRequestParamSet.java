/*
 * Builds the parameter set for a user PUT: one integer path param for the user id, plus a fixed
 * group of named edit params for profile, notification, password, location, social and visibility
 * settings. The constructor creates every param but sets only the id. Callers then set values on
 * the public fields they want to change. The base class pulls the params back through the two fill
 * methods, which add the same objects the fields hold.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.put;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditArrayParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditBooleanParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditDoubleParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditLongParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerParam;

import java.util.List;

/**
 * The request param set for updating a user server side.
 */
public class UserPutRequestParamSet extends AbstractPutRequestParamSet<User> {

    
    /**
     * Path parameter with no key name. It gets the constructor's currentUserID when one is given
     * and is otherwise left without a value.
     */
    public final HTTPRequestPathIntegerParam id;

	// Array of Facebook UIDs of the user's friends
    public final HTTPRequestEditArrayParam fb_uids;
    
    // Optional arg for user to change their name.
    public final HTTPRequestEditStringParam firstname;
    public final HTTPRequestEditStringParam lastname;
    
    // Secondary email of user.
    public final HTTPRequestEditStringParam secondary_email;
    /**
     * This flag is integer-typed, while the notification settings below use the boolean param
     * type, so callers must match each field's value type when setting it.
     */
    public final HTTPRequestEditIntegerParam is_remove_secondary_email;
    
    // General settings.
    public final HTTPRequestEditIntegerParam school_id;
    public final HTTPRequestEditIntegerParam school_persona_id;
    
    public final HTTPRequestEditStringParam avatar_url;
    public final HTTPRequestEditStringParam avatar_thumb_url;
    public final HTTPRequestEditStringParam cover_photo_url;
    
    // Other profile fields.
    public final HTTPRequestEditStringParam looking_for;
    public final HTTPRequestEditIntegerParam relationship_status;
    /**
     * The birthdate goes out as a plain string, and no date format is checked in this class.
     */
    public final HTTPRequestEditStringParam birthdate;

    public final HTTPRequestEditStringParam academic_status;
    public final HTTPRequestEditIntegerParam year_of_graduation;
    /**
     * This is an integer param, not a boolean one, so a yes/no value has to be given as an int
     * here.
     */
    public final HTTPRequestEditIntegerParam is_freshman;
    public final HTTPRequestEditStringParam programs_of_study;

    // Notification settings.
    public final HTTPRequestEditBooleanParam global_notify;
    public final HTTPRequestEditBooleanParam campus_wall_notify;
    public final HTTPRequestEditBooleanParam group_wall_notify;
    public final HTTPRequestEditBooleanParam announcement_notify;
    public final HTTPRequestEditBooleanParam chat_notify;
    
    // Sharing settings.
    public final HTTPRequestEditIntegerParam user_cal_share;
    
    // Password change: the user's new password and existing password.
    public final HTTPRequestEditStringParam new_password;
    public final HTTPRequestEditStringParam current_password;
    
    // Facebook account of the user.
    public final HTTPRequestEditLongParam facebook_uid;
    
    // Lat/Lng coordinates
    public final HTTPRequestEditDoubleParam latitude;
    public final HTTPRequestEditDoubleParam longitude;
    
	// Nearby On/Off
	public final HTTPRequestEditIntegerParam nearby_online;

    // block a user
    public final HTTPRequestEditIntegerParam block;
    
	// unfriend a user
	public final HTTPRequestEditIntegerParam unfriend;
    
    // twitter info
	public final HTTPRequestEditStringParam twitter_handler;
    
    // instagram info
	public final HTTPRequestEditStringParam instagram_handler; // Instagram username
	/**
	 * This is long-typed like facebook_uid, while the other id-like fields in this class are
	 * integers.
	 */
	public final HTTPRequestEditLongParam instagram_uid;    
    
	// Group membership (business cards) visibility
	public final HTTPRequestEditIntegerParam is_membership_visible;
	
	public final HTTPRequestEditIntegerParam receive_app_social_emails;	
	
	
	/**
	 * Delegates with a null user id, so the id path param is created but never given a value.
	 */
	public UserPutRequestParamSet(boolean is_integration_env) {
	    this(is_integration_env, null);
	}
	
    /**
     * Both branches create a fresh path param, and only a non-null currentUserID is written into
     * it. For example, passing 42 sets the id to 42, while null leaves it unset. Every edit param
     * then gets a key string identical to its field name.
     */
    public UserPutRequestParamSet(boolean is_integration_env, Integer currentUserID) {
        if(currentUserID != null) {
            this.id = new HTTPRequestPathIntegerParam();
            id.setValue(currentUserID);
        }
        else {
            this.id = new HTTPRequestPathIntegerParam();
        }
        
        // The integration flag is handed to the inherited setter before any edit param is created.
        setIntegrationDevEnv(is_integration_env);
        // These key strings are the names the base class receives for each value. A typo here
        // changes the key without any compile error, and renaming a field alone does not change
        // what is sent.
        this.fb_uids = new HTTPRequestEditArrayParam("fb_uids");
        this.firstname = new HTTPRequestEditStringParam("firstname");
        this.lastname = new HTTPRequestEditStringParam("lastname");
        this.secondary_email = new HTTPRequestEditStringParam("secondary_email");
        this.is_remove_secondary_email = new HTTPRequestEditIntegerParam("is_remove_secondary_email");
        this.school_id = new HTTPRequestEditIntegerParam("school_id");
        this.school_persona_id = new HTTPRequestEditIntegerParam("school_persona_id");
        this.avatar_url = new HTTPRequestEditStringParam("avatar_url");
        this.avatar_thumb_url = new HTTPRequestEditStringParam("avatar_thumb_url");
        this.cover_photo_url = new HTTPRequestEditStringParam("cover_photo_url");
        this.looking_for = new HTTPRequestEditStringParam("looking_for");
        this.relationship_status = new HTTPRequestEditIntegerParam("relationship_status");
        this.birthdate = new HTTPRequestEditStringParam("birthdate");
        this.academic_status = new HTTPRequestEditStringParam("academic_status");
        this.year_of_graduation = new HTTPRequestEditIntegerParam("year_of_graduation");
        this.is_freshman = new HTTPRequestEditIntegerParam("is_freshman");
        this.programs_of_study = new HTTPRequestEditStringParam("programs_of_study");
        this.global_notify = new HTTPRequestEditBooleanParam("global_notify");
        this.campus_wall_notify = new HTTPRequestEditBooleanParam("campus_wall_notify");
        this.group_wall_notify = new HTTPRequestEditBooleanParam("group_wall_notify");
        this.announcement_notify = new HTTPRequestEditBooleanParam("announcement_notify");
        this.chat_notify = new HTTPRequestEditBooleanParam("chat_notify");
        this.user_cal_share = new HTTPRequestEditIntegerParam("user_cal_share");
        this.new_password = new HTTPRequestEditStringParam("new_password");
        this.current_password = new HTTPRequestEditStringParam("current_password");
        this.facebook_uid = new HTTPRequestEditLongParam("facebook_uid");
        this.latitude = new HTTPRequestEditDoubleParam("latitude");
        this.longitude = new HTTPRequestEditDoubleParam("longitude");
        this.nearby_online = new HTTPRequestEditIntegerParam("nearby_online");
        this.block = new HTTPRequestEditIntegerParam("block");
        this.unfriend = new HTTPRequestEditIntegerParam("unfriend");
        this.twitter_handler = new HTTPRequestEditStringParam("twitter_handler");
        this.instagram_handler = new HTTPRequestEditStringParam("instagram_handler");
        this.instagram_uid = new HTTPRequestEditLongParam("instagram_uid");
        this.is_membership_visible = new HTTPRequestEditIntegerParam("is_membership_visible");
        this.receive_app_social_emails = new HTTPRequestEditIntegerParam("receive_app_social_emails");
    }
    
    
    @Override
    protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> list) {
        // Only the id goes into the path list, and it is added whether or not it holds a value,
        // since nothing here skips an unset id.
        list.add(this.id);
    }
    

    @Override
    protected void fillListWithRequestEditParams(@NonNull List<AbstractHTTPRequestEditParam<?>> list) {
        // All 36 edit params built in the constructor are added here, in the same order they are
        // declared. A new field must be both constructed and added here, or the base class never
        // sees it.
        list.add(this.fb_uids);
        list.add(this.firstname);
        list.add(this.lastname);
        list.add(this.secondary_email);
        list.add(this.is_remove_secondary_email);
        list.add(this.school_id);
        list.add(this.school_persona_id);
        list.add(this.avatar_url);
        list.add(this.avatar_thumb_url);
        list.add(this.cover_photo_url);
        list.add(this.looking_for);
        list.add(this.relationship_status);
        list.add(this.birthdate);
        list.add(this.academic_status);
        list.add(this.year_of_graduation);
        list.add(this.is_freshman);
        list.add(this.programs_of_study);
        list.add(this.global_notify);
        list.add(this.campus_wall_notify);
        list.add(this.group_wall_notify);
        list.add(this.announcement_notify);
        list.add(this.chat_notify);
        list.add(this.user_cal_share);
        // Both password params are added on every call, like every other field. Which ones carry
        // values depends only on what the caller set.
        list.add(this.new_password);
        list.add(this.current_password);
        list.add(this.facebook_uid);
        list.add(this.latitude);
        list.add(this.longitude);
        list.add(this.nearby_online);
        list.add(this.block);
        list.add(this.unfriend);
        list.add(this.twitter_handler);
        list.add(this.instagram_handler);
        list.add(this.instagram_uid);
        list.add(this.is_membership_visible);
        list.add(this.receive_app_social_emails);
    }

}
