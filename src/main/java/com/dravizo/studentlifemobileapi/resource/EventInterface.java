/*
 * Read-only accessors for an event's id, thumbnail URL, start, title and description.
 */
package com.dravizo.studentlifemobileapi.resource;

public interface EventInterface {
	int getId();

	String getThumbImageUrl();

	long getStart();

	String getTitle();

	String getDescription();
}
