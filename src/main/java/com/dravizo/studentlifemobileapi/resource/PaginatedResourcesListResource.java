package com.dravizo.studentlifemobileapi.resource;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.utils.Utils;
import com.dravizo.utils.tuple.Tuple2NN;

import java.util.List;

/**
 * A Resource list for resources that handles Header Links
 * Allows Next/Prev page functionality
 *
 * @param <T>
 */
public class PaginatedResourcesListResource<T extends AbstractResource> extends ResourcesListResource<T> {
	
	@Nullable
	public final String prevLink;
	@Nullable
	public final String nextLink;

	
	public PaginatedResourcesListResource(@NonNull List<T> resourcesList, @Nullable String headersLinkString) {
		super(resourcesList);
		
		// Both links stay null unless the header splits into exactly two comma-separated parts; a
		// header with one link gives neither.
		Tuple2NN<String, String> prevNextLink = getPrevNextLinksFromHeadersLinkString(headersLinkString);
		
		this.prevLink = prevNextLink == null ? null : prevNextLink.get1();
		this.nextLink = prevNextLink == null ? null : prevNextLink.get2();
		
	}


	/**
	 * @return the text between '<' and '>', or an empty string if either is missing
	 */
	@NonNull
	private static String getLinkFromHeaderLinkPart(@NonNull String headerLinkPart) {
		int openIndex = headerLinkPart.indexOf("<");
		int closeIndex = headerLinkPart.indexOf(">");
		
		if(openIndex == -1 || closeIndex == -1) {
			return "";
		}
		
		return headerLinkPart.substring(openIndex + 1, closeIndex);
	}

	
	/**
	 * @return (prev, next) links, or null unless the string has exactly two comma-separated parts
	 */
	@Nullable
	private static Tuple2NN<String, String> getPrevNextLinksFromHeadersLinkString(@Nullable String headersLinkString) {
		
		if(Utils.isStringNullOrEmpty(headersLinkString)){
			return null;
		}
		
		String[] parts = headersLinkString.split(",");
		
		if(parts.length != 2){
			return null;
		}
		
		String part0 = parts[0];
		String part1 = parts[1];
		
		String prevLink;
		String nextLink;
		
		// A part without rel="prev" makes the other part the prev link; e.g. '<a>; rel="next",
		// <b>; rel="prev"' gives prev "b" and next "a".
		if(part0.contains("rel=\"prev\"")){
			prevLink = getLinkFromHeaderLinkPart(part0);
			nextLink = getLinkFromHeaderLinkPart(part1);
		}
		else{
			prevLink = getLinkFromHeaderLinkPart(part1);
			nextLink = getLinkFromHeaderLinkPart(part0);
		}
		
		return new Tuple2NN<>(prevLink, nextLink);
	}
	
}
