/*
 * Declares a single kill operation, which KillableResource invokes on the resources it holds.
 */
package com.dravizo.utils;

public interface Killable {

	public abstract void kill();
}
