package com.dravizo.controller;

import android.app.Activity;
import android.support.annotation.Nullable;

import com.dravizo.OLLAppConstants;
import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.AndroidUtils.OLLDialogParams;
import com.dravizo.controller.mainactivity.listener.OLLActivityAdapter;
import com.dravizo.controller.mainactivity.listener.OLLActivityListener;
import com.dravizo.controller.service.pushnotification.PushNotification;
import com.dravizo.controller.service.session.listener.OLLSessionManagerAdapter;
import com.dravizo.controller.service.settings.OLLSettingsAdapter;
import com.dravizo.model.OLLModel;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.AppConfiguration;
import com.dravizo.studentlifemobileapi.resource.CampusLink;
import com.dravizo.studentlifemobileapi.resource.CampusService;
import com.dravizo.studentlifemobileapi.resource.IntegrationData;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.School;
import com.dravizo.studentlifemobileapi.resource.SchoolPersona;
import com.dravizo.studentlifemobileapi.resource.SocialPostCategory;
import com.dravizo.studentlifemobileapi.resource.Store;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Callback;
import com.dravizo.utils.tuple.Tuple3;
import com.dravizo.view.MainView;

import java.util.List;

/**
 * This SubController performs requests to get the AppConfiguration, the School and the main Store for the school
 * The model is updated with that information
 */

class SchoolInfoSubController extends AbstractSubController {
	
	/**
	 * Set to true only once performUpdate has actually sent requests. updateIfNeeded refetches
	 * until then.
	 */
	private boolean firstRefreshDone;

	private boolean killed;
	
	/**
	 * Instantiates a new school configuration sub controller.
	 *
	 * @param controller the controller
	 * @param ollModel the ollmodel
	 */
	public SchoolInfoSubController(OLLController controller, OLLModel ollModel){
		super(controller, ollModel);
		this.firstRefreshDone = false;
		this.killed = false;
		this.alreadyPromptedForUpdate = false;
		// -1 means no school has been prompted about a white-labeled app yet.
		this.lastSchoolIdPromptedForWhiteLabeledVersion = -1;
		this.disabledAppPromptShown = false;
		this.updatePromptShown = false;
	}
	
	/**
	 * Perform update.
	 */
	private void performUpdate(){
		int schoolId = this.controller.getSessionManager().getUsedSchoolId();
		
		//for the moment, we perform no requests if we don't have a schoolId yet
		if(schoolId == -1){
			return;
		}
		this.firstRefreshDone = true;

		this.controller.webserviceAPISubController.getSchool(schoolId, new Callback<Tuple3<School,List<IntegrationData>,List<SchoolPersona>>>(){

			@Override
			public void result(@Nullable Tuple3<School, List<IntegrationData>, List<SchoolPersona>> result) {
				if(result == null){
					return;
				}
				
				School school = result.get1();
				List<IntegrationData> integrationsDataList = result.get2();
				List<SchoolPersona> schoolPersonasList = result.get3();
				
				// A partial answer is dropped whole, and the model keeps its previous school,
				// integrations and personas.
				if(school == null || integrationsDataList == null || schoolPersonasList == null){
					return;
				}
				
				
				SchoolInfoSubController.this.controller.getModelImpl().schoolInfo.setSchool(school, integrationsDataList, schoolPersonasList);
				SchoolInfoSubController.this.showWhiteLabeledAvailableIfNecessary(school);
				
				//then perform a refresh of the school main union if necessary
				int mainUnionStoreId = school.main_union_store_id;

				// 0 means the school has no main union. A union left from an earlier school is
				// cleared, but only when one is present.
				if(mainUnionStoreId == 0){
					if(SchoolInfoSubController.this.controller.getModelImpl().schoolInfo.getSchoolMainUnion() != null){
						SchoolInfoSubController.this.controller.getModelImpl().schoolInfo.setSchoolMainUnion(null);
					}
				}else{
					SchoolInfoSubController.this.controller.webserviceAPISubController.getStore(mainUnionStoreId, new GetRequestCallBack<Store>(){
						@Override
						public void requestResult(Store resource) {
							SchoolInfoSubController.this.controller.getModelImpl().schoolInfo.setSchoolMainUnion(resource);
						}
					});
				}
				
			}
		});
		
		//get campus feed classes
		this.startCampusFeedPostCategoriesUpdate();
				
		//perform app configuration request - getting the selected school persona id
		this.controller.webserviceAPISubController.getAppConfiguration(this.controller.getSettingsManager().getSelectedSchoolPersonaId(), new Callback<Void>(){

			@Override
			public void result(@Nullable Void result) {
				//disabled app callback
				SchoolInfoSubController.this.showDisabledAppPopupIfNecessary();
			}
			
		},new GetRequestCallBack<AppConfiguration>(){
			@Override
			public void requestResult(AppConfiguration resource) {
				if(resource == null){
					return;
				}
				SchoolInfoSubController.this.controller.getModelImpl().schoolInfo.setAppConfiguration(resource);
				
				SchoolInfoSubController.this.showUpdateAppUIIfNecessary(resource);
				
				//perform a get request for the security service if available
				final CampusLink campusLink = resource.getSecurityServiceLink();
				if(campusLink != null){
					Integer securityServiceId = campusLink.getIdFromLinkParams();
					if(securityServiceId != null){
						// schoolId is the value read when this update began, not the school in use
						// when the configuration returns.
						SchoolInfoSubController.this.controller.getWebserviceAPISubController().getCampusService(schoolId, securityServiceId, new GetRequestCallBack<CampusService>(){
							@Override
							protected void requestResult(CampusService resource, int responseCode, String responseMessage) {
								// A response code of -1 is ignored, leaving the previously stored
								// security service untouched.
								if(responseCode == -1){return;}
								SchoolInfoSubController.this.controller.getModelImpl().schoolInfo.setSchoolSecurityServiceV2(resource);
							}
						});
						// Skips the reset below. The service is cleared only when the
						// configuration has no security link or the link carries no id.
						return;
					}
				}
				SchoolInfoSubController.this.controller.getModelImpl().schoolInfo.setSchoolSecurityServiceV2(null);
				
			}
		});
	}
	
	private boolean disabledAppPromptShown = false;
	
	private void showDisabledAppPopupIfNecessary(){
		// The disabled-app dialog appears at most once per instance. Its only option ends the
		// whole process, not just the activity.
		if(this.disabledAppPromptShown){
			return;
		}
		this.disabledAppPromptShown = true;

		AndroidUtils.showOLLDialog(new OLLDialogParams(this.controller.getMainActivity())
						.setMessage(R.string.app_disabled_message)
						.setCanceledOnTouchOutside(false)
						.setYesOptionText(R.string.close_the_app)
						.setYesActionRunnable(new Runnable(){
							@Override
							public void run() {
								System.exit(0);
							};
						})
		);
	}
	
	/**
	 * Boolean to know if the user already received an update request
	 */
	private boolean alreadyPromptedForUpdate;
	
	private int lastSchoolIdPromptedForWhiteLabeledVersion;
	
	private boolean updatePromptShown;
	
	private void showUpdateAppUIIfNecessary(AppConfiguration appConfig) {
		if(appConfig == null){
			return;
		}
		// Whether mandatory or optional, an update prompt is shown at most once per instance.
		if(this.updatePromptShown){
			return;
		}
		
		// Every way out of this dialog finishes the activity, and touching outside cannot dismiss
		// it, so the app cannot be used without updating.
		if(appConfig.is_update_mandatory){
			this.updatePromptShown = true;
			//They must update now
			
			final Runnable updateAction = new Runnable(){
				@Override
				public void run() {
					SchoolInfoSubController.this.controller.startGooglePlayStoreAppPage();
					SchoolInfoSubController.this.controller.getMainActivity().finish();
				}
			};
			
			final Runnable noOptionAction = new Runnable(){
				@Override
				public void run() {
					SchoolInfoSubController.this.controller.getMainActivity().finish();
				}
			};
				
			AndroidUtils.showOLLDialog(new OLLDialogParams(this.controller.getMainActivity())
				.setTitle(R.string.app_update)
				.setMessage(R.string.message_update_mandatory)
				.setYesOptionText(R.string.go_to_play_store)
				.setNoOptionText(R.string.close_the_app)
				.setCanceledOnTouchOutside(false)
				.setYesActionRunnable(updateAction)
				.setNoActionRunnable(noOptionAction)
				.setCancelActionRunnable(noOptionAction)
			);
			
			return;
		}
		
		//else update not mandatory
		
		//check if app has update
				
		if(appConfig.has_update){
			this.updatePromptShown = true;

			//check that we haven't already prompt a "soft" notification
			if(!this.alreadyPromptedForUpdate){
				// The optional update notice is a popup that only offers the store page; the
				// activity is left running.
				this.alreadyPromptedForUpdate = true;
				
				//show notification to update
				MainView.showNotificationPopup(
						this.controller.mainActivity, 
						this.controller.getMainActivity().getText(R.string.new_update_available).toString(),
						new Runnable(){
							@Override
							public void run() {
								SchoolInfoSubController.this.controller.startGooglePlayStoreAppPage();
							}
						}
				);
			}
		}
		
	}

	private void showWhiteLabeledAvailableIfNecessary(final School school) {

		// A white-labeled build never promotes another white-labeled app.
		if(OLLAppConstants.isWhiteLabeledAppInstance(this.controller.getMainActivity())){
			return;
		}
		
		// The prompt appears once per school id. -1 means no school has been prompted yet, and
		// switching to another school prompts again.
		if(this.lastSchoolIdPromptedForWhiteLabeledVersion != -1 && this.lastSchoolIdPromptedForWhiteLabeledVersion == school.id){
			return;
		}
		
		//save the id of the school for which we prompted
		this.lastSchoolIdPromptedForWhiteLabeledVersion = school.id;
		
		
		{
			final Activity activity = this.controller.getMainActivity();
			
			String message;
			OLLDialogParams params;
			
			// Per the code's own comments, level 2 means a white-labeled app is offered, and the
			// prompt appears only with a non-empty Android URL. Declining keeps the app usable.
			if(school.premium_level == 2 && school.app_url_android != null && !"".equals(school.app_url_android)){
				//white labeled app available

				final Runnable openUrlAction = new Runnable() {
					@Override
					public void run() {
						try {
							SchoolInfoSubController.this.controller.openUrlWithSystemDefault(school.app_url_android);
						} catch (Throwable e1) {
							e1.printStackTrace();
						}
					}
				};
				
				 
				message = activity.getString(R.string.white_labeled_school_download_available, school.short_name);
				params = new OLLDialogParams(activity)
						.setMessage(message)
						.setYesOptionText(activity.getString(R.string.download))
						.setNoOptionText(activity.getString(R.string.no))
						.setYesActionRunnable(openUrlAction)
						;
				
			}else if(school.premium_level == 3 && (OLLAppConstants.getSchoolId(activity) != school.id)){
				//white labeled app available + accept only from white labeled app
				
				Runnable action;
				
				
				final Runnable noOptionAction = new Runnable(){
					@Override
					public void run() {
						SchoolInfoSubController.this.controller.getMainActivity().finish();
					}
				};
				
				
				String yesOption;
				//has a white labeled url
				if(school.app_url_android != null && !"".equals(school.app_url_android)){
					//open white labeled url
					yesOption = activity.getString(R.string.download);
					action = new Runnable(){
						@Override
						public void run() {
							try {
								SchoolInfoSubController.this.controller.openUrlWithSystemDefault(school.app_url_android);
							} catch (Throwable e1) {
								e1.printStackTrace();
							}
							SchoolInfoSubController.this.controller.getMainActivity().finish();
						}
					};
				}else{
					//contact support
					yesOption = activity.getString(R.string.contact_support);

					action = new Runnable(){
						@Override
						public void run() {
							SchoolInfoSubController.this.controller.startMail(OLLAppConstants.getSupportEmail(activity));
							SchoolInfoSubController.this.controller.getMainActivity().finish();
						}
					};
				}
				
				// With dev options on, the blocking dialog is skipped so the school can still be
				// tested here.
				if(OLLAppConstants.DEV_OPTIONS_ENABLED){
					//don't notify the user. it would make it difficult to test the app 
					return;
				}
				
				
				params = new OLLDialogParams(activity)
						.setMessage(activity.getString(R.string.cannot_select_white_labeled_school, school.short_name))
						.setYesOptionText(yesOption)
						.setNoOptionText(activity.getString(R.string.close_the_app))
						.setCanceledOnTouchOutside(false) // can't click outside - user must choose an option
						.setYesActionRunnable(action)
						.setNoActionRunnable(noOptionAction)
						.setCancelActionRunnable(noOptionAction);
				
			}else{return;}
			
			
			
			AndroidUtils.showOLLDialog(params);

		}
	}

	/**
	 * Check if needs update.
	 */
	private void updateIfNeeded(){
		User currentUser = this.controller.getSessionManager().getCurrentUser();
		int currentSchoolId = this.controller.getSessionManager().getUsedSchoolId();
		School school = this.model.getSchoolInfo().getSchool();
        Store schoolMainUnion = this.model.getSchoolInfo().getSchoolMainUnion();
       
        
        //check that first refresh was done (that we have school information)
        //check that user is logged into this school
        //check that user is using this school to study
        //check that we are all set for main union business
        boolean dataOk = 
        		this.firstRefreshDone && 
        		school != null &&
        		currentUser != null && 
        		school.id == currentUser.school_id &&
        		(currentSchoolId == -1 || school.id == currentSchoolId) &&
        		(school.main_union_store_id == 0 || (schoolMainUnion != null && schoolMainUnion.id == school.main_union_store_id));
        
        if(!dataOk){
			this.performUpdate();
        }
	}
	
	

	public void init() {
		// After kill, init registers nothing, so a killed instance never reacts to events.
		if(this.killed){return;}
		
		////We should perform an update whenever the user is re logged in or something like that
		this.sessionManagerListener = new OLLSessionManagerAdapter() {
			@Override
			public void usedSchoolIdChanged() {
				SchoolInfoSubController.this.updateIfNeeded();
			}
			@Override
			public void currentUserChanged() {
				SchoolInfoSubController.this.updateIfNeeded();
			}
			@Override
			public void connectionStateChanged() {
				SchoolInfoSubController.this.updateIfNeeded();
			};
		};
		this.controller.getSessionManager().addSessionManagerListener(this.sessionManagerListener);
		
		
		this.activityListener = new OLLActivityAdapter() {
			@Override
			public void activityForegroundStatusChanged(boolean isInForeground) {
				// Unlike session events, returning to the foreground always refetches, whatever is
				// already stored.
				if(isInForeground){
					SchoolInfoSubController.this.performUpdate();
				}
			}
		};
		this.controller.getMainActivity().addOLLActivityListener(this.activityListener);
		
		
		this.modelListener = new OLLModelAdapter(){

			@Override
			public boolean onPushNotificationIntercepted(PushNotification push) {
				// Only a new campus wall thread refreshes the post categories.
				if(push.type == PushNotification.PUSH_NOTIFICATION_TYPE_NEW_CAMPUS_WALL_THREAD){
					SchoolInfoSubController.this.startCampusFeedPostCategoriesUpdate();
				}
				return false;
			}

			@Override
			public void schoolPersonasListChanged() {
				
				//There are two scenario that can happen
				//either you are a first connection and then when you logged onto your school, you might change of school persona. scenario with getSelectedSchoolPersona()
				//1/ or you are logged
				//2/ or you are not the first connection and you have to check which school persona you need to select. scenario with getCurrentUser()
				
				//when you get here, it means that we got a list of school persona and we should pick one - the correct one - to initialize the controller of the app
				int schoolPersonaIdToSelect; 
				
				User user = SchoolInfoSubController.this.controller.getSessionManager().getCurrentUser();
				// With nobody logged in, the persona chosen in settings is kept. If none is
				// chosen, nothing is selected.
				if(user == null){
					SchoolPersona selectedSP = SchoolInfoSubController.this.controller.getSettingsManager().getSelectedSchoolPersona();
					if(selectedSP == null){
						return;
					}
					schoolPersonaIdToSelect = selectedSP.id;
				}else{
					//select the user's school persona 
					schoolPersonaIdToSelect = user.school_persona_id; 
				}

				SchoolPersona schoolPersona = SchoolInfoSubController.this.controller.getModel().getSchoolInfo().getSchoolPersonaById(schoolPersonaIdToSelect);
				SchoolInfoSubController.this.controller.getSettingsManager().setSelectedSchoolPersona(schoolPersona);
				
				super.schoolPersonasListChanged();
			}
		};
		this.controller.getModel().addOLLModelListener(this.modelListener);
		
		
		this.settingsListener = new OLLSettingsAdapter(){
			@Override
			public void selectedSchoolPersonaChanged() {
				//clear old config (remove it - then let's perform an update)
				SchoolInfoSubController.this.controller.getModelImpl().schoolInfo.setAppConfiguration(null);
				SchoolInfoSubController.this.performUpdate();
			}
		};
		this.controller.getSettingsManager().addOLLSettingsListener(this.settingsListener);
		
		//check if we need to show that the app needs an update or something like that
		this.showUpdateAppUIIfNecessary(this.controller.getModel().getSchoolInfo().getAppConfiguration());
		
		this.performUpdate();
	}
	
	/**
	 * Requests the campus feed post categories and stores them in the model
	 */
	void startCampusFeedPostCategoriesUpdate(){
		this.controller.getWebserviceAPISubController().getCampusFeedPostCategories(new GetRequestCallBack<ResourcesListResource<SocialPostCategory>>(){
			@Override
			protected void requestResult(ResourcesListResource<SocialPostCategory> list, int responseCode, String responseMessage) {
				// A response code of -1 leaves the categories unchanged, while a null list stores
				// null.
				if(responseCode == -1){return;}
				List<SocialPostCategory> categories = (list == null)?null:list.resourcesList;
				SchoolInfoSubController.this.controller.getModelImpl().schoolInfo.setCampusFeedPostCategories(categories);
			}
		});
	}
	

	@Override
	void kill(boolean isSchoolIdChanged) {
		this.killed = true;
		
		this.controller.getSessionManager().removeSessionManagerListener(this.sessionManagerListener);
		this.controller.getMainActivity().removeOLLActivityListener(this.activityListener);
		this.controller.getModel().removeOLLModelListener(this.modelListener);
		this.controller.getSettingsManager().removeOLLSettingsListener(this.settingsListener);
	}
	
	private OLLSessionManagerAdapter sessionManagerListener;
	
	private OLLActivityListener activityListener;
	
	private OLLModelAdapter modelListener;
	
	private OLLSettingsAdapter settingsListener;

}
