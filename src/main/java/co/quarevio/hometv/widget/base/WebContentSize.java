/*
 * Bridge object that page JavaScript calls to report its content size. The size is kept for later
 * queries and stays WRAP_CONTENT until a report arrives.
 */
package co.quarevio.hometv.widget.base;

import android.util.Log;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import co.quarevio.hometv.utilities.Utilities;

class WebContentSize {
    private static final String TAG = "WebContentSize";

    private WebView mWebView;
    private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int height = ViewGroup.LayoutParams.WRAP_CONTENT;

    public WebContentSize(WebView webView) {
        mWebView = webView;
    }


    @JavascriptInterface
    public void setContentSize(String contentWidth, String contentHeight) {
        if (Utilities.eachNotNull(contentWidth, contentHeight)) {
            width = Integer.parseInt(contentWidth);
            height = Integer.parseInt(contentHeight);

            Log.d(TAG, "Content size from javascript, width = " + width + ", height = " + height);
        }
    }

    int getHeight() {
        return height;
    }

    int getWidth() {
        return width;
    }
}
