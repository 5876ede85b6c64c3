package com.dravizo.utils;

import android.support.annotation.Nullable;

public final class KillableResource <T extends Killable> {
	
	@Nullable
	private T resource;
	
	private boolean killed;
	
	public KillableResource() {
		this.killed = false;
		this.resource = null;
	}


	/**
	 * @return the resource
	 */
	@Nullable
	public synchronized final T getResource() {
		return resource;
	}
	
	/**
	 * @param resource the resource to set
	 */
	public synchronized final void initResource(@Nullable T resource) {
		// Once killed, any resource passed in is killed immediately.
		if (this.killed) {
			//just kill the new resource
			if (resource != null) {
				resource.kill();
			}
		} else {
			//kill the old resource
			if (this.resource != null) {
				this.resource.kill();
			}
		}
		this.resource = resource;
	}
	
	public synchronized final void kill() {
		// Set first so that later initResource calls kill their argument. Repeated calls kill
		// nothing further.
		this.killed = true;
		if (this.resource != null) {
			this.resource.kill();
			this.resource = null;
		}
	}
	
	
}
