package com.dravizo.utils;

import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * Class that helps manage the registering/un-registering of listeners.
 *
 * @param <T> the listener type
 */
public class EventFireer<T> {

	/**
	 * The listeners to execute if events are fired
	 */
	private final List<T> listeners = new ArrayList<>();
	
	/**
	 * Default constructor
	 */
	public EventFireer() {
	}
	
	/**
	 * Add a listener to listen for events, ignoring null and already registered ones
	 */
	public synchronized void addListener(@Nullable final T listener) {
		
		if (listener == null) {
			return;
		}
		
		// contains uses equals, so equal listeners are registered once, in the order they were
		// first added.
		if (!this.listeners.contains(listener)) {
			this.listeners.add(listener);
		}
	}
	
	/**
	 * 
	 * @return a copy of the list of all the registered listeners
	 */
	public synchronized List<T> getListeners() {
		// A copy lets callers fire events while listeners are added or removed, without concurrent
		// modification errors.
		return new ArrayList<>(this.listeners);
	}
	
	/**
	 * Removes a previously registered listener
	 */
	public synchronized void removeListener(@Nullable final T listener) {
		
		if (listener == null) {
			return;
		}
		
		this.listeners.remove(listener);
	}
	
}
