/*
 * Keeps static state for the VOD category tree, the sorted purchased and rated video ids, and the
 * pixel sizes of list items. Categories point to their parent by id, parent id 0 marks the root,
 * and every lookup scans the list linearly. The purchase and rating checks start a fetch while
 * their arrays are empty and answer false until the setters store sorted ids. The size getters
 * derive from activity height or width and cache the result in static fields, except on the tablet
 * home screen, where resources are read on every call.
 */
package co.quarevio.hometv.vod;

import android.content.Context;

import co.quarevio.hometv.R;
import co.quarevio.hometv.activity.BaseActivity;
import co.quarevio.hometv.activity.HRTHomeActivity;
import co.quarevio.hometv.utilities.UnitConverter;

import java.util.ArrayList;
import java.util.Arrays;

public class VODData
{
	public static ArrayList<VODCategory> categories = new ArrayList<VODCategory>();
	/**
	 * thumbnailRatio turns a height into a 16:9 width; posterRatio turns a width into a 4:3
	 * height.
	 */
	public static double thumbnailRatio = 1.777777778;
	public static double posterRatio = 1.33333333;
	public static double pagerRatio = 11.0 / 4.0;
	
	public static VODCategory mainCategory;
	public static int[] purchasedContents;
	public static int[] ratedContents;
	
	public static ArrayList<VODCategory> getCategoriesByParentID(int parentID)
	{
		ArrayList<VODCategory> list = new ArrayList<VODCategory>();
		for (VODCategory c : categories) if (c.getParentId() == parentID) list.add(c);
		
		return list;
	}
	
	public static VODCategory getCategoryByID(int id)
	{
		for (VODCategory c : categories) if (c.getId() == id) return c;
		return null;
	}
	
	public static void resetCategoriesData()
	{
		resetCategoriesData(-2);
	}
	
	/**
	 * -2 resets every category. Any other id keeps that category and its chain of ancestors and
	 * resets all the rest. Example: category 12 with parent 5, whose parent is 0, gives ids {12,
	 * 5, 0}. The walk stops at the first id that has no category.
	 */
	public static void resetCategoriesData(int categoryID)
	{
		if (categoryID == -2) { for (VODCategory c : categories) c.resetData(); }
		else
		{
			ArrayList<Integer> ids = new ArrayList<Integer>();
			ids.add(categoryID);
			while (true) {
				VODCategory category = getCategoryByID(categoryID);
				if (category == null) break;
				categoryID = category.getParentId();
				ids.add(categoryID);
			}
			for (VODCategory c : categories) if (!ids.contains(c.getId())) c.resetData();
		}
	}
	
	/**
	 * Returns the first category with parent id 0 and also stores it in mainCategory. When there
	 * is none, the field keeps its old value.
	 */
	public static VODCategory getMainCategory()
	{
		for (VODCategory c : categories) {
			if (c.getParentId() == 0) {
				mainCategory = c;
				return c;
			}
		}
		return null;
	}
	
	public static VODCategory getTopVideoCategory()
	{
		for (VODCategory c : categories) if ("video".equals(c.getUriid())) return c;
		return null;
	}
	
	public static VODCategory getTopAudioCategory()
	{
		for (VODCategory c : categories) if ("audio".equals(c.getUriid())) return c;
		return null;
	}
	
	public static int getMainCategoryId()
	{
		for (VODCategory c : categories) {
			if (c.getParentId() == 0) {
				return c.getId();
			}
		}
		return 0;
	}
	
	/**
	 * Sorting is needed because isVODPurchased uses a binary search.
	 */
	public static void setPurchasedContents(VODPurchasedContent contents)
	{
		int[] ids = contents.getPurchasedContentsIDs();
		Arrays.sort(ids); purchasedContents = ids;
	}
	
	public static void setRatedContents(VODRatedContent contents)
	{
		int[] ids = contents.getRatedContentsIDs();
		Arrays.sort(ids); ratedContents = ids;
	}
	
	/**
	 * An empty or unset id list starts a fetch and answers false for this call.
	 */
	public static boolean isVODPurchased(int videoId)
	{
		boolean purchased = false;
		if (purchasedContents == null || purchasedContents.length == 0) {
			VODPurchasedContent.collect();
		} else {
			// binarySearch returns a negative insertion point when the id is absent, so any index
			// from 0 up means found.
			if (Arrays.binarySearch(purchasedContents, videoId) > -1) purchased = true;
		}
			
		return purchased;
	}
	
	public static boolean isVODRated(int videoId)
	{
		boolean rated = false;
		if (ratedContents == null || ratedContents.length == 0) {
			VODRatedContent.collect();
		} else {
			if (Arrays.binarySearch(ratedContents, videoId) > -1) rated = true;
		}
			
		return rated;
	}
	
	/**
	 * The tablet home layout is recognised by the activity type together with the isTablet
	 * resource flag.
	 */
	private static boolean isHRTTabletHome(Context c)
	{
		return (c instanceof HRTHomeActivity) && c.getResources().getBoolean(R.bool.isTablet);
	}
	
	/**
	 * Cached fat width, -1 until first computed outside the tablet home screen.
	 */
	private static int fatWidth = -1;
	public static int getFatItemWidth(Context c)
	{	
		int value;
		if (isHRTTabletHome(c)) {		
			value = (int)((c.getResources().getDimension(R.dimen.hrt_home_vod_height) - 
					c.getResources().getDimension(R.dimen.vod_listing_name_height)) * thumbnailRatio);
		} else if (fatWidth > 0) {
			value = fatWidth;
		} else {
			// The context must be a BaseActivity. Row height is the activity height minus the name
			// strip and the top drawer, and the width keeps 16:9. Example: 720 - 40 - 80 = 600 px
			// gives a width of 1066 px.
			int height = (int)(((BaseActivity)c).getHeight() - 
					c.getResources().getDimension(R.dimen.vod_listing_name_height) - 
					c.getResources().getDimension(R.dimen.top_drawer_size)
					);
			value = (int)(height * thumbnailRatio);
			fatWidth = value;
		}
		
		return value;
	}
	
	private static int narrowWidth = -1;
	public static int getNarrowItemWidth(Context c)
	{
		int value;
		if (isHRTTabletHome(c)) {
			// Narrow items are half a fat item, so two take the width of one.
			value = getFatItemWidth(c) / 2;
		} else if (narrowWidth > 0) {
			value = narrowWidth;
		} else {
			value = getFatItemWidth(c) / 2;
			narrowWidth = value;
		}
		
		return value;
	}
	
	private static int posterHeight = -1;
	private static int thumbHeight = -1;
	private static int pagerHeight = -1;
	public static int getThumbItemHeight(Context c)
	{		
		int value;
		if (isHRTTabletHome(c)) {
			value = (int)(c.getResources().getDimension(R.dimen.hrt_home_vod_height) + 
					c.getResources().getDimension(R.dimen.vod_listing_name_height));
		} else if (thumbHeight > 0) {
			value = thumbHeight;
		} else {
			// Subtracts a further 5 dp gap besides the top drawer.
			value = (int)(((BaseActivity)c).getHeight() - c.getResources().getDimension(R.dimen.top_drawer_size) - UnitConverter.withContext(c).dp2px(5).intValue());
			thumbHeight = value;
		}
		
		return value;
	}
	
	public static int getPosterItemHeight(Context c)
	{
		int value;
		if (isHRTTabletHome(c)) {
			// Poster height is the narrow width at 4:3 plus the name strip. Example: width 533
			// with a 40 px strip gives 710.67 + 40, truncated to 750.
			value = (int)(getNarrowItemWidth(c) * posterRatio + 
					c.getResources().getDimension(R.dimen.vod_listing_name_height));
		} else if (posterHeight > 0) {
			value = posterHeight;
		} else {
			value = (int)(getNarrowItemWidth(c) * posterRatio + 
					c.getResources().getDimension(R.dimen.vod_listing_name_height) - UnitConverter.withContext(c).dp2px(5).intValue());
			posterHeight = value;
		}
		return value;
	}
	
	public static int getPagerHeight(Context c)
	{
		int value;
		if (isHRTTabletHome(c)) {
			value = (int)(((BaseActivity)c).getHeight() -
					c.getResources().getDimension(R.dimen.hrt_home_footer_height) -
					c.getResources().getDimension(R.dimen.hrt_home_channel_height) -
					c.getResources().getDimension(R.dimen.top_drawer_size) - 
					UnitConverter.withContext(c).dp2px(10).intValue()
					);
		} else {
			// The non-tablet pager height is the width / 2.45 plus the name strip, recomputed on
			// every call unlike the other sizes.
			value = (int)(((BaseActivity)c).getWidth() / 2.45 + 
					c.getResources().getDimension(R.dimen.vod_listing_name_height));
			pagerHeight = value;
		}
		
		return value;
	}
}
