package com.lanrato.riversdk.net.okhttp.plus.parser;

import java.io.IOException;

import okhttp3.Response;

/**
 * Turns a successful response into the value handed to the callback.
 */
public interface Parser<T> {

    /**
     * Runs off the main thread; the response is closed afterwards.
     */
    T parse(Response response) throws IOException;
}
