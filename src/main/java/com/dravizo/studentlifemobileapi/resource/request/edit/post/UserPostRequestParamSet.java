/*
 * Collects the body parameters for a POST typed to User, with profile, school, social and
 * academic-account fields exposed as wrappers. The constructor stores the integration environment
 * flag in the parent, names every wrapper, and gives only gender a value.
 * fillListWithRequestEditParams hands all twenty-one wrappers to the parent in field order. No
 * path parameters are added, and the authentication type is reported as TOKEN. The three
 * ERROR_*_BODY constants are public strings for callers; nothing in this class reads them.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.post;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.request.AbstractHTTPRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditLongParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;

import java.util.List;

public class UserPostRequestParamSet extends AbstractPostRequestParamSet<User> {

    public final HTTPRequestEditStringParam email;
    public final HTTPRequestEditStringParam firstname;
    public final HTTPRequestEditStringParam lastname;
    /**
     * Private, unlike the other wrappers, so code outside this class cannot change the value the
     * constructor gives it.
     */
    private final HTTPRequestEditStringParam gender;
    /**
     * birthdate is a string wrapper, so its format is whatever the caller puts in.
     */
    public final HTTPRequestEditStringParam birthdate;
    public final HTTPRequestEditIntegerParam school_id;
    public final HTTPRequestEditIntegerParam school_persona_id;
    public final HTTPRequestEditStringParam password;

    public final HTTPRequestEditIntegerParam year_of_graduation;
    public final HTTPRequestEditStringParam academic_status;
    public final HTTPRequestEditIntegerParam relationship_status;
    public final HTTPRequestEditStringParam device_identifier;
    public final HTTPRequestEditIntegerParam is_permanent_account;
    public final HTTPRequestEditIntegerParam is_freshman;
    /**
     * A single string wrapper rather than an array parameter, so any list of programs has to be
     * packed into one string by the caller.
     */
    public final HTTPRequestEditStringParam programs_of_study;

    public final HTTPRequestEditStringParam twitter_handler;
    public final HTTPRequestEditStringParam instagram_handler;
    /**
     * instagram_uid is the only long wrapper in this set, so ids beyond the int range fit.
     */
    public final HTTPRequestEditLongParam instagram_uid;

    public final HTTPRequestEditIntegerParam integration_data_id;
    public final HTTPRequestEditStringParam academic_account_username;
    public final HTTPRequestEditStringParam academic_account_password;

    /**
     * Public constants for callers to compare against; this class never reads them itself.
     */
    public static final String ERROR_AGE_BODY = "age";
    public static final String ERROR_EMAIL_BODY = "email";
    public static final String ERROR_INTEGRATION_BODY = "integration";

    /**
     * Constructor
     *
     * @param integrationDevEnv
     */
    public UserPostRequestParamSet(boolean integrationDevEnv) {
        // Stores the environment flag in the parent first; none of the wrappers built after it
        // depend on it here.
        this.setIntegrationDevEnv(integrationDevEnv);

        this.email = new HTTPRequestEditStringParam("email");
        this.firstname = new HTTPRequestEditStringParam("firstname");
        this.lastname = new HTTPRequestEditStringParam("lastname");
        this.gender = new HTTPRequestEditStringParam("gender");
        // Set right after creation and never again in this class, since the field is private and
        // this class offers no setter for it.
        this.gender.setValue("O");
        this.birthdate = new HTTPRequestEditStringParam("birthdate");
        this.school_id = new HTTPRequestEditIntegerParam("school_id");
        this.school_persona_id = new HTTPRequestEditIntegerParam("school_persona_id");
        this.password = new HTTPRequestEditStringParam("password");
        this.year_of_graduation = new HTTPRequestEditIntegerParam("year_of_graduation");
        this.academic_status = new HTTPRequestEditStringParam("academic_status");
        this.relationship_status = new HTTPRequestEditIntegerParam("relationship_status");
        this.device_identifier = new HTTPRequestEditStringParam("device_identifier");
        this.is_permanent_account = new HTTPRequestEditIntegerParam("is_permanent_account");
        this.is_freshman = new HTTPRequestEditIntegerParam("is_freshman");
        this.programs_of_study = new HTTPRequestEditStringParam("programs_of_study");

        this.twitter_handler = new HTTPRequestEditStringParam("twitter_handler");
        this.instagram_handler = new HTTPRequestEditStringParam("instagram_handler");
        this.instagram_uid = new HTTPRequestEditLongParam("instagram_uid");

        this.integration_data_id = new HTTPRequestEditIntegerParam("integration_data_id");
        this.academic_account_username = new HTTPRequestEditStringParam("academic_account_username");
        this.academic_account_password = new HTTPRequestEditStringParam("academic_account_password");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void fillListWithRequestEditParams(@NonNull List<AbstractHTTPRequestEditParam<?>> list) {
        // Follows the field declarations and includes gender, even though callers cannot set it; a
        // new field must be added here to reach the parent.
        list.add(this.email);
        list.add(this.firstname);
        list.add(this.lastname);
        list.add(this.gender);
        list.add(this.birthdate);
        list.add(this.school_id);
        list.add(this.school_persona_id);
        list.add(this.password);
        list.add(this.year_of_graduation);
        list.add(this.academic_status);
        list.add(this.relationship_status);
        list.add(this.device_identifier);
        list.add(this.is_permanent_account);
        list.add(this.is_freshman);
        list.add(this.programs_of_study);

        list.add(this.twitter_handler);
        list.add(this.instagram_handler);
        list.add(this.instagram_uid);

        list.add(this.integration_data_id);
        list.add(this.academic_account_username);
        list.add(this.academic_account_password);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> list) {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public AbstractHTTPRequestParamSet.RequiredAuthenticationType getAuthenticationType() {
        // Overrides the parent so this request declares TOKEN as its required authentication.
        return AbstractHTTPRequestParamSet.RequiredAuthenticationType.TOKEN;
    }

}
