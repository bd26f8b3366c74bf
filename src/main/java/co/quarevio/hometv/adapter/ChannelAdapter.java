/*
 * Supplies ProgrammeRow views for one channel's programmes to a ProgrammeList, and can hide
 * programmes that have already started when the list is for today. The constructor and resetData
 * both count the programmes whose start is later than now and store the list. getCount and getItem
 * use that count to shorten the list and shift positions. getView fills an inflated or recycled
 * row, highlights the active programme and marks past ones as old. getItem treats the last
 * futureCount entries as the future ones, which matches only a list ordered by start time.
 */
package co.quarevio.hometv.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.quarevio.hometv.R;
import co.quarevio.hometv.model.ProgrammeItem;
import co.quarevio.hometv.utilities.Day;
import co.quarevio.hometv.widget.ChannelColumn;
import co.quarevio.hometv.widget.ProgrammeList;
import co.quarevio.hometv.widget.ProgrammeRow;

import java.util.ArrayList;
import java.util.List;

public class ChannelAdapter extends ItemAdapter<ProgrammeItem> {
	//odvajanje programov na stare in nove
	private int futureCount=0;
	/**
	 * futureCount is counted only when isToday is set and stays zero otherwise.
	 */
	private int totalCount=0;
	private  boolean showPrevious=false;
	private  boolean isToday=false;
	private Day day;
	
	protected  List<ProgrammeItem> mProgrammes = new ArrayList<ProgrammeItem>();
	private  ChannelColumn mChannelColumn;

	public ChannelAdapter(Context context,List<ProgrammeItem> programmes, ChannelColumn channelColumn,
	    boolean showPrevious, boolean isToday, Day day) {
		super(context, programmes);
		
		totalCount=programmes.size();
		futureCount=0;
		this.day = day;
		this.showPrevious = showPrevious;
		this.isToday= isToday;
		if(isToday)
		{
			// Programme start times are compared in whole seconds since the epoch.
			long time =(System.currentTimeMillis()/1000);
			for(ProgrammeItem p : programmes)
				if(p.start > time)
					futureCount++;
		}
		
		mProgrammes = programmes;
		mChannelColumn= channelColumn;
	}

	@Override
	public int getCount() {
		if(isShowPrevious() || !isToday)
			return totalCount;
		else 
			return futureCount;
	}

	@Override
	public ProgrammeItem getItem(int position) { 
		// With 10 programmes of which 4 are future, positions 0 to 5 are flagged old and 6 to 9
		// are not.
		if(position<(totalCount-futureCount))
			mProgrammes.get(position).isOld=true;
		else
			mProgrammes.get(position).isOld=false;
				
		// With past programmes hidden, position 0 maps to index totalCount - futureCount, so with
		// 10 and 4 it returns index 6.
		if(isShowPrevious() || !isToday)
			return mProgrammes.get(position);
		else
		{
			// skip the programmes that have already started
			return mProgrammes.get(totalCount + position -futureCount);
		}
	}
	
	public void resetData(List<ProgrammeItem> programmes,ChannelColumn channelColumn, boolean showPrevious, boolean isToday, Day day) {
		
		if (mProgrammes == null) {
			mProgrammes = new ArrayList<ProgrammeItem>();
		}
		this.showPrevious = showPrevious;
		this.isToday=isToday;
		this.day=day;
		mProgrammes.clear();
		
		// Counts are rebuilt from scratch, the same way the constructor builds them.
		totalCount=programmes.size();
		futureCount=0;
		if(isToday)
		{
				long time =(System.currentTimeMillis()/1000);
				for(ProgrammeItem p : programmes)
					if(p.start > time)
						futureCount++;
		}
		
		
		mProgrammes = programmes;
		mChannelColumn= channelColumn;
		
		// Makes the list query getCount again with the new counts.
		notifyDataSetChanged();
	}
	
	public void setShowPrevious(boolean showPrevious)
	{
		// This does not call notifyDataSetChanged, so the list changes only on its next refresh.
		this.showPrevious=showPrevious;
	}
	
	public boolean isShowPrevious()
	{
		return showPrevious;
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		// A recycled view that is not a ProgrammeRow is dropped, and a new row is inflated.
		return getView(position, convertView instanceof ProgrammeRow ? (ProgrammeRow) convertView : null,
		    (ProgrammeList) parent);
	}

	private View getView(final int position, final ProgrammeRow programmeRow, final ProgrammeList programmeList) {
		final ProgrammeRow row;
		if (programmeRow == null) {
			final LayoutInflater inflater = LayoutInflater.from(mContext);
			row = (ProgrammeRow) inflater.inflate(R.layout.epg_upcoming_programme_row, programmeList, false);
		} else {
			row = programmeRow;
		}
		
		// getItem also sets the isOld flag that is read below.
		final ProgrammeItem programme = getItem(position);
		row.setTag(R.id.attached_item, programme);

		row.setChannel(mChannelColumn);
		String programmeName = programme.title;
		// Hidden programmes show a lock and an empty title.
		if(programme.hide)
		{
			row.showlock();
			programmeName="";
		}
		else
		{
			row.showProgramm();
			programmeName=programme.title;
		}
		
		Log.d("EPG_TEST", programmeName);
		row.populate(programme.start, programmeName, programme.getCategoryIconUrl());
		
		// The row whose id matches the active programme is selected and remembered as
		// StaticsHelper.usedView.
		if (StaticsHelper.activeProgramme != null && programme.id.equals(StaticsHelper.activeProgramme.id)) {
			row.select(true, false);
			StaticsHelper.usedView = row;
		}else{
			row.select(false,false);
		}

		Log.d("CHANNEL_ADAPTER", day.label()+" " );
		// For today each row uses its own flag; on other days, a day number of zero or below marks
		// every row old.
		if(isToday)
			row.setIsOld(programme.isOld);
		else
			if(day.getDayNumber()<=0)
				row.setIsOld(true);
			else
				row.setIsOld(false);
			
				
		return row;
	}

}
