package com.dravizo.controller.service.session.listener;

/**
 * Adapter class implementation of {@link OLLSessionManagerListener}. Use this
 * to override only the needed methods.
 */
public class OLLSessionManagerAdapter implements OLLSessionManagerListener {
	
	/**
	 * Every method is empty, so a new listener method needs an empty override here for this class
	 * to keep compiling.
	 */
	@Override
	public void currentUserChanged() {}

	@Override
	public void userVerifyErrorOccurred() {}

	@Override
	public void usedSchoolIdChanged() {}

	@Override
	public void connectionStateChanged() {}

	@Override
	public void connectionErrorOccurred(int errorCode, Object errorData) {}

	@Override
	public void networkErrorOccurred() {}
	
	@Override
	public void currentUserModificationOnGoing(boolean modificationOnGoing) {}

}
