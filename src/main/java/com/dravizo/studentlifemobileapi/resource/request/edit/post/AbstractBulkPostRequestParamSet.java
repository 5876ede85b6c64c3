/*
 * Base for POST requests whose body is built from several edit param sets instead of its own
 * fields. Subclasses register each set through addParamSet, and the body printer then collects
 * them. Success is expected as HTTP 201.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.post;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.studentlifemobileapi.resource.request.edit.AbstractEditRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;

import java.net.HttpURLConnection;
import java.util.List;

public abstract class AbstractBulkPostRequestParamSet<T extends AbstractResource> extends AbstractPostRequestParamSet<T>{


    /**
     * Final and empty, so subclasses cannot add top-level body fields here. Fields belong to the
     * sets passed to addParamSet.
     */
    @Override
    @Deprecated
    protected final void fillListWithRequestEditParams(@NonNull List<AbstractHTTPRequestEditParam<?>> params){
        //nothing here. params should be added to each param set added
    }

    @Override
    @NonNull
    protected AbstractBodyContentPrinter<T, AbstractEditRequestParamSet<T>> createBodyContentPrinter(){
        // addParamSet casts the printer to BulkBodyContentPrinter. A subclass returning any other
        // printer here would make that cast throw ClassCastException.
        return new BulkBodyContentPrinter<>();
    }

    /**
     *
     * Adds a param set used to create the request body
     *
     */
    protected void  addParamSet(AbstractEditRequestParamSet<T> paramSet ){
        ((BulkBodyContentPrinter) bodyContentPrinter).addParamSet(paramSet);
    }

    @Override
    public int getExpectedHttpResponseCodeForSuccess() {
        return HttpURLConnection.HTTP_CREATED;
    }

    @Override
    public String toString() {
        return  "| BULK POST request\n" + super.toString();
    }
}
