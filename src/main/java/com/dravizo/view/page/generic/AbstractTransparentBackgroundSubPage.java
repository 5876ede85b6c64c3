package com.dravizo.view.page.generic;

import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;

/**
 * AbstractTransparentBackgroundSubPage
 * Subpage that shows a sub content view over a transparent background.
 *
 */
public abstract class AbstractTransparentBackgroundSubPage extends AbstractSubPage {
	
	/**
	 * Constructor
	 * @param _mainView
	 */
	protected AbstractTransparentBackgroundSubPage(@NonNull MainView _mainView) {
		super(_mainView);
	}
	
	/**
	 * Override to return false if this page should not close if the user clicks outside the sub content.
	 * @return True if the page should close if the user clicks outside of the sub content. Default implementation returns true.
	 */
	protected boolean canClickOutSideToClose() {
		return true;
	}
	
	/**
	 * @return True if the content is full height, false if it is defined with vertical centering (default).
	 */
	protected boolean isFullHeightContent() {
		return false;
	}
	
	@Override
	public boolean canBeClosedWithBackButton() {
		return true;
	}
	
	@Override
	public boolean isFullScreen() {
		return true;
	}
	
	/**
	 * With zero height and weight 1, each spacer takes an equal share of the height left over
	 * after the content.
	 */
	private @NonNull LinearLayout.LayoutParams create0HeightWithWeight () {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
		params.weight = 1.0f;
		return params;
	}

	@Override
	public boolean isTransparent() {
		return true;
	}
	
	@Override
	protected boolean isFullScreenOverridesMultiPane() {
		return true;
	}
	

	@Override
	protected final void initComponents(View _view) {
		View bgView = _view.findViewById(R.id.subpage_transparent_background_bgview);
		// When outside clicks should not close the page, the background still gets an intercepting
		// listener, so taps there are consumed.
		if(this.canClickOutSideToClose()) {
			bgView.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.CLICK_OUTSIDE_TO_CLOSE) {
				@Override
				public void onClickImpl(View _view, @NonNull OLLAUIActionListenerCallback _callback) {
					closeSubPage();
					_callback.onUIActionCompleted();
				}
			});
		}
		else {
			AndroidUtils.createDummyInterceptingClickListener(bgView);
		}
		
		// Inflated without a parent, so layout params are supplied explicitly when the view is
		// added below.
		View subContentView = this.controller.getMainActivity().getLayoutInflater().inflate(this.getSubLayoutID(), null);
		
		if(this.isFullHeightContent()) {
			// Full-height content wraps its width and fills the height, centered in the frame.
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			params.gravity = Gravity.CENTER;

			((ViewGroup)this.view).addView(subContentView, params);
		}
		else {
			//create vertical layout with empty weighted views on top and bottom
			LinearLayout layout = new LinearLayout(this.view.getContext());
			layout.setOrientation(LinearLayout.VERTICAL);  
	        // The two equal-weight spacers split the spare height evenly, which centers the
	        // content vertically. In a 1000 px tall page with 400 px of content, each spacer gets
	        // 300 px.
	        layout.addView(new View(this.view.getContext()), this.create0HeightWithWeight());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER;
	        layout.addView(subContentView, params);
	        layout.addView(new View(this.view.getContext()), this.create0HeightWithWeight());
	        
			((ViewGroup)this.view).addView(layout, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		
		// Taps inside the content are consumed there, so they do not reach the background's close
		// listener.
		AndroidUtils.createDummyInterceptingClickListener(subContentView);
		
		// Common components are set up on the page root before the subclass initializes its sub
		// content.
		this.initCommonComponents(this.view);
		this.initSubComponents(subContentView);
	}
	
	
	/**
	 * @return the layout id of the sub content view
	 */
	protected abstract int getSubLayoutID();
	
	/**
	 * Init the sub components of the sub content view
	 * @param _rootView 
	 */
	protected abstract void initSubComponents(@NonNull View _rootView);
	

	@Override
	public int getInAnimation() {
		return ANIMATION_TOP_PAGE_FADE;
	}
	
	@Override
	public int getOutAnimation() {
		return ANIMATION_TOP_PAGE_FADE;
	}
	
	/**
	 * @return The layoutID of this subpage, which consists of a background layout and to which the super class will add whatever layout is returned by getSubLayoutID
	 */
	@Override
	protected final int getLayoutID() {
		return R.layout.subpage_transparent_background;
	}
}
