/*
 * Base for chat message types holding fixed recipient, sender and id, with a reflective toString
 * shared by all subclasses.
 */
package com.dravizo.controller.chat.message;

import java.lang.reflect.Field;

public abstract class AbstractChatMessage {
	
	public final String to;
	public final String from;
	public final String id;
	
	AbstractChatMessage(String to, String from, String id){
		this.to = to;
		this.from = from;
		this.id = id;
	}
	
	
	/**
	 * Reads only the runtime class's own declared fields, so inherited to, from and id never
	 * appear in the output.
	 */
	private static String toString(Object obj) {
	    StringBuilder result = new StringBuilder();
	    String className = obj.getClass().getName();
	    Field[] fields = obj.getClass().getDeclaredFields();
	
	    result.append("<" + className);
	    for (Field field : fields) {
	        result.append(" " + field.getName() + "=");
	        try {
	        	result.append(field.get(obj));
	        }
	        catch (Exception ex) {
	            // Fields that reflection cannot read print as a placeholder.
	            result.append("???");
	        }
	    }
	    result.append(" />");
	    return result.toString();
	}
	
	@Override
	public String toString() {
	    return toString(this);
	}

}
