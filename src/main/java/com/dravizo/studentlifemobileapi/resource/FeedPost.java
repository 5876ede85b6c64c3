/*
 * Empty marker type that FeedPostComment and FeedPostThread both extend.
 */
package com.dravizo.studentlifemobileapi.resource;

public interface FeedPost {

}
