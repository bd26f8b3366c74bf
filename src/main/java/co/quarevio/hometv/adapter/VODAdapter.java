/*
 * Lists VOD listings as vertical rows, taking them from a category's listings and capping the
 * count at maxCount. getView chooses a pager view or a horizontal listing view from each listing's
 * type. It replaces a recycled view of the other kind, sizes the row from VODData heights, then
 * calls saveData and setListing on the view with the shared click listener. The listener reaches
 * rows only once addOnItemClickListener has been called before they are bound.
 */
package co.quarevio.hometv.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import co.quarevio.hometv.vod.VODData;
import co.quarevio.hometv.vod.VODListing;
import co.quarevio.hometv.vod.iVODHolder;
import co.quarevio.hometv.vod.iVODListing;
import co.quarevio.hometv.widget.base.VODListingPagerView;
import co.quarevio.hometv.widget.base.VODListingView;

import java.util.ArrayList;

public class VODAdapter extends BaseAdapter {
    
    private ArrayList<VODListing> listings = new ArrayList<VODListing>();
    private final Context mContext;
    private View.OnClickListener listener;
    /**
     * With the default Integer.MAX_VALUE nothing is capped; with 10 listings and maxCount 3, only
     * 3 rows are shown.
     */
    private int maxCount = Integer.MAX_VALUE; 
    
    
    public VODAdapter(Context context){
        mContext = context;
    }
    
    public VODAdapter(Context context, iVODHolder category){
        mContext = context;
        if (category != null)
            listings = category.getVOD().getListings();
    }
    
    public VODAdapter(Context context, iVODHolder category, int maxCount){
        mContext = context;
        if (category != null)
            listings = category.getVOD().getListings();
        this.maxCount = maxCount;
    }
    
    @Override
    public int getCount() {
        return listings == null ? 0 : Math.min(listings.size(), maxCount);
    }
    
    @Override
    public VODListing getItem(int position) {
        return listings == null ? null : listings.get(position);
    }
    
    @Override
    public long getItemId(int position) {
        return 0;
    }
    
    @Override
    public View getView(int index, View view, ViewGroup parent) {
        if (getItem(index).getType() == VODListing.Type.PAGER) {
            // A recycled VODListingView cannot show a pager, so a new pager view is created in its
            // place.
            if (view == null || view instanceof VODListingView) {
                view = new VODListingPagerView(mContext);
            } 
            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, VODData.getPagerHeight(mContext)));
        } else {
            if (view == null || view instanceof VODListingPagerView) {
                // A new listing view gets its own VODListingAdapter for this listing; a reused one
                // receives the new listing through setListing below.
                view = new VODListingView(mContext, new VODListingAdapter(mContext, getItem(index)));
            } 
            int listingHeight = VODData.getThumbItemHeight(mContext); // default height, narrow listings use the poster height
            // SINGLE_NARROW listings use the poster height; every other non-pager type uses the
            // thumbnail height.
            if (getItem(index).getType() == VODListing.Type.SINGLE_NARROW)
                listingHeight = VODData.getPosterItemHeight(mContext);
            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, listingHeight));
        }
        ((iVODListing)view).saveData();
        ((iVODListing)view).setListing(getItem(index), listener);
        return view;
    }
    
    /**
     * Replaces any previous listener; rows already bound keep the one they received.
     */
    public void addOnItemClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }
    
}
