/*
 * Models a piece of course material, such as a book, and its purchase details, read from a JSON
 * object in which every key is required. Type-like fields are plain integers copied as read, and
 * price is held as an integer in cents beside a currency string. Any missing or wrong-typed key
 * makes the constructor throw a JSONException.
 */
package com.dravizo.studentlifemobileapi.resource;

import org.json.JSONException;
import org.json.JSONObject;

public final class SchoolCourseMaterial extends AbstractResource {

	public final int id;
	public final int school_course_id;
	public final String course_code;
	public final String title;
	public final String description;
	public final String author_name;
	public final String edition;
	public final String instructor_name;
	public final int material_type;
	public final int material_subtype;
	public final int binding_type;
	public final int requirement_type;
	public final String section_name;
	public final String section_code;
	public final String cover_img_url;
	/**
	 * An integer count of cents, so 1999 stands for 19.99 in the currency of price_currency.
	 */
	public final int price_cts;
	public final String price_currency;
	public final boolean is_available;
	public final String purchase_url;
	/**
	 * Kept as a String apart from the integer id; material_id below is also a String.
	 */
	public final String ref_id_str;
	public final String material_id;
	
	
	/**
	 * Parses the text and delegates to the JSONObject constructor.
	 */
	public SchoolCourseMaterial(String jsonString) throws JSONException {this(new JSONObject(jsonString));}
	public SchoolCourseMaterial(JSONObject jsonObject) throws JSONException {
		super(jsonObject);
		this.id = jsonObject.getInt("id");
		this.school_course_id = jsonObject.getInt("school_course_id");
		this.course_code = jsonObject.getString("course_code");
		this.title = jsonObject.getString("title");
		this.description = jsonObject.getString("description");
		this.author_name = jsonObject.getString("author_name");
		this.edition = jsonObject.getString("edition");
		this.instructor_name = jsonObject.getString("instructor_name");
		this.material_type = jsonObject.getInt("material_type");
		this.material_subtype = jsonObject.getInt("material_subtype");
		this.binding_type = jsonObject.getInt("binding_type");
		this.requirement_type = jsonObject.getInt("requirement_type");
		this.section_name = jsonObject.getString("section_name");
		this.section_code = jsonObject.getString("section_code");
		this.cover_img_url = jsonObject.getString("cover_img_url");
		this.price_cts = jsonObject.getInt("price_cts");
		this.price_currency = jsonObject.getString("price_currency");
		// Uses JSONObject.getBoolean directly, unlike the Utils.getJSONBoolean used in the other
		// resources; org.json accepts a boolean or the strings "true" or "false" and throws on
		// anything else.
		this.is_available = jsonObject.getBoolean("is_available");
		this.purchase_url = jsonObject.getString("purchase_url");
		this.ref_id_str = jsonObject.getString("ref_id_str");
		this.material_id = jsonObject.getString("material_id");
	}
}
