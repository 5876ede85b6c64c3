/*
 * Sends the app's calls to a REST web service through one shared OkHttp client and turns the
 * answers into typed resources. Each protected entry point builds a URL from the bridge properties
 * and a request parameter set, adds an Authorization header chosen by the request's authentication
 * type, and runs the call synchronously in buildAndExecuteHttpRequest. That method catches every
 * failure and packs code, headers and body into an SLMAPIHTTPRequestResponse, with code -1 when no
 * response code was read. Callers compare the code with the expected success code, parse the body
 * with ResourceFactory, and return an SLMAPIRequestResponse whose resource is null on any failure
 * and whose raw code becomes -2 when parsing threw.
 */
package com.dravizo.studentlifemobileapi;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.logs.OLLLogsManager;
import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.studentlifemobileapi.resource.PaginatedResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.Session;
import com.dravizo.studentlifemobileapi.resource.factory.ResourceFactory;
import com.dravizo.studentlifemobileapi.resource.request.AbstractHTTPRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.delete.AbstractDeleteRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.AbstractPostRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.AbstractPutRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.AbstractGetRequestParamSet;
import com.dravizo.utils.Utils;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no per-call state: apart from the shared client, every method works only from its
 * arguments and the bridge properties, so calls do not depend on each other's order.
 */
public class SLMAPIWebServiceCaller {

    /**
     * Every request sets this single header; the value prefix selects the scheme, "OSess" for a
     * session id and "OToke" for the API key, optionally followed by credentials.
     */
    private static final String AUTHORIZATION_HEADER_NAME = "Authorization";
    /**
     * Header read on paginated list responses and handed unparsed to
     * PaginatedResourcesListResource.
     */
    private static final String PAGINATION_LINKS_HEADER_NAME = "Link";

    /**
     * Source of the service base URL, the app version sent as the ver parameter and the API key
     * used in token headers.
     */
    private final SLMAPIBridgeProperties bridgeProperties;

    /**
     * One client is created per caller and reused for every request it sends; the field is
     * package-private, so classes in the same package can reach it.
     */
    final OkHttpClient okHttpClient;

    /**
     * Only builds the client; no network access happens until one of the request methods is
     * called.
     */
    protected SLMAPIWebServiceCaller(final SLMAPIBridgeProperties bridgeProperties) {
        this.bridgeProperties = bridgeProperties;
        this.okHttpClient = new OkHttpClient();
    }


    /**
     * See {@link #authenticate(String, String, Integer)}
     */
    private SLMAPIRequestResponse<Session> authenticateRun(final String username, final String password, final Integer schoolId) {

        // The URL is the base URL plus the Session resource path, followed by ver and an optional
        // school_id; unlike buildQueryStringParams it adds no lang parameter.
        final StringBuilder fullQueryURL = new StringBuilder();
        fullQueryURL.append(this.bridgeProperties.getServiceURL());
        fullQueryURL.append(ResourceFactory.getResourcePath(Session.class));
        fullQueryURL.append("?ver=");
        fullQueryURL.append(this.bridgeProperties.getAppVersion());
        // A null school id leaves the parameter out entirely, so the URL ends at the ver value.
        if (schoolId != null) {
            fullQueryURL.append("&school_id=");
            fullQueryURL.append(schoolId);
        }

        final Request.Builder query = new Request.Builder()
                .url(fullQueryURL.toString());

        // Credentials travel in the header as API key, username and password joined by colons
        // after the "OToke" prefix; no request body carries them.
        query.header(AUTHORIZATION_HEADER_NAME, "OToke " + this.bridgeProperties.getAPIKey() + ":" + username + ":" + password);

        //No request content
        query.post(RequestBody.create(null, new byte[0]));

        // OkHttp's builder requires a body for POST, which is why an empty byte array was attached
        // above.
        final SLMAPIHTTPRequestResponse rawHttpResponse = this.buildAndExecuteHttpRequest(query);

        // Only 201 counts as a successful login; any other code, including -1 when the call
        // failed, falls through to a null session with the raw response left as received.
        if (rawHttpResponse.responseCode == 201) {
            // The Session constructor parses the body; any Throwable it raises turns the result
            // into an internal error with code -2 while keeping URL, headers and body for logging.
            try {
                //Try to instantiate the session, will throw an error if could not be instantiated
                final Session session = new Session(rawHttpResponse.responseBody);
                return new SLMAPIRequestResponse<Session>(session, rawHttpResponse);
            } catch (final Throwable e) {
                //Error setting the session id, considered as internal error
                return new SLMAPIRequestResponse<Session>(null, new SLMAPIHTTPRequestResponse(rawHttpResponse.initialQueryURL, -2, rawHttpResponse.responseHeadersMap, rawHttpResponse.responseBody));
            }
        }

        //Not a 201 response code, considered as error
        return new SLMAPIRequestResponse<Session>(null, rawHttpResponse);
    }

    /**
     * Never throws: every failure is logged and reported through the returned code, so callers
     * only need to inspect responseCode. The call runs on the calling thread and blocks until the
     * body has been fully read.
     */
    private SLMAPIHTTPRequestResponse buildAndExecuteHttpRequest(final Request.Builder query) {

        final Request request = query.build();

        Map<String, String> responseHeadersMap = null;
        String responseBody = null;
        // Stays -1 when execute() throws before a response exists; in that case headers and body
        // also stay null.
        int responseCode = -1;
        try {
            // Because responseCode is set before headers and body are read, a failure while
            // reading the body gives a real status code with a null body, which the parsing
            // callers then report as -2.
            final Response okHttpResponse = this.okHttpClient.newCall(request).execute();
            responseCode = okHttpResponse.code();
            responseHeadersMap = getOKHttpResponseHeadersMap(okHttpResponse);

            // string() reads the whole body into memory, which also lets the call be finished
            // before the response is returned.
            responseBody = okHttpResponse.body().string();

        } catch (final Throwable exception) {
            OLLLogsManager.logPrintln(OLLLogsManager.LogCategory.WS_API_CALLS, "SLMAPIHTTPRequestResponse.executeHttpQuery - Exception occurred in HTTP Query: " + exception.getMessage(), true);
        }

        // The URL comes from the built request, not the response, so it is available even when the
        // call failed.
        final URL initialQueryURL = request.url();

        // An absent URL is recorded as an empty string so log output never has to handle null
        // here.
        return new SLMAPIHTTPRequestResponse(initialQueryURL == null ? "" : initialQueryURL.toString(), responseCode, responseHeadersMap, responseBody);
    }

    /**
     * Builds base URL + resource path + path params + query string. With resource path "/news",
     * path params "/5" and query params "&page=2" the result is base +
     * "/news/5?ver=V&lang=L&page=2", where V is the app version and L the system language.
     */
    private String buildQueryHttpUrl(@NonNull final AbstractHTTPRequestParamSet<?> requestResponse) {
        final String fullHttpURLOverride = requestResponse.getFullHttpURLOverride();
        // A non-null override is used exactly as given, so it gets no ver or lang parameter and no
        // path params.
        if (fullHttpURLOverride == null) {
            return this.bridgeProperties.getServiceURL() + requestResponse.getResourcePath() + requestResponse.getPathParams() + this.buildQueryStringParams(requestResponse);
        }
        return fullHttpURLOverride;
    }

    private <T extends AbstractResource> String buildQueryStringParams(final AbstractHTTPRequestParamSet<T> requestResponse) {
        // The request's own parameters are appended directly after the language value, so each one
        // needs its own leading separator to form a separate parameter.
        return "?ver=" + this.bridgeProperties.getAppVersion() + "&lang=" + Utils.getSystemLangage() + requestResponse.getQueryStringParams();
    }

    private <T extends AbstractResource> SLMAPIHTTPRequestResponse getDeleteQueryResponse(final String sessionId, final AbstractDeleteRequestParamSet<T> requestResponse) {

        // Same URL rules as the other verbs, including the override case.
        final String queryUrl = this.buildQueryHttpUrl(requestResponse);

        // The header value is "OSess" plus the session id for SESSION, the bare API key token for
        // TOKEN, and an empty string for any other authentication type; the session id argument is
        // ignored unless the type is SESSION.
        final Request.Builder query = new Request.Builder()
                .url(queryUrl);

        //setup authorization header
        query.header(AUTHORIZATION_HEADER_NAME, AbstractHTTPRequestParamSet.RequiredAuthenticationType.SESSION.equals(requestResponse.getAuthenticationType()) ? sessionIdToAuthHeaderValue(sessionId) : AbstractHTTPRequestParamSet.RequiredAuthenticationType.TOKEN.equals(requestResponse.getAuthenticationType()) ? this.getTokenAuthHeaderValue() : "");

        query.delete();

        return this.buildAndExecuteHttpRequest(query);
    }

    /**
     * The header choice is the same as for delete; GET sends no body.
     */
    private <T extends AbstractResource> SLMAPIHTTPRequestResponse getGetQueryResponse(final String sessionId, final AbstractGetRequestParamSet<T> requestResponse) {

        final String queryUrl = this.buildQueryHttpUrl(requestResponse);

        final Request.Builder query = new Request.Builder().url(queryUrl);

        //setup authorization header
        query.header(AUTHORIZATION_HEADER_NAME, AbstractHTTPRequestParamSet.RequiredAuthenticationType.SESSION.equals(requestResponse.getAuthenticationType()) ? sessionIdToAuthHeaderValue(sessionId) : AbstractHTTPRequestParamSet.RequiredAuthenticationType.TOKEN.equals(requestResponse.getAuthenticationType()) ? this.getTokenAuthHeaderValue() : "");

        query.get();

        return this.buildAndExecuteHttpRequest(query);
    }

    /**
     * Copies the response headers into a plain map keyed by the names as received, for callers
     * that look headers up later.
     */
    @Nullable
    private Map<String, String> getOKHttpResponseHeadersMap(@Nullable final Response okHttpResponse) {
        // A null response gives a null map rather than an empty one, so readers of
        // responseHeadersMap must allow for null.
        if (okHttpResponse == null) {
            return null;
        }
        final Map<String, String> headersMap = new HashMap<>();
        try {
            final Headers headers = okHttpResponse.headers();
            // A missing headers object also yields null, while an exception during the copy yields
            // whatever was copied so far.
            if (headers == null) {
                return null;
            }
            // OkHttp's get returns the last value of a repeated header, so only one value per name
            // survives.
            for (final String headerName : headers.names()) {
                headersMap.put(headerName, headers.get(headerName));
            }
        } catch (final Throwable e) {
            // Copy errors are printed and swallowed so a bad header never fails the whole request.
            e.printStackTrace();
        }
        return headersMap;
    }

    /**
     * The body comes from the request parameter set, which decides its content and media type.
     */
    private <T extends AbstractResource> SLMAPIHTTPRequestResponse getPostQueryResponse(final String sessionId, final AbstractPostRequestParamSet<T> requestResponse) {

        final String queryUrl = this.buildQueryHttpUrl(requestResponse);

        final Request.Builder query = new Request.Builder().url(queryUrl);

        //setup authorization header
        query.header(AUTHORIZATION_HEADER_NAME, AbstractHTTPRequestParamSet.RequiredAuthenticationType.SESSION.equals(requestResponse.getAuthenticationType()) ? sessionIdToAuthHeaderValue(sessionId) : AbstractHTTPRequestParamSet.RequiredAuthenticationType.TOKEN.equals(requestResponse.getAuthenticationType()) ? this.getTokenAuthHeaderValue() : "");

        // OkHttp rejects POST without a body, so getRequestBody must not return null here.
        query.post(requestResponse.getRequestBody());

        return this.buildAndExecuteHttpRequest(query);
    }


    /**
     * Identical to the POST path except for the HTTP method.
     */
    private <T extends AbstractResource> SLMAPIHTTPRequestResponse getPutQueryResponse(final String sessionId, final AbstractPutRequestParamSet<T> requestResponse) {

        final String queryUrl = this.buildQueryHttpUrl(requestResponse);

        final Request.Builder query = new Request.Builder().url(queryUrl);

        //setup authorization header
        query.header(AUTHORIZATION_HEADER_NAME, AbstractHTTPRequestParamSet.RequiredAuthenticationType.SESSION.equals(requestResponse.getAuthenticationType()) ? sessionIdToAuthHeaderValue(sessionId) : AbstractHTTPRequestParamSet.RequiredAuthenticationType.TOKEN.equals(requestResponse.getAuthenticationType()) ? this.getTokenAuthHeaderValue() : "");

        // As with POST, OkHttp needs a non-null body for PUT.
        query.put(requestResponse.getRequestBody());

        return this.buildAndExecuteHttpRequest(query);
    }

    /**
     * Token scheme without user credentials, used by requests whose authentication type is TOKEN.
     */
    private String getTokenAuthHeaderValue() {
        return "OToke " + this.bridgeProperties.getAPIKey();
    }

    /**
     * A null session id yields the text "OSess null" through string concatenation.
     */
    private static String sessionIdToAuthHeaderValue(final String sessionId) {
        return "OSess " + sessionId;
    }


    /**
     * Authenticates a user against the server
     * 
     * @param username username of the user
     * @param password the user password
     * @return {@link SLMAPIRequestResponse} containing the user {@link Session}, containing the session id or a {@link SLMAPIHTTPRequestResponse} message on error
     */
    protected SLMAPIRequestResponse<Session> authenticate(final String username, final String password, final Integer schoolId) {
        // Runs synchronously on the caller's thread.
        return this.authenticateRun(username, password, schoolId);
    }

    /**
     * Never parses the body, so the resource is null even on success; callers decide success from
     * rawHttpResponse.responseCode alone.
     */
    @NonNull
    protected <T extends AbstractResource> SLMAPIRequestResponse<T> deleteResource(final String sessionId, final AbstractDeleteRequestParamSet<T> request) {

        final SLMAPIHTTPRequestResponse rawHttpResposne = this.getDeleteQueryResponse(sessionId, request);

        final SLMAPIRequestResponse<T> result = new SLMAPIRequestResponse<>(null, rawHttpResposne);

        //return the result
        return result;

    }

    /**
     * The body is parsed as a list of resourceClass items, and the raw Link header is kept
     * alongside them for paging; T only types the request and is unrelated to R.
     */
    @NonNull
    protected <T extends AbstractResource, R extends AbstractResource> SLMAPIRequestResponse<PaginatedResourcesListResource<R>> getPaginatedResourceList(final String sessionId, final Class<R> resourceClass, final AbstractGetRequestParamSet<T> request) {

        final SLMAPIHTTPRequestResponse rawHttpResposne = this.getGetQueryResponse(sessionId, request);

        try {
            // Success means exactly the code the request declares, not any 2xx code.
            if (rawHttpResposne.responseCode == request.getExpectedHttpResponseCodeForSuccess()) {

                // If the header map is null this throws, and the catch below reports it as an
                // internal error with code -2; an absent Link header just gives null.
                final String paginationLinks = rawHttpResposne.responseHeadersMap.get(PAGINATION_LINKS_HEADER_NAME);

                //Build the result
                return new SLMAPIRequestResponse<PaginatedResourcesListResource<R>>(new PaginatedResourcesListResource<>(ResourceFactory.createResourcesListFromJSON(resourceClass, rawHttpResposne.responseBody), paginationLinks), rawHttpResposne);
            }

            //not the expected response code
            return new SLMAPIRequestResponse<>(null, rawHttpResposne);

        } catch (final Throwable e) {
            // Parse failures are printed, then returned as code -2 with the original URL, headers
            // and body kept so the response can still be logged.
            e.printStackTrace();
            //Response could not be read, considered as internal error
            return new SLMAPIRequestResponse<>(null, new SLMAPIHTTPRequestResponse(rawHttpResposne.initialQueryURL, -2, rawHttpResposne.responseHeadersMap, rawHttpResposne.responseBody));
        }
    }


    /**
     * Parses the body as a single object of resourceClass when the code matches; all other codes
     * return a null resource with the raw response unchanged.
     */
    @NonNull
    protected <T extends AbstractResource, R extends AbstractResource> SLMAPIRequestResponse<R> getResource(final String sessionId, final Class<R> resourceClass, final AbstractGetRequestParamSet<T> request) {
        final SLMAPIHTTPRequestResponse rawHttpResposne = this.getGetQueryResponse(sessionId, request);

        try {
            // A code of -1 from a failed call never equals the expected code, so it takes the
            // null-resource path rather than the -2 path.
            if (rawHttpResposne.responseCode == request.getExpectedHttpResponseCodeForSuccess()) {

                //Build the result
                return new SLMAPIRequestResponse<>(ResourceFactory.createResourceFromJSON(resourceClass, rawHttpResposne.responseBody), rawHttpResposne);
            }

            //not the expected response code
            return new SLMAPIRequestResponse<>(null, rawHttpResposne);

        } catch (final Throwable e) {
            e.printStackTrace();
            //Response could not be read, considered as internal error
            return new SLMAPIRequestResponse<>(null, new SLMAPIHTTPRequestResponse(rawHttpResposne.initialQueryURL, -2, rawHttpResposne.responseHeadersMap, rawHttpResposne.responseBody));
        }
    }

    /**
     * Same flow as getResource, but the body is parsed as a JSON list and wrapped without
     * pagination data.
     */
    @NonNull
    protected <T extends AbstractResource, R extends AbstractResource> SLMAPIRequestResponse<ResourcesListResource<R>> getResourceList(final String sessionId, final Class<R> resourceClass, final AbstractGetRequestParamSet<T> request) {

        final SLMAPIHTTPRequestResponse rawHttpResposne = this.getGetQueryResponse(sessionId, request);

        try {
            if (rawHttpResposne.responseCode == request.getExpectedHttpResponseCodeForSuccess()) {
                //Build the result
                return new SLMAPIRequestResponse<>(new ResourcesListResource<>(ResourceFactory.createResourcesListFromJSON(resourceClass, rawHttpResposne.responseBody)), rawHttpResposne);
            }

            //not the expected response code
            return new SLMAPIRequestResponse<>(null, rawHttpResposne);

        } catch (final Throwable e) {
            e.printStackTrace();
            //Response could not be read, considered as internal error
            return new SLMAPIRequestResponse<>(null, new SLMAPIHTTPRequestResponse(rawHttpResposne.initialQueryURL, -2, rawHttpResposne.responseHeadersMap, rawHttpResposne.responseBody));
        }
    }

    /**
     * A POST whose answer is a single resource; the success code to compare with is set by the
     * request, for example 201 or 200.
     */
    @NonNull
    protected <T extends AbstractResource, R extends AbstractResource> SLMAPIRequestResponse<R> postResource(final String sessionId, final Class<R> resourceClass, final AbstractPostRequestParamSet<T> request) {
        final SLMAPIHTTPRequestResponse rawHttpResposne = this.getPostQueryResponse(sessionId, request);

        try {
            if (rawHttpResposne.responseCode == request.getExpectedHttpResponseCodeForSuccess()) {
                //Build the result
                return new SLMAPIRequestResponse<>(ResourceFactory.createResourceFromJSON(resourceClass, rawHttpResposne.responseBody), rawHttpResposne);
            }

            //not the expected response code
            return new SLMAPIRequestResponse<>(null, rawHttpResposne);

        } catch (final Throwable e) {
            e.printStackTrace();
            //Response could not be read, considered as internal error
            return new SLMAPIRequestResponse<>(null, new SLMAPIHTTPRequestResponse(rawHttpResposne.initialQueryURL, -2, rawHttpResposne.responseHeadersMap, rawHttpResposne.responseBody));
        }
    }

    /**
     * A POST whose answer is a list of resourceClass items.
     */
    @NonNull
    protected <T extends AbstractResource, R extends AbstractResource> SLMAPIRequestResponse<ResourcesListResource<R>> postResourceList(final String sessionId, final Class<R> resourceClass, final AbstractPostRequestParamSet<T> request) {
        final SLMAPIHTTPRequestResponse rawHttpResposne = this.getPostQueryResponse(sessionId, request);

        try {
            if (rawHttpResposne.responseCode == request.getExpectedHttpResponseCodeForSuccess()) {
                //Build the result
                return new SLMAPIRequestResponse<>(new ResourcesListResource<>(ResourceFactory.createResourcesListFromJSON(resourceClass, rawHttpResposne.responseBody)), rawHttpResposne);
            }

            //not the expected response code
            return new SLMAPIRequestResponse<>(null, rawHttpResposne);

        } catch (final Throwable e) {
            e.printStackTrace();
            //Response could not be read, considered as internal error
            return new SLMAPIRequestResponse<>(null, new SLMAPIHTTPRequestResponse(rawHttpResposne.initialQueryURL, -2, rawHttpResposne.responseHeadersMap, rawHttpResposne.responseBody));
        }
    }


    /**
     * A PUT whose answer is a single resource, following the same success and error rules as
     * postResource.
     */
    @NonNull
    protected <T extends AbstractResource, R extends AbstractResource> SLMAPIRequestResponse<R> putResource(final String sessionId, final Class<R> resourceClass, final AbstractPutRequestParamSet<T> request) {

        final SLMAPIHTTPRequestResponse rawHttpResposne = this.getPutQueryResponse(sessionId, request);

        try {
            if (rawHttpResposne.responseCode == request.getExpectedHttpResponseCodeForSuccess()) {
                //Build the result
                return new SLMAPIRequestResponse<>(ResourceFactory.createResourceFromJSON(resourceClass, rawHttpResposne.responseBody), rawHttpResposne);
            }

            //not the expected response code
            return new SLMAPIRequestResponse<>(null, rawHttpResposne);

        } catch (final Throwable e) {
            e.printStackTrace();
            //Response could not be read, considered as internal error
            return new SLMAPIRequestResponse<>(null, new SLMAPIHTTPRequestResponse(rawHttpResposne.initialQueryURL, -2, rawHttpResposne.responseHeadersMap, rawHttpResposne.responseBody));
        }
    }

    /**
     * A PUT whose answer is a list of resourceClass items.
     */
    @NonNull
    protected <T extends AbstractResource, R extends AbstractResource> SLMAPIRequestResponse<ResourcesListResource<R>> putResourceList(final String sessionId, final Class<R> resourceClass, final AbstractPutRequestParamSet<T> request) {

        final SLMAPIHTTPRequestResponse rawHttpResposne = this.getPutQueryResponse(sessionId, request);

        try {
            if (rawHttpResposne.responseCode == request.getExpectedHttpResponseCodeForSuccess()) {
                //Build the result
                return new SLMAPIRequestResponse<>(new ResourcesListResource<>(ResourceFactory.createResourcesListFromJSON(resourceClass, rawHttpResposne.responseBody)), rawHttpResposne);
            }

            //not the expected response code
            return new SLMAPIRequestResponse<>(null, rawHttpResposne);

        } catch (final Throwable e) {
            e.printStackTrace();
            //Response could not be read, considered as internal error
            return new SLMAPIRequestResponse<>(null, new SLMAPIHTTPRequestResponse(rawHttpResposne.initialQueryURL, -2, rawHttpResposne.responseHeadersMap, rawHttpResposne.responseBody));
        }
    }




    /**
     * Result of one call: resource is non-null only when the expected code came back and the body
     * parsed, while rawHttpResponse is set in every result built in this class.
     */
    public static final class SLMAPIRequestResponse<R> {

        public SLMAPIRequestResponse(final R resource, final SLMAPIHTTPRequestResponse rawHttpResponse) {
            this.resource = resource;
            this.rawHttpResponse = rawHttpResponse;
        }

        /**
         * Null means failure of some kind; the code in rawHttpResponse tells which: -1 for no
         * response, -2 for an unreadable body, otherwise the server's own code.
         */
        public final R resource;
        /**
         * Kept even on success so callers can read headers and the exact status code.
         */
        public final SLMAPIHTTPRequestResponse rawHttpResponse;

        /**
         * Builds a framed, multi-line dump of the call for logging; remainingAttemptsCount is only
         * printed and is supplied by the caller.
         */
        public String toLogString(final AbstractHTTPRequestParamSet<?> requestParams, final int remainingAttemptsCount) {
            final StringBuilder result = new StringBuilder();
            // At verbose level 0 nothing is built and the empty string is returned.
            if (OLLLogsManager.LOGS_VERBOSE_LEVEL == 0) {
                return "";
            }

            try {

                result.append("======================================\n");
                result.append("| query URL: ").append(this.rawHttpResponse.initialQueryURL).append("\n");
                result.append("| remaining attemps counts: ").append(remainingAttemptsCount).append("\n");
                if (requestParams != null) {
                    result.append(requestParams.toString()).append("\n");
                }
                result.append("| query HTTP response code: ").append(this.rawHttpResponse.responseCode).append("\n");
                result.append(this.resource == null ? "| resource null, could not be read\n" : "| resource not null, could be read properly\n");
                String responseBody = this.rawHttpResponse.responseBody;
                // The body is first re-indented as a JSON object with one space per level; if that
                // fails it is tried as an array, and if both fail it is printed unchanged.
                try {
                    //try put responseBody as json object
                    responseBody = new JSONObject(responseBody).toString(1);
                } catch (final Throwable e) {
                    //try put responseBody as json array
                    try {
                        // A null body makes both parses throw, so it is printed as the text
                        // "null".
                        responseBody = new JSONArray(responseBody).toString(1);
                    } catch (final Throwable e2) {
                        //nothing to do
                    }
                }
                // No separator follows the label, so the body starts right after the colon.
                result.append("| query HTTP response body:").append(responseBody).append("\n");

            } catch (final Throwable e) {
                // Any error while formatting is recorded in the text instead of thrown, and the
                // closing frame line is still added after it.
                result.append("| query log exception : ").append(e.getMessage()).append("\n");
            }

            result.append("======================================\n");
            return result.toString();
        }

    }



}
