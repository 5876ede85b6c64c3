package com.dravizo.studentlifemobileapi.resource.request.edit.delete;

import com.dravizo.studentlifemobileapi.resource.SocialGroupThread;

/**
 * DELETE request for a social group thread by id
 *
 */
public class SocialGroupThreadDeleteRequestParamSet extends AbstractDeleteByIntIdRequestParamSet<SocialGroupThread> {

	/**
	 * The thread id becomes the single path param.
	 */
	public SocialGroupThreadDeleteRequestParamSet(int resourceIDToDelete) {
		super(resourceIDToDelete);
	}
}
