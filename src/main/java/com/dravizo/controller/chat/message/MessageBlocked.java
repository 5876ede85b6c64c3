/*
 * Chat message signalling a block, carrying a long blocked value and a uniqueId beyond the base
 * addressing fields.
 */
package com.dravizo.controller.chat.message;

public class MessageBlocked extends AbstractChatMessage {
	
	public final long blocked;
	public final String uniqueId;
	
	public MessageBlocked(String to, String from, String id, long blocked, String uniqueId) {
		super(to, from, id);
		this.blocked = blocked;
		this.uniqueId = uniqueId;
	}
}
