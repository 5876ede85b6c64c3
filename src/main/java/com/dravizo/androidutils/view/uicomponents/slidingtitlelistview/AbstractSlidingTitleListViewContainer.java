package com.dravizo.androidutils.view.uicomponents.slidingtitlelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.dravizo.androidutils.view.uicomponents.listview.OLLAListView;

/**
 * Contains a list view that can have sliding title views.
 * Set the adapter of the list view to a {@link SlidingTitleListViewAdapter} via getListView().setAdapter().
 * This container will handle the showing/hiding/pushing up of title views.
 */
public abstract class AbstractSlidingTitleListViewContainer extends FrameLayout{
	
	/** A linear layout for this list view. Makes detecting views easier. */
	static class ASTLVLinearLayout extends LinearLayout{
		
		// BUILDER
		
		/**
		 * Constructor
		 * @param context
		 */
		public ASTLVLinearLayout(Context context){
			super(context);
		}
		
		/**
		 * Constructor
		 * @param context
		 * @param attrs
		 */
		public ASTLVLinearLayout(Context context,AttributeSet attrs){
			super(context, attrs);
		}
		
	}

	// PRIVATE FIELDS

	/**
	 * An empty view used to display in the list view when the current first visible position has a title view but
	 * its title view was extracted out of the list view to be put en the external title view.
	 */
	private View emptyViewForTitle;

	/** The list position for which the external title view is being shown currently (-1 if none being displayed) */
	private int currentExternalTitleViewIndex = -1;

	/** Sometimes, the current first visible item can have a title view but doesn't show any beause the current title view is following it and pushing up. This field is to keep track of this external title view. Its index: currentExternalTitleViewIndex */
	private View currentExternalTitleView = null;

	/** Used to prevent possible multiple calls to updateExternalTitleView that could be enqueued to be run on the UI thread */
	private int currentUpdateId = 0;
	
	// BUILDER

	/**
	 * Constructor
	 * @param context
	 */
	public AbstractSlidingTitleListViewContainer(Context context){
		super(context);
		// initComponents calls the overridable createListView, which runs before subclass field
		// initializers. Subclasses must assign their list view field there.
		this.initComponents(null);
	}

	/**
	 * Constructor
	 * @param context
	 * @param attrs
	 */
	public AbstractSlidingTitleListViewContainer(Context context, AttributeSet attrs){
		super(context, attrs);
		this.initComponents(attrs);
	}

	/**
	 * Constructor
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public AbstractSlidingTitleListViewContainer(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		this.initComponents(attrs);
	}
	
	
	// TITLE VIEW EXTRACTION / SETTING METHODS

	/**
	 * Creates the on scroll listener on the list view
	 * @return the on scroll listener on the list view
	 */
	private AbsListView.OnScrollListener createOnScrollListener(){
		return new AbsListView.OnScrollListener(){

			@Override
			public void onScrollStateChanged(AbsListView view,int scrollState){
			}

			@Override
			public void onScroll(AbsListView view,int firstVisibleItem,int visibleItemCount,int totalItemCount){
				// Every scroll callback posts a new update, and updateExternalTitleView thins out
				// the backlog.
				AbstractSlidingTitleListViewContainer.this.updateExternalTitleView();
			}
		};
	}
	
	/**
	 * Extracts the title views of an item to reuse it.
	 * @param lv the linear layout to extract the title view from
	 * @return the title view extracted (null if none)
	 */
	private View extractRecyclableTitleView(ASTLVLinearLayout lv){
		View recycableTitleView = null;

		SlidingTitleListViewAdapter.ViewHolder holder = (SlidingTitleListViewAdapter.ViewHolder)lv.getTag();

		if(holder.titleView != null){
			// The adapter always puts a row's title view at child index 0, before the content
			// view.
			recycableTitleView = lv.getChildAt(0);

			int recycableTitleViewWidth = recycableTitleView.getWidth();
			int recycableTitleViewHeight = recycableTitleView.getHeight();

			//replace title view with the emptyViewForTitle
			lv.removeViewAt(0);
			// emptyViewForTitle is one shared placeholder. It must be detached from its previous
			// row first, because a view may have only one parent.
			if(this.emptyViewForTitle.getParent() != null){
				((ViewGroup)this.emptyViewForTitle.getParent()).removeView(this.emptyViewForTitle);
			}
			// The placeholder takes the title's measured size so the row keeps its height and the
			// list does not jump.
			lv.addView(this.emptyViewForTitle,0,new FrameLayout.LayoutParams(recycableTitleViewWidth,recycableTitleViewHeight));

			lv.removeView(recycableTitleView);

			holder.titleView = null;
		}

		return recycableTitleView;
	}
	
	/**
	 * Extracts the title view from the item view at index
	 * @param currentItemView the linear layout of the current item
	 * @param index the current item index (first visible position) to remove the title view from
	 */
	private void extractTitleViewFromFirstVisiblePosition(ASTLVLinearLayout currentItemView,int index){
		View recycableTitleView = this.extractRecyclableTitleView(currentItemView);

		//we pass the extracted view (can be null) as the convert view for the external title view
		this.currentExternalTitleView = this.getListAdapter().getTitleView(index,recycableTitleView,this);
		// The title view returned by the adapter must carry layout params with a height, such as
		// the ones set by getDefaultTitleView.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,this.currentExternalTitleView.getLayoutParams().height);
		// The view is anchored to the bottom. placeCurrentTitleView then moves it through
		// bottomMargin.
		lp.gravity = Gravity.BOTTOM;
		this.addView(this.currentExternalTitleView,lp);
	}
	
	/**
	 * @return the list adapter (same as the list view's adapter, except possibly we return the inner adapter of a header view list adapter)
	 */
	private SlidingTitleListViewAdapter<?> getListAdapter(){
		ListAdapter adapter = this.getListView().getAdapter();
		if(adapter instanceof HeaderViewListAdapter){
			// Header or footer views wrap the adapter, so the wrapped adapter is used. Either way
			// it must be a SlidingTitleListViewAdapter or the cast fails.
			return (SlidingTitleListViewAdapter<?>)((HeaderViewListAdapter)adapter).getWrappedAdapter();
		}
		return (SlidingTitleListViewAdapter<?>)adapter;
	}
	
	// GENERAL SETUP METHODS

	/**
	 * Initializes the components of the composite (called in the different builders)
	 * @param attrs the optional attributes of the composite
	 */
	private void initComponents(AttributeSet attrs){
		this.emptyViewForTitle = new View(this.getContext());

		//	we need to create the outside list view with the onscroll listener
		//	hence, we init the listView when adding the list view
		this.createListView(attrs);
		// getListView must already be non-null here, which is why subclasses set their field
		// inside createListView.
		this.getListView().addOnScrollListener(this.createOnScrollListener());
		this.addView(this.getListViewContainer(),new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
	}
	
	/**
	 * Puts the currentExternalTitleView on top of the list view
	 * @param currentListPosition the first visible position of the list view
	 */
	private void placeCurrentTitleView(int currentListPosition){
		if(this.currentExternalTitleView != null){

			//push up the current title if required (make the current title scroll up along with the next title when it gets close to it)
			int followingFirstTitleIndex = this.getListAdapter().getFirstFollowingTitleIndex(currentListPosition);
			// The child index is relative to the first visible position. When there is no
			// following title (-1) or it is off screen, getChildAt gets an out-of-range index and
			// returns null.
			View followingView = this.getListView().getChildAt(followingFirstTitleIndex - currentListPosition);	//can be null

			//we put the top right below the following title if it exists, otherwise we keep the view in its place (at the bottom)
			int topOfTitleToFollow = (followingView == null ? this.getListView().getHeight() : followingView.getTop());
			//pushing the title accordingly
			int bottomMargin = Math.max(this.getListView().getHeight() - topOfTitleToFollow,this.getListView().getHeight() - this.currentExternalTitleView.getLayoutParams().height);

			//	put accordingly
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)this.currentExternalTitleView.getLayoutParams();
			layoutParams.gravity = Gravity.BOTTOM;
			layoutParams.bottomMargin = bottomMargin;
			this.currentExternalTitleView.setLayoutParams(layoutParams);
		}
	}

	/**
	 * Reintegrate title view currently displayed initially (should be called before the adapter refresh).
	 * Again, we don't really need view index or first visible position. We do need to know if the currentListPosition contains a title view that can be reused.
	 * @param currentExternalTitleView the current external title view being handled (as opposed to currentExternalTitleView which is now null)
	 * @param currentListPosition the first visible position
	 * @param childCount the number of views from currentListPosition to current last visible position + 1
	 * @param oldExternalTitleViewIndex the index of the old current external title view (is -1 if no current external title view)
	 */
	private void reintegrateCurrentTitleView(View currentExternalTitleView,int currentListPosition,int childCount,int oldExternalTitleViewIndex){
		if(currentExternalTitleView == null){
			return;
		}

		//remove the view from the external linear layout
		this.removeView(currentExternalTitleView);

		SlidingTitleListViewAdapter<?> listAdapter = this.getListAdapter();

		//re add it to the linear layout where it was initially extracted
		if(oldExternalTitleViewIndex > currentListPosition && oldExternalTitleViewIndex < currentListPosition + childCount){
			//we need to look for the view holder, and set the title view
			ASTLVLinearLayout lv = (ASTLVLinearLayout)this.getListView().getChildAt(oldExternalTitleViewIndex - currentListPosition);
			if(lv != null){
				SlidingTitleListViewAdapter.ViewHolder holder = (SlidingTitleListViewAdapter.ViewHolder)lv.getTag();

				//recycle the current title view
				if(holder.titleView != null){
					// A title the row already shows goes to the pool before the old external title
					// takes its place.
					lv.removeView(holder.titleView);
					listAdapter.recycleTitleView(holder.titleView);
				}
				//	remove the remaining first child (the empty view for title) if there is one
				if(lv.getChildCount() > 1){
					// More than one child here means the placeholder from
					// extractRecyclableTitleView is still at index 0.
					lv.removeViewAt(0);
				}
				//set the new title view
				int currentExternalTitleViewWidth = currentExternalTitleView.getWidth();
				int currentExternalTitleViewHeight = currentExternalTitleView.getHeight();
				lv.addView(currentExternalTitleView,0,new FrameLayout.LayoutParams(currentExternalTitleViewWidth,currentExternalTitleViewHeight));

				holder.titleView = currentExternalTitleView;
				return;
			}
		}

		//	otherwise, we just recycle the title view
		listAdapter.recycleTitleView(currentExternalTitleView);
	}
	
	/**
	 * Updates the external title view.
	 * Enqueued runs that are more than 10 updates behind the latest one are skipped.
	 * This method should be called asynchronously: i.e. not call when the list view is doing layout recalculations
	 */
	private void updateExternalTitleView(){
		//update the external title view
		this.currentUpdateId++;
		// Runs are posted, not executed inline, so they never happen while the list view is laying
		// out.
		final int updateId = this.currentUpdateId;
		this.getListView().post(new Runnable(){

			@Override
			public void run(){
				//skips if too many newer updates were requested
				if(updateId + 10 < AbstractSlidingTitleListViewContainer.this.currentUpdateId){
					return;
				}

				AbstractSlidingTitleListViewContainer.this.updateExternalTitleViewRun(
					getListView().getFirstVisiblePosition(),
					getListView().getChildCount());
			}
		});
	}
	
	/**
	 * Runnable code that actually updates the external title view (should be called through updateExternalTitleView)
	 * @param currentListPosition the first visible position
	 * @param childCount the count of child views
	 */
	private void updateExternalTitleViewRun(int currentListPosition,int childCount){
		//note: contract for the Sliding List Adapter: item view is always a LinearLayout.
		//We need to concentrate on two things:
		//	1. Put the currentTitleView at the correct height regarding following title
		//	2. Update the current title view only if needed (new or different title)

		//--------------------------------------------------------------------------------------------------------
		//CASES TO BE AWARE OF:
		//--------------------------------------------------------------------------------------------------------
		//	1. There is a following title view and it closes to the top of the screen and the current index 
		//			item view has a title view below the top of the screen and within the following title view
		//		-> the next position view will not have any title anymore: 
		//				We need to push up the external title view and recycle the current one 
		//				(its view must not be in the list view anymore)
		//		-> effect: gives the impression the title view pushes up under it.
		//	2. The current title view is displayed because a following item doesn't have title, 
		//			and the first visible position is a visible new item that has no title anymore
		//		-> we remove the title view from the external title view and recycle it.
		//	3. The current title view is NOT displayed because a following item doesn't have title, 
		//			and the first visible position is a visible non title view
		//		-> we move (remove, add to new item view) the title view from the external title view 
		//			to the first visible position/view if that view is visible
		//		
		//	4. Same as 3. but with first visible position's view not visible.
		//		-> we just recycle the current title view

		//-------------------------------------------------------------------------------------------------------
		//------------------------------------
		//	0. We generically get the current first visible position close to top view
		View firstVisibleView = this.getListView().getChildAt(Math.max(0,this.getListView().getHeaderViewsCount() - currentListPosition));
		if(firstVisibleView == null){
			return;
		}
		// Header and footer views are not rows built by the adapter, so there is no title to
		// manage.
		if(!(firstVisibleView instanceof ASTLVLinearLayout)){
			return;
		}
		ASTLVLinearLayout lv = (ASTLVLinearLayout)firstVisibleView;

		//compute from what position we currently hide the title
		int titleBoundIndex = this.getListAdapter().getFirstPrecedingTitleIndex(this.currentExternalTitleViewIndex);
		//compute from what position we need to hide the title
		int newTitleBoundIndex = this.getListAdapter().getFirstPrecedingTitleIndex(currentListPosition);
		
		boolean firstVisiblePositionHasChanged = this.currentExternalTitleViewIndex != currentListPosition;

		//the title does not change
		if(titleBoundIndex == newTitleBoundIndex){

			//we need to recycle the current view if it is not null
			if(firstVisiblePositionHasChanged && lv.getChildCount() > 1){
				//we extract the recyclable title view
				View recyclableTitleView = this.extractRecyclableTitleView(lv);

				//recycle the current title view
				if(recyclableTitleView != null){
					this.getListAdapter().recycleTitleView(recyclableTitleView);
				}
			}
		}else{

			//the title is different

			//recycle the current title view
			View currentExternalTitleViewSave = this.currentExternalTitleView;

			//we extract the new title view
			//	-> extractRecyclableTitleView will not do anything unless there is a need to remove a title view on a position that has a view
			this.extractTitleViewFromFirstVisiblePosition(lv,currentListPosition);
			// titleBoundIndex is the old title's row. The old external view is reinserted there if
			// that row is visible, and pooled otherwise.
			this.reintegrateCurrentTitleView(currentExternalTitleViewSave,currentListPosition,childCount,titleBoundIndex);
		}

		//---------------------------------------------------------------------------------------------------------------------------

		//	MAKE SURE THAT THE TOP OF THE CURRENT TITLE VIEW IS WHERE IT NEEDS TO BE (no following title)
		this.placeCurrentTitleView(currentListPosition);

		// Recorded last so the next run compares against the position just handled.
		this.currentExternalTitleViewIndex = currentListPosition;
	}
	
	// ALLOWS TO CREATE OUR OWN LIST VIEW
	
	
	/**
	 * @param attrs The attribute set passed to the list view constructor
	 * @return a newly created list view for this title list view
	 */
	OLLAListView createListView(AttributeSet attrs){
		return new OLLAListView(this.getContext(),attrs){
			@Override
			public void setAdapter(ListAdapter adapter){
				// Links the adapter back to this container so its notifyDataSetChanged can rebuild
				// the external title.
				if(adapter instanceof SlidingTitleListViewAdapter<?>){
					((SlidingTitleListViewAdapter<?>)adapter).setSlidingTitleListViewContainer(AbstractSlidingTitleListViewContainer.this);
				}
				super.setAdapter(adapter);
			}
		};
	}

	// VARIOUS EVENTS

	/**
	 * SHOULD ONLY BE CALLED BY THE ADAPTER
	 * ONLY CALLED from SlidingTitleListViewAdapter#notifyDataSetChanged
	 */
	void updateExternalTitleViewFromScratch(){
		//	We call update from a new situation

		//------------------------------------------------------------------------
		//we need to make sure to save the scroll position
		int currentListPosition = this.getListView().getFirstVisiblePosition();
		int childCount = this.getListView().getChildCount();

		//	give back the current external title view to the list (or recycle it)
		if(this.currentExternalTitleView != null){
			// The external title goes back to its row, or the pool, before the data is
			// invalidated, so row holders still match their children.
			this.reintegrateCurrentTitleView(this.currentExternalTitleView,currentListPosition,childCount,this.currentExternalTitleViewIndex);
			this.currentExternalTitleView = null;
		}

		// With -1 the next update computes a bound of -1. That differs from any real title index,
		// so the title is rebuilt from scratch.
		this.currentExternalTitleViewIndex = -1;
		//------------------------------------------------------------------------

		this.getListAdapter().notifyDataSetInvalidated();

		//re-place (in case the scroll bar got messed up at adapter dataSetChanged)
		//	may not always work since it happens too soon sometimes
		this.getListView().setSelection(currentListPosition);
		
		//now introduce the appropriate new view
		this.updateExternalTitleView();
	}
	
	// ABSTRACT METHODS
	
	
	/**
	 * @return the list view of this title list view
	 */
	protected abstract OLLAListView getListView();
	
	/**
	 * @return the list view container (may be the same as the list view)
	 */
	protected abstract View getListViewContainer();
}
