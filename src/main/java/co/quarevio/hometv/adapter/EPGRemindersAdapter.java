/*
 * Shows reminders sorted by start time in a TwoWayView, one details view per reminder. The adapter
 * works on an array snapshot of a ReminderMap, taken at construction and again in update(). Each
 * notify runs a self-registered observer that shows or hides an empty message based on the live
 * map. getView fills each view's image, title, date, category, rating and genres, and attaches a
 * remove button and a touch listener.
 */
package co.quarevio.hometv.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import co.quarevio.hometv.AppData;
import co.quarevio.hometv.R;
import co.quarevio.hometv.epg.FiltersHelper;
import co.quarevio.hometv.epg.LoadCredits;
import co.quarevio.hometv.epg.LoadGenres;
import co.quarevio.hometv.epg.ReminderMap;
import co.quarevio.hometv.rest.xml.Reminder;
import co.quarevio.hometv.utilities.Utilities;
import co.quarevio.hometv.widget.OnMovementListener;
import co.quarevio.hometv.widget.ReminderRemoveButton;
import co.quarevio.hometv.widget.base.Credits;
import co.quarevio.hometv.widget.base.TextField;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.Arrays;
import java.util.Comparator;

import org.lucasr.twowayview.TwoWayView;

public class EPGRemindersAdapter extends BaseAdapter {

  private int mWidth;
  private int mHeight;

  private Context mContext;
  private Reminder[] mReminders;
  private int mLayout;
  private String urlStart;
  private boolean isRealReminder = false;
  private View mMsg;
  private View mBackground;
  private ReminderMap mRemindersReal;
  private DataSetObserver mDataObserver;

  public EPGRemindersAdapter(Context ctx, ReminderMap reminders, int layout, View tableBackground, View msg) {
    mWidth =0;
    mHeight =0;
    mBackground = tableBackground;
    mMsg = msg;
    mContext = ctx;
    mRemindersReal = reminders;
    // A null map gives an empty snapshot; the map itself is kept for the empty-message check.
    mReminders = mRemindersReal==null?new Reminder[]{}:mRemindersReal.toArray();
    Arrays.sort(mReminders, new QuickComparator());
    mLayout = layout;
    // Only the reminder details layout loads a channel logo in getView.
    if (layout == R.layout.epg_item_details_reminder) {
      isRealReminder = true;
    }
    urlStart = AppData.epgImagesBaseUrl;
    int index = 0;
    // With no base URL the result is just the appended path. A non-null base is expected to
    // contain "/uploads"; otherwise indexOf gives -1 and substring throws.
    if (urlStart == null) {
      urlStart = "";
    } else {
      index = urlStart.indexOf("/uploads");
    }
    urlStart = urlStart.substring(0, index) + "/client_api.php/image/transform/video_id/";
    mWidth = mContext.getResources().getDimensionPixelOffset(R.dimen.epg_details_column_width);
    // Height keeps a 1136:640 ratio, e.g. a width of 568 px gives 320 px.
    mHeight = (int) (640 * mWidth / 1136f);
    mDataObserver = new DataSetObserver() {
      @Override
      public void onChanged() {
        onDataChanged();
        super.onChanged();
      }
    };

    // Registering on itself means every notifyDataSetChanged, including update(), refreshes the
    // empty message.
    this.registerDataSetObserver(mDataObserver);
  }

  public class QuickComparator implements Comparator<Reminder>{
    @Override
    public int compare(Reminder object1, Reminder object2) {
      // Orders by ascending start time; equal starts keep their relative order because Arrays.sort
      // on objects is stable.
      return Long.valueOf(object1.start).compareTo(object2.start);
    }
  };
  
  @Override
  public int getCount() {
  	return mReminders==null?0:mReminders.length;
  }

  @Override
  public Reminder getItem(int position) {
    return mReminders[position];
  }

  @Override
  public long getItemId(int position) {
    return 0;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {

    // The parent must be a TwoWayView; it is handed to the touch listener below.
    TwoWayView table = (TwoWayView) parent;

    // Views are recycled without a holder, so every child is looked up again on each bind.
    if (convertView == null) {
      convertView = LayoutInflater.from(mContext).inflate(mLayout, parent, false);
    }

    final Reminder programme = getItem(position);

    // A new remove button is bound each time, tying the view to this reminder and adapter.
    new ReminderRemoveButton((RelativeLayout) convertView.findViewById(R.id.epg_reminder_btn), programme, this);

    ImageView programmePhoto = (ImageView) convertView.findViewById(R.id.epg_details_image);
    TextView programmeTitle = (TextView) convertView.findViewById(R.id.epg_details_title);
    TextView programmeTime = (TextView) convertView.findViewById(R.id.epg_details_time);
    TextView programmeType = (TextView) convertView.findViewById(R.id.epg_details_programme_type);
    TextView programmeTypeTitle = (TextView) convertView.findViewById(R.id.epg_details_genre_title);
    ImageView categoryIcon = (ImageView) convertView.findViewById(R.id.epg_details_category_icon);
    TextView categoryType = (TextView) convertView.findViewById(R.id.epg_details_category_type);
    TextView rating = (TextView) convertView.findViewById(R.id.epg_details_rating);
    ImageView circle = (ImageView) convertView.findViewById(R.id.circleReminder);
    ImageView clock = (ImageView) convertView.findViewById(R.id.clockReminder);
    Credits credits = (Credits) convertView.findViewById(R.id.credits_layout);
    TextView ratingTitle = (TextView) convertView.findViewById(R.id.epg_details_rating_title);
    
    // Genre views start hidden on every bind and become visible only through the genre branch
    // below.
    programmeType.setVisibility(View.GONE);
    programmeTypeTitle.setVisibility(View.GONE);
    
    // Credits load asynchronously for each bind.
    new LoadCredits().execute(programme.programme, credits);

    clock.setSelected(true);
    circle.setSelected(true);
    clock.setAlpha((float) 1);

    if (isRealReminder) {
    	ImageView logo = (ImageView) convertView.findViewById(R.id.channel_logo);
      // The last argument is the logo's cache lifetime, 864000000 ms, which is ten days.
      UrlImageViewHelper.setUrlDrawable(logo, programme.channelLogoUrl + "/tasks/thumbnail_h/height/" + Utilities.getLogoSize(), null,
          864000000L);
    }

    TextField programmeDesc = (TextField) convertView.findViewById(R.id.epg_details_description);
    // The placeholder thumbnail is not requested; its view is cleared instead. coverImageUrl must
    // be non-null.
    if (!programme.coverImageUrl.endsWith("/uploads/no_thumbnail.jpg")) {
        UrlImageViewHelper.setUrlDrawable(programmePhoto, programme.coverImageUrl + "/tasks/thumbnail_crop/width/" + mWidth + "/height/" + mHeight);
    } else {
        UrlImageViewHelper.setUrlDrawable(programmePhoto, null);
    }
    if (programme.title == null) {
        programmeTitle.setText("");
    } else
        programmeTitle.setText(programme.title);
    String timeText = Utilities.formatTime(programme.start, "dd.MM.yyyy.");
    // A reminder on the current date shows "Danas" in place of its date, followed by the local
    // HH:mm time.
    if (TextUtils.equals(Utilities.formatTime(Utilities.getCurrentLocalTime(), "dd.MM.yyyy."), timeText)) {
        timeText = "Danas";
    }
    programmeTime.setText(timeText+", " + Utilities.getLocalTime(programme.start, "HH:mm"));

    // Cleared first because recycled views keep text from an earlier reminder.
    categoryType.setText("");
    if (programme.programme != null) {
      if (programme.programme.categoryName != null) {
          categoryType.setText(programme.programme.categoryName);
      }
    }

    if (programme.programme != null) {
      if (programme.programme.ageRating != null) {
          rating.setText(programme.programme.ageRating);
      }
    }

    if (programme.programme != null) {
      // Missing genres are fetched asynchronously; otherwise the joined names are shown, and both
      // views are hidden when the result is empty.
      if (programme.programme.emptyGenres) {
        new LoadGenres().execute(programme.programme, programmeType, programmeTypeTitle);
      } else {
        programmeType.setText(FiltersHelper.getGenreNamesString(programme.programme.genres));
        if (programmeType.getText() == null || "".equals(programmeType.getText())) {
          programmeType.setVisibility(View.GONE);
          if (programmeTypeTitle != null) {
            programmeTypeTitle.setVisibility(View.GONE);
          }
        } else {
          programmeType.setVisibility(View.VISIBLE);
          if (programmeTypeTitle != null) {
            programmeTypeTitle.setVisibility(View.VISIBLE);
          }
        }
      }
    } else {
      programmeType.setText(programme.category);
    }

    programmeDesc.setText(programme.description);
    programmeDesc.requestLayout();
    
    // Rating and its title are shown only for a positive numeric age rating.
    if (programme.programme != null && programme.programme.ageRatingInt > 0){
    	rating.setVisibility(View.VISIBLE);
    	ratingTitle.setVisibility(View.VISIBLE);
    }
    else{
    	rating.setVisibility(View.GONE);
    	ratingTitle.setVisibility(View.GONE);
    }
    String url = null;
    if (programme.programme!=null )
    url =  programme.programme.getCategoryIconUrl();
    if (url == null){
    	categoryIcon.setVisibility(View.GONE);
    } else{
    	UrlImageViewHelper.setUrlDrawable(categoryIcon, url);
    	categoryIcon.setVisibility(View.VISIBLE);
    }
    // The touch listener goes on the root when it is a ScrollView, else on its first child.
    View listener;
    if (convertView instanceof ScrollView) {
      listener = convertView;
    } else {
      listener = ((ViewGroup) convertView).getChildAt(0);
    }
    listener.setOnTouchListener(new OnMovementListener(mContext, table));
    return convertView;
  }

  public void update() {
    // Takes a fresh sorted snapshot; the notify then triggers onDataChanged through the observer.
    mReminders = mRemindersReal==null?new Reminder[]{}:mRemindersReal.toArray();
    Arrays.sort(mReminders, new QuickComparator());
    this.notifyDataSetChanged();
  }
  
  private void onDataChanged() {
  	// Checks the live map rather than the snapshot. INVISIBLE keeps the message's space in the
  	// layout, and a null message view is ignored.
  	if (mRemindersReal == null || mRemindersReal.size() == 0){
     if (mMsg != null)
       mMsg.setVisibility(View.VISIBLE);
    } else
      if (mMsg != null)
        mMsg.setVisibility(View.INVISIBLE);
  }
  
}
