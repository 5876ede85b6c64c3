/*
 * Declares a GET request for simple users that adds nothing of its own and passes the
 * integration-dev flag up to AbstractUserGetRequestParamSet.
 */
package com.dravizo.studentlifemobileapi.resource.request.get;

import com.dravizo.studentlifemobileapi.resource.SimpleUser;

public class SimpleUserGetRequestParamSet extends AbstractUserGetRequestParamSet<SimpleUser> {
    
    public SimpleUserGetRequestParamSet(boolean isIntegrationDevEnv) {
	super(isIntegrationDevEnv);

    }
	
}
