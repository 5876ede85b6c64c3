/*
 * Builds a POST that uploads one image file as a multipart form. The image type is sent as a
 * query-string param, and the file becomes the request body. The constructor stores the file, sets
 * image_type and keeps the progress listener. getRequestBody then wraps the file in a
 * ProgressFileRequestBody so the listener gets byte totals while the upload streams, and no edit
 * params are used.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.post;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.UploadedImage;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringIntegerParam;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.RequestBody;

import java.io.File;
import java.util.List;

/**
 * image and type POST UploadedImagePostRequestParamSet.java
 */
public class UploadedImagePostRequestParamSet extends AbstractPostRequestParamSet<UploadedImage> {

	/* Values for the Images type possible */
	public static final int IMAGE_TYPE_WALLTHREADS = 0;
	/**
	 * These are the values meant for image_type; the constructor accepts any int and does not
	 * check that it is one of them.
	 */
	public static final int IMAGE_TYPE_CHAT = 1;
	public static final int IMAGE_TYPE_PROFILE_PICTURE = 2;
	public static final int IMAGE_TYPE_OTHER = 3;

	/**
	 * Every upload is labelled image/png, whatever format the file actually has.
	 */
	private static final String CONTENT_TYPE_PNG = "image/png";

	private final File imageFile;
	private final ProgressFileRequestBody.ProgressListener progressListener;

	// ////////////////
	// Fields
	// ////////////////

	// Query String Params
	public final HTTPRequestQueryStringIntegerParam image_type;

	/**
	 * The file is not opened or checked here; it is first read when the request body is written.
	 */
	public UploadedImagePostRequestParamSet(File imageFile, int image_type, ProgressFileRequestBody.ProgressListener listener) {
		this.imageFile = imageFile;
		this.image_type = new HTTPRequestQueryStringIntegerParam("image_type");
		this.image_type.setValue(image_type);
		this.progressListener = listener;
	}

	// ////////////////
	// From Abstract Parent
	// ////////////////

	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> curParams) {

		// no path params
	}

	@Override
	protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> curParams) {
		// image_type is the only query-string param, and it always has a value from the
		// constructor.
		curParams.add(this.image_type);
	}

	@Override
	protected void fillListWithRequestEditParams(@NonNull List<AbstractHTTPRequestEditParam<?>> curParams) {
		// no edit params, the body is provided by getRequestBody()
	}

	@Override
	public RequestBody getRequestBody() {

		// The FORM type makes this a multipart form-data body.
		MultipartBuilder mpBuilder = new MultipartBuilder().type(MultipartBuilder.FORM);

		// The listener is handed on to the file body, so reported totals count only the file's
		// bytes, not multipart headers or boundaries.
		RequestBody formData = new ProgressFileRequestBody(this.imageFile, CONTENT_TYPE_PNG, this.progressListener);
		// The file is sent as a single part named "file", always under the filename
		// image_file.png.
		mpBuilder = mpBuilder.addFormDataPart("file", "image_file.png", formData);
		return mpBuilder.build();
	}

	@Override
	public String toString() {
		// toString never reads the file, so it works even if the file is large or missing.
		String ret = "| body file content :\n";
		// show the absolute path instead of the file content
		ret += this.imageFile.getAbsolutePath();
		return ret;
	}

}
