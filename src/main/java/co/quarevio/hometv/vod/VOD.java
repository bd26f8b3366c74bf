/*
 * Holds a parsed VOD payload of listings and videos and answers lookups against it. getVideos
 * turns a listing's id list into video items and skips hidden ones. getListings keeps only
 * listings whose ids resolve to at least one video. That check goes through each listing's parent
 * holder, so setParentCategory must run first.
 */
package co.quarevio.hometv.vod;

import co.quarevio.hometv.utilities.ParentState;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class VOD implements Serializable
{
	@SerializedName("video_listings")
	protected ArrayList<VODListing> listings;
	@SerializedName("videos")
	protected ArrayList<VODVideoItem> videos;
	
	/**
	 * Output follows the order of ids, not of videos. An id with no matching video adds nothing,
	 * and a repeated id adds its video again. The first video matching an id ends that search even
	 * when it is hidden. Example: ids {7, 3} with video 3 hidden yields only video 7.
	 */
	public ArrayList<VODVideoItem> getVideos(int[] ids)
	{
		ArrayList<VODVideoItem> videoItems = new ArrayList<VODVideoItem>();
		for (int i : ids)
			for (VODVideoItem v : videos)
				if (i == v.getId()) {
					if (v.getParentState() != ParentState.HIDDEN) videoItems.add(v);
					break;
				}
		
		return videoItems;
	}
	
	public ArrayList<VODListing> getListings()
	{
		ArrayList<VODListing> vodListings = new ArrayList<VODListing>();
		for (VODListing l : listings) if (l.getVideos().size() > 0) vodListings.add(l);
		
		return vodListings;
	}
	
	public void resetData()
	{
		if (listings != null) listings.clear();
		if (videos != null) videos.clear();	
	}
	
	/**
	 * Both lists must be set and non-empty, so a payload with listings but no videos counts as
	 * empty.
	 */
	public boolean containsData()
	{
		if (listings == null || videos == null) return false;
		if (listings.size() == 0 || videos.size() == 0) return false;
		else return true;
	}
	
	public void setParentCategory(iVODHolder parentCategory)
	{
		for (VODListing l : listings) l.setParentCategory(parentCategory);
	}
}
