/*
 * DELETE request for an academic account chosen by integer id, which also always sets the
 * integration flag.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.delete;

import com.dravizo.studentlifemobileapi.resource.AcademicAccount;

/**
 * DELETE request for an academic account by id
 */
public class AcademicAccountDeleteRequestParamSet extends AbstractDeleteByIntIdRequestParamSet<AcademicAccount> {

	public AcademicAccountDeleteRequestParamSet(boolean integrationDevEnv, int resourceIDToDelete) {
		super(resourceIDToDelete);

		// The mapping is inverted: true sends integration_env_status=0, and false sends 1.
		this.setIntegrationDevEnv(integrationDevEnv);
	}
}
