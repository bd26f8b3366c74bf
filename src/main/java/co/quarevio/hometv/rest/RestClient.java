/*
 * Wraps a loopj AsyncHttpClient to send GET, HEAD, DELETE, POST and PUT requests against a base
 * URL. XML bodies are serialized by a Simple XML Persister into a UTF-8 StringEntity. Parameters
 * are not sent as a query string; they are appended to the URL as name/value path segments. Most
 * overloads either prefix the base URL to a relative path or, when a flag marks the URL as
 * complete, use it as given. Requests are asynchronous, and results arrive through the supplied
 * handler.
 */
package co.quarevio.hometv.rest;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.StreamResponseHandler;

import java.io.StringWriter;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

class RestClient {
	protected static final String TAG = "RestClient";

	/**
	 * Selectors for xmlRestRequest. Any other value makes it return false without sending.
	 */
	private static final int REQUEST_POST = 0;
	private static final int REQUEST_PUT = 1;

	private AsyncHttpClient mClient;

	private Serializer mXMLSerializer;
	
	protected Context mContext;
	
	protected String mBaseUrl;
	
	public RestClient(Context context, String baseUrl, int maximumRetries) {
		this.mXMLSerializer = new Persister();
		this.mClient = new RetainingAsyncHttpClient();
		this.mContext = context;
		this.mBaseUrl = baseUrl;

		// Applies maximumRetries with a fixed 1500 ms timeout. setMaxRetries reuses the same
		// timeout.
		this.mClient.setMaxRetriesAndTimeout(maximumRetries, 1500);
	}

	public AsyncHttpClient getAsyncClient() {
		return mClient;
	}

	/**
	 * Swaps in a fresh client without calling setMaxRetriesAndTimeout, so the retry settings
	 * applied earlier do not carry over.
	 */
	public void reinitClient() {
		mClient = new RetainingAsyncHttpClient();
	}

	/**
	 * Removes every "client_api.php" from the base URL, so "x/client_api.php" gives "x/".
	 */
	public String getAPIUrl() {
		return mBaseUrl.replace("client_api.php", "");
	}
	
	/**
	 * Plain concatenation with no slash added: base "x/" plus "epg" gives "x/epg".
	 */
	private String getCompleteUrl(String relativeUrl) {
		return mBaseUrl + relativeUrl;
	}

	/**
	 * Serializes xmlData before anything is sent. A serialization error is logged and returns
	 * false without a request. true means the request was handed to the client, not that it
	 * succeeded.
	 */
	private <T> boolean xmlRestRequest(int method, String url, T xmlData, AsyncHttpResponseHandler handler) {
		StringWriter sw = new StringWriter();
		HttpEntity httpEntity;
		if (handler == null) handler = new AsyncHttpResponseHandler(); // loopj 1.4.4 needs a handler; callers pass null for "no answer needed"

		try {
			mXMLSerializer.write(xmlData, sw);

			httpEntity = new StringEntity(sw.toString(), "UTF-8");
		} catch (Exception ex) {
			Log.e(TAG, "Error creating REST http request: " + ex.toString());
			
			return false;
		}

		switch (method) {
		case REQUEST_POST:
			Log.d(TAG, "HTTP POST " + url);
			Log.d(TAG, sw.toString());
			mClient.post(mContext, url, httpEntity, "application/xml; charset=UTF-8", handler);
			return true;
			
		case REQUEST_PUT:
			Log.d(TAG, "HTTP PUT " + url);
			Log.d(TAG, sw.toString());
			mClient.put(mContext, url, httpEntity, "application/xml; charset=UTF-8", handler);
			return true;
		}

		return false;
	}
	
	public void setMaxRetries(int maxRetries) {
		mClient.setMaxRetriesAndTimeout(maxRetries, 1500);
	}
	
	public void download(String completeUrl, StreamResponseHandler handler) {
		mClient.get(completeUrl, handler);
	}

	public void head(String completeUrl, AsyncHttpResponseHandler handler) {
		mClient.head(completeUrl, handler);
	}
	
	public <T> boolean post(String relativeUrl, T xmlData, AsyncHttpResponseHandler handler) {
		return xmlRestRequest(REQUEST_POST, getCompleteUrl(relativeUrl), xmlData, handler);
	}

	/**
	 * When isUrlFromServices is true, url is used unchanged. When false, it falls back to the
	 * relative overload, which prefixes the base URL.
	 */
	public <T> boolean post(String url, T xmlData, AsyncHttpResponseHandler handler, boolean isUrlFromServices) {
		return (isUrlFromServices) ? xmlRestRequest(REQUEST_POST, url, xmlData, handler) : post(url, xmlData, handler);
	}

	public <T> boolean post(String relativeUrl, RequestParams params, T xmlData, AsyncHttpResponseHandler handler) {
		String finalUrl = getUrlWithSlashedParams(getCompleteUrl(relativeUrl), params);

		return xmlRestRequest(REQUEST_POST, finalUrl, xmlData, handler);
	}
	
	public <T> boolean post(String url, RequestParams params, T xmlData, AsyncHttpResponseHandler handler, boolean isUrlFromServices) {
		return (isUrlFromServices) ? 
				xmlRestRequest(REQUEST_POST, getUrlWithSlashedParams(url, params), xmlData, handler) :	post(url, params, xmlData, handler);
	}

	/**
	 * Sends a POST with no body; the params appear only as path segments.
	 */
	public <T> void post(String relativeUrl, RequestParams params, AsyncHttpResponseHandler handler) {
		String finalUrl = getUrlWithSlashedParams(getCompleteUrl(relativeUrl), params);

		mClient.post(finalUrl, handler);
	}
	
	/**
	 * Both branches build path segments. Only the non-services branch prefixes the base URL.
	 */
	public <T> void post(String relativeUrl, RequestParams params, AsyncHttpResponseHandler handler, boolean isUrlFromServices) {
		String finalUrl;
		
		if (!isUrlFromServices) {
			finalUrl = getUrlWithSlashedParams(getCompleteUrl(relativeUrl), params);
		
			mClient.post(finalUrl, handler);
		} else {
			finalUrl = getUrlWithSlashedParams(relativeUrl, params);
			
			mClient.post(finalUrl, handler);
		}
	}	

	public <T> boolean put(String relativeUrl, T xmlData, AsyncHttpResponseHandler handler) {
		return xmlRestRequest(REQUEST_PUT, getCompleteUrl(relativeUrl), xmlData, handler);
	}

	public <T> boolean put(String relativeUrl, T xmlData, AsyncHttpResponseHandler handler, boolean isUrlFromServices) {
		return (isUrlFromServices) ? xmlRestRequest(REQUEST_PUT, relativeUrl, xmlData, handler) : put(relativeUrl, xmlData, handler);
	}	
	
	public <T> boolean put(String relativeUrl, RequestParams params, T xmlData, AsyncHttpResponseHandler handler) {
		String finalUrl = getUrlWithSlashedParams(getCompleteUrl(relativeUrl), params);

		return xmlRestRequest(REQUEST_PUT, finalUrl, xmlData, handler);
	}
	
	public <T> boolean put(String relativeUrl, RequestParams params, T xmlData, AsyncHttpResponseHandler handler, boolean isUrlFromServices) {
		return (isUrlFromServices) ? 
				xmlRestRequest(REQUEST_PUT, getUrlWithSlashedParams(relativeUrl, params), xmlData, handler) :
					put(relativeUrl, params, xmlData, handler);
	}	

	public <T> void delete(String relativeUrl, RequestParams params, AsyncHttpResponseHandler handler) {
		String finalUrl = getUrlWithSlashedParams(getCompleteUrl(relativeUrl), params);

		mClient.delete(finalUrl, handler);
	}
	
	/**
	 * Rebinds relativeUrl to the full URL with its segments when the flag is set. Otherwise it
	 * delegates, and the base URL is prefixed.
	 */
	public <T> void delete(String relativeUrl, RequestParams params, AsyncHttpResponseHandler handler, boolean isUrlFromServices) {
		if (isUrlFromServices) {
			relativeUrl = getUrlWithSlashedParams(relativeUrl, params);
			
			mClient.delete(relativeUrl, handler);
		} else {
			delete(relativeUrl, params, handler);
		}
	}
	
	public <T> void get(String relativeUrl, RequestParams params, AsyncHttpResponseHandler handler) {
		String url = getCompleteUrl(relativeUrl);
		
		Log.d(TAG, "HTTP GET " + url);
		
		mClient.get(getUrlWithSlashedParams(url, params), handler);
	}

	public <T> void get(boolean isUrlFromServices, String url, RequestParams params, AsyncHttpResponseHandler handler) {
		if (!isUrlFromServices)
			url = getCompleteUrl(url);
	
		Log.d(TAG, "HTTP GET " + url);
		
		mClient.get(getUrlWithSlashedParams(url, params), handler);
	}

	/**
	 * When completeUrl is true, url is used as given, so this matches the isUrlFromServices
	 * overload above.
	 */
	public <T> void get(String url, RequestParams params, AsyncHttpResponseHandler handler,  boolean completeUrl) {
		if (!completeUrl)
			url = getCompleteUrl(url);
		
		Log.d(TAG, "HTTP GET " + url);
	
		mClient.get(getUrlWithSlashedParams(url, params), handler);
	}
	
	/**
	 * The base URL is prefixed only when both flags are false.
	 */
	public <T> void get(String relativeUrl, RequestParams params, AsyncHttpResponseHandler handler, boolean fullUrl, boolean isUrlFromServices) {
		String url = relativeUrl;
		
		if (!isUrlFromServices && !fullUrl)
			url = getCompleteUrl(relativeUrl);
		
		Log.d(TAG, "HTTP GET " + url);
		
		mClient.get(getUrlWithSlashedParams(url, params), handler);
	}		
	
	
	@SuppressWarnings("unchecked")
	private String getUrlWithSlashedParams(String url, RequestParams params) {
		String res;

		if (params == null) {
			res = url;
		} else {
			// Makes sure a slash comes before the first segment.
			if (!url.endsWith("/"))
				url += "/";

			StringBuilder sb = new StringBuilder(url);

			List<BasicNameValuePair> keyValues = com.loopj.android.http.RequestParamsAccess.of(params);
			for (BasicNameValuePair nameValuePair : keyValues) {
				String name = nameValuePair.getName();
				String value = nameValuePair.getValue();

				// String comparison: a pair whose value is "0" or "null" is dropped along with its
				// name, so page=0 never appears in the path.
				if ("null".equals(value) || "0".equals(value)) {
					continue;
				}

				sb.append(name).append("/").append(value).append("/");
			}

			// Drop the trailing slash
			res = sb.toString();
			// The last character is always a slash here. If every pair was skipped, "x/list"
			// becomes "x/list/" and is cut back to "x/list".
			res = res.substring(0, res.length() - 1);
		}

		return res;
	}
}
