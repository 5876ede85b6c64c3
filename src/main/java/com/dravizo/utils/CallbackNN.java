package com.dravizo.utils;

import android.support.annotation.NonNull;

/**
 * Generic callback class
 * NN = not null
 *
 * @param <T> the type of the result
 */
public interface CallbackNN<T> {

	/**
	 * Called to callback with the task result
	 */
	public abstract void result(@NonNull T result);
	
	
}
