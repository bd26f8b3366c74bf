/*
 * List view that builds the header rows above a channel's programme list: a channel header with
 * logo and play button, a row for the current programme, and, when catch-up is active, a tappable
 * label for earlier programmes. Callers pass the channel to addChannelHeader and the current
 * programme to addFirstProgramme; each header is inflated on the first call, kept in a field and
 * refreshed in place on later calls through a holder of child views stored in its tag. The label
 * carries the channel in its tag so its click handler can mark that channel and tell the
 * ChannelAdapter to show previous programmes.
 */
package co.quarevio.hometv.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import co.quarevio.hometv.JustData;
import co.quarevio.hometv.L10N;
import co.quarevio.hometv.R;
import co.quarevio.hometv.activity.BaseActivity;
import co.quarevio.hometv.activity.MainActivity;
import co.quarevio.hometv.adapter.ChannelAdapter;
import co.quarevio.hometv.application.App;
import co.quarevio.hometv.davor.ProgressIndicator;
import co.quarevio.hometv.model.ProgrammeItem;
import co.quarevio.hometv.rest.xml.Channel;
import co.quarevio.hometv.utilities.ParentState;
import co.quarevio.hometv.utilities.UnitConverter;
import co.quarevio.hometv.utilities.Utilities;
import co.quarevio.hometv.widget.base.TextField;

import com.koushikdutta.urlimageviewhelper.UrlImageViewCallback;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

public class ProgrammeList extends ListView {

    private ProgrammeRow mFirstProgramme;
    private FrameLayout mChannelHeader;
    private Context mContext;
    /**
     * Shared by every instance: when an image finishes loading, hides the view stored in the image
     * view's tag, which addFirstProgramme sets to the loading spinner.
     */
    static UrlImageViewCallback imageViewCallback = new UrlImageViewCallback() {
        @Override
        public void onLoaded(ImageView imageView, Bitmap loadedBitmap, String url, boolean loadedFromCache) {
            if (imageView.getTag() instanceof View) {
        		((View) imageView.getTag()).setVisibility(GONE);
        	}
        }
    };

    public ProgrammeList(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ProgrammeList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private Drawable mLoader;
    private TextView showPrevious;

    private void init(Context ctx) {
        setDividerHeight(1);
        mContext = ctx;
        mLoader = mContext.getResources().getDrawable(R.drawable.loader_150);
        // The label is built once and later only added or removed as a header; its height is 30 dp
        // converted to pixels and its text is the localized string for the key, falling back to
        // PREVIOUS.
        showPrevious = new TextView(ctx);
        showPrevious.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UnitConverter.withContext(ctx).dp2px(30.0f).intValue()));
        showPrevious.setGravity(Gravity.CENTER);
        showPrevious.setText(L10N.getTarget("epg/lbl_previous", "PREVIOUS"));
    }

    /**
     * Treats any header position as the top of the list, e.g. with two headers a first visible
     * position of 1 gives 0 while 3 stays 3.
     */
    public int getFirstPosition() {
        int pos = getFirstVisiblePosition();
        if (pos <= getHeaderViewsCount() - 1) {
            pos = 0;
        }
        return pos;
    }

    public int getScrollOffset() {
        return computeVerticalScrollOffset();
    }

    /**
     * Only the first call adds the header; later calls take the holder from the header's tag and
     * update its views.
     */
    public void addChannelHeader(final Channel channel, long channelId, String channelLogoUri) {
        boolean addView = false;
        ChannelHeaderHolder viewHolder = new ChannelHeaderHolder();
        
        if (mChannelHeader == null) {
            mChannelHeader = (FrameLayout) LayoutInflater.from(mContext)
                    .inflate(R.layout.programme_list_header, this, false);
            addView = true;
            viewHolder.channelLogo = (ImageView) mChannelHeader.findViewById(R.id.channel_logo);
            viewHolder.playBtn = (ImageView) mChannelHeader.findViewById(R.id.channel_btn_play);
        } else {
            viewHolder = (ChannelHeaderHolder) mChannelHeader.getTag();
        }

        // Nothing is loaded or wired if the layout lacks either view, and in that case the header
        // is neither tagged nor added.
        if (Utilities.eachNotNull(viewHolder.channelLogo, viewHolder.playBtn)) {
            // The logo thumbnail URL is the logo base plus a height from Utilities, and 864000000
            // ms lets the loaded image stay cached for ten days.
            Utilities.addPictureTask(UrlImageViewHelper.setUrlDrawable(viewHolder.channelLogo,
                    channelLogoUri + "/tasks/thumbnail_h/height/" + Utilities.getListLogoSize(),
                    null,
                    864000000L));

            viewHolder.playBtn.setTag(R.id.channel_id, channelId);
            // Ratings come from the first of today's programmes; with none, ageRating is empty and
            // the state is UNKOWN, so the button stays visible.
            ProgrammeItem programme = 	Utilities.getFirstProgrammeItem(channel.todayProgrammes);
            final String ageRating;
            final ParentState parentState;

            if(programme != null){
            	 ageRating = programme.ageRating;
            	 parentState = programme.getParentState();
            }else{
            	ageRating = "";
            	parentState = ParentState.UNKOWN;
            }
            // The play button shows only for available channels whose first programme is not
            // HIDDEN; unavailable channels get no click listener.
            if(channel.isAvailable()){
            	if(parentState == ParentState.HIDDEN){
                	viewHolder.playBtn.setVisibility(View.INVISIBLE);
                }else{
                	viewHolder.playBtn.setVisibility(View.VISIBLE);
                }

            viewHolder.playBtn.setOnClickListener(new View.OnClickListener() {
                private static final String TAG = "EPGScreen";

                @Override
                public void onClick(View v) {
                    // Whitespace is stripped from the stream URL, and the channel values are read
                    // at click time, not when the header was built.
                    final String streamUrl = channel.streamUrl.replaceAll("\\s*","");
                    final long channelId = channel.id;
                    final String logoUrl = channel.getLogoUrl();
                    final float channelAR = channel.getAspectRatio();
                    // mContext must be a BaseActivity; enterPin gets 5, the programme's age rating
                    // and the channel rating, and only its success path starts playback.
                    String channelRating = channel.getRating();
                    
                    ((BaseActivity) mContext).enterPin( 5, ageRating, channelRating,new BaseActivity.PopupCallback(){

						@Override
						public void onSuccess() {
                            // The stream reaches MainActivity both through its static setter and
                            // as the stream-url extra of the launching intent.
                            MainActivity.setStreamUrl(streamUrl, channelId, logoUrl, channelAR);
                            Intent playerIntent = new Intent(App.getContext(), MainActivity.class);
                            playerIntent.putExtra("stream-url", streamUrl);
                            mContext.startActivity(playerIntent);
						}

						@Override
						public void onFailure() {
							
						}
                    
                    });
                    
                }
            });
            }else{
            	viewHolder.playBtn.setVisibility(View.INVISIBLE);
            }
            // The tag is set on every refresh so the next call can reuse the holder.
            mChannelHeader.setTag(viewHolder);
            if (addView)
                addHeaderView(mChannelHeader);
            // Lets previousClickListener find which channel to mark.
            showPrevious.setTag(channel);
        }
    }

    /**
     * Removes the current-programme row if present. With catch-up active, the label gets its click
     * handler and is added when it is not attached and earlier programmes are not yet shown
     * (previousShow false); an attached label is removed when previousShow is true.
     */
    public void hideFirstProgramme(boolean previousShow) {
        if (mFirstProgramme != null) {
            removeHeaderView(mFirstProgramme);
            mFirstProgramme = null;
        }
        
        if (App.isCatchupActive() && showPrevious != null) {
        	if (showPrevious.getParent() == null) {
                showPrevious.setOnClickListener(previousClickListener);
                if(!previousShow){
                    removeHeaderView(showPrevious);
                    addHeaderView(showPrevious);
                }
            }
            if (showPrevious.getParent() != null) {
            	if(previousShow){
            		removeHeaderView(showPrevious);
            	}
            }
		}
    }

    public ProgrammeRow addFirstProgramme(ProgrammeItem progItem, ChannelColumn channel, boolean previousShow) {

        // A HIDDEN programme gets no row: hideFirstProgramme clears the existing row and sets up
        // the label, and null is returned.
        switch (progItem.getParentState()) {
            case HIDDEN:
                hideFirstProgramme(previousShow);
                return null;
            default:
                break;
        }
        // The channel's live image is preferred as cover; a null or empty value falls back to the
        // programme's own image.
        String coverImg = progItem.channel.liveImageUrl;
        if(coverImg == null || "".equals(coverImg)){
        	coverImg = progItem.getImageUri();
        }
        String currentProgrammeImageUri = coverImg;
        String currentProgrammeTitle = progItem.title;
        long currentProgrammeStart = progItem.start;
        long currentProgrammeEnd = progItem.stop;
        int currentProgrammePercent = progItem.progress;

        boolean addView = false;
        FirstProgrammeHolder viewHolder = new FirstProgrammeHolder();
        if (mFirstProgramme == null) {
            mFirstProgramme = (ProgrammeRow) LayoutInflater.from(mContext)
                    .inflate(R.layout.programme_list_first_programme, this, false);
            addView = true;
            viewHolder.infoBlock = (ViewGroup) mFirstProgramme.findViewById(R.id.channel_current_programme_info);
            viewHolder.coverImage = (ImageView) mFirstProgramme.findViewById(R.id.channel_current_programme_cover_image);
            viewHolder.title = (TextField) mFirstProgramme.findViewById(R.id.channel_current_programme_title);
            viewHolder.startTime = (TextField) mFirstProgramme.findViewById(R.id.channel_current_programme_start);
            viewHolder.endTime = (TextField) mFirstProgramme.findViewById(R.id.channel_current_programme_end);
            viewHolder.progressIndicator = (ProgressIndicator) mFirstProgramme.findViewById(R.id.channel_current_programme_progress);
            viewHolder.iconCategory = (ImageView) mFirstProgramme.findViewById(R.id.programme_icon);
        } else {
            viewHolder = (FirstProgrammeHolder) mFirstProgramme.getTag();
        }
        // Returns null without adding the row if any of these views is missing from the layout.
        if (Utilities.eachNotNull(viewHolder.coverImage, viewHolder.title, viewHolder.startTime, viewHolder.endTime, viewHolder.progressIndicator)) {
            // start is compared with the current time in seconds, so it holds Unix seconds; a
            // programme that has not started yet hides the info block and turns off showDetails.
            if (progItem.start > System.currentTimeMillis() / 1000 ) {
            	currentProgrammeImageUri = progItem.channel.liveImageUrl;
                viewHolder.infoBlock.setVisibility(INVISIBLE);
                mFirstProgramme.showDetails = false;
            } else {
                viewHolder.infoBlock.setVisibility(VISIBLE);
            }

            if (currentProgrammeImageUri == null || "".equals(currentProgrammeImageUri)) {
                currentProgrammeImageUri = progItem.getImageUri();
            }
        	int width = mContext.getResources().getDimensionPixelOffset(R.dimen.epg_channel_column_width);
        	// Height keeps a 1.775 width-to-height ratio, e.g. 320 px wide gives 320 / 1.775 =
        	// 180.28, truncated to 180; a width within 10 px of the stored home image width takes
        	// the stored width and height instead.
        	int height = (int)(width/1.775f);
        	if(Math.abs(width - JustData.homeImgWidth)<10){
        		width = JustData.homeImgWidth;
        		height = JustData.homeImgHeight;
        	}
            // The cover's parent is resized to the computed height, not the image view itself.
            View container = (View)viewHolder.coverImage.getParent();
            container.getLayoutParams().height=height;
            container.requestLayout();

            View progress = mFirstProgramme.findViewById(R.id.progressBar);
            // The spinner stays up while no drawable is set; the image view's tag points at it so
            // imageViewCallback can hide it once loading ends.
            if( viewHolder.coverImage.getDrawable() != null ){
            	progress.setVisibility(View.GONE);
            }else{
            	progress.setVisibility(View.VISIBLE);
            }
            if (currentProgrammeImageUri != null) {
            	viewHolder.coverImage.setTag(progress);
                // The request is built from coverImg with width and height in the path and cached
                // for two minutes (120 * 1000 ms); currentProgrammeImageUri only decides whether
                // to load or clear the image.
                Utilities.addPictureTask(UrlImageViewHelper.setUrlDrawable(viewHolder.coverImage,
                        coverImg + "/tasks/thumbnail_crop/width/" + width + "/height/" + height,null,120*1000,imageViewCallback));
            }else{
            	progress.setVisibility(View.GONE);
            	viewHolder.coverImage.setImageDrawable(null);
            }

            
            viewHolder.title.setText(currentProgrammeTitle);
            viewHolder.startTime.setText(Utilities.getLocalTime(currentProgrammeStart, "HH:mm"));
            viewHolder.endTime.setText(Utilities.getLocalTime(currentProgrammeEnd, "HH:mm"));
            viewHolder.progressIndicator.setPercent(currentProgrammePercent);

            // The category icon is cached for five days (432000000 ms).
            UrlImageViewHelper.setUrlDrawable(viewHolder.iconCategory,  progItem.getCategoryIconUrl(),null,432000000L);
            mFirstProgramme.setTag(viewHolder);
            // The programme itself is stored under R.id.attached_item, apart from the holder in
            // the plain tag.
            mFirstProgramme.setTag(R.id.attached_item, progItem);
            mFirstProgramme.setChannel(channel);
            // Any parent state not listed here leaves the row unchanged.
            switch (progItem.getParentState()) {
	            case HIDDEN:
	                mFirstProgramme.hideProgramm();
	                break;
	            case VISIBLE:
	            	mFirstProgramme.showProgramm();
	                break;
	            case LOCKED:
	            	mFirstProgramme.showlock();
	                break;
	        }
            if (addView)
                addHeaderView(mFirstProgramme);
            // With catch-up active, the label is re-added only when earlier programmes are not yet
            // shown and the channel has catch-up enabled; removing then adding moves it to the end
            // of the header list, below the row just added. Otherwise an attached label is
            // removed.
            if (App.isCatchupActive()) {
            	
            	if (showPrevious.getParent() == null) {
	                showPrevious.setOnClickListener(previousClickListener);
	                if (!previousShow && progItem.channel.isCatchupEnabled()) {
	                    removeHeaderView(showPrevious);
	                    addHeaderView(showPrevious);
	                }
	            }
            	if (showPrevious.getParent() != null) {
            		if (!previousShow && progItem.channel.isCatchupEnabled()) {
		                removeHeaderView(showPrevious);
		                addHeaderView(showPrevious);
            		}else{
            			removeHeaderView(showPrevious);
            		}
            	}
            }

            return mFirstProgramme;
        }
        return null;
    }
    /**
     * Tapping the label removes it, marks the channel found in its tag to show previous
     * programmes, and refreshes the adapter with previous items turned on.
     */
    private OnClickListener previousClickListener = new OnClickListener() {
    	
        @Override
        public void onClick(View v) {
            if (showPrevious.getParent() != null) {
                removeHeaderView(showPrevious);
            }
            if (v.getTag() instanceof Channel) {
            	((Channel) v.getTag()).showPrevious = true;
            }
            // Once headers exist the list wraps its adapter in a HeaderViewListAdapter, so the
            // ChannelAdapter is unwrapped first; without headers it is used directly.
            if (getAdapter() instanceof HeaderViewListAdapter) {
                ((ChannelAdapter) ((HeaderViewListAdapter) getAdapter()).getWrappedAdapter()).setShowPrevious(true);
                ((ChannelAdapter) ((HeaderViewListAdapter) getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
           
            } else if (getAdapter() instanceof ChannelAdapter) {
            	 ((ChannelAdapter) getAdapter()).setShowPrevious(true);
                 ((ChannelAdapter) getAdapter()).notifyDataSetChanged();
            }

        }
    };

    /**
     * Child views of the channel header, looked up once and kept in its tag.
     */
    class ChannelHeaderHolder {
        public ImageView channelLogo;
        public ImageView playBtn;
    }

    /**
     * Child views of the current-programme row, looked up once and kept in its tag.
     */
    class FirstProgrammeHolder {
        public ImageView coverImage;
        public TextField title;
        public TextField startTime;
        public TextField endTime;
        public ViewGroup infoBlock;
        public ProgressIndicator progressIndicator;
        public ImageView iconCategory;
    }


}
