package com.dravizo.controller.service.settings;

/**
 * Callbacks carry no arguments, so a listener must read the new setting values itself.
 */
public interface OLLSettingsListener{

    /**
     * This is called when the selected school persona is changed
     */
    public void selectedSchoolPersonaChanged();


    /**
     * This is called when the unit system is changed
     */
    public void unitSystemChanged();


    /**
     * This is called when the system calendars sync settings are changed
     */
    public void systemCalendarsSyncSettingsChanged();
}
