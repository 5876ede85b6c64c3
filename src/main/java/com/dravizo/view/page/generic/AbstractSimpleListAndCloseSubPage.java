package com.dravizo.view.page.generic;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAOnItemClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;

import java.util.List;

/**
 * AbstractSimpleListAndCloseSubPage
 * Subpage with list
 *
 * @param <T> type of the list items
 */
public abstract class AbstractSimpleListAndCloseSubPage<T> extends AbstractSubPage {

	private ListView mainListView;
	private OLLArrayAdapter<T> mainListViewAdapter;

	/**
	 * Constructor
	 * @param _mainView
	 */
	protected AbstractSimpleListAndCloseSubPage(@NonNull MainView _mainView) {
		super(_mainView);
	}

	/**
	 * @return the LayoutId
	 */
	@Override
	protected int getLayoutID() {
		return R.layout.subpage_list_and_close;
	}
	
	/**
	 * Handle the selection of a row in the list
	 * Default implementation does nothing
	 * @param selectedItem 
	 */
	protected void handleListItemClicked(@Nullable T selectedItem) {
		
	}
	
	/**
	 * @return True if the list should support a divider (default).
	 * Otherwise, returns false and the divider is removed.
	 */
	protected boolean hasListDivider() {
		return true;
	}
	
	@Override
	protected void initComponents(View _view) {
		this.mainListView = _view.findViewById(R.id.subpage_list_and_close_listview);
		// Each page instance gets a fresh adapter, as createMainListViewAdapter requires.
		// setListAdapterContent relies on this adapter, so it must not run before initComponents.
		this.mainListViewAdapter = this.createMainListViewAdapter();
		this.mainListView.setAdapter(this.mainListViewAdapter);
		// Both the divider drawable and its height are cleared so that no gap is left between
		// rows.
		if(this.hasListDivider() == false) {
			this.mainListView.setDivider(null);
			this.mainListView.setDividerHeight(0);
		}
		
		
		this.mainListView.setOnItemClickListener(new OLLAOnItemClickListener(OLLAAppAction.ROW_SELECTION) {
			@SuppressWarnings("unchecked")
            @Override
			protected void onItemClickImpl(AdapterView<?> _adapter, View _view, int _position, long _id, OLLAUIActionListenerCallback _callback) {
				// ListView positions count header views, so these are subtracted to index the
				// adapter. With one header, position 1 is adapter item 0.
				T selectedItem = (T)mainListViewAdapter.getItem(_position - mainListView.getHeaderViewsCount());
				handleListItemClicked(selectedItem);
				// Completion is signalled only after the subclass handler returns.
				_callback.onUIActionCompleted();
			}
		});
		
		
		
		
	}
	
	
	/**
	 * @return a new ListView adapter for the main List (note that we should have a unique one per fragment instance)
	 */
	@NonNull
	protected abstract OLLArrayAdapter<T> createMainListViewAdapter() ;
	
	/**
	 * Sets the new content of the list adapter from a List of items
	 * @param _newItemsList
	 */
	protected void setListAdapterContent(final @Nullable List<T> _newItemsList) {
		// This is posted to the UI thread so callers may pass results from background callbacks.
		// Adapter changes must happen on that thread.
		this.controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Replaces the whole content, and a null list leaves it empty. A single
				// notifyDataSetChanged covers all the additions.
				mainListViewAdapter.clear();
				if(_newItemsList != null) {
					for(T item : _newItemsList) {
						mainListViewAdapter.add(item);	
					}
				}
				mainListViewAdapter.notifyDataSetChanged();
			}
		});
	}
	
}
