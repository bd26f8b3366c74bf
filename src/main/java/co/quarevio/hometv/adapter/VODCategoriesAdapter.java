/*
 * Shows one cover image per VOD category. setCategories swaps the list and refreshes the view.
 * getView inflates or reuses vod_category_view and loads the category thumbnail with
 * UrlImageViewHelper, passing the helper's result to Utilities.addPictureTask.
 */
package co.quarevio.hometv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import co.quarevio.hometv.R;
import co.quarevio.hometv.utilities.Utilities;
import co.quarevio.hometv.vod.VODCategory;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.ArrayList;

/**
 * Category cover adapter for VOD listing
 */
public class VODCategoriesAdapter extends BaseAdapter {
    
    // VOD categories
    private ArrayList<VODCategory> categories; 
    // application context
    private Context mContext;
    
    
    public VODCategoriesAdapter(Context context, ArrayList<VODCategory> categories) {
        this.categories = categories;
        mContext = context;
    }

    /**
     * The view is refreshed in every case; the return value is true only for a non-null, non-empty
     * list.
     */
    public boolean setCategories(ArrayList<VODCategory> categories) {
        this.categories = categories;
        notifyDataSetChanged();
        return categories != null && categories.size() != 0;
    }
    
    @Override
    public int getCount() {
        return categories == null ? 0 : categories.size();
    }
    
    @Override
    public VODCategory getItem(int position) {
        return categories == null ? null : categories.get(position);
    }
    
    @Override
    public long getItemId(int position) {
        // The item id is the category's own id, so it follows the category rather than its
        // position.
        return categories == null ? 0 : categories.get(position).getId();
    }
    
    @Override
    public View getView(int index, View view, ViewGroup parent) {
        LinearLayout mainview = (LinearLayout) view;
        if(mainview == null) {
            mainview = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.vod_category_view, null);
        }
        ImageView image = (ImageView) mainview.findViewById(R.id.categoryImage);

        // The result of starting the image load is registered through Utilities.addPictureTask
        // with the flag true.
        Utilities.addPictureTask(
                UrlImageViewHelper.setUrlDrawable(image, getItem(index).getThumbnail(), 0, 1728000000L), true);
        
        return mainview; 
    }
}
