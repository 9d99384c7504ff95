/*
 * Wraps HTTPS connections to hosts whose names start with "graph." so that a requested chunked
 * streaming mode reaches the JDK connection only once the request turns on output. install
 * registers a JVM-wide URL stream handler factory, guarded by a system property so it runs at most
 * once. Each wrapped connection passes its calls to a JDK connection opened through the default
 * handler that the HTTPS field captured.
 */
package com.lanrato.riversdk.core.share;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.security.cert.Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;

/**
 * The Facebook SDK sets chunked streaming on every Graph connection, GET included; Android's
 * connection allows that, the JDK's (which Robolectric uses) refuses to read such a GET. For hosts
 * named graph.*, streaming is set only once the request has a body. Installed once per JVM.
 */
public class GraphConnections {

    /**
     * Built when the class loads, before install sets any factory, so this URL holds the JDK's own
     * https handler; openConnection below borrows it.
     */
    private static final URL HTTPS = newUrl("https://localhost/");

    /**
     * Synchronized, and checks the property first, because URL.setURLStreamHandlerFactory may
     * succeed only once per JVM.
     */
    public static synchronized void install() {
        if (System.getProperty("share.graphConnections") != null) {
            return;
        }
        // The marker is set before the attempt, so a call that fails with the Error below is not
        // retried by later tests either.
        System.setProperty("share.graphConnections", "1");
        try {
            // Returning null for every protocol but https leaves those protocols on the JDK's
            // default handlers.
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    // Parsing the full URL against HTTPS gives the new URL the captured default
                    // handler, because both use the same protocol. Opening the original url here
                    // would call this factory's handler again and recurse without end.
                    HttpsURLConnection real = (HttpsURLConnection) new URL(HTTPS, url.toExternalForm()).openConnection();
                    // Hosts not starting with "graph." get the plain JDK connection unchanged.
                    return url.getHost().startsWith("graph.") ? new Deferred(url, real) : real;
                }
            });
        } catch (Error alreadySet) {
            // another factory stays; Graph GETs then fail as before
        }
    }

    /**
     * Turns the checked MalformedURLException into an unchecked one, so the method can initialize
     * a static field.
     */
    private static URL newUrl(String url) {
        try {
            return new URL(url);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Only the overridden methods below are passed to real. Any other HttpsURLConnection method
     * acts on this wrapper's own state, not on the open connection.
     */
    private static class Deferred extends HttpsURLConnection {
        private final HttpsURLConnection real;
        /**
         * -1 means the caller has not asked for chunked streaming.
         */
        private int chunkLength = -1;

        Deferred(URL url, HttpsURLConnection real) {
            super(url);
            this.real = real;
        }

        /**
         * Only records the length. Applying it now would chunk GET requests too.
         */
        @Override public void setChunkedStreamingMode(int length) { chunkLength = length; }
        /**
         * Chunking takes effect only when setChunkedStreamingMode came before setDoOutput(true).
         * For example, a POST that sets chunk length 0 and then output true is chunked, while a
         * GET never turns output on and stays unchunked.
         */
        @Override public void setDoOutput(boolean doOutput) {
            if (doOutput && chunkLength >= 0) {
                real.setChunkedStreamingMode(chunkLength);
            }
            real.setDoOutput(doOutput);
        }
        @Override public void connect() throws IOException { real.connect(); }
        @Override public void disconnect() { real.disconnect(); }
        @Override public InputStream getInputStream() throws IOException { return real.getInputStream(); }
        @Override public OutputStream getOutputStream() throws IOException { return real.getOutputStream(); }
        @Override public InputStream getErrorStream() { return real.getErrorStream(); }
        @Override public int getResponseCode() throws IOException { return real.getResponseCode(); }
        @Override public String getHeaderField(String name) { return real.getHeaderField(name); }
        @Override public String getHeaderField(int n) { return real.getHeaderField(n); }
        @Override public void setRequestMethod(String method) throws java.net.ProtocolException { real.setRequestMethod(method); }
        @Override public String getRequestMethod() { return real.getRequestMethod(); }
        @Override public void setRequestProperty(String key, String value) { real.setRequestProperty(key, value); }
        @Override public String getRequestProperty(String key) { return real.getRequestProperty(key); }
        @Override public void setConnectTimeout(int timeout) { real.setConnectTimeout(timeout); }
        @Override public void setReadTimeout(int timeout) { real.setReadTimeout(timeout); }
        @Override public String getCipherSuite() { return real.getCipherSuite(); }
        @Override public Certificate[] getLocalCertificates() { return real.getLocalCertificates(); }
        @Override public boolean usingProxy() { return real.usingProxy(); }
        @Override public Certificate[] getServerCertificates() throws SSLPeerUnverifiedException { return real.getServerCertificates(); }
    }
}
