package com.dravizo.controller.service.settings;

/**
 * Adapter for the OLL Settings Listener. Provides default behavior for all methods in case a subclass wants
 * to support only a subset of the {@link OLLSettingsListener} callbacks.
 *
 */
public class OLLSettingsAdapter
implements OLLSettingsListener{


    /**
     * Every callback is an empty no-op, so a subclass overrides only the settings events it cares
     * about.
     */
    @Override
    public void selectedSchoolPersonaChanged() {
        //can be overriden

    }


    @Override
    public void unitSystemChanged() {
        //can be overriden

    }


    @Override
    public void systemCalendarsSyncSettingsChanged() {
        //can be overriden

    }


}
