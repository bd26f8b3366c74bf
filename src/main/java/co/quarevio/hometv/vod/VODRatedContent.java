/*
 * Parses rating responses: a message, vote count, grade sum and grade as strings, plus a list of
 * rated video ids. collect fetches the rated list through Services. parseData stores its ids in
 * VODData, sorted, on the calling thread. Failures are ignored.
 */
package co.quarevio.hometv.vod;

import co.quarevio.hometv.vod.Services.Services;

import com.google.gson.annotations.SerializedName;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;

import org.json.JSONObject;

public class VODRatedContent
{
	@SerializedName("message")
	public String message;
	@SerializedName("number_of_votes")
	public String numberOfVotes;
	@SerializedName("grade_sum")
	public String gradeSum;
	@SerializedName("grade")
	public String grade;
	@SerializedName("rated_contents")
	private ArrayList<RatedContent> ratedContents;
	
	/**
	 * Numeric fields arrive as strings and are trimmed before parsing. A null value throws on
	 * trim, and non-numeric text throws when parsed.
	 */
	public String getMessage() {
		return message.trim();
	}
	
	public float getNumberOfVotes()	{
		return Float.valueOf(numberOfVotes.trim());
	}
	
	public float getGradeSum() {
		return Float.valueOf(gradeSum.trim());
	}

	/**
	 * A missing grade returns -1; otherwise the value is rounded half up, so "3.5" becomes 4.
	 */
	public int getGrade() {
		return grade == null ? -1 : Math.round(Float.valueOf(grade.trim()));
	}

	/**
	 * A missing rated_contents list starts another fetch and returns an empty array, as for
	 * purchases.
	 */
	public int[] getRatedContentsIDs()
	{
		int[] ids;
		if (ratedContents == null) {
			collect();
			ids = new int[0];
		} else {
			ids = new int[ratedContents.size()];
			for (int i = 0; i < ratedContents.size(); i++) ids[i] = ratedContents.get(i).getId();
		}
		return ids;
	}
	
	public static void collect()
	{
		Services.getRatedList(new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(JSONObject content) {
				VODRatedContent.parseData(content);
			}
			
			@Override
			public void onFailure(Throwable e, String content) {}
		});
	}
	
	public static void parseData(final JSONObject content)
	{
		VODRatedContent contents = Services.getGson().fromJson(content.toString(), VODRatedContent.class);
		VODData.setRatedContents(contents);
	}
	
	class RatedContent {
		@SerializedName("id")
		private int id;

		public int getId() {
			return id;
		}
	}
}
