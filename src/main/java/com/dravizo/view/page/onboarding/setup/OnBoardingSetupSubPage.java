/*
 * Runs the full-screen onboarding questionnaire. It loads persona attributes from the webservice
 * and builds one setup handler per askable attribute as pages of a non-swipeable pager, adding a
 * profile-picture step first when the user has no avatar. A counter, progress bar and back button
 * follow the current page. When the last handler moves forward, a chain of callbacks uploads the
 * chosen picture, links it to the user, sends the collected answers, reloads the user and only
 * then closes the page. Any failed step just hides the wait view and leaves the page open.
 */
package com.dravizo.view.page.onboarding.setup;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnPageChangeListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.OLLHorizontalProgressBar;
import com.dravizo.androidutils.view.uicomponents.tabview.OLLViewPagerWrapper;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.analytics.OLLABackgroundEvent;
import com.dravizo.studentlifemobileapi.resource.PersonaAttribute;
import com.dravizo.studentlifemobileapi.resource.UploadedImage;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Callback;
import com.dravizo.utils.tuple.Tuple2NN;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;

import java.util.ArrayList;
import java.util.List;

public class OnBoardingSetupSubPage extends AbstractSubPage {

	private TextView counterTextView;
	private OLLHorizontalProgressBar progressBar;
	private OLLViewPagerWrapper viewPagerWrapper;
	
	
	/**
	 * Pairs of attribute id and handler, in the same order the handlers added their views to the
	 * pager, so a pager index is also an index into this list. The profile-picture step uses key
	 * -1, which the final upload skips because only keys above zero are sent.
	 */
	private ArrayList<Tuple2NN<Integer, AbstractSetupHandler>> setupHandlers;
	
	
	/**
	 * Kept separately so the closing chain can read the chosen picture; it stays null when the
	 * current user already has an avatar.
	 */
	@Nullable
	private SetupProfilePictureHandler profilePictureHandler;
	
	
	
	
	public OnBoardingSetupSubPage(@NonNull MainView mainView) {
		super(mainView);
	}

	
	@Override
	public boolean isFullScreen() {
		return true;
	}

	@Override
	protected boolean isFullScreenOverridesMultiPane() {
		return true;
	}

	@Override
	public boolean canBeClosedWithBackButton() {
		return false;
	}
	
	@Override
	public void viewDisplayed() {
		super.viewDisplayed();
		this.refreshUI();
	}
	
	@Override
	protected int getLayoutID() {
		return R.layout.subpage_onboarding_setup;
	}
	
	@Override
	public int getOutAnimation() {
		return ANIMATION_TOP_PAGE_SLIDES_DOWN;
	}
	
	@Override
	protected int getSoftInputMode() {
		//on short screens the window pans with the keyboard, otherwise it is resized
		if (this.controller.getMainActivity().getWindow().getDecorView().getMeasuredHeight() < AndroidUtils.dipToPixels(this.controller.getMainActivity(), 448.0F)) {
			return LayoutParams.SOFT_INPUT_ADJUST_PAN;
		}
		return LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
	}
	
	@Override
	protected void initComponents(View containerView) {
		this.progressBar = (OLLHorizontalProgressBar) containerView.findViewById(R.id.header_onboarding_setup_horizontal_progressbar);
		this.counterTextView = (TextView) containerView.findViewById(R.id.header_onboarding_setup_counter_textview);
		this.viewPagerWrapper = (OLLViewPagerWrapper) containerView.findViewById(R.id.subpage_onboarding_setup_viewpager);
		// Swiping is off, so pages change only through the handlers' next and back actions, which
		// also drive the counter updates and the closing logic.
		this.viewPagerWrapper.setSwipeable(false);
		this.setupHandlers = new ArrayList<Tuple2NN<Integer, AbstractSetupHandler>>();
		
		// On every page change, the counter views are refreshed and the newly shown handler can
		// react; the lookup by position relies on the list order and the pager order matching.
		this.viewPagerWrapper.setOnPageChangeListener(new OLLAOnPageChangeListener(this.viewPagerWrapper) {
			@Override
			protected void onPageChangedImpl(int postion) {
				super.onPageChangedImpl(postion);
				updateCounterViewsRun();
				setupHandlers.get(postion).get2().onAnimatedTo();
			}
		});
		
		//this method will populate the viewpager with the correct handlers
		this.refreshUI();
	}
	
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.ONBOARDING_SETUP;
	}
	
	@Override
	protected void actionBackButton(OLLAUIActionListenerCallback callback) {
		this.interceptBackButtonAction();
	}
	
	/**
	 * While not on the first page, the current handler steps the pager back one page and the press
	 * is consumed; on the first page false is returned so the press is not consumed here. Before
	 * initComponents has run there is no pager, and the press is consumed without doing anything.
	 */
	@Override
	public boolean interceptBackButtonAction() {
		if (this.viewPagerWrapper == null) {
			return true;
		}
		
		int currentIndex = this.viewPagerWrapper.getCurrentPageByIndex();
		if (currentIndex > 0) {
			this.setupHandlers.get(currentIndex).get2().animateToPrevious();
			this.updateCounterViewsRun();
			return true;
		}
		
		return false;
	}
	
	@Override
	public void closeSubPage() {
		// Recorded on every close, including when there were no questions to ask.
		this.controller.getAnalyticsManager().recordNewBackgroundEvent(OLLABackgroundEvent.USER_ONBOARDING_SETUP_COMPLETED);
		super.closeSubPage();
	}
	
	
	/**
	 * Prevents building the handlers twice, since refreshUI runs both from initComponents and
	 * again from viewDisplayed.
	 */
	private boolean resourceLoaded = false;
	
	/**
	 * Attributes with value_type 2 need at least one choice and those with value_type 3 need
	 * MINIMUM_CHOICES_COUNT choices, otherwise they are skipped; any other value type gets no
	 * page. Each handler is an anonymous subclass whose animateToNext also checks whether it was
	 * the last page.
	 */
	private void refreshUIRun(@NonNull List<PersonaAttribute> personaAttributes) {
		if (this.resourceLoaded) {
			return;
		}
		this.resourceLoaded = true;
		this.setWaitViewVisible(false);
		
		User currentUser = this.controller.getSessionManager().getCurrentUser();
		// A missing session user is treated like a user without an avatar, so the picture step is
		// asked first.
		if ((currentUser == null) || (!currentUser.has_avatar)) {
			this.profilePictureHandler = new SetupProfilePictureHandler(this.mainView, this, this.viewPagerWrapper) {
				@Override
				void animateToNext() {
					super.animateToNext();
					closePageIfLastHandler(this);
				}
			};
			this.setupHandlers.add(new Tuple2NN<Integer, AbstractSetupHandler>(-1, this.profilePictureHandler));
		}
		
		for (final PersonaAttribute personal : personaAttributes) {
			if (personal.value_type == 2) {
				if (personal.choices.size() <= 0) {
					continue;
				}
				this.setupHandlers.add(new Tuple2NN<Integer, AbstractSetupHandler>(personal.id, new PersonaAttributeSingleChoiceHandler(this.mainView, this, this.viewPagerWrapper, personal.display_text, personal.choices) {
					@Override
					void animateToNext() {
						super.animateToNext();
						closePageIfLastHandler(this);
					}
				}));
				
			} else if (personal.value_type == 1) {
				this.setupHandlers.add(new Tuple2NN<Integer, AbstractSetupHandler>(personal.id, new PersonaAttributeTextInputHandler(this.mainView, this, this.viewPagerWrapper, personal.display_text) {
					@Override
					void animateToNext() {
						super.animateToNext();
						closePageIfLastHandler(this);
					}
				}));
				
			} else if (personal.value_type == 3) {
				if (personal.choices.size() < PersonaAttributeMultiChoiceHandler.MINIMUM_CHOICES_COUNT) {
					continue;
				}
				this.setupHandlers.add(new Tuple2NN<Integer, AbstractSetupHandler>(personal.id, new PersonaAttributeMultiChoiceHandler(this.mainView, this, this.viewPagerWrapper, personal.choices) {
					@Override
					void animateToNext() {
						super.animateToNext();
						closePageIfLastHandler(this);
					}
				}));
			}
		}
		
		//there is no question to ask, close the page
		if (this.setupHandlers.size() < 1) {
			this.closeSubPage();
		} else {
			// Only the final handler switches to its last-page state; with three handlers, the one
			// at index 2 gets setLastState.
			this.setupHandlers.get(this.setupHandlers.size() - 1).get2().setLastState();
			this.updateCounterViewsRun();
		}
	}
	
	
	/**
	 * Converts the zero-based pager index into a one-based page number. On index 0 of 4 pages the
	 * counter is formatted with 1 and 4, the progress bar gets 0.25 and the back button is hidden;
	 * index 3 gives 1.0 and a visible back button.
	 */
	private void updateCounterViewsRun() {
		int currentPage = this.viewPagerWrapper.getCurrentPageByIndex() + 1;
		int pageCount = this.viewPagerWrapper.getPagesCount();
		
		//update counter
		this.counterTextView.setText(this.controller.getMainActivity().getString(R.string.x_of_y, currentPage, pageCount));
		
		//update progress bar
		this.progressBar.setProgress(currentPage / (float) pageCount);
		
		//update navbutton back visibility
		this.setBackButtonVisibility(currentPage <= 1 ? View.INVISIBLE : View.VISIBLE);
	}
	
	
	
	@Override
	protected void refreshUIImpl(final Runnable refreshEndRunnable) {
		// The attributes arrive asynchronously. A null result ends the refresh without building
		// pages, while a list is handed to the UI thread because building handlers creates and
		// attaches views.
		this.controller.getWebserviceAPISubController().getPersonaAttributes(new Callback<List<PersonaAttribute>>() {
			
			@Override
			public void result(@Nullable final List<PersonaAttribute> personalAttributes) {
				if (personalAttributes == null) {
					refreshEndRunnable.run();
					return;
				}
				controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						refreshUIRun(personalAttributes);
					}
				});
			}
		});
	}
	
	
	
	
	/**
	 * Called after a handler has already advanced the pager; nothing happens unless that handler
	 * is, by identity, the one stored last. The wait view stays shown for the whole closing chain,
	 * and each failure path hides it again.
	 */
	private void closePageIfLastHandler(@NonNull AbstractSetupHandler<?> handler) {
		//if this is not the last handler
		AbstractSetupHandler<?> lastHandler = this.setupHandlers.get(this.setupHandlers.size() - 1).get2();
		if (handler != lastHandler) {
			return;
		}
		
		//if it is the last handler, close the page
		this.setWaitViewVisible(true);
		
		this.closingActionUploadProfilePicture();
	}
	
	//this method will either upload the profile picture and then execute
	//closingActionPutUserProfilePicture, or will execute closingActionPutUserProfilePicture
	private void closingActionUploadProfilePicture() {
		// With no picture step, or no picture chosen, the chain goes straight to sending the
		// attributes.
		if ((this.profilePictureHandler == null) || (this.profilePictureHandler.getSelectedValue() == null)) {
			//no profile picture to post
			this.closingActionPutUserProfilePicture(null);
			return;
		}
		
		this.controller.getWebserviceAPISubController().postImage(3, this.profilePictureHandler.getSelectedValue(), 2, new PostRequestCallBack<UploadedImage>() {
			@Override
			protected void requestResult(@Nullable final UploadedImage image) {
				// An upload failure stops the chain with the page still open, so pressing next on
				// the last page starts the chain again from the upload.
				if (image == null) {
					OnBoardingSetupSubPage.this.setWaitViewVisible(false);
					return;
				}
				
				OnBoardingSetupSubPage.this.closingActionPutUserProfilePicture(image);
			}
		});
	}
	
	//link the picture to the current user
	private void closingActionPutUserProfilePicture(@Nullable UploadedImage uploadedImage) {
		if (uploadedImage == null) {
			this.closingActionPutUserPersonaAttributes();
			return;
		}
		
		this.controller.getWebserviceAPISubController().putCurrentUserProfilePicture(uploadedImage.image_url, uploadedImage.image_thumb_url, new PutRequestCallBack<User>() {
			@Override
			protected void requestResult(@Nullable User result) {
				if (result == null) {
					OnBoardingSetupSubPage.this.setWaitViewVisible(false);
					return;
				}
				
				OnBoardingSetupSubPage.this.closingActionPutUserPersonaAttributes();
			}
		});
	}
	
	//execute the last step, set the persona attributes for the current user
	private void closingActionPutUserPersonaAttributes() {
		List personaAttributeData = new ArrayList();
		
		for (Tuple2NN<Integer, AbstractSetupHandler> entry : this.setupHandlers) {
			// Skips the picture entry (key -1) and any attribute without an answer, so only
			// answered attributes are sent as (id, value) pairs; a multi-choice answer is the
			// handler's own list of strings.
			if (entry.get1() <= 0) {
				continue;
			}
			Object selectedValues = entry.get2().getSelectedValue();
			if (selectedValues == null) {
				continue;
			}
			personaAttributeData.add(new Tuple2NN<Integer, Object>(entry.get1(), selectedValues));
		}
		
		
		this.controller.getWebserviceAPISubController().setCurrentUserPersonaAttributeData(personaAttributeData, new Callback<Boolean>() {
			@Override
			public void result(@Nullable Boolean result) {
				// A null or false result is treated as a failure.
				if (Boolean.TRUE.equals(result)) {
					//webservice call success!
					//reload the user from the backend
					
					OnBoardingSetupSubPage.this.controller.getWebserviceAPISubController().getCurrentUser(new GetRequestCallBack<User>() {
						@Override
						protected void requestResult(@Nullable User currentUser) {
							// The page closes only after the user has been reloaded successfully.
							if (currentUser == null) {
								OnBoardingSetupSubPage.this.setWaitViewVisible(false);
								return;
							}
							
							//success!
							OnBoardingSetupSubPage.this.closeSubPage();
						}
					});
				} else {
					//webservice call failed...
					OnBoardingSetupSubPage.this.setWaitViewVisible(false);
				}
			}
		});
	}
	
}
