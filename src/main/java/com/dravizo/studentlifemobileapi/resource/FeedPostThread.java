/*
 * Empty marker interface for thread posts, usable wherever FeedPost is expected.
 */
package com.dravizo.studentlifemobileapi.resource;

public interface FeedPostThread extends FeedPost {

}
