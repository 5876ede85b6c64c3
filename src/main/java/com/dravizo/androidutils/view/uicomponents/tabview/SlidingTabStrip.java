package com.dravizo.androidutils.view.uicomponents.tabview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.LinearLayout;

import com.dravizo.androidutils.AndroidUtils;

/**
 * The row of tabs of a {@link SlidingTabLayout}: it draws under the selected tab an indicator that follows the scroll of the pager.
 */
public class SlidingTabStrip extends LinearLayout {

	private static final int SELECTED_INDICATOR_THICKNESS_DIPS = 3;

	protected final Paint mSelectedIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * position of the page shown (the left one while the pager scrolls)
	 */
	protected int mSelectedPosition = 0;
	/**
	 * part of the next page shown while the pager scrolls, from 0 to 1
	 */
	protected float mSelectionOffset = 0f;

	private int selectedIndicatorColor = 0xFF33B5E5;
	private final int selectedIndicatorThickness;

	public SlidingTabStrip(Context context) {
		super(context);
		this.setWillNotDraw(false);
		this.selectedIndicatorThickness = (int) AndroidUtils.dipToPixels(context, SELECTED_INDICATOR_THICKNESS_DIPS);
	}

	void setSelectedIndicatorColor(int color) {
		this.selectedIndicatorColor = color;
		this.invalidate();
	}

	/**
	 * The pager shows the page at position and the part positionOffset of the next one.
	 */
	void onViewPagerPageChanged(int position, float positionOffset) {
		this.mSelectedPosition = position;
		this.mSelectionOffset = positionOffset;
		this.invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int childCount = this.getChildCount();
		if (childCount == 0 || this.mSelectedPosition < 0 || this.mSelectedPosition >= childCount) {
			return;
		}
		android.view.View selectedTab = this.getChildAt(this.mSelectedPosition);
		float left = selectedTab.getLeft();
		float right = selectedTab.getRight();
		if (this.mSelectionOffset > 0f && this.mSelectedPosition < childCount - 1) {
			android.view.View nextTab = this.getChildAt(this.mSelectedPosition + 1);
			left = this.mSelectionOffset * nextTab.getLeft() + (1f - this.mSelectionOffset) * left;
			right = this.mSelectionOffset * nextTab.getRight() + (1f - this.mSelectionOffset) * right;
		}
		this.mSelectedIndicatorPaint.setStyle(Paint.Style.FILL);
		this.mSelectedIndicatorPaint.setColor(this.selectedIndicatorColor);
		canvas.drawRect(left, this.getHeight() - this.selectedIndicatorThickness, right, this.getHeight(), this.mSelectedIndicatorPaint);
	}
}
