package com.dravizo.model;

import com.dravizo.controller.service.OLLService;

/**
 * Super class for all the model sub objects. Useful to have a shared {@link OLLService} and
 * {@link OLLModel} objects reference in each sub model
 */
abstract class AbstractSubModel{

    /**
     * Every sub model keeps these, so it can reach the service and, through the owning model, its
     * sibling sub models and fireer.
     */
    final OLLService ollService;
    final OLLModel model;


    /**
     * Constructor.
     * @param ollService the OLL Service
     * @param model the model
     */
    AbstractSubModel(OLLService ollService, OLLModel model){

        // OLLModel passes itself from its own constructor, so model is not fully built yet. Sub
        // model constructors should not read other sub models here.
        this.ollService = ollService;
        this.model = model;

    }


    /**
     * is called whenever the current user logs out
     * clean method to dispose of the user's data that should not be kept
     */
    void onUserLogout(){
        //does nothing by default
    }

}
