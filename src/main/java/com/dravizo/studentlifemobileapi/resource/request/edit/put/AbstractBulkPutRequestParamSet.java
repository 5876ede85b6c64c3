/*
 * Builds a PUT request whose body is assembled from several edit param sets rather than from
 * individual fields. Subclasses add each set through addParamSet, which feeds the
 * BulkBodyContentPrinter created here.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.put;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.studentlifemobileapi.resource.request.edit.AbstractEditRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;

import java.net.HttpURLConnection;
import java.util.List;

public abstract class AbstractBulkPutRequestParamSet<T extends AbstractResource> extends AbstractPutRequestParamSet<T>{

	/**
	 * The cast assumes bodyContentPrinter holds a BulkBodyContentPrinter, such as the one
	 * createBodyContentPrinter returns; any other printer type throws ClassCastException.
	 */
	protected void addParamSet(AbstractEditRequestParamSet<T> paramSet){
		((BulkBodyContentPrinter) this.bodyContentPrinter).addParamSet(paramSet);
	}

	@NonNull
	@Override
	protected AbstractBodyContentPrinter<T, AbstractEditRequestParamSet<T>> createBodyContentPrinter() {
		return new BulkBodyContentPrinter<>();
	}
	
	/**
	 * This is final and empty, so bulk subclasses can add body content only through addParamSet.
	 */
	@Deprecated
	@Override
	protected final void fillListWithRequestEditParams(@NonNull List<AbstractHTTPRequestEditParam<?>> reqEditParams) {
		// can't be used with this method
	}
	
	@Override
	public int getExpectedHttpResponseCodeForSuccess() {
		return HttpURLConnection.HTTP_OK;
	}
	
	@Override
	public String toString(){
		return "| BULK PUT request\n" + super.toString();
	}
	
}
