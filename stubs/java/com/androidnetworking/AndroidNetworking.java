// Stand-in for Fast Android Networking (com.androidnetworking), which no registry here serves:
// only the members this app calls. Requests run for real through OkHttp 3 on a worker thread and
// their callbacks are delivered on the main looper.
package com.androidnetworking;

import android.content.Context;

import com.androidnetworking.common.ANRequest;

import okhttp3.OkHttpClient;

public class AndroidNetworking {

    static OkHttpClient client = new OkHttpClient();

    public static void initialize(Context context, OkHttpClient okHttpClient) {
        client = okHttpClient;
    }

    public static ANRequest.GetRequestBuilder<?> get(String url) {
        return new ANRequest.GetRequestBuilder<>(url);
    }

    public static OkHttpClient getClient() {
        return client;
    }

    public static void cancelAll() {
        ANRequest.cancel(null);
    }

    public static void forceCancel(Object tag) {
        ANRequest.cancel(tag);
    }
}
