package com.dravizo.utils.app;

import android.support.annotation.NonNull;

/**
 * @param <T> the type of the context object used for android api calls (activity or application)
 */
public abstract class AbstractAppContext<T> {

	/**
	 * The android activity or application context for current app context
	 */
	@NonNull public final T platformContext;
	
	/**
	 * @param _platformContext The android activity or application context for current app context
	 */
	public AbstractAppContext(@NonNull T _platformContext) {
		// The field is final, so an app context stays bound to this one platform context for its
		// whole life.
		this.platformContext = _platformContext;
	}
	
	/**
	 * @return An app branding configured by the caller for current app context
	 */
	@NonNull
	protected abstract AbstractAppBranding<? extends AbstractAppContext<T>> createAppBranding();
}
