package com.dravizo.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.page.AbstractRootPage;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * The container of the pages of the MainView.
 * It holds the current root page and the stack of the sub pages opened over it, and shows their views.
 * The views declared inside it in the layout (the dev console) are not pages: they stay above the pages views.
 * 
 * When the container is at least twice as wide as the minimum sub pane width, a page that uses the multi-pane mode
 * is shown in the left half and the pages opened over it in the right half.
 *
 */
public class MainViewPagesContainer extends FrameLayout {
	
	/**
	 * Listener of the pages opened and closed in the container
	 */
	public interface MainViewPagesContainerPageChangeListener {
		
		/**
		 * A root page has been opened
		 */
		public void rootPageOpened(Class<? extends AbstractRootPage> rootPage);
		
		/**
		 * A sub page has been opened
		 */
		public void pageOpened();
		
		/**
		 * A page has been closed (and killed)
		 */
		public void pageClosed(AbstractPage page);
	}
	
	
	private static final int NO_ANIMATION = -1;
	
	private static final int DEFAULT_MIN_SUB_PANE_WIDTH_DIP = 400;
	
	
	@Nullable
	private volatile AbstractRootPage rootPage = null;
	
	// the sub pages, from the bottom one to the top one
	private final List<AbstractPage> subPagesList = new ArrayList<AbstractPage>();
	
	@Nullable
	private MainViewPagesContainerPageChangeListener pageChangeListener = null;
	@Nullable
	private Runnable onOrientationChangeRunnable = null;
	
	private int minSubPaneWidth;
	
	private boolean killed = false;
	
	
	
	/**
	 * Constructors
	 */
	public MainViewPagesContainer(Context context) {
		super(context);
		this.minSubPaneWidth = (int) AndroidUtils.dipToPixels(context, DEFAULT_MIN_SUB_PANE_WIDTH_DIP);
	}
	
	public MainViewPagesContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.minSubPaneWidth = (int) AndroidUtils.dipToPixels(context, DEFAULT_MIN_SUB_PANE_WIDTH_DIP);
	}
	
	
	
	public void setPageChangeListener(@Nullable MainViewPagesContainerPageChangeListener listener) {
		this.pageChangeListener = listener;
	}
	
	/**
	 * Sets the runnable run when the width of the container changes (orientation change)
	 */
	public void setOnOrientationChangeRunnable(@Nullable Runnable runnable) {
		this.onOrientationChangeRunnable = runnable;
	}
	
	public int getMinSubPaneWidth() {
		return this.minSubPaneWidth;
	}
	
	/**
	 * Sets the minimum width of the sub pane, in pixels
	 */
	public void setMinSubPaneWidth(Integer minSubPaneWidth) {
		this.minSubPaneWidth = minSubPaneWidth.intValue();
		this.updatePagesLayout();
	}
	
	
	
	@Override
	protected void onSizeChanged(final int w, int h, final int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		// the panes layout can't be changed during the layout pass
		this.post(new Runnable() {
			@Override
			public void run() {
				MainViewPagesContainer.this.updatePagesLayout();
				
				Runnable runnable = MainViewPagesContainer.this.onOrientationChangeRunnable;
				if (oldw != 0 && oldw != w && runnable != null) {
					runnable.run();
				}
			}
		});
	}
	
	
	
	/**
	 * @return the current root page, null if none is open
	 */
	@Nullable
	public AbstractRootPage getCurrentRootPage() {
		return this.rootPage;
	}
	
	/**
	 * @return the open pages, from the top one to the root page
	 */
	@NonNull
	public List<AbstractPage> getPagesList() {
		List<AbstractPage> ret = new ArrayList<AbstractPage>();
		synchronized (this.subPagesList) {
			for (int i = this.subPagesList.size() - 1; i >= 0; i--) {
				ret.add(this.subPagesList.get(i));
			}
		}
		AbstractRootPage root = this.rootPage;
		if (root != null) {
			ret.add(root);
		}
		return ret;
	}
	
	/**
	 * @return the page on top of the stack, null if no page is open
	 */
	@Nullable
	public AbstractPage getTopPage() {
		synchronized (this.subPagesList) {
			if (!this.subPagesList.isEmpty()) {
				return this.subPagesList.get(this.subPagesList.size() - 1);
			}
		}
		return this.rootPage;
	}
	
	/**
	 * @return the page just under the top page, null if there is none
	 */
	@Nullable
	public AbstractPage getSecondTopPage() {
		List<AbstractPage> pages = this.getPagesList();
		return pages.size() < 2 ? null : pages.get(1);
	}
	
	/**
	 * @return the page of the stack with the given class, the highest one if there are several, null if none
	 */
	@Nullable
	public <T extends AbstractPage> T getPageWithClass(Class<T> _class) {
		for (AbstractPage page : this.getPagesList()) {
			if (_class.isInstance(page)) {
				return _class.cast(page);
			}
		}
		return null;
	}
	
	/**
	 * @return the pages whose views are currently shown, from the top one
	 */
	@NonNull
	public List<AbstractPage> getTopVisiblePages() {
		List<AbstractPage> ret = new ArrayList<AbstractPage>();
		for (AbstractPage page : this.getPagesList()) {
			if (page.getView().getVisibility() == View.VISIBLE) {
				ret.add(page);
			}
		}
		return ret;
	}
	
	
	
	/**
	 * @return true if the top page intercepts the back button action
	 */
	public boolean interceptBackButtonAction() {
		AbstractPage topPage = this.getTopPage();
		return topPage != null && topPage.interceptBackButtonAction();
	}
	
	/**
	 * Closes the top page if it is a sub page that can be closed with the back button
	 * 
	 * @return true if the page was closed
	 */
	public boolean closeTopPage() {
		AbstractPage topPage = this.getTopPage();
		if (topPage == null || topPage == this.rootPage || !topPage.canBeClosedWithBackButton()) {
			return false;
		}
		this.closeSubPage(topPage);
		return true;
	}
	
	
	
	/**
	 * Opens a page. Must be called on the UI thread.
	 * A root page replaces the current one (unless it is the same page) and closes all sub pages.
	 * A sub page is put on top of the stack, unless the top page already is the same page.
	 */
	public void openPage(@NonNull AbstractPage page) {
		
		if (this.killed) {
			page.kill();
			return;
		}
		
		if (page instanceof AbstractRootPage) {
			this.openRootPage((AbstractRootPage) page);
			return;
		}
		
		AbstractPage previousTopPage = this.getTopPage();
		if (isSamePage(previousTopPage, page)) {
			page.kill();
			return;
		}
		
		View view = page.getView();
		
		// the page may have opened other pages while building its view
		previousTopPage = this.getTopPage();
		if (previousTopPage != null) {
			previousTopPage.viewRemoved();
		}
		
		int index;
		synchronized (this.subPagesList) {
			index = (this.rootPage == null ? 0 : 1) + this.subPagesList.size();
			this.subPagesList.add(page);
		}
		this.addPageView(page, index);
		page.viewAdded();
		
		this.updatePagesLayout();
		
		int animation = page.getInAnimation();
		this.startPageAnimation(view, animation, true);
		if (isBothPagesAnimation(animation) && previousTopPage != null) {
			this.startPageAnimation(previousTopPage.getView(), animation, false);
		}
		
		this.pageBecameTop(page);
		
		if (this.pageChangeListener != null) {
			this.pageChangeListener.pageOpened();
		}
	}
	
	
	private void openRootPage(@NonNull AbstractRootPage page) {
		
		AbstractRootPage currentRootPage = this.rootPage;
		
		if (isSamePage(currentRootPage, page)) {
			// keep the current root page, only close the pages over it
			page.kill();
			if (this.closeAllSubPages()) {
				this.updatePagesLayout();
				this.pageBecameTop(currentRootPage);
			}
			return;
		}
		
		page.getView();
		
		this.closeAllSubPages();
		this.replaceRootPage(page);
	}
	
	
	/**
	 * Replaces the root page without closing the sub pages over it. Must be called on the UI thread.
	 */
	public void silentlyReplaceRootPageWith(@NonNull AbstractRootPage page) {
		
		if (this.killed) {
			page.kill();
			return;
		}
		
		page.getView();
		this.replaceRootPage(page);
	}
	
	
	private void replaceRootPage(@NonNull AbstractRootPage page) {
		
		AbstractRootPage previousRootPage = this.rootPage;
		
		if (previousRootPage != null) {
			previousRootPage.viewRemoved();
			this.removeView(previousRootPage.getView());
		}
		
		this.rootPage = page;
		this.addPageView(page, 0);
		page.viewAdded();
		
		this.updatePagesLayout();
		
		if (this.getTopPage() == page) {
			this.pageBecameTop(page);
		}
		
		if (previousRootPage != null) {
			previousRootPage.kill();
			if (this.pageChangeListener != null) {
				this.pageChangeListener.pageClosed(previousRootPage);
			}
			previousRootPage.viewAnimationRemovalOver();
		}
		
		if (this.pageChangeListener != null) {
			this.pageChangeListener.rootPageOpened(page.getClass());
		}
	}
	
	
	/**
	 * Closes all the sub pages, without animation and without displaying the root page
	 * 
	 * @return true if there was any sub page
	 */
	private boolean closeAllSubPages() {
		
		AbstractPage topPage = this.getTopPage();
		if (topPage == this.rootPage) {
			return false;
		}
		topPage.viewRemoved();
		
		List<AbstractPage> closedPages = new ArrayList<AbstractPage>();
		synchronized (this.subPagesList) {
			for (int i = this.subPagesList.size() - 1; i >= 0; i--) {
				closedPages.add(this.subPagesList.get(i));
			}
			this.subPagesList.clear();
		}
		
		for (AbstractPage page : closedPages) {
			this.removeView(page.getView());
			page.kill();
			if (this.pageChangeListener != null) {
				this.pageChangeListener.pageClosed(page);
			}
			page.viewAnimationRemovalOver();
		}
		return true;
	}
	
	
	/**
	 * Closes the given sub page with its out animation. Must be called on the UI thread.
	 */
	public void closeSubPage(@NonNull AbstractPage page) {
		this.closeSubPage(page, true);
	}
	
	/**
	 * Closes the given sub page without animation. Must be called on the UI thread.
	 */
	public void closeSubPageWithoutAnimation(@NonNull AbstractPage page) {
		this.closeSubPage(page, false);
	}
	
	
	private void closeSubPage(@NonNull final AbstractPage page, boolean animated) {
		
		boolean wasTopPage;
		synchronized (this.subPagesList) {
			// root pages are only replaced, pages already closed are ignored
			if (!this.subPagesList.contains(page)) {
				return;
			}
			wasTopPage = page == this.subPagesList.get(this.subPagesList.size() - 1);
			this.subPagesList.remove(page);
		}
		
		page.viewRemoved();
		
		AbstractPage newTopPage = this.getTopPage();
		this.updatePagesLayout();
		
		int animation = animated && wasTopPage ? page.getOutAnimation() : NO_ANIMATION;
		View view = page.getView();
		// the view keeps being drawn while its animation runs after it is removed
		this.startPageAnimation(view, animation, false);
		if (isBothPagesAnimation(animation) && newTopPage != null) {
			this.startPageAnimation(newTopPage.getView(), animation, true);
		}
		this.removeView(view);
		
		page.kill();
		
		if (wasTopPage && newTopPage != null) {
			this.pageBecameTop(newTopPage);
		}
		
		if (this.pageChangeListener != null) {
			this.pageChangeListener.pageClosed(page);
		}
		
		Runnable removalOverRunnable = new Runnable() {
			@Override
			public void run() {
				page.viewAnimationRemovalOver();
			}
		};
		if (animation == NO_ANIMATION) {
			removalOverRunnable.run();
		} else {
			this.postDelayed(removalOverRunnable, AbstractPage.PAGE_ANIMATION_DURATION);
		}
	}
	
	
	
	/**
	 * Kills all the pages. Must be called on the UI thread.
	 */
	public void kill() {
		this.killed = true;
		
		for (AbstractPage page : this.getPagesList()) {
			this.removeView(page.getView());
			page.kill();
		}
		synchronized (this.subPagesList) {
			this.subPagesList.clear();
		}
		this.rootPage = null;
		this.pageChangeListener = null;
		this.onOrientationChangeRunnable = null;
	}
	
	
	
	private static boolean isSamePage(@Nullable AbstractPage page1, @NonNull AbstractPage page2) {
		return page1 != null && page1.getClass() == page2.getClass() && page1.getPageUniqueID().equals(page2.getPageUniqueID());
	}
	
	
	private void pageBecameTop(@NonNull AbstractPage page) {
		page.applySoftInputMode();
		page.viewDisplayed();
	}
	
	
	/**
	 * Adds the view of the page at the given index, under the views declared in the layout.
	 * A page that is not full screen leaves room for the tabs under it.
	 */
	private void addPageView(@NonNull AbstractPage page, int index) {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.bottomMargin = page.isFullScreen() ? 0 : this.getResources().getDimensionPixelSize(R.dimen.main_view_tabs_container_height);
		this.addView(page.getView(), index, params);
	}
	
	
	/**
	 * @return the page shown in the left pane, null if the multi-pane mode is not used:
	 * the highest page that always uses it, or that uses it when pages are open over it and has some
	 */
	@Nullable
	private AbstractPage getMultiPaneMasterPage() {
		if (this.getWidth() < 2 * this.minSubPaneWidth) {
			return null;
		}
		
		boolean pagesOpenAbove = false;
		for (AbstractPage page : this.getPagesList()) {
			AbstractPage.MultiPaneMode mode = page.getMultiPaneMode();
			if (mode == AbstractPage.MultiPaneMode.ALWAYS || (mode == AbstractPage.MultiPaneMode.ON_SUBPAGE_OPEN && pagesOpenAbove)) {
				return page;
			}
			if (!page.isFullScreenAndOverridesMultiPane()) {
				pagesOpenAbove = true;
			}
		}
		return null;
	}
	
	
	/**
	 * Sets the width and gravity of the pages views for the panes, and hides the views that are covered by opaque pages
	 */
	private void updatePagesLayout() {
		
		AbstractPage masterPage = this.getMultiPaneMasterPage();
		int paneWidth = this.getWidth() / 2;
		
		boolean belowMasterPage = masterPage == null;
		boolean allCovered = false;
		boolean subPaneCovered = false;
		
		for (AbstractPage page : this.getPagesList()) {
			
			if (page == masterPage) {
				belowMasterPage = true;
			}
			boolean inPane = !belowMasterPage || page == masterPage;
			inPane = inPane && masterPage != null && !page.isFullScreenAndOverridesMultiPane();
			boolean inSubPane = inPane && page != masterPage;
			
			View view = page.getView();
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
			int width = inPane ? paneWidth : LayoutParams.MATCH_PARENT;
			int gravity = inPane ? (inSubPane ? Gravity.END : Gravity.START) : Gravity.NO_GRAVITY;
			if (params.width != width || params.gravity != gravity) {
				params.width = width;
				params.gravity = gravity;
				view.setLayoutParams(params);
			}
			
			boolean visible = !allCovered && !(inSubPane && subPaneCovered);
			view.setVisibility(visible ? View.VISIBLE : View.GONE);
			
			if (visible && !page.isTransparent()) {
				if (inSubPane) {
					subPaneCovered = true;
				} else {
					allCovered = true;
				}
			}
		}
	}
	
	
	private static boolean isBothPagesAnimation(int animation) {
		return animation == AbstractPage.ANIMATION_BOTH_PAGES_SLIDE_LEFT || animation == AbstractPage.ANIMATION_BOTH_PAGES_SLIDE_RIGHT;
	}
	
	
	/**
	 * Starts the animation of a page view entering or leaving the screen.
	 * The slide animations move the view in their direction: an entering view comes from the opposite side.
	 */
	private void startPageAnimation(@NonNull View view, int animation, boolean entering) {
		
		Animation viewAnimation;
		
		switch (animation) {
			case AbstractPage.ANIMATION_BOTH_PAGES_SLIDE_LEFT:
			case AbstractPage.ANIMATION_BOTH_PAGES_SLIDE_RIGHT:
			case AbstractPage.ANIMATION_TOP_PAGE_SLIDES_UP:
			case AbstractPage.ANIMATION_TOP_PAGE_SLIDES_DOWN:
				
				float direction = animation == AbstractPage.ANIMATION_BOTH_PAGES_SLIDE_LEFT || animation == AbstractPage.ANIMATION_TOP_PAGE_SLIDES_UP ? -1f : 1f;
				float from = entering ? -direction : 0f;
				float to = entering ? 0f : direction;
				
				if (animation == AbstractPage.ANIMATION_BOTH_PAGES_SLIDE_LEFT || animation == AbstractPage.ANIMATION_BOTH_PAGES_SLIDE_RIGHT) {
					viewAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, from, Animation.RELATIVE_TO_SELF, to, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
				} else {
					viewAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, from, Animation.RELATIVE_TO_SELF, to);
				}
				break;
				
			case AbstractPage.ANIMATION_TOP_PAGE_FADE:
				viewAnimation = new AlphaAnimation(entering ? 0f : 1f, entering ? 1f : 0f);
				break;
				
			default:
				return;
		}
		
		viewAnimation.setDuration(AbstractPage.PAGE_ANIMATION_DURATION);
		view.startAnimation(viewAnimation);
	}
	
}
