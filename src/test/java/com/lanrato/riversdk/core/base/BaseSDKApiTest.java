/*
 * Each test builds MainActivity with Robolectric's setup, which runs its lifecycle through
 * onResume, so sqSDKInit, sdk.onCreate and the splash have already run before any assertion. Every
 * SDK answer in a test goes through the one shared callback, which overwrites code and result, so
 * each assertion sees only the latest answer. Asynchronous effects are awaited with waitFor, which
 * drains the main looper.
 */
package com.lanrato.riversdk.core.base;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.constant.ErrorCodes;
import com.lanrato.riversdk.core.model.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;
import java.util.Map;

import demo.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The SdkApi calls GM99SDKApi leaves to BaseSDKApi, and the update check of sqSDKInit, from the
 * entry MainActivity holds.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseSDKApiTest {

    /**
     * Integer.MIN_VALUE marks "not answered yet", which cannot be confused with the code 0 that
     * unsupported calls return.
     */
    private int code = Integer.MIN_VALUE;
    private Map<String, String> result;

    private final SDKCallback callback = new SDKCallback() {
        @Override
        public void onResult(int resultCode, Map<String, String> resultMap) {
            code = resultCode;
            result = resultMap;
        }
    };

    @Test
    public void callsWithoutCodeAnswerAsUnsupportedAndHasLoginFollowsTheUser() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        activity.sdk.sqSDKNaverLogin(activity, callback);
        // The unsupported call answers at once with code 0 and a message built from the method's
        // name.
        assertEquals(0, code);
        assertEquals("sqSDKNaverLogin is not supported", result.get("msg"));

        assertFalse(activity.sdk.sqSDKhasLogin());
        UserInfo.getInstance().setLoggedIn(true);
        // sqSDKhasLogin follows the logged-in flag on the UserInfo singleton rather than any state
        // of its own.
        assertTrue(activity.sdk.sqSDKhasLogin());
    }

    /** Google sign-in opens the system's account chooser; its answer comes back through MainActivity. */
    @Test
    public void googleLoginAnswersTheAccountPickedInTheChooser() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        activity.sdk.sqSDKGoogleLogin(activity, callback);
        // Robolectric records the chooser intent instead of launching it, so the test can answer
        // it directly.
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("android.accounts.ChooseTypeAndAccountActivity", chooser.intent.getComponent().getClassName());
        // receiveResult calls the activity's onActivityResult, and MainActivity passes that to
        // sdk.onActivityResult, which is how the chosen account reaches the callback.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent()
                .putExtra(AccountManager.KEY_ACCOUNT_NAME, "ann@gmail.com").putExtra(AccountManager.KEY_ACCOUNT_TYPE, "com.google"));
        assertEquals(1, code);
        assertEquals("ann@gmail.com", result.get("accountName"));

        activity.sdk.sqSDKGoogleLogin(activity, callback);
        // A result Intent with no account extras makes the SDK answer
        // GOOGLE_ACCOUNT_NOT_LOGGED_IN.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        assertEquals(ErrorCodes.GOOGLE_ACCOUNT_NOT_LOGGED_IN, code);
    }

    @Test
    public void localLanguageIsKeptAndApplied() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        activity.sdk.sqSDKSetLocalLanguage(activity, 12);

        // The value 12 passed to sqSDKSetLocalLanguage is expected back from UserInfo's
        // getLoginCount.
        assertEquals(12, UserInfo.getInstance().getLoginCount());
        // The locale must be applied to the activity's own resources, so the first locale in its
        // configuration is checked.
        assertEquals(new Locale("es", "ES"), activity.getResources().getConfiguration().getLocales().get(0));
    }

    @Test
    public void stringServerReportSavesTheRole() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        activity.sdk.sqSDKReportServerCode(activity, "{\"serverCode\":\"s3\",\"roleId\":\"r9\",\"roleName\":\"Mage\",\"roleLevel\":\"7\"}");
        // The report is handled asynchronously. The roleId is used as the signal that it finished,
        // and the other fields are asserted after it appears.
        waitFor(() -> "r9".equals(UserInfo.getInstance().getRoleId()));

        assertEquals("s3", UserInfo.getInstance().getServerCode());
        assertEquals("Mage", UserInfo.getInstance().getRoleName());
    }

    @Test
    public void anOlderInstalledVersionGetsTheUpdateDialogWhoseButtonOpensTheStore() {
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        // The installed versionCode is set to 0 before the activity is built, so the update check
        // in sqSDKInit sees the install as older.
        info.versionCode = 0;

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The wait is for more than one shown dialog because the splash dialog is shown first. The
        // update dialog is then the latest.
        waitFor(() -> ShadowDialog.getShownDialogs().size() > 1);

        Dialog update = ShadowDialog.getLatestDialog();
        TextView confirm = update.findViewById(ResourceUtils.getResourceId(activity, "tv_confirm"));
        assertEquals("Update", confirm.getText().toString());
        // The click must start an ACTION_VIEW intent, which the shadow records rather than opening
        // the store.
        confirm.performClick();

        Intent store = shadowOf(activity).getNextStartedActivity();
        assertNotNull(store);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("https://apps.vendor.example/dldl"), store.getData());
    }

    /**
     * Polls for at most 10 seconds. Each round drains the main looper, so Runnables posted there,
     * such as callback results, get to run, then sleeps 20 ms before checking again.
     */
    private static void waitFor(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
