package com.dravizo.androidutils.view.uicomponents.tabview;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dravizo.androidutils.R;
import com.dravizo.androidutils.app.AppBranding;

import java.util.ArrayList;
import java.util.List;

/**
 * A ViewPager with a row of circles at its bottom, one per page, that shows which page is shown.
 * The children of its XML element are its first pages (see getInflatedPageView); addTabView adds pages.
 */
public class OLLViewPagerWrapper extends FrameLayout {

	private SwipeableViewPager viewPager;
	private OLLCircleSlidingTabLayout tabs;

	/**
	 * the pages given as children of the XML element
	 */
	private final List<View> inflatedPages = new ArrayList<>();
	private final List<View> pages = new ArrayList<>();
	private final List<String> titles = new ArrayList<>();

	@Nullable
	private ViewPager.OnPageChangeListener onPageChangeListener = null;

	public OLLViewPagerWrapper(Context context) {
		super(context);
		this.init(context);
	}

	public OLLViewPagerWrapper(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init(context);
	}

	private void init(Context context) {
		this.viewPager = new SwipeableViewPager(context);
		this.viewPager.setAdapter(new PagerAdapter() {

			@Override
			public int getCount() {
				return OLLViewPagerWrapper.this.pages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View page = OLLViewPagerWrapper.this.pages.get(position);
				if (page.getParent() instanceof ViewGroup) {
					((ViewGroup) page.getParent()).removeView(page);
				}
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			@Override
			public int getItemPosition(Object object) {
				int position = OLLViewPagerWrapper.this.pages.indexOf(object);
				return (position < 0) ? POSITION_NONE : position;
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return OLLViewPagerWrapper.this.titles.get(position);
			}
		});
		this.addView(this.viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		this.tabs = new OLLCircleSlidingTabLayout(context);
		this.tabs.setSelectorSelectedColor(AppBranding.getBrandingColorForUIControl(context));
		this.tabs.setSelectorUnselectedColor(Color.LTGRAY);
		int tabsHeight = context.getResources().getDimensionPixelSize(R.dimen.oll_view_pager_bottom_tabs_height);
		this.addView(this.tabs, new LayoutParams(LayoutParams.WRAP_CONTENT, tabsHeight, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		this.tabs.setViewPager(this.viewPager);
	}

	/**
	 * The children of the XML element become the first pages.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		while (this.getChildCount() > 2) {
			View page = this.getChildAt(2);
			this.removeViewAt(2);
			this.inflatedPages.add(page);
			this.pages.add(page);
			this.titles.add(null);
		}
		this.pagesChanged();
	}

	private void pagesChanged() {
		this.viewPager.getAdapter().notifyDataSetChanged();
		this.viewPager.setOffscreenPageLimit(Math.max(1, this.pages.size()));
		this.tabs.setViewPager(this.viewPager);
	}

	public void addTabView(View view) {
		this.addTabView(view, null);
	}

	/**
	 * Adds a page after the others.
	 * @param title title of the page
	 */
	public void addTabView(View view, @Nullable String title) {
		this.pages.add(view);
		this.titles.add(title);
		this.pagesChanged();
	}

	/**
	 * Removes all the pages.
	 */
	public void clearAllTabViews() {
		this.pages.clear();
		this.titles.clear();
		this.pagesChanged();
	}

	/**
	 * @return the index of the page shown
	 */
	public int getCurrentPageByIndex() {
		return this.viewPager.getCurrentItem();
	}

	/**
	 * @return the page given as the child at index of the XML element
	 */
	public View getInflatedPageView(int index) {
		return this.inflatedPages.get(index);
	}

	public int getPagesCount() {
		return this.pages.size();
	}

	public void setCurrentPageByIndex(int index) {
		this.setCurrentPageByIndex(index, false);
	}

	/**
	 * Shows the page at index.
	 * @param smoothScroll true to scroll to it
	 */
	public void setCurrentPageByIndex(int index, boolean smoothScroll) {
		this.viewPager.setCurrentItem(index, smoothScroll);
	}

	/**
	 * @param onPageChangeListener replaces the listener set before, null for none
	 */
	public void setOnPageChangeListener(@Nullable ViewPager.OnPageChangeListener onPageChangeListener) {
		if (this.onPageChangeListener != null) {
			this.viewPager.removeOnPageChangeListener(this.onPageChangeListener);
		}
		this.onPageChangeListener = onPageChangeListener;
		if (onPageChangeListener != null) {
			this.viewPager.addOnPageChangeListener(onPageChangeListener);
		}
	}

	/**
	 * @param swipeable false: the pages only change through setCurrentPageByIndex
	 */
	public void setSwipeable(boolean swipeable) {
		this.viewPager.swipeable = swipeable;
	}

	/**
	 * @param selectedColor color of the circle of the page shown
	 * @param unselectedColor color of the circles of the other pages
	 */
	public void setTabsColors(int selectedColor, int unselectedColor) {
		this.tabs.setSelectorSelectedColor(selectedColor);
		this.tabs.setSelectorUnselectedColor(unselectedColor);
		this.tabs.mTabStrip.invalidate();
	}

	public void setTabsVisible(boolean visible) {
		this.tabs.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * ViewPager whose swipe can be disabled
	 */
	private static class SwipeableViewPager extends ViewPager {

		boolean swipeable = true;

		SwipeableViewPager(Context context) {
			super(context);
		}

		@Override
		public boolean onInterceptTouchEvent(MotionEvent event) {
			return this.swipeable && super.onInterceptTouchEvent(event);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			return this.swipeable && super.onTouchEvent(event);
		}
	}
}
