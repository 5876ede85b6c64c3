/*
 * Keeps the current school's data in memory and mirrors each piece into shared preferences, so it
 * survives restarts. The data covers the school, its integrations, personas, main union, security
 * service, feed post categories and app configuration. The constructor rebuilds every field from
 * stored JSON and swallows parse failures, so bad data leaves a field null or empty. Setters
 * compare the new value with the held one, then persist it, plus the app version code for the
 * school, personas and configuration, and notify listeners through model.fireer. Five feature
 * flags are derived from the app configuration by updateServicesStatus and persisted one by one.
 * onUserLogout clears everything through the same setters.
 */
package com.dravizo.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.OLLAppBranding;
import com.dravizo.OLLAppConstants;
import com.dravizo.controller.service.OLLService;
import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.studentlifemobileapi.resource.AppConfiguration;
import com.dravizo.studentlifemobileapi.resource.CampusService;
import com.dravizo.studentlifemobileapi.resource.IntegrationData;
import com.dravizo.studentlifemobileapi.resource.School;
import com.dravizo.studentlifemobileapi.resource.SchoolPersona;
import com.dravizo.studentlifemobileapi.resource.SocialPostCategory;
import com.dravizo.studentlifemobileapi.resource.Store;
import com.dravizo.studentlifemobileapi.resource.factory.ResourceFactory;
import com.dravizo.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Two locks are used: servicesStatusUpdateMutex serializes flag recomputation, and the category
 * list serves as its own monitor; all other fields are read and written without synchronization.
 */
public class SchoolInfoSubModel extends AbstractSubModel {
    
    /**
     * Each derived feature flag is persisted under its own key, so the constructor can restore the
     * flags without parsing the app configuration.
     */
    private static final String KEY_CAMPUS_WALL_ENABLED = "school_info_campus_wall_enabled";
    private static final String KEY_GROUP_WALL_ENABLED = "school_info_group_wall_enabled";
    private static final String KEY_EVENTS_ENABLED = "school_info_events_enabled";
    private static final String KEY_EVENTS_ATTENDANCE_ENABLED = "school_info_event_attendance_enabled";
    private static final String KEY_CHAT_ENABLED = "school_info_chat_enabled";
    
    
    private static final String KEY_SCHOOL = "school_info_school";
    /**
     * The app version code saved with the school JSON lets setSchool rewrite an equal school after
     * the app's version code changes, re-serializing it with the current resource classes.
     */
    private static final String KEY_SCHOOL_APP_VERSION = "school_info_school_app_version";
    private @Nullable School school = null;
    
    private static final String KEY_INTEGRATIONS_LIST = "school_integrations_list";
    private @Nullable List<IntegrationData> integrationsList = null;
    
    private static final String KEY_SCHOOL_PERSONAS_LIST = "school_personas_list";
    private static final String KEY_SCHOOL_PERSONAS_APP_VERSION = "school_personas_app_version";
    private @Nullable List<SchoolPersona> schoolPersonasList = null;
    
    private static final String KEY_MAIN_UNION = "school_info_main_union";
    private @Nullable Store schoolMainUnion = null;
    
    private static final String KEY_SECURITY_SERVICEV2 = "school_info_security_serviceV2";
    private @Nullable CampusService schoolSecurityServiceV2 = null;
    
    
    private static final String KEY_CAMPUS_FEED_POST_CATEGORIES = "campus_feed_post_categories";
    /**
     * The list is final and is only cleared and refilled, never replaced, which is what lets it
     * act as a stable lock for the category methods.
     */
    private final @NonNull List<SocialPostCategory> campusFeedPostCategories = new ArrayList<SocialPostCategory>();
    
    private static final String KEY_APP_CONFIG = "app_configuration";  
    private static final String KEY_APP_CONFIG_APP_VERSION = "app_configuration_app_version";
    private @Nullable AppConfiguration appConfiguration = null;
    
    /**
     * These default to 0 when nothing is stored, so a stored version that differs from the running
     * app's code forces the next matching setter to rewrite its object.
     */
    private int schoolObjectAppVersion;
    private int schoolPersonasObjectAppVersion;
    private int appConfigObjectAppVersion;
    
    private boolean campusWallEnabled;
	private boolean groupWallEnabled;
	private boolean eventsEnabled;
	private boolean attendanceEnabled;
	private boolean chatEnabled;
	/**
	 * Held for the whole compare-then-write in updateServicesStatus, so two concurrent
	 * recomputations cannot interleave their flag writes or lose a change event.
	 */
	private final Object servicesStatusUpdateMutex = new Object();
    
    /**
     * Constructor for School Info Sub Model
     * @param ollService
     * @param model
     */
    public SchoolInfoSubModel(OLLService ollService, OLLModel model) {
        super(ollService, model);
        
        // retrieve from shared preferences the saved data about the school
        String school_to_parse = this.model.getSharedPreferenceString(KEY_SCHOOL, null);
        if (!Utils.isStringNullOrEmpty(school_to_parse)) {
            try {
                this.school = new School(school_to_parse);
	            // Branding colors are applied as soon as a stored school is restored, before any
	            // newer school arrives through setSchool.
	            OLLAppBranding.updateBrandingColor(this.ollService, this.school);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        // The school and persona version codes are restored, but the integrations list has none
        // and is compared by equality alone.
        this.schoolObjectAppVersion = this.model.getSharedPreferenceInteger(KEY_SCHOOL_APP_VERSION, 0);
        this.schoolPersonasObjectAppVersion = this.model.getSharedPreferenceInteger(KEY_SCHOOL_PERSONAS_APP_VERSION, 0);
        
        String integrations_list_to_parse = this.model.getSharedPreferenceString(KEY_INTEGRATIONS_LIST, null);
        if (!Utils.isStringNullOrEmpty(integrations_list_to_parse)) {
            try {
                this.integrationsList = ResourceFactory.createResourcesListFromJSON(IntegrationData.class, integrations_list_to_parse);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        
        
        String school_personas_list_to_parse = this.model.getSharedPreferenceString(KEY_SCHOOL_PERSONAS_LIST, null);
        if (!Utils.isStringNullOrEmpty(school_personas_list_to_parse)) {
            try {
                this.schoolPersonasList = ResourceFactory.createResourcesListFromJSON(SchoolPersona.class, school_personas_list_to_parse);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        
        String unionToParse = this.model.getSharedPreferenceString(KEY_MAIN_UNION, null);
        if (!Utils.isStringNullOrEmpty(unionToParse)) {
            try {
                this.schoolMainUnion = new Store(unionToParse);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        
        String serviceV2ToParse = this.model.getSharedPreferenceString(KEY_SECURITY_SERVICEV2, null);
        if (!Utils.isStringNullOrEmpty(serviceV2ToParse)) {
            try {
                this.schoolSecurityServiceV2 = new CampusService(serviceV2ToParse);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        
        
        String postCategoriesListJSONStr = this.model.getSharedPreferenceString(KEY_CAMPUS_FEED_POST_CATEGORIES, null);
        if (!Utils.isStringNullOrEmpty(postCategoriesListJSONStr)) {
            try {
                List<SocialPostCategory> postCategories = ResourceFactory.createResourcesListFromJSON(SocialPostCategory.class, postCategoriesListJSONStr);
                // A null result from the factory is skipped, leaving the category list empty
                // rather than failing.
                if (postCategories != null) {
                    this.campusFeedPostCategories.addAll(postCategories);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        
        String appConfigToParse = this.model.getSharedPreferenceString(KEY_APP_CONFIG, null);
        if (!Utils.isStringNullOrEmpty(appConfigToParse)) {
            try {
            	this.appConfiguration = new AppConfiguration(appConfigToParse);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        this.appConfigObjectAppVersion = this.model.getSharedPreferenceInteger(KEY_APP_CONFIG_APP_VERSION, 0);
        
        // Flags default to false until a stored value exists, so features stay off before any
        // configuration has been seen.
        this.campusWallEnabled = this.model.getSharedPreferenceBoolean(KEY_CAMPUS_WALL_ENABLED, false);
        this.groupWallEnabled = this.model.getSharedPreferenceBoolean(KEY_GROUP_WALL_ENABLED, false);
        this.eventsEnabled = this.model.getSharedPreferenceBoolean(KEY_EVENTS_ENABLED, false);
        this.attendanceEnabled = this.model.getSharedPreferenceBoolean(KEY_EVENTS_ATTENDANCE_ENABLED, false);
        this.chatEnabled = this.model.getSharedPreferenceBoolean(KEY_CHAT_ENABLED, false);
    }
    
    private void setAttendanceEnabled(boolean attendanceEnabled) {
		// Every flag setter routes through setBooleanPropertieIfChanged, which writes storage only
		// on a real change.
		this.attendanceEnabled = this.setBooleanPropertieIfChanged(this.attendanceEnabled, attendanceEnabled, KEY_EVENTS_ATTENDANCE_ENABLED);
	}
    
    /**
     * Returns the value the caller should hold and writes the preference only when it differs; for
     * example old true and new false writes false and returns false, while old true and new true
     * writes nothing and returns true.
     */
    private boolean setBooleanPropertieIfChanged(boolean oldValue, boolean newValue, String key) {
    	if (oldValue == newValue) {
    		return oldValue;
    	}
    	this.model.writeBooleanSharedPreference(key, newValue);
    	return newValue;
    }
    
	private void setCampusWallEnabled(boolean campusWallEnabled) {
		this.campusWallEnabled = this.setBooleanPropertieIfChanged(this.campusWallEnabled, campusWallEnabled, KEY_CAMPUS_WALL_ENABLED);
	}

	private void setChatEnabled(boolean chatEnabled) {
		this.chatEnabled = this.setBooleanPropertieIfChanged(this.chatEnabled, chatEnabled, KEY_CHAT_ENABLED);
	}

	private void setEventsEnabled(boolean eventsEnabled) {
		this.eventsEnabled = this.setBooleanPropertieIfChanged(this.eventsEnabled, eventsEnabled, KEY_EVENTS_ENABLED);
	}

	private void setGroupWallEnabled(boolean groupWallEnabled) {
		this.groupWallEnabled = this.setBooleanPropertieIfChanged(this.groupWallEnabled, groupWallEnabled, KEY_GROUP_WALL_ENABLED);
	}

	/**
	 * Returns without touching the flags when no configuration is held, so clearing the
	 * configuration does not turn features off; onUserLogout resets them explicitly for that
	 * reason.
	 */
	private void updateServicesStatus() {
		synchronized (this.servicesStatusUpdateMutex) {
			if (this.appConfiguration == null) {
				return;
			}
			
			
			//set new booleans and test if changed
			boolean campus_wall_enabled = this.appConfiguration.feature_info.campus_wall_enabled;
			boolean group_wall_enabled = this.appConfiguration.feature_info.group_wall_enabled;
			boolean campus_events_enabled = this.appConfiguration.feature_info.campus_events_enabled;
			// Events need both the feature switch and at least one campus event: feature on with
			// num_campus_events of 0 gives false, and with 3 gives true.
			if (campus_events_enabled) {
				campus_events_enabled = this.appConfiguration.service_status.num_campus_events > 0;
			}
			boolean attendance_verification_enabled = this.appConfiguration.feature_info.attendance_verification_enabled;
			// Chat is treated as available only when an XMPP host is configured, ignoring any
			// feature switch.
			boolean chat_enabled = !Utils.isStringNullOrEmpty(this.appConfiguration.xmpp_host);
			
			// Computed before the setters run, because they overwrite the fields; comparing
			// afterwards would always find no change.
			boolean changed = this.campusWallEnabled != campus_wall_enabled
					|| this.groupWallEnabled != group_wall_enabled
					|| this.eventsEnabled != campus_events_enabled
					|| this.attendanceEnabled != attendance_verification_enabled
					|| this.chatEnabled != chat_enabled;
			
			//set values
			this.setCampusWallEnabled(campus_wall_enabled);
			this.setGroupWallEnabled(group_wall_enabled);
			this.setEventsEnabled(campus_events_enabled);
			this.setAttendanceEnabled(attendance_verification_enabled);
			this.setChatEnabled(chat_enabled);
			
			// A single schoolFeatureEnabledChanged event covers any number of flags that changed
			// in this pass.
			if (changed) {
				this.model.fireer.schoolFeatureEnabledChanged();
			}
		}
	}


	

	/**
	 * @return the appConfiguration
	 */
	public @Nullable AppConfiguration getAppConfiguration() {
		return this.appConfiguration;
	}
	
	public @NonNull List<SocialPostCategory> getCampusFeedPostCategories() {
		synchronized (this.campusFeedPostCategories) {
			// A copy is taken under the list's lock, so callers can iterate it while
			// setCampusFeedPostCategories clears and refills the original; the category objects
			// themselves are shared.
			return new ArrayList<SocialPostCategory>(this.campusFeedPostCategories);
		}
	}
	
	/**
	 * Linear scan under the same lock that returns the first category with a matching id, or null
	 * when none match or the list is empty.
	 */
	public @Nullable SocialPostCategory getCampusFeedPostCategory(int categoryId) {
		synchronized (this.campusFeedPostCategories) {
			for (SocialPostCategory e : this.campusFeedPostCategories) {
				if (e.id == categoryId) {
					return e;
				}
			}
			return null;
		}
	}

	/**
	 * Returns the held list itself, not a copy, and null when none was stored or parsing failed.
	 */
	public @Nullable List<IntegrationData> getIntegrationsList() {
		return this.integrationsList;
	}
    
    public @Nullable School getSchool() {
        return this.school;
    }
    
    public @Nullable Store getSchoolMainUnion() {
        return this.schoolMainUnion;
    }
    
    /**
     * Returns the first persona with the given id; null when the list was never loaded or no id
     * matches.
     */
    public @Nullable SchoolPersona getSchoolPersonaById(int personaId) {
        if (this.schoolPersonasList == null) {
            return null;
        }
        for (SchoolPersona listSchoolPersona : this.schoolPersonasList) {
            if (listSchoolPersona.id == personaId) {
                return listSchoolPersona;
            }
        }
        return null;
    }
    
    public @Nullable List<SchoolPersona> getSchoolPersonasList() {
        return this.schoolPersonasList;
    }
    
    public @Nullable CampusService getSchoolSecurityServiceV2() {
        return this.schoolSecurityServiceV2;
    }
    
    /**
     * @return whether the current school has at least one
     * persona whose login is required
     */
    public boolean hasAtLeastOneSchoolPersonaWithLoginRequired() {
        if (this.schoolPersonasList == null) {
            return false;
        }
        for (SchoolPersona listSchoolPersona : this.schoolPersonasList) {
            // Only a login_requirement of exactly 1 counts; any other value is treated as login
            // not required.
            if (listSchoolPersona.login_requirement == 1) {
                return true;
            }
        }
        return false;
    }
	
	public boolean isAttendanceEnabled() {
		return attendanceEnabled;
	}

	public boolean isCampusWallEnabled() {
		return campusWallEnabled;
	}

	public boolean isChatEnabled() {
		return chatEnabled;
	}

	public boolean isEventsEnabled() {
		return eventsEnabled;
	}

	public boolean isGroupWallEnabled() {
		return groupWallEnabled;
	}

	@Override
    public void onUserLogout() {
        // Passing nulls routes the clearing through the normal setters, so storage is overwritten
        // and change events fire just as for a server update.
        this.setSchool(null, null, null);
        this.setAppConfiguration(null);
        this.setSchoolMainUnion(null);
        this.setSchoolSecurityServiceV2(null);
		this.setCampusFeedPostCategories(null);
		
		// Reset directly because updateServicesStatus returns early once the configuration is null
		// and would leave the old flags in place.
		this.setCampusWallEnabled(false);
		this.setGroupWallEnabled(false);
		this.setEventsEnabled(false);
		this.setAttendanceEnabled(false);
		this.setChatEnabled(false);
    }

    /**
	 * @param appConfiguration the appConfiguration to set
	 */
	public void setAppConfiguration(@Nullable AppConfiguration appConfiguration) {
		// Looked up on every call so the stored version always reflects the running app build.
		int currentAppVersion = OLLAppConstants.getAppVersionCode(this.ollService);
		
        // The reference check skips work when the same object is passed again, including null over
        // null; then a rewrite happens when nothing was held, the values differ, or the stored
        // version code is outdated.
        if (this.appConfiguration != appConfiguration) {
            if (this.appConfiguration == null || !this.appConfiguration.equals(appConfiguration) || this.appConfigObjectAppVersion != currentAppVersion) {
                this.appConfiguration = appConfiguration;
                try {
                    // A null configuration is written as a null string, which the constructor
                    // treats as absent.
                    this.model.writeStringSharedPreference(KEY_APP_CONFIG, this.appConfiguration == null ? null : this.appConfiguration.toJSONString());
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                
                this.appConfigObjectAppVersion = currentAppVersion;
                try {
                	this.model.writeIntegerSharedPreference(KEY_APP_CONFIG_APP_VERSION, this.appConfigObjectAppVersion);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                
                // Flags are recomputed before appConfigurationChanged fires, so listeners of
                // either event already see the new flags; any schoolFeatureEnabledChanged event
                // comes first.
                this.updateServicesStatus();
                this.model.fireer.appConfigurationChanged();
            }   
        }
	}

	/**
	 * Unlike the other setters this always clears, persists and fires, even when the content is
	 * unchanged; a null argument leaves an empty list, stored as an empty JSON array.
	 */
	public void setCampusFeedPostCategories(@Nullable List<SocialPostCategory> campusFeedPostCategories) {
		synchronized (this.campusFeedPostCategories) {
			this.campusFeedPostCategories.clear();
			if (campusFeedPostCategories != null) {
				this.campusFeedPostCategories.addAll(campusFeedPostCategories);
			}
			
			try {
				// Serialized from the internal list while the lock is still held, so the stored
				// JSON matches exactly what readers see.
				this.model.writeStringSharedPreference(KEY_CAMPUS_FEED_POST_CATEGORIES, AbstractResource.resourceListToJSONArray(this.campusFeedPostCategories).toString());
			} catch (Throwable t) {
				t.printStackTrace();
			}
			
			this.model.fireer.campusFeedPostCategoriesChanged();
		}
	}

	public void setSchool(@Nullable School school, @Nullable List<IntegrationData> integrationsList, @Nullable List<SchoolPersona> schoolPersonasList) {
		// The outer test compares references only; each of the three parts then decides separately
		// whether it really changed.
		if (this.school != school || this.integrationsList != integrationsList || this.schoolPersonasList != schoolPersonasList) {
			int currentAppVersion = OLLAppConstants.getAppVersionCode(this.ollService);
			
			// Rewritten when nothing was held, the values differ, or the stored version code no
			// longer matches the running app.
			if (this.school == null || !this.school.equals(school) || this.schoolObjectAppVersion != currentAppVersion) {
				this.school = school;
				if (this.school != null) {
				OLLAppBranding.updateBrandingColor(this.ollService, this.school);
				}
		        try {
		            String school_json_to_save = this.school == null ? null : this.school.toJSONString();
		            this.model.writeStringSharedPreference(KEY_SCHOOL, school_json_to_save);
		        } catch (Throwable t) {
		            t.printStackTrace();
		        }
		        
		        this.schoolObjectAppVersion = currentAppVersion;
		        try {
		            this.model.writeIntegerSharedPreference(KEY_SCHOOL_APP_VERSION, this.schoolObjectAppVersion);
		        } catch (Throwable t) {
		            t.printStackTrace();
		        }
		
		        // schoolChanged fires before the flags are recomputed; updateServicesStatus reads
		        // only the held app configuration, not the new school.
		        this.model.fireer.schoolChanged();
				
				//updates booleans and fires event
				this.updateServicesStatus();
			}
			// Integrations are compared by list equality with no version check; a null list is
			// stored as an empty string, which the constructor reads back as null.
			if (this.integrationsList == null || !this.integrationsList.equals(integrationsList)) {
				this.integrationsList = integrationsList;
				try {
	            	String integrationsListStr = this.integrationsList == null ? "" : AbstractResource.resourceListToJSONArray(this.integrationsList).toString();
	                this.model.writeStringSharedPreference(KEY_INTEGRATIONS_LIST, integrationsListStr);
	            } catch (Throwable t) {
	                t.printStackTrace();
	            }
	            
	            this.model.fireer.integrationsListChanged();	
			}
			// Personas, like the school, are also rewritten when only the app version code
			// differs.
			if (this.schoolPersonasList == null || !this.schoolPersonasList.equals(schoolPersonasList) || this.schoolPersonasObjectAppVersion != currentAppVersion) {
				this.schoolPersonasList = schoolPersonasList;
				try {
	            	String schoolPersonasListStr = this.schoolPersonasList == null ? "" : AbstractResource.resourceListToJSONArray(this.schoolPersonasList).toString();
	                this.model.writeStringSharedPreference(KEY_SCHOOL_PERSONAS_LIST, schoolPersonasListStr);
	            } catch (Throwable t) {
	                t.printStackTrace();
	            }
				
				this.schoolPersonasObjectAppVersion = currentAppVersion;
		        try {
		            this.model.writeIntegerSharedPreference(KEY_SCHOOL_PERSONAS_APP_VERSION, this.schoolPersonasObjectAppVersion);
		        } catch (Throwable t) {
		            t.printStackTrace();
		        }
		        
		        this.model.fireer.schoolPersonasListChanged();	
			}
		}
	}

	/**
	 * @param schoolMainUnion the schoolMainUnion to set
	 */
	public void setSchoolMainUnion(@Nullable Store schoolMainUnion) {
        // Same guard as setAppConfiguration without the version check: same reference means no
        // work, otherwise an unequal or first value is stored and announced.
        if (this.schoolMainUnion != schoolMainUnion) {
            if (this.schoolMainUnion == null || !this.schoolMainUnion.equals(schoolMainUnion)) {
                this.schoolMainUnion = schoolMainUnion;
                try {
                    this.model.writeStringSharedPreference(KEY_MAIN_UNION, this.schoolMainUnion == null ? null : this.schoolMainUnion.toJSONString());
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                this.model.fireer.schoolMainUnionChanged();
            }   
        }
	}

	/**
	 * @param schoolSecurityServiceV2 the schoolSecurityServiceV2 to set
	 */
	public void setSchoolSecurityServiceV2(@Nullable CampusService schoolSecurityServiceV2) {
        // Mirrors setSchoolMainUnion: a null service is stored as a null string and still fires
        // the change event when replacing a held service.
        if (this.schoolSecurityServiceV2 != schoolSecurityServiceV2) {
            if (this.schoolSecurityServiceV2 == null || !this.schoolSecurityServiceV2.equals(schoolSecurityServiceV2)) {
                this.schoolSecurityServiceV2 = schoolSecurityServiceV2;
                try {
                    this.model.writeStringSharedPreference(KEY_SECURITY_SERVICEV2, this.schoolSecurityServiceV2 == null ? null : this.schoolSecurityServiceV2.toJSONString());
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                this.model.fireer.schoolSecurityServiceV2Changed();
            }   
        }
	}
	
}
