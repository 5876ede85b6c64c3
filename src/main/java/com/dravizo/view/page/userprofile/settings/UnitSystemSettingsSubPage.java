/*
 * A subpage with two radio buttons that choose between metric and imperial units, stored through
 * the settings manager as 0 and 1. On init it checks the button that matches the stored value, and
 * any value other than 1 shows as metric. Each button's listener acts only when its button becomes
 * checked. It then writes its code, unchecks the other button and reports the analytics action.
 */
package com.dravizo.view.page.userprofile.settings;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAOnCheckListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;

public class UnitSystemSettingsSubPage extends AbstractSubPage {

	private RadioButton metricCheckBox;
	private RadioButton imperialCheckBox;
	
	public UnitSystemSettingsSubPage(MainView _mainview) {
		super(_mainview);
	}
	
	@Override
	public @NonNull OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.UNIT_SYSTEM_SETTINGS;
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.unit_system;
	}
	
	@Override
	public int getLayoutID() {
		return R.layout.subpage_user_profile_unit_system_settings;
	}

	@Override
	public void initComponents(View rootView) {
		this.metricCheckBox = (RadioButton) rootView.findViewById(R.id.subpage_user_profile_unit_system_settings_metric_checkbox);
		this.imperialCheckBox = (RadioButton) rootView.findViewById(R.id.subpage_user_profile_unit_system_settings_imperial_checkbox);
		
		// 0 = metric, 1 = imperial
		if (this.controller.getSettingsManager().getUnitSystem() == 1) {
			// These initial setChecked calls run before the listeners below are attached. They
			// therefore neither write the setting back nor log an action.
			this.imperialCheckBox.setChecked(true);
		}
		else {
			this.metricCheckBox.setChecked(true);
		}
		
		this.metricCheckBox.setOnCheckedChangeListener(new OLLAOnCheckListener(OLLAAppAction.UNIT_SYSTEM_METRIC_CHECK) {
			@Override
			protected void onCheckedChangedImpl(CompoundButton arg0, boolean isChecked, OLLAUIActionListenerCallback _actionCallback) {
				if (isChecked) {
					UnitSystemSettingsSubPage.this.controller.getSettingsManager().setUnitSystem(0);
					// Unchecking the other button by hand keeps exactly one selected. That call
					// fires the other listener with isChecked false, which does nothing, so the
					// setting is written only once.
					UnitSystemSettingsSubPage.this.imperialCheckBox.setChecked(false);
					_actionCallback.onUIActionCompleted();
				}
			}
		});
		
		
		this.imperialCheckBox.setOnCheckedChangeListener(new OLLAOnCheckListener(OLLAAppAction.UNIT_SYSTEM_IMPERIAL_CHECK) {
			@Override
			protected void onCheckedChangedImpl(CompoundButton arg0, boolean isChecked, OLLAUIActionListenerCallback _actionCallback) {
				if (isChecked) {
					UnitSystemSettingsSubPage.this.controller.getSettingsManager().setUnitSystem(1);
					// Mirrors the metric listener: writes 1, clears the metric button, and ignores
					// the resulting unchecked event.
					UnitSystemSettingsSubPage.this.metricCheckBox.setChecked(false);
					_actionCallback.onUIActionCompleted();
				}
			}
		});
	}

	

}
