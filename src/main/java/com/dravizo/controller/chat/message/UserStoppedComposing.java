/*
 * Payload-free message with no declared fields, so toString shows only the class name.
 */
package com.dravizo.controller.chat.message;

public class UserStoppedComposing extends AbstractChatMessage {

	public UserStoppedComposing(String to, String from, String id) {
		super(to, from, id);
	}
}
