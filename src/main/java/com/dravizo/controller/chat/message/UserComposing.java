/*
 * Payload-free message; its toString prints only the class name.
 */
package com.dravizo.controller.chat.message;

public class UserComposing extends AbstractChatMessage {

	public UserComposing(String to, String from, String id) {
		super(to, from, id);
	}
}
