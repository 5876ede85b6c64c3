/*
 * Empty marker interface for comment posts, usable wherever FeedPost is expected.
 */
package com.dravizo.studentlifemobileapi.resource;

public interface FeedPostComment extends FeedPost {

}
