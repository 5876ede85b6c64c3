/*
 * Base for sub-controllers, which keep the controller and model passed at construction and must
 * implement kill with a force flag.
 */
package com.dravizo.controller;

import com.dravizo.model.OLLModel;

abstract class AbstractSubController {
	
	final OLLController controller;
	final OLLModel model;
	
	AbstractSubController(OLLController controller, OLLModel model) {
		this.controller = controller;
		this.model = model;
	}
	
	/**
	 * Kills the subcontroller
	 */
	abstract void kill(boolean force);
}
