/*
 * Turns JSON text into typed resource objects and reports the URL path that goes with each
 * resource type. A single shared instance, created when the class loads, fills a map from each
 * resource class to an anonymous builder. Each builder supplies a path and a way to build the
 * resource from a JSONObject or, in one case, from the raw string. The public static methods look
 * up the builder by exact class. They then either parse one object, falling back to reading an
 * array and keeping its first element, or parse every element of an array into a list. The map is
 * only written inside the constructor, so a new resource type needs its addBuilderToMap line there
 * to be found by any static method.
 */
package com.dravizo.studentlifemobileapi.resource.factory;

import android.support.annotation.Nullable;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.studentlifemobileapi.resource.AcademicAccount;
import com.dravizo.studentlifemobileapi.resource.Advisor;
import com.dravizo.studentlifemobileapi.resource.AppConfiguration;
import com.dravizo.studentlifemobileapi.resource.AppEvent;
import com.dravizo.studentlifemobileapi.resource.CampusLink;
import com.dravizo.studentlifemobileapi.resource.CampusPOI;
import com.dravizo.studentlifemobileapi.resource.CampusService;
import com.dravizo.studentlifemobileapi.resource.CampusServiceCategory;
import com.dravizo.studentlifemobileapi.resource.CampusServiceProvider;
import com.dravizo.studentlifemobileapi.resource.CampusTour;
import com.dravizo.studentlifemobileapi.resource.CampusWallComment;
import com.dravizo.studentlifemobileapi.resource.CampusWallThread;
import com.dravizo.studentlifemobileapi.resource.Deal;
import com.dravizo.studentlifemobileapi.resource.DeviceIdentifier;
import com.dravizo.studentlifemobileapi.resource.Event;
import com.dravizo.studentlifemobileapi.resource.FriendRequest;
import com.dravizo.studentlifemobileapi.resource.GCMRegistrationID;
import com.dravizo.studentlifemobileapi.resource.IntegrationData;
import com.dravizo.studentlifemobileapi.resource.JobListing;
import com.dravizo.studentlifemobileapi.resource.JobListingTag;
import com.dravizo.studentlifemobileapi.resource.PersonaAttribute;
import com.dravizo.studentlifemobileapi.resource.PlainTextResource;
import com.dravizo.studentlifemobileapi.resource.RecommendationFeed;
import com.dravizo.studentlifemobileapi.resource.School;
import com.dravizo.studentlifemobileapi.resource.SchoolCampaign;
import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.studentlifemobileapi.resource.SchoolCourseExamTime;
import com.dravizo.studentlifemobileapi.resource.SchoolCourseMaterial;
import com.dravizo.studentlifemobileapi.resource.SchoolCourseSync;
import com.dravizo.studentlifemobileapi.resource.SchoolPersona;
import com.dravizo.studentlifemobileapi.resource.SchoolProgram;
import com.dravizo.studentlifemobileapi.resource.SchoolTerm;
import com.dravizo.studentlifemobileapi.resource.Search;
import com.dravizo.studentlifemobileapi.resource.Session;
import com.dravizo.studentlifemobileapi.resource.SimpleUser;
import com.dravizo.studentlifemobileapi.resource.SocialGroup;
import com.dravizo.studentlifemobileapi.resource.SocialGroupComment;
import com.dravizo.studentlifemobileapi.resource.SocialGroupThread;
import com.dravizo.studentlifemobileapi.resource.SocialPostCategory;
import com.dravizo.studentlifemobileapi.resource.Store;
import com.dravizo.studentlifemobileapi.resource.StoreAnnouncement;
import com.dravizo.studentlifemobileapi.resource.StoreCategory;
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
import com.dravizo.studentlifemobileapi.resource.UserNotification;
import com.dravizo.studentlifemobileapi.resource.UserRequest;
import com.dravizo.studentlifemobileapi.resource.subresource.CampusGuideCategory;
import com.dravizo.studentlifemobileapi.resource.subresource.CampusGuideTile;
import com.dravizo.studentlifemobileapi.resource.subresource.CampusWallThreadUnreadCount;
import com.dravizo.studentlifemobileapi.resource.subresource.RecurringTimeInformation;
import com.dravizo.studentlifemobileapi.resource.subresource.SchoolCampus;
import com.dravizo.studentlifemobileapi.resource.subresource.SchoolCourseExtraInfo;
import com.dravizo.studentlifemobileapi.resource.subresource.SchoolCourseTime;
import com.dravizo.studentlifemobileapi.resource.subresource.SpecialCampusGuideTile;
import com.dravizo.studentlifemobileapi.resource.subresource.UserPersonalAddress;
import com.dravizo.studentlifemobileapi.resource.subresource.UserSecondaryEmail;
import com.dravizo.studentlifemobileapi.resource.subresource.UserVerifiedCheckin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every public method is static and goes through the one shared instance below, so an instance
 * made with the public constructor fills its own map that none of these methods ever reads.
 */
public class ResourceFactory {
	
	/**
	 * Created during class initialisation, so the whole map is filled before any static method can
	 * run, and the Java class-init rules make that filled map visible to every thread that later
	 * calls in.
	 */
	private static final ResourceFactory resourceFactory = new ResourceFactory();
	
	/**
	 * Keyed by the exact Class object and looked up with equals, so a subclass of a registered
	 * type finds no builder. The static methods then return null or an empty list for it. The
	 * wildcard value type is why callers need unchecked casts to a concrete builder type.
	 */
	private final Map<Class<? extends AbstractResource>,   AbstractResourceBuilder<? extends AbstractResource>> resourceBuilderMap;
	
	/**
	 * Registers one builder per resource class. Order does not matter because no class appears
	 * twice in the list. A repeated class would make HashMap.put replace the earlier builder
	 * silently.
	 */
	public ResourceFactory() {
		this.resourceBuilderMap = new HashMap<>();
		
		this.addBuilderToMap(Session.class, this.createSessionBuilder());
		this.addBuilderToMap(User.class, this.createUserBuilder());
		this.addBuilderToMap(SchoolCourse.class, this.createSchoolCourseBuilder());
		this.addBuilderToMap(Store.class, this.createStoreBuilder());
		this.addBuilderToMap(CampusWallThread.class, this.createCampusWallThreadBuilder());
		this.addBuilderToMap(CampusWallComment.class, this.createCampusWallCommentBuilder());
		this.addBuilderToMap(UploadedImage.class, this.createUploadedImageBuilder());
		this.addBuilderToMap(UserCalendar.class, this.createUserCalendarBuilder());
		this.addBuilderToMap(UserEvent.class, this.createUserEventBuilder());
		this.addBuilderToMap(School.class, this.createSchoolBuilder());
		this.addBuilderToMap(SchoolProgram.class, this.createSchoolProgramBuilder());
		this.addBuilderToMap(UserInbox.class, this.createUserInboxBuilder());
		this.addBuilderToMap(AppConfiguration.class, this.createAppConfigurationBuilder());
		this.addBuilderToMap(GCMRegistrationID.class, this.createGCMRegistrationIDBuilder());
		this.addBuilderToMap(FriendRequest.class, this.createFriendRequestBuilder());
		this.addBuilderToMap(UserRequest.class, this.createUserRequestBuilder());
		this.addBuilderToMap(CampusPOI.class, this.createCampusPOIBuilder());
		this.addBuilderToMap(CampusTour.class, this.createCampusTourBuilder());
		this.addBuilderToMap(StoreAnnouncement.class, this.createStoreAnnouncementBuilder());
		this.addBuilderToMap(UserChatMessage.class, this.createUserChatMessageBuilder());
		this.addBuilderToMap(SocialGroup.class, this.createSocialGroupBuilder());
		this.addBuilderToMap(SocialGroupThread.class, this.createSocialGroupThreadBuilder());
		this.addBuilderToMap(SocialGroupComment.class, this.createSocialGroupCommentBuilder());
		this.addBuilderToMap(Event.class, this.createEventBuilder());
		this.addBuilderToMap(StoreCategory.class, this.createStoreCategoryBuilder());
		this.addBuilderToMap(Deal.class, this.createDealBuilder());
		this.addBuilderToMap(CampusWallThreadUnreadCount.class, this.createCampusWallThreadUnreadCountBuilder());
		this.addBuilderToMap(SchoolCourseTime.class, this.createSchoolCourseTimeBuilder());
		this.addBuilderToMap(PlainTextResource.class, this.createPlainTextResourceBuilder());
		this.addBuilderToMap(RecurringTimeInformation.class, this.createRecurringTimeInformationBuilder());
		this.addBuilderToMap(SchoolCampaign.class, this.createSchoolCampaignBuilder());
		this.addBuilderToMap(JobListing.class, this.createJobListingBuilder());
		this.addBuilderToMap(CampusLink.class, this.createCampusLinkBuilder());
		this.addBuilderToMap(JobListingTag.class, this.createJobListingTagBuilder());
		this.addBuilderToMap(CampusService.class, this.createCampusServiceBuilder());
		this.addBuilderToMap(CampusServiceCategory.class, this.createCampusServiceCategoryBuilder());
		this.addBuilderToMap(SchoolCampus.class, this.createSchoolCampusBuilder());
		this.addBuilderToMap(SpecialCampusGuideTile.class, this.createSpecialCampusGuideTileBuilder());
		this.addBuilderToMap(SchoolCourseExamTime.class, this.createSchoolCourseExamTimeBuilder());
		this.addBuilderToMap(SimpleUser.class, this.createSimpleUserBuilder());
		this.addBuilderToMap(DeviceIdentifier.class, this.createDeviceIdentifierBuilder());
		this.addBuilderToMap(AppEvent.class, this.createAppEventBuilder());
		this.addBuilderToMap(SocialPostCategory.class, this.createSocialPostCategoryBuilder());
		this.addBuilderToMap(CampusGuideCategory.class, this.createCampusGuideCategoryBuilder());
		this.addBuilderToMap(CampusGuideTile.class, this.createCampusGuideTileBuilder());
		this.addBuilderToMap(AcademicAccount.class, this.createAcademicAccountBuilder());
		this.addBuilderToMap(SchoolCourseSync.class, this.createSchoolCourseSyncBuilder());
		this.addBuilderToMap(SchoolCourseMaterial.class, this.createSchoolCourseMaterialBuilder());
		this.addBuilderToMap(Search.class, this.createSearchBuilder());
		this.addBuilderToMap(UserPersonalAddress.class, this.createUserPersonalAddressBuilder());
		this.addBuilderToMap(UserSecondaryEmail.class, this.createUserSecondaryEmailBuider());
		this.addBuilderToMap(Advisor.class, this.createAdvisorBuilder());
		this.addBuilderToMap(SchoolCourseExtraInfo.class, this.createSchoolCourseExtraInfoBuilder());
		this.addBuilderToMap(UserCurriculum.class, this.createUserCurriculumBuilder());
		// The nested SubCurriculum type is keyed by its own Class object, so it parses through the
		// same static methods as any top-level resource even though its path is null.
		this.addBuilderToMap(UserCurriculum.UserCurriculumExtraInfo.SubCurriculum.class, this.createSubCurriculumBuilder());
		this.addBuilderToMap(CampusServiceProvider.class, this.createCampusServiceProviderBuilder());
		this.addBuilderToMap(UserVerifiedCheckin.class, this.createUserVerifiedCheckinBuilder());
		this.addBuilderToMap(IntegrationData.class, this.createIntegrationDataBuilder());
		this.addBuilderToMap(PersonaAttribute.class, this.createSchoolPersonaAttributeDataBuilder());
		this.addBuilderToMap(RecommendationFeed.class, this.createRecommendationFeedBuilder());
		this.addBuilderToMap(UserContentVote.class, this.createUserContentVoteBuilder());
		this.addBuilderToMap(SchoolPersona.class, this.createSchoolPersonaBuilder());
		this.addBuilderToMap(UserNotification.class, this.createUserNotificationBuilder());
		this.addBuilderToMap(UnifiedEvent.class, this.createUnifiedEventBuilder());
		this.addBuilderToMap(UserFinance.class, this.createUserFinanceBuilder());
		this.addBuilderToMap(SchoolTerm.class, this.createSchoolTermBuilder());
	}
	
	/**
	 * The shared type parameter lets the compiler reject pairing a class with a builder for a
	 * different type, and the unchecked casts in the static methods depend on that pairing.
	 */
	private <T extends AbstractResource> void addBuilderToMap(Class<T> resourceClass, AbstractResourceBuilder<T> resourceBuilder) {
		this.resourceBuilderMap.put(resourceClass, resourceBuilder);
	}
	
	/**
	 * getResourcePath(AcademicAccount.class) yields '/academic_account/', and each JSON object
	 * becomes one AcademicAccount through its JSONObject constructor; any JSONException it throws
	 * propagates to the static caller.
	 */
	private AbstractResourceBuilder<AcademicAccount> createAcademicAccountBuilder() {
		return new AbstractResourceBuilder<AcademicAccount>() {
			@Override
			protected String getResourcePath() {
				return "/academic_account/";
			}
			
			@Override
			protected AcademicAccount createResourceFromJSONObject(JSONObject jsonObject)
					throws JSONException {
				return new AcademicAccount(jsonObject);
			}
		};
	}
	
	/**
	 * Maps Advisor to '/advisor/'; parsing is a direct call to the Advisor JSONObject constructor
	 * with no extra checks here.
	 */
	private AbstractResourceBuilder<Advisor> createAdvisorBuilder() {
		return new AbstractResourceBuilder<Advisor>() {
			@Override
			protected String getResourcePath() {
				return "/advisor/";
			}
			
			@Override
			protected Advisor createResourceFromJSONObject(JSONObject jsonObject) throws JSONException {
				return new Advisor(jsonObject);
			}
		};
	}
	
	/**
	 * The path '/app_config/' does not follow the class name, so callers must ask getResourcePath
	 * for it rather than derive it from AppConfiguration.
	 */
	private AbstractResourceBuilder<AppConfiguration> createAppConfigurationBuilder() {
		return new AbstractResourceBuilder<AppConfiguration>() {

			@Override
			protected String getResourcePath() {
				return "/app_config/";
			}

			@Override
			protected AppConfiguration createResourceFromJSONObject(JSONObject jsonObject) throws JSONException {
				return new AppConfiguration(jsonObject);
			}
		};
	}
	
	/**
	 * Only the path is overridden here, so building an AppEvent from JSON depends entirely on the
	 * default createResourceFromJSONObject and createResourceFromJSONString of
	 * AbstractResourceBuilder.
	 */
	private AbstractResourceBuilder<AppEvent> createAppEventBuilder() {
		return new AbstractResourceBuilder<AppEvent>() {
			@Override
			protected String getResourcePath() {
				return "/app_event/";
			}
		};
	}
	
	/**
	 * A null path makes getResourcePath give the same answer for CampusGuideCategory as for an
	 * unregistered class. The type can still be parsed from any JSON handed to the static methods.
	 */
	private AbstractResourceBuilder<CampusGuideCategory> createCampusGuideCategoryBuilder() {
		return new AbstractResourceBuilder<CampusGuideCategory>() {
			@Override
			protected String getResourcePath() {
				return null;
			}
			
			@Override
			protected CampusGuideCategory createResourceFromJSONObject(JSONObject jsonObject)
					throws JSONException {
				return new CampusGuideCategory(jsonObject);
			}
		};
	}
	
	/**
	 * CampusGuideTile also reports a null path; only its JSONObject constructor is wired in.
	 */
	private AbstractResourceBuilder<CampusGuideTile> createCampusGuideTileBuilder() {
		return new AbstractResourceBuilder<CampusGuideTile>() {
			@Override
			protected String getResourcePath() {
				return null;
			}
			
			@Override
			protected CampusGuideTile createResourceFromJSONObject(JSONObject jsonObject) throws JSONException {
				return new CampusGuideTile(jsonObject);
			}
		};
	}
	
	/**
	 * Maps CampusLink to '/campus_link/' and builds one instance per JSON object.
	 */
	private AbstractResourceBuilder<CampusLink> createCampusLinkBuilder() {
		return new AbstractResourceBuilder<CampusLink>() {
			@Override
			protected String getResourcePath() {
				return "/campus_link/";
			}
			
			@Override
			protected CampusLink createResourceFromJSONObject(JSONObject jsonObject) throws JSONException {
				return new CampusLink(jsonObject);
			}
		};
	}
	
	/**
	 * Maps CampusPOI to '/campus_poi/'; the list methods call the constructor once per array
	 * element, in array order.
	 */
	private AbstractResourceBuilder<CampusPOI> createCampusPOIBuilder() {
		return new AbstractResourceBuilder<CampusPOI>() {
			@Override
			protected String getResourcePath() {
				return "/campus_poi/";
			}

			@Override
			protected CampusPOI createResourceFromJSONObject(JSONObject jsonObject) throws JSONException {
				return new CampusPOI(jsonObject);
			}
		};
	}
	
	/**
	 * Maps CampusService to '/campus_service/'.
	 */
	private AbstractResourceBuilder<CampusService> createCampusServiceBuilder() {
		return new AbstractResourceBuilder<CampusService>() {
			@Override
			protected String getResourcePath() {
				return "/campus_service/";
			}
			
			@Override
			protected CampusService createResourceFromJSONObject(JSONObject jsonObject) throws JSONException {
				return new CampusService(jsonObject);
			}
		};
	}
	
	/**
	 * CampusServiceCategory has no path of its own, so getResourcePath returns null for it.
	 */
	private AbstractResourceBuilder<CampusServiceCategory> createCampusServiceCategoryBuilder() {
		return new AbstractResourceBuilder<CampusServiceCategory>() {
			@Override
			protected String getResourcePath() {
				return null;
			}
			
			@Override
			protected CampusServiceCategory createResourceFromJSONObject(JSONObject jsonObject) throws JSONException {
				return new CampusServiceCategory(jsonObject);
			}
		};
	}
	
	/**
	 * Maps CampusServiceProvider to '/campus_service_provider/'.
	 */
	private AbstractResourceBuilder<CampusServiceProvider> createCampusServiceProviderBuilder() {
		return new AbstractResourceBuilder<CampusServiceProvider>() {
			@Override
			protected String getResourcePath() {
				return "/campus_service_provider/";
			}
			
			@Override
			protected CampusServiceProvider createResourceFromJSONObject(JSONObject jsonObject) throws JSONException {
				return new CampusServiceProvider(jsonObject);
			}
		};
	}
	
	/**
	 * Maps CampusTour to '/campus_tour/'.
	 */
	private AbstractResourceBuilder<CampusTour> createCampusTourBuilder() {
		return new AbstractResourceBuilder<CampusTour>() {
			@Override
			protected String getResourcePath() {
				return "/campus_tour/";
			}
			
			@Override
			protected CampusTour createResourceFromJSONObject(JSONObject jsonObject) throws JSONException {
				return new CampusTour(jsonObject);
			}
		};
	}
	
	/**
	 * CampusWallComment uses '/campus_comment/'; the path drops the word wall, so it cannot be
	 * built from the class name.
	 */
	private AbstractResourceBuilder<CampusWallComment> createCampusWallCommentBuilder() {
		return new AbstractResourceBuilder<CampusWallComment>() {
			@Override
			protected String getResourcePath() {
				return "/campus_comment/";
			}

			@Override
			protected CampusWallComment createResourceFromJSONObject(JSONObject jsonObject) throws JSONException {
				return new CampusWallComment(jsonObject);
			}
		};
	}
	
	/**
	 * CampusWallThread likewise uses '/campus_thread/' rather than a name-derived path.
	 */
	private AbstractResourceBuilder<CampusWallThread> createCampusWallThreadBuilder() {
		return new AbstractResourceBuilder<CampusWallThread>() {

			@Override
			protected String getResourcePath() {
				return "/campus_thread/";
			}

			@Override
			protected CampusWallThread createResourceFromJSONObject(JSONObject jsonObject) throws JSONException {
				return new CampusWallThread(jsonObject);
			}
		};
	}
	
	/**
	 * CampusWallThreadUnreadCount reports a null path while still parsing from JSON objects like
	 * the other types.
	 */
	private AbstractResourceBuilder<CampusWallThreadUnreadCount> createCampusWallThreadUnreadCountBuilder() {
		return new AbstractResourceBuilder<CampusWallThreadUnreadCount>() {

			@Override
			protected String getResourcePath() {
				return null;
			}

			@Override
			protected CampusWallThreadUnreadCount createResourceFromJSONObject(JSONObject jsonObject)
					throws JSONException {
				return new CampusWallThreadUnreadCount(jsonObject);
			}
		};
	}
	
	/**
	 * Maps Deal to '/deal/'.
	 */
	private AbstractResourceBuilder<Deal> createDealBuilder() {
		return new AbstractResourceBuilder<Deal>() {
			@Override
			protected String getResourcePath() {
				return "/deal/";
			}
			
			@Override
			protected Deal createResourceFromJSONObject(JSONObject jsonObject) throws JSONException {
				return new Deal(jsonObject);
			}
		};
	}
	
	/**
	 * Maps DeviceIdentifier to '/device_identifier/'.
	 */
	private AbstractResourceBuilder<DeviceIdentifier> createDeviceIdentifierBuilder() {
		return new AbstractResourceBuilder<DeviceIdentifier>() {
			@Override
			protected String getResourcePath() {
				return "/device_identifier/";
			}
			
			@Override
			protected DeviceIdentifier createResourceFromJSONObject(JSONObject jsonObject) throws JSONException {
				return new DeviceIdentifier(jsonObject);
			}
		};
	}
	
	/**
	 * Maps Event to '/event/'. This is a separate key from UserEvent and UnifiedEvent, so each of
	 * the three needs its own class argument when parsing.
	 */
	private AbstractResourceBuilder<Event> createEventBuilder() {
		return new AbstractResourceBuilder<Event>() {
			@Override
			protected String getResourcePath() {
				return "/event/";
			}

			@Override
			protected Event createResourceFromJSONObject(JSONObject jsonObject) throws JSONException {
				return new Event(jsonObject);
			}
		};
	}
	
	/**
	 * Maps FriendRequest to '/friend_request/'.
	 */
	private AbstractResourceBuilder<FriendRequest> createFriendRequestBuilder() {
		return new AbstractResourceBuilder<FriendRequest>() {
			@Override
			protected String getResourcePath() {
				return "/friend_request/";
			}

			@Override
			protected FriendRequest createResourceFromJSONObject(JSONObject jsonObject) throws JSONException {
				return new FriendRequest(jsonObject);
			}
		};
	}
	
	/**
	 * Maps GCMRegistrationID to '/gcm_reg_id/'; the name is used as it stands.
	 */
	private AbstractResourceBuilder<GCMRegistrationID> createGCMRegistrationIDBuilder() {
		return new AbstractResourceBuilder<GCMRegistrationID>() {
			@Override
			protected String getResourcePath() {
				return "/gcm_reg_id/";
			}

			@Override
			protected GCMRegistrationID createResourceFromJSONObject(JSONObject jsonObject) throws JSONException {
				return new GCMRegistrationID(jsonObject);
			}
		};
	}
	
	/**
	 * Maps IntegrationData to '/integration_data/'.
	 */
	private AbstractResourceBuilder<IntegrationData> createIntegrationDataBuilder() {
		return new AbstractResourceBuilder<IntegrationData>() {
			@Override
			protected String getResourcePath() {
				return "/integration_data/";
			}

			@Override
			protected IntegrationData createResourceFromJSONObject(JSONObject jsonObject) throws JSONException {
				return new IntegrationData(jsonObject);
			}
		};
	}
	
	/**
	 * Maps JobListing to '/job_listing/'.
	 */
	private AbstractResourceBuilder<JobListing> createJobListingBuilder() {
		return new AbstractResourceBuilder<JobListing>() {
			@Override
			protected String getResourcePath() {
				return "/job_listing/";
			}

			@Override
			protected JobListing createResourceFromJSONObject(JSONObject jsonObject) throws JSONException {
				return new JobListing(jsonObject);
			}
		};
	}
	
	/**
	 * JobListingTag has a null path and is built only through its JSONObject constructor.
	 */
	private AbstractResourceBuilder<JobListingTag> createJobListingTagBuilder() {
		return new AbstractResourceBuilder<JobListingTag>() {
			@Override
			protected String getResourcePath() {
				return null;
			}
			
			@Override
			protected JobListingTag createResourceFromJSONObject(JSONObject jsonObject) throws JSONException {
				return new JobListingTag(jsonObject);
			}
		};
	}
	
	
	/**
	 * PlainTextResource is the one builder that overrides the string entry point instead of the
	 * JSONObject one. createResourceFromJSON therefore passes it the raw text without first
	 * building a JSONObject. The list methods still call createResourceFromJSONObject, which this
	 * builder leaves to the base class.
	 */
	private AbstractResourceBuilder<PlainTextResource> createPlainTextResourceBuilder() {
		return new AbstractResourceBuilder<PlainTextResource>() {
			@Override
			protected String getResourcePath() {
				return null;
			}
			
			// No JSONException is declared, so for this type createResourceFromJSON reaches its
			// array fallback only if the constructor throws some unchecked exception.
			@Override
			protected PlainTextResource createResourceFromJSONString(String jsonString) {
				return new PlainTextResource(jsonString);
			}
		};
	}
	
	/**
	 * Maps RecommendationFeed to '/recommendation_feed/'.
	 */
	private AbstractResourceBuilder<RecommendationFeed> createRecommendationFeedBuilder() {
		return new AbstractResourceBuilder<RecommendationFeed>() {
			@Override
			protected String getResourcePath() {
				return "/recommendation_feed/";
			}

			@Override
			protected RecommendationFeed createResourceFromJSONObject(JSONObject jsonObject) throws JSONException {
				return new RecommendationFeed(jsonObject);
			}
		};
	}
	
	/**
	 * RecurringTimeInformation reports a null path.
	 */
	private AbstractResourceBuilder<RecurringTimeInformation> createRecurringTimeInformationBuilder() {
		return new AbstractResourceBuilder<RecurringTimeInformation>() {
			@Override
			protected String getResourcePath() {
				return null;
			}
			
			@Override
			protected RecurringTimeInformation createResourceFromJSONObject(JSONObject jsonObject) throws JSONException {
				return new RecurringTimeInformation(jsonObject);
			}
		};
	}
	
	/**
	 * the json string passed to this function must represent a single object
	 */
	@SuppressWarnings("unchecked")
	public static <T extends AbstractResource> T createResourceFromJSON(Class<? extends T> type, String jsonString) throws JSONException {
		// The unchecked cast holds because addBuilderToMap stored a builder of the same type under
		// this key. A caller who asks for a type T unrelated to the class argument would only see
		// the mismatch later, as a ClassCastException at its own use of the result.
		AbstractResourceBuilder<T> builder = (AbstractResourceBuilder<T>)resourceFactory.resourceBuilderMap.get(type);
		// An unregistered class gives null here, unlike the list methods, which give an empty list
		// for the same case.
		if (builder == null) {
			return null;
		}
		// The text is first tried as a single resource through the builder's string entry point.
		try {
			return builder.createResourceFromJSONString(jsonString);
		} catch (Throwable t) {
			//simply extract the first item from the list
			t.printStackTrace();
			// Any Throwable from the single-object attempt, including Errors, is printed and then
			// the same text is reread as a JSON array, keeping only element 0. For two objects in
			// an array, both are built and the second is discarded. An empty array makes get(0)
			// throw IndexOutOfBoundsException, and text that is not an array makes the JSONArray
			// constructor throw JSONException, which propagates.
			return ResourceFactory.createResourcesListFromJSON(type, jsonString).get(0);
		}
	}
	
	/**
	 * the json string passed to this function must represent multiple object in an array
	 */
	public static <T extends AbstractResource> List<T> createResourcesListFromJSON(Class<? extends T> type, String jsonString) throws JSONException {
		// org.json's JSONArray constructor throws JSONException when the text does not start as an
		// array, so a single object passed here fails instead of becoming a one-element list.
		return ResourceFactory.createResourcesListFromJSON(type, new JSONArray(jsonString));
	}
	
	@SuppressWarnings("unchecked")
	public static <T extends AbstractResource> List<T> createResourcesListFromJSON(Class<? extends AbstractResource> type, JSONArray jsonArray) throws JSONException {
		// Same unchecked cast as in createResourceFromJSON. Here the class parameter is not tied
		// to T at all, so the element type rests wholly on the caller's choice of T.
		AbstractResourceBuilder<T> builder = (AbstractResourceBuilder<T>)resourceFactory.resourceBuilderMap.get(type);
		List<T> resourcesList = new ArrayList<>();
		// An unregistered class yields a new empty list, so callers cannot tell it apart from an
		// empty array.
		if (builder == null) {
			return resourcesList;
		}
		
		// Walks the array by index, so the returned list keeps the server's order; for an array of
		// three objects the list has three resources at indexes 0, 1 and 2.
		for (int i = 0; i < jsonArray.length(); ++i) {
			// getJSONObject throws JSONException for any element that is not an object, such as a
			// number or JSON null, which abandons the whole list. This calls the JSONObject entry
			// point directly, bypassing any createResourceFromJSONString override.
			resourcesList.add(builder.createResourceFromJSONObject(jsonArray.getJSONObject(i)));
		}
		return resourcesList;
	}
	
	public static <T extends AbstractResource> List<T> createResourcesListFromJSON(Class<? extends T> type, JSONObject parentObject, String propertyName) throws JSONException {
		// A missing property gives an empty list rather than an exception, so optional nested
		// arrays can be read without checking first.
		if (!parentObject.has(propertyName)) {
			return new ArrayList<>();
		}
		// A property that exists but holds something other than an array, JSON null included,
		// makes getJSONArray throw JSONException.
		return ResourceFactory.createResourcesListFromJSON(type, parentObject.getJSONArray(propertyName));
	}
	
	/**
	 * Maps School to '/school/'.
	 */
	private AbstractResourceBuilder<School> createSchoolBuilder() {
		return new AbstractResourceBuilder<School>() {
			@Override
			protected String getResourcePath() {
				return "/school/";
			}
			
			@Override
			protected School createResourceFromJSONObject(JSONObject jsonObject) throws JSONException {
				return new School(jsonObject);
			}
		};
	}
	
	/**
	 * Maps SchoolCampaign to '/school_campaign/'.
	 */
	private AbstractResourceBuilder<SchoolCampaign> createSchoolCampaignBuilder() {
		return new AbstractResourceBuilder<SchoolCampaign>() {
			@Override
			protected String getResourcePath() {
				return "/school_campaign/";
			}
			
			@Override
			protected SchoolCampaign createResourceFromJSONObject(JSONObject jsonObject) throws JSONException {
				return new SchoolCampaign(jsonObject);
			}
		};
	}
	
	/**
	 * SchoolCampus reports a null path, so it is only ever parsed, never located by path through
	 * this class.
	 */
	private AbstractResourceBuilder<SchoolCampus> createSchoolCampusBuilder() {
		return new AbstractResourceBuilder<SchoolCampus>() {
			@Override
			protected String getResourcePath() {
				return null;
			}
			
			@Override
			protected SchoolCampus createResourceFromJSONObject(JSONObject jsonObject) throws JSONException {
				return new SchoolCampus(jsonObject);
			}
		};
	}
	
	/**
	 * SchoolCourse reports '/school_course/', the same path as SchoolCourseSync, so the path alone
	 * does not say which of the two types a response should be parsed as.
	 */
	private AbstractResourceBuilder<SchoolCourse> createSchoolCourseBuilder() {
		return new AbstractResourceBuilder<SchoolCourse>() {
			@Override
			protected String getResourcePath() {
				return "/school_course/";
			}
			
			@Override
			protected SchoolCourse createResourceFromJSONObject(JSONObject jsonObject) throws JSONException {
				return new SchoolCourse(jsonObject);
			}
		};
	}
	
	/**
	 * SchoolCourseExamTime uses '/exam_time/', a path that drops the school course prefix of the
	 * class name.
	 */
	private AbstractResourceBuilder<SchoolCourseExamTime> createSchoolCourseExamTimeBuilder() {
		return new AbstractResourceBuilder<SchoolCourseExamTime>() {
			@Override
			protected String getResourcePath() {
				return "/exam_time/";
			}
			
			@Override
			protected SchoolCourseExamTime createResourceFromJSONObject(JSONObject jsonObject) throws JSONException {
				return new SchoolCourseExamTime(jsonObject);
			}
		};
	}
	
	/**
	 * SchoolCourseExtraInfo reports a null path.
	 */
	private AbstractResourceBuilder<SchoolCourseExtraInfo> createSchoolCourseExtraInfoBuilder() {
		return new AbstractResourceBuilder<SchoolCourseExtraInfo>() {
			@Override
			protected String getResourcePath() {
				return null;
			}
			
			@Override
			protected SchoolCourseExtraInfo createResourceFromJSONObject(JSONObject jsonObject) throws JSONException {
				return new SchoolCourseExtraInfo(jsonObject);
			}
		};
	}
	
	/**
	 * SchoolCourseMaterial uses '/course_material/'.
	 */
	private AbstractResourceBuilder<SchoolCourseMaterial> createSchoolCourseMaterialBuilder() {
		return new AbstractResourceBuilder<SchoolCourseMaterial>() {
			@Override
			protected String getResourcePath() {
				return "/course_material/";
			}
			
			@Override
			protected SchoolCourseMaterial createResourceFromJSONObject(JSONObject jsonObject) throws JSONException {
				return new SchoolCourseMaterial(jsonObject);
			}
		};
	}
	
	/**
	 * Shares '/school_course/' with SchoolCourse. The caller picks which class to parse with, and
	 * that choice alone decides whether a SchoolCourse or a SchoolCourseSync is built.
	 */
	private AbstractResourceBuilder<SchoolCourseSync> createSchoolCourseSyncBuilder() {
		return new AbstractResourceBuilder<SchoolCourseSync>() {
			@Override
			protected String getResourcePath() {
				return "/school_course/";
			}
			
			@Override
			protected SchoolCourseSync createResourceFromJSONObject(JSONObject jsonObject) throws JSONException {
				return new SchoolCourseSync(jsonObject);
			}
		};
	}
	
	/**
	 * SchoolCourseTime reports a null path.
	 */
	private AbstractResourceBuilder<SchoolCourseTime> createSchoolCourseTimeBuilder() {
		return new AbstractResourceBuilder<SchoolCourseTime>() {
			@Override
			protected String getResourcePath() {
				return null;
			}
			
			@Override
			protected SchoolCourseTime createResourceFromJSONObject(JSONObject jsonObject) throws JSONException {
				return new SchoolCourseTime(jsonObject);
			}
		};
	}
	
	/**
	 * Registered under PersonaAttribute.class with the path '/persona_attribute/'; callers must
	 * pass that class, not SchoolPersona, to get this builder.
	 */
	private AbstractResourceBuilder<PersonaAttribute> createSchoolPersonaAttributeDataBuilder() {
		return new AbstractResourceBuilder<PersonaAttribute>() {
			@Override
			protected String getResourcePath() {
				return "/persona_attribute/";
			}

			@Override
			protected PersonaAttribute createResourceFromJSONObject(JSONObject jsonObject) throws JSONException {
				return new PersonaAttribute(jsonObject);
			}
		};
	}
	
	/**
	 * Maps SchoolPersona to '/school_persona/'.
	 */
	private AbstractResourceBuilder<SchoolPersona> createSchoolPersonaBuilder() {
		return new AbstractResourceBuilder<SchoolPersona>() {
			@Override
			protected String getResourcePath() {
				return "/school_persona/";
			}

			@Override
			protected SchoolPersona createResourceFromJSONObject(JSONObject jsonObject) throws JSONException {
				return new SchoolPersona(jsonObject);
			}
		};		
	}
	
	/**
	 * Maps SchoolProgram to '/school_program/'.
	 */
	private AbstractResourceBuilder<SchoolProgram> createSchoolProgramBuilder() {
		return new AbstractResourceBuilder<SchoolProgram>() {
			@Override
			protected String getResourcePath() {
				return "/school_program/";
			}
			
			@Override
			protected SchoolProgram createResourceFromJSONObject(JSONObject jsonObject) throws JSONException {
				return new SchoolProgram(jsonObject);
			}
		};
	}
	
	/**
	 * Maps SchoolTerm to '/school_term/'.
	 */
	private AbstractResourceBuilder<SchoolTerm> createSchoolTermBuilder() {
		return new AbstractResourceBuilder<SchoolTerm>() {
			@Override
			protected String getResourcePath() {
				return "/school_term/";
			}

			@Override
			protected SchoolTerm createResourceFromJSONObject(JSONObject jsonObject) throws JSONException {
				return new SchoolTerm(jsonObject);
			}
		};
	}
	
	/**
	 * Maps Search to '/search/'; its result is parsed as one Search per JSON object, like any
	 * other type.
	 */
	private AbstractResourceBuilder<Search> createSearchBuilder() {
		return new AbstractResourceBuilder<Search>() {
			@Override
			protected String getResourcePath() {
				return "/search/";
			}
			
			@Override
			protected Search createResourceFromJSONObject(JSONObject jsonObject) throws JSONException {
				return new Search(jsonObject);
			}
		};
	}
	
	/**
	 * Maps Session to '/session/'.
	 */
	private AbstractResourceBuilder<Session> createSessionBuilder() {
		return new AbstractResourceBuilder<Session>() {
			@Override
			protected String getResourcePath() {
				return "/session/";
			}

			@Override
			protected Session createResourceFromJSONObject(JSONObject jsonObject) throws JSONException {
				return new Session(jsonObject);
			}
		};
	}
	
	/**
	 * SimpleUser shares '/user/' with User, so one path can be parsed into either type. Which one
	 * is built depends only on the class the caller passes.
	 */
	private AbstractResourceBuilder<SimpleUser> createSimpleUserBuilder() {
		return new AbstractResourceBuilder<SimpleUser>() {
			@Override
			protected String getResourcePath() {
				return "/user/";
			}
			
			@Override
			protected SimpleUser createResourceFromJSONObject(JSONObject jsonObject) throws JSONException {
				return new SimpleUser(jsonObject);
			}
		};
	}
	
	/**
	 * SocialGroup uses '/group/'.
	 */
	private AbstractResourceBuilder<SocialGroup> createSocialGroupBuilder() {
		return new AbstractResourceBuilder<SocialGroup>() {
			@Override
			protected String getResourcePath() {
				return "/group/";
			}
			
			@Override
			protected SocialGroup createResourceFromJSONObject(JSONObject jsonObject) throws JSONException {
				return new SocialGroup(jsonObject);
			}
		};
	}
	
	/**
	 * SocialGroupComment uses '/group_comment/'.
	 */
	private AbstractResourceBuilder<SocialGroupComment> createSocialGroupCommentBuilder() {
		return new AbstractResourceBuilder<SocialGroupComment>() {

			@Override
			protected String getResourcePath() {
				return "/group_comment/";
			}

			@Override
			protected SocialGroupComment createResourceFromJSONObject(JSONObject jsonObject) throws JSONException {
				return new SocialGroupComment(jsonObject);
			}
		};
	}
	
	/**
	 * SocialGroupThread uses '/group_thread/'.
	 */
	private AbstractResourceBuilder<SocialGroupThread> createSocialGroupThreadBuilder() {
		return new AbstractResourceBuilder<SocialGroupThread>() {

			@Override
			protected String getResourcePath() {
				return "/group_thread/";
			}

			@Override
			protected SocialGroupThread createResourceFromJSONObject(JSONObject jsonObject) throws JSONException {
				return new SocialGroupThread(jsonObject);
			}
		};
	}
	
	/**
	 * Maps SocialPostCategory to '/social_post_category/'.
	 */
	private AbstractResourceBuilder<SocialPostCategory> createSocialPostCategoryBuilder() {
		return new AbstractResourceBuilder<SocialPostCategory>() {
			@Override
			protected String getResourcePath() {
				return "/social_post_category/";
			}

			@Override
			protected SocialPostCategory createResourceFromJSONObject(JSONObject jsonObject) throws JSONException {
				return new SocialPostCategory(jsonObject);
			}
		};
	}
	
	/**
	 * SpecialCampusGuideTile is keyed separately from CampusGuideTile, so parsing tiles as one
	 * type never yields the other; its path is null.
	 */
	private AbstractResourceBuilder<SpecialCampusGuideTile> createSpecialCampusGuideTileBuilder() {
		return new AbstractResourceBuilder<SpecialCampusGuideTile>() {
			@Override
			protected String getResourcePath() {
				return null;
			}
			
			@Override
			protected SpecialCampusGuideTile createResourceFromJSONObject(JSONObject jsonObject) throws JSONException {
				return new SpecialCampusGuideTile(jsonObject);
			}
		};
	}
	
	/**
	 * Maps StoreAnnouncement to '/store_announcement/'.
	 */
	private AbstractResourceBuilder<StoreAnnouncement> createStoreAnnouncementBuilder() {
		return new AbstractResourceBuilder<StoreAnnouncement>() {

			@Override
			protected String getResourcePath() {
				return "/store_announcement/";
			}

			@Override
			protected StoreAnnouncement createResourceFromJSONObject(JSONObject jsonObject) throws JSONException {
				return new StoreAnnouncement(jsonObject);
			}
		};
	}
	
	/**
	 * Maps Store to '/store/'.
	 */
	private AbstractResourceBuilder<Store> createStoreBuilder() {
		return new AbstractResourceBuilder<Store>() {
			@Override
			protected String getResourcePath() {
				return "/store/";
			}
			
			@Override
			protected Store createResourceFromJSONObject(JSONObject jsonObject) throws JSONException {
				return new Store(jsonObject);
			}
		};
	}
	
	/**
	 * Maps StoreCategory to '/store_category/'.
	 */
	private AbstractResourceBuilder<StoreCategory> createStoreCategoryBuilder() {
		return new AbstractResourceBuilder<StoreCategory>() {
			@Override
			protected String getResourcePath() {
				return "/store_category/";
			}
			
			@Override
			protected StoreCategory createResourceFromJSONObject(JSONObject jsonObject) throws JSONException {
				return new StoreCategory(jsonObject);
			}
		};
	}
	
	/**
	 * The nested SubCurriculum type reports a null path and is built from its JSONObject
	 * constructor.
	 */
	private AbstractResourceBuilder<UserCurriculum.UserCurriculumExtraInfo.SubCurriculum> createSubCurriculumBuilder() {
		return new AbstractResourceBuilder<UserCurriculum.UserCurriculumExtraInfo.SubCurriculum>() {
			@Override
			protected String getResourcePath() {
				return null;
			}
			
			@Override
			protected UserCurriculum.UserCurriculumExtraInfo.SubCurriculum createResourceFromJSONObject(JSONObject jsonObject) throws JSONException {
				return new UserCurriculum.UserCurriculumExtraInfo.SubCurriculum(jsonObject);
			}
		};
	}
	
	/**
	 * Maps UnifiedEvent to '/unified_event/'.
	 */
	private AbstractResourceBuilder<UnifiedEvent> createUnifiedEventBuilder() {
		return new AbstractResourceBuilder<UnifiedEvent>() {
			@Override
			protected String getResourcePath() {
				return "/unified_event/";
			}
			
			@Override
			protected UnifiedEvent createResourceFromJSONObject(JSONObject jsonObject) throws JSONException {
				return new UnifiedEvent(jsonObject);
			}
		};
	}
	
	/**
	 * UploadedImage uses '/image/' rather than a name-derived path.
	 */
	private AbstractResourceBuilder<UploadedImage> createUploadedImageBuilder() {
		return new AbstractResourceBuilder<UploadedImage>() {
			@Override
			protected String getResourcePath() {
				return "/image/";
			}
			
			@Override
			protected UploadedImage createResourceFromJSONObject(JSONObject jsonObject) throws JSONException {
				return new UploadedImage(jsonObject);
			}
		};
	}
	
	/**
	 * User reports '/user/', the same path as SimpleUser.
	 */
	private AbstractResourceBuilder<User> createUserBuilder() {
		return new AbstractResourceBuilder<User>() {
			@Override
			protected String getResourcePath() {
				return "/user/";
			}
			
			@Override
			protected User createResourceFromJSONObject(JSONObject jsonObject) throws JSONException {
				return new User(jsonObject);
			}
		};
	}
	
	/**
	 * Maps UserCalendar to '/user_calendar/'.
	 */
	private AbstractResourceBuilder<UserCalendar> createUserCalendarBuilder() {
		return new AbstractResourceBuilder<UserCalendar>() {
			@Override
			protected String getResourcePath() {
				return "/user_calendar/";
			}
			
			@Override
			protected UserCalendar createResourceFromJSONObject(JSONObject jsonObject) throws JSONException {
				return new UserCalendar(jsonObject);
			}
		};
	}
	
	/**
	 * UserChatMessage uses '/chat_message/'.
	 */
	private AbstractResourceBuilder<UserChatMessage> createUserChatMessageBuilder() {
		return new AbstractResourceBuilder<UserChatMessage>() {

			@Override
			protected String getResourcePath() {
				return "/chat_message/";
			}

			@Override
			protected UserChatMessage createResourceFromJSONObject(JSONObject jsonObject) throws JSONException {
				return new UserChatMessage(jsonObject);
			}
		};
	}
	
	/**
	 * Maps UserContentVote to '/user_content_vote/'.
	 */
	private AbstractResourceBuilder<UserContentVote> createUserContentVoteBuilder() {
		return new AbstractResourceBuilder<UserContentVote>() {
			@Override
			protected String getResourcePath() {
				return "/user_content_vote/";
			}

			@Override
			protected UserContentVote createResourceFromJSONObject(JSONObject jsonObject) throws JSONException {
				return new UserContentVote(jsonObject);
			}
		};
	}
	
	/**
	 * Maps UserCurriculum to '/user_curriculum/'; its nested SubCurriculum has a separate builder
	 * and key.
	 */
	private AbstractResourceBuilder<UserCurriculum> createUserCurriculumBuilder() {
		return new AbstractResourceBuilder<UserCurriculum>() {
			@Override
			protected String getResourcePath() {
				return "/user_curriculum/";
			}
			
			@Override
			protected UserCurriculum createResourceFromJSONObject(JSONObject jsonObject) throws JSONException {
				return new UserCurriculum(jsonObject);
			}
		};
	}
	
	/**
	 * Maps UserEvent to '/user_event/'.
	 */
	private AbstractResourceBuilder<UserEvent> createUserEventBuilder() {
		return new AbstractResourceBuilder<UserEvent>() {
			@Override
			protected String getResourcePath() {
				return "/user_event/";
			}

			@Override
			protected UserEvent createResourceFromJSONObject(JSONObject jsonObject) throws JSONException {
				return new UserEvent(jsonObject);
			}
		};
	}
	
	/**
	 * Maps UserFinance to '/user_finance/'.
	 */
	private AbstractResourceBuilder<UserFinance> createUserFinanceBuilder() {
		return new AbstractResourceBuilder<UserFinance>() {
			@Override
			protected String getResourcePath() {
				return "/user_finance/";
			}
			
			@Override
			protected UserFinance createResourceFromJSONObject(JSONObject jsonObject) throws JSONException {
				return new UserFinance(jsonObject);
			}
		};
	}
	
	/**
	 * UserInbox uses '/inbox/'.
	 */
	private AbstractResourceBuilder<UserInbox> createUserInboxBuilder() {
		return new AbstractResourceBuilder<UserInbox>() {
			@Override
			protected String getResourcePath() {
				return "/inbox/";
			}

			@Override
			protected UserInbox createResourceFromJSONObject(JSONObject jsonObject) throws JSONException {
				return new UserInbox(jsonObject);
			}
		};
	}
	
	/**
	 * Maps UserNotification to '/user_notification/'.
	 */
	private AbstractResourceBuilder<UserNotification> createUserNotificationBuilder() {
		return new AbstractResourceBuilder<UserNotification>() {
			@Override
			protected String getResourcePath() {
				return "/user_notification/";
			}

			@Override
			protected UserNotification createResourceFromJSONObject(JSONObject jsonObject) throws JSONException {
				return new UserNotification(jsonObject);
			}
		};
	}
	
	/**
	 * UserPersonalAddress reports a null path.
	 */
	private AbstractResourceBuilder<UserPersonalAddress> createUserPersonalAddressBuilder() {
		return new AbstractResourceBuilder<UserPersonalAddress>() {
			@Override
			protected String getResourcePath() {
				return null;
			}
			
			@Override
			protected UserPersonalAddress createResourceFromJSONObject(JSONObject jsonObject) throws JSONException {
				return new UserPersonalAddress(jsonObject);
			}
		};
	}
	
	/**
	 * Maps UserRequest to '/user_request/'.
	 */
	private AbstractResourceBuilder<UserRequest> createUserRequestBuilder() {
		return new AbstractResourceBuilder<UserRequest>() {
			@Override
			protected String getResourcePath() {
				return "/user_request/";
			}

			@Override
			protected UserRequest createResourceFromJSONObject(JSONObject jsonObject) throws JSONException {
				return new UserRequest(jsonObject);
			}
		};
	}
	
	/**
	 * UserSecondaryEmail reports a null path.
	 */
	private AbstractResourceBuilder<UserSecondaryEmail> createUserSecondaryEmailBuider() {
		return new AbstractResourceBuilder<UserSecondaryEmail>() {
			@Override
			protected String getResourcePath() {
				return null;
			}
			
			@Override
			protected UserSecondaryEmail createResourceFromJSONObject(JSONObject jsonObject) throws JSONException {
				return new UserSecondaryEmail(jsonObject);
			}
		};
	}
	
	/**
	 * UserVerifiedCheckin reports a null path.
	 */
	private AbstractResourceBuilder<UserVerifiedCheckin> createUserVerifiedCheckinBuilder() {
		return new AbstractResourceBuilder<UserVerifiedCheckin>() {
			@Override
			protected String getResourcePath() {
				return null;
			}

			@Override
			protected UserVerifiedCheckin createResourceFromJSONObject(JSONObject jsonObject) throws JSONException {
				return new UserVerifiedCheckin(jsonObject);
			}
		};
	}
	
	/**
	 * Gets the resource path used to retrieve a given resource
	 */
	@Nullable
	public static String getResourcePath(Class<? extends AbstractResource> resourceClass) {
		// Uses the same exact-class lookup as the parsing methods, so a subclass of a registered
		// type gets no path.
		AbstractResourceBuilder<? extends AbstractResource> resourceBuilder = resourceFactory.resourceBuilderMap.get(resourceClass);
		if (resourceBuilder == null) {
			// Null comes back both for an unregistered class and for a registered type whose
			// builder returns a null path, and the caller cannot tell the two cases apart.
			return null;
		}
		else {
			// Delegates to the builder, returning the literal path it holds, such as '/user/' for
			// both User and SimpleUser.
			return resourceBuilder.getResourcePath();
		}
	}
}
