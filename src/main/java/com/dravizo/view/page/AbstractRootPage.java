/*
 * Base for top-level pages: both transition animations are fixed to ANIMATION_NONE through final
 * overrides, and the one-argument constructor passes null params.
 */
package com.dravizo.view.page;

import com.dravizo.view.MainView;
import com.dravizo.view.PageFactory;

public abstract class AbstractRootPage extends AbstractPage {

	protected AbstractRootPage(MainView mainView) {
		this(mainView, null);
	}
	
	protected AbstractRootPage(MainView mainView, PageFactory.AbstractPageParams pageParams) {
		super(mainView, pageParams);
	}

	@Override
	public final int getInAnimation() {
		return ANIMATION_NONE;
	}

	@Override
	public final int getOutAnimation() {
		return ANIMATION_NONE;
	}
	
}
