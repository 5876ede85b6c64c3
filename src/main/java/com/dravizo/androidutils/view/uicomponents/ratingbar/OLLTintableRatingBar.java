package com.dravizo.androidutils.view.uicomponents.ratingbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.androidutils.R;
import com.dravizo.androidutils.view.listeners.OLLOnRatingPercentChangedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A tintable RatingBar.
 */
public class OLLTintableRatingBar extends LinearLayout{
	
	// STATIC
	
	/** The stars count */
	private static final int STAR_COUNT = 5;
	
	/** The default unfilled drawable res id */
	private static final int DEFAULT_DRAWABLE_UNFILLED = R.drawable.ic_starunfilled_sml;
	
	/** The default filled drawable res id */
	private static final int DEFAULT_DRAWABLE_FILLED = R.drawable.ic_starfilled_sml;
	
	
	// PRIVATE FIELDS
	
	/** The on rating bar change listener */
	@Nullable
	private OLLOnRatingPercentChangedListener onRatingBarChangeListener = null;
	
	/** The rating percent the rating bar is at */
	private int ratingPercent = 20;
	
	/** The star image views */
	private final List<ImageView> starImageViews = new ArrayList<ImageView>();
	
	/** The drawable res id for the unfilled star drawable */
	private int drawableResIdUnfilled;
	
	/** The drawable res id for the filled star drawable */
	private int drawableResIdFilled;
	
	/** Whether the rating bar is active or not */
	private boolean enabled = true;
	
	
	// BUILDER
	
	/**
	 * Constructor
	 * @param context
	 */
	public OLLTintableRatingBar(Context context){
		super(context);
		
		this.init(null);
	}
	
	/**
	 * Constructor
	 * @param context
	 * @param attrs
	 */
	public OLLTintableRatingBar(Context context,@Nullable AttributeSet attrs){
		super(context,attrs);
		
		this.init(attrs);
	}
	
	/**
	 * Constructor
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public OLLTintableRatingBar(Context context,@Nullable AttributeSet attrs,int defStyle){
		super(context,attrs,defStyle);
		
		this.init(attrs);
	}
	
	
	// GETTER / SETTER
	
	/**
	 * Sets the on rating bar change listener
	 * @param onRatingBarChangeListener the on rating bar change listener
	 */
	public void setOnRatingBarChangeListener(@Nullable OLLOnRatingPercentChangedListener onRatingBarChangeListener){
		this.onRatingBarChangeListener = onRatingBarChangeListener;
	}
	
	@Override
	public void setEnabled(boolean enabled){
		super.setEnabled(enabled);
		this.enabled = enabled;
	}
	
	/**
	 * Sets the rating percent to display on the rating bar
	 * @param percent the rating percent to display on the rating bar
	 */
	public void setRatingPercent(int percent){
		this.ratingPercent = percent;
		this.refreshUI();
	}
	
	/**
	 * Gets the current rating percent
	 * @return the current rating percent
	 */
	public int getRatingPercent(){
		return this.ratingPercent;
	}
	
	// UI CONSTRUCTION
	
	/**
	 * Initializes the component
	 * @param attrs
	 */
	private void init(@Nullable AttributeSet attrs){
		this.setOrientation(HORIZONTAL);
		
		TypedArray a = this.getContext().getTheme().obtainStyledAttributes(attrs,R.styleable.OLLTintableRatingBar,0,0);
		this.drawableResIdUnfilled = DEFAULT_DRAWABLE_UNFILLED;
		this.drawableResIdFilled = DEFAULT_DRAWABLE_FILLED;
		try{
			this.drawableResIdUnfilled = a.getResourceId(R.styleable.OLLTintableRatingBar_unfilledStarDrawable,this.drawableResIdUnfilled);
			this.drawableResIdFilled = a.getResourceId(R.styleable.OLLTintableRatingBar_filledStarDrawable,this.drawableResIdFilled);
		}catch(Throwable e){
			e.printStackTrace();
		}finally{
			a.recycle();
		}
		
		for(int i = 0; i < STAR_COUNT; i++){
			ImageView starImageView = new ImageView(this.getContext());
			final int ratingPercent = 100 * (i+1) / STAR_COUNT;
			starImageView.setOnClickListener(new View.OnClickListener(){
				
				@Override
				public void onClick(View v){
					OLLTintableRatingBar.this.setRatingPercent(ratingPercent);
					if(OLLTintableRatingBar.this.onRatingBarChangeListener != null){
						OLLTintableRatingBar.this.onRatingBarChangeListener.onRatingPercentChanged(OLLTintableRatingBar.this,ratingPercent);
					}
					OLLTintableRatingBar.this.refreshUI();
				}
			});
			starImageView.setScaleType(ImageView.ScaleType.CENTER);
			this.addView(starImageView,new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
			this.starImageViews.add(starImageView);
		}
		this.refreshUI();
	}
	
	/**
	 * Refreshes the UI of the rating bar to reflect the current rating percent
	 */
	private void refreshUI(){
		for(int i = 0; i < this.starImageViews.size(); i++){
			ImageView starImageView = this.starImageViews.get(i);
			int drawableResId;
			if((100 * (i+1) / STAR_COUNT) > this.ratingPercent){
				drawableResId = this.drawableResIdUnfilled;
			}else{
				drawableResId = this.drawableResIdFilled;
			}
			AndroidImageLoaderUtils.loadImageIntoImageView(this.getContext(),starImageView,drawableResId);
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev){
		return this.enabled && super.dispatchTouchEvent(ev);
	}
}
