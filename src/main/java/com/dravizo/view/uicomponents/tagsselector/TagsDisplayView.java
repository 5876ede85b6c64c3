/*
 * Builds a horizontal, scrollable strip of tag views from a list of DisplayableTag and tracks
 * which positions in that list are selected. init rebuilds the views and captures the list and
 * selection mode in the click listeners. Tag clicks, the category selection page and the public
 * setters all end in the private setSelectedIndexes, which notifies the listener only when the
 * set's content changes and then recolors and scrolls the tags. Indexes, tag views and
 * selectableTags share positions, so index i always refers to the i-th tag given to the last init.
 */
package com.dravizo.view.uicomponents.tagsselector;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.ButtonWithScaledDrawable;
import com.dravizo.androidutils.view.uicomponents.TagTextView;
import com.dravizo.androidutils.view.uicomponents.ViewWithFlatScaledBackground;
import com.dravizo.controller.mainactivity.MainActivity;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.view.MainView;
import com.dravizo.view.page.categories.CategorySelectionSubPage;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class TagsDisplayView extends LinearLayout {
	
	
	/**
	 * clicking on a tag opens the tag selection page
	 **/
	private static final int SELECTION_MODE_MULTI_FILTERS_PAGE = 0;
	
	/**
	 * support only simple selection of a tag by clicking on it
	 **/
	private static final int SELECTION_MODE_SINGLE_BY_CLICK = 1;
	
	/**
	 * single selection by clicking on a single category at the time
	 * or opening the category selection dialog
	 */
	public static final int SELECTION_MODE_HYBRID = 2;
	
	/**
	 * No branch in the tag click listener matches this code, so a click only completes the UI
	 * action callback, and init adds no arrow button.
	 */
	static final int SELECTION_MODE_NONE = 3;
	
	
	/**
	 * Views of the displayed tags, in the order of selectableTags
	 **/
	List<TagTextView> tagsViewsList;
	
	/**
	 * all indexes of the tags that are currently selected
	 */
	Set<Integer> selectedIndexes;
	
	/**
	 * Listener for selectedIndexes changed
	 */
	private TagsSelectorViewListener tagsSelectorListener;
	
	/**
	 * Container containing all the tags
	 */
	private HorizontalScrollView hsv;
	
	/**
	 * Copy of the list given to init, used to map selected indexes back to tag objects and tag
	 * objects back to indexes.
	 */
	private List<DisplayableTag> selectableTags;
	
	public TagsDisplayView(Context context) {
		super(context);
		this.initGUI();
	}
	
	public TagsDisplayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initGUI();
	}
	
	
	// ================== GUI ==================
	
	//Initialization of the object
	private void initGUI() {
		this.setOrientation(LinearLayout.HORIZONTAL);
		this.tagsViewsList = new ArrayList<>();
		// A TreeSet keeps indexes in ascending order, which getFirstSelectedIndex and
		// getSelectedValues rely on.
		this.selectedIndexes = new TreeSet<>();
		this.selectableTags = new ArrayList<>();
	}
	
	
	
	/**
	 * Opens a category selection page to select a single index in tagsList
	 */
	private void actionOpenTagSelectionPage(MainView mainView, List<DisplayableTag> tagsList) {
		// Each tag becomes a category whose id is its position in tagsList. Picking one replaces
		// the selection with that single index and scrolls smoothly.
		CategorySelectionSubPage.SelectableCategoriesFetcher fetcher;
		fetcher = new CategorySelectionSubPage.SelectableCategoriesFetcher(mainView){
			
			@Override
			protected void startFetchingCategoriesRun() {
				List<CategorySelectionSubPage.SelectableCategory> categoriesList = new ArrayList<>();
				for (int i = 0; i < tagsList.size(); i++) {
					DisplayableTag dt = tagsList.get(i); 
					// Using the position as the id lets categorySelected hand the index straight
					// back to setSelectedIndexes.
					categoriesList.add(new CategorySelectionSubPage.SelectableCategory(i, dt.tagText));
				}
				this.categoriesFetchResult(categoriesList);
			}
			
			@Override
			protected CategorySelectionSubPage createCategorySelectionSubPage() {
				return new CategorySelectionSubPage(mainView, this, null) {
					
					@Override
					protected int getTitleStringResId() {
						return -1;
					}
					
					@Override
					protected void categorySelected(Integer index) {
						// A null choice leaves the current selection untouched.
						if(index == null){
							return;
						}
						Set<Integer> indexSet = new TreeSet<>();
						indexSet.add(index);
						setSelectedIndexes(indexSet, true);
					}
				};
			}
		};
		fetcher.startFetchingCategories();
		fetcher.actionOpenCategorySelectionPage();
	}
	
	/**
	 * Adjusts horizontal scrolling to current selection
	 */
	private void adjustScrollToCurrentlySelectedIndexes(boolean smooth) {
		// Every tag is recolored: active if its index is selected, inactive otherwise. tv ends as
		// the last selected tag found.
		TagTextView tv = null;
		for (int i = 0 ; i < this.tagsViewsList.size(); i++){
			TagTextView tv_aux = this.tagsViewsList.get(i);
			
			boolean selectedTagFound = this.selectedIndexes.contains(i);
			tv_aux.setTagColorActive(selectedTagFound);
			if (selectedTagFound) {
				tv = tv_aux;
			}
		}
		
		// Scrolling happens only when exactly one tag is selected. With none or several, the
		// position stays where it is.
		if ((this.selectedIndexes.size() == 1) && (tv != null)) {
			//scroll to this position
			ViewParent vp = tv.getParent();
			if (vp != null) {
				View v = (View) vp;
				// Centers the tag's clickable frame in the scroll view. For example, with frame
				// left 300, frame width 100 and view width 400: 300 - 200 + 50 = 150, so the
				// frame's center (350) lands in the middle of the 150..550 viewport.
				final int scrollX = v.getLeft() - this.hsv.getWidth() / 2 + v.getWidth() / 2;
				if (smooth) {
					// The smooth scroll is posted, so it runs later from the UI message queue
					// rather than inside this call.
					this.hsv.post(new Runnable() {
						@Override
						public void run() {
							TagsDisplayView.this.hsv.smoothScrollTo(scrollX, 0);
						}
					});
				} else {
					this.hsv.scrollTo(scrollX, 0);
				}
			}
		}
	}
	
	
	// ================== End of GUI ==================
	
	// getters
	private Set<Integer> getSelectedIndexes() {
		return this.selectedIndexes;
	}
	
	public Integer getFirstSelectedIndex() {
		if (this.selectedIndexes.isEmpty()) {
			return null;
		}
		// Because the set is sorted, this is the smallest selected index.
		return this.selectedIndexes.iterator().next();
	}
	
	/**
	 * @return all the selected values
	 */
	public Set<Object> getSelectedValues() {
		Set<Object> selected = new LinkedHashSet<>();
		// Values come in ascending index order. The LinkedHashSet keeps that order and collapses
		// tags that share an equal tagObject.
		for (int index: this.getSelectedIndexes()) {
			selected.add(this.selectableTags.get(index).tagObject);
		}
		return selected;
	}
	
	/**
	 * Rebuilds the whole strip. tagsList, mainView and selectionMode are captured by the click
	 * listeners, so later changes to that list affect what the selection page shows.
	 */
	void init(final MainView mainView, final List<DisplayableTag> tagsList, final Set<Integer> selectedIndexes, final SelectionMode selectionMode) {
		// reset
		this.removeAllViews();
		this.tagsViewsList.clear();
		// The selection is emptied before the final setSelectedIndexes. Because of this, a
		// non-empty initial selection always notifies the listener.
		this.selectedIndexes.clear();
		this.selectableTags.clear();
		
		this.selectableTags.addAll(tagsList);
		
		MainActivity mainActivity = mainView.getController().getMainActivity();
		LinearLayout scrollableTags_innerLayout = new LinearLayout(mainActivity);
		scrollableTags_innerLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		// Sizes are given in dp and converted to pixels for the current display density.
		final int tagSidesPadding = (int) AndroidUtils.dipToPixels(this.getContext(), 16);
		final int tagsspacing = (int) AndroidUtils.dipToPixels(this.getContext(), 6);
		final int tagHeight = (int) AndroidUtils.dipToPixels(this.getContext(), 40);
		
		//Loop to display tags
		for (int i = 0; i < tagsList.size(); i++) {
			DisplayableTag displayableTag = tagsList.get(i);
			TagTextView tagTextView = new TagTextView(mainActivity);
			tagTextView.setTagSelectedColor(displayableTag.tagColor);
			tagTextView.setText(displayableTag.tagText);
			tagTextView.setGravity(Gravity.CENTER_VERTICAL);
			
			tagTextView.setPadding(tagSidesPadding, 0, tagSidesPadding, 0);
			
			// The index is copied into a final local so each anonymous listener keeps its own tag
			// position.
			final int index = i;
			OLLAOnClickListener tagOnClickListener = new OLLAOnClickListener(OLLAAppAction.TAG_SELECTION) {
				
				@Override
				public void onClickImpl(View v, OLLAUIActionListenerCallback uiActionEndCallback) {
					// In multi-filter mode, any tag opens the selection page. In single and hybrid
					// modes, the clicked tag becomes the only selection.
					if (selectionMode.selectionModeCode == SELECTION_MODE_MULTI_FILTERS_PAGE) {
						TagsDisplayView.this.actionOpenTagSelectionPage(mainView, tagsList);
					} else if ((selectionMode.selectionModeCode == SELECTION_MODE_SINGLE_BY_CLICK) || (selectionMode.selectionModeCode == SELECTION_MODE_HYBRID)) {
						Set<Integer> indexSet = new TreeSet<>();
						indexSet.add(index);
						TagsDisplayView.this.setSelectedIndexes(indexSet, true);
					}
					// The callback is completed in every mode, including modes where nothing
					// happens.
					uiActionEndCallback.onUIActionCompleted();
				}
			};
			
			// The text gets a fixed 40dp height centered in a frame. The frame fills the strip's
			// height and is the actual click target.
			FrameLayout.LayoutParams frameLayout_layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, tagHeight);
			frameLayout_layoutParams.gravity = Gravity.CENTER;
			FrameLayout clickableFrameLayout = new FrameLayout(this.getContext());
			clickableFrameLayout.addView(tagTextView, frameLayout_layoutParams);
			
			clickableFrameLayout.setOnClickListener(tagOnClickListener);
			
			LinearLayout.LayoutParams tagLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
			// The first and last tags get double outer margins. A single tag gets 12dp on each
			// side.
			tagLayoutParams.leftMargin = (i == 0 ? 2 * tagsspacing : tagsspacing);
			tagLayoutParams.rightMargin = (i == tagsList.size() - 1 ? 2 * tagsspacing : tagsspacing);
			scrollableTags_innerLayout.addView(clickableFrameLayout, tagLayoutParams);
			
			// Only the text view is stored. adjustScrollToCurrentlySelectedIndexes reaches its
			// frame through getParent.
			this.tagsViewsList.add(tagTextView);
		}
		
		this.hsv = new HorizontalScrollView(this.getContext());
		this.hsv.setHorizontalScrollBarEnabled(false);
		//Associating tags that have to be horizontally scrollable.
		int tagsScrollViewHeight = (int) AndroidUtils.dipToPixels(this.getContext(), 64);
		
		this.hsv.addView(scrollableTags_innerLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, tagsScrollViewHeight));
		
		// Zero width with weight 1 lets the scroll view take whatever width the separator and
		// optional button leave.
		LinearLayout.LayoutParams hsvLayoutParams = new LinearLayout.LayoutParams(0, tagsScrollViewHeight);
		hsvLayoutParams.weight = 1;
		this.addView(this.hsv, hsvLayoutParams);
		
		// separator line
		View lineView = new View(this.getContext());
		lineView.setBackgroundColor(AndroidUtils.getColor(this.getContext(), R.color.separator_color));
		// A separator one pixel wide and as tall as the strip.
		this.addView(lineView, new LinearLayout.LayoutParams(1, tagsScrollViewHeight));
		
		// for hybrid mode, add a button to open the category page
		if (selectionMode.selectionModeCode == SELECTION_MODE_HYBRID) {
			// add the big arrow ("down drop") button to the right
			ButtonWithScaledDrawable imageButton = new ButtonWithScaledDrawable(this.getContext());
			ViewWithFlatScaledBackground vwsb = imageButton.getImageView();
			vwsb.setCircleOutline(true);
			vwsb.setCircleRadius((int) AndroidUtils.dipToPixels(this.getContext(), 24));
			vwsb.setPaintColor(Color.BLACK);
			vwsb.setPaintPressedColor(Color.BLACK);
			// The circular background is drawn at half the strip height, inside a button as large
			// as the strip.
			vwsb.getScaledBackgroundDrawer().backgroundWidth = tagsScrollViewHeight / 2;
			vwsb.getScaledBackgroundDrawer().backgroundHeight = tagsScrollViewHeight / 2;
			
			imageButton.setDrawableLeftResId(R.drawable.ic_arrow_drop_down);
			imageButton.setDrawableWidthWithMargins(tagsScrollViewHeight);
			imageButton.setDrawableHeightWithMargins(tagsScrollViewHeight);
			imageButton.setDrawableMarginBottom(0);
			imageButton.setDrawableMarginTop(0);
			imageButton.setDrawableMarginLeft(0);
			imageButton.setDrawableMarginRight(0);
			
			imageButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.TAG_LIST_POPUP_SHOW) {
				@Override
				public void onClickImpl(View v, OLLAUIActionListenerCallback uiActionEndCallback) {
					TagsDisplayView.this.actionOpenTagSelectionPage(mainView, tagsList);
					uiActionEndCallback.onUIActionCompleted();
				}
			});
			
			LinearLayout.LayoutParams imageButton_lp = new LinearLayout.LayoutParams(tagsScrollViewHeight, tagsScrollViewHeight);
			imageButton_lp.gravity = Gravity.CENTER_VERTICAL;
			this.addView(imageButton, imageButton_lp);
		}
		
		// The initial selection is applied without animation.
		this.setSelectedIndexes(selectedIndexes);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Positions and the scroll view width are only known after layout, so the selected tag is
		// re-centered, without animation, on every layout pass.
		this.adjustScrollToCurrentlySelectedIndexes(false);
	}
	
	public void setSelectedIndexByValues(Object aSelected) {
		Set<Integer> indexSet = new TreeSet<>();
		// A null value clears the selection.
		if (aSelected == null) {
			this.setSelectedIndexes(indexSet);
			return;
		}
		
		for (int i = 0; i < this.selectableTags.size(); i++) {
			DisplayableTag sc = this.selectableTags.get(i);
			// Every tag whose object equals the value is selected. If none matches, the selection
			// becomes empty.
			if (aSelected.equals(sc.tagObject)) {
				indexSet.add(i);
			}
		}
		this.setSelectedIndexes(indexSet);
	}
	
	public void setSelectedIndexes(Set<Integer> selectedIndexes) {
		this.setSelectedIndexes(selectedIndexes, false);
	}
	
	private void setSelectedIndexes(Set<Integer> selectedIndexes, boolean smooth) {
		// The old selection is copied before clearing so the change check can compare old against
		// new content.
		Set<Integer> currentSelectedIndexes = new TreeSet<>(this.selectedIndexes);
		this.selectedIndexes.clear();
		
		this.selectedIndexes.addAll(selectedIndexes);
		
		if (!currentSelectedIndexes.equals(this.selectedIndexes)) {
			if (this.tagsSelectorListener != null) {
				// The listener receives the caller's set, not the internal one.
				this.tagsSelectorListener.selectedIndexesChanged(selectedIndexes);
			}
		}
		//be sure to adjust scroll to selectedIndexes
		this.adjustScrollToCurrentlySelectedIndexes(smooth);
	}
	
	public void setTagsSelectorListener(TagsSelectorViewListener tagsSelectorListener) {
		this.tagsSelectorListener = tagsSelectorListener;
	}
	
	
	/**
	 * Called only when the selected indexes differ from the previous content.
	 */
	public interface TagsSelectorViewListener {
		void selectedIndexesChanged(Set<Integer> selectedIndexes);
	}
	
	/**
	 * Data displayed for a single tag
	 */
	public static final class DisplayableTag implements Comparable<Object> {
		
		/**
		 * getSelectedValues returns this value, and setSelectedIndexByValues matches against it.
		 */
		final Object tagObject;
		final String tagText;
		final int tagColor;
		
		DisplayableTag(Object tagObject, String tagText, int tagColor) {
			this.tagObject = tagObject;
			this.tagText = tagText;
			this.tagColor = tagColor;
		}
		
		/**
		 * @param titleAndObject used as both tag text and tag object
		 * @param color
		 */
		public DisplayableTag(String titleAndObject, int color) {
			this(titleAndObject, titleAndObject, color);
		}
		
		@Override
		public int compareTo(@NonNull Object another) {
			if (!(another instanceof DisplayableTag)) {
				return -1;
			}
			// Tags are ordered by their text. Against any object that is not a DisplayableTag,
			// this tag ranks first.
			return this.tagText.compareTo(((DisplayableTag) another).tagText);
		}
		
	}
	
	final static class SelectionMode {
		
		/**
		 * Compared against the SELECTION_MODE_* constants. Any other value behaves like
		 * SELECTION_MODE_NONE.
		 */
		final int selectionModeCode;
		
		/**
		 * @param selectionModeCode use one of the SELECTION_MODE_* constants
		 */
		SelectionMode(int selectionModeCode) {
			this.selectionModeCode = selectionModeCode;
		}
	}
	
	
}
