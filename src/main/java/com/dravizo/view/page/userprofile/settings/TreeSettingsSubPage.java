package com.dravizo.view.page.userprofile.settings;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.dravizo.R;
import com.dravizo.androidutils.Fonts;
import com.dravizo.androidutils.view.listeners.OLLAOnCheckListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.OnOffOptionView;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;

/**
 * "Tree" settings subpage = Settings page with a single parent settings, and optional child settings that only display if the parent is checked
 */
public abstract class TreeSettingsSubPage extends AbstractSubPage {
	
	protected OnOffOptionView rootOnOffSettingsView;
	private View settingsSeparatorContainer;
	protected LinearLayout settingsChildrenContainer;
	
	protected TreeSettingsSubPage(MainView mainView) {
		super(mainView);
	}

	@Override
	public final int getLayoutID() {
		return R.layout.subpage_tree_settings;
	}

	@Override
	protected void initComponents(View rootView) {
		this.rootOnOffSettingsView = (OnOffOptionView) rootView.findViewById(R.id.subpage_tree_root_settings_onoffsettingsview);
		this.rootOnOffSettingsView.getTextView().setTypeface(Fonts.getLatoBold(this.controller.getMainActivity()));
		
		// The initial state is set before the listener is attached, so opening the page neither
		// calls onGlobalChecked nor logs a toggle.
		this.rootOnOffSettingsView.setChecked(isInitiallyGlobalChecked());
		
		this.settingsSeparatorContainer = rootView.findViewById(R.id.subpage_tree_settings_separator_container);
		this.settingsChildrenContainer = (LinearLayout) rootView.findViewById(R.id.subpage_tree_settings_children_container);
		
		
		this.rootOnOffSettingsView.setOnCheckedChangeListener(new OLLAOnCheckListener(OLLAAppAction.TREE_GLOBAL_TOGGLE) {
			@Override
			protected void onCheckedChangedImpl(CompoundButton arg0, boolean isChecked, OLLAUIActionListenerCallback _actionCallback) {
				// The new value is stored first, then visibility follows the switch's checked
				// state.
				TreeSettingsSubPage.this.onGlobalChecked(isChecked);
				adjustTreeChildrenVisibility();
				_actionCallback.onUIActionCompleted();
			}
		});
		// Applies the initial visibility, since setChecked above ran before any listener existed.
		adjustTreeChildrenVisibility();
	}
	
	/**
	 * Implementation should return if the global settings of this tree setting is initially checked or not
	 * @return
	 */
	protected abstract boolean isInitiallyGlobalChecked();
	
	/**
	 * Implementation should change global settings accordingly to the new global value
	 * @param checked
	 */
	protected abstract void onGlobalChecked(boolean checked);

	/**
	 * The separator and children show only while the root switch is checked. Both read the view's
	 * state, not the stored setting.
	 */
	protected void adjustTreeChildrenVisibility() {
		this.settingsSeparatorContainer.setVisibility(this.rootOnOffSettingsView.isChecked()? View.VISIBLE : View.GONE);
		this.settingsChildrenContainer.setVisibility(this.rootOnOffSettingsView.isChecked()? View.VISIBLE : View.GONE);
	}
	
}
