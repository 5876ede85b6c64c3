/*
 * Contract for an action that exposes an integer id and a string name.
 */
package com.dravizo.utils.app.controller.service.analytics;

public interface IAnalyticsAppAction{

	public int getId();
    public String getName();
    
}
