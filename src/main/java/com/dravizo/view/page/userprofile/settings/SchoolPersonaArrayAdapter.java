/*
 * List adapter for choosing a school persona. Position 0 holds a title string, and the remaining
 * positions hold the given personas in order, each shown as a button. Two view types keep title
 * rows and button rows from recycling each other's views. Tapping a button makes that persona the
 * current selection, redraws the list so the row with the matching id gets the selected style,
 * runs the currentlySelectedSchoolPersonaChanged hook and reports the persona id to the analytics
 * callback. ollIsEnabled returns false for every position.
 */
package com.dravizo.view.page.userprofile.settings;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.OLLButton;
import com.dravizo.androidutils.view.uicomponents.OLLRippleTouchFeedbackView;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.studentlifemobileapi.resource.SchoolPersona;
import com.dravizo.utils.tuple.Tuple2NN;
import com.dravizo.view.MainView;
import com.dravizo.view.uicomponents.AbstractOLLViewHolder;

import java.util.List;

public class SchoolPersonaArrayAdapter extends OLLArrayAdapter<Object> {
	
	
	
	private final MainView mainView;
	
	
	/**
	 * Null means no persona is selected, so no row is highlighted; rows are matched to it by id,
	 * not by reference.
	 */
	@Nullable
	private SchoolPersona currentlySelectedSchoolPersona;
	
	
	public SchoolPersonaArrayAdapter(@NonNull OLLController _controller, @NonNull MainView _mainView, @NonNull final List<SchoolPersona> _schoolPersonas) {
		super(_controller.getMainActivity(), android.R.layout.simple_list_item_1);
		this.mainView = _mainView;
		
		// The localized title is added first, so it always sits at position 0 ahead of the
		// personas.
		this.add(_controller.getMainActivity().getString(R.string.select_your_experience));
		for (final SchoolPersona schoolPersona : _schoolPersonas) {
			this.add(schoolPersona);
		}
	}
	
	
	/**
	 * Only stores the value; it neither redraws the list nor runs the change hook, so callers that
	 * need the highlight must refresh the list themselves.
	 */
	void setCurrentlySelectedSchoolPersona(@Nullable SchoolPersona _currentlySelectedSchoolPersona) {
		this.currentlySelectedSchoolPersona = _currentlySelectedSchoolPersona;
	}
	
	@Nullable
	public SchoolPersona getCurrentlySelectedSchoolPersona() {
		return this.currentlySelectedSchoolPersona;
	}
	
	
	/**
	 * Empty hook that runs after a tap has changed the selection and the list has been notified;
	 * subclasses override it to react.
	 */
	protected void currentlySelectedSchoolPersonaChanged() {
	}

	@Override
	protected boolean ollIsEnabled(int _position) {
		return false;
	}
	
	@Override
	public int getViewTypeCount() {
		// Type 0 is the title string and type 1 is a persona, matching getItemViewType; both
		// values must stay below this count.
		return 2;
	}
	
	@Override
	public int getItemViewType(int _position) {
		final Object item = this.getItem(_position);
		return item instanceof SchoolPersona ? 1 : 0;
	}
	
	
	
	@Override
    @NonNull
	public View ollGetView(int _position, View _convertView, ViewGroup _parent) {
		final Object item = this.getItem(_position);
		
		if (item instanceof SchoolPersona) {
			// display persona button
			final SchoolPersona sp = (SchoolPersona) item;
			// Matching on id means a different persona object with the same id still shows as
			// selected.
			boolean isSP = this.currentlySelectedSchoolPersona != null && sp.id == this.currentlySelectedSchoolPersona.id;
			
			SchoolPersonaSelectionButtonViewHolder viewHolder = SchoolPersonaSelectionButtonViewHolder.getViewHolder(this.mainView, _parent, _convertView, new Tuple2NN<Boolean, String>(isSP, sp.name));
			// A new listener is set on every bind, so a recycled button always acts for the
			// persona it currently shows.
			viewHolder.rowButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.ONBOARDING_SCHOOL_PERSONA_SELECTION) {
				@Override
				public void onClickImpl(View _v, OLLAUIActionListenerCallback _uiActionListenerCallback) {
					SchoolPersonaArrayAdapter.this.currentlySelectedSchoolPersona = sp;
					SchoolPersonaArrayAdapter.this.notifyDataSetChanged();
					SchoolPersonaArrayAdapter.this.currentlySelectedSchoolPersonaChanged();
					_uiActionListenerCallback.onUIActionCompleted(sp.id);
				}
			});
			return viewHolder.rootView;
		}
		else {
			// display title item
			final String toString = item.toString();
			// Any item that is not a persona, which here is only the title, is shown through its
			// string form.
			return SchoolPersonaSelectionTitleViewHolder.getViewHolderRootView(this.mainView, _parent, _convertView, toString);
		}
	}
	
	
	
	static final class SchoolPersonaSelectionButtonViewHolder extends AbstractOLLViewHolder<Tuple2NN<Boolean, String>> {

        /**
         * This field initializer runs after the superclass constructor returns, so it depends on
         * rootView having been set there.
         */
        final OLLButton rowButton = (OLLButton) rootView.findViewById(R.id.subpage_user_school_persona_edit__row_button);

		SchoolPersonaSelectionButtonViewHolder(MainView _mainView, ViewGroup _parent) {
			super(_mainView, _parent);
		}

		/**
		 * @see com.dravizo.view.uicomponents.AbstractOLLViewHolder#getLayoutResId()
		 */
		@Override
		protected int getLayoutResId() {
			return R.layout.subpage_user_school_persona_edit__row;
		}



		/**
		 * Delegates to the base class's generic getViewHolder with this class token, passing the
		 * (selected, name) pair as content.
		 */
		static SchoolPersonaSelectionButtonViewHolder getViewHolder(MainView _mainView, ViewGroup _parent, View _convertView, Tuple2NN<Boolean, String> _contentObject) {
			return getViewHolder(SchoolPersonaSelectionButtonViewHolder.class, _mainView, _parent, _convertView, _contentObject);
		}

		/**
		 * @see com.dravizo.view.uicomponents.AbstractOLLViewHolder#setViewHolderContent(java.lang.Object)
		 */
		@Override
		public void setViewHolderContent(Tuple2NN<Boolean, String> _contentObject) {
			int grey = AndroidUtils.getColor(this.controller.getMainActivity(), R.color.gray);
			int white = AndroidUtils.getColor(this.controller.getMainActivity(), R.color.white);

			// Unselected rows use grey text with style 7; the selected row switches to white text
			// with style 6.
			int newRowButtonOllStyle = grey;
			int newRowButtonStyleId = 7;
			if (_contentObject.get1()) {
				newRowButtonOllStyle = white;
				newRowButtonStyleId = 6;
			}
            this.rowButton.setOllStyle(new OLLRippleTouchFeedbackView.Attrs(this.controller.getMainActivity(), null, newRowButtonStyleId));
            this.rowButton.setTextColor(newRowButtonOllStyle);
            this.rowButton.setText(_contentObject.get2());
		}
	}


	static final class SchoolPersonaSelectionTitleViewHolder extends AbstractOLLViewHolder<String> {

        private final TextView titleTextView = (TextView) this.rootView.findViewById(R.id.subpage_user_school_persona_edit__title_textview);

		SchoolPersonaSelectionTitleViewHolder(MainView _mainView, ViewGroup _parent) {
			super(_mainView, _parent);
		}

		/**
		 * @see com.dravizo.view.uicomponents.AbstractOLLViewHolder#getLayoutResId()
		 */
		@Override
		protected int getLayoutResId() {
			return R.layout.subpage_user_school_persona_edit__title;
		}



		/**
		 * Only the root view is returned, since the title holder has no listener for the adapter
		 * to attach.
		 */
		static View getViewHolderRootView(MainView _mainView, ViewGroup _parent, View _convertView, String _contentObject) {
			return getViewHolderRootView(SchoolPersonaSelectionTitleViewHolder.class, _mainView, _parent, _convertView, _contentObject);
		}

		/**
		 * @see com.dravizo.view.uicomponents.AbstractOLLViewHolder#setViewHolderContent(java.lang.Object)
		 */
		@Override
		public void setViewHolderContent(String _contentObject) {
            this.titleTextView.setText(_contentObject);
		}
	}
}
