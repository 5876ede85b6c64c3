package com.dravizo.androidutils.view.uicomponents.slidingtitlelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.dravizo.androidutils.view.uicomponents.listview.OLLAListView;
import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;

/**
 * Similar to {@link SlidingTitleListViewContainer} but with a 
 * pull to refresh list view container component.
 */
public class SlidingTitlePullToRefreshListViewContainer extends AbstractSlidingTitleListViewContainer{
	
	/** pull to refresh list view container */
	private PullToRefreshListViewContainer listView;
	
	// BUILDER
	
	/**
	 * Constructor
	 * @param context
	 */
	public SlidingTitlePullToRefreshListViewContainer(Context context){
		super(context);
	}
	
	/**
	 * Constructor
	 * @param context
	 * @param attrs
	 */
	public SlidingTitlePullToRefreshListViewContainer(Context context,AttributeSet attrs){
		super(context,attrs);
	}
	
	/**
	 * Constructor
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public SlidingTitlePullToRefreshListViewContainer(Context context,AttributeSet attrs,int defStyle){
		super(context,attrs,defStyle);
	}
	
	// TO OVERRIDE THE PULL TO REFRESH LIST VIEW CONTAINER LIST VIEW CREATION
	/**
	 * Creates the list view using the AbstractSlidingTitleListViewContainer implementation.
	 * @param attrs the attribute set to use for creating the list view
	 * @return the list view created by the super AbstractSlidingTitleListViewContainer
	 */
	private OLLAListView createSuperListView(AttributeSet attrs){
		// This bridge lets the anonymous subclass below reach the base implementation, which wraps
		// setAdapter to link the adapter.
		return super.createListView(attrs);
	}
	
	@Override
	protected OLLAListView createListView(final AttributeSet attrs){
		 // This is called from the super constructor, like in SlidingTitleListViewContainer. The
		 // field therefore has no initializer, so this assignment survives.
		 this.listView = new PullToRefreshListViewContainer(this.getContext(),attrs){

			@Override
			protected OLLAListView createListView(Context context,AttributeSet innerAttrs){
				// The outer container's attrs are used and innerAttrs is ignored. The inner list
				// view gets the sliding-title setAdapter override.
				return SlidingTitlePullToRefreshListViewContainer.this.createSuperListView(attrs);
			}
			 
		};
		return this.getListView();
	}
	
	// GETTER / SETTER

	@Override
	protected OLLAListView getListView(){
		// The container wraps the real list view, so the scroll listener and title handling work
		// on the inner one.
		return this.listView.getListView();
	}

	@Override
	public View getListViewContainer(){
		return this.listView;
	}
	
}
