/*
 * Lays out one column cell of a VOD row holding a main item and an optional bottom item. setType
 * chooses the cell's width (fat or narrow) and whether the bottom item shows. setVODItems then
 * binds the videos and passes that cell type down to each VODItemView. Because setVODItems reads
 * the type stored by setType, setType must be called first.
 */
package co.quarevio.hometv.widget.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import co.quarevio.hometv.R;
import co.quarevio.hometv.vod.VODData;
import co.quarevio.hometv.vod.VODListing;
import co.quarevio.hometv.vod.VODVideoItem;

import org.lucasr.twowayview.TwoWayView;

public class VODCellView extends FrameLayout  {
	private VODItemView bottomVod;
	private VODItemView mainVod;
	private Type type;
    private final View.OnClickListener listener;
    private TwoWayView.LayoutParams narrowParams;
    private TwoWayView.LayoutParams fatParams;
    public VODCellView(Context context, VODListing.Type type,View.OnClickListener listener) {
        super(context);
        this.listener=listener;
        init(type);
    }

    /**
     * The type argument is not read here; sizing is applied only in setType.
     */
    private void init(VODListing.Type type) {
        LayoutInflater.from(getContext()).inflate(R.layout.vod_cell, this, true);
        bottomVod = (VODItemView) findViewById(R.id.bottom_vod_item);
        mainVod = (VODItemView) findViewById(R.id.main_vod_item);
        bottomVod.setOnClickListener(listener);
        mainVod.setOnClickListener(listener);
        // Both width variants are built once up front, so setType only swaps which object is
        // applied.
        narrowParams=new TwoWayView.LayoutParams(VODData.getNarrowItemWidth(getContext()),LayoutParams.MATCH_PARENT);
		fatParams=new TwoWayView.LayoutParams(VODData.getFatItemWidth(getContext()),LayoutParams.MATCH_PARENT);
    }
    
    /**
     * FAT and NARROW show only the main item at different widths; DOUBLE uses the narrow width and
     * shows the bottom item stacked under the main one.
     */
    public void setType(Type type){
    	this.type=type;
    	switch(type){
    	case FAT:
    		bottomVod.setVisibility(View.GONE);
    		setLayoutParams(fatParams);
    		break;
    	case NARROW:
    		bottomVod.setVisibility(View.GONE);
    		setLayoutParams(narrowParams);
    		break;
    	case DOUBLE:
    		bottomVod.setVisibility(View.VISIBLE);
    		setLayoutParams(narrowParams);
    		break;
    	}
    }
    
    public enum Type{
    	FAT,NARROW,DOUBLE
    }

	/**
	 * Each item is bound and tagged only when it is non-null; the tag lets the shared click
	 * listener find the clicked video.
	 */
	public void setVODItems(VODVideoItem vod1, VODVideoItem vod2, VODListing.Type type) {
		if(vod1!=null && mainVod!=null){
			mainVod.setVODItem(vod1,type);
			mainVod.setTag(vod1);
			mainVod.setCellType(this.type);
		}
		if(vod2!=null && bottomVod!=null){
			bottomVod.setVODItem(vod2, type);
			bottomVod.setTag(vod2);
			bottomVod.setCellType(this.type);
		}
		// When both arguments are the same object, including both null, the bottom slot is hidden
		// with INVISIBLE so it keeps its space. This has to run after setType, which would
		// otherwise make it visible again for DOUBLE.
		if(vod1==vod2 && bottomVod!=null)bottomVod.setVisibility(View.INVISIBLE);
	}

}
