/*
 * Tests chunked downloads through NetTaskPoolExecutor. Each test builds a CHUNKED DownloadTask in
 * download(), submits it, and polls the task's Recorder until it counts a finish or an error. A
 * full run must write exactly the bytes from expected(). A run cut off partway must leave a short
 * file, which a second task completes while fetching fewer than SIZE bytes. A file the server
 * lacks must end in a single error.
 */
package com.lanrato.riversdk.core.net.chunks.multipart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.lanrato.riversdk.core.net.RequestManager;
import com.lanrato.riversdk.core.net.chunks.DownloadTask;
import com.lanrato.riversdk.core.net.chunks.NetTaskPoolExecutor;
import com.lanrato.riversdk.core.net.chunks.TaskListener;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.OkHttpClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Chunked download through NetTaskPoolExecutor of a file the stand-in serves with HEAD and
 * ranged GET (stubs/server/LogEndpoints.java): 3 MiB less 1000 bytes, so three 1 MiB chunks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class MultiChunksHttpDownloadHandlerTest {

    private static final String URL = "https://cdn.gamehost.example/riversdk/patch.bin";
    /**
     * SIZE is 3,145,728 - 1000 = 3,144,728 bytes, so the third 1 MiB chunk is 1000 bytes short.
     */
    private static final int SIZE = 3 * 1024 * 1024 - 1000;

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The pool must be set up with the application before download() calls
        // getInstance().submit.
        NetTaskPoolExecutor.init(app);
    }

    @Test
    public void chunkedDownloadEndsWithTheServedBytes() throws Exception {
        File dir = new File(app.getCacheDir(), "full");
        Recorder run = download("patch-full", URL, dir, new Recorder());
        // The wait ends on either outcome, so a failed download shows up as an error count rather
        // than a timeout.
        await(() -> run.finished.get() > 0 || run.errors.get() > 0);
        assertEquals(0, run.errors.get());
        assertEquals(SIZE, run.done.get());
        assertArrayEquals(expected(), Files.readAllBytes(new File(dir, "patch.bin").toPath()));
    }

    @Test
    public void interruptedDownloadResumesWhereEachChunkStopped() throws Exception {
        File dir = new File(app.getCacheDir(), "resume");
        // When the cut happens, this shared client's connection pool and dispatcher are emptied so
        // that no open connection survives it.
        final OkHttpClient client = RequestManager.getInstance().getOkHttpClient();
        // The proxy port is set back in finally so that later tests can reach the server again.
        final String proxyPort = System.getProperty("https.proxyPort");
        final AtomicBoolean cut = new AtomicBoolean();
        try {
            // the network goes away once the first bytes are written: every stream breaks at its next
            // write, and the retries find no server
            Recorder first = download("patch-resume-1", URL, dir, new Recorder() {
                @Override
                public void onProgress(long downloaded, long total) {
                    // compareAndSet lets only the first progress call point the proxy at a closed
                    // port and drop connections and calls. Every progress call throws, so each
                    // chunk breaks.
                    if (cut.compareAndSet(false, true)) {
                        System.setProperty("https.proxyPort", String.valueOf(deadPort()));
                        client.connectionPool().evictAll();
                        client.dispatcher().cancelAll();
                    }
                    throw new IllegalStateException("connection lost");
                }
            });
            // One error per chunk, three in all, and no finish.
            await(() -> first.errors.get() == 3);
            assertEquals(0, first.finished.get());
        } finally {
            System.setProperty("https.proxyPort", proxyPort);
        }
        assertTrue(new File(dir, "patch.bin").length() < SIZE);

        Recorder second = download("patch-resume-2", URL, dir, new Recorder());
        await(() -> second.finished.get() > 0 || second.errors.get() > 0);
        assertEquals(0, second.errors.get());
        // done falls strictly between 0 and SIZE, which shows that only the missing ranges were
        // fetched again and the chunks already written were kept.
        assertTrue("fetched again: " + second.done, second.done.get() > 0 && second.done.get() < SIZE);
        assertArrayEquals(expected(), Files.readAllBytes(new File(dir, "patch.bin").toPath()));
    }

    @Test
    public void fileTheServerDoesNotHaveEndsInAnError() throws Exception {
        File dir = new File(app.getCacheDir(), "missing");
        Recorder run = download("patch-missing", "https://cdn.gamehost.example/riversdk/missing.bin", dir, new Recorder());
        await(() -> run.finished.get() > 0 || run.errors.get() > 0);
        // A missing file gives exactly one error, not one per chunk, and no finish.
        assertEquals(1, run.errors.get());
        assertEquals(0, run.finished.get());
    }

    @Test
    public void headerValuesAreSentAsWritten() {
        // The slash and the equals sign in the value must come back unchanged.
        DownloadTask task = new DownloadTask.Builder().addRequestHeader("Authorization", "Bearer a/b=").build();
        assertEquals("Bearer a/b=", task.getRequestHeaders().get("Authorization"));
    }

    private static Recorder download(String name, String url, File dir, Recorder recorder) {
        DownloadTask task = new DownloadTask.Builder().setName(name)
                .setType(DownloadTask.Type.CHUNKED)
                .setTargetUrl(url)
                .setFilePath(dir.getAbsolutePath())
                .setFileName("patch.bin")
                .setTaskHandlerListener(recorder)
                .build();
        NetTaskPoolExecutor.getInstance().submit(task);
        return recorder;
    }

    /** The stand-in's bytes: byte i is a mix of i. */
    private static byte[] expected() {
        // Fills SIZE bytes, deriving each from its index by multiply and xor-shift steps and
        // keeping the low 8 bits. Int multiplication wraps on overflow, as Java defines.
        byte[] content = new byte[SIZE];
        for (int i = 0; i < SIZE; i++) {
            int x = i * 0x9E3779B1;
            x ^= x >>> 15;
            x *= 0x85EBCA6B;
            x ^= x >>> 13;
            content[i] = (byte) x;
        }
        return content;
    }

    private static int deadPort() {
        // Port 0 makes the system choose a free port. The socket closes on return, so nothing
        // listens there and connections to it fail.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        // Polls every 20 ms for up to 60 s, idling the main looper on each pass so that callbacks
        // posted to it run.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.call()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
        }
    }

    /**
     * The counters are atomic because callbacks can come from pool threads. done keeps the largest
     * progress value seen, so progress reports that arrive out of order cannot lower it.
     */
    private static class Recorder implements TaskListener {
        final AtomicInteger errors = new AtomicInteger();
        final AtomicInteger finished = new AtomicInteger();
        final AtomicLong done = new AtomicLong();

        @Override
        public void onReady(DownloadTask task) {
        }

        @Override
        public void onStart(DownloadTask task) {
        }

        @Override
        public void onStop(DownloadTask task) {
        }

        @Override
        public void onError(int code, DownloadTask task, Exception e) {
            errors.incrementAndGet();
        }

        @Override
        public void onProgress(long downloaded, long total) {
            done.accumulateAndGet(downloaded, Math::max);
        }

        @Override
        public void onFinished(DownloadTask task) {
            finished.incrementAndGet();
        }
    }
}
