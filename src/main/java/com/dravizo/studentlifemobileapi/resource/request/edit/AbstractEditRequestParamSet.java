package com.dravizo.studentlifemobileapi.resource.request.edit;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.studentlifemobileapi.resource.request.AbstractHTTPRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.value.PrimitiveObject;
import com.squareup.okhttp.RequestBody;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Skeletal class for requests with a JSON body content.
 * Implementers should implement the method declared to specified what params can be set in the request.
 *
 */
public abstract class AbstractEditRequestParamSet<T extends AbstractResource> extends AbstractHTTPRequestParamSet<T> {

	/**
	 * The printer is created while the superclass is being constructed, before subclass fields are
	 * initialized. createBodyContentPrinter() must not read those fields at creation, only later
	 * when printing.
	 */
	@NonNull
	protected AbstractBodyContentPrinter<T, AbstractEditRequestParamSet<T>> bodyContentPrinter = this.createBodyContentPrinter();





	public static final class BulkBodyContentPrinter<T extends AbstractResource, P extends AbstractEditRequestParamSet<T>>
		extends AbstractBodyContentPrinter<T, P> {

		private final List<P> editParamSetList = new ArrayList<P>();

		public void addParamSet(@NonNull P editParamSet) {
			this.editParamSetList.add(editParamSet);
		}

		@Override
		@NonNull
		public Object getBodyPrintableObject() {
			JSONArray array = new JSONArray();
			for(P editParamSet : this.editParamSetList) {
				// Each param set's printable object becomes one array element, in the order it was
				// added.
				array.put(editParamSet.toPrintableObject());
			}
			return array;
		}
	}

	public abstract static class SimpleBodyContentPrinter<T extends AbstractResource, P extends AbstractEditRequestParamSet<T>>
		extends AbstractBodyContentPrinter<T, P> {

		/**
		 * Fill the list with the edit parameters of the body content.
		 * It is implementer responsibility to set the parameters values as it sees fits.<br>
		 * The getBodyPrintableObject() method will generate the Body content from the provided list
		 * @param requestParams
		 */
		protected abstract void fillListWithRequestEditParams(@NonNull List<AbstractHTTPRequestEditParam<?>> requestParams);

		/**
		 * Builds the JSON object of the body content.<br>
		 * For each supported param (returned by the list given by the method getPutParamsList()),
		 * if this param is set (via the param.paramToString() != null), then write this param to the JSON object.
		 * @return the JSON object of the body content
		 */
		@Override
		@NonNull
		public final Object getBodyPrintableObject() {
			JSONObject jsonObject = new JSONObject();
			for(AbstractHTTPRequestEditParam<?> param : this.getPutParamsList()) {
				String asString = param.paramToString();
				// Unset params (null string) are left out of the JSON entirely rather than written
				// as null.
				if(asString != null) {
					try {
						PrimitiveObject value = param.getPrimitiveObjectValueForJSON();
						jsonObject.put(param.getParamName(), value.getValue());
					}
					catch (JSONException e) {
						// A failing param is logged and skipped, so the body still contains every
						// other set param.
						e.printStackTrace();
					}
				}
			}
			return jsonObject;
		}

		/**
		 * @return all the edit parameters for the request
		 */
		private List<AbstractHTTPRequestEditParam<?>> getPutParamsList() {
			List<AbstractHTTPRequestEditParam<?>> list = new ArrayList<AbstractHTTPRequestEditParam<?>>();
			this.fillListWithRequestEditParams(list);
			return list;
		}




	}




	public abstract static class AbstractBodyContentPrinter<T extends AbstractResource, P extends AbstractEditRequestParamSet<T>> {

		@NonNull
		public abstract Object getBodyPrintableObject();

	}





	/**
	 * Create the bodyContentPrinter for this EditRequestParamSet.
	 * @return the bodyContentPrinter for this EditRequestParamSet
	 */
	@NonNull
	protected abstract AbstractBodyContentPrinter<T, AbstractEditRequestParamSet<T>> createBodyContentPrinter();

	/**
	 * Creates and return the body content of the request.<br>
	 *
	 * @return the body of the request as a JSON string.
	 */
	private String getQueryBodyString() {
		return this.toPrintableObject().toString();
	}

	/**
	 * @return the JSON request content object. By default, returns the bodyContentPrinter.getBodyPrintableObject()
	 */
	@NonNull
	protected Object toPrintableObject() {
		return this.bodyContentPrinter.getBodyPrintableObject();
	}

	/**
	 * Will always return the body of the request as a JSON.
	 * @return the content of the request
	 */
	public RequestBody getRequestBody() {
		// The body is always JSON, even for DELETE. A request with no set edit params sends "{}".
		return RequestBody.create(AbstractEditRequestParamSet.MEDIA_TYPE_JSON, this.getQueryBodyString());
	}

	/**
	 * Default field printing.
	 */
	@Override
	public String toString() {

		String buildPostBodyContent = "";
		// Throwable is caught so that debug printing never throws. The body part is then shown
		// empty.
		try {
			buildPostBodyContent = this.getQueryBodyString();
		}
		catch (Throwable e) {
			e.printStackTrace();
		}

		return super.toString() + "\n" //
				+ "| body content :\n" + buildPostBodyContent;
	}
}
