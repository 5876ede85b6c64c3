/*
 * Contract for a screen that exposes an integer id and a friendly name.
 */
package com.dravizo.utils.app.controller.service.analytics;

public interface IAnalyticsAppScreen{
	
	public int getId();
    public String getFriendlyName();
    
}
