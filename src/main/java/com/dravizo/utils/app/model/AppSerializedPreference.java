package com.dravizo.utils.app.model;

import android.support.annotation.Nullable;

/**
 * @param <T> the type of the value being saved
 * Represents an app saved preference value
 */
public interface AppSerializedPreference<T> {

	/**
	 * @return The saved value for this preference.
	 * Null if no value has been specified yet.
	 */
	@Nullable public T getValue();
	
	/**
	 * Sets the saved value for this preference.
	 * @param value The value to set.
	 */
	public void setValue(@Nullable T value);
    
}
