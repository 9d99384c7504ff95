/*
 * Drives push handling end to end through the demo game's SDK object, checking effects in the
 * shared FirebasePreferences, in shadowed activity starts, toasts and dialogs, and in request
 * counts kept by the events server. Every test begins with start, directly or through game. It
 * resets the user singleton and gives the device a fresh ANDROID_ID, so server counts begin at
 * zero. guestLogin and enterServer then move the game into the logged-in, role-chosen state that
 * push pages and the permission dialog wait for. Network answers come back on OkHttp threads, so
 * waitFor, awaitTokenFetch and assertServerCount poll rather than assume an order.
 */
package com.lanrato.riversdk.gm99.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.lanrato.riversdk.common.encrypt.EncryptUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.firebase.storage.FirebasePreferences;
import com.lanrato.riversdk.core.firebase.view.NoticePermissionDialog;
import com.lanrato.riversdk.core.model.SdkState;
import com.lanrato.riversdk.core.model.UserInfo;
import com.lanrato.riversdk.core.webveiew.WebViewActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.function.BooleanSupplier;

import demo.MainActivity;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Push jobs through the game's entry (MainActivity's GM99SDKApi): push clicks (counted at once, opened
 * after login and sqSDKReportServerCode), the notification permission dialog, and the FCM token
 * upload, cleared by sqSDKLogout. Servers: the stand-in (stubs/server).
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class FirebaseManagerTest {

    /**
     * Intent action the SDK treats as a push click; tests send it with SEND_ID and a page URL
     * extra, either at launch or later through newIntent.
     */
    private static final String OPEN_GAME = "ACTION_OPEN_GAME_ACTIVITY";
    /**
     * One day in milliseconds, used to backdate the last dialog time past the 7-day and 30-day
     * gaps the permission test checks.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same preferences the SDK writes, so tests can check and preset dialog counts, dialog
     * times, pending push data and the stored token.
     */
    private final FirebasePreferences prefs = FirebasePreferences.getInstance();

    /** The SDK's answer to the game. */
    private static class Answer extends SDKCallback {
        /**
         * Boxed so that null means no answer yet; volatile because onResult may run on a worker
         * thread while waitFor polls on the test thread.
         */
        volatile Integer code;

        @Override
        public void onResult(int statusCode, Map<String, String> result) {
            code = statusCode;
        }
    }

    /** The game launched with that intent on a new device (the user singleton goes, as with a new process). */
    private ActivityController<MainActivity> start(Intent intent) throws InterruptedException {
        // Clearing the singleton makes the SDK rebuild its user state, as after a process restart.
        ReflectionHelpers.setStaticField(UserInfo.class, "instance", null);
        // nanoTime makes each device id unique, so per-device and per-user counts on the server
        // start fresh in every test.
        String device = "push" + System.nanoTime();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, device);
        ActivityController<MainActivity> game = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // setup only starts initialisation; the SDK's unique id matching the new ANDROID_ID shows
        // it has read the device and is ready.
        waitFor(() -> device.equals(SdkState.getInstance().getUniqueId()));
        return game;
    }

    private MainActivity game() throws InterruptedException {
        return start(new Intent(Intent.ACTION_MAIN)).get();
    }

    /**
     * Fails the test unless the SDK answers status 1, the code these tests treat as a successful
     * login.
     */
    private static void guestLogin(MainActivity activity) throws InterruptedException {
        Answer answer = new Answer();
        activity.sdk.sqSDKGuestLogin(activity, answer);
        waitFor(() -> answer.code != null);
        assertEquals(1, (int) answer.code);
    }

    private static void enterServer(MainActivity activity) {
        activity.sdk.sqSDKReportServerCode(activity, "s1", "r1", "Hero");
    }

    @Test
    public void launchFromPushIsCountedAndOpensItsPageAfterLoginAndEnteringAServer() throws Exception {
        // A unique send id, so the open counts asserted below cover only this launch.
        String sendId = "launch-" + System.nanoTime();
        MainActivity activity = start(new Intent(OPEN_GAME).putExtra("SEND_ID", sendId)
                .putExtra("JUMP_URL", "https://events.gameportal.example/sdk")).get();
        // Counted at launch, before any login: the click is reported as soon as the intent
        // arrives.
        assertServerCounted(sendId, 1);

        guestLogin(activity);
        enterServer(activity);
        // The page opens only after both the login and the server report; nextStarted skips any
        // other activity started in between.
        Intent page = nextStarted(activity, WebViewActivity.class.getName());
        assertOpens("https://events.gameportal.example/sdk", Uri.parse(page.getStringExtra(WebViewActivity.URL)));
        // Opening consumes the saved push, leaving an empty string, so it is not replayed on the
        // next server report.
        assertEquals("", prefs.getNotificationData(app));
    }

    @Test
    public void pushWhileRunningOpensAtOnceOnlyForALoggedInUserWithARole() throws Exception {
        ActivityController<MainActivity> game = start(new Intent(Intent.ACTION_MAIN));
        MainActivity activity = game.get();
        String sendId = "running-" + System.nanoTime();
        Intent push = new Intent(OPEN_GAME).putExtra("SEND_ID", sendId).putExtra("FUNCTION_OPEN", "browser")
                .putExtra("FORWARD_LINK", "https://events.gameportal.example/sdk?event=7");

        // First delivery while no one is logged in: only a toast, no activity.
        game.newIntent(push);
        assertEquals(ResourceUtils.getString(app, "a1_toast_login_info"), ShadowToast.getTextOfLatestToast());
        // required is false, so a null here shows that no implicit intent was started.
        assertNull(nextStarted(activity, null, false));

        guestLogin(activity);
        // The same intent after login but before a role is reported gives a different toast.
        game.newIntent(push);
        assertEquals(ResourceUtils.getString(app, "a1_toast_choose_role_info"), ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(activity, null, false));

        enterServer(activity);
        game.newIntent(push);
        // FUNCTION_OPEN browser yields an implicit ACTION_VIEW intent with no component, hence the
        // null class name.
        Intent browser = nextStarted(activity, null);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertOpens("https://events.gameportal.example/sdk?event=7", browser.getData());
        // Three, one per delivery: each delivery was counted, though only the last one opened
        // anything.
        assertServerCounted(sendId, 3);
    }

    @Test
    public void permissionDialogOnEnteringAServerFollowsTheCountAndDaysRule() throws Exception {
        // With notifications disabled, each server report checks whether the dialog is due.
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        MainActivity activity = game();

        enterServer(activity);
        // The count rises when the dialog is shown, before any button is pressed.
        assertEquals(1, prefs.getPermissionDialogCount(app));
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first instanceof NoticePermissionDialog);
        // The commit button sends the user to the system's per-app notification settings.
        first.findViewById(ResourceUtils.getResourceId(app, "btn_commit")).performClick();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, nextStarted(activity, null).getAction());

        enterServer(activity);
        // A second report straight away leaves the count at 1, because the last prompt was under 7
        // days ago.
        assertEquals("again within 7 days", 1, prefs.getPermissionDialogCount(app));
        // Backdating the last prompt by 8 days lets the next report prompt again, so the count
        // becomes 2 and a new dialog shows.
        prefs.setLastPermissionDialogTime(app, System.currentTimeMillis() - 8 * DAY);
        enterServer(activity);
        assertEquals(2, prefs.getPermissionDialogCount(app));
        assertTrue(ShadowDialog.getLatestDialog() != first);

        // With the count preset to 4, past the third prompt, an 8-day gap no longer suffices; only
        // the 31-day gap shows the dialog, taking the count to 5.
        prefs.setPermissionDialogCount(app, 4);
        prefs.setLastPermissionDialogTime(app, System.currentTimeMillis() - 8 * DAY);
        enterServer(activity);
        assertEquals("after 3 prompts only monthly", 4, prefs.getPermissionDialogCount(app));
        prefs.setLastPermissionDialogTime(app, System.currentTimeMillis() - 31 * DAY);
        enterServer(activity);
        assertEquals(5, prefs.getPermissionDialogCount(app));

        // Once notifications are enabled, a report resets the count to 0, so a later opt-out
        // starts the schedule afresh.
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(true);
        enterServer(activity);
        assertEquals(0, prefs.getPermissionDialogCount(app));
    }

    @Test
    public void tokenIsUploadedOncePerChangeAndClearedOnLogout() throws Exception {
        MainActivity activity = game();
        guestLogin(activity);
        // This guest's account token and id identify the user in the upload-count query at the
        // end.
        String account = UserInfo.getInstance().getServerToken();
        String userId = UserInfo.getInstance().getAccountId();

        giveToken("token-A");
        enterServer(activity);
        // The token is stored in encoded form, so it is compared through encoded rather than as
        // plain text.
        waitFor(() -> encoded("token-A").equals(prefs.getFcmToken(app)));
        enterServer(activity);
        // The second report with token-A unchanged must upload nothing; a fetch queued on the same
        // executor finishes after the SDK's own fetch, so the token is swapped only afterwards.
        awaitTokenFetch();
        giveToken("token-B");
        enterServer(activity);
        waitFor(() -> encoded("token-B").equals(prefs.getFcmToken(app)));

        Answer logout = new Answer();
        activity.sdk.sqSDKLogout(activity, logout);
        assertEquals(1, (int) logout.code);
        // Logout wipes the stored token, so the next login re-uploads even a token that has not
        // changed.
        assertEquals("", prefs.getFcmToken(app));
        guestLogin(activity);
        enterServer(activity);
        waitFor(() -> encoded("token-B").equals(prefs.getFcmToken(app)));
        // Three uploads: token-A, token-B, and token-B again after the logout.
        assertServerCount("token uploads", 3, () -> tokenUploads(account, userId));
    }

    @Test
    public void tokenFetchWithoutGoogleServerGivesTheFailureAndUploadsNothing() throws Exception {
        MainActivity activity = game();
        guestLogin(activity);
        // With null the token store is only cleared, so the fetch has no token to return.
        giveToken(null);

        enterServer(activity);
        String[] failure = awaitTokenFetch();
        // awaitTokenFetch returns null on success, so any array here already means a failure; the
        // code is 0, with the SDK's failure string.
        assertEquals("0", failure[0]);
        assertEquals(ResourceUtils.getString(app, "r1_firebase_get_token_failed"), failure[1]);
        // An empty stored token means nothing was uploaded.
        assertEquals("", prefs.getFcmToken(app));
    }

    private static String encoded(String token) {
        // The same encoding the SDK applies before it stores the token in preferences.
        return EncryptUtils.encode(token.getBytes());
    }

    /** The page is opened through the passport session login, which forwards to it. */
    private static void assertOpens(String page, Uri url) {
        assertTrue(url.toString(), url.toString().startsWith("https://passport.gameportal.example/"));
        // startsWith on the forward parameter lets the SDK append its own query parameters to the
        // page.
        assertTrue(url.getQueryParameter("forward"), url.getQueryParameter("forward").startsWith(page));
    }

    private static Intent nextStarted(Activity activity, String className) {
        return nextStarted(activity, className, true);
    }

    /** The next started activity of that class (with no class when null). */
    private static Intent nextStarted(Activity activity, String className, boolean required) {
        Intent intent;
        // Drains the queue of started activities and discards non-matching ones, so a later call
        // sees only activities started after the match.
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            // A null class name matches only implicit intents with no component, such as the
            // browser or settings intents.
            if (className == null ? intent.getComponent() == null
                    : intent.getComponent() != null && className.equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        if (required) {
            fail("no activity started" + (className == null ? "" : ": " + className));
        }
        return null;
    }

    /** Runs the main looper until the condition holds (OkHttp answers arrive on other threads). */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 200 rounds of 50 ms, about 10 seconds; each round idles the main looper so that
        // callbacks posted there from OkHttp threads can run.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // The check runs once more after the loop, so a timeout fails the test instead of
        // returning silently.
        assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * Fetches the token as the SDK does, after the SDK's own fetch (same firebase-iid executor),
     * and returns {code, msg} of a failure (null on success).
     */
    private String[] awaitTokenFetch() throws InterruptedException {
        // One-element arrays serve as mutable holders the anonymous callback can write to.
        final String[][] result = new String[1][];
        final boolean[] done = new boolean[1];
        com.lanrato.riversdk.core.firebase.manager2.FirebaseManager.getInstance().getToken(app,
                new com.lanrato.riversdk.core.firebase.manager2.FirebaseManager.ResultCallback<String>() {
                    @Override
                    public void onSuccess(String token) {
                        done[0] = true;
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        result[0] = new String[]{String.valueOf(code), msg};
                        done[0] = true;
                    }
                });
        // Completion is set from another thread; idling the main looper afterwards runs anything
        // the SDK posted there.
        waitFor(() -> done[0]);
        shadowOf(Looper.getMainLooper()).idle();
        return result[0];
    }

    /**
     * Stands in for Google's token server: keeps the token (none when null) in firebase-iid
     * 20.1.5's own token store, where it puts the token Google issued.
     */
    private void giveToken(String token) throws Exception {
        // getInstance runs first, so the store is read after the Firebase instance exists.
        FirebaseInstanceId.getInstance();
        // Reads the static field zzb reflectively and calls its no-argument zza, which empties any
        // token an earlier test left behind.
        Field field = FirebaseInstanceId.class.getDeclaredField("zzb");
        field.setAccessible(true);
        Object store = field.get(null);
        Method clear = store.getClass().getDeclaredMethod("zza");
        clear.setAccessible(true);
        clear.invoke(store);
        if (token != null) {
            // The saved entry carries the app's own GCM sender id and current versionCode
            // alongside the token.
            String version = Integer.toString(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode);
            Method save = store.getClass().getDeclaredMethod("zza", String.class, String.class, String.class, String.class, String.class);
            save.setAccessible(true);
            save.invoke(store, "", FirebaseApp.getInstance().getOptions().getGcmSenderId(), "*", token, version);
        }
    }

    /** Posts a form to the stand-in as the SDK does and returns its data object. */
    private static JSONObject post(String path, FormBody form) throws Exception {
        Request request = new Request.Builder().url("https://events.example/game_message/" + path).post(form).build();
        // try-with-resources closes the response; the reply's payload sits under data.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return new JSONObject(response.body().string()).getJSONObject("data");
        }
    }

    private interface Counter {
        int count() throws Exception;
    }

    /**
     * The stand-in counts every request, so this test's own requests are taken off its count: the
     * SDK's share must come to expected.
     */
    private static void assertServerCount(String what, int expected, Counter counter) throws Exception {
        // Each count query is itself counted, so on try n the test's own share is n. Example:
        // expected 3 with two SDK uploads in: try 1 returns 3, share 2, so it sleeps; the third
        // upload lands and try 2 returns 5, share 3, and it passes. A share above the expected
        // value fails at once; after 100 tries 100 ms apart it fails as too few.
        for (int mine = 1; mine <= 100; mine++) {
            int sdkShare = counter.count() - mine;
            if (sdkShare == expected) {
                return;
            }
            if (sdkShare > expected) {
                fail(what + ": " + sdkShare + " > " + expected);
            }
            Thread.sleep(100);
        }
        fail(what + ": fewer than " + expected);
    }

    private static void assertServerCounted(String sendId, int expected) throws Exception {
        // Reads OPEN_TIMES for the send id, a total that includes this query's own request.
        assertServerCount("opens of " + sendId, expected,
                () -> post("open_times", new FormBody.Builder().add("SEND_ID", sendId).build()).getInt("OPEN_TIMES"));
    }

    private static int tokenUploads(String account, String userId) throws Exception {
        // The query posts a collect_token form with firebaseToken "mine", which the server counts
        // among the user's uploads; assertServerCount subtracts it.
        return post("collect_token", new FormBody.Builder().add("gameId", "100").add("devicePlate", "android")
                .add("loginAccount", account).add("userId", userId).add("firebaseToken", "mine")
                .add("firebaseProjectId", "123456789012").build()).getInt("uploads");
    }
}
