/*
 * Settings page where the user picks one of two study timer types, pomodoro or MIT, through two
 * checkboxes that act as a mutually exclusive pair. initComponents checks the box matching the
 * stored type before attaching listeners, so setting the initial state saves nothing. Each
 * listener, on check, unchecks the other box and stores the type through the schedule manager; on
 * uncheck it re-checks itself when the other box is also unchecked, so exactly one box stays
 * checked.
 */
package com.dravizo.view.page.schedule.subpage;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.CompoundButton;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAOnCheckListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.OLLCheckBox;
import com.dravizo.controller.service.SettingsManager;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;

public class StudyTimerSettingsSubpage extends AbstractSubPage {
	
	// Checkbox to select which timer to use
	private OLLCheckBox pomodoroCheckbox;
	/**
	 * Paired with pomodoroCheckbox; see the listeners in initComponents.
	 */
	private OLLCheckBox mitCheckbox;
	/**
	 * Constructor of the study timer settings subpage
	 */
	public StudyTimerSettingsSubpage(MainView _view) {
		super(_view);
	}
	
	@Override
	public int getLayoutID() {
		return R.layout.subpage_study_timer_settings;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.settings;
	}

	@Override
	public void initComponents(View _rootView) {
		//set the status of the checkboxes
		this.pomodoroCheckbox = (OLLCheckBox) _rootView.findViewById(R.id.subpage_study_timer_settings_pomodoro_checkbox);
		this.mitCheckbox = (OLLCheckBox) _rootView.findViewById(R.id.subpage_study_timer_settings_mit_checkbox);
		
		int type = this.controller.getScheduleManager().getStudyTimerType();
		// Any stored value other than the pomodoro constant checks the MIT box.
		OLLCheckBox box = type == SettingsManager.STUDY_TIMER_TYPE_POMODORO ? this.pomodoroCheckbox : this.mitCheckbox;
		box.setChecked(true);
		
		this.pomodoroCheckbox.setOnCheckedChangeListener(new OLLAOnCheckListener(OLLAAppAction.STUDY_TIMER_SETTINGS_POMODORO_CHECK) {
			
			@Override
			protected void onCheckedChangedImpl(CompoundButton _compoundButton, boolean _isChecked, OLLAUIActionListenerCallback _callback) {

				if (_isChecked) {
					// Unchecking the MIT box fires its listener with false, but this box is
					// already checked so that listener leaves it unchecked and saves nothing.
					StudyTimerSettingsSubpage.this.mitCheckbox.setChecked(false);
					StudyTimerSettingsSubpage.this.actionSelectStudyTimerType(SettingsManager.STUDY_TIMER_TYPE_POMODORO);
					_callback.onUIActionCompleted();
				}
				else {
					// do not allow unselect to avoid not having any option selected
					if (!StudyTimerSettingsSubpage.this.mitCheckbox.isChecked()) {
						// Reached when the user taps the checked pomodoro box; re-checking fires
						// this listener again with true, which unchecks MIT (a no-op) and stores
						// the pomodoro type again.
						StudyTimerSettingsSubpage.this.pomodoroCheckbox.setChecked(true);
					}
				}
				
			}
		});

		
		this.mitCheckbox.setOnCheckedChangeListener(new OLLAOnCheckListener(OLLAAppAction.STUDY_TIMER_SETTINGS_MIT_CHECK) {
			
			@Override
			protected void onCheckedChangedImpl(CompoundButton _compoundButton, boolean _isChecked, OLLAUIActionListenerCallback _callback) {
				if (_isChecked) {
					// Same hand-off as the pomodoro listener: the pomodoro listener sees false
					// while MIT is checked and does nothing.
					StudyTimerSettingsSubpage.this.pomodoroCheckbox.setChecked(false);
					StudyTimerSettingsSubpage.this.actionSelectStudyTimerType(SettingsManager.STUDY_TIMER_TYPE_MIT);
					_callback.onUIActionCompleted();
				}
				else {
					// do not allow unselect to avoid not having any option selected
					if (!StudyTimerSettingsSubpage.this.pomodoroCheckbox.isChecked()) {
						// Re-checking fires this listener with true, which stores the MIT type
						// again.
						StudyTimerSettingsSubpage.this.mitCheckbox.setChecked(true);
					}
				}
				
			}
		});
	}

	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.STUDY_TIMER_SETTINGS;
	}
	
	/**
	 * Private method to action the selection of a study timer
	 * @param _type type selected
	 */
	private void actionSelectStudyTimerType(int _type) {
		// The choice is persisted through the schedule manager, the same source initComponents
		// reads from.
		this.controller.getScheduleManager().setStudyTimerType(_type);
	}

}
