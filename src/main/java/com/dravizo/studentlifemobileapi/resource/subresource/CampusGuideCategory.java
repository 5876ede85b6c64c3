/*
 * Campus guide category holding its tiles, parsed from JSON or built directly. The JSON
 * constructor reads id, name, rank and a tiles array, builds CampusGuideTile objects through
 * ResourceFactory and sorts them by rank. The direct constructor keeps the given list exactly as
 * passed, unsorted.
 */
package com.dravizo.studentlifemobileapi.resource.subresource;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.studentlifemobileapi.resource.factory.ResourceFactory;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CampusGuideCategory extends AbstractResource.AbstractSubResource {
	
	/**
	 * Sorts by ascending rank with nulls first; two nulls compare equal.
	 */
	public static final Comparator<CampusGuideCategory> BY_RANK_COMPARATOR = new Comparator<CampusGuideCategory>() {
		@Override
		public int compare(CampusGuideCategory lhs, CampusGuideCategory rhs) {
			if(lhs == null && rhs == null) return 0;
			if(lhs == null) return -1; 
			if(rhs == null) return 1;
			// E.g. ranks 3 and 1 give 2, placing lhs after rhs.
			return lhs.rank - rhs.rank;
		}
	};
	
	
	public final int id;
	public final String name;
	public final int rank;
	public final List<CampusGuideTile> tiles;
	
	public CampusGuideCategory(int id, String name, int rank, List<CampusGuideTile> tiles){
		this.id = id;
		this.name = name;
		this.rank = rank;
		this.tiles = tiles;
	}
	
	public CampusGuideCategory(JSONObject jo) throws JSONException{
		super(jo);
		
		this.id = jo.getInt("id");
		this.name = jo.getString("name");
		this.rank = jo.getInt("rank");
		this.tiles = ResourceFactory.createResourcesListFromJSON(CampusGuideTile.class, jo.getJSONArray("tiles"));
		// Sorts the factory's list in place, so that list must be mutable. A missing tiles key
		// makes getJSONArray throw JSONException first.
		Collections.sort(this.tiles, CampusGuideTile.BY_RANK_COMPARATOR);
	}

}
