/*
 * Holds one menu entry: its icon, color, text, the action to run and its analytics action, plus a
 * callback the overlay sets afterward. The nested view holder inflates the item layout and binds
 * an entry to it. A tap runs the entry's action, reports completion, then runs the callback if one
 * is set. The callback is read at click time, so it may be set before or after binding.
 */
package com.dravizo.androidutils.view.uicomponents.fabmenuoverlay;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.androidutils.R;
import com.dravizo.androidutils.view.drawables.OLLRFBGDrawable;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.AbstractActivityViewHolder;
import com.dravizo.androidutils.view.uicomponents.AbstractViewHolder;
import com.dravizo.androidutils.view.uicomponents.ViewWithFlatScaledBackground;
import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppAction;

public class FABMenuOption {

	private final int iconResId;
	/**
	 * Used as both the normal and the pressed paint color of the circle, so pressing does not
	 * change its color.
	 */
	private final int color;
	private final int textResId;
	
	@NonNull
	private final Runnable actionRunnable;
	@NonNull
	private final IAnalyticsAppAction analyticsAction;

	/**
	 * Null means a click runs only the action; the overlay sets its close-menu runnable here.
	 */
	private Runnable onOptionClickedRunnable;
	
	
	public FABMenuOption(int iconResId, int color, int textResId, @NonNull Runnable actionRunnable, @NonNull IAnalyticsAppAction analyticsAction){
		this.iconResId = iconResId;
		
		this.color = color;
		
		this.textResId = textResId;
		
		this.actionRunnable = actionRunnable;
		this.analyticsAction = analyticsAction;
	}
	
	/**
	 * Package-private, so only classes in this package can attach the callback.
	 */
	void setOnOptionClickedRunnable(@Nullable Runnable onOptionClickedRunnable){
		this.onOptionClickedRunnable = onOptionClickedRunnable;
	}
	
	
	
	/**
	 * Looks up its child views once in the constructor; setViewHolderContent then fills them for a
	 * given entry.
	 */
	public static class FABMenuOptionViewHolder extends AbstractActivityViewHolder<FABMenuOption> {
		
		public final TextView nameTextView;
		public final ViewWithFlatScaledBackground circleView;
		public final ViewWithFlatScaledBackground iconView;
		
		public FABMenuOptionViewHolder(@NonNull final Activity activity, final ViewGroup viewGroup) {
			super(activity, viewGroup);
			
			this.nameTextView = (TextView) this.rootView.findViewById(R.id.component_fab_menu_overlay_item_textview);
			this.circleView = (ViewWithFlatScaledBackground) this.rootView.findViewById(R.id.component_fab_menu_overlay_item_circle_view);
			this.iconView = (ViewWithFlatScaledBackground) this.rootView.findViewById(R.id.component_fab_menu_overlay_item_icon_view);

			
			// Puts the ripple background on the item's front view with the same radii as the
			// overlay's add button.
			OLLRFBGDrawable bgDrawable = OLLRFBGDrawable.createRoundDarkBgNoBorder(this.rootView.findViewById(R.id.component_fab_menu_overlay_item_front_view), false);
			bgDrawable.setRippleMinRadiusDip(4);
			bgDrawable.setRippleMaxRadiusDip(24);
			bgDrawable.setBackgroundRoundingRadiusDip(24);
		}
		
		
		/**
		 * Hands this class and the given views to the generic AbstractViewHolder helper, which
		 * returns the root view for the entry.
		 */
		public static View getViewHolderRootView(final Activity activity, final ViewGroup viewGroup, final View convertView, final FABMenuOption fabMenuOption) {
			return AbstractViewHolder.getViewHolderRootView(FABMenuOptionViewHolder.class, activity, viewGroup, convertView, fabMenuOption);
		}
		
		
		@Override
		protected int getLayoutResId(){
			return R.layout.component_fab_menu_overlay_item;
		}
		
		
		/**
		 * Installs a new click listener on each bind, so the listener always refers to the entry
		 * bound last.
		 */
		@Override
		public void setViewHolderContent(final FABMenuOption item){
			this.nameTextView.setText(item.textResId);
			
			this.circleView.setPaintColor(item.color);
			this.circleView.setPaintPressedColor(item.color);
			
			AndroidImageLoaderUtils.loadImageIntoImageView(this.rootView.getContext(), this.iconView, item.iconResId);
			
			//set click listener
			this.rootView.setOnClickListener(new OLLAOnClickListener(item.analyticsAction) {
				@Override
				public void onClickImpl(final View v, final OLLAUIActionListenerCallback actionListenerCallback) {
					// The action runs before the callback, so it runs while the menu is still
					// open; the close comes last.
					item.actionRunnable.run();
					actionListenerCallback.onUIActionCompleted();

					if(item.onOptionClickedRunnable != null){
						item.onOptionClickedRunnable.run();
					}
				}
			});
		}
	}
}
