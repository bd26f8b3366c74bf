/*
 * Builds the home screen's horizontal strip of channel tiles, where each adapter item is a
 * vertical column of mRows tiles. The constructor sizes the tiles from the given height and the
 * row setting, keeps that size in static fields and JustData, and filters the channel map into
 * mChannels. getView reuses or builds a column and its TileView children. It fills each tile with
 * the current programme, lock state and images, tags the tile for coverListener, and pads a short
 * last column with a filler. A tap goes through enterPin on the hosting BaseActivity, and playback
 * starts only from its onSuccess callback.
 */
package co.quarevio.hometv.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import co.quarevio.hometv.JustData;
import co.quarevio.hometv.R;
import co.quarevio.hometv.activity.BaseActivity;
import co.quarevio.hometv.activity.MainActivity;
import co.quarevio.hometv.application.App;
import co.quarevio.hometv.davor.ProgressIndicator;
import co.quarevio.hometv.davor.SetupElements;
import co.quarevio.hometv.epg.ChannelMap;
import co.quarevio.hometv.model.ProgrammeItem;
import co.quarevio.hometv.rest.xml.Channel;
import co.quarevio.hometv.utilities.ParentState;
import co.quarevio.hometv.utilities.Utilities;
import co.quarevio.hometv.widget.base.LockView;
import co.quarevio.hometv.widget.base.TextField;

import com.koushikdutta.urlimageviewhelper.UrlImageViewCallback;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.ArrayList;
import java.util.List;

import org.lucasr.twowayview.TwoWayView;

public class CoverTilesAdapter extends BaseAdapter {

	/**
	 * These are static, so the size set by the first instance is kept for every later instance;
	 * each value is set only while it is zero.
	 */
	private static int mWidth = 0;
	private static int mHeight = 0;

	/**
	 * This is the thumbnail size requested from the image server, and it can be smaller than the
	 * tile.
	 */
	private static int imageHeight;
	private static int imageWidth;

	private List<Channel> mChannels = new ArrayList<Channel>();

	private int mRows = 2;
	private Context mContext;

	private ChannelMap mChannelMap;

	/**
	 * Two minutes in milliseconds, used for cover images; logos are cached for ten days.
	 */
	final long cacheDuration = 2 * 60 * 1000;

	private int height;

	public CoverTilesAdapter(final Context context, final ChannelMap channelMap, final int height) {
		super();
		Log.d("pictureTasks", "covertiles");

		mContext = context;
		mChannelMap = channelMap;
		final SetupElements info = new SetupElements(context);
		mRows = info.getHomeRows();
		this.height = height;
		

		
		// For example, a height of 720 with 2 rows gives mHeight 360 and mWidth (int)(360 * 1.775)
		// = 639.
		if(mHeight == 0)
		{
			mHeight = this.height / mRows;
			imageHeight = mHeight;
		}

		if(mWidth == 0)
		{
			mWidth = (int)(mHeight*1.775);
			imageWidth = mWidth;
		}

		// For the HRT type, the width comes from a dimension resource on every construction, while
		// the height is kept.
		if (App.getCurrentType() == App.Type.HRT) {
			mWidth = (int) context.getResources().getDimension(R.dimen.hrt_home_channel_width);
			imageWidth = mWidth;
			imageHeight = mHeight;
		}

		// request smaller thumbnails for large tiles
		if (imageWidth > 700) {
			imageWidth = imageWidth / 3;
			imageHeight = imageHeight / 3;
		}
		// Both checks apply in turn: a width of 1200 becomes 400 and stops there, 900 becomes 300,
		// and 639 is only halved to 319; heights use the same divisors.
		if (imageWidth > 400) {
			imageWidth = imageWidth / 2;
			imageHeight = imageHeight / 2;
		}
		
		
		// The tile size is published through JustData for other code to read.
		JustData.homeImgWidth = mWidth;
		JustData.homeImgHeight = mHeight;

		prepareData();
	}

	private String getCoverImageUrl(final Channel channel) {
		// Appends a thumbnail_crop path with the reduced width and height to the channel's live
		// image URL.
		return channel.liveImageUrl + "/tasks/thumbnail_crop/" + "width/" + imageWidth + "/" + "height/" + imageHeight;
	}

	private String getLogoUrl(final Channel channel) {
		
		return channel.getLogoUrl();
	}

	/**
	 * Warms the image cache with each channel's cover, kept for two minutes, and its logo, kept
	 * for ten days.
	 */
	private void downloadAllImages() {
			for (final Channel c : mChannels) {
				final String cover = getCoverImageUrl(c);
				if (cover != null) UrlImageViewHelper.loadUrlDrawable(mContext, cover, cacheDuration);
				UrlImageViewHelper.loadUrlDrawable(mContext, getLogoUrl(c), 10 * 24 * 60 * 60 * 1000);
			}
	}

	private void prepareData() {

		if (mChannels == null) {
			mChannels = new ArrayList<Channel>();
		}
		mChannels.clear();
		for (final Channel channel : mChannelMap.toArray()) {
			try{
				// A channel is kept only if its own state and its first programme's state are not
				// HIDDEN and it is available; if any of these checks throws, the fallback below
				// runs.
				if (channel.getParentState() != ParentState.HIDDEN && Utilities.getFirstProgrammeItem(channel.programmes).getParentState() != ParentState.HIDDEN &&channel.isAvailable()) 
				{
					mChannels.add(channel);
				}
			}catch(Exception e)
			{
				// fall back to the channel state alone
				try{
				// If even the channel state throws, the channel is silently left out.
				if (channel.getParentState() != ParentState.HIDDEN)
					mChannels.add(channel);
				}catch(Exception e1)
				{}
			}
		}
	}

	// each item is a column of mRows tiles
	@Override
	public int getCount() {
		// For example, 7 channels in 2 rows give 4 columns, and the last column holds one tile.
		return (int) Math.ceil((float) mChannels.size() / mRows);
	}

	@Override
	public Channel getItem(final int position) {
		// This takes a channel index, not a column position; getView converts between them with
		// position * mRows.
		return mChannels.get(position);
	}

	@Override
	public long getItemId(final int position) {
		return 0;
	}

	private static final String TAG = "HomeScreen";

	View.OnClickListener coverListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// These tags are set in getView: the channel index, the stream URL with whitespace
			// removed, the parent state and the programme's age rating.
			Integer i = (Integer) v.getTag(R.id.channel_id);
			final String finalStreamUrl = (String) v.getTag(R.id.attached_item);
			
			// Hidden or unavailable channels ignore taps; the others pass the programme rating and
			// the channel rating to enterPin.
			if (v.getTag(R.id.parent_state) != ParentState.HIDDEN && CoverTilesAdapter.this.getItem(i).isAvailable()) {
				
				((BaseActivity) CoverTilesAdapter.this.mContext).enterPin(5,(String) v.getTag(R.id.rating), CoverTilesAdapter.this.getItem(i).getRating(), new BaseActivity.PopupCallback() {

					@Override
					public void onSuccess() {
						// The static stream state in MainActivity is set before MainActivity
						// starts with the same URL as the stream-url extra.
						MainActivity.setStreamUrl(finalStreamUrl,CoverTilesAdapter.this.getItem(i).id,CoverTilesAdapter.this.getItem(i).getLogoUrl(),CoverTilesAdapter.this.getItem(i).getAspectRatio());
						final Intent playerIntent = new Intent(App.getContext(), MainActivity.class);
						playerIntent.putExtra("stream-url", finalStreamUrl);
						CoverTilesAdapter.this.mContext.startActivity(playerIntent);
					}

					@Override
					public void onFailure() {
						// A failed PIN leads to nothing beyond an empty log line.
						Log.d("", "");
					}
					
				});
				
			}
			
			
		}
	};
	
	UrlImageViewCallback callback = new UrlImageViewCallback() {

		@Override
		public void onLoaded(ImageView imageView, Bitmap loadedBitmap, String url, boolean loadedFromCache) {
			// In getView, the cover ImageView's tag is set to its progress view, which is hidden
			// once the bitmap loads.
			if(imageView.getTag() instanceof View)
				((View)imageView.getTag()).setVisibility(View.GONE);
		}
		
	};

	@Override
	public View getView(final int position, View view, final ViewGroup parent) {
		
		Log.d("pictureTasks", "position: "+position);
		ViewHolder holder;
		// A recycled view is assumed to be a LinearLayout column built by this adapter.
		final LinearLayout column = (LinearLayout) view;

		// Without a context, the given view is returned as it is, which may be null.
		if(mContext!=null)
		{
		if (column == null) {
			final LinearLayout cell = new LinearLayout(mContext);
			cell.setOrientation(LinearLayout.VERTICAL);
			cell.setBackgroundColor(Color.parseColor("#2b2b2b"));
			// The column is mWidth wide and fills the parent's height; a weight sum of mRows lets
			// each tile of weight 1 take an equal share.
			final TwoWayView.LayoutParams twlayout = new TwoWayView.LayoutParams(mWidth, LinearLayout.LayoutParams.MATCH_PARENT);
			cell.setLayoutParams(twlayout);
			cell.setWeightSum(mRows);
			view = cell;
		}

		final LinearLayout column2 = (LinearLayout) view;

		// clear
		final View bgView = column2.findViewWithTag(View.class);
		// A filler left from an earlier use carries the View.class object as its tag; removing it
		// keeps child indexes in line with tile offsets.
		if (bgView != null) {
			column2.removeView(bgView);
		}

		

		// For example, position 3 with 2 rows covers channels 6 and 7, and the upper bound is
		// clamped to the channel count.
		final int fromPosition = position * mRows;
		int toPosition;

		toPosition = Math.min(fromPosition + mRows, mChannels.size());

		for (int i = fromPosition; i < toPosition; ++i) {
			// The child at the same offset is reused if it exists; otherwise a tile layout for the
			// app type is inflated.
			TileView childView = (TileView) column2.getChildAt(i - fromPosition);
			TileView tileView;
			if (childView == null) {
				
				if (App.getCurrentType() == App.Type.HRT) {
					childView = (TileView) LayoutInflater.from(mContext).inflate(R.layout.hrthome_cover_tile, null);
				} else {

					childView = (TileView) LayoutInflater.from(mContext).inflate(R.layout.home_cover_tile, null);
				}
				// A height of 0 with weight 1 gives each tile an equal part of the column.
				childView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						0, 1f));
				column2.addView(childView);
				tileView = childView;

				holder = new ViewHolder();
				holder.coverImage = (ImageView) childView.findViewById(R.id.channel_cover);
				holder.channelLogo = (ImageView) childView.findViewById(R.id.channel_logo);
				holder.programmeTitle = (TextField) childView.findViewById(R.id.programme_title);
				holder.startTime = (TextField) childView.findViewById(R.id.programme_start);
				holder.progressIndicator = (ProgressIndicator) childView.findViewById(R.id.progress_indicator);
				tileView.setTag(holder);
			} else {
				tileView = childView;
				holder = (ViewHolder) childView.getTag();
			}

			View next = tileView.findViewById(R.id.epg_next_programme);
			LockView lock;
			lock = (LockView) tileView.findViewById(R.id.lockView);
			View gradient = tileView.findViewById(R.id.gradient_holder);
			View progress = tileView.findViewById(R.id.progressBar);

			// This tag is later replaced by the stream URL with whitespace removed.
			childView.setTag(R.id.attached_item, getItem(i));

			// Uses the channel's own programme list first and falls back to a lookup by channel
			// id.
			ProgrammeItem programme = Utilities.getFirstProgrammeItem(getItem(i).programmes);
			if (programme == null) {
				programme = Utilities.getFirstProgrammeItem(getItem(i).id);
			}
			
			
			String ageRating="";
			int ageRatingInt=0;
			// Only a programme that has already started shows its title, time and progress;
			// otherwise the tile shows the channel name and hides the time.
			if (programme != null && programme.start<(System.currentTimeMillis()/1000)) 
			{   
				ageRating=programme.ageRating;
				ageRatingInt=programme.ageRatingInt;
				holder.programmeTitle.setText(programme.title);
				
				if (App.getCurrentType() == App.Type.HRT) {
					holder.startTime.setText(Utilities.formatTime(programme.start, "HH:mm")+" - "+Utilities.formatTime(programme.stop, "HH:mm"));
				} else {
					holder.startTime.setText(Utilities.formatTime(programme.start, "HH:mm"));
				}
					holder.startTime.setVisibility(View.VISIBLE);
				if (holder.progressIndicator != null) {
					holder.progressIndicator.setPercent(programme.calculateProgress());
				}
			} else 
			{
				holder.programmeTitle.setText(getItem(i).name);
				holder.startTime.setText("");
				holder.startTime.setVisibility(View.GONE);
				if (holder.progressIndicator != null) {
					holder.progressIndicator.setPercent(0);
				}
			}
			// the first tile provides the default stream
			if(MainActivity.getStreamUrl()==null)
			if (position == 0 && i == fromPosition) {
				// This runs only while no stream is set. If building the URL throws, for example
				// when streamUrl is null, the channel is still registered with a null URL.
				try {
					MainActivity.setStreamUrl(getItem(i).streamUrl.replaceAll("\\s*",""),
							getItem(i).id,
							getItem(i).getLogoUrl(),
							getItem(i).getAspectRatio());
				} catch (Exception e) {
					MainActivity.setStreamUrl(null,
							getItem(i).id,
							getItem(i).getLogoUrl(),
							getItem(i).getAspectRatio());
				}

					
				}
			// The age rating stays 0 when no started programme was found, so only the channel
			// rating can lock the tile then.
			ParentState parentState = Utilities.getStateForRatingsInt(ageRatingInt, getItem(i).getRatingInt());
			
			// LOCKED and HIDDEN both show the lock and hide the next-programme view; outside HRT
			// they also remove the gradient.
			switch (parentState) {
				case LOCKED:
				case HIDDEN:
					next.setVisibility(View.INVISIBLE);
					lock.showLock();
					if (App.getCurrentType() != App.Type.HRT) {
						gradient.setBackgroundDrawable(null);
					}
					break;
				case VISIBLE:
					next.setVisibility(View.VISIBLE);
					lock.showProgram();
					if (App.getCurrentType() != App.Type.HRT) {
						gradient.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.epg_current_info_gradient));
					}
					break;
			}

			// set click listeners
			

			try {
				// A null streamUrl throws at this first tag, so the remaining tags are not set and
				// the tile gets no click listener.
				childView.setTag(R.id.attached_item, getItem(i).streamUrl.replaceAll("\\s*",""));
				childView.setTag(R.id.channel_id, i);
				childView.setTag(R.id.parent_state, parentState);
				childView.setTag(R.id.rating, ageRating);
				childView.setOnClickListener(coverListener);
			} catch (Exception e) {
				childView.setOnClickListener(null);
			}

			// The logo download and the cover download are both registered with Utilities as
			// picture tasks.
			holder.logoImageDownload=UrlImageViewHelper.setUrlDrawable(holder.channelLogo, getLogoUrl(getItem(i)), null, 10 * 24 * 60 * 60 * 1000);
			Utilities.addPictureTask(holder.logoImageDownload);
			if (App.getCurrentType() != App.Type.HRT) 
			{
				if(progress!=null)
				{
					// The progress view is stored as the cover's tag so that the callback can hide
					// it; it stays visible while there is no drawable yet.
					holder.coverImage.setTag(progress);
					holder.coverImageDownload=UrlImageViewHelper.setUrlDrawable(holder.coverImage, getCoverImageUrl(getItem(i)), null, cacheDuration,callback);
					
					Utilities.addPictureTask(holder.coverImageDownload);
					
					if(holder.coverImage.getDrawable()!=null)
						progress.setVisibility(View.GONE);
					else
						progress.setVisibility(View.VISIBLE);
				}
			}
		}

		// For example, a last column holding 1 of 2 tiles has newCount 1 and oldCount 2: one tile
		// is removed, and a black filler tagged View.class takes its place until the column is
		// reused.
		final int newCount = toPosition - fromPosition;
		final int oldCount = column2.getChildCount();
		if (oldCount > newCount) {
			column2.removeViews(newCount, oldCount - newCount);
			// add filler
			final View v = new View(mContext);
			v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					0, 1));
			v.setBackgroundColor(0xFF000000);
			v.setTag(View.class);
			column2.addView(v);

		}
	}
	
	

		// A column is returned even when it is only partly filled.
		return view;
	}

	/**
	 * Views of one tile and its pending picture downloads.
	 */
	static class ViewHolder {
		ImageView coverImage;
		ImageView channelLogo;
		TextField programmeTitle;
		TextField startTime;
		ProgressIndicator progressIndicator;
		com.koushikdutta.urlimageviewhelper.PictureTask logoImageDownload;
		com.koushikdutta.urlimageviewhelper.PictureTask coverImageDownload;
	}
}
