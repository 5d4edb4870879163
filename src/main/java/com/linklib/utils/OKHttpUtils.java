/*
 * A single shared OkHttpClient serves every request made through this singleton, including the apk
 * downloads in ActCls.
 */
package com.linklib.utils;

import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OKHttpUtils {

    private static final String TAG = OKHttpUtils.class.getSimpleName();

    private static final OKHttpUtils ins = new OKHttpUtils();

    public final OkHttpClient client = new OkHttpClient();

    public static OKHttpUtils getIns() {
        return ins;
    }

    //body of a GET, null on failure
    public String getUrlStr(String url, Headers headers) {
        Request request = new Request.Builder().url(url).headers(headers).build();
        try (Response response = client.newCall(request).execute()) {
            // execute blocks, so call this off the main thread; a non-2xx status and any exception
            // both give null, and the exception is logged only in debug builds.
            return response.isSuccessful() ? response.body().string() : null;
        } catch (Exception e) {
            MLog.d(TAG, "getUrlStr " + url + " " + e);
            return null;
        }
    }
}
