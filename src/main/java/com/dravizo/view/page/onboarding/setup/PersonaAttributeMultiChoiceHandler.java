/*
 * Shows a list of text choices as toggle buttons and lets the user pick several, keeping the picks
 * in one list that is also published as the handler's selected value. The base constructor
 * inflates the layout and calls initializeView, which creates the next button and the adapter, so
 * this constructor can only fill the adapter after super returns. Each tap toggles a choice,
 * redraws the rows and checks whether at least MINIMUM_CHOICES_COUNT choices are picked, which
 * decides whether the next button is enabled. Without a pager the next button is hidden.
 */
package com.dravizo.view.page.onboarding.setup;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.OLLButton;
import com.dravizo.androidutils.view.uicomponents.OLLRippleTouchFeedbackView;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.tabview.OLLViewPagerWrapper;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.utils.tuple.Tuple2NN;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.uicomponents.AbstractOLLViewHolder;

import java.util.ArrayList;
import java.util.List;

public class PersonaAttributeMultiChoiceHandler extends AbstractSetupHandler<List<String>> {

	/**
	 * The setup page also uses this to skip attributes that offer fewer choices, and the subtitle
	 * shows it to the user.
	 */
	static final int MINIMUM_CHOICES_COUNT = 3;


	/**
	 * Holds each picked choice at most once, since a choice is added only when it is absent. This
	 * same list instance is passed as the selected value, so later toggles show through it.
	 */
	@NonNull
	private final List<String> currentlySelectedChoices = new ArrayList<String>();

	private TextView nextButton;
	private OLLArrayAdapter<String> choicesListAdapter;


	public PersonaAttributeMultiChoiceHandler(@NonNull MainView _mainView, @NonNull AbstractSubPage _parentPage, @Nullable OLLViewPagerWrapper _viewPagerWrapper, @NonNull List<String> choices) {
		this(_mainView, _parentPage, _viewPagerWrapper, choices, null);
	}

	public PersonaAttributeMultiChoiceHandler(@NonNull MainView _mainView, @NonNull AbstractSubPage _parentPage, @Nullable OLLViewPagerWrapper _viewPagerWrapper, @NonNull List<String> choices, @Nullable List<String> currentlySelectedChoices) {
		super(_mainView, _parentPage, _viewPagerWrapper);

		// Preselected choices are copied in and published as valid straight away, before any tap.
		if (currentlySelectedChoices != null) {
			this.currentlySelectedChoices.addAll(currentlySelectedChoices);
			this.selectedValueChanged(this.currentlySelectedChoices);
			this.setValueValid(true);
		}

		for (String choice : choices) {
			this.choicesListAdapter.add(choice);
		}
		this.choicesListAdapter.notifyDataSetChanged();
	}


	@Override
	protected int getLayoutResId() {
		return R.layout.subpage_onboarding_setup_priorities;
	}

	@Override
	protected void initializeView(View view) {
		
		TextView subtitleTextView = (TextView) view.findViewById(R.id.subpage_onboarding_setup_priorities_subtitle_textview);
		subtitleTextView.setText(this.controller.getMainActivity().getString(R.string.select_at_least_x, MINIMUM_CHOICES_COUNT));
		
		ListView listView = (ListView) view.findViewById(R.id.subpage_onboarding_setup_priorities_listview);
		listView.setDividerHeight(0);
		
		
		this.nextButton = (TextView) view.findViewById(R.id.subpage_onboarding_setup_priorities_next_button);
		this.nextButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.ONBOARDING_SETUP_NEXT) {
			@Override
			public void onClickImpl(View rootView, OLLAUIActionListenerCallback listener) {
				PersonaAttributeMultiChoiceHandler.this.animateToNext();
			}
		});
		
		
		//only show this button when in the onboarding setup
		if (this.viewPagerWrapper == null) {
			this.nextButton.setVisibility(View.GONE);
		}
		
		
		//list of choices
		this.choicesListAdapter = new OLLArrayAdapter<String>(this.controller.getMainActivity(), android.R.layout.simple_list_item_1) {
			// The rows themselves are not enabled; taps are handled only by each row's button.
			@Override
			protected boolean ollIsEnabled(int position) {
				return false;
			}
			
			@NonNull
			@Override
			public View ollGetView(int position, View convertView, ViewGroup parent) {
				// The row's style follows whether this string is in the picked list, so equal
				// strings share one selection state.
				final String item = getItem(position);
				boolean selected = PersonaAttributeMultiChoiceHandler.this.currentlySelectedChoices.contains(item);
				
				SelectablePriorityViewHolder viewHolder = SelectablePriorityViewHolder.getViewHolder(PersonaAttributeMultiChoiceHandler.this.mainView, parent, convertView, new Tuple2NN<Boolean, String>(selected, item));
				viewHolder.mainButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.ONBOARDING_SETUP_PRIORITY_SELECTION) {
					@Override
					public void onClickImpl(View rootView, OLLAUIActionListenerCallback listener) {
						// Toggles membership and reports 1 for a new pick or 0 for a removal to
						// the action listener, then redraws every row so the styles follow the
						// list.
						int newState;
						if (PersonaAttributeMultiChoiceHandler.this.currentlySelectedChoices.contains(item)) {
							PersonaAttributeMultiChoiceHandler.this.currentlySelectedChoices.remove(item);
							newState = 0;
						} else {
							PersonaAttributeMultiChoiceHandler.this.currentlySelectedChoices.add(item);
							newState = 1;
						}
						listener.onUIActionCompleted(newState);

						notifyDataSetChanged();

						//update the UI state
						PersonaAttributeMultiChoiceHandler.this.updateUIState();
					}
				});
				
				return viewHolder.rootView;
			}
		};
		
		listView.setAdapter(this.choicesListAdapter);
		
	}

	
	/**
	 * With two picks the next button stays disabled; the third pick enables it, and removing one
	 * disables it again. The selection is republished on every change, whether it is valid or not.
	 */
	private void updateUIState() {
		boolean valid = this.currentlySelectedChoices.size() >= MINIMUM_CHOICES_COUNT;
		this.nextButton.setEnabled(valid);
		
		this.selectedValueChanged(this.currentlySelectedChoices);
		this.setValueValid(valid);
	}

	/**
	 * Only the button text changes; whether the button is enabled still follows updateUIState.
	 */
	@Override
	public void setLastState() {
		//update button
		this.nextButton.setText(this.controller.getMainActivity().getString(R.string.lets_get_started));
	}
	
	static final class SelectablePriorityViewHolder extends AbstractOLLViewHolder<Tuple2NN<Boolean, String>> {

		final OLLButton mainButton;
		
		SelectablePriorityViewHolder(@NonNull MainView mainView, ViewGroup parentViewGroup) {
			super(mainView, parentViewGroup);
			View rootView = this.rootView;
			
			this.mainButton = (OLLButton) rootView.findViewById(R.id.subpage_onboarding_setup_priorities_listview_item_button);
			
		}
		
		static SelectablePriorityViewHolder getViewHolder(MainView mainView, ViewGroup parentView, View currentRowView, Tuple2NN<Boolean, String> item) {
			return getViewHolder(SelectablePriorityViewHolder.class, mainView, parentView, currentRowView, item);
		}
		
		@Override
		protected int getLayoutResId() {
			return R.layout.subpage_onboarding_setup_priorities_listview_item;
		}
		
		/**
		 * Selected rows get white text and style 6, others gray text and style 7. Both are applied
		 * again on each bind because ListView can hand back a reused row view.
		 */
		@Override
		protected void setViewHolderContent(Tuple2NN<Boolean, String> item) {
			//change style based on the action
			boolean selected = Boolean.TRUE.equals(item.get1());

			int textColor;
			int style;
			if (selected) {
				textColor = Color.WHITE;
				style = 6;
			} else {
				textColor = AndroidUtils.getColor(this.controller.getMainActivity(), R.color.gray);
				style = 7;
			}

			this.mainButton.setOllStyle(new OLLRippleTouchFeedbackView.Attrs(this.controller.getMainActivity(), null, style));
			this.mainButton.setTextColor(textColor);

			//update text
			this.mainButton.setText(item.get2());
		}
	}
	

}
