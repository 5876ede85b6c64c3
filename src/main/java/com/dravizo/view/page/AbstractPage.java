package com.dravizo.view.page;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.dravizo.OLLAndroidUtils;
import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.app.AppBranding;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.OLLTextView;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebRoundImageView;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.mainactivity.listener.OLLActivityListener;
import com.dravizo.controller.service.OLLNotificationsManager;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.map.LocationFinderListener;
import com.dravizo.controller.service.schedule.listener.OLLScheduleListener;
import com.dravizo.controller.service.session.listener.OLLSessionManagerListener;
import com.dravizo.controller.service.settings.OLLSettingsListener;
import com.dravizo.model.listener.OLLModelListener;
import com.dravizo.utils.Killable;
import com.dravizo.utils.tuple.Tuple2NN;
import com.dravizo.view.MainView;
import com.dravizo.view.MainViewPagesContainer;
import com.dravizo.view.PageFactory;
import com.dravizo.view.uidatainfo.UITitleSearchInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Base abstract class for application pages
 */
public abstract class AbstractPage {


	/**
	 * duration of the pages animations in milliseconds
	 */
	public static final long PAGE_ANIMATION_DURATION = 300;
	
	/**
	 * No animation
	 */
	protected static final int ANIMATION_NONE = -1;
	
	/**
	 * These values, together with ANIMATION_NONE (-1), are returned by getInAnimation and
	 * getOutAnimation.
	 */
	public static final int ANIMATION_BOTH_PAGES_SLIDE_LEFT = 0;
	public static final int ANIMATION_BOTH_PAGES_SLIDE_RIGHT = 1;
	public static final int ANIMATION_TOP_PAGE_SLIDES_UP = 2;
	public static final int ANIMATION_TOP_PAGE_SLIDES_DOWN = 3;
	public static final int ANIMATION_TOP_PAGE_FADE = 4;
	
	/**
	 * For multi-pane page only
	 * 
	 * NONE: never use multi-pane mode for this page
	 * ALWAYS: always use multi-pane mode for this page (ex: main pages when on tablet)
	 * ON_SUBPAGE_OPEN: use multi-pane mode for this page when there are multiple pages open (ex: subpages in multi-pane mode)
	 */
	public enum MultiPaneMode {
		NONE,
		ALWAYS,
		ON_SUBPAGE_OPEN
	}
	
	
	//we keep a reference to the title search info
	//since it may intercept the back button action
	private UITitleSearchInfo titleSearchInfo = null;
	
	// Page Listeners
	private final List<OLLActivityListener> activityListenerList;
	private final List<OLLSessionManagerListener> sessionManagerListenerList;
	private final List<OLLModelListener> modelListenerList;
	private final List<OLLScheduleListener> scheduleListenerList;
	private final List<OLLSettingsListener> settingsListenerList;
	private final List<Killable> killableResourceList;
	
	/**
	 * Mutex used to enforce the principle that only 1 refreshUI calls are done at any time.
	 * If refreshUI() is called while a refresh is already in progress (refreshUIInProgress == true),
	 * refreshUIQueued is set to true and will trigger another atomic refresh once the current refresh is
	 * done.
	 * This in turn ensures that only 1 refresh is done at any time for each page.
	 */
	private final Object refreshUIMutex = new Object();
	
	/**
	 * The controller
	 */
	public final OLLController controller;
	
	
	/**
	 * If the page has been killed
	 */
	protected boolean killed = false;
	

	// We keep the currently displayed view here.
	// It will be initialized (set to a non-null value) the the 1st time
	// the page view is requested (calls to getView after the 1st one will
	// return this view).
	protected View view = null;
	
	/**
	 * Whether the page is full screen (sub-page overlay)
	 */
	private boolean fullscreen = false;
	
	/**
	 * These stay null until getView runs, and also stay null when the layout lacks them. Every
	 * setter checks for null.
	 */
	private View contextButton;
	private View settingsButton;
	private View searchButton;
	private View editButton;
	private View validateButton;
	private View closeButton = null;
	private View backButton = null;
	/**
	 * For page with text name change capabilities
	 * WARNING: this value is used directly when initializing components,
	 * after that we must refer to titleView as it might be updated.
	 * See getTitleString and setTitleString
	 */
	private String titleString = null;
	private TextView titleView;
	private OLLTextView unreadDotLeft;
	private OLLTextView unreadDotRight;
	private View qrButton;
	private View securityButton;
	private View titleViewContainer;
	private View waitView; //this is the "wait" indicator of the page
	private WebRoundImageView headerAvatarButtonImage;

	
	//The parent
	protected final MainView mainView;
	protected final MainViewPagesContainer parent;

	
	//the list of view on which we try to find the user requested views parented by this page
	private final @NonNull List<View> usedViewsToFindViewsById;
	

	private final PageFactory.AbstractPageParams pageInitialParams;
	
	
	//Constructor without page params
	AbstractPage(@NonNull MainView mainView) {
		this(mainView, null);
	}
	
	//Constructor with page params
	AbstractPage(@NonNull MainView mainView, PageFactory.AbstractPageParams _pageInitialParams) {
		// The page params are null when the one-argument constructor is used.
		pageInitialParams = _pageInitialParams;
		
		this.usedViewsToFindViewsById = new ArrayList<>();
		this.mainView = mainView;
		// controller and parent are read from mainView once and never change.
		controller = this.mainView.getController();
		
		parent = this.mainView.getPagesContainer();
		this.activityListenerList = new ArrayList<OLLActivityListener>();
		this.sessionManagerListenerList = new ArrayList<OLLSessionManagerListener>();
		this.modelListenerList = new ArrayList<OLLModelListener>();
		this.scheduleListenerList = new ArrayList<OLLScheduleListener>();
		this.settingsListenerList = new ArrayList<OLLSettingsListener>();
		this.killableResourceList = new ArrayList<Killable>();
	}
	
	
	// ---------------------------------------------------------------
	// Activity lifecycle relayed methods
	// ---------------------------------------------------------------
	
	/**
	 * Method that gets called just after
	 * this view/fragment is added to MainView
	 */
	public void viewAdded() {}
	
	
	/**
	 * Method that gets called when this instance has been set
	 * as current (will be visible)
	 */
	public void viewDisplayed() {
		
		// Overrides should call super so the notifications viewed on this page are still hidden.
		this.hideViewedNotification();
		
	}
	
	/**
	 * Returns the analytics context of this page
	 */
	public abstract @NonNull OLLAAppContext getAnalyticsCurrentContext();
	
	
	/**
	 * Method that gets called when this instance has been 
	 * set as not being the current view (will not be visible)
	 */
	public void viewRemoved() {
		// Receives this.view as it stands, which is still null if the page was never inflated.
		AndroidUtils.hideSoftKeyboard(controller.getMainActivity(), this.view);
	}
	
	/**
	 * Method that gets called when the view is done
	 * being removed from the view hierarchy
	 * (possibly after the view removed animation)
	 */
	public void viewAnimationRemovalOver() {}
	
	
	
	/**
	 * Returns true if the back button action is intercepted
	 * (by default, by the title search info if there is one)
	 */
	public boolean interceptBackButtonAction() {
		// A title search info set through setTitleSearchInfo gets the back action first.
		if (this.titleSearchInfo != null) {
			return this.titleSearchInfo.interceptBackButtonAction();
		}
		return false;
	}
	
	
	/**
	 * && binds tighter than ||. The page can be closed with the back button when either the close
	 * button or the back button exists and is VISIBLE.
	 */
	public boolean canBeClosedWithBackButton() {
		return this.closeButton != null && this.closeButton.getVisibility() == View.VISIBLE 
				|| (this.backButton != null && this.backButton.getVisibility() == View.VISIBLE);
	}
	
	
	protected abstract int getLayoutID();
	
	
	/**
	 * This method should be overriden to return more accurate
	 * unique page identifiers for multi-page fragment
	 */
	public String getPageUniqueID() {
		// Pages that share a layout get the same id unless they override this.
		return Integer.toString(this.getLayoutID());
	}
	
	
	/**
	 * Whether the page is transparent. By default, it is not.
	 */
	public boolean isTransparent() {
		return false;
	}
	
	
	/**
	 * If backButton is set, we use a fade animation
	 * Else we use a slide up animation
	 * 
	 * Theses animations are used when this page is top page of the stack
	 */
	public int getInAnimation() {
		// backButton is only set during getView, so before inflation, or when the layout has no
		// back button, this returns the slide-up animation.
		if (this.backButton == null) {
			return ANIMATION_TOP_PAGE_SLIDES_UP;
		}
		return ANIMATION_TOP_PAGE_FADE;
	}
	
	
	/**
	 * If backButton is set, we use a fade animation
	 * Else we use a slide down animation
	 */
	public int getOutAnimation() {
		if (this.backButton == null) {
			return ANIMATION_TOP_PAGE_SLIDES_DOWN;
		}
		return ANIMATION_TOP_PAGE_FADE;
	}
	
	/**
	 * Applies the page soft input mode to the activity window.
	 */
	public final void applySoftInputMode() {
		this.controller.getMainActivity().getWindow().setSoftInputMode(this.getSoftInputMode());
	}
	
	/**
	 * A page can override this for soft input mode change when page is opened.
	 * By default, it is SOFT_INPUT_ADJUST_RESIZE
	 * 
	 */
	protected int getSoftInputMode() {
		
		return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
		
	}
	
	
	
	
	
	/**
	 * Returns whether this page is a full size overlay, ie a sub page
	 */
	public boolean isFullScreen() {
		// A page whose layout contains a close button counts as full screen whatever the flag
		// says.
		return this.fullscreen || this.closeButton != null;
	}
	
	
	/**
	 * Returns if the page is full screen AND overrides multipane mode
	 */
	public final boolean isFullScreenAndOverridesMultiPane() {
		return this.isFullScreen() && this.isFullScreenOverridesMultiPane();
	}
	
	
	/**
	 * Sub-classes can override this if they override multi-pane mode
	 */
	protected boolean isFullScreenOverridesMultiPane() {
		return false;
	}
	
	
	/**
	 * Sets whether the page is full screen; when it is not,
	 * the bottom margin leaves room for the tabs container
	 */
	public void setFullScreen(boolean fullscreen) {
		// The flag is always stored, but the margin only changes when the view is already attached
		// and has layout params. Attaching the view later does not reapply the margin here.
		if (this.fullscreen == fullscreen) {
			return;
		}
		this.fullscreen = fullscreen;
		if (this.view != null) {
			if (this.view.getParent() == null) {
				return;
			}
			// The cast assumes the page view sits in a FrameLayout. A parent of another type would
			// throw ClassCastException here.
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.view.getLayoutParams();
			if (layoutParams == null) {
				return;
			}
			// When not full screen, the bottom margin equals the tabs container height, so the
			// page ends above the tabs. When full screen, it is 0.
			layoutParams.bottomMargin = fullscreen ? 0 : (int) controller.getMainActivity().getResources().getDimensionPixelSize(R.dimen.main_view_tabs_container_height);
			this.view.setLayoutParams(layoutParams);
		
		}
	}
	
	
	// Methods
	
	/**
	 * Kills the page: unregisters its listeners and kills its resources.
	 * It MUST call super.kill();
	 */
	public synchronized void kill() {
		// killed is set first, and kill shares the page lock with the add methods and the location
		// callback. A listener or resource added at the same time is either in the lists before
		// the loops run or is rejected afterwards.
		this.killed = true;
		
		for(OLLActivityListener listener : this.activityListenerList) {
			controller.getMainActivity().removeOLLActivityListener(listener);
		}
		
		for(OLLSessionManagerListener listener : this.sessionManagerListenerList) {
			controller.getSessionManager().removeSessionManagerListener(listener);
		}
		
		for(OLLModelListener listener : this.modelListenerList) {
			controller.getModel().removeOLLModelListener(listener);
		}
		
		for(OLLScheduleListener listener : this.scheduleListenerList) {
			controller.getScheduleManager().removeScheduleListener(listener);
		}
		
		for(OLLSettingsListener listener : this.settingsListenerList) {
			controller.getSettingsManager().removeOLLSettingsListener(listener);
		}
	
		
		// Killable resources are killed after every listener has been unregistered.
		for(Killable killable : this.killableResourceList) {
			killable.kill();
		}
	}

	/**
	 * Returns whether this instance has been killed
	 */
	public boolean isKilled() {
		return this.killed;
	}
	
	
	/**
	 * Method used to initialize all components in the page in one
	 * single method
	 */
	protected abstract void initComponents(View view);
	

	
	/**
	 * The view is inflated only once, and later calls return the same instance. The root is added
	 * to the lookup list before any init, so findViewById works inside initComponents.
	 */
	public final View getView() {
		if (this.view == null) {
			// this.view must be assigned before initCommonComponents, because getTitleString reads
			// the context from this.view.
			this.view = this.controller.getMainActivity().getLayoutInflater().inflate(this.getLayoutID(), null);
			this.usedViewsToFindViewsById.add(this.view);
			// The flag lets closeSubPage detect a close request made while components are still
			// being built.
			isCallingInitComponents = true;
			// Header fields such as the buttons, titleView and waitView are set here, before the
			// subclass's initComponents runs. A subclass can therefore use the header setters from
			// inside initComponents.
			this.initCommonComponents(this.view);
			this.initComponents(this.view);
			
			isCallingInitComponents = false;
			AndroidUtils.createDummyInterceptingClickListener(this.view);
		}
		return this.view;
	}
	
	//used to check if user is trying to close the page during initComponents, which would end up with undesirable results:
	//the page gets closed (and killed), but then continue creating views for a page that is no longer open.
	private boolean isCallingInitComponents = false;
	
	
	/**
	 * Initialize the header common components
	 */
	protected final void initCommonComponents(View view) {
		//init the title
		this.titleViewContainer = view.findViewById(R.id.component_header_container);
		// All header views are optional, and each one found as null is simply skipped.
		if(this.titleViewContainer != null) {
			this.titleViewContainer.setBackgroundColor(AppBranding.getBrandingColorForTitleBar(this.controller.getMainActivity()));
		}
		this.titleView = (TextView) view.findViewById(R.id.header_title_textview);
		if (this.titleView != null) {
			String titleString = getTitleString();
			if (titleString != null) {
				this.titleView.setText(titleString);
			}
		}
		// The wait view is only assigned when the layout has one. Otherwise setWaitViewVisible
		// does nothing.
		View waitView = view.findViewById(R.id.page_wait_component);
		if(waitView != null) {
			this.waitView = waitView;
		}
		
		//init header buttons listeners
		initHeaderButtonListeners(view);
		
	}
	
	private void initHeaderButtonListeners(View view) {
		//init back button listener
		this.backButton = view.findViewById(R.id.header_back_button);
		if (this.backButton != null) {
			this.backButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.BACK_CLOSE_BUTTON) {
				
				@Override
				public void onClickImpl(View view, OLLAUIActionListenerCallback callback) {
					actionBackButton(callback);
				}
			});
		}
		
		//init close button listener
		this.closeButton = view.findViewById(R.id.header_close_button);
		if (this.closeButton != null) {
			this.closeButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.BACK_CLOSE_BUTTON) {
				
				@Override
				public void onClickImpl(View view, OLLAUIActionListenerCallback callback) {
					actionCloseButton(callback);
				}
			});
		}
		
		//init edit button listener
		this.editButton = view.findViewById(R.id.header_edit_button);
		if (this.editButton != null) {
			this.editButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.EDIT_HEADER_BUTTON) {
				
				@Override
				public void onClickImpl(View view, OLLAUIActionListenerCallback callback) {
					actionEditButton(callback);
				}
			});
		}
		//init settings button listener
		this.settingsButton = view.findViewById(R.id.header_settings_button);
		if (this.settingsButton != null) {
			this.settingsButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.SETTINGS_BUTTON) {
				
				@Override
				public void onClickImpl(View view, OLLAUIActionListenerCallback callback) {
					actionSettingsButton(callback);
				}
			});
		}

		//init share button listener
		//share button has no global view variable
		View shareButton = view.findViewById(R.id.header_share_button);
		if (shareButton != null) {
			shareButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.SHARE_BUTTON) {
				
				@Override
				public void onClickImpl(View view, OLLAUIActionListenerCallback callback) {
					actionShareButton(callback);
				}
			});
		}
		
		//init validate button listener
		this.validateButton = view.findViewById(R.id.header_validate_button);
		if (this.validateButton != null) {
			this.validateButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.SAVE_BUTTON) {
				
				@Override
				public void onClickImpl(View view, OLLAUIActionListenerCallback callback) {
					actionValidateButton(callback);
				}
			});
		}

		this.contextButton = view.findViewById(R.id.header_context_button);
		if (this.contextButton != null) {
			this.contextButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.MORE_OPTIONS_TOP) {
				
				@Override
				public void onClickImpl(View view, OLLAUIActionListenerCallback callback) {
					actionContextButton(callback);
				}
			});
		}
		
		//init search button listener
		this.searchButton = view.findViewById(R.id.header_search_button);
		if (this.searchButton != null) {
			this.searchButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.SEARCH_HEADER_BUTTON) {
				
				@Override
				public void onClickImpl(View view, OLLAUIActionListenerCallback callback) {
					actionSearchButton(callback);
				}
			});
		}
		
		//init add button listener
		View addButton = view.findViewById(R.id.header_add_button);
		if (addButton != null) {
			addButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.ADD_BUTTON) {
				
				@Override
				public void onClickImpl(View view, OLLAUIActionListenerCallback callback) {
					actionAddButton(callback);
				}
			});
		}
		
		//init help button listener
		View helpButton = view.findViewById(R.id.header_help_button);
		if (helpButton != null) {
			helpButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.HELP) {
				
				@Override
				public void onClickImpl(View view, OLLAUIActionListenerCallback callback) {
					actionHelpButton(callback);
				}
			});
		}
		
		//init skip text button listener
		View skipTextButton = view.findViewById(R.id.header_skip_text_button);
		if (skipTextButton != null) {
			skipTextButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.SKIP) {
				
				@Override
				public void onClickImpl(View view, OLLAUIActionListenerCallback callback) {
					actionSkipTextButton(callback);
				}
			});
		}
		
		//init unread dots
		this.unreadDotLeft = (OLLTextView) view.findViewById(R.id.header_unread_dot_left);
		this.unreadDotRight = (OLLTextView) view.findViewById(R.id.header_unread_dot_right);

		//init qr button listener
		this.qrButton = view.findViewById(R.id.header_qr_button);
		if (this.qrButton != null) {
			this.qrButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.HEADER_QR) {
				
				@Override
				public void onClickImpl(View view, OLLAUIActionListenerCallback callback) {
					actionQRButton(callback);
				}
			});
		}
		
		//init security button listener
		this.securityButton = view.findViewById(R.id.header_security_button);
		if (this.securityButton != null) {
			this.securityButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.HEADER_SECURITY) {
				
				@Override
				public void onClickImpl(View view, OLLAUIActionListenerCallback callback) {
					actionSecurityButton(callback);
				}
			});
		}
		
		//init avatar button listener
		ViewGroup avatarButton = (ViewGroup) view.findViewById(R.id.header_avatar_button);
		// The avatar is wired only when the container has at least one child, and that first child
		// must be a WebRoundImageView. Otherwise no click listener is set and
		// setHeaderAvatarButtonImage does nothing.
		if (avatarButton != null && avatarButton.getChildCount() > 0) {
			avatarButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.HEADER_AVATAR) {
				
				@Override
				public void onClickImpl(View view, OLLAUIActionListenerCallback callback) {
					actionAvatarButton(callback);
				}
			});
			this.headerAvatarButtonImage = (WebRoundImageView) avatarButton.getChildAt(0);
		}
		
	}
	
	
	/**
	 * Returns the title string, can be null.
	 * This is the string that will appear in the title component
	 * if there is one
	 */
	protected String getTitleString() {
		if (this.titleString == null) {
			//the title string was not specified
			
			int titleId = this.getTitleStringResId();
			if (titleId == -1) {
				//the page does not have a title
				return null;
			}
			//we get the title from the title id
			return this.view.getContext().getString(titleId);
		}
		return this.titleString;
	}
	
	/**
	 * Method called to get the desired page name id
	 * Page authors should override this method if their page
	 * has a title component
	 */
	protected int getTitleStringResId() {
		return -1;
	}
	
	
	/**
	 * Returns the title string TextView or null if this page does not support it.
	 * WARNING: this view might be updated in the title string changes during the life of the page
	 */
	public @Nullable TextView getTitleView() {
		return this.titleView;
	}
	
	/**
	 * Sets the page title string (overrides the page title string resource id if it has been set).
	 * titleString can be null, in which case the page title string resource id is used.
	 */
	public void setTitleString(String titleString) {
		// This only stores the value, which initCommonComponents reads once. After the view
		// exists, use setTitleComponentText to change the displayed text.
		this.titleString = titleString;
	}
	
	/**
	 * Sets the the text of the title component
	 */
	public final void setTitleComponentText(String _text) {
		// The null check happens before posting, so a page without a title component never queues
		// work.
		if (this.titleView == null) {
			return;
		}
		
		this.controller.getMainActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				AbstractPage.this.titleView.setText(_text);
			}
		});
	}
	
	public void setHeaderAvatarButtonImage(@Nullable String bitmapUrl) {
		// Unlike the other header setters, this calls the image view directly and does not go
		// through runOnUiThread.
		if (this.headerAvatarButtonImage == null) {
			return;
		}
		this.headerAvatarButtonImage.setBitmapUrl(bitmapUrl);
	}
	
	/**
	 * Sets the text of the title component from a string resource
	 */
	protected final void setTitleComponentText(final int _titleResId) {
		// This posts to the UI thread, and the String overload posts again. On the UI thread,
		// runOnUiThread runs at once, so the text is set within the same task. When titleView is
		// null, the String overload returns without doing anything.
		this.controller.getMainActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				AbstractPage.this.setTitleComponentText(AbstractPage.this.controller.getMainActivity().getResources().getText(_titleResId).toString());
			}
		});
	}
	
	
	
	protected final void setTitleComponentBackgroundColor(final int _backgroundColor) {
		if (this.titleViewContainer == null) {
			return;
		}
		this.controller.getMainActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				AbstractPage.this.titleViewContainer.setBackgroundColor(_backgroundColor);
			}
		});

		
	}
	
	
	/**
	 * Opening is posted to the UI thread, so the new page opens later and not before this method
	 * returns.
	 */
	public final void openPage(final AbstractPage _page) {
		this.controller.getMainActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				AbstractPage.this.parent.openPage(_page);
			}
		});
	}

	// Asks the parent to close this subPage
	public void closeSubPage() {
		// This only logs a stack trace. The close request is still posted below.
		if(this.isCallingInitComponents) {
			new RuntimeException("Attempting to close the page during initComponents! This will lead to buggy page behavior and you will not be able to close the page anymore!").printStackTrace();
		}
		this.controller.getMainActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				AbstractPage.this.parent.closeSubPage(AbstractPage.this);
			}
		});
	}
	
		
	//Close the sub page because of a http request with given errorCode
	protected void closeSubPageWithHttpErrorCode (@Nullable Integer httpErrorCode) {
		// The close is posted first. Only a 404 code adds a toast; null or any other code just
		// closes the page.
		this.closeSubPage();
		if(httpErrorCode == null) {
			return;
		}
		
		
		if(httpErrorCode == 404) {
			//show a message saying the content is no longer available
			AndroidUtils.showShortToastMessage(this.controller.getMainActivity(), R.string.error_message_content_no_longer_available);
		}
		
	}
	
	
	// Asks the parent to close this subPage without any animation
	public void closeSubPageWithoutAnimation() {
		
		this.controller.getMainActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				AbstractPage.this.parent.closeSubPageWithoutAnimation(AbstractPage.this);
			}
		});
		
	}

	/**
	 * This gets called when the context button is clicked
	 */
 	protected void actionContextButton(OLLAUIActionListenerCallback callback) {
	}
 	
 	
 	/**
	 * This gets called when the edit button is clicked 
	 */
 	protected void actionEditButton(OLLAUIActionListenerCallback callback) {
 		
	}


	/**
	 * This gets called when the security button is clicked 
	 */
 	protected void actionSecurityButton(OLLAUIActionListenerCallback callback) {
 		
	}

 	
 	/**
	 * This gets called when the qr button is clicked 
	 */
 	protected void actionQRButton(OLLAUIActionListenerCallback callback) {
 		
	}

 	/**
	 * This gets called when the back button is clicked 
	 */
	void actionBackButton(OLLAUIActionListenerCallback callback) {
		
	}
	
	
	/**
	 * This gets called when the close button is clicked 
	 */
	void actionCloseButton(OLLAUIActionListenerCallback callback) {
		
	}
	

	/**
	 * This gets called when the settings button is clicked 
	 */
	protected void actionSettingsButton(OLLAUIActionListenerCallback callback) {
		
	}
	
	/**
	 * This gets called when the share button is clicked 
	 */
	protected void actionShareButton(OLLAUIActionListenerCallback callback) {
		
	}

	
	/**
	 * This gets called when the validate button is clicked 
	 * 
	 */
	protected void actionValidateButton(OLLAUIActionListenerCallback callback) {
		
	}
	
	
	
	/**
	 * This gets called when the search button is clicked 
	 */
	protected void actionSearchButton(OLLAUIActionListenerCallback callback) {
		
	}
	
	
	/**
	 * This gets called when the add button is clicked 
	 */
	protected void actionAddButton(OLLAUIActionListenerCallback callback) {
		
	}
	
	
	/**
	 * This gets called when the help button is clicked 
	 */
	protected void actionHelpButton(OLLAUIActionListenerCallback callback) {
		
	}

	
 	/**
	 * This gets called when the skip text button is clicked
	 */
	protected void actionSkipTextButton(OLLAUIActionListenerCallback callback) {
		
	}
	
	/**
 	 * This gets called when the avatar button is clicked
 	 */
	protected void actionAvatarButton(OLLAUIActionListenerCallback callback) {
		
	}
	


	
	
    /**
     * Views are searched in the order they were added, with the page root first, and the first
     * match wins. The cast is unchecked, so a wrong T fails with ClassCastException where the
     * result is used. The method returns null when no view has the id.
     */
    public <T extends View> T findViewById(int id) {
        for (View view : usedViewsToFindViewsById) {
            View view1 = view.findViewById(id);
            if (view1 != null) {
                return (T) view1;
            }
        }
        return null;
    }
	
	
	private static void setViewVisible(@NonNull OLLController controller, @Nullable final View _view, final int _visibilty) {
		
		if (_view == null) {
			return;
		}
		
		// Visibility is always changed through the UI thread, so the setters can be called from
		// any thread.
		controller.getMainActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				_view.setVisibility(_visibilty);
			}
		});

	}
	
	private static void setViewEnabled(@NonNull OLLController controller, @Nullable final View _view, final boolean _enabled) {
		
		if (_view == null) {
			return;
		}
		
		controller.getMainActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				_view.setEnabled(_enabled);
			}
		});
		
	}
	
	private static void setViewVisible(@NonNull OLLController controller, @Nullable View _view, boolean visible) {
		// false maps to GONE, not INVISIBLE, so a hidden button frees its layout space.
		setViewVisible(controller, _view, visible ? View.VISIBLE : View.GONE);
	}
	
	protected void setBackButtonVisibility(int visibility) {
		setViewVisible(this.controller, this.backButton, visibility);
	}
	
	protected void setEditButtonVisible(boolean visible) {
		setViewVisible(this.controller, this.editButton, visible);
	}
	
	protected void setContextButtonVisible(boolean visible) {
		setViewVisible(this.controller, this.contextButton, visible);
	}
	
	protected void setQRButtonVisible(boolean visible) {
		setViewVisible(this.controller, this.qrButton, visible);
	}

	protected void setSecurityButtonVisible(boolean visible) {
		setViewVisible(this.controller, this.securityButton, visible);
	}
	
	public void setSettingsButtonVisible(boolean visible) {
		setViewVisible(this.controller, this.settingsButton, visible);
	}
	
	protected void setSearchButtonVisible(boolean visible) {
		setViewVisible(this.controller, this.searchButton, visible);
	}
	
	
	protected void setValidateButtonVisible(boolean visible) {
		setViewVisible(this.controller, this.validateButton, visible);
	}
	
	protected void setValidateButtonEnabled(boolean enabled) {
		setViewEnabled(this.controller, this.validateButton, enabled);
	}

	
	protected void setUnreadDotLeftCounter(int value) {
		setCounterViewValue(this.unreadDotLeft, value);
	}
	protected void setUnreadDotRightCounter(int value) {
		setCounterViewValue(this.unreadDotRight, value);
	}
	
	
	private void setCounterViewValue(@Nullable final OLLTextView _counterView, final int _value) {
		if (_counterView == null) {
			return;
		}
		// A value of zero or less hides the counter and leaves its text unchanged. The text is
		// posted before the visibility change, so a counter never appears with stale text.
		final boolean visible = _value > 0;
		
		if (visible) {
			this.controller.getMainActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					_counterView.setText(AndroidUtils.getUnreadCounter2DigitStrings(_value));
				}
			});
		}
		setViewVisible(this.controller, _counterView, visible);
	}
	
	
	/**
	 * Shows or hides the wait view of the page.
	 */
	public void setWaitViewVisible(boolean visible) {
		setViewVisible(this.controller, this.waitView, visible);
	}
	
	
	/**
	 * Adds an Activity Listener to this page.
	 */
	public synchronized void addActivityListener(OLLActivityListener listener) {
		// After kill, the listener is neither kept nor registered. This keeps kill's removal loops
		// complete.
		if (this.killed) {
			return;
		}
		this.activityListenerList.add(listener);
		this.controller.getMainActivity().addOLLActivityListener(listener);
	}
	
	public synchronized void addSessionManagerListener(OLLSessionManagerListener listener) {
		if (this.killed) {
			return;
		}
		this.sessionManagerListenerList.add(listener);
		this.controller.getSessionManager().addSessionManagerListener(listener);
	}
	

	public synchronized void addModelListener(OLLModelListener listener) {
		if (this.killed) {
			return;
		}
		this.modelListenerList.add(listener);
		this.controller.getModel().addOLLModelListener(listener);
	}
	
	
	public synchronized void addScheduleListener(OLLScheduleListener listener) {
		if (this.killed) {
			return;
		}
		this.scheduleListenerList.add(listener);
		this.controller.getScheduleManager().addScheduleListener(listener);
	}

	
	public synchronized void addSettingsListener(OLLSettingsListener listener) {
		if (this.killed) {
			return;
		}
		this.settingsListenerList.add(listener);
		this.controller.getSettingsManager().addOLLSettingsListener(listener);
	}

	public synchronized void addKillableResource(@Nullable Killable k) {
		if (k == null) {
			return;
		}
		
		// A resource added after the page was killed is killed at once instead of being stored, so
		// it never outlives the page.
		if (this.killed) {
			k.kill();
		} else {
			this.killableResourceList.add(k);
		}
	}
	
	/**
	 * This methods handles refresh concurrency issues and should be
	 * called instead of refreshUIImpl by the code
	 */
	public void refreshUI() {
		// Only one refresh runs at a time. A call made while one is running only sets
		// refreshUIQueued and returns, so later calls are merged into a single follow-up refresh.
		synchronized (this.refreshUIMutex) {
			if (this.refreshUIInProgress) {
				this.refreshUIQueued = true;
				return;
			} else {
				this.refreshUIInProgress = true;
			}
		}
		
		// The end runnable clears the in-progress flag and replays at most one queued refresh.
		// Calling refreshUIImpl(this) again hands the same runnable to the next pass, so the chain
		// continues until no call arrives during a pass. For example, three refreshUI() calls
		// during one running pass cause exactly one extra pass, not three.
		refreshUIImpl(new Runnable() {
			
			@Override
			public void run() {
				// The flags are read and reset under the mutex, but refreshUIImpl is called
				// outside it. This keeps refreshUI() callers from blocking while a pass runs.
				boolean refreshAgain = false;
				synchronized (AbstractPage.this.refreshUIMutex) {
					AbstractPage.this.refreshUIInProgress = false;
					if (AbstractPage.this.refreshUIQueued) {
						refreshAgain = true;
						AbstractPage.this.refreshUIQueued = false;
					}
				}
				if (refreshAgain) {
					refreshUIImpl(this);
				}
			}
		});
	}
	

	//pending refresh UI that are going to occurs after the current one is over 
	//MUST only be accessed from synchronized (refreshUIMutex)
	private boolean refreshUIInProgress = false;
	/**
	 * Both flags must only be accessed while holding refreshUIMutex.
	 */
	private boolean refreshUIQueued = false;

	
	/**
	 * Runs refreshUIRun() on the UI thread, then the given end runnable.
	 */
	protected void refreshUIImpl(final Runnable refreshEndRunnable) {
		// An override must run refreshEndRunnable exactly once. If it is never run,
		// refreshUIInProgress stays true and every later refreshUI() call is only queued, so the
		// page never refreshes again.
		this.controller.getMainActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				refreshUIRun();
				refreshEndRunnable.run();
			}
		});
	}
	
	
	/**
	 * This gets called during refreshUI (which happens on the UI Thread)
	 * Subclasses should override this method to refresh their view
	 */
	protected void refreshUIRun() {}

	
	/**
	 * Extra views are searched after the page root, so ids found in the root win.
	 */
	protected void addViewToFindViewsById(@Nullable View view) {
		if (view == null) {
			return;
		}
		this.usedViewsToFindViewsById.add(view);
	}
	
	
	protected void addLocationListener(LocationFinderListener _locationGetter, final @Nullable GoogleMap _googleMap) {
		
		this.controller.getMainActivity().getPermissionsManager().runActionWithPermission(1, false, new Runnable() {
			
			@Override
			public void run() {
				// Permission may be granted after the page has closed. Holding the page lock and
				// checking killed prevents map and location setup from running on a dead page, and
				// prevents it from interleaving with kill.
				synchronized (AbstractPage.this) {
					if (AbstractPage.this.killed) {
						return;
					}
					
					if (_googleMap != null) {
						OLLAndroidUtils.enableGoogleMapLocation(AbstractPage.this.controller.getMainActivity(), _googleMap);
					}
					
					// Any failure to start location updates is only printed. The page stays open
					// and no listener is added to the page's lists.
					try {
						AbstractPage.this.controller.getMainActivity().getService().getMapManager().requestLocationUpdates(2, _locationGetter);
					} catch (Throwable t) {
						t.printStackTrace();
					}
					
				}
				
			}
		}, null);
		
	}



	public void setTitleSearchInfo(UITitleSearchInfo titleSearchInfo) {
		this.titleSearchInfo = titleSearchInfo;
	}
	

	private void hideViewedNotification() {
		// Subclasses fill the list. Each tag's enum name and sub-tag are passed to the
		// notifications manager.
		List<Tuple2NN<OLLNotificationsManager.NotificationsTag, Integer>> list = new ArrayList<Tuple2NN<OLLNotificationsManager.NotificationsTag, Integer>>();
		this.getViewedNotification(list);
		for(Tuple2NN<OLLNotificationsManager.NotificationsTag, Integer> tuple : list) {
			OLLNotificationsManager.NotificationsTag tag = tuple.get1();
			Integer appSubTag = tuple.get2();
			OLLNotificationsManager.hideNotification(this.controller.getMainActivity().getService(), tag.name(), appSubTag);
		}
		
	}

	/**
	 * Fill the 'list' with the notifications that are viewed on the page call
	 */
	protected void getViewedNotification(List<Tuple2NN<OLLNotificationsManager.NotificationsTag, Integer>> list) {}


	public PageFactory.AbstractPageParams getPageParams() {
		return this.pageInitialParams;
	}


	public MultiPaneMode getMultiPaneMode() {
		//by default, we use no multi pane mode
		return MultiPaneMode.NONE;
	}
	

	
}
