package com.dravizo.androidutils.view.uicomponents.tabview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.dravizo.androidutils.AndroidUtils;

/**
 * Row of tabs of a ViewPager, one per page (made by createTabView): clicking a tab shows its page, and the row scrolls
 * so that the tab of the page shown stays visible. Its {@link SlidingTabStrip} (made by createSlidingTabStrip) draws
 * the indicator of the selected tab.
 */
public class SlidingTabLayout extends HorizontalScrollView {

	private static final int TITLE_OFFSET_DIPS = 24;
	private static final int TAB_VIEW_PADDING_DIPS = 16;

	protected final SlidingTabStrip mTabStrip;

	private final int titleOffset;
	private int tabViewLayoutId = 0;
	private int tabViewTextViewId = 0;

	@Nullable
	private ViewPager viewPager = null;

	private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		private int scrollState = ViewPager.SCROLL_STATE_IDLE;

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			if (position < 0 || position >= SlidingTabLayout.this.mTabStrip.getChildCount()) {
				return;
			}
			SlidingTabLayout.this.mTabStrip.onViewPagerPageChanged(position, positionOffset);
			View selectedTab = SlidingTabLayout.this.mTabStrip.getChildAt(position);
			SlidingTabLayout.this.scrollToTab(position, (int) (positionOffset * selectedTab.getWidth()));
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			this.scrollState = state;
		}

		@Override
		public void onPageSelected(int position) {
			if (this.scrollState == ViewPager.SCROLL_STATE_IDLE) {
				SlidingTabLayout.this.mTabStrip.onViewPagerPageChanged(position, 0f);
				SlidingTabLayout.this.scrollToTab(position, 0);
			}
		}
	};

	public SlidingTabLayout(Context context) {
		this(context, null);
	}

	public SlidingTabLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.setHorizontalScrollBarEnabled(false);
		this.setFillViewport(true);
		this.titleOffset = (int) AndroidUtils.dipToPixels(context, TITLE_OFFSET_DIPS);

		this.mTabStrip = this.createSlidingTabStrip(context);
		this.addView(this.mTabStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * @return the row that holds the tabs and draws the indicator of the selected one
	 */
	protected SlidingTabStrip createSlidingTabStrip(Context context) {
		return new SlidingTabStrip(context);
	}

	/**
	 * The tabs are made from the layout, whose text view (of the given id) shows the title of the page.
	 */
	public void setCustomTabView(int layoutResId, int textViewId) {
		this.tabViewLayoutId = layoutResId;
		this.tabViewTextViewId = textViewId;
	}

	public void setSelectedIndicatorColors(int color) {
		this.mTabStrip.setSelectedIndicatorColor(color);
	}

	/**
	 * Makes the tabs of the pages of the pager (again, when its pages changed).
	 */
	public void setViewPager(@Nullable ViewPager viewPager) {
		if (this.viewPager != null) {
			this.viewPager.removeOnPageChangeListener(this.pageChangeListener);
		}
		this.viewPager = viewPager;
		this.mTabStrip.removeAllViews();
		if (viewPager == null || viewPager.getAdapter() == null) {
			return;
		}
		viewPager.addOnPageChangeListener(this.pageChangeListener);

		View.OnClickListener tabClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int position = SlidingTabLayout.this.mTabStrip.indexOfChild(v);
				if (position >= 0 && SlidingTabLayout.this.viewPager != null) {
					SlidingTabLayout.this.viewPager.setCurrentItem(position);
				}
			}
		};
		PagerAdapter adapter = viewPager.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			this.mTabStrip.addView(this.createTabView(adapter, tabClickListener, i));
		}
		this.mTabStrip.onViewPagerPageChanged(viewPager.getCurrentItem(), 0f);
	}

	/**
	 * @return the tab of the page at position, which calls the listener when clicked: the custom tab view if one was set, a text view otherwise,
	 * showing the title of the page
	 */
	protected View createTabView(PagerAdapter adapter, View.OnClickListener listener, int position) {
		View tabView;
		TextView titleView;
		if (this.tabViewLayoutId != 0) {
			tabView = LayoutInflater.from(this.getContext()).inflate(this.tabViewLayoutId, this.mTabStrip, false);
			titleView = (TextView) tabView.findViewById(this.tabViewTextViewId);
		}
		else {
			int padding = (int) AndroidUtils.dipToPixels(this.getContext(), TAB_VIEW_PADDING_DIPS);
			titleView = new TextView(this.getContext());
			titleView.setGravity(Gravity.CENTER);
			titleView.setAllCaps(true);
			titleView.setPadding(padding, padding, padding, padding);
			titleView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
			tabView = titleView;
		}
		if (titleView != null) {
			titleView.setText(adapter.getPageTitle(position));
		}
		tabView.setOnClickListener(listener);
		return tabView;
	}

	/**
	 * Scrolls the row so that the tab (moved by positionOffset pixels) shows near its left side.
	 */
	private void scrollToTab(int tabIndex, int positionOffset) {
		View selectedTab = this.mTabStrip.getChildAt(tabIndex);
		if (selectedTab == null) {
			return;
		}
		int targetScrollX = selectedTab.getLeft() + positionOffset;
		if (tabIndex > 0 || positionOffset > 0) {
			targetScrollX -= this.titleOffset;
		}
		this.scrollTo(targetScrollX, 0);
	}
}
