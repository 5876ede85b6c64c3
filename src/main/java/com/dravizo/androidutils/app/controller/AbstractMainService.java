package com.dravizo.androidutils.app.controller;

import android.app.Service;

/**
 * Base class to use for services that have access to the current main activity
 *
 */
public abstract class AbstractMainService<T extends AbstractMainActivity> extends Service {
	
	/**
	 * @return the main activity associated with this service
	 */
	public abstract T getCurrentActivity();
	
}
