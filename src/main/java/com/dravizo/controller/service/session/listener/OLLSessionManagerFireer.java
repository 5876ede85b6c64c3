/*
 * Relays session events to a group of listeners. It inherits registration from EventFireer and
 * implements the listener interface itself, so firing an event is a single call on this object.
 * Each method loops over getListeners() and calls the same method, with the same arguments, on
 * every listener in turn.
 */
package com.dravizo.controller.service.session.listener;

import com.dravizo.utils.EventFireer;

/**
 * Helper class that {@link OLLSessionManagerListener}s can register with to
 * easily be able to fire an event to all registered listeners.
 */
public class OLLSessionManagerFireer extends EventFireer<OLLSessionManagerListener> implements OLLSessionManagerListener {

	@Override
	public void currentUserChanged() {
		// A listener that throws stops the loop, so the listeners after it miss the event.
		for(OLLSessionManagerListener listener : this.getListeners()) {
			listener.currentUserChanged();
		}
	}

	@Override
	public void userVerifyErrorOccurred() {
		for(OLLSessionManagerListener listener : this.getListeners()) {
			listener.userVerifyErrorOccurred();
		}
	}

	@Override
	public void usedSchoolIdChanged() {
		for(OLLSessionManagerListener listener : this.getListeners()) {
			listener.usedSchoolIdChanged();
		}
	}

	@Override
	public void connectionStateChanged() {
		for(OLLSessionManagerListener listener : this.getListeners()) {
			listener.connectionStateChanged();
		}
	}

	@Override
	public void connectionErrorOccurred(int errorCode, Object errorData) {
		for(OLLSessionManagerListener listener : this.getListeners()) {
			// errorData is passed on as the same reference to every listener, not copied.
			listener.connectionErrorOccurred(errorCode, errorData);
		}
	}

	@Override
	public void networkErrorOccurred() {
		for(OLLSessionManagerListener listener : this.getListeners()) {
			listener.networkErrorOccurred();
		}
	}
	
	@Override
	public void currentUserModificationOnGoing(boolean modificationOnGoing) {
		for(OLLSessionManagerListener listener : this.getListeners()) {
			listener.currentUserModificationOnGoing(modificationOnGoing);
		}
	}
	
}
