package com.dravizo.androidutils.view.uicomponents.tabview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.R;

/**
 * Concrete class to customized the SlidingTabLayout to display tab indicators like an underlines selected tab.
 */
public class OLLSlidingTabLayout extends SlidingTabLayout{
	
	public OLLSlidingTabLayout(Context context) {
		super(context);
		this.initUI();
	}

	public OLLSlidingTabLayout(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		this.initUI();
	}

	public OLLSlidingTabLayout(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		this.initUI();
	}
	
	/**
	 * Configure the UI.
	 */
	private void initUI(){
		// Tabs inflate this layout. It must also hold the counter view that setTabCounter looks
		// up.
		this.setCustomTabView(R.layout.component_tab_underlined_layout_pager, R.id.component_tab_underlined_layout_title);
		this.setSelectedIndicatorColors(Color.WHITE);
	}
	
	/**
	 * Set the counter of the tab with the specified tab index.
	 * @param _activity 
	 * @param _tabIndex (Starting by 0)
	 * @param _counterValue
	 */
	public void setTabCounter(final Activity _activity, final int _tabIndex, final int _counterValue){
		// Runs on the UI thread, immediately if already there, so callers may use any thread.
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// _tabIndex must be an existing tab, because getChildAt returns null otherwise.
				View tab = OLLSlidingTabLayout.this.mTabStrip.getChildAt(_tabIndex);
				
				final View mTitle = tab.findViewById(R.id.component_tab_underlined_layout_title);
				int margin16D = (int) AndroidUtils.dipToPixels(_activity, 16);
				int margin32D = (int) AndroidUtils.dipToPixels(_activity, 32);
				// A zero or negative counter keeps a symmetric 16dp padding. A positive counter
				// widens the right padding to 32dp to leave room for the counter.
				if(_counterValue <= 0){
					mTitle.setPadding(margin16D, 0, margin16D, 0);
				}else{
					mTitle.setPadding(margin16D, 0, margin32D, 0);
				}
				
				final TextView mCounter = (TextView) tab.findViewById(R.id.component_tab_underlined_layout_counter);
				AndroidUtils.updateTextViewWithNumberRun(mCounter, _counterValue);
			}
		});
	}
	
	/**
	 * Set the text of the tab with the specified tab index.
	 * @param activity
	 * @param _tabIndex
	 * @param _text
	 */
	public void setTabText(Activity activity, final int _tabIndex, final String _text){
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Same index rule as setTabCounter, and the title view must be a TextView.
				View tab = OLLSlidingTabLayout.this.mTabStrip.getChildAt(_tabIndex);
				
				TextView mTitle = (TextView) tab.findViewById(R.id.component_tab_underlined_layout_title);
				mTitle.setText(_text);
			}
		});
	}
}
