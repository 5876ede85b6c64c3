/*
 * Forwards the app's web-service requests to an API bridge and adds local bookkeeping around many
 * of them. init takes the bridge from the service and registers a session listener and an activity
 * listener. kill removes both listeners and can log out. Most public methods pass their arguments
 * straight through, often adding the session's school id for non-school-specific requests. Others
 * wrap the caller's callback with one that refreshes the current user, restarts new-content
 * counters, notifies the model of posted, edited or deleted content, or tracks unrated events and
 * providers. Current-user edits hold a modifier object in the session manager until their request
 * answers.
 */
package com.dravizo.controller;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.OLLAppConstants;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.controller.mainactivity.listener.OLLActivityAdapter;
import com.dravizo.controller.mainactivity.listener.OLLActivityListener;
import com.dravizo.controller.service.OLLService;
import com.dravizo.controller.service.session.listener.OLLSessionManagerAdapter;
import com.dravizo.model.OLLModel;
import com.dravizo.studentlifemobileapi.SLMAPIBridge;
import com.dravizo.studentlifemobileapi.SLMAPICallBack;
import com.dravizo.studentlifemobileapi.resource.AcademicAccount;
import com.dravizo.studentlifemobileapi.resource.Advisor;
import com.dravizo.studentlifemobileapi.resource.AppConfiguration;
import com.dravizo.studentlifemobileapi.resource.CampusLink;
import com.dravizo.studentlifemobileapi.resource.CampusPOI;
import com.dravizo.studentlifemobileapi.resource.CampusService;
import com.dravizo.studentlifemobileapi.resource.CampusServiceCategory;
import com.dravizo.studentlifemobileapi.resource.CampusServiceProvider;
import com.dravizo.studentlifemobileapi.resource.CampusTour;
import com.dravizo.studentlifemobileapi.resource.CampusWallComment;
import com.dravizo.studentlifemobileapi.resource.CampusWallThread;
import com.dravizo.studentlifemobileapi.resource.Deal;
import com.dravizo.studentlifemobileapi.resource.Event;
import com.dravizo.studentlifemobileapi.resource.FriendRequest;
import com.dravizo.studentlifemobileapi.resource.IntegrationData;
import com.dravizo.studentlifemobileapi.resource.JobListing;
import com.dravizo.studentlifemobileapi.resource.PersonaAttribute;
import com.dravizo.studentlifemobileapi.resource.PlainTextResource;
import com.dravizo.studentlifemobileapi.resource.RecommendationFeed;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.School;
import com.dravizo.studentlifemobileapi.resource.SchoolCampaign;
import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.studentlifemobileapi.resource.SchoolCourseExamTime;
import com.dravizo.studentlifemobileapi.resource.SchoolCourseMaterial;
import com.dravizo.studentlifemobileapi.resource.SchoolPersona;
import com.dravizo.studentlifemobileapi.resource.SchoolTerm;
import com.dravizo.studentlifemobileapi.resource.Search;
import com.dravizo.studentlifemobileapi.resource.SimpleUser;
import com.dravizo.studentlifemobileapi.resource.SocialGroup;
import com.dravizo.studentlifemobileapi.resource.SocialGroupComment;
import com.dravizo.studentlifemobileapi.resource.SocialGroupThread;
import com.dravizo.studentlifemobileapi.resource.SocialPostCategory;
import com.dravizo.studentlifemobileapi.resource.Store;
import com.dravizo.studentlifemobileapi.resource.StoreAnnouncement;
import com.dravizo.studentlifemobileapi.resource.UnifiedEvent;
import com.dravizo.studentlifemobileapi.resource.UploadedImage;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.UserChatMessage;
import com.dravizo.studentlifemobileapi.resource.UserContentVote;
import com.dravizo.studentlifemobileapi.resource.UserCurriculum;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.UserFinance;
import com.dravizo.studentlifemobileapi.resource.UserInbox;
import com.dravizo.studentlifemobileapi.resource.request.edit.delete.callback.DeleteRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.get.JobListingGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Callback;
import com.dravizo.utils.CallbackNN;
import com.dravizo.utils.Utils;
import com.dravizo.utils.tuple.Tuple2NN;
import com.dravizo.utils.tuple.Tuple3;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Its only state is the bridge, the two registered listeners and the killed flag. Every request's
 * outcome is delivered through callbacks; no method here returns data directly.
 */
public class WebserviceAPISubController extends AbstractSubController {
	
	/* *****************************************
	 * Image upload request id
	 * *****************************************/
	
	/**
	 * Enum-like class listing all the image upload request id
	 * An image upload request id is used to associate with the task identifier
	 * 
	 */
	public static final class ImageUploadRequestId {
		/**
		 * These ids are passed as the internal request id of postImage, which hands them to the
		 * controller's upload progress methods. Keeping them distinct keeps the progress of
		 * different uploads apart.
		 */
		public static final int CAMPUS_FEED = 1;
		public static final int CHAT 		= 2;
		public static final int PROFILE 	= 3;
		/**
		 * The cover picture flow further down uses this id.
		 */
		static final int COVER = 4; // Package accessible only
										
	}
	
	/* *****************************************
	 * Listeners and variables
	 * *****************************************/

	/**
	 * boolean set to true when this sub controller is killed
	 */
	private boolean killed = false;
	
	/**
	 * bridge to the webservice's API 
	 */
	private SLMAPIBridge wsAPIBridge;
	
	
	/**
	 * Both listeners are kept in fields so that kill can remove the same instances that init
	 * registered.
	 */
	private OLLSessionManagerAdapter sessionManagerListener;
	private OLLActivityListener activityListener;
	
	
	/* *****************************************
	 * Constructor
	 * *****************************************/
	
	/**
	 * Main Constructor
	 * 
	 * @param _controller controller reference
	 * @param _model model reference 
	 */
	public WebserviceAPISubController(OLLController _controller, OLLModel _model){
		// No bridge is set up here. wsAPIBridge stays null until init runs, so request methods
		// called before init would fail on a null bridge.
		super(_controller, _model);
	}
	
	
	/* *****************************************
	 * Initialize and kill
	 * *****************************************/
	
	/**
	 * initializes this sub-controller
	 * does nothing once it is killed
	 */
	public void init(final OLLService _ollService){
		// A killed instance is never set up again. Returning here leaves the bridge and listeners
		// as they were.
		if (this.killed){
			return;
		}
		// The bridge comes from the service, and every request method below goes through this
		// reference.
		this.wsAPIBridge = _ollService.getWsAPIBridge();
		
		// State is saved on each connection change whose resulting state is CONNECTED. All other
		// states are ignored by this listener.
		this.sessionManagerListener = new OLLSessionManagerAdapter(){

			@Override
			public void connectionStateChanged() {
				//If session manager is successfully connected, save the app state
				if (WebserviceAPISubController.this.controller.getSessionManager().getConnectionState() == SLMAPICallBack.ConnectionState.CONNECTED){
					WebserviceAPISubController.this.controller.saveAppState();
				}
			}
			
		};
		// The listener is registered on the controller's session manager, and kill removes this
		// same instance.
		this.controller.getSessionManager().addSessionManagerListener(this.sessionManagerListener);
		
		// A single adapter handles two things: the activity coming back to the foreground, and a
		// picture the user has chosen.
		this.activityListener = new OLLActivityAdapter(){
			@Override
			public void activityForegroundStatusChanged(final boolean _active) {
				// Only the change to active does work; going to the background triggers nothing.
				// Each return to the foreground costs one current-user request and one
				// notification fetch.
				if (_active) {
					//every time this context get back in focus, refresh the current user
					refreshCurrentUserFromWS();
					//every time this context get back in focus, refresh the notification
					_ollService.getNotificationCenterManager().fetchNewNotifications();
				}
			}
			
			@Override
			public void imageSelected(@NonNull final OLLActivityListener.SelectedImageInfo _selectedImageInfo) {
				// pictureType 1 sends the bitmap to the cover upload and 2 sends it to the profile
				// upload. Any other value is dropped without action.
				if (_selectedImageInfo.pictureType == 1) {
					WebserviceAPISubController.this.processBitmapResultForCoverPicture(_selectedImageInfo.selectedBitmap);
				} else if (_selectedImageInfo.pictureType == 2) {
					WebserviceAPISubController.this.processBitmapResultForProfilePicture(_selectedImageInfo.selectedBitmap);
				}
			}
		};
		// Registered on the main activity, so init needs the controller's main activity to exist
		// at this point.
		this.controller.getMainActivity().addOLLActivityListener(this.activityListener);
	}
	
	@Override
	void kill(final boolean _logout) {
		// Returns early if already killed or never initialised, since the bridge is null before
		// init. In that second case killed stays false, so init can still run afterwards.
		if (this.killed || this.wsAPIBridge == null){
			return;
		}
		//set killed
		this.killed = true;
		
		// Removes exactly the listener instances that init created, which the fields keep for this
		// purpose.
		this.controller.getSessionManager().removeSessionManagerListener(this.sessionManagerListener);
		this.controller.getMainActivity().removeOLLActivityListener(this.activityListener);
		
		//logout from the connection
		if (_logout){
			// Logout happens only on request. With _logout false, the bridge session is left as it
			// is.
			this.wsAPIBridge.logout();
		}
	}
	
	
	/* *****************************************
	 * Getters
	 * *****************************************/
	
	/**
	 * @return the wsAPIBridge
	 */
	public SLMAPIBridge getWsAPIBridge() {
		// Null until init has run.
		return this.wsAPIBridge;
	}
	
	/* *****************************************
	 * 
	 * Data getters
	 *
	 * *****************************************/
	
	/* **************
	 * SchoolId for Non School requests
	 ***************/
	
	/**
	 * get schoolId param for non school specific request
	 * 
	 * @return the schoolId to use when sending non school specific request
	 */
	private Integer getSchoolIdToUseForNSRequest(){
		// Delegates to the session manager and may return null. Many request methods pass this
		// value as the first bridge argument; getUserEvent passes only whether it is non-null.
		return this.controller.getSessionManager().getSchoolIdToUseForNSRequest();
	}
	
	
	/* **************
	 * User
	 ***************/
	
	public void getUserFromId(final int _userId, GetRequestCallBack<User> _callBack){
		// if the user is the current user, refresh the current User instead
		User currentUser = this.controller.getSessionManager().getCurrentUser();
		// Requests for the signed-in user go through getCurrentUser, so the session manager's copy
		// is refreshed as well. For example, with current user id 42, getUserFromId(42, cb) also
		// stores the fetched user in the session, while getUserFromId(7, cb) only calls the
		// bridge.
		if ((currentUser != null) && (currentUser.id == _userId)){
			this.getCurrentUser(_callBack);
		}
		else{
			// Users other than the current one are fetched without touching the session.
			this.wsAPIBridge.getUserFromId(_userId, _callBack);
		}
	}
	
	public void getUserListFromName(String _name, GetRequestCallBack<ResourcesListResource<User>> _callBack){
		// This method has no start or count, so at most 50 matches by name are ever requested.
		this.wsAPIBridge.getUserListFromName(_name, 50, _callBack); 	// Make the requests with a limit of 50 users
	}

	
	/* **************
	 * User Curriculum
	 ***************/
	
	public void getUserCurriculum(int _userId, int _start, int _count, GetRequestCallBack<ResourcesListResource<UserCurriculum>> _callBack){
		this.wsAPIBridge.getUserCurriculum(_userId, _start, _count, _callBack);
	}
	
	
	/* **************
	 * User Friends
	 ***************/
	
	public void getUserFriends(int _userId, int _start, int _count, int _friendsDisplayType, GetRequestCallBack<ResourcesListResource<User>> _callBack){
		// _friendsDisplayType is forwarded without being checked here.
		this.wsAPIBridge.getUserFriends(_userId, _start, _count, _friendsDisplayType, _callBack); 
	}
	
	
	/* **************
	 * Friend Requests
	 ***************/
	
	public void getFriendRequestIncoming(int _start, GetRequestCallBack<ResourcesListResource<FriendRequest>> _callBack) {
		// This overload has no count argument, so the page size is left to the bridge's own
		// overload.
		this.wsAPIBridge.getFriendRequestIncoming(_start, _callBack);
	}
	
	public void getFriendRequestIncoming(int _start, int _count, GetRequestCallBack<ResourcesListResource<FriendRequest>> _callBack) {
		this.wsAPIBridge.getFriendRequestIncoming(_start, _count, _callBack); 
	}
	
	public void postFriendRequest(int _friendUserId, PostRequestCallBack<FriendRequest> _callBack) {
		this.wsAPIBridge.postFriendRequest(_friendUserId, _callBack);
	}
	
	public void putFriendRequest(final int _friendUserId, final boolean _accept, PutRequestCallBack<PlainTextResource> _callBack) {
		// The wrapper runs on every answer. It refreshes the current user only for a successful
		// accept; a reject or a failure skips that step.
		this.wsAPIBridge.putFriendRequest(_friendUserId, _accept, new PutRequestCallBack<PlainTextResource>(){
			@Override
			public void requestResult(PlainTextResource result, int requestResponseCode, String requestErrorMessage) {
				//Refresh friends lists and friends counters if the request is accepted (_accept = true and result != null)
				if (_accept && result != null) {
					WebserviceAPISubController.this.refreshCurrentUserFromWS();
				}
				// The friends counter update is restarted on every answer: accepted, rejected or
				// failed.
				WebserviceAPISubController.this.controller.getNewContentCounterViewsController().startUpdateCounterFriends();
			}
		}, _callBack);		
	}
	
	
	/* **************
	 * School 
	 ***************/
	
	public void getSchool(final int _schoolId, final Callback<Tuple3<School, List<IntegrationData>, List<SchoolPersona>>> _callback) {
		// Chains three requests: the school, then its full integration data list, then its full
		// persona list. Each starts only after the previous one returned a result. The callback
		// always gets a Tuple3: a failed school gives (null, null, null), a failed integration
		// fetch gives (school, null, null), and a failed persona fetch also gives (school, null,
		// null), even though integration data had arrived.
		this.wsAPIBridge.getSchool(_schoolId, new GetRequestCallBack<School>(){

			@Override
			protected void requestResult(@Nullable final School _schoolResult) {
				if (_schoolResult == null) {
					_callback.result(new Tuple3<School, List<IntegrationData>, List<SchoolPersona>>(null,null,null));
				} else {
					// The fetcher maps each start and count window onto a paged integration-data
					// request for the same school id.
					WebserviceAPISubController.this.wsAPIBridge.getFullResourceList(new SLMAPIBridge.FullResourceListFetcher<IntegrationData>(){
						@Override
						public void getResourceList(int _start, int _count, GetRequestCallBack<ResourcesListResource<IntegrationData>> _callback) {
							WebserviceAPISubController.this.wsAPIBridge.getIntegrationData(_schoolId, _start, _count, _callback);
						}
					}, new GetRequestCallBack<ResourcesListResource<IntegrationData>>() {
						@Override
						protected void requestResult(@Nullable final ResourcesListResource<IntegrationData> _integrationResult) {
							
							// A null list ends the chain here, so personas are never requested.
							if (_integrationResult == null) {
								_callback.result(new Tuple3<School, List<IntegrationData>, List<SchoolPersona>>(_schoolResult,null,null));
							} else {
								// The persona list is fetched the same way, window by window, for
								// the same school.
								WebserviceAPISubController.this.wsAPIBridge.getFullResourceList(new SLMAPIBridge.FullResourceListFetcher<SchoolPersona>() {

									@Override
									public void getResourceList(int start, int count, GetRequestCallBack<ResourcesListResource<SchoolPersona>> callback) {
										WebserviceAPISubController.this.wsAPIBridge.getSchoolPersona(_schoolId, start, count, callback);
									}
								}, new GetRequestCallBack<ResourcesListResource<SchoolPersona>>() {

									@Override
									protected void requestResult(@Nullable final ResourcesListResource<SchoolPersona> _schoolPersonaResult) {
										if (_schoolPersonaResult == null) {
											_callback.result(new Tuple3<School, List<IntegrationData>, List<SchoolPersona>>(_schoolResult,null,null));
										} else {
											// Personas are handed over sorted with
											// SchoolPersona.sortListWithRank. Integration data
											// keeps the order in which it arrived.
											_callback.result(new Tuple3<School, List<IntegrationData>, List<SchoolPersona>>(
												_schoolResult, _integrationResult.resourcesList, SchoolPersona.sortListWithRank(_schoolPersonaResult.resourcesList)
											));
										}
									}
								});
								
							}
						}
					});
				}
			}
			
		});
	}
	
	/**
	 * The overload by name returns a list of candidate schools instead of a single one, and it
	 * makes no follow-up requests.
	 */
	public void getSchool(String _name, GetRequestCallBack<ResourcesListResource<School>> _callBack){
		this.wsAPIBridge.getSchool(_name, _callBack);
	}
	
	
	/* **************
	 * SchoolCourse
	 ***************/
	
	public void getCurrentUserSchoolCourses(final GetRequestCallBack<ResourcesListResource<SchoolCourse>> _callBack){
		this.wsAPIBridge.getCurrentUserSchoolCourses(_callBack);
	}
	
	public void getOtherUserSchoolCourses(final int _userId, final GetRequestCallBack<ResourcesListResource<SchoolCourse>> _callBack){
		this.wsAPIBridge.getOtherUserSchoolCourses(_userId, _callBack);
	}
	
	public void getSchoolCourseById(final int _schoolCourseId, final GetRequestCallBack<SchoolCourse> _callBack){
		// The bridge method carries a plural name but returns a single SchoolCourse.
		this.wsAPIBridge.getSchoolCoursesById(_schoolCourseId, _callBack);
	}
	
	public void getSchoolCourseByName(final String _schoolCourseName, final GetRequestCallBack<ResourcesListResource<SchoolCourse>> _callBack){
		this.wsAPIBridge.getSchoolCoursesByName(_schoolCourseName, _callBack);
	}
	
	
	/* **************
	 * SchoolTerm
	 ***************/
	
	public void getSchoolTerms(GetRequestCallBack<ResourcesListResource<SchoolTerm>> _callBack){
		this.wsAPIBridge.getSchoolTerms(_callBack);
	}
	
	
	/* **************
	 * AppConfiguration
	 ***************/
	
	public void getAppConfiguration(@Nullable final Integer _schoolId, final Callback<Void> _appDisabledCallback, final GetRequestCallBack<AppConfiguration> _callBack){
		// The school id is read once, before the request, and captured. The answer is therefore
		// judged against the value that was actually sent.
		final Integer schoolIdForNSRequest = this.getSchoolIdToUseForNSRequest();
		this.wsAPIBridge.getAppConfiguration(schoolIdForNSRequest, _schoolId, new GetRequestCallBack<AppConfiguration>(){
			@Override
			protected void requestResult(@Nullable AppConfiguration appConfigResult, int statusCode, String errorMessage) {
				//app disabled case:
				if ((schoolIdForNSRequest != null) && (statusCode == 401)){
					// A 401 counts as the app being disabled only when a non-school school id was
					// sent. In that case only _appDisabledCallback runs and _callBack is never
					// completed. Example: id 7 with status 401 calls the disabled callback; id
					// null with status 401 passes the 401 on to _callBack.
					_appDisabledCallback.result(null);
					return;
				}
				// Every other outcome, including a failure, is forwarded to the caller with its
				// status code and message.
				_callBack.requestCompleted(appConfigResult, statusCode, errorMessage);
			}
		});
	}
	
	public void putAppConfigurationRequestResetPassword(String _email, PutRequestCallBack<PlainTextResource> _callBack){
		// getUsedSchoolId gives -1 when no school is used, and that is sent as null. For example,
		// 12 is sent as 12 and -1 is sent as null.
		int selectedSchoolId = this.controller.getSessionManager().getUsedSchoolId();
		this.wsAPIBridge.putAppConfigurationRequestResetPassword(
			(selectedSchoolId == -1) ? null:selectedSchoolId,
			_email, _callBack
		);
	}
	
	public void putSendVerificationLinkRequest(String _email, PutRequestCallBack<PlainTextResource> _callBack) {
		// Same -1 to null mapping as the password reset request above.
		int selectedSchoolId = this.controller.getSessionManager().getUsedSchoolId();
		this.wsAPIBridge.putSendVerificationLinkRequest(
			(selectedSchoolId == -1) ? null:selectedSchoolId,
			_email, _callBack
		);
	}
	
	
	/* **************
	 * Chat
	 ***************/
	
	public void getUserChatMessages(final int _friendUserId, final int _start, final int _count, final GetRequestCallBack<ResourcesListResource<UserChatMessage>> _callBack){
		// The inbox counter is refreshed only when the first page (start 1) loads successfully.
		// Later pages and failed requests leave the counter alone.
		this.wsAPIBridge.getUserChatMessages(_friendUserId, _start, _count, _callBack, new GetRequestCallBack<ResourcesListResource<UserChatMessage>>(){

			@Override
			public void requestResult(ResourcesListResource<UserChatMessage> result, int requestResponseCode, String requestErrorMessage) {
				if (result != null){
					if (_start == 1){
						//if request refresh, refresh the inbox counter
						WebserviceAPISubController.this.controller.getNewContentCounterViewsController().startUpdateCounterInbox();
					}
				}
			}
		
		});
	}
		
	public void postCreateProfile(int _gender, int _age, String _city, String _province, PostRequestCallBack<User> _callBack){
		// The persona comes from settings and may be null. The device id may also be null when
		// analytics has no identifier.
		Integer personaId = this.controller.getSettingsManager().getSelectedSchoolPersonaId();
		this.wsAPIBridge.postUser(
			this.getCurrentDeviceId(),
			_gender, personaId, _age, _city, _province,
			_callBack
		);
	}
	
	/**
	 * This overload sends first and last names in place of an age; persona and device id are
	 * resolved in the same way.
	 */
	public void postCreateProfile(int _gender, String _firstName, String _lastName, String _city, String _province, PostRequestCallBack<User> _callBack){
		Integer personaId = this.controller.getSettingsManager().getSelectedSchoolPersonaId();
		this.wsAPIBridge.postUser(
			this.getCurrentDeviceId(),
			_gender, personaId, _firstName, _lastName, _city, _province,
			_callBack
		);
	}
	
	/**
	 * Helper method that fetches the current device_id
	 * @return the device id, null if unknown
	 */
	@Nullable
	private String getCurrentDeviceId(){
		//get current device_id
		int deviceIdentifierId = this.controller.getMainActivity().getService().getAnalyticsManager().getDeviceIdentifierId();
		// An identifier of 0 is treated as unknown and becomes null. Any other value is sent as
		// its decimal string, for example 815 becomes "815".
		if (deviceIdentifierId == 0){
			return null;
		}
		else{
			return Integer.toString(deviceIdentifierId);
		}

	}

	public void postImage(int _imageUploadRequestId, Bitmap _image, int _imageType, PostRequestCallBack<UploadedImage> _callBack){
		// Convenience overload that always shows the upload progress in the UI.
		this.postImage(_imageUploadRequestId, _image, _imageType, true, _callBack);
	}
	
	public void postImage(
		final int _internalAppRequestId, //internal id that identifies the request
		final Bitmap _image,
		final int _imageType,
		final boolean _showInUI, //if true shows the upload progress
		final PostRequestCallBack<UploadedImage> _callBack
	){
		// Progress is set to 0 on the caller's thread before the background task starts, so the
		// indicator appears at once.
		if (_showInUI){
			this.controller.updateUploadTaskProgress(_internalAppRequestId, 0);
		}
		
		//post the image in a background Thread
		this.controller.runTaskInBackground(new Runnable(){

			// The temporary file, the compression and the upload call all run inside the
			// controller's background task.
			@Override
			public void run() {
				// Any Throwable from here on ends the indicator and completes the caller's
				// callback with null and code -1. That covers creating the temp file, compressing,
				// closing the stream and the bridge call itself.
				try {
					//write the uploaded image to a temporary file
					File outputImageFile = File.createTempFile("img", ".png");
					// deleteOnExit postpones removal until the virtual machine ends, so the file
					// is still there while the upload reads it.
					outputImageFile.deleteOnExit(); //ask Java to delete the file
					
					// The stream is opened on the temp file that was just created.
					FileOutputStream fOut = new FileOutputStream(outputImageFile);
					// Written as PNG. The quality argument 100 has no effect on PNG, which is
					// lossless.
					boolean success = _image.compress(Bitmap.CompressFormat.PNG, 100, fOut);
					// The stream is closed before the upload starts, so the whole image is on disk
					// when the bridge reads the file.
					fOut.close();
					//call the API bridge with the file
					if (success){
						// The anonymous callback only drives the progress indicator. The caller's
						// _callBack is passed to the bridge next to it.
						WebserviceAPISubController.this.wsAPIBridge.postImage(
							outputImageFile,
							_imageType,
							new PostRequestCallBack<UploadedImage>() {
								@Override
								public void requestProgress(int _progress) {
									// Progress percentages are forwarded only when the upload was
									// started with _showInUI set.
									if (_showInUI){
										WebserviceAPISubController.this.controller.updateUploadTaskProgress(_internalAppRequestId, _progress); //update progress
									}	
								}
								@Override
								public void requestResult(UploadedImage result, int requestResponseCode, String requestErrorMessage) {
									// The indicator is ended on any answer, whether success or
									// failure.
									if (_showInUI){
										WebserviceAPISubController.this.controller.endUploadTaskProgress(_internalAppRequestId);
									}
								}
							},
							_callBack
						);
					}
					else {
						//compression failed: end the progress indicator and tell the caller, as for any failure below
						throw new IOException("the image could not be written");
					}
					
				} catch (Throwable _t) {
					// The stack trace is printed and nothing is rethrown, so the background task
					// returns normally.
					_t.printStackTrace();
					if (_showInUI){
						WebserviceAPISubController.this.controller.endUploadTaskProgress(_internalAppRequestId);
					}
					// The caller's callback may be null here. Code -1 matches the value that other
					// handlers in this class check for before treating a failure as a server
					// answer.
					if (_callBack != null){
						_callBack.requestCompleted(null, -1, null);
					}
				}
				
			}
			
		});

	}
	
	public void getCurrentUserInboxUnreadCount(final CallbackNN<Integer> _callback){
		// Sums num_unread over only the first page of up to 100 inboxes. For example, inboxes with
		// 3, 0 and 5 unread give 8. A failed request reports 0, which looks the same as having no
		// unread messages.
		this.wsAPIBridge.getCurrentUserInboxList(1, 100, new GetRequestCallBack<ResourcesListResource<UserInbox>>() {
			@Override
			protected void requestResult(final ResourcesListResource<UserInbox> result) {
				if (result == null) {
					// A null callback is allowed; the request is then still sent but its count is
					// discarded.
					if (_callback != null) {
						_callback.result(0);
					}
					return;
				}

				int totalUnreadCount = 0;
				for (UserInbox inbox : result.resourcesList) {
					totalUnreadCount += inbox.num_unread;
				}
				if (_callback != null) {
					_callback.result(totalUnreadCount);
				}
			}
		});
	}

	/**
	 * Fetch the User's inbox listing
	 *
	 * @param _start
	 * @param _count
	 * @param _callBack
	 */
	public void getCurrentUserInbox(int _start, int _count, GetRequestCallBack<ResourcesListResource<UserInbox>> _callBack) {
		// Plain pass-through; unlike getCurrentUserInboxUnreadCount, the page bounds come from the
		// caller.
		this.wsAPIBridge.getCurrentUserInboxList(_start, _count, _callBack);
	}

	/**
	 * Fetch a UserInbox object by id
	 *
	 * @param _inboxId
	 * @param _callBack
	 */
	public void getCurrentUserInboxById(final int _inboxId, GetRequestCallBack<UserInbox> _callBack) {
		this.wsAPIBridge.getCurrentUserInboxById(_inboxId, _callBack);
	}
	
	public void deleteChatMessage(int _chatMessageId, DeleteRequestCallBack<UserChatMessage> _callBack){
		// Deletes a single message by its id, while the bulk variant below takes a friend id.
		this.wsAPIBridge.deleteChatMessage(_chatMessageId, _callBack);
	}
	
	public void deleteChatMessageBulk(int _chatMessageBulkFriendId, DeleteRequestCallBack<UserChatMessage> _callBack){
		this.wsAPIBridge.deleteChatMessageBulk(_chatMessageBulkFriendId, _callBack);
	}
	
	
	/* **************
	 * Campus Events
	 ***************/
	
	public void getEvent(int _eventId, GetRequestCallBack<Event> _callBack){
		// Event lookups send the non-school school id, which may be null.
		this.wsAPIBridge.getEvent(this.getSchoolIdToUseForNSRequest(), _eventId, _callBack);
	}
	
	public void getCampusEvents(int _start, int _count, String _eventName, GetRequestCallBack<ResourcesListResource<Event>> _callBack){
		// Name filtering is forwarded along with the page window and the school id.
		this.wsAPIBridge.getCampusEvents(this.getSchoolIdToUseForNSRequest(), _start, _count, _eventName, _callBack);
	}
	
	public void getEventsForCampusClub(int _campusCLubId, int _start, int _count, GetRequestCallBack<ResourcesListResource<Event>> _callBack){
		this.wsAPIBridge.getEventsForCampusClub(this.getSchoolIdToUseForNSRequest(), _campusCLubId, _start, _count, _callBack);
	}
	
	public void getUserEvent(int _userEventId, GetRequestCallBack<UserEvent> _callBack){
		// Unlike its neighbours, this sends only whether a non-school school id exists, not the id
		// itself.
		this.wsAPIBridge.getUserEvent(this.getSchoolIdToUseForNSRequest() != null, _userEventId, _callBack);
	}
	
	public void getAllUserEventsForCalendarId(int _calendarId, GetRequestCallBack<ResourcesListResource<UserEvent>> _callBack){
		this.wsAPIBridge.getAllUserEventsForCalendarId(this.getSchoolIdToUseForNSRequest(), _calendarId, _callBack);
	}
	
	public void putUserEventQRAttendance(String _eventQRContent, PutRequestCallBack<UserEvent> _callBack){
		// The wrapper records the event as unrated only when the user's rating is -1 and the event
		// has a rating scale (maximum other than -1). A null rating is not equal to -1 and is
		// skipped. Example: rating -1 with maximum 5 is added; rating 80, or maximum -1, is not.
		WebserviceAPISubController.this.wsAPIBridge.putUserEventQRAttendance(_eventQRContent, new PutRequestCallBack<UserEvent>(){
			@Override
			protected void requestResult(@Nullable UserEvent result) {
				//If userRating for user is 'Not rated' (-1) && the event user rating scale maximum is different from -1
				if (result != null && Integer.valueOf(-1).equals(result.user_rating_percent) && result.rating_scale_maximum != -1){
					//add the event to the unrated attended events list
					WebserviceAPISubController.this.controller.getModel().getUnreadContentCounter().addUnratedAttendedUserEventToList(result);
				}
			}
		}, _callBack);		
	}
	
	public void putUserEventAssessmentFeedback(int _userEventId, int _rating, String _feedback, PutRequestCallBack<UserEvent> _callBack){
		// On success the event is dropped from the unrated list by the id in the answer; a failure
		// leaves the list as it is.
		WebserviceAPISubController.this.wsAPIBridge.putUserEventBasicFeedback(_userEventId, _rating, _feedback, new PutRequestCallBack<UserEvent>(){
			@Override
			protected void requestResult(@Nullable UserEvent _result) {
				if (_result != null){
					//Remove the UserEvent from the "rate/feedback this event experience" view
					WebserviceAPISubController.this.controller.getModel().getUnreadContentCounter().removeUnratedAttendedUserEventFromList(_result.id);
				}
			}
		}, _callBack);		
	}
	
	public void getAllUserEventVerifiedAttendedNotRated(final Callback<List<UserEvent>> _userEventCallback){
		// Loads the complete verified-attended user-event list page by page, then keeps only
		// events that have a rating scale. A failed fetch gives null rather than an empty list.
		WebserviceAPISubController.this.wsAPIBridge.getFullResourceList(new SLMAPIBridge.FullResourceListFetcher<UserEvent>(){
			@Override
			public void getResourceList(int _start, int _count, GetRequestCallBack<ResourcesListResource<UserEvent>> _callback) {
				WebserviceAPISubController.this.wsAPIBridge.getUserEventVerifiedAttended(_start, _count, _callback);
			}
		}, new GetRequestCallBack<ResourcesListResource<UserEvent>>(){
			@Override
			protected void requestResult(@Nullable ResourcesListResource<UserEvent> _result) {
				if (_result == null){
					_userEventCallback.result(null);
				}
				else{
					List<UserEvent> tempList = new ArrayList<>();
					for (UserEvent eventCurrent : _result.resourcesList){
						// For example, maxima of 5, -1 and 10 let two of the three events through.
						if (eventCurrent.rating_scale_maximum != -1){
							tempList.add(eventCurrent);
						}
					}
					_userEventCallback.result(tempList);
				}
			}
		});
	}
	
	public void getAllEventVerifiedAttendedNotRated(final Callback<List<Event>> _eventCallback){
		// Same as the user-event variant above, but for campus events: full list, filtered on
		// rating_scale_maximum.
		WebserviceAPISubController.this.wsAPIBridge.getFullResourceList(new SLMAPIBridge.FullResourceListFetcher<Event>(){
			@Override
			public void getResourceList(int _start, int _count, GetRequestCallBack<ResourcesListResource<Event>> _callback) {
				WebserviceAPISubController.this.wsAPIBridge.getEventVerifiedAttended(_start, _count, _callback);
			}
		}, new GetRequestCallBack<ResourcesListResource<Event>>(){
			@Override
			protected void requestResult(@Nullable ResourcesListResource<Event> _result) {
				if (_result == null){
					_eventCallback.result(null);
				}
				else{
					List<Event> tempList = new ArrayList<>();
					for (Event eventCurrent : _result.resourcesList){
						// An event with maximum -1 has no rating scale and is left out.
						if (eventCurrent.rating_scale_maximum != -1){
							tempList.add(eventCurrent);
						}
					}
					_eventCallback.result(tempList);
				}
			}
		});
	}
	
	/* **************
	 * Search
	 ***************/
	
	public void getSearch(String _query, GetRequestCallBack<ResourcesListResource<Search>> _callback){
		// The third argument is the negation of isChatEnabled, so it is true when the school has
		// chat disabled.
		this.wsAPIBridge.getSearch(this.getSchoolIdToUseForNSRequest(), _query, !this.controller.getModel().getSchoolInfo().isChatEnabled(), _callback);
	}
	
	
	/* **************
	 * Campus Services
	 ***************/
	
	public void getCampusServicesCategories(int _parentCategoryId, GetRequestCallBack<ResourcesListResource<CampusServiceCategory>> _callBack){
		// Categories are listed below the given parent category id.
		this.wsAPIBridge.getCampusServicesCategories(_parentCategoryId, _callBack);
	}
	
	public void getCampusServices(int _categoryId, String _campusServiceName, String _campusServiceProviderName,
			String _searchQuery, int _start, int _count, GetRequestCallBack<ResourcesListResource<CampusService>> _callBack) {
		// Every filter is forwarded unchanged along with the page window.
		this.wsAPIBridge.getCampusServices(_categoryId, _campusServiceName, _campusServiceProviderName, _searchQuery, _start, _count, _callBack);
	}
	
	public void getCampusService(int _campusServiceId, int _campusServiceProviderId, GetRequestCallBack<CampusService> _callBack) {
		// A service is looked up by its own id together with a provider id.
		this.wsAPIBridge.getCampusService(_campusServiceId, _campusServiceProviderId, _callBack);
	}
	
	public void putCampusServiceProviderQRContent(String _QRContent, PutRequestCallBack<CampusServiceProvider> _callBack){
		// The scanned QR content is sent as is, with no local bookkeeping.
		WebserviceAPISubController.this.wsAPIBridge.putCampusServiceProviderQRContent(_QRContent, _callBack);	
	}
	
	public void putCampusServiceProviderFeedback(final int _campusServiceProviderId, int _rating, int _comment, @Nullable String _feedback, PutRequestCallBack<CampusServiceProvider> _callBack){
		// The outcomes are handled as follows. On success, the provider is removed from the
		// unrated list once it has no oldest unrated verified check-in left, and kept while one is
		// still pending. On failure with a server code (any value except -1), it is removed by the
		// requested id. On failure with -1, the list is left untouched.
		WebserviceAPISubController.this.wsAPIBridge.putCampusServiceProviderFeedback(_campusServiceProviderId, _rating, _comment, _feedback, new PutRequestCallBack<CampusServiceProvider>(){
			@Override
			protected void requestResult(@Nullable final CampusServiceProvider _result, int _requestResponseCode, String _requestErrorMessage) {
				if (_result != null){
					if (_result.getOldestUnratedUserVerifiedCheckin() == null){
						//Remove the CampusServiceProvider from the "rate this campus service provider experience" view
						WebserviceAPISubController.this.controller.getModel().getUnreadContentCounter().removeUnratedServiceProviderFromList(_result.id);
					}
				}
				else if (_requestResponseCode != -1){
					// Uses the requested id because there is no result object to read it from.
					WebserviceAPISubController.this.controller.getModel().getUnreadContentCounter().removeUnratedServiceProviderFromList(_campusServiceProviderId);				
				}
			}
		}, _callBack);		
	}
	
	public void getAllServiceProviderFeedbackNotRated(final Callback<List<CampusServiceProvider>> _unratedServiceProvidersCallback){
		// The result is forwarded unfiltered, with null on failure. No paging is done here, unlike
		// the verified-attended lists above.
		WebserviceAPISubController.this.wsAPIBridge.getAllServiceProviderFeedbackNotRated(new GetRequestCallBack<ResourcesListResource<CampusServiceProvider>>(){
			@Override
			protected void requestResult(@Nullable ResourcesListResource<CampusServiceProvider> _result) {
				if (_result == null){
					_unratedServiceProvidersCallback.result(null);
				}
				else{
					List<CampusServiceProvider> tempList = _result.resourcesList;
					_unratedServiceProvidersCallback.result(tempList);
				}
			}
		});
	}
	
	
	/* **************
	 * Advisors
	 ***************/
	
	public void getAdvisors(int _start, int _count, Integer _typeId, GetRequestCallBack<ResourcesListResource<Advisor>> _callBack) {
		// _typeId may be null; it is forwarded unchanged.
		this.wsAPIBridge.getAdvisors(_start, _count, _typeId, _callBack);
	}
	
	
	/* **************
	 * Campus Wall Thread
	 ***************/
	
	public void getCampusWallThread(int _campusWallThreadId, GetRequestCallBack<CampusWallThread> _callBack) {
		this.wsAPIBridge.getCampusWallThread(_campusWallThreadId, _callBack);
	}
	
	public void getCampusWallThreads(final int _start, int _count, String _campusWallCategoryId, String _campusWallCategoryName, boolean _onlyGetMyPosts, GetRequestCallBack<ResourcesListResource<CampusWallThread>> _callBack) {
		// Every answer for start 1 restarts the post category update, failed ones included. The
		// chat and group thread lists, by contrast, require a non-null result before they refresh.
		this.wsAPIBridge.getCampusWallThreads(_start, _count, _campusWallCategoryId, _campusWallCategoryName, _onlyGetMyPosts, _callBack, new GetRequestCallBack<ResourcesListResource<CampusWallThread>>(){
			@Override
			protected void requestResult(ResourcesListResource<CampusWallThread> _result) {
				if (_start == 1){
					//first page fetched: refresh the social post categories
					WebserviceAPISubController.this.controller.schoolInfoController.startCampusFeedPostCategoriesUpdate();
				}
			}
		});
	}
	
	public void putCampusWallThreadLike(int _campusWallThreadId, Boolean _like) {
		// No callback is passed, so the caller learns nothing about the outcome of the like.
		this.wsAPIBridge.putCampusWallThreadLike(_campusWallThreadId, _like);
	}
	
	public void putCampusWallThreadContent(int _campusWallThreadId, String _categoryName, List<String> _fileURLs, PutRequestCallBack<CampusWallThread> _callBack) {
		// A failed edit leaves the model untouched; the caller's _callBack is passed to the bridge
		// next to this wrapper.
		this.wsAPIBridge.putCampusWallThreadContent(_campusWallThreadId, _categoryName, _fileURLs, new PutRequestCallBack<CampusWallThread>(){
			@Override
			protected void requestResult(@Nullable CampusWallThread _result, int _requestResponseCode, String _requestErrorMessage) {
				if (_result == null){
					return;
				}
				//Apply changes to the wall thread everywhere it is displayed/used
				WebserviceAPISubController.this.controller.getModelImpl().notifyCampusWallThreadEdited(_result);
			}
		}, _callBack);
	}
	
	public void postCampusWallThread(int _categoryId, String _category, List<String> _fileURLs, PostRequestCallBack<CampusWallThread> _callBack) {
		// Only a non-null new thread is pushed to the model.
		this.wsAPIBridge.postCampusWallThread(_categoryId, _category, _fileURLs, new PostRequestCallBack<CampusWallThread>(){
			@Override
			protected void requestResult(CampusWallThread _result) {
				if (_result == null){
					return;
				}
				//Apply changes to the wall thread everywhere it is displayed/used
				WebserviceAPISubController.this.controller.getModelImpl().notifyCampusWallThreadPosted(_result);
			}
		}, _callBack);
	}
	
	public void deleteCampusWallThread(final int _campusWallThreadId) {
		// The model hears about the deletion only when the server reports success. The caller gets
		// no callback at all.
		this.wsAPIBridge.deleteCampusWallThread(_campusWallThreadId, new DeleteRequestCallBack<CampusWallThread>() {
			@Override
			public void requestResult(boolean _success) {
				if (_success){
					WebserviceAPISubController.this.controller.getModelImpl().notifyCampusWallThreadDeleted(_campusWallThreadId);
				}
			}
		});
	}
	
	public void getCampusWallThreadLikes(int _campusWallThreadId, int _start, int _count, GetRequestCallBack<ResourcesListResource<SimpleUser>> _callBack){
		this.wsAPIBridge.getCampusWallThreadLikes(_campusWallThreadId, _start, _count, _callBack);
	}
	
	
	/* **************
	 * Campus Wall Comment
	 ***************/
	
	public void getCampusWallComment(int _campusWallCommentId, GetRequestCallBack<CampusWallComment> _callBack){
		this.wsAPIBridge.getCampusWallComment(_campusWallCommentId, _callBack);
	}
	
	public void postCampusWallComment(final int _campusWallThreadId, String _comment, List<String> _fileURLs, PostRequestCallBack<CampusWallComment> _callBack) {
		// A posted comment reaches the model only on success, through
		// notifyCampusWallCommentPosted.
		this.wsAPIBridge.postCampusWallComment(_campusWallThreadId, _comment, _fileURLs, new PostRequestCallBack<CampusWallComment>(){

			@Override
			protected void requestResult(final CampusWallComment _result) {
				if (_result == null){
					return;
				}
				
				//notify the event to the ui
				WebserviceAPISubController.this.controller.getModelImpl().notifyCampusWallCommentPosted(_result);
			}
			
		}, _callBack);
	}

	public void getCampusWallComments(final int _campusWallThreadId, int _start, int _count, GetRequestCallBack<ResourcesListResource<CampusWallComment>> _callBack) {
		
		// The extra callback exists only for the first page. A successful start-1 fetch marks the
		// thread's comments as up to date; for other pages null is passed to the bridge.
		GetRequestCallBack<ResourcesListResource<CampusWallComment>> realRequestCallBack = null;
		if (_start == 1){
			realRequestCallBack = new GetRequestCallBack<ResourcesListResource<CampusWallComment>>(){
				@Override
				protected void requestResult(ResourcesListResource<CampusWallComment> _result) {
					if (_result == null){
						return;
					}
					
					//Consider the list of comments up to date
					WebserviceAPISubController.this.controller.getModelImpl().notifyCampusWallCommentsFetched(_campusWallThreadId);
				}
			};
		}
		
		// The caller's callback comes before the optional first-page one in the bridge call.
		this.wsAPIBridge.getCampusWallComments(_campusWallThreadId, _start, _count, _callBack, realRequestCallBack);
	}
	
	public void putLikeCampusWallComment(int _campusWallCommentId, Boolean _like){
		// Null is passed as the bridge callback, so the like is sent without any result handling.
		this.wsAPIBridge.putLikeCampusWallComment(_campusWallCommentId, _like, null);
	}
	
	public void deleteCampusWallComment(final int _campusWallThreadId, final int _campusWallCommentId) {
		// The thread id is needed only to tell the model which thread lost the comment; the bridge
		// itself receives only the comment id.
		this.wsAPIBridge.deleteCampusWallComment(_campusWallCommentId, new DeleteRequestCallBack<CampusWallComment>(){

			@Override
			public void requestResult(boolean _success) {
				if (_success) {
					// Only a success reaches the model; a failure is silent for the caller as
					// well.
					WebserviceAPISubController.this.controller.getModelImpl().notifyCampusWallThreadCommentDeleted(_campusWallThreadId, _campusWallCommentId);
				}
			}
			
			
		});
	}
	
	public void getCampusWallCommentLikes(int _campusWallCommentId, int _start, int _count, GetRequestCallBack<ResourcesListResource<SimpleUser>> _callBack) {
		this.wsAPIBridge.getCampusWallCommentLikes(_campusWallCommentId, _start, _count, _callBack);
	}
	
	
	/* **************
	 * JobListings
	 ***************/
	
	public void getCampusJobListing(final int _start, final int _count, final JobListingGetRequestParamSet _filters, final GetRequestCallBack<ResourcesListResource<JobListing>> _callBack){
		// This overload requests a filtered page of listings; the one below fetches a single
		// listing by id.
		this.wsAPIBridge.getJobListings(_start, _count, _filters, _callBack);
	}
	
	public void getCampusJobListing(int _jobListingId, GetRequestCallBack<JobListing> _callBack){
		this.wsAPIBridge.getJobListings(_jobListingId, _callBack);
	}
	
	/* **************
	 * CampusTours
	 ***************/
	
	public void getCampusTours(int _start, int _count, GetRequestCallBack<ResourcesListResource<CampusTour>> _callBack) {
		// Tours are scoped by the non-school school id, like the other school-scoped lookups.
		this.wsAPIBridge.getCampusTours(this.getSchoolIdToUseForNSRequest(), _start, _count, _callBack);
	}
	
	public void getCampusTour(int _campusTourId, GetRequestCallBack<CampusTour> _callBack) {
		this.wsAPIBridge.getCampusTour(this.getSchoolIdToUseForNSRequest(), _campusTourId, _callBack);
	}
	
	
	/* **************
	 * Campus Post Category
	 ***************/
	
	public void getCampusFeedPostCategories(GetRequestCallBack<ResourcesListResource<SocialPostCategory>> _callBack) {
		// Asks for start 1 and up to 1000 categories in a single request. Start values in this
		// class are 1-based, as the start == 1 checks for first pages show.
		this.wsAPIBridge.getSocialPostCategoriesForCampusFeed(1, 1000, _callBack);
	}
	
	
	/* **************
	 * Current User Block/Unblock
	 ***************/
	
	public void putUserBlock(int _userId, PutRequestCallBack<User> _callBack){
		// A successful block refreshes the current user. putUserUnblock below passes the caller's
		// callback straight through instead.
		this.wsAPIBridge.putUserBlock(_userId, new PutRequestCallBack<User>(){

			@Override
			public void requestResult(User result, int requestResponseCode, String requestErrorMessage) {
				if (result != null) {
					WebserviceAPISubController.this.refreshCurrentUserFromWS();
				}
			}
			
		}, _callBack);
	}
	
	public void putUserUnblock(int _userId, PutRequestCallBack<User> _callBack){
		// Pass-through, with no current-user refresh.
		this.wsAPIBridge.putUserUnblock(_userId, _callBack);
	}
	
	public void getCurrentUserBlockList(GetRequestCallBack<ResourcesListResource<User>> _callBack){
		this.wsAPIBridge.getCurrentUserBlockList(_callBack);
	}
	
	
	/* **************
	 * User Unfriend
	 ***************/
	
	public void putUserUnfriend(int _userId, PutRequestCallBack<User> _callBack){
		// A successful unfriend refreshes the current user, as a block does.
		this.wsAPIBridge.putUserUnfriend(_userId, new PutRequestCallBack<User>(){

			@Override
			public void requestResult(User result, int requestResponseCode, String requestErrorMessage) {
				if (result != null) {
					WebserviceAPISubController.this.refreshCurrentUserFromWS();
				}
			}
			
		}, _callBack);
	}
	
	
	/* **************
	 * User Finance
	 ***************/
	
	public void getUserFinance(GetRequestCallBack<UserFinance> _callBack){
		this.wsAPIBridge.getUserFinance(_callBack);
	}
	
	
	/* **************
	 * User Notifications
	 ***************/
	
	/**
	 * Marks the user notification with the given id as read, all of them when the id is null
	 */
	public void putUserNotification(@Nullable Integer _notificationId, PutRequestCallBack<PlainTextResource> _callBack){
		// _notificationId is forwarded as given, including null.
		this.wsAPIBridge.putUserNotification(_notificationId, _callBack);
	}
	
	
	/* **************
	 * User Calendars
	 ***************/
	
	public void getSchoolCalendars(int _start, final boolean _getPublicCalendars, int _count, int _numUserEvents, GetRequestCallBack<ResourcesListResource<UserCalendar>> _callback){
		// The public-calendar flag and the per-calendar event count are forwarded between start
		// and count, in the bridge's argument order.
		this.wsAPIBridge.getSchoolCalendars(this.getSchoolIdToUseForNSRequest(), _start, _getPublicCalendars, _count, _numUserEvents, _callback);
	}
	
	/**
	 * Unlike getUserCalendarsByType, this sends the non-school school id along with the calendar
	 * id.
	 */
	public void getUserCalendarFromId(int _calendarId, GetRequestCallBack<UserCalendar> _callback){
		this.wsAPIBridge.getUserCalendar(this.getSchoolIdToUseForNSRequest(), _calendarId, _callback);
	}
	
	public void getUserCalendarsByType(int _type, GetRequestCallBack<ResourcesListResource<UserCalendar>> _callback){
		this.wsAPIBridge.getUserCalendarsByType(_type, _callback);
	}
	
	/* **************
	 * Current User
	 ***************/
	public void getCurrentUser(GetRequestCallBack<User> _callBack){
		// Each successful fetch stores the user in the session manager, in addition to the
		// caller's callback. A failure leaves the session user untouched.
		this.wsAPIBridge.getCurrentUser(new GetRequestCallBack<User>(){

			@Override
			public void requestResult(User result, int requestResponseCode, String requestErrorMessage) {
				if (result != null) {
					WebserviceAPISubController.this.controller.getSessionManager().setCurrentUser(result);
				}
			}
		}, _callBack);
	}
	
	void refreshCurrentUserFromWS(){
		// Null is passed as the caller callback, so only the session update takes place.
		this.getCurrentUser(null);
	}
	
	public void putCurrentUserLookingFor(String _lookingForText, PutRequestCallBack<User> _callBack){
		// Each current-user edit builds a fresh intermediate callback. That callback registers its
		// modifier object when it is created, that is, before the request is sent.
		this.wsAPIBridge.putUserLookingFor(_lookingForText, this.createIntermediateUserPutCallback(), _callBack);
	}
	
	public void putCurrentUserNotifPrefAnnouncements(boolean _notifPrefAnnouncements, PutRequestCallBack<User> _callBack){
		this.wsAPIBridge.putCurrentUserNotifPrefAnnouncements(_notifPrefAnnouncements, this.createIntermediateUserPutCallback(), _callBack);
	}
	
	public void putCurrentUserNotifPrefCampusWall(boolean _notifPrefCampusWall, PutRequestCallBack<User> _callBack){
		this.wsAPIBridge.putCurrentUserNotifPrefCampusWall(_notifPrefCampusWall, this.createIntermediateUserPutCallback(), _callBack);
	}
	
	public void putCurrentUserNotifPrefGlobal(boolean _notifPrefGlobal, PutRequestCallBack<User> _callBack){
		this.wsAPIBridge.putCurrentUserNotifPrefGlobal(_notifPrefGlobal, this.createIntermediateUserPutCallback(), _callBack);
	}
	
	public void putCurrentUserNotifPrefGroupWall(boolean _notifPrefGroupWall, PutRequestCallBack<User> _callBack){
		this.wsAPIBridge.putCurrentUserNotifPrefGroupWall(_notifPrefGroupWall, this.createIntermediateUserPutCallback(), _callBack);
	}
	
	public void putCurrentUserNotifPrefChat(boolean _notifPrefChatEnabled, PutRequestCallBack<User> _callBack){
		this.wsAPIBridge.putCurrentUserNotifPrefChat(_notifPrefChatEnabled, this.createIntermediateUserPutCallback(), _callBack);
	}
	
	public void putCurrentUserSchoolId(int _schoolSfId){
		// No caller callback is passed, so only the session copy is updated when the answer
		// arrives.
		this.wsAPIBridge.putUserSchoolId(_schoolSfId, this.createIntermediateUserPutCallback());
	}
	
	public void putCurrentUserSchoolPersonaId(int _schoolPersonaId, PutRequestCallBack<User> _callBack){
		this.wsAPIBridge.putUserSchoolPersonaId(_schoolPersonaId, this.createIntermediateUserPutCallback(), _callBack);
	}
	
	public void putCurrentUserFirstName(String _firstName, PutRequestCallBack<User> _callBack){
		this.wsAPIBridge.putUserFirstName(_firstName, this.createIntermediateUserPutCallback(), _callBack);
	}
	
	public void putCurrentUserLastName(String _lastName, PutRequestCallBack<User> _callBack){
		this.wsAPIBridge.putUserLastName(_lastName, this.createIntermediateUserPutCallback(), _callBack);
	}
	
	public void putCurrentUserProfilePicture(String _profilePictureUrl, String _profilePictureThumbUrl, PutRequestCallBack<User> _callBack){
		// Both the full image URL and the thumbnail URL are sent.
		this.wsAPIBridge.putUserProfilePicture(_profilePictureUrl, _profilePictureThumbUrl, this.createIntermediateUserPutCallback(), _callBack);
	}

	private void putCurrentUserCoverPicture(String _coverPictureUrl, PutRequestCallBack<User> _callBack){
		// Private, because only the cover picture flow below uses it.
		this.wsAPIBridge.putUserCoverPicture(_coverPictureUrl, this.createIntermediateUserPutCallback(), _callBack);
	}
	
	public void putCurrentUserSecondaryEmailRemove(String _secondaryEmailToRemove){
		// No caller callback, as with the school id change.
		this.wsAPIBridge.putCurrentUserSecondaryEmailRemove(_secondaryEmailToRemove, this.createIntermediateUserPutCallback());
	}
	
	public void putCurrentUserSecondaryEmailAdd(String _secondaryEmailToAdd, PutRequestCallBack<User> _callBack){
		this.wsAPIBridge.putCurrentUserSecondaryEmailAdd(_secondaryEmailToAdd, this.createIntermediateUserPutCallback(), _callBack);
	}
	
	public void putCurrentPassword(String _oldPassword, String _newPassword, PutRequestCallBack<User> _callBack){
		// The bridge takes the new password first, then the old one, the reverse of this method's
		// order. No intermediate callback is used, so the session user is not refreshed here.
		this.wsAPIBridge.putUserPassword(_newPassword, _oldPassword, _callBack);
	}
	
	public void putCurrentUserMemberShipVisibility(int _membershipVisibilityValue){
		// Fire-and-forget from the caller's view; only the session copy updates.
		this.wsAPIBridge.putCurrentUserMemberShipVisibility(_membershipVisibilityValue, this.createIntermediateUserPutCallback());
	}
	
	public void putCurrentUserTimetableVisibility(int _timetableVisibilityValue){
		this.wsAPIBridge.putCurrentUserTimetableVisibility(_timetableVisibilityValue, this.createIntermediateUserPutCallback());	
	}
	
	public void putCurrentUserReceiveSocialEmails(boolean _receiveSocialEmails, PutRequestCallBack<User> _callBack){
		this.wsAPIBridge.putCurrentUserReceiveSocialEmails(_receiveSocialEmails, this.createIntermediateUserPutCallback(), _callBack);
	}
	
	public void deleteCurrentUserAccount(String _password, DeleteRequestCallBack<User> _callBack){
		// The password is sent with the delete; the caller's callback gets the answer directly.
		this.wsAPIBridge.deleteCurrentUser(_password, _callBack);
	}
	
	public void setCurrentUserPersonaAttributeData(@NonNull List<Tuple2NN<Integer, Object>> _attributes, @NonNull final Callback<Boolean> _callback) {
		// Success is reduced to a boolean: true when any result came back, false on any failure.
		this.wsAPIBridge.putCurrentUserPersonaAttributeData(_attributes, new PutRequestCallBack<PlainTextResource>() {
			@Override
			protected void requestResult(@Nullable final PlainTextResource result) {
				_callback.result(result != null);
			}
		});
	}
	
	
	/**
	 * create an intermediate Put callback that will call the 
	 * the current user singleton in the session manager to update itself
	 * 
	 * @return the created put callback
	 */
	private PutRequestCallBack<User> createIntermediateUserPutCallback(){
		// Each call creates its own token object, so overlapping edits are tracked separately.
		final Object modifierObject = new Object();
		this.controller.getSessionManager().addCurrentUserModifierObject(modifierObject);
		
		//create intermediate request
		final PutRequestCallBack<User> intermediatePutCallback = new PutRequestCallBack<User>(){
			@Override
			public void requestResult(User result, int requestResponseCode, String requestErrorMessage) {
				// The token is removed on any answer, success or failure, before the new user is
				// stored.
				WebserviceAPISubController.this.controller.getSessionManager().removeCurrentUserModifierObject(modifierObject);
				if (result != null) {
					WebserviceAPISubController.this.controller.getSessionManager().setCurrentUser(result);
				}
			}
		};
		return intermediatePutCallback;
	}
	
	
	
	/* **************
	 * SocialGroup
	 ***************/
	
	public void getUserSocialGroups(final Callback<List<SocialGroup>> _callback) {
		// Fetches all groups of the user page by page, passing null as the third argument of
		// getSocialGroups. A failure gives null.
		this.wsAPIBridge.getFullResourceList(new SLMAPIBridge.FullResourceListFetcher<SocialGroup>(){
			@Override
			public void getResourceList(int _start, int _count, GetRequestCallBack<ResourcesListResource<SocialGroup>> _callback) {
				WebserviceAPISubController.this.wsAPIBridge.getSocialGroups(_start, _count, null, _callback);
			}
		}, new GetRequestCallBack<ResourcesListResource<SocialGroup>>(){
			@Override
			protected void requestResult(@Nullable ResourcesListResource<SocialGroup> _result) {
				if (_result == null){
					_callback.result(null);
				}
				else{
					_callback.result(_result.resourcesList);
				}
			}
		});
	}
	
	public void postSocialGroupThread(int _socialGroupId, String _text, List<String> _imageURLs, PostRequestCallBack<SocialGroupThread> _intermedRequest) {
		// Only a non-null new thread is pushed to the model.
		this.wsAPIBridge.postSocialGroupThread(_socialGroupId, _text, _imageURLs, new PostRequestCallBack<SocialGroupThread>(){
			@Override
			protected void requestResult(SocialGroupThread _result) {
				if (_result == null){
					return;
				}
				
				//notify the event to the ui
				WebserviceAPISubController.this.controller.getModelImpl().notifySocialGroupThreadPosted(_result);
			}
		}, _intermedRequest);
	}
	
	public void getSocialGroupThread(int _socialGroupThreadId, GetRequestCallBack<SocialGroupThread> _intermedRequest) {
		this.wsAPIBridge.getSocialGroupThread(_socialGroupThreadId, _intermedRequest);
	}
	
	public void getSocialGroupThreads(int _socialGroupId, final int _start, int _count, String _socialPostCategoryId, GetRequestCallBack<ResourcesListResource<SocialGroupThread>> _intermedRequest) {
		// The group unread counters refresh after a successful first page only.
		this.wsAPIBridge.getSocialGroupThreads(_socialGroupId, _start, _count, _socialPostCategoryId, _intermedRequest, new GetRequestCallBack<ResourcesListResource<SocialGroupThread>>(){
			@Override
			protected void requestResult(ResourcesListResource<SocialGroupThread> _result) {
				if (_result != null){
					if (_start == 1){
						//refresh the unread group threads
						WebserviceAPISubController.this.controller.getNewContentCounterViewsController().startUpdateSocialGroups();
					}
				}
			}
		});
	}
	
	public void putSocialGroupThread(int _socialGroupThreadId, String _text, List<String> _imageURLs, PutRequestCallBack<SocialGroupThread> _intermedRequest) {
		// A failed edit returns early, so the model keeps the old thread.
		this.wsAPIBridge.putSocialGroupThread(_socialGroupThreadId, _text, _imageURLs, new PutRequestCallBack<SocialGroupThread>(){
			@Override
			protected void requestResult(@Nullable SocialGroupThread _result) {
				if (_result == null){
					return;
				}
				
				//notify the event to the ui
				WebserviceAPISubController.this.controller.getModelImpl().notifySocialGroupThreadEdited(_result);
			}
		}, _intermedRequest);
	}
	
	public void putSocialGroupThreadLike(int _socialGroupThreadId, Boolean _like) {
		// No callback is passed here, the same as for wall thread likes.
		this.wsAPIBridge.putSocialGroupThreadLike(_socialGroupThreadId, _like);
	}
	
	public void getSocialGroupThreadLikes(int _socialGroupThreadId, int _start, int _count, GetRequestCallBack<ResourcesListResource<SimpleUser>> _callBack){
		this.wsAPIBridge.getSocialGroupThreadLikes(_socialGroupThreadId, _start, _count, _callBack);
	}
	
	public void deleteSocialGroupThread(final int _socialGroupThreadId) {
		// The model hears about the deletion only on success.
		this.wsAPIBridge.deleteSocialGroupThread(_socialGroupThreadId, new DeleteRequestCallBack<SocialGroupThread>() {
			@Override
			public void requestResult(boolean _success) {
				if (_success){
					WebserviceAPISubController.this.controller.getModelImpl().notifySocialGroupThreadDeleted(_socialGroupThreadId);
				}
			}
		});
	}
	
	public void getSocialGroup(int _socialGroupId, GetRequestCallBack<SocialGroup> _intermedRequest) {
		this.wsAPIBridge.getSocialGroup(_socialGroupId, _intermedRequest);
	}

	private void actionSetSocialGroupMemberShipPut(int _socialGroupId,
			boolean _join, PutRequestCallBack<SocialGroup> _intermedRequest) {
		// Only the join flow below reaches this.
		WebserviceAPISubController.this.wsAPIBridge.putSocialGroupMembership(_socialGroupId, _join, _intermedRequest);
	}
	
	public void getSocialGroupThreadComment(int _socialGroupThreadCommentId, GetRequestCallBack<SocialGroupComment> _intermedRequest) {
		this.wsAPIBridge.getSocialGroupThreadComment(_socialGroupThreadCommentId, _intermedRequest);
	}
	
	public void getSocialGroupThreadComments(final int _socialGroupThreadId, int _start, int _count, GetRequestCallBack<ResourcesListResource<SocialGroupComment>> _callBack) {
		GetRequestCallBack<ResourcesListResource<SocialGroupComment>> realRequestCallBack = null;
		// The first-page callback marks the group thread's comments as fetched, just as the campus
		// wall comment list does.
		if (_start == 1){
			realRequestCallBack = new GetRequestCallBack<ResourcesListResource<SocialGroupComment>>(){
				@Override
				protected void requestResult(ResourcesListResource<SocialGroupComment> _result) {
					if (_result == null){
						return;
					}
					
					//Consider the list of comments up to date
					WebserviceAPISubController.this.controller.getModelImpl().notifySocialGroupThreadCommentsFetched(_socialGroupThreadId);
				}
			};
		}
		
		this.wsAPIBridge.getSocialGroupThreadComments(_socialGroupThreadId, _start, _count, _callBack, realRequestCallBack);
	}
	
	public void postSocialGroupThreadComment(int _socialGroupId, String _text, List<String> _imageURLs, PostRequestCallBack<SocialGroupComment> _intermedRequest) {
		// A posted comment reaches the model only on success.
		WebserviceAPISubController.this.wsAPIBridge.postSocialGroupThreadComment(_socialGroupId, _text, _imageURLs, new PostRequestCallBack<SocialGroupComment>(){
			@Override
			protected void requestResult(SocialGroupComment _result) {
				if (_result == null){
					return;
				}
				
				//notify the event to the ui
				WebserviceAPISubController.this.controller.getModelImpl().notifySocialGroupThreadCommentPosted(_result);
			}
		}, _intermedRequest);
	}
	
	public void putSocialGroupThreadCommentLike(int _socialGroupThreadCommentId, Boolean _like) {
		// Null is passed as the bridge callback, so the like is sent without any result handling.
		WebserviceAPISubController.this.wsAPIBridge.putSocialGroupThreadCommentLike(_socialGroupThreadCommentId, _like, null);
	}
	
	public void getSocialGroupThreadCommentLikes(int _socialGroupThreadCommentId, int _start, int _count, GetRequestCallBack<ResourcesListResource<SimpleUser>> _callBack){
		this.wsAPIBridge.getSocialGroupThreadCommentLikes(_socialGroupThreadCommentId, _start, _count, _callBack);
	}
	
	public void deleteSocialGroupThreadComment(final int _socialGroupThreadId, final int _socialGroupThreadCommentId) {
		this.wsAPIBridge.deleteSocialGroupThreadComment(_socialGroupThreadCommentId, new DeleteRequestCallBack<SocialGroupComment>(){

			@Override
			public void requestResult(boolean _success) {
				if (_success) {
					// Both ids go to the model; only the comment id went to the bridge.
					WebserviceAPISubController.this.controller.getModelImpl().notifySocialGroupThreadCommentDeleted(_socialGroupThreadId, _socialGroupThreadCommentId);
				}
			}
			
			
		});
	}
	
	public void getUsersFromSocialGroupId(int _socialGroupId, int _start, int _count, GetRequestCallBack<ResourcesListResource<User>> _callBack){
		this.wsAPIBridge.getUsersFromSocialGroupId(_socialGroupId, _start, _count, _callBack);
	}
	
	public void putSocialGroupMembershipVisibility(int _socialGroupId, boolean _membershipVisibilityValue, PutRequestCallBack<SocialGroup> _intermedRequest) {
		WebserviceAPISubController.this.wsAPIBridge.putSocialGroupMembershipVisibility(_socialGroupId, _membershipVisibilityValue, _intermedRequest);
	}
	
	public void putSocialGroupReceiveNotifications(int _socialGroupId, boolean _receiveNotifications, PutRequestCallBack<SocialGroup> _intermedRequest) {
		WebserviceAPISubController.this.wsAPIBridge.putSocialGroupReceiveNotifications(_socialGroupId, _receiveNotifications, _intermedRequest);
	}
	
	public void putSocialPostCategoryReceiveNotifications(int _socialPostCategoryId, boolean _receiveNotifications, PutRequestCallBack<SocialPostCategory> _intermedRequest) {
		WebserviceAPISubController.this.wsAPIBridge.putSocialPostCategoryReceiveNotifications(_socialPostCategoryId, _receiveNotifications, _intermedRequest);
	}
	
	public void getSocialGroupByStoreId(int _storeId, int _groupType, GetRequestCallBack<ResourcesListResource<SocialGroup>>... _callbacks) {
		// Any number of callbacks is forwarded as an array, including none.
		this.wsAPIBridge.getSocialGroupByStoreId(_storeId, _groupType, _callbacks);
	}

	public void getSocialGroupByCalendarId(int _calendarId, GetRequestCallBack<ResourcesListResource<SocialGroup>>... _callbacks) {
		this.wsAPIBridge.getSocialGroupByCalendarId(_calendarId, _callbacks);
	}

	public void actionSetSocialGroupMembership(int _socialGroupId, boolean _join, final Callback<Boolean> _callback) {
		// A modifier token is held for the whole join or leave flow, including the group counter
		// refresh that follows a success. The token is released just before the caller hears the
		// result, on both paths.
		final Object modifierObject = new Object();
		this.controller.getSessionManager().addCurrentUserModifierObject(modifierObject);
		
		this.actionJoinSocialGroup_s(_socialGroupId, _join, new Callback<Boolean>(){
			@Override
			public void result(@Nullable final Boolean _result) {
				// Boolean.TRUE.equals treats null and false alike as failure.
				if (Boolean.TRUE.equals(_result)){
					// On success the caller is answered only after startUpdateSocialGroups reports
					// back.
					WebserviceAPISubController.this.controller.getNewContentCounterViewsController().startUpdateSocialGroups(new Callback<Void>(){
						@Override
						public void result(@Nullable Void _voidResult) {
							WebserviceAPISubController.this.controller.getSessionManager().removeCurrentUserModifierObject(modifierObject);
							_callback.result(_result);
						}
						
					});
				}
				else{
					WebserviceAPISubController.this.controller.getSessionManager().removeCurrentUserModifierObject(modifierObject);
					_callback.result(_result);
				}
			}
		});
	}

	//join or leave the group with success callback 
	private void actionJoinSocialGroup_s(int _socialGroupId, final boolean _join, final Callback<Boolean> _callback){
		int socialGroupId = (_join) ? _socialGroupId : _socialGroupId;
		// An id of 0 or less is rejected without any request and reports false.
		if (socialGroupId <= 0){
			_callback.result(Boolean.FALSE);
			return;
		}
		
		this.actionJoinSocialGroupPut(socialGroupId, _join, _callback);
	}
	
	private void actionJoinSocialGroupPut(int _socialGroupId, final boolean _join, final Callback<Boolean> _callback){
		// Success means the answer carried a non-null group.
		this.actionSetSocialGroupMemberShipPut(_socialGroupId, _join, new PutRequestCallBack<SocialGroup>(){

			@Override
			protected void requestResult(final SocialGroup _result) {
				_callback.result(_result != null);
			}
		
		});
	}
	
	
	/* **************
	 * PersonaAttributes
	 ***************/
	
	public void getPersonaAttributes(final Callback<List<PersonaAttribute>> _callback) {
		// Fetches the full attribute list page by page.
		this.wsAPIBridge.getFullResourceList(new SLMAPIBridge.FullResourceListFetcher<PersonaAttribute>(){
			@Override
			public void getResourceList(int _start, int _count, GetRequestCallBack<ResourcesListResource<PersonaAttribute>> _callback) {
				WebserviceAPISubController.this.wsAPIBridge.getPersonaAttributes(_start, _count, _callback);
			}
		}, new GetRequestCallBack<ResourcesListResource<PersonaAttribute>>(){
			@Override
			protected void requestResult(@Nullable ResourcesListResource<PersonaAttribute> _result) {
				// The caller is served first, with null on failure; the base class's requestResult
				// then runs with the same result.
				_callback.result((_result == null) ? null : _result.getList());
				super.requestResult(_result);
			}
		});
	}

	
	/* **************
	 * Events Verify Attendance and Feedback
	 ***************/
	
	public void putEventQRAttendance(String _eventQRContent, PutRequestCallBack<Event> _callBack){
		
		
		// Same rule as the user-event QR check-in: the event is added to the unrated list only for
		// a rating of -1 on an event whose scale maximum is not -1.
		WebserviceAPISubController.this.wsAPIBridge.putEventQRAttendance(_eventQRContent, new PutRequestCallBack<Event>(){
			@Override
			protected void requestResult(@Nullable Event _result) {
				if (_result != null && Integer.valueOf(-1).equals(_result.user_rating_percent) && _result.rating_scale_maximum != -1){
					//add the event to the unrated attended events list
					WebserviceAPISubController.this.controller.getModel().getUnreadContentCounter().addUnratedAttendedEventToList(_result);
				}
			}
		}, _callBack);	
		
	}
	
	public void putEventAssessmentFeedback(int _eventId, int _rating, String _feedback, PutRequestCallBack<Event> _finalCallback){
		
		// On success the event is removed from the unrated list by the id in the answer.
		WebserviceAPISubController.this.wsAPIBridge.putEventBasicFeedback(_eventId, _rating, _feedback, new PutRequestCallBack<Event>(){
			@Override
			protected void requestResult(@Nullable Event _result) {
				if (_result != null){
					//Remove the event from the "rate this event rating" view
					WebserviceAPISubController.this.controller.getModel().getUnreadContentCounter().removeUnratedAttendedEventFromList(_result.id);
				}
			}
		}, _finalCallback);
	}

	
	/* **************
	 * Campus Click To Call Numbers
	 ***************/
	
	public void getCampusLinks(int _start, int _count, List<Integer> _categoryIds, String _linkSearchKeyword, GetRequestCallBack<ResourcesListResource<CampusLink>> _intermedRequest) {
		// The category ids and the keyword are forwarded unchanged, along with the page window.
		this.wsAPIBridge.getCampusLinks(this.getSchoolIdToUseForNSRequest(), _start, _count, _categoryIds, _linkSearchKeyword, _intermedRequest);
	}
	
	public void getCampusLink(int _campusLinkId, GetRequestCallBack<CampusLink> _intermedRequest) {
		this.wsAPIBridge.getCampusLink(this.getSchoolIdToUseForNSRequest(), _campusLinkId, _intermedRequest);
	}
	
	
	/* **************
	 * Campus POI
	 ***************/
	
	public void getCampusPOI(int _campusPOIId, Integer _markerId, GetRequestCallBack<CampusPOI> _intermedRequest) {
		// _markerId may be null and is forwarded as given.
		this.wsAPIBridge.getCampusPOI(this.getSchoolIdToUseForNSRequest(), _campusPOIId, _markerId, _intermedRequest);
	}
	
	public void getCampusPOIs(int _start, int _count, String _query, GetRequestCallBack<ResourcesListResource<CampusPOI>> _intermedRequest) {
		this.wsAPIBridge.getCampusPOIs(this.getSchoolIdToUseForNSRequest(), _start, _count, _query, _intermedRequest);
	}
	
	
	/* **************
	 * Deals
	 ***************/

	public void getDeals(@Nullable Integer _storeId, int _start, int _count, GetRequestCallBack<ResourcesListResource<Deal>> _intermedRequest) {
		// A null _storeId is forwarded as is.
		this.wsAPIBridge.getDeals(this.getSchoolIdToUseForNSRequest(), _storeId, _start, _count, _intermedRequest);
	}
	
	public void getDealById(int _dealId, GetRequestCallBack<Deal> _intermedRequest) {
		this.wsAPIBridge.getDealById(this.getSchoolIdToUseForNSRequest(), _dealId, _intermedRequest);
	}
	
	
	/* **************
	 * School Scoped Requests
	 ***************/

	public void getStore(int _storeId, GetRequestCallBack<Store> _intermedRequest) {
		this.wsAPIBridge.getStore(this.getSchoolIdToUseForNSRequest(), _storeId, _intermedRequest);
	}
	
	public void getStores(Integer _storeType, int _start, int _count, String _query, GetRequestCallBack<ResourcesListResource<Store>> _intermedRequest){
		Double latitude;
		Double longitude;
		// Store types 0 and 16 send no coordinates. Every other type, and a null type, sends the
		// school's position, or 0.0 and 0.0 when no school is loaded. Example: type 3 with the
		// school at 10.0, 20.0 sends those two values.
		if (_storeType != null && (_storeType == 0 || _storeType == 16)) {
			//these store types are fetched regardless of the location
			latitude = null;
			longitude = null;
		} else {
			School school = this.controller.getModel().getSchoolInfo().getSchool();
			// When no school is loaded the fallback is 0.0 and 0.0, not null as for types 0 and
			// 16.
			if (school == null) {
				latitude = 0.0;
				longitude = 0.0;
			} else {
				latitude = school.latitude;
				longitude = school.longitude;
			}
		}
		
		this.wsAPIBridge.getStores(this.getSchoolIdToUseForNSRequest(), _storeType, latitude, longitude, _start, _count, _query, _intermedRequest);
	}

	public void getStoreAnnouncements(int _maxAnnouncementId, int _count, GetRequestCallBack<ResourcesListResource<StoreAnnouncement>> _intermedRequest) {
		// _maxAnnouncementId is forwarded unchanged with the count.
		this.wsAPIBridge.getStoreAnnouncements(this.getSchoolIdToUseForNSRequest(), _maxAnnouncementId, _count, _intermedRequest);
	}
	
	public void getSchoolCampaigns(int _campaignType, int _count, GetRequestCallBack<ResourcesListResource<SchoolCampaign>> _intermedRequest) {
		this.wsAPIBridge.getSchoolCampaigns(this.getSchoolIdToUseForNSRequest(), _campaignType, _count, _intermedRequest);
	}
	
	public void getSchoolCampaign(int _id, GetRequestCallBack<SchoolCampaign> _intermedRequest) {
		this.wsAPIBridge.getSchoolCampaign(this.getSchoolIdToUseForNSRequest(), _id, _intermedRequest);
	}
	
	
	//School Course Exam times

	/**
	 * get exam times for the given course identifier
	 * 
	 * @param _courseIdentifier the identifier
	 * @param _intermedRequest
	 */
	public void getSchoolCourseExamTimes(String _courseIdentifier, GetRequestCallBack<ResourcesListResource<SchoolCourseExamTime>> _intermedRequest) {
		// Three overloads take a course identifier string, a numeric course id or a set of ids;
		// each adds the non-school school id.
		this.wsAPIBridge.getSchoolCourseExamTimes(this.getSchoolIdToUseForNSRequest(), _courseIdentifier, _intermedRequest);
	}

	/**
	 * get exam times of the course
	 * 
	 * @param _courseId
	 * @param _intermedRequest
	 */
	public void getSchoolCourseExamTimes(int _courseId, GetRequestCallBack<ResourcesListResource<SchoolCourseExamTime>> _intermedRequest) {
		this.wsAPIBridge.getSchoolCourseExamTimes(this.getSchoolIdToUseForNSRequest(), _courseId, _intermedRequest);
	}
	
	/**
	 * get exam times of the list of courses
	 * 
	 * @param _courseIds
	 * @param _intermedRequest
	 */
	public void getSchoolCourseExamTimes(Set<Integer> _courseIds, GetRequestCallBack<ResourcesListResource<SchoolCourseExamTime>> _intermedRequest) {
		this.wsAPIBridge.getSchoolCourseExamTimes(this.getSchoolIdToUseForNSRequest(), _courseIds, _intermedRequest);
	}
	
	
	// School Course Material
	
	/**
	 * get list of course file materials for the given course
	 * 
	 * @param _courseId
	 * @param _intermedRequest
	 */
	public void getCourseMaterialList(int _courseId, GetRequestCallBack<ResourcesListResource<SchoolCourseMaterial>> _intermedRequest) {
		// Sends both the non-school school id and the session's used school id.
		this.wsAPIBridge.getSchoolCourseMaterial(this.getSchoolIdToUseForNSRequest(), this.controller.getSessionManager().getUsedSchoolId(), _courseId, _intermedRequest);
	}
	
	/**
	 * get list of course file materials for the given course identifiers
	 * 
	 * @param _courseIds
	 * @param _intermedRequest
	 */
	public void getCourseMaterialList(Set<String> _courseIds, GetRequestCallBack<ResourcesListResource<SchoolCourseMaterial>> _intermedRequest) {
		// The overload for a set of identifier strings sends the same two school ids.
		this.wsAPIBridge.getSchoolCourseMaterial(this.getSchoolIdToUseForNSRequest(), this.controller.getSessionManager().getUsedSchoolId(), _courseIds, _intermedRequest);
	}
	
	/* **************
	 * Unified Events
	 ***************/
	
	public void getUnifiedEventsAttended(int _start, int _count, GetRequestCallBack<ResourcesListResource<UnifiedEvent>> _callback) {
		this.wsAPIBridge.getUnifiedEventsAttended(_start, _count, _callback);
	}



	/* **************
	 * CampusFeedRecommendations
	 ***************/
	public void getRecommendationFeedContent(GetRequestCallBack<ResourcesListResource<RecommendationFeed>> _callback) {
		this.wsAPIBridge.getRecommendationFeedContent(_callback);
	}


	/* **************
	 * UserContentVote
	 ***************/
	public void putCurrentUserContentVote(int _contentId, int _contentType, int _like, PutRequestCallBack<UserContentVote> _callback) {
		// The content id, content type and like value are forwarded as integers without checks.
		this.wsAPIBridge.putUserContentVote(_contentId, _contentType, _like, _callback);
	}
	
	
	/*
	 * ************** Login ***************/
	
	
	/**
	 * connects with the given email and password hash
	 * 
	 * @param _emailAddress
	 * @param _passwordMD5
	 */
	public void actionLoginMD5(String _emailAddress, String _passwordMD5){
		// The email is cached on the controller before connecting, so it is set even if the
		// connection then fails.
		this.controller.cachedUserEmailAddress = _emailAddress;
		
		int schoolId = OLLAppConstants.getSchoolId(this.controller.getMainActivity());
		// A school id of -1 from the app constants is sent as null. No callback is passed; the
		// integration-token flow below learns the outcome from session connection-state changes.
		this.wsAPIBridge.connectMD5((schoolId == -1) ? null:schoolId, _emailAddress, _passwordMD5);
	}
	
	/**
	 * connects with the given email and password
	 * 
	 * @param _emailAddress
	 * @param _password
	 */
	public void actionLogin(String _emailAddress, String _password){
		// Delegates with the school id from the app constants, which may be -1.
		this.actionLogin(_emailAddress, _password, OLLAppConstants.getSchoolId(this.controller.getMainActivity()));
	}
	
	public void actionLogin(String _emailAddress, String _password, int _schoolSfId){
		this.controller.cachedUserEmailAddress = _emailAddress;
		
		// Same -1 to null mapping as actionLoginMD5, but with a plain password.
		this.wsAPIBridge.connect((_schoolSfId == -1) ? null:_schoolSfId, _emailAddress, _password);
	}
	
	public void actionLoginWithIntegrationToken(@Nullable final String _username, @NonNull final String _integrationToken, @Nullable final Runnable _onFinishRunnable) {
		// The blocking login runs as a background task with a "connecting" wait dialog, so the
		// waits below do not happen on the caller's thread.
		this.controller.runTaskInBackgroundWithWaitDialog(-1, com.dravizo.R.string.connecting, new Runnable(){

			@Override
			public void run() {
				WebserviceAPISubController.this.actionLoginWithIntegrationTokenRun(_username, _integrationToken, _onFinishRunnable);
			}
			
		});
	}
	
	/**
	 * should be run from a background thread (blocks until the login is done)
	 * requests an academic account for the integration token, then logs in with it
	 * if the server reports an error, it is shown to the user
	 * 
	 * @param _userEmailAddress the user name, may be null
	 * @param _integrationToken the integration token
	 * @param _onFinishRunnable runnable run once the login is done.
	 */
	private void actionLoginWithIntegrationTokenRun(@Nullable String _userEmailAddress, @NonNull final String _integrationToken, @Nullable final Runnable _onFinishRunnable) {
		// A one-element array lets the anonymous callback hand its result back to this thread.
		final AcademicAccount[] academicAccountRes = new AcademicAccount[]{null};
		final PutRequestCallBack<AcademicAccount> acCallback = new PutRequestCallBack<AcademicAccount>(){
			@Override
			protected void requestResult(@Nullable final AcademicAccount _result, final int _requestResponseCode, String _requestErrorMessage) {
				academicAccountRes[0] = _result;
				// Server-side failures (any code except -1) show an error dialog; a -1 failure
				// stays silent.
				if ((_result == null) && (_requestResponseCode != -1)){
					//show the error message inside a dialog
					AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(WebserviceAPISubController.this.controller.getMainActivity())
						.setMessage(com.dravizo.R.string.integration_error_message_server)
					);	
				}
			}
		};

		// Uses the session's used school id as it is.
		this.wsAPIBridge.putAcademicAccountForAuth(this.controller.getSessionManager().getUsedSchoolId(), _userEmailAddress, _integrationToken, acCallback);
		// Blocks this background thread until the academic account answer arrives, so
		// academicAccountRes has been set by the time it is read below.
		acCallback.waitForRequestCompletion();
		
		// Without an account the flow ends here, after running the finish runnable if one was
		// given.
		if (academicAccountRes[0] == null){
			if (_onFinishRunnable != null){
				_onFinishRunnable.run();
			}
			return;
		}
		
		// Null means no state change has been seen yet. It becomes true once a change leaves any
		// state other than CONNECTING, and false while the state is still CONNECTING.
		final Boolean[] connectionStateConnectingHappened = new Boolean[]{null};
		// The listener records each connection state change and wakes the thread waiting on the
		// same array object.
		WebserviceAPISubController.this.controller.getSessionManager().addSessionManagerListener(new OLLSessionManagerAdapter(){
			@Override
			public void connectionStateChanged() {
				byte connectionState = WebserviceAPISubController.this.controller.getSessionManager().getConnectionState();
				//true once the state is no longer "connecting"
				connectionStateConnectingHappened[0] = connectionState != SLMAPICallBack.ConnectionState.CONNECTING;
				// notifyAll requires the monitor of the array to be held, hence the synchronized
				// block.
				synchronized (connectionStateConnectingHappened) {
					connectionStateConnectingHappened.notifyAll();
				}
			}
		});

		
		// The lock is taken before the login starts, so the listener's notification cannot arrive
		// before this thread reaches the wait loop.
		synchronized (connectionStateConnectingHappened){
			WebserviceAPISubController.this.actionLoginMD5(
				academicAccountRes[0].app_account_email,
				academicAccountRes[0].temp_password
			);
			synchronized (connectionStateConnectingHappened) {
				// Loops until a state other than CONNECTING is seen. A wake-up that reports
				// CONNECTING, or a spurious one, therefore keeps waiting. Example: CONNECTING then
				// CONNECTED; the first wake sees false and waits again, and the second sees true
				// and leaves.
				while (!Boolean.TRUE.equals(connectionStateConnectingHappened[0])) {
					Utils.waitOnObject(connectionStateConnectingHappened);
				}
			}
		}
		
		acCallback.waitForRequestCompletion();
		
		//final login process
		if (_onFinishRunnable != null){
			// Runs whether the connection ended up connected or in any other state except
			// CONNECTING.
			_onFinishRunnable.run();
		}
	}

	
	
	/**
	 * process bitmap selection for cover picture
	 * Uploads the image and calls the webservice API to change the cover picture
	 * 
	 * @param _selectedBitamp
	 */
	private void processBitmapResultForCoverPicture(Bitmap _selectedBitamp){
		//Ignore intent cancelled
		if (_selectedBitamp == null) {
			return;
		}
		
		// A modifier token covers both the upload and the cover update that follows, and every
		// exit path below releases it. putCurrentUserCoverPicture also adds a token of its own, so
		// two are held while that update runs.
		final Object modifierObject = new Object();
		this.controller.getSessionManager().addCurrentUserModifierObject(modifierObject);
		
		// Cover uploads use request id COVER and image type 3. Progress is shown because the short
		// postImage overload is used.
		this.controller.getWebserviceAPISubController().postImage(
			WebserviceAPISubController.ImageUploadRequestId.COVER,
			_selectedBitamp, 3, new PostRequestCallBack<UploadedImage>(){
				@Override
				public void requestResult(final UploadedImage result, int requestResponseCode, String requestErrorMessage) {
					// A failed upload releases the token and skips the profile update entirely.
					if (result == null){
						WebserviceAPISubController.this.controller.getSessionManager().removeCurrentUserModifierObject(modifierObject);
						return;
					}
					//Call the webservice API to update the user's cover picture
					WebserviceAPISubController.this.controller.getWebserviceAPISubController().putCurrentUserCoverPicture(
						result.image_url,
						new PutRequestCallBack<User>(){
							@Override
							protected void requestResult(final User result2) {
								// The token is released on any answer of the cover update, success
								// or failure.
								WebserviceAPISubController.this.controller.getSessionManager().removeCurrentUserModifierObject(modifierObject);
							}
						}
					);		
				}
			}
		);
	}

	/**
	 * process bitmap selection for profile picture
	 * Uploads the image and calls the webservice API to change the profile picture
	 * 
	 * @param _selectedBitamp
	 */
	private void processBitmapResultForProfilePicture(Bitmap _selectedBitamp){
		//Ignore intent cancelled
		if (_selectedBitamp == null){
			return;
		}
		
		// The profile flow holds a token for the same reason as the cover flow, and it is released
		// on every path.
		final Object modifierObject = new Object();
		this.controller.getSessionManager().addCurrentUserModifierObject(modifierObject);
		
		// Profile uploads use request id PROFILE and image type 2, and the update sends both the
		// full image URL and the thumbnail URL.
		postImage(ImageUploadRequestId.PROFILE, _selectedBitamp, 2, new PostRequestCallBack<UploadedImage>(){

			@Override
			public void requestResult(final UploadedImage result, int requestResponseCode, String requestErrorMessage) {
				if (result == null){
					// A failed upload releases the token and stops here.
					WebserviceAPISubController.this.controller.getSessionManager().removeCurrentUserModifierObject(modifierObject);
					return;
				}
				//Call the webservice API to update the user's profile picture
				WebserviceAPISubController.this.controller.getWebserviceAPISubController().putCurrentUserProfilePicture(
					result.image_url, result.image_thumb_url,
					new PutRequestCallBack<User>(){
						@Override
						public void requestResult(User user, int requestResponseCode, String requestErrorMessage) {
							// Released on any answer, whatever user came back.
							WebserviceAPISubController.this.controller.getSessionManager().removeCurrentUserModifierObject(modifierObject);
						}
					}
				);	
			}
		});
	}
	
	
}
