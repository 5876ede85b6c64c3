/*
 * Supplies the app's own open icon, accessibility strings and analytics actions to the floating
 * action button menu overlay that AbstractFABMenuOverlay defines, by overriding its protected
 * hooks; each constructor passes its arguments unchanged to the matching super constructor.
 */
package com.dravizo.view.uicomponents;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import com.dravizo.R;
import com.dravizo.androidutils.view.uicomponents.fabmenuoverlay.AbstractFABMenuOverlay;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppAction;

public class OLLFABMenuOverlay extends AbstractFABMenuOverlay {

	public OLLFABMenuOverlay(Context context) {
		super(context);
	}

	public OLLFABMenuOverlay(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OLLFABMenuOverlay(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The form that takes a style resource is marked for Lollipop, the API level where View gained
	 * this constructor, so it is meant only for that level and later.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public OLLFABMenuOverlay(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	protected int getOpenButtonDrawableResId() {
		return R.drawable.ic_add_simple;
	}
	
	@Override
	protected IAnalyticsAppAction getAnalyticsAppActionOpenButton() {
		return OLLAAppAction.ADD_BUTTON;
	}

	@Override
	protected int getContentDescriptionOpenTextResId() {
		return R.string.add;
	}

	@Override
	protected int getContentDescriptionCloseTextResId() {
		return R.string.close;
	}

	@Override
	protected IAnalyticsAppAction getAnalyticsAppActionCloseButton() {
		return OLLAAppAction.BACK_CLOSE_BUTTON;
	}
	/**
	 * Clicking outside the open menu is recorded as its own action, apart from the close button,
	 * so the two ways of closing can be told apart in analytics.
	 */
	@Override
	protected IAnalyticsAppAction getAnalyticsAppActionCloseClickOutside() {
		return OLLAAppAction.CLICK_OUTSIDE_TO_CLOSE;
	}

}
