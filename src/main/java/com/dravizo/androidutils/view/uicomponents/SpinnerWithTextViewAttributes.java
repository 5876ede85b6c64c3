/*
 * A Spinner that reads gravity and a textColor resource reference from its XML attributes, then
 * applies them to each selected-item view by wrapping whatever adapter is set. The wrapper
 * forwards every SpinnerAdapter call to the given adapter. Its getView restyles TextView results
 * with gravity, color, a transparent background and zero padding, and its getDropDownView gives
 * each row the square light background. The spinner itself gets that same background at the end of
 * init, and gravity and textColor are set only there, so they shape every later getView call.
 */
package com.dravizo.androidutils.view.uicomponents;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.drawables.OLLRFBGDrawable;

public class SpinnerWithTextViewAttributes extends Spinner{

	// gravity of the text
	private int gravity = Gravity.CENTER;
	/**
	 * Stays black unless the XML textColor is a resource reference; see the check in init.
	 */
	private int textColor = Color.BLACK;

	public SpinnerWithTextViewAttributes(Context context){
		super(context);
		this.init(null);
	}

	public SpinnerWithTextViewAttributes(Context context, AttributeSet attrs){
		super(context, attrs);
		this.init(attrs);
	}

	public SpinnerWithTextViewAttributes(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		this.init(attrs);
	}

	private void init(AttributeSet attrs){
		// get style attributes
		TypedArray attrs1 = this.getContext().obtainStyledAttributes(attrs, new int[] {
				android.R.attr.gravity, // 0
				android.R.attr.textColor, // 1
		});

		// extractValues
		this.gravity = attrs1.getInt(0, this.gravity);

		// get text color with resource id instead of meaningless android ?attr/textColor
		if(attrs != null){
			// Only an @color style reference yields a non-zero id here; a literal color value is
			// not a resource id, so the default 0 comes back and textColor keeps its black
			// default.
			int resourceId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "textColor", 0);
			if(resourceId != 0 ){
				this.textColor = AndroidUtils.getColor(this.getContext(), resourceId);
			}
		}

		// Recycled only after both reads, since the TypedArray must not be touched once recycled.
		attrs1.recycle();

		OLLRFBGDrawable.createSquareLightBgNoBorder(this);
	}



	/**
	 * The wrapper closes over the final adapter parameter, so each call reaches that adapter's
	 * current data.
	 */
	@Override
	public void setAdapter(final SpinnerAdapter adapter) {
		// wrap the adapter so the item views get this spinner's text attributes

		SpinnerAdapter adapterWrapper = new SpinnerAdapter(){
			@Override
			public int getCount() {
				return adapter.getCount();
			}
			@Override
			public View getDropDownView(int position, View convertView,
					ViewGroup parent) {
				View view = adapter.getDropDownView(position, convertView, parent);
				OLLRFBGDrawable.createSquareLightBgNoBorder(view);
				return view;
			}
			@Override
			public Object getItem(int position) {
				return adapter.getItem(position);
			}
			@Override
			public long getItemId(int position) {
				return adapter.getItemId(position);
			}
			@Override
			public int getItemViewType(int position) {
				return adapter.getItemViewType(position);
			}
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = adapter.getView(position, convertView, parent);
				// Views that are not TextViews, such as custom row layouts, pass through unstyled.
				if(view instanceof TextView){
					TextView textView = (TextView) view;
					textView.setGravity(SpinnerWithTextViewAttributes.this.gravity);
					textView.setTextColor(SpinnerWithTextViewAttributes.this.textColor);
					textView.setBackgroundColor(Color.TRANSPARENT);
					textView.setPadding(0, 0, 0, 0);
				}
				return view;
			}

			@Override
			public int getViewTypeCount() {
				return adapter.getViewTypeCount();
			}
			@Override
			public boolean hasStableIds() {
				return adapter.hasStableIds();
			}
			@Override
			public boolean isEmpty() {
				return adapter.isEmpty();
			}
			@Override
			public void registerDataSetObserver(DataSetObserver observer) {
				// Observers go straight to the inner adapter, so its data-change notifications
				// reach the spinner without passing through the wrapper.
				adapter.registerDataSetObserver(observer);
			}
			@Override
			public void unregisterDataSetObserver(DataSetObserver observer) {
				adapter.unregisterDataSetObserver(observer);
			}
		};

		// A null adapter is passed on as null rather than wrapped, because every wrapper method
		// would throw on the null inner adapter.
		super.setAdapter(adapter == null ? null : adapterWrapper);
	}
}
