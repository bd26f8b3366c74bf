/*
 * An ImageView that loads a server-side thumbnail sized to its own measured pixels. A setImage
 * call made before the first measure is deferred, and onMeasure runs it once the size is known.
 * The thumbnail URL encodes the mode's action and the measured width and height.
 */
package co.quarevio.hometv.widget.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

public class WebImageView extends ImageView{

    private String mImageAction;
    private String mDefaultImageUrl;
    /**
     * -1 means not yet measured. Each onMeasure overwrites both values.
     */
    private int mWidth = -1, mHeight = -1;

    private boolean imageSetupRequested = false;
    private String mImageUrl;

    public WebImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    public WebImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public void setImage(String imageUrl, Mode imageMode){
        setImage(imageUrl, null, imageMode);
    }

    public void setImage(String imageUrl, String defaultImageUrl, Mode imageMode){
        mImageUrl = imageUrl;
        mDefaultImageUrl = defaultImageUrl;
        mImageAction = imageMode.getAction();

        // Before the first measure the request is only remembered. Later calls use the last
        // measured size, even a zero one.
        if(mWidth == -1 || mHeight == -1){
            imageSetupRequested = true;
            return;
        }

        setupImage();
    }

    private void setupImage() {
        imageSetupRequested= false;
        // For example, "/img", COVER, 200 and 100 give
        // "/img/tasks/thumbnail_crop/width/200/height/100".
        String imageUrl = mImageUrl + "/tasks/thumbnail_" + mImageAction + "/width/" + mWidth + "/height/" + mHeight;
        UrlImageViewHelper.setUrlDrawable(this, imageUrl);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Records the measured size, then runs any pending setup exactly once, since setupImage
        // clears the flag.
        setMeasuredDimension(mWidth = getMeasuredWidth(), mHeight = getMeasuredHeight());

        if(imageSetupRequested)
            setupImage();
    }

    /**
     * Maps each fit mode to the action word put into the thumbnail path.
     */
    public enum Mode{

        COVER("crop"),
        FIT("fit");

        private String mAction;

        Mode(String action){
            mAction = action;
        }

        public String getAction(){
            return mAction;
        }
    }
}
