/*
 * Turns the videos of one VOD listing into rows of VODCellView, one or two videos per row
 * depending on the listing type. getCount and getView share the same row-to-video mapping.
 * Counting and index clamping use getVideos(), while the cells are filled from
 * getVideos(alternativeName). setListing and setAlternative swap the data and refresh the list.
 */
package co.quarevio.hometv.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import co.quarevio.hometv.vod.VODListing;
import co.quarevio.hometv.widget.base.VODCellView;

public class VODListingAdapter extends BaseAdapter {
    
    private final Context mContext;
    private VODListing mListing;
    private View.OnClickListener listener;
    /**
     * Passed to getVideos when filling cells; null by default.
     */
    private String alternativeName = null;
    
    public VODListingAdapter(Context ctx, VODListing listing){
        mContext = ctx;
        mListing = listing;
    }
    
    public void setListing(VODListing listing){
        mListing = listing;
        notifyDataSetChanged();
    }
    
    public void setAlternative(String name){
        alternativeName = name;
        notifyDataSetChanged();
    }
    
    @Override
    public int getCount() {
        // Single types show one video per row. The others pair videos and round up: 5 videos give
        // 3 rows; with a header, row 0 holds one video, so n/2 + 1 rows.
        return mListing.getType() == VODListing.Type.SINGLE_FAT || mListing.getType() == VODListing.Type.SINGLE_NARROW ? 
                mListing.getVideos().size() : mListing.getType() == VODListing.Type.DOUBLE_WITH_HEADER ? mListing.getVideos().size() / 2 + 1
                : (int) Math.ceil(mListing.getVideos().size() / 2f);
    }
    
    @Override
    public Object getItem(int position) {
        return null;
    }
    
    @Override
    public long getItemId(int position) {
        return 0;
    }
    
    @Override
    public View getView(int index, View view, ViewGroup parent) {
        
        VODCellView vView = (VODCellView)view;
        // The listener is given only when a cell is first created, so addOnItemClickListener must
        // be called before the first row is built.
        if (vView == null)
            vView = new VODCellView(mContext, mListing.getType(), listener);
        
        // Both indexes are clamped to the last video. With 5 videos, row 2 gives index1 = 4 and
        // index2 = min(5, 4) = 4.
        int index1 = Math.min(index * 2, mListing.getVideos().size() - 1);
        int index2 = Math.min((index * 2) + 1, mListing.getVideos().size() - 1);
        
        switch (mListing.getType()) {
        case SINGLE_NARROW:
            vView.setType(VODCellView.Type.NARROW);
            vView.setVODItems(mListing.getVideos(alternativeName).get(index), null, mListing.getType());
            break;
        case SINGLE_FAT:
            vView.setType(VODCellView.Type.FAT);
            vView.setVODItems(mListing.getVideos(alternativeName).get(index), null, mListing.getType());
            break;
        case DOUBLE_SMALL:
            vView.setType(VODCellView.Type.DOUBLE);
            vView.setVODItems(mListing.getVideos(alternativeName).get(index1), mListing.getVideos(alternativeName).get(index2), mListing.getType());
            break;
        case DOUBLE_WITH_HEADER:
            // Row 0 shows video 0 alone as a FAT cell; every later row i starts at video 2i - 1.
            if (index == 0){
                vView.setType(VODCellView.Type.FAT);
                vView.setVODItems(mListing.getVideos(alternativeName).get(index), null, mListing.getType());
            } else {
                // Trace with 5 videos: on row 2, index1 and index2 both clamp to 4, so index2
                // becomes 5 and the row shows videos 3 and 4. On row 1, index2 stays 3 and the row
                // shows videos 1 and 2.
                if (index1 == index2 && index2 < mListing.getVideos().size()) {
                    index2 = mListing.getVideos().size();
                }
                vView.setType(VODCellView.Type.DOUBLE);
                vView.setVODItems(mListing.getVideos(alternativeName).get(index * 2 - 1), mListing.getVideos(alternativeName).get(index2 - 1), mListing.getType());
            }
            break;
        // Pager listings leave the cell unbound.
        case PAGER:
            break;
        default:
            break;        
        }            
        return vView;
    }
    
    public void addOnItemClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }
}
