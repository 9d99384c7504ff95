package com.lanrato.riversdk.net.okhttp.plus.model;

/**
 * Settings of an HttpClientWrapper; debug makes the client log every call through
 * HttpLoggingInterceptor.
 */
public class HttpConfig {

    /**
     * Defaults to false, so logging stays off unless set.
     */
    private boolean debug;

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }
}
