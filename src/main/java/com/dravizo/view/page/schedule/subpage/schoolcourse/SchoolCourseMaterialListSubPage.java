/*
 * Lists the materials of a course. Each row is made by CourseMaterialViewHolder through the static
 * helper of AbstractOLLViewHolder, which is given the holder class, the main view, the parent, the
 * recycled view and the item. A row shows a cover image, a title and three dash-separated
 * description lines. Rows with a purchase URL can be tapped and open a CampusLinkDetailsSubPage
 * built from the item's title and that URL. Rows without one get no click listener.
 */
package com.dravizo.view.page.schedule.subpage.schoolcourse;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.androidutils.view.drawables.OLLRFBGDrawable;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebImageView;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.CampusLink;
import com.dravizo.studentlifemobileapi.resource.SchoolCourseMaterial;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.campuslinks.CampusLinkDetailsSubPage;
import com.dravizo.view.uicomponents.AbstractOLLViewHolder;

import java.util.List;

public class SchoolCourseMaterialListSubPage extends AbstractSubPage {
	
	@NonNull
	private final List<SchoolCourseMaterial> courseMaterialList;
	
	
	public SchoolCourseMaterialListSubPage (@NonNull MainView _mainView, @NonNull List<SchoolCourseMaterial> _courseMaterialList) {
		super(_mainView);
		
		this.courseMaterialList = _courseMaterialList;
	}
	
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext () {
		return OLLAAppContext.SPECIFIC_COURSE_MATERIAL_LIST;
	}
	
	@Override
	protected int getLayoutID () {
		return R.layout.subpage_course_material_list;
	}
	
	@Override
	protected int getTitleStringResId () {
		return R.string.course_materials;
	}
	
	@Override
	protected void initComponents (View view) {
		
		ListView lv = (ListView)view.findViewById(R.id.subpage_course_material_list_listview);
		
		
		// Row views come from ollGetView below, not from the simple_list_item_1 layout passed
		// here.
		OLLArrayAdapter<SchoolCourseMaterial> adapter = new OLLArrayAdapter<SchoolCourseMaterial>(this.controller.getMainActivity(), android.R.layout.simple_list_item_1, this.courseMaterialList) {
			
			@Override
			@NonNull
			public View ollGetView (int _position, View _convertView, ViewGroup _parent) {
				
				SchoolCourseMaterial courseMaterial = this.getItem(_position);
				
				// Creating or reusing the row view, and filling it, is left to the holder's static
				// helper.
				return CourseMaterialViewHolder.getViewHolderRootView(SchoolCourseMaterialListSubPage.this.mainView, _parent, _convertView, courseMaterial);
			}
		};
		
		
		
		
		lv.setAdapter(adapter);
	}
	
	/**
	 * ViewHolder class for my SchoolCourseMaterial
	 *
	 */
	public static final class CourseMaterialViewHolder extends AbstractOLLViewHolder<SchoolCourseMaterial> {

		public final View mainContainer;
		public final WebImageView imageView;
		public final TextView titleTextView;
		public final TextView desc1TextView;
		public final TextView desc2TextView;
		public final TextView desc3TextView;
		
		
		/**
		 * Passes this class to the shared base helper together with the row arguments.
		 */
		public static View getViewHolderRootView (MainView _mainView, ViewGroup _parent, View _convertView, SchoolCourseMaterial _item) {
			return AbstractOLLViewHolder.getViewHolderRootView(CourseMaterialViewHolder.class, _mainView, _parent, _convertView, _item);
		}
		
		/**
		 * The child views are read from rootView only after the base constructor has run.
		 */
		public CourseMaterialViewHolder (MainView _mainView, ViewGroup _parent) {
			super(_mainView, _parent);
			
			this.mainContainer = this.rootView.findViewById(R.id.subpage_school_course_syllabus_course_material_element_main_container);
			this.imageView = (WebImageView)this.rootView.findViewById(R.id.subpage_school_course_syllabus_course_material_element_imageview);
			this.titleTextView = (TextView)this.rootView.findViewById(R.id.subpage_school_course_syllabus_course_material_element_title_textview);
			this.desc1TextView = (TextView)this.rootView.findViewById(R.id.subpage_school_course_syllabus_course_material_element_desc1_textview);
			this.desc2TextView = (TextView)this.rootView.findViewById(R.id.subpage_school_course_syllabus_course_material_element_desc2_textview);
			this.desc3TextView = (TextView)this.rootView.findViewById(R.id.subpage_school_course_syllabus_course_material_element_desc3_textview);
		}
		
		@Override
		protected int getLayoutResId () {
			// The layout the base class uses for this holder's root view.
			return R.layout.subpage_school_course_syllabus_course_material_element;
		}
		
		@Override
		public void setViewHolderContent (final SchoolCourseMaterial _item) {
			String title = _item.title;
			
			
			// A requirement_type of exactly 1 gives the "required" label, and any other value
			// gives "recommended". The instructor and section names follow it.
			String desc1 = Utils.getDashSeparatedString(this.activity.getString(_item.requirement_type == 1 ? R.string.required : R.string.recommended), _item.instructor_name, _item.section_name);
			String desc2 = Utils.getDashSeparatedString(this.activity.getString(R.string.course_material_edition_x, _item.edition), _item.author_name);
			// price_cts holds cents, so 1999 becomes 19.99f before it is formatted. The currency
			// is appended directly, with no space.
			String desc3 = Utils.getDashSeparatedString(Utils.floatingNumberToStringWith2Decimal(_item.price_cts / 100f) + _item.price_currency, _item.description);
			
			AndroidImageLoaderUtils.OLLLoadableImage image = new AndroidImageLoaderUtils.OLLLoadableImage(_item.cover_img_url);
			this.imageView.setImage(image);
			this.titleTextView.setText(title);
			this.desc1TextView.setText(desc1);
			this.desc2TextView.setText(desc2);
			this.desc3TextView.setText(desc3);
			
			// Rows without a purchase URL clear both the background and the listener, so a
			// recycled row that was clickable stops being so.
			if (Utils.isStringNullOrEmpty(_item.purchase_url)) {
				this.mainContainer.setBackgroundResource(R.color.transparent);
				this.mainContainer.setOnClickListener(null);
			}
			else {
				// Only purchasable rows get the light background, which marks them as tappable.
				OLLRFBGDrawable.createSquareLightBgNoBorder(this.mainContainer);
				this.mainContainer.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.COURSE_MATERIAL_CLICK) {
					
					@Override
					public void onClickImpl (View _clickedView, OLLAUIActionListenerCallback _callback) {
						CourseMaterialViewHolder.this.mainView.openPage(new CampusLinkDetailsSubPage(CourseMaterialViewHolder.this.mainView, new CampusLink(_item.title, _item.purchase_url)));
						// The material's id is passed to the completion callback along with the
						// click.
						_callback.onUIActionCompleted(Integer.valueOf(_item.id));
					}
				});
			}
			
			
		}
	}
	
}
