/*
 * Holds one HTTP outcome, either a status, headers and body or an error with a body, stamped in
 * seconds when built, with a copy method for handing out snapshots.
 */
package co.quarevio.hometv.cache;

import java.util.Arrays;

import org.apache.http.Header;

public class ResponseData implements Cloneable {

    public int statusCode;
    public Header[] headers;

    public Throwable error;

    public String content;

    /**
     * Seconds since the epoch, taken when the object is constructed, not when it is stored in a
     * box.
     */
    public long timestamp = System.currentTimeMillis() / 1000;

    public boolean isValid() {
        return this.error == null;
    }

    ResponseData(int statusCode, Header[] headers, String content) {
        this.statusCode = statusCode;
        this.headers = headers;
        this.content = content;
    }

    ResponseData(Throwable error, String content) {
        this.error = error;
        this.content = content;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        ResponseData clonedObj = (ResponseData) super.clone();
        clonedObj.statusCode = this.statusCode;
        // The array is copied but the Header objects inside it are shared; the error is wrapped in
        // a new Throwable whose cause is the original.
        clonedObj.headers = Arrays.copyOf(this.headers, this.headers.length);
        clonedObj.error = (this.error == null ? null : new Throwable(this.error));
        clonedObj.content = this.content;
        clonedObj.timestamp = this.timestamp;
        return clonedObj;
    }

    public ResponseData deepClone() {
        ResponseData data = null;
        try {
            data = (ResponseData) this.clone();
        } catch (CloneNotSupportedException e) {
            /* OK, no big deal */
        }
        return data;
    }

}
