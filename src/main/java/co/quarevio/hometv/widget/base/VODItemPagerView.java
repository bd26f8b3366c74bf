/*
 * Renders one VOD video as a full page for a ViewPager, showing its image, lock state, title with
 * year, star rating and leading actors. init inflates the layout and looks up the child views
 * once. setVODItem fills them from a VODVideoItem and stores the item as this view's tag.
 */
package co.quarevio.hometv.widget.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import co.quarevio.hometv.R;
import co.quarevio.hometv.activity.HRTHomeActivity;
import co.quarevio.hometv.utilities.ParentState;
import co.quarevio.hometv.utilities.Utilities;
import co.quarevio.hometv.vod.VODListing;
import co.quarevio.hometv.vod.VODVideoItem;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

public class VODItemPagerView extends FrameLayout  {
	
	/**
	 * Static, so every instance shares it; each init overwrites it with the same package name.
	 */
	private static String packageName;
	private LockView lock;
	private TextView name;
	private TextView actors;
	private ImageView rating;
    public VODItemPagerView(Context context) {
        super(context);
        init();
    }

    public VODItemPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VODItemPagerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
    	packageName=getContext().getPackageName();
        LayoutInflater.from(getContext()).inflate(R.layout.vod_item_pager, this, true);
        lock=(LockView)findViewById(R.id.lockView);
        name=(TextView)findViewById(R.id.vod_item_name);
        actors=(TextView)findViewById(R.id.vod_item_actors);
        rating=(ImageView)findViewById(R.id.vod_item_rating);
        // Inside HRTHomeActivity the actor list is hidden, although setVODItem still fills it.
        if((getContext() instanceof HRTHomeActivity)){
        	actors.setVisibility(View.GONE);
        }
    }

	public void setVODItem(VODVideoItem vodItem) {
		setTag(vodItem);
		Utilities.addPictureTask(UrlImageViewHelper.setUrlDrawable((ImageView)findViewById(R.id.image),vodItem.getImageUrl(VODListing.Type.PAGER),0,1728000000L),true);
		if(vodItem.getParentState()==ParentState.VISIBLE){
			lock.showProgram();
		}else{
			lock.showLock();
		}
		String titleText=vodItem.getTitle();
		// The year is added on its own line in parentheses below the title; with no year, only the
		// title is shown.
		if(vodItem.getProperties().getYear()!=null){
			titleText+="\n("+vodItem.getProperties().getYear()+")";
		}
		name.setText(titleText);
		
		// The drawable is looked up by name, so a user rating of 3 resolves to white_star_3. An
		// unknown name makes getIdentifier return 0.
		int drawableId=getResources().getIdentifier("white_star_"+vodItem.getUserRating(),"drawable",packageName);
		rating.setBackgroundResource(drawableId);
		
		// list at most the first three actors
		String actorsText="";
		int count=0;
		for(VODVideoItem.Credit actor:vodItem.getCredits().getActors()){
			// The count is checked before it is incremented, so after three actors count is 3 and
			// the fourth pass breaks. Each name is followed by a newline.
			if(count>2){
				break;
			}
			count++;
			actorsText+=actor.getName()+"\n";
		}
		actors.setText(actorsText);
	}
   
}
