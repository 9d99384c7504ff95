/*
 * Exercises the SDK's log jobs against real files in the app's cache folder. It covers the day's
 * log file and the removal of old ones, and no upload while RiverSDK.DebugMode is on. It also
 * covers the upload of the zipped log folder at start, the resume of a cut upload at the next
 * start, and the upload triggered from the web toolbar. Tests run in name order, and fillLogFolder
 * writes the large file only if an earlier test has not left it. Outcomes are read from ShadowLog
 * lines tagged LogStrategy or WebviewToolBar. The waits advance the main looper's clock while the
 * upload threads work.
 */
package com.lanrato.riversdk.core.logupload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.provider.Settings;

import com.lanrato.riversdk.common.log.file.FileLogger;
import com.lanrato.riversdk.common.utils.FileUtil;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.logupload.db.DownloadEnv;
import com.lanrato.riversdk.core.logupload.db.UploadInfo;
import com.lanrato.riversdk.core.net.RequestManager;
import com.lanrato.riversdk.core.net.chunks.DownloadTask;
import com.lanrato.riversdk.core.net.chunks.NetTaskPoolExecutor;
import com.lanrato.riversdk.core.net.chunks.TaskListener;
import com.lanrato.riversdk.core.webveiew.WebViewActivity;
import com.lanrato.riversdk.gm99.GM99Application;

import demo.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * Log jobs of the game started with meta-data RiverSDK.DebugMode off (the manifest has it on): log
 * lines in the day's file, the zipped log folder uploaded in 5 MiB parts to the log centre
 * stand-in by sqSDKInit and from the web toolbar. The file logger starts once per process, so
 * the file test runs first.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LogStrategyTest {

    /**
     * Milliseconds in a day; the 24L literal keeps the product in long.
     */
    private static final long DAY = 24L * 3600 * 1000;
    /**
     * Produces the date part of names such as RiverLog_yyyy_MM_dd.log.
     */
    private static final SimpleDateFormat DATE = new SimpleDateFormat("yyyy_MM_dd", Locale.getDefault());

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Sets ANDROID_ID before each start, so any code reading it sees the same value in every
        // test.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "log-test-device");
    }

    private void debugModeOff() {
        // Edits the installed package's meta-data in place, so the next start reads DebugMode as
        // false. Without this call the manifest value applies, and the b_ test relies on that.
        ApplicationInfo info = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        info.metaData.putBoolean("RiverSDK.DebugMode", false);
    }

    private static MainActivity startGame() {
        // Building the activity through setup runs its onCreate, and so starts the game's init for
        // each test.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void a_logLinesGoToTheDayFileAndFilesThreeDaysOldAreRemoved() throws Exception {
        File logDir = FileUtil.getCacheDirectory(app, "log");
        long now = System.currentTimeMillis();
        // A file three days old must be deleted and one two days old must stay, which places the
        // cut-off between the two.
        File expired = write(new File(logDir, "RiverLog_" + DATE.format(new Date(now - 3 * DAY)) + ".log"), 10);
        File kept = write(new File(logDir, "RiverLog_" + DATE.format(new Date(now - 2 * DAY)) + ".log"), 10);

        debugModeOff();
        startGame();

        // the game's own line about its init callback
        final File today = new File(FileLogger.getLogDir(), "RiverLog_" + DATE.format(new Date(now)) + ".log");
        // Waits for the game's own init line in today's file, which shows both that the logger
        // writes and that init called back with code 1.
        await(() -> today.isFile() && FileUtil.readFileToString(today).contains(":MainActivity] sqSDKInit code = 1 "));
        String text = FileUtil.readFileToString(today);
        // The header line and the tagged info lines follow the file logger's format.
        assertTrue(text.contains("RiverSDKLog Head"));
        assertTrue(text.contains(" I/RiverSDK_GM99:["));
        assertFalse(expired.exists());
        assertTrue(kept.exists());
        // the upload the start began ends before the next test
        awaitLog("LogStrategy", "initAutoUpload onFinished", "initAutoUpload onError");
    }

    @Test
    public void b_inDebugModeTheStartUploadsNothing() {
        startGame();
        // Idling lets any start-up work run. In debug mode nothing may appear under the
        // LogStrategy tag, and no upload may be recorded.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowLog.getLogsForTag("LogStrategy").isEmpty());
        // DownloadEnv keeps a row for an upload that has not finished, as the d_ test shows, so an
        // empty table means none is open.
        assertTrue(DownloadEnv.getInstance().queryAll().isEmpty());
    }

    @Test
    public void c_theStartUploadsTheZippedLogFolder() throws Exception {
        fillLogFolder();
        debugModeOff();
        startGame();
        String end = awaitLog("LogStrategy", "initAutoUpload onFinished", "initAutoUpload onError");
        assertTrue(end, end.contains("onFinished task=uploadLog"));
        // a zip of three parts, which the stand-in took in order
        assertTrue(progress(lastLog("LogStrategy", "initAutoUpload onProgress"))[1] > 2L * LogRequestUtils.MAX_PART_SIZE);
        // The zip in log_upload is removed once the job ends, so the test waits for the folder to
        // empty.
        await(() -> uploadFolder().list().length == 0);
        assertTrue(DownloadEnv.getInstance().queryAll().isEmpty());
    }

    @Test
    public void d_anUploadCutOffGoesOnAtTheNextStartFromThePartTheServerHolds() throws Exception {
        fillLogFolder();
        // the app's platform component starts with DebugMode off, and the upload pool is set up
        debugModeOff();
        // Runs the application component's onCreate by hand and sets up the upload pool, so
        // startUpload can run without a started game.
        new GM99Application().onCreate(app);
        NetTaskPoolExecutor.init(app);
        final AtomicBoolean cut = new AtomicBoolean();
        Recorder first = new Recorder() {
            @Override
            public void onProgress(long done, long total) {
                // the connection drops while part 2 is on its way
                UploadInfo info = ((LogUploadHandler) task.getHandler()).getUploadInfo();
                // Checks each progress tick. Once one part is recorded as uploaded, cancelAll on
                // the shared OkHttp dispatcher drops the call in flight. compareAndSet makes the
                // cut happen only once.
                if (info.getUploadedPart() == 1 && cut.compareAndSet(false, true)) {
                    RequestManager.getInstance().getOkHttpClient().dispatcher().cancelAll();
                }
            }
        };
        LogStrategy.startUpload(first);
        // The cut ends in onError and not onFinished, and the stored row still records one
        // uploaded part.
        await(() -> first.error != null);
        assertNull(first.finished);
        assertEquals(1, DownloadEnv.getInstance().queryAll().get(0).getUploadedPart());

        ShadowLog.clear();
        // The next start finds the stored row and carries on from it.
        startGame();
        String end = awaitLog("LogStrategy", "initAutoUpload onFinished", "initAutoUpload onError");
        assertTrue(end, end.contains("onFinished"));
        // The first progress line after the restart already counts more bytes than one part holds,
        // so part 1 was not sent again.
        long[] firstStep = progress(ShadowLog.getLogsForTag("LogStrategy").stream()
                .filter(item -> item.msg.contains("onProgress")).findFirst().get().msg);
        assertTrue("resumed after part 1: " + firstStep[0], firstStep[0] > LogRequestUtils.MAX_PART_SIZE);
        assertTrue(DownloadEnv.getInstance().queryAll().isEmpty());
        await(() -> uploadFolder().list().length == 0);
    }

    @Test
    public void e_everyFifthForwardTapOnTheWebToolbarUploadsTheLogs() throws Exception {
        debugModeOff();
        MainActivity game = startGame();
        awaitLog("LogStrategy", "initAutoUpload onFinished", "initAutoUpload onError");
        fillLogFolder();
        game.sdk.sqSDKOpenLink(game, "passport.gameportal.example/center/mobile", null);
        await(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent started = shadowOf(game).getNextStartedActivity();
        // Robolectric does not run the started page, so WebViewActivity is built from the intent
        // the game started.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, started).setup().get();
        android.view.View forward = page.findViewById(ResourceUtils.getResourceId(page, "iv_gofoward"));

        // Clearing the log first lets lastLog see only lines caused by these taps.
        ShadowLog.clear();
        for (int i = 0; i < 4; i++) {
            forward.performClick();
        }
        // After four taps no upload task has become ready; the fifth tap below is the one that
        // starts it.
        assertNull(lastLog("WebviewToolBar", "onReady"));
        forward.performClick();
        String end = awaitLog("WebviewToolBar", "salvageLog onFinished", "salvageLog onError");
        assertTrue(end, end.contains("onFinished task=uploadLog"));
        await(() -> uploadFolder().list().length == 0);
    }

    /** An older log file of 10 MiB and 100 KiB that does not compress, so its zip takes three parts. */
    private void fillLogFolder() throws Exception {
        // The file is dated yesterday, so the three-day cleanup keeps it. It is written once and
        // reused by later tests.
        File old = new File(FileLogger.getLogDir(), "RiverLog_"
                + DATE.format(new Date(System.currentTimeMillis() - DAY)) + ".log");
        if (!old.exists()) {
            // Random bytes barely shrink when zipped, so 2 × MAX_PART_SIZE + 100 KiB stays above
            // two parts and the zip takes three.
            write(old, 2 * LogRequestUtils.MAX_PART_SIZE + 100 * 1024);
        }
    }

    private File uploadFolder() {
        // log_upload sits next to the log folder. mkdirs makes sure list() does not return null
        // before any upload has created the folder.
        File folder = new File(new File(FileLogger.getLogDir()).getParentFile(), "log_upload");
        folder.mkdirs();
        return folder;
    }

    private static File write(File file, int size) throws Exception {
        file.getParentFile().mkdirs();
        byte[] bytes = new byte[size];
        // Seeding the generator with the size gives the same bytes on every run.
        new Random(size).nextBytes(bytes);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    /** {completedSize, totalSize} of an onProgress log line. */
    private static long[] progress(String line) {
        // Takes the number between "completedSize=" and " totalSize=" as done, and everything
        // after "totalSize=" as the total. For example, "completedSize=10 totalSize=20" gives {10,
        // 20}. A line without these markers throws.
        String done = line.substring(line.indexOf("completedSize=") + "completedSize=".length(), line.indexOf(" totalSize="));
        return new long[]{Long.parseLong(done), Long.parseLong(line.substring(line.indexOf("totalSize=") + "totalSize=".length()))};
    }

    private static String lastLog(String tag, String text) {
        // Scans every line for the tag and keeps the last match, or returns null if none matches.
        String found = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                found = item.msg;
            }
        }
        return found;
    }

    private static String awaitLog(String tag, String... texts) throws Exception {
        final String[] found = new String[1];
        await(() -> {
            for (String text : texts) {
                // Once a text is found it is kept. Within a poll the texts are tried in order, so
                // when several match, the one listed first wins.
                found[0] = found[0] != null ? found[0] : lastLog(tag, text);
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Runs the main looper (and its clock) until the condition holds; the work runs on other threads. */
    private static void await(Callable<Boolean> condition) throws Exception {
        // The limit is 60 s. Each round moves the main looper's clock forward 50 ms, so delayed
        // main-thread work runs, then sleeps 20 ms for the other threads.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.call()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
        }
    }

    private static class Recorder implements TaskListener {
        /**
         * The fields are volatile because the upload callbacks write them while the test thread
         * polls them.
         */
        volatile DownloadTask task;
        volatile Exception error;
        volatile DownloadTask finished;

        @Override
        public void onReady(DownloadTask task) {
            // Keeps the task, which the first test's onProgress uses to reach the LogUploadHandler
            // and its UploadInfo.
            this.task = task;
        }

        @Override
        public void onStart(DownloadTask task) {
        }

        @Override
        public void onStop(DownloadTask task) {
        }

        @Override
        public void onError(int code, DownloadTask task, Exception e) {
            error = e;
        }

        @Override
        public void onProgress(long done, long total) {
        }

        @Override
        public void onFinished(DownloadTask task) {
            finished = task;
        }
    }
}
