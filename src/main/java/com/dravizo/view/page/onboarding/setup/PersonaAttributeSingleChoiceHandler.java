/*
 * Shows one question with its choices laid out as a grid of buttons and lets the user pick exactly
 * one. The grid adapter built in initializeView draws each choice and wires its button; a tap
 * stores the choice in currentlySelectedChoice, reports it upward as a one-element list through
 * selectedValueChanged, marks the value valid and redraws the grid so the highlight moves. The
 * constructor can preselect a choice, and it fills the adapter only after the superclass
 * constructor has returned, because it relies on the views assigned in initializeView.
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
import com.dravizo.androidutils.view.uicomponents.listview.AbstractSectionnedGridArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.tabview.OLLViewPagerWrapper;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.utils.Utils;
import com.dravizo.utils.tuple.Tuple2NN;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;

import java.util.ArrayList;
import java.util.List;

/**
 * The reported value is a list so that it fits the list-typed setup handler contract, but it holds
 * one choice at most.
 */
public class PersonaAttributeSingleChoiceHandler extends AbstractSetupHandler<List<String>> {

	private TextView questionTextView;
	private AbstractSectionnedGridArrayAdapter<String> gridviewAdapter;
	private TextView nextButton;
	/**
	 * Null until a choice is made, either through a tap or the preselection passed to the
	 * constructor; the adapter compares it against each item to pick the highlighted style.
	 */
	@Nullable
	private String currentlySelectedChoice = null;

	public PersonaAttributeSingleChoiceHandler(@NonNull MainView controller, @NonNull AbstractSubPage parentPage, @Nullable OLLViewPagerWrapper viewPagerWrapper, String question, @NonNull List<String> choices) {
		this(controller, parentPage, viewPagerWrapper, question, choices, null);
	}

	/**
	 * choiceToSelect is marked valid and reported before the grid is filled, so the parent sees a
	 * valid value even if the user never taps.
	 */
	public PersonaAttributeSingleChoiceHandler(@NonNull MainView controller, @NonNull AbstractSubPage parentPage, @Nullable OLLViewPagerWrapper viewPagerWrapper, String question, @NonNull List<String> choices, @Nullable String choiceToSelect) {
		super(controller, parentPage, viewPagerWrapper);

		if (choiceToSelect != null) {
			// init to default selection
			this.currentlySelectedChoice = choiceToSelect;
			fireSelectedValueChanged();

			setValueValid(true);
		}

		// questionTextView and gridviewAdapter are assigned in initializeView and must already be
		// set by the time the constructor reaches here.
		this.questionTextView.setText(question);

		List<Tuple2NN<String, List<String>>> content = new ArrayList<Tuple2NN<String, List<String>>>();
		// All choices go into one section; its header is drawn as an empty view by getHeaderView,
		// so the empty string never shows.
		content.add(new Tuple2NN<String, List<String>>("", choices)); //single section with empty header

		this.gridviewAdapter.setContent(content);
		this.gridviewAdapter.notifyDataSetChanged();
	}

	/**
	 * The list has exactly one element, and it is never null: the constructor path runs only with
	 * a non-null choiceToSelect, and a tap assigns an item that updateViewWithItem has already
	 * checked for null.
	 */
	private void fireSelectedValueChanged() {
		List<String> selectedChoices = new ArrayList<String>();
		selectedChoices.add(this.currentlySelectedChoice);
		selectedValueChanged(selectedChoices);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.subpage_onboarding_setup_single_choice;
	}

	@Override
	protected void initializeView(View mainView) {

		this.questionTextView = (TextView) mainView.findViewById(R.id.subpage_onboarding_setup_single_choice_question_textview);

		ListView listview = (ListView) mainView.findViewById(R.id.subpage_onboarding_setup_single_choice_listview);
		listview.setDividerHeight(0);

		this.gridviewAdapter = new AbstractSectionnedGridArrayAdapter<String>(this.controller.getMainActivity(), (int) AndroidUtils.dipToPixels(this.controller.getMainActivity(), 60)) {

			@Override
			protected View createGridElementView() {
				return PersonaAttributeSingleChoiceHandler.this.controller.getMainActivity().getLayoutInflater().inflate(R.layout.subpage_onboarding_setup_single_choice_gridview_item, null);
			}

			@Override
			public View getHeaderView(View convertView, ViewGroup parent, String header) {
				//no header needed -> return empty view
				return new View(PersonaAttributeSingleChoiceHandler.this.controller.getMainActivity());
			}

			@Override
			protected boolean ollIsEnabled(int position) {
				return false;
			}

			@Override
			protected void updateViewWithItem(View convertView, final String item) {
				if (item == null) {
					return;
				}

				OLLButton button = (OLLButton) convertView.findViewById(R.id.subpage_onboarding_setup_single_choice_gridview_item_button);
				button.setText(item);

				int textColor;
				int bgStyle;
				// Only the cell whose item equals the stored choice gets white text and style 6;
				// every other cell gets gray text and style 7, so after a tap and a redraw exactly
				// one button is highlighted.
				if (Utils.isObjectsEqual(PersonaAttributeSingleChoiceHandler.this.currentlySelectedChoice, item)) {
					textColor = Color.WHITE;
					bgStyle = 6;
				} else {
					textColor = AndroidUtils.getColor(PersonaAttributeSingleChoiceHandler.this.controller.getMainActivity(), R.color.gray);
					bgStyle = 7;
				}
				button.setOllStyle(new OLLRippleTouchFeedbackView.Attrs(PersonaAttributeSingleChoiceHandler.this.controller.getMainActivity(), null, bgStyle));
				button.setTextColor(textColor);

				OLLAOnClickListener buttonAction = new OLLAOnClickListener(OLLAAppAction.ONBOARDING_SETUP_SINGLE_CHOICE_SELECTION) {

					@Override
					public void onClickImpl(View view, OLLAUIActionListenerCallback uiCallback) {
						// The choice is stored before notifying and redrawing, so both the
						// listeners and the rebuilt cells see the new value.
						PersonaAttributeSingleChoiceHandler.this.currentlySelectedChoice = item;
						uiCallback.onUIActionCompleted();

						//fire selected value changed
						PersonaAttributeSingleChoiceHandler.this.fireSelectedValueChanged();

						// Rebinds every cell so the previously highlighted button falls back to
						// the unselected style.
						notifyDataSetChanged();
						PersonaAttributeSingleChoiceHandler.this.nextButton.setEnabled(true);

						//specify that the value is valid
						PersonaAttributeSingleChoiceHandler.this.setValueValid(true);
					}
				};

				button.setOnClickListener(buttonAction);
			}

		};
		// With three columns, a list of five choices fills two rows: three in the first and two in
		// the second.
		this.gridviewAdapter.setColumnsNumber(3);

		listview.setAdapter(this.gridviewAdapter);

		this.nextButton = (TextView) mainView.findViewById(R.id.subpage_onboarding_setup_single_choice_next_button);
		this.nextButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.ONBOARDING_SETUP_NEXT) {

			@Override
			public void onClickImpl(View view, OLLAUIActionListenerCallback uiCallback) {
				animateToNext();
			}
		});

		//if not in view pager mode, do not show the continue button
		if (this.viewPagerWrapper == null) {
			this.nextButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void setLastState() {
		// Only the button label changes here, to mark the final setup step.
		this.nextButton.setText(this.controller.getMainActivity().getString(R.string.lets_get_started));

	}
}
