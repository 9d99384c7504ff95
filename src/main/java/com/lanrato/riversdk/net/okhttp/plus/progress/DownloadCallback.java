/*
 * Streams a response body to a file on the OkHttp thread and reports each chunk to the main
 * thread. onResponse checks the status and calls saveFile, which posts one Progress per read.
 * Success is posted only after saveFile returns, and every post goes through the same main-looper
 * Handler, which runs Runnables in the order they were posted. So onUIProgress calls for every
 * chunk run before onSuccess. Any exception from the status check, opening the file or copying is
 * posted to onFailure instead, and the response is closed in every case.
 */
package com.lanrato.riversdk.net.okhttp.plus.progress;

import android.os.Handler;
import android.os.Looper;

import com.lanrato.riversdk.net.okhttp.plus.model.Progress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Saves the response body as destFileDir/fileName (replacing an older file of that name). Progress,
 * success and failure run on the main thread; a response outside 2xx is a failure.
 */
public abstract class DownloadCallback implements Callback {

    private final String destFileDir;
    private final String fileName;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public DownloadCallback(String destFileDir, String fileName) {
        this.destFileDir = destFileDir;
        this.fileName = fileName;
    }

    public abstract void onSuccess(File file);

    public abstract void onFailure(Exception exception);

    public abstract void onUIProgress(Progress progress);

    @Override
    public void onFailure(Call call, IOException e) {
        postFailure(e);
    }

    @Override
    public void onResponse(Call call, Response response) {
        try {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " " + response.message());
            }
            // The body's input stream is never closed inside saveFile. It is released by the
            // response.close() in the finally block below.
            final File file = saveFile(response.body());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onSuccess(file);
                }
            });
        } catch (Exception e) {
            // This also receives the FileNotFoundException that FileOutputStream throws when
            // destFileDir does not exist, because saveFile never creates the directory.
            postFailure(e);
        } finally {
            response.close();
        }
    }

    private File saveFile(ResponseBody body) throws IOException {
        File file = new File(destFileDir, fileName);
        // contentLength is -1 when the server sends no length, and that value is passed unchanged
        // as the total of every Progress.
        long total = body.contentLength();
        long current = 0;
        byte[] buffer = new byte[8192];
        InputStream in = body.byteStream();
        // FileOutputStream truncates an existing file of the same name before the first write.
        OutputStream out = new FileOutputStream(file);
        try {
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                current += read;
                // A new Progress is posted after every read. With full 8192-byte reads, a
                // 20000-byte body reports 8192, 16384 and 20000, but a read can return fewer bytes
                // and produce more calls.
                postProgress(new Progress(current, total));
            }
            out.flush();
        } finally {
            // The stream is closed in finally, so the file handle is released even when a read or
            // write throws part way through.
            out.close();
        }
        return file;
    }

    private void postProgress(final Progress progress) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onUIProgress(progress);
            }
        });
    }

    private void postFailure(final Exception exception) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onFailure(exception);
            }
        });
    }
}
