package com.dravizo.controller.service.analytics;

/**
 * Analytics related class that defines all unique user-based analytics events
 * that are triggered in the background
 */
public enum OLLABackgroundEvent {

    /**
     * These events carry only a label and no numeric id. Their ordinals follow declaration order.
     */
    USER_REGISTRATION_SUCCESSFUL ("Registration"),
    USER_ONBOARDING_SETUP_COMPLETED ("Onboarding Setup Complete"),
    USER_AUTHENTICATION_SUCCESSFUL ("Authenticated");

    public final String friendlyName;

    OLLABackgroundEvent (String friendlyName) {
        this.friendlyName = friendlyName;
    }
}
