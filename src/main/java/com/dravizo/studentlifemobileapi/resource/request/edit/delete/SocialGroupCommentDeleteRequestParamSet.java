package com.dravizo.studentlifemobileapi.resource.request.edit.delete;

import com.dravizo.studentlifemobileapi.resource.SocialGroupComment;

/**
 * DELETE request for a social group comment by id
 */
public class SocialGroupCommentDeleteRequestParamSet extends AbstractDeleteByIntIdRequestParamSet<SocialGroupComment> {

	/**
	 * The comment id becomes the single path param.
	 */
	public SocialGroupCommentDeleteRequestParamSet(final int resourceIDToDelete) {
		super(resourceIDToDelete);
	}
}
