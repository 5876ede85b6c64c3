package com.dravizo.studentlifemobileapi;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * Raw HTTP response of a WebService call made by SLMAPI
 *
 */
public class SLMAPIHTTPRequestResponse {

	public static final int HTTP_STATUS_CODE_OK = 200;
	public static final int HTTP_STATUS_CODE_CREATED = 201;
	public static final int HTTP_STATUS_CODE_NO_CONTENT = 204;

	public static final int HTTP_STATUS_CODE_UNAUTHORIZED = 401;					//Unauthorized - The request requires user authentication
	public static final int HTTP_STATUS_CODE_FORBIDDEN = 403;						//Forbidden - The server refused to authorize the request, request authenticated but not enough privilege
	public static final int HTTP_STATUS_CODE_NOT_FOUND = 404;						//Not Found - The requested resource could not be found
	public static final int HTTP_STATUS_CODE_CONFLICT = 409;						//Conflict - The request could not be completed because of a conflict with the current state of the resource
	public static final int HTTP_STATUS_CODE_SERVICE_UNAVAILABLE = 503;				//Service unavailable
	public static final int HTTP_STATUS_CODE_SERVER_ERROR = 504;					//Server error

	/**
	 * Negative codes are internal values, not HTTP statuses. They mark calls that got no HTTP
	 * status or whose result could not be parsed.
	 */
	public static final int HTTP_STATUS_CODE_NETWORK = -1;							//Network error
	public static final int HTTP_STATUS_CODE_PARSING = -2;							//Internal parsing error

	public static final String HTTP_MESSAGE_BODY_FORBIDDEN = "Forbidden";						//Normal bad credentials
	public static final String HTTP_MESSAGE_BODY_USERNAME = "username";
	public static final String HTTP_MESSAGE_BODY_ACCOUNT_DATA = "account_data";



	/** the initially calculated http query URL for this request */
	public final String initialQueryURL;
	public final int responseCode;
	@NonNull
	public final Map<String, String> responseHeadersMap;
	/**
	 * The body may be null, so callers should compare with "literal".equals(body) or check for
	 * null first.
	 */
	@Nullable
	public final String responseBody;
	

	public SLMAPIHTTPRequestResponse(String _initialQueryURL, int _responseCode, @Nullable Map<String, String> _responseHeadersMap, @Nullable String _responseBody) {
		super();
		this.initialQueryURL = _initialQueryURL;
		this.responseCode = _responseCode;
		// A null map is replaced with an empty HashMap so the @NonNull field always holds a map. A
		// non-null map is stored as the same reference.
		this.responseHeadersMap = (_responseHeadersMap == null ? new HashMap<String, String>() : _responseHeadersMap);
		this.responseBody = _responseBody;
	}
}
