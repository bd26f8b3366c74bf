/*
 * ArrayAdapter that draws one fixed-height channel-logo row per MyListItem, with row sizes taken
 * from SetupElements for the current screen. refreshItems swaps the list that the overridden
 * getCount, getItem and getView read, then notifies the attached view. Rows above the top offset
 * from SetupElements are kept but drawn fully transparent.
 */
package co.quarevio.hometv.davor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import co.quarevio.hometv.R;
import co.quarevio.hometv.utilities.UnitConverter;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.ArrayList;

public class MyListAdapter extends ArrayAdapter {

    private ArrayList mItems;
    private int imagePadding, leftPadding, fromTop;
    private Context mContext;
    private android.widget.AbsListView.LayoutParams params;
    private android.widget.RelativeLayout.LayoutParams params2, imageParams;
    private LayoutInflater vi;

    public MyListAdapter(Context context, ArrayList items) {
        // The base class gets the same list, but the overrides below read mItems, which
        // refreshItems can later replace.
        super(context, 0, items);

        mContext = context;
        mItems = items;

        vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        SetupElements setup = new SetupElements(mContext);

        // All rows share these precomputed params, so every row is itemHeight pixels tall; image
        // padding is two-thirds of the SetupElements value, e.g. 22 becomes 14.
        int itemHeight = setup.getElementHeight();
        imagePadding = (int) ((float) setup.getImagePadding()/1.5);
        leftPadding = UnitConverter.withContext(this.getContext()).dp2px(10);
        fromTop = setup.getNumberFromTop();
        imageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, itemHeight);
        params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, itemHeight);
        params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemHeight);
    }

    /**
     * getView, getCount and getItem read from mItems, so rows are drawn and counted from the list
     * passed here.
     */
    public void refreshItems(ArrayList items){
        mItems = items;

        this.getCount();
        this.notifyDataSetChanged();
        this.getCount();
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        MyListItem i = null;
        try{
            // An out-of-range position or an entry that is not a MyListItem leaves i null, and the
            // recycled view, possibly null, is returned untouched.
            i = (MyListItem) mItems.get(position);
        }catch (Exception ignored) {}

        if (i != null) {
            if (v == null) {
                v = vi.inflate(R.layout.item, null);
            }


            ImageView icon = (ImageView)v.findViewById(R.id.icon);
            View back = v.findViewById(R.id.channel_back);
            back.setLayoutParams(params2);
            icon.setLayoutParams(imageParams);
            UrlImageViewHelper.setUrlDrawable(icon, i.icon);
            icon.setPadding(leftPadding,imagePadding,leftPadding,imagePadding);
            v.setTag(position);
            // Rows before index fromTop - 1 are invisible, e.g. with fromTop 3, positions 0 and 1
            // get alpha 0. Other rows are reset to alpha 1 because row views are recycled.
            if(position < (fromTop - 1)){
                v.setAlpha(0.0f);
            }else{
                v.setAlpha(1.0f);
            }

        }

        return v;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public void setNotifyOnChange(boolean notifyOnChange) {
        super.setNotifyOnChange(notifyOnChange);
    }
}
