package com.dravizo.studentlifemobileapi.resource;

/**
 * Simple Resource that contains a string
 * 
 *
 */
public final class PlainTextResource extends AbstractResource{
	/**
	 * Wraps a raw string so it can travel as an AbstractResource.
	 */
	public final String stringValue;
	
	/**
	 * Constructor
	 * @param stringValue
	 */
	public PlainTextResource(String stringValue){
		this.stringValue = stringValue;
	}
}
