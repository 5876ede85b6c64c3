/*
 * Turns a frame layout into a floating action button menu: a tappable background, a column of
 * option views and a toggle button, all inflated on first use. Subclasses supply the content
 * description texts, the button icon and the analytics actions. Either public setter must run
 * first with an activity, since it inflates the views that every later call needs. The button
 * toggles through setMenuOpen, while a tap on the background or on any option closes the menu, all
 * sharing the menuOpen flag.
 */
package com.dravizo.androidutils.view.uicomponents.fabmenuoverlay;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.R;
import com.dravizo.androidutils.view.drawables.OLLRFBGDrawable;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.ViewWithFlatScaledBackground;
import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppAction;

import java.util.List;

public abstract class AbstractFABMenuOverlay extends FrameLayout {

	
	/**
	 * Handed to each option so that picking any option also closes the menu.
	 */
	private final Runnable onMenuOptionClickedRunnable = new Runnable() {
		@Override
		public void run() {
			AbstractFABMenuOverlay.this.closeMenu();
		}
	};
	
	
	/**
	 * Ensures the layout is inflated only once; while it is false, setMenuOpen throws instead of
	 * touching the null view fields.
	 */
	private boolean menuInitialized = false;
	/**
	 * Set at the start of every setMenuOpen call and read both by the toggle button and by the
	 * deferred cleanup runnable.
	 */
	private boolean menuOpen = false;
	
	private View backgroundView;
	
	private View optionsContainer;
	private LinearLayout optionsSubContainer;
	private TextView addButton;
	private ViewWithFlatScaledBackground addButtonIcon;
	
	
	/**
	 * Constructor
	 */
	public AbstractFABMenuOverlay(Context context) {
		super(context);
	}
	
	/**
	 * Constructor
	 */
	public AbstractFABMenuOverlay(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Constructor
	 */
	public AbstractFABMenuOverlay(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Constructor
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public AbstractFABMenuOverlay(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}


	/**
	 * Later calls return at once, so any activity passed after the first call is ignored.
	 */
	private void init(Activity activity){
		if(this.menuInitialized){
			return;
		}
		this.menuInitialized = true;
		
		LayoutInflater inflater = activity.getLayoutInflater();
		inflater.inflate(R.layout.component_fab_menu_overlay, this, true);
		
		this.backgroundView = this.findViewById(R.id.component_fab_menu_overlay_options_background);
		// A tap outside the options closes the menu and reports completion without naming an
		// action of its own.
		this.backgroundView.setOnClickListener(new OLLAOnClickListener(this.getAnalyticsAppActionCloseClickOutside()) {
			@Override
			public void onClickImpl(final View v, final OLLAUIActionListenerCallback actionListenerCallback) {
				AbstractFABMenuOverlay.this.closeMenu();
				actionListenerCallback.onUIActionCompleted();
			}
		});
		
		this.optionsContainer = this.findViewById(R.id.component_fab_menu_overlay_options_container);
		this.optionsSubContainer = (LinearLayout) this.findViewById(R.id.component_fab_menu_overlay_options_sub_container);
		
		this.addButton = (TextView) this.findViewById(R.id.component_fab_menu_overlay_add_button);
		
		// Gives the add button the same ripple setup as each option: ripple radius between 4 and
		// 24 dip, corners rounded at 24 dip.
		OLLRFBGDrawable bgDrawable = OLLRFBGDrawable.createRoundDarkBgNoBorder(this.addButton, false);
		bgDrawable.setRippleMinRadiusDip(4);
		bgDrawable.setRippleMaxRadiusDip(24);
		bgDrawable.setBackgroundRoundingRadiusDip(24);
		
		// The listener is built with the open action, but completion reports the action for the
		// branch actually taken: close when the menu was open, open when it was shut.
		this.addButton.setOnClickListener(new OLLAOnClickListener(this.getAnalyticsAppActionOpenButton()) {
			@Override
			public void onClickImpl(View view, OLLAUIActionListenerCallback actionListenerCallback) {
				IAnalyticsAppAction action;
				if(AbstractFABMenuOverlay.this.menuOpen){
					AbstractFABMenuOverlay.this.closeMenu();
					action = AbstractFABMenuOverlay.this.getAnalyticsAppActionCloseButton();
				}
				else{
					AbstractFABMenuOverlay.this.openMenu();
					action = AbstractFABMenuOverlay.this.getAnalyticsAppActionOpenButton();
				}
				actionListenerCallback.onUIActionCompleted(action);
			}
		});
		this.addButtonIcon = (ViewWithFlatScaledBackground) this.findViewById(R.id.component_fab_menu_overlay_add_button_icon);
		// The icon starts unrotated; setMenuOpen later turns it to 135 degrees while the menu is
		// open.
		this.addButtonIcon.setBackgroundResource(this.getOpenButtonDrawableResId());
		
	}
	
	private void openMenu(){
		this.setMenuOpen(true);
	}
	
	/**
	 * Opening shows the options container at once, so its children can animate in. Closing hides
	 * it only through a runnable passed to the children's animations.
	 */
	private void setMenuOpen(boolean open){
		if(!this.menuInitialized){
			throw new RuntimeException("FABMenuOverlay - Menu not initialized!");
		}
		
		this.menuOpen = open;

		
		// When closing, the same runnable goes to every child, so it may run once per child. Its
		// menuOpen check makes repeat runs harmless and keeps the container visible if the menu
		// was reopened during the animation.
		Runnable roundEndedRunnable = null;
		if(!open){
			roundEndedRunnable = new Runnable() {
				@Override
				public void run() {
					if(!AbstractFABMenuOverlay.this.menuOpen){
						//only clean up if menu still closed
						AbstractFABMenuOverlay.this.optionsContainer.setVisibility(View.INVISIBLE);
					}
				}
			};
		}
		else{
			this.optionsContainer.setVisibility(View.VISIBLE);
		}
		
		
		// On close the background becomes GONE so it stops catching taps, while the options only
		// turn INVISIBLE.
		AndroidUtils.setViewVisibleWithFadeAnimation(this.backgroundView, open ? View.VISIBLE : View.GONE);
		
		// The loop also covers the two spacer views added in setFABMenuOptionList; with 3 options
		// it animates 5 children.
		for(int i=0; i<this.optionsSubContainer.getChildCount(); i++){
			AndroidUtils.setViewVisibleWithPopFromBottomAnimation(this.optionsSubContainer.getChildAt(i), open ? View.VISIBLE : View.INVISIBLE, roundEndedRunnable);
		}
		this.addButtonIcon.setPersistentRotationWithTransitionAnimation(open ? 135.0f : 0.0f);
		
		// The description names what the next tap will do: the close text while open, the open
		// text while closed.
		this.addButton.setContentDescription(this.getContext().getString(open ? this.getContentDescriptionCloseTextResId() : this.getContentDescriptionOpenTextResId()));
	}
	
	/**
	 * Throws if neither public setter has run yet.
	 */
	public void closeMenu(){
		this.setMenuOpen(false);
	}
	
	
	public boolean isMenuOpen(){
		return this.menuOpen;
	}
	
	
	/**
	 * Rebuilds the whole column each call, spacers included. Each item starts INVISIBLE so the
	 * next open can animate it in. Margins are 16 dip left and right and 4 dip top and bottom,
	 * with items aligned right. An empty list leaves only the 56 dip top spacer and the 60 dip
	 * bottom spacer.
	 */
	@UiThread
	public void setFABMenuOptionList(@NonNull Activity activity, @NonNull List<FABMenuOption> fabMenuOptionList){
		this.init(activity);
		
		this.optionsSubContainer.removeAllViews();
		
		for(FABMenuOption fabMenuOption : fabMenuOptionList){
			
			// Set before the view is bound, though the option reads it only at click time.
			fabMenuOption.setOnOptionClickedRunnable(this.onMenuOptionClickedRunnable);
			
			View itemView = FABMenuOption.FABMenuOptionViewHolder.getViewHolderRootView(activity, this, null, fabMenuOption);
			itemView.setVisibility(View.INVISIBLE);
			
			LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT
			);
			
			int leftRightMarginPixel = (int) AndroidUtils.dipToPixels(this.getContext(), 16.0f);
			int topBottomMarginPixel = (int) AndroidUtils.dipToPixels(this.getContext(), 4.0f);
			
			itemLayoutParams.leftMargin = leftRightMarginPixel;
			itemLayoutParams.rightMargin = leftRightMarginPixel;
			itemLayoutParams.topMargin = topBottomMarginPixel;
			itemLayoutParams.bottomMargin = topBottomMarginPixel;
			
			itemLayoutParams.gravity = Gravity.RIGHT;
			
			
			this.optionsSubContainer.addView(itemView, itemLayoutParams);
		}
		
		//add spacing at the top
		this.optionsSubContainer.addView(new View(this.getContext()),
				0,
				new LinearLayout.LayoutParams(
						1, (int) AndroidUtils.dipToPixels(this.getContext(), 56)));
		
		//add margin at the bottom so that 'add button' does not hide any of the other options
		this.optionsSubContainer.addView(new View(this.getContext()),
				new LinearLayout.LayoutParams(
						1, (int) AndroidUtils.dipToPixels(this.getContext(), 60)));
		
		
	}
	
	
	/**
	 * Replaces the toggle listener installed by init, so taps on the button no longer open or
	 * close the menu themselves.
	 */
	public void setOnAddButtonClickListener(Activity activity, View.OnClickListener clickListener){
		this.init(activity);
		this.addButton.setOnClickListener(clickListener);
	}
	
	
	
	
	
	//Abstract methods
	protected abstract int getContentDescriptionOpenTextResId();
	protected abstract int getContentDescriptionCloseTextResId();
	protected abstract int getOpenButtonDrawableResId();
	/**
	 * The open action is used twice: to build the button listener, and again when a tap opens the
	 * menu.
	 */
	protected abstract IAnalyticsAppAction getAnalyticsAppActionOpenButton();
	protected abstract IAnalyticsAppAction getAnalyticsAppActionCloseButton();
	protected abstract IAnalyticsAppAction getAnalyticsAppActionCloseClickOutside();
}
