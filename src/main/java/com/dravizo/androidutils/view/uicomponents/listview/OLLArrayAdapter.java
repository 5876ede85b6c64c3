package com.dravizo.androidutils.view.uicomponents.listview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.dravizo.androidutils.view.drawables.OLLRFBGDrawable;

import java.util.List;

/**
 * this class does the following in its getView implementation, unless ollHasCustomClickListeners returns true
 * <p>
 * if the row is disabled (see ollIsEnabled) and has a background that is not an OLLRFBGDrawable,
 *     its click listener is removed and the background is left untouched
 * otherwise, if the row has no background, or is enabled and its background is not an OLLRFBGDrawable,
 *     a background is created using OLLRFBGDrawable.createSquareLightBgNoBorder(view)
 * an enabled row gets a ripple color of 0xff444444,
 * a disabled row gets a transparent ripple color and its click listener is removed
 */
public class OLLArrayAdapter<T> extends ArrayAdapter<T> {

	public OLLArrayAdapter(Context context, int resource) {
		super(context, resource);
	}

	protected OLLArrayAdapter(Context context, int resource, int textViewResourceId) {
		super(context, resource, textViewResourceId);
	}

	@SuppressWarnings("unused")
	protected OLLArrayAdapter(Context context, int resource, int textViewResourceId, List<T> objects) {
		super(context, resource, textViewResourceId, objects);
	}

	@SuppressWarnings("unused")
	protected OLLArrayAdapter(Context context, int resource, int textViewResourceId, T[] objects) {
		super(context, resource, textViewResourceId, objects);
	}

	@SuppressWarnings({ "unused", "WeakerAccess" })
	public OLLArrayAdapter(Context context, int resource, List<T> objects) {
		super(context, resource, objects);
	}

	public OLLArrayAdapter(Context context, int resource, T[] objects) {
		super(context, resource, objects);
	}

	/**
	 * Always true, and final, so the ListView treats every row as clickable. A disabled look comes
	 * from ollIsEnabled through the ripple color and the click listener instead.
	 */
	@Override
	public final boolean areAllItemsEnabled() {
		return true;
	}

	@NonNull
	public View ollGetView(int position, View convertView, ViewGroup parent) {
		return super.getView(position, convertView, parent);
	}

	@Override
	@NonNull
	public final View getView(int position, View convertView, @NonNull ViewGroup parent) {

		convertView = this.ollGetView(position, convertView, parent);

		if(!this.ollHasCustomClickListeners(position)) {
			final boolean enabled = this.ollIsEnabled(position);

			final Drawable background = convertView.getBackground();

			// special case: the view is "disabled" and a custom drawable has been set as the background,
			// so the background is kept and only the click listener is removed
			if (!enabled && (background != null) && !(background instanceof OLLRFBGDrawable)) {
				// Recycled views may carry a listener from an enabled position, so it is cleared
				// for each disabled row.
				convertView.setOnClickListener(null);

				return convertView;
			}

			OLLRFBGDrawable drawable;
			// A disabled row without a background also gets a new drawable. Any row already
			// holding an OLLRFBGDrawable reuses it.
			if ((background == null) || (enabled && !(background instanceof OLLRFBGDrawable))) {
				drawable = OLLRFBGDrawable.createSquareLightBgNoBorder(convertView);
			}
			else {
				drawable = (OLLRFBGDrawable) background;
			}

			if (enabled) {
				drawable.setRippleColor(0xff444444);
			}
			else {
				drawable.setRippleColor(Color.TRANSPARENT);
				convertView.setOnClickListener(null);
			}

		}

		return convertView;
	}

	@Override
	public final boolean isEnabled(int position) {
		return true;
	}

	/**
	 * Return true to leave the row's background and click listener exactly as ollGetView produced
	 * them.
	 */
	protected boolean ollHasCustomClickListeners(int position) {
		return false;
	}

	protected boolean ollIsEnabled(int position) {
		return true;
	}
}
