/*
 * Drawer layout that sizes its list child and owns a lazily created arrow drawable. After
 * inflation, onFinishInflate picks the first child that is a ListView or
 * PullToRefreshListViewContainer and updateChildListViewWidthRun sets its width, which
 * onSizeChanged recomputes on every size change. getAssociatedDrawerDrawable creates a white
 * DrawerArrowDrawable once and registers a drawer listener that keeps its progress in step with
 * slides, opens and closes.
 */
package com.dravizo.androidutils.view.uicomponents;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.graphics.drawable.DrawerArrowDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;

/**
 * 
 * keep a reference to its drawer indicator image
 * also makes sure anything that is not the drawer view 
 * has all information it needs to set it correctly
 */
public class OLLDrawerLayout extends DrawerLayout {
    
    /**
     * Null until onFinishInflate finds a matching child; if none exists it stays null and width
     * updates do nothing.
     */
    private View childListView = null;
    /**
     * Created on the first call of getAssociatedDrawerDrawable and driven afterwards only by the
     * listener registered there.
     */
    private DrawerArrowDrawable associatedDrawerDrawable;
    
    public OLLDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public OLLDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public OLLDrawerLayout(Context context) {
        super(context);
    }
    
    /**
     * Changes the Width of the child list view to 90% of this layout width,
     * kept between 240 and 320 dp
     */
    private void updateChildListViewWidthRun(){
        if(this.childListView == null){
            return;
        }
        ViewGroup.LayoutParams params = this.childListView.getLayoutParams();
        if(params == null){
            return;
        }
        int minWidth = (int) AndroidUtils.dipToPixels(this.getContext(), 240);
        int maxWidth = (int) AndroidUtils.dipToPixels(this.getContext(), 320);
        // During onFinishInflate the layout has no width yet, so this is 0 and the clamp below
        // gives the minimum until onSizeChanged runs with the real width.
        int sizeWeWant = (int) (this.getWidth() * 0.9f);
        
        // Clamps the 90% width into the min..max range: with min 480 px and max 640 px, a 600 px
        // layout gives 540 (kept), 1000 px gives 900 (cut to 640), 400 px gives 360 (raised to
        // 480).
        params.width = Math.max(minWidth, Math.min(maxWidth, sizeWeWant));
        // Setting the params back is what applies the new width; changing the width field alone
        // would not trigger a new layout pass.
        this.childListView.setLayoutParams(params);
    }
    
    /**
     * @return gets and creates the associated general drawer drawable
     *         the first time the method is called
     */
    public synchronized Drawable getAssociatedDrawerDrawable(){
        // The null check inside this synchronized method makes repeated calls return the same
        // drawable and add the listener only once.
        if(this.associatedDrawerDrawable == null) {
            this.associatedDrawerDrawable = new DrawerArrowDrawable(this.getContext());
            
            this.associatedDrawerDrawable.setColor(Color.WHITE);
            
            this.addDrawerListener(new DrawerListener() {
                @Override
                public void onDrawerSlide(View drawerView, float slideOffset) {
                    // slideOffset goes from 0 when closed to 1 when fully open, so the arrow
                    // morphs along with the drawer.
                    OLLDrawerLayout.this.associatedDrawerDrawable.setProgress(slideOffset);
                }
                
                @Override
                public void onDrawerOpened(View drawerView) {
                    OLLDrawerLayout.this.associatedDrawerDrawable.setProgress(1);
                }
                
                @Override
                public void onDrawerClosed(View drawerView) {
                    OLLDrawerLayout.this.associatedDrawerDrawable.setProgress(0);
                }
                
                @Override
                public void onDrawerStateChanged(int newState) {
                    
                }
            });
        }
        return this.associatedDrawerDrawable;
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        
        // get the first child that is a ListView or a PullToRefreshListViewContainer
        for(int i = 0; i < this.getChildCount(); i++){
            // Only direct children are checked and the loop stops at the first match, so any later
            // list child is ignored.
            View firstChild = this.getChildAt(i);
            if(firstChild instanceof ListView || firstChild instanceof PullToRefreshListViewContainer){
                this.childListView = firstChild;
                break;
            }
        }
        
        this.updateChildListViewWidthRun();
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.updateChildListViewWidthRun();
    }
    
}
