/*
 * Holds a parsed listing: a named row of videos with alternative id lists and a display template,
 * plus view state for the selected item, scroll offset and shown alternative. Videos are resolved
 * through the parent holder's VOD, so setParentCategory must run before getVideos. The template
 * type comes from the nested DisplayTemplate when displayTemplateIsObject is set, otherwise from
 * the display_template int.
 */
package co.quarevio.hometv.vod;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class VODListing
{
	@SerializedName("id")
	private int id = 0;
	@SerializedName("name")
	private String name = "";
	
	public class DisplayTemplate {
		@SerializedName("type")
		public int type;
		@SerializedName("image_format")
		public String imageFormat;
	}
	private DisplayTemplate displayTemplate;
	private boolean displayTemplateIsObject = false;
	/**
	 * Unknown template values fall back to SINGLE_FAT.
	 */
	public Type getType() {
		return displayTemplateIsObject ? Type.fromValue(displayTemplate.type) : Type.fromValue(template);
	}
	/**
	 * Writes to the same source getType reads, so the two stay in step.
	 */
	public void setType(Type type) {
		if (displayTemplateIsObject) displayTemplate.type = type.getValue();
		else template = type.getValue();
	}
	@SerializedName("display_template")
	private int template = 0;
	
	@SerializedName("alternatives")
	private ArrayList<VODListingAlternative> alternatives = new ArrayList<VODListingAlternative>();
	
	private int selection = 0;
	private String showingAlternative;
	private int scrollto = 0;
	
	private iVODHolder parentCategory;
	
	public int getSelection() {
		return selection;
	}
	public void setSelection(int selection) {
		this.selection = selection;
	}
	public int getScrollto() {
		return scrollto;
	}
	public void setScrollto(int scrollto) {
		this.scrollto = scrollto;
	}
	
	public void setParentCategory(iVODHolder category)
	{
		parentCategory = category;
	}
	
	public ArrayList<VODVideoItem> getVideos()
	{
		return getVideos(null);
	}
	
	/**
	 * Defaults to the first alternative's ids, so at least one alternative must exist. A name that
	 * matches replaces them, and when names repeat the last match wins. Example: alternatives
	 * ["new", "top"] with "top" returns top's videos, with hidden ones dropped by VOD.getVideos.
	 */
	public ArrayList<VODVideoItem> getVideos(String alternativeName)
	{
		int[] ids = alternatives.get(0).getList();
		if (alternativeName != null)
			for (VODListingAlternative l : alternatives) if (alternativeName.equals(l.getName())) ids = l.getList();
		
		return parentCategory.getVOD().getVideos(ids);
	}
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public ArrayList<VODListingAlternative> getAlternatives() {
		return alternatives;
	}
	
	public String[] getAlternativesNames()
	{
		String[] names = new String[alternatives.size()];
		for (int i = 0; i < alternatives.size(); i++) names[i] = alternatives.get(i).getName();
		
		return names;
	}
	
	/**
	 * Null means nothing has been chosen yet, so the first alternative is reported.
	 */
	public String getShowingAlternative() {
		return showingAlternative == null ? alternatives.get(0).getName() : showingAlternative;
	}
	public void setShowingAlternative(String showingAlternative) {
		this.showingAlternative = showingAlternative;
	}

	public enum Type
	{
		PAGER (1),
		SINGLE_NARROW (2),
		SINGLE_FAT (3),
		DOUBLE_WITH_HEADER (4),
		DOUBLE_SMALL (5);
		
		int id = 0;
		Type(int value) {id = value;}
		public int getValue() {return id;}
		
		/**
		 * Values outside 1 to 5 map to SINGLE_FAT; this includes 0, the default of template.
		 */
		public static Type fromValue(int val) {
			for (Type t : values()) if (t.getValue() == val) return t;
			return SINGLE_FAT;
		}
	}
}
