/*
 * Supplies one channel column per channel to an EPG table for a chosen day. prepareData rebuilds
 * the channel list from the channel map and toggles an error overlay that sits beside the table.
 * getView then fills each column's programme list with that day's programmes, creating a
 * ChannelAdapter once per list and resetting it when the column is reused. resetAdapter,
 * changeChannelMap and the PIN unlock listener all route back through prepareData, so the day,
 * today flag and search flag must be set before it runs.
 */
package co.quarevio.hometv.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;

import co.quarevio.hometv.JustData;
import co.quarevio.hometv.R;
import co.quarevio.hometv.activity.BaseActivity;
import co.quarevio.hometv.activity.EPGActivity;
import co.quarevio.hometv.application.App;
import co.quarevio.hometv.epg.ChannelMap;
import co.quarevio.hometv.model.ProgrammeItem;
import co.quarevio.hometv.rest.xml.Channel;
import co.quarevio.hometv.utilities.Day;
import co.quarevio.hometv.utilities.Utilities;
import co.quarevio.hometv.widget.ChannelColumn;
import co.quarevio.hometv.widget.EPGTable;
import co.quarevio.hometv.widget.ProgrammeList;
import co.quarevio.hometv.widget.ProgrammeRow;
import co.quarevio.hometv.widget.base.LockView;
import co.quarevio.hometv.widget.base.OverlayLayout;

import com.koushikdutta.urlimageviewhelper.PictureTask;

import java.util.ArrayList;
import java.util.List;

public class EPGAdapter extends BaseAdapter  {
	private Context mContext;
	private EPGTable mEPGTable;
	/**
	 * Filtered channels backing getCount and getItem; an empty or null channel map returns early
	 * from prepareData, so the previous contents stay in place.
	 */
	private List<Channel> mChannels = new ArrayList<Channel>();
	private ChannelMap mChannelMap;
	private boolean mToday;
  /**
   * Last search flag passed to prepareData, reused by getView and by the unlock callback.
   */
  private boolean isSearch;
	private Day mDay;
  final int w;
  final int h;
  private List<PictureTask> mImageTasks = new ArrayList<PictureTask>();

   /**
    * Tapping a lock asks for a PIN; on success the list is rebuilt with the stored search flag,
    * the current EPGActivity re-filters its programmes, and the table is redrawn.
    */
   private View.OnClickListener lockCLickListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      ((BaseActivity) mContext).enterPin(5, new BaseActivity.PopupCallback() {

        @Override
        public void onSuccess() {
          prepareData(isSearch);
          ((EPGActivity) App.getCurrentActivity()).filterProgrammes();
          getCount();
          notifyDataSetChanged();
        }

        @Override
        public void onFailure() {
        }
      });
    }
  };

	public EPGAdapter(Context context, ChannelMap channelMap, Day day, EPGTable epgTable, boolean today) {

    Log.d("Stack trace", Log.getStackTraceString(new Exception()));

 	  Thread.currentThread().getStackTrace();

    mContext = context;
		mChannelMap = channelMap;
		mEPGTable = epgTable;
		mToday = today;
		mDay = day;

    // Requires every channel in the map to hold a programme list for mDay, since size() is called
    // on it directly.
    for (Channel c: mChannelMap.toArray()) {
      Log.d("EPG_ADAPTER", String.valueOf(c.programmesMap.get(mDay).size()) + " " + mDay.label());
    }

		int width = context.getResources().getDimensionPixelOffset(R.dimen.epg_channel_column_width);
		// Height keeps a 1.775 ratio, e.g. a width of 355 px gives 200 px.
		final int height = (int) (width / 1.775f);

    // Within 10 px of the home image width the home dimensions win: width 355 against 360 differs
    // by 5, so w and h become the home width and height.
    if (Math.abs(width - JustData.homeImgWidth) < 10){
      w = JustData.homeImgWidth;
      h = JustData.homeImgHeight;
    } else {
      w = width;
      h = height;
    }

		prepareData();
	}

	public void resetAdapter(Day day, boolean isToday, boolean isSearch) {
		mToday = isToday;
		mDay = day;
    // Pending image loads are cancelled before the list is rebuilt; callers still need to notify
    // the table.
    clearImageTasks();
    prepareData(isSearch);
	}

  public void changeChannelMap(ChannelMap channelMap) {
    mChannelMap = channelMap;
    prepareData();
  }
	
	private String getCoverImage(Channel ch) {
		String coverImg = null;
		if (ch.programmes != null){
			ProgrammeItem firstP = (ProgrammeItem) ch.programmes.safeGet(0);
			if (firstP != null ){
				coverImg = firstP.getImageUri();
			}
	
		}
		// Falls back to the channel's live image when the first programme has no image or an empty
		// one.
		if (coverImg == null || coverImg.length() <= 0) {
			coverImg = ch.liveImageUrl;
		}
		return coverImg;
	}

	public void prepareImages(Channel ch) {
	}
  
  public void clearImageTasks(){
   	// cancel(true) allows interrupting running loads; tasks with no async operation are skipped
   	// and the list itself is kept.
   	for(PictureTask t:mImageTasks){
   		AsyncTask c = t.asyncOperation ;
   		if (c!=null)
				c.cancel(true);
    }
	}
   
	public void prepareData() {
    prepareData(false);
  }

  public void prepareData(boolean isSearch) {
    this.isSearch = isSearch;
    // The error overlay is looked up in the table's parent, so the table must already be attached
    // to a ViewGroup.
    View errorView = ((ViewGroup) mEPGTable.getParent()).findViewById(R.id.error_overlay);
    if (mChannelMap == null || mChannelMap.size() == 0) {
      errorView.setVisibility(View.VISIBLE);
      return;
    } else {

      mChannels.clear();

      for (Channel ch : mChannelMap.toArray()) {

        // A channel is kept when it has catch-up or the day number is above zero, and its show
        // flag for this day is true.
        if ((ch.isCatchupEnabled() || mDay.getDayNumber() > 0) && ch.show.get(mDay)){

          // Locked channels stay in the list behind a lock, hidden ones are skipped
          switch (ch.getParentState()) {
            case VISIBLE:
              // The hide flag is stored on the Channel itself and read by getView to choose
              // between the lock and the programmes.
              ch.hide = false;
              break;
            case LOCKED:
              ch.hide = true;
              break;
            case HIDDEN:
              continue;
            default:
              break;
          }
          mChannels.add(ch);

          prepareImages(ch);

        }
      }

      // The overlay also appears when the map has channels but filtering removed all of them.
      if (mChannels.size() == 0) {
        errorView.setVisibility(View.VISIBLE);
      } else {
        errorView.setVisibility(View.GONE);
      }
    }
  }

	@Override
	public int getCount() {
		return mChannels.size();
	}

	@Override
	public Channel getItem(int position) {
		return mChannels.get(position);
  }

	@Override
	public long getItemId(int position) {
		return 0;
	}

	static int id = 0;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reused views must be ChannelColumn instances and the parent must be an EPGTable, or
		// these casts fail.
		return getView(position, (ChannelColumn) convertView, (EPGTable) parent);
	}

	private View getView(final int position, ChannelColumn r, EPGTable parent) {
		ViewHolder v;
		// A holder is built only on first inflation; recycled columns carry it in their tag.
		if (r == null) {
			id++;
			Log.d("testing", "number: " + id);
			r = (ChannelColumn) LayoutInflater.from(mContext).inflate(R.layout.epg_channel_column, parent, false);
			v = new ViewHolder();
			v.programmesList = (ProgrammeList) r.findViewById(R.id.epg_channel_programmes_list);
      v.overlay = (OverlayLayout) r.findViewById(R.id.channel_overlay);
      v.lock = (LockView) r.findViewById(R.id.lockView);
      v.lock.setOnClickListener(lockCLickListener);
			r.setTag(v);
		} else
			v = (ViewHolder) r.getTag(); // Find only when creating new view

    final Channel currentChannel = getItem(position);
	  r.setTag(R.id.attached_item, getItem(position));
    r.setEPGTable(parent);
    Log.d("EPGAdapter DEBUG:", "" + position);
    Log.d("EPGAdapter DEBUG:", getItem(position).logoUrl);
		v.programmesList.addChannelHeader(getItem(position), getItem(position).id, getItem(position).logoUrl);

    ProgrammeItem firstProgramme;
    int start;
		// For today, index 0 is skipped by default and the first programme is shown in its own
		// row. When the day list gives none, a lookup by channel id is tried and its exceptions
		// are ignored.
		if (mToday) {
      firstProgramme = Utilities.getFirstProgrammeItem(getItem(position).programmesMap.get(mDay));
			start = 1;
			if (firstProgramme == null) {
				try {
          firstProgramme = Utilities.getFirstProgrammeItem(getItem(position).id);
				} catch (Exception e) {

				}
			}
      // The empty overlay is shown only when no first programme was found and the day's list is
      // missing or empty.
      if (firstProgramme == null && (getItem(position).programmesMap.get(mDay) == null || getItem(position).programmesMap.get(mDay).size() == 0)) {
				v.overlay.setVisibility(View.VISIBLE);
			} else {
				v.overlay.setVisibility(View.GONE);
				if (firstProgramme == null) {
          v.programmesList.hideFirstProgramme((getItem(position).showPrevious || isSearch) && currentChannel.isCatchupEnabled());
				} else {
          v.programmesList.addFirstProgramme(firstProgramme, r, getItem(position).showPrevious || isSearch);
				}
			}
		} else {
			// Other days have no separate first row, so listing starts at index 0.
			v.programmesList.hideFirstProgramme(true);
      firstProgramme = (ProgrammeItem) getItem(position).programmesMap.get(mDay).safeGet(0);
			start = 0;
			if (firstProgramme == null) {
				v.overlay.setVisibility(View.VISIBLE);
			} else {
				v.overlay.setVisibility(View.GONE);
			}
		}

		if (getItem(position).hide) v.lock.showLock();
		else v.lock.showProgram();

    ArrayList<ProgrammeItem> adaptersList = new ArrayList<ProgrammeItem>();
		try {
      // Skips the first programme a second time if it also sits at index 1. For example, today's
      // list A, B, C with first programme B gives start 2 and lists only C. A list too short for
      // index 1 leaves start unchanged.
      if (mToday && getItem(position).programmesMap.get(mDay).get(start) == firstProgramme) {
				start++;
			}
    } catch (Exception e) {

    }
    for (int i = start; i < getItem(position).programmesMap.get(mDay).size(); i++) {
      // Clears the shared active programme once it appears in this column.
      if (StaticsHelper.activeProgramme != null && StaticsHelper.activeProgramme.id.equals(getItem(position).programmesMap.get(mDay).get(i).id))
        StaticsHelper.activeProgramme = null;
      Log.d("TEST_CHANNEL_ITEM", getItem(position).programmesMap.get(mDay).get(i).title + " " + getItem(position).programmesMap.get(mDay).get(i).start);
      if (getItem(position).programmesMap.get(mDay).get(i).show){
        adaptersList.add(getItem(position).programmesMap.get(mDay).get(i));
      }
		}

    if (v.programmesList.getAdapter() != null) {
      // A header makes the list wrap its adapter, so the inner ChannelAdapter is reset in place.
      // The today flag compares mDay with today's Day by reference.
      if (v.programmesList.getAdapter() instanceof HeaderViewListAdapter) {
        ((ChannelAdapter) ((HeaderViewListAdapter) v.programmesList.getAdapter()).getWrappedAdapter()).resetData(adaptersList, r, getItem(position).showPrevious || isSearch, (mDay == Utilities.getTodaysDay()), mDay);
      } else if (v.programmesList.getAdapter() instanceof ChannelAdapter) {
        ((ChannelAdapter) v.programmesList.getAdapter()).resetData(adaptersList, r, getItem(position).showPrevious || isSearch, (mDay == Utilities.getTodaysDay()), mDay);
      }
    } else {
      v.programmesList.setAdapter(new ChannelAdapter(mContext, adaptersList, r, getItem(position).showPrevious || isSearch, (mDay == Utilities.getTodaysDay()), mDay));
    }
		v.programmesList.setSelection(0);

    // A recycled column may still hold an open details column; it is removed and its animation
    // cancelled.
    if (r.getDetailsColumn() != null) {
      r.removeView(r.getDetailsColumn());
      r.cancelCurrentAnimation();
    }

		return r;
	}

	public static class ViewHolder {

    public ProgrammeRow firstProgramme;
    public ProgrammeList programmesList;
    public OverlayLayout overlay;
    public LockView lock;

	}

	 /**
	  * Forces the today flag without calling prepareData, so only the day used by getView changes,
	  * not the channel list.
	  */
	 public void notifyDataSetChanged(Day day) {
		mToday = true;
		mDay =day;
		super.notifyDataSetChanged();
	}
}
