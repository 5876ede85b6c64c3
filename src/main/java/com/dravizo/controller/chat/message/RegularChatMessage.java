/*
 * Ordinary chat message carrying body text and an image string on top of the base addressing
 * fields.
 */
package com.dravizo.controller.chat.message;

public class RegularChatMessage extends AbstractChatMessage {
	
	public final String body;
	public final String image;
	
	public RegularChatMessage(String to, String from, String id, String body, String image) {
		super(to, from, id);
		this.body = body;
		this.image = image;
	}

}
