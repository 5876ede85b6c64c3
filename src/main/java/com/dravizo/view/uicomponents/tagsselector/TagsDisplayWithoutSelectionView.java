/*
 * Shows every tag as selected and inert by initializing the parent with all indexes selected and
 * SELECTION_MODE_NONE.
 */
package com.dravizo.view.uicomponents.tagsselector;

import android.content.Context;
import android.util.AttributeSet;

import com.dravizo.view.MainView;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Similar to TagsDisplayView but all tags are shown as selected
 * and clicking on a tag does nothing
 */
public class TagsDisplayWithoutSelectionView extends TagsDisplayView {

	public TagsDisplayWithoutSelectionView(Context context) {
		super(context);
	}
	
	public TagsDisplayWithoutSelectionView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public final void setTagsList(final MainView mainView, final List<DisplayableTag> tagsList){
		// Builds the indexes 0 to n-1, one per tag.
		Set<Integer> selectedIndexesAll = new TreeSet<Integer>();
		for(int i = 0 ; i < tagsList.size(); i++){
			selectedIndexesAll.add(i);
		}
		
		this.tagsViewsList.clear();
		this.selectedIndexes.clear();
		this.removeAllViews();
		// Mode NONE makes tag clicks do nothing and adds no arrow button. A non-empty list
		// notifies any set listener.
		super.init(mainView, tagsList, selectedIndexesAll, new SelectionMode(SELECTION_MODE_NONE));
	}
	
}
