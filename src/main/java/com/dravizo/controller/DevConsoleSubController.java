/*
 * Builds and runs a developer console laid over the app's pages. startDevConsole installs a log
 * receiver that appends every incoming LogEntry to the shared static LOGS_LIST, then inflates the
 * console UI once and shows a small button container. The UI is a three-page pager: debug switches
 * and actions, a log list filtered by a category spinner, and a list of current session and school
 * objects. Received logs do not refresh the lists by themselves; the refresh button or a filter
 * change posts a rebuild to the UI thread, which snapshots LOGS_LIST under its lock. The button
 * container moves around a grid of positions tracked in two one-element arrays, and a long press
 * on the open button shuts the console down.
 */
package com.dravizo.controller;

import static com.dravizo.androidutils.AndroidUtils.showOLLDialog;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dravizo.OLLAppConstants;
import com.dravizo.OLLAppConstants.WLOverrideEntry;
import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.AndroidUtils.OLLDialogParams;
import com.dravizo.androidutils.AndroidUtils.OLLMultiChoiceDialogParams;
import com.dravizo.androidutils.view.listeners.OLLAOnCheckListener;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAOnItemClickListener;
import com.dravizo.androidutils.view.listeners.OLLAOnLongClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.OnOffOptionView;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay.SLEDParams.Builder;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay.SimpleListElementViewHolder;
import com.dravizo.androidutils.view.uicomponents.tabview.OLLViewPagerWrapper;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.logs.OLLLogsManager;
import com.dravizo.logs.OLLLogsManager.LogCategory;
import com.dravizo.logs.OLLLogsManager.LogEntry;
import com.dravizo.logs.OLLLogsManager.OLLLogsReceiver;
import com.dravizo.model.OLLModel;
import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.utils.Callback;
import com.dravizo.utils.CallbackNN;
import com.dravizo.utils.Utils;
import com.dravizo.utils.tuple.Tuple2;
import com.dravizo.utils.tuple.Tuple2NN;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.page.attendance.RatingSubPage;
import com.dravizo.view.uicomponents.OLLListElementDisplay;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * This class is the "controller" for the dev console.
 *
 * The dev console is mostly hidden behind a small movable button container and
 * shows/hides a dev console view with debug options, logs and JSON objects.
 */
public class DevConsoleSubController extends AbstractSubController {

	/**
	 * List that stores the last logs received
	 */
	private final static List<LogEntry> LOGS_LIST = new ArrayList<>();

	/**
	 * Formats each log entry's time in the log row titles as year_month_day_hour:minute:second; it
	 * is only used inside the log adapter's getView.
	 */
	@SuppressLint("SimpleDateFormat")
	private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH:mm:ss");



	/**
	 * Assigned near the end of initUIIfNotInitialized; a non-null value marks the UI as built, and
	 * the movement buttons and shutDownDevConsole rely on it.
	 */
	private View devButtonsContainer = null;
	/**
	 * Header bar holding the refresh button; its visibility decides whether the open button shows
	 * or hides the pager.
	 */
	private View headerButtonsContainer;
	private OLLViewPagerWrapper viewPager;
	/**
	 * Adapter for the log page; refreshLogsListViewRun clears it and refills it from a snapshot of
	 * LOGS_LIST that passes the category filter.
	 */
	private OLLArrayAdapter<LogEntry> logsListAdapter;
	/**
	 * Third pager page; it gets a new adapter on every refresh.
	 */
	private ListView jsonObjsListView;

	// By default don't filter
	private LogCategory currentlySelectedLogCategoryFilter = null;



	/**
	 * Only stores the controller and model; no views exist until startDevConsole calls
	 * initUIIfNotInitialized.
	 */
	public DevConsoleSubController(OLLController controller, OLLModel model) {
		super(controller, model);
	}



	/**
	 * Lets the user pick a WL config override, then exits the app.
	 */
	private void actionOverwriteWLConfig() {
		// The override picker only opens once the main activity's permissions manager runs the
		// Runnable.
		this.controller.getMainActivity().getPermissionsManager().runActionWithPermission(2, true, new Runnable() {

			@Override
			public void run() {
				actionOverwriteWLConfigRun();
			}
		});
	}

	/**
	 * Private implementation of
	 * {@link #actionOverwriteWLConfig()}
	 */
	private void actionOverwriteWLConfigRun() {
		// Makes sure the override folder exists before the overrides in it are listed.
		OLLAppConstants.attemptCreateWLOverrideFolderIfNotExisting();

		OLLMultiChoiceDialogParams params = new OLLMultiChoiceDialogParams(this.controller.getMainActivity(), 0);

		// The first choice removes any override (null entry, school ID -1), logs out and ends the
		// process; if any step throws, the stack trace is printed and the app keeps running.
		params.addChoice(OLLAAppAction.UNDEFINED).setName("Generic app default").setRunnable(new Runnable() {

			@Override
			public void run() {

				try {

					OLLAppConstants.setWLOverride(null, -1);
					DevConsoleSubController.this.controller.getMainActivity().actionLogout();
					System.exit(0);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		});

		// Adds one choice per available override, in the order getAvailableWLOverrides returns
		// them; picking one asks for a school ID before applying it.
		for (final WLOverrideEntry e : OLLAppConstants.getAvailableWLOverrides()) {
			params.addChoice(OLLAAppAction.UNDEFINED).setName(e.name).setRunnable(new Runnable() {

				@Override
				public void run() {
					promptForSchoolIDWithOverride(e);
				}
			});
		}

		AndroidUtils.showMultiChoiceDialog(params);

	}

	/**
	 * Creates and returns the spinner adapter entry for the given log category.
	 * This will be added to the list of entries for initializing the spinner.
	 * <p>
	 * The spinner adapter list contains tuple of <Name to display, value>
	 *
	 * @param logCategory
	 * @return the spinner adapter entry for the given log category
	 */
	@NonNull
	private Tuple2<String, LogCategory> createSpinnerAdapterEntry(LogCategory logCategory) {
		// A null category becomes the "No filter" entry, whose value keeps the list unfiltered
		// when selected.
		final String displayName = (logCategory == null) ? "No filter" : logCategory.name();
		// The anonymous subclass overrides toString so the tuple's text form is the display name
		// rather than the whole tuple.
		return new Tuple2<String, LogCategory>(displayName, logCategory) {

			@Override
			public String toString() {
				return this.get1();
			}
		};
	}

	/**
	 * @param obj
	 * @return the full string representation of showable-clickable and
	 *         shareable item
	 */
	private static String getItemFullString(Object obj) {
		String fullString;
		if (obj instanceof AbstractResource) {
			try {
				// Resources are printed as JSON with the argument 1; if serialisation throws, the
				// text falls back to "???".
				fullString = ((AbstractResource) obj).toJSONString(1);
			} catch (Throwable e) {
				fullString = "???";
				e.printStackTrace();
			}
		} else if (obj instanceof Tuple2NN<?, ?>) {
			// Tuples show only their second element, e.g. the label/ID pair gives just the ID
			// text.
			fullString = ((Tuple2NN<?, ?>) obj).get2().toString();
		} else {
			fullString = "???";
		}
		return fullString;
	}

	/**
	 * Initialize the Dev Console pages' content.
	 */
	private void initUIIfNotInitialized() {
		// The guard makes repeated startDevConsole calls reuse the same views and listeners
		// instead of adding handlers again.
		if (this.devButtonsContainer != null) {
			// Already initialized
			return;
		}

		View devConsoleContainer = this.controller.getMainView().getPagesContainer().findViewById(R.id.component_dev_console_container);
		this.headerButtonsContainer = devConsoleContainer.findViewById(R.id.dev_console_header_buttons_container);

		this.viewPager = (OLLViewPagerWrapper) devConsoleContainer.findViewById(R.id.component_dev_console_pager);
		// Clears any page change listener, so switching tabs triggers no refresh.
		this.viewPager.setOnPageChangeListener(null);
		this.viewPager.setTabsColors(Color.BLACK, Color.GRAY);

		View refreshButton = devConsoleContainer.findViewById(R.id.dev_console_header_refresh_button);
		refreshButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.UNDEFINED) {

			@Override
			public void onClickImpl(View clickedView, OLLAUIActionListenerCallback callback) {
				// The click only posts refreshLogsListViewRun to the UI thread, so the lock is
				// held briefly; the run method takes it again for its snapshot.
				synchronized (LOGS_LIST) {
					refreshLogsListView();
				}
			}
		});
		refreshButton.setOnLongClickListener(new OLLAOnLongClickListener(OLLAAppAction.UNDEFINED) {

			@Override
			public boolean onLongClickImpl(View arg0, OLLAUIActionListenerCallback arg1) {
				synchronized (LOGS_LIST) {
					// Long press empties the collected logs under the lock before refreshing, so
					// the log page shows only entries received afterwards.
					LOGS_LIST.clear();
					refreshLogsListView();
				}
				return true;
			}
		});



		// Page 0 holds the debug options; each switch starts from the settings manager's stored
		// value and writes changes straight back.
		View debugOptionsPageView = this.viewPager.getInflatedPageView(0);

		OnOffOptionView dev_console_start_console_on_app_launch = (OnOffOptionView) debugOptionsPageView.findViewById(R.id.dev_console_start_console_on_app_launch);
		dev_console_start_console_on_app_launch.setText("Start console on app launch");
		dev_console_start_console_on_app_launch.setChecked(this.controller.getSettingsManager().isStartDevConsoleOnAppLaunch());
		dev_console_start_console_on_app_launch.setOnCheckedChangeListener(new OLLAOnCheckListener(OLLAAppAction.UNDEFINED) {

			@Override
			protected void onCheckedChangedImpl(CompoundButton buttonView, boolean isChecked, OLLAUIActionListenerCallback callback) {
				DevConsoleSubController.this.controller.getSettingsManager().setStartDevConsoleOnAppLaunch(isChecked);
			}
		});



		OnOffOptionView dev_console_keep_cookies_check_switch = (OnOffOptionView) debugOptionsPageView.findViewById(R.id.dev_console_keep_cookies_check_switch);
		dev_console_keep_cookies_check_switch.setText("Keep cookies");
		dev_console_keep_cookies_check_switch.setChecked(this.controller.getSettingsManager().isKeepCookies());
		dev_console_keep_cookies_check_switch.setOnCheckedChangeListener(new OLLAOnCheckListener(OLLAAppAction.UNDEFINED) {

			@Override
			protected void onCheckedChangedImpl(CompoundButton buttonView, boolean isChecked, OLLAUIActionListenerCallback callback) {
				DevConsoleSubController.this.controller.getSettingsManager().setKeepCookies(isChecked);
			}
		});



		final OnOffOptionView dev_console_integration_dev_env_switch = (OnOffOptionView) debugOptionsPageView.findViewById(R.id.dev_console_integration_dev_env_switch);
		dev_console_integration_dev_env_switch.setText("Integration dev env");
		dev_console_integration_dev_env_switch.setChecked(this.controller.getSettingsManager().isIntegrationDevEnvForDevUser());
		dev_console_integration_dev_env_switch.setOnCheckedChangeListener(new OLLAOnCheckListener(OLLAAppAction.UNDEFINED) {

			@Override
			protected void onCheckedChangedImpl(CompoundButton buttonView, boolean isChecked, OLLAUIActionListenerCallback callback) {
				// Reads the switch's checked state through the captured view rather than the
				// callback argument.
				DevConsoleSubController.this.controller.getSettingsManager().setIntegrationDevEnvForDevUser(dev_console_integration_dev_env_switch.isChecked());
			}
		});



		final TextView dev_console_sub_pane_min_width = (TextView) debugOptionsPageView.findViewById(R.id.dev_console_sub_pane_min_width);
		// Shows the pages container's current minimum sub pane width; a new value from the number
		// dialog is applied to the container and the label together.
		dev_console_sub_pane_min_width.setText("Sub pane px threshold: " + this.controller.getMainView().getPagesContainer().getMinSubPaneWidth());
		dev_console_sub_pane_min_width.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.UNDEFINED) {

			@Override
			public void onClickImpl(View clickedView, OLLAUIActionListenerCallback callback) {
				AndroidUtils.showNumberInputDialog(DevConsoleSubController.this.controller.getMainActivity(), "Threshold in pixels", new CallbackNN<Integer>() {

					@Override
					public void result(@NonNull Integer result) {
						DevConsoleSubController.this.controller.getMainView().getPagesContainer().setMinSubPaneWidth(result);
						dev_console_sub_pane_min_width.setText("Sub pane px threshold: " + result);
					}
				});
			}
		});



		final TextView dev_console_checkin_rating_delay = (TextView) debugOptionsPageView.findViewById(R.id.dev_console_checkin_rating_delay);
		// The delay is a static field on RatingSubPage, so the value entered here affects every
		// later rating page while the process lives.
		dev_console_checkin_rating_delay.setText("Checkin rating delay: " + RatingSubPage.CHECKIN_TIME_TO_RATE_SECONDS);
		dev_console_checkin_rating_delay.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.UNDEFINED) {

			@Override
			public void onClickImpl(View clickedView, OLLAUIActionListenerCallback callback) {
				AndroidUtils.showNumberInputDialog(DevConsoleSubController.this.controller.getMainActivity(), "Delay in seconds", new CallbackNN<Integer>() {

					@Override
					public void result(@NonNull Integer result) {
						RatingSubPage.CHECKIN_TIME_TO_RATE_SECONDS = result;
						dev_console_checkin_rating_delay.setText("Checkin rating delay: " + RatingSubPage.CHECKIN_TIME_TO_RATE_SECONDS);
					}
				});
			}
		});



		TextView dev_console_force_close_top_page = (TextView) debugOptionsPageView.findViewById(R.id.dev_console_force_close_top_page);
		dev_console_force_close_top_page.setText("Force close top page");
		dev_console_force_close_top_page.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.UNDEFINED) {

			@Override
			public void onClickImpl(View clickedView, OLLAUIActionListenerCallback callback) {
				// Closes only the top page, and only if one exists.
				AbstractPage topPage = DevConsoleSubController.this.controller.getMainView().getPagesContainer().getTopPage();
				if (topPage != null) {
					topPage.closeSubPage();
				}
			}
		});



		TextView dev_console_overwrite_wl_config_button = (TextView) debugOptionsPageView.findViewById(R.id.dev_console_overwrite_wl_config_button);
		dev_console_overwrite_wl_config_button.setText("Overwrite WL config");
		dev_console_overwrite_wl_config_button.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.UNDEFINED) {

			@Override
			public void onClickImpl(View clickedView, OLLAUIActionListenerCallback callback) {
				actionOverwriteWLConfig();
			}
		});



		// -----------
		final ListView logsListView = (ListView) this.viewPager.getInflatedPageView(1);

		// Add the header list view for the filter
		Spinner filterContainer = new Spinner(this.controller.getMainActivity());

		// The spinner list starts with the "No filter" entry followed by every LogCategory in
		// declaration order, so position 0 selects no filter.
		LogCategory[] logCategories = LogCategory.values();
		List<Tuple2<String, LogCategory>> logCategoriesList = new ArrayList<>();
		logCategoriesList.add(createSpinnerAdapterEntry(null));
		for (LogCategory lc : logCategories) {
			logCategoriesList.add(createSpinnerAdapterEntry(lc));
		}

		final OLLArrayAdapter<Tuple2<String, LogCategory>> logsFilterSpinnerAdapter = new OLLArrayAdapter<Tuple2<String, LogCategory>>(this.controller.getMainActivity(), android.R.layout.simple_list_item_1, logCategoriesList);
		filterContainer.setAdapter(logsFilterSpinnerAdapter);
		filterContainer.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Stores the chosen category (null for no filter) before the refresh, so the
				// rebuilt list uses the new filter.
				Tuple2<String, LogCategory> selectedItem = logsFilterSpinnerAdapter.getItem(position);
				DevConsoleSubController.this.currentlySelectedLogCategoryFilter = selectedItem.get2();

				synchronized (LOGS_LIST) {
					refreshLogsListView();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// nothing selected
			}
		});

		// The spinner is a header row of the log list, which shifts item positions by the header
		// count in the click handlers.
		logsListView.addHeaderView(filterContainer);



		this.logsListAdapter = new OLLArrayAdapter<LogEntry>(this.controller.getMainActivity(), android.R.layout.simple_list_item_1) {

			@Override
			@NonNull
			public View ollGetView(int position, View convertView, ViewGroup parent) {
				// Each row's title is the category name and formatted time; the body is the log
				// text, up to 20 lines, red for warnings and black otherwise.
				LogEntry logEntry = getItem(position);

				Builder sledParamsBuilder = new Builder();
				if (logEntry == null) {
					sledParamsBuilder.setTitle("Null entry").setLongDescription("-");
				} else {
					sledParamsBuilder.setTitle(logEntry.logCategory.name() + " - " + DevConsoleSubController.this.sdf.format(new Date(logEntry.logTime)));
					sledParamsBuilder.setLongDescription(logEntry.logStr);
				}

				SimpleListElementViewHolder viewHolder = OLLListElementDisplay.getViewHolderForListAdapter(DevConsoleSubController.this.controller, convertView, parent, sledParamsBuilder);
				viewHolder.longDescriptionTextView.setSingleLine(false);
				viewHolder.longDescriptionTextView.setMaxLines(20);
				viewHolder.longDescriptionTextView.setTextColor((logEntry != null && logEntry.isWarning) ? Color.RED : Color.BLACK);

				// Forces wrap-content height on the row so multi-line log text is not clipped to a
				// fixed row height.
				viewHolder.rootView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
				return viewHolder.rootView;
			}
		};
		logsListView.setAdapter(this.logsListAdapter);

		logsListView.setOnItemClickListener(new OLLAOnItemClickListener(OLLAAppAction.UNDEFINED) {

			/**
			 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView,
			 *      android.view.View, int, long)
			 */
			@Override
			protected void onItemClickImpl(AdapterView<?> parent, View view, int position, long id, OLLAUIActionListenerCallback callback) {
				// Subtracts the header count because position 0 is the filter spinner; for
				// example, tapping position 3 with one header opens adapter item 2.
				LogEntry logEntry = DevConsoleSubController.this.logsListAdapter.getItem(position - logsListView.getHeaderViewsCount());
				showOLLDialog(new OLLDialogParams(DevConsoleSubController.this.controller.getMainActivity()).setMessage(logEntry.logStr));
			}
		});

		// A long press shares the entry's text instead of showing it; returning true consumes the
		// press so no click follows.
		logsListView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				LogEntry logEntry = DevConsoleSubController.this.logsListAdapter.getItem(position - logsListView.getHeaderViewsCount());
				DevConsoleSubController.this.controller.actionShareText(logEntry.logStr);
				return true;
			}
		});
		// -----------



		// -----------
		this.jsonObjsListView = (ListView) this.viewPager.getInflatedPageView(2);
		// -----------



		this.devButtonsContainer = devConsoleContainer.findViewById(R.id.dev_console_buttons_container);
		// --Set up buttons behavior
		final int[] hDirection = { 0 };
		// The container starts at (0, -2): centred horizontally in the top bar position with no
		// top margin. Vertical values run from -2 to 2 and horizontal from -1 to 1.
		final int[] vDirection = { -2 }; // Top bar

		final View leftButton = devConsoleContainer.findViewById(R.id.dev_console_left_button);
		final View rightButton = devConsoleContainer.findViewById(R.id.dev_console_right_button);
		final View upButton = devConsoleContainer.findViewById(R.id.dev_console_up_button);
		final View downButton = devConsoleContainer.findViewById(R.id.dev_console_down_button);

		upButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.UNDEFINED) {

			@Override
			public void onClickImpl(View clickedView, OLLAUIActionListenerCallback callback) {

				// Up and down only step between -1 and 1, because updateButtonsContainer hides up
				// unless the position is 0 or 1 and hides down unless it is -1 or 0.
				vDirection[0]--;

				updateButtonsContainer(DevConsoleSubController.this.devButtonsContainer, leftButton, rightButton, upButton, downButton, hDirection[0], vDirection[0]);
			}
		});
		downButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.UNDEFINED) {

			@Override
			public void onClickImpl(View clickedView, OLLAUIActionListenerCallback callback) {
				vDirection[0]++;

				updateButtonsContainer(DevConsoleSubController.this.devButtonsContainer, leftButton, rightButton, upButton, downButton, hDirection[0], vDirection[0]);
			}
		});

		leftButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.UNDEFINED) {

			@Override
			public void onClickImpl(View clickedView, OLLAUIActionListenerCallback callback) {
				// Moving sideways also moves vertically: leaving the centre column steps from ±2
				// to ±1, and returning to it steps from ±1 back to ±2. For example, from (0, -2)
				// left gives (-1, -1), top-left with a margin; then right gives (0, -2) again.
				hDirection[0]--;

				// In the vertical middle (0) the sideways buttons are hidden, so only the
				// horizontal value would change here.
				if (vDirection[0] != 0) {
					if (hDirection[0] == 0) {
						// Put on top/bottom
						if (vDirection[0] < 0) {
							// Put on top
							vDirection[0]--;
						} else {
							vDirection[0]++;
						}
					} else if (vDirection[0] < 0) {
						vDirection[0]++;
					} else {
						vDirection[0]--;

					}
				}
				updateButtonsContainer(DevConsoleSubController.this.devButtonsContainer, leftButton, rightButton, upButton, downButton, hDirection[0], vDirection[0]);
			}
		});
		rightButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.UNDEFINED) {

			@Override
			public void onClickImpl(View clickedView, OLLAUIActionListenerCallback callback) {
				// Mirrors the left button: from (0, 1) right gives (1, 1), and right from (-1, 1)
				// returns to (0, 2), the bottom bar.
				hDirection[0]++;

				if (vDirection[0] != 0) {
					if (hDirection[0] == 0) {
						// Put on top/bottom
						if (vDirection[0] < 0) {
							// Put on top
							vDirection[0]--;
						} else {
							vDirection[0]++;
						}
					} else if (vDirection[0] < 0) {
						vDirection[0]++;
					} else {
						vDirection[0]--;

					}
				}
				updateButtonsContainer(DevConsoleSubController.this.devButtonsContainer, leftButton, rightButton, upButton, downButton, hDirection[0], vDirection[0]);
			}
		});

		View openButton = devConsoleContainer.findViewById(R.id.dev_console_open_button);
		openButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.UNDEFINED) {

			@Override
			public void onClickImpl(View view, OLLAUIActionListenerCallback callback) {
				View dev_console_header_buttons_container = DevConsoleSubController.this.headerButtonsContainer;
				// The pager's visibility follows the header bar's, so the two open or close
				// together.
				boolean newVisible = dev_console_header_buttons_container.getVisibility() != View.VISIBLE;
				int newVisibilityState = (newVisible) ? View.VISIBLE : View.GONE;

				dev_console_header_buttons_container.setVisibility(newVisibilityState);
				DevConsoleSubController.this.viewPager.setVisibility(newVisibilityState);
			}
		});
		openButton.setOnLongClickListener(new OLLAOnLongClickListener(OLLAAppAction.UNDEFINED) {

			@Override
			public boolean onLongClickImpl(View arg0, OLLAUIActionListenerCallback arg1) {
				// A long press detaches the log receiver and hides the whole console; a later
				// startDevConsole reuses the existing views.
				shutDownDevConsole();
				return true;
			}
		});
	}

	private void promptForSchoolIDWithOverride(final WLOverrideEntry wlOverrideEntry) {
		OLLDialogParams params = new OLLDialogParams(this.controller.getMainActivity());
		// Numeric input limits the text to digits; empty text becomes school ID -1, and "42"
		// becomes 42.
		params.setTextInputType(InputType.TYPE_CLASS_NUMBER);
		params.setCancelOptionText(android.R.string.cancel);
		params.setYesOptionText(android.R.string.ok);
		params.setInputTextHint("School ID?");
		params.setOutputTextCallback(new Callback<String>() {

			@Override
			public void result(@Nullable String outputText) {
				try {
					// The parse happens before anything is written, so text that does not parse
					// throws and leaves the override and school ID untouched.
					int schoolID = Utils.isStringNullOrEmpty(outputText) ? -1 : Integer.parseInt(outputText);
					OLLAppConstants.setWLOverride(wlOverrideEntry, schoolID);
					// The same school ID goes to both the override and the session manager before
					// logout, and the process ends afterwards.
					DevConsoleSubController.this.controller.getSessionManager().setUsedSchoolId(schoolID);

					DevConsoleSubController.this.controller.getMainActivity().actionLogout();
					DevConsoleSubController.this.controller.getModel().getSchoolInfo().onUserLogout();
					System.exit(0);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		});
		showOLLDialog(params);
	}

	/**
	 * Method to be called when logs are received, used to refresh the logs list
	 * view
	 */
	private void refreshLogsListView() {
		// Posting to the UI thread lets refreshes requested from any thread touch the adapters
		// safely.
		this.controller.getMainActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				refreshLogsListViewRun();
			}
		});
	}

	/**
	 * Private implementation of {@link #refreshLogsListView()}
	 */
	@SuppressWarnings("rawtypes")
	private void refreshLogsListViewRun() {
		// Create a clone to manipulate
		List<LogEntry> logsList;
		// A copy is taken under the lock, so the receiver can keep appending while the adapter is
		// filled from the snapshot.
		synchronized (LOGS_LIST) {
			logsList = new ArrayList<>(LOGS_LIST);
		}

		this.logsListAdapter.clear();

		for (LogEntry entry : logsList) {
			// A null filter keeps every entry; otherwise only entries whose category matches the
			// selected one stay.
			if ((this.currentlySelectedLogCategoryFilter == null) || (entry.logCategory == this.currentlySelectedLogCategoryFilter)) {
				this.logsListAdapter.add(entry);
			}
		}
		this.logsListAdapter.notifyDataSetChanged();
		// Fill the JSON Objects tab
		List<Object> jsonObjects = new ArrayList<>();
		// The JSON page is rebuilt on every refresh from the current user, session, app
		// configuration, school, push registration ID and analytics device ID.
		jsonObjects.add(this.controller.getSessionManager().getCurrentUser());
		jsonObjects.add(this.controller.getSessionManager().getCurrentSession());
		jsonObjects.add(this.controller.getModel().getSchoolInfo().getAppConfiguration());
		jsonObjects.add(this.controller.getModel().getSchoolInfo().getSchool());
		jsonObjects.add(new Tuple2NN<String, String>("GCM Registration ID", this.controller.getMainActivity().getService().getGCMRegistrationId()));
		jsonObjects.add(new Tuple2NN<String, Integer>("OLLA ID", this.controller.getMainActivity().getService().getAnalyticsManager().getDeviceIdentifierId()));

		// Drop the entries that are not available
		for (int i = jsonObjects.size() - 1; i >= 0; i--) {
			Object obj = jsonObjects.get(i);
			if (obj == null) {
				jsonObjects.remove(i);
			}
		}

		// A new adapter is created on each refresh; the click listeners below capture this
		// instance, so they read the list they were set with.
		final OLLArrayAdapter<Object> jsonObjectsAdapter = new OLLArrayAdapter<Object>(this.controller.getMainActivity(), android.R.layout.simple_list_item_1, jsonObjects) {

			@Override
			@NonNull
			public View ollGetView(int position, View convertView, ViewGroup parent) {

				// Item could be:
				// - a AbstractResource
				// - a Tuple2NN<String, ?>, in which get1() is the title, get2()
				// is the long description
				Object item = getItem(position);

				String title = "???";
				String longDescription = "PARSE ERROR";
				// Resources get their class name as title and their JSON text as body; if
				// serialisation throws, the body stays "PARSE ERROR". Other items keep the "???"
				// title.
				if (item instanceof AbstractResource) {
					AbstractResource resource = (AbstractResource) item;
					title = item.getClass().getSimpleName();
					try {
						longDescription = resource.toJSONString(1);
					} catch (Throwable e) {
						e.printStackTrace();
					}
				} else if (item instanceof Tuple2NN) {
					@SuppressWarnings("unchecked")
					Tuple2NN<String, ?> tuple2 = (Tuple2NN<String, ?>) item;
					title = tuple2.get1();
					Object obj = tuple2.get2();
					// The tuple's second value is printed with toString, e.g. the analytics ID
					// shows as its integer text.
					longDescription = obj.toString();
				}

				Builder sledParamsBuilder = new Builder();
				sledParamsBuilder.setTitle(title);
				sledParamsBuilder.setLongDescription(longDescription);

				SimpleListElementViewHolder viewHolder = OLLListElementDisplay.getViewHolderForListAdapter(DevConsoleSubController.this.controller, convertView, parent, sledParamsBuilder);
				viewHolder.longDescriptionTextView.setSingleLine(false);
				viewHolder.longDescriptionTextView.setMaxLines(20);

				viewHolder.rootView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

				return viewHolder.rootView;
			}
		};
		this.jsonObjsListView.setAdapter(jsonObjectsAdapter);

		this.jsonObjsListView.setOnItemClickListener(new OLLAOnItemClickListener(OLLAAppAction.UNDEFINED) {

			@Override
			protected void onItemClickImpl(AdapterView<?> parent, View view, int position, long id, OLLAUIActionListenerCallback callback) {

				try {
					// The JSON list has no header row, so the position indexes the adapter
					// directly.
					Object item = jsonObjectsAdapter.getItem(position);
					String fullString = getItemFullString(item);
					OLLDialogParams dialogParams = new OLLDialogParams(DevConsoleSubController.this.controller.getMainActivity()).setMessage(fullString);
					showOLLDialog(dialogParams);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		});

		// A long press shares the same text that a click shows; failures are printed and the press
		// is still consumed.
		this.jsonObjsListView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

				try {
					Object item = jsonObjectsAdapter.getItem(position);
					String fullString = getItemFullString(item);
					DevConsoleSubController.this.controller.actionShareText(fullString);
				} catch (Throwable e) {
					e.printStackTrace();
				}
				return true;
			}
		});
	}



	private void setViewParentLLVGravity(View view, int gravity) {
		// Assumes the view's parent sits in a LinearLayout, because its layout params are cast to
		// LinearLayout.LayoutParams.
		View viewParent = (View) view.getParent();
		LinearLayout.LayoutParams leftLayoutParams = (LinearLayout.LayoutParams) viewParent.getLayoutParams();
		leftLayoutParams.gravity = gravity;
		viewParent.setLayoutParams(leftLayoutParams);
	}

	private void shutDownDevConsole() {
		// Detaching the receiver stops collection; the list is then cleared under its lock so
		// entries added meanwhile are removed too.
		OLLLogsManager.LOGS_RECEIVER = null;
		synchronized (LOGS_LIST) {
			LOGS_LIST.clear();
		}
		this.headerButtonsContainer.setVisibility(View.GONE);
		this.viewPager.setVisibility(View.GONE);
		this.devButtonsContainer.setVisibility(View.GONE);
	}

	/**
	 * Updates the dev console "background" container's layout params to move it
	 * to the expected location.
	 */
	@SuppressLint("RtlHardcoded")
	private void updateButtonsContainer(View devConsoleButtonsContainer, View leftButton, View rightButton, View upButton, View downButton, int horizPos, int vertPos) {

		// gravity: left, center, right; top, middle, bottom
		int gravity;
		// The vertical position maps to gravity: 0 is centred vertically, negative values go to
		// the top and positive ones to the bottom.
		if (vertPos == 0) {
			gravity = Gravity.CENTER_VERTICAL;
		} else {
			gravity = (vertPos < 0) ? Gravity.TOP : Gravity.BOTTOM;
		}

		// The side arrows take the same vertical gravity as the container, so they sit at the same
		// edge.
		setViewParentLLVGravity(leftButton, gravity);
		setViewParentLLVGravity(rightButton, gravity);

		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) devConsoleButtonsContainer.getLayoutParams();

		int horizontalGravity = Gravity.CENTER_HORIZONTAL;
		if (horizPos != 0) {
			horizontalGravity = (horizPos < 0) ? Gravity.LEFT : Gravity.RIGHT;
		}

		// Combines vertical and horizontal gravity, e.g. (-1, -1) gives TOP | LEFT and (0, 2)
		// gives BOTTOM | CENTER_HORIZONTAL.
		layoutParams.gravity = gravity | horizontalGravity;

		// Only the bar positions -2 and 2 drop the 48 dp margin on their edge; every other
		// position keeps 48 dp at both top and bottom.
		layoutParams.topMargin = (vertPos <= -2) ? 0 : (int) AndroidUtils.dipToPixels(this.controller.getMainActivity(), 48);
		layoutParams.bottomMargin = (vertPos >= 2) ? 0 : (int) AndroidUtils.dipToPixels(this.controller.getMainActivity(), 48);

		// Update container to hide arrows
		leftButton.setVisibility((vertPos != 0) && (horizPos >= 0) ? View.VISIBLE : View.GONE);
		// Sideways arrows show only off the vertical middle, and only towards a column that
		// exists: at horizontal -1 only right is shown, at 1 only left.
		rightButton.setVisibility((vertPos != 0) && (horizPos <= 0) ? View.VISIBLE : View.GONE);
		upButton.setVisibility((vertPos > -1) && (vertPos < 2) ? View.VISIBLE : View.GONE);
		downButton.setVisibility((vertPos < 1) && (vertPos > -2) ? View.VISIBLE : View.GONE);

		// Applying the params last makes the gravity and margin changes take effect in one layout
		// pass.
		devConsoleButtonsContainer.setLayoutParams(layoutParams);
	}



	/**
	 * Does nothing on kill; the receiver and the collected logs stay until shutDownDevConsole
	 * runs.
	 */
	@Override
	void kill(boolean appGettingKilled) {
		// Nothing to do
	}

	/**
	 * Sets and initialize the Dev Console too.
	 */
	public void startDevConsole() {
		/** Begins the logging system, necessary for the Dev Console */
		OLLLogsManager.LOGS_VERBOSE_LEVEL = 2;

		// Collect received logs in the static list
		OLLLogsManager.LOGS_RECEIVER = new OLLLogsReceiver() {

			@Override
			public void logReceived(LogEntry logEntry) {
				// The receiver only appends under the lock and does no UI work, so it can run on
				// any thread; the lists show new entries only after a refresh.
				synchronized (LOGS_LIST) {
					LOGS_LIST.add(logEntry);
				}
			}
		};

		// The UI must exist before this line, since devButtonsContainer is only assigned during
		// initialisation; only the button container is made visible, and the pager stays hidden
		// until the open button is pressed.
		initUIIfNotInitialized();
		this.devButtonsContainer.setVisibility(View.VISIBLE);
	}
}
