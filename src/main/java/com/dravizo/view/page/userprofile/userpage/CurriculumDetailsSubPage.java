/*
 * Shows one UserCurriculum as a list of read-only label/value rows, titled with the degree name.
 * initComponents builds an adapter whose rows reuse the shared list-element view, with unlimited
 * description lines and 8 dp vertical padding. Rows are added in a fixed order: faculty, degree
 * and program, each skipped when null or empty; then departments, majors and minors, only when
 * extra info exists and that list is non-empty; then type, status and year. Sub-curriculum lists
 * become one line per entry.
 */
package com.dravizo.view.page.userprofile.userpage;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.UserCurriculum;
import com.dravizo.utils.Utils;
import com.dravizo.utils.tuple.Tuple2NN;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.uicomponents.OLLListElementDisplay;

import java.util.List;

public class CurriculumDetailsSubPage extends AbstractSubPage {

	@NonNull
	private final UserCurriculum curriculum;

	public CurriculumDetailsSubPage(MainView mainView, @NonNull UserCurriculum curriculum) {
		super(mainView);
		this.curriculum = curriculum;
	}

	@Override
	public @NonNull
	OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.CURRICULUM_DETAILS;
	}

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_curriculum_details;
	}

	@Override
	protected String getTitleString() {
		return this.curriculum.degree_name;
	}

	@Override
	protected void initComponents(View subPageView) {

		ListView listView = (ListView) subPageView.findViewById(R.id.subpage_curriculum_details_textview);


		OLLArrayAdapter<Tuple2NN<String, String>> adapter = new OLLArrayAdapter<Tuple2NN<String, String>>(this.controller.getMainActivity(), android.R.layout.simple_list_item_1) {

			@NonNull
			@Override
			public View ollGetView(int position, View reusedConvertView, ViewGroup viewGroupParent) {
				Tuple2NN<String, String> tuple = this.getItem(position);

				SimpleListElementDisplay.SLEDParams.Builder paramsBuilder = new SimpleListElementDisplay.SLEDParams.Builder().setTitle(tuple.get1()).setLongDescription(tuple.get2());

				SimpleListElementDisplay.SimpleListElementViewHolder viewHolder = OLLListElementDisplay.getViewHolderForListAdapter(
						CurriculumDetailsSubPage.this.controller,
						reusedConvertView,
						viewGroupParent,
						paramsBuilder
				);

				// Removes any line limit so multi-line values built by addToAdapter, one line per
				// sub-curriculum, show in full.
				viewHolder.longDescriptionTextView.setMaxLines(Integer.MAX_VALUE);

				// 8 dp converted for the screen density, for example 16 px at density 2.0, then
				// cast down to an int.
				int padding = (int) AndroidUtils.dipToPixels(CurriculumDetailsSubPage.this.controller.getMainActivity(), 8);

				// Only top and bottom padding are replaced. Left and right keep whatever the row
				// view already had.
				viewHolder.rootView.setPadding(viewHolder.rootView.getPaddingLeft(), padding, viewHolder.rootView.getPaddingRight(), padding);

				ViewGroup.LayoutParams layoutParams = viewHolder.rootView.getLayoutParams();
				// The row may be a reused view, so its height is reset to wrap content on every
				// bind to fit the current text.
				layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				viewHolder.rootView.setLayoutParams(layoutParams);

				return viewHolder.rootView;
			}

			@Override
			protected boolean ollIsEnabled(int position) {
				// Every row is disabled, so the list is for display only and rows cannot be
				// clicked.
				return false;
			}
		};

		if(!Utils.isStringNullOrEmpty(this.curriculum.faculty_name)) {
			adapter.add(new Tuple2NN<>(this.controller.getMainActivity().getString(R.string.curriculum_faculty), this.curriculum.faculty_name));
		}

		if(!Utils.isStringNullOrEmpty(this.curriculum.degree_name)) {
			adapter.add(new Tuple2NN<>(this.controller.getMainActivity().getString(R.string.curriculum_degree), this.curriculum.degree_name));
		}

		if(!Utils.isStringNullOrEmpty(this.curriculum.program_name)) {
			adapter.add(new Tuple2NN<>(this.controller.getMainActivity().getString(R.string.curriculum_program), this.curriculum.program_name));
		}

		// extra_info may be null, but its three lists are used directly, so when it is present
		// each list must be non-null.
		if(this.curriculum.extra_info != null) {
			if(!this.curriculum.extra_info.departments.isEmpty()) {
				addToAdapter(adapter, R.string.curriculum_departments, this.curriculum.extra_info.departments);
			}

			if(!this.curriculum.extra_info.majors.isEmpty()) {
				addToAdapter(adapter, R.string.curriculum_majors, this.curriculum.extra_info.majors);
			}

			if(!this.curriculum.extra_info.minors.isEmpty()) {
				addToAdapter(adapter, R.string.curriculum_minors, this.curriculum.extra_info.minors);
			}
		}

		// Unknown type or status codes map to an empty string, so these two rows are always added,
		// possibly with a blank value.
		adapter.add(new Tuple2NN<>(this.controller.getMainActivity().getString(R.string.curriculum_type), getCurriculumTypeString(this.curriculum.curriculum_type)));
		adapter.add(new Tuple2NN<>(this.controller.getMainActivity().getString(R.string.curriculum_status), getCurriculumStatusString(this.curriculum.academic_status)));

		if(!Utils.isStringNullOrEmpty(Integer.toString(this.curriculum.year_of_study))) {
			adapter.add(new Tuple2NN<>(this.controller.getMainActivity().getString(R.string.curriculum_year_of_study), Integer.toString(this.curriculum.year_of_study)));
		}

		listView.setAdapter(adapter);

	}

	/**
	 * Formats one entry as its name, plus its concentrations in parentheses with no space before
	 * them. For example, "Biology" with no concentrations stays "Biology".
	 */
	private static String toString(UserCurriculum.UserCurriculumExtraInfo.SubCurriculum subCurriculum) {
		StringBuilder line = new StringBuilder();
		line.append(subCurriculum.name);
		if(!subCurriculum.concentrations.isEmpty()) {
			line.append("(");
			line.append(Utils.objectCollectionToString(subCurriculum.concentrations));
			line.append(")");
		}

		return line.toString();
	}

	/**
	 * Joins the entries with a newline between them and none at the start or end; entries A and B
	 * give "A\nB". The title is resolved through the adapter's own context.
	 */
	private static void addToAdapter(OLLArrayAdapter<Tuple2NN<String, String>> adapter, int titleResID, @NonNull List<UserCurriculum.UserCurriculumExtraInfo.SubCurriculum> subCurriculums) {

		StringBuilder sb = new StringBuilder();
		boolean first = true;
		for(UserCurriculum.UserCurriculumExtraInfo.SubCurriculum subCurriculum : subCurriculums) {
			if(first) {
				first = false;
			} else {
				sb.append("\n");
			}

			sb.append(toString(subCurriculum));
		}

		adapter.add(new Tuple2NN<>(adapter.getContext().getString(titleResID), sb.toString()));
	}

	/**
	 * Maps 1 to the primary label and 2 to the secondary label. Any other value gives an empty
	 * string.
	 */
	private String getCurriculumTypeString(int type) {
		if(type == 1) {
			return this.controller.getMainActivity().getString(R.string.curriculum_type_primary);
		} else if(type == 2) {

			return this.controller.getMainActivity().getString(R.string.curriculum_type_secondary);
		} else {
			return "";
		}
	}

	/**
	 * Calling equals on the literal makes a null code fall through to the empty string, just like
	 * any code other than U, G or P.
	 */
	private String getCurriculumStatusString(String type) {

		if("U".equals(type)) {
			//UNDERGRADUATE
			return this.controller.getMainActivity().getString(R.string.curriculum_status_undergraduate);
		} else if("G".equals(type)) {
			//GRADUATE
			return this.controller.getMainActivity().getString(R.string.curriculum_status_graduate);
		} else if("P".equals(type)) {
			//POSTGRADUATE
			return this.controller.getMainActivity().getString(R.string.curriculum_status_postgraduate);
		} else {
			return "";
		}

	}
}
