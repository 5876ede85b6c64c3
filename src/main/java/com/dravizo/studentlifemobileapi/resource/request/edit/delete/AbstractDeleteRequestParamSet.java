package com.dravizo.studentlifemobileapi.resource.request.edit.delete;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.studentlifemobileapi.resource.request.edit.AbstractEditRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;

import java.util.List;

/**
 * Abstract class used by the DELETE requests.
 * Implementers should implement the method declared to specified what params can be set in the request
 *
 */
public abstract class AbstractDeleteRequestParamSet<T extends AbstractResource> extends AbstractEditRequestParamSet<T> {

	/**
	 * Fill the list with the request edit parameters of the body content.
	 * It is implementer responsibility to set the parameters value as it sees fits.<br>
	 * The body content printer will generate the body of the request from the provided list
	 * Note: No need to override when we have no parameter in the body request content
	 * @param requestParams list to be filled
	 */
	protected void fillListWithRequestEditParams(@NonNull final List<AbstractHTTPRequestEditParam<?>> requestParams) {
		// Does nothing by default
	}

	/**
	 * Fill the list with the query string parameters.
	 * It is implementer responsibility to set the parameters values as it sees fits.<br>
	 * The getQueryStringParams() method will generate the query from the provided list
	 * Note: No need to override when we have no query string parameter
	 * @param requestParams
	 */
	@Override
	protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> requestParams) {
		// Does nothing by default
	}

	/**
	 * The anonymous printer calls back into this instance lazily, so subclass edit params are read
	 * only when the body is built.
	 */
	@Override
	@NonNull
	protected AbstractBodyContentPrinter<T, AbstractEditRequestParamSet<T>> createBodyContentPrinter() {
		return new SimpleBodyContentPrinter<T, AbstractEditRequestParamSet<T>>() {
			@Override
			protected void fillListWithRequestEditParams(@NonNull final List<AbstractHTTPRequestEditParam<?>> requestParams) {
				AbstractDeleteRequestParamSet.this.fillListWithRequestEditParams(requestParams);
			}
		};
	}


	@Override
	public int getExpectedHttpResponseCodeForSuccess() {
		// Any status other than 204, including 200, is treated as a failure for all deletes.
		return 204;
	}

	@Override
	public String toString() {
		return "| DELETE request\n" + super.toString();
	}
}
