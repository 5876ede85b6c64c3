/*
 * Builds the edit parameters for a POST that syncs a school course integration for an academic
 * account. The constructor first passes the dev flag to the inherited setIntegrationDevEnv, then
 * fills the account id. The password fields and auto_join_group are left for the caller to set.
 * Success is expected as HTTP 200 for this request.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.post;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.SchoolCourseSync;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;

import java.net.HttpURLConnection;
import java.util.List;

/**
 * integration sync POST SchoolCourseIntegrationSyncPostRequestParamSet.java
 */
public class SchoolCourseIntegrationSyncPostRequestParamSet extends AbstractPostRequestParamSet<SchoolCourseSync> {

	// ////////////////
	// Fields
	// ////////////////

	// Edit Params
	private final HTTPRequestEditIntegerParam academic_account_id;
	/**
	 * The three password fields and auto_join_group are public and start without values.
	 * academic_account_id is private and can only be set through the constructor.
	 */
	public final HTTPRequestEditStringParam password_ciphertext;
	public final HTTPRequestEditStringParam account_password;
	public final HTTPRequestEditStringParam temp_password;
	public final HTTPRequestEditIntegerParam auto_join_group;

	public SchoolCourseIntegrationSyncPostRequestParamSet(boolean dev, int academicAccountID) {
		// The environment flag is set before any param is created, so the choice of integration
		// environment is fixed at construction.
		this.setIntegrationDevEnv(dev);
		this.academic_account_id = new HTTPRequestEditIntegerParam("academic_account_id");
		this.academic_account_id.setValue(academicAccountID);
		this.password_ciphertext = new HTTPRequestEditStringParam("password_ciphertext");
		this.account_password = new HTTPRequestEditStringParam("account_password");
		this.temp_password = new HTTPRequestEditStringParam("temp_password");
		this.auto_join_group = new HTTPRequestEditIntegerParam("auto_join_group");
	}

	// ////////////////
	// From Abstract Parent
	// ////////////////

	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> curParams) {
		// no path params
	}

	/**
	 * All five edit params are sent in this order, including any password field the caller never
	 * filled.
	 */
	@Override
	protected void fillListWithRequestEditParams(@NonNull List<AbstractHTTPRequestEditParam<?>> curParams) {
		curParams.add(this.academic_account_id);
		curParams.add(this.password_ciphertext);
		curParams.add(this.account_password);
		curParams.add(this.temp_password);
		curParams.add(this.auto_join_group);
	}

	@Override
	public int getExpectedHttpResponseCodeForSuccess() {
		// Only a 200 response counts as success here, so a 201 Created would not match.
		return HttpURLConnection.HTTP_OK;
	}

}
