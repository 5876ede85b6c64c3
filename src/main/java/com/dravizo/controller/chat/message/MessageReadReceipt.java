/*
 * Read receipt chat message adding a long read value and a uniqueId to the base fields.
 */
package com.dravizo.controller.chat.message;

public class MessageReadReceipt extends AbstractChatMessage {
	
	public final long read;
	public final String uniqueId;
	
	public MessageReadReceipt(String to, String from, String id, long read, String uniqueId) {
		super(to, from, id);
		this.read = read;
		this.uniqueId = uniqueId;
	}

}
