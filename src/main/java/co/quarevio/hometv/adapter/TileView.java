package co.quarevio.hometv.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Root of one channel tile of the home screen (layouts home_cover_tile and hrthome_cover_tile).
 */
public class TileView extends RelativeLayout {

    public TileView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
