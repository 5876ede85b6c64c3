/*
 * Relays each settings-change callback to every listener returned by the inherited getListeners().
 * One call on this fireer reaches all registered parties, in the order the listeners are returned.
 */
package com.dravizo.controller.service.settings;

import com.dravizo.utils.EventFireer;

public class OLLSettingsFireer
extends EventFireer<OLLSettingsListener>
implements OLLSettingsListener{

    @Override
    public void selectedSchoolPersonaChanged() {
        // An exception thrown by one listener leaves this loop, so the listeners after it are not
        // called.
        for(OLLSettingsListener listener : this.getListeners()){
            listener.selectedSchoolPersonaChanged();
        }

    }


    @Override
    public void unitSystemChanged() {
        for(OLLSettingsListener listener : this.getListeners()){
            listener.unitSystemChanged();
        }
    }


    @Override
    public void systemCalendarsSyncSettingsChanged() {
        for(OLLSettingsListener listener : this.getListeners()){
            listener.systemCalendarsSyncSettingsChanged();
        }
    }


}
