package com.dravizo.androidutils.view.uicomponents.slidingtitlelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.dravizo.androidutils.view.uicomponents.listview.OLLAListView;

/**
 * UI Component that behaves just like the sliding title list view container
 * but with an OLLAListView.
 */
public class SlidingTitleListViewContainer extends AbstractSlidingTitleListViewContainer{
	
	/** list view */
	private OLLAListView listView;
	
	// BUILDER
	
	/**
	 * Constructor
	 * @param context
	 */
	public SlidingTitleListViewContainer(Context context){
		super(context);
	}
	
	/**
	 * Constructor
	 * @param context
	 * @param attrs
	 */
	public SlidingTitleListViewContainer(Context context,AttributeSet attrs){
		super(context, attrs);
	}
	
	/**
	 * Constructor
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public SlidingTitleListViewContainer(Context context,AttributeSet attrs,int defStyle){
		super(context, attrs, defStyle);
	}
	
	@Override
	protected OLLAListView createListView(AttributeSet attrs){
		// This runs inside the super constructor. The field has no initializer, so the value
		// assigned here is not reset afterwards.
		this.listView = super.createListView(attrs);
		return this.getListView();
	}
	
	// GETTER / SETTER

	@Override
	public OLLAListView getListView(){
		return this.listView;
	}

	@Override
	public View getListViewContainer(){
		// Without a wrapper, the list view itself is what gets added to the container.
		return this.listView;
	}
}
