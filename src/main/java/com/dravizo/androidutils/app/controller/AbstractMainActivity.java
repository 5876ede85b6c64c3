package com.dravizo.androidutils.app.controller;

import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

import com.dravizo.androidutils.view.uicomponents.OLLButton;
import com.dravizo.androidutils.view.uicomponents.OLLIconButton;
import com.dravizo.androidutils.view.uicomponents.OLLIndeterminateProgressBar;

/**
 * Base class to use for all main activities of the app.
 *
 */
public abstract class AbstractMainActivity extends AppCompatActivity {
	
	/**
	 * the main ui state preference file name
	 */
	public static final String PREF_FILE_NAME_UI_STATE = "UIState"; //$NON-NLS-1$
	
	public AbstractMainActivity() {
		super();
	}
	
	
	/**
	 * Applies the branding color to all the activity components (if we support it)
	 */
	public final void applyBrandingColorToActivity() {
		// The root view is looked up before posting, and the walk runs on the UI thread, so
		// callers on any thread, such as a service, can trigger it.
		final View rootView = findViewById(android.R.id.content);
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				applyBrandingColorToUIComponentsRun(rootView);
			}
		});
	}
	
	/**
	 * Recursive
	 * @param view
	 */
	@UiThread
	protected void applyBrandingColorToUIComponentsRun(@Nullable View view) {
		// A null root or child ends that branch.
		if (view == null) {
			return;
		}
		// Branded components are refreshed and never descended into. Only other ViewGroups are
		// walked, so a branded view nested inside a branded component is not reached.
		if (view instanceof OLLButton) {
			((OLLButton) view).refreshBrandingColor();
		}
		else if (view instanceof OLLIconButton) {
			((OLLIconButton) view).refreshBrandingColor();
		}
		else if (view instanceof OLLIndeterminateProgressBar) {
			((OLLIndeterminateProgressBar) view).refreshBrandingColor();
		}
		else if (view instanceof ViewGroup) {
			ViewGroup viewGroup = (ViewGroup) view;
			for (int i = 0; i < viewGroup.getChildCount(); ++i) {
				applyBrandingColorToUIComponentsRun(viewGroup.getChildAt(i));
			}
		}
	}
}
