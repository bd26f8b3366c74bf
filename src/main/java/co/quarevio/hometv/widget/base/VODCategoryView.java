/*
 * Shows a single VOD category as a thumbnail image. The layout is inflated once, when the view is
 * constructed. setVODCategory then starts loading the category's thumbnail URL into that image.
 */
package co.quarevio.hometv.widget.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import co.quarevio.hometv.R;
import co.quarevio.hometv.utilities.Utilities;
import co.quarevio.hometv.vod.VODCategory;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

public class VODCategoryView extends FrameLayout  {
	private ImageView thumbnail;
	private VODCategory category;

    public VODCategoryView(Context context) {
        super(context);
        init();
    }

    public VODCategoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VODCategoryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Every constructor routes here, so the thumbnail lookup is always done before setVODCategory
     * can run.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.vod_category_view, this, true);
        thumbnail = (ImageView) findViewById(R.id.categoryImage);
    }
    
    public void setVODCategory(VODCategory category){
    	this.category=category;
    	if(thumbnail!=null){
    		// Skipped when the layout has no categoryImage view; the category is still stored
    		// either way.
    		Utilities.addPictureTask(UrlImageViewHelper.setUrlDrawable(thumbnail,category.getThumbnail(),0,1728000000L),true);
    	}
    }
   
}
