// Stand-in for Fast Android Networking's ANRequest and its builders (see AndroidNetworking.java).
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.StringRequestListener;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class ANRequest {

    private static final List<ANRequest> RUNNING = new ArrayList<>();

    private final Builder builder;
    private DownloadProgressListener progressListener;
    private Call call;
    private volatile boolean cancelled;

    ANRequest(Builder builder) {
        this.builder = builder;
    }

    public static void cancel(Object tag) {
        synchronized (RUNNING) {
            for (ANRequest request : RUNNING) {
                if (tag == null || tag.equals(request.builder.tag)) {
                    request.cancelled = true;
                    request.call.cancel();
                }
            }
        }
    }

    public void getAsJSONObject(JSONObjectRequestListener listener) {
        execute(body -> new JSONObject(body.string()), listener::onResponse, listener::onError);
    }

    public void getAsString(StringRequestListener listener) {
        execute(ResponseBody::string, listener::onResponse, listener::onError);
    }

    public ANRequest setDownloadProgressListener(DownloadProgressListener listener) {
        progressListener = listener;
        return this;
    }

    public void startDownload(DownloadListener listener) {
        execute(body -> {
            DownloadBuilder download = (DownloadBuilder) builder;
            File file = new File(download.dirPath, download.fileName);
            long total = body.contentLength();
            long done = 0;
            byte[] buffer = new byte[8192];
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (progressListener != null) {
                        final long bytes = done;
                        deliver(() -> progressListener.onProgress(bytes, total));
                    }
                }
            }
            return file;
        }, file -> listener.onDownloadComplete(), listener::onError);
    }

    private interface Parser<T> {
        T parse(ResponseBody body) throws Exception;
    }

    private interface Consumer<T> {
        void accept(T value);
    }

    private <T> void execute(Parser<T> parser, Consumer<T> success, Consumer<ANError> failure) {
        final Request request;
        try {
            request = builder.request();
        } catch (RuntimeException e) {
            deliver(() -> failure.accept(new ANError(0, String.valueOf(e))));
            return;
        }
        OkHttpClient client = builder.client != null ? builder.client : AndroidNetworking.getClient();
        call = client.newCall(request);
        synchronized (RUNNING) {
            RUNNING.add(this);
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                finish(() -> failure.accept(new ANError(0, String.valueOf(e))));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        final String text = body.string();
                        finish(() -> failure.accept(new ANError(response.code(), text)));
                        return;
                    }
                    final T value = parser.parse(body);
                    finish(() -> success.accept(value));
                } catch (Exception e) {
                    finish(() -> failure.accept(new ANError(0, String.valueOf(e))));
                }
            }
        });
    }

    private void finish(Runnable callback) {
        synchronized (RUNNING) {
            RUNNING.remove(this);
        }
        deliver(callback);
    }

    /**
     * A callback is dropped once its request is cancelled, so a cancelled request here reports
     * nothing. Fast Android Networking instead calls onError with a cancellation error.
     */
    private void deliver(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!cancelled) callback.run();
        });
    }

    @SuppressWarnings("rawtypes")
    public abstract static class Builder<T extends Builder> {
        final String url;
        final String method;
        final HttpUrl.Builder query;
        final Request.Builder http = new Request.Builder();
        OkHttpClient client;
        Object tag;

        Builder(String url, String method) {
            this.url = url;
            this.method = method;
            HttpUrl parsed = url == null ? null : HttpUrl.parse(url);
            this.query = parsed == null ? null : parsed.newBuilder();
        }

        @SuppressWarnings("unchecked")
        T self() {
            return (T) this;
        }

        public T setOkHttpClient(OkHttpClient okHttpClient) {
            client = okHttpClient;
            return self();
        }

        public T setTag(Object requestTag) {
            tag = requestTag;
            return self();
        }

        public T doNotCacheResponse() {
            http.cacheControl(new CacheControl.Builder().noStore().build());
            return self();
        }

        public ANRequest build() {
            return new ANRequest(this);
        }

        Request request() {
            if (query == null) throw new IllegalArgumentException("Not a URL: " + url);
            return http.url(query.build()).method(method, null).build();
        }
    }

    @SuppressWarnings("rawtypes")
    public static class GetRequestBuilder<T extends GetRequestBuilder> extends Builder<T> {

        public GetRequestBuilder(String url) {
            super(url, "GET");
        }

        GetRequestBuilder(String url, String method) {
            super(url, method);
        }

        public T addQueryParameter(String key, String value) {
            if (query != null) query.addQueryParameter(key, value);
            return self();
        }

        public T addHeaders(String key, String value) {
            if (value != null) http.addHeader(key, value);
            return self();
        }

        public T addHeaders(Map<String, String> headers) {
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) addHeaders(header.getKey(), header.getValue());
            }
            return self();
        }

        public T getResponseOnlyFromNetwork() {
            http.cacheControl(CacheControl.FORCE_NETWORK);
            return self();
        }
    }

    public static class HeadRequestBuilder extends GetRequestBuilder<HeadRequestBuilder> {

        public HeadRequestBuilder(String url) {
            super(url, "HEAD");
        }
    }

    public static class DownloadBuilder extends Builder<DownloadBuilder> {
        final String dirPath;
        final String fileName;

        public DownloadBuilder(String url, String dirPath, String fileName) {
            super(url, "GET");
            this.dirPath = dirPath;
            this.fileName = fileName;
        }
    }
}
