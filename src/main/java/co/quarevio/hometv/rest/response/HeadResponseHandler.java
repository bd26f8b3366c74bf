package co.quarevio.hometv.rest.response;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.HashMap;

import org.apache.http.Header;

/**
 * Handler for HEAD requests: hands the response headers (name -> value) to onHeaders.
 */
public abstract class HeadResponseHandler extends AsyncHttpResponseHandler {

    public abstract void onHeaders(HashMap<String, String> headers, int statusCode);

    @Override
    public void onSuccess(int statusCode, Header[] headers, String content) {
        HashMap<String, String> map = new HashMap<String, String>();
        if (headers != null) {
            for (Header h : headers) {
                map.put(canonical(h.getName()), h.getValue());
            }
        }
        onHeaders(map, statusCode);
    }

    /** Header names are case-insensitive: each is kept as e.g. "Last-Modified". */
    private static String canonical(String name) {
        StringBuilder sb = new StringBuilder(name.length());
        boolean upper = true;
        for (char c : name.toCharArray()) {
            sb.append(upper ? Character.toUpperCase(c) : Character.toLowerCase(c));
            upper = c == '-';
        }
        return sb.toString();
    }
}
