/*
 * Binds programme items, grouped under section header strings, to the rows of a pinned-header
 * sectioned list. The base adapter asks for the section count, the per-section counts, header
 * views and item views, and getItemView hands every row to getJustView. getJustView reuses the
 * holder stored in a recycled row's tag, fetches the item through getItem, and picks visibility,
 * background and text colours from the item's start time, its parent state and the catchup flag.
 * The header list and the programme list are read in parallel by section index: the section count
 * comes from the headers but rows come from the programmes, so both lists need the same number of
 * sections.
 */
package co.quarevio.hometv.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.quarevio.hometv.LocalizedLayoutInflater;
import co.quarevio.hometv.R;
import co.quarevio.hometv.model.ProgrammeItem;
import co.quarevio.hometv.utilities.ParentState;
import co.quarevio.hometv.utilities.SafeList;
import co.quarevio.hometv.utilities.Utilities;
import co.quarevio.hometv.widget.base.LockView;
import co.quarevio.hometv.widget.base.TextField;
import co.quarevio.hometv.widget.pinnedheader.SectionedBaseAdapter;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

/**
 * 
 * Simple BaseAdapter for sectioned programmes listing
 *
 */
public class ProgrammesAdapter extends SectionedBaseAdapter {

    // application context
    private Context mContext;
    // lists which contains programmes and headers info
    private SafeList<SafeList<ProgrammeItem>> mProgrammes;
    /**
     * Its size sets the section count, and each entry is the label of one header; every index in
     * it must also exist in mProgrammes.
     */
    private SafeList<String> mProgrammesHeader;

    /**
     * futureColor is used for programmes that have not started, previousColor for ones already
     * started.
     */
    private int futureColor;
    private int previousColor;
    private int backgroundColor;
    /**
     * Only applied in catchup mode, to rows whose start is -3.
     */
    private int catchupRedColor;
    
    /**
     * Selects which of the two colouring branches at the end of getJustView runs.
     */
    private boolean isCatchup; //is this catchup or guide
    
    /**
     * The lists are stored as given and read again on every adapter call rather than snapshotted
     * here.
     */
    public ProgrammesAdapter(Context context, SafeList<String> programmesHeader, SafeList<SafeList<ProgrammeItem>> programmes, boolean isCatchup2) {
        mContext = context;
        mProgrammes = programmes;
        mProgrammesHeader = programmesHeader;
        
        futureColor = context.getResources().getColor(R.color.white);
        previousColor =  Color.parseColor("#999999");
        backgroundColor =  Color.parseColor("#22ffffff");
        catchupRedColor = 0xffff0000;
        isCatchup = isCatchup2;
    }
    
    /**
     * Builds or rebinds one programme row; both the visibility branch and the colour branch must
     * set every view, because a recycled row keeps whatever state its last programme left.
     */
    public View getJustView(int section, int position, View convertView, ViewGroup parent) {
        LinearLayout view = (LinearLayout) convertView;
        ProgrammeViewHolder holder = null;
        // Views are looked up only when a row is inflated; recycled rows get them back from the
        // tag set before returning.
        if (view == null) {
            // Set plug-ins and basic holder information
            view = (LinearLayout) LocalizedLayoutInflater.from(mContext).inflate(R.layout.programme_item, null);
            holder = new ProgrammeViewHolder();
            holder.timestamp = (TextField) view.findViewById(R.id.programme_duration);
            holder.name = (TextField) view.findViewById(R.id.programme_title);
            holder.icon = (ImageView) view.findViewById(R.id.programme_icon);
            holder.lView = (LockView) view.findViewById(R.id.lockView);
            holder.mainView = view.findViewById(R.id.main_view);
            // The lock view acts as its own click listener.
            holder.lView.setOnClickListener(holder.lView);
        } else {
            holder = (ProgrammeViewHolder) view.getTag();
        }
        // Retrieve current programme and bind the values to view
        ProgrammeItem programme = (ProgrammeItem) getItem(section, position);
        // A missing item, which getItem reports as null, returns the row without binding or
        // tagging it.
        if (programme == null) {
            return view;
        }
        // start is in seconds, as the comparison with currentTimeMillis / 1000 below shows.
        holder.timestamp.setText(Utilities.getLocalTime(programme.start, "HH:mm"));
        
        Log.d("ProgrammAdapter DEBUG:", String.valueOf(programme.title));
        holder.name.setText(programme.title);
        
        // category icon
        UrlImageViewHelper.setUrlDrawable(holder.icon,
                programme.getCategoryIconUrl());

        // Rows with a start of -3 never show the lock: the title goes into the timestamp field,
        // and the name and icon are hidden.
        if(programme.start == -3) {
        	holder.lView.showProgram();
            holder.name.setVisibility(View.GONE);
            holder.icon.setVisibility(View.GONE);
            holder.timestamp.setVisibility(View.VISIBLE);
            holder.timestamp.setText(programme.title);
        } else {
	        // Set plug-ins because of grouping and locking
	        if (programme.getParentState() == ParentState.LOCKED){
	            holder.lView.showLock();
	            holder.timestamp.setVisibility(View.GONE);
	            holder.name.setVisibility(View.GONE);
	            holder.icon.setVisibility(View.GONE);
	        } else {
	            // Restoring visibility here is needed because a recycled row may have been hidden
	            // by a locked or -3 programme.
	            holder.lView.showProgram();
	            holder.timestamp.setVisibility(View.VISIBLE);
	            holder.name.setVisibility(View.VISIBLE);
	            holder.icon.setVisibility(View.VISIBLE);
	        }
        }
        
        // Guide mode: a programme that started before now is greyed on the catchup background. For
        // example, start 1000 with now at 2000 seconds is past; start 3000 is future and gets
        // white text with no background.
        if(!isCatchup) {
	        // set colors of texts according to actual time
	        if ((programme.start < System.currentTimeMillis() / 1000) && (programme.start!= -3)) {
	            holder.mainView.setBackgroundResource(R.drawable.catchup_button);           
	            
	            holder.timestamp.setTextColor(previousColor);
	            holder.name.setTextColor(previousColor);
	        }
	        else {
	            holder.mainView.setBackgroundResource(0);
	            
	            holder.timestamp.setTextColor(futureColor);
	            holder.name.setTextColor(futureColor);
	        }
        } else {
        	// Catchup mode colours past programmes the same way but adds a third case: -3 rows get
        	// the catchup background with red text.
        	if ((programme.start < System.currentTimeMillis() / 1000) && (programme.start!= -3)) {
                holder.mainView.setBackgroundResource(R.drawable.catchup_button);           
                
                holder.timestamp.setTextColor(previousColor);
                holder.name.setTextColor(previousColor);
            } else {
	        	if (programme.start == -3) {
	        		holder.mainView.setBackgroundResource(R.drawable.catchup_button);
	        		holder.timestamp.setTextColor(catchupRedColor);
	        		holder.name.setTextColor(catchupRedColor);
	        	} else {
	        		holder.mainView.setBackgroundResource(0);
	        		holder.timestamp.setTextColor(futureColor);
	        		holder.name.setTextColor(futureColor);
	        	}
            }
        }
        
        // Stored so the next recycle of this row can reuse the holder at the else branch above.
        view.setTag(holder);
        return view;
    }
    
    @Override
    public Object getItem(int section, int position) {
        // Any exception from the lookup, such as an out-of-range index, yields null instead of
        // propagating.
        Object o = null;
        try {
            o =  mProgrammes == null ? null : mProgrammes.get(section).get(position);
        } catch (Exception e) {};
        return o;
    }
    
    @Override
    public long getItemId(int section, int position) {
        // Every row reports the same id of 0.
        return 0;
    }
    
    @Override
    public int getSectionCount() {
        return mProgrammesHeader == null ? 0 : mProgrammesHeader.size();
    }
    
    @Override
    public int getCountForSection(int section) {
        // Unlike getItem, an unknown section here is not caught.
        return mProgrammes == null ? 0 : mProgrammes.get(section).size();
    }
    
    
    @Override
    public View getItemView(int section, int position, View convertView, ViewGroup parent) {
        final View view = getJustView(section, position, convertView, parent);
        return view;
    }
    
    @Override
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        // A recycled header is reused as is, and only its text is replaced.
        ViewGroup layout = (ViewGroup) (convertView);
        if (layout == null) {
            layout = (ViewGroup) LocalizedLayoutInflater.from(mContext).inflate(R.layout.header_item, null);
        }
        ((TextView) layout.findViewById(R.id.text_header)).setText(getHeaderName(section));
        return (layout);
    }
    
    /**
     * Returns null when no header list was given.
     */
    private String getHeaderName(int section) {
        return mProgrammesHeader == null ? null : mProgrammesHeader.get(section);
    }

    /**
     * Views of one programme row.
     */
    static class ProgrammeViewHolder {
        /**
         * Holder fields are filled once at inflation and reached afterwards through the row's tag.
         */
        TextField timestamp;
        TextField name;
        ImageView icon;
        LockView lView;
        View mainView;
    }
}
