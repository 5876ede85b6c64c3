/*
 * Callback run after the user picks a new day or time in a picker dialog.
 */
package com.dravizo.view.uidatainfo.time;

public interface AbstractUIDateTimeInfoChangeListener {
	
	void selectedDateChanged();

}
