package com.dravizo.androidutils.view.uicomponents.listview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.androidutils.AndroidImageLoaderUtils.OLLLoadableImage;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.R;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.uicomponents.AbstractViewHolder;
import com.dravizo.androidutils.view.uicomponents.OLLIconButton;
import com.dravizo.androidutils.view.uicomponents.ViewWithFlatScaledBackground;
import com.dravizo.androidutils.view.uicomponents.webimageview.AbstractWebImageView;

/**
 * This class provides a utility method that allows to display SimpleListElements in a uniform way.
 */
public class SimpleListElementDisplay {

	/**
	 * Icon sizes in dp, meant for Builder.setIconSize.
	 */
	public static final int ICON_SIZE_24 = 24;
	public static final int ICON_SIZE_32 = 32;
	public static final int ICON_SIZE_40 = 40;
	public static final int ICON_SIZE_48 = 48;

	/**
	 * This method will display a header title row that is used as the header of the android navigation drawer.
	 *
	 * @param context
	 *            the android context
	 * @param titleTextResId
	 *            the title text string resource
	 * @param iconResId
	 *            the icon resource id shown in the action button
	 * @param onClickListener
	 *            an optional on click listener triggered when the user clicks on the action button
	 * @return a view containing the title
	 */
	@SuppressWarnings("unused")
	public static View createDrawerTitleHeaderView(@NonNull Context context, int titleTextResId, int iconResId, OLLAOnClickListener onClickListener) {
		LayoutInflater inflater = AndroidUtils.getLayoutInflaterFromContext(context);
		// Inflated without a parent, so the layout params on the XML root are not applied.
		View parentView = inflater.inflate(R.layout.component_drawer_header_title_display, null);

		DrawerTitleHeaderViewHolder headerViewHolder = new DrawerTitleHeaderViewHolder(parentView);
		headerViewHolder.titleTextView.setText(titleTextResId);
		AndroidImageLoaderUtils.loadImageIntoImageView(context, headerViewHolder.actionButton.getIconImageView(), iconResId);

		headerViewHolder.actionButton.setOnClickListener(onClickListener);

		return parentView;
	}

	/**
	 * returns a separator item that can be add to a list view
	 *
	 * @param context current context
	 * @param convertView view to convert
	 * @param parent view to which to add the separator
	 * @return the resulting view
	 */
	public static View getSeparatorViewForListAdapter(Context context, View convertView, ViewGroup parent) {
		// Content type is Void, so no info is passed.
		return AbstractViewHolder.getViewHolderRootView(SimpleListElementDisplay.SeparatorViewHolder.class, context, parent, convertView, null);
	}

	/**
	 * returns a "Title" item that can be add to a list view
	 *
	 * @param activity associated to the adapter
	 * @param convertView view that may be converted for reuse (just like any other regular adapter)
	 * @param parent parent of the row that might be created
	 * @return the view holder for the title element
	 */
	public static SimpleListTitleViewHolder getTitleViewHolderForListAdapter(Activity activity, View convertView, ViewGroup parent) {
		// Only freshly inflated views get the tag. A recycled convertView must come from this same
		// method, or the cast below fails.
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.component_simple_list_title_display, parent, false);
			SimpleListTitleViewHolder viewHolder = new SimpleListTitleViewHolder(convertView);
			// The background is set only on creation. Recycled views keep the one they already
			// have.
			viewHolder.rootView.setBackgroundColor(AndroidUtils.getColor(activity, R.color.very_light_gray));
			convertView.setTag(viewHolder);
		}

		return (SimpleListTitleViewHolder) convertView.getTag();
	}

	/**
	 * This method will fill the given view with the provided list element.
	 *
	 * @param activity
	 *            the activity used to inflate the row and load its images
	 * @param rootView
	 *            the view in which the information will be injected, or null to inflate a new one
	 * @param parentView
	 *            the parent used when inflating a new root view
	 * @param builder
	 *            the parameters
	 * @return the filled view
	 */
	public static View getViewForListAdapter(Activity activity, View rootView, ViewGroup parentView, SLEDParams.Builder builder) {
		// parentView is only used to create the new view, if we have no view to reuse
		if (rootView == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			RowLayout rowLayout = (builder == null) ? RowLayout.VERY_BIG_ROW : builder.layout;
			rootView = inflater.inflate(rowLayout.layoutResId, parentView, false);
			rootView.setTag(new SimpleListElementViewHolder(rootView));
		}
		// A null builder yields an empty VERY_BIG_ROW row for the caller to fill.
		if (builder == null) {
			return rootView;
		}

		// A reused rootView must carry a SimpleListElementViewHolder tag from this method.
		SimpleListElementViewHolder viewHolder = (SimpleListElementViewHolder) rootView.getTag();

		// The text start padding is 16 dp without an icon and 4 dp with one. The end padding is
		// always 16 dp.
		int textPadding = 16;
		if (builder.icon == null) {
			viewHolder.imageContainer.setVisibility(View.GONE);
			// Clears the image so a recycled row does not show a previous icon.
			viewHolder.imageView.setImageDrawable(null);
		}
		else {

			// Both branches set the background, so a recycled row never keeps the outline of an
			// earlier item.
			if (builder.iconBackgroundOutline) {
				// set custom layer outline_background
				viewHolder.imageViewBackground.setBackgroundResource(R.drawable.transparent_background_with_gray_border);
			}
			else {
				viewHolder.imageViewBackground.setBackgroundColor(Color.TRANSPARENT);
			}

			textPadding = 4;

			viewHolder.imageContainer.setVisibility(View.VISIBLE);

			// A null iconSize does not restore the default, so a recycled view keeps a size set
			// for an earlier row. For example, ICON_SIZE_40 at density 2.0 gives 80 px for both
			// width and height.
			if (builder.iconSize != null) {
				// change image size!
				final ViewGroup.LayoutParams params = viewHolder.imageView.getLayoutParams();
				// If the image view has no layout params yet, the requested size is ignored.
				if (params != null) {
					params.width = params.height = (int) AndroidUtils.dipToPixels(activity, builder.iconSize);
					viewHolder.imageView.setLayoutParams(params);
				}
			}

			viewHolder.imageView.setImage(builder.icon);
		}
		viewHolder.textContainer.setPadding((int) AndroidUtils.dipToPixels(activity, textPadding), 0, (int) AndroidUtils.dipToPixels(activity, 16), 0);

		if (builder.hintIcon == null) {
			viewHolder.imageHintBackgroundView.setVisibility(View.GONE);
		}
		else {
			viewHolder.imageHintBackgroundView.setVisibility(View.VISIBLE);
		}
		// Called whether or not hintIcon is null.
		AndroidImageLoaderUtils.loadImageIntoImageView(activity, viewHolder.imageHintBackgroundView, builder.hintIcon);

		if (builder.hintText == null) {
			viewHolder.imageHintTextView.setVisibility(View.GONE);
		}
		else {
			viewHolder.imageHintTextView.setVisibility(View.VISIBLE);
			viewHolder.imageHintTextView.setText(builder.hintText);
		}

		// Every text field sets its visibility in both branches, because a recycled row may have
		// hidden or shown it for another item.
		if (builder.title == null) {
			viewHolder.titleTextView.setVisibility(View.GONE);
		}
		else {
			viewHolder.titleTextView.setVisibility(View.VISIBLE);
			viewHolder.titleTextView.setText(builder.title);
		}

		if (builder.shortDescription == null) {
			viewHolder.shortDescriptionTextView.setVisibility(View.GONE);
		}
		else {
			viewHolder.shortDescriptionTextView.setVisibility(View.VISIBLE);
			viewHolder.shortDescriptionTextView.setText(builder.shortDescription);
		}

		if (builder.longDescription == null) {
			viewHolder.longDescriptionTextView.setVisibility(View.GONE);
		}
		else {
			viewHolder.longDescriptionTextView.setVisibility(View.VISIBLE);
			viewHolder.longDescriptionTextView.setText(builder.longDescription);
		}

		return rootView;
	}

	/**
	 * @param activity
	 *            associated to the adapter
	 * @param rootView
	 *            view that may be converted for reuse (just like any other regular adapter)
	 * @param parent
	 *            parent of the row that might be created
	 * @return the view holder for the simple list element
	 */
	public static SimpleListElementViewHolder getViewHolderForListAdapter(Activity activity, View rootView, ViewGroup parent) {
		// Returns the holder of an unfilled row. A new row uses the VERY_BIG_ROW layout.
		return getViewHolderForListAdapter(activity, rootView, parent, null);
	}

	public static SimpleListElementViewHolder getViewHolderForListAdapter(Activity activity, View rootView, ViewGroup parent, SLEDParams.Builder builder) {
		View view = getViewForListAdapter(activity, rootView, parent, builder);
		return (SimpleListElementViewHolder) view.getTag();
	}

	/**
	 * Immutable snapshot of a Builder. getViewForListAdapter reads the Builder directly, not this
	 * class.
	 */
	public static final class SLEDParams {

		private SLEDParams(@NonNull RowLayout layout, @Nullable Integer iconSize, boolean iconBackgroundOutline, @Nullable OLLLoadableImage icon, @Nullable OLLLoadableImage hintIcon, @Nullable String hintText, @Nullable String title, @Nullable String shortDescription, @Nullable CharSequence longDescription) {
			this.layout = layout;
			this.iconSize = iconSize;
			this.iconBackgroundOutline = iconBackgroundOutline;
			this.icon = icon;
			this.hintIcon = hintIcon;
			this.hintText = hintText;
			this.title = title;
			this.shortDescription = shortDescription;
			this.longDescription = longDescription;
		}

		@NonNull
		public final RowLayout layout;

		@Nullable
		final Integer iconSize;
		final boolean iconBackgroundOutline;

		@Nullable
		public final OLLLoadableImage icon;

		@Nullable
		final OLLLoadableImage hintIcon;
		@Nullable
		final String hintText;

		@Nullable
		public final String title;
		@Nullable
		final String shortDescription;
		@Nullable
		final CharSequence longDescription;

		public static final class Builder {

			@NonNull
			public RowLayout layout;
			@Nullable
			Integer iconSize;
			boolean iconBackgroundOutline;

			@Nullable
			public OLLLoadableImage icon;

			@Nullable
			OLLLoadableImage hintIcon;
			@Nullable
			String hintText;

			@Nullable
			public String title;
			@Nullable
			String shortDescription;
			@Nullable
			CharSequence longDescription;

			/**
			 * Defaults are the VERY_BIG_ROW layout, the layout's own icon size and an outlined
			 * icon background.
			 */
			public Builder() {
				super();
				this.layout = RowLayout.VERY_BIG_ROW;
				this.iconSize = null;
				this.iconBackgroundOutline = true;
			}

			public SimpleListElementDisplay.SLEDParams build() {
				return new SimpleListElementDisplay.SLEDParams(this.layout, this.iconSize, this.iconBackgroundOutline, this.icon, this.hintIcon, this.hintText, this.title, this.shortDescription, this.longDescription);
			}

			public Builder setHintIcon(@Nullable OLLLoadableImage hintIcon) {
				this.hintIcon = hintIcon;
				return this;
			}

			public Builder setHintText(@Nullable String hintText) {
				this.hintText = hintText;
				return this;
			}

			public Builder setIcon(@Nullable OLLLoadableImage icon) {
				this.icon = icon;
				return this;
			}

			public Builder setIconBackgroundOutline(boolean iconBackgroundOutline) {
				this.iconBackgroundOutline = iconBackgroundOutline;
				return this;
			}

			/**
			 * Allows changing the size of the displayed image. Best to use one of the ICON_SIZE_ constants rather than hard coded values
			 *
			 * @param iconSize
			 *            the icon size in dp
			 * @return this builder
			 */
			public Builder setIconSize(@Nullable Integer iconSize) {
				this.iconSize = iconSize;
				return this;
			}

			/**
			 * Takes effect only when getViewForListAdapter inflates a new row, not on a recycled
			 * one.
			 */
			public Builder setLayout(@NonNull RowLayout layout) {
				this.layout = layout;
				return this;
			}

			public Builder setLongDescription(@Nullable CharSequence longDescription) {
				this.longDescription = longDescription;
				return this;
			}

			public Builder setShortDescription(@Nullable String shortDescription) {
				this.shortDescription = shortDescription;
				return this;
			}

			public Builder setTitle(@Nullable String title) {
				this.title = title;
				return this;
			}
		}
	}

	public static final class SimpleListTitleViewHolder {

		public final View rootView;
		public final TextView titleTextView;
		public final TextView actionButton;

		SimpleListTitleViewHolder(View rootView) {
			this.rootView = rootView;

			this.titleTextView = this.rootView.findViewById(R.id.component_simple_list_element_title_textview);
			this.actionButton = this.rootView.findViewById(R.id.component_simple_list_element_title_action_button);
		}
	}

	/**
	 * Every RowLayout resource must contain all of these ids. getViewForListAdapter uses each
	 * field without a null check, except the image view's layout params.
	 */
	public static final class SimpleListElementViewHolder {

		public final View rootView;
		public final View imageContainer;
		final View imageViewBackground;
		public final AbstractWebImageView imageView;

		final ViewWithFlatScaledBackground imageHintBackgroundView;
		public final TextView imageHintTextView;

		final View textContainer;
		public final TextView titleTextView;
		public final TextView shortDescriptionTextView;
		public final TextView longDescriptionTextView;

		public SimpleListElementViewHolder(View rootView) {
			super();
			this.rootView = rootView;

			this.imageContainer = this.rootView.findViewById(R.id.component_simple_list_element_image_container);
			this.imageViewBackground = this.rootView.findViewById(R.id.component_simple_list_element_imageview_background);
			this.imageView = this.rootView.findViewById(R.id.component_simple_list_element_imageview);

			this.imageHintBackgroundView = this.rootView.findViewById(R.id.component_simple_list_element_image_hint_background_view);
			this.imageHintTextView = this.rootView.findViewById(R.id.component_simple_list_element_image_hint_textview);

			this.textContainer = this.rootView.findViewById(R.id.component_simple_list_element_text_container);
			this.titleTextView = this.rootView.findViewById(R.id.component_simple_list_element_title_textview);
			this.shortDescriptionTextView = this.rootView.findViewById(R.id.component_simple_list_element_short_description_textview);
			this.longDescriptionTextView = this.rootView.findViewById(R.id.component_simple_list_element_long_description_textview);
		}
	}

	public static final class SeparatorViewHolder extends AbstractViewHolder<Context, Void> {

		public SeparatorViewHolder(Context context, ViewGroup parent) {
			super(context, parent);
		}

		@Override
		protected int getLayoutResId() {
			return R.layout.component_simple_thick_line_separator_full;
		}

		@NonNull
		@Override
		protected View inflateView(Context context, ViewGroup parentView) {
			LayoutInflater inflater = AndroidUtils.getLayoutInflaterFromContext(context);
			// attachToRoot is false, so the parent's layout params apply while the list adds the
			// view itself.
			return inflater.inflate(this.getLayoutResId(), parentView, false);
		}

		@Override
		protected void setViewHolderContent(Void info) {
			//nothing
		}
	}

	/**
	 * Each variant maps to the layout resource inflated for a new row.
	 */
	public enum RowLayout {

		// @formatter:off
		VERY_BIG_ROW(R.layout.component_simple_list_element_display_very_big),
		VERY_BIG_ROW_ROUND(R.layout.component_simple_list_element_display_very_big_round),

		BIG_ROW(R.layout.component_simple_list_element_display_big),
		BIG_ROW_ROUND(R.layout.component_simple_list_element_display_big_round),

		BIG_ROW_SIDE_HINT(R.layout.component_simple_list_element_display_big_side_hint),
		BIG_ROW_ROUND_SIDE_HINT(R.layout.component_simple_list_element_display_big_round_side_hint),

		MEDIUM_ROW(R.layout.component_simple_list_element_display_medium),
		MEDIUM_ROW_SIDE_HINT(R.layout.component_simple_list_element_display_medium_side_hint),

		SMALL_ROW(R.layout.component_simple_list_element_display_small),
		// @formatter:on
		;

		public final int layoutResId;

		private RowLayout(int layoutResId) {
			this.layoutResId = layoutResId;
		}
	}

	/**
	 * holds the views of the navigation drawer header
	 */
	public static final class DrawerTitleHeaderViewHolder {

		public final TextView titleTextView;
		public final OLLIconButton actionButton;

		/**
		 * Uses the same ids as the title row layout, so both layouts must define them.
		 */
		DrawerTitleHeaderViewHolder(View parentView) {
			super();
			this.titleTextView = parentView.findViewById(R.id.component_simple_list_element_title_textview);
			this.actionButton = parentView.findViewById(R.id.component_simple_list_element_title_action_button);
		}
	}
}
