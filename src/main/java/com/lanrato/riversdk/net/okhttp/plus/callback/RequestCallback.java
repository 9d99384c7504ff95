/*
 * Wraps an OkHttp Callback so that callers implement only a result method and an error method.
 * Both the transport error from OkHttp and any exception thrown while checking or parsing a
 * response end in postFailure. onResponse closes the response before either main-thread Runnable
 * runs, so the parser must read everything it needs inside parse.
 */
package com.lanrato.riversdk.net.okhttp.plus.callback;

import android.os.Handler;
import android.os.Looper;

import com.lanrato.riversdk.net.okhttp.plus.parser.Parser;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Result of an asynchronous request. The body is parsed on the network thread; onSuccess and
 * onFailure then run on the main thread. A response outside 2xx is a failure.
 */
public abstract class RequestCallback<T> implements Callback {

    private final Parser<T> parser;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public RequestCallback(Parser<T> parser) {
        this.parser = parser;
    }

    public abstract void onSuccess(int code, T result);

    public abstract void onFailure(Throwable throwable);

    @Override
    public void onFailure(Call call, IOException e) {
        postFailure(e);
    }

    @Override
    public void onResponse(Call call, Response response) {
        try {
            if (!response.isSuccessful()) {
                // Throwing here sends a non-2xx response into the same catch block as parser
                // errors, so a 404 reaches onFailure as an IOException whose message starts "HTTP
                // 404".
                throw new IOException("HTTP " + response.code() + " " + response.message());
            }
            // The code is copied into a final local because the Runnable runs later on the main
            // thread, after the response has been closed.
            final int code = response.code();
            final T result = parser.parse(response);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onSuccess(code, result);
                }
            });
        } catch (Exception e) {
            postFailure(e);
        } finally {
            // The response is closed in finally so its connection is released even when parse
            // throws. The posted Runnables hold only the copied code and result, never the
            // response.
            response.close();
        }
    }

    private void postFailure(final Throwable throwable) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onFailure(throwable);
            }
        });
    }
}
