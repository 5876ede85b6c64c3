package com.dravizo.studentlifemobileapi.resource;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.studentlifemobileapi.resource.factory.ResourceFactory;
import com.dravizo.utils.Utils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for resources of type UserCurriculum.
 */
public class UserCurriculum extends AbstractResource{
	
	/**
	 * Academic status values for curriculums
	 */
	public static final String CURRICULUM_STATUS_UNDERGRADUATE = "U";	
	public static final String CURRICULUM_STATUS_POSTGRADUATE = "P";
	public static final String CURRICULUM_STATUS_GRADUATE = "G";
	
	/**
	 * Curriculum type values for curriculums
	 */
	public static final int CURRICULUM_TYPE_PRIMARY = 1;
	public static final int CURRICULUM_TYPE_SECONDARY = 2;
	
	/**
	 * The calendar id of the curriculum
	 */
	public final int calendar_id;
	
	/**
	 * The name of the curriculum
	 */
	public final String name;
	
	/**
	 * The program id of the curriculum
	 */
	public final String program_id;
	
	/**
	 * The faculty name of the curriculum
	 */
	public final String faculty_name;
	
	/**
	 * The program name of the curriculum
	 */
	public final String program_name;
	
	/**
	 * The degree name of the curriculum
	 */
	public final String degree_name;
	
	/**
	 * The academic status of the curriculum
	 */
	public final String academic_status;
	
	/**
	 * The year of study of the curriculum
	 */
	public final int year_of_study;
	
	/**
	 * The curriculum type of the curriculum
	 */
	public final int curriculum_type;
	
	
	/**
	 * The extra with the curriculum
	 */
	@Nullable
	public final UserCurriculumExtraInfo extra_info;

	
	/**
	 * Constructor
	 * 
	 * @param jsonObject the json object representing the object
	 * @throws JSONException
	 */
	public UserCurriculum(JSONObject jsonObject) throws JSONException {
		// Every field except extra_info is required, and a missing key throws JSONException.
		super();
		this.calendar_id = jsonObject.getInt("calendar_id");
		this.name = jsonObject.getString("name");
		this.program_id = jsonObject.getString("program_id");
		this.faculty_name = jsonObject.getString("faculty_name");
		this.program_name = jsonObject.getString("program_name");
		this.degree_name = jsonObject.getString("degree_name");
		this.academic_status = jsonObject.getString("academic_status");
		this.year_of_study = jsonObject.getInt("year_of_study");
		this.curriculum_type = jsonObject.getInt("curriculum_type");
		
		// A key holding an explicit JSON null still passes has(), and getJSONObject then throws
		// JSONException.
		if (jsonObject.has("extra_info")) {
			this.extra_info = new UserCurriculumExtraInfo(jsonObject.getJSONObject("extra_info"));
		}else{
			this.extra_info = null;
		}
	}
	
	/**
	 * Class for resources of type UserCurriculumExtraInfo.
	 */
	public static final class UserCurriculumExtraInfo extends AbstractResource.AbstractSubResource{
		
		/**
		 * The department infos of the curriculum info
		 */
		@NonNull
		public final List <SubCurriculum> departments;
		
		/**
		 * The major infos of the curriculum info
		 */
		@NonNull
		public final List <SubCurriculum> majors;
		
		/**
		 * The minor infos of the curriculum info
		 */
		@NonNull
		public final List <SubCurriculum> minors;

		public UserCurriculumExtraInfo(JSONObject jsonObject) throws JSONException {
			super();
			// Each list is read from its own key. A SubCurriculum entry without a name makes the
			// whole extra info, and so the curriculum, fail to parse.
			this.departments = ResourceFactory.createResourcesListFromJSON(SubCurriculum.class, jsonObject, "departments");
			this.majors = ResourceFactory.createResourcesListFromJSON(SubCurriculum.class, jsonObject, "majors");
			this.minors = ResourceFactory.createResourcesListFromJSON(SubCurriculum.class, jsonObject, "minors");
		}
		
		/**
		 * Class for resources of type SubCurriculum.
		 */
		public static final class SubCurriculum extends AbstractResource.AbstractSubResource{

			/**
			 * The name of the sub-curriculum info
			 */
			@NonNull
			public final String name;

			/**
			 * The concentrations list of the sub-curriculum info
			 */
			@NonNull
			public final List <String> concentrations;
			

			/**
			 * Constructor
			 * 
			 * @param jsonObject the json object representing the object
			 */
			public SubCurriculum(JSONObject jsonObject) throws JSONException {
				super();
				// name is required. Concentrations are read through the Utils string-array helper.
				this.name = jsonObject.getString("name");
				this.concentrations = Utils.getJSONStringArray(jsonObject, "concentrations");
			}
		}
	}
}
