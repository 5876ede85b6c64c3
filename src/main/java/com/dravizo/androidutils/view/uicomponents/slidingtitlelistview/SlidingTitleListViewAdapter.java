package com.dravizo.androidutils.view.uicomponents.slidingtitlelistview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.R;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * An array list adapter which can display titles into the list of items.
 * To use with {@link AbstractSlidingTitleListViewContainer}.
 *
 * @param <T> the type of object in the list
 */
public abstract class SlidingTitleListViewAdapter<T> extends OLLArrayAdapter<T>{
	
	// STATIC METHODS
	
	/**
	 * Creates layout params we want for each item
	 * @return layout params for each item
	 */
	private static LinearLayout.LayoutParams createLayoutParams(){
		// Every row child fills the row's width and wraps its own height.
		return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
	}
	
	/**
	 * Uses an existing view (no view created) to inflate the default title view
	 * @param context the context
	 * @param convertView an existing convert view (can be null)
	 * @param parent the parent in which to inflate the view if we need to create one
	 * @param titleRes resource id for the title string (-1 to set to "")
	 * @return the default title view
	 */
	public static View getDefaultTitleView(Context context,View convertView,ViewGroup parent,int titleRes){
		// -1 means an empty title and skips the string lookup.
		return getDefaultTitleView(context,convertView,parent,(titleRes == -1 ? "" : context.getString(titleRes)));
	}
	
	/**
	 * Uses an existing view (no view created) to inflate the default title view
	 * @param context the context
	 * @param convertView an existing convert view (can be null)
	 * @param parent the parent in which to inflate the view if we need to create one
	 * @param title the title text
	 * @return the default title view
	 */
	public static View getDefaultTitleView(Context context,View convertView,ViewGroup parent,String title){
		return getDefaultTitleViewHolder(context,convertView,parent,title).rootView;
	}
	
	/**
	 * Uses an existing view (no view created) to inflate the default title view
	 * @param context the context
	 * @param convertView an existing convert view (can be null)
	 * @param parent the parent in which to inflate the view if we need to create one
	 * @param title the title text
	 * @return the default title view holder
	 */
	public static DefaultTitleViewHolder getDefaultTitleViewHolder(Context context,View convertView,ViewGroup parent,String title){
		
		View rootView = convertView;
		DefaultTitleViewHolder holder = null;
		if(convertView == null){
			// The parent is needed so the inflated root gets layout params, which are written
			// below. It is not attached, because attachToRoot is false.
			rootView = AndroidUtils.getLayoutInflaterFromContext(context).inflate(R.layout.component_sliding_title_listview_default_title,parent,false);
			rootView.setTag(new DefaultTitleViewHolder(rootView));
		}
		
		// A non-null convertView must have been built here and must carry a DefaultTitleViewHolder
		// tag.
		holder = (DefaultTitleViewHolder)rootView.getTag();
		holder.titleTextView.setText(title);
		// The root is one pixel taller than the text view: a 48 px text view gives a 49 px root.
		// The container reads this height to size and place the external title.
		rootView.getLayoutParams().height = holder.titleTextView.getLayoutParams().height+1;
		return holder;
	}
	
	/** Title view and content view goes in different child layout for each item */
	static final class ViewHolder{
		/**
		 * titleView is null when the row shows no title. Child 0 is then the content view, or the
		 * container's placeholder.
		 */
		public View titleView;
		public View contentView;
		
		public ViewHolder(View titleView,View contentView){
			this.titleView = titleView;
			this.contentView = contentView;
		}
	}
	
	/**
	 * Holds the view for the default title view
	 */
	public static class DefaultTitleViewHolder{
		public final View rootView;
		public final TextView titleTextView;
		
		public DefaultTitleViewHolder(View rootView){
			this.rootView = rootView;
			this.titleTextView = (TextView)this.rootView.findViewById(R.id.component_sliding_title_listview_default_title_textview);
		}
	}
	
	// PRIVATE FIELDS
	
	/** The sliding title list view container (by whom this adapter will be used) */
	private AbstractSlidingTitleListViewContainer slidingTitleListViewContainer;
	
	/** List of title view that were extracted from item view but can be used again. */
	private final List<View> recycledTitleViews = new ArrayList<View>();

	// BUILDER
	
	/**
	 * Constructor
	 * @param context The current context.
	 * @param textViewResourceId The resource ID for a layout file containing a TextView to use when instantiating views.
	 */
	public SlidingTitleListViewAdapter(Context context,int textViewResourceId){
		super(context,textViewResourceId);
	}

	/**
	 * Constructor
	 * @param context The current context.
	 * @param resource The resource ID for a layout file containing a layout to use when instantiating views.
	 * @param textViewResourceId The id of the TextView within the layout resource to be populated
	 */
	public SlidingTitleListViewAdapter(Context context,int resource,int textViewResourceId){
		super(context,resource,textViewResourceId);
	}

	/**
	 * Constructor
	 * @param context The current context.
	 * @param resource The resource ID for a layout file containing a layout to use when instantiating views.
	 * @param textViewResourceId The id of the TextView within the layout resource to be populated
	 * @param objects The objects to represent in the ListView.
	 */
	public SlidingTitleListViewAdapter(Context context,int resource,int textViewResourceId,List<T> objects){
		super(context,resource,textViewResourceId,objects);
	}

	/**
	 * Constructor
	 * @param context The current context.
	 * @param resource The resource ID for a layout file containing a layout to use when instantiating views.
	 * @param textViewResourceId The id of the TextView within the layout resource to be populated
	 * @param objects The objects to represent in the ListView.
	 */
	public SlidingTitleListViewAdapter(Context context,int resource,int textViewResourceId,T[] objects){
		super(context,resource,textViewResourceId,objects);
	}

	/**
	 * Constructor
	 * @param context The current context.
	 * @param textViewResourceId The resource ID for a layout file containing a TextView to use when instantiating views.
	 * @param objects The objects to represent in the ListView.
	 */
	public SlidingTitleListViewAdapter(Context context,int textViewResourceId,List<T> objects){
		super(context,textViewResourceId,objects);
	}

	/**
	 * Constructor
	 * @param context The current context.
	 * @param textViewResourceId The resource ID for a layout file containing a TextView to use when instantiating views.
	 * @param objects The objects to represent in the ListView.
	 */
	public SlidingTitleListViewAdapter(Context context,int textViewResourceId,T[] objects){
		super(context,textViewResourceId,objects);
	}
	
	
	// LIST METHODS
	
	/**
	 * Finds the index of the first item after position that has a title
	 * @param position the position to find first follower
	 * @return the index (as the first subsequent visible position) of the next title following position (-1 if none found)
	 */
	public int getFirstFollowingTitleIndex(int position){
		// The search starts after the given position, so a title at that position is never
		// returned.
		position++;
		while(position < this.getCount()){
			if(this.hasTitleView(position)){
				return position;
			}
			position++;
		}
		return -1;
	}
	
	/**
	 * Finds the index of the title item at or before position
	 * @param position the position where to start the research (included)
	 * @return the index for which a title exists at or before position (-1 if none found)
	 */
	public int getFirstPrecedingTitleIndex(int position){
		// A negative position, such as the container's -1, returns -1 right away.
		while(position >= 0){
			if(this.hasTitleView(position)){
				return position;
			}
			position--;
		}
		return -1;
	}
	
	
	// ABSTRACT METHODS
	
	/**
	 * Gets the view for an item without the title view
	 * @param position the item position
	 * @param convertView the convert view
	 * @param parent the parent
	 * @return the view without title for the item
	 */
	protected abstract View getViewWithoutTitle(int position,View convertView,ViewGroup parent);
	
	/**
	 * Gets the title view for a given item
	 * @param position the item position
	 * @param convertView the convert view
	 * @param parent the parent
	 * @return the title view for the item
	 */
	protected abstract View getTitleView(int position,View convertView,ViewGroup parent);
	
	/**
	 * @param position the item position
	 * @return whether the item has a title view or not
	 */
	protected abstract boolean hasTitleView(int position);
	
	
	// VARIOUS
	
	@Override
	public final void notifyDataSetChanged(){
		// final so the container is always told after the adapter's own notification.
		super.notifyDataSetChanged();
		
		if(this.slidingTitleListViewContainer != null){
			this.slidingTitleListViewContainer.updateExternalTitleViewFromScratch();
		}
	}
	
	@NonNull
	@Override
	public final View ollGetView(int position,View convertView,ViewGroup parent){
		//determine if we have a title view
		boolean hasTitle = this.hasTitleView(position);
		// A new row holds the title (if any) at index 0 and the content after it. The container
		// relies on this order.
		if(convertView == null){
			
			//We create the view according to whether there is a title view for this item
			//Note: this is to avoid getting a null title view to display as the view in the list
			
			//inflate the view for the row and put it into the holder
			AbstractSlidingTitleListViewContainer.ASTLVLinearLayout layout = new AbstractSlidingTitleListViewContainer.ASTLVLinearLayout(parent.getContext());
			layout.setOrientation(LinearLayout.VERTICAL);

			View titleView = null;
			if(hasTitle){
				titleView = this.getTitleView(position,null,layout);
				layout.addView(titleView,SlidingTitleListViewAdapter.createLayoutParams());
			}
			View actualContentView = this.getViewWithoutTitle(position,null,layout);
			layout.addView(actualContentView,SlidingTitleListViewAdapter.createLayoutParams());
			
			layout.setTag(new ViewHolder(titleView,actualContentView));
			
			convertView = layout;
		}else{
			//get the correct references to the optional views (update them)
			AbstractSlidingTitleListViewContainer.ASTLVLinearLayout layout = ((AbstractSlidingTitleListViewContainer.ASTLVLinearLayout)convertView);
			ViewHolder holder = (ViewHolder)layout.getTag();
			
			// No title in the holder but two children means the container left its placeholder at
			// index 0.
			if(holder.titleView == null && layout.getChildCount() > 1){
				layout.removeViewAt(0);
			}
			
			//if no title view anymore, then we recycle it if present
			if(holder.titleView != null && !hasTitle){
				this.recycleTitleView(holder.titleView);
				
				layout.removeView(holder.titleView);
				holder.titleView = null;
				
			}else if(holder.titleView == null && hasTitle){
				//the holder has no title view and needs to have one
				//	we reuse a previous title view or make a new one
				if(this.recycledTitleViews.isEmpty()){
					holder.titleView = this.getTitleView(position,null,layout);
				}else{
					// Pooled title views are handed out from the front, oldest first.
					holder.titleView = this.getTitleView(position,this.recycledTitleViews.remove(0),layout);
				}
				//add to the list 
				layout.addView(holder.titleView,0,SlidingTitleListViewAdapter.createLayoutParams());
				
			}else if(hasTitle){
				//it has a title and the item has a title
				//	we reuse the view or change it
				View newTitleView = this.getTitleView(position,holder.titleView,layout);
				if(newTitleView != holder.titleView){
					//change view
					this.recycledTitleViews.remove(holder.titleView);	//make sure we don't reuse the holder's previous title view!
					layout.removeView(holder.titleView);	//remove the current view
					
					//assign the new view and add it to the layout
					holder.titleView = newTitleView;
					layout.addView(holder.titleView,0,SlidingTitleListViewAdapter.createLayoutParams());
				}
			}
			
			View newActualContentView = this.getViewWithoutTitle(position,holder.contentView,layout);
			
			if(newActualContentView != holder.contentView){
				layout.removeView(holder.contentView);
				holder.contentView = newActualContentView;
				// A replaced content view is appended, so it stays after the title.
				layout.addView(holder.contentView,SlidingTitleListViewAdapter.createLayoutParams());
			}
		}
		
		return convertView;
	}
	
	/**
	 * RESERVED: Used by the container: Recycled the title view for further usage (CAREFUL: MUST NOT BE ONE OF THE CURRENT TITLE VIEWS OF THE CURRENT ITEMS ALREADY EXTRACTED FOR DISPLAY!)
	 * Title view SHOULD NOT BE CURRENTLY IN USE
	 * @param titleView the title view to recycle
	 */
	void recycleTitleView(View titleView){
		// The view must already be detached. getView may hand it to any row that needs a title.
		this.recycledTitleViews.add(titleView);
	}
	
	/**
	 * RESERVED FOR THE CONTAINER to set it
	 * @param slidingTitleListViewContainer the sliding title list view container (by whom this adapter will be used)
	 */
	void setSlidingTitleListViewContainer(AbstractSlidingTitleListViewContainer slidingTitleListViewContainer){
		this.slidingTitleListViewContainer = slidingTitleListViewContainer;
	}
	

}
