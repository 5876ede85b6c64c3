/*
 * Builds list rows by turning events and users into SimpleListElementDisplay parameters, with the
 * controller's main activity as the context for every call. Adapter code passes in a recycled view
 * and a parent, and both are handed through unchanged. Both public user overloads lead into one
 * private builder, which fixes the row layout and decides whether the member hint icon appears.
 * The event builder maps the thumbnail, title, formatted start time and description.
 */
package com.dravizo.view.uicomponents;

import android.view.View;
import android.view.ViewGroup;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidImageLoaderUtils.OLLLoadableImage;
import com.dravizo.androidutils.DateFormatUtils;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay.RowLayout;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay.SLEDParams;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay.SimpleListElementViewHolder;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay.SimpleListTitleViewHolder;
import com.dravizo.controller.OLLController;
import com.dravizo.studentlifemobileapi.resource.EventInterface;
import com.dravizo.studentlifemobileapi.resource.SimpleUser;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.utils.Utils;

/**
 * Utility class that provide method to get List view row TextView with our specific formatting
 * 
 */
public class OLLListElementDisplay {
	
	/**
	 * To be called by a list adapter to get a title row.
	 * @param controller 
	 * @param recycleView the view to be recycled
	 * @param parent the parent view
	 */
	public static SimpleListTitleViewHolder getTitleViewHolderForListAdapter(OLLController controller, View recycleView, ViewGroup parent) {
		// A title row needs no element data, only the activity context, the recycled view and the
		// parent.
		return SimpleListElementDisplay.getTitleViewHolderForListAdapter(controller.getMainActivity(), recycleView, parent);
	}
	
	public static View getViewForListAdapter(OLLController controller, View recycleView, ViewGroup parent, SLEDParams.Builder params) {
		return SimpleListElementDisplay.getViewForListAdapter(controller.getMainActivity(), recycleView, parent, params);
	}
	
	public static SimpleListElementViewHolder getViewHolderForListAdapter(OLLController controller, View recycleView, ViewGroup parent, SLEDParams.Builder params) {
		return SimpleListElementDisplay.getViewHolderForListAdapter(controller.getMainActivity(), recycleView, parent, params);
	}
	
	
	/**
	 * The event's thumbnail URL becomes the icon and its title the title. Its start, formatted as
	 * a medium date and time, is the short description, and its description text is the long one.
	 */
	public static View getViewForEvent(OLLController controller, View recycleView, ViewGroup parent, EventInterface event) {

		// start time is in seconds, the date formatter expects milliseconds
		long eventStartTime = event.getStart()*1000L;
		
		// Multiplying by the long literal 1000L keeps the product in long arithmetic, so a start
		// of 1,700,000,000 seconds becomes 1,700,000,000,000 ms without overflowing an int.
		return SimpleListElementDisplay.getViewForListAdapter(controller.getMainActivity(), recycleView, parent,
				new SimpleListElementDisplay.SLEDParams.Builder()
				.setIcon(new OLLLoadableImage(event.getThumbImageUrl()))
				.setTitle(event.getTitle())
				.setShortDescription(DateFormatUtils.getMediumDateTimeString(controller.getMainActivity(), eventStartTime))
				.setLongDescription(event.getDescription())
				);
	}
	
	/**
	 * A SimpleUser row is always built as a non-member, so it has no hint icon and no long
	 * description.
	 */
	public static View getViewForUser(OLLController controller, View recycleView, ViewGroup parent, SimpleUser simpleUser) {
		return getViewForUser(controller, recycleView, parent, false, simpleUser.avatar_thumb_url, simpleUser.username, null);
	}
	
	public static View getViewForUser(OLLController controller, View recycleView, ViewGroup parent, User user) {
		boolean member = user.isSpecialMember();
		String memberPosition = null;
		// The position is shown only for special members whose member_position is non-empty. For
		// example, a member with position "" gets the hint icon but a null long description.
		if (member == true) {
			if (Utils.isStringNullOrEmpty(user.member_position) == false) {
				memberPosition = user.member_position;
			}
		}
		return getViewForUser(controller, recycleView, parent, member, user.avatar_thumb_url, user.username, memberPosition);
	}
	
	/**
	 * @param member whether the special member hint icon is shown
	 * @param avatar_thumb_url
	 * @param username
	 * @param memberPosition
	 */
	private static View getViewForUser(OLLController controller, View recycleView, ViewGroup parent, boolean member,
			String avatar_thumb_url, String username, String memberPosition) {
		
		// For non-members the hint icon stays null, and setHintIcon receives that null.
		OLLLoadableImage memberImage = null;
		if (member == true) {
			memberImage = new OLLLoadableImage(R.drawable.ic_special_member);
		}
		
		// Every user row uses VERY_BIG_ROW_ROUND with the icon background outline turned off. The
		// avatar thumbnail is the icon and the username is the title.
		return SimpleListElementDisplay.getViewForListAdapter(controller.getMainActivity(), recycleView, parent,
				new SimpleListElementDisplay.SLEDParams.Builder()
				.setLayout(RowLayout.VERY_BIG_ROW_ROUND)
				.setIconBackgroundOutline(false)
				.setIcon(new OLLLoadableImage(avatar_thumb_url))
				.setHintIcon(memberImage)
				.setTitle(username)
				.setLongDescription(memberPosition)
				);
	}
	
	
	
	
	
}
