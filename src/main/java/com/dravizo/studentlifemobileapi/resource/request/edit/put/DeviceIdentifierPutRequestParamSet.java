/*
 * Builds a token-authenticated PUT request for a device identifier. The int passed to the
 * constructor fills the device_identifier_id path param, and the body carries os_ver as a string
 * plus school_id and school_persona_id as integers.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.put;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.DeviceIdentifier;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerParam;

import java.util.List;

public class DeviceIdentifierPutRequestParamSet extends AbstractPutRequestParamSet<DeviceIdentifier> {

	/**
	 * This is initialized inline, so it already exists when the constructor's first statement sets
	 * its value.
	 */
	public final HTTPRequestPathIntegerParam device_identifier_id = new HTTPRequestPathIntegerParam();
	
	public final HTTPRequestEditStringParam os_ver;
	public final HTTPRequestEditIntegerParam school_id;
	public final HTTPRequestEditIntegerParam school_persona_id;
	
	/**
	 * The three final edit params have no inline initializers, so each must be assigned here
	 * exactly once or the class will not compile.
	 */
	public DeviceIdentifierPutRequestParamSet(int deviceIdentifierId){
		this.device_identifier_id.setValue(deviceIdentifierId);
		this.os_ver = new HTTPRequestEditStringParam("os_ver");
		this.school_id = new HTTPRequestEditIntegerParam("school_id");
		this.school_persona_id = new HTTPRequestEditIntegerParam("school_persona_id");
	}
	
	@Override
	protected void fillListWithRequestEditParams(@NonNull List<AbstractHTTPRequestEditParam<?>> paramsList) {
		paramsList.add(this.os_ver);
		paramsList.add(this.school_id);
		paramsList.add(this.school_persona_id);
	}
	
	/**
	 * The id from the constructor is the only path param.
	 */
	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> params) {
		params.add(this.device_identifier_id);
	}
	
	/**
	 * Overrides the inherited authentication type to require a token, as
	 * AppConfigurationPutRequestParamSet also does.
	 */
	@Override
	public RequiredAuthenticationType getAuthenticationType() {
		return RequiredAuthenticationType.TOKEN;
	}
	
}
