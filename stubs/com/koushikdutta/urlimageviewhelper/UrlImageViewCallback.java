// Stand-in for urlimageviewhelper's UrlImageViewCallback (the served 1.0.4 does not fit the callers).
package com.koushikdutta.urlimageviewhelper;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface UrlImageViewCallback {
    /** loadedBitmap is null when the download failed. */
    void onLoaded(ImageView imageView, Bitmap loadedBitmap, String url, boolean loadedFromCache);
}
