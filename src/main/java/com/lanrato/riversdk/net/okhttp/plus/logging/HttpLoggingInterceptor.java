/*
 * Logs each OkHttp call that passes through it as a framed block of lines, sent to LogHelper.net
 * under one tag, with the amount of detail set by the per-instance Level. intercept logs the
 * request first, then times chain.proceed. It then either logs the response or, when proceed
 * throws, logs the failure with the request again and rethrows. Bodies are printed only at BODY
 * level and only when they look like text, and headers named through redactHeader are masked. The
 * static logLevel is shared by every instance and passed as the priority of every line.
 */
package com.lanrato.riversdk.net.okhttp.plus.logging;

import android.text.TextUtils;
import android.util.Log;

import com.lanrato.riversdk.common.log.LogHelper;

import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Connection;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.http.HttpHeaders;

import okio.Buffer;
import okio.BufferedSource;
import okio.GzipSource;

public final class HttpLoggingInterceptor implements Interceptor {
    private static final String TAG = "RiverSDKOkHttp";
    //Tag控制位,控制是否打印Log
    private static int logLevel = Log.VERBOSE;
    private static final Charset UTF8 = Charset.forName("UTF-8");
    /**
     * Replaced as a whole rather than changed in place, so logHeader on another thread sees either
     * the old set or the new one; it starts empty, so nothing is masked.
     */
    private volatile Set<String> redactedHeaders;
    /**
     * Starts at NONE, which makes intercept pass calls straight through without logging.
     */
    private volatile HttpLoggingInterceptor.Level level;


    public HttpLoggingInterceptor() {
        this.redactedHeaders = Collections.emptySet();
        this.level = HttpLoggingInterceptor.Level.NONE;
    }


    /**
     * Copies the current set into a new case-insensitive TreeSet, adds the name and then swaps the
     * field, so redacting "authorization" also masks "Authorization".
     */
    public void redactHeader(String name) {
        TreeSet newHeaders = new TreeSet(String.CASE_INSENSITIVE_ORDER);
        newHeaders.addAll(this.redactedHeaders);
        newHeaders.add(name);
        this.redactedHeaders = newHeaders;
    }


    /**
     * Rejects null with a NullPointerException instead of treating it as NONE, and returns this so
     * that calls can be chained.
     */
    public HttpLoggingInterceptor setLevel(HttpLoggingInterceptor.Level level) {
        if(level == null) {
            throw new NullPointerException("level == null. Use Level.NONE instead.");
        } else {
            this.level = level;
            return this;
        }
    }

    public HttpLoggingInterceptor.Level getLevel() {
        return this.level;
    }

    public static int getLogLevel() {
        return logLevel;
    }

    public static void setLogLevel(int l) {
        logLevel = l;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // Read once into a local, so one call keeps a single level even if setLevel runs
        // meanwhile.
        HttpLoggingInterceptor.Level level = this.level;
        okhttp3.Request request = chain.request();
        if(level == HttpLoggingInterceptor.Level.NONE ) {
            return chain.proceed(request);
        } else {
            logStart("Request");
            logRequest(request, chain.connection());
            logEnd("Request");

            // Timing starts after the request has been logged, so tookMs covers only proceed and
            // the rest of the chain.
            long startNs1 = System.nanoTime();

            try {
                Response response1 = chain.proceed(request);
                long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs1);
                // logResponse hands back the response it was given, so the caller receives the
                // object that proceed produced.
                return logResponse(response1,tookMs);
            } catch (Exception e) {
                logFailure(request,chain.connection(),e);
                throw e;
            }
        }
    }
    private void logRequest(Request request, Connection connection) throws IOException {
        HttpLoggingInterceptor.Level level1 = this.level;
        // BODY implies headers, so at BODY both flags are true; at BASIC both are false and only
        // the summary line below is logged.
        boolean logBody = level1 == Level.BODY;
        boolean logHeaders = logBody || level1 == Level.HEADERS;
        RequestBody requestBody = request.body();
        boolean hasRequestBody = requestBody != null;
        StringBuilder sb = new StringBuilder("\u2551 Method:").append(request.method())
                .append("\t").append("Protocol:").append(connection != null ? " " + connection.protocol() : "")
                .append("\tURL:").append(request.url())
                .append("\t");
        // Without headers, the body size is folded into the summary line; an unknown length is
        // printed as -1.
        if (!logHeaders && hasRequestBody) {
            sb.append(" (").append(requestBody.contentLength()).append("-byte body)");
        }
        logLine(sb.toString());
        if (logHeaders) {
            if (hasRequestBody) {
                if (requestBody.contentType() != null) {
                    logLine("\u2551 Content-Type: "+requestBody.contentType());
                }
                // -1 means the body does not know its length, so the line is skipped.
                if (requestBody.contentLength() != -1L) {
                    logLine("\u2551 Content-Length: " + requestBody.contentLength());
                }
            }

            Headers headers = request.headers();
            for (int i = 0, count = headers.size(); i < count; i++) {
                String name = headers.name(i);
                // Content-Type and Content-Length were already printed from the body above, so the
                // header copies are skipped to avoid duplicates.
                if (!"Content-Type".equalsIgnoreCase(name) && !"Content-Length".equalsIgnoreCase(name)) {
                    logHeader(headers, i);
                }
            }

            if (!logBody || !hasRequestBody) {
                logLine("\u2551 END " + request.method());
            } else if (hasEncodedBody(request.headers())) {
                logLine("\u2551 END " + request.method() + " (encoded body omitted)");
            } else {
                // The body is written into a local buffer only for logging, and the request object
                // itself is passed on unchanged.
                Buffer buffer = new Buffer();
                requestBody.writeTo(buffer);

                Charset charset = HttpLoggingInterceptor.UTF8;
                MediaType contentType = requestBody.contentType();
                boolean isStreamOrMultipart = isStreamOrMultipart(contentType);
                if (contentType != null) {
                    // Falls back to UTF-8 when the Content-Type carries no charset parameter.
                    charset = contentType.charset(HttpLoggingInterceptor.UTF8);
                }

                logLine("\u2551 ");
                // Both checks must pass: the leading code points must look like text, and the
                // media type must be neither a stream nor a multipart form.
                if (isPlainText(buffer) && !isStreamOrMultipart) {
                    String logbody = buffer.readString(charset);
                    try {
                        // A failure while masking is only printed, so it never stops the request
                        // from being logged or sent.
                        logbody = redactLoginPwd(logbody); // 隐藏登录密码
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    logLine("\u2551 RequestBody:" + logbody);
                    logLine("\u2551 END " + request.method()
                            + " (" + requestBody.contentLength() + "-byte body)");
                } else {
                    logLine("\u2551 END " + request.method() + " (binary "
                            + requestBody.contentLength() + "-byte body omitted)");
                }
            }
        }
    }

    /**
     * Finds each loginPwd= value up to the next & and blanks it while keeping the key; for example
     * "user=a&loginPwd=abc&x=1" becomes "user=a&loginPwd=&x=1". String.replace clears every
     * identical occurrence at once, and empty values are left as they are.
     */
    private String redactLoginPwd(String logbody) {
        String reg = "loginPwd=([^&]*)";
        Pattern pattern = Pattern.compile(reg);
        Matcher matcher = pattern.matcher(logbody);
        while (matcher.find()){
            String loginPwd = matcher.group(1);
            if(!TextUtils.isEmpty(loginPwd)){
                logbody = logbody.replace("loginPwd=" + loginPwd,"loginPwd=");
            }
        }
        return logbody;
    }


    private Response logResponse(Response response, long tookMs) throws IOException {
        // The rebuilt response carries the same body, so reading its source below works on the
        // body the caller will read later.
        Response rebuiltResponse = response.newBuilder().build();
        HttpLoggingInterceptor.Level level1 = this.level;
        boolean logBody = level1 == Level.BODY;
        boolean logHeaders = logBody || level1 == Level.HEADERS;
        ResponseBody responseBody = rebuiltResponse.body();
        // Feeds the summary text: 512 gives "512-byte", and -1 gives "unknown-length".
        long contentLength = responseBody.contentLength();
        String bodySize = contentLength != -1L ? (contentLength + "-byte") : "unknown-length";
        logStart("Response");
        logLine(new StringBuilder("\u2551 ResponseCode:").append(rebuiltResponse.code())
                .append("\tResponseMsg:").append(rebuiltResponse.message().isEmpty() ? "" : (' ' + rebuiltResponse.message()))
                .append("\tURL:").append(rebuiltResponse.request().url())
                .append("\t").append("tookMs (").append(tookMs).append("ms")
                .append(logHeaders ? "" : (", " + bodySize + " body"))
                .append(')').toString());

        if (logHeaders) {
            Headers headers = rebuiltResponse.headers();
            for (int i = 0, count = headers.size(); i < count; i++) {
                logHeader(headers, i);
            }
            logLine("\u2551 ");
            if (!logBody || !HttpHeaders.hasBody(rebuiltResponse)) {
                logLine("\u2551 END HTTP");
                logEnd("Response");
            } else if (hasEncodedBody(rebuiltResponse.headers())) {
                logLine("\u2551 END HTTP (encoded body omitted)");
                logEnd("Response");
            } else if (isStreamOrMultipart(responseBody.contentType())) {
                logLine("\u2551 END HTTP (binary " + bodySize + " body omitted)");
                logEnd("Response");
            } else {
                BufferedSource source = responseBody.source();
                // Pulls the whole body into the source's own buffer without consuming it, so the
                // caller can still read every byte after logging.
                source.request(Long.MAX_VALUE); // Buffer the entire body.
                Buffer buffer = source.buffer();
                Long gzippedLength = null;
                // gzippedLength keeps the compressed size for the final line, and only a clone is
                // decompressed, so the buffered bytes the caller reads stay as they arrived.
                if ("gzip".equalsIgnoreCase(headers.get("Content-Encoding"))) {
                    gzippedLength = buffer.size();
                    GzipSource gzippedResponseBody = null;
                    try {
                        gzippedResponseBody = new GzipSource(buffer.clone());
                        buffer = new Buffer();
                        buffer.writeAll(gzippedResponseBody);
                    } finally {
                        if (gzippedResponseBody != null) {
                            // Closing in finally releases the GzipSource even when decompression
                            // throws.
                            gzippedResponseBody.close();
                        }
                    }
                }

                Charset charset = HttpLoggingInterceptor.UTF8;
                MediaType contentType = responseBody.contentType();
                boolean isStreamOrMultipart = isStreamOrMultipart(contentType);
                if (contentType != null) {
                    charset = contentType.charset(HttpLoggingInterceptor.UTF8);
                }

                if (!isPlainText(buffer) || isStreamOrMultipart) {
                    logLine("\u2551 ");
                    logLine("\u2551 END HTTP (binary " + buffer.size() + "-byte body omitted)");
                    logEnd("Response");

                } else {
                    // A declared length of 0 skips printing, while an unknown length of -1 still
                    // prints.
                    if (contentLength != 0L) {
                        logLine("");
                        // Reads from a clone so the buffer keeps its bytes; buffer.size() below
                        // then reports the decoded size.
                        logLine("\u2551 ResponeBody:" + buffer.clone().readString(charset));
                    }

                    if (gzippedLength != null) {
                        // For gzip the line gives both the decompressed size and the received
                        // size, for example "2048-byte, 512-gzipped-byte body".
                        logLine("\u2551 END HTTP ("
                                + buffer.size() + "-byte, "
                                + gzippedLength + "-gzipped-byte body)");
                        logEnd("Response");
                    } else {
                        logLine("\u2551 END HTTP (" + buffer.size() + "-byte body)");
                        logEnd("Response");
                    }
                }
            }
        }
        return response;
    }


    /**
     * Logs the request again inside the failure block; an error while doing so is only printed, so
     * intercept can still rethrow the original exception.
     */
    private void logFailure(Request request, Connection connection, Exception exc) {
        logStart("HTTP FAILED");
        logLine("\u2551 HTTP FAILED: " + exc);
        logLine("\u2551 ");
        try {
            logRequest(request, connection);
        }catch (Exception e){
            e.printStackTrace();
        }
        logEnd("HTTP FAILED");
    }


    private void logHeader(Headers headers, int i) {
        // Matching follows the set built by redactHeader, which ignores case; the name is still
        // printed and only the value is replaced by a fixed mask.
        String value = this.redactedHeaders.contains(headers.name(i)) ? "██" : headers.value(i);
        this.logLine("\u2551 " + headers.name(i) + ": " + value);
    }

    /**
     * Samples at most the first 64 bytes and checks up to 16 code points, and any control
     * character that is not whitespace means binary. A multi-byte character cut off at the 64-byte
     * limit raises EOFException, which counts as not text; an empty buffer counts as text.
     */
    static boolean isPlainText(Buffer buffer) {
        try {
            Buffer e = new Buffer();
            long byteCount = buffer.size() < 64L?buffer.size():64L;
            buffer.copyTo(e, 0L, byteCount);

            for(int i = 0; i < 16 && !e.exhausted(); ++i) {
                int codePoint = e.readUtf8CodePoint();
                if(Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false;
                }
            }

            return true;
        } catch (EOFException ignored) {
            return false;
        }
    }

    /**
     * A plain substring test on the whole media type string, so "application/octet-stream" and
     * "multipart/form-data; boundary=x" both match; a null type never matches.
     */
    static boolean isStreamOrMultipart(MediaType contentType) {
        if (contentType != null) {
            String mediaType = contentType.toString();
            return mediaType.contains("stream") || mediaType.contains("multipart/form-data");
        }
        return false;
    }

    /**
     * A missing header, identity and gzip all count as readable; any other value, such as "br", is
     * treated as encoded.
     */
    private static boolean hasEncodedBody(Headers headers) {
        String contentEncoding = headers.get("Content-Encoding");
        //需要兼容gzip
        return contentEncoding != null && !contentEncoding.equalsIgnoreCase("identity") && !contentEncoding.equalsIgnoreCase("gzip");
    }

    public static enum Level {
        NONE,
        BASIC,
        HEADERS,
        BODY;

        private Level() {
        }
    }

    /**
     * Every line goes through LogHelper.net with the shared static logLevel and the fixed tag.
     */
    private void logLine(String tag) {
       LogHelper.net(logLevel,TAG,tag);
    }

    /**
     * Opens a block with a banner that names it through the tag, such as Request, Response or HTTP
     * FAILED.
     */
    private void logStart(String tag){
        logLine(String.format("\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550RiverSDKOkHttp %s STAR\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550", tag));
    }


    /**
     * Closes a block with a banner naming the same tag, then adds a spacer line to separate it
     * from the next block.
     */
    private void logEnd(String tag) {
        logLine(String.format("\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550RiverSDKOkHttp %s END\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550", tag));

        logLine("   ");
    }

}
