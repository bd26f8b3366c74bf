// Stand-in for com.koushikdutta.urlimageviewhelper.UrlImageViewHelper (the served 1.0.4 does not fit the callers):
// downloads an image over HTTP, shows it in an ImageView and keeps it in memory for the time given.
package com.koushikdutta.urlimageviewhelper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;
import java.util.WeakHashMap;

public final class UrlImageViewHelper {

    private static final String TAG = "UrlImageViewHelper";
    private static final long DEFAULT_CACHE_DURATION = 3L * 24 * 60 * 60 * 1000;

    /** Views waiting for each URL being downloaded (read by the app through reflection). */
    private static Hashtable<String, ArrayList<ImageView>> mPendingDownloads = new Hashtable<String, ArrayList<ImageView>>();
    private static final Hashtable<String, Download> mDownloads = new Hashtable<String, Download>();
    /** The latest request of each view: an older download must not overwrite a newer image. */
    private static final Map<ImageView, Request> mRequests = new WeakHashMap<ImageView, Request>();
    /**
     * The library also stores downloaded images as files, so they outlive the process; this stub's
     * cache is lost when the process ends.
     */
    private static final LruCache<String, Entry> mCache =
            new LruCache<String, Entry>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
                @Override
                protected int sizeOf(String key, Entry entry) {
                    return entry.bitmap.getByteCount() / 1024 + 1;
                }
            };
    private static boolean mUseHTTPExpirationHeader = true;

    private UrlImageViewHelper() {
    }

    private static final class Entry {
        final Bitmap bitmap;
        final long loadedAt;
        final long httpExpires;

        Entry(Bitmap bitmap, long loadedAt, long httpExpires) {
            this.bitmap = bitmap;
            this.loadedAt = loadedAt;
            this.httpExpires = httpExpires;
        }
    }

    private static final class Request {
        final String url;
        final UrlImageViewCallback callback;

        Request(String url, UrlImageViewCallback callback) {
            this.url = url;
            this.callback = callback;
        }
    }

    /** When true, an Expires header of the image decides how long it stays cached. */
    public static void useHTTPExpirationHeader(boolean useExpirationHeader) {
        mUseHTTPExpirationHeader = useExpirationHeader;
    }

    public static PictureTask setUrlDrawable(ImageView imageView, String url) {
        return setUrlDrawable(imageView, url, null, DEFAULT_CACHE_DURATION, null);
    }

    public static PictureTask setUrlDrawable(ImageView imageView, String url, int defaultResource, long cacheDurationMs) {
        Drawable defaultDrawable = defaultResource == 0 ? null : imageView.getContext().getDrawable(defaultResource);
        return setUrlDrawable(imageView, url, defaultDrawable, cacheDurationMs, null);
    }

    public static PictureTask setUrlDrawable(ImageView imageView, String url, Drawable defaultDrawable, long cacheDurationMs) {
        return setUrlDrawable(imageView, url, defaultDrawable, cacheDurationMs, null);
    }

    public static PictureTask setUrlDrawable(ImageView imageView, String url, Drawable defaultDrawable,
            long cacheDurationMs, UrlImageViewCallback callback) {
        mRequests.remove(imageView);
        Bitmap cached = fromCache(url, cacheDurationMs);
        if (cached != null) {
            imageView.setImageDrawable(new BitmapDrawable(imageView.getResources(), cached));
            if (callback != null) {
                callback.onLoaded(imageView, cached, url, true);
            }
            return new PictureTask(url, null);
        }
        imageView.setImageDrawable(defaultDrawable);
        if (TextUtils.isEmpty(url)) {
            return new PictureTask(url, null);
        }
        mRequests.put(imageView, new Request(url, callback));
        Download download = start(url);
        ArrayList<ImageView> views = mPendingDownloads.get(url);
        if (views == null) {
            mPendingDownloads.put(url, views = new ArrayList<ImageView>());
        }
        if (!views.contains(imageView)) {
            views.add(imageView);
        }
        return new PictureTask(url, download);
    }

    /** Downloads into the cache without a view. */
    public static PictureTask loadUrlDrawable(Context context, String url, long cacheDurationMs) {
        if (TextUtils.isEmpty(url) || fromCache(url, cacheDurationMs) != null) {
            return new PictureTask(url, null);
        }
        return new PictureTask(url, start(url));
    }

    private static Bitmap fromCache(String url, long cacheDurationMs) {
        Entry entry = url == null ? null : mCache.get(url);
        if (entry == null) {
            return null;
        }
        long now = System.currentTimeMillis();
        boolean fresh = mUseHTTPExpirationHeader && entry.httpExpires > 0
                ? now < entry.httpExpires : now - entry.loadedAt < cacheDurationMs;
        if (!fresh) {
            mCache.remove(url);
            return null;
        }
        return entry.bitmap;
    }

    private static Download start(String url) {
        Download download = mDownloads.get(url);
        if (download == null || download.isCancelled()) {
            download = new Download(url);
            mDownloads.put(url, download);
            download.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        return download;
    }

    private static final class Download extends AsyncTask<Void, Void, Entry> {
        private final String url;

        Download(String url) {
            this.url = url;
        }

        @Override
        protected Entry doInBackground(Void... params) {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(30000);
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    Log.w(TAG, "HTTP " + connection.getResponseCode() + " for " + url);
                    return null;
                }
                InputStream in = connection.getInputStream();
                try {
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    return bitmap == null ? null
                            : new Entry(bitmap, System.currentTimeMillis(), connection.getExpiration());
                } finally {
                    in.close();
                }
            } catch (Exception e) {
                Log.w(TAG, "Cannot load " + url + ": " + e);
                return null;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute(Entry entry) {
            mDownloads.remove(url);
            ArrayList<ImageView> views = mPendingDownloads.remove(url);
            if (entry != null) {
                mCache.put(url, entry);
            }
            if (views == null) {
                return;
            }
            Bitmap bitmap = entry == null ? null : entry.bitmap;
            for (ImageView view : views) {
                Request request = mRequests.get(view);
                if (request == null || !url.equals(request.url)) {
                    continue;
                }
                mRequests.remove(view);
                if (bitmap != null) {
                    view.setImageDrawable(new BitmapDrawable(view.getResources(), bitmap));
                }
                if (request.callback != null) {
                    request.callback.onLoaded(view, bitmap, url, false);
                }
            }
        }

        @Override
        protected void onCancelled(Entry entry) {
            if (mDownloads.get(url) == this) {
                mDownloads.remove(url);
                mPendingDownloads.remove(url);
            }
        }
    }
}
