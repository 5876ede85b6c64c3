package com.dravizo.studentlifemobileapi.resource;

import android.support.annotation.NonNull;

import com.dravizo.utils.ListableResource;

import java.util.List;

/**
 * Generic Resource that represents a api list of Resources
 * 
 *
 * @param <T>
 */
public class ResourcesListResource<T extends AbstractResource> extends AbstractResource implements ListableResource<T> {

	/**
	 * the list of resources
	 */
	@NonNull
	public final List<T> resourcesList;
	
	/**
	 * Constructor
	 * 
	 * @param resourcesList
	 */
	public ResourcesListResource(@NonNull List<T> resourcesList) {
		// The list is stored as given, so later changes to it show through getList.
		this.resourcesList = resourcesList;
	}
	
	@Override
	@NonNull
	public List<T> getList() {
		return this.resourcesList;
	}

}
