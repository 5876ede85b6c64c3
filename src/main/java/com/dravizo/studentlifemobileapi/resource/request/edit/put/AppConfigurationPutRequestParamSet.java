/*
 * Builds a PUT request for the app configuration with no path params. A lang value goes into the
 * query string, and five body fields go into the body: school_id, three integer values named for
 * password reset and verification email, and email. It requires token authentication.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.put;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.AppConfiguration;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringStringParam;

import java.util.List;

public class AppConfigurationPutRequestParamSet extends AbstractPutRequestParamSet<AppConfiguration>{

	/**
	 * lang is the only query-string param and is added by fillListWithRequestQueryStringParams;
	 * like the body params, it is created with its wire name.
	 */
	public final HTTPRequestQueryStringStringParam lang = new HTTPRequestQueryStringStringParam("lang");

	/**
	 * All params are initialized inline, so the implicit no-argument constructor yields every
	 * param created, with no value set by this class.
	 */
	public final HTTPRequestEditIntegerParam school_id = new HTTPRequestEditIntegerParam("school_id");
	public final HTTPRequestEditIntegerParam reset_password = new HTTPRequestEditIntegerParam("reset_password");
	public final HTTPRequestEditIntegerParam force_reset_password = new HTTPRequestEditIntegerParam("force_reset_password");
	public final HTTPRequestEditIntegerParam request_verification_email = new HTTPRequestEditIntegerParam(
		"request_verification_email");
	public final HTTPRequestEditStringParam email = new HTTPRequestEditStringParam("email");

	@Override
	protected void fillListWithRequestEditParams(@NonNull List<AbstractHTTPRequestEditParam<?>> paramsList) {
		paramsList.add(this.school_id);
		paramsList.add(this.reset_password);
		paramsList.add(this.force_reset_password);
		paramsList.add(this.request_verification_email);
		paramsList.add(this.email);
	}

	/**
	 * This override is empty, so no id or other value is added to the URL path.
	 */
	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> params) {

	}

	@Override
	protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> params) {
		params.add(this.lang);
	}

	/**
	 * Most PUT sets here inherit the default authentication type, but this one demands TOKEN
	 * authentication.
	 */
	@Override
	public RequiredAuthenticationType getAuthenticationType() {
		return RequiredAuthenticationType.TOKEN;
	}

}
