/*
 * Replaces the sliding tab strip's indicator with one circle per tab. Each tab is an empty view
 * with a fixed size. The strip's onDraw paints a filled circle in the unselected color, centred on
 * every tab. It then draws rings in the selected color on the selected tab and on the next one.
 * Their stroke widths follow the selection offset, so the ring seems to pass from tab to tab
 * during a swipe. Both colors are set through the setters and stay 0 until set.
 */
package com.dravizo.androidutils.view.uicomponents.tabview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.View;

import com.dravizo.androidutils.R;

/**
 * Concrete class to customized the SlidingTabLayout to display tab indicators looking like circles
 */
public class OLLCircleSlidingTabLayout extends SlidingTabLayout {
	
	private int selectorSelectedColor;
	private int selectorUnselectedColor;

	public OLLCircleSlidingTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public OLLCircleSlidingTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OLLCircleSlidingTabLayout(Context context) {
		super(context);
	}

	@Override
	protected SlidingTabStrip createSlidingTabStrip(Context context) {
		
		// The diameter is read once, when the strip is created, and the anonymous strip below
		// captures it.
		final int circleDiameter = this.getContext ().getResources ().getDimensionPixelSize (R.dimen.oll_view_pager_bottom_tabs_circles_diameter);
		
		return new SlidingTabStrip(context) {
			
			private void drawCircleAtPosWithPercentage(Canvas canvas, Paint paint, int position, float percentage) {
				// A percentage of 0 draws nothing, so a tab with no share of the selection keeps
				// only its background circle.
				if(percentage != 0f) {
					int count = this.getChildCount();
					// This guard drops mSelectedPosition + 1 when the last tab is selected.
					if(position >= 0 && position < count) {
						int baseline = this.getHeight();
						View selectedChild = this.getChildAt(position);
						int tabLeftInt = selectedChild.getLeft();
						int tabRightInt = selectedChild.getRight();
						// The stroke grows with the percentage, and the radius shrinks by half the
						// stroke, which keeps the ring's outer edge on the circle's edge. With a
						// diameter of 20 and a percentage of 1, the stroke is 10 and the radius 5,
						// so the ring covers the whole circle. At 0.5 the stroke is 5 and the
						// radius 7.5.
						float strokeWidth = (float) circleDiameter * percentage / (float) 2;
						paint.setStrokeWidth(strokeWidth);
						canvas.drawCircle(tabLeftInt + (tabRightInt - tabLeftInt) / 2, baseline / 2, (circleDiameter / 2) - strokeWidth / 2, paint);
					}
				}
			}
			
			@Override
			protected void onDraw(Canvas canvas) {
				
				int count = this.getChildCount();
				// With no tabs the method returns and nothing is drawn.
				if (count <= 0) {
					return;
				}
				
				int baseline = this.getHeight();
				
				//Draw all the "background" circles.
				mSelectedIndicatorPaint.setColor(selectorUnselectedColor);
				mSelectedIndicatorPaint.setStyle(Paint.Style.FILL);
				for (int i = 0; i < count; i++) {
					View selectedChild = this.getChildAt(i);

					int tabLeftInt = selectedChild.getLeft();
					int tabRightInt = selectedChild.getRight();
					
					// Each circle is centred on its tab's horizontal midpoint and at half the
					// strip's height.
					canvas.drawCircle(tabLeftInt + (tabRightInt - tabLeftInt) / 2, baseline / 2, circleDiameter / 2, mSelectedIndicatorPaint);
				}
				
				//Draw the "selected circles with ring
				mSelectedIndicatorPaint.setColor(selectorSelectedColor);
				mSelectedIndicatorPaint.setStyle(Paint.Style.STROKE);
				// The current tab gets 1 - offset and the next tab gets offset. With an offset of
				// 0.3, their strokes are 0.7 and 0.3 of half the diameter.
				drawCircleAtPosWithPercentage(canvas, mSelectedIndicatorPaint, mSelectedPosition, 1f - mSelectionOffset);
				drawCircleAtPosWithPercentage(canvas, mSelectedIndicatorPaint, mSelectedPosition + 1, mSelectionOffset);
					
			}
		};
	}

	@Override
	protected View createTabView(PagerAdapter adapter, View.OnClickListener listener, int position) {
		final int tabSize = getContext().getResources().getDimensionPixelSize(R.dimen.oll_view_pager_bottom_tabs_height);
		final int circleDiameter = getContext().getResources().getDimensionPixelSize(R.dimen.oll_view_pager_bottom_tabs_circles_diameter);
		final int circlePadding = getContext().getResources().getDimensionPixelSize(R.dimen.oll_view_pager_bottom_tabs_circles_padding);
		
		//Just an empty view. That view is used to determine the width of the tab the drawing of the circle is done
		//in the onDraw method of the slindingIndicator.
		View tab = new View(getContext()) {
			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				// The measure specs are ignored. Each tab is exactly one circle plus padding wide
				// and as tall as the tab height.
				this.setMeasuredDimension(circleDiameter + circlePadding, tabSize);
			}
		};
		// The base class supplies the listener, so a tap on the empty view still selects its tab.
		tab.setOnClickListener(listener);
		return tab;
	}
	
	// Setters
	public void setSelectorSelectedColor(int selectorSelectedColor) {
		this.selectorSelectedColor = selectorSelectedColor;
	}
	
	public void setSelectorUnselectedColor(int selectorUnselectedColor) {
		this.selectorUnselectedColor = selectorUnselectedColor;
	}
}
