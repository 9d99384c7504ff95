/*
 * Uploads a local file to a URL in pieces as multipart POST requests, resuming from a stored
 * offset. openFile opens the file read-only and seeks to the resume point. readChunk fills a byte
 * array and records in bytesRead how many bytes it got. uploadChunk wraps those bytes in an
 * UploadBody and sends them synchronously with a Content-Range header. bytesRead is state that
 * both methods share: UploadBody takes its length from it, so readChunk must run before each
 * uploadChunk. Progress is reported from UploadBody.writeTo, and getUploadedOffset adds the bytes
 * of the chunk in flight.
 */
package com.lanrato.riversdk.core.net.chunks.upload;

import com.lanrato.riversdk.core.net.chunks.BaseTaskHandler;
import com.lanrato.riversdk.core.net.chunks.DownloadTask;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.BufferedSink;

public class HttpUploadHandler extends BaseTaskHandler {

    private static final String TAG = "DFHttpUploadHandler";

    /**
     * Value returned by getChunkSize; readChunk sizes its array with getBufferSize instead.
     */
    private static final int CHUNK_SIZE = 120;

    /**
     * Opened by openFile and closed in release; getTotalLength returns 0 while it is null.
     */
    protected RandomAccessFile file;
    /** 分块上传的请求 */
    private Call call;

    /**
     * file read()调用会设置bytesRead的具体值
     * writeTo() 调用getBytesRead(),间接读取bytesRead的值
     */
    private int bytesRead = 0;
    /**
     * Set to null before each request and filled with the body text of a successful response, so
     * it holds only the latest chunk's reply.
     */
    protected String responseBody;

    private UploadBody body;

    @Override
    protected boolean supportsResume() {
        return true;
    }

    @Override
    protected boolean supportsChunkedUpload() {
        return true;
    }

    @Override
    protected void openFile(DownloadTask downloadTask) throws Exception {
        file = new RandomAccessFile(downloadTask.getFilePath(), "r");
        // Positions the read pointer at the offset returned by getEndTime, so the first readChunk
        // continues from there rather than from byte 0.
        file.seek(downloadTask.getEndTime());
    }

    @Override
    protected byte[] readChunk(DownloadTask downloadTask) throws IOException {
        byte[] chunk = new byte[getBufferSize()];
        // read may return fewer bytes than asked, or -1 at end of file; this count, not the array
        // length, decides how much UploadBody sends.
        bytesRead = file.read(chunk, 0, getBufferSize());
        return chunk;
    }

    private String urlEncode(String key) {
        // Stays null if the encoding is rejected, so the caller then receives null.
        String result = null;
        try {
            result = URLEncoder.encode(key, "utf-8");
        } catch (UnsupportedEncodingException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return result;
    }

    @Override
    protected void uploadChunk(byte[] chunk, DownloadTask downloadTask) throws Exception {
        // Built before the multipart body because its length comes from bytesRead, which the
        // preceding readChunk set.
        body = new UploadBody(chunk);

        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
        multipartBuilder.setType(MultipartBody.FORM).addFormDataPart("body",
                config.getFileName(), body);

        // form参数
        Map<String, String> params = config.getRequestParams();
        if (params != null) {
            Set<String> set = params.keySet();
            for (String key : set) {
                String value = params.get(key);
                // Each request parameter becomes a plain form field after the file part named
                // "body".
                multipartBuilder.addFormDataPart(key, value);
            }
        }
        MultipartBody multipartBody = multipartBuilder.build();

        // Content-Range reads "bytes start-end/size"; e.g. 240 bytes done, a 120-byte chunk and
        // file length 1000 gives "bytes 240-359/1000".
        Request.Builder builder = new Request.Builder()
                .addHeader("Content-Range", "bytes "
                        + downloadTask.getDownloadedBytes() + "-"
                        + (downloadTask.getDownloadedBytes() + getBytesRead() - 1) + "/"
                        + this.file.length())
                .addHeader("Content-Disposition",
                        "attachment; filename=" + urlEncode("body"))
                .addHeader("Connection", "Keep-Alive")
                .addHeader("Content-Type", "multipart/form-data")
                .url(downloadTask.getTargetUrl())
                .post(multipartBody);

        // 请求头
        Map<String, String> header = config.getRequestHeaders();
        if (header != null) {
            Set<String> set = header.keySet();
            for (String key : set) {
                String value = header.get(key);
                builder.addHeader(key, value);
            }
        }

        Request request = builder.build();
        // Kept in a field so that cancel, called from elsewhere, can abort this request while
        // execute blocks.
        this.call = getHttpClient().newCall(request);

        this.responseBody = null;
        try {
            Response response = call.execute();
            if (response.isSuccessful()) {
                this.responseBody = response.body().string();
            } else {
                // A reply outside the 2xx range fails the chunk with the status message.
                throw new IllegalStateException(response.message());
            }
        } catch (IOException ex) {
            // Cancels the call before the I/O exception propagates to the caller.
            call.cancel();
            throw ex;
        }
    }

    @Override
    public void cancel() {
        // call is null until the first uploadChunk, so a cancel before any upload only runs the
        // base cancel.
        if (call != null) {
            call.cancel();
        }
        super.cancel();
    }

    @Override
    protected void release() {
        // Base release runs first; then the file is closed and the per-upload fields return to
        // their initial values.
        super.release();
        try {
            file.close();
            file = null;
            body = null;
            responseBody = null;
            bytesRead = 0;
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    protected int getChunkSize() {
        return CHUNK_SIZE;
    }

    @Override
    protected int getBytesRead() {
        return bytesRead;
    }

    @Override
    protected long getTotalLength() {
        if (this.file == null) {
            return 0;
        }
        try {
            return file.length();
        } catch (IOException ex) {
            ThrowableExtension.printStackTrace(ex);
        }
        return 0;
    }

    @Override
    protected long getUploadedOffset() {
        // Adds the bytes the current UploadBody has already written, so progress moves within a
        // chunk: a stored offset of 240 with 60 bytes of the current chunk written gives 300.
        return body == null ? super.getUploadedOffset() : super.getUploadedOffset() + body.bytesWritten;
    }

    /**
     * Request body over one chunk that counts bytes as OkHttp writes them and reports each piece
     * as upload progress.
     */
    protected class UploadBody extends RequestBody {

        private ByteArrayInputStream buffer;
        private long bytesWritten;

        UploadBody(byte[] block) {
            // Wraps only the first getBytesRead() bytes of the block, so a short last chunk does
            // not send the unused end of the array.
            this.buffer = new ByteArrayInputStream(block, 0, getBytesRead());
        }

        @Override
        public long contentLength() {
            return getBytesRead();
        }

        @Override
        public MediaType contentType() {
            return MediaType.parse("multipart/form-data");
        }

        @Override
        public void writeTo(BufferedSink bufferedSink) throws IOException {
            // Copies through a scratch array of the chunk's size, flushing and adding each piece
            // to bytesWritten and onUploadProgress.
            byte[] buffer = new byte[getBytesRead()];
            int len;
            while ((len = this.buffer.read(buffer)) != -1) {
                bufferedSink.write(buffer, 0, len);
                bufferedSink.flush();

                this.bytesWritten += len;
                onUploadProgress(len);
            }
            // reset rewinds the stream to its start, and close has no effect on a
            // ByteArrayInputStream, so a repeated writeTo sends the same bytes again.
            this.buffer.reset();
            this.buffer.close();
        }
    }
}
