package com.dravizo.studentlifemobileapi.resource.request;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.studentlifemobileapi.resource.factory.ResourceFactory;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringIntegerParam;
import com.squareup.okhttp.MediaType;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

/**
 * Skeletal class describing a request. Implementers should implement
 * the method declared to specified what params can be set in the request.<br>
 * This represents a HTTP request definition of the request done to the backend
 * API. For this request, we need to know : - the path :
 * getResourcePath() and getPathParams() - the Query String :
 * getQueryStringParams() - the HTTP status code expected:
 * getExpectedHttpResponseCodeForSuccess(). Any other code will be an error from
 * the request.
 */
public abstract class AbstractHTTPRequestParamSet<T extends AbstractResource> {

	// define the authentication type needed for a request
	// SESSION: the classic cookie session
	// TOKEN: a query string param that required no user authentication
	public static enum RequiredAuthenticationType {
		SESSION,
		TOKEN;
	}


	/**
	 * Shared by every request that builds a JSON body.
	 */
	protected static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");



	/**
	 * Integration or production mode for the request
	 * - by default (null), no integration_env_status param is sent
	 * - otherwise it is sent as the integration_env_status query string param
	 * Use the setIntegrationDevEnv() to change the mode
	 */
	@Nullable
	private Integer integrationEnvStatus = null;

	/**
	 * Non secure request : used for public resource. Authentication will not be
	 * checked when calling the resource.
	 */
	protected boolean nsRequest = false;

	/**
	 * Define the complete URL of the request. Implementers should
	 * override this method only if some specific hard-coded path should be set
	 * for the request. In other cases, implementers should use
	 * getResourcePath() method.
	 * 
	 * @return the full URL of the request, or null by default
	 */
	@Nullable
	public String getFullHttpURLOverride() {
		return null;
	}

	/**
	 * Fill the list with the query string parameters. It is
	 * implementer responsibility to set the parameters values as it sees
	 * fits.<br>
	 * The integration parameter, if set, is appended after these parameters.<br>
	 * The getQueryStringParams() method will generate the query from the
	 * provided list
	 * 
	 * @param queryStringParams
	 *            list to be filled
	 */
	protected abstract void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> queryStringParams);

	/**
	 * Fill the list with the request path parameters. It is implementer
	 * responsibility to set the parameters value as it sees fits.<br>
	 * The getPathParams() method will generate the path from the
	 * provided list
	 * 
	 * @param paths
	 *            list to be filled
	 */
	protected abstract void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> paths);

	/**
	 * Provide the type of authentication required for the request.
	 * 
	 * @return RequiredAuthenticationType.TOKEN for non secure requests,
	 *         RequiredAuthenticationType.SESSION otherwise.
	 */
	public RequiredAuthenticationType getAuthenticationType() {
		// Non-secure requests use the token and everything else uses the session.
		// isAuthenticationNeeded() relies on this mapping.
		return this.isNSRequest() ? RequiredAuthenticationType.TOKEN : RequiredAuthenticationType.SESSION;
	}

	/**
	 * @return The expected success http response code for the request.
	 */
	public abstract int getExpectedHttpResponseCodeForSuccess();

	/**
	 * @return the resource class given as type argument of the direct superclass
	 */
	private Class<T> getResultingResourceClass() {
		// Reads the type argument of the direct superclass only.
		// AcademicAccountDeleteRequestParamSet extends
		// AbstractDeleteByIntIdRequestParamSet<AcademicAccount>, so this yields AcademicAccount. A
		// subclass of that class which gives no type argument of its own has a non-parameterized
		// superclass, and the cast throws ClassCastException.
		return (Class<T>) ((ParameterizedType) this.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
	}

	/**
	 * Internal use only.<br>
	 * Build the request path parameters string. Already encoded and ready to be
	 * appended to the URL.
	 * 
	 * @return A string of format subValue1/subValue2 (ie: ./users/subValue1)
	 */
	public String getPathParams() {
		StringBuilder requestPathParamsBuilder = new StringBuilder();

		// Path params are taken in the order the implementer added them. The first one with a
		// non-null string wins and the rest are ignored. An empty list gives "".
		for(AbstractHTTPRequestPathParam<?> value : this.getPathParamsList()) {
			String asString = value.paramToString();
			if(asString != null) {
				requestPathParamsBuilder.append(asString);
				// only allow one path param
				break;
			}
		}

		return requestPathParamsBuilder.toString();
	}

	/**
	 * Internal use only.<br>
	 * Build the request query string. Already encoded and ready to be
	 * appended to the URL.
	 * 
	 * @return A string of format ?param1=1&param2=2
	 */
	public String getQueryStringParams() {

		StringBuilder queryStringParamsBuilder = new StringBuilder();

		// append every set param
		for(AbstractHTTPRequestQueryStringParam<?> httpRequestParam : this.getQueryStringParamsList()) {
			// get the toString of the param
			String asString = httpRequestParam.paramToString();

			if(asString != null) {
				// Params whose string is null (not set) are skipped. The rest are concatenated in
				// list order with no separator added here, so each param's string carries its own
				// prefix.
				queryStringParamsBuilder.append(asString);
			}
		}

		return queryStringParamsBuilder.toString();
	}

	/**
	 * @return the complete resource path of the request (ie: /users)
	 */
	public final String getResourcePath() {
		String resourcePath = ResourceFactory.getResourcePath(this.getResultingResourceClass());
		// An unknown resource class gives an empty path rather than null, so URL concatenation
		// never sees "null".
		if(resourcePath == null) {
			return "";
		}
		// The path must start with a single leading character, which is dropped: "/users" becomes
		// "/ns_users".
		if(this.isNSRequest()) {
			// add ns_ prefix to path
			resourcePath = "/ns_" + resourcePath.substring(1, resourcePath.length());
		}
		return resourcePath;
	}

	/**
	 * 
	 * @return true if the request needs authentication, false otherwise.
	 */
	public final boolean isAuthenticationNeeded() {
		// True exactly when nsRequest is false.
		return RequiredAuthenticationType.SESSION.equals(this.getAuthenticationType());
	}

	private boolean isNSRequest() {
		return this.nsRequest;
	}

	/**
	 * Sets the integration or production mode for the request.
	 * 
	 * @param integrationDevEnv
	 *            to be set, not null
	 */
	protected final void setIntegrationDevEnv(@NonNull final Boolean integrationDevEnv) {
		// Inverted mapping: true stores 0, false stores 1. Once called, the param is always sent;
		// it is never reset to null.
		this.integrationEnvStatus = !Boolean.TRUE.equals(integrationDevEnv) ? 1 : 0;
	}


	/*
	 * PRIVATE METHODS
	 */

	/**
	 * @return all the path parameters for the request
	 */
	private List<AbstractHTTPRequestPathParam<?>> getPathParamsList() {
		List<AbstractHTTPRequestPathParam<?>> list = new ArrayList<AbstractHTTPRequestPathParam<?>>();

		this.fillListWithRequestPathParams(list);

		return list;
	}

	/**
	 * @return all the query string parameters for the request
	 */
	private List<AbstractHTTPRequestQueryStringParam<?>> getQueryStringParamsList() {
		List<AbstractHTTPRequestQueryStringParam<?>> list = new ArrayList<AbstractHTTPRequestQueryStringParam<?>>();

		// The subclass params come first and the integration param is always appended last, so
		// implementers never add it themselves.
		this.fillListWithRequestQueryStringParams(list);

		if(this.integrationEnvStatus != null) {
			HTTPRequestQueryStringIntegerParam integration = new HTTPRequestQueryStringIntegerParam("integration_env_status");
			integration.setValue(this.integrationEnvStatus);
			list.add(integration);
		}

		return list;
	}

	/*
	 * Object method override
	 */

	@Override
	public String toString() {
		// With an override URL set, the path and query params are not shown, since they play no
		// part in that URL.
		String overridePath = this.getFullHttpURLOverride();
		if(overridePath == null) {
			return "| request path params : " + this.getPathParams() + "\n" //
					+ "| request query params : " + this.getQueryStringParams();
		}
		else {
			return "| request overriden path: " + overridePath;
		}
	}
}
