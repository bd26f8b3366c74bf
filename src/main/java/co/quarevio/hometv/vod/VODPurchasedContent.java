/*
 * Fetches and parses the list of purchased videos. collect requests it through Services, and on
 * success parseData converts the JSON with the shared Gson. The result goes to
 * VODData.setPurchasedContents, which sorts the ids. Failures are ignored, so VODData keeps
 * whatever ids it had.
 */
package co.quarevio.hometv.vod;

import co.quarevio.hometv.vod.Services.Services;

import com.google.gson.annotations.SerializedName;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;

import org.json.JSONObject;

public class VODPurchasedContent
{
	@SerializedName("purchased_contents")
	private ArrayList<PurchasedContent> purchasedContents;
	
	/**
	 * When the payload had no purchased_contents key, this starts another fetch and returns an
	 * empty array.
	 */
	public int[] getPurchasedContentsIDs()
	{
		int[] ids;
		if (purchasedContents == null) {
			collect();
			ids = new int[0];
		} else {
			ids = new int[purchasedContents.size()];
			for (int i = 0; i < purchasedContents.size(); i++) ids[i] = purchasedContents.get(i).getId();
		}
		return ids;
	}
	
	public static void collect()
	{
		Services.getPurchasedList(new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(JSONObject content) {
				VODPurchasedContent.parseData(content);
			}
			
			@Override
			public void onFailure(Throwable e, String content) {}
		});
	}
	
	public static void parseData(final JSONObject content)
	{
		// run() is called directly rather than start(), so parsing finishes on the calling thread
		// before parseData returns.
		new Thread(){
			@Override
			public void run() {
				VODPurchasedContent contents = Services.getGson().fromJson(content.toString(), VODPurchasedContent.class);
				VODData.setPurchasedContents(contents);
			}
		}.run();
	}
	
	class PurchasedContent {
		@SerializedName("id")
		private int id;

		public int getId() {
			return id;
		}
	}
}
