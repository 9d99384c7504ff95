package com.lanrato.riversdk.gm99.login.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.RequestCallback;
import com.lanrato.riversdk.core.login.activity.SDKLoginActivity;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.login.view.WelcomeDialog;
import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.model.SdkState;
import com.lanrato.riversdk.core.model.UserInfo;
import com.lanrato.riversdk.gm99.helper.ServerReportApi;
import com.lanrato.riversdk.gm99.login.dao.Gm99LoginDao;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The account jobs as GM99SDKApi runs them through Gm99LoginManagerImpl, against the passport
 * stand-in (stubs/server/LoginEndpoints.java).
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class Gm99LoginManagerImplTest {

    private Application app;
    private Activity activity;
    private final Gm99LoginManagerImpl manager = Gm99LoginManagerImpl.getInstance();
    private final Gm99LoginDao dao = Gm99LoginDao.getInstance();

    /** What the manager answered, as GM99SDKApi hands it to the game. */
    public static class Result<T> implements RequestCallback<T> {
        public volatile String kind;
        public volatile int code;
        public volatile T data;
        public volatile String msg;

        @Override
        public void onSuccess(int statusCode, T data) {
            set("success", statusCode, data, null);
        }

        @Override
        public void onFailure(int statusCode, String errorMsg) {
            set("failure", statusCode, null, errorMsg);
        }

        @Override
        public void onError(int errorCode, String errorMsg) {
            set("error", errorCode, null, errorMsg);
        }

        private void set(String kind, int code, T data, String msg) {
            this.code = code;
            this.data = data;
            this.msg = msg;
            this.kind = kind;
        }
    }

    /** Runs the main looper until the condition holds (request callbacks are posted to it). */
    public static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The SDK set up as sqSDKInit leaves it, in a fresh process: no user logged in. */
    public static Activity startSdk(Application app) throws Exception {
        Field instance = UserInfo.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // the device's id, from which the guest id is made
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f00d2a9c3b7e4");
        SdkState.getInstance().init(app, "com.lanrato.riversdk.core.config.SDKConfig");
        UserInfo.getInstance().init(app);
        UserInfo.getInstance().clearSession(app);
        await(() -> !SdkState.getInstance().getUniqueId().isEmpty());
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    public static String newName() {
        return "user" + System.nanoTime();
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        activity = startSdk(app);
    }

    private Result<Map<String, String>> login(UserType type, String name, String pwd, boolean isShowLoginView) throws Exception {
        final Result<Map<String, String>> result = new Result<>();
        manager.login(activity, isShowLoginView, type, name, pwd, result);
        await(() -> result.kind != null);
        return result;
    }

    private Result<Map<String, String>> register(String name, String pwd) throws Exception {
        final Result<Map<String, String>> result = new Result<>();
        manager.register(activity, name, pwd, result);
        await(() -> result.kind != null);
        return result;
    }

    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void guestLogin_loggedInWithTheCodesMap() throws Exception {
        Result<Map<String, String>> result = login(UserType.ANYNOMOUS_TYPE, "", "", true);

        assertEquals(result.msg, "success", result.kind);
        assertEquals(1, result.code);
        Map<String, String> map = result.data;
        assertEquals("ANYNOMOUS_TYPE", map.get("userType"));
        assertEquals("dldl", map.get("gameCode"));
        assertEquals("googlePlay", map.get("channelId"));
        assertEquals("0", map.get("fromPreRegister"));
        assertFalse(map.get("userId").isEmpty());
        assertFalse(map.get("sign").isEmpty());
        assertFalse(map.get("timeStamp").isEmpty());

        UserInfo user = UserInfo.getInstance();
        assertTrue(user.isLoggedIn());
        assertEquals(UserType.ANYNOMOUS_TYPE, user.getUserType());
        assertEquals(map.get("userId"), user.getAccountId());
        assertTrue(user.getServerToken().startsWith("guest_"));
        assertEquals("mac", user.getBindAccount());
        assertEquals("ANYNOMOUS_TYPE", dao.getLastLoginType(app));
        assertTrue(dao.isAutoLogin(app));

        // the same device is the same guest
        assertEquals(map.get("userId"), login(UserType.ANYNOMOUS_TYPE, "", "", true).data.get("userId"));
    }

    @Test
    public void registerThenLogin_sameUser_accountRemembered() throws Exception {
        String name = newName();
        Result<Map<String, String>> registered = register(name, "secret1");
        assertEquals(registered.msg, 1, registered.code);
        assertEquals("NORMAL_TYPE", registered.data.get("userType"));
        assertEquals(name, UserInfo.getInstance().getServerToken());

        Result<Map<String, String>> loggedIn = login(UserType.NORMAL_TYPE, name, "secret1", false);

        assertEquals("success", loggedIn.kind);
        assertEquals(registered.data.get("userId"), loggedIn.data.get("userId"));
        assertEquals(name, dao.getLoginAccount(app));
        assertEquals("secret1", dao.getLoginPwd(app));
        assertEquals(name, dao.getAccounts(app).get(0).getAccountName());
        // a name registered once cannot be registered again
        assertEquals("failure", register(name, "other").kind);
    }

    @Test
    public void wrongPassword_failsAndNobodyIsLoggedIn() throws Exception {
        String name = newName();
        register(name, "right");
        manager.logout(activity, UserType.NORMAL_TYPE, new Result<Map<String, String>>());

        Result<Map<String, String>> result = login(UserType.NORMAL_TYPE, name, "wrong", false);

        assertEquals(result.msg, "failure", result.kind);
        assertEquals(0, result.code);
        assertEquals("Wrong password.", result.msg);
        assertFalse(UserInfo.getInstance().isLoggedIn());
    }

    @Test
    public void failureWithLoginViewShown_reopensTheLoginScreenInsteadOfAnswering() throws Exception {
        final Result<Map<String, String>> result = new Result<>();
        manager.login(activity, true, UserType.NORMAL_TYPE, newName(), "pw", result);
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);

        assertEquals(SDKLoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertNull(result.kind);
    }

    @Test
    public void normalLoginWithoutPassword_opensTheLoginScreen() throws Exception {
        Result<Map<String, String>> result = new Result<>();
        manager.login(activity, true, UserType.NORMAL_TYPE, "someone", "", result);

        Intent intent = nextStarted();
        assertEquals(SDKLoginActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("com.lanrato.riversdk.gm99.login.view.GM99LoginView", intent.getStringExtra("IVIEW_CLASS_PATH"));
        assertNull(result.kind);
    }

    @Test
    public void offline_errorWithTheNetworkNotice() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);

        Result<Map<String, String>> result = new Result<>();
        manager.login(activity, true, UserType.ANYNOMOUS_TYPE, "", "", result);

        assertEquals("error", result.kind);
        assertEquals(10001, result.code);
        assertEquals(ResourceUtils.getString(app, "a1_network_error_notice"), result.msg);
    }

    @Test
    public void autoLogin_withStoredAccount_logsItInAgain() throws Exception {
        String name = newName();
        String userId = register(name, "pw2").data.get("userId");
        activity = startSdk(app);
        assertFalse(UserInfo.getInstance().isLoggedIn());

        final Result<Map<String, String>> result = new Result<>();
        manager.autoLogin(activity, true, result);
        await(() -> result.kind != null);

        assertEquals("success", result.kind);
        assertEquals("NORMAL_TYPE", result.data.get("userType"));
        assertEquals(userId, result.data.get("userId"));
        assertTrue(UserInfo.getInstance().isLoggedIn());
        assertNull(nextStarted());
    }

    @Test
    public void autoLogin_withNothingStored_opensTheLoginScreen() throws Exception {
        Result<Map<String, String>> result = new Result<>();
        manager.autoLogin(activity, true, result);

        assertEquals(SDKLoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertNull(result.kind);
    }

    @Test
    public void welcomeDialog_showsTheAccountThenCloses() throws Exception {
        login(UserType.ANYNOMOUS_TYPE, "", "", true);

        manager.showWelcomeDialog(activity);

        WelcomeDialog dialog = (WelcomeDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView account = dialog.findViewById(ResourceUtils.getResourceId(app, "tvAccount"));
        assertEquals(UserInfo.getInstance().getServerToken(), account.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void logout_clearsTheUserAndAutoLogin() throws Exception {
        login(UserType.ANYNOMOUS_TYPE, "", "", true);

        Result<Map<String, String>> result = new Result<>();
        manager.logout(activity, UserInfo.getInstance().getUserType(), result);

        assertEquals("success", result.kind);
        assertEquals(1, result.code);
        assertTrue(result.data.isEmpty());
        assertFalse(UserInfo.getInstance().isLoggedIn());
        assertEquals(UserType.NULL_TYPE, UserInfo.getInstance().getUserType());
        assertFalse(dao.isAutoLogin(app));
        assertEquals("NULL_TYPE", dao.getLastLoginType(app));
    }

    @Test
    public void roleReport_roleSavedAndReported() throws Exception {
        login(UserType.ANYNOMOUS_TYPE, "", "", true);
        RoleData role = new RoleData("s7", "r42", "Hero", "10", "", "");

        // as GM99SDKApi.handleReportServerApi does
        dao.saveRoleInfo(activity, role.getServerId(), role.getRoleId(), role.getRoleName(), role.getRoleLevel());
        final Result<JSONObject> result = new Result<>();
        ServerReportApi.reportServerCode(activity, role, result);
        await(() -> result.kind != null);

        assertEquals("success", result.kind);
        assertEquals("r42", result.data.getString("roleId"));
        assertEquals("r42", dao.getRoleId(app));
        assertEquals("r42", UserInfo.getInstance().getRoleId());
        assertEquals("s7", UserInfo.getInstance().getServerCode());
        assertEquals("Hero", UserInfo.getInstance().getRoleName());
    }

    @Test
    public void facebookLogin_asksForTheFacebookScreen() throws Exception {
        Result<Map<String, String>> result = new Result<>();
        manager.login(activity, true, UserType.FACEBOOK_TYPE, "", "", result);
        shadowOf(Looper.getMainLooper()).idle();

        Intent intent = nextStarted();
        assertNotNull(intent);
        assertTrue(intent.getComponent().getClassName().startsWith("com.facebook."));
        assertNull(result.kind);
    }

    @Test
    public void facebookTokens_loginOrSignInAgainOnCode190() throws Exception {
        Result<Map<String, String>> result = new Result<>();
        manager.loginWithFacebook(activity, "fb-token", "biz-" + System.nanoTime(), false, result);
        await(() -> result.kind != null);
        assertEquals("FACEBOOK_TYPE", result.data.get("userType"));
        assertEquals("fb", UserInfo.getInstance().getBindAccount());

        // the passport refuses the Facebook session: sign out of Facebook and in again
        final Result<Map<String, String>> refused = new Result<>();
        manager.loginWithFacebook(activity, "", "biz", false, refused);
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);

        assertTrue(nextStarted().getComponent().getClassName().startsWith("com.facebook."));
        assertNull(refused.kind);
        assertFalse(UserInfo.getInstance().isLoggedIn());
    }
}
