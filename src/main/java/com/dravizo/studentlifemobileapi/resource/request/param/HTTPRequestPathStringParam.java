/*
 * Path parameter holding a String, URL-encoded as UTF-8 by its base class.
 */
package com.dravizo.studentlifemobileapi.resource.request.param;

public class HTTPRequestPathStringParam extends AbstractHTTPRequestPathParam<String>{

}
