package com.lanrato.riversdk.net.okhttp.plus.progress;

import com.lanrato.riversdk.net.okhttp.plus.callback.RequestCallback;
import com.lanrato.riversdk.net.okhttp.plus.model.Progress;
import com.lanrato.riversdk.net.okhttp.plus.parser.Parser;

/**
 * Result of a file upload, with the bytes sent so far reported on the main thread while the body
 * is written.
 */
public abstract class UploadCallback<T> extends RequestCallback<T> {

    public UploadCallback(Parser<T> parser) {
        super(parser);
    }

    /**
     * RequestCallback delivers only the result; progress comes from whatever writes the request
     * body.
     */
    public abstract void onUIProgress(Progress progress);
}
