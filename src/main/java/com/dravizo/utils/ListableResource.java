package com.dravizo.utils;

import android.support.annotation.NonNull;

import java.util.List;

/**
 * Implementations return an empty list, never null, when nothing is available.
 */
public interface ListableResource<T>{
	
	/**
	 * @return the list of T available for this resource 
	 */
	@NonNull
	public List<T> getList();
}
