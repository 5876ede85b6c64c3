/*
 * A full-screen subpage that lets the user find a school by typing its name and then pick one from
 * a result list. A UISearchInfo helper is bound to the search bar, and its performSearch hook
 * calls this page's performSearch, which asks the webservice controller for matching schools. Its
 * searchResultListChanged hook hands results to setSearchResultListContent, which switches to the
 * UI thread and rebuilds the list's click listener and adapter. Tapping a row passes that School
 * to the abstract schoolSelected, so each subclass decides what a selection does.
 */
package com.dravizo.view.page.userprofile.settings;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnItemClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.androidutils.view.uidatainfo.UISearchInfo;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.School;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Callback;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;

import java.util.ArrayList;
import java.util.List;

public abstract class SelectSchoolSubpage extends AbstractSubPage {

	/**
	 * Kept in a field so viewAdded can give it keyboard focus once the page is shown.
	 */
	private TextView searchTextEdit;
	private ListView searchResultListView;

	public SelectSchoolSubpage(MainView _mainview) {
		super(_mainview);

	}

	@Override
	public int getLayoutID() {
		return R.layout.subpage_select_school;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.find_your_school;
	}
	
	@Override
	protected boolean isFullScreenOverridesMultiPane() {
		return true;
	}

	@Override
	public boolean isFullScreen() {
		return true;
	}

	@Override
	public @NonNull OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.SELECT_SCHOOL;
	}

	@Override
	public void initComponents(View _rootView) {

		this.searchTextEdit = (TextView) _rootView.findViewById(R.id.component_search_bar_search_edittext);
		this.searchTextEdit.setHint(R.string.type_in_school_name);

		// The helper is not stored anywhere. It is wired to the search bar through three view ids
		// (edit text, progress bar and clear button), and its two hooks forward to this page's
		// methods.
		new UISearchInfo<School>(this.controller.getMainActivity(), _rootView, R.id.component_search_bar_search_edittext, R.id.component_search_bar_progressbar, R.id.component_search_bar_clear_search_button) {
			@Override
			protected void searchResultListChanged(List<School> _newSearchResultsList) {
				setSearchResultListContent(_newSearchResultsList);
			}

			@Override
			protected void performSearch(String searchstring, Callback<List<School>> _callback) {
				SelectSchoolSubpage.this.performSearch(searchstring, _callback);

			}
		};

		this.searchResultListView = (ListView) _rootView.findViewById(R.id.subpage_select_school_search_result);
		// The list starts hidden. setSearchResultListContentRun shows it only when a non-empty
		// result list arrives.
		this.searchResultListView.setVisibility(View.GONE);
	}

	@Override
	public void viewAdded() {
		super.viewAdded();
		// The keyboard is opened once the view is attached, so the user can start typing at once.
		AndroidUtils.showSoftKeyboard(this.controller.getMainActivity(), this.searchTextEdit);
	}



	/**
	 * Unwraps the webservice result into a plain list. A null result is passed on as null, and
	 * setSearchResultListContent later turns that into an empty list, which hides the results.
	 */
	private void performSearch(String _searchstring, final Callback<List<School>> _callback) {
		this.controller.getWebserviceAPISubController().getSchool(_searchstring, new GetRequestCallBack<ResourcesListResource<School>>() {
			@Override
			protected void requestResult(ResourcesListResource<School> _result) {
				if (_result == null) {
					_callback.result(null);
				}
				else {
					_callback.result(_result.resourcesList);
				}
			}
		});
	}


	/**
	 * Null becomes an empty list so the UI-thread step can call isEmpty without a null check. The
	 * final copy lets the anonymous Runnable capture the list. The view work is posted with
	 * runOnUiThread because Android views may only be changed on the UI thread.
	 */
	private void setSearchResultListContent(List<School> _resultsList) {
		if (_resultsList == null) {
			_resultsList = new ArrayList<School>();
		}
		final List<School> resultsList = _resultsList;

		this.controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SelectSchoolSubpage.this.setSearchResultListContentRun(resultsList);
			}
		});

	}

	/**
	 * Each call installs a fresh click listener and adapter that both close over this same list.
	 * That keeps a clicked position and the row shown at that position pointing to the same
	 * School, even after a newer search replaces the list.
	 */
	private void setSearchResultListContentRun(final List<School> _resultsList) {

		if (_resultsList.isEmpty() == true) {
			this.searchResultListView.setVisibility(View.GONE);
		}
		else {
			this.searchResultListView.setVisibility(View.VISIBLE);
		}

		this.searchResultListView.setOnItemClickListener(new OLLAOnItemClickListener(OLLAAppAction.ROW_SELECTION) {
			@Override
			protected void onItemClickImpl(AdapterView<?> _parent, View _view, int _position, long _id, OLLAUIActionListenerCallback _actionCallback) {
				// A null entry in the result list is ignored: nothing is selected and the
				// analytics action is not completed.
				School s = _resultsList.get(_position);
				if (s == null) {
					return;
				}
				SelectSchoolSubpage.this.schoolSelected(s);
				// The selected school's id is attached when the UI action is reported complete.
				_actionCallback.onUIActionCompleted(Integer.valueOf(s.id));
			}

		});

		// This adapter never uses ArrayAdapter's own storage. getCount and getItem read straight
		// from _resultsList, and each row shows the school's name.
		this.searchResultListView.setAdapter(
				new OLLArrayAdapter<String>(this.controller.getMainActivity(), android.R.layout.simple_list_item_1) {

					@Override
					public int getCount() {
						return _resultsList.size();
					}

					@Override
					public String getItem(int _position) {
						return _resultsList.get(_position).name;
					}

					@Override
					public @NonNull View ollGetView(int position, View convertView, ViewGroup parent) {
						final String object = this.getItem(position);


						// A row layout is inflated only when there is no recycled view. The holder
						// stored in the tag caches the name TextView, so recycled rows skip
						// findViewById.
						if (convertView == null) {
							convertView = SelectSchoolSubpage.this.controller.getMainActivity()
									.getLayoutInflater()
									.inflate(R.layout.component_school_list_element_display, parent, false);

							convertView.setTag(new SchoolViewHolder(convertView));
						}

						SchoolViewHolder vh = (SchoolViewHolder) convertView.getTag();
						vh.nameTextView.setText(object);


						return convertView;
					}
				}
		);
	}

	private static final class SchoolViewHolder {
		final TextView nameTextView;

		SchoolViewHolder(View rootView) {
			this.nameTextView = (TextView) rootView.findViewById(R.id.component_school_list_element_display_school_name);
		}
	}

	/**
	 * Called from the row click handler, after the null check, with the School the user tapped.
	 */
	protected abstract void schoolSelected(@NonNull School _school);

}
