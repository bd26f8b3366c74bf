// Helper beside loopj android-async-http 1.4.4 (same package): reads RequestParams' protected parameter list.
package com.loopj.android.http;

import org.apache.http.message.BasicNameValuePair;

import java.util.List;

public final class RequestParamsAccess {

    private RequestParamsAccess() {
    }

    public static List<BasicNameValuePair> of(RequestParams params) {
        return params.getParamsList();
    }
}
