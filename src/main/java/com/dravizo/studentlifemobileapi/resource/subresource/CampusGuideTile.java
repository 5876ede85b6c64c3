package com.dravizo.studentlifemobileapi.resource.subresource;

import android.support.annotation.Nullable;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.studentlifemobileapi.resource.CampusLink;
import com.dravizo.studentlifemobileapi.resource.factory.ResourceFactory;
import com.dravizo.utils.Utils;

import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

public class CampusGuideTile extends AbstractResource.AbstractSubResource{
	
	public static final Comparator<CampusGuideTile> BY_RANK_COMPARATOR = new Comparator<CampusGuideTile>() {
		@Override
		public int compare(CampusGuideTile lhs, CampusGuideTile rhs) {
			if(lhs == null && rhs == null) return 0;
			if(lhs == null) return -1; 
			if(rhs == null) return 1;
			return lhs.rank - rhs.rank;
		}
	};
	
	/**
	 * Sorts by ascending featured_rank with nulls first, so a tile whose featured_rank is -1 comes
	 * before tiles ranked 0 and up.
	 */
	public static final Comparator<CampusGuideTile> BY_FEATURED_RANK_COMPARATOR = new Comparator<CampusGuideTile>() {
		@Override
		public int compare(CampusGuideTile lhs, CampusGuideTile rhs) {
			if(lhs == null && rhs == null) return 0;
			if(lhs == null) return -1; 
			if(rhs == null) return 1;
			return lhs.featured_rank - rhs.featured_rank;
		}
	};
	
	public final int id;
	public final String name;
	public final String description;
	public final int rank;
	public final String img_url;
	public final String color;
	public final int type;
	public final String extra_info;
	public final int featured_rank;

	
	public CampusGuideTile(JSONObject jo) throws JSONException{
		super(jo);
		
		this.id = jo.getInt("id");
		this.name = jo.getString("name");
		this.description = jo.getString("description");
		this.rank = jo.getInt("rank");
		this.img_url = jo.getString("img_url");
		this.color = jo.getString("color");
		this.type = jo.getInt("type");
		this.extra_info = jo.getString("extra_info");
		this.featured_rank = Utils.getJSONOptionalInteger(jo, "featured_rank", -1);
	}
	
	@Nullable
	public CampusLink getSingleCampusLinkFromExtraInfo(){
		// Any failure while parsing extra_info is printed and turned into a null return, so
		// callers must handle null. The string is parsed again on each call.
		try {
			return ResourceFactory.createResourceFromJSON(CampusLink.class, this.extra_info);
		}
		catch (Throwable t) {
			t.printStackTrace();
		}
		return null;
	}
	
	/**
	 * @return just the part after dravizo://
	 */
	public String getTileTypeString(){
		CampusLink link = this.getSingleCampusLinkFromExtraInfo();
		// Only app-internal links are used. Any other link type, a null or empty URL, or a URL
		// without the prefix falls through to "???".
		if(link != null && link.link_type == CampusLink.TYPE_APP_INTERNAL){
			String url = link.getRawLinkURL();
			if(! Utils.isStringNullOrEmpty(url)){
				if(url.startsWith("dravizo://")){
					return url.substring("dravizo://".length(), url.length() );
				}
			}
			
		}

		return "???";
	}

}
