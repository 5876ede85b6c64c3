/*
 * Deletes a campus wall comment by integer id; no integration_env_status param is sent because the
 * flag stays unset.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.delete;

import com.dravizo.studentlifemobileapi.resource.CampusWallComment;

public class CampusWallThreadCommentDeleteRequestParamSet extends AbstractDeleteByIntIdRequestParamSet<CampusWallComment> {

	public CampusWallThreadCommentDeleteRequestParamSet(int resourceIDToDelete) {
		super(resourceIDToDelete);
	}
}
