/*
 * Path parameter holding an Integer, URL-encoded by its base class.
 */
package com.dravizo.studentlifemobileapi.resource.request.param;

public class HTTPRequestPathIntegerParam extends AbstractHTTPRequestPathParam<Integer>{

}
