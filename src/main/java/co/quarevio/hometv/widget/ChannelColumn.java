/*
 * One channel column in the programme guide that widens to show a details panel for a chosen
 * programme. showProgrammeDetails first collapses whichever column the table marks as focused and
 * records the selected row. It then calls revealDetails, which inflates or reuses the panel, fills
 * it, starts background loads for credits and genres, and expands the column. When expansion ends,
 * the table scrolls so the column is centred. hideProgrammeDetails shrinks the column, removes the
 * panel and clears the table's focus and selection. setEPGTable must be called before any of
 * these, because they all use mTable.
 */
package co.quarevio.hometv.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import co.quarevio.hometv.R;
import co.quarevio.hometv.activity.MainActivity;
import co.quarevio.hometv.application.App;
import co.quarevio.hometv.epg.EPGData;
import co.quarevio.hometv.epg.FiltersHelper;
import co.quarevio.hometv.epg.LoadCredits;
import co.quarevio.hometv.epg.LoadGenres;
import co.quarevio.hometv.model.ProgrammeItem;
import co.quarevio.hometv.rest.xml.Channel;
import co.quarevio.hometv.utilities.Utilities;
import co.quarevio.hometv.widget.base.Credits;
import co.quarevio.hometv.widget.base.Expansion;
import co.quarevio.hometv.widget.base.HorizontalExpandableLayout;
import co.quarevio.hometv.widget.base.TextField;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

/**
 * custom layout
 */
public class ChannelColumn extends HorizontalExpandableLayout {
    private Context mContext;
    
    /**
     * Owning table, set through setEPGTable. showProgrammeDetails, hideProgrammeDetails and
     * revealDetails all dereference it.
     */
    private EPGTable mTable;
    
    public EPGTable getTable() {
        return mTable;
    };
    
    /**
     * Thumbnail size in pixels, computed once in init and inserted into the image URL in
     * revealDetails.
     */
    private int mWidth;
    
    private int mHeight;
    
    public ChannelColumn(Context context) {
        super(context);
        mContext = context;
        init();
    }
    
    public ChannelColumn(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        
        init();
    }
    
    public ChannelColumn(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        
        init();
    }
    
    /**
     * Calculates necessary dimensions in advance.
     */
    public void init() {
        mWidth = mContext.getResources().getDimensionPixelOffset(R.dimen.epg_details_column_width);
        // Height keeps a 1136:640 ratio. For example, a width of 568 gives 568 * 640 / 1136 = 320.
        mHeight = (int) (mWidth * 640 / 1136f);
        
        // Wide columns request half-size thumbnails. For example, width 700 gives height 394, and
        // both are halved to 350 and 197.
        if (mWidth > 600) {
            mWidth = mWidth / 2;
            mHeight = mHeight / 2;
        }
    }
    
    /**
     * Retrieves a column which holds details of programme.
     * 
     * @return view that represents programme details layout or null if it
     *         doesn't contain it yet.
     */
    public ScrollView getDetailsColumn() {
        // The details panel is expected as the second child; with fewer than two children, no
        // panel has been added yet.
        return getChildCount() < 2 ? null : (ScrollView) getChildAt(1);
    }

    private void revealDetails(final ProgrammeItem programme, boolean hideReminderButton) {
        // Set when the panel is created by this call, which forces the expansion at the end of the
        // method.
        boolean toogle = false;

        ScrollView detailsColumn = getDetailsColumn();
        if (detailsColumn == null) {
            // Inflated without attaching, then appended with addView. A column that held one child
            // therefore gets the panel at index 1, where getDetailsColumn looks.
            detailsColumn = (ScrollView) LayoutInflater.from(mContext).inflate(
                    R.layout.epg_item_details, this, false);
            addView(detailsColumn);
            toogle = true;
        }
        // A new listener is bound to the table on every call, so drags on the panel are routed to
        // the table.
        detailsColumn.setOnTouchListener(new OnMovementListener(mContext, mTable));
        
        ReminderButton reminderBtn = new ReminderButton(
                (RelativeLayout) detailsColumn.findViewById(R.id.epg_reminder_btn), programme);
        
        final View playBtn = detailsColumn.findViewById(R.id.epg_play_catchup_btn);
        
        ImageView programmePhoto = (ImageView) detailsColumn.findViewById(R.id.epg_details_image);
        TextView programmeTitle = (TextView) detailsColumn.findViewById(R.id.epg_details_title);
        TextView programmeTime = (TextView) detailsColumn.findViewById(R.id.epg_details_time);
        ImageView categoryIcon = (ImageView) detailsColumn
                .findViewById(R.id.epg_details_category_icon);
        TextView programmeType = (TextView) detailsColumn
                .findViewById(R.id.epg_details_programme_type);
        TextView programmeTypeTitle = (TextView) detailsColumn
                .findViewById(R.id.epg_details_genre_title);
        TextView categoryType = (TextView) detailsColumn
                .findViewById(R.id.epg_details_category_type);
        TextView rating = (TextView) detailsColumn.findViewById(R.id.epg_details_rating);
        TextView ratingTitle = (TextView) detailsColumn.findViewById(R.id.epg_details_rating_title);
        
        // The genre row starts hidden and is shown later, either by the local genre text below or
        // by LoadGenres.
        programmeType.setVisibility(View.GONE);
        programmeTypeTitle.setVisibility(View.GONE);

        // photo is hidden for the programme currently on air
        if (programme.start < (System.currentTimeMillis() / 1000L)
                && programme.stop > (System.currentTimeMillis() / 1000L)) {
            programmePhoto.setVisibility(View.GONE);
        } else {
            programmePhoto.setVisibility(View.VISIBLE);
        }
        
        if (hideReminderButton) {
            reminderBtn.setVisiblity(View.GONE);
        } else {
            reminderBtn.setVisiblity(View.VISIBLE);
        }

        Log.d("CATCHUP_TEST", "TEST");

        // Any programme that has already started on a catch-up channel gets a play button. This
        // also hides the reminder, overriding the hideReminderButton choice made above, so the
        // order of these two steps matters.
        if (programme.start < (System.currentTimeMillis() / 1000L)
                && programme.channel.isCatchupEnabled()) {
            reminderBtn.setVisiblity(View.GONE);
            playBtn.setVisibility(View.GONE);
            playBtn.setVisibility(View.VISIBLE);
            
            // The programme is handed to MainActivity through a static setter before the activity
            // is started, so the setter call must come first.
            playBtn.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // set selected stream url and start player
                    String streamUrl = programme.channel.streamUrl;
                    long channelId = programme.channel.id;
                    Channel channel = EPGData.channelMap.get(channelId);
                    String logoUrl = channel.getLogoUrl();
                    float aspectRatio = channel.getAspectRatio();
                    MainActivity.setStreamCatchupStreamUrl(programme);
                    Intent playerIntent = new Intent(App.getContext(), MainActivity.class);
                    
                    mContext.startActivity(playerIntent);
                }
            });
        } else {
            playBtn.setVisibility(View.GONE);
        }
        
        TextField programmeDesc = (TextField) detailsColumn.findViewById(R.id.epg_details_description);

        // The crop path is appended to the programme image URI. For example, the result ends in
        // /tasks/thumbnail_crop/width/568/height/320.
        UrlImageViewHelper.setUrlDrawable(programmePhoto, programme.getImageUri() + "/tasks/thumbnail_crop/width/" + mWidth + "/height/" + mHeight);

        programmeTitle.setText(programme.title);
        categoryType.setText(programme.categoryName);
        rating.setText(programme.ageRatingInt + "");

        programmeTime.setText(programmeTime.getText().toString()
                .replaceAll(",.*", ", " + Utilities.getLocalTime(programme.start, "HH:mm")));
        String currentD = Utilities.formatTime(programme.start, "dd.MM.yyyy.");
        String dayInfo = currentD;
        // Both dates are formatted as dd.MM.yyyy. and compared as strings. When they are equal,
        // the label reads "Danas", otherwise the date string is used, followed by ", HH:mm".
        if (Utilities.formatTime(Utilities.getCurrentLocalTime(), "dd.MM.yyyy.").equals(currentD)) {
            dayInfo = "Danas";
        }
        
        programmeTime.setText(dayInfo + ", " + Utilities.getLocalTime(programme.start, "HH:mm"));
        
        // Only a positive age rating is shown; 0 or a negative value hides both the value and its
        // title.
        if (programme.ageRatingInt > 0) {
            rating.setVisibility(View.VISIBLE);
            ratingTitle.setVisibility(View.VISIBLE);
        } else {
            rating.setVisibility(View.GONE);
            ratingTitle.setVisibility(View.GONE);
        }
        
        // An empty icon URL hides the icon; otherwise the image is fetched and the icon made
        // visible.
        if (programme.getCategoryIconUrl().length() == 0) {
            categoryIcon.setVisibility(View.GONE);
        } else {
            UrlImageViewHelper.setUrlDrawable(categoryIcon, programme.getCategoryIconUrl());
            categoryIcon.setVisibility(View.VISIBLE);
        }
        programmeDesc.setText(programme.description);

        // credits are loaded asynchronously
        programmeDesc.requestLayout();
        Credits credits = (Credits) detailsColumn
                .findViewById(R.id.credits_layout);
        // The credits view is reset before LoadCredits fills it, so a reused panel does not keep
        // the previous programme's credits.
        credits.reset(true);
        new LoadCredits().execute(programme, credits);

        // Clearing the text first keeps the previous programme's genres from showing while new
        // ones load.
        programmeType.setText("");
        // When genres are missing, LoadGenres fetches them and fills both views. Otherwise the
        // names are joined locally, and both views are shown only if the text is non-empty.
        if (programme.emptyGenres) {
            new LoadGenres().execute(programme, programmeType, programmeTypeTitle);
        } else {
            programmeType.setText(FiltersHelper.getGenreNamesString(programme.genres));
            if (!(programmeType.getText() == null || "".equals(programmeType.getText()))) {
                programmeType.setVisibility(View.VISIBLE);
                programmeTypeTitle.setVisibility(View.VISIBLE);
            } else {
                programmeType.setVisibility(View.GONE);
                programmeTypeTitle.setVisibility(View.GONE);
            }
        }
        
        // Expands when the panel was just added or the column is collapsing, which reverses the
        // collapse. An already expanded column only has its content refreshed.
        if (toogle || getState().equals(Expansion.State.SHRINKING)) {
            toggle(new ExpansionListener() {
                
                @Override
                public void onEnd(HorizontalExpandableLayout el, Expansion.Action action) {
                    if (el.getState() == Expansion.State.EXPANDED) {
                        // Moves the column's left edge so the column sits centred. For example,
                        // table width 1000, column width 400 and left 900 give -900 + 300 = -600.
                        int delta = (-el.getLeft())
                                + Math.round((mTable.getWidth() - el.getWidth()) / 2);
                        mTable.performScroll(delta);
                    }
                }
                
                @Override
                public void onStart(HorizontalExpandableLayout el, Expansion.Action action) {
                    // Focus is set at the start of expansion, so a later call on another column
                    // already sees this one as active.
                    if (action == Expansion.Action.EXPAND) {
                        mTable.setFocusedChannel((ChannelColumn) el);
                    }
                }
            });
        }
    }
    
    public void setEPGTable(EPGTable table) {
        mTable = table;
    }
    
    /**
     * All three branches record the row and reveal the details; only when a different column is
     * focused is that column collapsed first.
     */
    public void showProgrammeDetails(final ProgrammeRow programmeRow, boolean hideReminderButton) {
        // The programme is read from the row's tag stored under R.id.attached_item.
        ProgrammeItem item = (ProgrammeItem) programmeRow.getTag(R.id.attached_item);
        final ProgrammeItem programme = item;
        ChannelColumn activeChannel = mTable.getFocusedChannel();
        if (activeChannel == null) {
            mTable.setSelectedProgramme(programmeRow);
            revealDetails(programme, hideReminderButton);
        } else if (activeChannel == this) {
            
            mTable.setSelectedProgramme(programmeRow);
            revealDetails(programme, hideReminderButton);
        } else if (activeChannel != this) {
            activeChannel.hideProgrammeDetails();
            mTable.setSelectedProgramme(programmeRow);
            revealDetails(programme, hideReminderButton);
        }
    }

    public void hideProgrammeDetails() {
        final ScrollView detailsColumn = getDetailsColumn();
        // Without a panel nothing happens, and the table's focus and selection stay as they are.
        if (detailsColumn != null) {
            // The panel is removed only when the 250 ms shrink ends, so it stays visible while
            // collapsing. The table's selection and focus are cleared right away.
            shrink(250L, new ExpansionListener() {
                @Override
                public void onStart(HorizontalExpandableLayout el, Expansion.Action action) {
                }

                @Override
                public void onEnd(HorizontalExpandableLayout el, Expansion.Action action) {
                    removeView(detailsColumn);
                }
            });
            mTable.setSelectedProgramme(null);
            mTable.setFocusedChannel(null);
        }
    }
}
