/*
 * Builds a PUT request for an academic account: the account id goes into the URL path, and
 * school_id, account_username and account_password go into the body. The one-argument constructor
 * leaves the id null and sets nsRequest.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.put;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.AcademicAccount;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerParam;

import java.util.List;

public class AcademicAccountPutRequestParamSet extends AbstractPutRequestParamSet<AcademicAccount>{

	private final HTTPRequestPathIntegerParam academic_account_id;
	
	public final HTTPRequestEditIntegerParam school_id;
	public final HTTPRequestEditStringParam account_username;
	public final HTTPRequestEditStringParam account_password;
	
	/**
	 * Passes a null id to the other constructor, so the path param's value is null, and then sets
	 * nsRequest to true; the two-argument constructor leaves nsRequest untouched.
	 */
	public AcademicAccountPutRequestParamSet(boolean integrationDevEnv){
		this(integrationDevEnv, null);
		this.nsRequest = true;
	}
	
	/**
	 * Stores the integration flag through setIntegrationDevEnv and creates all four params;
	 * academicAccountId only seeds the path param. Every final field must be assigned here, since
	 * none has an inline initializer.
	 */
	public AcademicAccountPutRequestParamSet(boolean integrationDevEnv, @NonNull Integer academicAccountId){
		this.setIntegrationDevEnv( integrationDevEnv);
		this.academic_account_id = new HTTPRequestPathIntegerParam();
		this.school_id = new HTTPRequestEditIntegerParam("school_id");
		this.academic_account_id.setValue( academicAccountId);
		this.account_username = new HTTPRequestEditStringParam("account_username");
		this.account_password = new HTTPRequestEditStringParam("account_password");
	}
	
	@Override
	protected void fillListWithRequestEditParams(@NonNull List<AbstractHTTPRequestEditParam<?>> paramsList) {
		paramsList.add(this.school_id);
		paramsList.add(this.account_username);
		paramsList.add(this.account_password);
	}
	
	/**
	 * The id is the only path param, and its value is null when the one-argument constructor built
	 * the object.
	 */
	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> params) {
		params.add(this.academic_account_id);
	}
	
}
