/*
 * Shows the sections of a course that share one course time code, so the user can pick one to add.
 * The constructor copies the given sections. It drops each time whose positive local id is already
 * added, then drops every section left empty or whose first time has a different code.
 * initComponents puts the code as a header string into the adapter, followed by each remaining
 * section list. The adapter draws lists through the parent page's course time view and strings as
 * titles. Tapping a section calls the parent's actionAddSection with that section's code and name.
 */
package com.dravizo.view.page.schedule.subpage.schoolcourse;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.subresource.SchoolCourseTime;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.schedule.CalendarEventDisplay;
import com.dravizo.view.uicomponents.OLLListElementDisplay;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@SuppressLint("InflateParams")
public class SelectCourseSectionTimeSubPage extends AbstractSubPage{
	
	private final SchoolCourseSubPage parentPage;
	private final List<List<SchoolCourseTime>> sectionsList;
	
	public SelectCourseSectionTimeSubPage(MainView view, SchoolCourseSubPage parentPage, String isSelectCourseTimesForThisCodeTime, Set<Integer> alreadyAddedTimesLocalIdSet, List<List<SchoolCourseTime>> sectionsList) {
		super(view);
		
		this.parentPage = parentPage;
		
		// deep copy the list
		this.sectionsList = new ArrayList<>();
		// Each inner list is copied so the removals below change only this page's lists and not
		// the caller's; the SchoolCourseTime objects themselves are shared.
		for(List<SchoolCourseTime> subList : sectionsList){
			this.sectionsList.add(new ArrayList<>(subList));
		}
		
		// Remove each ignored time
		for(int i = this.sectionsList.size() - 1; i >= 0; i--){
			// Both loops run from the end, so remove(i) and remove(j) never shift an element that
			// has not been visited yet.
			List<SchoolCourseTime> subList = this.sectionsList.get(i);
			for(int j = subList.size() - 1; j >= 0; j--){
				SchoolCourseTime time = subList.get(j);
				// A local_id of zero or less is never treated as already added, so such times
				// always stay in their section.
				if((time.local_id > 0) && alreadyAddedTimesLocalIdSet.contains(time.local_id)){
					subList.remove(j);
				}
			}
			
			// remove empty lists (i.e all times already added)
			boolean isEmptySublist = subList.isEmpty();
			// Only the first remaining time's code is compared with the requested code, and a
			// mismatch drops the whole section.
			boolean isRightSubsetId = isEmptySublist ? false : isSelectCourseTimesForThisCodeTime.equals(subList.get(0).course_time_code);
			if(isEmptySublist || !isRightSubsetId){
				this.sectionsList.remove(i);
			}
		}
	}
	
	private OLLArrayAdapter<Object> createSectionsListAdapter(final SchoolCourseSubPage _parentPage){
		return new OLLArrayAdapter<Object>(controller.getMainActivity(), android.R.layout.simple_list_item_1) {

			@Override
			public int getViewTypeCount(){
				// Type 0 is a section list and type 1 a header string, matching getItemViewType,
				// so a recycled convertView is only reused for a row of the same kind.
				return 2;
			}
			
			@Override
			public int getItemViewType(int position){
				return (getItem(position) instanceof List) ? 0 : 1;
			}
			
			@Override
			protected boolean ollIsEnabled(int position){
				// Rows are not selectable as a whole; clicks come only from the listener handed to
				// updateCourseTimeView below.
				return false;
			}
			
			@Override
			protected boolean ollHasCustomClickListeners(int position){
				return true;
			}
			
			@SuppressWarnings("unchecked")
			@SuppressLint("SetTextI18n")
			@Override
			@NonNull
			public View ollGetView(int position, View convertView, ViewGroup parent){
				Object item = getItem(position);
				
				if(item instanceof List){
					List<SchoolCourseTime> list = (List<SchoolCourseTime>) getItem(position);
					
					// With a null or empty list, every string derived from oneCourseTime below is
					// null except sectionTitle, which still gets the section prefix.
					SchoolCourseTime oneCourseTime = ((list == null) || list.isEmpty()) ? null : list.get(0);
					
					CalendarEventDisplay.CalendarEventViewHolder courseTimeViewHolder = CalendarEventDisplay.CalendarEventViewHolder.getViewHolder(mainView, parent, convertView);
					
					String courseTimeCode = (oneCourseTime == null) ? null : oneCourseTime.course_time_code;
					String sectionName = (oneCourseTime == null) ? null : oneCourseTime.section_name;
					String sectionTitle = controller.getMainActivity().getString(R.string.section) + " " + sectionName;
					String sectionType = (oneCourseTime == null) ? null : SchoolCourseTime.getSectionTypeString(oneCourseTime.section_type);
					// These are copied into finals so the anonymous listener can pass the code as
					// the title and the section name as the subtitle.
					final String title = courseTimeCode;
					final String subTitle = sectionName;
					_parentPage.updateCourseTimeView(courseTimeViewHolder, sectionTitle, sectionType, list, new OLLAOnClickListener(OLLAAppAction.ROW_SELECTION) {
						@Override
						public void onClickImpl(View sectionView, OLLAUIActionListenerCallback callback) {
							_parentPage.actionAddSection(title, subTitle);
							callback.onUIActionCompleted();
						}
					});
					return courseTimeViewHolder.rootView;
				}else{
					// assume it's a title String
					SimpleListElementDisplay.SimpleListTitleViewHolder titleViewHolder = OLLListElementDisplay.getTitleViewHolderForListAdapter(controller, convertView, parent);
					titleViewHolder.titleTextView.setText(item.toString());
					return titleViewHolder.rootView;
				}
			}
		};
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.class_time;
	}
	
	@Override
	public int getLayoutID() {
		return R.layout.subpage_select_class_section_time;
	}
	
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.ADD_SECTION_CLASS_TIME;
	}
	
	@Override
	public void initComponents(View rootView) {
		ListView sectionsListView = (ListView) rootView.findViewById(R.id.subpage_school_course_section_time_list);
		
		// build adapter content
		OLLArrayAdapter<Object> adapter = createSectionsListAdapter(parentPage);
		// A header is added only when the code changes. The constructor kept only sections whose
		// first code equals the requested one, so a non-empty list gets exactly one header before
		// its first section.
		String previousCourseTimeCode = null;
		for(List<SchoolCourseTime> list : sectionsList){
			SchoolCourseTime oneCourseTime = ((list == null) || list.isEmpty()) ? null : list.get(0);
			String courseTimeCode = (oneCourseTime == null) ? null : oneCourseTime.course_time_code;
			
			if(courseTimeCode != null){
				if(!Utils.isObjectsEqual(previousCourseTimeCode, courseTimeCode)){
					// create "section title" header element
					adapter.add(courseTimeCode);
					previousCourseTimeCode = courseTimeCode;
				}
			}
			// Sections are added whether or not a header was written before them.
			adapter.add(list);
		}
		
		sectionsListView.setAdapter(adapter);
	}
	
}
