/*
 * Renders one VOD video tile inside a VODCellView. setVODItem fills in the image, lock state,
 * title and rating, and shows or hides the text overlay according to the listing type. setCellType
 * then sizes the text, margins, rating and gradient for the cell's width class. The margin and
 * size values are kept in static fields, so all instances share the values loaded by the most
 * recent init.
 */
package co.quarevio.hometv.widget.base;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import co.quarevio.hometv.R;
import co.quarevio.hometv.utilities.ParentState;
import co.quarevio.hometv.utilities.Utilities;
import co.quarevio.hometv.vod.VODListing;
import co.quarevio.hometv.vod.VODVideoItem;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

public class VODItemView extends FrameLayout  {
	
	private static String packageName;
	private LockView lock;
	private TextView name;
	private ImageView rating;
	private View gradient;
	/**
	 * These static dimensions are reloaded from resources by every init and are read only by
	 * setCellType.
	 */
	private static int bigMargin;
	private static int smallMargin;
	private static int bigGradient;
	private static int smallGradient;
	private static int marginBottom;
	private static int ratingHeightSmall;
	private static int ratingHeightBig;
    public VODItemView(Context context) {
        super(context);
        init();
    }

    public VODItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VODItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Caches the child views and loads all the pixel dimensions that setCellType needs.
     */
    private void init() {
    	packageName=getContext().getPackageName();
        LayoutInflater.from(getContext()).inflate(R.layout.vod_item, this, true);
        lock=(LockView)findViewById(R.id.lockView);
        name=(TextView)findViewById(R.id.vod_item_name);
        rating=(ImageView)findViewById(R.id.vod_item_rating);
        gradient=findViewById(R.id.vod_item_gradient);
	    bigMargin=(int)getResources().getDimension(R.dimen.vod_item_name_margin_big);
	    smallMargin=(int)getResources().getDimension(R.dimen.vod_item_name_margin_small);
	    bigGradient=(int)getResources().getDimension(R.dimen.vod_item_gradient_big);
	    smallGradient=(int)getResources().getDimension(R.dimen.vod_item_gradient_small);
	    marginBottom=(int)getResources().getDimension(R.dimen.vod_item_name_margin_bottom);
	    ratingHeightSmall=(int)getResources().getDimension(R.dimen.vod_item_rating_height_small);
	    // The big rating height comes from the medium dimension resource.
	    ratingHeightBig=(int)getResources().getDimension(R.dimen.vod_item_rating_height_medium);
    }

	public void setVODItem(VODVideoItem vodItem,VODListing.Type type) {
		// A hidden item gets a plain gray image with the drawable cleared instead of a download,
		// so its artwork is never requested.
		if(vodItem.getParentState()==ParentState.VISIBLE){
			Utilities.addPictureTask(UrlImageViewHelper.setUrlDrawable((ImageView)findViewById(R.id.image),vodItem.getImageUrl(type),0,1728000000L),true);
		}else{
			((ImageView)findViewById(R.id.image)).setBackgroundColor(Color.GRAY);
			((ImageView)findViewById(R.id.image)).setImageDrawable(null);
		}
		if(vodItem.getParentState()==ParentState.VISIBLE){
			lock.showProgram();
		}else{
			lock.showLock();
		}
		String titleText=vodItem.getTitle();
		if(vodItem.getProperties().getYear()!=null){
			// Unlike the pager view, the year goes on the same line, after a space.
			titleText+=" ("+vodItem.getProperties().getYear()+")";
		}
		name.setText(titleText);
		
		// Looks up the star image by name, so a rating of 4 becomes white_star_4.
		int drawableId=getResources().getIdentifier("white_star_"+vodItem.getUserRating(),"drawable",packageName);
		rating.setImageResource(drawableId);
		// SINGLE_NARROW shows the image only, with the title text also cleared. The three other
		// listed types show the title, rating and gradient. Any type not listed keeps its previous
		// visibility.
		switch(type){
		case SINGLE_NARROW:
			name.setVisibility(View.GONE);
			rating.setVisibility(View.GONE);
			gradient.setVisibility(View.GONE);
			name.setText("");
			break;
		case SINGLE_FAT:
			name.setVisibility(View.VISIBLE);
			rating.setVisibility(View.VISIBLE);
			gradient.setVisibility(View.VISIBLE);
			break;
		case DOUBLE_WITH_HEADER:
			name.setVisibility(View.VISIBLE);
			rating.setVisibility(View.VISIBLE);
			gradient.setVisibility(View.VISIBLE);
			break;
		case DOUBLE_SMALL:
			name.setVisibility(View.VISIBLE);
			rating.setVisibility(View.VISIBLE);
			gradient.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * The casts require name and rating to carry FrameLayout.LayoutParams. NARROW changes only the
	 * title, so the rating and gradient keep whatever sizes they had before.
	 */
	public void setCellType(VODCellView.Type type) {
		switch(type){
		case FAT:
			// setTextSize(float) takes scaled pixels.
			name.setTextSize(18);
			((LayoutParams)name.getLayoutParams()).setMargins(bigMargin, 0, bigMargin,bigMargin*2);
			((LayoutParams)rating.getLayoutParams()).setMargins(bigMargin, 0, bigMargin,marginBottom);
			((LayoutParams)rating.getLayoutParams()).height=ratingHeightBig;
			((LayoutParams)rating.getLayoutParams()).width=ratingHeightBig*6;
			gradient.getLayoutParams().height=bigGradient;
			break;
		case NARROW:
			name.setTextSize(18);
			((LayoutParams)name.getLayoutParams()).setMargins(bigMargin, 0, bigMargin,bigMargin*2);
			break;
		case DOUBLE:
			// Smaller text and margins fit two stacked tiles; the title's bottom margin is
			// bigMargin plus smallMargin instead of twice bigMargin.
			name.setTextSize(15);
			((LayoutParams)name.getLayoutParams()).setMargins(smallMargin, 0, smallMargin,bigMargin+smallMargin);
			((LayoutParams)rating.getLayoutParams()).setMargins(smallMargin, 0, smallMargin,marginBottom);
			((LayoutParams)rating.getLayoutParams()).height=ratingHeightSmall;
			((LayoutParams)rating.getLayoutParams()).width=ratingHeightSmall*6;
			gradient.getLayoutParams().height=smallGradient;
			break;
		}
	}
   
}
