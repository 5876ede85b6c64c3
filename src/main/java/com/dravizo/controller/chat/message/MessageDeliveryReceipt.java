/*
 * Delivery receipt chat message carrying a long value and a uniqueId.
 */
package com.dravizo.controller.chat.message;

public class MessageDeliveryReceipt extends AbstractChatMessage {
	
	public final long received;
	public final String uniqueId;
	
	public MessageDeliveryReceipt(String to, String from, String id, long delivered, String uniqueId) {
		super(to, from, id);
		// Stored as received, whatever the parameter is named.
		this.received = delivered;
		this.uniqueId = uniqueId;
	}

}
