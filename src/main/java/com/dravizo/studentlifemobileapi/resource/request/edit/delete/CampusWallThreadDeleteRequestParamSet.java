package com.dravizo.studentlifemobileapi.resource.request.edit.delete;

import com.dravizo.studentlifemobileapi.resource.CampusWallThread;

/**
 * DELETE request for a campus wall thread by id<br>
 *
 */
public class CampusWallThreadDeleteRequestParamSet extends AbstractDeleteByIntIdRequestParamSet<CampusWallThread> {

	/**
	 * The thread id becomes the single path param.
	 */
	public CampusWallThreadDeleteRequestParamSet(int resourceIDToDelete) {
		super(resourceIDToDelete);
	}
}
