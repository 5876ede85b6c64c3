package com.dravizo.androidutils.app;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.utils.app.AbstractAppBranding;
import com.dravizo.utils.app.AbstractAppContext;

/**
 * {@link AbstractAppContext} implementation
 */
public class AppContext extends AbstractAppContext<Context> {
	
	@Nullable
	private static AppContext currentInstance;
	
	/**
	 * Please see {@link #getInstance(Context) } , do not use this constructor directly
	 * @param platformContext
	 */
	private AppContext(@NonNull Context platformContext) {
		super(platformContext);
	}
	
	
	/**
	 * @param context
	 * @return the singleton instance
	 */
	@NonNull
	public static AppContext getInstance(Context context) {
		// Created once, lazily. The context from the first call is kept and later contexts are
		// ignored.
		if (currentInstance == null) {
			synchronized (AppContext.class) {
				// Checked again under the lock so that threads racing past the first check create
				// only one instance.
				if (currentInstance == null) {
					currentInstance = new AppContext(context);
				}
			}
		}
		return currentInstance;
	}
	
	
	/* (non-Javadoc)
	 * @see com.dravizo.utils.app.AbstractAppContext#createAppBranding()
	 */
	@NonNull
	@Override
	protected AbstractAppBranding<AppContext> createAppBranding() {
		return new AppBranding();
	}
	
}
