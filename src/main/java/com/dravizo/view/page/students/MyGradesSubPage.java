/*
 * Shows the current user's grades grouped by school term in one list of mixed rows.
 * getGradesInformation chains two requests, courses and then terms. On the UI thread,
 * createGradesInformationList flattens them into a list of term-name strings, TermGradeItem rows
 * and one TermGradeSummary per term. The anonymous adapter in initComponents maps each object's
 * class to one of three view types and renders it with a view holder or a section header.
 * refreshUI and viewAdded both reload through refreshMostRecent.
 */
package com.dravizo.view.page.students;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.view.uicomponents.OLLListSectionHeader;
import com.dravizo.androidutils.view.uicomponents.listview.AbstractFeedArrayAdapter;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.studentlifemobileapi.resource.SchoolTerm;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.subresource.SchoolCourseExtraInfo;
import com.dravizo.utils.Callback;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.uicomponents.AbstractOLLViewHolder;

import java.util.ArrayList;
import java.util.List;

public class MyGradesSubPage extends AbstractSubPage {
	
	/**
	 * Holds three kinds of objects: String term names (section headers), TermGradeItem rows and
	 * TermGradeSummary rows.
	 */
	private AbstractFeedArrayAdapter<Object> mainListAdapter;
	
	
	
	/**
	 * Package-private, so only code in this package can create the page.
	 */
	MyGradesSubPage(@NonNull MainView mainView) {
		super(mainView);
	}
	
	
	/**
	 * One course's grade within a term; description carries the course name, and gradingMode may
	 * be empty.
	 */
	private static final class TermGradeItem{
		
		@NonNull
		final String title;
		@Nullable
		final String description;
		@NonNull
		final String gradingMode;
		@NonNull
		final String gradeString;

		
		TermGradeItem(@NonNull String title, @Nullable String description, @NonNull String gradingMode, @NonNull String gradeString) {
			this.title = title;
			this.description = description;
			this.gradingMode = gradingMode;
			this.gradeString = gradeString;
		}
	}
	
	
	/**
	 * A term's GPA and cumulative GPA, either of which may be null.
	 */
	private static final class TermGradeSummary{
		@Nullable
		final String termGPA;
		@Nullable
		final String cumulativeGPA;
		
		TermGradeSummary(@Nullable String termGPA, @Nullable String cumulativeGPA) {
			this.termGPA = termGPA;
			this.cumulativeGPA = cumulativeGPA;
		}
	}
	
	
	
	/**
	 * Renders one TermGradeItem. getViewHolder delegates to the generic base factory with this
	 * class.
	 */
	private static final class TermGradeItemViewHolder extends AbstractOLLViewHolder<TermGradeItem> {

		private final TextView titleTextView;
		private final TextView descriptionTextView;
		private final TextView gradingModeTextView;
		private final TextView gradeTextView;

		
		static TermGradeItemViewHolder getViewHolder(MainView mainView, ViewGroup parent, View convertView, @Nullable TermGradeItem termGradeItem) {
			return getViewHolder(TermGradeItemViewHolder.class, mainView, parent, convertView, termGradeItem);
		}
		
		
		/**
		 * rootView is read after super returns, so the base constructor must set it first.
		 */
		TermGradeItemViewHolder(@NonNull MainView mainView, ViewGroup parent) {
			super(mainView, parent);

			this.titleTextView = (TextView)this.rootView.findViewById(R.id.component_term_grade_item_row_view_title_textview);
			this.descriptionTextView = (TextView)this.rootView.findViewById(R.id.component_term_grade_item_row_view_description_textview);
			this.gradingModeTextView = (TextView)this.rootView.findViewById(R.id.component_term_grade_item_row_view_grading_mode_textview);
			this.gradeTextView = (TextView)this.rootView.findViewById(R.id.component_term_grade_item_row_view_grade_textview);
		}


		@Override
		protected int getLayoutResId() {
			return R.layout.component_term_grade_item_row_view;
		}


		@Override
		protected void setViewHolderContent(TermGradeItem object) {
			this.titleTextView.setText(object.title);
			this.descriptionTextView.setText(object.description);
			
			// The formatted text is built first but shown only when gradingMode is non-empty;
			// otherwise the row is hidden with GONE, so it takes no space.
			String gradingMode = this.mainView.getController().getMainActivity().getString(R.string.grading_mode_x, object.gradingMode);
			if(Utils.isStringNullOrEmpty(object.gradingMode)){
				this.gradingModeTextView.setVisibility(View.GONE);
			}else{
				this.gradingModeTextView.setVisibility(View.VISIBLE);
				this.gradingModeTextView.setText(gradingMode);
			}
			
			this.gradeTextView.setText(object.gradeString);
		}
	}
	
	
	
	
	/**
	 * Renders the GPA pair that ends each term's group.
	 */
	private static final class TermGradeSummaryViewHolder extends AbstractOLLViewHolder<TermGradeSummary> {

		private final TextView termGPATextView;
		private final TextView cumulativeGPATextView;
		
		
		static TermGradeSummaryViewHolder getViewHolder(MainView mainView, ViewGroup parent, View convertView, @Nullable TermGradeSummary termGradeSummary) {
			return getViewHolder(TermGradeSummaryViewHolder.class, mainView, parent, convertView, termGradeSummary);
		}
		
		
		TermGradeSummaryViewHolder(@NonNull MainView mainView, ViewGroup parent) {
			super(mainView, parent);

			this.termGPATextView = (TextView)this.rootView.findViewById(R.id.component_term_grade_summary_row_view_term_gpa_textview);
			this.cumulativeGPATextView = (TextView)this.rootView.findViewById(R.id.component_term_grade_summary_row_view_cumulative_gpa_textview);
		}


		@Override
		protected int getLayoutResId() {
			return R.layout.component_term_grade_summary_row_view;
		}


		@Override
		protected void setViewHolderContent(TermGradeSummary object) {
			// A null GPA shows no text, because TextView displays null as empty.
			this.termGPATextView.setText(object.termGPA);
			this.cumulativeGPATextView.setText(object.cumulativeGPA);
		}
	}
	
	
	
	/**
	 * Builds or reuses a section header for a term name. The cast on convertView relies on
	 * getItemViewType giving strings their own view type, so recycled views of this type are
	 * always headers.
	 */
	@NonNull
	private View getListViewItemHeader(int position, View convertView, Object object) {
		OLLListSectionHeader view;
		if(convertView == null){
			view = new OLLListSectionHeader(this.controller.getMainActivity());
		}else{
			view = (OLLListSectionHeader) convertView;
		}

		// For term-name entries, toString returns the name itself.
		view.setText(object.toString());
		
		view.setTextAllCaps(true);
		// The first row has no top separator, so the list does not start with a line.
		view.setTopSeparatorVisible(position != 0);
		view.setBottomSeparatorVisible(true);

		return view;
	}
	
	

	/**
	 * Fetches courses, then terms, and reports one flattened list. If either request returns null,
	 * the callback gets null from the request's callback thread. On success, the list is built and
	 * delivered on the UI thread.
	 */
	private void getGradesInformation(@NonNull final Callback<List<Object>> gradesInfoCallback){
		this.controller.getWebserviceAPISubController().getCurrentUserSchoolCourses(new GetRequestCallBack<ResourcesListResource<SchoolCourse>>() {
			
			@Override
			protected void requestResult(@Nullable final ResourcesListResource<SchoolCourse> schoolCoursesList) {
				if(schoolCoursesList == null){
					gradesInfoCallback.result(null);
					return;
				}
				
				MyGradesSubPage.this.controller.getWebserviceAPISubController().getSchoolTerms(new GetRequestCallBack<ResourcesListResource<SchoolTerm>>() {
					
					@Override
					protected void requestResult(@Nullable final ResourcesListResource<SchoolTerm> schoolTermsList) {
						if(schoolTermsList == null){
							gradesInfoCallback.result(null);
							return;
						}
						
						MyGradesSubPage.this.controller.getMainActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Example: terms A (id 1) and B (id 2), course X with extra info
								// for terms 1 and 2, and course Y for term 1 only. The result is
								// ["A", X@1, Y@1, summary A, "B", X@2, summary B].
								List<Object> gradesInformationList = MyGradesSubPage.this.createGradesInformationList(schoolCoursesList.resourcesList, schoolTermsList.resourcesList);
								gradesInfoCallback.result(gradesInformationList);
							}
						});
					}
					
				});
			}
		});
	}
	
	
	
	@NonNull
	private ArrayList<Object> createGradesInformationList(@NonNull List<SchoolCourse> schoolCoursesList, @NonNull List<SchoolTerm> schoolTermsList){
		
		ArrayList<Object> objectsList = new ArrayList<Object>();
		// The output follows the order of the term list, then the order of the course list. Every
		// term gets a header and a summary, even when no course matches it.
		for (SchoolTerm schoolTerm : schoolTermsList) {

			objectsList.add(schoolTerm.name);

			for(SchoolCourse schoolCourse : schoolCoursesList){
				// A course can carry several extra-info entries; each one matching this term adds
				// its own row.
				for(SchoolCourseExtraInfo sc : schoolCourse.extra_info){
					if(schoolTerm.id == sc.school_term_id){
						// course_code becomes the row title and course_name its description.
						TermGradeItem item = new TermGradeItem(schoolCourse.course_code, schoolCourse.course_name, sc.grading_mode_str, sc.final_grade);
						objectsList.add(item);
						
					}
				}
			}
			
			TermGradeSummary summary = new TermGradeSummary(schoolTerm.gpa, schoolTerm.cgpa);
			objectsList.add(summary);
		}
		
		return objectsList;
	}
	


	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.MY_GRADES;
	}


	@Override
	protected int getLayoutID() {
		return R.layout.subpage_my_grades;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.my_grades;
	}

	
	@Override
	protected void initComponents(View rootView) {
		ListView mainListView = (ListView)this.findViewById(R.id.subpage_my_grades_listview);

		this.mainListAdapter = new AbstractFeedArrayAdapter<Object>(this.controller.getMainActivity(), mainListView) {
			
			private static final int ITEM_TYPE_TITLE = 0;
			private static final int ITEM_TYPE_GRADE_ITEM = 1;
			private static final int ITEM_TYPE_GRADE_SUMMARY = 2;
			
			
			// Shown in place of rows when the list is empty, with the grades-not-available
			// message.
			@Override
			protected View getEmptyStateFooterView() {
				return AbstractFeedArrayAdapter.createFooterView(MyGradesSubPage.this.controller.getMainActivity(), null,
						MyGradesSubPage.this.controller.getMainActivity().getString(R.string.grades_information_not_available), null, null);
			}
			
			// Every object gets id 0, and isDuplicateObject always returns false, so no row is
			// dropped as a duplicate.
			@Override
			protected int getObjectId(Object object) {
				return 0;
			}
			
			@Override
			protected boolean isDuplicateObject(Object object) {
				return false;
			}
			
			// Asks for an unbounded range, so one refresh loads everything; getGradesInformation
			// ignores start and end anyway.
			@Override
			protected int getListRefreshMostRecentItemCount(){
				return Integer.MAX_VALUE;
			}
			
			// No row is clickable.
			@Override
			protected boolean ollIsEnabled(int position) {
				return false;
			}
			
			@Override
			public int getViewTypeCount() {
				// Must equal the number of ITEM_TYPE constants (0 to 2), because ListView recycles
				// views per type.
				return 3;
			}
			
			@Override
			public int getItemViewType(int position) {
				// Anything that is not a grade item or a summary, in practice a term-name string,
				// counts as a title.
				Object object = this.getItem(position);
				if(object instanceof TermGradeItem){
					return ITEM_TYPE_GRADE_ITEM;
				}else if(object instanceof TermGradeSummary){
					return ITEM_TYPE_GRADE_SUMMARY;
				}
				return ITEM_TYPE_TITLE;
			}
			
			
			@Override
			protected View createView(int position, Object object, ViewGroup parent, View convertView) {
				
				if(object instanceof TermGradeItem){
					TermGradeItem item = (TermGradeItem) object;
					TermGradeItemViewHolder holder = TermGradeItemViewHolder.getViewHolder(MyGradesSubPage.this.controller.getMainView(), parent, convertView, item);
					return holder.rootView;
					
				}else if(object instanceof TermGradeSummary){
					TermGradeSummary summary = (TermGradeSummary) object;
					TermGradeSummaryViewHolder holder = TermGradeSummaryViewHolder.getViewHolder(MyGradesSubPage.this.controller.getMainView(), parent, convertView, summary);
					return holder.rootView;
					
				}else{
					return MyGradesSubPage.this.getListViewItemHeader(position, convertView, object);				
				}
			}
			
			@Override
			protected void refreshQuery(final int start, final int end, final Runnable preRunnable, final Runnable postRunnable) {
				MyGradesSubPage.this.getGradesInformation(new Callback<List<Object>>() {
					
					@Override
					public void result(@Nullable List<Object> gradesInformationList) {
						// A null list from a failed request is passed on to queryResult unchanged.
						queryResult(start, end, preRunnable, postRunnable, gradesInformationList);
					}
				});
			}
			
		};
		
		mainListView.setAdapter(this.mainListAdapter);

	}

	
	@Override
	public void refreshUI() {
		// Reloads the whole grade list through refreshQuery.
		this.mainListAdapter.refreshMostRecent();
	}
	
	

	@Override
	public void viewAdded() {
		// Refreshes every time the page view is added; initComponents must already have created
		// mainListAdapter.
		super.viewAdded();
		this.refreshUI();
		
	}
}
