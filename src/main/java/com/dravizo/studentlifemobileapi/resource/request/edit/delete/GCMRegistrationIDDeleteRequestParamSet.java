/*
 * Deletes a GCM registration id, given as the string path segment; success is HTTP 204, and no
 * integration param is sent.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.delete;

import com.dravizo.studentlifemobileapi.resource.GCMRegistrationID;

/**
 * DELETE request for a GCM registration id
 */
public class GCMRegistrationIDDeleteRequestParamSet extends AbstractDeleteByStringIdRequestParamSet<GCMRegistrationID> {

	public GCMRegistrationIDDeleteRequestParamSet(String resourceIDToDelete) {
		super(resourceIDToDelete);
	}
}
