package com.dravizo.studentlifemobileapi.resource.request.edit.post.callback;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.studentlifemobileapi.resource.request.callback.AbstractRequestCallBack;

/**
 * This class is a sub-class of AbstractRequestCallBack that is used for POST/PUT requests
 * It provides typical progression reporting capabilities for file upload
 */
public abstract class PostRequestCallBack<R extends AbstractResource> extends AbstractRequestCallBack<R> {


	/**
	 * Calls requestProgress(int progress) for each callback in backs
	 */
	public static <R extends AbstractResource> void callRequestProgressOnCallbacks(int progress, PostRequestCallBack<R>...backs){
		// A null varargs array is skipped, but a null element inside it throws a
		// NullPointerException on the call below.
		if(backs != null){
			for(PostRequestCallBack<R> back : backs){
				// Every callback gets the same progress value, in array order.
				back.requestProgress(progress);
			}
		}
	}

	/**
	 * Method that can be overridden to receive progress update
	 */
	protected void requestProgress(int progress){

	}

}
