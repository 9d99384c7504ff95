/*
 * One OkHttpClient is built from HttpConfig with fixed timeouts, and adds body logging when debug
 * is on. get(), post() and upload() each return a fresh inner builder that shares the outer client
 * and main-thread Handler. Each builder collects url, tag and params, and builds the Request only
 * at execute or enqueue. Upload wraps its multipart body in ProgressRequestBody, which counts
 * written bytes and posts progress to the main thread. download and cancel act directly on the
 * shared client. The callbacks go straight to enqueue, so they are OkHttp Callbacks and run on
 * OkHttp's worker threads.
 */
package com.lanrato.riversdk.net.okhttp.plus;

import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.lanrato.riversdk.net.okhttp.plus.callback.RequestCallback;
import com.lanrato.riversdk.net.okhttp.plus.logging.HttpLoggingInterceptor;
import com.lanrato.riversdk.net.okhttp.plus.model.HttpConfig;
import com.lanrato.riversdk.net.okhttp.plus.model.Progress;
import com.lanrato.riversdk.net.okhttp.plus.progress.DownloadCallback;
import com.lanrato.riversdk.net.okhttp.plus.progress.UploadCallback;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * One OkHttpClient with request builders: GET sends the params in the query string, POST as a
 * form, upload as a multipart form with the file part. The tag set on a request lets cancel(tag)
 * stop it.
 */
public class HttpClientWrapper {

    /**
     * These apply to every call on this client: 15 s to connect, and 20 s for each read or write.
     */
    private static final long CONNECT_TIMEOUT_SECONDS = 15;
    private static final long READ_TIMEOUT_SECONDS = 20;
    private static final long WRITE_TIMEOUT_SECONDS = 20;
    /**
     * The file part is always sent with this type, whatever its content.
     */
    private static final MediaType FILE_TYPE = MediaType.parse("application/octet-stream");

    private final OkHttpClient okHttpClient;
    /**
     * Bound to the main looper, so onUIProgress runs on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public HttpClientWrapper(HttpConfig config) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(READ_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .writeTimeout(WRITE_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        // A null config is allowed and means no logging. In debug mode, the headers and bodies of
        // every request and response are logged.
        if (config != null && config.isDebug()) {
            builder.addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY));
        }
        // Built once, so all calls share one dispatcher, which is what cancel() searches.
        okHttpClient = builder.build();
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    /**
     * Each call returns a new builder, so no settings carry over between requests.
     */
    public RequestBuilder get() {
        return new RequestBuilder(false);
    }

    public RequestBuilder post() {
        return new RequestBuilder(true);
    }

    public UploadBuilder upload() {
        return new UploadBuilder();
    }

    /**
     * Downloads without a tag, so cancel(tag) does not stop it.
     */
    public void download(String url, DownloadCallback callback) {
        // Enqueued at once; the callback is invoked on an OkHttp worker thread.
        okHttpClient.newCall(new Request.Builder().url(url).build()).enqueue(callback);
    }

    /**
     * Cancels every queued or running call whose tag equals the given one; their callbacks get
     * onFailure.
     */
    public void cancel(Object tag) {
        // Both lists are scanned because a call is either still waiting or already running. tag
        // must not be null, since equals is called on it.
        for (Call call : okHttpClient.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : okHttpClient.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    /**
     * A GET or POST request; a null param value is sent as "".
     */
    public class RequestBuilder {
        /**
         * When true, params go into a form body; when false, into the query string.
         */
        private final boolean post;
        private String url;
        private Object tag;
        private Map<String, String> params;

        private RequestBuilder(boolean post) {
            this.post = post;
        }

        public RequestBuilder url(String url) {
            this.url = url;
            return this;
        }

        public RequestBuilder tag(Object tag) {
            this.tag = tag;
            return this;
        }

        /**
         * The map is stored, not copied, and is read only at build time, so later changes to it
         * are sent.
         */
        public RequestBuilder params(Map<String, String> params) {
            this.params = params;
            return this;
        }

        /**
         * Blocks until the response headers arrive; the caller closes the response.
         */
        public Response execute() throws IOException {
            // Synchronous, so on Android it must not run on the main thread.
            return okHttpClient.newCall(build()).execute();
        }

        public void enqueue(RequestCallback<?> callback) {
            okHttpClient.newCall(build()).enqueue(callback);
        }

        private Request build() {
            // A request left without a tag cannot be picked out by cancel(tag).
            Request.Builder builder = new Request.Builder().tag(tag);
            if (post) {
                FormBody.Builder form = new FormBody.Builder();
                if (params != null) {
                    for (Map.Entry<String, String> param : params.entrySet()) {
                        // For example, {"a": null} posts a= with an empty value.
                        form.add(param.getKey(), param.getValue() == null ? "" : param.getValue());
                    }
                }
                return builder.url(url).post(form.build()).build();
            }
            // HttpUrl.get throws IllegalArgumentException for a URL it cannot parse.
            HttpUrl.Builder query = HttpUrl.get(url).newBuilder();
            if (params != null) {
                for (Map.Entry<String, String> param : params.entrySet()) {
                    // Params are appended after any query already in url and encoded by HttpUrl,
                    // e.g. ".../x?v=1" with {"id": "7"} gives ".../x?v=1&id=7".
                    query.addQueryParameter(param.getKey(), param.getValue() == null ? "" : param.getValue());
                }
            }
            return builder.url(query.build()).build();
        }
    }

    /**
     * A multipart POST: the params as text parts and the file as the part named by pair.first.
     */
    public class UploadBuilder {
        private String url;
        private Object tag;
        /**
         * first is the form field name; the file's own name is sent as the filename.
         */
        private Pair<String, File> file;
        private Map<String, String> params;

        private UploadBuilder() {
        }

        public UploadBuilder url(String url) {
            this.url = url;
            return this;
        }

        public UploadBuilder tag(Object tag) {
            this.tag = tag;
            return this;
        }

        public UploadBuilder file(Pair<String, File> file) {
            this.file = file;
            return this;
        }

        public UploadBuilder params(Map<String, String> params) {
            this.params = params;
            return this;
        }

        public void enqueue(UploadCallback<?> callback) {
            // FORM makes the body multipart/form-data.
            MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
            if (params != null) {
                for (Map.Entry<String, String> param : params.entrySet()) {
                    body.addFormDataPart(param.getKey(), param.getValue() == null ? "" : param.getValue());
                }
            }
            // Without a file, only the text parts are sent.
            if (file != null) {
                body.addFormDataPart(file.first, file.second.getName(), RequestBody.create(FILE_TYPE, file.second));
            }
            // Progress wraps the whole multipart body, so the counts include boundaries, part
            // headers and text params, not just file bytes.
            Request request = new Request.Builder().url(url).tag(tag)
                    .post(new ProgressRequestBody(body.build(), callback)).build();
            okHttpClient.newCall(request).enqueue(callback);
        }
    }

    /**
     * Reports the bytes written so far to the callback on the main thread. A copy into a Buffer (the
     * logging interceptor reading the body) is not reported.
     */
    private class ProgressRequestBody extends RequestBody {
        private final RequestBody delegate;
        private final UploadCallback<?> callback;

        ProgressRequestBody(RequestBody delegate, UploadCallback<?> callback) {
            this.delegate = delegate;
            this.callback = callback;
        }

        @Override
        public MediaType contentType() {
            return delegate.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return delegate.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            // The logging interceptor copies the body into a Buffer. Counting that copy would make
            // progress reach the total twice for one upload.
            if (sink instanceof Buffer) {
                delegate.writeTo(sink);
                return;
            }
            // -1 when the length cannot be computed, and Progress receives it as is.
            final long total = contentLength();
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                // A new counting sink is made on each writeTo, so a repeated write starts again
                // from 0.
                private long current = 0;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    current += byteCount;
                    // Each chunk gets its own Progress captured by the Runnable. For a 20000-byte
                    // body written as 8192, 8192 and 3616 bytes, it reports 8192, 16384 and 20000.
                    final Progress progress = new Progress(current, total);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onUIProgress(progress);
                        }
                    });
                }
            });
            delegate.writeTo(counting);
            // Pushes the bytes still held in the Okio buffer down to the real sink. Without it,
            // the tail of the body and its last progress update would not be written.
            counting.flush();
        }
    }
}
