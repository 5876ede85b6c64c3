package com.dravizo.utils;

import android.support.annotation.Nullable;

/**
 * Generic callback class
 *
 * @param <T> the type of the result
 */
public interface Callback<T> {

	/**
	 * Called to callback with the task result
	 */
	public abstract void result(@Nullable T result);
	
	
}
