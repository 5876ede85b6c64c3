package com.dravizo.view.uicomponents;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.Fonts;
import com.dravizo.androidutils.view.drawables.OLLRFBGDrawable;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay.RowLayout;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay.SLEDParams;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay.SimpleListElementViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Titled vertical list that shows at most three items, plus a "see all" row when some were
 * dropped.
 */
public class CappedListView extends LinearLayout {

	private static final int DEFAULT_CAP = 3;

	private LinearLayout mainContainer;

	private TextView titleTextView;
	private TextView seeAllButton;
	private View seeAllButtonContainer;

	/**
	 * @param context
	 */
	public CappedListView(Context context) {
		super(context);
		this.init();
	}

	/**
	 * @param context
	 * @param attrs
	 */
	public CappedListView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		this.init();
	}

	private void init() {
		this.setOrientation(LinearLayout.VERTICAL);

		LayoutInflater inflater = AndroidUtils.getLayoutInflaterFromContext(this.getContext());


		// Attached to this view, so the layout's children become this view's children.
		inflater.inflate(R.layout.component_capped_listview, this);


		this.titleTextView = (TextView)this.findViewById(R.id.component_capped_listview_title_textview);
		this.mainContainer = (LinearLayout)this.findViewById(R.id.component_capped_listview_main_container);
		this.seeAllButtonContainer = this.findViewById(R.id.component_capped_listview_see_all_button_container);
		this.seeAllButton = (TextView)this.findViewById(R.id.component_capped_listview_see_all_button);
	}



	/**
	 * Adds items to the capped list view.<br>
	 * If the list of items is more than 3 in size, only 3 are shown with a "see all" button<br>
	 * Items that have display priority are kept over the others
	 *
	 * @param activity
	 * @param cappedListViewItems
	 */
	public void setItems(Activity activity, List<? extends CappedListViewItem> cappedListViewItems) {
		// remove existing items
		this.mainContainer.removeAllViews();

		// handle "see all" button
		ArrayList<CappedListViewItem> displayedItems = new ArrayList<>(cappedListViewItems);
		// The "see all" row is shown only if at least one item was dropped.
		boolean doShowSeeAllButton = false;

		// The inner loop finishes on the first pass, so later passes change nothing. Example: [a,
		// P, b, c, d], where P has priority, loses a from the front to give [P, b, c, d]. The loop
		// below then drops d, leaving [P, b, c]. With no priority items, five items keep only the
		// last three.
		for (int i = 0; i < displayedItems.size(); i++) {
			// While we have more than 3 entities in the list and the first one doesn't have priority, we remove the first one
			// We do that to make sure that we have at least 3 items and also the element with priority.
			while (displayedItems.size() > 3 && displayedItems.get(0).hasDisplayPriority() == false) {
				doShowSeeAllButton = true;
				displayedItems.remove(0);
			}
		}

		// If we still have more than 3 items, we remove the last ones.
		while (displayedItems.size() > 3) {
			doShowSeeAllButton = true;
			displayedItems.remove(displayedItems.size() - 1);
		}

		//TextView display
		int itemsDisplayed = 0;
		for (CappedListViewItem displayedItem : displayedItems) {
			{
				// separator
				View line = AndroidUtils.getLayoutInflaterFromContext(this.getContext()).inflate(R.layout.component_simple_line_separator_full_1_dp, null);
				this.mainContainer.addView(line, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)AndroidUtils.dipToPixels(this.getContext(), 1)));
			}

			SLEDParams.Builder sledParams = new SLEDParams.Builder();
			sledParams.setLayout(RowLayout.MEDIUM_ROW);
			sledParams.setTitle(displayedItem.title);
			sledParams.setShortDescription(displayedItem.description);

			SimpleListElementViewHolder viewHolder = SimpleListElementDisplay.getViewHolderForListAdapter(activity, null, this.mainContainer, sledParams);

			viewHolder.titleTextView.setTypeface(Fonts.getLatoRegular(this.getContext()));
			viewHolder.titleTextView.setTextColor(AndroidUtils.getColor(this.getContext(), R.color.dark_gray3));
			viewHolder.titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

			viewHolder.shortDescriptionTextView.setTypeface(Fonts.getLatoRegular(this.getContext()));
			viewHolder.shortDescriptionTextView.setTextColor(AndroidUtils.getColor(this.getContext(), R.color.gray));
			viewHolder.shortDescriptionTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

			OLLRFBGDrawable.createSquareLightBg(viewHolder.rootView, true, null, null);
			viewHolder.rootView.setOnClickListener(displayedItem.onClickListener);

			// Rows have a fixed height of 48dp.
			this.mainContainer.addView(viewHolder.rootView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)AndroidUtils.dipToPixels(this.getContext(), 48)));
			itemsDisplayed++;
			// The trimming above uses the literal 3. This break only matters if DEFAULT_CAP
			// differs from it.
			if (itemsDisplayed >= DEFAULT_CAP) {
				break;
			}
		}
		this.seeAllButtonContainer.setVisibility(doShowSeeAllButton ? View.VISIBLE : View.GONE);
	}



	public void setSeeAllButtonOnClickListener(OnClickListener onClickListener) {
		this.seeAllButton.setOnClickListener(onClickListener);
	}

	public void setTitle(int resource) {
		this.titleTextView.setText(resource);

	}

	public void setSeeAllButtonText(int seeAllResourceID) {
		this.seeAllButton.setText(seeAllResourceID);

	}

	public static class CappedListViewItem {
		final String title;
		final String description;
		private final OLLAOnClickListener onClickListener;

		public CappedListViewItem(String _title, String _description, OLLAOnClickListener _onClickListener) {
			this.title = _title;
			this.description = _description;
			this.onClickListener = _onClickListener;
		}

		/**
		 * @return true if this item should be kept when the list is capped
		 */
		protected boolean hasDisplayPriority() {
			return false;
		}
	}
}
