/*
 * Runs the account flows through MainActivity's sdk against the passport: guest, auto and Facebook
 * login, logout, the login check and the server report. It then checks the callback's code map,
 * the state kept in Gm99LoginDao, UserInfo and SDKCallbackInstance, and what appears on screen.
 * startGame and newName are also used by the other test classes. Calling startGame again with the
 * same device id simulates the game restarting on the same phone: UserInfo is dropped while the
 * stored preferences remain. Login success is expected as code 1 and offline as 10001.
 */
package com.lanrato.riversdk.gm99.login.manager;

import static com.lanrato.riversdk.core.share.ShareTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.Settings;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.RequestCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.firebase.storage.FirebasePreferences;
import com.lanrato.riversdk.core.login.activity.SDKLoginActivity;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.login.view.WelcomeDialog;
import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.model.SdkState;
import com.lanrato.riversdk.core.model.UserInfo;
import com.lanrato.riversdk.core.net.DoRequestUtil;
import com.lanrato.riversdk.core.share.ShareTestSupport;
import com.lanrato.riversdk.core.share.ShareTestSupport.Result;
import com.lanrato.riversdk.gm99.helper.ServerReportApi;
import com.lanrato.riversdk.gm99.login.dao.Gm99LoginDao;

import demo.MainActivity;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Dispatcher;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The account jobs as the game runs them: MainActivity's GM99SDKApi against the passport
 * stand-in (stubs/server/LoginEndpoints.java). Each test runs on a new device, so its guest is new.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class Gm99LoginManagerImplTest {

    /**
     * Singleton dao that holds the stored account, auto-login flag, role id and float view URL
     * checked below.
     */
    private final Gm99LoginDao dao = Gm99LoginDao.getInstance();
    private Application app;
    private String device;
    private MainActivity game;

    /** What a lower-level request answered. */
    static class Answer<T> implements RequestCallback<T> {
        volatile String kind;
        volatile T data;

        @Override
        public void onSuccess(int statusCode, T data) {
            this.data = data;
            kind = "success";
        }

        @Override
        public void onFailure(int statusCode, String errorMsg) {
            kind = "failure " + errorMsg;
        }

        @Override
        public void onError(int errorCode, String errorMsg) {
            kind = "error " + errorMsg;
        }
    }

    /**
     * The game started on the device as its launcher starts it (sqSDKInit included). The SDK's user
     * singleton keeps the first Application it saw, so it is dropped as a new process would.
     */
    public static MainActivity startGame(String deviceId) throws Exception {
        // Cleared through reflection. Otherwise UserInfo would keep the earlier test's Application
        // and signed-in user.
        ReflectionHelpers.setStaticField(UserInfo.class, "instance", null);
        // Setting ANDROID_ID gives each game run the device identity that SdkState later reports
        // as its unique id.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, deviceId);
        MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Initialization finishes asynchronously; the wait ends only once SdkState reports this
        // device's id, before any test calls the sdk.
        await(() -> deviceId.equals(SdkState.getInstance().getUniqueId()));
        return game;
    }

    public static String newName() {
        // The nanoTime suffix gives names no account has used yet, so a registration succeeds and
        // a login with the name is refused.
        return "user" + System.nanoTime();
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        device = "dev" + System.nanoTime();
        game = startGame(device);
    }

    private Result guestLogin() throws Exception {
        Result result = new Result();
        game.sdk.sqSDKGuestLogin(game, result);
        await(result::done);
        return result;
    }

    /**
     * ShadowDialog keeps every dialog shown during the test, including dismissed ones, so the list
     * grows by one with each login.
     */
    private List<WelcomeDialog> welcomes() {
        List<WelcomeDialog> shown = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof WelcomeDialog) {
                shown.add((WelcomeDialog) dialog);
            }
        }
        return shown;
    }

    private String started() {
        Intent intent = shadowOf(game).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void guestLogin_welcomesTheGuestAndAnswersTheCodesMap() throws Exception {
        Result result = guestLogin();

        Map<String, String> map = result.values;
        // The server's msg is the assertion text, so a failing code shows its reason.
        assertEquals(map.get("msg"), 1, (int) result.code);
        // The type string is compared exactly as the SDK writes it.
        assertEquals("ANYNOMOUS_TYPE", map.get("userType"));
        assertEquals("dldl", map.get("gameCode"));
        assertEquals("googlePlay", map.get("channelId"));
        assertEquals("0", map.get("fromPreRegister"));
        assertFalse(map.get("sign").isEmpty());
        assertEquals(map.get("userId"), UserInfo.getInstance().getAccountId());
        assertEquals("mac", UserInfo.getInstance().getBindAccount());
        WelcomeDialog welcome = welcomes().get(0);
        TextView account = welcome.findViewById(ResourceUtils.getResourceId(app, "tvAccount"));
        assertTrue(account.getText().toString().startsWith("guest_"));
        // Advancing the main looper three seconds must let the welcome dialog close by itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(welcome.isShowing());
        // the same device is the same guest
        assertEquals(map.get("userId"), guestLogin().values.get("userId"));
    }

    @Test
    public void offline_guestLoginAnswersTheNetworkNotice() {
        // With no active network the call answers at once without any await, giving code 10001 and
        // the network notice.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Result result = new Result();
        game.sdk.sqSDKGuestLogin(game, result);

        assertEquals(10001, (int) result.code);
        assertEquals(ResourceUtils.getString(app, "a1_network_error_notice"), result.values.get("msg"));
    }

    @Test
    public void autoLogin_logsTheLastAccountInAgainAtTheNextStart() throws Exception {
        String userId = guestLogin().values.get("userId");
        // Restart on the same device: UserInfo is new, but the auto-login state saved by the guest
        // login remains.
        game = startGame(device);

        Result result = new Result();
        game.sdk.sqSDKAutoLogin(game, result);
        await(result::done);

        assertEquals(1, (int) result.code);
        assertEquals(userId, result.values.get("userId"));
        // One welcome per login, counting the first run's. No screen is opened, and the LOGIN slot
        // is emptied once answered.
        assertEquals(2, welcomes().size());
        assertNull(started());
        assertNull(SDKCallbackInstance.getInstance().getCallbackOrDefault(SDKCallbackInstance.SDKCallbackType.LOGIN, null));
    }

    @Test
    public void autoLogin_nothingStoredOrRefused_opensTheLoginScreenForTheCallback() throws Exception {
        Result result = new Result();
        game.sdk.sqSDKAutoLogin(game, result);
        // With nothing stored, auto login opens SDKLoginActivity instead of answering the
        // callback.
        assertEquals(SDKLoginActivity.class.getName(), started());

        // a stored account the passport refuses: its message is shown and the screen opens again
        String name = newName();
        // Stores a name that was never registered and turns auto login on, so the passport refuses
        // it.
        dao.saveLoginUserInfo(game, name, "pw", UserType.NORMAL_TYPE);
        dao.setAutoLogin(game, true);
        game.sdk.sqSDKAutoLogin(game, result);
        await(() -> shadowOf(game).peekNextStartedActivity() != null);

        assertEquals(SDKLoginActivity.class.getName(), started());
        assertEquals("The account " + name + " does not exist.", ShadowToast.getTextOfLatestToast());
        // The refusal leaves the callback unanswered; it stays in the LOGIN slot for the login
        // screen to answer.
        assertNull(result.code);
        assertSame(result, SDKCallbackInstance.getInstance().getCallbackOrDefault(SDKCallbackInstance.SDKCallbackType.LOGIN, null));
    }

    @Test
    public void facebookLogin_signsInOnTheFacebookScreenThenWithThePassport() throws Exception {
        ShareTestSupport.prepareFacebook();
        AccessToken.setCurrentAccessToken(null);
        Result result = new Result();
        game.sdk.sqSDKFacebookLogin(game, result);
        // The Facebook login is expected to start its screen for a result; facebookScreen returns
        // that started intent.
        ShadowActivity.IntentForResult screen = ShareTestSupport.facebookScreen(game);

        // the user signs in there; the screen's answer comes back through MainActivity
        AccessToken token = ShareTestSupport.signInFacebook("fb-" + device);
        // Takes the login request from the screen's intent and builds a token result through the
        // library's non-public factory by reflection. That result is then delivered as the
        // activity's answer, the way the Facebook screen would return it.
        Object request = screen.intent.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        Method tokenResult = Class.forName("com.facebook.login.LoginClient$Result")
                .getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
        tokenResult.setAccessible(true);
        Intent answer = new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) tokenResult.invoke(null, request, token));
        shadowOf(game).receiveResult(screen.intent, Activity.RESULT_OK, answer);
        await(result::done);

        assertEquals(result.values.get("msg"), 1, (int) result.code);
        assertEquals("FACEBOOK_TYPE", result.values.get("userType"));
        assertEquals("fb", UserInfo.getInstance().getBindAccount());
        assertTrue(UserInfo.getInstance().getServerToken().startsWith("fb_"));
    }

    @Test
    public void facebookSessionRefused_signsInToFacebookAgain() throws Exception {
        ShareTestSupport.prepareFacebook();
        Answer<Map<String, String>> refused = new Answer<>();
        // ERROR_CODE 190 from the passport, on a login that shows no login screen
        Gm99LoginManagerImpl.getInstance().loginWithFacebook(game, "", "biz", false, refused);
        await(() -> shadowOf(game).peekNextStartedActivityForResult() != null);

        ShareTestSupport.facebookScreen(game);
        // Instead of answering the callback, the manager opens the Facebook screen again and
        // leaves the user signed out.
        assertNull(refused.kind);
        assertFalse(UserInfo.getInstance().isLoggedIn());
    }

    @Test
    public void logout_clearsTheUserAutoLoginFloatMenuAndPushToken() throws Exception {
        guestLogin();
        dao.setFloatViewUrl(game, "https://events.gamehost.example/menu");
        FirebasePreferences.getInstance().setFcmToken(game, "fcm-token");

        Result result = new Result();
        // Logout answers synchronously with code 1 and an empty map, clearing each stored value
        // set up above.
        game.sdk.sqSDKLogout(game, result);

        assertEquals(1, (int) result.code);
        assertTrue(result.values.isEmpty());
        assertEquals(UserType.NULL_TYPE, UserInfo.getInstance().getUserType());
        assertFalse(dao.isAutoLogin(app));
        assertEquals("NULL_TYPE", dao.getLastLoginType(app));
        assertEquals("", dao.getFloatViewUrl(app));
        assertEquals("", FirebasePreferences.getInstance().getFcmToken(app));
    }

    @Test
    public void hasLogin_trueAfterLoginFalseAfterANewStart() throws Exception {
        assertFalse(game.sdk.sqSDKhasLogin());
        guestLogin();
        assertTrue(game.sdk.sqSDKhasLogin());

        game = startGame(device);
        // A new start drops UserInfo, so the login check is false until a login runs again.
        assertFalse(game.sdk.sqSDKhasLogin());
    }

    @Test
    public void reportServerCode_bothForms_roleKeptAndTheServerEntered() throws Exception {
        guestLogin();
        game.sdk.sqSDKReportServerCode(game, "s7", "r42", "Hero");
        assertEquals("r42", dao.getRoleId(app));
        assertEquals("s7", UserInfo.getInstance().getServerCode());
        assertEquals("Hero", UserInfo.getInstance().getRoleName());

        // once the report is answered, the passport knows the guest entered a server before
        Dispatcher requests = DoRequestUtil.getInstance().initOKHttpProxy().getOkHttpClient().dispatcher();
        await(() -> requests.runningCallsCount() + requests.queuedCallsCount() == 0);
        Answer<JSONObject> again = new Answer<>();
        ServerReportApi.reportServerCode(game, new RoleData("s7", "r42", "Hero", "", "", ""), again);
        await(() -> again.kind != null);
        assertEquals("success", again.kind);
        // The passport already recorded this guest's entry on s7, so firstEnter comes back 0.
        assertEquals(0, again.data.getInt("firstEnter"));

        // The Bundle form reads the keys serverCode, roleId and roleName. Its values appear
        // asynchronously, hence the await on the role name.
        Bundle role = new Bundle();
        role.putString("serverCode", "s8");
        role.putString("roleId", "r43");
        role.putString("roleName", "Hero II");
        game.sdk.sqSDKReportServerCode(game, role);
        await(() -> "Hero II".equals(UserInfo.getInstance().getRoleName()));
        assertEquals("r43", dao.getRoleId(app));
        assertEquals("s8", UserInfo.getInstance().getServerCode());
    }
}
