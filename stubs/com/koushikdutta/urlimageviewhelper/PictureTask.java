// Stand-in for urlimageviewhelper's PictureTask (not in the served 1.0.4): one image request and its download.
package com.koushikdutta.urlimageviewhelper;

import android.os.AsyncTask;

public class PictureTask {

    public String targetUrl;
    /** The download that serves this request, null when the image came from the cache. */
    public AsyncTask<Void, Void, ?> asyncOperation;

    public PictureTask(String targetUrl, AsyncTask<Void, Void, ?> asyncOperation) {
        this.targetUrl = targetUrl;
        this.asyncOperation = asyncOperation;
    }

    public void cancelAsyncOperation() {
        if (asyncOperation != null) {
            asyncOperation.cancel(true);
        }
    }
}
